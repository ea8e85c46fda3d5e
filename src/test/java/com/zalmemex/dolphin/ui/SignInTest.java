/*
 * Tests the sign-in, forgot-password, change-password and logout screens against a test server
 * that setUp starts on a freshly reset app and tearDown stops. Each test drives the real views
 * through the type and click helpers, and click idles the main looper so posted work runs. Results
 * that depend on the server are awaited with waitFor, either on the latest toast or on the next
 * started activity. Input checks swap the activity's apiInterface for noCalls, so any server call
 * fails, and then restore it for the server-backed case. Stored sign-in state is read from the
 * default shared preferences.
 */
package com.zalmemex.dolphin.ui;

import static com.zalmemex.dolphin.TestSupport.EMAIL;
import static com.zalmemex.dolphin.TestSupport.PASSWORD;
import static com.zalmemex.dolphin.TestSupport.next;
import static com.zalmemex.dolphin.TestSupport.startSignedIn;
import static com.zalmemex.dolphin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.zalmemex.dolphin.R;
import com.zalmemex.dolphin.TestSupport;
import com.zalmemex.dolphin.server.DolphinServer;
import com.zalmemex.dolphin.utilities.APIInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;

/** Sign in, forgot password, change password and logout against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Created in setUp and stopped in tearDown, so each test gets its own.
     */
    private DolphinServer server;

    @Before
    public void setUp() throws Exception {
        // The app is reset and the server started before any activity is launched.
        TestSupport.freshApp();
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // ButterKnife re-enables clicks (a static flag) from a posted task: run it even when a test failed mid-click.
        shadowOf(Looper.getMainLooper()).idle();
        // Stopped only after the idle, so queued main-thread tasks run while it is still up.
        server.stop();
    }

    @Test
    public void signInStoresUserAndOpensHome() throws Exception {
        LoginActivity login = launch();
        assertTrue(login.findViewById(R.id.signin_button).isShown());
        signIn(login, EMAIL, PASSWORD);
        SharedPreferences prefs = prefs();
        // The account behind EMAIL is expected to come back with id "7" and type "surveyor"; the
        // two tokens only need to be non-empty.
        assertEquals("7", prefs.getString("user_id", ""));
        assertEquals("surveyor", prefs.getString("user_type", ""));
        assertFalse(prefs.getString("access_token", "").isEmpty());
        assertFalse(prefs.getString("refresh_token", "").isEmpty());
        // A successful sign-in starts HomeActivity and closes LoginActivity.
        assertTrue(login.isFinishing());
    }

    @Test
    public void signInRefusesEmptyOrMalformedInputAndWrongPassword() throws Exception {
        LoginActivity login = launch();
        // The real interface is kept aside and put back after the three local checks.
        APIInterface api = login.apiInterface;
        login.apiInterface = noCalls();
        click(login, R.id.signin_button);
        // The checks run in order: both fields empty is refused on the email first, then
        // "surveyor" (no "@") is refused as invalid, then a good email with no password is
        // refused.
        assertEquals(text(R.string.email_empty), toast());
        type(login, R.id.username, "surveyor");
        click(login, R.id.signin_button);
        assertEquals(text(R.string.invalid_email), toast());
        type(login, R.id.username, EMAIL);
        click(login, R.id.signin_button);
        assertEquals(text(R.string.password_empty), toast());

        // With the real interface back, the wrong password does reach the server.
        login.apiInterface = api;
        type(login, R.id.password, "wrong");
        click(login, R.id.signin_button);
        // Awaited because the toast follows the server's reply; afterwards user_id must still be
        // empty and no activity may have started.
        awaitToast(text(R.string.login_err));
        assertEquals("", prefs().getString("user_id", ""));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordShowsServerMessage() throws Exception {
        ForgotPassActivity forgot = openForgotPass();
        type(forgot, R.id.username, EMAIL);
        click(forgot, R.id.signin_button);
        awaitToast("Password reset link sent to " + EMAIL);
        // Advancing the looper clock five seconds runs the delayed close, after which the form is
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void forgotPasswordRefusesEmptyMalformedAndUnknownEmail() throws Exception {
        ForgotPassActivity forgot = openForgotPass();
        // Same pattern as sign-in: local checks under noCalls first, then a real call for an
        // address the server does not know.
        APIInterface api = forgot.apiInterface;
        forgot.apiInterface = noCalls();
        click(forgot, R.id.signin_button);
        assertEquals(text(R.string.email_empty), toast());
        // "nobody@" has nothing after the "@", so it is refused as invalid.
        type(forgot, R.id.username, "nobody@");
        click(forgot, R.id.signin_button);
        assertEquals(text(R.string.invalid_email), toast());

        forgot.apiInterface = api;
        type(forgot, R.id.username, "nobody@example.org");
        click(forgot, R.id.signin_button);
        awaitToast(text(R.string.incorrect_email));
    }

    @Test
    public void changePasswordFromHomeThenNewPasswordSignsIn() throws Exception {
        // Signs in for real with the old password, so the change request is made with a live
        // session.
        ChangePassActivity change = openChangePass(signIn(launch(), EMAIL, PASSWORD));
        fill(change, PASSWORD, "newSecret1", "newSecret1");
        click(change, R.id.change_pass_button);
        awaitToast("Password changed successfully");
        assertTrue(change.isFinishing());

        // Blanking user_id, as logout does, makes the next launch show the form so the new
        // password can be tried. signIn only returns once HomeActivity has started.
        prefs().edit().putString("user_id", "").commit();
        signIn(launch(), EMAIL, "newSecret1");
    }

    @Test
    public void changePasswordRefusesEmptyFieldsAndMismatch() throws Exception {
        // startSignedIn is enough here, since no call may reach the server.
        ChangePassActivity change = openChangePass(startSignedIn());
        change.apiInterface = noCalls();
        click(change, R.id.change_pass_button);
        assertEquals(text(R.string.password_empty), toast());
        // The arguments are old, new and confirm; the two new values differ, so confpass_err is
        // expected.
        fill(change, PASSWORD, "newSecret1", "newSecret2");
        click(change, R.id.change_pass_button);
        assertEquals(text(R.string.confpass_err), toast());
    }

    @Test
    public void logoutBlanksSignInAndShowsForm() throws Exception {
        HomeActivity home = startSignedIn();
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_logout));
        // Logout first asks for confirmation; Yes then blanks the stored values.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Read with a null default, so a removed key fails just as a non-blank one would: each key
        // must be present and empty.
        for (String key : new String[] {"user_id", "user_type", "access_token", "refresh_token"}) {
            assertEquals(key, "", prefs().getString(key, null));
        }
        // After logout, HomeActivity starts LoginActivity and finishes itself; a fresh launch then
        // also lands on the form.
        LoginActivity login = next(home, LoginActivity.class);
        assertTrue(home.isFinishing());
        assertTrue(login.findViewById(R.id.signin_button).isShown());
        assertTrue(launch().findViewById(R.id.signin_button).isShown());
    }

    private static LoginActivity launch() {
        // Started with the launcher's MAIN intent, as from the home screen, and taken through
        // create, start and resume by setup().
        return Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    private static HomeActivity signIn(LoginActivity login, String email, String password) throws Exception {
        type(login, R.id.username, email);
        type(login, R.id.password, password);
        click(login, R.id.signin_button);
        // Polls until LoginActivity has started something, which happens only once the server
        // accepts the sign-in; next then checks that it is HomeActivity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, HomeActivity.class);
    }

    private static ForgotPassActivity openForgotPass() {
        LoginActivity login = launch();
        click(login, R.id.tv_forgot_pass);
        return next(login, ForgotPassActivity.class);
    }

    private static ChangePassActivity openChangePass(HomeActivity home) {
        click(home, R.id.btn_change_pass);
        return next(home, ChangePassActivity.class);
    }

    private static void fill(ChangePassActivity change, String old, String new1, String new2) {
        type(change, R.id.oldpassword, old);
        type(change, R.id.newpassword, new1);
        type(change, R.id.confpassword, new2);
    }

    /** Where a refusal must not reach the server: any call fails the test. */
    private static APIInterface noCalls() {
        // A dynamic proxy implements every APIInterface method by throwing, so a refusal that
        // still tries the server fails with the method's name.
        return (APIInterface) Proxy.newProxyInstance(APIInterface.class.getClassLoader(),
                new Class<?>[] {APIInterface.class}, (proxy, method, args) -> {
                    throw new AssertionError("unexpected server call " + method.getName());
                });
    }

    private static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs whatever the click posted to the main looper, so toasts and
        // started activities are visible to the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void awaitToast(String expected) throws InterruptedException {
        // Polled through waitFor because these toasts follow a server reply.
        waitFor(() -> expected.equals(toast()));
    }

    private static String text(int id) {
        // Resolves a string resource, so the expected toast text follows the app's own text.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static SharedPreferences prefs() {
        // The same default preferences in which the sign-in results are checked.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
