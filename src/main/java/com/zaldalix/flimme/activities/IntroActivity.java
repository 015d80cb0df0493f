/*
 * Runs the launcher screen. A launch carrying the EXIT extra finishes at once. Otherwise it lays
 * out the intro, starts the intro view and the logo animation, and sends the two buttons to the
 * login and registration activities. Back does not leave directly: it shows the exit dialog and
 * themes it once the dialog exists.
 */
package com.zaldalix.flimme.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zaldalix.flimme.R;
import com.zaldalix.flimme.utils.AlertDialogCustomizer;
import com.zaldalix.flimme.views.dialogs.ExitAppDialog;
import com.zaldalix.flimme.views.widgets.FlimmeIntroView;
import com.zaldalix.flimme.views.widgets.LogoView;

/**
 * The launcher: plays the intro and leads to login or sign up. Back asks whether to leave the app.
 */
public class IntroActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ExitAppDialog brings this activity back with the EXIT extra to close the app.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            // Returning right after finish skips setContentView, so a closing launch never
            // inflates the intro layout or starts its animations.
            finish();
            return;
        }
        setContentView(R.layout.activity_intro);

        FlimmeIntroView introView = (FlimmeIntroView) findViewById(R.id.flimme_intro_view);
        final LogoView logoView = (LogoView) findViewById(R.id.intro_logo_view);
        Button login = (Button) findViewById(R.id.intro_btn_login);
        Button signUp = (Button) findViewById(R.id.intro_btn_sign_up);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(IntroActivity.this, LoginActivity.class));
            }
        });
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(IntroActivity.this, RegisterActivity.class));
            }
        });

        introView.onShow();
        // The logo's animators exist only after its first layout.
        logoView.post(new Runnable() {
            @Override
            public void run() {
                logoView.animateSingle();
            }
        });
    }

    @Override
    public void onBackPressed() {
        ExitAppDialog dialog = new ExitAppDialog();
        dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());
        // show only queues the fragment transaction; running it now builds the dialog, so
        // getDialog has a value for the theming call below.
        dialog.getFragmentManager().executePendingTransactions();
        AlertDialogCustomizer.applyFlimmeTheme((AlertDialog) dialog.getDialog(), this);
    }
}
