/*
 * Lets the user edit a work order's billable amount, notes and two billing choices, then hands
 * them back to the calling activity. onCreate fills the fields from the billableAmount,
 * billableNotes and billableRules extras. The save button packs the edited values into a RESULT_OK
 * intent and finishes. The rules string is read and written in the same form, an approval part and
 * a billing part joined by " : ", so a caller can pass back what it received.
 */
package com.fensavik.app.modules.workorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.fensavik.app.R;
import com.fensavik.app.modules.routing.WorkorderBaseActivity;

/**
 * Billing of a work order: amount, notes, approval and when to bill. Answers woBillableAmount,
 * woBillableNotes and billableRules as "<approval> : <billing>".
 */
public class WorkorderBillingCapture extends WorkorderBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_capture);

        final EditText amount = (EditText) findViewById(R.id.billing_amount);
        final EditText notes = (EditText) findViewById(R.id.billing_notes);
        final RadioButton approved = (RadioButton) findViewById(R.id.billing_approved);
        final RadioButton immediately = (RadioButton) findViewById(R.id.billing_immediately);

        // The detail screen shows the amount with a "$ " prefix and adds it again to the answer.
        String shownAmount = getIntent().getStringExtra("billableAmount");
        // A missing extra gives an empty field, and "$ 120" is shown as "120".
        amount.setText(shownAmount == null ? "" : shownAmount.replace("$ ", ""));
        notes.setText(getIntent().getStringExtra("billableNotes"));
        String rules = getIntent().getStringExtra("billableRules");
        // Only the prefix and the suffix are tested, so "Approved : Bill Immediately" checks both
        // buttons while "Not Approved : Bill When Complete" checks neither.
        if (rules != null && rules.startsWith("Approved")) {
            approved.setChecked(true);
        }
        if (rules != null && rules.endsWith("Bill Immediately")) {
            immediately.setChecked(true);
        }

        ((Button) findViewById(R.id.billing_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra("woBillableAmount", amount.getText().toString());
                result.putExtra("woBillableNotes", notes.getText().toString());
                // Unchecked buttons give "Not Approved" and "Bill When Complete", so the answer
                // always has both parts.
                result.putExtra("billableRules", (approved.isChecked() ? "Approved" : "Not Approved") + " : "
                        + (immediately.isChecked() ? "Bill Immediately" : "Bill When Complete"));
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
