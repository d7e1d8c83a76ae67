/*
 * Lists the day's route properties with their budget and actual hours, and lets the user start
 * driving to a property that has no actual hours yet. Rows with actual hours are coloured red when
 * over budget and blue otherwise, and get no click listener. Rows without them get a listener that
 * saves the property to the property info table, records its route id in preferences and opens
 * DriveActivity. The context must be an Activity, because the click casts it to one to start
 * DriveActivity.
 */
package com.fensavik.app.library.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.routing.DriveActivity;

import java.util.ArrayList;

public class TodaysWorkListAdapter extends BaseAdapter {
    private ArrayList<PropertyInRoute> propertyList = new ArrayList<PropertyInRoute>();
    Context context;
    LayoutInflater inflater;

    public TodaysWorkListAdapter(Context context, LayoutInflater inflater, ArrayList<PropertyInRoute> properties) {
        this.context = context;
        this.inflater = inflater;
        // The adapter keeps its own list; later additions or removals in the caller's list are not
        // shown.
        propertyList.addAll(properties);
    }
    @Override
    public int getCount() {
        return propertyList.size();
    }

    @Override
    public Object getItem(int position) {
        return propertyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_todays_work, parent, false);

            // Create a ViewHolder and store references to all the views in it.
            holder = new ViewHolder();
            holder.propertyName = (TextView) convertView.findViewById(R.id.property_name);
            holder.budgetHrs = (TextView) convertView.findViewById(R.id.budget_hours);
            holder.actualHrs = (TextView) convertView.findViewById(R.id.actual_hours);

            // Associate the ViewHolder with the View.
            convertView.setTag(holder);
        }
        else {
            // Recycle existing view and get the ViewHolder from the View.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.propertyName.setText(propertyList.get(position).propertyName);
        holder.budgetHrs.setText(propertyList.get(position).budgetHrs);
        holder.actualHrs.setText(propertyList.get(position).actualHrs);

        String actualHrs = propertyList.get(position).actualHrs;
        String budgetHrs = propertyList.get(position).budgetHrs;

        // A null actualHrs marks a property not yet worked, and only such rows become clickable.
        // When actualHrs is set, both strings must parse as numbers, or parseDouble throws.
        if (actualHrs != null) {
            Double actual = Double.parseDouble(actualHrs);
            Double budget = Double.parseDouble(budgetHrs);

            // Only a strictly greater actual turns red: 5.5 against a budget of 4 is red, while 4
            // against 4 stays blue.
            if (actual > budget)
                holder.actualHrs.setTextColor(Color.RED);
            else
                holder.actualHrs.setTextColor(Color.BLUE);

            // A recycled row may still carry the listener of an unworked property
            convertView.setOnClickListener(null);
        }
        else {
            // The listener captures the final position, so the click starts driving to the
            // property at the row's current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDriveTime(position);
                }
            });
        }



        return convertView;
    }

    /*
    Store the selected property from the route list and start the DriveActivity
     */
    private void startDriveTime(int pos) {
        // Saving the property with addProperty comes first, so DriveActivity can read it from the
        // table; the route id is then stored under currentIndexToPropertyList before the activity
        // is started.
        PropertyInRoute p = propertyList.get(pos);
        PropertyInfoDatabaseHandler propertyInfoDatabaseHandler = new PropertyInfoDatabaseHandler(this.context);
        propertyInfoDatabaseHandler.addProperty(p);

        Activity activity = (Activity) this.context;
        Intent intent = new Intent(this.context, DriveActivity.class);
        PreferenceHelper.SetString(this.context, "currentIndexToPropertyList", p.routeId);

        // When the DriveActivityRunning preference is "true", the intent gets
        // FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing DriveActivity is brought forward instead
        // of a new one being stacked. GetString must return non-null here for equals; setIntent
        // also replaces the intent that this activity's getIntent returns.
        if (PreferenceHelper.GetString(this.context, "DriveActivityRunning").equals("true")) {
            activity.setIntent(intent);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        activity.startActivity(intent);
    }

    /*
    Store references to the control in the listview row
     */
    class ViewHolder {


        TextView propertyName;
        TextView budgetHrs;
        TextView actualHrs;
    }
}
