/*
 * Robolectric test that walks the intro screen from launch to exit. It checks the title text and
 * that the logo has turned after Flows.advance(1000). It checks that the login and sign-up buttons
 * each start their own activity. Confirming the back-press dialog must send an intent carrying the
 * EXIT extra, which makes a freshly built IntroActivity finish at once.
 */
package com.zaldalix.flimme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.zaldalix.flimme.activities.IntroActivity;
import com.zaldalix.flimme.activities.LoginActivity;
import com.zaldalix.flimme.activities.RegisterActivity;
import com.zaldalix.flimme.views.widgets.LogoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void introLeadsToLoginAndSignUpAndBackAsksToExit() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals("Flimme", ((TextView) intro.findViewById(R.id.flimme_intro_view_text)).getText().toString());
        // The logo turns.
        LogoView logo = intro.findViewById(R.id.intro_logo_view);
        Flows.advance(1000);
        assertNotEquals(0f, logo.getLogoRotation(), 0);

        intro.findViewById(R.id.intro_btn_login).performClick();
        // getNextStartedActivity takes the oldest pending start off the queue, so this check must
        // run before the sign-up click to see LoginActivity rather than RegisterActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        intro.findViewById(R.id.intro_btn_sign_up).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        intro.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent exit = Flows.nextStarted(intro);
        assertTrue(exit.getBooleanExtra("EXIT", false));
        // The exit intent is fed into a second IntroActivity; with EXIT set to true that activity
        // is expected to be finishing as soon as setup returns.
        assertTrue(Robolectric.buildActivity(IntroActivity.class, exit).setup().get().isFinishing());
    }
}
