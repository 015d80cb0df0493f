/*
 * Collects a new user's name, e-mail and password, gives feedback while they are typed, and sends
 * them to the portal to create the account. Text watchers tint each field green or red from local
 * rules. When the name or e-mail field loses focus, the portal is asked whether the value is valid
 * and free. The sign-up button runs attemptRegistration after a short delay; it validates all
 * three fields and opens a confirmation dialog, and onChecked then calls register. register fades
 * in a black overlay, centers a progress bar and posts the request; on success the account is
 * stored in AccountManager with a SHA-256 hash of the password and MainActivity is started, and on
 * error the form is shown again. The isSignedUp flag, shared between register and the username
 * watcher, stops the live name check while a request is in flight.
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
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaldalix.flimme.R;
import com.zaldalix.flimme.errors.ResponseError;
import com.zaldalix.flimme.network.ResponseHandler;
import com.zaldalix.flimme.network.flimmePortal;
import com.zaldalix.flimme.utils.ActionbarUtil;
import com.zaldalix.flimme.utils.AlertDialogCustomizer;
import com.zaldalix.flimme.utils.NetworkChecker;
import com.zaldalix.flimme.views.dialogs.DoubleCheckDialog;
import com.zaldalix.flimme.views.dialogs.NoNetworkDialog;
import com.zaldalix.flimme.views.widgets.FlashAnimationView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to register a new account.
 * User enters his name, email, password and can decide if
 * he wants to receive the e-mail newsletter.
 */
public class RegisterActivity extends Activity {
  
  // Values for email and password at the time of the login attempt.
  private String mEmail;
  /**
   * Plain password captured by attemptRegistration; register stores its hash in the account but
   * passes this value itself to registerWithEmail.
   */
  private String mPassword;
  private String mUsername;
  
  // UI references.
  private EditText mEmailView;
  private EditText mPasswordView;
  private EditText mUserNameView;
  private View mLoginStatusView;
  private TextView mLoginStatusMessageView;
  private ScrollView mLoginFormView;
  private TextView mSignUpText1;
  private TextView mSignUpText2;
  private TextView mSignUpText3;
  private TextView mSignUpLink1;
  private TextView mSignUpLink2;
  
  /**
   * register sets this to true and its error handler sets it back to false; while it is true, the
   * username text watcher neither clears nor sets the field tint.
   */
  private boolean isSignedUp;
  
  /**
   * The leading .* can only match empty here, because the second ^ anchors to the start of input
   * again. The lookahead demands at least four characters, and the body allows letters and digits
   * with single underscores between runs. For example "ab_cd" matches, while "_abcd", "ab__cd" and
   * "abc" do not.
   */
  private static final Pattern username_pattern = Pattern.compile(
          "^.*(?=.{4,25})^[a-zA-Z0-9]+([_]?[a-zA-Z0-9]+)*$");
  /**
   * Because .* can backtrack to position zero, the lookaheads in effect require at least six
   * characters overall, at least one digit and at least one ASCII letter. For example "abc123"
   * matches, while "abcdef" and "123456" fail.
   */
  private static final Pattern password_pattern = Pattern.compile(
          "^.*(?=.{6,100})(?=.*\\d)(?=.*[a-zA-Z]).*$");
  
  /**
   * Intent extra key whose value, if present, prefills the e-mail field.
   */
  public static final String EXTRA_EMAIL =
          "com.example.android.authenticatordemo.extra.EMAIL";
  
  /**
   * Read by the name and e-mail focus listeners; the portal checks run only while this is false.
   */
  boolean usernameIsAvailable;
  /**
   * Tint colors resolved once in onCreate and shared by every listener and portal callback.
   */
  private int color_light_green;
  private int color_light_red;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Light typeface applied to every field, label, link, checkbox and the button below.
    Typeface light = Typeface.createFromAsset(this.getAssets(), "fonts/OpenSans-Light.ttf");
    Typeface.createFromAsset(this.getAssets(), "fonts/SourceSansPro-Regular.ttf");
    color_light_green = getResources().getColor(R.color.light_green);
    color_light_red = getResources().getColor(R.color.light_red);
    // Set up the login form.
    setContentView(R.layout.activity_register);
    mLoginFormView = (ScrollView) findViewById(R.id.register_form);
    // Get intent extra (mail)
    mEmail = getIntent().getStringExtra(EXTRA_EMAIL);
    mEmailView = (EditText) findViewById(R.id.reg_email);
    mEmailView.setTypeface(light);
    // The text is set before the e-mail watcher below is attached, so prefilling does not trigger
    // it.
    mEmailView.setText(mEmail);
    mUserNameView = (EditText) findViewById(R.id.reg_user_name);
    mUserNameView.setTypeface(light);
    mUserNameView.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
    	  // After a sign-up request has started, text changes leave the tint as it is, so the
    	  // result of the portal check stays visible.
    	  if (!isSignedUp) {
    		mUserNameView.getBackground().clearColorFilter();
    		// Names shorter than four characters stay untinted, so the field does not turn red
    		// while the first characters are typed.
    		if (mUserNameView.getText().toString().length() < 4) return;
    	    // A locally valid name gets no tint here; green is only set from the portal's reply.
    	    if (!isUsernameValid(s)) {
    	      mUserNameView.getBackground().setColorFilter(color_light_red, PorterDuff.Mode.SRC_ATOP);
    	      return;
    	    }
    	  }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }

    });
    
    mUserNameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (NetworkChecker.isConnected(RegisterActivity.this)) {
          // Writing the trimmed text back fires the username text watcher again, which recomputes
          // the local tint.
          mUserNameView.setText(mUserNameView.getText().toString().trim());
          String name = mUserNameView.getText().toString();
          // The portal is only asked when focus is lost and the trimmed name is not empty.
          if (!hasFocus && usernameIsAvailable == false && !name.isEmpty()) {
            System.out.println("requested username: " + name);
            flimmePortal.getInstance().checkUsername(name, new ResponseHandler() {
              @Override
              public void handle(JSONObject object) {
                try {
                  // The reply's "state" string selects the tint and error text. Only
                  // "username_valid" turns the field green and clears the error.
                  String state = object.getString("state");
                  switch(state) {
                    case "username_valid":
                      mUserNameView.getBackground().setColorFilter(color_light_green, PorterDuff.Mode.SRC_ATOP);
                      mUserNameView.setError(null);
                      break;
                    case "username_already_exists":
                      mUserNameView.getBackground().setColorFilter(color_light_red, PorterDuff.Mode.SRC_ATOP);
                      mUserNameView.setError(getString(R.string.error_register_user_name_not_available));
                      break;
                    case "username_not_valid":
                      mUserNameView.getBackground().setColorFilter(color_light_red, PorterDuff.Mode.SRC_ATOP);
                      mUserNameView.setError(getString(R.string.error_register_user_name_invalid));
                      break;
                    default:
                      // Any state other than the three handled ones ends in a RuntimeException, so
                      // the invalidate below is skipped.
                      throw new RuntimeException(new IllegalArgumentException("username response [state : " + state + "] cannot be handled"));
                  }         
                  mUserNameView.invalidate();
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
              }
              @Override
              public void onError(ResponseError error) {
                // A failed request tints the field red but sets no error text.
                mUserNameView.getBackground().setColorFilter(color_light_red, PorterDuff.Mode.SRC_ATOP);
                mUserNameView.invalidate();
                System.out.println("name not available");
              }
            });     
          }
        }
      }
    });

    mEmailView.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
        // Every edit clears the tint set by the last portal check.
        mEmailView.getBackground().clearColorFilter();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }

    });
    mEmailView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (NetworkChecker.isConnected(RegisterActivity.this)) {
          if (hasFocus) {
            // Scrolls the form so the field sits 15 pixels below the top of the visible area.
            mLoginFormView.smoothScrollTo(0, (int) mEmailView.getY() -15);
          }
          // Writing the trimmed text back fires the e-mail watcher, which clears the current tint
          // before the portal is asked.
          mEmailView.setText(mEmailView.getText().toString().trim());
          // check if input e-mail is valid and available
          String email = mEmailView.getText().toString().trim();
          if (!hasFocus && usernameIsAvailable == false && !email.isEmpty()) {
            System.out.println("requested email: " + email);
            flimmePortal.getInstance().checkEmail(email, new ResponseHandler() {
              @Override
              public void handle(JSONObject object) {
                // Green is set before the reply is parsed, so a reply without "state" leaves the
                // field green.
                mEmailView.getBackground().setColorFilter(color_light_green, PorterDuff.Mode.SRC_ATOP);
                try {
                  String state = object.getString("state");
                  switch(state) {
                    case "email_valid":
                      
                      // This case sets green but does not clear an error text left over from an
                      // earlier check.
                      mEmailView.getBackground().setColorFilter(color_light_green, PorterDuff.Mode.SRC_ATOP);
                      break;
                    case "email_already_exists":
                      
                      mEmailView.getBackground().setColorFilter(color_light_red, PorterDuff.Mode.SRC_ATOP);
                      mEmailView.setError(getString(R.string.error_register_email_not_available));
                      break;
                    case "email_not_valid":
                      mEmailView.getBackground().setColorFilter(color_light_red, PorterDuff.Mode.SRC_ATOP);
                      mEmailView.setError(getString(R.string.error_register_email_invalid));
                      break;
                    default:
                      throw new RuntimeException(new IllegalArgumentException("email response [state : " + state + "] cannot be handled"));
                  }
                  mEmailView.invalidate();
              } catch (JSONException e) {
                e.printStackTrace();
              }
              }
              @Override
              public void onError(ResponseError error) {
                mEmailView.getBackground().setColorFilter(color_light_red, PorterDuff.Mode.SRC_ATOP);
                mEmailView.invalidate();
              }
            });     
          }
        }
      }
    });
    
    mPasswordView = (EditText) findViewById(R.id.reg_password);
    mPasswordView.setTypeface(light);
    mPasswordView.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
        // Empty text fails isPasswordValid too, so clearing the field turns it red.
        if (isPasswordValid(s)) {
          mPasswordView.getBackground().setColorFilter(color_light_green, PorterDuff.Mode.SRC_ATOP);
        } else {
          mPasswordView.getBackground().setColorFilter(color_light_red, PorterDuff.Mode.SRC_ATOP);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }

    });
    
    mPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // The error text is only set on blur, and only when the device is online and the field is
        // not empty; handleInvalidPassword picks the message.
        String pw = mPasswordView.getText().toString();
        if (NetworkChecker.isConnected(RegisterActivity.this)) {
          if (hasFocus) {
            mLoginFormView.smoothScrollTo(0, (int) mPasswordView.getY() - 15);
          }
          if (!hasFocus && pw.length() != 0) {
            if (!isPasswordValid(mPasswordView.getText().toString())) {
              handleInvalidPassword();
            }
          }
        }
      }
    });
    
    // Resets all three field tints so the form starts uncolored.
    mUserNameView.getBackground().clearColorFilter();
    mEmailView.getBackground().clearColorFilter();
    mPasswordView.getBackground().clearColorFilter();
    
    mLoginStatusView = findViewById(R.id.register_status);
    mLoginStatusMessageView = (TextView) findViewById(R.id.register_status_message);
    mLoginStatusMessageView.setTypeface(light);
    mSignUpText1 = (TextView) findViewById(R.id.signup_intro_text);
    mSignUpText1.setTypeface(light);
    mSignUpText2 = (TextView) findViewById(R.id.signup_intro_text2);
    mSignUpText2.setTypeface(light);
    mSignUpText3 = (TextView) findViewById(R.id.signup_intro_text3);
    mSignUpText3.setTypeface(light);
    mSignUpLink1 = (TextView) findViewById(R.id.signup_intro_link1);
    mSignUpLink1.setTypeface(light);
    mSignUpLink2 = (TextView) findViewById(R.id.signup_intro_link2);
    mSignUpLink2.setTypeface(light);
    
    mSignUpLink1.setOnClickListener(new View.OnClickListener() {
      @Override
    public void onClick(View view) {
        showTermsOfService();
      }
    });
    mSignUpLink2.setOnClickListener(new View.OnClickListener() {
      @Override
    public void onClick(View view) {
        showPolicy();
      }
    });
    // Declared final so the click listener can post the delayed attempt on the button.
    final Button button = (Button) findViewById(R.id.intro_btn_sign_up);
    button.setTypeface(light);
    final CheckBox checkBox = (CheckBox) findViewById(R.id.signup_newsletter);
    checkBox.setTypeface(light);
    
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // When offline, only the no-network dialog is shown and no validation runs.
        if (!NetworkChecker.isConnected(RegisterActivity.this)) {
          showNoNetworkDialog();
        } else {
          hideKeyboard();
          // Waits 300 ms after hiding the keyboard before validating; the runnable runs on the
          // button's UI thread.
          button.postDelayed(new Runnable() {
            @Override
            public void run() {
          attemptRegistration();
            }
          }, 300);
        }
      }
    });
    
    // Set title
    ActionbarUtil.setText(this, getString(R.string.title_activity_register));
    
    Window window = this.getWindow();
    // The screen is kept on and the activity shown fullscreen for as long as this window is up.
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }
  
  private void showNoNetworkDialog() {
    // no network dialog
    NoNetworkDialog alert = new NoNetworkDialog();
    // The dialog is tagged in the fragment manager with its class's simple name.
    alert.show(getFragmentManager(), alert.getClass().getSimpleName());
    // show() only commits the fragment transaction; executing it now creates the dialog so that
    // getDialog() returns it for theming.
    alert.getFragmentManager().executePendingTransactions();
    AlertDialogCustomizer.applyFlimmeTheme((AlertDialog) alert.getDialog(), this);
  }
  
  private void showDoubleCheckDialog() {
    // The activity is handed to the dialog class through a static setter before the dialog is
    // shown.
    DoubleCheckDialog.setRegisterActivity(this);
    DoubleCheckDialog dialog = new DoubleCheckDialog();
    dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());
    dialog.getFragmentManager().executePendingTransactions();
    AlertDialogCustomizer.applyFlimmeTheme((AlertDialog) dialog.getDialog(), this);
  }
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // No menu items are inflated; returning true still lets the menu be displayed.
    super.onCreateOptionsMenu(menu);
    
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the Up button is handled here; every other item goes to the superclass.
    switch (item.getItemId()) {
      case android.R.id.home:
        // This is called when the Home (Up) button is pressed
        // in the Action Bar.
        NavUtils.navigateUpFromSameTask(this);
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * displays the Privacy Policy in a webview (legal/en_Privacy.html)
   */
  private void showPolicy() {
    // Builds a dialog holding a WebView with the privacy page and a Close button.
    AlertDialog.Builder alert = new AlertDialog.Builder(this,
        AlertDialog.THEME_HOLO_LIGHT);
    alert.setTitle("Privacy Policy");
    WebView wv = new WebView(this);
    wv.loadUrl("http:\\www.vendor.example/legal/en_Privacy.html");
    // Clicked links are loaded into the same WebView, and returning true tells the WebView the
    // click is handled, so navigation stays inside the dialog.
    wv.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
      }
    });

    alert.setView(wv);
    alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
      }
    });
    AlertDialog dialog = alert.show();
    AlertDialogCustomizer.applyFlimmeTheme(dialog, this);

  }
  
  /**
   * displays the Terms of Service in a webview (legal/en_AGB.html)
   */
  public void showTermsOfService() {
    AlertDialog.Builder alert = new AlertDialog.Builder(this,
        AlertDialog.THEME_HOLO_LIGHT);
    alert.setTitle("Terms of Service");

    WebView wv = new WebView(this);
    alert.setView(wv); // add the WebView to the view here
    alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
      }
    });

    AlertDialog dialog = alert.show();
    // The Close button exists only once show() has returned, which is why it is fetched and
    // enabled after that call.
    Button bClose = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    bClose.setEnabled(true);
    wv.loadUrl("http:\\www.vendor.example/legal/en_AGB.html");
    // Links clicked in the terms page are loaded into the dialog's WebView, and each finished page
    // load is logged.
    wv.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return false;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.d("WEBCLIENT", "onPageFinished");
      }
    });
    AlertDialogCustomizer.applyFlimmeTheme(dialog, this);
  }
  
  /**
   * Attempts registration
   */
  public void attemptRegistration() {
    // Reset errors.
    mEmailView.setError(null);
    // Errors from earlier attempts and from the focus checks are cleared before the new checks
    // run.
    mPasswordView.setError(null);
    mUserNameView.setError(null);

    // Store values at the time of the login attempt.
    mEmail = mEmailView.getText().toString();
    mPassword = mPasswordView.getText().toString();
    mUsername = mUserNameView.getText().toString();

    // cancel records whether any check failed; focusView holds the field to focus.
    boolean cancel = false;
    View focusView = null;

    // Check for a valid password.
    if (TextUtils.isEmpty(mPassword)) {
      // Password checks run in this order: empty, then shorter than six, then the pattern. Only
      // the first failing message is shown.
      mPasswordView.setError(getString(R.string.error_register_password_empty));
      focusView = mPasswordView;
      cancel = true;
    } else if (mPassword.length() < 6) {
      mPasswordView.setError(getString(R.string.error_register_password_too_short));
      focusView = mPasswordView;
      cancel = true;
    } else if (!matches(mPassword)) {
      mPasswordView.setError(getString(R.string.error_register_password_invalid));
      focusView = mPasswordView;
      cancel = true;
    }

    // Check for a valid email address.
    if (TextUtils.isEmpty(mEmail)) {
      // E-mail checks run in this order: empty, then an inner space, then the presence of both '@'
      // and '.'.
      mEmailView.setError(getString(R.string.error_register_email_empty));
      focusView = mEmailView;
      cancel = true;
    } else if (mEmail.trim().contains(" ")) {
      mEmailView.setError(getString(R.string.error_register_email_invalid));
      focusView = mEmailView;
      cancel = true;
    }else if (!mEmail.contains("@") || !mEmail.contains(".")) {
      // The '@' and '.' may appear anywhere and in any order, so "a.b@c" passes.
      mEmailView.setError(getString(R.string.error_register_email_invalid));
      focusView = mEmailView;
      cancel = true;
    }

    // Check for a valid user name.
    if (TextUtils.isEmpty(mUsername)) {
      mUserNameView
          .setError(getString(R.string.error_register_user_name_empty));
      focusView = mUserNameView;
      cancel = true;
    } else if (mUsername.length() < 4
        || mUsername.length() > 25) {
      // The length must be 4 to 25 characters inclusive; a 26-character name fails. The username
      // pattern is not applied at this step.
      mUserNameView
          .setError(getString(R.string.error_register_name_invalid_length));
      focusView = mUserNameView;
      cancel = true;
    }

    // focusView is overwritten by each later failing check. With a short password and an empty
    // e-mail, for example, the e-mail field gets focus because it is checked after the password.
    if (cancel) {
      // There was an error; don't attempt login and focus the first form field
      // with an error.
      focusView.requestFocus();
    } else {
      // Nothing is sent from here; the request only starts once register runs through onChecked.
      showDoubleCheckDialog();
    }
  }
  
  /**
   * Starts register(), which is private; this is the public way into the sign-up request.
   */
  public void onChecked() {
    register();
  }
  /**
   * Registers the user at the portal
   */
  private void register() {
    // set signed up to true to disable username editText's onChangeListener
    isSignedUp = true;
    
    mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
    // The hash is taken from the password captured by attemptRegistration, before the delayed
    // request runs.
    final String hashPasswd = hashPassword(mPassword);
    
    // The 700 ms fade matches the 700 ms delay below, so the request starts once the overlay is
    // opaque.
    blendBlackUp(700);
    
    hideKeyboard();
    mLoginFormView.postDelayed(new Runnable() {
      @Override
      public void run() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int screenHeight = metrics.heightPixels;
        final int screenWidth = metrics.widthPixels;
        
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.register_progressbar);
        float pw = progressBar.getMinimumWidth();
        float ph = progressBar.getMinimumHeight();
        LinearLayout ll = (LinearLayout) findViewById(R.id.register_status);
        final ViewGroup vg = (ViewGroup) getWindow().getDecorView().getRootView();
        // The progress bar is moved from the status layout to the window's root view so it can
        // float over the overlay. The check on the second child keeps it from being moved again on
        // a later attempt once it has left that layout.
        if (ll.getChildAt(1) != null) {
          ll.removeView(progressBar);
          vg.addView(progressBar);
        }
        
        // Centers the bar by its minimum size. For example, a 1080-pixel-wide screen and a
        // 48-pixel bar give 540 - 24 = 516.
        progressBar.setTranslationX(screenWidth/2.0f - pw/2);
        progressBar.setTranslationY(screenHeight/2.0f - ph/2);      
        vg.invalidate();
        progressBar.setVisibility(View.VISIBLE);
               
        ResponseHandler responseHandler = new ResponseHandler() {
          
          @Override
          public void handle(JSONObject response) {

            try {
              // A missing key skips the rest of the account setup through the catch, but
              // MainActivity is still started after 300 ms.
              String username = response.getString("username");
              String useremail = response.getString("email");
              int tosVersion = response.getInt("tosVersion");
              AccountManager accMgr = AccountManager.get(getApplicationContext());
              // The account is named after the username returned by the portal, not the one typed,
              // and uses the app's account type string.
              Account account = new Account(username, "com.zaldalix.flimme");
              // The SHA-256 hex hash is stored as the account password, with no extra bundle.
              accMgr.addAccountExplicitly(account, hashPasswd, null);
              accMgr.setUserData(account, "tosVersion", String.valueOf(tosVersion));
              accMgr.setUserData(account, "useremail", useremail);
              accMgr.setUserData(account, "AutoLogin", "true");
              // commit() writes the last user synchronously, before MainActivity is launched.
              SharedPreferences myPrefs = getSharedPreferences("com.zaldalix.flimme", Context.MODE_PRIVATE);
              SharedPreferences.Editor e = myPrefs.edit();
              e.putString("lastUser", username);
              e.commit();
            } catch (JSONException e) {
              e.printStackTrace();
            }
            // The Handler is bound to the looper of the thread running handle; MainActivity starts
            // 300 ms later.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
              
              @Override
              public void run() {
                startMainActivity();
              }
            }, 300);
            
          }
          
          @Override
          public void onError(final ResponseError error) {
            // The overlay and progress bar are hidden so the form shows again. A 500 code is
            // treated as a connection failure and the no-network dialog is shown. Every other
            // error code is reported as an already registered e-mail.
            vg.post(new Runnable() {
              
              @Override
              public void run() {
                // Hides the overlay and progress bar again; they stay attached to the root view,
                // so a later attempt reuses them without moving them.
                FlashAnimationView flashView = (FlashAnimationView) findViewById(R.id.register_black_blend_view);
                flashView.setAlpha(0f);
                flashView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                // Not signed up: the user name is checked again while it is typed.
                isSignedUp = false;

                if (error.getCode() == 500) {
                  // no network dialog
                  showNoNetworkDialog();
                } else {
                  Log.i(this.getClass().getName(), error.toString());
                  
                  mEmailView
                      .setError(getString(R.string.error_register_already_registred));
                  mEmailView.requestFocus();
                }
              }
            });
          }
        };
        // The newsletter value is "true" when the box is checked and null otherwise.
        String news = null;
        CheckBox checkBox = (CheckBox) findViewById(R.id.signup_newsletter);
        if (checkBox.isChecked()) {
          news = "true";
        }
        // Sends the values captured by attemptRegistration, not the current field contents; the
        // plain password is passed, not the hash.
        flimmePortal.getInstance().registerWithEmail(getApplication(), mEmail, mPassword, mUsername, news, responseHandler); 
        
      }
    }, 700);   
  }
  
  private void startMainActivity() {
    Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
    // SINGLE_TOP reuses a MainActivity already at the top of the task instead of stacking a second
    // one.
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
    final ProgressBar progressBar = (ProgressBar) findViewById(R.id.register_progressbar);
    // This activity is not finished; the overlay and progress bar are removed 2 seconds later,
    // behind MainActivity.
    progressBar.postDelayed(new Runnable() {
      @Override
      public void run() {
        progressBar.setVisibility(View.GONE);
        FlashAnimationView flashView = (FlashAnimationView) findViewById(R.id.register_black_blend_view);
        flashView.setVisibility(View.GONE);
      }
    }, 2000);
  }
  
  /**
   * sets the error text of the password editText field depending on the cause of invalidation
   */
  private void handleInvalidPassword() {
    // Uses the same order as attemptRegistration; a password that passes all three checks gets no
    // error text.
    String pw = mPasswordView.getText().toString();
    if (pw.isEmpty()) {
      mPasswordView.setError(getString(R.string.error_register_password_empty));
    } else if (pw.length() < 6) {
      mPasswordView.setError(getString(R.string.error_register_password_too_short));
    } else if (!matches(pw)) {
      mPasswordView.setError(getString(R.string.error_register_password_invalid));
    }
  }

  /**
   * @param password
   * @return true if input represents a valid password otherwise false
   * @see RegisterActivity#password_pattern
   */
  private boolean isPasswordValid(CharSequence password) {
    // The zero-length test is covered by the six-character minimum, so the result rests on the
    // length and the pattern.
    return !(password.length() == 0) && password.length() >= 6
        && matches(password);
  }
  
  /**
   * @param username
   * @return true if input represents a valid username otherwise false
   * @see RegisterActivity#username_pattern
   */
  private boolean isUsernameValid(CharSequence username) {
    // matches() needs the whole input to fit the pattern, not just a prefix.
    return username_pattern.matcher(username).matches();
  }

  /**
   * Only checks password_pattern; used by isPasswordValid, handleInvalidPassword and
   * attemptRegistration.
   */
  private boolean matches(CharSequence inputStr) {
    if (password_pattern.matcher(inputStr).matches()) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * hides the android keyboard
   */
  private void hideKeyboard() {
    // Check if no view has focus:
    View view = this.getCurrentFocus();
    // With no focused view there is no window token to hide the keyboard from, so nothing happens.
    if (view != null) {
      InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
      inputManager.hideSoftInputFromWindow(view.getWindowToken(), 
          InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }
  
  @Override
  protected void onResume() {
    // The connectivity check runs on every resume, so the dialog can appear again each time the
    // activity returns.
    super.onResume();
    // check if network connection available otherwise show NoNetworkDialog
    if (!NetworkChecker.isConnected(this)) {
      showNoNetworkDialog();
    }
  }
  
  private String hashPassword(String arg) {
    MessageDigest md;
    try {
      // SHA-256 is a standard JCA algorithm; a missing provider is turned into an unchecked
      // exception.
      md = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }
    md.reset();
    // getBytes() uses the platform default charset, so the same text could hash differently under
    // another charset.
    byte[] buffer = arg.getBytes();
    byte[] ret = md.digest(buffer);
    // A 32-byte digest gives the format "%064x". BigInteger(1, ...) reads the bytes as positive,
    // and the zero padding keeps leading zero bytes, so the result is always 64 hex digits.
    return String.format("%0" + (ret.length * 2) + "x", new BigInteger(1, ret));
  }

  
  /**
   * fades in the black overlay view
   * @param duration
   */
  private void blendBlackUp (long duration) {
    final FlashAnimationView flashView = (FlashAnimationView) findViewById(R.id.register_black_blend_view);
    RelativeLayout rl = (RelativeLayout) findViewById(R.id.register_flashLayout);
    ViewGroup vg = (ViewGroup) getWindow().getDecorView().getRootView();
    // On the first call the flash layout is emptied and the overlay view is added to the root
    // view. Later calls find the layout empty and reuse the view where it is.
    if (rl.getChildCount() != 0) {
      rl.removeAllViews();
      vg.addView(flashView);
    }
    
    // Animates alpha from fully transparent to opaque over the given duration.
    ObjectAnimator animator = ObjectAnimator.ofFloat(flashView,
                "alpha", 0,1).setDuration(duration);
        // A factor of 1 gives an accelerating fade: it starts slowly and speeds up toward the end.
        animator.setInterpolator(new AccelerateInterpolator(1));
        animator.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationStart(Animator animation) {
            flashView.setVisibility(View.VISIBLE);
          }
          
          @Override
          public void onAnimationEnd(Animator animation) {
          }
        });

        animator.start();
        // The listener is added after start() but still receives every later frame; each frame
        // schedules a redraw of the overlay 15 ms later.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            flashView.postInvalidateDelayed(15);
          }
        });
  }
}
