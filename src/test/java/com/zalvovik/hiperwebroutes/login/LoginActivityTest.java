package com.zalvovik.hiperwebroutes.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zalvovik.hiperwebroutes.AppTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestSupport {

    @Test
    public void loginKeepsTheSessionRegistersTheDeviceAndOpensTruckSelection() throws Exception {
        LoginActivity login = logIn("zalvo", "ncdriver", "north1");
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);

        assertEquals(TruckSelection.class.getName(), next[0].getComponent().getClassName());
        assertTrue(prefs("login_data").getBoolean("loginValid", false));
        assertEquals("MK7731", prefs("login_data").getString("memberKey", null));
        assertEquals("NCDRIVER", prefs("login_data").getString("userCode", null));
        assertEquals("NC", prefs("membership_data").getString("DEF_MOBILEDASHBOARD", null));
        JSONObject user = server.find("members", "member_key", "MK7731").getJSONArray("users").getJSONObject(0);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), user.getString("device_id"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongOrEmptyCredentialsAreRefused() {
        logIn("ZALVO", "NCDRIVER", "");
        dialogSaying("Invalid User ID or Password").dismiss();
        assertNull(server.last("MobileRegistration"));

        LoginActivity wrong = logIn("ZALVO", "NCDRIVER", "south1");
        dialogSaying("Invalid User ID or Password").dismiss();
        assertFalse(prefs("login_data").getBoolean("loginValid", false));
        assertNull(shadowOf(wrong).getNextStartedActivity());

        server.received.clear();
        LoginActivity unknownMember = logIn("NOSUCH", "NCDRIVER", "north1");
        waitFor(() -> server.last("MobileRegistration") != null);
        dialogSaying("Invalid User ID or Password");
        assertNull(server.last("LoginDetail"));
        assertNull(shadowOf(unknownMember).getNextStartedActivity());
    }

    @Test
    public void aKeptSessionSkipsTheLoginScreen() {
        loggedIn("NCDRIVER", "north1");
        server.received.clear();

        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(second).getNextStartedActivity()) != null);
        assertEquals(TruckSelection.class.getName(), next[0].getComponent().getClassName());
        assertNull(server.last("LoginDetail"));
        assertTrue(second.isFinishing());
    }
}
