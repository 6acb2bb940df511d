package com.zalvovik.hiperwebroutes.stops;

import static com.zalvovik.hiperwebroutes.dashboards.StopListTest.startTrip;
import static com.zalvovik.hiperwebroutes.dashboards.StopListTest.stops;
import static com.zalvovik.hiperwebroutes.dashboards.StopListTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvovik.hiperwebroutes.AppTestSupport;
import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.RoutingMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ContainerStopTest extends AppTestSupport {

    @Test
    public void arrivedShowsTheStopAndCompletingItRecordsItAndReloadsTheList() throws Exception {
        loggedIn("NCDRIVER", "north1");
        RoutingMainActivity main = mainScreen("101", "21");
        startTrip(main);
        waitFor(() -> stops(main).size() == 2);
        View stop = arrive(main, 0);
        assertEquals("Capitol Grocery", text(stop, R.id.txtFacilityName));
        assertEquals("Behind the loading dock", text(stop, R.id.txtContainerNotes));
        assertEquals("6", text(stop, R.id.txtContainerSize));
        assertEquals("570.0", text(stop, R.id.edLoadWeight));

        ((EditText) stop.findViewById(R.id.edLoadWeight)).setText("1,600");
        ((EditText) stop.findViewById(R.id.edComments)).setText("gate was open");
        AlertDialog conditions = complete(stop);
        check(conditions, 0);
        conditions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> stops(main).equals(List.of("Lincoln Print Shop")));
        JSONObject done = server.find("stops", "route_detail_id", "9002");
        String trip = done.getString("trip_id");
        assertEquals("C 1600 BLK gate was open", done.getString("status") + " " + done.getString("weight") + " "
                + done.getString("conditions_list") + " " + done.getString("comments"));
        assertNull(fragment(main, hwContainerStopFragment.class));
        waitFor(() -> ("1600 (trip" + trip + ")").equals(((TextView) main.findViewById(R.id.txtCurrentWeight)).getText().toString()));
    }

    @Test
    public void theStopWaitsForTheDriverAtTheContainerAndForARequiredPicture() throws Exception {
        server.find("members", "member_key", "MK7731").getJSONArray("users").getJSONObject(0)
                .getJSONObject("defaults").put("DEF_LOCATION_AWARE_ROUTES", "YES");
        loggedIn("NCDRIVER", "north1");
        RoutingMainActivity main = mainScreen("101", "21");
        startTrip(main);
        waitFor(() -> stops(main).size() == 2);
        View stop = arrive(main, 0);

        at(39.7700, -89.6800);
        stop.findViewById(R.id.btnStopCompleted).performClick();
        dialogSaying("You are not in the vicinity of this stop. Please make sure location is turned on.").dismiss();
        assertEquals("C-702", server.last("CheckDriverLocation").get("asset_code"));
        assertNull(server.last("MemberDataA"));

        at(39.7991, -89.6471);
        AlertDialog conditions = complete(stop);
        check(conditions, 1);
        conditions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog refused = dialogSaying("You selected a condition that requires a picuture.");
        assertEquals("Picture Required.", String.valueOf(shadowOf(refused).getTitle()));
        refused.dismiss();
        assertEquals("", server.find("stops", "route_detail_id", "9002").getString("status"));

        // with a picture of the stop kept on the server, the stop completes
        String trip = server.table("trips").getJSONObject(server.table("trips").length() - 1).getString("trip_id");
        server.table("images").put(new JSONObject().put("module", "TRIP").put("record_id", trip).put("sub_id", "9002")
                .put("file_name", "stop.jpg").put("image_url", "crew.png"));
        conditions = complete(stop);
        check(conditions, 1);  // the reopened list starts unticked and saves only what is ticked
        conditions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> stops(main).equals(List.of("Lincoln Print Shop")));
        assertEquals("OVF", server.find("stops", "route_detail_id", "9002").getString("conditions_list"));
    }

    /** Taps Arrived on a row of the stop list; returns the stop's screen once its details are in. */
    private static View arrive(RoutingMainActivity main, int row) {
        ((RecyclerView) main.findViewById(R.id.listView)).getChildAt(row).findViewById(R.id.btnArrived).performClick();
        waitFor(() -> fragment(main, hwContainerStopFragment.class) != null
                && !text(fragment(main, hwContainerStopFragment.class).getView(), R.id.txtContainerNo).isEmpty());
        return fragment(main, hwContainerStopFragment.class).getView();
    }

    /** Taps Complete; returns the conditions dialog once its rows are shown. */
    private static AlertDialog complete(View stop) {
        stop.findViewById(R.id.btnStopCompleted).performClick();
        AlertDialog conditions = waitForDialog("Select Conditions and Close");
        ListView rows = conditions.findViewById(R.id.listView1);
        waitFor(() -> rows.getChildCount() == rows.getCount());
        return conditions;
    }

    private static void check(AlertDialog conditions, int row) {
        ((ListView) conditions.findViewById(R.id.listView1)).getChildAt(row).findViewById(R.id.checkBox1).performClick();
    }

    private static void at(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
