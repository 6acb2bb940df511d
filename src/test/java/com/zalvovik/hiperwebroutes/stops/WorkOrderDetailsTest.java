package com.zalvovik.hiperwebroutes.stops;

import static com.zalvovik.hiperwebroutes.dashboards.StopListTest.startTrip;
import static com.zalvovik.hiperwebroutes.dashboards.StopListTest.waitForDialog;
import static com.zalvovik.hiperwebroutes.dashboards.WorkListTest.list;
import static com.zalvovik.hiperwebroutes.dashboards.WorkListTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvovik.hiperwebroutes.AppTestSupport;
import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.RoutingMainActivity;
import com.zalvovik.hiperwebroutes.hwmPopupWebView;
import com.zalvovik.hiperwebroutes.imageupload.UploadActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class WorkOrderDetailsTest extends AppTestSupport {

    @Test
    public void detailsShowTheWorkOrderAndCompleteClosesItOnTheServer() throws Exception {
        loggedIn("NCDRIVER", "north1");
        RoutingMainActivity main = mainScreen("101", "21");
        startTrip(main);
        main.findViewById(R.id.llWorkList).performClick();
        waitFor(() -> titles(main).equals(List.of("5001CM", "5002WO")));
        list(main).getChildAt(0).findViewById(R.id.iconDetails).performClick();
        waitFor(() -> fragment(main, hwWorkOrderDetailsFragment.class) != null
                && "5001".equals(text(fragment(main, hwWorkOrderDetailsFragment.class).getView(), R.id.txtWorkOrderNumber)));
        View details = fragment(main, hwWorkOrderDetailsFragment.class).getView();
        assertEquals("Lid hinge broken on C-701", text(details, R.id.txtWorkOrderNotes));
        assertEquals("Repair container lid", text(details, R.id.txtTaskDesc));
        assertEquals("8 yd front load", text(details, R.id.txtAddress));

        details.findViewById(R.id.btnDirections).performClick();
        assertEquals("http://maps.google.com/maps?daddr=39.8012,-89.6440", shadowOf(main).getNextStartedActivity().getDataString());
        details.findViewById(R.id.btnUpload).performClick();
        Intent upload = shadowOf(main).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("5001 WO", upload.getStringExtra("wosoid") + " " + upload.getStringExtra("module"));
        details.findViewById(R.id.btnCustomerInfo).performClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(hwmPopupWebView.class.getName(), info.getComponent().getClassName());
        assertEquals(server.baseUrl() + "hwmCMMS/customerDetails.asp?mbrID=101&empID=2001&soID=&module=WO",
                info.getStringExtra("requested_job_cost_url"));

        ((TextView) details.findViewById(R.id.edComments)).setText("new hinge fitted");
        details.findViewById(R.id.btnStopCompleted).performClick();
        AlertDialog conditions = waitForDialog("Select Conditions and Complete");
        assertEquals("5001", server.last("MemberDataA").get("rec_id"));
        ListView rows = conditions.findViewById(R.id.listView1);
        waitFor(() -> rows.getChildCount() == 3);
        rows.getChildAt(0).findViewById(R.id.checkBox1).performClick();
        conditions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> titles(main).equals(List.of("5002WO")));
        JSONObject wo = server.find("workorders", "wo_id", "5001");
        assertEquals("CP BLK new hinge fitted", wo.getString("status_code") + " " + wo.getString("conditions_list") + " " + wo.getString("comments"));
        assertEquals("5001", server.last("AddUpdateTripDetail").get("wo_id"));
        assertNull(fragment(main, hwWorkOrderDetailsFragment.class));

        // a service order's Customer Info shows the order's customer
        list(main).getChildAt(0).findViewById(R.id.iconDetails).performClick();
        waitFor(() -> fragment(main, hwWorkOrderDetailsFragment.class) != null
                && "5002".equals(text(fragment(main, hwWorkOrderDetailsFragment.class).getView(), R.id.txtWorkOrderNumber)));
        fragment(main, hwWorkOrderDetailsFragment.class).getView().findViewById(R.id.btnCustomerInfo).performClick();
        String customer = page(shadowOf(main).getNextStartedActivity().getStringExtra("requested_job_cost_url"));
        assertTrue(customer, customer.contains("Customer of service order 5002") && customer.contains("<td>77 Walnut St</td>"));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
