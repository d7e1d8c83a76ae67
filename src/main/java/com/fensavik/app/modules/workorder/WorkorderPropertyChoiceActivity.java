/*
 * Lists the properties in the local property cache and returns the chosen one's id and name.
 * onCreate reads the cache once through PropertyCacheHandler.propertyListFromTable and builds a
 * list of names for the adapter. The click handler uses the row position to index back into
 * properties. No network call is made, so the screen shows what the cache held when it opened, and
 * an empty cache gives an empty list.
 */
package com.fensavik.app.modules.workorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.handlers.PropertyCacheHandler;
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.modules.routing.WorkorderBaseActivity;

import java.util.ArrayList;

/**
 * Picks a work order's property from the cached properties; answers selectedPropertyId and
 * selectedPropertyName.
 */
public class WorkorderPropertyChoiceActivity extends WorkorderBaseActivity {

    ArrayList<PropertyInRoute> properties;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTitle("Choose Property");

        properties = new PropertyCacheHandler(this).propertyListFromTable();
        ArrayList<String> names = new ArrayList<String>();
        for (PropertyInRoute property : properties) {
            names.add(property.propertyName);
        }
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // Row n of the adapter is element n of properties, because names was built by one
                // loop in the same order.
                result.putExtra("selectedPropertyId", properties.get(position).propertyId);
                result.putExtra("selectedPropertyName", properties.get(position).propertyName);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
