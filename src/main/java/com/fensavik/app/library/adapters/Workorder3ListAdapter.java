/*
 * Shows a list of work orders in reused rows and passes taps on to the hosting activity. The
 * constructor copies the given work orders into the adapter's own list, so later changes to the
 * caller's list do not show in this adapter. getView fills each row through a ViewHolder kept in
 * the row's tag. It binds both click handlers again on every call, so a recycled row acts on the
 * work order it now displays.
 */
package com.fensavik.app.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.models.Workorder;
import com.fensavik.app.modules.workorder.Workorder3ListActivity;

import java.util.ArrayList;

/**
 * One row per work order: name, property, due date and assignee. Tapping the row views it and the
 * edit button edits it. The context must be a Workorder3ListActivity.
 */
public class Workorder3ListAdapter extends BaseAdapter {
    /**
     * The adapter's own copy of the rows; getCount, getItem and getView all read it by position.
     */
    private ArrayList<Workorder> workorderList = new ArrayList<Workorder>();
    Context context;
    LayoutInflater inflater;

    String sourceActivity;

    public Workorder3ListAdapter(Context context, LayoutInflater inflater, ArrayList<Workorder> workorders, String sourceActivity) {
        this.context = context;
        this.inflater = inflater;
        workorderList.addAll(workorders);
        this.sourceActivity = sourceActivity;
    }

    @Override
    public int getCount() {
        return workorderList.size();
    }

    @Override
    public Object getItem(int position) {
        return workorderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the row's place in the list, not the
        // work order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse. The row is inflated with the parent
        // for its layout params but not attached, and its child views are cached in the tag so
        // later reuses skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_workorder, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.wo_name);
            holder.property = (TextView) convertView.findViewById(R.id.wo_property);
            holder.dueDate = (TextView) convertView.findViewById(R.id.wo_due_date);
            holder.assigned = (TextView) convertView.findViewById(R.id.wo_assigned);
            holder.edit = (Button) convertView.findViewById(R.id.wo_edit);
            convertView.setTag(holder);
        } else {
            // Reused row: its child views were cached in the tag when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the listeners below capture the work order of this position.
        final Workorder workorder = workorderList.get(position);
        holder.name.setText(workorder.name);
        holder.property.setText(workorder.property_name);
        holder.dueDate.setText("Due: " + workorder.due_date);
        holder.assigned.setText("Assigned: " + workorder.assigned_to_name);

        // Set on every call, so a recycled row opens the work order it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Workorder3ListActivity) context).viewWorkorder(workorder);
            }
        });
        // Bound again on each call like the row listener, so the button edits the shown work
        // order; the cast throws ClassCastException for any other context.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Workorder3ListActivity) context).editWorkorder(workorder);
            }
        });
        return convertView;
    }

    /**
     * Per-row cache of the child views, stored as the row's tag.
     */
    class ViewHolder {
        TextView name;
        TextView property;
        TextView dueDate;
        TextView assigned;
        Button edit;
    }
}
