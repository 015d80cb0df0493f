/*
 * Robolectric tests of the password reminder screen with a PortalServer running for each test. A
 * known address gets a "Set a new password" mail, and the screen then starts LoginActivity. An
 * empty field is refused on the click itself, while an unknown address is marked only after the
 * portal replies.
 */
package com.zaldalix.flimme;

import static com.zaldalix.flimme.Flows.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.zaldalix.flimme.activities.LoginActivity;
import com.zaldalix.flimme.activities.ReminderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private PortalServer portal;
    private ReminderActivity reminder;
    private EditText email;

    @Before
    public void setUp() throws Exception {
        portal = Flows.startPortal();
        reminder = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        email = reminder.findViewById(R.id.email);
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    @Test
    public void knownAddressGetsReminderAndGoesBackToLogin() throws Exception {
        email.setText("anna@example.org");
        reminder.findViewById(R.id.remind_button).performClick();
        // The toast appears only after the portal's reply, so the test polls for it before reading
        // the outbox.
        waitFor(() -> reminder.getString(R.string.reminder_email_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("anna@example.org", portal.outbox.getJSONObject(0).getString("to"));
        assertEquals("Set a new password", portal.outbox.getJSONObject(0).getString("subject"));
        // After the mail is sent, the next started intent must lead back to LoginActivity.
        Intent up = Flows.nextStarted(reminder);
        assertEquals(LoginActivity.class.getName(), up.getComponent().getClassName());
    }

    @Test
    public void emptyAndUnknownAddressesAreRefused() {
        // With the field empty, the click sets the error at once and no wait is needed.
        reminder.findViewById(R.id.remind_button).performClick();
        assertEquals(reminder.getString(R.string.error_email_empty), email.getError().toString());
        email.setText("nobody@example.org");
        reminder.findViewById(R.id.remind_button).performClick();
        // The unknown-address error depends on the portal's reply, hence waitFor.
        waitFor(() -> email.getError() != null);
        assertEquals(reminder.getString(R.string.error_invalid_email), email.getError().toString());
    }
}
