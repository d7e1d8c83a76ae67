/*
 * Times the crew's drive back to the shop, counting up once a second from the stored
 * 'LastTimeStamp' preference, and marks the crew as driving. After a confirmation dialog, the
 * arrival button queues the DRIVE time cards, processes the send queue, clears the last-activity
 * preference and opens BeginDayActivity. A confirmed back press only stops the timer and closes
 * the screen, without queueing time cards. The countdown Timer and TimerTask are shared fields
 * that are set here and cancelled by both exits.
 */
package com.fensavik.app.modules.routing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fensavik.app.R;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.fensavik.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.fensavik.app.library.database.handlers.TimeCardQueueHandler;
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.library.interfaces.AsyncMapReceiver;
import com.fensavik.app.library.utilities.GPSTracker;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.library.utilities.SecondsToTimeDisplay;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DriveToShopActivity extends BaseRoutingActivity implements AsyncMapReceiver {
    private final String LOG_TAG =  DriveActivity.class.getSimpleName();

    PropertyInfoDatabaseHandler pdb;
    LoginCrewDatabaseHandler db;
    TextView propertyNameDisplay;
    /**
     * Drive start in epoch seconds read from preferences; setDisplayTime counts up from it.
     */
    private long startClock;

    /**
     * Matches the case 1 branch of onRequestPermissionsResult.
     */
    public static int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Shown as '0.0 0.0' in onCreate, because only a permission result changes them.
     */
    double latitude = 0;
    double longitude = 0;

    public DriveToShopActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class's onCreate sees it.
        launchedFrom = "timer";
        super.onCreate(savedInstanceState);
        PreferenceHelper.SetString(DriveToShopActivity.this, "LastActivity", "DriveToShopActivity");

        // Reads the start from preferences instead of the current time, so the count continues
        // unchanged if the activity is recreated.
        startClock = PreferenceHelper.GetLastTimeStamp(DriveToShopActivity.this, "LastTimeStamp");

        PreferenceHelper.SetString(DriveToShopActivity.this, "jobNumber", "");
        db = new LoginCrewDatabaseHandler(this);
        // The crew database handler gets the same start value that the counter uses.
        db.injectStartTimes(startClock);
        Log.v(LOG_TAG," ENTERING SHOP DRIVE AT: "+startClock);

        PreferenceHelper.SetString(DriveToShopActivity.this, "jobNumber", "");
        PreferenceHelper.SetString(DriveToShopActivity.this, "crewState", "driving");

        this.setContentView(R.layout.activity_drive_shop);

        pdb = new PropertyInfoDatabaseHandler(this);
        // Local only; after its name is shown, the property is not used again on this screen.
        PropertyInRoute property = pdb.getProperty();

        setCrewTitle();

        //set global that lets us know if drive is running
        PreferenceHelper.SetString(DriveToShopActivity.this, "DriveActivityRunning", "true");
        
        propertyNameDisplay = (TextView) findViewById(R.id.property_name);
        propertyNameDisplay.setText(property.propertyName);

        // startWork holds the arrived_at_shop view, which is made visible below and wired to
        // arrivedAtShop through a confirmation dialog.
        LinearLayout startWork = (LinearLayout) findViewById(R.id.arrived_at_shop);

        TextView tvDriveTime = (TextView) findViewById(R.id.adjust_page_title);
        // The page title is set from the label_drive_to_shop string resource.
        String driveToShopString = this.getResources().getString(R.string.label_drive_to_shop);
        tvDriveTime.setText(driveToShopString);
        startWork.setVisibility(View.VISIBLE);

        startWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(DriveToShopActivity.this)
                        .setTitle("Closing Travel Time")
                        .setMessage("Please Confirm Arrival.")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                arrivedAtShop();
                            }
                        })
                        .setNegativeButton("No", null).show();
            }
        });

        // Timer ticks on a background thread, so each display update is posted to the UI thread,
        // where views may be changed.
        countdownTask = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        setDisplayTime();
                    }
                });
            }
        };

        countdown = new Timer();
        // Runs immediately, then every 1000 ms.
        countdown.schedule(countdownTask, 0, 1000);

        TextView tv = (TextView) findViewById(R.id.lat_lng);

        tv.setText(Double.toString(longitude) + " " + Double.toString(latitude));
    }


    /**
     * Required by AsyncMapReceiver; this method does nothing with a received map.
     */
    @Override
    public void onReceivedMap(Map<String, String> map)
    {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.routing_menu, menu);
        // Returning true makes the inflated routing menu show.
        return true;
    }

    /**
     * Handles work state when the truck arrives back at the shop.
     * <p>
     * arrivedAtShop (Method)
     **/
    public void arrivedAtShop() {
        // The DRIVE cards are queued and the send queue processed before BeginDayActivity starts,
        // so the return drive is closed first.
        CallExternalDataUrls.queueWorkTimeCards(this, "DRIVE");

        TimeCardQueueHandler th = new TimeCardQueueHandler(this);
        th.processDataSendingQueue();

        // Empties the last-activity preference that onCreate set to this screen's name.
        PreferenceHelper.SetString(DriveToShopActivity.this, "LastActivity", "");

        Intent j = new Intent(DriveToShopActivity.this, BeginDayActivity.class);
        startActivity(j);

        // The timer is stopped after the next screen starts, so no more ticks reach this finishing
        // activity.
        countdown.cancel();
        finish();
    }

    /**
     * Method to set time on display as travel time counts up.
     * <p>
     * setDisplayTime (Method)
     **/
    private void setDisplayTime() {

        // Example: startClock 1000 and currentTimeMillis 1125999 give 1125 - 1000 = 125 seconds,
        // because integer division drops the milliseconds.
        long nowClock = (System.currentTimeMillis() / 1000) - this.startClock;

        String currentSeconds = Long.toString(nowClock);
        TextView travelTime = (TextView) findViewById(R.id.travel_time);
        String time = SecondsToTimeDisplay.secondsToReadable(currentSeconds);
        travelTime.setText(time);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permission[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
        switch (requestCode) {
            case 1:
            {
                // Only code 1 reaches here. An empty result or a denial shows a 'Permission
                // denied' toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //permission is granted
                    GPSTracker gps;
                    try {
                        gps = new GPSTracker(this);
                        Location l = gps.getLocation();
                        // A non-null fix is stored to the 'lng' and 'lat' preferences. A null fix
                        // or a SecurityException zeroes the fields and keeps the old preferences.
                        if (l != null){
                            longitude = l.getLongitude();
                            latitude = l.getLatitude();
                            PreferenceHelper.SetDouble(DriveToShopActivity.this, "lng", longitude);
                            PreferenceHelper.SetDouble(DriveToShopActivity.this, "lat", latitude);
                        }else {
                            longitude = 0;
                            latitude = 0;
                        }
                    }catch(SecurityException e){
                        longitude = 0;
                        latitude = 0; //default lat
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A confirmed cancel stops the timer and finishes without queueing time cards or opening
        // another screen.
        new AlertDialog.Builder(DriveToShopActivity.this)
                .setTitle("Closing Travel Time")
                .setMessage("Are you sure you want to cancel this Travel Time? \nONLY DO THIS IF YOU PICKED THE WRONG PROPERTY")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        countdown.cancel();
                        finish();
                    }
                })
                .setNegativeButton("No", null).show();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
