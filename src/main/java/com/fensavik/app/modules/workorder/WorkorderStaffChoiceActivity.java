/*
 * Lists staff from the local staff cache and returns the tapped member's id and name. Each row is
 * a ContentValues read through StaffCacheHandler: KEY_NAME supplies the label and KEY_STAFF_ID the
 * id. The click handler indexes back into staff by row position, which matches because names is
 * built in the same order. The cache is read once in onCreate, with no network call.
 */
package com.fensavik.app.modules.workorder;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.handlers.StaffCacheHandler;
import com.fensavik.app.modules.routing.WorkorderBaseActivity;

import java.util.ArrayList;

/**
 * Picks who a work order is assigned to, from the cached staff; answers selectedStaffId and
 * selectedStaffName.
 */
public class WorkorderStaffChoiceActivity extends WorkorderBaseActivity {

    ArrayList<ContentValues> staff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTitle("Assign To");

        staff = new StaffCacheHandler(this).staffListFromTable();
        ArrayList<String> names = new ArrayList<String>();
        for (ContentValues member : staff) {
            names.add(member.getAsString(StaffCacheHandler.KEY_NAME));
        }
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // ContentValues.getAsString returns null for an absent column, so a row without an
                // id answers a null selectedStaffId.
                result.putExtra("selectedStaffId", staff.get(position).getAsString(StaffCacheHandler.KEY_STAFF_ID));
                result.putExtra("selectedStaffName", staff.get(position).getAsString(StaffCacheHandler.KEY_NAME));
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
