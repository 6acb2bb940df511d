package com.zalvovik.hiperwebroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.zalvovik.hiperwebroutes.dashboards.hwListFragment_native;
import com.zalvovik.hiperwebroutes.dashboards.hwMapCustomerFragment;
import com.zalvovik.hiperwebroutes.dashboards.hwMapFragment;
import com.zalvovik.hiperwebroutes.dashboards.hwMapWorkOrderFragment;
import com.zalvovik.hiperwebroutes.dashboards.hwPickupFragment;
import com.zalvovik.hiperwebroutes.dashboards.hwStopListFragment;
import com.zalvovik.hiperwebroutes.inspection.InspectionForm;
import com.zalvovik.hiperwebroutes.login.LoginActivity;
import com.zalvovik.hiperwebroutes.login.RouteSelection;
import com.zalvovik.hiperwebroutes.utils.UpdateLocation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoutingMainActivityTest extends AppTestSupport {

    /**
     * Logs the user in, keeps truck T100 as TruckSelection does and the route's crew as
     * RouteSelection does, and opens the main screen the way they open it.
     */
    private RoutingMainActivity mainScreen(String user, String password, String routeID, String crewID, String crewCode) {
        loggedIn(user, password);
        prefs("login_data").edit().putString("PRE", "").putString("truck_asset_id", "501")
                .putString("truck_asset_code", "T100").putString("truck_asset_desc", "T100").commit();
        Intent intent = new Intent(app, RoutingMainActivity.class).putExtra("route_id", routeID);
        if (crewID != null) {
            prefs("login_data").edit().putString("crew_id", crewID).putString("crew_code", crewCode).commit();
            intent.putExtra("crew_id", crewID);
        }
        return idle(Robolectric.buildActivity(RoutingMainActivity.class, intent).setup().get());
    }

    /** The fragments shown in the container, in the order they were added. */
    private static List<Class<?>> shown(RoutingMainActivity main) {
        idle(main);
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.container && !f.isHidden()) {
                shown.add(f.getClass());
            }
        }
        return shown;
    }

    private static Class<?> onTop(RoutingMainActivity main) {
        List<Class<?>> shown = shown(main);
        return shown.get(shown.size() - 1);
    }

    private static String title(RoutingMainActivity main) {
        return String.valueOf(main.getSupportActionBar().getTitle());
    }

    /** Taps a drawer item the user can see. */
    private static void drawer(RoutingMainActivity main, int id) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        MenuItem item = nav.getMenu().findItem(id);
        assertTrue(String.valueOf(item.getTitle()), item.isVisible());
        nav.getMenu().performIdentifierAction(id, 0);
        idle(main);
    }

    @Test
    public void eachDashboardOpensItsScreenWithItsTitleAndAsksForThePreInspection() {
        Object[][] users = {
                {"NCDRIVER", "north1", "101", "21", "NC-01", "COMMERCIAL STOPS", hwStopListFragment.class},
                {"NBDRIVER", "bulk2", "201", "31", "NB-01", "BULK YARD", hwMapCustomerFragment.class},
                {"NRDRIVER", "resi3", "301", "41", "NR-01", "RESIDENTIAL", hwMapCustomerFragment.class},
                {"NPDRIVER", "pick4", "0", null, null, "SPECIAL PICKUPS", hwPickupFragment.class},
                {"WODRIVER", "work5", "0", null, null, "DELIVERY/WORK", hwMapWorkOrderFragment.class}};
        for (Object[] u : users) {
            // the previous user has signed out
            prefs("login_data").edit().clear().commit();
            prefs("membership_data").edit().clear().commit();
            RoutingMainActivity main = mainScreen((String) u[0], (String) u[1], (String) u[2], (String) u[3], (String) u[4]);
            assertEquals((String) u[0], u[5], title(main));
            assertEquals((String) u[0], Arrays.asList((Class<?>) u[6]), shown(main));
            Intent asked = shadowOf(main).getNextStartedActivity();
            assertEquals(InspectionForm.class.getName(), asked.getComponent().getClassName());
            assertEquals("PRE", asked.getStringExtra("action"));
            assertEquals("T100", asked.getStringExtra("asset_code"));
        }
    }

    @Test
    public void tabsShowTheirContentAndHideTheOthers() {
        RoutingMainActivity main = mainScreen("NCDRIVER", "north1", "101", "21", "NC-01");
        main.findViewById(R.id.llMap).performClick();
        assertEquals(Arrays.asList(hwMapFragment.class), shown(main));
        assertEquals("Map", title(main));
        main.findViewById(R.id.llWorkList).performClick();
        assertEquals(Arrays.asList(hwListFragment_native.class), shown(main));
        assertEquals("Work List", title(main));
        // the drawer's Dashboard puts back the stop list that the tabs hid
        drawer(main, R.id.nav_dashboard);
        assertEquals(Arrays.asList(hwStopListFragment.class), shown(main));
        main.findViewById(R.id.llStopList).performClick();
        assertEquals(Arrays.asList(hwStopListFragment.class), shown(main));
        assertEquals("Stop List", title(main));

        // a map the drawer opened is hidden by the Work List tab too, and the Map tab opens that kind again
        drawer(main, R.id.nav_delivery);
        main.findViewById(R.id.llWorkList).performClick();
        assertEquals(Arrays.asList(hwListFragment_native.class), shown(main));
        main.findViewById(R.id.llMap).performClick();
        assertEquals(Arrays.asList(hwMapWorkOrderFragment.class), shown(main));
        assertEquals("DELIVERY/WORK", title(main));
        // the Map tab brings back the map it opened before, not one more copy
        main.findViewById(R.id.llWorkList).performClick();
        main.findViewById(R.id.llMap).performClick();
        assertEquals(Arrays.asList(hwMapWorkOrderFragment.class), shown(main));
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof hwMapWorkOrderFragment).count());
    }

    @Test
    public void drawerItemsOpenWhatTheyName() {
        RoutingMainActivity main = mainScreen("WODRIVER", "work5", "0", null, null);
        shadowOf(main).getNextStartedActivity();  // the day's PRE inspection

        drawer(main, R.id.nav_delivery);
        assertEquals(hwMapWorkOrderFragment.class, onTop(main));
        assertEquals("DELIVERY/WORK", title(main));
        drawer(main, R.id.nav_pickup);
        assertEquals(hwPickupFragment.class, onTop(main));
        assertEquals("SPECIAL PICKUPS", title(main));
        drawer(main, R.id.nav_dashboard);
        assertEquals(hwMapWorkOrderFragment.class, onTop(main));
        assertEquals("", prefs("login_data").getString("CURRENT_DASHBOARD", null));

        drawer(main, R.id.nav_route_selection);
        assertEquals(RouteSelection.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        for (String action : new String[]{"PRE", "POST"}) {
            drawer(main, "PRE".equals(action) ? R.id.nav_pre_inspection : R.id.nav_post_inspection);
            Intent inspection = shadowOf(main).getNextStartedActivity();
            assertEquals(InspectionForm.class.getName(), inspection.getComponent().getClassName());
            assertEquals(action, inspection.getStringExtra("action"));
            assertEquals("501", inspection.getStringExtra("asset_id"));
        }
    }

    @Test
    public void tripHistoryShowsTheTrucksTripsAndItsStopsCustomers() throws Exception {
        RoutingMainActivity main = mainScreen("NCDRIVER", "north1", "101", "21", "NC-01");
        shadowOf(main).getNextStartedActivity();  // the day's PRE inspection
        drawer(main, R.id.nav_trip_history);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(hwmPopupWebView.class.getName(), opened.getComponent().getClassName());

        hwmPopupWebView popup = Robolectric.buildActivity(hwmPopupWebView.class, opened).setup().get();
        WebView web = popup.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        String login = "&mi=101&ei=2001&en=Nora Carter";
        assertEquals(server.baseUrl() + "hwmAsset/hwm_asset_view.asp?assetcode=T100" + login + "&uID=NCDRIVER&ec=NCDRIVER", url);
        String trips = page(url);
        assertTrue(trips, trips.contains("<td>7001</td>") && trips.contains("TK-5521") && trips.contains("Sangamon Valley Landfill"));

        // the stop's link opens its customer, with the login parameters added
        String link = server.baseUrl() + "hwmCMMS/customerDetails.asp?route_detail_id=9001";
        assertTrue(trips, trips.contains("href=\"../hwmCMMS/customerDetails.asp?route_detail_id=9001\">Main Street Diner"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        assertEquals(link + login + "&ec=NCDRIVER&uID=NCDRIVER", shadowOf(web).getLastLoadedUrl());
        String customer = page(shadowOf(web).getLastLoadedUrl());
        assertTrue(customer, customer.contains("Main Street Diner") && customer.contains("120 N Main St") && customer.contains("CF701"));

        // a load error shows the app's own no-connection page
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", link);
        assertEquals("file:///android_asset/NoInternetConnection.htm", shadowOf(web).getLastLoadedUrl());
        app.getAssets().open("NoInternetConnection.htm").close();
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToTheLoginScreen() {
        RoutingMainActivity main = mainScreen("NCDRIVER", "north1", "101", "21", "NC-01");
        shadowOf(main).getNextStartedActivity();  // the day's PRE inspection
        drawer(main, R.id.nav_logout);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(main.isFinishing());
        assertFalse(prefs("login_data").getBoolean("loginValid", false));
        assertNull(prefs("login_data").getString("truck_asset_id", null));
        assertNull(prefs("membership_data").getString("member_url", null));
        assertEquals(UpdateLocation.class.getName(), shadowOf((Application) app).getNextStoppedService().getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        idle(login);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void theAlarmStartsTrackingAndANewPositionReachesTheServer() throws Exception {
        mainScreen("NCDRIVER", "north1", "101", "21", "NC-01");
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(2000, alarm.interval);
        alarm.operation.send();
        waitFor(() -> shadowOf((Application) app).peekNextStartedService() != null);
        Intent started = shadowOf((Application) app).getNextStartedService();
        assertEquals(UpdateLocation.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(UpdateLocation.class, started).create().startCommand(0, 1);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.7951);
        fix.setLongitude(-89.6462);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        waitFor(() -> server.data.optJSONArray("positions").length() > 0);

        JSONObject position = server.table("positions").getJSONObject(0);
        assertEquals("MK7731", position.getString("member_key"));
        assertEquals("NCDRIVER", position.getString("user_code"));
        assertEquals("39.7951", position.getString("Latitude"));
        assertEquals("-89.6462", position.getString("Longitude"));
        assertEquals("UPDATE_COORDINATES_CREW", position.getString("rec_source"));
        assertEquals("21", position.getString("rec_source_ref_no"));
        assertEquals("NC-01", position.getString("crew_id"));

        // a move due east or west is sent too, at the next update
        fix.setLongitude(-89.6405);
        fix.setElapsedRealtimeNanos(fix.getElapsedRealtimeNanos() + Duration.ofMinutes(2).toNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        waitFor(() -> server.data.optJSONArray("positions").length() > 1);
        assertEquals("39.7951 -89.6405", server.table("positions").getJSONObject(1).getString("Latitude") + " "
                + server.table("positions").getJSONObject(1).getString("Longitude"));
    }
}
