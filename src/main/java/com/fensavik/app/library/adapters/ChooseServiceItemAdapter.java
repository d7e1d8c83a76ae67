/*
 * Backs a list of service items in which tapping a row picks that service for the property already
 * held in the property info table. The constructor copies the given services into the adapter's
 * own list, and getView fills a reused row holder from that list and binds a click listener. A
 * click writes the service id, name and category onto the stored property, then hands the category
 * to the hosting ChooseServiceForOutOfRouteProperty activity, so the context must be that activity
 * or the cast fails.
 */
package com.fensavik.app.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.library.database.models.ServiceItem;
import com.fensavik.app.modules.routing.ChooseServiceForOutOfRouteProperty;

import java.util.ArrayList;

public class ChooseServiceItemAdapter extends BaseAdapter {
    /**
     * The constructor adds the caller's items to this separate list, so adding or removing items
     * in the caller's list afterwards does not change what is shown.
     */
    private ArrayList<ServiceItem> visibleServicesList = new ArrayList<ServiceItem>();
    Context context;
    LayoutInflater inflater;

    String sourceActivity;

    public ChooseServiceItemAdapter(Context context, LayoutInflater inflater, ArrayList<ServiceItem> services, String sourceActivity) {
        this.context = context;
        this.inflater = inflater;
        visibleServicesList.addAll(services);
        this.sourceActivity = sourceActivity;
    }
    @Override
    public int getCount() {
        return visibleServicesList.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleServicesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain list positions, so they only stay stable while the list is unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_service, parent, false);
            // Create a ViewHolder and store references to all the views in it.
            holder = new ViewHolder();
            holder.serviceName = (TextView) convertView.findViewById(R.id.service_name);
            holder.serviceId = (TextView) convertView.findViewById(R.id.service_id);
            holder.serviceOrder = (TextView) convertView.findViewById(R.id.service_order);
            holder.serviceCat = (TextView) convertView.findViewById(R.id.service_cat);

            // Associate the ViewHolder with the View.
            convertView.setTag(holder);
        }
        else {
            // Recycle existing view and get the ViewHolder from the View.
            holder = (ViewHolder) convertView.getTag();
        }

        // The listener is set on every call, not only on inflation, so a reused row acts on its
        // new position; position is final so the anonymous class can capture it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDriveTime(position);
            }
        });

        holder.serviceId.setText(visibleServicesList.get(position).id);
        holder.serviceName.setText(visibleServicesList.get(position).name);
        // String.valueOf passes text to setText; if these fields are ints, setText(int) would
        // instead look them up as string resource ids.
        holder.serviceOrder.setText(String.valueOf(visibleServicesList.get(position).orderof));
        holder.serviceCat.setText(String.valueOf(visibleServicesList.get(position).in_maint_category));

        return convertView;
    }

    /*
    Attach the selected service to the stored property and let the activity start the drive time
     */
    private void startDriveTime(int pos) {

        // Reads the stored property, overwrites its service fields and saves it back with
        // addProperty; a property must already be stored, since getProperty's result is used
        // directly.
        ServiceItem s = visibleServicesList.get(pos);

        // Update the stored property in the propertyinfo db table for the drive activity to pick it up
        PropertyInfoDatabaseHandler propertyInfoDatabaseHandler = new PropertyInfoDatabaseHandler(this.context);
        PropertyInRoute p = propertyInfoDatabaseHandler.getProperty();
        p.serviceId = s.id;
        p.serviceName = s.name;
        p.serviceCat = s.in_maint_category;
        // Saving comes before the activity call, because the drive side picks up the chosen
        // service from the table.
        propertyInfoDatabaseHandler.addProperty(p);

        ((ChooseServiceForOutOfRouteProperty) context).startDriveTime(s.in_maint_category);
    }

    /*
    Store references to the control in the listview row
     */
    class ViewHolder {

        TextView serviceName;
        TextView serviceId;
        TextView serviceOrder;
        TextView serviceCat;

    }
}
