/*
 * Robolectric tests of the login screen against a PortalServer that setUp starts and tearDown
 * stops, with a fresh LoginActivity built once the server is up. They cover a good login that
 * saves the account and its user data, the Terms dialog and a failed accept, field errors, replies
 * for unknown, not activated and wrong-password users, no reply at all, and the forgot link. Most
 * network cases go through attempt, then wait for the dialog or toast the reply should produce.
 */
package com.zaldalix.flimme;

import static com.zaldalix.flimme.Flows.waitFor;
import static com.zaldalix.flimme.Flows.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.zaldalix.flimme.activities.LoginActivity;
import com.zaldalix.flimme.activities.MainActivity;
import com.zaldalix.flimme.activities.ReminderActivity;
import com.zaldalix.flimme.utils.AccountResolver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private PortalServer portal;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        portal = Flows.startPortal();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    @Test
    public void goodLoginSavesAccountAsksTermsOnceThenSavedAccountLogsInAgain() throws Exception {
        // A login answer without a first name is taken as well.
        ((JSONArray) ReflectionHelpers.getField(portal, "users")).getJSONObject(0).put("first_name", JSONObject.NULL);
        // Flows.loginAndOpenMain does its own login, so the checks below read what that run saved;
        // the test's login activity serves here only as a Context for the account lookups.
        Flows.loginAndOpenMain();
        Account account = AccountResolver.checkSavedAccount(login);
        AccountManager accounts = AccountManager.get(login);
        assertEquals("anna", account.name);
        assertEquals("com.zaldalix.flimme", account.type);
        // lastUser is kept in the app's private shared preferences, apart from the AccountManager
        // user data checked next.
        assertEquals("anna", login.getSharedPreferences("com.zaldalix.flimme", Context.MODE_PRIVATE).getString("lastUser", null));
        assertEquals("anna@example.org", accounts.getUserData(account, "useremail"));
        // The Terms version is kept as a string in the account's user data, so it is compared with
        // "2", not with a number.
        assertEquals("2", accounts.getUserData(account, "tosVersion"));

        // The saved account logs in with its stored hash, and the accepted Terms are not asked again.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The new activity fills the email field from the saved account name, so signing in again
        // needs no typing.
        assertEquals("anna", ((EditText) again.findViewById(R.id.email)).getText().toString());
        again.findViewById(R.id.sign_in_button).performClick();
        // 700 is the same delay attempt uses between the click and looking for a result.
        Flows.advance(700);
        assertEquals(MainActivity.class.getName(), Flows.nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void termsPageLoadsAndAFailedAcceptBringsTheFormBack() {
        attempt("anna", "anna123");
        AlertDialog terms = waitForDialog("Terms of Service");
        // The dialog's custom view holds the Terms WebView as its first child.
        WebView page = (WebView) ((ViewGroup) terms.findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals("https://www.portal.example/legal/en_AGB.html", shadowOf(page).getLastLoadedUrl());
        // Stopping the portal before the accept click makes the accept request fail, which should
        // bring the error toast and then the form back.
        portal.stop();
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "An Error has occured!".equals(ShadowToast.getTextOfLatestToast()));
        // The overlay and progress bar are checked only after a further 800, which gives the form
        // time to return once the toast has shown.
        Flows.advance(800);
        assertNotEquals(View.VISIBLE, login.findViewById(R.id.login_black_blend_view).getVisibility());
        assertNotEquals(View.VISIBLE, login.findViewById(R.id.login_progressbar).getVisibility());
    }

    @Test
    public void emptyAndShortFieldsGiveFieldErrors() {
        // With both fields empty, one click sets an error on each of them.
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(login.getString(R.string.error_email_empty), ((EditText) login.findViewById(R.id.email)).getError().toString());
        assertEquals(login.getString(R.string.error_password_empty), ((EditText) login.findViewById(R.id.password)).getError().toString());
        ((EditText) login.findViewById(R.id.password)).setText("abc");
        // Only the password changes, so its error turns from empty to invalid while the email
        // stays empty.
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(login.getString(R.string.error_invalid_password), ((EditText) login.findViewById(R.id.password)).getError().toString());
    }

    /**
     * Fills both fields, clicks sign in and advances 700, so callers can go straight to waiting
     * for the reply's dialog or toast.
     */
    private void attempt(String user, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        Flows.advance(700);
    }

    @Test
    public void unknownUserIsTold() {
        // A user name the portal does not know is expected to bring the no-such-user dialog.
        attempt("nobody", "secret1");
        waitForDialog(login.getString(R.string.dialog_no_such_user_title));
    }

    @Test
    public void notActivatedUserCanResendActivation() throws Exception {
        attempt("ben", "ben123");
        waitForDialog(login.getString(R.string.dialog_resend_activation_title)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Email has been sent!".equals(ShadowToast.getTextOfLatestToast()));
        // outbox holds the mails the portal has sent as a JSON array; its first entry must be the
        // activation mail to ben's address.
        assertEquals("ben@example.org", portal.outbox.getJSONObject(0).getString("to"));
        assertEquals("Activate your account", portal.outbox.getJSONObject(0).getString("subject"));
    }

    @Test
    public void wrongPasswordIsAnUnexpectedError() {
        // A wrong password gets the generic "Unexpected Error" dialog, with no dedicated message.
        attempt("anna", "wrong1");
        waitForDialog("Unexpected Error");
    }

    @Test
    public void noAnswerShowsNoNetwork() {
        // With the portal stopped before the attempt, the request gets no reply, which the screen
        // reports as no network.
        portal.stop();
        attempt("anna", "anna123");
        waitForDialog(login.getString(R.string.dialog_no_network_title));
    }

    @Test
    public void forgotOpensReminder() {
        login.findViewById(R.id.forgot_link).performClick();
        assertEquals(ReminderActivity.class.getName(), Flows.nextStarted(login).getComponent().getClassName());
    }
}
