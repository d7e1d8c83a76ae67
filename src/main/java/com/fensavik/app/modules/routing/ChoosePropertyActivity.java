/*
 * Builds two lists from the property cache. The first holds today's route, kept by the weekday
 * prefix of each route's day and shown through TodaysWorkListAdapter. The second names every
 * cached property. Tapping a name stores that property through PropertyInfoDatabaseHandler and
 * opens ChooseServiceForOutOfRouteProperty.
 */
package com.fensavik.app.modules.routing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fensavik.app.R;
import com.fensavik.app.library.adapters.TodaysWorkListAdapter;
import com.fensavik.app.library.database.handlers.PropertyCacheHandler;
import com.fensavik.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.fensavik.app.library.database.models.PropertyInRoute;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Today's route properties, each starting a drive when tapped, and below them every cached
 * property, for work out of route: picking one stores it and asks for the service.
 */
public class ChoosePropertyActivity extends BaseRoutingActivity {

    ArrayList<PropertyInRoute> properties;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_property);
        setCrewTitle();

        PropertyCacheHandler cache = new PropertyCacheHandler(this);
        // Route days are stored as "<weekday number>-<day>", Monday being 1 and Sunday 7.
        String today = ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1) + "-";
        ArrayList<PropertyInRoute> todaysRoute = new ArrayList<PropertyInRoute>();
        for (PropertyInRoute route : cache.allRoutesFromTable()) {
            // Calendar counts Sunday as 1 through Saturday as 7, so Monday (2) gives (2+5)%7+1 = 1
            // and Sunday (1) gives 6%7+1 = 7, and today is then "1-" or "7-".
            if (route.day.startsWith(today)) {
                todaysRoute.add(route);
            }
        }
        ((ListView) findViewById(R.id.route_list)).setAdapter(new TodaysWorkListAdapter(this, getLayoutInflater(), todaysRoute));

        // properties and the adapter's names share indexes, and the click handler relies on that.
        properties = cache.propertyListFromTable();
        ArrayList<String> names = new ArrayList<String>();
        for (PropertyInRoute property : properties) {
            names.add(property.propertyName);
        }
        ListView propertyList = (ListView) findViewById(R.id.property_list);
        propertyList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        propertyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped property is stored first and the service chooser opens after it; this
                // screen stays on the back stack.
                new PropertyInfoDatabaseHandler(ChoosePropertyActivity.this).addProperty(properties.get(position));
                startActivity(new Intent(ChoosePropertyActivity.this, ChooseServiceForOutOfRouteProperty.class));
            }
        });
    }
}
