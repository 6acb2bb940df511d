package com.zalvovik.hiperwebroutes.stops;

import static com.zalvovik.hiperwebroutes.dashboards.StopListTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.zalvovik.hiperwebroutes.AppTestSupport;
import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.RoutingMainActivity;
import com.zalvovik.hiperwebroutes.dashboards.hwMapWorkOrderFragment;
import com.zalvovik.hiperwebroutes.hwmPopupWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerStopTest extends AppTestSupport {

    @Test
    public void aRequestMarkerOpensTheCustomerStopWhichCompletesWithConditions() throws Exception {
        loggedIn("WODRIVER", "work5");
        RoutingMainActivity main = mainScreen("0", "0");
        waitFor(() -> fragment(main, hwMapWorkOrderFragment.class) != null);
        GoogleMap[] map = new GoogleMap[1];
        fragment(main, hwMapWorkOrderFragment.class).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 2);
        for (Marker marker : map[0].getMarkers()) {
            if ("Extra cart pickup".equals(marker.getTitle())) {
                map[0].clickMarker(marker);
            }
        }
        waitFor(() -> fragment(main, hwCustomerStopFragment.class) != null
                && "16 Elm St".equals(text(fragment(main, hwCustomerStopFragment.class).getView(), R.id.txtFacilityAddress)));
        View stop = fragment(main, hwCustomerStopFragment.class).getView();
        assertEquals("Dog in yard", text(stop, R.id.txtContainerNotes));
        assertEquals("Cart 4402, Cart 4403", text(stop, R.id.txtCartList));

        stop.findViewById(R.id.btnCustomerInfo).performClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(hwmPopupWebView.class.getName(), info.getComponent().getClassName());
        assertEquals(server.baseUrl() + "hwmCMMS/customerDetails.asp?mbrID=101&empID=2005&route_detail_id=9302",
                info.getStringExtra("requested_job_cost_url"));

        ((EditText) stop.findViewById(R.id.edLoadWeight)).setText("35");
        stop.findViewById(R.id.btnStopCompleted).performClick();
        AlertDialog conditions = waitForDialog("Select Conditions and Close");
        ListView rows = conditions.findViewById(R.id.listView1);
        waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.checkBox1).performClick();
        conditions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> fragment(main, hwCustomerStopFragment.class) == null);
        JSONObject done = server.find("stops", "route_detail_id", "9302");
        assertEquals("C 35 TKN", done.getString("status") + " " + done.getString("weight") + " " + done.getString("conditions_list"));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
