/*
 * Feeds the property, crew and chemical cache handlers JSON arrays and reads the rows back. Reads
 * often go through a new handler on the same application context, not the one that wrote, so the
 * results reflect what was stored.
 */
package com.fensavik.app.library;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fensavik.app.library.database.handlers.ChemicalHandler;
import com.fensavik.app.library.database.handlers.ChemicalUsageHandler;
import com.fensavik.app.library.database.handlers.CrewDatabaseHandler;
import com.fensavik.app.library.database.handlers.PropertyCacheHandler;
import com.fensavik.app.library.database.models.ChemicalUsage;
import com.fensavik.app.library.database.models.CrewData;
import com.fensavik.app.library.database.models.PropertyInRoute;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CacheHandlersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a relaxed JSON object, with single quotes and bare keys as org.json accepts, holding
     * every key a route row uses. The ids derive from the name: route("Oak","tue") gives
     * propertyid "p-Oak" and routeid "r-Oak".
     */
    private static String route(String name, String day) {
        return "{name:'" + name + "',budget_hrs:'2',plan_name:'Weekly',plan_id:'1',propertyid:'p-" + name
                + "',routeid:'r-" + name + "',day:'" + day + "',in_maint_category:'1'}";
    }

    @Test
    public void routeDaysGetTheirWeekdayNumberAndUnknownDaysAreLeftOut() throws Exception {
        PropertyCacheHandler cache = new PropertyCacheHandler(context);
        cache.setupRouteCache(new JSONArray("[" + route("Oak", "tue") + "," + route("Ash", "sun") + ","
                + route("Elm", "Mon") + "," + route("Fir", "monday") + "]"));
        ArrayList<PropertyInRoute> routes = new PropertyCacheHandler(context).allRoutesFromTable();
        // Of the four rows only the capitalised "Mon" is left out. Days come back prefixed with
        // their weekday number ("monday" becomes "1-monday") and ordered by it, Monday first and
        // Sunday as 7 last.
        assertEquals(3, routes.size());
        assertEquals("1-monday", routes.get(0).day);
        assertEquals("Fir", routes.get(0).propertyName);
        assertEquals("1", routes.get(0).serviceCat);
        assertEquals("2-tue", routes.get(1).day);
        assertEquals("7-sun", routes.get(2).day);
    }

    @Test
    public void aDayTooShortEndsTheRouteBatch() throws Exception {
        PropertyCacheHandler cache = new PropertyCacheHandler(context);
        cache.setupRouteCache(new JSONArray("[" + route("Oak", "tue") + "," + route("Ash", "su") + "," + route("Elm", "wed") + "]"));
        // Only Oak is stored: the two-letter "su" stops the batch, so the valid Elm row after it
        // is lost too.
        assertEquals(1, new PropertyCacheHandler(context).allRoutesFromTable().size());
    }

    @Test
    public void propertyRowMissingAKeyIsSkippedAndResetEmptiesTheCache() throws Exception {
        PropertyCacheHandler cache = new PropertyCacheHandler(context);
        cache.setupPropertyList(new JSONArray("[" + route("Oak", "tue") + ",{name:'NoBudget',day:'mon'}," + route("Ash", "all") + "]"));
        ArrayList<PropertyInRoute> properties = new PropertyCacheHandler(context).propertyListFromTable();
        // The row lacking budget and ids is skipped while its neighbours are kept, the day "all"
        // is accepted here, and the list comes back Ash before Oak.
        assertEquals(2, properties.size());
        assertEquals("Ash", properties.get(0).propertyName);
        assertEquals("p-Oak", properties.get(1).propertyId);
        PropertyCacheHandler reader = new PropertyCacheHandler(context);
        PropertyInRoute first = reader.getProperty();
        // getProperty returns Oak, the first row given, though the list puts Ash first. plan_name
        // lands in serviceName and in_maint_category in serviceCat.
        assertEquals("Oak Weekly p-Oak tue 1", first.propertyName + " " + first.serviceName + " " + first.propertyId + " " + first.day + " " + first.serviceCat);
        // Reading one property leaves the table unchanged.
        assertEquals(2, reader.propertyListFromTable().size());

        cache = new PropertyCacheHandler(context);
        cache.resetPropertyTable();
        cache.resetRouteCacheTable();
        assertEquals(0, new PropertyCacheHandler(context).propertyListFromTable().size());
        assertEquals(0, new PropertyCacheHandler(context).allRoutesFromTable().size());
    }

    @Test
    public void crewsAreListedByNameAndAppendedUntilReset() throws Exception {
        CrewDatabaseHandler crews = new CrewDatabaseHandler(context);
        JSONArray list = new JSONArray("[{id:'2',name:'South',leadername:'Per'},{id:'1',name:'North',leadername:'Ola'},{id:'3',name:'NoLeader'}]");
        crews.setupCrewList(list);
        ArrayList<CrewData> read = crews.crewListFromTable();
        // The crew without a leadername is dropped, and North (id 1) precedes South although it
        // was given second.
        assertEquals(2, read.size());
        assertEquals("1", read.get(0).getId());
        assertEquals("Per", read.get(1).getLeaderName());

        new CrewDatabaseHandler(context).setupCrewList(list);
        // A second setupCrewList appends: the two valid rows are stored again, giving four.
        assertEquals(4, new CrewDatabaseHandler(context).crewListFromTable().size());
        crews = new CrewDatabaseHandler(context);
        crews.resetCrewTable();
        crews.addCrew(new CrewData("9", "East", "Eva"));
        assertEquals("East", crews.crewListFromTable().get(0).getName());
        assertEquals(1, crews.crewListFromTable().size());
    }

    @Test
    public void chemicalListsReplaceWhatWasStored() throws Exception {
        ChemicalHandler chemicals = new ChemicalHandler(context);
        chemicals.setupChemicalItemList(new JSONArray("[{id:'1',name:'Urea'},{id:'2',name:'Lime'},{id:'3'}]"));
        chemicals.setupChemicalItemList(new JSONArray("[{id:'4',name:'Potash'},{id:'2',name:'Lime'}]"));
        // Only the second list remains, Lime before Potash; Urea from the first call is gone.
        assertEquals("Lime", chemicals.ChemicalsFromTable().get(0).name);
        assertEquals(2, chemicals.ChemicalsFromTable().size());

        ChemicalUsageHandler usage = new ChemicalUsageHandler(context);
        usage.setupChemicalUsageItemList(new JSONArray("[{id:'1',name:'Urea',property:'101',propertyname:'Birch Court',qty:'4',date:'12/01/2026'},"
                + "{id:'2',name:'Lime',property:'102'}]"));
        ArrayList<ChemicalUsage> used = usage.ChemicalUsageFromTable();
        // The usage row without propertyname, qty and date is skipped.
        assertEquals(1, used.size());
        assertEquals("Birch Court", used.get(0).propertyname);
        assertEquals("4", used.get(0).qty);
        // Storing usage leaves the chemical list at two rows.
        assertEquals(2, chemicals.ChemicalsFromTable().size());
    }
}
