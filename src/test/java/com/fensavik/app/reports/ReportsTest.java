/*
 * Drives the manager's report screens in Robolectric against the test server, following
 * budget-versus-actual rows from the company down to a crew and then to one property's weekly
 * history. A @Before step logs in as the manager and opens the home screen, and each test starts
 * from that screen's buttons. Private helpers wait for a list's adapter to reach an exact row
 * count, then read text, bar color and bar weight from row views built by the adapter. The last
 * test posts time cards directly and reads the company report JSON to check the totals.
 */
package com.fensavik.app.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fensavik.app.AppTest;
import com.fensavik.app.ManagerHomeActivity;
import com.fensavik.app.R;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.modules.property.PropertyListActivity;
import com.fensavik.app.modules.reports.CompanyBudgetVsActual;
import com.fensavik.app.modules.reports.CrewBudgetVsActual;
import com.fensavik.app.modules.workorder.Workorder3Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

public class ReportsTest extends AppTest {

    /**
     * Application context for direct calls such as sending time cards outside any screen.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ManagerHomeActivity home;

    @Before
    public void logInAsManager() throws Exception {
        // Every test clicks buttons on this home screen instance, so it must be started fresh for
        // each test.
        home = start(logIn(MANAGER_EMAIL, MANAGER_PASSWORD), ManagerHomeActivity.class);
    }

    /**
     * Report lists fill in asynchronously, so this polls until the adapter exists and holds
     * exactly rows items; a list that settles on any other count never satisfies the wait.
     */
    private static ListView loaded(Activity screen, final int rows) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The usage bar's background is expected to be a plain ColorDrawable; the cast fails on any
     * other drawable type.
     */
    private static int barColor(View row) {
        return ((ColorDrawable) row.findViewById(R.id.usedPercent).getBackground()).getColor();
    }

    /**
     * The bar's width is its LinearLayout weight, which the assertions below expect to equal the
     * percentage.
     */
    private static float barWeight(View row) {
        return ((LinearLayout.LayoutParams) row.findViewById(R.id.usedPercent).getLayoutParams()).weight;
    }

    @Test
    public void myCrewsShowBudgetVersusActualDownToAPropertysHistory() throws Exception {
        home.findViewById(R.id.my_crews).performClick();
        CompanyBudgetVsActual company = start(opened(home), CompanyBudgetVsActual.class);
        ListView crews = loaded(company, 3);
        View north = crews.getAdapter().getView(0, null, crews);
        assertEquals("Crew North", text(north, R.id.bvaName));
        // 13.5 used hours over a 16 hour budget gives 13.5 / 16 = 84.375, shown rounded to two
        // places as 84.38%, and the bar weight carries the same 84.38.
        assertEquals("13.5 of 16 hrs used; Drive Time 0.5", text(north, R.id.bva));
        assertEquals("84.38%", text(north, R.id.percent));
        // An under-budget crew gets a #008000 bar, while the no-budget row here and the property
        // at 160% below both use #990000.
        assertEquals(Color.parseColor("#008000"), barColor(north));
        assertEquals(84.38f, barWeight(north), 0.001);
        View irrigation = crews.getAdapter().getView(2, null, crews);
        assertEquals("NO BUDGET", text(irrigation, R.id.percent));
        assertEquals(Color.parseColor("#990000"), barColor(irrigation));

        // Clicking the row view itself opens the crew report, passing the crew id as a string
        // extra.
        north.performClick();
        Intent crewIntent = opened(company);
        assertEquals("1", crewIntent.getStringExtra("crewId"));
        CrewBudgetVsActual crew = start(crewIntent, CrewBudgetVsActual.class);
        ListView properties = loaded(crew, 4);
        View birch = properties.getAdapter().getView(0, null, properties);
        assertEquals("Birch Court", text(birch, R.id.bvaName));
        assertEquals("160%", text(birch, R.id.percent));
        assertEquals(Color.parseColor("#990000"), barColor(birch));

        // From a property row the flow reaches that property's history screen, which lists two
        // weeks.
        birch.performClick();
        PropertyListActivity history = start(opened(crew), PropertyListActivity.class);
        ListView weeks = loaded(history, 2);
        View latest = weeks.getAdapter().getView(0, null, weeks);
        assertEquals("12-7-2026", text(latest, R.id.week));
        assertEquals("Weekly Maintenance", text(latest, R.id.service_name));
        // A positive diff here; the next test shows a negative one.
        assertEquals("1", text(latest, R.id.diff));
    }

    @Test
    public void myPropertiesShowTheChosenPropertysHistoryWeekByWeek() throws Exception {
        home.findViewById(R.id.my_properties).performClick();
        PropertyListActivity properties = start(opened(home), PropertyListActivity.class);
        // The property is chosen by item click, and the same activity then swaps in the two-week
        // history, so loaded runs again on it.
        ListView list = loaded(properties, 4);
        shadowOf(list).performItemClick(0);
        ListView weeks = loaded(properties, 2);
        View over = weeks.getAdapter().getView(1, null, weeks);
        assertEquals("11-30-2026", text(over, R.id.week));
        assertEquals("3", text(over, R.id.budget));
        assertEquals("6", text(over, R.id.actual));
        // diff is budget minus actual, 3 − 6 = −3, and this overrun colors the diff cell #A31818.
        assertEquals("-3", text(over, R.id.diff));
        assertEquals(Color.parseColor("#A31818"), ((ColorDrawable) over.findViewById(R.id.diff).getBackground()).getColor());
    }

    @Test
    public void workorderButtonOpensTheHubLimitedToTheManagersOwn() throws Exception {
        home.findViewById(R.id.workorder).performClick();
        Intent hub = opened(home);
        assertEquals(Workorder3Activity.class.getName(), hub.getComponent().getClassName());
        // The hub is expected to receive limitAssigned set to true when opened from the manager
        // home.
        assertTrue(hub.getBooleanExtra("limitAssigned", false));
    }

    @Test
    public void aCrewWithNoBudgetSumsItsHoursWithAZeroPercent() throws Exception {
        ContentValues card = new ContentValues();
        card.put("staffid", "15");
        card.put("crewid", "3");
        card.put("propertyid", "103");
        card.put("serviceid", "3");
        card.put("type", "WORK");
        // Both cards share this Unix start time; the WORK card spans 3600 seconds.
        card.put("starttime", 1796796000L);
        card.put("endtime", 1796796000L + 3600);
        assertTrue(CallExternalDataUrls.sendTimeCard(app, card));
        // The same ContentValues is reused with only type and endtime changed, so both cards carry
        // the same staff, crew, property and service.
        card.put("type", "DRIVE");
        card.put("endtime", 1796796000L + 900);
        assertTrue(CallExternalDataUrls.sendTimeCard(app, card));
        // Entry 2 is the no-budget crew the cards were posted for; the DRIVE card's 900 seconds
        // appear as driveTot 0.25 hours.
        JSONObject irrigation = new JSONArray(serverGet("reports/company?companyid=1")).getJSONObject(2);
        assertEquals("0", irrigation.getString("budgetTot"));
        assertEquals("3", irrigation.getString("actualTot"));
        assertEquals("0.25", irrigation.getString("driveTot"));
        // With a zero budget the percent is reported as 0 instead of a ratio.
        assertEquals("0", irrigation.getString("percent"));
    }
}
