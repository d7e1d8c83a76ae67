/*
 * Exercises a crew member's route day in Robolectric: the begin-day buttons, choosing a property,
 * driving, lunch and shop trips, location and map handoff, the agenda page and the time-card
 * queue. A @Before step logs in as a crew member and opens the begin-day screen. Screens pass
 * state through PreferenceHelper values and the current property kept by
 * PropertyInfoDatabaseHandler, which tests read back or seed directly before starting a screen
 * with a bare intent. Drive cards go into the timecardqueue table, and tests wait for that table
 * to drain before reading the crew report from the test server.
 */
package com.fensavik.app.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensavik.app.AppTest;
import com.fensavik.app.R;
import com.fensavik.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.fensavik.app.library.database.handlers.TimeCardQueueHandler;
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.inspection.InspectionFrameActivity;
import com.fensavik.app.modules.routing.AdjustCrewActivity;
import com.fensavik.app.modules.routing.AdjustShopCrewActivity;
import com.fensavik.app.modules.routing.BeginDayActivity;
import com.fensavik.app.modules.routing.ChoosePropertyActivity;
import com.fensavik.app.modules.routing.ChooseServiceForOutOfRouteProperty;
import com.fensavik.app.modules.routing.ChooseShopTypeActivity;
import com.fensavik.app.modules.routing.DriveActivity;
import com.fensavik.app.modules.routing.DriveToShopActivity;
import com.fensavik.app.modules.routing.LunchDriveActivity;
import com.fensavik.app.modules.routing.LunchTimeActivity;
import com.fensavik.app.modules.routing.ShopCountdownActivity;
import com.fensavik.app.modules.routing.WorkCountdownActivity;
import com.fensavik.app.modules.workorder.CrewAgenda;
import com.fensavik.app.modules.workorder.Workorder3Activity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

public class RouteDayTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BeginDayActivity beginDay;

    @Before
    public void logInAsCrew() throws Exception {
        // Kept for tests that click the begin-day buttons or menu.
        beginDay = start(logIn(CREW_EMAIL, CREW_PASSWORD), BeginDayActivity.class);
    }

    /**
     * Class name of the screen that from last started, compared against the expected activity.
     */
    private static String openedName(android.app.Activity from) {
        return opened(from).getComponent().getClassName();
    }

    /**
     * Presses the positive button of the newest AlertDialog, then idles the main looper so the
     * click's handlers and posted work run before any assertion.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts rows still in timecardqueue; the last test shows a card the server refuses remains
     * here.
     */
    private long queuedCards() {
        return DatabaseUtils.queryNumEntries(new TimeCardQueueHandler(app).getReadableDatabase(), "timecardqueue");
    }

    /**
     * Drive hours that the server holds for Crew North at a property.
     */
    private double serverDriveHours(String propertyId) throws Exception {
        // Each crew report row is a property with id and driveTot; a property missing from the
        // report counts as 0 hours, so a first drive there still compares correctly.
        JSONArray rows = new JSONArray(serverGet("reports/crew?crewid=1"));
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("id").equals(propertyId)) {
                return rows.getJSONObject(i).getDouble("driveTot");
            }
        }
        return 0;
    }

    /**
     * Blocks until every queued card has left the table.
     */
    private void waitForEmptyQueue() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return queuedCards() == 0;
            }
        });
    }

    @Test
    public void beginDayButtonsOpenTheirScreensAndShopTypesStoreTheirProperty() throws Exception {
        // Each click only records the started intent; openedName reads it without running the
        // screen.
        beginDay.findViewById(R.id.adjust_crew).performClick();
        assertEquals(AdjustCrewActivity.class.getName(), openedName(beginDay));
        beginDay.findViewById(R.id.workorder).performClick();
        assertEquals(Workorder3Activity.class.getName(), openedName(beginDay));
        beginDay.findViewById(R.id.inspection).performClick();
        assertEquals(InspectionFrameActivity.class.getName(), openedName(beginDay));
        beginDay.findViewById(R.id.drive_next_property).performClick();
        assertEquals(ChoosePropertyActivity.class.getName(), openedName(beginDay));
        // Start shop time stores a property named Shop Work before the shop type is chosen.
        beginDay.findViewById(R.id.start_shop_time).performClick();
        assertEquals("Shop Work", new PropertyInfoDatabaseHandler(app).getProperty().propertyName);

        // Starts the shop type chooser from the intent the last click recorded.
        ChooseShopTypeActivity shopType = start(shadowOf(beginDay).getNextStartedActivity(), ChooseShopTypeActivity.class);
        shopType.findViewById(R.id.shop_mechanic).performClick();
        assertEquals(AdjustShopCrewActivity.class.getName(), openedName(shopType));
        // Choosing mechanic records Mech as the crew choice source, replaces the stored property
        // id with mech and finishes the chooser.
        assertEquals("Mech", PreferenceHelper.GetString(app, "CrewChoiceSource"));
        assertEquals("mech", new PropertyInfoDatabaseHandler(app).getProperty().propertyId);
        assertTrue(shopType.isFinishing());
    }

    @Test
    public void beginDayResumesTheLastScreenAndMarksANewDayOnce() throws Exception {
        // Simulates a restart mid-day: the saved last screen and the moveTo extra both name
        // LunchTimeActivity, and a day check is pending.
        PreferenceHelper.SetString(app, "LastActivity", "LunchTimeActivity");
        PreferenceHelper.SetInt(app, "doDayVerify", 1);
        Intent resume = new Intent(app, BeginDayActivity.class).putExtra("moveTo", "LunchTimeActivity");
        BeginDayActivity resumed = start(resume, BeginDayActivity.class);
        assertEquals(LunchTimeActivity.class.getName(), openedName(resumed));
        // Today formatted yyyyMMdd and parsed to an int, the same form stored under lastDay.
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        assertEquals(today, PreferenceHelper.GetInt(app, "lastDay"));
        // Handling the resume clears the pending day check and rewrites LastActivity to the
        // begin-day screen.
        assertEquals(0, PreferenceHelper.GetInt(app, "doDayVerify"));
        assertEquals("BeginDayActivity", PreferenceHelper.GetString(app, "LastActivity"));

        // When the stored last screen no longer matches moveTo, the same intent is expected to
        // open nothing.
        PreferenceHelper.SetString(app, "LastActivity", "ShopCountdownActivity");
        assertNull(opened(start(resume, BeginDayActivity.class)));
    }

    @Test
    public void drivingToARoutePropertySendsOneDriveCardPerMember() throws Exception {
        ChoosePropertyActivity choose = start(new Intent(app, ChoosePropertyActivity.class), ChoosePropertyActivity.class);
        ListView route = (ListView) choose.findViewById(R.id.route_list);
        // The crew's route for the day holds a single property.
        assertEquals(1, route.getAdapter().getCount());
        route.getAdapter().getView(0, null, route).performClick();
        Intent drive = shadowOf(choose).getNextStartedActivity();
        assertEquals(DriveActivity.class.getName(), drive.getComponent().getClassName());
        PropertyInRoute property = new PropertyInfoDatabaseHandler(app).getProperty();
        // Baseline drive hours, so the later check does not depend on earlier data on the server.
        double driveBefore = serverDriveHours(property.propertyId);

        // Backdating LastTimeStamp by 3600 seconds makes the drive one hour long, which the timer
        // shows as 01:00:0x.
        PreferenceHelper.SetLong(app, "LastTimeStamp", System.currentTimeMillis() / 1000 - 3600);
        DriveActivity driving = start(drive, DriveActivity.class);
        assertEquals(property.propertyName, ((TextView) driving.findViewById(R.id.property_name)).getText().toString());
        assertTrue(((TextView) driving.findViewById(R.id.travel_time)).getText().toString().startsWith("01:00:0"));

        // Starting work ends the drive after confirmation and opens the work countdown.
        driving.findViewById(R.id.start_work_button).performClick();
        confirm();
        assertEquals(WorkCountdownActivity.class.getName(), openedName(driving));
        waitForEmptyQueue();
        // One one-hour drive card per crew member; a rise of 2 hours means two members, and the
        // 0.02 hour tolerance allows about 72 seconds of timing drift.
        assertEquals(driveBefore + 2, serverDriveHours(property.propertyId), 0.02);
        // LastTimeStamp is moved to the arrival time, within 5 seconds, so the next timed leg
        // starts from there.
        assertTrue(PreferenceHelper.GetLong(app, "LastTimeStamp") >= System.currentTimeMillis() / 1000 - 5);
    }

    @Test
    public void cancellingADriveQueuesNoCard() throws Exception {
        // Seeds the current property directly, so the drive screen opens without going through the
        // chooser.
        new PropertyInfoDatabaseHandler(app).addProperty(new PropertyInRoute("Birch Court", "3", "Weekly Maintenance", "1", "101", "501", "mon", "1"));
        DriveActivity driving = start(new Intent(app, DriveActivity.class), DriveActivity.class);
        // Back from a drive asks for confirmation and returns to the chooser without queuing any
        // card.
        driving.onBackPressed();
        confirm();
        assertEquals(ChoosePropertyActivity.class.getName(), openedName(driving));
        assertEquals(0, queuedCards());
    }

    @Test
    public void outOfRoutePropertyGetsTheChosenServiceBeforeTheDrive() throws Exception {
        ChoosePropertyActivity choose = start(new Intent(app, ChoosePropertyActivity.class), ChoosePropertyActivity.class);
        ListView properties = (ListView) choose.findViewById(R.id.property_list);
        // Position 3 of the full property list is outside today's route, so a service must be
        // picked before the drive.
        shadowOf(properties).performItemClick(3);
        assertEquals(ChooseServiceForOutOfRouteProperty.class.getName(), openedName(choose));
        // The chosen property is stored before the service screen opens.
        assertEquals("Maple Office Park", new PropertyInfoDatabaseHandler(app).getProperty().propertyName);

        final ChooseServiceForOutOfRouteProperty service = start(new Intent(app, ChooseServiceForOutOfRouteProperty.class),
                ChooseServiceForOutOfRouteProperty.class);
        final ListView services = (ListView) service.findViewById(R.id.service_list);
        // Services load asynchronously; waiting for exactly three entries makes sure position 1
        // exists before it is clicked.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return services.getAdapter() != null && services.getAdapter().getCount() == 3;
            }
        });
        services.getAdapter().getView(1, null, services).performClick();
        assertEquals(DriveActivity.class.getName(), openedName(service));
        PropertyInRoute stored = new PropertyInfoDatabaseHandler(app).getProperty();
        // The chosen service's id and name are written into the stored property while its property
        // id is kept.
        assertEquals("2", stored.serviceId);
        assertEquals("Spring Cleanup", stored.serviceName);
        assertEquals("102", stored.propertyId);
    }

    @Test
    public void lunchAndReturnToShopFromTheDriveMenu() throws Exception {
        new PropertyInfoDatabaseHandler(app).addProperty(new PropertyInRoute("Birch Court", "3", "Weekly Maintenance", "1", "101", "501", "mon", "1"));
        DriveActivity driving = start(new Intent(app, DriveActivity.class), DriveActivity.class);
        // The lunch and shop menu items each open their own drive screen from the drive.
        shadowOf(driving).clickMenuItem(R.id.action_lunch);
        LunchDriveActivity lunch = start(opened(driving), LunchDriveActivity.class);
        lunch.findViewById(R.id.arrived_at_lunch_h9_btn).performClick();
        confirm();
        Intent lunchTime = opened(lunch);
        assertEquals(LunchTimeActivity.class.getName(), lunchTime.getComponent().getClassName());
        // LunchTime receives drove set to yes when reached from a lunch drive.
        assertEquals("yes", lunchTime.getStringExtra("drove"));
        // Any cards from the lunch drive must be sent before the shop leg starts.
        waitForEmptyQueue();

        shadowOf(driving).clickMenuItem(R.id.action_shop);
        DriveToShopActivity toShop = start(opened(driving), DriveToShopActivity.class);
        assertEquals("Drive to Shop", ((TextView) toShop.findViewById(R.id.adjust_page_title)).getText().toString());
        toShop.findViewById(R.id.arrived_at_shop).performClick();
        confirm();
        assertEquals(BeginDayActivity.class.getName(), openedName(toShop));
        // Arriving at the shop returns to begin day and clears LastActivity, so a restart does not
        // resume a route screen.
        assertEquals("", PreferenceHelper.GetString(app, "LastActivity"));
        waitForEmptyQueue();
    }

    @Test
    public void shopWorkArrivalOpensTheShopCountdown() throws Exception {
        // Seeds the Shop Work property through the real button instead of addProperty.
        beginDay.findViewById(R.id.start_shop_time).performClick();
        assertEquals(ChooseShopTypeActivity.class.getName(), openedName(beginDay));
        DriveActivity driving = start(new Intent(app, DriveActivity.class), DriveActivity.class);
        driving.findViewById(R.id.start_work_button).performClick();
        confirm();
        // With the shop property stored, starting work opens the shop countdown instead of the
        // work countdown.
        assertEquals(ShopCountdownActivity.class.getName(), openedName(driving));
    }

    @Test
    public void grantedLocationIsStoredAndTheMapNavigatesToTheServersAddress() throws Exception {
        new PropertyInfoDatabaseHandler(app).addProperty(new PropertyInRoute("Maple Office Park", "4", "Weekly Maintenance", "1", "102", "502", "tue", "1"));
        DriveActivity driving = start(new Intent(app, DriveActivity.class), DriveActivity.class);
        // The drive screen asks for fine location as soon as it starts.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(driving).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.78);
        fix.setLongitude(-89.65);
        // A last known GPS fix for the grant callback to read.
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The granted result makes the screen store the fix as strings under lat and lng.
        driving.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("39.78", PreferenceHelper.GetString(app, "lat"));
        assertEquals("-89.65", PreferenceHelper.GetString(app, "lng"));

        // Registers an activity that handles google.navigation VIEW intents, so the map button
        // finds a handler to start.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "MapsActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter navigation = new IntentFilter(Intent.ACTION_VIEW);
        navigation.addCategory(Intent.CATEGORY_DEFAULT);
        navigation.addDataScheme("google.navigation");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, navigation);
        // Takes the intent the screen already started, so the next one read comes from the map
        // button.
        opened(driving);
        driving.findViewById(R.id.show_map_button).performClick();
        Intent map = nextStarted(driving);
        // The navigation URI percent-encodes the server's address for the property, asks for
        // driving mode and adds the stored lat,lng as the origin.
        assertEquals("google.navigation:q=400%20Maple%20Avenue%20%23200%2C%20Springfield%2C%20IL%2062702&mode=d&origin=39.78,-89.65", map.getData().toString());
    }

    @Test
    public void crewAgendaShowsTheServersPageForTheCrew() throws Exception {
        // The agenda menu item opens CrewAgenda.
        shadowOf(beginDay).clickMenuItem(R.id.action_agenda);
        Intent agenda = shadowOf(beginDay).getNextStartedActivity();
        assertEquals(CrewAgenda.class.getName(), agenda.getComponent().getClassName());
        CrewAgenda page = start(agenda, CrewAgenda.class);
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // The web view loads the server's crew work page for crew id 1, and that page names the
        // crew.
        assertEquals(app.getString(R.string.server_url) + "agenda/crewworkpage?crew=1", url);
        assertTrue(serverGet("agenda/crewworkpage?crew=1").contains("Crew North"));
    }

    @Test
    public void aCardTheServerRefusesStaysQueued() throws Exception {
        TimeCardQueueHandler queue = new TimeCardQueueHandler(app);
        // Staff 999 is refused by the server and staff 12 accepted, so one pass over the queue
        // leaves exactly one card.
        for (String staff : new String[]{"999", "12"}) {
            ContentValues card = new ContentValues();
            card.put("staffid", staff);
            card.put("crewid", "1");
            card.put("propertyid", "101");
            card.put("serviceid", "1");
            card.put("type", "DRIVE");
            card.put("starttime", 1000);
            card.put("endtime", 1600);
            queue.addTimeCard(card);
        }
        // Sending runs off the test thread, hence the wait for the count to reach 1.
        queue.processDataSendingQueue();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return queuedCards() == 1;
            }
        });
        // An extra 200 ms lets a late removal of the refused card show up as a count of 0.
        Thread.sleep(200);
        assertEquals(1, queuedCards());
        assertEquals("999", DatabaseUtils.stringForQuery(new TimeCardQueueHandler(app).getReadableDatabase(),
                "SELECT staffid FROM timecardqueue", null));
    }
}
