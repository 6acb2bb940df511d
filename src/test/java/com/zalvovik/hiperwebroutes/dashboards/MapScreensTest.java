package com.zalvovik.hiperwebroutes.dashboards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;
import com.zalvovik.hiperwebroutes.AppTestSupport;
import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.RoutingMainActivity;
import com.zalvovik.hiperwebroutes.inspection.InspectionForm;
import com.zalvovik.hiperwebroutes.stops.hwCustomerStopFragment;
import com.zalvovik.hiperwebroutes.stops.hwWorkOrderDetailsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

/** The four map screens (jobs 11 from the maps, 20, 21, 22) on the Play services stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest extends AppTestSupport {

    /** Logs in, keeps the truck and route as TruckSelection and RouteSelection do, and opens the main screen. */
    private RoutingMainActivity mainScreen(String user, String password, String routeID, String crewID, String... deniedLater) {
        loggedIn(user, password);
        prefs("login_data").edit().putString("PRE", "YES").putString("truck_asset_id", "501")
                .putString("truck_asset_code", "T100").putString("truck_asset_desc", "T100")
                .putString("crew_id", crewID == null ? "" : crewID).commit();
        Intent intent = new Intent(app, RoutingMainActivity.class);
        Bundle extras = new Bundle();
        extras.putString("route_id", routeID);
        if (crewID != null) {
            extras.putString("crew_id", crewID);
        }
        ActivityController<RoutingMainActivity> screen = Robolectric.buildActivity(RoutingMainActivity.class, intent.putExtras(extras)).create();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(deniedLater);
        return screen.start().postCreate(null).resume().visible().get();
    }

    private static <T extends Fragment> T shown(RoutingMainActivity main, Class<T> type) {
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static Button button(Fragment map, int id, String text) {
        Button button = map.getView().findViewById(id);
        waitFor(() -> text.equals(button.getText().toString()) && button.getVisibility() == View.VISIBLE);
        return button;
    }

    /** The showing dialog whose own view holds the view with that id (View.NO_ID: whose view is a list, the landfill list). */
    private static AlertDialog dialogWith(int viewID) {
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // a task's progress dialog, still up, has a view with no id too
                if (d.isShowing() && d instanceof AlertDialog && shadowOf((AlertDialog) d).getView() != null
                        && (viewID == View.NO_ID ? shadowOf((AlertDialog) d).getView() instanceof ListView
                        : shadowOf((AlertDialog) d).getView().findViewById(viewID) != null)) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void routeMapRunsATrip() throws Exception {
        RoutingMainActivity main = mainScreen("NCDRIVER", "north1", "101", "21");
        main.findViewById(R.id.llMap).performClick();
        hwMapFragment map = shown(main, hwMapFragment.class);

        button(map, R.id.btnStartStop, "START TRIP").performClick();
        waitFor(() -> server.last("CheckTripWeight") != null);
        Button startStop = button(map, R.id.btnStartStop, "Go To Landfill");
        JSONObject trip = server.table("trips").getJSONObject(server.table("trips").length() - 1);
        assertEquals(trip.getString("trip_id"), prefs("login_data").getString("global_trip_id", null));
        assertEquals("101", trip.getString("route_id"));
        assertEquals("A", trip.getString("status_code"));

        startStop.performClick();
        AlertDialog landfills = dialogWith(View.NO_ID);
        ListView rows = (ListView) shadowOf(landfills).getView();
        assertEquals("Wait Time:15 min at Sangamon Valley Landfill", rows.getAdapter().getItem(0));
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        button(map, R.id.btnStartStop, "TAP when On Site").performClick();
        AlertDialog ticket = dialogWith(R.id.txtTicketNumber);
        ((EditText) ticket.findViewById(R.id.txtTicketNumber)).setText("T-88");
        ((EditText) ticket.findViewById(R.id.txtTripTotalNetWeight)).setText("5400");
        ((EditText) ticket.findViewById(R.id.txtTripTotalStops)).setText("2");
        ticket.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "C".equals(trip.optString("status_code")));
        assertEquals("61", trip.getString("landfill_id"));
        assertEquals("T-88", trip.getString("ticket_number"));
        assertEquals("5400", trip.getString("total_weight"));
        assertEquals("2", trip.getString("total_stops"));

        button(map, R.id.btnYard, "RETURN TO YARD").performClick();
        button(map, R.id.btnYard, "ARRIVED IN YARD");
        waitFor(() -> "RY".equals(trip.optString("status_code")));
        map.getView().findViewById(R.id.btnYard).performClick();
        waitFor(() -> "SY".equals(trip.optString("status_code")));
        Intent post = shadowOf(main).getNextStartedActivity();
        while (post != null && !InspectionForm.class.getName().equals(post.getComponent().getClassName())) {
            post = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("POST", post.getStringExtra("action"));
        button(map, R.id.btnStartStop, "START TRIP");
    }

    /** The map a map screen draws on (the stand-in hands out the fragment's one map). */
    private static GoogleMap googleMap(SupportMapFragment fragment) {
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    private static Marker markerAt(GoogleMap map, String latitude, String longitude) {
        for (Marker m : map.getMarkers()) {
            if (m.getPosition().latitude == Double.parseDouble(latitude) && m.getPosition().longitude == Double.parseDouble(longitude)) {
                return m;
            }
        }
        return null;
    }

    private static int count(List<StubServer.Request> received, String endpoint) {
        int n = 0;
        for (StubServer.Request r : received) {
            n += endpoint.equals(r.endpoint) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void routeMapShowsStopsAndWorkOrdersAsMarkers() throws Exception {
        server.table("trips").put(new JSONObject().put("trip_id", "700").put("member_key", "MK7731").put("user_code", "NCDRIVER")
                .put("route_id", "101").put("mode", "").put("status_code", "IR").put("landfill_id", "61")
                .put("ticket_number", "").put("total_weight", "").put("total_stops", ""));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.80);
        here.setLongitude(-89.65);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        RoutingMainActivity main = mainScreen("NCDRIVER", "north1", "101", "21");
        waitFor(() -> "700".equals(prefs("login_data").getString("global_trip_id", null)));
        server.received.clear();

        main.findViewById(R.id.llMap).performClick();
        hwMapFragment fragment = shown(main, hwMapFragment.class);
        button(fragment, R.id.btnStartStop, "TAP when On Site");
        GoogleMap map = googleMap(fragment);
        waitFor(() -> map.getMarkers().size() >= 4);
        assertEquals(1, count(server.received, "GetTrip"));
        assertEquals(4, map.getMarkers().size());
        assertNotNull(markerAt(map, "39.7990", "-89.6470"));  // stop 9002
        assertNotNull(markerAt(map, "39.7975", "-89.6510"));  // stop 9003
        assertNotNull(markerAt(map, "39.7890", "-89.6620"));  // work order 5002

        map.clickMarker(markerAt(map, "39.8012", "-89.6440"));  // work order 5001
        hwWorkOrderDetailsFragment details = shown(main, hwWorkOrderDetailsFragment.class);
        assertEquals("5001", details.getArguments().getString("wo_id"));
        assertEquals("WO", details.getArguments().getString("action"));

        // completed with a weight: the load goes on the open trip and the order's marker leaves the map
        ((EditText) details.getView().findViewById(R.id.edLoadWeight)).setText("350");
        details.getView().findViewById(R.id.btnStopCompleted).performClick();
        AlertDialog conditions = dialogWith(R.id.listView1);
        ListView rows = conditions.findViewById(R.id.listView1);
        waitFor(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).findViewById(R.id.checkBox1).performClick();
        conditions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> map.getMarkers().size() == 3 && markerAt(map, "39.8012", "-89.6440") == null);
        assertEquals("700 350", server.last("AddUpdateTripDetail").get("trip_id") + " " + server.last("AddUpdateTripDetail").get("weight"));

        fragment.getView().findViewById(R.id.mapLayers).performClick();
        AlertDialog types = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, types.getListView().getCheckedItemPosition());  // Hybrid, as the map starts
    }

    @Test
    public void pickupMapRunsTheTripWithLandfillMarkersAndSendsPositions() throws Exception {
        RoutingMainActivity main = mainScreen("NPDRIVER", "pick4", "0", null);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_pickup, 0);
        hwPickupFragment pickup = shown(main, hwPickupFragment.class);
        int trips = server.table("trips").length();  // before the click: CreateTrip may be answered at once
        button(pickup, R.id.btnStartStop, "START TRIP").performClick();
        waitFor(() -> server.data.optJSONArray("trips").length() == trips + 1);
        JSONObject trip = server.table("trips").getJSONObject(trips);
        waitFor(() -> trip.optString("trip_id").equals(prefs("login_data").getString("global_trip_id", null)));
        assertEquals("PICKUP", trip.getString("mode"));
        GoogleMap map = googleMap(pickup);
        waitFor(() -> markerAt(map, "39.8420", "-89.5800") != null && markerAt(map, "39.7300", "-89.6600") != null
                && markerAt(map, "39.7750", "-89.6300") != null);  // both landfills and work order 5004

        map.clickMarker(markerAt(map, "39.7750", "-89.6300"));
        hwWorkOrderDetailsFragment details = shown(main, hwWorkOrderDetailsFragment.class);
        assertEquals("5004", details.getArguments().getString("wo_id"));
        assertEquals(trip.getString("trip_id"), details.getArguments().getString("trip_id"));
        main.getSupportFragmentManager().popBackStackImmediate();

        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(39.7761);
        moved.setLongitude(-89.6312);
        moved.setAccuracy(10);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
        waitFor(() -> server.data.optJSONArray("positions").length() > 0);
        JSONObject position = server.table("positions").getJSONObject(0);
        assertEquals("39.7761", position.getString("Latitude"));
        assertEquals(trip.getString("trip_id"), position.getString("DeviceID"));

        button(pickup, R.id.btnStartStop, "Go To Landfill").performClick();
        ((ListView) shadowOf(dialogWith(View.NO_ID)).getView()).performItemClick(null, 1, 1);
        button(pickup, R.id.btnStartStop, "TAP when On Site").performClick();
        AlertDialog ticket = dialogWith(R.id.txtTicketNumber);
        ((EditText) ticket.findViewById(R.id.txtTicketNumber)).setText("P-12");
        ((EditText) ticket.findViewById(R.id.txtTripTotalNetWeight)).setText("900");
        ((EditText) ticket.findViewById(R.id.txtTripTotalStops)).setText("3");
        ticket.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "C".equals(trip.optString("status_code")));
        assertEquals("62", trip.getString("landfill_id"));
        assertEquals("900", trip.getString("total_weight"));
        assertEquals("3", trip.getString("total_stops"));
        button(pickup, R.id.btnYard, "RETURN TO YARD").performClick();
        waitFor(() -> "RY".equals(trip.optString("status_code")));
        button(pickup, R.id.btnYard, "ARRIVED IN YARD").performClick();
        waitFor(() -> "SY".equals(trip.optString("status_code")));
        button(pickup, R.id.btnStartStop, "START TRIP");
    }

    @Test
    public void workOrderMapShowsTheCrewsWorkOrders() throws Exception {
        server.find("workorders", "wo_id", "5005").put("rec_status", "H");  // a status with no icon of its own
        RoutingMainActivity main = mainScreen("WODRIVER", "work5", "0", null, Manifest.permission.ACCESS_FINE_LOCATION);
        hwMapWorkOrderFragment workMap = shown(main, hwMapWorkOrderFragment.class);
        GoogleMap map = googleMap(workMap);
        waitFor(() -> map.getMarkers().size() == 2);  // work orders 5005 and 5010
        map.clickMarker(markerAt(map, "39.7702", "-89.6806"));  // work order 5005
        hwWorkOrderDetailsFragment details = shown(main, hwWorkOrderDetailsFragment.class);
        assertEquals("5005", details.getArguments().getString("wo_id"));
        assertEquals("39.7702", details.getArguments().getString("latitude"));

        // the map asks for the location access turned off after the start; the grant turns its my-location on and adds no map
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(map.isMyLocationEnabled());
        int maps = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            maps += f instanceof SupportMapFragment ? 1 : 0;
        }
        assertEquals(1, maps);

        main.getSupportFragmentManager().popBackStackImmediate();
        workMap.getView().findViewById(R.id.mapLayers).performClick();
        assertEquals(2, ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().getCheckedItemPosition());
    }

    @Test
    public void aBulkYardUserGetsTheCustomerMap() throws Exception {
        server.table("trips").put(new JSONObject().put("trip_id", "800").put("member_key", "MK7731").put("user_code", "NBDRIVER")
                .put("route_id", "0").put("mode", "PICKUP").put("status_code", "A").put("landfill_id", "")
                .put("ticket_number", "").put("total_weight", "").put("total_stops", ""));
        RoutingMainActivity main = mainScreen("NBDRIVER", "bulk2", "201", "31");
        hwMapCustomerFragment customerMap = shown(main, hwMapCustomerFragment.class);
        button(customerMap, R.id.btnStartStop, "Go To Landfill");
        GoogleMap map = googleMap(customerMap);
        waitFor(() -> markerAt(map, "39.7815", "-89.6110") != null);  // request 5006
        map.clickMarker(markerAt(map, "39.7815", "-89.6110"));
        hwCustomerStopFragment stop = shown(main, hwCustomerStopFragment.class);
        assertEquals("5006", stop.getArguments().getString("wo_id"));
        assertEquals("800", stop.getArguments().getString("trip_id"));
        main.getSupportFragmentManager().popBackStackImmediate();

        // the chosen route's open customer stops, numbered; a tap opens that stop
        waitFor(() -> markerAt(map, "39.7820", "-89.6100") != null && markerAt(map, "39.7826", "-89.6094") != null);
        map.clickMarker(markerAt(map, "39.7826", "-89.6094"));  // the Patel residence, stop 2 of route 201
        waitFor(() -> fragment(main, hwCustomerStopFragment.class) != null && "91 Oak Ridge Rd".equals(
                ((TextView) fragment(main, hwCustomerStopFragment.class).getView().findViewById(R.id.txtFacilityAddress)).getText().toString()));
        stop = fragment(main, hwCustomerStopFragment.class);
        assertEquals("Cart 3310", ((TextView) stop.getView().findViewById(R.id.txtCartList)).getText().toString());
        assertEquals("201", server.find("stops", "route_detail_id", stop.getArguments().getString("route_detail_id")).getString("route_id"));
    }
}
