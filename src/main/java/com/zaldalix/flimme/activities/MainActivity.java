/*
 * Hosts four sections (Home, Events, MyPage, Settings) as fragments in one container and switches
 * between them from a side panel that slides in on a right swipe and slides out on a left swipe, a
 * section pick or a touch outside it. onCreate builds or recovers the fragments, loads typefaces
 * and finds the views, then setupSwipePanel wires the section clicks and swipe gestures, and
 * alignSidePanel parks the panel off screen once it has been measured. The flags isSwipedIn and
 * isSwipeable gate the slide animations, and currentTopFragment records which section is shown
 * over Home, with null meaning Home itself. It also provides screen flashes, themed dialogs,
 * keyboard hiding and logout, and it passes the token and stream-report callbacks on to
 * HomeFragment.
 */
package com.zaldalix.flimme.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.Property;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldalix.flimme.R;
import com.zaldalix.flimme.activities.fragments.EventsFragment;
import com.zaldalix.flimme.activities.fragments.HomeFragment;
import com.zaldalix.flimme.activities.fragments.MyPageFragment;
import com.zaldalix.flimme.activities.fragments.SettingsFragment;
import com.zaldalix.flimme.network.flimmePortal;
import com.zaldalix.flimme.utils.AlertDialogCustomizer;
import com.zaldalix.flimme.utils.NetworkChecker;
import com.zaldalix.flimme.utils.OnSwipeTouchListener;
import com.zaldalix.flimme.views.dialogs.ConnectionLostDialog;
import com.zaldalix.flimme.views.dialogs.LogoutDialog;
import com.zaldalix.flimme.views.dialogs.NoNetworkDialog;
import com.zaldalix.flimme.views.widgets.FlashAnimationView;

import java.util.ArrayList;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class MainActivity extends FragmentActivity implements MyPageFragment.HomeFragmentHolder, flimmePortal.OnStreamReportedListener {

    /**
     * Set in onCreate to the most recently created instance, and not cleared anywhere in this
     * class.
     */
    public static MainActivity instance;

    /**
     * Slide time in ms for the panel and the blend view; the text colour animations use
     * SWIPE_DURATION - 140, that is 300 - 140 = 160 ms.
     */
    private static final long SWIPE_DURATION = 300;
    private ArgbEvaluator argbEvaluator;
    /**
     * Text colour property that highlightSectionSelection and startIconTouchedAnimation animate,
     * with argbEvaluator blending the packed ARGB colours channel by channel.
     */
    private Property<TextView, Integer> property;

    private View blendview;
    private RelativeLayout sidepanel_container;
    public TextView tv_sidepanel_mypage, tv_sidepanel_home, tv_sidepanel_events, tv_sidepanel_settings;
    private View sidepanel_nipple;
    /**
     * Becomes true only when the slide-in fade has finished and false as soon as the slide-out
     * fade starts; swipeOut does nothing while it is false.
     */
    private boolean isSwipedIn;
    private LinearLayout sidepanel;
    private OnSwipeTouchListener swipeTouchListener;
    private RelativeLayout root;

    private MyPageFragment myPageFragment;
    private SettingsFragment settingsFragment;

    public HomeFragment homeFragment;
    public EventsFragment eventsFragment;

    public ArrayList<String> hashtags;

    public Typeface lightFace, regularFace, boldFace, iconFace,flimmeFont;
    private Handler handler;
    /**
     * Section shown over Home, or null when Home itself is current; the click listener compares
     * against it so that picking the current section again does nothing.
     */
    public Fragment currentTopFragment;

    public NetworkChecker networkChecker;

    /**
     * Set in onCreate and cleared the first time MyPage is shown from the panel while already
     * added, so that MyPage reloads once per activity creation.
     */
    private boolean firstload;
    /**
     * When false, swipeIn does nothing, and setIsSwipeable slides the panel's handle off screen.
     */
    private boolean isSwipeable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_main);
        instance = this;
        firstload = true;
        configureWindow();

        handler = new Handler();
        FragmentManager fm = getFragmentManager();
        // Fragments restored with saved state are taken up again instead of adding four more.
        if (fm.findFragmentByTag(HomeFragment.ID_TAG) != null) {
            homeFragment = (HomeFragment) fm.findFragmentByTag(HomeFragment.ID_TAG);
            // These tag strings must match the ones used in addHomeAndEventsFragment, or these
            // lookups return null after a restore.
            eventsFragment = (EventsFragment) fm.findFragmentByTag("Events-Fragment");
            myPageFragment = (MyPageFragment) fm.findFragmentByTag("MyPage-Fragment");
            settingsFragment = (SettingsFragment) fm.findFragmentByTag("Settings-Fragment");
        } else {
            myPageFragment = new MyPageFragment();
            homeFragment = new HomeFragment();
            eventsFragment = new EventsFragment();
            settingsFragment = new SettingsFragment();
            // Adds all four fragments in one transaction and leaves only Home visible.
            addHomeAndEventsFragment();
        }
        // Cleared again in reset on every stop and on destroy.
        hashtags = new ArrayList<String>();
        createTypefaces();

        argbEvaluator = new ArgbEvaluator();
        // Lets ObjectAnimator animate a TextView's text color
        property = new Property<TextView, Integer>(int.class, "textColor") {
            @Override
            public Integer get(TextView object) {
                return object.getCurrentTextColor();
            }

            @Override
            public void set(TextView object, Integer value) {
                object.setTextColor(value);
            }
        };

        networkChecker = new NetworkChecker(this);

        root = (RelativeLayout) findViewById(R.id.swipe_root);
        // Runnables posted to a view run only once it is attached, so the checker joins the layout.
        root.addView(networkChecker, 0, 0);
        sidepanel_container = (RelativeLayout) findViewById(R.id.include_sidepanel);
        sidepanel = (LinearLayout) findViewById(R.id.sidepanel);
        tv_sidepanel_mypage = (TextView) findViewById(R.id.tv_sidepanel_mypage);
        tv_sidepanel_home = (TextView) findViewById(R.id.tv_sidepanel_home);
        tv_sidepanel_events = (TextView) findViewById(R.id.tv_sidepanel_events);
        tv_sidepanel_settings = (TextView) findViewById(R.id.tv_sidepanel_settings);
        sidepanel_nipple = findViewById(R.id.sidepanel_nipple);
        blendview = findViewById(R.id.menu_blendview);

        applyTypeface(lightFace, tv_sidepanel_mypage, tv_sidepanel_home, tv_sidepanel_events, tv_sidepanel_settings);
        setupSwipePanel();
        // Must come after the panel views are found, because it posts work that reads the panel's
        // measured width.
        alignSidePanel();
    }

    /**
     * Attaches one click listener to all four section labels, connects the swipe gestures to the
     * root layout, and then marks Home as the selected section.
     */
    private void setupSwipePanel() {

        View.OnClickListener sidepanelListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each branch does nothing if its section is already current. Otherwise it shows
                // or adds the target fragment, hides the other non-Home fragments, records the
                // target in currentTopFragment, closes the panel and recolours the labels.
                if (v == tv_sidepanel_mypage) {
                    if (currentTopFragment == myPageFragment) {

                    } else {
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        // Normally the fragment is already added and hidden by
                        // addHomeAndEventsFragment, so show is the usual path; the add branch
                        // covers a fragment that is not yet in the container.
                        if (myPageFragment.isAdded()) {
                            ft.show(myPageFragment);
                            if (firstload) {
                                firstload = false;
                                // Only the first show after onCreate reloads MyPage; later visits
                                // keep the content it already has.
                                myPageFragment.reload();
                            }
                        } else {
                            ft.add(R.id.fragment_container, myPageFragment);
                        }
                        ft.hide(settingsFragment);
                        ft.hide(eventsFragment);
                        ft.commit();
                        currentTopFragment = myPageFragment;
                        swipeOut();
                        highlightSectionSelection(tv_sidepanel_mypage);
                    }
                } else if (v == tv_sidepanel_home) {
                    // Home is never hidden, so going back to it only means hiding whichever of the
                    // other three is visible; the branch is skipped when Home is already current
                    // (null).
                    if (currentTopFragment == null) {

                    } else {
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        if (myPageFragment.isVisible()) {
                            ft.hide(myPageFragment);
                        }
                        if (eventsFragment.isVisible()) {
                            ft.hide(eventsFragment);
                        }
                        if (settingsFragment.isVisible()) {
                            ft.hide(settingsFragment);
                        }
                        ft.commit();
                        highlightSectionSelection(tv_sidepanel_home);
                        swipeOut();
                        currentTopFragment = null;
                    }
                } else if (v == tv_sidepanel_events) {
                    if (currentTopFragment == eventsFragment) {

                    } else {
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        if (eventsFragment.isAdded()) {
                            ft.show(eventsFragment);
                        } else {
                            ft.add(R.id.fragment_container, eventsFragment);
                        }
                        ft.hide(myPageFragment);
                        ft.hide(settingsFragment);
                        ft.commit();
                        highlightSectionSelection(tv_sidepanel_events);
                        swipeOut();
                        currentTopFragment = eventsFragment;
                    }
                } else if (v == tv_sidepanel_settings) {
                    if (currentTopFragment == settingsFragment) {

                    } else {
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        if (settingsFragment.isAdded()) {
                            ft.show(settingsFragment);
                        } else {
                            ft.add(R.id.fragment_container, settingsFragment);
                        }
                        ft.hide(myPageFragment);
                        ft.hide(eventsFragment);
                        ft.commit();
                        highlightSectionSelection(tv_sidepanel_settings);
                        swipeOut();
                        currentTopFragment = settingsFragment;
                    }
                }
            }
        };
        tv_sidepanel_mypage.setOnClickListener(sidepanelListener);
        tv_sidepanel_home.setOnClickListener(sidepanelListener);
        tv_sidepanel_events.setOnClickListener(sidepanelListener);
        tv_sidepanel_settings.setOnClickListener(sidepanelListener);



        // A right swipe opens the panel and drops the soft keyboard so the keyboard does not sit
        // over it; a left swipe closes the panel.
        swipeTouchListener = new OnSwipeTouchListener() {
            @Override
            public boolean onSwipeRight() {
                MainActivity.this.swipeIn();
                MainActivity.this.hideKeyboard();
                return false;
            }

            @Override
            public boolean onSwipeLeft() {
                MainActivity.this.swipeOut();
                return false;
            }
        };

        // dispatchTouchEvent also passes every event to this same listener, so swipes that start
        // over child views are still seen.
        root.setOnTouchListener(swipeTouchListener);


        highlightSectionSelection(tv_sidepanel_home);
    }

    /**
     * Animates every label's text colour over 160 ms, turning the given view to R.color.flimme and
     * the other three to white. A view that is not one of the four leaves all four white.
     */
    public void highlightSectionSelection(TextView highlightView) {

        ArrayList<TextView> sections = new ArrayList<TextView>();
        sections.add(tv_sidepanel_home);
        sections.add(tv_sidepanel_mypage);
        sections.add(tv_sidepanel_settings);
        sections.add(tv_sidepanel_events);

        for (int i = 0; i < sections.size(); i++) {
            TextView section = sections.get(i);
            if (section != highlightView) {
                // Because only one value is given, the animator reads the start colour through
                // property.get, so each label fades from whatever colour it currently has.
                ObjectAnimator animator = ObjectAnimator.ofInt(section, property, Color.WHITE);
                animator.setDuration(SWIPE_DURATION - 140);
                animator.setEvaluator(argbEvaluator);
                animator.start();
            } else {
                ObjectAnimator animator = ObjectAnimator.ofInt(section, property, getResources().getColor(R.color.flimme));
                animator.setDuration(SWIPE_DURATION - 140);
                animator.setEvaluator(argbEvaluator);
                animator.start();
            }
        }
    }

    /**
     * Slides the panel container back to translation 0 while the blend view fades to 0.8 alpha.
     * isSwipedIn becomes true only when the fade ends, so a swipeOut call made during the slide-in
     * is ignored.
     */
    public void swipeIn() {
        if (isSwipeable) {
            // Raised above its siblings so the panel draws over the fragment container and the
            // blend view.
            sidepanel_container.bringToFront();

            sidepanel_container.animate().translationX(0).setDuration(SWIPE_DURATION);
            // The view's ViewPropertyAnimator holds a single listener, so this one replaces the
            // listener that swipeOut set.
            blendview.animate().alpha(0.8f).setDuration(SWIPE_DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    blendview.setVisibility(View.VISIBLE);
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isSwipedIn = true;
                }
            });
        }
    }

    /**
     * Slides the panel left by its measured width and fades the blend view out, then sets the
     * blend view GONE when the fade ends. isSwipedIn is cleared when the fade starts, so further
     * calls during the slide do nothing.
     */
    public void swipeOut() {
        System.out.println("swipe out");
        if (isSwipedIn) {
            sidepanel_container.animate().translationX(-getScrollOffset()).setDuration(SWIPE_DURATION);
            blendview.animate().alpha(0f).setDuration(SWIPE_DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isSwipedIn = false;
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    blendview.setVisibility(View.GONE);
                }
            });
        }
    }

    public boolean isSwipeable() {
        return isSwipeable;
    }

    /**
     * Stores the flag, then slides the panel's handle into view or left by its own measured width
     * over 500 ms. Disabling does not close a panel that is already open.
     */
    public void setIsSwipeable(boolean isSwipeable) {
        this.isSwipeable = isSwipeable;

        if (isSwipeable) {
            sidepanel_nipple.animate().translationX(0).setDuration(500).start();
        } else {
            sidepanel_nipple.animate().translationX(-sidepanel_nipple.getMeasuredWidth()).setDuration(500).start();
        }


    }

    /**
     * Posted so that it runs after layout. Before the panel is measured, getScrollOffset returns 0
     * and the panel would stay on screen.
     */
    private void alignSidePanel() {
        sidepanel_container.post(new Runnable() {
            @Override
            public void run() {
                // A duration of 0 moves the container straight to its hidden position with no
                // visible slide.
                sidepanel_container.animate().x(-getScrollOffset()).setDuration(0).start();
            }
        });
    }

    /**
     * Measured width of the panel, used both as the distance the container slides off screen and
     * as the panel's right edge for touches in dispatchTouchEvent; it is 0 until the panel has
     * been measured.
     */
    private float getScrollOffset() {
        return sidepanel.getMeasuredWidth();
    }

    /**
     * Loads the fonts from assets on each onCreate and exposes them through the public fields.
     */
    private void createTypefaces() {
        lightFace = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Light.ttf");
        boldFace = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Bold.ttf");
        regularFace = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Regular.ttf");
        iconFace = Typeface.createFromAsset(getAssets(), "fonts/icomoon.ttf");
        flimmeFont = Typeface.createFromAsset(getAssets(), "fonts/flimme.ttf");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Keeps the screen on, locks the orientation to landscape and hides the status bar for this
     * window.
     */
    private void configureWindow() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Adds the four fragments under the tags that onCreate looks up after a restore. Because
     * commit is asynchronous, isAdded can read false until the transaction has run.
     */
    private void addHomeAndEventsFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, homeFragment, HomeFragment.ID_TAG);
        fragmentTransaction.add(R.id.fragment_container, eventsFragment, "Events-Fragment");
        fragmentTransaction.add(R.id.fragment_container, myPageFragment, "MyPage-Fragment");
        fragmentTransaction.add(R.id.fragment_container, settingsFragment, "Settings-Fragment");
        fragmentTransaction.hide(eventsFragment);
        fragmentTransaction.hide(myPageFragment);
        fragmentTransaction.hide(settingsFragment);
        fragmentTransaction.commit();
    }

    /**
     * Does nothing when no view has focus; otherwise it hides the soft keyboard using the focused
     * view's window token.
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void applyTypeface(Typeface face, TextView... textViews) {
        for (TextView textView : textViews) {
            textView.setTypeface(face);
        }
    }

    /**
     * Pulses the icon from white to the app colour and back. A repeat count of 1 with REVERSE
     * plays 160 ms forward and 160 ms back, 320 ms in all, and the optional listener sees the
     * whole run as one animation.
     */
    public void startIconTouchedAnimation(TextView icon, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofInt(icon, property, Color.WHITE, getResources().getColor(R.color.flimme));
        animator.setDuration(SWIPE_DURATION - 140);
        animator.setEvaluator(argbEvaluator);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(1);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }


    @Override
    protected void onRestart() {
        Log.i(this.getClass().getName(), "restart");
        super.onRestart();
    }

    @Override
    protected void onPause() {
        Log.i(this.getClass().getName(), "pause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.i(this.getClass().getName(), "resume");

        // Crash reporting is registered again on every resume.
        checkForCrashes();
        super.onResume();
    }

    @Override
    protected void onStart() {
        Log.i(this.getClass().getName(), "start");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.i(this.getClass().getName(), "stop");
        // Runs on every stop, not only on destroy, so Home's state and the hashtag list are
        // dropped whenever the activity leaves the screen.
        reset();
        super.onStop();
    }

    private void reset() {
        homeFragment.reset();

        hashtags.clear();
    }

    @Override
    protected void onDestroy() {
        Log.i(this.getClass().getName(), "destroy");
        reset();

        super.onDestroy();
    }

    public void dummy(MenuItem clicked) {

    }

    /**
     * super is not called, so Back only opens the logout dialog and does not leave the activity
     * directly.
     */
    @Override
    public void onBackPressed() {
        showLogoutDialog();
    }

    /**
     * Clears the stored last user and starts IntroActivity. The NEW_TASK | CLEAR_TASK flags remove
     * this activity's task, so Back cannot return here.
     */
    public void logOut(MenuItem clicked) {

        SharedPreferences myPrefs = this.getSharedPreferences("com.zaldalix.flimme", MODE_PRIVATE);
        SharedPreferences.Editor e = myPrefs.edit();

        e.putString("lastUser", "");
        // commit writes synchronously, so the cleared user is stored before the intro screen
        // starts.
        e.commit();
        Intent intent = new Intent(MainActivity.this, IntroActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Covers Home in the given colour and fades it out over the duration. Home's view is attached
     * only after its onCreateView returns, so the blend view is looked up on the next loop turn.
     */
    public void screenFlash(final long duration, final int color) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Looked up anew on each flash; the animation runs alpha from 1 down to 0 over the
                // given duration.
                FlashAnimationView blendView = (FlashAnimationView) findViewById(R.id.main_black_blend_view);
                blendView.setBackgroundColor(color);
                ObjectAnimator animator = ObjectAnimator.ofFloat(blendView, "alpha", 1.0f, 0.0f).setDuration(duration);
                // BlendAnimatorListener shows the view for the length of the run and sets it GONE
                // at the end, while BlendUpdateListener requests a redraw on each frame.
                animator.addListener(new BlendAnimatorListener(MainActivity.this, blendView));
                animator.addUpdateListener(new BlendUpdateListener(MainActivity.this, blendView));
                animator.start();
            }
        });
    }

    public void showSettings(MenuItem clicked) {


    }

    /**
     * Returns true at the first network that reports CONNECTED. It returns false when there is no
     * connectivity service, when the list is null or when no entry is connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager
                connectivityManager = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null) {
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void showLogoutDialog() {
        LogoutDialog dialogFragment = new LogoutDialog();
        dialogFragment.show(this.getFragmentManager(), dialogFragment.getClass().getSimpleName());
        // Forces the pending show transaction to run now, so getDialog returns the created dialog
        // for theming instead of null.
        dialogFragment.getFragmentManager().executePendingTransactions();
        AlertDialogCustomizer.applyFlimmeTheme((AlertDialog) dialogFragment.getDialog(), this);
    }

    public void showNoNetworkDialog() {
        NoNetworkDialog dialog = new NoNetworkDialog();
        dialog.show(this.getFragmentManager(), dialog.getClass().getSimpleName());
        // Same reason as in showLogoutDialog: the dialog must exist before it can be themed.
        dialog.getFragmentManager().executePendingTransactions();
        AlertDialogCustomizer.applyFlimmeTheme((AlertDialog) dialog.getDialog(), this);
    }

    public void showConnectionLostDialog() {
        ConnectionLostDialog dialog = new ConnectionLostDialog();
        dialog.show(this.getFragmentManager(), dialog.getClass().getSimpleName());
        // Runs the show transaction first so that getDialog returns the dialog to theme.
        dialog.getFragmentManager().executePendingTransactions();
        AlertDialogCustomizer.applyFlimmeTheme((AlertDialog) dialog.getDialog(), this);
    }


    /**
     * Built directly with AlertDialog.Builder rather than as a dialog fragment. Back and outside
     * touches cannot cancel it, and OK only dismisses it.
     */
    private void showBadNetworkDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        alertDialogBuilder.setTitle("Bad Network Connection");
        alertDialogBuilder
                .setMessage("Your network connection is very slow, please try again later.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog dialog = alertDialogBuilder.show();
        AlertDialogCustomizer.applyFlimmeTheme(dialog, this);
    }

    /**
     * The listener's shouldAutoUploadCrashes returns true, so stored crash reports are sent
     * without asking the user.
     */
    private void checkForCrashes() {
        CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID", new CrashManagerListener() {
            @Override
            public boolean shouldAutoUploadCrashes() {
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Every touch that reaches the activity goes to the swipe listener first, whichever child
        // it lands on.
        swipeTouchListener.onTouch(root, ev);
        // A touch outside the fully opened side panel closes it
        boolean shouldClose = isSwipedIn && ev.getRawX() > getScrollOffset() && sidepanel.getX() == 0;
        // Example: with a 300 px panel open, a touch at raw x 450 closes the panel and is
        // consumed, so the fragment under it gets nothing; a touch at x 200 lands on the panel and
        // is dispatched normally.
        if (shouldClose) {
            swipeOut();
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }

    }

    @Override
    public String getToken() {
        // Takes the token from Home's stream settings.
        return homeFragment.getStreamSettings().getToken();
    }

    @Override
    public void onStreamReported() {
        // Forwards the stream-reported callback to Home.
        homeFragment.onStreamReported();
    }
}
