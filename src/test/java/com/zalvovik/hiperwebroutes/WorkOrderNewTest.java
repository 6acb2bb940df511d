package com.zalvovik.hiperwebroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.zalvovik.hiperwebroutes.login.LoginActivity;
import com.zalvovik.hiperwebroutes.login.TruckSelection;
import com.zalvovik.hiperwebroutes.utils.RowItemGeneral;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkOrderNewTest extends AppTestSupport {

    /** Logs in as the work crew's driver, takes truck T100 and opens the main screen it leads to. */
    private RoutingMainActivity mainScreen() {
        LoginActivity login = logIn("ZALVO", "WODRIVER", "work5");
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        TruckSelection trucks = Robolectric.buildActivity(TruckSelection.class, next[0]).setup().get();
        ((EditText) trucks.findViewById(R.id.txtTruckID)).setText("T100");
        trucks.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> (next[0] = shadowOf(trucks).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(RoutingMainActivity.class, next[0]).setup().get();
    }

    /** Opens the new work order screen as the drawer starts it and waits for its job types and crews. */
    private static WorkOrderNew newWorkOrder(Intent intent) {
        WorkOrderNew screen = Robolectric.buildActivity(WorkOrderNew.class, intent).setup().get();
        Spinner jobTypes = screen.findViewById(R.id.jobtypeSpinner);
        Spinner crews = screen.findViewById(R.id.crew_spinner);
        waitFor(() -> jobTypes.getCount() == 3 && crews.getCount() == 6);
        return idle(screen);
    }

    /** After a login, the screen with no extras, as the drawer starts it. */
    private WorkOrderNew newWorkOrder() {
        loggedIn("WODRIVER", "work5");
        return newWorkOrder(new Intent(app, WorkOrderNew.class));
    }

    private static void chooseJobType(WorkOrderNew screen) {
        Spinner tasks = screen.findViewById(R.id.taskSpinner);
        ((Spinner) screen.findViewById(R.id.jobtypeSpinner)).setSelection(1);
        waitFor(() -> tasks.getCount() == 3);
        idle(screen);
    }

    private static void create(WorkOrderNew screen, String problem) {
        ((EditText) screen.findViewById(R.id.txtProblem)).setText(problem);
        idle(screen).findViewById(R.id.btn_service_request).performClick();
    }

    @Test
    public void aWorkOrderFromTheDrawerIsKeptAndListedForItsCrew() throws Exception {
        RoutingMainActivity main = mainScreen();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // passes over the PRE inspection the main screen asks for at its start
        }
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_new_work_order, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WorkOrderNew.class.getName(), next.getComponent().getClassName());
        WorkOrderNew screen = newWorkOrder(next);
        Spinner jobTypes = screen.findViewById(R.id.jobtypeSpinner);
        Spinner tasks = screen.findViewById(R.id.taskSpinner);
        Spinner crews = screen.findViewById(R.id.crew_spinner);
        assertEquals("Repairs", jobTypes.getItemAtPosition(1));
        assertEquals("Work crew", crews.getItemAtPosition(5));

        chooseJobType(screen);
        assertEquals("REPAIR", server.last("MemberData").get("member_request_filter"));
        assertEquals("Repair cart", tasks.getItemAtPosition(2));
        tasks.setSelection(2);
        crews.setSelection(5);
        create(screen, "Wheel off cart 4410");

        dialogSaying("Work Order Created Successfully").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idle(screen).isFinishing());
        JSONObject wo = server.find("workorders", "description", "Wheel off cart 4410");
        assertEquals("WO", wo.getString("module"));
        assertEquals("REPAIR_CART", wo.getString("task_code"));
        assertEquals("61", wo.getString("crew_id"));
        assertEquals("A", wo.getString("status_code"));

        main.findViewById(R.id.llWorkList).performClick();
        ListView[] list = new ListView[1];
        waitFor(() -> (list[0] = main.findViewById(android.R.id.list)) != null && list[0].getAdapter() != null);
        assertEquals(3, list[0].getAdapter().getCount());
        assertEquals(wo.getString("wo_id"), ((RowItemGeneral) list[0].getAdapter().getItem(2)).getTitle());
    }

    @Test
    public void aWorkRequestCarriesTheLookedUpAsset() throws Exception {
        WorkOrderNew screen = newWorkOrder();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llAssetInput).getVisibility());
        Spinner groups = screen.findViewById(R.id.taskGroupSpinner);
        waitFor(() -> groups.getCount() == 3);
        assertEquals("Carts", groups.getItemAtPosition(2));

        EditText code = screen.findViewById(R.id.input_asset_code);
        TextView desc = screen.findViewById(R.id.txtAssetDesc);
        code.setText("T200");
        screen.findViewById(R.id.btn_asset_code_lookup).performClick();
        waitFor(() -> "Roll-off 200".equals(desc.getText().toString()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_asset_history).getVisibility());
        code.setText("X999");
        screen.findViewById(R.id.btn_asset_code_lookup).performClick();
        dialogSaying("This asset does not exist or you do not have access to this asset. ").dismiss();

        screen.findViewById(R.id.btnRequest).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.llWorkInfo).getVisibility());
        assertEquals("Create Work Request", ((Button) screen.findViewById(R.id.btn_service_request)).getText().toString());
        create(screen, "Lid missing");

        dialogSaying("Work Request Created Successfully").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(idle(screen).isFinishing());
        JSONObject wr = server.find("workorders", "description", "Lid missing");
        assertEquals("WR", wr.getString("module"));
        assertEquals("T200", wr.getString("asset_code"));
        assertEquals("U", wr.getString("status_code"));
        assertEquals("2005", server.last("CreateWorkOrder").get("UserID"));
    }

    @Test
    public void aMissingJobTypeTaskOrProblemIsRefused() {
        WorkOrderNew screen = newWorkOrder();
        create(screen, "Lid missing");
        dialogSaying("You must select a job type.").dismiss();

        chooseJobType(screen);
        create(screen, "Lid missing");
        dialogSaying("You must select a task.").dismiss();

        ((Spinner) screen.findViewById(R.id.taskSpinner)).setSelection(1);
        create(screen, "");
        dialogSaying("You must enter a problem.").dismiss();
        assertNull(server.last("CreateWorkOrder"));
    }
}
