/*
 * Serves as the start-of-day hub of the routing screens. It clears the current job number, can
 * wipe and reload the local caches, and wires buttons that open the crew, work order, inspection,
 * property and shop screens. A "doRefresh" extra of "yes" resets the property, route, service item
 * and staff caches, clears held work times and logs in again with the stored email and password;
 * the login result comes back through onReceivedMap. A "moveTo" extra instead sends the user on to
 * the screen named by the stored "LastActivity" preference. onResume marks this screen as the last
 * one shown and, when a new day has been flagged, stores today as the last day.
 */
package com.fensavik.app.modules.routing;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fensavik.app.R;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.handlers.HeldTimeAfterCrewRemoval;
import com.fensavik.app.library.database.handlers.PropertyCacheHandler;
import com.fensavik.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.fensavik.app.library.database.handlers.ServiceItemCacheHandler;
import com.fensavik.app.library.database.handlers.StaffCacheHandler;
import com.fensavik.app.library.database.handlers.TimeCardQueueHandler;
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.library.interfaces.AsyncMapReceiver;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.inspection.InspectionFrameActivity;
import com.fensavik.app.modules.workorder.Workorder3Activity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class BeginDayActivity extends BaseRoutingActivity implements AsyncMapReceiver {

    /**
     * Loaded from the preferences only on the refresh path, and written back to the preferences by
     * onReceivedMap after a successful login outside a refresh.
     */
    String email;
    String password;
    ProgressDialog progressDialog;
    Boolean autoLogin = false;

    private final String LOG_TAG = "BeginDayActivity";

    /**
     * Set once in onCreate and read by onReceivedMap to choose between only closing the progress
     * dialog and saving the login result.
     */
    Boolean isRefresh = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_begin_day);

        // Any job number left from earlier work is blanked each time this screen is created.
        PreferenceHelper.SetString(this, "jobNumber", "");

        Intent intent = getIntent();
        if (intent.hasExtra("doRefresh")){
            // Only the exact value "yes" turns on the refresh; any other value leaves isRefresh
            // false and skips all of the cache work below.
            isRefresh = intent.getStringExtra("doRefresh").equals("yes");

            if (isRefresh){
                PreferenceHelper.SetString(this, "userName", PreferenceHelper.GetString(this, "userName"));

                PropertyCacheHandler db_cache = new PropertyCacheHandler(this);
                ServiceItemCacheHandler si_cache = new ServiceItemCacheHandler(this);
                CallExternalDataUrls.resetCache();
                // The cached properties, routes, service items and staff are emptied before the
                // login call further down is made.
                db_cache.resetPropertyTable();
                db_cache.resetRouteCacheTable();
                si_cache.resetServiceItemTable();

                StaffCacheHandler sc_cache = new StaffCacheHandler(this);
                sc_cache.resetStaffTable();

                // Logging in user after cache refresh

                autoLogin = false;
                // With no stored email, the email and password fields are not loaded from the
                // preferences.
                if (PreferenceHelper.GetString(this, "email").length() != 0) {
                    autoLogin = true;
                    email = PreferenceHelper.GetString(this, "email");
                    password = PreferenceHelper.GetString(this, "password");
                }

                // The dialog stays up until onReceivedMap dismisses it.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Refreshing Data...  Setting up Crews and Properties");
                progressDialog.show();

                HeldTimeAfterCrewRemoval held_times_db = new HeldTimeAfterCrewRemoval(this);
                // Held work times are cleared before the login request, not after its result
                // arrives.
                held_times_db.clearTableForNewWorkTimeNonInit();

                CallExternalDataUrls.resetCache();
                // The activity is passed as both context and receiver, so the result arrives in
                // onReceivedMap, and the dialog is handed over with the request.
                CallExternalDataUrls.loginUser(email, password, "", this, this, progressDialog);

            }
        }

        // The time card queue table is set up on every creation, whether or not a refresh ran.
        TimeCardQueueHandler db_queue = new TimeCardQueueHandler(this);
        db_queue.setupTable();


        // Marks the crew as being at the start of the day each time this screen is created.
        PreferenceHelper.SetString(this, "crewState", "beginning");

        Button switchToAdjust = (Button) findViewById(R.id.adjust_crew);
        switchToAdjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BeginDayActivity.this, AdjustCrewActivity.class);
                startActivity(intent);
            }
        });

        Button switchToWorkorder = (Button) findViewById(R.id.workorder);
        switchToWorkorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BeginDayActivity.this, Workorder3Activity.class);
                startActivity(intent);
            }
        });

        Button startInspection = (Button) findViewById(R.id.inspection);
        startInspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BeginDayActivity.this, InspectionFrameActivity.class);
                startActivity(intent);
            }
        });

        Button choosePlace = (Button) findViewById(R.id.drive_next_property);
        choosePlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BeginDayActivity.this, ChoosePropertyActivity.class);
                startActivity(intent);
            }
        });

        Button startShopTrip = (Button) findViewById(R.id.start_shop_time);
        startShopTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PropertyInfoDatabaseHandler db = new PropertyInfoDatabaseHandler(BeginDayActivity.this);
                // Adds a route entry named "Shop Work" with the code "shop" before the shop type
                // is chosen; ChooseShopTypeActivity then adds a second entry for the type picked.
                PropertyInRoute shop = new PropertyInRoute("Shop Work", "0", "Shop Work", "shop", "shop", "shop", "all", "0");
                db.addProperty(shop);

                Intent intent = new Intent(BeginDayActivity.this, ChooseShopTypeActivity.class);
                startActivity(intent);
            }
        });

        if (intent.hasExtra("moveTo")){
            // onCreate runs before onResume, which overwrites "LastActivity" with this screen's
            // name, so the value read here still names the screen the user was on before.
            String last_activity = PreferenceHelper.GetString(this, "LastActivity");
            String shop_crew = PreferenceHelper.GetString(this, "ShopCrewList");
            // stays on this screen when no known activity matches
            Intent next = null;
            if (last_activity.equals("DriveActivity")){
                next = new Intent(this, DriveActivity.class);
            } else if (last_activity.equals("DriveToShopActivity")) {
                next = new Intent(this, DriveToShopActivity.class);
            } else if (last_activity.equals("LunchDriveActivity")) {
                next = new Intent(this, LunchDriveActivity.class);
            } else if (last_activity.equals("LunchDriveReturningActivity")) {
                next = new Intent(this, LunchDriveReturningActivity.class);
            } else if (last_activity.equals("LunchTimeActivity")) {
                next = new Intent(this, LunchTimeActivity.class);
            } else if (last_activity.equals("ShopCountdownActivity") && !shop_crew.equals("")) {
                next = new Intent(this, ShopCountdownActivity.class);
                // The saved crew list is handed to the countdown screen as the "currentCrew"
                // extra.
                next.putExtra("currentCrew", PreferenceHelper.GetString(this, "ShopCrewList"));
            } else if (last_activity.equals("WorkCountdownActivity")) {
                next = new Intent(this, WorkCountdownActivity.class);
            }
            if (next != null) startActivity(next);
        }
    }

    /**
     * During a refresh this only dismisses the dialog, and the login fields are not stored. Otherwise
     * a "success" of "true" saves the crew and account values, and anything else shows an error.
     */
    @Override public void onReceivedMap(Map<String, String> map) {

        if (isRefresh){
            // The result may arrive off the UI thread, so the dialog is dismissed on the UI thread.
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    progressDialog.dismiss();
                }
            });
        } else if (map.get("success").equals("true")){
            PreferenceHelper.SetString(this, "crewId", map.get("crewId"));
            PreferenceHelper.SetString(this, "companyId", map.get("companyId"));
            PreferenceHelper.SetString(this, "crewName", map.get("crewName"));
            PreferenceHelper.SetString(this, "userName", map.get("userName"));

            // The credentials saved here are the ones held in the fields, not values taken from
            // the result map.
            PreferenceHelper.SetString(this, "email", email);
            PreferenceHelper.SetString(this, "password", password);

            PreferenceHelper.SetString(this, "pin", map.get("pin"));

        } else {
            Toast.makeText(this, "Login error", Toast.LENGTH_LONG).show();
        }
    }

    @Override public void onResume() {
        super.onResume();
        // Written on every resume, so a later "moveTo" start of this screen reads
        // "BeginDayActivity" unless another screen has written the key since.
        PreferenceHelper.SetString(this, "LastActivity", "BeginDayActivity");

        // A "doDayVerify" value of 1 marks a pending new-day check; it is reset to 0 at once, so
        // the block runs once per flag.
        if (PreferenceHelper.GetInt(this, "doDayVerify") == 1) {
            Log.v(LOG_TAG, "Post Application Level New Day Detected. Interject Start Day Screen Here");

            PreferenceHelper.SetInt(this, "doDayVerify", 0);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            // The yyyyMMdd pattern turns today into an eight-digit number with the year first, so
            // a later day always gives a larger number when two such values are compared.
            Integer yyyymmdd_now = Integer.parseInt(sdf.format(new Date()));
            String new_day = sdf.format(new Date());
            PreferenceHelper.SetInt(this, "lastDay", yyyymmdd_now);

            Log.v(LOG_TAG, "new day " + new_day);
        }

    }
}
