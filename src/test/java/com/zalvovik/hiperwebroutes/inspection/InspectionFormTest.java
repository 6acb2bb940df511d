package com.zalvovik.hiperwebroutes.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvovik.hiperwebroutes.AppTestSupport;
import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.RoutingMainActivity;
import com.zalvovik.hiperwebroutes.imageupload.hwSignaturePad;
import com.zalvovik.hiperwebroutes.login.LoginActivity;
import com.zalvovik.hiperwebroutes.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InspectionFormTest extends AppTestSupport {

    private static final String SAVE_FIRST = "You must save the inspection first.";

    /** Logs in and keeps the truck the way TruckSelection does. */
    private void keepTruck(String assetId, String assetCode) {
        loggedIn("NCDRIVER", "north1");
        prefs("login_data").edit().putString("PRE", "").putString("truck_asset_id", assetId)
                .putString("truck_asset_code", assetCode).putString("truck_asset_desc", assetCode).commit();
    }

    /** The activity of that class started since the last look (others are passed over), or null. */
    private static Intent started(Class<?> type) {
        Intent found = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            found = i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()) ? i : found;
        }
        return found;
    }

    /** Opens the inspection the app started and waits until its form is built. */
    private InspectionForm open() {
        Intent started = started(InspectionForm.class);
        InspectionForm form = Robolectric.buildActivity(InspectionForm.class, started).setup().get();
        waitFor(() -> ((ViewGroup) form.findViewById(R.id.rlInspection)).getChildCount() == 2);
        return form;
    }

    private static List<View> views(View view, List<View> all) {
        all.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), all);
        }
        return all;
    }

    private static List<String> texts(InspectionForm form) {
        List<String> texts = new ArrayList<>();
        for (View v : views(form.findViewById(R.id.rlInspection), new ArrayList<>())) {
            if (v instanceof TextView) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    private static <T extends View> T find(InspectionForm form, Class<T> type, String text) {
        for (View v : views(form.findViewById(R.id.rlInspection), new ArrayList<>())) {
            if (type.isInstance(v) && ((TextView) v).getText().toString().equals(text)) {
                return type.cast(v);
            }
        }
        throw new AssertionError("no " + text);
    }

    /** Presses Done (or Yes) on the dialog showing the message. */
    private static void press(String message, int button) {
        dialogSaying(message).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(InspectionForm form) {
        form.findViewById(R.id.btnSave).performClick();
        press("Submit Inspection Data?", DialogInterface.BUTTON_POSITIVE);
    }

    private JSONObject keptResults() throws Exception {
        waitFor(() -> server.last("saveInspectionResults") != null);
        return server.table("inspection_results").getJSONObject(server.table("inspection_results").length() - 1);
    }

    @Test
    public void thePreInspectionOfTheKeptTruckSavesTheChosenAnswersAndPhotoAndIsNotAskedAgain() throws Exception {
        cameraAppInstalled();
        keepTruck("501", "T100");
        Robolectric.buildActivity(RoutingMainActivity.class).setup();
        InspectionForm form = open();
        assertEquals("Pre-trip truck inspection | TRUCK:T100", form.getSupportActionBar().getTitle());
        assertEquals(List.of("Pre-trip truck inspection", "Cab and brakes", "Service brakes hold?", "Yes", "No",
                "Horn and lights work?", "Yes", "No", "Hydraulic leaks at", "Lift arms", "Hopper floor", "Odometer", ""), texts(form));
        assertTrue(((RadioButton) form.findViewById(1001)).isChecked());

        shadowOf(form).clickMenuItem(android.R.id.home);
        press(SAVE_FIRST, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(form.isFinishing());

        find(form, RadioButton.class, "No").performClick();
        find(form, CheckBox.class, "Hopper floor").performClick();
        find(form, EditText.class, "").setText("48213");
        form.findViewById(R.id.icn_attachment).performClick();
        takePicture(form, Color.GREEN);
        assertEquals("Total Attachments: 1", ((TextView) form.findViewById(R.id.txt_attachments)).getText().toString());
        save(form);

        JSONObject kept = keptResults();
        String id = kept.getString("results_id");
        assertEquals("41 501 ASSET 1002,^1003,^1006,^1007,48213", kept.getString("survey_inspection_id") + " "
                + kept.getString("asset_id") + " " + kept.getString("module") + " " + kept.getString("answer_id_array"));
        press("Inspection #" + id + " Saved Successfully.", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(form.isFinishing());
        assertEquals("YES", prefs("login_data").getString("PRE", ""));
        Intent sign = started(hwSignaturePad.class);
        assertEquals(id + " survey_results_master", sign.getStringExtra("wosoid") + " " + sign.getStringExtra("module"));
        waitFor(() -> server.last("/hwServices/WSUploadForm.aspx/") != null);
        JSONObject photo = server.table("images").getJSONObject(server.table("images").length() - 1);
        assertEquals("survey_results_master " + id, photo.getString("module") + " " + photo.getString("record_id"));

        Robolectric.buildActivity(RoutingMainActivity.class).setup();
        assertNull(started(InspectionForm.class));
    }

    @Test
    public void aPostInspectionFoundByTheTruckAloneSavesWithTheCameraRefusedAndDoneSignsOut() throws Exception {
        keepTruck("503", "T300");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        new Utils().startNewInspection(app, "POST");
        InspectionForm form = open();
        ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
        form.onRequestPermissionsResult(123, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(form).getLastRequestedPermission());
        assertEquals(View.VISIBLE, form.findViewById(R.id.btnSave).getVisibility());
        form.onBackPressed();
        press(SAVE_FIRST, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(form.isFinishing());

        save(form);
        JSONObject kept = keptResults();
        assertEquals("43 503 1021,", kept.getString("survey_inspection_id") + " " + kept.getString("asset_id")
                + " " + kept.getString("answer_id_array"));
        press("Inspection #" + kept.getString("results_id") + " Saved Successfully.", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(form.isFinishing());
        assertNotNull(started(LoginActivity.class));
        assertFalse(prefs("login_data").getBoolean("loginValid", false));
    }

    @Test
    public void aSaveSendsTheInspectionJustEnteredNotOneQueuedOffline() throws Exception {
        keepTruck("501", "T100");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        new Utils().startNewInspection(app, "PRE");
        InspectionForm offline = open();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        save(offline);
        assertEquals("Connectivity", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(server.last("saveInspectionResults"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        new Utils().startNewInspection(app, "PRE");
        InspectionForm form = open();
        find(form, RadioButton.class, "No").performClick();
        save(form);
        assertEquals("1002,^1003,^1007,", keptResults().getString("answer_id_array"));
    }
}
