/*
 * Shows a full-screen login form, checks the typed email and password, and sends a login request
 * through the portal singleton once a 700 ms fade to black has run. When AccountManager already
 * holds a saved account, its name fills the email field and its stored password is sent instead of
 * the typed one, until the email text changes. On success the response handler stores the last
 * user name in shared preferences and creates the account on first login. It then opens
 * MainActivity or first asks the user to accept a newer terms-of-service version. A shared
 * responseReceived flag lets only the first of the success, error and 20-second timeout paths show
 * dialogs or move on; error paths fade the form back in through blendBlackDown.
 */
package com.zaldalix.flimme.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldalix.flimme.R;
import com.zaldalix.flimme.errors.ResponseError;
import com.zaldalix.flimme.flimmeApp;
import com.zaldalix.flimme.network.ResponseHandler;
import com.zaldalix.flimme.network.flimmePortal;
import com.zaldalix.flimme.utils.AccountResolver;
import com.zaldalix.flimme.utils.ActionbarUtil;
import com.zaldalix.flimme.utils.AlertDialogCustomizer;
import com.zaldalix.flimme.utils.NetworkChecker;
import com.zaldalix.flimme.views.dialogs.NoNetworkDialog;
import com.zaldalix.flimme.views.widgets.FlashAnimationView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity which displays a login screen to the user.
 */
public class LoginActivity extends Activity {
	/**
	 * Read from the EXTRA_EMAIL extra in onCreate, then overwritten with the email field's text on
	 * each attemptLogin; the 403 dialog's resend request uses this value.
	 */
	private String mEmail; // Email given in EditText

    /**
     * Captured from the password field in attemptLogin and hashed inside the delayed login
     * runnable.
     */
    private String mPassword; // Password given in Editext

    /**
     * When a saved account exists, onCreate fills this field with the account's name.
     */
    private EditText mEmailView;  // Holds email that stored on phone

    private EditText mPasswordView; // Holds User's password

    private TextView mForgotText;

    private TextView mForgotLink;

    private View mLoginFormView;

    private View mLoginStatusView;

    private TextView mLoginStatusMessageView;

    private boolean isLoggedIn;

    /**
     * Cleared right before each request is posted and set by whichever of handle, onError or the
     * 20-second timeout runs first. The later ones then skip their dialogs and navigation, so one
     * attempt ends in exactly one outcome on screen.
     */
    private boolean responseReceived;

    /**
     * Intent extra key; the string stored under it prefills the email field.
     */
    public static final String EXTRA_EMAIL = "com.example.android.authenticatordemo.extra.EMAIL";

    /**
     * Obtained in onCreate and used to create the account, read its stored password and keep
     * per-account user data such as "tosVersion".
     */
    private AccountManager accMgr;

    /**
     * Saved account found at startup, or null; set back to null as soon as the email text changes,
     * and created in the success handler when null. Whether it is null decides if the stored
     * password or a fresh hash is sent.
     */
    private Account account = null;

    private boolean errorShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		errorShown = false;

		// Set up the login form.
		accMgr = AccountManager.get(getApplicationContext());

		// Importing different font-type
		Typeface myTypefaceLight = Typeface.createFromAsset(getAssets(),
				"fonts/OpenSans-Light.ttf");

		Typeface.createFromAsset(getAssets(),
				"fonts/OpenSans-ExtraBold.ttf");

		// Keeps the screen on and shows LoginActivity fullscreen
        Window window  = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Must run before every findViewById call below, which would otherwise return null.
		setContentView(R.layout.activity_login);

		// Set TextView for recover/change password
		mForgotText = (TextView) findViewById(R.id.forgot_text);
		mForgotText.setTypeface(myTypefaceLight);

		mForgotLink = (TextView) findViewById(R.id.forgot_link);
		mForgotLink.setTypeface(myTypefaceLight);
        // The forgot link opens ReminderActivity through showPasswordReminder and leaves this form
        // as it is.
        mForgotLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPasswordReminder();
            }
        });

		// Set up the login form.
		mEmail = getIntent().getStringExtra(EXTRA_EMAIL);

		// Set TextView for type in Email
		mEmailView = (EditText) findViewById(R.id.email);
		// setting font style
		mEmailView.setTypeface(myTypefaceLight);
		// mEmail is null when the intent carries no extra; TextView.setText(null) then leaves the
		// field empty.
		mEmailView.setText(mEmail);

		// Set TextView for type in password
		mPasswordView = (EditText) findViewById(R.id.password);

		mPasswordView.setTypeface(myTypefaceLight);

		mPasswordView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						// The keyboard action submits the form when it is the custom login action
						// or IME_NULL, the id sent for a plain Enter key; unlike the sign-in
						// button, this path calls attemptLogin without the connectivity check.
						if (id == R.id.login || id == EditorInfo.IME_NULL) {
							attemptLogin();
							// Returning true consumes the event, so the editor does not also run
							// its default action.
							return true;
						}
						return false;
					}
				});

		mLoginFormView = findViewById(R.id.login_form);
		mLoginStatusView = findViewById(R.id.login_status);
		mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

		// Set TextView for Button "Sign in"
		Button signInButton = (Button) findViewById(R.id.sign_in_button);
		signInButton.setTypeface(myTypefaceLight);
		signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a connection, the keyboard is hidden, the no-network dialog is shown and
				// no login is attempted.
				if (!NetworkChecker.isConnected(LoginActivity.this)) {
                    hideKeyboard();
					showNoNetworkDialog();
                } else {
					attemptLogin();
				}
			}
		});

		//Set Actionbar text
		ActionbarUtil.setText(this,getString(R.string.title_activity_login));

		//get saved account
		account = AccountResolver.checkSavedAccount(getApplicationContext());

        // With a saved account, the password field gets a fixed five-character text and is locked
        // against editing. attemptLogin's length check accepts it (5 >= 4), and the delayed
        // request sends the account's stored password; the hash of this text is computed but not
        // sent.
        if (account != null) {
            mEmailView.setText(account.name);
            mPasswordView.setText("xxxxx");

            mPasswordView.setClickable(false);
            mPasswordView.setCursorVisible(false);
            mPasswordView.setFocusable(false);
            mPasswordView.setFocusableInTouchMode(false);

            // The watcher is added after the setText above, so prefilling does not trigger it.
            // Every later change to the email text forgets the saved account and clears the
            // password field, including after the user has typed a new password.
            mEmailView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // With the account dropped, the next login sends the hash of the typed
                    // password and the success handler creates a new account.
                    account = null;
                    mPasswordView.setText("");

                    //Allow user to edit passwordView
                    mPasswordView.setClickable(true);
                    mPasswordView.setCursorVisible(true);
                    mPasswordView.setFocusable(true);
                    mPasswordView.setFocusableInTouchMode(true);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }

		//Hide weird thin green underline in EditTexts
		mEmailView.getBackground().clearColorFilter();
		mPasswordView.getBackground().clearColorFilter();
	}

    /**
     * Shows Dialog for no network connectivity.
     */
    private void showNoNetworkDialog() {
        NoNetworkDialog noNetworkDialog = new NoNetworkDialog();
        // show() only queues a fragment transaction; the next line runs it at once so that
        // getDialog() returns the created dialog when the theme is applied.
        noNetworkDialog.show(this.getFragmentManager(),noNetworkDialog.getClass().getSimpleName());
        // execute transaction now
        noNetworkDialog.getFragmentManager().executePendingTransactions();
        //Set Flimme theme
        AlertDialogCustomizer.applyFlimmeTheme((AlertDialog) noNetworkDialog.getDialog(), this);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu resource is inflated; returning true still lets the empty menu be displayed.
		super.onCreateOptionsMenu(menu);
		return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes to the parent activity declared for this one in the manifest.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Validates the form and, when it is valid, fades to black and schedules the login request 700
     * ms later. Errors from an earlier try are cleared first, so only problems with the current
     * input are shown.
     */
    public void attemptLogin() {
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        mEmail = mEmailView.getText().toString();
        mPassword = mPasswordView.getText().toString();

        // Both checks always run, so both errors can show at once; the email check comes last, so
        // it takes focus when both fail. Example: an empty email with password "abc" shows two
        // errors and focuses the email field.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if user didn't provide Password 
        if (TextUtils.isEmpty(mPassword)) {
            mPasswordView.setError(getString(R.string.error_password_empty));
            focusView = mPasswordView;
            cancel = true;
        } else if (mPassword.length() < 4) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check if email is provided
        if (TextUtils.isEmpty(mEmail)) {
            mEmailView.setError(getString(R.string.error_email_empty));
            focusView = mEmailView;
            cancel = true;
        }

        // focusView is never null here when cancel is true, because every branch that sets cancel
        // also sets it.
        if (cancel) {
            // Show problem in UI.
            focusView.requestFocus();
        } else {
            // Show a progress spinner and kick off the login request
   
            hideKeyboard();
            // The fade and the runnable below share the same 700 ms, so the request starts once
            // the screen has turned black.
            blendBlackUp(700);
        	
            // Kept for the dialog builders inside the anonymous handler, where this refers to the
            // handler.
            final LoginActivity activity = this;
            // perform the user login attempt.
            mLoginStatusMessageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                	
                	//Get Screen height & width
                	DisplayMetrics displaymetrics = new DisplayMetrics();
                	getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                	int screenHeight = displaymetrics.heightPixels;
                	int screenWidth = displaymetrics.widthPixels;
                	
                		
                	//Get progressbar info  
                	ProgressBar bar = (ProgressBar)findViewById(R.id.login_progressbar);
                	// The centering below uses the bar's minimum width and height from its layout.
                	float pWidth = bar.getMinimumWidth();
                	float pHeight = bar.getMinimumHeight();
                	
                	//Remove progressBar from previous parent and add it to new
                	LinearLayout ll = (LinearLayout)findViewById(R.id.login_status);
                	ViewGroup vg = (ViewGroup)(getWindow().getDecorView().getRootView());
                	// Runs only when the status layout has at least two children; the bar is then
                	// moved to the window's root view so it can be placed against the whole
                	// screen.
                	if(ll.getChildAt(1) != null){
                		ll.removeView(bar);
                		vg.addView(bar);
                	}
                	
                	//Center the progressBar. 
                	bar.setTranslationX(screenWidth/2.0f - pWidth/2.0f);
                	bar.setTranslationY(screenHeight/2.0f - pHeight/2.0f);
                	vg.invalidate();
                	
                	//Show on ProgressBar "Signing in"
                	mLoginStatusMessageView.setText(R.string.login_progress_signing_in);           
                    
                    //Fetch User's information from Portal and set to Preferences
                	bar.setVisibility(View.VISIBLE);
                	
                	// Hashed once per attempt; the same hex string is sent to the portal and, on
                	// first login, stored as the account's password, so later saved-account logins
                	// send this same hash.
                	final String hashPasswd = hashPassword(mPassword);                 	
                	
                    final ResponseHandler responseHandler = new ResponseHandler() {
						@Override
						public void handle(JSONObject response) {
							// A response that arrives after the timeout dialog finds the flag
							// already set and is ignored.
							if (responseReceived == false) {
							responseReceived = true; 
							String username = null;
							//set to local preference - get user's email and store it
							try {
								// A missing "username" or "email" throws JSONException, which
								// skips the preferences write and the account creation. The terms
								// check below is still attempted, because it has its own try
								// block.
								username = response.getString("username");
								String useremail = response.getString("email");

							// "lastUser" in the private preferences file holds the user name from
							// the latest successful login; commit() writes it synchronously.
							SharedPreferences myPrefs = getSharedPreferences("com.zaldalix.flimme",
									Context.MODE_PRIVATE);
							SharedPreferences.Editor e = myPrefs.edit();
							e.putString("lastUser",username);
							e.commit();

							// Only a login without a saved account creates one, storing the hashed
							// password plus the user's email and name as user data; with a saved
							// account nothing is rewritten.
							if (account == null){
								// Add user account if there is no account
								account = new Account(username, "com.zaldalix.flimme");
          						accMgr.addAccountExplicitly(account,hashPasswd,null);
								accMgr.setUserData(account,"useremail", useremail);
								accMgr.setUserData(account,"username", username);
							}

							} catch (JSONException e) {
								e.printStackTrace();
							}

							try {
								// If "tosVersion" is missing, the exception is only printed and no
								// further step runs, so neither the terms dialog nor MainActivity
								// opens.
								int systemTosVersion = response.getInt("tosVersion");
								// No stored version means this account has never accepted terms.
								// Any difference, higher or lower, asks again. Example: stored "3"
								// with server 4 shows the dialog, and stored "4" opens
								// MainActivity.
								if (accMgr.getUserData(account, "tosVersion") == null) {
									//no accepted tos stored yet - ask user to accept tos
									showNewTermsOfService(systemTosVersion);
								}
								else {
									// The stored value is the String.valueOf text written after a
									// successful acceptTosVersion call, so parseInt reads it back
									// as the same number.
									int userTosVersion = Integer.parseInt(accMgr.getUserData(account, "tosVersion"));

									if (userTosVersion != systemTosVersion) {
										//ask user to accept new tos
										showNewTermsOfService(systemTosVersion);
									} else {
										startMainActivity();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
								}
						}

						@Override
						public void onError(ResponseError error) {
                            //Show to user that some error has occurred
							error.log(this);
							// error.log above runs for every error, even one arriving after the
							// timeout; only the first outcome shows a dialog.
							if (responseReceived == false) {
							responseReceived = true;
							// A 500 is handled like a lost connection: the no-network dialog
							// appears and the spinner and fade are reset at once, while the other
							// codes wait for a dialog button.
							if(error.getCode() == 500){
								showNoNetworkDialog();
								bar.setVisibility(View.INVISIBLE);
								blendBlackDown(700);
							}
							else if(error.getCode() == 404){
								
								// For a 404 the dialog cannot be cancelled, so its button is the
								// only way to hide the spinner and fade the form back in.
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
										activity);
								alertDialogBuilder
										.setTitle(getString(R.string.dialog_no_such_user_title));

								// set dialog message
								alertDialogBuilder
										.setMessage(getString(R.string.dialog_no_such_user_message))
										.setCancelable(false)
										.setPositiveButton(R.string.dialog_no_such_user_positive,new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												ProgressBar bar = (ProgressBar) findViewById(R.id.login_progressbar);
												bar.setVisibility(View.INVISIBLE);
												blendBlackDown(700);
											}
										});

								// create alert dialog
								AlertDialog alertDialog = alertDialogBuilder
										.show();
								
								//Set Flimme theme
								AlertDialogCustomizer.applyFlimmeTheme(alertDialog, activity);
							}
							else if(error.getCode() == 403){
								// For a 403 the user may ask for the activation mail to be resent
								// to mEmail, the email field's text at this attempt; either button
								// first resets the spinner and the fade.
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
										activity);
								// set title
								alertDialogBuilder
										.setTitle(R.string.dialog_resend_activation_title);

								// set dialog message
								alertDialogBuilder
										.setMessage(getString(R.string.dialog_resend_activation_message))
										.setCancelable(false)
										.setPositiveButton(R.string.dialog_resend_activation_positive,new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												ProgressBar bar = (ProgressBar) findViewById(R.id.login_progressbar);
												bar.setVisibility(View.INVISIBLE);
												blendBlackDown(700);
												// The resend result is reported only as a toast on
												// the application context, which still works if this
												// activity has gone.
												flimmePortal portal = flimmePortal.getInstance();												
                                                portal.resendActivation(activity,mEmail, new ResponseHandler() {
                                                    @Override
                                                    public void handle(JSONObject response) {
														Toast.makeText(flimmeApp.getAppContext(), "Email has been sent!", Toast.LENGTH_LONG).show();
                                                    }

                                                    @Override
                                                    public void onError(ResponseError error) {
                                                        Toast.makeText(flimmeApp.getAppContext(), "An Error has occured!", Toast.LENGTH_LONG).show();
                                                    }
                                                });
								
											}
										})
										.setNegativeButton(R.string.dialog_resend_activation_negative,new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// hide the progress bar and fade the screen back in
												ProgressBar bar = (ProgressBar) findViewById(R.id.login_progressbar);
												bar.setVisibility(View.GONE);
												blendBlackDown(700);
											}
										});

								// create alert dialog
								AlertDialog alertDialog = alertDialogBuilder
										.show();
								
								//Set Flimme theme
								AlertDialogCustomizer.applyFlimmeTheme(alertDialog, activity);
							}		
							else {             							   //Some other Error - Show popup
								error.log(this);

                                // Every other code gets a fixed English message; its OK button
                                // resets the spinner and the fade.
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
										activity);

								// set title
								alertDialogBuilder.setTitle("Unexpected Error");

								// set dialog message
								alertDialogBuilder
										.setMessage("An unexpected error occurred. Please try again later.")
										.setCancelable(false)
										.setPositiveButton("OK",new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												ProgressBar bar = (ProgressBar) findViewById(R.id.login_progressbar);
												bar.setVisibility(View.INVISIBLE);
												blendBlackDown(700);
											}
										});

								// create alert dialog
								AlertDialog alertDialog = alertDialogBuilder
										.show();
								
								//Set Flimme theme
								AlertDialogCustomizer.applyFlimmeTheme(alertDialog, activity);
							}
								}
						}
					};

                    // Created while running on the main thread, so both runnables below run there
                    // too. The timeout is measured from this point, about 700 ms after the tap.
                    Handler h = new Handler();
                    h.post(new Runnable()
					{
						public void run()
						{
						// Cleared before the request goes out, so a flag left true by an earlier
						// attempt does not block this one.
						responseReceived = false;
						// A saved account sends its name and the password stored in
						// AccountManager, the hash saved when it was created; otherwise the typed
						// email and the fresh hash are sent.
						if (account != null) {
// saved account login
							flimmePortal.getInstance().loginWithEmail(getApplication(), account.name, accMgr.getPassword(account), responseHandler);
						}
						else {
							flimmePortal.getInstance().loginWithEmail(getApplication(), mEmail, hashPasswd, responseHandler);
						}
						}
					});

					// Report a bad connection if no response arrived within 20 seconds
					h.postDelayed(new Runnable() {public void run() {
						// Runs 20,000 ms after posting; if no callback has come yet, the
						// bad-connection dialog opens and the flag is set so that a late response
						// does nothing further.
						if (responseReceived == false) {
							hideKeyboard();
							showBadConnectionDialog();
							responseReceived = true;
						}
					}
					}, 20000);
						}
            }, 700);
        }
    }
    
    /**
     * Shows a dialog that cannot be cancelled; its OK button is the only way to hide the spinner
     * and fade the login form back in.
     */
    private void showBadConnectionDialog(){

 		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this,AlertDialog.THEME_HOLO_LIGHT);

		// set title
		alertDialogBuilder.setTitle("Bad Network Connection");

		// set dialog message
		alertDialogBuilder
				.setMessage("Your network connection is very slow, please try to login later.")
				.setCancelable(false)
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {

						ProgressBar bar = (ProgressBar) findViewById(R.id.login_progressbar);
						bar.setVisibility(View.GONE);
						blendBlackDown(700);
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.show();
		
		//Set Flimme theme
		AlertDialogCustomizer.applyFlimmeTheme(alertDialog, this);

    	
    }
    
    /**
     * Shows the terms page in a WebView inside a dialog; Accept stays disabled until the page has
     * finished loading.
     */
    private void showNewTermsOfService(final int currentTosVersion) {
        //add the system tosversion
    	AlertDialog.Builder alert = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);

        alert.setTitle("Terms of Service");

        WebView wv = new WebView(this);


        alert.setView(wv);

        // Declining stores no version, so the next login with this account asks again.
        alert.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	ProgressBar bar = (ProgressBar)findViewById(R.id.login_progressbar);
            	bar.setVisibility(View.INVISIBLE);
                dialog.dismiss();
                blendBlackDown(700);
            }
        });

        // Accept runs the fade to black again from transparent, because the animator always goes
        // from 0 to 1. Only after the server confirms is the version stored and MainActivity
        // started.
        alert.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                blendBlackUp(700);
            	flimmePortal portal = flimmePortal.getInstance();
            	
                portal.acceptTosVersion(getApplicationContext(),currentTosVersion, new ResponseHandler() {
                    @Override
                    public void handle(JSONObject response) {
                        //set the usertosversion
                        accMgr.setUserData(account, "tosVersion", String.valueOf(currentTosVersion));
                        startMainActivity();
                    }

                    @Override
                    public void onError(ResponseError error) {
                        // The Terms stay unaccepted: the form fades back in and the user is told.
                        error.log(this);
                        ProgressBar bar = (ProgressBar) findViewById(R.id.login_progressbar);
                        bar.setVisibility(View.INVISIBLE);
                        blendBlackDown(700);
                        Toast.makeText(flimmeApp.getAppContext(), "An Error has occured!", Toast.LENGTH_LONG).show();
                    }
                });

            }
        });

        // show() must come first, because an AlertDialog's buttons do not exist until the dialog
        // is created.
        final AlertDialog dialog = alert.show();
        final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        // disable ok button until WebView is fully loaded.
        positiveButton.setEnabled(false);

        wv.loadUrl("https://www.portal.example/legal/en_AGB.html");
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links followed in the page open inside this WebView, not in an outside browser.
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                Log.d("WEBCLIENT", "onPageFinished");
                // Also runs for every later page that finishes loading in this WebView; the button
                // just stays enabled.
                positiveButton.setEnabled(true);
            }
        });

        //Set Flimme theme
		AlertDialogCustomizer.applyFlimmeTheme(dialog, this);
    }

    /**
     * Opens MainActivity without finishing this activity. FLAG_ACTIVITY_SINGLE_TOP reuses
     * MainActivity if it is already on top of the task.
     */
    private void startMainActivity() {

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.login_progressbar);
        // 2000 ms later the spinner and the black overlay are removed from view, so this screen no
        // longer shows them.
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(ProgressBar.GONE);
                FlashAnimationView flashView = (FlashAnimationView)findViewById(R.id.login_black_blend_view);
                flashView.setVisibility(View.GONE);
            }
        }, 2000);

    }


	/**
	 * Initiates blending of the screen from black to visible.
	 * @param duration the duration of the effect in milliseconds
	 */
	private void blendBlackDown(final long duration){

        // The same overlay view that blendBlackUp faded in is faded out here.
        final FlashAnimationView flashView = (FlashAnimationView)findViewById(R.id.login_black_blend_view);

		RelativeLayout rl = (RelativeLayout)findViewById(R.id.login_flashLayout);
        rl.removeAllViews();

        // Add FlashView to root view
        ViewGroup vg = (ViewGroup)(getWindow().getDecorView().getRootView());
        // The overlay is added to the root only when the root has no children.
        if(vg.getChildCount() == 0){
        vg.addView(flashView);
        vg.invalidate();
        }

		//used object animator to perform the blending of screen
		final ObjectAnimator animator = ObjectAnimator.ofFloat(flashView, "alpha", 1.0f, 0.0f).setDuration(duration);
		animator.setInterpolator(new AccelerateInterpolator(1.0f));
		animator.addListener(new AnimatorListenerAdapter() {
            @Override
			public void onAnimationStart(final Animator animation) {
				flashView.setVisibility(View.VISIBLE);
			}

            @Override
			public void onAnimationEnd(final Animator animation) {
				// Once fully transparent, the overlay is hidden, so it no longer draws over the
				// form.
				flashView.setVisibility(View.INVISIBLE);
			}
		});

		animator.start();
		//used animator listener to update the flashview
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Every animation frame schedules a redraw of the overlay 15 ms later.
				flashView.postInvalidateDelayed(15);
			}
		});
	}


	/**
	 * Initiates blending of the screen from visible to black.
     * @param duration the duration of the effect in milliseconds
	 */
	private void blendBlackUp(final long duration){
		
		final FlashAnimationView flashView = (FlashAnimationView)findViewById(R.id.login_black_blend_view);
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.login_flashLayout);
		ViewGroup vg = (ViewGroup)(getWindow().getDecorView().getRootView());
		// While the flash layout still holds children, they are removed and the overlay is added
		// to the window's root view instead.
		if(rl.getChildCount() != 0){
        rl.removeAllViews();
        vg.addView(flashView);
		}

		//used object animator to perform the blending of screen
		final ObjectAnimator animator = ObjectAnimator.ofFloat(flashView, "alpha", 0.0f, 1.0f).setDuration(duration);
		animator.setInterpolator(new AccelerateInterpolator(1.0f));
		animator.addListener(new AnimatorListenerAdapter() {
            @Override
			public void onAnimationStart(final Animator animation) {
				flashView.setVisibility(View.VISIBLE);
			}

            @Override
			public void onAnimationEnd(final Animator animation) {
			}
		});

		animator.start();
		//used animator listener to update the flashview
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				flashView.postInvalidateDelayed(15);
			}
		});

	}

    /**
     * Hashes the password using SHA-256 algorithm.
     * @param passwd the password to hash
     * @return the hash
     */
    private String hashPassword(String passwd){
	    // SHA-256 always gives 32 bytes. NoSuchAlgorithmException is wrapped in an unchecked
	    // exception, so callers need no try block.
	    MessageDigest md;

        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

		md.reset();
	    // getBytes() uses the platform's default charset, which is UTF-8 on Android.
	    byte[] data = md.digest(passwd.getBytes());

	    // 32 bytes times 2 gives the format "%064x". BigInteger(1, data) reads the bytes as a
	    // positive number, and the zero padding keeps leading zero bytes; a digest starting 0x00
	    // 0x0f gives "000f…", always 64 hex digits.
	    return String.format("%0" + (data.length*2) + "x", new BigInteger(1, data));
    }

	/**
	 * Opens ReminderActivity on top of this one, leaving the form as it is.
	 */
	public void showPasswordReminder() {
		Intent intent = new Intent(this, ReminderActivity.class);
		startActivity(intent);
	}

    /**
     * Hides the virtual keyboard if it is shown.
     */
    private void hideKeyboard() {
        // Returns null when no view has focus; then there is no window token to use and nothing is
        // done.
        View view = this.getCurrentFocus();

        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard that was opened with SHOW_FORCED on screen.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every return to the foreground, including right after onCreate, so the
        // no-network dialog shows whenever the app resumes offline.
        if (!NetworkChecker.isConnected(this)) {
            showNoNetworkDialog();
        }
    }
}
