/*
 * Two buttons lead on from the work order hub. One opens Workorder3DetailActivity for a new order.
 * The other opens Workorder3ListActivity and passes this screen's own "limitAssigned" extra on as
 * "limitToUser".
 */
package com.fensavik.app.modules.workorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fensavik.app.R;
import com.fensavik.app.modules.routing.WorkorderBaseActivity;

/**
 * Work order hub: a new work order, or the list. A "limitAssigned" extra of true limits the list
 * to the user's own.
 */
public class Workorder3Activity extends WorkorderBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workorder_3);
        setCrewTitle();

        ((Button) findViewById(R.id.new_workorder)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Workorder3Activity.this, Workorder3DetailActivity.class);
                // A new order is marked by "new" in both the id and mode extras, with "auto" set
                // to true.
                intent.putExtra("id", "new");
                intent.putExtra("mode", "new");
                intent.putExtra("auto", true);
                startActivity(intent);
            }
        });

        ((Button) findViewById(R.id.list_workorders)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Workorder3Activity.this, Workorder3ListActivity.class);
                // A missing "limitAssigned" extra is sent on as false.
                intent.putExtra("limitToUser", getIntent().getBooleanExtra("limitAssigned", false));
                startActivity(intent);
            }
        });
    }
}
