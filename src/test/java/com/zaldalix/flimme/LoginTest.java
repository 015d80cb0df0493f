package com.zaldalix.flimme;

import static com.zaldalix.flimme.Flows.advance;
import static com.zaldalix.flimme.Flows.waitFor;
import static com.zaldalix.flimme.Flows.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.zaldalix.flimme.activities.LoginActivity;
import com.zaldalix.flimme.activities.MainActivity;
import com.zaldalix.flimme.activities.ReminderActivity;
import com.zaldalix.flimme.utils.AccountResolver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
    public void goodLoginSavesAccountAsksTermsOnceAndOpensMain() {
        Flows.loginAndOpenMain();
    }

    @Test
    public void emptyAndShortFieldsGiveFieldErrors() {
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(login.getString(R.string.error_email_empty), ((EditText) login.findViewById(R.id.email)).getError().toString());
        assertEquals(login.getString(R.string.error_password_empty), ((EditText) login.findViewById(R.id.password)).getError().toString());
        ((EditText) login.findViewById(R.id.password)).setText("abc");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(login.getString(R.string.error_invalid_password), ((EditText) login.findViewById(R.id.password)).getError().toString());
    }
}
