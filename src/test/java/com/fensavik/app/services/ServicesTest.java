/*
 * Checks the background services that follow a crew login: location monitoring, the data sender
 * and the geofence foreground service. Robolectric builds each service directly, and tests observe
 * them through started and stopped service intents, default SharedPreferences, log lines tagged
 * GeofenceFGService and posted notifications. Geofence registration is expected to fail here
 * because the location services API is unavailable, so the tests wait for that failure log instead
 * of a registered fence. Polling work runs on the main looper's clock, so tests advance it by five
 * minutes, sleep for background work and idle again.
 */
package com.fensavik.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.fensavik.app.AppTest;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.models.Workorder;
import com.fensavik.app.library.services.DataSenderService;
import com.fensavik.app.library.services.GeofenceForegroundService;
import com.fensavik.app.library.services.LocationMonitoringService;
import com.fensavik.app.modules.workorder.WorkorderListWithEditActivity;
import com.google.android.gms.location.Geofence;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

public class ServicesTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager notifications;

    @Before
    public void logInAsCrew() throws Exception {
        // Logging in starts location monitoring, which the first test reads as the next started
        // service.
        logIn(CREW_EMAIL, CREW_PASSWORD);
        notifications = app.getSystemService(NotificationManager.class);
    }

    /**
     * Polls log entries under the geofence service tag until one contains text.
     */
    private static void waitForLog(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GeofenceFGService")) {
                    if (item.msg.contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void monitoringRunsBothServicesAndHandsOnTheSavedCoordinates() throws Exception {
        // The first service started after login is location monitoring; its intent is reused to
        // build the real service.
        Intent monitor = shadowOf(app).getNextStartedService();
        assertEquals(LocationMonitoringService.class.getName(), monitor.getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GeofenceForegroundService geofence = Robolectric.buildService(GeofenceForegroundService.class).create().get();
        // Routes binds to the geofence service to this instance's binder, so monitoring can
        // connect to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GeofenceForegroundService.class),
                geofence.onBind(null));

        ServiceController<LocationMonitoringService> monitoring = Robolectric.buildService(LocationMonitoringService.class, monitor)
                .create().startCommand(0, 1);
        Set<String> started = new HashSet<String>();
        // Drains every started service intent; only presence is checked, not order.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        assertTrue(started.contains(DataSenderService.class.getName()));
        assertTrue(started.contains(GeofenceForegroundService.class.getName()));

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Monitoring saves four property coordinates, with names stored from
                // coordinateName0 up.
                return PreferenceManager.getDefaultSharedPreferences(app).getInt("coordinateCount", 0) == 4;
            }
        });
        assertEquals("Birch Court", PreferenceManager.getDefaultSharedPreferences(app).getString("coordinateName0", ""));
        // Adding geofences fails with status 17 because the log says LocationServices.API is not
        // available on this device.
        waitForLog("failed to add geofence: 17: API: LocationServices.API is not available on this device");

        ShadowLog.clear();
        // A fresh geofence service retries registration on create, shown by the same failure after
        // the log is cleared.
        Robolectric.buildService(GeofenceForegroundService.class).create();
        waitForLog("failed to add geofence: 17: API: LocationServices.API is not available on this device");

        // Destroying monitoring stops both services it started.
        monitoring.destroy();
        Set<String> stopped = new HashSet<String>();
        for (Intent next; (next = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped.add(next.getComponent().getClassName());
        }
        assertTrue(stopped.contains(DataSenderService.class.getName()));
        assertTrue(stopped.contains(GeofenceForegroundService.class.getName()));
    }

    @Test
    public void geofenceEventsAreNotifiedOnlyWhenAllowed() throws Exception {
        // A real Geofence is marshalled to bytes and placed in the extras a geofencing event
        // reads, inside a GEOFENCE_EVENT start intent.
        Parcelable fence = (Parcelable) new Geofence.Builder().setRequestId("Birch Court").setCircularRegion(39.78, -89.65, 100)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
        Parcel parcel = Parcel.obtain();
        fence.writeToParcel(parcel, 0);
        ArrayList<byte[]> fences = new ArrayList<byte[]>();
        fences.add(parcel.marshall());
        Intent event = new Intent(app, GeofenceForegroundService.class).setAction("GEOFENCE_EVENT")
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences);

        // Without POST_NOTIFICATIONS granted, the enter transition posts nothing.
        Robolectric.buildService(GeofenceForegroundService.class, event).create().startCommand(0, 1);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // After the grant the same event posts a notification naming the fence's request id.
        Robolectric.buildService(GeofenceForegroundService.class, event).create().startCommand(0, 2);
        Notification posted = shadowOf(notifications).getNotification(0);
        assertEquals("You entered Birch Court", posted.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void dataSenderNotifiesNewlyAssignedWorkordersOnce() throws Exception {
        Robolectric.buildService(DataSenderService.class).create();
        // Advances five minutes of looper time to trigger one check, sleeps so its background
        // request can finish, then idles to post any result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // No workorder has been assigned yet, so nothing is posted.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        Workorder assigned = new Workorder("new", "Rake leaves by the pond", "17/12/2026", "20", "Kari Berg", "0", "103",
                "Harbor View Condos", "", "1", "11", "Ola Nordmann", "", "12/24/2026", "", "", "", "", "0", "", "", "", "",
                "", "", "", "Bill When Complete", "");
        // Stores a new workorder through the same call the app uses, so the next check finds it.
        CallExternalDataUrls.storeWorkorder(app, assigned, "", "", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(notifications).getAllNotifications().size() == 1;
            }
        });
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Work Order Notification.", posted.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification opens the workorder list limited to assigned ones.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(WorkorderListWithEditActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("limitAssigned", false));

        // After clearing, another full check must not post the same workorder again.
        notifications.cancelAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}
