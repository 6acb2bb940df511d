package com.zalvovik.hiperwebroutes.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zalvovik.hiperwebroutes.AppTestSupport;
import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.RoutingMainActivity;
import com.zalvovik.hiperwebroutes.inspection.InspectionForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TruckSelectionTest extends AppTestSupport {

    /** Logs in and opens the truck screen the login starts, with the extra action when given. */
    private TruckSelection truckScreen(String user, String password, String action) {
        LoginActivity login = logIn("ZALVO", user, password);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(TruckSelection.class.getName(), next[0].getComponent().getClassName());
        if (action != null) {
            next[0].putExtra("action", action);
        }
        return Robolectric.buildActivity(TruckSelection.class, next[0]).setup().get();
    }

    /** Types the truck number, submits it and returns the next screen's intent. */
    private static Intent submit(TruckSelection screen, String truck) {
        ((EditText) screen.findViewById(R.id.txtTruckID)).setText(truck);
        screen.findViewById(R.id.btnSubmit).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void aSeededTruckIsKeptAndOpensRouteSelection() {
        TruckSelection screen = truckScreen("NCDRIVER", "north1", null);
        Intent next = submit(screen, "T200");

        assertEquals(RouteSelection.class.getName(), next.getComponent().getClassName());
        assertEquals("502", prefs("login_data").getString("truck_asset_id", null));
        assertEquals("T200", prefs("login_data").getString("truck_asset_code", null));
        assertEquals("", prefs("login_data").getString("PRE", null));
        assertEquals("2001", server.last("GetAssets").get("employee_id"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theActionOrTheDashboardChoosesTheNextScreen() {
        Intent inspection = submit(truckScreen("NCDRIVER", "north1", "POST"), "T100");
        assertEquals(InspectionForm.class.getName(), inspection.getComponent().getClassName());
        assertEquals("POST", inspection.getStringExtra("action"));
        assertEquals("ASSET", inspection.getStringExtra("module"));
        assertEquals("501", inspection.getStringExtra("asset_id"));
        assertEquals("T100", inspection.getStringExtra("crew_name"));

        prefs("login_data").edit().clear().commit(); // another user logs in on this device
        Intent dashboard = submit(truckScreen("NPDRIVER", "pick4", null), "T300");
        assertEquals(RoutingMainActivity.class.getName(), dashboard.getComponent().getClassName());
        assertEquals("0", dashboard.getStringExtra("route_id"));
        assertEquals("503", prefs("login_data").getString("truck_asset_id", null));
    }

    @Test
    public void anEmptyOrUnknownTruckNumberIsRefused() {
        TruckSelection screen = truckScreen("NCDRIVER", "north1", null);
        screen.findViewById(R.id.btnSubmit).performClick();
        dialogSaying("You must enter a truck #").dismiss();
        assertNull(server.last("GetAssets"));

        ((EditText) screen.findViewById(R.id.txtTruckID)).setText("T999");
        screen.findViewById(R.id.btnSubmit).performClick();
        dialogSaying("Invalid truck #. Please check with an administrator on the correct Truck # in the system.");
        assertFalse(prefs("login_data").contains("truck_asset_id"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void upSignsOutToTheLoginScreen() {
        TruckSelection screen = truckScreen("NCDRIVER", "north1", null);
        shadowOf(screen).clickMenuItem(android.R.id.home);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(prefs("login_data").getBoolean("loginValid", false));
        assertTrue(prefs("login_data").getAll().isEmpty());
        assertTrue(prefs("membership_data").getAll().isEmpty());
        assertTrue(screen.isFinishing());
    }
}
