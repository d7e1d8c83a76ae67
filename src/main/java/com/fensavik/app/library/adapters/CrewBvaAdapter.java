/*
 * Shows budget-versus-actual rows as a name, an hours summary and a bar whose filled part is sized
 * by layout weight against a remainder view. Each row is built from a report item's string fields,
 * and the percent and budget total are parsed as floats to pick the bar's colour and split.
 * Tapping a row passes its report to the hosting activity, chosen by the source string: "company"
 * means CompanyBudgetVsActual and anything else means CrewBudgetVsActual, so the context must be
 * the matching activity.
 */
package com.fensavik.app.library.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.models.CrewBVAReport;
import com.fensavik.app.modules.reports.CompanyBudgetVsActual;
import com.fensavik.app.modules.reports.CrewBudgetVsActual;

import java.util.ArrayList;

public class CrewBvaAdapter extends BaseAdapter {
    private ArrayList<CrewBVAReport> visibleList = new ArrayList<CrewBVAReport>();
    Context context;
    LayoutInflater inflater;
    /**
     * Picks which activity itemSelected casts the context to; it is compared with equals, so it
     * must not be null.
     */
    private String source;

    public CrewBvaAdapter(Context context, LayoutInflater inflater, ArrayList<CrewBVAReport> visibleList, String source) {
        this.context = context;
        this.inflater = inflater;
        this.source = source;
        this.visibleList.addAll(visibleList);
    }

    /**
     * usedPercent and leftOverPercent are the two parts of the bar; in every branch of getView
     * their weights add up to 100.
     */
    class ViewHolder {
        public TextView bvaName;
        public TextView bva;
        public LinearLayout usedPercent;
        public View leftOverPercent;
        public TextView percent;
    }

    @Override
    public int getCount() {
        return visibleList.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if(view == null)
        {
            view = inflater.inflate(R.layout.list_item_crew_bva, parent, false);
            //If the view is new, we create a ViewHolder to store references to all the views in it.
            holder = new ViewHolder();
            holder.bvaName = (TextView)view.findViewById(R.id.bvaName);
            holder.bva = (TextView)view.findViewById(R.id.bva);
            holder.usedPercent = (LinearLayout)view.findViewById(R.id.usedPercent);
            holder.leftOverPercent = view.findViewById(R.id.leftOverPercent);
            holder.percent = (TextView)view.findViewById(R.id.percent);

            //Associate the ViewHolder with the View.
            view.setTag(holder);
        }
        else
        {
            //Recycle the old view and get the ViewHolder from the View
            holder = (ViewHolder)view.getTag();
        }
        // The listener is replaced on each call so a reused row reports the item now at its
        // position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemSelected(position);
            }
        });

        String bvaName = visibleList.get(position).bvaName;
        String budgetTot = visibleList.get(position).budgetTot;
        // For example, actualTot 12, budgetTot 40 and driveTot 3 give "12 of 40 hrs used; Drive
        // Time 3".
        String bva = visibleList.get(position).actualTot + " of " + budgetTot + " hrs used; Drive Time " + visibleList.get(position).driveTot;
        String percent = visibleList.get(position).percent;

        holder.bvaName.setText(bvaName);
        holder.bva.setText(bva);

        // Both strings must hold numbers; Float.parseFloat throws on any other text, which would
        // stop the row from being drawn.
        Float percentFloat = Float.parseFloat(percent);
        Float budgetTotFloat = Float.parseFloat(budgetTot);

        int red = Color.parseColor("#990000");
        int green = Color.parseColor("#008000");


        // A zero budget is checked first, so it wins over the percent: the bar is fully red and
        // reads "NO BUDGET" whatever the percent holds.
        if (budgetTotFloat == 0) {
            holder.usedPercent.setBackgroundColor(red);
            holder.percent.setText("NO BUDGET");
            LinearLayout.LayoutParams usedParams = (LinearLayout.LayoutParams)holder.usedPercent.getLayoutParams();
            usedParams.weight = 100;
            holder.usedPercent.setLayoutParams(usedParams);

            LinearLayout.LayoutParams leftOverparams = (LinearLayout.LayoutParams)holder.leftOverPercent.getLayoutParams();
            leftOverparams.weight = 0;
            holder.leftOverPercent.setLayoutParams(leftOverparams);
        }
        else if (percentFloat > 100){
            holder.usedPercent.setBackgroundColor(red);
            holder.percent.setText(percent + "%");
            LinearLayout.LayoutParams u = (LinearLayout.LayoutParams)holder.usedPercent.getLayoutParams();
            u.weight = 100;
            holder.usedPercent.setLayoutParams(u);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)holder.leftOverPercent.getLayoutParams();
            lp.weight = 0;
            holder.leftOverPercent.setLayoutParams(lp);
        }
        else {
            // Within budget, the weights split the bar, so a percent of 65 gives used 65 and
            // leftover 35. Each branch sets colour, text and both weights, so a reused row keeps
            // nothing from its previous item.
            holder.usedPercent.setBackgroundColor(green);
            holder.percent.setText(percent + "%");
            LinearLayout.LayoutParams u = (LinearLayout.LayoutParams)holder.usedPercent.getLayoutParams();
            u.weight = Float.parseFloat(percent);
            holder.usedPercent.setLayoutParams(u);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)holder.leftOverPercent.getLayoutParams();
            lp.weight = 100 - Float.parseFloat(percent);
            holder.leftOverPercent.setLayoutParams(lp);
        }
        return view;
    }
    /**
     * Hands the tapped report to the activity chosen by source; any value other than "company"
     * takes the crew path.
     */
    void itemSelected(int selection)
    {
        CrewBVAReport r = visibleList.get(selection);
        if (source.equals("company"))
            ((CompanyBudgetVsActual)context).itemSelected(r);
        else
            ((CrewBudgetVsActual)context).itemSelected(r);
    }
}
