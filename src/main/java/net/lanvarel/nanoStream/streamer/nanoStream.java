package net.lanvarel.nanoStream.streamer;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.List;

import net.dortavo.rtmp.jni.RTMPStream;

/** 
 * nanoStream class is the workhorse of the nanoStream Android streaming library and will encode 
 * live audio/video streams.
 * It uses the native RTMP class for sending audio/video data to the server and parses results of 
 * the sending process to create status events for the implementing application.
 * The nanoStream class also provides several methods to configure all kinds of supported features.
 * This is the main class you need to work with if you want to use the nanoStream library.
 * 
 */
public class nanoStream implements NanostreamEventListener
{
	
	/**
	 * Version class provides version information
	 */
	public static final class Version
	{
		/**
		 * Access major version information 
		 */
		public static final String majorVersion = "2.5";

		/**
		 * Access full version information 
		 */
		public static final String fullVersion = "2.5.6.0";

		/**
		 * Private, so instances come only from getVersion(); every instance reports the same
		 * static values.
		 */
		private Version()
		{
		}


		/**
		 * Compare given version string with version data
		 *
		 * @param versionString the version string which has to be compared with version data
		 * @return true if version string matches version data otherwise false
		 */
		public boolean equals(String versionString)
		{
			if (majorVersion.equals(versionString) || fullVersion.startsWith(versionString) || fullVersion.equals(versionString))
			{
				return true;
			}

			return false;
		}
	}

	public static Version getVersion()
	{
		return new Version();
	}

	/**
     * Defines all possible encoder/streaming states
     */
    public static enum EncoderState
    {
    	/**
    	 * Lifecycle: VOID until a constructor finishes, then CREATED, INITIALIZED after init(),
    	 * RUNNING after start(), STOPPED after stop(). release() leaves the state unchanged.
    	 */
    	CREATED,
    	INITIALIZED,
    	RUNNING,
    	STOPPED,
    	VOID
    }
    
    /**
     * Applies encoder settings off the calling thread, so the event callback does not wait on
     * applySettings.
     */
    private class ApplySettingsRunnable implements Runnable
	{
		private Integer m_framerate = null;
		private Integer m_bitrate = null;
		private boolean m_forceframerate = false;
		
		public ApplySettingsRunnable(int bitrate, int framerate, boolean forceframerate)
		{
			// A value of 0 is stored as null, so applySettings receives null rather than zero for
			// a value that was not given.
			if(framerate != 0)
				m_framerate = framerate;
			
			if(bitrate != 0)
				m_bitrate = bitrate;
			
			m_forceframerate = forceframerate;
		}
		
		public void run()
		{
			vEncoder.applySettings(m_bitrate, m_framerate, m_forceframerate);
		}
	}
    
    /**
     * Wrapper to query camera capabilities
     */
    public class Capabilities
    {
    	public Resolution[] listAvailableVideoResolutions()
    	{
    		return vEncoder.listResolutions();
    	}
    	
    	public List<Integer> listAvailableVideoFramerates()
    	{
    		return vEncoder.listFramerates();
    	}

    	/**
    	 * Private, so only nanoStream creates the wrapper. Its queries go to the static vEncoder
    	 * held at call time.
    	 */
    	private Capabilities()
    	{
    	}
    }
    
    
	
	/**
	 * Audio Encoder instance
	 */
	private static AudioEncoder aEncoder = null;

	/**
	 * Video Encoder instance
	 */
	private static VideoEncoder vEncoder = null;
	 

	/**
	 * streaming instance
	 */
	protected static RTMPStream rtmpStream = null; 
	
	/**
	 * nanoStream events listener
	 */
	private NanostreamEventListener listener = null;

	/**
	 * nanoStream capabilities wrapper
	 */
	private Capabilities nanoStreamCapabilities = null;
	
	/**
	 * nanoStream Encoder State
	 */
	private EncoderState state = EncoderState.VOID;
	
	
	/**
	 * Video trigger. if true aquire camera, otherwise ignore camera
	 */
	private boolean haveVideo;

	/**
	 * Audio trigger. if true aquire mircophone, otherwise ignore microphone
	 */
	private boolean haveAudio;
	
	
	/**
	 * Static, and overwritten by every constructor call before the native stream is created.
	 * getLogSettings() therefore returns the last constructor's settings, even if that constructor
	 * threw.
	 */
	private static Logging.LogSettings logSettings;
	
	private AdaptiveBitrateControlSettings abcSettings = null;
	
	private AdaptiveBitrateControl abcControl = null;	
	
	/**
	 * nanoStream constructor with default logging settings
	 *
	 * @param HAVE_VIDEO specifies if video shall be encoded or not
	 * @param USE_FRONT_CAMERA specifies the initially used camera
	 * @param VIDEO_WIDTH value of video width
	 * @param VIDEO_HEIGHT value of video height
	 * @param VIDEO_BITRATE value of video bitrate
	 * @param VIDEO_FRAMERATE value of video framerate
	 * @param VIDEO_KEYFRAME_INTERVAL value of video keyframe interval
	 * @param VIDEO_USE_AUTOFOCUS flag if autofocus shall be used
	 * @param VIDEO_USE_TORCH flag if torch shall be enabled
	 * @param VIDEO_CROP flag if video shall get cropped
	 * @param PREVIEW_HOLDER specifies SurfaceHolder where camera preview shall be displayed 
	 * @param HAVE_AUDIO specifies if audo shall be encoded or not
	 * @param AUDIO_CHANNELS value of number of audio channels
	 * @param AUDIO_BITRATE value of audio bitrate
	 * @param AUDIO_SAMPLE_RATE value of audio sample rate
	 * @param LICENSE string containing the license key
	 * @param STREAM_URL url of streaming server
	 * @param STREAM_NAME name of stream
	 * @param AUTH_USER username for authentication on server side
	 * @param AUTH_PASSWORD password for authentication on server side
	 * @param EVENT_LISTENER nanostream events listener
	 * @param ABC_SETTINGS adaptive bitrate control settings
	 * @throws NanostreamException if initialization process of native library has failed
	 */
	public nanoStream( boolean HAVE_VIDEO, 	
			  	boolean USE_FRONT_CAMERA,
			  	int VIDEO_WIDTH,
			    int VIDEO_HEIGHT,
			    int VIDEO_BITRATE,
			    int VIDEO_FRAMERATE,
			    int VIDEO_KEYFRAME_INTERVAL,
			    boolean VIDEO_USE_AUTOFOCUS,
			    boolean VIDEO_USE_TORCH, 
			    boolean VIDEO_CROP,
			    SurfaceHolder PREVIEW_HOLDER,
			    boolean HAVE_AUDIO,
			    int AUDIO_CHANNELS,
			    int AUDIO_BITRATE,
			    int AUDIO_SAMPLE_RATE,
			    String LICENSE,
				String STREAM_URL,
				String STREAM_NAME,
				String AUTH_USER,
				String AUTH_PASSWORD,
				NanostreamEventListener EVENT_LISTENER,
				AdaptiveBitrateControlSettings ABC_SETTINGS) throws NanostreamException 
	{
		// Delegates with a default LogSettings instance.
		this(HAVE_VIDEO, USE_FRONT_CAMERA, VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_BITRATE, VIDEO_FRAMERATE, VIDEO_KEYFRAME_INTERVAL, VIDEO_USE_AUTOFOCUS, VIDEO_USE_TORCH, VIDEO_CROP, PREVIEW_HOLDER, HAVE_AUDIO, AUDIO_CHANNELS, AUDIO_BITRATE, AUDIO_SAMPLE_RATE, LICENSE, STREAM_URL, STREAM_NAME, AUTH_USER, AUTH_PASSWORD, EVENT_LISTENER, ABC_SETTINGS, new Logging.LogSettings());
	}
	
	/**
	 * nanoStream constructor with provided logging settings
	 *
	 * @param HAVE_VIDEO specifies if video shall be encoded or not
	 * @param USE_FRONT_CAMERA specifies the initially used camera
	 * @param VIDEO_WIDTH value of video width
	 * @param VIDEO_HEIGHT value of video height
	 * @param VIDEO_BITRATE value of video bitrate
	 * @param VIDEO_FRAMERATE value of video framerate
	 * @param VIDEO_KEYFRAME_INTERVAL value of video keyframe interval
	 * @param VIDEO_USE_AUTOFOCUS flag if autofocus shall be used
	 * @param VIDEO_USE_TORCH flag if torch shall be enabled
	 * @param VIDEO_CROP flag if video shall get cropped
	 * @param PREVIEW_HOLDER specifies SurfaceHolder where camera preview shall be displayed 
	 * @param HAVE_AUDIO specifies if audo shall be encoded or not
	 * @param AUDIO_CHANNELS value of number of audio channels
	 * @param AUDIO_BITRATE value of audio bitrate
	 * @param AUDIO_SAMPLE_RATE value of audio sample rate
	 * @param LICENSE string containing the license key
	 * @param STREAM_URL url of streaming server
	 * @param STREAM_NAME name of stream
	 * @param AUTH_USER username for authentication on server side
	 * @param AUTH_PASSWORD password for authentication on server side
	 * @param EVENT_LISTENER nanostream events listener
	 * @param ABC_SETTINGS adaptive bitrate control settings
	 * @param LOG_SETTINGS specifies the logging settings for nanoStream
	 * @throws NanostreamException if initialization process of native library has failed
	 */
	public nanoStream( boolean HAVE_VIDEO, 	
			  	boolean USE_FRONT_CAMERA,			// Start streaming from front camera
			  	int VIDEO_WIDTH,
			    int VIDEO_HEIGHT,
			    int VIDEO_BITRATE,
			    int VIDEO_FRAMERATE,
			    int VIDEO_KEYFRAME_INTERVAL,
			    boolean VIDEO_USE_AUTOFOCUS,
			    boolean VIDEO_USE_TORCH, 
			    boolean VIDEO_CROP,
			    SurfaceHolder PREVIEW_HOLDER,
			    boolean HAVE_AUDIO,
			    int AUDIO_CHANNELS,			// Number of audio channels
			    int AUDIO_BITRATE,			// Audio bitrate
			    int AUDIO_SAMPLE_RATE,		// Audio sample rate
			    String LICENSE,				// nanoStream license 
				String STREAM_URL, 			// Streaming url address
				String STREAM_NAME, 		// Name of stream
				String AUTH_USER, 		// User name for authentication
				String AUTH_PASSWORD, 		// Password for authentication
				NanostreamEventListener EVENT_LISTENER,
				AdaptiveBitrateControlSettings ABC_SETTINGS,	// Adaptive bitrate control. null = disabled.			  		
				Logging.LogSettings LOG_SETTINGS) throws NanostreamException 
	{
		// Any exception while setting the log level or building the system info is swallowed, so
		// diagnostics never abort construction.
		try {
			Logging.setApplicationLogLevel(LOG_SETTINGS.getLogLevel());
			
			String message = "System Info: ";
			
			message += "\n Manufacturer: " + Build.MANUFACTURER;
			message += "\n Brand: " + Build.BRAND;
			message += "\n Android: " + Build.VERSION.RELEASE;
			message += "\n OS: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
			message += "\n API Level: " + Build.VERSION.SDK;
			message += "\n Model: " + Build.MODEL;
			message += "\n Device: " + Build.DEVICE;
			message += "\n Product: " + Build.PRODUCT;
			message += "\n CPU: " + Build.CPU_ABI + " / " + Build.CPU_ABI2;
			message += "\n Board: " + Build.BOARD;
			message += "\n Id: " + Build.ID;
			message += "\n Hardware: " + Build.HARDWARE;
			message += "\n Serial: " + Build.SERIAL;
			message += "\n Fingerprint: " + Build.FINGERPRINT;
			message += "\n Display: " + Build.DISPLAY;
						
			Logging.log(Logging.LogLevel.INFO, getClass().getName(), message);
		} catch (Exception e) {
			// logging failures are ignored
		}		
		
		// Encoders and stream are static, so one instance at a time. A previous instance must call
		// release(), which nulls all three, before a new one can be built.
		if (vEncoder != null || aEncoder != null || rtmpStream != null) {
			throw new RuntimeException(new IllegalAccessException("Cannot create more than one instance!")); 
		}
		
		haveVideo = HAVE_VIDEO;
		haveAudio = HAVE_AUDIO;
		
		logSettings = LOG_SETTINGS;
		
		// create rtmp stream instance, initialize native rtmp pipeline
		if ( haveVideo || haveAudio )
		{  
			rtmpStream = new RTMPStream();

		    int result = 0;
			try {
				String logFile = LOG_SETTINGS.getLogPath() + "/" + LOG_SETTINGS.getLogFileName();
				
				result = rtmpStream.Create(LICENSE, logFile, LOG_SETTINGS.getNativeLogLevel(),LOG_SETTINGS.getLogEnabled());
			}
			catch (Exception e) {
				// result stays N_OK
			}
			
			// Clearing the static rtmpStream on failure keeps the single-instance guard from
			// blocking a later attempt.
			if (result != nanoResults.N_OK)
			{
				haveVideo = false;
				haveAudio = false;
				rtmpStream = null;
						
				throw new NanostreamException(result, nanoResults.GetDescription(result)); 
			}
			
			// prepare rtmp stream
			int real_height = VIDEO_HEIGHT;
			// With cropping, the stream is announced with the cropped height, while VideoEncoder
			// still receives the original height plus the crop flag.
			if(VIDEO_CROP)
			{
				real_height = VideoEncoder.getCroppedHeight(VIDEO_WIDTH, VIDEO_HEIGHT);
			}
			
			// Registers this object as the stream's event listener, so native events pass through
			// onNanostreamEvent before reaching the application listener.
			rtmpStream.Prepare(STREAM_URL, STREAM_NAME, HAVE_VIDEO, VIDEO_WIDTH, real_height, VIDEO_FRAMERATE, VIDEO_BITRATE, HAVE_AUDIO, AUDIO_SAMPLE_RATE, AUDIO_BITRATE, AUDIO_CHANNELS, AUTH_USER, AUTH_PASSWORD, this);
		 } 
	
		// create audio encoder
		if (haveAudio)
			aEncoder = new AudioEncoder(AUDIO_CHANNELS,AUDIO_BITRATE,AUDIO_SAMPLE_RATE);
		 		

		// create video encoder
		if (haveVideo)
			vEncoder = new VideoEncoder(USE_FRONT_CAMERA,VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_BITRATE, VIDEO_FRAMERATE, VIDEO_KEYFRAME_INTERVAL, PREVIEW_HOLDER, VIDEO_USE_AUTOFOCUS, VIDEO_USE_TORCH, VIDEO_CROP);
		
		// set events listener 
		this.listener = EVENT_LISTENER;
		
		// create nanoStream capabilities wrapper
		this.nanoStreamCapabilities = new Capabilities();
		 
		// set initialized encoder state
		this.state = EncoderState.CREATED;
		
		// Adaptive bitrate control
		abcSettings = ABC_SETTINGS;
		// Adaptive bitrate needs video; without audio it is given an audio bitrate of 0.
		if(haveVideo && abcSettings != null)
		{
			abcControl = new AdaptiveBitrateControl(abcSettings, VIDEO_BITRATE, haveAudio ? AUDIO_BITRATE : 0, VIDEO_FRAMERATE);
		}
	}
	
	/**
	 * nanoStream default constructor - create classical nanoStream instance with video and audio encoding enabled
	 *
	 * @param USE_FRONT_CAMERA specifies the initially used camera
	 * @param WIDTH video width
	 * @param HEIGHT video height
	 * @param BIT_RATE video bitrate
	 * @param FRAME_RATE video framerate
	 * @param PREVIEW_HOLDER {@link android.view.SurfaceHolder} where camera preview shall be displayed
	 * @param NUMBER_AUDIO_CHANNELS number of audio channels
	 * @param LICENSE nanoStream license
	 * @param STREAM_URL url of streaming server
	 * @param STREAM_NAME name of stream
	 * @param AUTH_USER username for authentication on server side
	 * @param AUTH_PASSWORD password for authentication on server side
	 * @param EVENT_LISTENER nanostream events listener
	 * @param ABC_SETTINGS adaptive bitrate control settings
	 * @param LOG_SETTINGS specifies the logging settings for nanoStream
	 * @throws NanostreamException if initialization process of native library has failed
	 *
	 */
	public nanoStream( boolean USE_FRONT_CAMERA, 	
			  int WIDTH, 
			  int HEIGHT,
			  int BIT_RATE,
			  int FRAME_RATE, 
			  SurfaceHolder PREVIEW_HOLDER,
			  int NUMBER_AUDIO_CHANNELS,
			  String LICENSE,
			  String STREAM_URL,
			  String STREAM_NAME,
			  String AUTH_USER,
			  String AUTH_PASSWORD,
			  NanostreamEventListener EVENT_LISTENER,
			  AdaptiveBitrateControlSettings ABC_SETTINGS,	// Adaptive bitrate control. null = disabled.
		      Logging.LogSettings LOG_SETTINGS) throws NanostreamException

	{
		// enable video and audio streams 
		this( true,						// Create video encoder   
			USE_FRONT_CAMERA,					// Start streaming from front camera
			WIDTH,								// Video width
		    HEIGHT,                             // Video height
		    BIT_RATE,							// Video bitrate
		    FRAME_RATE,                         // Video framerate
		    5,                                  // Video key frame interval
		    true,                               // Trigger autofocus
		    false,								// Disable torch on creation
		    false,								// Disable cropping
		    PREVIEW_HOLDER,                     // Preview holder
			true,                               // Create audio encoding
		    NUMBER_AUDIO_CHANNELS,			    // Number of audio channels
		    65536,								// Audio bitrate
		    44100,		                	    // Sample rate: 44100 Hz    
			LICENSE,						    // Store license key
			STREAM_URL, 						// Streaming url address
			STREAM_NAME,	
			AUTH_USER, 
			AUTH_PASSWORD,
			EVENT_LISTENER,
			ABC_SETTINGS,
			LOG_SETTINGS
		  );
		
	}
	 
	
	/**
	 * Initialize both encoders.
	 *
	 */
	public void init() throws NanostreamException
	{
		// initialize video encoder
		if (haveVideo)
			vEncoder.init(rtmpStream);
		
		
		// initialize audio encoder
		if (haveAudio)
			aEncoder.init(rtmpStream);
		 
		// set state
		state = EncoderState.INITIALIZED;
	}
	
	
	/**
	 * Start camera, microphone encoding and stream data to the server
	 *
	 */
	public void start() throws NanostreamException
	{
		// Reset before every start so statistics from an earlier run do not influence the new one.
		if(abcControl != null)
		{
			abcControl.Reset(abcSettings);
		}
		
		{   
			// The native pipeline is initialised before any encoder starts. On failure this throws
			// with the encoders untouched and the state unchanged.
			int result = rtmpStream.Init();
			if (result != nanoResults.N_OK)
			{
				throw new NanostreamException(result,nanoResults.GetDescription(result));
			}
		}
		
		// use the same start time for both encoders
		long startedAt = System.currentTimeMillis();
		
		// start video encoding
		if (haveVideo)
			vEncoder.start(startedAt);

		// start audio encoding
		if (haveAudio)	
			aEncoder.start(startedAt);

		// set state
		state = EncoderState.RUNNING; 
	} 

	
	/**
	 * Stop streaming, microphone and camera
	 *
	 */
	public void stop()
	{
		// stop audio and video encoding
		if (haveVideo && vEncoder != null)
			vEncoder.stop();
		
		// Encoders stop before the stream is closed. The state becomes STOPPED even if nothing was
		// running.
		if (haveAudio && aEncoder != null)
			aEncoder.stop();
			
		// release rtmp pipeline ressources
		rtmpStream.Close();
		
		// set state
		state = EncoderState.STOPPED; 
	}
	

	/**
	 * Release both encoder (including it's native pipeline)
	 *
	 */
	public void release()
	{
		// Only a RUNNING stream is stopped first. Nulling the statics afterwards is what allows a
		// new instance to be constructed.
		if (state.equals(EncoderState.RUNNING)) 
			stop();
		
		if (vEncoder != null)
			vEncoder.release();
		
		if (aEncoder != null)
			aEncoder.release();

		vEncoder = null; 	
		aEncoder = null; 
		rtmpStream = null;
	}

	/**
	 * Check if state of nanoStream is equal to param
	 *
	 * @param e {@link nanoStream.EncoderState} which shall be compared
	 * @return true if nanoStream state is equal to provided state
	 */
	public boolean hasState(EncoderState e)
	{
		// The argument must not be null.
		return e.equals(state);
	}

	/**
	 * Rotate to other video input
	 *
	 */
	public void rotateCamera() throws NanostreamException
	{
		// A running stream is stopped and not restarted, leaving the state STOPPED.
		if (hasState(EncoderState.RUNNING))
			stop();

		// rotate video input
		if (haveVideo && vEncoder != null)
			vEncoder.rotateCamera();
	}


	@Override
	public void onNanostreamEvent(NanostreamEvent event) 
	{ 
		// 0 means no recommendation; nothing is applied in that case.
		int RecommendedBitrate = 0;
		int RecommendedFramerate = 0;
		
		// handle abc; event type 1 carries the statistics used by adaptive bitrate control
		if(event.GetType() == 1 && abcSettings != null && abcControl != null)
		{	
			// calculate bitrates
			switch (abcSettings.GetMode())
			{
				case QUALITY_DEGRADE_AND_FRAME_DROP:	
					
					RecommendedBitrate = abcControl.GetRecommendedBitrate(event);
					RecommendedFramerate = abcControl.GetRecommendedFramerate(RecommendedBitrate);
					
					// Both values must be non-zero to log, and only a positive framerate leads to
					// the settings being applied.
					if(RecommendedFramerate != 0 && RecommendedBitrate != 0)
					{
						Logging.log(Logging.LogLevel.ERROR, getClass().getName(), abcSettings.GetMode().name() + ": RecBitrate: " + String.valueOf(RecommendedBitrate));
						Logging.log(Logging.LogLevel.ERROR, getClass().getName(), abcSettings.GetMode().name() + ": RecFramerate:" + String.valueOf(RecommendedFramerate));
						if(RecommendedFramerate > 0)
						{
							if(rtmpStream != null)
							{		
								// Queued data is dropped before the new rate is applied, only when
								// the control asks for it and a stream exists.
								if(abcControl.GetFlushBuffer())
								{
									rtmpStream.FlushBuffer();
								}
							}
							// Each recommendation starts its own thread, so two recommendations
							// close together are applied in no guaranteed order.
							ApplySettingsRunnable abcr = new ApplySettingsRunnable(RecommendedBitrate, RecommendedFramerate, true);
							Thread abctt = new Thread(abcr);
							abctt.start();
						}	
					}
					break;
					
				case FRAME_DROP: 
					RecommendedBitrate = abcControl.GetRecommendedBitrate(event);
					RecommendedFramerate = abcControl.GetRecommendedFramerate(RecommendedBitrate);
					break;
					
				case QUALITY_DEGRADE:
					RecommendedBitrate = abcControl.GetRecommendedBitrate(event);
					
					if( RecommendedBitrate != 0)
					{
						Logging.log(Logging.LogLevel.ERROR, getClass().getName(), abcSettings.GetMode().name() + ": RecBitrate: " + String.valueOf(RecommendedBitrate));
						if(RecommendedBitrate > 0) {
							if(rtmpStream != null) {		
								if(abcControl.GetFlushBuffer()) {
									rtmpStream.FlushBuffer();
								}
							}
							// Framerate 0 becomes null in the runnable, so only the bitrate is
							// passed and forceframerate stays false.
							ApplySettingsRunnable abcr = new ApplySettingsRunnable(RecommendedBitrate, 0, false);
							Thread abctt = new Thread(abcr);
							abctt.start();
						}	
					}
					break;			
				case DISABLED:
					// disable
					break;
			}
		}
		
		if (event.GetType() == 1)
		{ 
			// forward the statistics as event type 2 together with the current encoder settings
			long p1 = event.GetParam3();
			// Ratio of param2 to param1 scaled by 10000. For example, 25 / 100 gives 2500. If
			// param1 is 0, the double division yields Infinity or NaN, which the cast turns into
			// Long.MAX_VALUE or 0.
			long p2 = (long) ((double) event.GetParam2() / event.GetParam1() * 100.0 * 100.0);
			
			// Read right after the settings thread was started, so these may show values from
			// before or after that change. Without video both are 0.
			long p3 = vEncoder != null ? vEncoder.BIT_RATE : 0;
			long p4 = vEncoder != null ? vEncoder.FRAME_RATE : 0;
			
			listener.onNanostreamEvent(new NanostreamEvent(2, 0, p1,p2,p3,p4));		  
		}
		else {
			// Events other than type 1 reach the application listener unchanged.
			listener.onNanostreamEvent(event);
		}
	}

	
	/**
	 * Get video stream capabilities
	 *
	 * @return {@link nanoStream.Capabilities} that defines the supported resolutions/framerates of the camera
	 */
	public Capabilities getCapabilities()
	{
		return nanoStreamCapabilities;
	}

	/**
	 * Toggle torch mode
	 *
	 * @param isEnabled true if torch shall be enabled otherwise false
	 */
	public void toggleTorch(boolean isEnabled)
	{
		if (haveVideo && vEncoder != null)
			vEncoder.enableTorch(isEnabled);
	}

	/**
	 * Check if torch mode is enabled
	 *
	 * @return true if torch is enabled otherwise false
	 */
	public boolean isTorchEnabled()
	{
		return haveVideo && vEncoder != null ? vEncoder.isTorchEnabled() : false;
	}

	/**
	 * Mute microphone
	 */
	public void muteAudio()
	{
		if (haveAudio && aEncoder!=null)
			aEncoder.setMute(true);
	}

	/**
	 * Unmute microphone
	 */
	public void unmuteAudio()
	{
		if (haveAudio && aEncoder!=null)
			aEncoder.setMute(false);
	}

	/**
	 * Check if microphone is muted
	 *
	 * @return true if microphone is muted otherwise false
	 */
	public boolean isAudioMuted()
	{
		return haveAudio && aEncoder!=null ? aEncoder.isMuted() : false;
	}

	/**
	 * Update video parameters (video size, video framerate, video bitrate); a running stream gets stopped
	 * @param width new video width
	 * @param height new video height
	 * @param bitrate new video bitrate
	 * @param fps new video fps
	 */
	public void updateVideoParameter(int width, int height, int bitrate, int fps)
	{
		if (!haveVideo || vEncoder==null)
			return;

		// A RUNNING stream is stopped, leaving the state STOPPED, so the re-init below is skipped.
		// An INITIALIZED encoder is deallocated, updated and then initialised again.
		if (state == EncoderState.RUNNING)
			stop();
		else if (state == EncoderState.INITIALIZED)
			vEncoder.deallocate();

		vEncoder.update(width, height, bitrate, fps);

		if (state == EncoderState.INITIALIZED)
			vEncoder.init(rtmpStream);
	}

	/**
	 * Calculate height of cropped video
	 *
	 * @param oldWidth width of uncropped video
	 * @param oldHeight height of uncropped video
	 */
	public static int getCroppedHeight(int oldWidth, int oldHeight)
	{
		Log.d("getCroppedHeight", "old : " + oldWidth + "x" + oldHeight);
		return VideoEncoder.getCroppedHeight(oldWidth, oldHeight);
	}

	/**
	 * Loads all supported camera capabilities from shared preferences
	 *
	 * @param storage {@link android.content.SharedPreferences} used for data storage
	 * @param fps string identifier which will be used for fps in the storage
	 * @param res string identifier which will be used for resolutions in the storage
	 */
	public static void loadCameraCapabilities(SharedPreferences storage, String fps, String res) throws VideoEncoder.CameraAlreadyInUseException
	{
		VideoEncoder.loadCameraCapabilities(storage, fps, res);
	}

	/**
	 * @return Returns the LogSettings of the NanoStream instance
	 */
	public static Logging.LogSettings getLogSettings()
	{
		// May be null if no constructor has run yet.
		return logSettings;
	}
}
