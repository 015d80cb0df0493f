/*
 * Runs the home screen of a live-streaming app: it builds a camera-preview encoder from
 * StreamSettings, starts and stops it from the flim button, and shows its state in the buttons,
 * logo and viewer count. The encoder passes through streamCreate, streamInit, streamStart,
 * streamStop and streamRelease, and each of these notifies the registered StreamStateListeners.
 * The library's own events are moved to the UI thread and turned into the same listener calls. The
 * inner StreamListener locks swiping and camera options while live, reports stream status to the
 * portal and fetches a fresh pin after each stop. Location fixes feed the shared settings, a
 * self-rescheduling poll shows the network type, and joined-event state lives in currentEventTag
 * and in the account's "eventtag" user data.
 */
package com.zaldalix.flimme.activities.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldalix.flimme.R;
import com.zaldalix.flimme.activities.MainActivity;
import com.zaldalix.flimme.errors.ResponseError;
import com.zaldalix.flimme.network.ResponseHandler;
import com.zaldalix.flimme.network.flimmePortal;
import com.zaldalix.flimme.streaming.StreamPreview;
import com.zaldalix.flimme.streaming.StreamSettings;
import com.zaldalix.flimme.streaming.StreamStateListener;
import com.zaldalix.flimme.streaming.StreamStateListenerAdapter;
import com.zaldalix.flimme.utils.AccountResolver;
import com.zaldalix.flimme.utils.AlertDialogCustomizer;
import com.zaldalix.flimme.utils.Callback;
import com.zaldalix.flimme.utils.Features;
import com.zaldalix.flimme.utils.NetworkChecker;
import com.zaldalix.flimme.utils.SimpleOrientationListener;
import com.zaldalix.flimme.views.dialogs.StreamReportedDialog;
import com.zaldalix.flimme.views.viewgroups.BuildConnectionLayout;
import com.zaldalix.flimme.views.viewgroups.RotateDeviceLayout;
import com.zaldalix.flimme.views.widgets.LogoView;
import com.zaldalix.flimme.views.widgets.buttons.FlimButton;
import com.zaldalix.flimme.views.widgets.buttons.ShareButton;

import java.util.ArrayList;

import net.lanvarel.nanoStream.streamer.AdaptiveBitrateControlSettings;
import net.lanvarel.nanoStream.streamer.Logging;
import net.lanvarel.nanoStream.streamer.NanostreamEvent;
import net.lanvarel.nanoStream.streamer.NanostreamEventListener;
import net.lanvarel.nanoStream.streamer.NanostreamException;
import net.lanvarel.nanoStream.streamer.nanoStream;
import net.lanvarel.nanoStream.streamer.nanoStream.EncoderState;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements NanostreamEventListener{
	
    public static final String ID_TAG = "Home-Fragment";
	
	/**
	 * Null until the first streamCreate succeeds, and replaced by every later create; methods that
	 * touch the encoder check it against null first.
	 */
	public nanoStream streamLib;
	public flimmePortal portal;
	/**
	 * Shared with the portal calls, the stream listener and the location listener, which all read
	 * or write it.
	 */
	public StreamSettings settings;
	
	private StreamPreview surface;
	private BuildConnectionLayout connectingL;
	private RotateDeviceLayout rotateL;
	private LogoView flimmelogo;
	private FlimButton btn_flim;
	private ShareButton btn_share;
	private TextView tv_network_state;
	private TextView tv_viewer_count;
	private TextView tv_viewer_text;
	private TextView iconFlash;
    private TextView iconCam;
    private TextView iconMicro;
	private TextView event_info_box_close;
	private TextView event_info_box_name;
	private RelativeLayout event_info_box;

	
	private RelativeLayout root;
	private View mainpanel;
	private View sidepanel;
	private View optionspanel;
	private View debugpanel;
	private View fragmentView;
	private MainActivity mainActivity;

	private Intent sharingIntent;
	private Intent chooserIntent;

	/**
	 * Passed as the license argument to every encoder built by streamCreate.
	 */
	private String license = "YOUR_NANOSTREAM_LICENSE";
	/**
	 * Field initializers run before the constructor body, so this mode is already set when
	 * abcSettings is built from it.
	 */
	private AdaptiveBitrateControlSettings.AdaptiveBitrateControlMode abcMode = AdaptiveBitrateControlSettings.AdaptiveBitrateControlMode.DISABLED;
	private static final int SWIPE_DURATION = 400;
	/**
	 * Compared with each polled network type, so the status label is rewritten only when the type
	 * changes.
	 */
	private String lastNetworkState = "";
	private Logging.LogSettings logSettings;
	private AdaptiveBitrateControlSettings abcSettings;
    private OrientationListener mOrientationListener;
	/**
	 * Kept so that onDestroyView can remove exactly this runnable from the network checker.
	 */
	private Runnable networkPoll;
	
	
	/**
	 * Created in onCreate on the main thread, so the runnables posted to it run on the UI thread.
	 */
	private Handler handler;
	private StreamStateListener streamListener;
    /**
     * Set when the share chooser opens and read by onResume to keep the running stream on return.
     */
    private boolean shareIntentShown;
	/**
	 * Set in onStop and cleared in the else branch of onResume; together with shareIntentShown it
	 * marks a resume that followed a real stop.
	 */
	private boolean stopped;
	/**
	 * Flipped only after rotateCamera returns without an exception, so it follows the camera the
	 * encoder reports having switched to.
	 */
	private boolean useFrontCamera;
	private boolean cameraWasRotated;

    private boolean dirty;
	private ArrayList<StreamStateListener> listeners;
	/**
	 * May be null when the account has no stored tag; getEventTag turns null into an empty string.
	 */
	private String currentEventTag;
	private boolean skipAnimation;
	LocationManager locationManager;
	LocationListener locationListener;

	/**
	 * Reads the logged-in user's default stream from the portal singleton, so a user must already
	 * be logged in when the fragment is constructed. The log levels are set globally for both the
	 * Java and the native side of the library.
	 */
	public HomeFragment()
	{		
		this.logSettings = new Logging.LogSettings(Logging.LogLevel.WARN, 1);
		
		Logging.setApplicationLogLevel(Logging.LogLevel.WARN);
		Logging.setNativeLogLevel(Logging.LogLevel.WARN);

		
		this.abcSettings = new AdaptiveBitrateControlSettings(abcMode);

		this.portal = flimmePortal.getInstance();
		this.settings = new StreamSettings();

		settings.setStream(this.portal.getLoggedInUser().getDefaultStream());
		
		listeners = new ArrayList<StreamStateListener>();
		
		
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance survives activity recreation, so streamLib, settings and listeners
		// persist while onCreateView rebuilds the views.
		setRetainInstance(true);
		
		handler = new Handler();
		// The StreamListener is registered on a later pass of the main loop rather than inside
		// onCreate, so any listener call made before that pass misses it.
		handler.post(new Runnable()
		{
			@Override
			public void run() {
				streamListener = new StreamListener();
				addStreamStateListener(streamListener);
				
			}
		});
		// Location updates start here and are removed in onDestroy.
		setupLocationManager();

		// Built once; showShareIntent fills in its subject and text each time before it launches
		// the chooser.
		sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");

		chooserIntent = Intent.createChooser(sharingIntent, "Share via");

        // Enabled for the whole life of the fragment and disabled in onDestroy.
        mOrientationListener = new OrientationListener(getActivity());
        mOrientationListener.enable();

	}

	@Override
	public void onStop() {
		super.onStop();
		// Whatever the stream state, the encoder is released once the fragment is no longer
		// visible. The flag makes the next onResume rebuild the encoder instead of keeping it.
		stopped = true;
		streamRelease();
		System.out.println("---------> on stop");

	}

	@Override
	public void onResume() {
		System.out.println("---------> on resume");
		
		// Returning from the share chooser without an onStop in between keeps the running stream.
		// Any other resume fetches a new pin, then releases the encoder and builds a fresh one on
		// the same surface with that pin, if the fragment is still resumed.
		if (shareIntentShown && !stopped) {
            shareIntentShown = false;
			super.onResume();
		} else {
			fetchNewPin(new Callback() {
				@Override
				public void callback() {
					if (!isResumed())
						return;
					streamRelease();
					streamCreate(surface);
					streamInit();
				}
			});
			super.onResume();
			stopped = false;
		}
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// The views are inflated again on each call, while the retained fields outside the views
		// keep their values.
		fragmentView = inflater.inflate(R.layout.activity_main, container,
				false);

		/*
		 * Fetch XML Elements
		 */

		mainActivity = ((MainActivity) getActivity());

		root = (RelativeLayout) fragmentView.findViewById(R.id.home_root);
		mainpanel = fragmentView.findViewById(R.id.buttonPanel);
		sidepanel = fragmentView.findViewById(R.id.sidepanel);
		optionspanel = fragmentView.findViewById(R.id.cameraOptionsPanel);
		surface = ((StreamPreview) fragmentView.findViewById(R.id.videoSurface));
		connectingL = ((BuildConnectionLayout) fragmentView.findViewById(R.id.main_build_connection_layout));
		rotateL= ((RotateDeviceLayout) fragmentView.findViewById(R.id.main_rotate_device_layout));
		flimmelogo = ((LogoView) fragmentView.findViewById(R.id.main_logo_view));
		btn_flim = ((FlimButton) fragmentView.findViewById(R.id.btn_flim));
		btn_share  = ((ShareButton) fragmentView.findViewById(R.id.btn_share));
		tv_network_state = ((TextView) fragmentView.findViewById(R.id.main_network_state));
		tv_viewer_count = ((TextView) fragmentView.findViewById(R.id.viewerCount));
		tv_viewer_text = ((TextView) fragmentView.findViewById(R.id.viewer_text));
		iconFlash = ((TextView) fragmentView.findViewById(R.id.main_flashlight));
		iconMicro = ((TextView) fragmentView.findViewById(R.id.main_micro));
		iconCam = ((TextView) fragmentView.findViewById(R.id.main_switchcam));
		event_info_box = ((RelativeLayout) fragmentView.findViewById(R.id.event_info_box));
		event_info_box_name = ((TextView) fragmentView.findViewById(R.id.event_info_box_name));
		event_info_box_close = ((TextView) fragmentView.findViewById(R.id.event_info_box_close));
		debugpanel = fragmentView.findViewById(R.id.main_debugpanel);

		// ------------------ Animate in ------------------
		addClickListener();
		applyTypefaces();
        root.invalidate();
        root.animate().translationX(-mainpanel.getMeasuredWidth()).setDuration(400);
		// Posting through a view delays the logo animation until that view's message queue runs
		// it.
		iconFlash.post(new Runnable() {
			@Override
			public void run() {
				flimmelogo.animateSingle();				
			}
		});
		mainActivity.screenFlash(2200, Color.BLACK);
		// Missing hardware leaves the matching option icon dimmed and not clickable.
		if (!Features.getInstance(mainActivity).hasFlashlight)
			disableView(iconFlash);
		 if (!Features.getInstance(mainActivity).hasMicrophone)
			 disableView(iconMicro);
		 if (!Features.getInstance(mainActivity).hasFrontCamera)
			 disableView(iconCam);
		
		// Network Checker, polls the network type every 5 seconds
		mainActivity.networkChecker.post(networkPoll = new Runnable() {
			@Override
			public void run() {
				String networkType = mainActivity.networkChecker.networkType();
				// For example, polling "WIFI" twice in a row leaves the label alone. A switch to
				// any type other than the two handled names writes that type string as text in the
				// light face.
				if (!lastNetworkState.equals(networkType)){
					if (networkType.equals("NO CONNECTION")) {
						tv_network_state.setTypeface(mainActivity.flimmeFont);
						tv_network_state.setText("\ue60a");
					} else if (networkType.equals("WIFI")) {
						tv_network_state.setTypeface(mainActivity.flimmeFont);
						tv_network_state.setText("\ue60b");
					} else {
						tv_network_state.setTypeface(mainActivity.lightFace);
						tv_network_state.setText(networkType);
					}
					lastNetworkState = networkType;
				}
				// The runnable reschedules itself every 5000 ms, so the poll runs until
				// onDestroyView removes it.
				mainActivity.networkChecker.postDelayed(this, 5000);				
			}
		});

		// Both buttons start in their closed, not-streaming look.
		btn_flim.onFlimClose(false);
		btn_share.onFlimClose();

		// The joined event survives restarts through the account's user data. A null or empty tag
		// hides the info box.
		Account account = AccountResolver.checkSavedAccount(getActivity());
		AccountManager am = AccountManager.get(getActivity().getApplicationContext());
		String eventTag = am.getUserData(account, "eventtag");

		currentEventTag = eventTag;
		if (eventTag != null && !eventTag.isEmpty()) {
			event_info_box.setVisibility(View.VISIBLE);
			event_info_box_name.setText("@" + eventTag);
		} else {
			event_info_box.setVisibility(View.GONE);
		}

		return fragmentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        System.out.println("------> on attach");
    }
	
	/**
	 * Reads the user and pin from the portal singleton each time. The RuntimeException catch
	 * covers a missing view or a missing logged-in user.
	 */
	public void updateDebugPanel() {try {
			TextView tv_username = (TextView) fragmentView
					.findViewById(R.id.debugpanel_username);
			TextView tv_pin = (TextView) fragmentView
					.findViewById(R.id.debugpanel_pin);
			tv_username.setText(flimmePortal.getInstance().getLoggedInUser()
					.getUsername());
			tv_pin.setText(flimmePortal.getInstance().getLoggedInUser()
					.getDefaultStream().getPin());
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The view stops taking clicks and fades to 20% opacity over 160 ms; enableView undoes both.
	 */
	private void disableView(View view) {
		view.setClickable(false);
		view.animate().alpha(0.2f).setDuration(160).start();
	}
	private void enableView(View view) {
		view.setClickable(true);
		view.animate().alpha(1.0f).setDuration(160).start();		
	}
	
	/**
	 * Wires the flim and share buttons, the three camera option icons and the event info box to
	 * their actions.
	 */
	private void addClickListener() {
		
		btn_flim.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A tap sends a down and an up event: only the down acts.
				if (event.getAction() != MotionEvent.ACTION_DOWN)
					return false;
				// Clickable is cleared for 1500 ms after each press and then restored by a delayed
				// runnable on the button.
				btn_flim.setClickable(false);
				btn_flim.postDelayed(new Runnable() {					
					@Override
					public void run() {
						btn_flim.setClickable(true);
					}
				}, 1500);
				
				// Taps do nothing while the connecting or rotate-device overlay is showing.
				if (connectingL.isHidden() && rotateL.isHidden()) {
					if (NetworkChecker.isConnected(mainActivity)) {
						Callback callback = null;
						// The connecting overlay is shown only when an encoder exists and is not
						// running, that is, when this tap starts a stream. The callback that hides
						// it is passed on to toggleStreaming.
						if (streamLib != null && !streamLib.hasState(EncoderState.RUNNING)) {
							connectingL.show();
							callback = new Callback() {
								@Override
								public void callback() {
									connectingL.hide();
								}
							};
						}
						final Callback finalCallback = callback;
						// The toggle runs on a later pass of the UI loop, after this touch event
						// has been handled.
						handler.post(new Runnable() {
							@Override
							public void run() {
								toggleStreaming(finalCallback);
							}
						});
					} else {
						mainActivity.showNoNetworkDialog();
					}	
				}
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}
        });

		btn_share.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View view) {
				if (connectingL.isHidden() && rotateL.isHidden()) {
					if (NetworkChecker.isConnected(mainActivity)) {
                        btn_share.onShare();
                        // Setting this before the chooser opens makes the next onResume keep the
                        // stream instead of rebuilding it.
                        shareIntentShown = true;
						String shareBody = null;
						// With an event joined, the shared link names the event tag. Otherwise
						// shareBody stays null and showShareIntent builds a link from the stream
						// pin.
						if (!getEventTag().isEmpty()) 
							shareBody = "Hey there, \ngoto http://share.example/@" + getEventTag();
                        showShareIntent(shareBody);
					} else {
						mainActivity.showNoNetworkDialog();
					}
				}
			}
		});
		
		// Camera options: flashlight, microphone and camera switch
	    View.OnClickListener cameraOptionsListener = new View.OnClickListener(){
	        @Override
	        public void onClick(View v) {
	    		// One listener serves all three icons and picks the action by comparing the
	    		// clicked view with each icon field.
	    		if(v == iconFlash) {
	    			toggleFlash();
	    		} else if(v == iconMicro) {
	    			toggleMicro();
	    		} else if(v == iconCam) {
	    			toggleCamera();
	    		}
	        }
		};
		iconFlash.setOnClickListener(cameraOptionsListener);
		iconMicro.setOnClickListener(cameraOptionsListener);
		iconCam.setOnClickListener(cameraOptionsListener);
		
		// Tapping the event box asks for confirmation before leaving the event.
		event_info_box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showLeaveEventDialog();
			}
		});
		
		
	
		
		
	}
	
	private void applyTypefaces() {
		mainActivity.applyTypeface(mainActivity.lightFace, btn_flim, btn_share, tv_network_state, tv_viewer_text, tv_viewer_count, event_info_box_name);
		mainActivity.applyTypeface(mainActivity.iconFace, iconFlash, iconMicro, iconCam);
		mainActivity.applyTypeface(mainActivity.boldFace, event_info_box_close);		
	}

	public SurfaceView getVideoSurface() {return surface;}

	/**
	 * The encoder is released and the viewer count set to 0 only when an encoder exists. The
	 * buttons and overlays are reset in every case, and the overlays are looked up again from
	 * fragmentView.
	 */
	public void reset () {
		System.out.println("------> on reset");

		if (streamLib != null) {
			
			streamRelease();
			settings.setViewerCount(0);
		}
		btn_flim.onFlimClose(true);
		btn_flim.setClickable(true);
		btn_share.animate().alpha(1.0f);
		btn_share.onFlimClose();
		btn_share.setClickable(true);
		((BuildConnectionLayout) fragmentView.findViewById(R.id.main_build_connection_layout)).hide();
		((RotateDeviceLayout) fragmentView.findViewById(R.id.main_rotate_device_layout)).hide();
	}

    @Override
    public void onDestroy()
    {
        System.out.println("------> on destroy");
        super.onDestroy();
        streamRelease();
        // Location updates and the orientation listener started in onCreate end with the fragment.
        locationManager.removeUpdates(locationListener);
        mOrientationListener.disable();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The network poll started in onCreateView ends with the view.
        mainActivity.networkChecker.removeCallbacks(networkPoll);
        System.out.println("------> on destroy view");
    }

    /**
     * Portrait releases the encoder. Landscape, when an encoder exists, rebuilds it if it is not
     * INITIALIZED, then forces 1280x720 at 30 fps and shows the preview.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            streamRelease();
        } else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && streamLib != null) {
            if (!streamLib.hasState(EncoderState.INITIALIZED)) {
                // fetchNewPin answers asynchronously, so the create and init that follow use the
                // settings as they stand now, not the new pin.
                fetchNewPin();
                streamCreate(surface);
                streamInit();
            }
            surface.requestLayout();
            // 800 * 1000 matches the times-1000 scaling that streamCreate applies to
            // settings.getBitrate(), so this sets the value that a settings bitrate of 800 would
            // give.
            streamLib.updateVideoParameter(1280, 720, 800 * 1000, 30);
            surface.setVisibility(View.VISIBLE);

            try
            {
                // toggleCamera treats one rotateCamera call as a switch between cameras, so two
                // calls in a row end on the camera that was in use before.
                streamLib.rotateCamera();
                streamLib.rotateCamera();
            } catch (NanostreamException e)
            {
                e.printStackTrace();
            }
        }

        System.out.println("------  " + newConfig);
        System.out.println("------> on configuration changed");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        System.out.println("------> on view state restored");
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        System.out.println("------> on saved instance saved");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("------> on activity result");
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        System.out.println("------> on detach");
    }

    @Override
    public void onStart()
    {
        super.onStart();
        System.out.println("------> on start");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        System.out.println("------> on pause");
    }

	/**
	 * The tag is stored in the field, shown with an "@" prefix and written to the account, so
	 * onCreateView shows it again after a restart.
	 */
	public void joinEvent(String tag) {
        currentEventTag = tag;

		event_info_box.setVisibility(View.VISIBLE);
		event_info_box_name.setText("@" + tag);

		Account account = AccountResolver.checkSavedAccount(getActivity());
		AccountManager am = AccountManager.get(getActivity().getApplicationContext());
		am.setUserData(account, "eventtag", tag);
	}

	/**
	 * Stops any stream first, then writes an empty tag to the account so that the next
	 * onCreateView hides the box. Finally it tells the events fragment.
	 */
	public void leaveEvent() {
		currentEventTag = "";
		event_info_box.setVisibility(View.GONE);
		event_info_box_name.setText("");
		streamStop();
		Account account = AccountResolver.checkSavedAccount(getActivity());
		AccountManager am = AccountManager.get(getActivity().getApplicationContext());
		am.setUserData(account, "eventtag", "");

		mainActivity.eventsFragment.onLeaveEvent();
	}

    /**
     * Only "Yes" leaves the event. "No", back or an outside tap just closes the dialog.
     */
    private void showLeaveEventDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        alertDialogBuilder.setTitle("Leave Event");
        alertDialogBuilder
                .setMessage("Do you really want to leave this event?")
                .setCancelable(true)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        leaveEvent();
                    }
                })
                .setNegativeButton("No", null);

        AlertDialog dialog = alertDialogBuilder.show();
        AlertDialogCustomizer.applyFlimmeTheme(dialog, getActivity());
    }

    public StreamSettings getStreamSettings() {
		return settings;
	}

	public String getEventTag() {
		// Every "@" is removed, so "@party" gives "party", and null gives "".
		return currentEventTag == null ? "" :  currentEventTag.replace("@", "");
	}

    public void fetchNewPin() {
		fetchNewPin(null);
	}

	/**
	 * Runs then, if given, once the portal has answered, with or without a new pin.
	 */
	public void fetchNewPin(final Callback then) {
		// If "pin" is missing, getString throws before either value is set, so both old values
		// stay. If only "id" is missing, the new pin is stored with the old id.
		flimmePortal.getInstance().getNewPin(new ResponseHandler() {
			@Override
			public void handle(JSONObject response) {
				try {
					String pin = response.getString("pin");
					int id = response.getInt("id");
					flimmePortal.getInstance().getLoggedInUser()
							.getDefaultStream().setPin(pin);
					flimmePortal.getInstance().getLoggedInUser().getDefaultStream().setId(id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (then != null)
					then.callback();
			}

			@Override
			public void onError(ResponseError error) {
				Log.e(getTag(), error.toString());
				if (then != null)
					then.callback();
			}
		});
	}
	
	/**
	 * Duplicates are not filtered, so a listener added twice is called twice per event.
	 */
	public void addStreamStateListener(StreamStateListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Builds a new encoder on the surface's holder from the current settings. The bitrate is
	 * scaled by 1000, so 800 becomes 800000. Callers release the previous encoder first. If the
	 * constructor throws, streamLib keeps its previous value and no listener is told.
	 */
	public void streamCreate(SurfaceView surface){

		Log.i(this.getClass().getName(), "url:" + this.settings.getServerUrl() + " stream:" + this.settings.getStreamName());
		try {
			this.streamLib = new nanoStream(false, settings.getWidth(), settings.getHeight(), settings.getBitrate()*1000, settings.getFramerate(), surface.getHolder(), 2, this.license, settings.getServerUrl(), settings.getStreamName(), "stream-user", settings.getToken(), this, this.abcSettings, this.logSettings);
			
			System.out.println("!!!!!!!! PIN: " + this.settings.getStreamName());
			for (StreamStateListener listener : listeners) {
				listener.onStreamCreate();
			}
		} catch (NanostreamException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * After a successful init the listeners receive onStreamCreate again, the same callback that
	 * streamCreate sends.
	 */
	public void streamInit(){
		if (streamLib == null)
			return;
		try {
			streamLib.init();
			System.out.println("STREAM INIT");
			for (StreamStateListener listener: listeners) {
				listener.onStreamCreate();
			}
		} catch (NanostreamException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Listeners hear onStreamStart before the library starts, so the UI locks even if start
	 * throws. A failed start fetches a new pin. There is no null check, so callers must have an
	 * encoder, as toggleStreaming ensures.
	 */
	public void streamStart(){
		for (StreamStateListener listener : listeners) {
			listener.onStreamStart();
		}
        try {
	        streamLib.start();
	        System.out.println("STREAM START");
        } catch (NanostreamException e) {
	        e.printStackTrace();
	        fetchNewPin();
        }
	}
	
	/**
	 * Listeners get onStreamStop before and onStreamStopped after the library stop. Only
	 * IllegalStateException is caught, and a throw from stop skips onStreamStopped.
	 */
	public void streamStop() {
		if (streamLib == null)
			return;
		try {
			for (StreamStateListener listener: listeners) {
				listener.onStreamStop();
			}
			streamLib.stop();
			for (StreamStateListener listener: listeners) {
				listener.onStreamStopped();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * streamLib stays assigned after release, so later null checks still pass. onResume and
	 * toggleStreaming create a new encoder before they use it again.
	 */
	public void streamRelease() {
		if (streamLib != null) {
			try {
				streamLib.release();
				System.out.println("STREAM RELEASE");
				for (StreamStateListener listener : listeners) {
					listener.onStreamReleased();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}	
		}
	}
	
	/**
	 * The label follows the new mute state: unmuting shows the "on" text and muting shows the
	 * "off" text.
	 */
	public void toggleMicro() {
		if (streamMissing())
			return;
		TextView textMicro = iconMicro;		
		if (streamLib.isAudioMuted()) {
			streamLib.unmuteAudio();
			textMicro.setText(R.string.btn_microphone_on);
		} else {
			streamLib.muteAudio();
			textMicro.setText(R.string.btn_microphone_off);
		}
		mainActivity.startIconTouchedAnimation(textMicro, null);
	}
	
	/**
	 * isTorchEnabled decides the direction: a lit torch is switched off, otherwise it is switched
	 * on, with the label matched each time.
	 */
	public void toggleFlash() {
		if (streamMissing())
			return;
		TextView textFlashlight = iconFlash;		
		if (streamLib.isTorchEnabled()) {
			streamLib.toggleTorch(false);
			textFlashlight.setText(R.string.btn_flashlight_off);
		} else {
			streamLib.toggleTorch(true);
			textFlashlight.setText(R.string.btn_flashlight_on);
		}
		mainActivity.startIconTouchedAnimation(textFlashlight, null);
	}
	
	/**
	 * Without an encoder (the library refused to initialize) the user is told so, as toggleCamera
	 * does.
	 */
	private boolean streamMissing() {
		if (streamLib == null)
			Toast.makeText(getActivity(), "nanoStream failed to initialize", Toast.LENGTH_LONG).show();
		return streamLib == null;
	}

	/**
	 * Switching to the front camera forces the torch off and dims the flash icon. Switching back
	 * re-enables the icon in its "off" state only on devices with a flashlight. cameraWasRotated
	 * is set before the attempt, even if the rotation throws.
	 */
	public void toggleCamera() {
		if(streamLib == null) {
			Toast.makeText(getActivity(),
					"nanoStream failed to initialize", Toast.LENGTH_LONG)
					.show();
		} else {

			mainActivity.startIconTouchedAnimation(iconCam, null);
			
			cameraWasRotated = true;
			try {
				streamLib.rotateCamera();
                useFrontCamera = !useFrontCamera;
			} catch (NanostreamException e) {
				e.printStackTrace();
			} catch (IllegalStateException ise) {
				ise.printStackTrace();
			}
			if (!streamLib.hasState(EncoderState.RUNNING)) {
			}
			TextView textFlashlight = iconFlash;
            if (useFrontCamera) {
                streamLib.toggleTorch(false);
                textFlashlight.setText(R.string.btn_flashlight_off);
                textFlashlight.setClickable(false);
                textFlashlight.animate().alpha(0.2f).setDuration(160).start();
            } else if (Features.getInstance(mainActivity).hasFlashlight) {
                textFlashlight.setText(R.string.btn_flashlight_off);
                textFlashlight.animate().alpha(1.0f).setDuration(160).start();
                textFlashlight.setClickable(true);
            }
		}
	}
	
	/**
	 * When not running, init runs only if the encoder is CREATED but not yet INITIALIZED, and
	 * start follows. When running, the stop is posted to the handler instead of being called here.
	 */
	public void toggleStreaming(Callback onFinishCallback) {
		if (streamMissing())
			return;

		 if (!streamLib.hasState(EncoderState.RUNNING))  {
			
    		if (streamLib.hasState(EncoderState.CREATED)) {
    			if (!streamLib.hasState(EncoderState.INITIALIZED))
    				streamInit();
    		}            	

	    	streamStart();
	    	// If the encoder reports STOPPED right after start, the encoder is rebuilt and started
	    	// again on the UI thread, which alone touches streamLib: release, create, init, start.
	    	if (streamLib.hasState(EncoderState.STOPPED)) {
	    		handler.post(new Runnable() {
					@Override
					public void run() {
						streamLib.release();
						streamCreate(getVideoSurface());
						streamInit();
						streamStart();
					}
	    		});
	    	}
	    } else {
	    	handler.post(new Runnable() {
				@Override
				public void run() {
					streamStop();
				}
			});
        }
	}

	  
	/**
	 * Stops the stream before the reported dialog is shown.
	 */
	public void onStreamReported() {
		streamStop();
		showStreamReportedDialog();
	}


	
	/**
	 * The library may call this off the UI thread, so the event is copied into a runnable and
	 * handled on the activity's UI thread.
	 */
	@Override
	public void onNanostreamEvent(NanostreamEvent event) {
		getActivity().runOnUiThread(new NotificationRunnable(event));
	}
	
	/**
	 * Copies type and code in the constructor so the runnable does not need the event later.
	 */
	private class NotificationRunnable implements Runnable {
		
		private int type;
		private int code;
		
		public NotificationRunnable(NanostreamEvent event) {
			type = event.GetType();
			code = event.GetCode();
		}
		
		@Override
		public void run() {
			log();
			switch(type) {				
			// Type 2 with code 0 becomes onStreamUpdate. Type 2 with any other code does nothing.
			case 2:
				switch(code) {
				case 0:
					for (StreamStateListener listener : listeners) { listener.onStreamUpdate(); }
				}
				
			}	
			// For any type other than 2, code 0 becomes onStreamStarted and code 1 becomes
			// onStreamStopped. For example, type 1 with code 1 stops the UI and type 1 with code 5
			// is ignored.
			if (type != 2) {
			switch(code) {
			case 0:
				for (StreamStateListener listener : listeners) { listener.onStreamStarted(); }
				break;
			case 1: 
    			for (StreamStateListener listener : listeners) { listener.onStreamStopped(); }        					
				break;
			}
			}
		}
		
		private void log() {
			System.out.println("!!!!!!!!!!!!!!!!!!  -   " + type + "   " + code);
		}
	}
	
	/**
	 * Turns stream lifecycle calls into UI and portal updates. onStreamStart and onStreamStarted
	 * post their work to the handler, while onStreamStopped and onStreamUpdate run on the calling
	 * thread.
	 */
	class StreamListener extends StreamStateListenerAdapter {
		@Override
		public void onStreamStart() {
			// Swiping, sharing and camera switching are locked as soon as a start is attempted,
			// before the library confirms it.
			handler.post(new Runnable() {				
				@Override
				public void run() {
					mainActivity.setIsSwipeable(false);
					disableView(btn_share);
					disableView(iconCam);
				}
			});				
		}
		
		@Override
		public void onStreamStarted() {
			handler.post(new Runnable()	{				
				@Override
				public void run() {
					// After the library confirms the start, both buttons open, the activity swipes
					// out and the connecting overlay is hidden if it is showing.
					btn_flim.onFlimOpen(true);
					btn_share.onFlimOpen();
					mainActivity.swipeOut();
					if (!connectingL.isHidden())
						connectingL.hide();
				}
			});				
		}
		
		@Override
		public void onStreamStopped() {
			// Sends status 2 for the stream to the portal and fetches a fresh pin for the next
			// stream. It also unlocks swiping, sharing and camera switching, and resets the viewer
			// label to "0".
			btn_flim.onFlimClose(true);
			btn_share.onFlimClose();
			flimmePortal.getInstance().putStream(settings, 2, getEventTag(), mainActivity, null);
			fetchNewPin();
			mainActivity.setIsSwipeable(true);
			enableView(btn_share);
			enableView(iconCam);
			flimmelogo.post(new Runnable() {
				@Override
				public void run() {
					flimmelogo.animateSingle();
					tv_viewer_count.setText("0");
				}
			});
		}
		
		@Override
		public void onStreamReleased() {
			
		}
		
		@Override
		public void onStreamUpdate() {
			// At most one status-1 put happens per 5000 of getLastPutDiff. The viewer label
			// changes only when the count rises: a label of "3" with a settings count of 5
			// animates the logo and shows 5, while a count of 2 leaves "3".
			if (settings.getLastPutDiff() > 5000) {
				flimmePortal.getInstance().putStream(settings, 1, getEventTag(), mainActivity, null);
				settings.setLastPut();
				int count_before = Integer.parseInt(tv_viewer_count.getText().toString());
				final int count_after = settings.getViewerCount();
				if (count_after > count_before) {
					flimmelogo.post(new Runnable() {
						@Override
						public void run() {
							flimmelogo.animateSingle();	
							tv_viewer_count.setText("" + count_after);
						}
					});
				}
			}							
		}	

		private void log(String msg) {Log.d("Stream State", msg);}
	}

    /**
     * Each provider that is enabled when this runs gets updates at most every 5000 ms with no
     * minimum distance. A provider disabled at that moment is never registered later. Both
     * providers feed the same listener.
     */
    private void setupLocationManager()
    {
    	// Acquire a reference to the system Location Manager
    	locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

    	// Define a listener that responds to location updates
    	locationListener = new GeolocationListener();

    	// Register the listener with the Location Manager to receive location updates
    	// Request updates using the network provider.
    	if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
    	    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, locationListener);
    	}
    	// Request updates using the GPS provider as well.
    	if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
    	    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, locationListener);
    	}
	}
    
    /**
     * Each fix from either provider overwrites the location in the shared settings, so the latest
     * fix wins.
     */
    class GeolocationListener implements LocationListener {
    	public final String TAG = GeolocationListener.class.getSimpleName();

		@Override
		public void onLocationChanged(Location thisLocation) {
		    double latitude = thisLocation.getLatitude();
		    double longitude = thisLocation.getLongitude();
		    settings.setLocation(latitude, longitude);
		}
		
		@Override
		public void onProviderDisabled(String provider) {
			Log.d(TAG, "Network Provider Disabled: "+provider);
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.d(TAG, "Network Provider Enabled: "+provider);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.d(TAG, "Network Status Changed: "+provider+" Status: "+status);
		}
    }

    public void showShareIntent(String shareBody) {
        // Without a body from the caller, the link is built from the default stream's current pin.
        if (shareBody == null)
            shareBody = "Hey there, \ngoto http://share.example/!" + portal.getLoggedInUser().getDefaultStream().getPin();

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Watch my Stream now!");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        // Request code 0 is not checked, and onActivityResult only logs.
        startActivityForResult(chooserIntent, 0);
    }


    public void showStreamReportedDialog() {
        StreamReportedDialog dialogFragment = new StreamReportedDialog();
        dialogFragment.show(getFragmentManager(), dialogFragment.getClass().getSimpleName());
        // Running the pending transaction at once creates the dialog, so getDialog below returns
        // it for theming. The cast needs StreamReportedDialog to produce an AlertDialog.
        dialogFragment.getFragmentManager().executePendingTransactions();

        AlertDialogCustomizer.applyFlimmeTheme((AlertDialog) dialogFragment.getDialog(), getActivity());
    }

    /**
     * Shows or hides the rotate-device overlay as the orientation listener reports changes.
     */
    class OrientationListener extends SimpleOrientationListener {

        public OrientationListener(Context context)
        {
            super(context);
        }

        @Override
        public void onSimpleOrientationChanged(int orientation)
        {
            // The overlay is looked up through the activity, and nothing happens when it is not in
            // the current layout.
            RotateDeviceLayout rdl = (RotateDeviceLayout) mainActivity.findViewById(R.id.main_rotate_device_layout);

            if (rdl != null) {
                // A value of 1 hides the prompt. Any other value shows it, but only when it is
                // hidden, an encoder exists and that encoder is not running.
                if (orientation == 1) {
                    rdl.hide();
                } else {
                    if (rdl.isHidden() && streamLib != null && !streamLib.hasState(EncoderState.RUNNING)) {
                        rdl.show();
                    }
                }
            }
        }
    }
}
