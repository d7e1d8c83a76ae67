/*
 * Shows the work orders for one property in a list and opens a detail screen for the one the user
 * picks. onCreate reads the property id and the limitToUser flag from the launching intent. It
 * then asks CallExternalDataUrls.getAllWorkorders for the orders, passing this activity, which is
 * also the AsyncArrayListReceiver, so the list arrives later in onReceivedArrayList and is wrapped
 * in a Workorder3ListAdapter. editWorkorder and viewWorkorder both go through showWorkorder, which
 * copies the order's fields into extras and starts Workorder3DetailActivity with request code 100.
 * onActivityResult reloads the list whenever that request returns.
 */
package com.fensavik.app.modules.workorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.fensavik.app.R;
import com.fensavik.app.library.adapters.Workorder3ListAdapter;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.handlers.WorkorderHandler;
import com.fensavik.app.library.database.models.Workorder;
import com.fensavik.app.library.interfaces.AsyncArrayListReceiver;
import com.fensavik.app.modules.routing.WorkorderBaseActivity;

import java.util.ArrayList;

public class Workorder3ListActivity extends WorkorderBaseActivity implements AsyncArrayListReceiver {

    /**
     * Replaced wholesale each time a list arrives; the adapter is built over whichever list was
     * received last.
     */
    ArrayList<Workorder> allWorkorders = new ArrayList<Workorder>();
    ListView listView;
    Workorder3ListAdapter adapter;
    WorkorderHandler db;
    String propertyid;
    Workorder selectedWorkorder;
    /**
     * Read with a default of false, so it is never null once onCreate has run.
     */
    Boolean limitToUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workorder_3_list);

        ((Button)findViewById(R.id.headerReturn)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        this.listView = (ListView) findViewById(R.id.workorder_list);
        db = new WorkorderHandler(this);
        Intent intent = getIntent();
        this.propertyid = intent.getStringExtra("propertyid");
        this.limitToUser = intent.getBooleanExtra("limitToUser", false);
        // A missing extra becomes an empty string, so both this fetch and the later refresh get a
        // non-null property id.
        if( this.propertyid == null){
            this.propertyid = "";
        }
        // Nothing is shown in the list until this request answers through onReceivedArrayList.
        CallExternalDataUrls.getAllWorkorders(this, this, this.propertyid, this.limitToUser, false);
    }


    /**
     * Sets selectedWorkorder before reading the extras from it, so wo and selectedWorkorder are
     * the same object here. The mode string, "edit" or "view", is passed through to the detail
     * screen, and request code 100 is the one onActivityResult matches.
     */
    public void showWorkorder(Workorder wo, String mode){
        this.selectedWorkorder = wo;
        Intent intent = new Intent(this, Workorder3DetailActivity.class);
        intent.putExtra("id",wo.id);
        intent.putExtra("mode",mode);
        intent.putExtra("created",selectedWorkorder.created);
        intent.putExtra("created_by",selectedWorkorder.created_by);
        intent.putExtra("created_by_name",selectedWorkorder.created_by_name);
        intent.putExtra("property_id",selectedWorkorder.property_id);
        intent.putExtra("property_name",selectedWorkorder.property_name);
        intent.putExtra("contact_id",selectedWorkorder.contact_id);
        intent.putExtra("contact_name", selectedWorkorder.contact_name);
        intent.putExtra("contact_email", selectedWorkorder.contact_email);
        intent.putExtra("contact_phone", selectedWorkorder.contact_phone);
        intent.putExtra("name",selectedWorkorder.name);
        intent.putExtra("rd",selectedWorkorder.status);
        intent.putExtra("comment",selectedWorkorder.comment);
        intent.putExtra("crewid",selectedWorkorder.crewid);
        intent.putExtra("assigned_to",selectedWorkorder.assigned_to);
        intent.putExtra("assigned_to_name",selectedWorkorder.assigned_to_name);
        intent.putExtra("uuid",selectedWorkorder.uuid);
        intent.putExtra("due_date",selectedWorkorder.due_date);
        intent.putExtra("esname", selectedWorkorder.esname);
        intent.putExtra("escomment", selectedWorkorder.escomment);
        intent.putExtra("billing_amount", selectedWorkorder.billing_amount);
        intent.putExtra("billing_notes", selectedWorkorder.billing_notes);
        intent.putExtra("address", selectedWorkorder.address);
        intent.putExtra("csz", selectedWorkorder.csz);
        intent.putExtra("date_approved", selectedWorkorder.date_approved);
        intent.putExtra("bill_immediate", selectedWorkorder.bill_immediate);
        intent.putExtra("has_images", selectedWorkorder.has_images);
        startActivityForResult(intent,100);

    }
    public void editWorkorder(Workorder wo) {
        this.selectedWorkorder = wo;
        showWorkorder(wo,"edit");
    }

    public void viewWorkorder(Workorder wo) {
        this.selectedWorkorder = wo;
        showWorkorder(wo,"view");
    }

    /**
     * Any return with code 100 triggers a fresh fetch, whatever the result code, so changes made
     * on the detail screen appear in the list.
     */
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            CallExternalDataUrls.getAllWorkorders(this, this, this.propertyid, this.limitToUser, false);
        }
    }



    /**
     * Returning false keeps the options menu from being shown.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Takes the list as a raw ArrayList and stores it as a list of Workorder objects. The adapter
     * is set through listView.post, which queues the call on the view's UI thread, so it runs
     * there whichever thread delivers the list.
     */
    @Override
    public void onReceivedArrayList(ArrayList arr){
        this.allWorkorders = arr;
        adapter = new Workorder3ListAdapter(this, getLayoutInflater(), this.allWorkorders, "Workorder3ListActivity");


        this.listView = (ListView) findViewById(R.id.workorder_list);
        this.listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setAdapter(adapter);
            }
        });
    }

}
