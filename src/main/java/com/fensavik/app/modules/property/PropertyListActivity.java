/*
 * Shows the cached properties by name. Once one is tapped, or when a "propertyid" extra is
 * present, the same list view switches to that property's history, which is fetched from the
 * server. The properties list and the name list share positions, so a tapped row's index picks its
 * property. The history arrives in onReceivedArrayList, which replaces the list's adapter.
 */
package com.fensavik.app.modules.property;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fensavik.app.R;
import com.fensavik.app.library.adapters.PropertyHistoryAdapter;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.handlers.PropertyCacheHandler;
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.library.interfaces.AsyncArrayListReceiver;
import com.fensavik.app.modules.routing.BaseRoutingActivity;

import java.util.ArrayList;

/**
 * The cached properties; picking one, or opening with a "propertyid" extra, shows its history week
 * by week.
 */
public class PropertyListActivity extends BaseRoutingActivity implements AsyncArrayListReceiver {

    ArrayList<PropertyInRoute> properties;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        listView = (ListView) findViewById(R.id.list);

        if (getIntent().hasExtra("propertyid")) {
            showHistory(getIntent().getStringExtra("propertyid"), getIntent().getStringExtra("propertyName"));
            // With a property given, the cached list is never loaded, so properties stays null.
            return;
        }
        setTitle("My Properties");
        properties = new PropertyCacheHandler(this).propertyListFromTable();
        ArrayList<String> names = new ArrayList<String>();
        for (PropertyInRoute property : properties) {
            names.add(property.propertyName);
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing the listener stops a second tap, or a tap on a history row, from
                // indexing properties again.
                listView.setOnItemClickListener(null);
                showHistory(properties.get(position).propertyId, properties.get(position).propertyName);
            }
        });
    }

    void showHistory(String propertyId, String propertyName) {
        setTitle(propertyName);
        // The activity serves as both context and receiver, so the answer comes back in
        // onReceivedArrayList.
        CallExternalDataUrls.getPropertyHistory(this, this, propertyId);
    }

    @Override
    public void onReceivedArrayList(ArrayList results) {
        listView.setAdapter(new PropertyHistoryAdapter(this, getLayoutInflater(), results, "PropertyListActivity"));
    }
}
