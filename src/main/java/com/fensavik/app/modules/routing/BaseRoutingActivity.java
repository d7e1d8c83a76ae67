package com.fensavik.app.modules.routing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.fensavik.app.LoginActivity;
import com.fensavik.app.ManagerHomeActivity;
import com.fensavik.app.R;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.workorder.CrewAgenda;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base of the crew's screens: the crew title, the location request of the timer screens, and the
 * routing menu. A screen whose onCreateOptionsMenu returns false shows no menu.
 */
public class BaseRoutingActivity extends Activity {

    /**
     * "timer" when a counting screen opens; such a screen asks for the location with request code 1.
     */
    protected String launchedFrom = "";
    protected Timer countdown;
    protected TimerTask countdownTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (launchedFrom.equals("timer")) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    /**
     * Shows the stored crew name as the screen's title.
     */
    public void setCrewTitle() {
        setTitle(PreferenceHelper.GetString(this, "crewName"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.routing_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;
        if (id == R.id.action_refresh) {
            // Managers have no crew, so they refresh through their home screen.
            if (PreferenceHelper.GetString(this, "crewId").equals("null")) {
                intent = new Intent(this, ManagerHomeActivity.class);
            } else {
                intent = new Intent(this, LoginActivity.class);
            }
            intent.putExtra("doRefresh", "yes");
        } else if (id == R.id.action_agenda) {
            intent = new Intent(this, CrewAgenda.class);
            intent.putExtra("crewId", PreferenceHelper.GetString(this, "crewId"));
        } else if (id == R.id.action_logout) {
            intent = new Intent(this, LoginActivity.class);
            intent.putExtra("logout", "true");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (id == R.id.action_lunch) {
            intent = new Intent(this, LunchDriveActivity.class);
        } else if (id == R.id.action_shop) {
            intent = new Intent(this, DriveToShopActivity.class);
        } else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }
}
