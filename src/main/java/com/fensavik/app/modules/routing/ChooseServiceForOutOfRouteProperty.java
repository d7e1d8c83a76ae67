/*
 * Lets the crew pick a service for a property outside the route. onCreate clears the job number
 * and asks for the full service list, which arrives in onReceivedArrayList and fills the list
 * view. startDriveTime records when driving started and which service category was picked, then
 * opens DriveActivity and closes this screen.
 */
package com.fensavik.app.modules.routing;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.fensavik.app.R;
import com.fensavik.app.library.adapters.ChooseServiceItemAdapter;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.fensavik.app.library.database.models.ServiceItem;
import com.fensavik.app.library.interfaces.AsyncArrayListReceiver;
import com.fensavik.app.library.utilities.PreferenceHelper;

import java.util.ArrayList;

public class ChooseServiceForOutOfRouteProperty extends BaseRoutingActivity implements AsyncArrayListReceiver {

    ChooseServiceItemAdapter adapter;
    LoginCrewDatabaseHandler db;

    ArrayList<ServiceItem> allServices = new ArrayList<>();

    ListView listView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_service);

        listView = (ListView) findViewById(R.id.service_list);

        PreferenceHelper.SetString(this, "jobNumber", "");

        db = new LoginCrewDatabaseHandler(this);
        CallExternalDataUrls.getAllServices(this, this);
    }

    public void startDriveTime(String cat) {
        Intent intent = new Intent(this, DriveActivity.class);

        // The start time is stored in whole seconds; integer division drops the milliseconds, so
        // 12,345,678 ms is saved as 12,345.
        PreferenceHelper.SetLong(this, "startClock",
                System.currentTimeMillis()/1000);
        PreferenceHelper.SetString(this, "serviceCat", cat);
        startActivity(intent);
        // finish() removes this screen, so going back from DriveActivity does not return here.
        finish();
    }

    @Override public void onReceivedArrayList(ArrayList results) {
        allServices = results;
        adapter = new ChooseServiceItemAdapter(this, getLayoutInflater(),
                allServices, "ChooseServiceForOutOfRouteProperty");
        listView.setAdapter(adapter);
    }
}
