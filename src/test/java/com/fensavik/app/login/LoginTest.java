/*
 * Runs the login flow against the Python server that AppTest's rule starts. It covers the login
 * screen's fields, where each role lands, what login caches, errors, automatic login from a stored
 * email, logout, and both refresh paths. Most tests log in through AppTest.logIn, start the
 * returned intent with AppTest.start, and then check preferences, started services and cache
 * counts. Counts such as four properties, seven routes, six staff and two crews come from the
 * server's seed data.
 */
package com.fensavik.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.fensavik.app.AppTest;
import com.fensavik.app.LoginActivity;
import com.fensavik.app.ManagerHomeActivity;
import com.fensavik.app.R;
import com.fensavik.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.fensavik.app.library.database.handlers.PropertyCacheHandler;
import com.fensavik.app.library.database.handlers.StaffCacheHandler;
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.library.services.LocationMonitoringService;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.routing.BeginDayActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class LoginTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loginScreenOpensWithItsFieldsAndButton() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Email", ((EditText) login.findViewById(R.id.loginEmail)).getHint().toString());
        assertEquals("Password", ((EditText) login.findViewById(R.id.loginPassword)).getHint().toString());
        assertEquals("Log In", ((android.widget.Button) login.findViewById(R.id.btnLogin)).getText().toString());
    }

    @Test
    public void crewMemberLandsOnBeginDayWithCachesFilledAndMonitoringStarted() throws Exception {
        Intent next = logIn(CREW_EMAIL, CREW_PASSWORD);
        assertEquals(BeginDayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", PreferenceHelper.GetString(app, "crewId"));
        assertEquals("Crew North", PreferenceHelper.GetString(app, "crewName"));
        // Login starts LocationMonitoringService with crew "1" as its Crew extra and stops no
        // service.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocationMonitoringService.class.getName(), service.getComponent().getClassName());
        assertEquals("1", service.getStringExtra("Crew"));
        assertNull(shadowOf(app).getNextStoppedService());
        // These caches are filled during login itself; BeginDayActivity has not been created yet.
        assertEquals(4, new PropertyCacheHandler(app).propertyListFromTable().size());
        assertEquals(7, new PropertyCacheHandler(app).allRoutesFromTable().size());
        assertEquals(6, new StaffCacheHandler(app).staffListFromTable().size());
        assertEquals(2, new LoginCrewDatabaseHandler(app).crewListFromTable().size());
    }

    @Test
    public void managerLandsOnManagerHome() throws Exception {
        Intent next = logIn(MANAGER_EMAIL, MANAGER_PASSWORD);
        assertEquals(ManagerHomeActivity.class.getName(), next.getComponent().getClassName());
        // A manager's crewId holds the text "null".
        assertEquals("null", PreferenceHelper.GetString(app, "crewId"));
    }

    @Test
    public void wrongPasswordOrNoServerShowsLoginErrorAndStays() throws Exception {
        // The first pass uses a wrong password against a running server; the second uses the right
        // one after server.stop. Both a rejection and an unreachable server must end in a "Login
        // error" toast with no new screen.
        for (int attempt = 0; attempt < 2; attempt++) {
            final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.loginEmail)).setText(CREW_EMAIL);
            ((EditText) login.findViewById(R.id.loginPassword)).setText(attempt == 0 ? "wrong" : CREW_PASSWORD);
            login.findViewById(R.id.btnLogin).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return "Login error".equals(ShadowToast.getTextOfLatestToast());
                }
            });
            assertNull(shadowOf(login).getNextStartedActivity());
            assertEquals("", PreferenceHelper.GetString(app, "email"));
            // Clearing toasts makes the second pass wait for a new toast rather than match the old
            // text.
            ShadowToast.reset();
            server.stop();
        }
    }

    @Test
    public void reopeningLogsInFromTheStoredEmail() throws Exception {
        logIn(CREW_EMAIL, CREW_PASSWORD);
        LoginActivity reopened = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No click is needed: the reopened screen moves on to BeginDayActivity during setup.
        Intent next = shadowOf(reopened).getNextStartedActivity();
        assertEquals(BeginDayActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void logOutClearsTheUserAndCachesButKeepsTheName() throws Exception {
        BeginDayActivity beginDay = start(logIn(CREW_EMAIL, CREW_PASSWORD), BeginDayActivity.class);
        shadowOf(beginDay).clickMenuItem(R.id.action_logout);
        Intent logout = shadowOf(beginDay).getNextStartedActivity();
        LoginActivity login = start(logout, LoginActivity.class);
        assertEquals("", PreferenceHelper.GetString(app, "email"));
        assertEquals("", PreferenceHelper.GetString(app, "crewId"));
        // The user's name survives logout, while the email, crewId and the property and staff
        // caches are emptied.
        assertEquals("Ola Nordmann", PreferenceHelper.GetString(app, "userName"));
        assertEquals(0, new PropertyCacheHandler(app).propertyListFromTable().size());
        assertEquals(0, new StaffCacheHandler(app).staffListFromTable().size());
        // With no email stored, the login screen stays open instead of logging in again.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void crewRefreshEmptiesAndReloadsTheCaches() throws Exception {
        BeginDayActivity beginDay = start(logIn(CREW_EMAIL, CREW_PASSWORD), BeginDayActivity.class);
        // Plants an extra property so that the reload can be seen: after refresh the list must
        // hold the server's four rows and not "Gone".
        new PropertyCacheHandler(app).setupPropertyList(new JSONArray("[{name:'Gone',budget_hrs:'1',plan_name:'x',plan_id:'1',"
                + "propertyid:'999',routeid:'9',day:'mon',in_maint_category:'1'}]"));
        // Crew refresh is a chain: the menu opens LoginActivity, which at once starts a screen
        // with doRefresh "yes". That BeginDayActivity reloads in the background, hence the wait.
        shadowOf(beginDay).clickMenuItem(R.id.action_refresh);
        LoginActivity login = start(shadowOf(beginDay).getNextStartedActivity(), LoginActivity.class);
        Intent refresh = shadowOf(login).getNextStartedActivity();
        assertEquals("yes", refresh.getStringExtra("doRefresh"));
        start(refresh, BeginDayActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new PropertyCacheHandler(app).propertyListFromTable().size() == 4;
            }
        });
        for (PropertyInRoute property : new PropertyCacheHandler(app).propertyListFromTable()) {
            assertEquals(false, property.propertyName.equals("Gone"));
        }
    }

    @Test
    public void managerRefreshReloadsTheCaches() throws Exception {
        ManagerHomeActivity home = start(logIn(MANAGER_EMAIL, MANAGER_PASSWORD), ManagerHomeActivity.class);
        // Emptying the staff cache first means the wait below proves that the refresh refilled it.
        new StaffCacheHandler(app).resetStaffTable();
        shadowOf(home).clickMenuItem(R.id.action_refresh);
        // Manager refresh restarts ManagerHomeActivity directly, without the login screen.
        Intent managerRefresh = shadowOf(home).getNextStartedActivity();
        assertEquals(ManagerHomeActivity.class.getName(), managerRefresh.getComponent().getClassName());
        start(managerRefresh, ManagerHomeActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new StaffCacheHandler(app).staffListFromTable().size() == 6;
            }
        });
    }
}
