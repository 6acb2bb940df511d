package com.zalvovik.hiperwebroutes.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvovik.hiperwebroutes.AppTestSupport;
import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.RoutingMainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteSelectionTest extends AppTestSupport {

    private static Intent next(android.app.Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs in, picks truck T100 and opens the route screen the truck screen starts, with its list loaded. */
    private RouteSelection routeScreen() {
        Intent truck = next(logIn("ZALVO", "NCDRIVER", "north1"));
        TruckSelection truckScreen = Robolectric.buildActivity(TruckSelection.class, truck).setup().get();
        ((EditText) truckScreen.findViewById(R.id.txtTruckID)).setText("T100");
        truckScreen.findViewById(R.id.btnSubmit).performClick();
        return openRoutes(next(truckScreen));
    }

    private static RouteSelection openRoutes(Intent intent) {
        assertEquals(RouteSelection.class.getName(), intent.getComponent().getClassName());
        RouteSelection screen = Robolectric.buildActivity(RouteSelection.class, intent).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
        return screen;
    }

    /** Taps the row that shows the route code. */
    private static void tap(RouteSelection screen, String code) {
        ListView list = screen.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (code.equals(((TextView) list.getChildAt(i).findViewById(R.id.txtCrewCode)).getText().toString())) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no route " + code);
    }

    private void assertOpensRoute(RouteSelection screen, String routeID, String crewID, String code) {
        Intent main = next(screen);
        assertEquals(RoutingMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(routeID, main.getStringExtra("route_id"));
        assertEquals(crewID, main.getStringExtra("crew_id"));
        assertEquals(crewID, prefs("login_data").getString("crew_id", null));
        assertEquals(code, prefs("login_data").getString("crew_code", null));
        assertTrue(screen.isFinishing());
    }

    private int openStops(String routeID) throws JSONException {
        int open = 0;
        JSONArray stops = server.table("stops");
        for (int i = 0; i < stops.length(); i++) {
            open += routeID.equals(stops.getJSONObject(i).getString("route_id")) && stops.getJSONObject(i).getString("status").isEmpty() ? 1 : 0;
        }
        return open;
    }

    @Test
    public void theDashboardsRoutesAreListedAndAChosenRouteOpensTheMainScreen() {
        RouteSelection screen = routeScreen();
        ListView list = screen.findViewById(android.R.id.list);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.append(((TextView) list.getChildAt(i).findViewById(R.id.txtCrewName)).getText()).append(" ")
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.txtCrewCode)).getText()).append("; ");
        }
        assertEquals("North Commercial NC-01; Downtown Commercial NC-02; Industrial Park NC-03; ", shown.toString());

        tap(screen, "NC-02");
        assertOpensRoute(screen, "102", "22", "NC-02");
        assertEquals("102", server.last("CheckOpenRoute").query.get("route_id"));
    }

    @Test
    public void aRouteWithOpenStopsIsFinishedOrStartedAnew() throws Exception {
        RouteSelection screen = routeScreen();
        tap(screen, "NC-01");
        AlertDialog ask = dialogSaying("Do you want to finish your stops or start a new route?");
        assertEquals("Finish Open Route", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertOpensRoute(screen, "101", "21", "NC-01");
        assertEquals(2, openStops("101"));

        // the drawer's Route Selection opens the list again
        RouteSelection again = openRoutes(new Intent(app, RouteSelection.class));
        tap(again, "NC-01");
        AlertDialog askAgain = dialogSaying("Do you want to finish your stops or start a new route?");
        assertEquals("Start New Route", askAgain.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        askAgain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertOpensRoute(again, "101", "21", "NC-01");
        assertEquals("101", server.last("DeleteOpenStops").get("route_id"));
        assertEquals(0, openStops("101"));
    }

    @Test
    public void skipOpensTheDeliveryDashboard() {
        RouteSelection screen = routeScreen();
        Button skip = screen.findViewById(R.id.btnSkip);
        assertEquals("GO TO DELIVERY DASHBOARD", skip.getText().toString());
        skip.performClick();

        Intent main = next(screen);
        assertEquals(RoutingMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("0", main.getStringExtra("route_id"));
        assertEquals("0", main.getStringExtra("crew_id"));
        assertEquals("DELIVERY", prefs("login_data").getString("CURRENT_DASHBOARD", null));
    }
}
