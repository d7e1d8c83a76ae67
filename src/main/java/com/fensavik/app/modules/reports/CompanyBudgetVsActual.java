/*
 * Asks the server for the company's rows in onCreate and, when they arrive in onReceivedArrayList,
 * lists them through a CrewBvaAdapter tagged "company". itemSelected opens CrewBudgetVsActual for
 * the chosen crew.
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
import com.fensavik.app.modules.routing.BaseRoutingActivity;

import java.util.ArrayList;

/**
 * Budget versus actual hours, a row a crew of the company; a row opens that crew's properties.
 */
public class CompanyBudgetVsActual extends BaseRoutingActivity implements AsyncArrayListReceiver {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTitle("My Crews");
        // The answer arrives later, in onReceivedArrayList; until then the list shows nothing.
        CallExternalDataUrls.getCompanyBudgetVsActual(this, this);
    }

    @Override
    public void onReceivedArrayList(ArrayList results) {
        ((ListView) findViewById(R.id.list)).setAdapter(new CrewBvaAdapter(this, getLayoutInflater(), results, "company"));
    }

    public void itemSelected(CrewBVAReport report) {
        Intent intent = new Intent(this, CrewBudgetVsActual.class);
        // CrewBudgetVsActual reads these two extras as the crew to load and as its title.
        intent.putExtra("crewId", report.id);
        intent.putExtra("crewName", report.bvaName);
        startActivity(intent);
    }
}
