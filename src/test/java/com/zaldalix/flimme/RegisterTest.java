/*
 * Robolectric tests of the sign-up form against a PortalServer that setUp starts and tearDown
 * stops; the RegisterActivity is also built with visible(). Helpers fill the three fields and
 * submit with a 300 advance. The tests cover a good registration that goes through the
 * double-check dialog to a saved account and MainActivity, availability errors set when a field
 * loses focus, the local field rules, a refused registration that returns to the form, and the
 * Terms and Privacy links.
 */
package com.zaldalix.flimme;

import static com.zaldalix.flimme.Flows.advance;
import static com.zaldalix.flimme.Flows.waitFor;
import static com.zaldalix.flimme.Flows.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;

import com.zaldalix.flimme.activities.MainActivity;
import com.zaldalix.flimme.activities.RegisterActivity;
import com.zaldalix.flimme.utils.AccountResolver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private PortalServer portal;
    private RegisterActivity register;
    private EditText name, email, password;

    @Before
    public void setUp() throws Exception {
        portal = Flows.startPortal();
        register = Robolectric.buildActivity(RegisterActivity.class).setup().visible().get();
        name = register.findViewById(R.id.reg_user_name);
        email = register.findViewById(R.id.reg_email);
        password = register.findViewById(R.id.reg_password);
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /**
     * Sets all three fields at once; each call overwrites whatever an earlier fill left.
     */
    private void fill(String user, String mail, String pass) {
        name.setText(user);
        email.setText(mail);
        password.setText(pass);
    }

    private void submit() {
        // In this layout the submit button carries the intro_btn_sign_up id.
        register.findViewById(R.id.intro_btn_sign_up).performClick();
        advance(300);
    }

    @Test
    public void validDataIsConfirmedRegisteredSavedAndOpensMain() {
        fill("carla_k", "carla@example.org", "carla123");
        submit();
        // The double-check dialog has to be confirmed before the registration goes out; 700 then
        // lets the request start before the saved account is polled for.
        waitForDialog(register.getString(R.string.dialog_doublecheck_title)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advance(700);
        waitFor(() -> AccountResolver.checkSavedAccount(register) != null);
        Account account = AccountResolver.checkSavedAccount(register);
        assertEquals("carla_k", account.name);
        assertEquals("carla@example.org", AccountManager.get(register).getUserData(account, "useremail"));
        // Main is expected only after the account is saved, hence a further 300 before reading the
        // next started activity.
        advance(300);
        assertEquals(MainActivity.class.getName(), Flows.nextStarted(register).getComponent().getClassName());
    }

    @Test
    public void takenNameAndEmailAreMarkedWhenTheirFieldLosesFocus() {
        name.setText("anna");
        // Moving focus from the name to the email makes the name lose focus, which runs its
        // availability check; the error arrives later, hence waitFor.
        name.requestFocus();
        email.requestFocus();
        waitFor(() -> name.getError() != null);
        assertEquals(register.getString(R.string.error_register_user_name_not_available), name.getError().toString());

        email.setText("anna@example.org");
        password.requestFocus();
        waitFor(() -> email.getError() != null);
        assertEquals(register.getString(R.string.error_register_email_not_available), email.getError().toString());
    }

    @Test
    public void submitChecksEveryField() {
        submit();
        assertEquals(register.getString(R.string.error_register_user_name_empty), name.getError().toString());
        assertEquals(register.getString(R.string.error_register_email_empty), email.getError().toString());
        assertEquals(register.getString(R.string.error_register_password_empty), password.getError().toString());

        // Each value breaks one rule: a 3-letter name is too short, the space makes the email
        // invalid, and a 4-character password is too short.
        fill("abc", "no mail@x.org", "abc1");
        submit();
        assertEquals(register.getString(R.string.error_register_name_invalid_length), name.getError().toString());
        assertEquals(register.getString(R.string.error_register_email_invalid), email.getError().toString());
        assertEquals(register.getString(R.string.error_register_password_too_short), password.getError().toString());

        // abcd is accepted, so the name error clears; an address without @ stays invalid, and
        // abcdef is long enough yet still refused as an invalid password.
        fill("abcd", "mail.example.org", "abcdef");
        submit();
        assertNull(name.getError());
        assertEquals(register.getString(R.string.error_register_email_invalid), email.getError().toString());
        assertEquals(register.getString(R.string.error_register_password_invalid), password.getError().toString());
    }

    @Test
    public void refusedRegistrationMarksTheEmail() {
        // The name is new but the address belongs to anna, so the refusal only comes back from the
        // portal after the double check.
        fill("dora", "anna@example.org", "dora1234");
        submit();
        waitForDialog(register.getString(R.string.dialog_doublecheck_title)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advance(700);
        waitFor(() -> email.getError() != null);
        assertEquals(register.getString(R.string.error_register_already_registred), email.getError().toString());
        // A refused registration must leave no saved account behind.
        assertNull(AccountResolver.checkSavedAccount(register));
        // The form shows again: the black overlay and the progress bar are down.
        assertNotEquals(View.VISIBLE, register.findViewById(R.id.register_black_blend_view).getVisibility());
        assertNotEquals(View.VISIBLE, register.findViewById(R.id.register_progressbar).getVisibility());
        // The user name is checked again while it is typed (a plain background shows its tint).
        name.setBackground(new ColorDrawable(Color.WHITE));
        // "do ra" contains a space, so the live check must set a color filter on the background
        // while the text is typed.
        name.setText("do ra");
        assertNotNull(name.getBackground().getColorFilter());
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirDialogs() {
        // Each link opens its own dialog, which is found by its title.
        register.findViewById(R.id.signup_intro_link1).performClick();
        assertNotNull(waitForDialog("Terms of Service"));
        register.findViewById(R.id.signup_intro_link2).performClick();
        assertNotNull(waitForDialog("Privacy Policy"));
    }
}
