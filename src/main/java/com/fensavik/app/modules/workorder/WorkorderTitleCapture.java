/*
 * Edits one piece of text: the field starts from the selectedTitle extra, and the save button
 * returns the edited text under that same key with RESULT_OK, then finishes. WorkorderNotesCapture
 * reuses this class unchanged, so a caller tells the two apart only by which activity it started.
 */
package com.fensavik.app.modules.workorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fensavik.app.R;
import com.fensavik.app.modules.routing.WorkorderBaseActivity;

/**
 * A text field that starts with the "selectedTitle" extra and answers its text under the same key.
 */
public class WorkorderTitleCapture extends WorkorderBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_capture);

        final EditText text = (EditText) findViewById(R.id.capture_text);
        text.setText(getIntent().getStringExtra("selectedTitle"));
        ((Button) findViewById(R.id.capture_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                // Using the input key for the output lets a caller pass a value and read it back
                // under one key name.
                result.putExtra("selectedTitle", text.getText().toString());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
