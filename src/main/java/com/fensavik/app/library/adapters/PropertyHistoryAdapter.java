/*
 * Lists a property's history entries, one row per item, each showing a date, the service id,
 * budget and actual hours and a difference cell. The constructor copies the items in once, and
 * getView reads them by position while reusing row holders. The difference cell is coloured by
 * sign: white on dark red when its text contains a minus sign, and black on white otherwise. Rows
 * have no click handling.
 */
package com.fensavik.app.library.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.models.PropertyHistoryItem;

import java.util.ArrayList;

public class PropertyHistoryAdapter extends BaseAdapter {
    private ArrayList<PropertyHistoryItem> visiblePropertyHistoryItemsList = new ArrayList<PropertyHistoryItem>();
    Context context;
    LayoutInflater inflater;

    String sourceActivity;

    public PropertyHistoryAdapter(Context context, LayoutInflater inflater, ArrayList<PropertyHistoryItem> properties, String sourceActivity) {
        this.context = context;
        this.inflater = inflater;
        visiblePropertyHistoryItemsList.addAll(properties);
        this.sourceActivity = sourceActivity;
    }
    @Override
    public int getCount() {
        return visiblePropertyHistoryItemsList.size();
    }

    @Override
    public Object getItem(int position) {
        return visiblePropertyHistoryItemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are list positions and only stay stable while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_property_history, parent, false);

            // Create a ViewHolder and store references to all the views in it.
            holder = new ViewHolder();
            holder.week = (TextView) convertView.findViewById(R.id.week);
            holder.service = (TextView) convertView.findViewById(R.id.service_name);
            holder.budget = (TextView) convertView.findViewById(R.id.budget);
            holder.actual = (TextView) convertView.findViewById(R.id.actual);
            holder.diff = (TextView) convertView.findViewById(R.id.diff);

            // Associate the ViewHolder with the View.
            convertView.setTag(holder);
        }
        else {
            // Recycle existing view and get the ViewHolder from the View.
            holder = (ViewHolder) convertView.getTag();
        }

        // The date is joined as month, day and year with hyphens, taken as the fields stand with
        // no padding or formatting.
        String h = visiblePropertyHistoryItemsList.get(position).month + "-" +  visiblePropertyHistoryItemsList.get(position).day + "-" + visiblePropertyHistoryItemsList.get(position).year;
        holder.week.setText(h);
        // The service column shows the service id, not a service name.
        holder.service.setText(visiblePropertyHistoryItemsList.get(position).serviceId);
        holder.budget.setText(visiblePropertyHistoryItemsList.get(position).budgetHrs);
        holder.actual.setText(visiblePropertyHistoryItemsList.get(position).actualHrs);

        String diff = visiblePropertyHistoryItemsList.get(position).diff;
        holder.diff.setText(diff);
        // The sign is read from the text, not parsed, so a "-" anywhere counts as negative, and
        // zero or unsigned text counts as positive; diff must not be null for contains.
        if (diff.contains("-")){
            //negative
            holder.diff.setTextColor(Color.parseColor("#ffffff"));
            holder.diff.setBackgroundColor( Color.parseColor("#A31818"));
        }
        else{
            //positive
            holder.diff.setTextColor(Color.parseColor("#000000"));
            // Both branches set text and background colour, so a reused row never keeps the red
            // styling of an earlier negative entry.
            holder.diff.setBackgroundColor( Color.parseColor("#ffffff"));

        }

        return convertView;
    }

    /*
    Store references to the control in the list view row
     */
    class ViewHolder {
        public TextView week;
        public TextView service;
        public TextView budget;
        public TextView actual;
        public TextView diff;
    }
}
