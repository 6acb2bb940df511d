package com.zalvovik.hiperwebroutes.tasks;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zalvovik.hiperwebroutes.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** What the tasks report when the server cannot be reached. */
@RunWith(RobolectricTestRunner.class)
public class FailedRequestsTest extends AppTestSupport {

    @Test
    public void aRequestThatCannotReachTheServerIsNotReportedAsDone() throws Exception {
        loggedIn("NCDRIVER", "north1");
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        prefs("membership_data").edit().putString("member_url_web_services",
                server.baseUrl().replaceAll(":\\d+/", ":" + closed + "/")).commit();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        String[] status = new String[2];
        new GetInspectionQuestions_a(screen, "1", s -> status[0] = s).execute();
        new GetInspectionResponses_a(screen, "1", s -> status[1] = s).execute();
        waitFor(() -> status[0] != null && status[1] != null);
        assertEquals("FAILED FAILED", status[0] + " " + status[1]);

        new TaskCloseUpdateWork(screen, "5005", "WO", "CP", "", "").execute();
        waitFor(() -> "The work order update could not be sent. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
