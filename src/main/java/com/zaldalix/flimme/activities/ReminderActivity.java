/*
 * Lets the user request a password reminder email for an address that is prefilled from an intent
 * extra and can be edited in a form. A button click first checks connectivity and shows a themed
 * no-network dialog when offline. Otherwise attemptReminder validates the field and sends the
 * request through the portal singleton with a response handler. While the request runs,
 * showProgress fades the form out and a status view in, and the handler reverses this before
 * either navigating up with a toast or flagging the field. Connectivity is also checked again on
 * every resume.
 */
package com.zaldalix.flimme.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldalix.flimme.R;
import com.zaldalix.flimme.errors.ResponseError;
import com.zaldalix.flimme.network.ResponseHandler;
import com.zaldalix.flimme.network.flimmePortal;
import com.zaldalix.flimme.utils.ActionbarUtil;
import com.zaldalix.flimme.utils.AlertDialogCustomizer;
import com.zaldalix.flimme.utils.NetworkChecker;
import com.zaldalix.flimme.views.dialogs.NoNetworkDialog;

import org.json.JSONObject;

/**
 * Activity to send the reminder email
 */
public class ReminderActivity extends Activity {
    /**
     * hand out the email via intent extra
     */
    public static final String EXTRA_EMAIL = "com.example.android.authenticatordemo.extra.EMAIL";

    /**
     * Starts as the intent extra, which is null when the caller omits it. Each attempt replaces it
     * with the field's current text, so edits made in the form are what gets sent.
     */
    private String mEmail;

    // UI references.
    private EditText mEmailView;
    /**
     * showProgress cross-fades the form and status views, leaving one VISIBLE and the other GONE
     * once the animation ends.
     */
    private View mReminderFormView;
    private View mReminderStatusView;
    private TextView mReminderStatusMessageView;

    private TextView mForgotText;
    private TextView mOops;
    private TextView mForgotLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One light typeface is loaded from the app assets and shared by the two labels, the email
        // field and the button.
        Typeface lightFace = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light.ttf");

        /* Flags for keeping the screen on and fullscreen mode */
        Window window = getWindow();
        // Both flags are set before setContentView, so the window is already fullscreen and kept
        // awake when the layout first appears.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_reminder);

        mForgotText = (TextView) findViewById(R.id.reminder_text);
        mOops = (TextView) findViewById(R.id.oops_forget_password);
        mForgotText.setTypeface(lightFace);
        mOops.setTypeface(lightFace);

        // set up the form
        mEmail = getIntent().getStringExtra(EXTRA_EMAIL);
        mEmailView = (EditText) findViewById(R.id.email);
        mEmailView.setTypeface(lightFace);
        // Removes any colour filter on the field's background drawable so the background is drawn
        // without a tint.
        mEmailView.getBackground().clearColorFilter();
        mEmailView.setText(mEmail);

        mReminderFormView = findViewById(R.id.Reminder_form);
        mReminderStatusView = findViewById(R.id.Reminder_status);
        mReminderStatusMessageView = (TextView) findViewById(R.id.Reminder_status_message);

        Button button = (Button) findViewById(R.id.remind_button);
        button.setTypeface(lightFace);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connectivity check runs on every click, so going offline after the screen
                // opened brings up the dialog instead of sending a request.
                if (!NetworkChecker.isConnected(ReminderActivity.this)) {
                    showNoNetworkDialog();
                } else {
                    attemptReminder();
                }
            }
        });

        // set the action bar title
        ActionbarUtil.setText(this, this.getString(R.string.title_activity_reminder));
    }

    private void showNoNetworkDialog() {
        NoNetworkDialog newFragment = new NoNetworkDialog();
        newFragment.show(this.getFragmentManager(), newFragment.getClass().getSimpleName());

        // show() only commits a transaction. Executing pending transactions now creates the
        // dialog, so getDialog() returns it instead of null before the theme is applied. The cast
        // requires NoNetworkDialog to build an AlertDialog.
        newFragment.getFragmentManager().executePendingTransactions();

        AlertDialogCustomizer.applyFlimmeTheme((AlertDialog) newFragment.getDialog(), this);
    }

    /**
     * Attempts to send the email specified.
     */
    public void attemptReminder() {

        // Reset errors.
        mEmailView.setError(null);
        // Store field values .
        mEmail = mEmailView.getText().toString();
        // Only the empty check can set cancel. When it does, focusView is the email field, so
        // requestFocus below is not called on null.
        boolean cancel = false;
        View focusView = null;

        // Check for a empty email
        if (TextUtils.isEmpty(mEmail)) {
            mEmailView.setError(getString(R.string.error_email_empty));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // focus first form field on errors
            focusView.requestFocus();
        } else {
            // Show a progress spinner and send the reminder request
            mReminderStatusMessageView.setText(R.string.reminder_sending);
            showProgress(true);

            // Both callbacks hide the progress first, so the form is visible again before the
            // toast, the navigation or the field error.
            ResponseHandler responseHandler = new ResponseHandler() {
                @Override
                public void handle(JSONObject response) {
                    showProgress(false);

                    Toast.makeText(ReminderActivity.this, R.string.reminder_email_sent, Toast.LENGTH_LONG).show();
                    // Goes up to the parent activity declared for this one, leaving this screen
                    // after the toast has been queued.
                    NavUtils.navigateUpFromSameTask(ReminderActivity.this);
                }

                @Override
                public void onError(ResponseError error) {
                    error.log(this);

                    showProgress(false);

                    // Every error, whatever its cause, is shown as an invalid email on the field,
                    // and focus returns there for another try.
                    mEmailView.setError(getString(R.string.error_invalid_email));
                    mEmailView.requestFocus();
                }
            };

            // The request is given the application context rather than this activity.
            flimmePortal.getInstance().reminderWithEmail(getApplication(), mEmail, responseHandler);
        }
    }

    /**
     * Shows the progress UI and hides the reminder form. Important:This uses the new platform version of APIs
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Both fades use the platform's short animation duration, in milliseconds.
            int shortAnimTime = getResources().getInteger(
                    android.R.integer.config_shortAnimTime);

            // Each view is made VISIBLE before its fade so the fade can be seen, and its end
            // listener sets GONE on the view that faded to 0. With show true, the status view ends
            // at alpha 1 and stays VISIBLE while the form fades to 0 and becomes GONE. With show
            // false, the reverse happens.
            mReminderStatusView.setVisibility(View.VISIBLE);
            mReminderStatusView.animate().setDuration(shortAnimTime)
                    .alpha(show ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mReminderStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });

            mReminderFormView.setVisibility(View.VISIBLE);
            mReminderFormView.animate().setDuration(shortAnimTime)
                    .alpha(show ? 0 : 1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mReminderFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                        }
                    });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mReminderStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            mReminderFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also follows onCreate, so this check covers the first start as well as every
        // return to the screen.
        if (!NetworkChecker.isConnected(this)) {
            showNoNetworkDialog();
        }
    }
}
