/*
 * Times a crew's drive to a property, counting up once a second from the stored 'LastTimeStamp'
 * preference, and marks the crew as driving in preferences. The map button asks
 * CallExternalDataUrls for the property address. The reply arrives through onReceivedMap and moves
 * to the UI thread. setTextFields then passes the address to openMaps, which starts Google Maps
 * navigation from the last GPS fix. Confirming arrival queues the DRIVE time cards, processes the
 * send queue and opens the shop or work countdown screen, chosen by the stored property. The three
 * exits that finish the screen each cancel the shared countdown Timer first.
 */
package com.fensavik.app.modules.routing;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.fensavik.app.R;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.handlers.HeldTimeAfterCrewRemoval;
import com.fensavik.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.fensavik.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.fensavik.app.library.database.handlers.TimeCardQueueHandler;
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.library.interfaces.AsyncJsonReceiver;
import com.fensavik.app.library.utilities.GPSTracker;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.library.utilities.SecondsToTimeDisplay;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles route from one property to another or from shop to property.
 * <p>
 * DriveActivity (Class)
 **/

public class DriveActivity extends BaseRoutingActivity implements AsyncJsonReceiver {
    private final String LOG_TAG = DriveActivity.class.getSimpleName();

    /**
     * Handler for the current property; it is read in onCreate for the header and read again in
     * onStartWork to choose the next screen.
     */
    PropertyInfoDatabaseHandler pdb;
    /**
     * Its propertyName fills the header, and its propertyId is sent with the address request.
     */
    PropertyInRoute property;
    LoginCrewDatabaseHandler db;
    /**
     * Used only by openMaps to read the last GPS fix.
     */
    LocationManager locationManager;
    private FusedLocationProviderClient fusedLocationClient;
    TextView propertyNameDisplay;
    /**
     * Drive start in epoch seconds, because setDisplayTime subtracts it from currentTimeMillis /
     * 1000.
     */
    private long startClock;

    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 123;
    private static final int PERMISSIONS_REQUEST_ACCESS_BACKGROUND_LOCATION = 456;
    private static final int PERMISSION_REQUEST_POST_NOTIFICATIONS = 789;
    /**
     * Request code matched by the case 1 branch of onRequestPermissionsResult.
     */
    public static int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Stay 0 until a permission result supplies a fix, so onCreate shows '0.0 0.0'.
     */
    double latitude = 0;
    double longitude = 0;

    /**
     * Last address received from the server, kept after setTextFields parses it.
     */
    String addressString = "";

    /**
     * Class Constructor
     */
    public DriveActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        launchedFrom = "timer";
        PreferenceHelper.SetString(DriveActivity.this, "jobNumber", "");
        PreferenceHelper.SetString(DriveActivity.this, "LastActivity", "DriveActivity");
        super.onCreate(savedInstanceState);

        db = new LoginCrewDatabaseHandler(this);

        // The start comes from the stored timestamp, not from the moment this screen opens, so the
        // count keeps its value if the activity is recreated.
        startClock = PreferenceHelper.GetLastTimeStamp(DriveActivity.this, "LastTimeStamp");

        // The crew database handler gets the same start value that the counter uses.
        db.injectStartTimes(startClock);
        Log.v(LOG_TAG," STARTING DRIVE WITH "+String.valueOf(this.startClock));
        PreferenceHelper.SetString(DriveActivity.this, "crewState", "driving");

        setContentView(R.layout.activity_drive_counter);

        pdb = new PropertyInfoDatabaseHandler(this);
        this.property = pdb.getProperty();

        HeldTimeAfterCrewRemoval hdb = new HeldTimeAfterCrewRemoval(this);
        // Runs on every creation of this screen, before the timer starts.
        hdb.clearTableForNewWorkTimeNonInit();

        setCrewTitle();

        PreferenceHelper.SetString(DriveActivity.this, "DriveActivityRunning", "true");

        propertyNameDisplay = findViewById(R.id.property_name);
        propertyNameDisplay.setText(property.propertyName);

        Log.v(LOG_TAG, String.valueOf(startClock));

        this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        LinearLayout startWork = findViewById(R.id.start_work_button);

        LinearLayout showMap = findViewById(R.id.show_map_button);
        // The lookup is asynchronous, so navigation opens only later, when the reply reaches
        // onReceivedMap.
        showMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAddress();
            }
        });

        startWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirmation guards onStartWork, which closes the drive and queues its time
                // cards. 'No' only dismisses the dialog.
                new AlertDialog.Builder(DriveActivity.this)
                        .setTitle("Closing Travel Time")
                        .setMessage("Please Confirm Arrival.")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                onStartWork();
                            }
                        })
                        .setNegativeButton("No", null).show();
            }
        });

        // Timer runs its task on a background thread, and Android views may only be changed on the
        // UI thread, so each tick is posted through runOnUiThread.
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
        // First tick runs at once, then every 1000 ms.
        countdown.schedule(countdownTask, 0, 1000);

        TextView tv = (TextView) findViewById(R.id.lat_lng);

        // Only the initial zeros can appear here, because the fields change only in
        // onRequestPermissionsResult, which does not redraw this view.
        tv.setText(Double.toString(longitude) + " " + Double.toString(latitude));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.property_countdown_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    /**
     * Get Property Address.
     * <p>
     * getAddress (Method)
     **/
    private void getAddress() {
        // This activity implements AsyncJsonReceiver, and the address comes back through
        // onReceivedMap.
        CallExternalDataUrls.getPropertyAddress(this, this, property.propertyId);
    }

    /**
     * Attempt to open Google Maps to navigate to property
     * <p>
     * openMaps (Method)
     **/
    private void openMaps(String address) {
        // Construct the data for the Google Maps URL
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            //permission is granted
            Location l = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // Without either location permission, or with no last GPS fix, the method returns and
            // nothing opens; no message is shown.
            if (null != l) {
                // Builds a driving-mode navigation URI, e.g.
                // "google.navigation:q=<encoded address>&mode=d&origin=40.1,-75.2".
                String data = "google.navigation:q=" + Uri.encode(address) + "&mode=d&origin=" + l.getLatitude() + "," + l.getLongitude();
                Uri gmmIntentUri = Uri.parse(data);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Restricting the intent to the Maps package keeps other navigation apps from
                // being offered.
                mapIntent.setPackage("com.google.android.apps.maps");
                // resolveActivity returns null when no Maps activity can handle the URI; the
                // intent is then dropped instead of throwing ActivityNotFoundException.
                if (mapIntent.resolveActivity(getPackageManager()) != null)
                    startActivity(mapIntent);
            }
        }
    }

    /**
     * Start Work loads the property getting ready to work through the routing queue
     * after work is started at a property.
     * <p>
     * onStartWork (Method)
     **/
    public void onStartWork() {
        // The drive's cards are queued under the DRIVE type and the send queue is processed before
        // the next timer screen starts.
        CallExternalDataUrls.queueWorkTimeCards(this, "DRIVE");

        TimeCardQueueHandler th = new TimeCardQueueHandler(this);
        th.processDataSendingQueue();

        pdb = new PropertyInfoDatabaseHandler(this);
        // Reads the property again instead of using the field, then routes by its id. 'shop' opens
        // ShopCountdownActivity; any other id opens WorkCountdownActivity with the property's
        // serviceId as 'serviceType'.
        PropertyInRoute p = pdb.getProperty();

        Intent j;

        if (p.propertyId.equals("shop")) {
            j = new Intent(this, ShopCountdownActivity.class);
        } else {
            j = new Intent(this, WorkCountdownActivity.class);
            j.putExtra("serviceType", p.serviceId);
        }

        startActivity(j);

        // Without this cancel, the Timer thread would keep posting display updates to this
        // finishing activity.
        countdown.cancel();
        finish();
    }

    /**
     * Queues the drive time cards and closes the drive when arriving at the shop.
     * <p>
     * arrivedAtShop (Method)
     **/
    public void arrivedAtShop() {
        // Closes the drive the same way as onStartWork, but does not open another screen.
        CallExternalDataUrls.queueWorkTimeCards(this, "DRIVE");

        TimeCardQueueHandler th = new TimeCardQueueHandler(this);
        th.processDataSendingQueue();

        countdown.cancel();
        finish();
    }

    /**
     * Aids in counting up time from jobs end or travel start.
     * <p>
     * setDisplayTime (Method)
     **/
    private void setDisplayTime() {
        // Example: startClock 1000 and currentTimeMillis 1090500 give 1090 - 1000 = 90 seconds;
        // integer division drops the 500 ms.
        long nowClock = (System.currentTimeMillis() / 1000) - startClock;
        String currentSeconds = Long.toString(nowClock);
        TextView travelTime = findViewById(R.id.travel_time);
        // The elapsed count is passed as a decimal string, for example '90'.
        String time = SecondsToTimeDisplay.secondsToReadable(currentSeconds);
        Log.v(LOG_TAG, currentSeconds);
        travelTime.setText(time);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permission[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
        // Only request code 1 is handled, and any other code is ignored.
        switch (requestCode) {
            case 1: {
                // Granted means a non-empty result whose first entry is granted. An empty array,
                // as when the request is interrupted, shows the denial toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //permission is granted
                    GPSTracker gps;
                    try {
                        gps = new GPSTracker(this);
                        Location l = gps.getLocation();
                        // Only a real fix is saved to the 'lng' and 'lat' preferences. A null fix
                        // or a SecurityException resets the fields to 0 and leaves the stored
                        // preferences as they were.
                        if (l != null) {
                            longitude = l.getLongitude();
                            latitude = l.getLatitude();
                            PreferenceHelper.SetDouble(DriveActivity.this, "lng", longitude);
                            PreferenceHelper.SetDouble(DriveActivity.this, "lat", latitude);
                        } else {
                            longitude = 0;
                            latitude = 0;
                        }
                    } catch (SecurityException e) {
                        longitude = 0;
                        latitude = 0;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A confirmed cancel discards the drive without queueing time cards, unlike onStartWork,
        // and returns to ChoosePropertyActivity so the crew can pick again.
        new AlertDialog.Builder(DriveActivity.this)
                .setTitle("Closing Travel Time")
                .setMessage("Are you sure you want to cancel this Travel Time? \nONLY DO THIS IF YOU PICKED THE WRONG PROPERTY")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        countdown.cancel();
                        Intent j = new Intent(DriveActivity.this, ChoosePropertyActivity.class);
                        startActivity(j);
                        finish();
                    }
                })
                .setNegativeButton("No", null).show();
    }

    /**
     * Method run after we receive a value from the CallExternalDataUrls class
     * through {@link AsyncJsonReceiver}; opens maps with the received address.
     * <p>
     * setTextFields (Method)
     **/
    public void setTextFields(Map<String, JSONObject> mapJsonString) {
        // Expects the 'details' entry to hold a JSONObject whose string field 'details' is the
        // address. A JSONException is swallowed, so maps simply does not open.
        try {
            JSONObject previous_work = mapJsonString.get("details");
            this.addressString = previous_work.getString("details");
            openMaps(addressString);
        } catch (JSONException e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * onPause (Method)
     **/
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * onDestroy (Method)
     **/
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles CallExternalDataUrl onReceive of a map.
     * <p>
     * onReceivedMap (Method)
     **/
    @Override
    public void onReceivedMap(final Map<String, JSONObject> mapData) {
        // Posting to the UI thread makes setTextFields and openMaps run there, whatever thread
        // delivers the result.
        DriveActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTextFields(mapData);
            }
        });
    }
}
