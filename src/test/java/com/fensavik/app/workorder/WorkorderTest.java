/*
 * Drives the workorder screens against the test server as a crew member: the hub and lists,
 * creating, editing, viewing, approving, completing and cancelling, and the billing capture round
 * trip. Workorder3DetailActivity gathers each field by launching a choice or capture screen for a
 * result, and the answer helper plays that exchange: it starts the requested screen, acts in it,
 * checks that it finished and feeds its result back. Outcomes are checked in the UI and in the
 * server's workorders JSON, filtered by completed=0 or completed=1. The server holds two open
 * workorders at the start, so counts of 2 and 3 show whether a save created a record.
 */
package com.fensavik.app.workorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fensavik.app.AppTest;
import com.fensavik.app.R;
import com.fensavik.app.modules.workorder.WebViewActivity;
import com.fensavik.app.modules.workorder.Workorder3Activity;
import com.fensavik.app.modules.workorder.Workorder3DetailActivity;
import com.fensavik.app.modules.workorder.Workorder3ListActivity;
import com.fensavik.app.modules.workorder.WorkorderBillingCapture;
import com.fensavik.app.modules.workorder.WorkorderContactChoiceActivity;
import com.fensavik.app.modules.workorder.WorkorderImageView;
import com.fensavik.app.modules.workorder.WorkorderListWithEditActivity;
import com.fensavik.app.modules.workorder.WorkorderNotesCapture;
import com.fensavik.app.modules.workorder.WorkorderPropertyChoiceActivity;
import com.fensavik.app.modules.workorder.WorkorderStaffChoiceActivity;
import com.fensavik.app.modules.workorder.WorkorderTitleCapture;
import com.fensavik.app.modules.workorder.WorkorderViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

public class WorkorderTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logInAsCrew() throws Exception {
        logIn(CREW_EMAIL, CREW_PASSWORD);
    }

    /**
     * One step done inside a started screen, used for both typed captures and list picks.
     */
    private interface Action {
        void on(Activity screen) throws Exception;
    }

    /**
     * Runs the screen that the detail opened for a result, does what the user does there, and
     * hands its answer back to the detail.
     */
    private static <T extends Activity> T answer(Activity detail, Class<T> type, Action action) throws Exception {
        // Takes the next for-result intent the detail started and checks that it targets type
        // before starting it.
        ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(type.getName(), asked.intent.getComponent().getClassName());
        T screen = start(asked.intent, type);
        action.on(screen);
        // Each choice or capture screen must finish after the action, or the detail would get no
        // answer.
        assertTrue(screen.isFinishing());
        // Passes the screen's result code and intent back as the platform would, then idles so the
        // detail's handlers run.
        shadowOf(detail).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Choices load asynchronously, so this waits until the list has more than position rows before
     * clicking that item.
     */
    private static void pick(Activity screen, final int position) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > position;
            }
        });
        shadowOf(list).performItemClick(position);
    }

    /**
     * Title and notes captures share the capture_text and capture_save ids, so one action serves
     * both.
     */
    private static Action type(final String text) {
        return new Action() {
            public void on(Activity screen) {
                ((EditText) screen.findViewById(R.id.capture_text)).setText(text);
                screen.findViewById(R.id.capture_save).performClick();
            }
        };
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fetches the workorders endpoint with query appended and parses the JSON array.
     */
    private static JSONArray workorders(String query) throws Exception {
        return new JSONArray(serverGet("workorders?" + query));
    }

    /**
     * Returns the workorder with id from the open (completed=0) or completed (1) list, or null if
     * absent; polling for a non-null result detects when it moves to the completed list.
     */
    private static JSONObject workorder(String id, String completed) throws Exception {
        JSONArray list = workorders("completed=" + completed);
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(id)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Same wait as pick's, but on workorder_list and for an exact count.
     */
    private static ListView loadedList(Activity screen, final int rows) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.workorder_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
        return list;
    }

    @Test
    public void hubListsTheServersOpenWorkorders() throws Exception {
        // The hub is opened with limitAssigned, and its list button passes limitToUser on to the
        // list.
        Workorder3Activity hub = start(new Intent(app, Workorder3Activity.class).putExtra("limitAssigned", true), Workorder3Activity.class);
        hub.findViewById(R.id.list_workorders).performClick();
        Intent own = opened(hub);
        assertTrue(own.getBooleanExtra("limitToUser", false));
        ListView list = loadedList(start(own, Workorder3ListActivity.class), 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Replace broken sprinkler head", ((TextView) row.findViewById(R.id.wo_name)).getText().toString());
        assertEquals("Birch Court", ((TextView) row.findViewById(R.id.wo_property)).getText().toString());

        // Unfiltered, the list shows both open workorders; filtered by property id 102 it shows
        // one.
        loadedList(start(new Intent(app, Workorder3ListActivity.class), Workorder3ListActivity.class), 2);
        loadedList(start(new Intent(app, Workorder3ListActivity.class).putExtra("propertyid", "102"), Workorder3ListActivity.class), 1);

        // New workorder opens the detail in new mode with auto set, which walks through the choice
        // screens in turn.
        hub.findViewById(R.id.new_workorder).performClick();
        Intent created = opened(hub);
        assertEquals(Workorder3DetailActivity.class.getName(), created.getComponent().getClassName());
        assertEquals("new", created.getStringExtra("mode"));
        assertTrue(created.getBooleanExtra("auto", false));
    }

    @Test
    public void newWorkorderIsChosenInTurnAndStoredWithItsPhoto() throws Exception {
        Intent intent = new Intent(app, Workorder3DetailActivity.class).putExtra("id", "new").putExtra("mode", "new").putExtra("auto", true);
        final Workorder3DetailActivity detail = start(intent, Workorder3DetailActivity.class);
        // In auto mode the detail asks for property, contact and staff one after another; each
        // answer triggers the next request.
        answer(detail, WorkorderPropertyChoiceActivity.class, new Action() {
            public void on(Activity screen) throws Exception {
                pick(screen, 0);
            }
        });
        answer(detail, WorkorderContactChoiceActivity.class, new Action() {
            public void on(Activity screen) throws Exception {
                pick(screen, 0);
            }
        });
        answer(detail, WorkorderStaffChoiceActivity.class, new Action() {
            public void on(Activity screen) throws Exception {
                pick(screen, 2);
            }
        });
        // Contact details appear after the contact choice, and the dialog that follows is accepted
        // to continue.
        assertEquals("anne@birchcourt.test 555-0101", ((TextView) detail.findViewById(R.id.contactDetails)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Title, notes and billing are captured in that order, each answer triggering the next
        // request.
        answer(detail, WorkorderTitleCapture.class, type("Reseed the front lawn"));
        answer(detail, WorkorderNotesCapture.class, type("Bare patches after the frost."));
        answer(detail, WorkorderBillingCapture.class, new Action() {
            public void on(Activity screen) {
                ((EditText) screen.findViewById(R.id.billing_amount)).setText("80");
                screen.findViewById(R.id.billing_save).performClick();
            }
        });
        // Item 1 of the image source dialog launches the camera with request code 11, and the
        // thumbnail comes back in the data extra.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(11, camera.requestCode);
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff2e7d32);
        shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        detail.findViewById(R.id.saveWO).performClick();
        // Saving runs in the background; three open workorders means a new record was created
        // rather than an existing one overwritten.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return detail.isFinishing() && workorders("completed=0").length() == 3;
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        JSONObject stored = workorder("3", "0");
        assertEquals("Reseed the front lawn", stored.getString("name"));
        assertEquals("Birch Court", stored.getString("property_name"));
        assertEquals("Anne Holm", stored.getString("contact_name"));
        assertEquals("Lars Vik", stored.getString("assigned_to_name"));
        // The typed 80 is stored with a "$ " prefix.
        assertEquals("$ 80", stored.getString("billing_amount"));
        assertEquals("1", stored.getString("has_images"));
        // The photo is uploaded under the property's folder and named by the workorder's uuid.
        assertTrue(serverGet("files/company/1/property/101/" + stored.getString("uuid") + ".jpg").length() > 0);
    }

    @Test
    public void anEmptyTitleShowsMissingInformationAndStoresNothing() throws Exception {
        Intent intent = new Intent(app, Workorder3DetailActivity.class).putExtra("id", "new").putExtra("mode", "new");
        Workorder3DetailActivity detail = start(intent, Workorder3DetailActivity.class);
        detail.findViewById(R.id.saveWO).performClick();
        // The missing-title alert appears asynchronously.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        ShadowAlertDialog shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Missing Workorder Information", shown.getTitle().toString());
        assertEquals(". Please enter a workorder title.", shown.getMessage().toString());
        // Gives any background save time to run; the detail must stay open and the server must
        // still hold two open workorders.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, detail.isFinishing());
        assertEquals(2, workorders("completed=0").length());
    }

    @Test
    public void editKeepsTheIdAndViewShowsPhotosAndCompletes() throws Exception {
        Workorder3ListActivity list = start(new Intent(app, Workorder3ListActivity.class).putExtra("propertyid", "101"), Workorder3ListActivity.class);
        ListView rows = loadedList(list, 1);
        // The row's edit button opens the detail for result in edit mode.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.wo_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        assertEquals("edit", edit.intent.getStringExtra("mode"));
        final Workorder3DetailActivity detail = start(edit.intent, Workorder3DetailActivity.class);
        // In edit mode each field is changed by tapping it, which starts its capture screen.
        detail.findViewById(R.id.titleClick).performClick();
        answer(detail, WorkorderTitleCapture.class, type("Replace two sprinkler heads"));
        // Image slot 1 takes a camera photo, as in the new workorder flow.
        detail.findViewById(R.id.woImageButton1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        detail.findViewById(R.id.saveWO).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return detail.isFinishing() && workorder("1", "0").getString("has_images").equals("1");
            }
        });
        assertEquals("Replace two sprinkler heads", workorder("1", "0").getString("name"));
        // Still two open workorders, so the edit updated workorder 1 under its id.
        assertEquals(2, workorders("completed=0").length());

        // An OK result makes the list reload, after which a row tap opens view mode.
        shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, null);
        rows = loadedList(list, 1);
        rows.getAdapter().getView(0, null, rows).performClick();
        Intent view = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("view", view.getStringExtra("mode"));
        final Workorder3DetailActivity viewing = start(view, Workorder3DetailActivity.class);
        // View mode hides the property chooser, and the image overlay goes away once photos have
        // loaded.
        assertEquals(View.GONE, viewing.findViewById(R.id.choose_property).getVisibility());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return viewing.findViewById(R.id.woImageOverlay).getVisibility() == View.GONE;
            }
        });
        // Tapping a photo in view mode opens a zoom screen that loads the image.
        viewing.findViewById(R.id.woImageButton1).performClick();
        final WorkorderImageView zoom = start(opened(viewing), WorkorderImageView.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((android.widget.ImageView) zoom.findViewById(R.id.imageView)).getDrawable() != null;
            }
        });

        viewing.findViewById(R.id.markCompleteButton).performClick();
        // Item 0 of the completion dialog marks the workorder complete, moving it to completed=1
        // and closing the view.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return workorder("1", "1") != null;
            }
        });
        assertTrue(viewing.isFinishing());
    }

    @Test
    public void notificationListOpensTheViewWhichApprovesCompletesCancelsAndEdits() throws Exception {
        WorkorderListWithEditActivity list = start(new Intent(app, WorkorderListWithEditActivity.class).putExtra("limitAssigned", true),
                WorkorderListWithEditActivity.class);
        ListView rows = loadedList(list, 1);
        rows.getAdapter().getView(0, null, rows).performClick();
        Intent view = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(WorkorderViewActivity.class.getName(), view.getComponent().getClassName());

        WorkorderViewActivity viewing = start(view, WorkorderViewActivity.class);
        // The view screen shows the property name from the server.
        assertEquals("Birch Court", ((TextView) viewing.findViewById(R.id.woPropertyNameChoice)).getText().toString());
        viewing.findViewById(R.id.woImageButton2View).performClick();
        Intent image = opened(viewing);
        WebViewActivity web = start(image, WebViewActivity.class);
        // Image slot 2 opens a web view on the server file URL, whose name is the uuid followed by
        // -2.
        assertEquals(app.getString(R.string.server_url) + "files/company/1/property/101/0f8c2a1e-5b7d-4c3e-9a1f-2d6e8b4c7a01-2.jpg",
                shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());

        // Approval sets date_approved on the server, which stays empty until then.
        viewing.findViewById(R.id.woApproveButton).performClick();
        confirm();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !workorder("1", "0").getString("date_approved").equals("");
            }
        });

        // Each action gets a fresh view from the same intent, because the previous view may have
        // finished.
        viewing = start(view, WorkorderViewActivity.class);
        viewing.findViewById(R.id.woEditButton).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(viewing).getNextStartedActivityForResult();
        assertEquals(Workorder3DetailActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals("edit", edit.intent.getStringExtra("mode"));
        // An OK result from the edit screen closes the view.
        shadowOf(viewing).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertTrue(viewing.isFinishing());

        viewing = start(view, WorkorderViewActivity.class);
        viewing.findViewById(R.id.woCompleteButton).performClick();
        confirm();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return workorder("1", "1") != null;
            }
        });

        // Copies the view intent but points it at workorder 2 and its uuid.
        Intent other = new Intent(view).putExtra("id", "2").putExtra("uuid", "3c1d7e9a-2f4b-4a6c-8e0d-5b9f1a3c6e02");
        viewing = start(other, WorkorderViewActivity.class);
        viewing.findViewById(R.id.woCancelButton).performClick();
        confirm();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Cancelling workorder 2 after completing workorder 1 leaves no open workorders.
                return workorders("completed=0").length() == 0;
            }
        });
    }

    @Test
    public void billingRulesRoundTrip() throws Exception {
        // The amount arrives with a "$ " prefix and the rules as two labels joined by " : ".
        Intent ask = new Intent(app, WorkorderBillingCapture.class).putExtra("billableAmount", "$ 120")
                .putExtra("billableNotes", "Parts").putExtra("billableRules", "Approved : Bill When Complete");
        WorkorderBillingCapture billing = start(ask, WorkorderBillingCapture.class);
        // The capture strips the prefix for editing and checks one radio button per rule.
        assertEquals("120", ((EditText) billing.findViewById(R.id.billing_amount)).getText().toString());
        assertTrue(((RadioButton) billing.findViewById(R.id.billing_approved)).isChecked());
        assertTrue(((RadioButton) billing.findViewById(R.id.billing_when_complete)).isChecked());
        billing.findViewById(R.id.billing_save).performClick();
        Intent answer = shadowOf(billing).getResultIntent();
        assertEquals("Approved : Bill When Complete", answer.getStringExtra("billableRules"));
        // The amount comes back without the prefix under woBillableAmount, with the rules
        // unchanged.
        assertEquals("120", answer.getStringExtra("woBillableAmount"));

        Intent intent = new Intent(app, Workorder3DetailActivity.class).putExtra("id", "new").putExtra("mode", "new");
        Workorder3DetailActivity detail = start(intent, Workorder3DetailActivity.class);
        detail.findViewById(R.id.billingClick).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        shadowOf(detail).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        // The detail puts the "$ " prefix back when it shows the amount.
        assertEquals("$ 120", ((TextView) detail.findViewById(R.id.billableAmount)).getText().toString());
        assertEquals("Approved : Bill When Complete", ((TextView) detail.findViewById(R.id.billableRules)).getText().toString());
        assertNotNull(detail.findViewById(R.id.createdDater));
    }
}
