package com.zalmemex.dolphin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zalmemex.dolphin.database.DatabaseAccess;
import com.zalmemex.dolphin.server.DolphinServer;
import com.zalmemex.dolphin.ui.HomeActivity;
import com.zalmemex.dolphin.ui.LoginActivity;
import com.zalmemex.dolphin.utilities.APIClient;
import com.zalmemex.dolphin.utilities.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the app's start, the signed-in user, the server stand-in. */
public final class TestSupport {

    public static final String EMAIL = "surveyor@example.org";
    public static final String PASSWORD = "secret123";

    private TestSupport() {
    }

    /** Fresh database singleton (Robolectric gives each test a new data folder) and every permission granted. */
    public static void freshApp() throws Exception {
        Field instance = DatabaseAccess.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(AppConstants.PERMISSIONS);
    }

    /** The values that a sign-in stores. */
    public static void storeSignIn() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_id", "1").putString("user_type", "surveyor")
                .putString("access_token", "none").putString("refresh_token", "none").commit();
    }

    /** The server stand-in on a free loopback port, with the app's one setting pointed at it. */
    public static DolphinServer startServer() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("email", EMAIL);
        settings.setProperty("password", PASSWORD);
        settings.setProperty("user_id", "7");
        settings.setProperty("user_type", "surveyor");
        DolphinServer server = new DolphinServer(settings);
        server.start(0);
        APIClient.BASE_URL = "http://127.0.0.1:" + server.getPort() + "/";
        return server;
    }

    /** Starts the launcher as a device does; with a stored sign-in it hands on to HomeActivity, which is returned. */
    public static HomeActivity startSignedIn() throws Exception {
        freshApp();
        storeSignIn();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        return next(login, HomeActivity.class);
    }

    /** Creates and shows the activity that {@code from} started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Runs the main looper until {@code done} holds (server answers arrive on it), or fails after 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
