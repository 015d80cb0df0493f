/*
 * Sends a password reminder to the email stored in the current account's user data, not to a typed
 * address, from inside the settings screen. The page shows that email, and its back button pops
 * the page off the back stack. Submit sends the request only when a network connection exists.
 * showProgress swaps the form for a status view while the request runs. The response callbacks
 * check isAdded because the reply can arrive after the page has been popped, and on success the
 * page pops itself to return to account settings.
 */
package com.zaldalix.flimme.activities.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldalix.flimme.R;
import com.zaldalix.flimme.activities.MainActivity;
import com.zaldalix.flimme.errors.ResponseError;
import com.zaldalix.flimme.network.ResponseHandler;
import com.zaldalix.flimme.network.flimmePortal;
import com.zaldalix.flimme.utils.AccountResolver;
import com.zaldalix.flimme.utils.NetworkChecker;

import org.json.JSONObject;

public class SettingsFragmentAccountResetPassword extends Fragment {
	private View rootView;
	/**
	 * Set from the hosting activity in onCreateView, which must be MainActivity for the cast to
	 * succeed, and used for the typefaces.
	 */
	private MainActivity activity;
    /**
     * These three views are looked up in onCreateView and used by attemptReminder and
     * showProgress. Submit is only wired once they are set.
     */
    private View mReminderFormView;
    private View mReminderStatusView;
	private TextView mReminderStatusMessageView;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_main_settings_account_reset_password,
                container, false);
        activity = (MainActivity) getActivity();

        mReminderStatusView = rootView.findViewById(R.id.Reminder_status_set);
        mReminderFormView = rootView.findViewById(R.id.form_set);
        mReminderStatusMessageView = (TextView) rootView.findViewById(R.id.Reminder_status_message_set);
        
        // get UI elements	
        TextView useremailtextview = (TextView) rootView.findViewById(R.id.email_set);
        TextView changepwtextview = (TextView) rootView.findViewById(R.id.oops_forget_password_set);
        TextView remindertextview = (TextView) rootView.findViewById(R.id.reminder_text_set);
        
        Button submit = (Button) rootView.findViewById(R.id.remind_button_set);
        Button back_button = (Button) rootView.findViewById(R.id.back_button_set);
        
        // handle OnClickListener for back button
        back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        FragmentManager fm = getActivity().getFragmentManager();
		        FragmentTransaction ft = fm.beginTransaction();
		        // popBackStack removes the top back-stack entry, which is the add made when this
		        // page was opened, so the account settings page shows again.
		        fm.popBackStack();
		        ft.commit();				
			}
		});
        
        // handle OnClickListener for submit button
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// When offline, the click does nothing and no message is shown.
            	if(NetworkChecker.isConnected(getActivity())) attemptReminder();
            }
        });
        
        
        // get the current account and its account details
        AccountManager am = AccountManager.get(getActivity());
        Account acc = AccountResolver.checkSavedAccount(getActivity());
        String email = am.getUserData(acc, "useremail");
        
        useremailtextview.setText(email);
        
        activity.applyTypeface(activity.lightFace, submit);
        activity.applyTypeface(activity.regularFace, mReminderStatusMessageView);
        activity.applyTypeface(activity.regularFace, useremailtextview);
        activity.applyTypeface(activity.lightFace, back_button);
        activity.applyTypeface(activity.regularFace, changepwtextview);
        activity.applyTypeface(activity.regularFace, remindertextview);
        
        return rootView;
    }

   
    /**
     * Reads the account email afresh and sends the reminder. The address shown on the page is
     * never read back from the view.
     */
    public void attemptReminder() {
    	
        
        // get the current account and its account details
        AccountManager am = AccountManager.get(getActivity());
        Account acc = AccountResolver.checkSavedAccount(getActivity());
        String email = am.getUserData(acc, "useremail");
        View focusView = null;
        boolean cancel = false;

        if (cancel) {
            // focus first form field on errors
            focusView.requestFocus();
        } else {
            // Show a progress spinner and send the reminder request
            mReminderStatusMessageView.setText(R.string.reminder_sending);
            // The status message is set before the views are swapped, so the status view fades in
            // with its text already in place.
            showProgress(true);
            
            ResponseHandler responseHandler = new ResponseHandler() {
                @Override
                public void handle(JSONObject response) {
                	// On success, the form is restored, a toast is shown, and this page is popped
                	// back to the account settings. A page already left has nothing to update.
                	if (!isAdded())
                		return;
                	// showProgress calls getResources, which throws once the fragment is no longer
                	// attached, which is why isAdded is checked first.
                	showProgress(false);
                	Toast.makeText(getActivity(), R.string.reminder_email_sent, Toast.LENGTH_LONG).show();
                	
                	// Pops the top back-stack entry, the same step the back button takes.
                	FragmentManager fm = getActivity().getFragmentManager();
			        FragmentTransaction ft = fm.beginTransaction();
			        fm.popBackStack();
			        ft.commit();				
                }

                @Override
                public void onError(ResponseError error) {
                    // Only the progress is hidden, which restores the form. No message is shown to
                    // the user on error.
                    error.log(this);
                    
                    if (isAdded())
                        showProgress(false);
                }
            };

            // The email comes from the account's user data and is null when that key was never
            // stored.
            flimmePortal.getInstance().reminderWithEmail(getActivity(), email, responseHandler);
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
            // Both fades last the platform's short animation time, in milliseconds.
            int shortAnimTime = getResources().getInteger(
                    android.R.integer.config_shortAnimTime);

            // Each view is made VISIBLE before its fade so the fade can be seen, and the view
            // faded to 0 becomes GONE when its fade ends. With show true, the status view ends at
            // alpha 1 and the form is GONE. With false, the reverse happens.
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
    
}
