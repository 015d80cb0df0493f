/*
 * Robolectric tests of the main screen. Each test starts a PortalServer and takes a MainActivity
 * controller from Flows.loginAndOpenMain, so every test begins logged in with main open. Helpers
 * send raw touch events at a fixed y of 100, and they click side panel entries followed by a 400
 * advance. The tests cover panel swipes, section switching, logout by back press, recreation, the
 * my-page WebView URL, and the settings page with auto-login, password reset, cancelled logout and
 * licenses.
 */
package com.zaldalix.flimme;

import static com.zaldalix.flimme.Flows.advance;
import static com.zaldalix.flimme.Flows.waitFor;
import static com.zaldalix.flimme.Flows.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaldalix.flimme.activities.IntroActivity;
import com.zaldalix.flimme.activities.MainActivity;
import com.zaldalix.flimme.activities.fragments.HomeFragment;
import com.zaldalix.flimme.network.flimmePortal;
import com.zaldalix.flimme.utils.AccountResolver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private PortalServer portal;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        portal = Flows.startPortal();
        controller = Flows.loginAndOpenMain();
        main = controller.get();
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /**
     * Builds a one-pointer event at the given x and y 100, with down time and event time both set
     * to now, and hands it straight to the activity's dispatchTouchEvent.
     */
    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 100, 0));
    }

    /**
     * Clicks a side panel entry by id and advances 400 so the section switch can run before
     * anything is asserted.
     */
    private void open(int section) {
        main.findViewById(section).performClick();
        advance(400);
    }

    @Test
    public void swipesOpenAndCloseTheSidePanel() {
        View panel = main.findViewById(R.id.include_sidepanel);
        // The panel's measured width sets the swipe length; a zero width would turn every swipe
        // below into a tap, hence the check.
        int width = main.findViewById(R.id.sidepanel).getMeasuredWidth();
        assertTrue(width > 0);
        touch(MotionEvent.ACTION_DOWN, 10);
        // A right swipe the full panel width, from x 10 to 10 + width, should bring the panel
        // fully in at translation 0 and show the overlay.
        touch(MotionEvent.ACTION_UP, 10 + width);
        advance(400);
        assertEquals(0f, panel.getTranslationX(), 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_blendview).getVisibility());

        // A tap beside the open panel closes it.
        touch(MotionEvent.ACTION_DOWN, width + 20);
        advance(400);
        // Closed means shifted left by exactly its own width, for example -300 for a 300-wide
        // panel, with the overlay gone.
        assertEquals(-width, panel.getTranslationX(), 0);
        assertEquals(View.GONE, main.findViewById(R.id.menu_blendview).getVisibility());

        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_UP, 10 + width);
        advance(400);
        // The reverse swipe, from 10 + width back to 10, must close the panel just as the tap did.
        touch(MotionEvent.ACTION_DOWN, 10 + width);
        touch(MotionEvent.ACTION_UP, 10);
        advance(400);
        assertEquals(-width, panel.getTranslationX(), 0);
    }

    @Test
    public void sectionsSwitchAndBackLogsOut() {
        open(R.id.tv_sidepanel_events);
        // currentTopFragment names the section on top; home leaves it null, as the last check
        // shows.
        assertSame(main.eventsFragment, main.currentTopFragment);
        assertTrue(main.eventsFragment.isVisible());
        open(R.id.tv_sidepanel_settings);
        assertTrue(!main.eventsFragment.isVisible());
        open(R.id.tv_sidepanel_home);
        assertNull(main.currentTopFragment);

        main.onBackPressed();
        // Confirming the logout dialog should start IntroActivity and finish main; the 10 advance
        // lets that happen first.
        waitForDialog(main.getString(R.string.dialog_logout_title)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advance(10);
        assertEquals(IntroActivity.class.getName(), Flows.nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void recreatedMainTakesUpItsFourSectionsAgain() {
        HomeFragment home = main.homeFragment;
        // The fragment count is read before recreate so the recreated activity can be compared
        // with it.
        int sections = main.getFragmentManager().getFragments().size();
        controller.recreate();
        assertEquals(sections, controller.get().getFragmentManager().getFragments().size());
        // assertSame demands the very same HomeFragment object after recreation, not just a new
        // one of the same kind.
        assertSame(home, controller.get().homeFragment);
    }

    @Test
    public void myPageLoadsTheUsersPageWithTheToken() {
        open(R.id.tv_sidepanel_mypage);
        WebView page = main.findViewById(R.id.webview_mypage);
        // The token comes from the logged-in user held by the flimmePortal singleton, and the
        // expected URL is built from its static uri.
        String token = flimmePortal.getInstance().getLoggedInUser().getToken();
        assertEquals(flimmePortal.uri + "portal/mypage?token=" + token, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressBar_webview).getVisibility());
        // Robolectric loads no page, so the test calls the client's onPageFinished itself to see
        // the progress bar hide.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, main.findViewById(R.id.progressBar_webview).getVisibility());
    }

    @Test
    public void settingsShowAccountResetPasswordAndLicenses() throws Exception {
        open(R.id.tv_sidepanel_settings);
        assertEquals("anna", ((TextView) main.findViewById(R.id.txt_username_data)).getText().toString());
        assertEquals("anna@example.org", ((TextView) main.findViewById(R.id.txt_email_data)).getText().toString());
        CheckBox autoLogin = main.findViewById(R.id.check_autologin);
        autoLogin.performClick();
        // AutoLogin is stored as the string form of a boolean, so after one click it must equal
        // String.valueOf(isChecked()).
        assertEquals(String.valueOf(autoLogin.isChecked()), AccountManager.get(main).getUserData(AccountResolver.checkSavedAccount(main), "AutoLogin"));

        main.findViewById(R.id.btn_reset_password).performClick();
        advance(10);
        // The 10 advance after the reset button builds the reset page, whose set button sends a
        // reminder to the account's email.
        main.findViewById(R.id.remind_button_set).performClick();
        waitFor(() -> main.getString(R.string.reminder_email_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("anna@example.org", portal.outbox.getJSONObject(0).getString("to"));
        advance(10);
        // Once the mail has been sent the reset page is gone, so its button is no longer found.
        assertNull(main.findViewById(R.id.remind_button_set));

        // Leaving the page before the answer comes is no crash.
        main.findViewById(R.id.btn_reset_password).performClick();
        advance(10);
        main.findViewById(R.id.remind_button_set).performClick();
        // Back is clicked right after sending, so the reply arrives while the page is gone; the
        // wait for a second mail shows that the request still completed.
        main.findViewById(R.id.back_button_set).performClick();
        advance(10);
        waitFor(() -> portal.outbox.length() == 2);
        advance(10);

        main.findViewById(R.id.btn_logout_settings).performClick();
        // The negative button only dismisses the logout dialog, so main stays open and the
        // licenses button is still reachable.
        waitForDialog(main.getString(R.string.dialog_logout_title)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        main.findViewById(R.id.btn_licenses).performClick();
        advance(10);
        assertTrue(((TextView) main.findViewById(R.id.lic_text)).getText().toString().contains("Android Asynchronous Http Client"));
    }
}
