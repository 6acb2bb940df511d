package com.zalvovik.hiperwebroutes.dashboards;

import static com.zalvovik.hiperwebroutes.dashboards.StopListTest.startTrip;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.zalvovik.hiperwebroutes.AppTestSupport;
import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.RoutingMainActivity;
import com.zalvovik.hiperwebroutes.imageupload.UploadActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class WorkListTest extends AppTestSupport {

    @Test
    public void theWorkListShowsTheCrewWorkOrdersWithTheirButtonsAndRefreshes() throws Exception {
        loggedIn("NCDRIVER", "north1");
        RoutingMainActivity main = mainScreen("101", "21");
        startTrip(main);
        main.findViewById(R.id.llWorkList).performClick();
        waitFor(() -> titles(main).equals(List.of("5001CM", "5002WO")));
        View row = list(main).getChildAt(0);
        assertEquals("Requested: 12/15/2026", ((TextView) row.findViewById(R.id.txtRequestDate)).getText().toString());

        row.findViewById(R.id.iconLocation).performClick();
        assertEquals("http://maps.google.com/maps?daddr=39.8012,-89.6440", shadowOf(main).getNextStartedActivity().getDataString());
        row.findViewById(R.id.iconCamera).performClick();
        Intent upload = shadowOf(main).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("5001 WO", upload.getStringExtra("wosoid") + " " + upload.getStringExtra("module"));

        server.find("workorders", "wo_id", "5002").put("status_code", "C");
        JSONObject added = new JSONObject(server.find("workorders", "wo_id", "5001").toString()).put("wo_id", "5007");
        server.table("workorders").put(added);
        // a pull ends in the layout's refresh listener
        SwipeRefreshLayout swipe = fragment(main, hwListFragment_native.class).getView().findViewById(R.id.swipe_container);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor(() -> titles(main).equals(List.of("5001CM", "5007CM")));
    }

    @Test
    public void inPickupModeTheWorkListCarriesThePickupTrip() throws Exception {
        loggedIn("NPDRIVER", "pick4");
        RoutingMainActivity main = mainScreen("0", "0");
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_pickup, 0);
        main.findViewById(R.id.llWorkList).performClick();
        waitFor(() -> fragment(main, hwListFragment_native.class) != null && fragment(main, hwListFragment_native.class).getView() != null);
        Button start = fragment(main, hwListFragment_native.class).getView().findViewById(R.id.btnStartStop);
        waitFor(() -> "Start New Trip".equals(start.getText().toString()));
        assertEquals(List.of(), titles(main));

        start.performClick();
        waitFor(() -> titles(main).equals(List.of("5004CM")));
        JSONObject trip = server.table("trips").getJSONObject(server.table("trips").length() - 1);
        assertEquals("PICKUP A", trip.getString("mode") + " " + trip.getString("status_code"));
        assertEquals("Go To Landfill", start.getText().toString());
    }

    public static ListView list(RoutingMainActivity main) {
        return fragment(main, hwListFragment_native.class).getView().findViewById(android.R.id.list);
    }

    /** The titles of the rows the work list shows. */
    public static List<String> titles(RoutingMainActivity main) {
        List<String> titles = new ArrayList<>();
        hwListFragment_native work = fragment(main, hwListFragment_native.class);
        ListView list = work == null || work.getView() == null ? null : list(main);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }
}
