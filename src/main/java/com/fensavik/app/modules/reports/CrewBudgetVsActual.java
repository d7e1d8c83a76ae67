/*
 * Loads the property rows of one crew, named by the "crewId" and "crewName" extras that
 * CompanyBudgetVsActual sets, and lists them through a CrewBvaAdapter tagged "crew". itemSelected
 * opens PropertyListActivity directly on one property's history.
 */
package com.fensavik.app.modules.reports;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.fensavik.app.R;
import com.fensavik.app.library.adapters.CrewBvaAdapter;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.models.CrewBVAReport;
import com.fensavik.app.library.interfaces.AsyncArrayListReceiver;
import com.fensavik.app.modules.property.PropertyListActivity;
import com.fensavik.app.modules.routing.BaseRoutingActivity;

import java.util.ArrayList;

/**
 * Budget versus actual hours, a row a property of the crew in the "crewId" extra; a row opens
 * that property's history.
 */
public class CrewBudgetVsActual extends BaseRoutingActivity implements AsyncArrayListReceiver {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTitle(getIntent().getStringExtra("crewName"));
        // A missing "crewId" extra passes null to the request.
        CallExternalDataUrls.getCrewBudgetVsActual(this, this, getIntent().getStringExtra("crewId"));
    }

    @Override
    public void onReceivedArrayList(ArrayList results) {
        ((ListView) findViewById(R.id.list)).setAdapter(new CrewBvaAdapter(this, getLayoutInflater(), results, "crew"));
    }

    public void itemSelected(CrewBVAReport report) {
        Intent intent = new Intent(this, PropertyListActivity.class);
        // Here the row id is a property id. PropertyListActivity sees the "propertyid" extra and
        // shows that history instead of its list, using "propertyName" as the title.
        intent.putExtra("propertyid", report.id);
        intent.putExtra("propertyName", report.bvaName);
        startActivity(intent);
    }
}
