/*
 * Exercises HomeActivity's navigation drawer under Robolectric, starting each test from a
 * signed-in home screen provided by TestSupport. pick() fires the same handler a drawer tap would
 * and drains the main looper; the result is then read either as the fragment in the content frame
 * (for in-place screens) or as the next started activity (for separate screens and web pages).
 * Other tests cover the gates in front of those screens (permissions and network), the Back path
 * from Help, the About fragment's build texts and intents, and the WebView activity's loaded page.
 */
package com.zalmemex.dolphin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.zalmemex.dolphin.R;
import com.zalmemex.dolphin.TestSupport;
import com.zalmemex.dolphin.utilities.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

/** The home screen, its drawer, Help, About and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {

    /**
     * Expected values for the "URL" extra that the About and species items pass to
     * WebViewActivity.
     */
    private static final String ABOUT_URL = "https://riverproject.example/";
    private static final String SPECIES_URL = "https://search.macaulaylibrary.org/catalog?view=List&searchField=animals";

    /** Picks a drawer item as the user does and lets posted work run. */
    private static void pick(HomeActivity home, int itemId) {
        // The drawer's own menu supplies the item so that the handler sees the real MenuItem with
        // its id.
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        // Fragment replacements are committed through the main looper, so shown() would still
        // report the old screen without this drain.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fragment in the content frame, or null when nothing is there.
     */
    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Home shows DolphinHome and each drawer item opens its screen. */
    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        HomeActivity home = TestSupport.startSignedIn();
        // The first fragment is attached through posted work, so the looper is drained before
        // checking for DolphinHome.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof DolphinHome);

        assertEquals("Dolphin", home.getTitle().toString());

        pick(home, R.id.nav_status);
        assertTrue(shown(home) instanceof LocationStatus);
        pick(home, R.id.nav_sky);
        assertTrue(shown(home) instanceof Sky);
        // Each in-place screen is expected to set the activity title as well as the fragment.
        assertEquals("Sky", home.getTitle().toString());

        pick(home, R.id.nav_tracks);
        // Tracks, Help and SOS are separate activities, so they are checked as the next started
        // activity rather than as the content fragment.
        TestSupport.next(home, TrackActivity.class);
        pick(home, R.id.nav_help);
        TestSupport.next(home, HelpActivity.class);
        pick(home, R.id.nav_sos);
        TestSupport.next(home, SOSActivity.class);

        pick(home, R.id.nav_about);
        // About and species share WebViewActivity and differ only in the "URL" extra they pass.
        assertEquals(ABOUT_URL, TestSupport.next(home, WebViewActivity.class).getIntent().getStringExtra("URL"));
        pick(home, R.id.nav_species_identifier);
        assertEquals(SPECIES_URL, TestSupport.next(home, WebViewActivity.class).getIntent().getStringExtra("URL"));

        pick(home, R.id.nav_permissions);
        // With every permission granted, the permissions item only shows this toast.
        assertEquals(home.getString(R.string.toast_permissions), ShadowToast.getTextOfLatestToast());

        pick(home, R.id.nav_home);
        // Going back to home must restore both the DolphinHome fragment and the "Dolphin" title.
        assertTrue(shown(home) instanceof DolphinHome);
        assertEquals("Dolphin", home.getTitle().toString());
    }

    /** With a permission missing the guarded items ask for them and open nothing; no network, no web page. */
    @Test
    public void missingPermissionOrNetworkOpensNothing() throws Exception {
        HomeActivity home = TestSupport.startSignedIn();
        // Denying one permission is enough for the guarded items to treat permissions as missing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.CAMERA");
        ShadowActivity shadow = shadowOf(home);

        pick(home, R.id.nav_tracks);
        // The whole AppConstants.PERMISSIONS set is requested under PERMISSION_ALL, not only the
        // denied camera permission.
        assertArrayEquals(AppConstants.PERMISSIONS, shadow.getLastRequestedPermission().requestedPermissions);
        assertEquals(AppConstants.PERMISSION_ALL, shadow.getLastRequestedPermission().requestCode);
        // The permission request itself shows up as a started activity; the null check after it
        // shows that TrackActivity was not started as well.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());

        pick(home, R.id.nav_status);
        // Without the permission, the status item leaves DolphinHome in place.
        assertTrue(shown(home) instanceof DolphinHome);

        pick(home, R.id.nav_permissions);
        // With a permission missing, the permissions item shows a different toast than when all
        // are granted.
        assertEquals(home.getString(R.string.pls_restart_permis), ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Clearing earlier started activities ensures that the null check below sees only what the
        // About item does.
        shadow.clearNextStartedActivities();
        pick(home, R.id.nav_about);
        assertEquals(home.getString(R.string.internet_required), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());
    }

    /** Drawer Help opens the help screen; Back goes home. */
    @Test
    public void helpOpensAndBackGoesHome() throws Exception {
        HomeActivity home = TestSupport.startSignedIn();
        pick(home, R.id.nav_help);
        HelpActivity help = TestSupport.next(home, HelpActivity.class);
        assertTrue(help.findViewById(R.id.btn_submit_help).isShown());

        // Back is sent as a key-down and key-up pair, as from a device key, so that the activity's
        // own key handling runs.
        help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back from Help is expected to start HomeActivity again, which must come up on
        // DolphinHome.
        HomeActivity again = TestSupport.next(help, HomeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(again) instanceof DolphinHome);
    }

    /** DolphinHome's About button shows version, build and build date; e-mail and web-site intents. */
    @Test
    public void aboutShowsBuildAndSendsIntents() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The build-date text is formatted in the default zone, so UTC keeps the expected
        // "26-04-2024" stable; the finally block restores the machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            HomeActivity home = TestSupport.startSignedIn();
            // The About button inside DolphinHome replaces the content with the About fragment in
            // place instead of starting an activity.
            home.findViewById(R.id.btn_about).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shown(home) instanceof About);

            assertEquals("Version: 1.1.0", ((TextView) home.findViewById(R.id.tv_version)).getText().toString());
            assertEquals("Build: 1", ((TextView) home.findViewById(R.id.tv_build)).getText().toString());
            assertEquals("Build Date: 26-04-2024", ((TextView) home.findViewById(R.id.tv_build_date)).getText().toString());

            home.findViewById(R.id.btn_email).performClick();
            // The e-mail button is expected to send an ACTION_SEND intent that carries the support
            // address in EXTRA_EMAIL.
            Intent mail = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertArrayEquals(new String[] {"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

            home.findViewById(R.id.btn_web_site).performClick();
            Intent web = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertEquals("https://www.project-site.example/", web.getDataString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The web page the drawer asks for is loaded, with its scripts on. */
    @Test
    public void webViewLoadsGivenUrl() throws Exception {
        HomeActivity home = TestSupport.startSignedIn();
        pick(home, R.id.nav_species_identifier);
        Activity page = TestSupport.next(home, WebViewActivity.class);
        WebView webView = page.findViewById(R.id.webview);
        // The page is opened through the drawer, so this also checks that the "URL" extra reaches
        // loadUrl unchanged.
        assertEquals(SPECIES_URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }
}
