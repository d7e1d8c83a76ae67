package com.fensavik.app.modules.workorder;

import android.content.Intent;
import android.os.Bundle;

/**
 * The work order list that the new-work-order notification opens, limited by "limitAssigned".
 * Viewing a row opens WorkorderViewActivity, with approve, complete, cancel and edit.
 */
public class WorkorderListWithEditActivity extends Workorder3ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("limitToUser", getIntent().getBooleanExtra("limitAssigned", false));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // showWorkorder puts every extra that the view screen reads
        if ("view".equals(intent.getStringExtra("mode"))) {
            intent.setClass(this, WorkorderViewActivity.class);
        }
        super.startActivityForResult(intent, requestCode);
    }
}
