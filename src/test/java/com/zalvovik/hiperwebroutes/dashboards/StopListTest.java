package com.zalvovik.hiperwebroutes.dashboards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.zalvovik.hiperwebroutes.AppTestSupport;
import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.RoutingMainActivity;
import com.zalvovik.hiperwebroutes.barcode.BarcodeCaptureActivityManualEntry;
import com.zalvovik.hiperwebroutes.imageupload.UploadActivity;
import com.zalvovik.hiperwebroutes.inspection.InspectionForm;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class StopListTest extends AppTestSupport {

    @Test
    public void theStopListShowsTheRouteStopsWithTheirButtonsOrThatNoRouteIsAssigned() throws Exception {
        loggedIn("NCDRIVER", "north1");
        RoutingMainActivity main = mainScreen("101", "21");
        startTrip(main);
        waitFor(() -> stops(main).equals(List.of("Capitol Grocery", "Lincoln Print Shop")));

        View row = ((RecyclerView) main.findViewById(R.id.listView)).getChildAt(0);
        row.findViewById(R.id.btnUpload).performClick();
        Intent upload = shadowOf(main).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("9002", upload.getStringExtra("route_detail_id"));
        assertEquals(trip().getString("trip_id"), upload.getStringExtra("trip_id"));
        assertEquals("TRIP", upload.getStringExtra("module"));
        row.findViewById(R.id.btnDirections).performClick();
        assertEquals("http://maps.google.com/maps?daddr=39.7990,-89.6470", shadowOf(main).getNextStartedActivity().getDataString());

        RoutingMainActivity empty = mainScreen("103", "23");
        startTrip(empty);
        waitFor(() -> stops(empty).equals(List.of("no route is assigned.")));

        // a trip reply that comes after the driver has left the screen is dropped
        CountDownLatch held = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        server.on("GetTrip", r -> {
            held.await(20, TimeUnit.SECONDS);
            answered.set(true);
            return "[{\"trip_id\":\"0\"}]";
        });
        Robolectric.buildActivity(RoutingMainActivity.class, new Intent(app, RoutingMainActivity.class)
                .putExtra("route_id", "101").putExtra("crew_id", "21")).setup().pause().stop().destroy();
        held.countDown();
        waitFor(answered::get);
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void aNewServiceRequestGoesToTheRequestAppWhichMayBeAbsent() throws Exception {
        loggedIn("NCDRIVER", "north1");
        RoutingMainActivity main = mainScreen("101", "21");
        startTrip(main);
        main.findViewById(R.id.btnNewRequest).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals("com.zalvovik.hipertrack.RequestActivity", request.getComponent().getClassName());
        assertEquals("MK7731 SR 16 " + trip().getString("trip_id"), request.getStringExtra("member_key") + " "
                + request.getStringExtra("request_type") + " " + request.getStringExtra("condition_type") + " "
                + request.getStringExtra("trip_id"));

        // on this device the request app is not installed
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.btnNewRequest).performClick();
        assertEquals("The request app is not installed.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theTripRunsToTheLandfillTheTicketAndBackToTheYard() throws Exception {
        loggedIn("NCDRIVER", "north1");
        RoutingMainActivity main = mainScreen("101", "21");
        AlertDialog ticket = onSite(main);
        assertEquals("61", trip().getString("landfill_id"));
        // the truck came to the landfill full
        server.table("trip_details").put(new JSONObject().put("trip_id", trip().getString("trip_id")).put("weight", "12000"));
        long landfillLists = landfillLists();

        ticket.findViewById(R.id.btnUpload).performClick();
        Intent upload = shadowOf(main).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(trip().getString("trip_id"), upload.getStringExtra("trip_id"));
        ticket.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialogSaying("You must enter a ticket number").dismiss();
        assertEquals("OS", trip().getString("status_code"));

        button(main).performClick();
        ticket = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ticket.findViewById(R.id.txtTicketNumber)).setText("T-8812");
        ((EditText) ticket.findViewById(R.id.txtTripTotalNetWeight)).setText("5400");
        ((EditText) ticket.findViewById(R.id.txtTripTotalStops)).setText("2");
        ticket.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Restart (C)".equals(label(main)));
        JSONObject trip = trip();
        assertEquals("T-8812 5400 2", trip.getString("ticket_number") + " " + trip.getString("total_weight") + " " + trip.getString("total_stops"));

        Button yard = main.findViewById(R.id.btnYard);
        yard.performClick();
        waitFor(() -> "RY".equals(status(trip)));
        assertEquals("ARRIVED IN YARD", yard.getText().toString());
        // tipped with the ticket: the load counts from zero and no landfill is asked for
        waitFor(() -> main.findViewById(R.id.txtCurrentWeight).getVisibility() == View.GONE && "Go To Landfill".equals(label(main)));
        shadowOf(main).clearNextStartedActivities();
        yard.performClick();
        waitFor(() -> "SY".equals(status(trip)));
        assertEquals(InspectionForm.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> "START TRIP".equals(label(main)));
        assertEquals(landfillLists, landfillLists());

        // a truck that is full already sends the driver to a landfill
        server.find("members", "member_key", "MK7731").put("load_capacity", "0");
        button(main).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Select a Landfill".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    @Test
    public void actionsSetTheTripStatusFromTheServerList() throws Exception {
        loggedIn("NCDRIVER", "north1");
        RoutingMainActivity main = mainScreen("101", "21");
        startTrip(main);
        main.findViewById(R.id.btnActions).performClick();
        ListView actions = list(waitForDialog("Submit"));
        assertEquals("Fueling", actions.getAdapter().getItem(1));
        shadowOf(actions).performItemClick(1);
        waitFor(() -> "Restart (FUEL)".equals(label(main)));
        assertEquals("FUEL", trip().getString("status_code"));
        assertEquals(View.GONE, main.findViewById(R.id.listView).getVisibility());

        button(main).performClick();
        waitFor(() -> "A".equals(status(trip())) && "Go To Landfill".equals(label(main)));
    }

    @Test
    public void theTicketBarcodeButtonBringsTheTypedCodeIntoTheTicketForm() throws Exception {
        loggedIn("NCDRIVER", "north1");
        RoutingMainActivity main = mainScreen("101", "21");
        AlertDialog ticket = onSite(main);
        ticket.findViewById(R.id.btnBarcode).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(BarcodeCaptureActivityManualEntry.class.getName(), scan.getComponent().getClassName());

        BarcodeCaptureActivityManualEntry entry = Robolectric.buildActivity(BarcodeCaptureActivityManualEntry.class, scan).setup().get();
        ((EditText) entry.findViewById(R.id.txtBarcode)).setText("SWA-4471");
        entry.findViewById(R.id.btnDone).performClick();
        assertEquals(CommonStatusCodes.SUCCESS, shadowOf(entry).getResultCode());
        shadowOf(main).receiveResult(scan, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());

        AlertDialog filled = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(filled != ticket && filled.isShowing());
        assertEquals("SWA-4471", ((EditText) filled.findViewById(R.id.txtTicketNumber)).getText().toString());
    }

    /** How many landfill lists have been shown. */
    private static long landfillLists() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "Select a Landfill".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count();
    }

    /** Starts a trip, picks the first landfill and taps on site; returns the ticket form shown. */
    private AlertDialog onSite(RoutingMainActivity main) throws Exception {
        startTrip(main);
        button(main).performClick();
        shadowOf(list(waitForDialog("Select a Landfill"))).performItemClick(0);
        waitFor(() -> "TAP when On Site".equals(label(main)) && "IR".equals(status(trip())));
        button(main).performClick();
        waitFor(() -> "OS".equals(status(trip())) && ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtTicketNumber) != null);
        assertEquals("Enter SWA Ticket Number", label(main));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void startTrip(RoutingMainActivity main) {
        button(main).performClick();
        waitFor(() -> "Go To Landfill".equals(label(main)) && main.findViewById(R.id.listView).getVisibility() == View.VISIBLE);
    }

    public static Button button(RoutingMainActivity main) {
        return main.findViewById(R.id.btnStartStop);
    }

    public static String label(RoutingMainActivity main) {
        return button(main).getText().toString();
    }

    /** The facility names the stop list shows. */
    public static List<String> stops(RoutingMainActivity main) {
        RecyclerView list = main.findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtFacilityName)).getText().toString());
        }
        return names;
    }

    /** The user's newest trip on the server. */
    JSONObject trip() {
        try {
            return server.table("trips").getJSONObject(server.table("trips").length() - 1);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    static String status(JSONObject trip) {
        return trip.optString("status_code");
    }

    public static AlertDialog waitForDialog(String title) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static ListView list(AlertDialog dialog) {
        return (ListView) shadowOf(dialog).getView();
    }
}
