/*
 * Keeps a set of circular geofences registered with Google Play services while running as a
 * foreground service, and turns their enter and exit transitions into notifications. A bound
 * client gets the instance through LocalBinder and calls updateCoordinates. A changed list is
 * saved to the default SharedPreferences and registered again, and onCreate reloads the saved list
 * so the geofences return when the service is recreated. Transition events arrive as start
 * commands with the "GEOFENCE_EVENT" action from getGeofencePendingIntent, and onStartCommand
 * routes them to handleGeofenceEvent. Every other start promotes the service to the foreground.
 */
package com.fensavik.app.library.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.fensavik.app.R;
import com.fensavik.app.modules.routing.DriveActivity;

import java.util.ArrayList;
import java.util.List;

public class GeofenceForegroundService extends Service {
    private static final String TAG = "GeofenceFGService";
    /**
     * startForeground needs a non-zero notification id.
     */
    private static final int FOREGROUND_SERVICE_ID = 1;
    /**
     * The ongoing service notification and the transition notifications both use this channel,
     * which is created only inside createNotification.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "notification channel id";
    private final IBinder binder = new LocalBinder();
    private GeofencingClient geofencingClient;
    private PendingIntent geofencePendingIntent;
    /**
     * The current geofence source: updateCoordinates replaces it, saveCoordinateList persists it
     * and getGeofenceList turns it into Geofence objects.
     */
    private List<Coordinate> coordinateList;

    public class LocalBinder extends Binder {
        public GeofenceForegroundService getService() {
            return GeofenceForegroundService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder; // provide GeofenceForegroundService object to activity
    }

    /**
     * Stores the caller's list itself, not a copy. The comparison is exact and order-sensitive:
     * the same three coordinates in a different order count as a change and are all registered
     * again. An identical list does nothing, not even a retry of a registration that failed
     * earlier.
     */
    public void updateCoordinates(ArrayList<Coordinate> coordinates) {
        if (!isSameList(coordinates)) {
            coordinateList = coordinates;
            saveCoordinateList();

            startGeofencing();
        }
    }

    // called only one time when start service
    @Override
    public void onCreate() {
        super.onCreate();
        geofencingClient = LocationServices.getGeofencingClient(this);
        // A null PendingIntent means this instance has registered nothing yet, so the first
        // startGeofencing adds without removing anything.
        geofencePendingIntent = null;

        // loadCoordinateList appends to the list, so it needs this empty list.
        coordinateList = new ArrayList<>();
        loadCoordinateList();

        if (coordinateList != null && coordinateList.size() > 0) {
            startGeofencing();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        // Under START_STICKY the system may restart the service with a null intent; that takes the
        // else branch and calls startForeground again.
        if ((intent != null && intent.getAction() != null) && intent.getAction().equals("GEOFENCE_EVENT")) {
            handleGeofenceEvent(getApplicationContext(), intent);
        } else {
            startForeground(FOREGROUND_SERVICE_ID, createNotification());
        }

        return START_STICKY;
    }

    private void startGeofencing() {
        // An empty list has nothing to add, so it only removes any registered geofences.
        if (coordinateList.isEmpty()) {
            if (geofencePendingIntent != null) geofencingClient.removeGeofences(geofencePendingIntent);
            return;
        }

        // Without fine location permission, nothing is registered and nothing here retries later.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "start geofencing - no access fine location permission");
            return;
        }

        if (geofencePendingIntent != null) {
            // Old geofences are removed before new ones are added so stale regions do not linger.
            // If removal fails, the error is logged and nothing new is added.
            geofencingClient.removeGeofences(geofencePendingIntent).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    addGeofenceList();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.d(TAG, "start geofencing - failed to remove geofence: " + e.getLocalizedMessage());
                }
            });
        } else {
            addGeofenceList();
        }
    }

    /**
     * Registration is asynchronous, and both outcomes are only logged, so nothing is reported back
     * to callers.
     */
    private void addGeofenceList() {
        // add callback
        geofencingClient.addGeofences(getGeofencingRequest(), getGeofencePendingIntent())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "start geofencing - success to add geofence");
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d(TAG, "start geofencing - failed to add geofence: " + e.getLocalizedMessage());
                    }
                });
    }

    /**
     * INITIAL_TRIGGER_ENTER gives an enter event right after registration when the device is
     * already inside a region.
     */
    private GeofencingRequest getGeofencingRequest() {
        return new GeofencingRequest.Builder()
                .addGeofences(getGeofenceList())
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .build();
    }

    /**
     * Each request id is the coordinate's name, which is also the text shown in the notification.
     * Adding a geofence with an id that is already registered replaces the older one, so two
     * coordinates that share a name keep only one region. The radius is in metres, and each region
     * lasts until it is removed.
     */
    private List<Geofence> getGeofenceList() {
        List<Geofence> geofenceList = new ArrayList<>();

        for (Coordinate coordinate : coordinateList) {
            geofenceList.add(new Geofence.Builder()
                    .setRequestId(coordinate.getName())
                    .setCircularRegion(
                            coordinate.getLat(),
                            coordinate.getLng(),
                            coordinate.getRadius())
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build());
        }

        return geofenceList;
    }

    /**
     * The cache matters because removeGeofences must receive the same PendingIntent the geofences
     * were added with. FLAG_MUTABLE lets Play services attach the event data to the intent, and
     * FLAG_UPDATE_CURRENT reuses request code 0 with fresh extras.
     */
    private PendingIntent getGeofencePendingIntent() {
        if (geofencePendingIntent != null) {
            return geofencePendingIntent;
        }

        Intent intent = new Intent(this, GeofenceForegroundService.class);
        intent.setAction("GEOFENCE_EVENT");

        geofencePendingIntent = PendingIntent.getService(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
        return geofencePendingIntent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removal runs asynchronously after teardown has begun, and its result is only logged.
        if (geofencePendingIntent != null) {
            geofencingClient.removeGeofences(geofencePendingIntent).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.d(TAG, "start geofencing - success to remove geofence");
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.d(TAG, "start geofencing - failed to remove geofence");
                }
            });
        }
    }

    /**
     * Builds one notification per triggering geofence; for example, exiting a region named Depot
     * gives "You exited Depot". showNotification always uses id 0, so when several geofences
     * trigger together only the last message stays visible. A transition other than enter or exit
     * leaves transitionText empty.
     */
    public void handleGeofenceEvent(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent == null) {
            return;
        }

        // On an error, the code is logged and no notification is posted.
        if (geofencingEvent.hasError()) {
            int errorCode = geofencingEvent.getErrorCode();
            Log.e(TAG, "GeofencingEvent error: " + errorCode);
        } else {
            int transition = geofencingEvent.getGeofenceTransition();
            String transitionText = "";

            if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                transitionText = " entered ";
            } else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                transitionText = " exited ";
            }

            List<Geofence> geofences = geofencingEvent.getTriggeringGeofences();
            for (Geofence geofence : geofences) {
                showNotification("Geofence detected!", "You" + transitionText + geofence.getRequestId());
            }
        }
    }

    private void showNotification(String title, String message) {
        // Without notification permission, the event is dropped after a log line.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Post Notification permission is not granted.");
            return;
        }

        Intent intent = new Intent(this, DriveActivity.class);

        // Request code 0 with the same DriveActivity intent means this tap target and the one in
        // createNotification resolve to the same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_MUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.notify(0, builder.build());
    }

    private Notification createNotification() {
        createNotificationChannel();

        Intent notificationIntent = new Intent(this, DriveActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                notificationIntent,
                PendingIntent.FLAG_MUTABLE);

        return new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle("Geofence detecting service is running")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .build();
    }

    /**
     * Creating a channel whose id already exists makes no duplicate, so calling this on every
     * foreground start still leaves one channel. IMPORTANCE_LOW shows notifications without sound.
     */
    private void createNotificationChannel() {
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager == null) {
            return;
        }

        NotificationChannel channel = new NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                "Geofence Channel",
                NotificationManager.IMPORTANCE_LOW);

        channel.setDescription("Channel for geofence notifications");
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Writes the list as indexed keys: three coordinates give coordinateCount 3, plus
     * coordinateName0 to coordinateName2 with matching Lat, Lng and Radius keys. Latitude and
     * longitude are stored as strings because SharedPreferences has no double type. Keys above a
     * smaller new count remain but are never read, since loading stops at the count. apply writes
     * asynchronously.
     */
    private void saveCoordinateList() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt("coordinateCount", coordinateList.size());

        for (int i = 0; i < coordinateList.size(); ++i) {
            Coordinate coordinate = coordinateList.get(i);
            editor.putString("coordinateName" + i, coordinate.getName());
            editor.putString("coordinateLat" + i, String.valueOf(coordinate.getLat()));
            editor.putString("coordinateLng" + i, String.valueOf(coordinate.getLng()));
            editor.putFloat("coordinateRadius" + i, coordinate.getRadius());
        }

        editor.apply();
    }

    /**
     * Reads back what saveCoordinateList wrote, up to coordinateCount. A missing entry falls back
     * to the name "N/A", position 0,0 and radius 0.
     */
    private void loadCoordinateList() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        int coordinateCount = sharedPreferences.getInt("coordinateCount", 0);

        for (int i = 0; i < coordinateCount; ++i) {
            String name = sharedPreferences.getString("coordinateName" + i, "N/A");
            double lat = Double.parseDouble(sharedPreferences.getString("coordinateLat" + i, "0"));
            double lng = Double.parseDouble(sharedPreferences.getString("coordinateLng" + i, "0"));
            float radius = sharedPreferences.getFloat("coordinateRadius" + i, 0);

            coordinateList.add(new Coordinate(name, lat, lng, radius));
        }
    }

    /**
     * Returns true only when both lists are non-null, the same size and equal pair by pair in
     * order; a null list always counts as different.
     */
    private boolean isSameList(List<Coordinate> coordinateList2) {
        if (coordinateList == null || coordinateList2 == null) {
            return false;
        }

        if (coordinateList.size() != coordinateList2.size()) {
            return false;
        }

        for (int i = 0; i < coordinateList.size(); ++i) {
            if (!areCoordinatesEqual(coordinateList.get(i), coordinateList2.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses exact == on the doubles and the float, so values that differ only by rounding count as
     * different. A null name throws NullPointerException.
     */
    private static boolean areCoordinatesEqual(Coordinate coord1, Coordinate coord2) {
        return coord1.getName().equals(coord2.getName()) &&
                coord1.getLat() == coord2.getLat() &&
                coord1.getLng() == coord2.getLng() &&
                coord1.getRadius() == coord2.getRadius();
    }
}
