/*
 * Shows a read-only summary of one work order, taken entirely from the extras of the launching
 * intent, and lets the user complete, cancel, approve or edit it. onCreate fills the text views
 * and wires the buttons. It hides the approve button or the image strip depending on the approval
 * date and the has_images flag, then starts three AsyncTasks that fetch up to three photos from
 * the server. Complete, cancel and approve each ask for confirmation, report the status through
 * CallExternalDataUrls using the order's id, and close the screen. Edit forwards the extras to
 * Workorder3DetailActivity with request code 200, and a successful return from it closes this
 * screen as well.
 */
package com.fensavik.app.modules.workorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.routing.BaseRoutingActivity;

import java.io.InputStream;
import java.net.URL;

public class WorkorderViewActivity extends BaseRoutingActivity {

    /**
     * The imgButton fields are the tappable thumbnails; img1 to img3 are set by the loaders and
     * refer to the same three views, found by resource name.
     */
    ImageView imgButton1;
    ImageView imgButton2;
    ImageView imgButton3;
    ImageView img1;
    ImageView img2;
    ImageView img3;
    /**
     * Overlay over the image strip, hidden as soon as any one of the three photos loads.
     */
    ImageView iOver;
    Button  woApproveButton;
    Button woCompleteButton;
    Button woCancelButton;
    Button woEditButton;
    Button doneButton;
    /**
     * woId comes from the uuid extra and names the image files; woDataId comes from the id extra
     * and identifies the order in the status calls. Both are lowercased.
     */
    String woId;
    String woDataId;
    String selectedPropertyId;
    /**
     * Empty while the order is unapproved; any other value hides the approve button.
     */
    String woDateApproved;
    /**
     * Each loader writes only its own bitmap field and returns it.
     */
    Bitmap bitmap1;
    Bitmap bitmap2;
    Bitmap bitmap3;

    private final String LOG_TAG = "WorkorderViewActivity";


    /**
     * Kept so that editWorkorder can forward the same extras later.
     */
    Intent thisIntent;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        thisIntent = getIntent();

        setContentView(R.layout.activity_workorder_view);


        // The uuid and id extras must be present, because toLowerCase is called on them directly.
        woId = thisIntent.getStringExtra("uuid");
        woId = woId.toLowerCase();
        woDataId = thisIntent.getStringExtra("id");
        woDataId = woDataId.toLowerCase();

        selectedPropertyId = thisIntent.getStringExtra("property_id");

        TextView   propertyName = (TextView) findViewById(R.id.woPropertyNameChoice);
        TextView   nameText = (TextView) findViewById(R.id.woTitleTextView);
        TextView   staffName = (TextView) findViewById(R.id.woStaffNameChoice);
        TextView   inspectName = (TextView) findViewById(R.id.woCreatedBy);
        TextView   inspectDate = (TextView) findViewById(R.id.woCreated);
        TextView   assignedDate = (TextView) findViewById(R.id.woAssignedDate);
        TextView   commentText = (TextView) findViewById(R.id.woCommentTextView);
        TextView   csz = (TextView) findViewById(R.id.woCSZ);
        final LinearLayout imageCont = (LinearLayout) findViewById(R.id.imageContainer);

        String hasImages;
        propertyName.setText(thisIntent.getStringExtra("property_name"));
        // The title line and the comment line each append the esname or escomment extra after a
        // line break with an "sp:" label.
        nameText.setText(thisIntent.getStringExtra("name") + "\r\nsp: " + thisIntent.getStringExtra("esname"));
        staffName.setText("Assigned: " + thisIntent.getStringExtra("assigned_to_name"));
        inspectName.setText("Inspected: " + thisIntent.getStringExtra("created_by_name"));
        assignedDate.setText(thisIntent.getStringExtra("due_date"));
        inspectDate.setText(thisIntent.getStringExtra("created"));
        hasImages = thisIntent.getStringExtra("has_images");
        csz.setText(thisIntent.getStringExtra("address") + "    " + thisIntent.getStringExtra("csz"));
        woDateApproved = thisIntent.getStringExtra("date_approved");

        commentText.setText(thisIntent.getStringExtra("comment") + "\r\nsp:" + thisIntent.getStringExtra("escomment"));


        imgButton1 = (ImageView) findViewById(R.id.woImageButton1View);
        // Each thumbnail passes the suffix its file uses: "" for the base image, and "2" and "3"
        // for the others. These match the URLs built for the loaders below.
        imgButton1.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        showImage("");
                    }
                }
        );
        imgButton2 = (ImageView) findViewById(R.id.woImageButton2View);
        imgButton2.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        showImage("2");
                    }
                }
        );
        imgButton3 = (ImageView) findViewById(R.id.woImageButton3View);
        imgButton3.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        showImage("3");
                    }
                }
        );
        woCompleteButton = (Button) findViewById(R.id.woCompleteButton);
        woCompleteButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        save();
                    }
                }
        );
        woCancelButton = (Button) findViewById(R.id.woCancelButton);
        woCancelButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        cancel();
                    }
                }
        );
        woApproveButton = (Button) findViewById(R.id.woApproveButton);
        woApproveButton.setOnClickListener(
            new View.OnClickListener(){
                @Override public void onClick(View v){
                    approve();
                }
            }
        );
        // date_approved and has_images must be present as well. A non-empty approval date hides
        // the approve button, and the literal "0" for has_images hides the whole image container.
        if(!woDateApproved.equals("")){
            woApproveButton.setVisibility(View.GONE);
        }
        if(hasImages.equals("0")){
            imageCont.setVisibility(View.GONE);
        }

        woEditButton = (Button) findViewById(R.id.woEditButton);
        woEditButton.setOnClickListener(
            new View.OnClickListener(){
                @Override public void onClick(View v){
                    editWorkorder();
                }
            }
        );
        // The company id comes from saved preferences, not from the intent. The three URLs differ
        // only in suffix: with woId "ab12" they end in ab12.jpg, ab12-2.jpg and ab12-3.jpg. The
        // second argument is the image number, which the loaders use only in their log line.
        String companyId = PreferenceHelper.GetString(this, "companyId");
        new LoadImage1().execute(getString(R.string.server_url) + "files/company/" +  companyId + "/property/" + selectedPropertyId + "/" + woId + ".jpg", "1");
        new LoadImage2().execute(getString(R.string.server_url) + "files/company/" +  companyId + "/property/" + selectedPropertyId + "/" + woId + "-2.jpg", "2");
        new LoadImage3().execute(getString(R.string.server_url) + "files/company/" +  companyId + "/property/" + selectedPropertyId + "/" + woId + "-3.jpg", "3");

        doneButton = (Button) findViewById(R.id.woBackButton);
        doneButton.setOnClickListener(
            new View.OnClickListener(){
                @Override public void onClick(View v){
                    back();
                }
            }
        );

    }

    /**
     * Copies the received extras one by one, lowercasing uuid again. It starts the edit screen
     * with request code 200 so that onActivityResult can recognise its return.
     */
    public void editWorkorder(){
        Intent intent = new Intent(this, Workorder3DetailActivity.class);
        intent.putExtra("mode", "edit");
        intent.putExtra("id", thisIntent.getStringExtra("id"));
        intent.putExtra("created", thisIntent.getStringExtra("created"));
        intent.putExtra("created_by", thisIntent.getStringExtra("created_by"));
        intent.putExtra("created_by_name", thisIntent.getStringExtra("created_by_name"));
        intent.putExtra("property_id", thisIntent.getStringExtra("property_id"));
        intent.putExtra("property_name", thisIntent.getStringExtra("property_name"));
        intent.putExtra("name", thisIntent.getStringExtra("name"));
        intent.putExtra("status", thisIntent.getStringExtra("status"));
        intent.putExtra("comment", thisIntent.getStringExtra("comment"));
        intent.putExtra("crewid", thisIntent.getStringExtra("crewid"));
        intent.putExtra("assigned_to", thisIntent.getStringExtra("assigned_to"));
        intent.putExtra("assigned_to_name", thisIntent.getStringExtra("assigned_to_name"));
        intent.putExtra("uuid", thisIntent.getStringExtra("uuid").toLowerCase());
        intent.putExtra("due_date", thisIntent.getStringExtra("due_date"));
        intent.putExtra("esname", thisIntent.getStringExtra("esname"));
        intent.putExtra("escomment", thisIntent.getStringExtra("escomment"));
        intent.putExtra("address", thisIntent.getStringExtra("address"));
        intent.putExtra("csz", thisIntent.getStringExtra("csz"));
        intent.putExtra("billing_amount", thisIntent.getStringExtra("billing_amount"));
        intent.putExtra("billing_notes", thisIntent.getStringExtra("billing_notes"));
        intent.putExtra("date_approved", thisIntent.getStringExtra("date_approved"));
        intent.putExtra("bill_immediate", thisIntent.getStringExtra("bill_immediate"));
        startActivityForResult(intent, 200);
    }

    /**
     * Starts WebViewActivity with the lowercased uuid as path, the thumbnail's suffix, the saved
     * company id and the property id. No result is requested.
     */
    public void showImage(String num){

        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("path", woId);
        intent.putExtra("imageNum", num);
        intent.putExtra("companyId", PreferenceHelper.GetString(this, "companyId"));
        intent.putExtra("property_id", selectedPropertyId);
        startActivity(intent);
    }
    public void back(){
        this.finish();
    }

    /**
     * The negative button has no listener, so pressing it only dismisses the dialog and nothing is
     * sent; save and approve follow the same pattern.
     */
    public void cancel(){
        new AlertDialog.Builder(this)
            .setTitle("Cancel Workorder ")
            .setMessage("Please confirm this workorder is CANCELLED.")
            .setPositiveButton("Confirm", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which){
                    sendCancelStatus();
                }
            })
            .setNegativeButton("Cancel", null)
            .show();
    }

    public void save(){
        new AlertDialog.Builder(this)
            .setTitle("Mark Workorder Complete")
            .setMessage("Please confirm this workorder is complete.")
            .setPositiveButton("Confirm", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which){
                    sendSaveStatus();
                }
            })
            .setNegativeButton("Cancel", null)
            .show();
    }
    public void approve(){
        new AlertDialog.Builder(this)
        .setTitle("Approve Workorder ")
        .setMessage("Please confirm this workorder is APPROVED.")
        .setPositiveButton("Confirm", new DialogInterface.OnClickListener(){
            @Override public void onClick(DialogInterface dialog, int which){
                sendApproveStatus();
            }
        })
        .setNegativeButton("Cancel", null)
        .show();
    }

    /**
     * Reports the status with the base context and closes the screen as soon as the call returns.
     * The three send methods differ only in which CallExternalDataUrls method they call.
     */
    public void sendSaveStatus(){
        CallExternalDataUrls.markWorkorderComplete(this.getBaseContext(), woDataId);
        this.finish();
    }
    public void sendCancelStatus(){
        CallExternalDataUrls.markWorkorderCancelled(this.getBaseContext(), woDataId);
        this.finish();
    }
    public void sendApproveStatus(){
        CallExternalDataUrls.markWorkorderApproved(this.getBaseContext(), woDataId);
        this.finish();
    }

    /**
     * Only a RESULT_OK return from the edit request (200) closes this screen as well; a cancelled
     * edit leaves the summary open.
     */
    @Override
    public void onActivityResult(int requestCode,
        int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 200 && resultCode == RESULT_OK){
            finish();
        }

    }

    /**
     * Returning false keeps the options menu from being shown.
     */
    public boolean onCreateOptionsMenu(Menu menu){
        return false;
    }

    private class LoadImage1 extends AsyncTask<String, String, Bitmap>{
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        /**
         * Logs the passed URL and image number, then finds the first thumbnail by resource name
         * and stores it in img1 for onPostExecute. It builds the download URL again from the
         * server address, the saved company id, the property id and woId, then decodes the stream.
         * On any exception the stack trace is printed and bitmap1 stays null.
         */
        @Override
        protected Bitmap doInBackground(String... args){
            try{
                Log.v(LOG_TAG, "Get Image " + args[1] + " From URL " + args[0]);
                int resID = getResources().getIdentifier("woImageButton1View", "id", getPackageName());
                img1 = (ImageView) findViewById(resID);
                try (InputStream in = (InputStream)new URL(getString(R.string.server_url) + "files/company/" + PreferenceHelper.GetString(WorkorderViewActivity.this, "companyId") +  "/property/" + selectedPropertyId + "/" + woId +  ".jpg").getContent()) {
                    bitmap1 = BitmapFactory.decodeStream(in);
                }
            } catch(Exception e){
                e.printStackTrace();
            }
            return bitmap1;
        }

        /**
         * Sets the picture and hides the shared overlay; a null result leaves both as they were.
         */
        @Override
        protected void onPostExecute(Bitmap image){
            if(image != null){
                img1.setImageBitmap(image);
                iOver = (ImageView)findViewById(R.id.woImageOverlay);
                iOver.setVisibility(View.GONE);
            }

        }

    }
    /**
     * Works like LoadImage1, but for the woImageButton2View thumbnail and the file with the -2
     * suffix.
     */
    private class LoadImage2 extends AsyncTask<String, String, Bitmap>{
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... args){
            try{
                Log.v(LOG_TAG, "Get Image " + args[1] + " From URL " + args[0]);
                int resID = getResources().getIdentifier("woImageButton2View", "id", getPackageName());
                img2 = (ImageView) findViewById(resID);
                try (InputStream in = (InputStream)new URL(getString(R.string.server_url) + "files/company/" + PreferenceHelper.GetString(WorkorderViewActivity.this, "companyId")+  "/property/" + selectedPropertyId + "/" + woId +  "-2.jpg").getContent()) {
                    bitmap2 = BitmapFactory.decodeStream(in);
                }
            } catch(Exception e){
                e.printStackTrace();
            }
            return bitmap2;
        }

        @Override
        protected void onPostExecute(Bitmap image){
            if(image != null){
                img2.setImageBitmap(image);
                iOver = (ImageView)findViewById(R.id.woImageOverlay);
                iOver.setVisibility(View.GONE);
            }

        }

    }
    /**
     * Works like LoadImage1, but for the third thumbnail and the file with the -3 suffix.
     */
    private class LoadImage3 extends AsyncTask<String, String, Bitmap>{
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... args){
            try{
                Log.v(LOG_TAG, "Get Image " + args[1] + " From URL " + args[0]);
                int resID = getResources().getIdentifier("woImageButton3View", "id", getPackageName());
                img3 = (ImageView) findViewById(resID);
                try (InputStream in = (InputStream)new URL(getString(R.string.server_url) + "files/company/" + PreferenceHelper.GetString(WorkorderViewActivity.this, "companyId")+  "/property/" + selectedPropertyId + "/" + woId +  "-3.jpg").getContent()) {
                    bitmap3 = BitmapFactory.decodeStream(in);
                }
            } catch(Exception e){
                e.printStackTrace();
            }
            return bitmap3;
        }

        @Override
        protected void onPostExecute(Bitmap image){
            if(image != null){
                img3.setImageBitmap(image);
                iOver = (ImageView)findViewById(R.id.woImageOverlay);
                iOver.setVisibility(View.GONE);
            }

        }

    }
}
