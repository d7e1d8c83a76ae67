/*
 * Times a crew's drive to lunch, counting up once a second from the stored 'LastTimeStamp'
 * preference, and marks the crew as driving. Confirming arrival queues the time cards as
 * LUNCHDRIVE and processes the send queue. It then stores the arrival second under 'startClock'
 * and opens LunchTimeActivity with 'drove' set to 'yes' and an arrival second as 'removeTime'. A
 * confirmed back press stops the timer and closes the screen without queueing anything. Both exits
 * cancel the shared countdown Timer, which would otherwise keep posting updates to the counter
 * view.
 */
package com.fensavik.app.modules.routing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fensavik.app.R;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.handlers.HeldTimeAfterCrewRemoval;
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

public class LunchDriveActivity extends BaseRoutingActivity implements AsyncMapReceiver {
    private final String LOG_TAG =  LunchDriveActivity.class.getSimpleName();

    PropertyInfoDatabaseHandler pdb;
    LoginCrewDatabaseHandler db;
    TextView propertyNameDisplay;
    /**
     * Start of the lunch drive in epoch seconds; setDisplayTime subtracts it from the current
     * second.
     */
    private long startClock;
    public static int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Stay 0 unless a permission result supplies a fix, so onCreate shows '0.0 0.0'.
     */
    double latitude = 0;
    double longitude = 0;

    public LunchDriveActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(LOG_TAG, "in onCreate LunchDrive");
        // The start is the stored timestamp, not the time this screen opens, so recreation keeps
        // the count. The same value is passed to the crew database handler below.
        startClock = PreferenceHelper.GetLastTimeStamp(LunchDriveActivity.this, "LastTimeStamp");
        PreferenceHelper.SetString(LunchDriveActivity.this, "LastActivity", "LunchDriveActivity");
        PreferenceHelper.SetString(LunchDriveActivity.this, "jobNumber", "");
        db = new LoginCrewDatabaseHandler(this);
        db.injectStartTimes(startClock);

        Log.v(LOG_TAG, String.valueOf(startClock / 1000));

        super.onCreate(savedInstanceState);

        PreferenceHelper.SetString(LunchDriveActivity.this, "crewState", "driving");

        launchedFrom = "timer";

        this.setContentView(R.layout.activity_drive_lunch);

        pdb = new PropertyInfoDatabaseHandler(this);
        // Used only to show the property name.
        PropertyInRoute property = pdb.getProperty();

        HeldTimeAfterCrewRemoval hdb = new HeldTimeAfterCrewRemoval(this);
        // Runs on every creation, before the timer starts.
        hdb.clearTableForNewWorkTimeNonInit();

        setCrewTitle();

        //set global that lets us know if lunch drive is running
        PreferenceHelper.SetString(LunchDriveActivity.this, "LunchDriveActivityRunning", "true");

        propertyNameDisplay = (TextView) findViewById(R.id.property_name);
        propertyNameDisplay.setText(property.propertyName);

        // Arrival button; confirming its dialog calls onStartLunch.
        LinearLayout startLunch = (LinearLayout) findViewById(R.id.arrived_at_lunch_h9_btn);

        startLunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(LunchDriveActivity.this)
                        .setTitle("Closing Lunch Travel Time")
                        .setMessage("Please Confirm Arrival.")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                onStartLunch();
                            }
                        })
                        .setNegativeButton("No", null).show();
            }
        });

        // Ticks on the Timer's background thread are posted to the UI thread, where the counter
        // view may be changed.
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
        // First tick runs immediately, then every 1000 ms.
        countdown.schedule(countdownTask, 0, 1000);

        TextView tv = (TextView) findViewById(R.id.lat_lng);

        tv.setText(Double.toString(longitude) + " " + Double.toString(latitude));

    }

    /**
     * Required by AsyncMapReceiver; a received map is ignored.
     */
    @Override
    public void onReceivedMap(Map<String, String> map)
    {
    }

    /**
     * Closes the lunch drive by queueing its time cards as LUNCHDRIVE and processing the send
     * queue before LunchTimeActivity starts.
     */
    public void onStartLunch() {
        CallExternalDataUrls.queueWorkTimeCards(this, "LUNCHDRIVE");

        TimeCardQueueHandler th = new TimeCardQueueHandler(this);
        th.processDataSendingQueue();

        Intent j = new Intent(LunchDriveActivity.this, LunchTimeActivity.class);

        // Saves the arrival in epoch seconds under 'startClock'; for example, 1234567 ms stores
        // 1234.
        PreferenceHelper.SetLong(LunchDriveActivity.this, "startClock", (System.currentTimeMillis() / 1000));

        Log.v(LOG_TAG, String.valueOf(System.currentTimeMillis() / 1000));

        j.putExtra("drove", "yes");
        // 'removeTime' is a long of epoch seconds, read from the clock separately from the value
        // saved above.
        j.putExtra("removeTime", (System.currentTimeMillis() / 1000));
        startActivity(j);
        // The timer is stopped once LunchTimeActivity has started, then this screen closes.
        countdown.cancel();
        finish();
    }

    /**
     * Method to set the travel time counter displayed on the screen.
     * <p>
     * setDisplayTime (Method)
     **/
    private void setDisplayTime() {

        // Example: startClock 500 and currentTimeMillis 800400 give 800 - 500 = 300, passed on as
        // '300'.
        String currentSeconds = Long.toString((System.currentTimeMillis() / 1000) - startClock);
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
                // Only code 1 is handled. An empty result or a denial shows a 'Permission denied'
                // toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //permission is granted
                    GPSTracker gps;
                    try {
                        gps = new GPSTracker(this);
                        Location l = gps.getLocation();
                        // Only a non-null fix updates the fields and the 'lng' and 'lat'
                        // preferences. Otherwise, or on a SecurityException, the fields fall back
                        // to 0.
                        if (l != null){
                            longitude = l.getLongitude();
                            latitude = l.getLatitude();
                            PreferenceHelper.SetDouble(LunchDriveActivity.this, "lng", longitude);
                            PreferenceHelper.SetDouble(LunchDriveActivity.this, "lat", latitude);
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
        new AlertDialog.Builder(LunchDriveActivity.this)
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
