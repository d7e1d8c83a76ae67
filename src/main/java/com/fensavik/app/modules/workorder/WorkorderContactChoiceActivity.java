/*
 * Lists the contacts fetched from the server and returns the tapped one to the caller. onCreate
 * sets the click listener, then calls CallExternalDataUrls.getContacts with this activity as the
 * receiver. onReceivedArrayList replaces contacts and fills the list with their names in the same
 * order. The click handler maps the row position back into contacts, so the two lists have to stay
 * aligned.
 */
package com.fensavik.app.modules.workorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.interfaces.AsyncArrayListReceiver;
import com.fensavik.app.modules.routing.WorkorderBaseActivity;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Picks a work order's contact from the server's contacts; answers the contact's id, name, email,
 * phone, and details (email and phone).
 */
public class WorkorderContactChoiceActivity extends WorkorderBaseActivity implements AsyncArrayListReceiver {

    /**
     * Starts empty so the field is not null before the server answers; arriving results replace it
     * rather than being added to it.
     */
    ArrayList<JSONObject> contacts = new ArrayList<JSONObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTitle("Choose Contact");

        ((ListView) findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject contact = contacts.get(position);
                Intent result = new Intent();
                result.putExtra("selectedContactId", contact.optString("id"));
                result.putExtra("selectedContactName", contact.optString("name"));
                result.putExtra("selectedContactEmail", contact.optString("email"));
                result.putExtra("selectedContactPhone", contact.optString("phone"));
                // Email and phone are joined by one space, and optString gives an empty string for
                // a missing key, so a contact without an email yields a leading space.
                result.putExtra("selectedContactDetails", contact.optString("email") + " " + contact.optString("phone"));
                setResult(RESULT_OK, result);
                finish();
            }
        });
        CallExternalDataUrls.getContacts(this, this);
    }

    @Override
    public void onReceivedArrayList(ArrayList results) {
        // The loop below treats each element as a JSONObject, so the received list must hold only
        // those.
        contacts = results;
        ArrayList<String> names = new ArrayList<String>();
        for (JSONObject contact : contacts) {
            names.add(contact.optString("name"));
        }
        ((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }
}
