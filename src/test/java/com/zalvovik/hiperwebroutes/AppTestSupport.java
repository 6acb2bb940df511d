package com.zalvovik.hiperwebroutes;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvovik.hiperwebroutes.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stand-in server for each test and points the app's registry setting at it. */
public abstract class AppTestSupport {

    protected StubServer server;
    protected Context app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("settings", 0).edit().putString("registry_url", server.registryUrl()).commit();
        // the user grants what the app asks for at its start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.FOREGROUND_SERVICE_LOCATION);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds, or fails. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs in through the login screen, as the user does; returns the activity. */
    protected LoginActivity logIn(String member, String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txtMember)).setText(member);
        ((EditText) login.findViewById(R.id.txtUsername)).setText(user);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Logs in and waits until the login screen hands on to the next one. */
    protected void loggedIn(String user, String password) {
        LoginActivity login = logIn("ZALVO", user, password);
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
    }

    /** Opens the main screen on a route as truck, PRE inspection and route selection leave the session (log in first). */
    protected RoutingMainActivity mainScreen(String routeID, String crewID) {
        prefs("login_data").edit().putString("truck_asset_id", "501").putString("truck_asset_code", "T100")
                .putString("PRE", "YES").putString("crew_id", crewID).commit();
        Intent intent = new Intent(app, RoutingMainActivity.class).putExtra("route_id", routeID).putExtra("crew_id", crewID);
        return Robolectric.buildActivity(RoutingMainActivity.class, intent).setup().get();
    }

    /** The fragment of that class the activity shows, or null. */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Waits until the latest dialog is showing the message, and returns the dialog. */
    public static AlertDialog dialogSaying(String message) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, 0);
    }

    protected static <T extends Activity> T idle(T activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
