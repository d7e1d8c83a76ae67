/*
 * Shows one work order for viewing, editing or creating, collects each field through separate
 * choice screens, and uploads the result with up to three photos. onCreate fills the fields from
 * intent extras, hides the choice rows in view mode, and wires each row to a choice screen with
 * its own request code. onActivityResult copies each returned value into a selected* field and the
 * matching TextView. When auto is set, each result clicks the next row, leading the user through
 * property, contact, staff, due date, title, notes, billing and the first photo. Saving runs
 * save() on LongOperation's background thread; save() validates the fields, Base64-encodes the
 * photos and hands everything to CallExternalDataUrls.storeWorkorder.
 */
package com.fensavik.app.modules.workorder;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fensavik.app.R;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.models.Workorder;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.routing.WorkorderBaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Workorder3DetailActivity
        extends WorkorderBaseActivity {

    Intent intent;

    /**
     * mode is "view", "edit" or "new" and decides what every choice row, photo button and the save
     * button do. id is "new" for a work order not yet stored; otherwise it is the stored id,
     * passed to markWorkorderComplete and into the Workorder.
     */
    String mode,id;

    TextView mTv;

    /**
     * Ids of the chosen contact, staff member and property. They stay null until set from the
     * intent or a choice screen.
     */
    String selectedContactId, selectedStaffId, selectedPropertyId;
    /**
     * The names, notes, due date and title start as "" so save() can test them with equals without
     * a null check. The contact details, email and phone start null.
     */
    String selectedContactName = "", selectedPropertyName = "", selectedNotes = "", selectedDueDate = "", selectedStaffName = "", selectedTitle = "", selectedContactDetails, selectedContactEmail, selectedContactPhone;
    /**
     * Billing state. woBillableRules holds the "approval : billing" text, and woApprovedFlag and
     * woBillImmediateFlag hold its two halves.
     */
    String woBillableAmount,woBillableNotes,selectedApprovedDate="", woBillableRules="", woApprovedFlag="", woBillImmediateFlag="";
    /**
     * Base name of this work order's image files on the server: uuid.jpg, uuid-2.jpg and
     * uuid-3.jpg under the company and property folders.
     */
    String uuid = "";

    TextView propertyNameText;


    ImageButton imgButton1, imgButton2, imgButton3;
    /**
     * Set only when the matching photo is picked from the gallery (request codes 10, 20, 30).
     * Camera results leave them unchanged.
     */
    Boolean img1Updated = false, img2Updated = false, img3Updated = false;
    /**
     * Download results, written on the background threads of LoadImage1, LoadImage2 and LoadImage3
     * and returned from there.
     */
    Bitmap bitmap1, bitmap2, bitmap3;


    ImageView img1, img2, img3, iOver;
    /**
     * Bitmaps that save() compresses and uploads; a null one is sent as an empty string. Each is
     * set by a server download, a gallery pick or a camera capture, whichever finished last.
     */
    Bitmap imgRef1 = null, imgRef2 = null, imgRef3 = null;

    /**
     * When true, each finished step clicks the next row so the choice screens open one after
     * another. onCreate reads it from the "auto" extra (default false), and a gallery pick for
     * photo 1 turns it off.
     */
    Boolean auto = true;

    /**
     * Set by save() when a required field is empty; nothing is stored then and the screen stays.
     */
    Boolean missingInfo = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_workorder_3_detail);

        auto = getIntent().getBooleanExtra("auto",false);
        if (getIntent().hasExtra("property_name")) selectedPropertyName = getIntent().getStringExtra("property_name");
        uuid = getIntent().getStringExtra("file_path");

        id = getIntent().getStringExtra("id");

        // mode and id are required extras. getStringExtra returns null when one is absent, and the
        // equals calls below would then throw a NullPointerException.
        mode = getIntent().getStringExtra("mode");
        // In view mode every choice row, the billing row and the created-date button are removed
        // from the layout, so taps on them cannot reach their handlers.
        if(mode.equals("view")){
            findViewById(R.id.choose_property).setVisibility(View.GONE);
            findViewById(R.id.choose_contact).setVisibility(View.GONE);
            findViewById(R.id.choose_assign).setVisibility(View.GONE);
            findViewById(R.id.choose_due_date).setVisibility(View.GONE);
            findViewById(R.id.choose_title).setVisibility(View.GONE);
            findViewById(R.id.choose_notes).setVisibility(View.GONE);
            findViewById(R.id.show_billing).setVisibility(View.GONE);
            findViewById(R.id.createdDater).setVisibility(View.GONE);
        }


        // An existing work order is filled entirely from intent extras. Nothing is fetched here
        // apart from the photos started at the end of onCreate.
        if (!id.equals("new")) {

            selectedPropertyId = getIntent().getStringExtra("property_id");
            selectedPropertyName = getIntent().getStringExtra("property_name");
            ((TextView) findViewById(R.id.propertyName)).setText(selectedPropertyName);

            selectedContactId = getIntent().getStringExtra("contact_id");
            selectedContactName = getIntent().getStringExtra("contact_name");
            ((TextView) findViewById(R.id.contactName)).setText(selectedContactName);

            // The details line shows email and phone joined by a space. After a contact choice it
            // shows the returned details text instead.
            selectedContactEmail = getIntent().getStringExtra("contact_email");
            selectedContactPhone = getIntent().getStringExtra("contact_phone");
            ((TextView) findViewById(R.id.contactDetails)).setText(selectedContactEmail+" "+selectedContactPhone);

            selectedStaffId = getIntent().getStringExtra("assigned_to");
            selectedStaffName = getIntent().getStringExtra("assigned_to_name");
            ((TextView) findViewById(R.id.staffName)).setText(selectedStaffName);

            selectedDueDate = getIntent().getStringExtra("due_date");
            ((TextView) findViewById(R.id.dueDateText)).setText(selectedDueDate);

            selectedApprovedDate = getIntent().getStringExtra("date_approved");

            selectedTitle = getIntent().getStringExtra("name");
            ((TextView) findViewById(R.id.title)).setText(selectedTitle);

            selectedNotes = getIntent().getStringExtra("comment");
            ((TextView) findViewById(R.id.notes)).setText(selectedNotes);

            woBillableAmount = getIntent().getStringExtra("billing_amount");
            ((TextView) findViewById(R.id.billableAmount)).setText(woBillableAmount);

            woBillableNotes = getIntent().getStringExtra("billing_notes");
            ((TextView) findViewById(R.id.billableNotes)).setText(woBillableNotes);
            // A "date_approved" value of "1" maps to "Not Approved" and any other value to
            // "Approved". A "bill_immediate" value of "1" maps to "Bill Immediately". Both extras
            // must be present, since equals on null would throw.
            woApprovedFlag = (getIntent().getStringExtra("date_approved").equals("1"))?"Not Approved":"Approved";
            woBillImmediateFlag = (getIntent().getStringExtra("bill_immediate").equals("1"))?"Bill Immediately":"Bill When Complete";

            // Joined as "flag : flag", for example "Approved : Bill When Complete". This is the
            // same shape the billing screen's result is split on at request code 600.
            woBillableRules = woApprovedFlag+" : "+woBillImmediateFlag;

            ((TextView) findViewById(R.id.billableRules)).setText(woBillableRules);
            // The stored uuid replaces the value read from "file_path", so the photo URLs built
            // below point at this work order's files.
            uuid = getIntent().getStringExtra("uuid");


        } else {
            // A new work order gets a fresh random UUID, which is used in the photo URLs and
            // passed into the Workorder on save.
            uuid = UUID.randomUUID().toString();
        }


        // get return buttons
        Button returnButton = (Button) findViewById(R.id.headerReturn);

        returnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        // Today's date, formatted as MM/dd/yyyy with English locale rules, is shown on the
        // created-date button. The created-date picker later only changes this text.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        String todaysDate = dateFormat.format(calendar.getTime());

        // mTv is reassigned by both date click handlers before they open a picker. Each onDateSet
        // callback therefore writes to whichever TextView the last opened picker chose.
        mTv = (TextView) findViewById(R.id.createdDater);
        propertyNameText = (TextView) findViewById(R.id.propertyNameDisplay);

        mTv.setText(todaysDate);
        // propertyNameDisplay gets the name only here. A later property choice updates
        // R.id.propertyName instead.
        propertyNameText.setText(selectedPropertyName);

        final LinearLayout pcb = (LinearLayout) this.findViewById(R.id.propertyClick);
        // Edit mode passes the current property id and name to the choice screen, new mode passes
        // neither, and view mode ignores the tap. Both paths use request code 100 and the same
        // "dest" extra.
        pcb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mode.equals("edit")) {
                    Intent intent = new Intent(Workorder3DetailActivity.this, WorkorderPropertyChoiceActivity.class);
                    intent.putExtra("selectedPropertyId", selectedPropertyId);
                    intent.putExtra("selectedPropertyName", selectedPropertyName);
                    intent.putExtra("dest", "Workorder3DetailActivity");
                    startActivityForResult(intent, 100);
                } else if(mode.equals("new")) {
                    Intent intent = new Intent(Workorder3DetailActivity.this, WorkorderPropertyChoiceActivity.class);
                    intent.putExtra("dest", "Workorder3DetailActivity");
                    startActivityForResult(intent, 100);
                }


            }

        });

        final Button saveButton = (Button) findViewById(R.id.saveWO);

        if(mode.equals("edit") || mode.equals("new")) {
            saveButton.setText(R.string.action_save);
            // The listener is removed and the label changed before the task starts, so a second
            // tap cannot start a second save while the first runs.
            saveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    saveButton.setOnClickListener(null);
                    saveButton.setText(R.string.action_saving);
                    // save() runs on LongOperation's background thread. The task closes the
                    // activity afterwards only if no required field was missing.
                    new LongOperation(Workorder3DetailActivity.this).execute("");
                }
            });

        } else {
            // In view mode the save button gets no listener and shows no text.
            saveButton.setText("");

        }

        final Button markComplete = (Button) findViewById(R.id.markCompleteButton);
        markComplete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                final CharSequence[] items = {"Mark Complete","Do Not Mark Complete"};
                AlertDialog.Builder builder = new AlertDialog.Builder(Workorder3DetailActivity.this);
                builder.setTitle("Mark Complete?");

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Item 0 marks this work order complete by its id and closes the screen
                        // without waiting. Item 1 only dismisses the dialog.
                        if(item == 0) {
                            CallExternalDataUrls.markWorkorderComplete(Workorder3DetailActivity.this, id);

                            finish();
                        }

                    }
                });
                builder.show();
            }

        });

        final LinearLayout ccb = (LinearLayout) this.findViewById(R.id.contactClick);
        // Opens the contact choice with request code 200. The property result at code 100 also
        // clicks this row, whether or not auto is set.
        ccb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mode.equals("edit") || mode.equals("new")) {
                    Intent intent = new Intent(Workorder3DetailActivity.this, WorkorderContactChoiceActivity.class);
                    startActivityForResult(intent, 200);
                }

            }

        });

        final LinearLayout asb = (LinearLayout) this.findViewById(R.id.assignClick);
        asb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the staff choice with request code 300. In auto mode the contact result
                // clicks it.
                if(mode.equals("edit") || mode.equals("new")) {
                    Intent intent = new Intent(Workorder3DetailActivity.this, WorkorderStaffChoiceActivity.class);
                    startActivityForResult(intent, 300);
                }

            }

        });

        final LinearLayout dueClick = (LinearLayout) this.findViewById(R.id.dateDueClick);
        dueClick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(mode.equals("edit") || mode.equals("new")) {
                    int date, month, year;

                    // mTv is pointed at the due date text so the callback below writes there.
                    mTv = (TextView) findViewById(R.id.dueDateText);

                    Calendar selectedDate = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
                    // The picker opens on the shown due date. If the text is empty or not
                    // MM/dd/yyyy, parse throws and selectedDate keeps today's date, so both
                    // branches read the same calendar fields.
                    try {
                        selectedDate.setTime(sdf.parse(mTv.getText().toString()));
                        date = selectedDate.get(Calendar.DATE);
                        month = selectedDate.get(Calendar.MONTH);
                        year = selectedDate.get(Calendar.YEAR);
                    } catch (Exception e) {
                        date = selectedDate.get(Calendar.DATE);
                        month = selectedDate.get(Calendar.MONTH);
                        year = selectedDate.get(Calendar.YEAR);

                    }

                    // the shown date is set by updateDate below
                    DatePickerDialog dpg = new DatePickerDialog(Workorder3DetailActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            // monthOfYear is zero-based, so it is raised by one, and both parts
                            // are zero-padded to two digits. monthOfYear 2 and dayOfMonth 5 give
                            // "03/05/" followed by the year.
                            String monthStr = (monthOfYear + 1 < 10) ? "0" + (monthOfYear + 1) : "" + (monthOfYear + 1);
                            String dayOfMonthStr = (dayOfMonth < 10) ? "0" + dayOfMonth : "" + dayOfMonth;
                            String dateStr = monthStr + "/" + dayOfMonthStr + "/" + year;
                            mTv.setText(dateStr);
                            // selectedDueDate is kept in step with the text, though save() reads
                            // the due date from the TextView itself.
                            selectedDueDate = mTv.getText().toString();

                            // In auto mode the title screen, the next step, opens as soon as a
                            // date is chosen.
                            if(auto) {
                                final LinearLayout ttb = (LinearLayout) Workorder3DetailActivity.this.findViewById(R.id.titleClick);
                                ttb.performClick();
                            }

                        }
                    }, date, month, year);
                    dpg.setTitle("Due Date");
                    dpg.show();
                    dpg.updateDate(year, month, date);
                }




            }
        });


        final Button dateCreated = (Button) this.findViewById(R.id.createdDater);
        dateCreated.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The created-date picker always opens on today, not on the date already shown.
                // Only the button text changes, and that text is read only as the approved date of
                // a new work order at request code 600.
                if(mode.equals("edit") || mode.equals("new")) {
                    int date, month, year;

                    mTv = (TextView) findViewById(R.id.createdDater);


                    Calendar selectedDate = Calendar.getInstance();
                    date = selectedDate.get(Calendar.DATE);
                    month = selectedDate.get(Calendar.MONTH);
                    year = selectedDate.get(Calendar.YEAR);


                    // the shown date is set by updateDate below
                    DatePickerDialog dpg = new DatePickerDialog(Workorder3DetailActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            String monthStr = (monthOfYear + 1 < 10) ? "0" + (monthOfYear + 1) : "" + (monthOfYear + 1);
                            String dayOfMonthStr = (dayOfMonth < 10) ? "0" + dayOfMonth : "" + dayOfMonth;
                            String dateStr = monthStr + "/" + dayOfMonthStr + "/" + year;
                            mTv.setText(dateStr);
                        }
                    }, date, month, year);
                    dpg.setTitle("Work Order Date");
                    dpg.show();
                    dpg.updateDate(year, month, date);
                }
            }

        });

        final LinearLayout ttb = (LinearLayout) this.findViewById(R.id.titleClick);
        ttb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mode.equals("edit") || mode.equals("new")) {
                    // The current title is sent as "selectedTitle" and comes back under the same
                    // key at request code 400.
                    TextView titletv = (TextView) findViewById(R.id.title);
                    Intent intent = new Intent(Workorder3DetailActivity.this, WorkorderTitleCapture.class);
                    intent.putExtra("selectedTitle", titletv.getText().toString());
                    startActivityForResult(intent, 400);
                }

            }

        });

        final LinearLayout notesClick = (LinearLayout) this.findViewById(R.id.notesClick);
        notesClick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mode.equals("edit") || mode.equals("new")) {
                    // The notes screen sends and returns the notes under the key "selectedTitle"
                    // as well, with request code 500.
                    TextView titletv = (TextView) findViewById(R.id.notes);
                    Intent intent = new Intent(Workorder3DetailActivity.this, WorkorderNotesCapture.class);
                    intent.putExtra("selectedTitle", titletv.getText().toString());
                    startActivityForResult(intent, 500);
                }

            }

        });

        final LinearLayout billingClick = (LinearLayout) this.findViewById(R.id.billingClick);
        billingClick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mode.equals("edit") || mode.equals("new")) {
                    TextView billableAmount = (TextView) findViewById(R.id.billableAmount);
                    TextView billableNotes = (TextView) findViewById(R.id.billableNotes);
                    TextView billableRules = (TextView) findViewById(R.id.billableRules);

                    Intent intent = new Intent(Workorder3DetailActivity.this, WorkorderBillingCapture.class);
                    // The three billing texts are sent as shown, including the "flag : flag" rules
                    // line and any "$ " prefix on the amount. Results return at request code 600.
                    String rulet = billableRules.getText().toString();

                    intent.putExtra("billableAmount", billableAmount.getText().toString());
                    intent.putExtra("billableNotes", billableNotes.getText().toString());
                    intent.putExtra("billableRules", rulet);

                    startActivityForResult(intent, 600);
                }

            }

        });

        imgButton1 = (ImageButton) findViewById(R.id.woImageButton1);
        imgButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit and new modes a tap offers to replace photo 1. Otherwise it opens the
                // image viewer for this uuid and property, with an empty imageNum for the first
                // photo and "2" or "3" for the others.
                if(mode.equals("edit") || mode.equals("new")) {
                    choosePhoto1();
                } else {
                    Intent intent = new Intent(Workorder3DetailActivity.this, WorkorderImageView.class);

                    intent.putExtra("path", uuid);
                    intent.putExtra("property_id", selectedPropertyId);
                    intent.putExtra("imageNum", "");
                    // The viewer also receives the company id stored in preferences, the same
                    // value used in the photo URLs.
                    intent.putExtra("companyId", PreferenceHelper.GetString(Workorder3DetailActivity.this, "companyId"));
                    startActivity(intent);
                }
            }
        });
        imgButton2 = (ImageButton) findViewById(R.id.woImageButton2);
        imgButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mode.equals("edit") || mode.equals("new")) {
                    choosePhoto2();
                } else {
                    Intent intent = new Intent(Workorder3DetailActivity.this, WorkorderImageView.class);

                    intent.putExtra("path", uuid);
                    intent.putExtra("property_id", selectedPropertyId);
                    intent.putExtra("imageNum", "2");
                    intent.putExtra("companyId", PreferenceHelper.GetString(Workorder3DetailActivity.this, "companyId"));
                    startActivity(intent);
                }
            }
        });
        imgButton3 = (ImageButton) findViewById(R.id.woImageButton3);
        imgButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mode.equals("edit") || mode.equals("new")) {
                    choosePhoto3();
                } else {
                    Intent intent = new Intent(Workorder3DetailActivity.this, WorkorderImageView.class);
                    intent.putExtra("path", uuid);
                    intent.putExtra("property_id", selectedPropertyId);
                    intent.putExtra("imageNum", "3");
                    intent.putExtra("companyId", PreferenceHelper.GetString(Workorder3DetailActivity.this, "companyId"));
                    startActivity(intent);
                }
            }

        });


        // Starts the downloads of the three stored photos. Each task builds its URL from
        // companyId, selectedPropertyId and uuid, with the suffixes "", "-2" and "-3".
        new LoadImage1().execute(getString(R.string.server_url) + "files/company/"+PreferenceHelper.GetString(this, "companyId") +"/property/" + selectedPropertyId + "/" + uuid + ".jpg","1");
        new LoadImage2().execute(getString(R.string.server_url) + "files/company/"+PreferenceHelper.GetString(this, "companyId") +"/property/" + selectedPropertyId + "/" + uuid + "-2.jpg","2");
        new LoadImage3().execute(getString(R.string.server_url) + "files/company/"+PreferenceHelper.GetString(this, "companyId") +"/property/" + selectedPropertyId + "/" + uuid + "-3.jpg","3");



        // In auto mode the guided sequence starts here by opening the property choice.
        if(auto) {
            pcb.performClick();
        }


    }

    /**
     * Item 0 opens a gallery chooser with request code 10 and item 1 opens the camera with request
     * code 11. Item 2 only closes the dialog.
     */
    public void choosePhoto1() {
        final CharSequence[] items = {"Choose Existing Photo","Capture New Photo","Cancel Photo Request"};
        AlertDialog.Builder builder = new AlertDialog.Builder(Workorder3DetailActivity.this);
        builder.setTitle("Photo Setting");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if(item == 0){
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent,"Select Picture"),10);
                } else if(item == 1){
                    // Without an output URI the camera returns a small bitmap in the "data" extra,
                    // which the request 11 branch reads.
                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, 11);
                }

            }
        });
        builder.show();
    }
    /**
     * Same dialog as choosePhoto1, for photo 2, with request codes 20 and 21.
     */
    public void choosePhoto2() {
        final CharSequence[] items = {"Choose Existing Photo","Capture New Photo","Cancel Photo Request"};
        AlertDialog.Builder builder = new AlertDialog.Builder(Workorder3DetailActivity.this);
        builder.setTitle("Photo Setting");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if(item == 0){
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent,"Select Picture"),20);
                } else if(item == 1){
                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, 21);
                }

            }
        });
        builder.show();
    }
    /**
     * Same dialog as choosePhoto1, for photo 3, with request codes 30 and 31.
     */
    public void choosePhoto3() {
        final CharSequence[] items = {"Choose Existing Photo","Capture New Photo","Cancel Photo Request"};
        AlertDialog.Builder builder = new AlertDialog.Builder(Workorder3DetailActivity.this);
        builder.setTitle("Photo Setting");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if(item == 0){
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent,"Select Picture"),30);
                } else if(item == 1){
                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, 31);
                }

            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // Codes 100 to 600 are the field choice screens. Cancelled results are ignored, so the
        // current values stay.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // A result without the id extra changes nothing and does not advance the sequence.
                if (intent.hasExtra("selectedPropertyId")) {

                    selectedPropertyId = intent.getStringExtra("selectedPropertyId");
                    selectedPropertyName = intent.getStringExtra("selectedPropertyName");
                    TextView ptext = (TextView) findViewById(R.id.propertyName);
                    ptext.setText(selectedPropertyName);

                    final LinearLayout cdb = (LinearLayout) this.findViewById(R.id.contactClick);
                    // After a property is chosen the contact screen always opens, even when auto
                    // is false.
                    cdb.performClick();


                }
            }

            if (requestCode == 200) {
                if (intent.hasExtra("selectedContactId")) {

                    selectedContactId = intent.getStringExtra("selectedContactId");
                    selectedContactName = intent.getStringExtra("selectedContactName");
                    selectedContactEmail = intent.getStringExtra("selectedContactEmail");
                    selectedContactPhone = intent.getStringExtra("selectedContactPhone");
                    selectedContactDetails = intent.getStringExtra("selectedContactDetails");
                    TextView pname = (TextView) findViewById(R.id.contactName);
                    TextView pdetails = (TextView) findViewById(R.id.contactDetails);

                    pname.setText(selectedContactName);
                    // The details text returned by the contact screen replaces the email-and-phone
                    // line set in onCreate.
                    pdetails.setText(selectedContactDetails);

                    if(auto) {
                        final LinearLayout asb = (LinearLayout) this.findViewById(R.id.assignClick);
                        asb.performClick();
                    }


                }
            }

            if (requestCode == 300) {
                if (intent.hasExtra("selectedStaffId")) {
                    selectedStaffId = intent.getStringExtra("selectedStaffId");
                    selectedStaffName = intent.getStringExtra("selectedStaffName");
                    ((TextView) findViewById(R.id.staffName)).setText(selectedStaffName);
                    // In auto mode a staff choice opens the due date picker next.
                    if(auto) {
                        final LinearLayout dccb = (LinearLayout) this.findViewById(R.id.dateDueClick);
                        dccb.performClick();
                    }

                }
            }

            if (requestCode == 400) {
                if (intent.hasExtra("selectedTitle")) {
                    selectedTitle = intent.getStringExtra("selectedTitle");
                    ((TextView) findViewById(R.id.title)).setText(selectedTitle);
                    // In auto mode a title opens the notes screen next.
                    if(auto) {
                        final LinearLayout notesClick = (LinearLayout) this.findViewById(R.id.notesClick);
                        notesClick.performClick();
                    }

                }

                // A title result may also carry a property name. It is shown in the details view
                // and replaces selectedPropertyName, which save() checks.
                if (intent.hasExtra("selectedPropertyName")) {
                    selectedPropertyName = intent.getStringExtra("selectedPropertyName");
                    ((TextView) findViewById(R.id.details)).setText(selectedPropertyName);

                }
            }

            if (requestCode == 500) {
                // The notes screen returns its text under "selectedTitle". It is read without a
                // hasExtra check.
                selectedNotes = intent.getStringExtra("selectedTitle");
                ((TextView) findViewById(R.id.notes)).setText(selectedNotes);
                if(auto) {
                    final LinearLayout billingClick = (LinearLayout) this.findViewById(R.id.billingClick);
                    billingClick.performClick();
                }


            }

            if (requestCode == 600) {
                // The amount is stored with a "$ " prefix, so a returned "120" is shown and
                // uploaded as "$ 120".
                woBillableAmount = "$ "+intent.getStringExtra("woBillableAmount");
                TextView billableAmount = (TextView) findViewById(R.id.billableAmount);

                woBillableNotes = intent.getStringExtra("woBillableNotes");
                TextView billableNotes = (TextView) findViewById(R.id.billableNotes);

                woBillableRules = intent.getStringExtra("billableRules");
                TextView billableRules = (TextView) findViewById(R.id.billableRules);

                // The rules arrive as "flag : flag". "Approved : Bill Immediately" becomes
                // "Approved:Bill Immediately" and splits into "Approved" and "Bill Immediately".
                // The text must contain a colon, since rules[1] is read.
                String[] rules = woBillableRules.replace(" : ", ":").split(":");

                woApprovedFlag = rules[0];
                woBillImmediateFlag = rules[1];
                // Only a new work order takes an approved date here, copied from the created-date
                // button when the flag is "Approved". An existing one keeps the "date_approved"
                // extra read in onCreate.
                if(id.equals("new")) {
                    if (rules[0].equals("Approved")) {
                        TextView tvDate = (TextView) findViewById(R.id.createdDater);
                        selectedApprovedDate = tvDate.getText().toString();
                    }
                }

                billableAmount.setText(woBillableAmount);
                billableNotes.setText(woBillableNotes);
                billableRules.setText(woBillableRules);


                // The guided sequence ends by offering photo 1.
                if(auto) {
                    findViewById(R.id.woImageButton1).performClick();
                }
            }
        }



        // The photo branches check RESULT_OK themselves, because they sit outside the block above.
        if(requestCode == 10 && resultCode == RESULT_OK){
            // A gallery pick for photo 1 stops any further automatic steps.
            auto = false;
            img1Updated = true;
            Uri uri = intent.getData();
            ParcelFileDescriptor parcelFileDescriptor;
            try {
                // If the picked content cannot be opened, the method returns and the previous
                // photo stays in place.
                parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            // The descriptor is closed right after decoding, since the decoded bitmap no longer
            // needs it.
            try { parcelFileDescriptor.close(); } catch (IOException e) { e.printStackTrace(); }
            // Scaled to 480 pixels wide, with the height keeping the aspect ratio. A 1920x1080
            // picture gives 480/1920 = 0.25, times 1080 = 270, so 480x270.
            image = Bitmap.createScaledBitmap(image, 480, Math.round(480.0f/image.getWidth()*image.getHeight()), true);
            imgRef1 = image;
            imgButton1.setImageBitmap(image);


        }
        if(requestCode == 11 && resultCode == RESULT_OK){
            Bitmap image = (Bitmap) intent.getExtras().get("data");
            // Only the scaled copy is kept for upload. The button shows the camera bitmap as
            // returned.
            imgRef1 = Bitmap.createScaledBitmap(image, 480, Math.round(480.0f/image.getWidth()*image.getHeight()), true);
            imgButton1.setImageBitmap(image);



        }

        // Same steps as request code 10, for photo 2. This branch does not change auto.
        if(requestCode == 20 && resultCode == RESULT_OK){
            img2Updated = true;
            Uri uri = intent.getData();
            ParcelFileDescriptor parcelFileDescriptor;
            try {
                parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            try { parcelFileDescriptor.close(); } catch (IOException e) { e.printStackTrace(); }
            image = Bitmap.createScaledBitmap(image, 480, Math.round(480.0f/image.getWidth()*image.getHeight()), true);
            imgRef2 = image;
            imgButton2.setImageBitmap(image);


        }
        if(requestCode == 21 && resultCode == RESULT_OK){
            Bitmap image = (Bitmap) intent.getExtras().get("data");
            imgRef2 = Bitmap.createScaledBitmap(image, 480, Math.round(480.0f/image.getWidth()*image.getHeight()), true);
            imgButton2.setImageBitmap(image);
        }
        // Same steps as request code 10, for photo 3, also leaving auto unchanged.
        if(requestCode == 30 && resultCode == RESULT_OK){
            img3Updated = true;
            Uri uri = intent.getData();
            ParcelFileDescriptor parcelFileDescriptor;
            try {
                parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            try { parcelFileDescriptor.close(); } catch (IOException e) { e.printStackTrace(); }
            image = Bitmap.createScaledBitmap(image, 480, Math.round(480.0f/image.getWidth()*image.getHeight()), true);
            imgRef3 = image;
            imgButton3.setImageBitmap(image);
        }
        if(requestCode == 31 && resultCode == RESULT_OK){
            Bitmap image = (Bitmap) intent.getExtras().get("data");
            imgRef3 = Bitmap.createScaledBitmap(image, 480, Math.round(480.0f/image.getWidth()*image.getHeight()), true);
            imgButton3.setImageBitmap(image);
        }

    }

    /**
     * Checks the required text fields. If all are filled, it builds a Workorder from the selected
     * fields, the user, crew and name stored in preferences and the due date text, then encodes
     * the photos and passes everything to storeWorkorder. It runs on LongOperation's background
     * thread and reads views from there.
     */
    public void save() {

        TextView dueDate = (TextView) findViewById(R.id.dueDateText);

        // The creation stamp passed to the Workorder is the current date in day-first dd/MM/yyyy
        // with the default locale.
        String pattern = "dd/MM/yyyy";
        SimpleDateFormat outputFormat = new SimpleDateFormat(pattern);
        Date nowd = new Date();
        String nowString = outputFormat.format(nowd);

        // Reset first so that a missing field in an earlier attempt does not block this one.
        missingInfo = false;

        // These fields start as "" and are filled by the choice screens, apart from the property
        // name, which may also come from the intent.
        Boolean noNotes = selectedNotes.equals("");
        Boolean noStaff = selectedStaffName.equals("");
        Boolean noProperty = selectedPropertyName.equals("");

        Boolean noTitle = selectedTitle.equals("");
        if(noNotes || noStaff || noProperty || noTitle) {
            missingInfo = true;
        }

        if(missingInfo) {
            // Each later check overwrites the message, so only one is shown. Title has the highest
            // priority, then property, staff and notes: missing notes and title together give only
            // the title message.
            String missingData = ".";

            if (noNotes) {
                missingData = ". Please enter workorder notes.";
            }
            if (noStaff) {
                missingData = ". Please assign this workorder.";
            }
            if (noProperty) {
                missingData = ". Please choose a property.";
            }
            if (noTitle) {
                missingData = ". Please enter a workorder title.";
            }

            final String message = missingData;
            // save() runs in LongOperation's background, and a dialog can only be shown on the UI thread.
            runOnUiThread(new Runnable() { public void run() {
            new AlertDialog.Builder(Workorder3DetailActivity.this)
                    .setTitle("Missing Workorder Information")
                    .setMessage(message)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing

                        }
                    })
                    .show();
            }});
        } else {


            // call store workorder
            Workorder workorder = new Workorder(id, selectedTitle, nowString, PreferenceHelper.GetString(Workorder3DetailActivity.this, "userId"), PreferenceHelper.GetString(Workorder3DetailActivity.this, "userName"), "0", selectedPropertyId, selectedPropertyName, selectedNotes, PreferenceHelper.GetString(Workorder3DetailActivity.this, "crewId"), selectedStaffId, selectedStaffName, uuid, dueDate.getText().toString(), selectedContactId, selectedContactName, selectedContactEmail, selectedContactPhone, "0", "", "", "", "",woBillableAmount, woBillableNotes, selectedApprovedDate, woBillImmediateFlag,"");

            // Each photo is JPEG-compressed at quality 50 and Base64-encoded with the DEFAULT
            // flag, which inserts line breaks. A null photo goes up as an empty string.
            String imageEncoded1 = "";
            if (imgRef1!=null){
                ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
                imgRef1.compress(Bitmap.CompressFormat.JPEG, 50, baos1);
                byte[] byteArray1 = baos1.toByteArray();
                imageEncoded1 = Base64.encodeToString(byteArray1, Base64.DEFAULT);
            }

            String imageEncoded2 = "";
            if (imgRef2!=null){
                ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                imgRef2.compress(Bitmap.CompressFormat.JPEG, 50, baos2);
                byte[] byteArray2 = baos2.toByteArray();
                imageEncoded2 = Base64.encodeToString(byteArray2, Base64.DEFAULT);
            }

            String imageEncoded3 = "";
            if (imgRef3!=null){
                ByteArrayOutputStream baos3 = new ByteArrayOutputStream();
                imgRef3.compress(Bitmap.CompressFormat.JPEG, 50, baos3);
                byte[] byteArray3 = baos3.toByteArray();
                imageEncoded3 = Base64.encodeToString(byteArray3, Base64.DEFAULT);
            }

            // The chosen property and staff are written to preferences under the wo* keys before
            // the upload call.
            PreferenceHelper.SetString(getBaseContext(), "woPropertyId", selectedPropertyId);
            PreferenceHelper.SetString(getBaseContext(), "woPropertyName", selectedPropertyName);
            PreferenceHelper.SetString(getBaseContext(), "woStaffId", selectedStaffId);
            PreferenceHelper.SetString(getBaseContext(), "woStaffName", selectedStaffName);

            // storeWorkorder receives the activity as its context, along with the Workorder and
            // the three encoded images in photo order.
            CallExternalDataUrls.storeWorkorder(this, workorder, imageEncoded1, imageEncoded2, imageEncoded3);
        }
    }


    /**
     * Downloads photo 1 on a background thread. If a bitmap was decoded, it shows it on the first
     * image button, makes it the upload bitmap imgRef1, and hides the overlay image.
     */
    private class LoadImage1 extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(String... args) {

            try {
                int resId1 = getResources().getIdentifier("woImageButton1", "id", getPackageName());
                img1 = (ImageView) findViewById(resId1);

                String domain = getString(R.string.server_url);
                String path = "files/company/";

                String url = domain+path+PreferenceHelper.GetString(Workorder3DetailActivity.this, "companyId") +"/property/"+selectedPropertyId+"/"+uuid+".jpg";
                // getContent on an image URL yields an InputStream, which try-with-resources
                // closes. decodeStream returns null for data it cannot decode.
                try (InputStream in = (InputStream)new URL(url).getContent()) {
                    bitmap1 = BitmapFactory.decodeStream(in);
                }

            } catch (Exception e) {
                // Any failure, such as a missing file, is only printed. The task then returns
                // whatever bitmap1 holds, which is null unless an earlier run set it.
                e.printStackTrace();
            }
            return bitmap1;
        }

        @Override
        protected void onPostExecute(Bitmap image) {

            // A null result leaves the placeholder and overlay as they are. A downloaded photo
            // replaces any photo picked before the download finished.
            if(image != null){

                int resId1 = getResources().getIdentifier("woImageButton1", "id", getPackageName());
                img1 = (ImageView) findViewById(resId1);
                imgRef1 = image;
                img1.setImageBitmap(image);
                iOver = (ImageView) findViewById(R.id.woImageOverlay);
                iOver.setVisibility(View.GONE);


            }
        }
    }
    /**
     * Same as LoadImage1, for photo 2 with the "-2.jpg" suffix. It leaves the overlay alone.
     */
    private class LoadImage2 extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(String... args) {

            try {
                int resId = getResources().getIdentifier("woImageButton2", "id", getPackageName());
                img2 = (ImageView) findViewById(resId);

                String domain = getString(R.string.server_url);
                String path = "files/company/";

                String url = domain+path+PreferenceHelper.GetString(Workorder3DetailActivity.this, "companyId") +"/property/"+selectedPropertyId+"/"+uuid+"-2.jpg";
                try (InputStream in = (InputStream)new URL(url).getContent()) {
                    bitmap2 = BitmapFactory.decodeStream(in);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap2;
        }

        @Override
        protected void onPostExecute(Bitmap image) {

            if(image != null){
                int resId = getResources().getIdentifier("woImageButton2", "id", getPackageName());
                img2 = (ImageView) findViewById(resId);
                img2.setImageBitmap(image);
                imgRef2 = image;

            }
        }
    }
    /**
     * Same as LoadImage1, for photo 3 with the "-3.jpg" suffix. It leaves the overlay alone.
     */
    private class LoadImage3 extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(String... args) {

            try {
                int resId = getResources().getIdentifier("woImageButton3", "id", getPackageName());
                img3 = (ImageView) findViewById(resId);

                String domain = getString(R.string.server_url);
                String path = "files/company/";

                String url = domain+path+PreferenceHelper.GetString(Workorder3DetailActivity.this, "companyId") +"/property/"+selectedPropertyId+"/"+uuid+"-3.jpg";
                try (InputStream in = (InputStream)new URL(url).getContent()) {
                    bitmap3 = BitmapFactory.decodeStream(in);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap3;
        }

        @Override
        protected void onPostExecute(Bitmap image) {

            if(image != null){
                int resId = getResources().getIdentifier("woImageButton3", "id", getPackageName());
                img3 = (ImageView) findViewById(resId);
                imgRef3 = image;
                img3.setImageBitmap(image);

            }
        }
    }

    /**
     * Runs save() off the UI thread, then closes the activity with RESULT_OK. The activity is held
     * through a WeakReference, so a pending task does not keep it alive.
     */
    static class LongOperation extends AsyncTask<String, Void, String> {
        private final WeakReference<Workorder3DetailActivity> activityReference;

        LongOperation(Workorder3DetailActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(String... params) {

            // save() shows its own dialog for missing fields. The returned string is not read by
            // onPostExecute.
            activityReference.get().save();

            return "done";
        }

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(String result) {
            Workorder3DetailActivity a = activityReference.get();
            // Returns when the activity is gone or save() found a missing field. Otherwise it
            // shows a top-aligned "Saved" toast, reports RESULT_OK to the caller and closes the
            // screen.
            if (a == null || a.missingInfo) return;
            Toast toast= Toast.makeText(a.getApplicationContext(),
                    "Saved", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
            a.setResult(RESULT_OK);
            a.finish();
        }
        @Override
        protected void onProgressUpdate(Void... values) {}
    }

}
