/*
 * Captures camera preview frames, converts their chroma layout to what an H.264 MediaCodec encoder
 * accepts, and hands the encoded frames, with millisecond timestamps, to an RTMPStream. Calls move
 * through an EncoderState machine. The constructor leaves CREATED, init configures and starts the
 * codec (INITIALIZED), start opens the camera and launches a drain thread (RUNNING), and stop or
 * deallocate end in STOPPED, from which init may run again. Frames enter in PreviewFrameCallback,
 * which may drop some for pacing and queues the rest into codec input buffers, while
 * StreamingRunable on its own thread dequeues output buffers and forwards them. The two sides
 * share the codec, its buffer arrays and the timestamp fields, guarded by lockInput and
 * lockOutput, which the reconfiguring methods hold while they stop, rebuild and restart the codec.
 */
package net.lanvarel.nanoStream.streamer;

import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import net.dortavo.rtmp.jni.RTMPStream;
import net.lanvarel.nanoStream.streamer.nanoStream.EncoderState;

class VideoEncoder {

    /**
     * Multiple to which getCroppedHeight rounds a cropped height, so 180 becomes 184.
     */
    public static final int ENCODING_HEIGHT_ALIGNMENT = 8;
    public static final boolean BUFFER_OPTIMIZATION = true;
    public static final boolean FRAMERATE_OPTIMIZATION = true;
    public static final boolean ALLOW_CAMSWITCH_ONTHEFLY = false;
    private static final String VIDEO_MIME_TYPE = "video/avc"; // H.264 Advanced Video
    private static final int COLOR_FormatSurface = 0x7F000789; //OMX_COLOR_FormatAndroidOpaque
    private static VideoEncoder singleton = null;
    /**
     * Camera id passed to Camera.open, 0 or 1, chosen by the constructor and toggled by
     * rotateCamera. Because it is static, every instance shares the choice.
     */
    private static int currentCam = 0;
    /**
     * Live bitrate in bits per second, written into the codec format by initEncoder. applySettings
     * changes it, while init resets it from INIT_BITRATE.
     */
    protected int BIT_RATE = 300000;
    /**
     * Target frames per second, used for the codec format, for the camera fps range and for frame
     * pacing in PreviewFrameCallback, which divides by it.
     */
    protected int FRAME_RATE = 15;
    /**
     * Key frame interval in seconds for KEY_I_FRAME_INTERVAL; the constructor clamps it to 1..10.
     */
    private int IFRAME_INTERVAL = 5;
    private boolean doCrop = false;
    /**
     * Requested size; setupCamera asks the camera for the supported preview size closest to it.
     */
    private int configWidth = 320;
    private int configHeight = 240;
    /**
     * Size the camera actually delivers, read back after startPreview; the frame callback crops
     * and converts from this size.
     */
    private int currentWidth = 0;
    private int currentHeight = 0;
    /**
     * Size the codec is configured for: the current width and height, or the 16:9 cropped height
     * when doCrop is set.
     */
    private int encoderWidth = 0;
    private int encoderHeight = 0;
    private Camera cam;

    private HolderCallback holderCallback;
    private RTMPStream nativeStream;
    private Thread stream = null;
    /**
     * Wall-clock milliseconds passed to start(); every frame timestamp is measured from it.
     */
    private long startedAt = 0;
    /**
     * Milliseconds between startedAt and the last codec restart. Input timestamps subtract it, so
     * a restarted codec sees times from zero, and the output side adds it back, keeping stream
     * timestamps continuous.
     */
    private long encoderTimeOffset = 0;
    /**
     * lockInput guards feeding the codec and lockOutput guards draining it. Each method here that
     * takes both takes lockInput first, while the two worker sides only try-lock with a timeout.
     */
    private final ReentrantLock lockInput = new ReentrantLock();
    private final ReentrantLock lockOutput = new ReentrantLock();
    /**
     * Preview format set on the camera as an ImageFormat constant; it stays 0 until setupCamera
     * succeeds.
     */
    private int cameraColorFormat;
    /**
     * Color format the codec was configured with, taken from preferredEncoderColorFormats; 0 means
     * none matched. It is kept together with encoderCodecName so initEncoder can reuse the pair on
     * the next rebuild.
     */
    private int encoderColorFormat;
    private String encoderCodecName;
    /**
     * Checked in order, so an earlier entry wins over a later one whenever the codec supports
     * both.
     */
    private int[] preferredEncoderColorFormats = {
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
            , MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar //Does need color swap
            , MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar
            , VideoEncoder.COLOR_FormatSurface
    };
    /**
     * When true, PreviewFrameCallback drops frames that arrive faster than FRAME_RATE allows.
     */
    private boolean forceFramerate = FRAMERATE_OPTIMIZATION;
    private int frameCount = 0;

    /**
     * Preview buffers shared with the camera. Each holds one frame of frameBufferSize bytes and is
     * handed back to the camera after every callback.
     */
    private byte[][] frameBuffer;
    private int frameBufferSize;

    private MediaCodec videoCodec;
    /**
     * Indexed by the values dequeueInputBuffer and dequeueOutputBuffer return. They are refetched
     * after every codec restart, and outputBuffers also on INFO_OUTPUT_BUFFERS_CHANGED.
     */
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;

    private PreviewFrameCallback previewFrameCallback;
    private CameraErrorCallback cameraErrorCallback;

    /**
     * One runnable reused for every drain thread; start() clears its stop flag before each new
     * thread runs it.
     */
    private final StreamingRunable STREAMING_RUNABLE;

    private SurfaceHolder holder;


    /**
     * Lifecycle is CREATED, INITIALIZED, RUNNING, STOPPED; init, start, stop and deallocate throw
     * when called in the wrong state.
     */
    private EncoderState state;

    /**
     * Values that init restores BIT_RATE and FRAME_RATE from. Only the constructor and update
     * change them, so settings made by applySettings last until the next init.
     */
    private int INIT_BITRATE;
    private int INIT_FRAMERATE;

    /**
     * Torch request; enableTorch updates it only after the camera has accepted the flash mode.
     */
    private boolean torchEnabled;

    /**
     * Stores the requested settings and probes the chosen camera once for the closest supported
     * preview size. The camera is opened only for that probe and released at once, so nothing is
     * held until start(). If opening fails, the requested size is kept as the current size.
     */
    protected VideoEncoder(boolean USE_FRONT_CAMERA, int WIDTH, int HEIGHT, int BITRATE, int FRAMERATE, int KEYFRAME_INTERVAL, SurfaceHolder PREVIEW_HOLDER, boolean USE_AUTOFOCUS, boolean USE_TORCH, boolean CROP) {

        Logging.log(Logging.LogLevel.INFO, this.getClass().getName(), "constructor");

        currentCam = 0;
        if (USE_FRONT_CAMERA)
            currentCam = 1;

        frameBuffer = null;
        frameBufferSize = 0;

        INIT_BITRATE = BITRATE;
        INIT_FRAMERATE = FRAMERATE;
        BIT_RATE = BITRATE;
        FRAME_RATE = FRAMERATE;
        IFRAME_INTERVAL = KEYFRAME_INTERVAL;
        currentWidth = WIDTH;
        configWidth = WIDTH;
        encoderWidth = WIDTH;
        currentHeight = HEIGHT;
        configHeight = HEIGHT;
        encoderHeight = HEIGHT;

        if (CROP) {
            // For example, 640x480 with CROP gives an encoder height of 360.
            encoderHeight = getCroppedHeight(encoderWidth, encoderHeight);
        }

        // Intervals outside 1..10 fall back to 5, so 0 and 12 both become 5.
        if (IFRAME_INTERVAL > 10 || IFRAME_INTERVAL < 1)
            IFRAME_INTERVAL = 5;

        //Check if we can actually get the parameters
        Camera internCam = null;
        try {
            internCam = Camera.open(currentCam);
            int[] res = checkResolution(internCam.getParameters(), WIDTH, HEIGHT);
            currentWidth = res[0];
            currentHeight = res[1];
        } catch (Exception ex) {
            //Log exception but remove blocking camera instance
            Logging.log(Logging.LogLevel.INFO, this.getClass().getName(), "Constructor: Failed to open camera to check available resolutions");
        }

        // Released outside the try, so a camera opened before checkResolution threw is still
        // freed.
        if (internCam != null) {
            internCam.release();
        }

        holder = PREVIEW_HOLDER;
        STREAMING_RUNABLE = new StreamingRunable();
        state = EncoderState.CREATED;
        previewFrameCallback = new PreviewFrameCallback();
        cameraErrorCallback = new CameraErrorCallback();
        cameraColorFormat = 0;
        encoderColorFormat = 0;
        encoderCodecName = "";

        enableTorch(USE_TORCH);
        // No camera is open yet, so the request is kept for start().
        torchEnabled = USE_TORCH;

        doCrop = CROP;
    }

    /**
     * Returns the height for which the selected resolution (represented through the parameters oldWidth, oldHeight)
     * should be cropped. The employed cropping strategy is to enforce a 16/9 aspectratio for each of the resolutions.
     */
    protected static int getCroppedHeight(int oldWidth, int oldHeight) {
        // Integer division truncates the 16:9 height before rounding. Width 640 gives 360, already
        // a multiple of 8; width 320 gives 180, whose remainder 4 rounds up to 184; width 176
        // gives 99, whose remainder 3 rounds down to 96.
        int newHeight = oldWidth * 9 / 16;

        //Enforce the newHeight to be a multiple of VideoEncoder::ENCODING_HEIGHT_ALIGNMENT
        int remainder = newHeight % VideoEncoder.ENCODING_HEIGHT_ALIGNMENT;

        if (remainder != 0) {
            int iForcedAlignmentDiv2 = (VideoEncoder.ENCODING_HEIGHT_ALIGNMENT / 2);
            if (remainder >= iForcedAlignmentDiv2) {
                //round up
                newHeight = newHeight + VideoEncoder.ENCODING_HEIGHT_ALIGNMENT - remainder;
            } else {
                //round down
                newHeight -= remainder;
            }
        }

        // Widths whose height rounds to zero, such as 1 or 2, get one alignment step of 8. The min
        // below can still return less, for example when oldHeight is 4.
        if (newHeight <= 0)
            newHeight = VideoEncoder.ENCODING_HEIGHT_ALIGNMENT;

        //Make sure that the newHeight value does not exceed the original value
        return Math.min(newHeight, oldHeight);
    }

    /**
     * Configures and starts the codec for the current size and rates, then fetches its buffers. It
     * is allowed only from CREATED or STOPPED. Each step logs its own failure instead of throwing.
     * The state becomes INITIALIZED only when the buffer arrays were fetched, so a failed init
     * leaves the old state.
     */
    public void init(RTMPStream nativeInterface) {

        lockInput.lock();
        try {
            lockOutput.lock();
            try {
                Logging.log(Logging.LogLevel.INFO, this.getClass().getName(), "init");

                if (state.equals(EncoderState.RUNNING))
                    throw new RuntimeException(new IllegalStateException("VideoEncoder already started."));
                if (state.equals(EncoderState.INITIALIZED))
                    throw new RuntimeException(new IllegalStateException("VideoEncoder already initialized."));

                nativeStream = nativeInterface;

                // Rates set by applySettings since the last init are discarded here.
                BIT_RATE = INIT_BITRATE;
                FRAME_RATE = INIT_FRAMERATE;

                Logging.log(Logging.LogLevel.DEBUG, "Init", currentWidth + "x" + currentHeight + ":" + FRAME_RATE + "fps:" + BIT_RATE);

                // The earlier surface callback is removed first, so only one HolderCallback
                // registered from here is active at a time.
                if (holder != null) {
                    if (holderCallback != null) {
                        holder.removeCallback(holderCallback);
                        holderCallback = null;
                    }
                    holderCallback = new HolderCallback();
                    holder.addCallback(holderCallback);
                    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                }

                try {
                    initEncoder();
                } catch (Exception ex) {
                    Logging.log(Logging.LogLevel.ERROR, "VideoCodec", "InitEncoder threw exception", ex);
                }

                // If initEncoder left videoCodec null, the NullPointerException is logged here,
                // the buffer fetch below fails as well, and the state stays unchanged.
                try {
                    videoCodec.start();
                } catch (Exception ex) {
                    Logging.log(Logging.LogLevel.ERROR, "VideoCodec", "Start threw exception", ex);
                }

                try {
                    inputBuffers = videoCodec.getInputBuffers();
                    outputBuffers = videoCodec.getOutputBuffers();
                    state = EncoderState.INITIALIZED;
                } catch (Exception ex) {
                    Logging.log(Logging.LogLevel.ERROR, "VideoCodec", "Get buffers threw exception.");
                }
            } finally {
                lockOutput.unlock();
            }
        } finally {
            lockInput.unlock();
        }
    }

    /**
     * Brings the encoder to STOPPED by stopping or deallocating it as needed, or leaves it
     * CREATED, and then stores the new values. Zero or negative arguments keep the current value.
     * Both the live and the INIT_ fields are written, so a later init keeps the new values.
     * Streaming resumes only after init and start are called again.
     */
    protected void update(int width, int height, int bitrate, int fps) {

        if (state == EncoderState.RUNNING)
            stop();
        else if (state == EncoderState.INITIALIZED)
            deallocate();

        if (state == EncoderState.CREATED || state == EncoderState.STOPPED) {
            if (bitrate > 0)
                BIT_RATE = INIT_BITRATE = bitrate;
            if (fps > 0)
                FRAME_RATE = INIT_FRAMERATE = fps;
            if (width > 0)
                currentWidth = configWidth = width;
            if (height > 0)
                currentHeight = configHeight = height;
        }
    }

    /**
     * Builds the H.264 format from the current size and rates and leaves a configured codec in
     * videoCodec, which is not yet started. It first retries the last working codec name and color
     * format, and scans the codec list only if that fails. Errors are logged, so afterwards
     * videoCodec may be unconfigured or null.
     */
    private void initEncoder() {

        encoderWidth = currentWidth;
        encoderHeight = currentHeight;

        if (doCrop) {
            encoderHeight = getCroppedHeight(encoderWidth, encoderHeight);
        }

        Logging.log(Logging.LogLevel.INFO, "VideoEncoder", "initEncoder: " + encoderWidth + "x" + encoderHeight);

        MediaFormat videoFormat = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE, encoderWidth, encoderHeight);
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        // Default color format, kept if no preferred format is found below.
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);

        //check if a old config exists and use it first
        boolean oldEncoder = false;
        // The shortcut needs both a color format and a codec name cached from an earlier search.
        if (encoderColorFormat != 0 && !"".equalsIgnoreCase(encoderCodecName)) {
            try {
                videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, encoderColorFormat);
                videoCodec = MediaCodec.createByCodecName(encoderCodecName);
                videoCodec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                oldEncoder = true;
                Logging.log(Logging.LogLevel.INFO, "VideoEncoder", "Initialized video encoder using old values");
            } catch (Exception ex) {
                Logging.log(Logging.LogLevel.INFO, "VideoEncoder", "Failed to initialize using old encoder values", ex);
            }
        }

        if (!oldEncoder) {
            // Cleared so the checks below can tell whether this search found a format.
            encoderColorFormat = 0;

            int[] colorFormats = null;

            int numCodecs = MediaCodecList.getCodecCount();
            boolean found = false;
            // Stops at the first encoder, other than the one named below, that lists video/avc.
            // found is set before the codec is created, so a failed creation still ends the
            // search.
            for (int i = 0; i < numCodecs && !found; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

                if (!codecInfo.isEncoder())
                    continue;

                // Skip the Google software encoder
                if (codecInfo.getName().equals("OMX.google.h264.encoder"))
                    continue;

                String[] types = codecInfo.getSupportedTypes();

                for (String type : types) {
                    if (type.equals(VIDEO_MIME_TYPE)) {
                        found = true;
                        try {
                            encoderCodecName = codecInfo.getName();
                            if (encoderCodecName != null) {
                                Logging.log(Logging.LogLevel.INFO, "VideoEncoder", "Encoder : " + encoderCodecName);
                            }

                            videoCodec = MediaCodec.createByCodecName(encoderCodecName);

                            MediaCodecInfo.CodecCapabilities cap = codecInfo.getCapabilitiesForType(VIDEO_MIME_TYPE);
                            Logging.log(Logging.LogLevel.INFO, "VideoEncoder", "Capabilities: " + cap + ", colorFormats: " + Arrays.toString(cap.colorFormats));

                            colorFormats = cap.colorFormats;
                        } catch (Exception ex) {
                            Logging.log(Logging.LogLevel.ERROR, "VideoEncoder", "Failed creating encoder", ex);
                        }
                        // Leaves the type loop once the MIME type has matched.
                        break;
                    }
                }
            }

            // The platform then picks an encoder for the type. colorFormats stays null on this
            // path, so the default color format is kept.
            if (videoCodec == null) {
                //Try to get encoder via type instead of codec name
                try {
                    videoCodec = MediaCodec.createEncoderByType(VIDEO_MIME_TYPE);
                } catch (Exception ex) {
                    Logging.log(Logging.LogLevel.ERROR, "VideoEncoder", "Failed creating encoder", ex);
                }
            }



        /*
        Search for the best matching encoder color format if the Mediacodec instance was able
        to provide a list of supported encoder color formats
         */
            if (colorFormats != null) {
                // The outer loop runs over preferences and the inner one over what the codec
                // supports. With codec formats [Planar, SemiPlanar], SemiPlanar wins because it
                // comes first in preferredEncoderColorFormats.
                for (int prefFormat : preferredEncoderColorFormats) {
                    for (int colorFormat : colorFormats) {
                        if (colorFormat == prefFormat) {
                            encoderColorFormat = colorFormat;
                            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, encoderColorFormat);
                            Logging.log(Logging.LogLevel.INFO, "VideoEncoder", "Found preferred color format: " + encoderColorFormat);
                            break;
                        }
                    }
                    // Ends the preference loop once a format is chosen; the inner break only
                    // leaves the codec's list.
                    if (encoderColorFormat != 0)
                        break;
                }
            }

            if (encoderColorFormat == 0) {
                Logging.log(Logging.LogLevel.ERROR, "VideoEncoder", "Could not find suitable color format, trying standard mediaformat");
            }

            try {
                Logging.log(Logging.LogLevel.INFO, "VideoEncoder", "Resolution: " + encoderWidth + "x" + encoderHeight);
                videoCodec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                // Configure failures are only logged; the caller then fails at start() or when
                // fetching buffers.
                videoCodec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            } catch (Exception ex) {
                Logging.log(Logging.LogLevel.ERROR, "VideoCodec", "Could not find suitable color format", ex);
            }
        }
    }

    /**
     * Parameters of the open camera; with no camera it throws an IllegalStateException that wraps
     * a NullPointerException.
     */
    protected Camera.Parameters getCurrentCameraParameters() {
        if (cam == null)
            throw new IllegalStateException(new NullPointerException("There is no camera, yet."));
        else
            return cam.getParameters();
    }

    /**
     * Starts capture and output after init. It opens and configures the camera if none is open,
     * begins preview with the frame callback and starts the drain thread. startedTimestamp is in
     * milliseconds and is the time base for every frame timestamp. Camera failures are only
     * logged, so the state becomes RUNNING even without a camera, and then no frames arrive.
     */
    public void start(long startedTimestamp) {
        if (state.equals(EncoderState.CREATED))
            throw new RuntimeException(new IllegalStateException("VideoEncoder is not initialized yet. Call init() before starting."));
        if (state.equals(EncoderState.STOPPED))
            throw new RuntimeException(new IllegalStateException("VideoEncoder has been stoped recently. Call init() before starting again."));
        if (state.equals(EncoderState.RUNNING))
            throw new RuntimeException(new IllegalStateException("VideoEncoder already started."));

        Logging.log(Logging.LogLevel.INFO, this.getClass().getName(), "starting");

        startedAt = startedTimestamp;
        // A fresh stream starts with no restart offset.
        encoderTimeOffset = 0;
        frameCount = 0;

        if (cam == null) {
            try {
                createCamera();
                setupCamera();
                // A torch asked for before the camera was open is switched on now.
                enableTorch(torchEnabled);
            } catch (Exception ex) {
                Logging.log(Logging.LogLevel.ERROR, this.getClass().getName(), "start: Failed to get camera device", ex);
            }
        }

        if (cam != null)
            startCamera(previewFrameCallback, cameraErrorCallback);

        // stream is null after stop(), so a start after a new init launches a fresh thread. Its
        // stop flag must be cleared first, or the loop would exit at once.
        if (stream == null) {
            STREAMING_RUNABLE.start();
            stream = new Thread(STREAMING_RUNABLE);
            stream.start();
        } else
            Logging.log(Logging.LogLevel.DEBUG, "Output-Thread", "Der Thread wurde bereits gestartet");

        state = EncoderState.RUNNING;

        Logging.log(Logging.LogLevel.INFO, this.getClass().getName(), "started");
    }

    /**
     * Changes bitrate, frame rate and pacing. Null arguments keep the current value, and
     * forceFramerate can only be switched on here. When RUNNING, the codec is stopped, rebuilt
     * with the new values and restarted under both locks, so neither feeding nor draining touches
     * it meanwhile. The INIT_ values stay as they are, so a later init reverts to them.
     */
    public void applySettings(Integer bitrate, Integer framerate, Boolean forceFramerate) {
        if (framerate != null)
            FRAME_RATE = framerate;
        if (bitrate != null)
            BIT_RATE = bitrate;
        if (forceFramerate != null && forceFramerate)
            this.forceFramerate = forceFramerate;

        lockInput.lock();
        try {
            lockOutput.lock();
            try {
                if (state.equals(EncoderState.RUNNING)) {
                    // Detaching the frame callback keeps frames from reaching the codec while it
                    // is rebuilt.
                    if (cam != null)
                        cam.setPreviewCallback(null);

                    try {
                        videoCodec.stop();
                        videoCodec.release();
                    } catch (Exception ex) {
                        Logging.log(Logging.LogLevel.ERROR, "applyBitrate", "MediaCodec::stop threw exception", ex);
                    }

                    try {
                        initEncoder();
                    } catch (Exception ex) {
                        Logging.log(Logging.LogLevel.ERROR, "applyBitrate", "InitEncoder threw exception", ex);
                    }

                    try {
                        videoCodec.start();
                    } catch (Exception ex) {
                        Logging.log(Logging.LogLevel.ERROR, "applyBitrate", "MediaCodec::start threw exception", ex);
                    }

                    //Offset the presentation timestamps of the restarted encoder by the time
                    //elapsed since the start of streaming
                    encoderTimeOffset = (System.currentTimeMillis() - startedAt);
                    frameCount = 0;
                    // The restarted codec has new buffer arrays, and the old ones belong to the
                    // released codec.
                    inputBuffers = videoCodec.getInputBuffers();
                    outputBuffers = videoCodec.getOutputBuffers();
                    // Reinstalls frames with a new PreviewFrameCallback, so the drop history starts
                    // empty. Removing the callback above cleared the camera's buffers, so the pool
                    // is handed back and the camera stays in buffered mode.
                    if (cam != null) {
                        for (byte[] buffer : frameBuffer)
                            cam.addCallbackBuffer(buffer);
                        cam.setPreviewCallbackWithBuffer(new PreviewFrameCallback());
                    }
                }
            } finally {
                lockOutput.unlock();
            }
        } finally {
            lockInput.unlock();
        }
    }

    /**
     * Closes the camera and releases the codec of an INITIALIZED encoder that was never started,
     * ending in STOPPED; any other state throws.
     */
    public void deallocate() {
        if (state.equals(EncoderState.RUNNING))
            throw new RuntimeException(new IllegalStateException("VideoEncoder is started. Better call stop()."));
        if (state.equals(EncoderState.STOPPED))
            throw new RuntimeException(new IllegalStateException("VideoEncoder is stopped. No need to deallocate."));
        if (state.equals(EncoderState.CREATED))
            throw new RuntimeException(new IllegalStateException("VideoEncoder is not initialized yet. No need to deallocate."));

        closeCamera();

        if (videoCodec != null) {
            try {
                videoCodec.stop();
            } catch (IllegalStateException ex) {
                //videoCodec.stop() may fail, ignore
            }
            videoCodec.release();
            // Nulled so that release() and later calls see no codec.
            videoCodec = null;
        }

        state = EncoderState.STOPPED;
    }

    /**
     * Ends streaming from RUNNING. It detaches the camera callbacks, stops the drain thread, then
     * stops and releases the codec, ending in STOPPED. The camera stays open until closeCamera or
     * release. Wrong states throw IllegalStateException directly, not wrapped in a
     * RuntimeException as in the other methods.
     */
    public void stop() {
        lockInput.lock();
        try {
            lockOutput.lock();
            try {

                if (state.equals(EncoderState.CREATED) || state.equals(EncoderState.INITIALIZED))
                    throw new IllegalStateException("VideoEncoder is not started yet.");
                if (state.equals(EncoderState.STOPPED))
                    throw new IllegalStateException("VideoEncoder is already stopped.");

                Logging.log(Logging.LogLevel.INFO, this.getClass().getName(), "Stopping");

                if (cam != null) {
                    cam.setPreviewCallback(null);
                    cam.setErrorCallback(null);
                }


                // The busy-wait below ends even though this method holds lockOutput. The drain
                // loop only try-locks for 5 ms, then rechecks the stop flag and exits.
                STREAMING_RUNABLE.stop();
                while (stream != null && stream.isAlive()) ;

                // The codec is stopped only after the drain thread has exited, and lockInput keeps
                // frames from being queued meanwhile.
                if (videoCodec != null) {
                    videoCodec.stop();
                    videoCodec.release();
                }

                // Cleared so the next start() creates a new thread.
                stream = null;

                state = EncoderState.STOPPED;

                Logging.log(Logging.LogLevel.INFO, this.getClass().getName(), "Stopped");
            } finally {
                lockOutput.unlock();
            }
        } finally {
            lockInput.unlock();
        }
    }

    /**
     * Tears down from any state. It stops or deallocates as the state requires, closes the camera,
     * drops the codec reference and ends in STOPPED. It also clears the static singleton
     * reference.
     */
    public void release() {
        Logging.log(Logging.LogLevel.INFO, this.getClass().getName(), "Releasing");

        if (is(EncoderState.RUNNING))
            stop();
        else if (is(EncoderState.INITIALIZED))
            deallocate();

        closeCamera();
        videoCodec = null;

        state = EncoderState.STOPPED;
        singleton = null;

        Logging.log(Logging.LogLevel.INFO, this.getClass().getName(), "Released");
    }

    /**
     * Switches between camera ids 0 and 1. An encoder that was RUNNING or INITIALIZED is stopped
     * and then re-initialized with the same stream, so it ends INITIALIZED and needs start() to
     * stream again. The new camera starts its preview with no frame callback.
     */
    public void rotateCamera() throws NanostreamException {
        // Needs at least two cameras; otherwise throws N_CAMERA_NOSECOND.
        if (Camera.getNumberOfCameras() < 2) {
            throw new NanostreamException(nanoResults.N_CAMERA_NOSECOND, nanoResults.GetDescription(nanoResults.N_CAMERA_NOSECOND));
        }

        Logging.log(Logging.LogLevel.INFO, this.getClass().getName(), "Flipping cam");

        boolean init = false;
        if (is(EncoderState.RUNNING)) {
            stop();
            init = true;
        } else if (is(EncoderState.INITIALIZED)) {
            deallocate();
            init = true;
        }

        closeCamera();

        if (currentCam == 0) {
            currentCam = 1;
        } else {
            currentCam = 0;
        }

        createCamera();
        setupCamera();
        if (is(EncoderState.RUNNING)) {
            startCamera(previewFrameCallback, cameraErrorCallback);
        } else {
            startCamera(null, cameraErrorCallback);
        }

        if (init) {
            init(nativeStream);
        }
    }

    public void setCameraPreview(SurfaceHolder holder) {
        Logging.log(Logging.LogLevel.INFO, this.getClass().getName(), "camera preview set");
        this.holder = holder;
    }

    public boolean is(EncoderState e) {
        return state.equals(e);
    }

    /**
     * Lists the open camera's preview sizes whose width is a multiple of 16 and height a multiple
     * of 8, up to 1280x720. If the smallest accepted size is not first, the list is reversed, so
     * [1280x720, 640x480, 320x240] becomes ascending and an already ascending list stays as it is.
     * It needs an open camera.
     */
    public Resolution[] listResolutions() {
        List<Resolution> possible = new ArrayList<Resolution>();
        List<Camera.Size> sizes = cam.getParameters().getSupportedPreviewSizes();
        int i = 0;
        Camera.Size lastSmallest = null;
        int lastSmallestPos = 0;

        for (Camera.Size sz : sizes) {
            if (sz.width % 16 == 0 && sz.height % 8 == 0 && sz.width <= 1280 && sz.height <= 720) {
                possible.add(new Resolution(sz.width, sz.height));
                if (lastSmallest == null || lastSmallest.height > sz.height || lastSmallest.width > sz.width) {
                    lastSmallest = sz;
                    lastSmallestPos = i;
                }
                i++;
            }
        }
        if (lastSmallestPos > 0)
            Collections.reverse(possible);

        Resolution[] res = new Resolution[possible.size()];
        res = possible.toArray(res);

        return res;
    }

    /**
     * Frame rates the open camera reports; it needs an open camera.
     */
    public List<Integer> listFramerates() {
        return cam.getParameters().getSupportedPreviewFrameRates();
    }

    /**
     * Opens the current camera id, closing any open one first, and attaches the preview surface.
     * If opening fails, cam stays null and the NullPointerException from setPreviewDisplay is
     * caught and printed, so callers have to check cam themselves.
     */
    private void createCamera() {
        if (cam != null) {
            closeCamera();
        }

        Logging.log(Logging.LogLevel.INFO, this.getClass().getName(), "createCamera");

        try {
            if (cam == null) {
                cam = Camera.open(currentCam);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            cam.setPreviewDisplay(holder);
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies the preview format, the closest preview size and fps range, the recording hint and
     * continuous video focus to the open camera in one setParameters call. A failing call is
     * logged, not thrown. cam must be non-null.
     */
    private void setupCamera() {
        Logging.log(Logging.LogLevel.INFO, this.getClass().getName(), "setupCamera");

        cameraColorFormat = 0;

        Camera.Parameters params = cam.getParameters();

        //Set the color format
        setColorFormat(params);

        //Choose closest available resolution
        int[] res = checkResolution(params, configWidth, configHeight);
        // Falls back to the requested size when the lookup yields a non-positive dimension.
        if (res[0] > 0 && res[1] > 0) {
            params.setPreviewSize(res[0], res[1]);
        } else {
            params.setPreviewSize(configWidth, configHeight);
        }

        //Choose closest available framerate.
        setClosestFramerate(params, FRAME_RATE);

        //Setting the recording hint
        params.setRecordingHint(true);

        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        try {
            cam.setParameters(params);
        } catch (Exception ex) {
            Logging.log(Logging.LogLevel.ERROR, "VideoEncoder", "Setting camera parameters failed", ex);
        }
    }

    /**
     * Fills the camera with preview buffers sized for the current preview size, registers the
     * given callbacks and starts preview. A null previewCallback starts a display-only preview:
     * buffers are queued, but no frames reach the codec. Afterwards the actual preview size is
     * read back into currentWidth and currentHeight, which initEncoder and the crop step use.
     */
    @SuppressWarnings("deprecation")
    private void startCamera(PreviewFrameCallback previewCallback, CameraErrorCallback errorCallback) {
        Logging.log(Logging.LogLevel.INFO, this.getClass().getName(), "startCamera");

        int bufSize = calculateBufferSize(cameraColorFormat, cam.getParameters().getPreviewSize().width, cam.getParameters().getPreviewSize().height);

        Logging.log(Logging.LogLevel.ERROR, "VideoEncoder", "Calculated Buffer Size: " + String.valueOf(bufSize));
        // The pool is reallocated only when it is missing, empty or sized for another resolution,
        // so restarts at the same size reuse it.
        if (frameBuffer == null || frameBuffer.length == 0 || bufSize != frameBufferSize) {
            allocateFreeMemory(15, bufSize);
        }
        //Pass all buffers to the Camera
        for (byte[] buffer : frameBuffer) {
            cam.addCallbackBuffer(buffer);
        }

        cam.setPreviewCallbackWithBuffer(previewCallback);
        cam.setErrorCallback(errorCallback);
        cam.startPreview();

        //Check the used resolution again and store it for future use
        Camera.Parameters params = cam.getParameters();
        Camera.Size currentSize = params.getPreviewSize();
        if (currentSize.width > 0 && currentSize.height > 0) {
            currentWidth = currentSize.width;
            currentHeight = currentSize.height;
        }
    }

    /**
     * Allocates bufCount buffers of bufSize bytes and halves the count on OutOfMemoryError.
     * Starting from 15, the tries are 15, 8 and 4; at 4, which is below 5, the error is rethrown.
     */
    private void allocateFreeMemory(int bufCount, int bufSize) {

        try {
            frameBuffer = new byte[bufCount][bufSize];

            if (frameBuffer != null) {
                frameBufferSize = bufSize;
            }
        } catch (OutOfMemoryError mem) {
            if (bufCount < 5) {
                throw mem;
            }
            Logging.log(Logging.LogLevel.INFO, "MEMORY", "Out of memory at " + bufCount + " with " + bufSize + " byte.", mem);
            //Retry with half as many buffers
            allocateFreeMemory((int) Math.round((bufCount / 2.0)), bufSize);
        }
    }

    /**
     * Unregisters the surface callback, then stops, detaches and releases the camera under both
     * locks, so no frame is being fed while the camera goes away. Because it removes the surface
     * callback, any path that closes the camera, such as createCamera on an open camera, also ends
     * surface tracking until init registers a callback again.
     */
    private void closeCamera() {
        lockInput.lock();
        try {
            lockOutput.lock();
            try {
                Logging.log(Logging.LogLevel.INFO, this.getClass().getName(), "closeCamera");

                if (holder != null && holderCallback != null) {
                    holder.removeCallback(holderCallback);
                    holderCallback = null;
                }

                if (cam != null) {
                    cam.stopPreview();
                    cam.setPreviewCallback(null);
                    cam.setErrorCallback(null);
                    try {
                        cam.setPreviewDisplay(null);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    Logging.log(Logging.LogLevel.ERROR, "CAMERA", "RELEASING CAMERA");
                    cam.release();
                    cam = null;
                }
            } finally {
                lockOutput.unlock();
            }
        } finally {
            lockInput.unlock();
        }
    }

    /**
     * Returns the byte size of one 1.5-byte-per-pixel YUV 4:2:0 frame, with width rounded up to a
     * multiple of 16 and height to a multiple of 8. 320x240 gives 320*240*3/2 = 115200, and
     * 1000x500 rounds to 1008x504 and gives 762048.
     */
    @SuppressWarnings("deprecation")
    private int calculateBufferSize(int colorFormat, int width, int height) {
        final int iAlignmentWidth = 16; // alignment for buffer size of width values
        final int iAlignmentHeight = 8; // alignment for buffer size of height values
        final int iAlignmentBuffersize = 1; // alignment for the smallest tested chunk of data

        int iAlignedWidth = width;
        if (iAlignedWidth % iAlignmentWidth != 0)
            iAlignedWidth = (width / iAlignmentWidth + 1) * iAlignmentWidth;

        int iAlignedHeight = height;
        if (iAlignedHeight % iAlignmentHeight != 0)
            iAlignedHeight = (height / iAlignmentHeight + 1) * iAlignmentHeight;

        int iAlignedBuffersize = iAlignedWidth * iAlignedHeight * 3 / 2;

        if (iAlignedBuffersize % iAlignmentBuffersize != 0)
            iAlignedBuffersize = (iAlignedBuffersize / iAlignmentBuffersize + 1) * iAlignmentBuffersize;

        return iAlignedBuffersize;
    }

    /**
     * Selects the supported preview fps range that contains the requested framerate (preferring the
     * narrowest one), or else the range closest to it.
     */
    @SuppressWarnings("deprecation")
    public boolean setClosestFramerate(Camera.Parameters params, int framerate) {
        boolean result = false;

        try {
            // Camera fps ranges are scaled by 1000, so a request of 15 fps is compared as 15000.
            final int framerate1000 = framerate * 1000;
            int minDifference = Integer.MAX_VALUE;
            int smallestRange = Integer.MAX_VALUE;
            int minFramerate = 0;
            int maxFramerate = 0;

            List<int[]> listFramerates = params.getSupportedPreviewFpsRange();
            for (int[] range : listFramerates) {
                int rangeMin = range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
                int rangeMax = range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];

                // Ranges that contain the request compete on width. For 15 fps, [7500,30000] and
                // [15000,15000] both contain 15000, and the second wins with width 0.
                // minDifference 0 then keeps non-containing ranges from replacing it.
                if (framerate1000 >= rangeMin && framerate1000 <= rangeMax) {
                    int rangeDiff = Math.abs(rangeMax - rangeMin);
                    if (smallestRange > rangeDiff) {
                        smallestRange = rangeDiff;
                        minFramerate = rangeMin;
                        maxFramerate = rangeMax;
                        minDifference = 0;
                    }
                } else if (framerate1000 > rangeMax) {
                    int difference = framerate1000 - (rangeMax);
                    if (minDifference > difference) {
                        minFramerate = rangeMin;
                        maxFramerate = rangeMax;
                        minDifference = difference;
                    }
                } else if (framerate1000 < rangeMin) {
                    int difference = (rangeMin) - framerate1000;
                    if (minDifference > difference) {
                        minFramerate = rangeMin;
                        maxFramerate = rangeMax;
                        minDifference = difference;
                    }
                }
            }

            // An empty range list leaves both values at 0, so params is left untouched and false
            // is returned.
            if (minFramerate >= 0 && maxFramerate > 0) {
                //Set the closest available framerate
                params.setPreviewFpsRange(minFramerate, maxFramerate);
                result = true;
            }
        } catch (Exception ex) {
            Logging.log(Logging.LogLevel.ERROR, "VideoEncoder", "Get supported framerates threw exception", ex);
        }

        return result;
    }

    /**
     * Requests NV21 preview frames and records that in cameraColorFormat only if setPreviewFormat
     * did not throw. The conversion code in PreviewFrameCallback branches on this value.
     */
    public boolean setColorFormat(Camera.Parameters params) {
        boolean result = false;

        // ImageFormat.NV21 is used to set as default color format
        int colorFormat = ImageFormat.NV21;

        try {
            //Setting the correct colorFormat
            params.setPreviewFormat(colorFormat);
            cameraColorFormat = colorFormat;
            result = true;
        } catch (Exception ex) {
            Logging.log(Logging.LogLevel.ERROR, "VideoEncoder", "Camera.Parameters.setPreviewFormat threw exception", ex);
        }

        return result;
    }

    /**
     * Picks the supported size closest to w x h, writes it into params and into currentWidth and
     * currentHeight, and restarts the codec at that size. Only the passed Parameters object
     * changes; this method never calls setParameters. The restart runs only if lockOutput is free
     * at once, and the frame history in the callback is kept. It always returns true.
     */
    public boolean setRightResolution(Camera.Parameters params, int w, int h) {

        Logging.log(Logging.LogLevel.INFO, this.getClass().getName(), "Setting Resolution");

        //Get the closest supported resolution
        int[] res = checkResolution(params, w, h);
        currentWidth = res[0];
        currentHeight = res[1];
        Logging.log(Logging.LogLevel.INFO, this.getClass().getName(), "Got resolution : " + currentWidth + " " + currentHeight);
        params.setPreviewSize(currentWidth, currentHeight);

        //Restart the encoder with the new resolution
        Logging.log(Logging.LogLevel.INFO, this.getClass().getName(), "Setting Outputformat");

        if (lockOutput.tryLock()) {
            try {
                //Stopping the Encoder
                try {
                    videoCodec.stop();
                    videoCodec.release();
                } catch (Exception ex) {
                    Logging.log(Logging.LogLevel.ERROR, "setResolution", "MediaCodec::stop threw exception", ex);
                }

                //Starting the Encoder
                try {
                    initEncoder();
                } catch (Exception ex) {
                    Logging.log(Logging.LogLevel.ERROR, "setResolution", "InitEncoder threw exception", ex);
                }

                try {
                    videoCodec.start();
                } catch (Exception ex) {
                    Logging.log(Logging.LogLevel.ERROR, "setResolution", "MediaCodec::start threw exception", ex);
                }

                //Offset the presentation timestamps of the restarted encoder by the time
                //elapsed since the start of streaming
                encoderTimeOffset = (System.currentTimeMillis() - startedAt);
                frameCount = 0;
                inputBuffers = videoCodec.getInputBuffers();
                outputBuffers = videoCodec.getOutputBuffers();
            } finally {
                lockOutput.unlock();
            }
        }

        return true;
    }

    /**
     * Same lookup, run against the open camera's parameters.
     */
    public int[] checkResolution(int w, int h) {
        Logging.log(Logging.LogLevel.INFO, this.getClass().getName(), "Getting next possible Resolution");

        Camera.Parameters params = cam.getParameters();

        return checkResolution(params, w, h);
    }

    /**
     * Returns {w, h} when the camera lists exactly that size, and otherwise a listed size near it.
     * The search takes the first listed size narrower than w and keeps it unless the next entry is
     * at least as wide. If no entry is narrower, or the narrower one is last, the last listed size
     * is returned. With [1280x720, 640x480, 320x240, 176x144], 400x300 gives 320x240, 700x500
     * gives 640x480 and 100x80 gives 176x144.
     */
    public int[] checkResolution(Camera.Parameters params, int w, int h) {
        Logging.log(Logging.LogLevel.INFO, this.getClass().getName(), "Getting next possible Resolution");

        int[] res = new int[]{w, h};

        List<Camera.Size> supportedVideoSize = params.getSupportedPreviewSizes();
        boolean hasSize = false;

        for (int i = 0; i < supportedVideoSize.size(); i++) {
            if (supportedVideoSize.get(i).height == h && supportedVideoSize.get(i).width == w)
                hasSize = true;
        }

        if (!hasSize) {

            int location = supportedVideoSize.size();
            for (int i = 0; i < supportedVideoSize.size(); i++) {
                if (supportedVideoSize.get(i).width < w && location == supportedVideoSize.size())
                    location = i;
            }

            if (location < supportedVideoSize.size() - 1) {
                if ((supportedVideoSize.get(location).width - w) > (supportedVideoSize.get(location + 1).width - w)) {
                    res = new int[2];
                    res[0] = supportedVideoSize.get(location).width;
                    res[1] = supportedVideoSize.get(location).height;
                } else {
                    res = new int[2];
                    res[0] = supportedVideoSize.get(location + 1).width;
                    res[1] = supportedVideoSize.get(location + 1).height;
                }
            } else {
                res = new int[2];
                res[0] = supportedVideoSize.get(supportedVideoSize.size() - 1).width;
                res[1] = supportedVideoSize.get(supportedVideoSize.size() - 1).height;
            }
        }

        return res;
    }

    protected void setForceFramerate(boolean forceFramerate) {
        this.forceFramerate = forceFramerate;
    }

    protected boolean forcesFramerate() {
        return forceFramerate;
    }

    protected boolean isTorchEnabled() {
        return torchEnabled;
    }

    /**
     * Sets torch or off flash mode on the open camera. Without a camera nothing happens, which is
     * why start() calls it again after opening. torchEnabled changes only when setParameters
     * succeeds.
     */
    @SuppressWarnings("deprecation")
    protected void enableTorch(boolean isEnabled) {
        if (cam != null) {
            Camera.Parameters params = cam.getParameters();
            if (isEnabled) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }

            try {
                cam.setParameters(params);
                torchEnabled = isEnabled;
            } catch (Exception ex) {
                Logging.log(Logging.LogLevel.DEBUG, "Camera: ", "Not able to enable torch", ex);
            }
        }
    }

    /**
     * Caches, for each camera index i, the preview sizes up to 1280x720 as "WxH" strings under
     * resolutionID+i and the preview frame rates under fpsID+i. A camera is opened only if neither
     * key exists yet, so later calls skip cameras already cached. The TreeSet orders the strings
     * as text, so "1280x720" comes before "320x240". An IllegalStateException is rethrown as
     * CameraAlreadyInUseException.
     */
    protected static void loadCameraCapabilities(SharedPreferences storage, String fpsID, String resolutionID) throws CameraAlreadyInUseException {
        try {
            final SharedPreferences.Editor editor = storage.edit();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                if (!storage.contains(resolutionID + i) && !storage.contains(fpsID + i)) {
                    Camera cam = Camera.open(i);
                    if (!storage.contains(resolutionID + i)) {
                        List<Camera.Size> previewSize = cam.getParameters().getSupportedPreviewSizes();
                        SortedSet<String> parceableSizes = new TreeSet<>();
                        for (Camera.Size sz : previewSize) {
                            if (sz.width <= 1280 && sz.height <= 720) {
                                parceableSizes.add(sz.width + "x" + sz.height);
                            }
                        }
                        editor.putStringSet(resolutionID + i, parceableSizes);
                        editor.commit();
                    }
                    if (!storage.contains(fpsID + i)) {
                        List<Integer> framerates = cam.getParameters().getSupportedPreviewFrameRates();
                        SortedSet<String> parceableFps = new TreeSet<>();
                        for (Integer fps : framerates) {
                            parceableFps.add(fps.toString());
                        }
                        editor.putStringSet(fpsID + i, parceableFps);
                        editor.commit();
                    }
                    cam.release();
                }
            }
        } catch (IllegalStateException ex) {
            throw new CameraAlreadyInUseException(ex);
        }
    }

    /**
     * Unchecked exception raised by loadCameraCapabilities; each constructor only passes its
     * arguments on to RuntimeException.
     */
    public static class CameraAlreadyInUseException extends RuntimeException {
        public CameraAlreadyInUseException() {
        }

        public CameraAlreadyInUseException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public CameraAlreadyInUseException(String detailMessage) {
            super(detailMessage);
        }

        public CameraAlreadyInUseException(Throwable throwable) {
            super(throwable);
        }
    }

    @SuppressWarnings("deprecation")
    private class CameraErrorCallback implements Camera.ErrorCallback {

        public void onError(int error, Camera camera) {
            //Currently not used
        }
    }

    /**
     * Ties the camera to the preview surface's lifetime: opened on creation, reconfigured and
     * previewed on change, closed on destruction.
     */
    private class HolderCallback implements SurfaceHolder.Callback {

        @SuppressWarnings("deprecation")
        public void surfaceCreated(SurfaceHolder holder) {
            Logging.log(Logging.LogLevel.INFO, this.getClass().getName(), "surfaceCreated");

            createCamera();
        }

        @SuppressWarnings("deprecation")
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            Logging.log(Logging.LogLevel.INFO, this.getClass().getName(), "surfaceChanged");

            // Preview restarts with a null frame callback, so after a surface change no frames
            // reach the codec until a startCamera call passes previewFrameCallback.
            if (cam != null) {
                try {
                    setupCamera();
                    startCamera(null, cameraErrorCallback);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            Logging.log(Logging.LogLevel.INFO, this.getClass().getName(), "surfaceDestroyed");

            closeCamera();
        }
    }

    /**
     * Represents a callback for processing the frames supplied by the camera preview stream.
     */
    @SuppressWarnings("deprecation")
    private class PreviewFrameCallback implements Camera.PreviewCallback {

        /**
         * Relative times in ms of the last three encoded frames, newest first, and of the last
         * dropped one. 0 means none yet, so the first frame is never dropped. applySettings
         * installs a new callback so these start fresh.
         */
        private long lastFrameCoded = 0;
        private long lastFrameCodedMinus1 = 0;
        private long lastFrameCodedMinus2 = 0;
        private long lastFrameDropped = 0;

        /**
         * Runs for each preview frame and waits at most 5 ms for lockInput; if a reconfiguration
         * holds the lock, the frame is skipped. In every case but null data, the finally block
         * hands data back to the camera, which in buffered mode has no other source of buffers for
         * later frames.
         */
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (data == null) {
                Logging.log(Logging.LogLevel.DEBUG, "onPreviewFrame", "Error - Received null buffer from camera - returning");
                return;
            }
            try {
                if (lockInput.tryLock(5, TimeUnit.MILLISECONDS)) {
                    try {
                        int inputIndex = -1;
                        try {
                            boolean skipFrame = false;
                            final int frameRate = FRAME_RATE;
                            // Milliseconds per frame by integer division, so 15 fps gives 66. A
                            // FRAME_RATE of 0 throws ArithmeticException, which the catch below
                            // logs, and the frame is not encoded.
                            final int frameDuration = 1000 / frameRate;
                            // Same time base as the codec timestamps: ms since start, minus the
                            // offset of the last codec restart.
                            long currentFrameRelativeTime = (System.currentTimeMillis() - startedAt - encoderTimeOffset);

                            //We only want to drop frames if the Advanced Framerate Optimization is enabled
                            if (forceFramerate) {
                        /*
                        Reset stored timestamps that are not consistent with the current frame, so that
                        old timestamps do not cause the current frame to be dropped.
                         */

                                Logging.log(Logging.LogLevel.DEBUG, "ABC", "Last : " + lastFrameCoded + " Current : " + currentFrameRelativeTime + " Time per Frame : " + (1000.0 / FRAME_RATE) + " with Framerate : " + frameRate);

                                //Check if last dropped frame is in the future
                                if (lastFrameDropped > currentFrameRelativeTime) {
                                    lastFrameDropped = currentFrameRelativeTime;
                                }

                                //Check if the last coded frames are older than the current frame
                                if (lastFrameCodedMinus1 > lastFrameCoded) {
                                    lastFrameCodedMinus1 = 0;
                                }
                                if (lastFrameCodedMinus2 > lastFrameCoded) {
                                    lastFrameCodedMinus2 = 0;
                                }

                                //Try to drop the frame if and only if we previously already coded a frame and
                                //the current frame has an incremental timestamp.
                                if (0 < lastFrameCoded && lastFrameCoded <= currentFrameRelativeTime) {

                                    //Drop the frame only if it lies closer than one, two and three frame durations
                                    //to the last three coded frames.
                                    int thresholdFrameDrop = 3;
                                    // At 15 fps (66 ms), with frames coded at 1000, 1066 and 1132,
                                    // a frame at 1160 lies 28, 94 and 160 ms after them. Each gap
                                    // is under 66, 132 and 198 ms, so the frame is dropped. A
                                    // frame at 1200 lies 68 ms after the last one and is encoded.
                                    if (currentFrameRelativeTime - lastFrameCoded < frameDuration &&
                                            currentFrameRelativeTime - lastFrameCodedMinus1 < frameDuration * (thresholdFrameDrop - 1) &&
                                            currentFrameRelativeTime - lastFrameCodedMinus2 < frameDuration * thresholdFrameDrop) {
                                        //Do not encode frames too close at a time
                                        Logging.log(Logging.LogLevel.DEBUG, "DROPFRAME", " " + (currentFrameRelativeTime - lastFrameCoded));
                                        skipFrame = true;
                                    }
                                }

                                if (skipFrame) {
                                    //We skip the current frame, so save the corresponding (fake) timestamp
                                    lastFrameDropped = currentFrameRelativeTime;
                                }
                            }

                            if (!skipFrame) {
                                // Timeout 0 polls without waiting. A negative index means no input
                                // buffer is free, and the frame is dropped instead of blocking the
                                // camera.
                                inputIndex = videoCodec.dequeueInputBuffer(0);
                                skipFrame = (inputIndex == -1) || (inputIndex < 0);

                                if (skipFrame) {
                                    Logging.log(Logging.LogLevel.DEBUG, "DROPFRAME", "Failed to get codec input buffer");
                                    //We skip the current frame, so save the corresponding (fake) timestamp
                                    lastFrameDropped = currentFrameRelativeTime;
                                }
                            }

                            if (!skipFrame) {
                                //Save the current frame (encoded successfully) time
                                lastFrameCodedMinus2 = lastFrameCodedMinus1;
                                lastFrameCodedMinus1 = lastFrameCoded;
                                lastFrameCoded = currentFrameRelativeTime;

                                Logging.log(Logging.LogLevel.VERBOSE, this.getClass().getName(), "Camera Color: " + cameraColorFormat + ", Encoder Color: " + encoderColorFormat);

                                byte[] croppedData = data;

                                // Crops only when the camera height is not already the 16:9 height
                                // and differs from the encoder height. For example, 640x480 goes
                                // to 640x360 in a new 640*360*1.5 = 345600-byte array; otherwise
                                // the camera array is used as it is.
                                if (doCrop && (currentHeight != VideoEncoder.getCroppedHeight(currentWidth, currentHeight)) && currentHeight != encoderHeight) {
                                    croppedData = new byte[(int) (encoderWidth * encoderHeight * 1.5)];
                                    nativeStream.cropTo(cameraColorFormat, currentWidth, currentHeight, encoderWidth, encoderHeight, data, croppedData);
                                }

                                // inputIndex is non-negative here, because a failed dequeue set
                                // skipFrame.
                                ByteBuffer inputBuffer = inputBuffers[inputIndex];
                                inputBuffer.clear();

                                boolean isDirect = (inputBuffer.isDirect());
                                Logging.log(Logging.LogLevel.VERBOSE, this.getClass().getName(), "Encoder Buffer Capacity: " + inputBuffer.capacity());

                                if (encoderCodecName.contains("OMX.qcom") && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)) {
                                    inputBuffer.capacity();
                                    int iBufferSize = encoderWidth * encoderHeight * 3 / 2; //NV21 format always uses 1.5 bytes per pixel
                                }

                                // NV21 interleaves chroma as V,U pairs while semi-planar codec
                                // input takes U,V, so each pair after the luma plane is swapped.
                                if (ImageFormat.NV21 == cameraColorFormat &&
                                        (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar == encoderColorFormat
                                                || MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar == encoderColorFormat
                                                || MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface == encoderColorFormat)) {

                                    // For heap buffers the swap is done in the Java array before
                                    // copying. Luma fills two thirds of a 1.5-byte-per-pixel
                                    // frame, so chroma starts at length*2/3, which is 76800 for
                                    // 320x240 (115200 bytes). When no crop was made, this array is
                                    // the camera's buffer, which goes back to the camera
                                    // afterwards.
                                    if (!isDirect) {
                                        long startNanos = System.nanoTime();
                                        //Swapping the U and the V components of the (semi-planar) input data
                                        for (int i = croppedData.length * 2 / 3; i < croppedData.length; i += 2) {
                                            byte tmp = croppedData[i];
                                            croppedData[i] = croppedData[i + 1];
                                            croppedData[i + 1] = tmp;
                                        }
                                        long endNanos = System.nanoTime();
                                        Logging.log(Logging.LogLevel.VERBOSE, this.getClass().getName(), "SwapVideoUV " + String.valueOf(endNanos - startNanos));
                                    }

                                    inputBuffer.put(croppedData);

                                    // Direct buffers are copied first and then swapped in place by
                                    // the native call.
                                    if (isDirect) {
                                        long startNanos = System.nanoTime();
                                        //Swapping the U and the V components of the (semi-planar) input data in the direct buffer
                                        nativeStream.SwapVideoUVDirect(inputBuffer, croppedData.length, ImageFormat.NV21, encoderWidth, encoderHeight);
                                        long endNanos = System.nanoTime();
                                        Logging.log(Logging.LogLevel.VERBOSE, this.getClass().getName(), "SwapVideoUVDirect " + String.valueOf(endNanos - startNanos));
                                    }
                                } else if (ImageFormat.YV12 == cameraColorFormat && MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar == encoderColorFormat) {
                                    // For 1.5-byte frames, len/6*4 is the luma size and each
                                    // chroma plane is len/6 bytes. The two chroma planes are
                                    // written in swapped order: the plane at vIndex first, then
                                    // the one at uIndex.
                                    int uIndex = croppedData.length / 6 * 4;
                                    int vIndex = croppedData.length / 6 * 5;
                                    int uSize = croppedData.length / 6;

                                    inputBuffer.put(croppedData, 0, uIndex);
                                    inputBuffer.put(croppedData, vIndex, uSize);
                                    inputBuffer.put(croppedData, uIndex, uSize);
                                } else if (ImageFormat.NV21 == cameraColorFormat && MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar == encoderColorFormat) {
                                    // Planar output from NV21: luma as it is, then the bytes at
                                    // odd offsets of the interleaved area, then those at even
                                    // offsets. This splits the V,U pairs into a U plane followed
                                    // by a V plane. For 320x240 the interleaved area starts at
                                    // 76800.
                                    int uIndex = croppedData.length / 6 * 4;
                                    int vIndex = croppedData.length / 6 * 5;

                                    inputBuffer.put(croppedData, 0, uIndex);
                                    for (int i = uIndex + 1; i < croppedData.length; i += 2) {
                                        inputBuffer.put(croppedData, i, 1);
                                    }
                                    for (int i = uIndex; i < croppedData.length; i += 2) {
                                        inputBuffer.put(croppedData, i, 1);
                                    }
                                } else {
                                    // Any other pair of formats, including an encoderColorFormat
                                    // of 0, is copied without reordering.
                                    inputBuffer.put(croppedData);
                                }

                                try {
                                    // Presentation time in microseconds: ms since start minus the
                                    // restart offset, times 1000. The drain side converts back and
                                    // adds the offset. An IllegalStateException drops the frame
                                    // silently.
                                    videoCodec.queueInputBuffer(inputIndex, 0, croppedData.length, (System.currentTimeMillis() - startedAt - encoderTimeOffset) * 1000, 0);
                                } catch (IllegalStateException ex) {
                                    //ignore
                                }
                            }
                        } catch (Exception ex) {
                            Logging.log(Logging.LogLevel.ERROR, "VIDEO", "ERROR", ex);
                        }
                    } finally {
                        lockInput.unlock();
                    }
                }
            } catch (Exception ex) {
                Logging.log(Logging.LogLevel.ERROR, "VIDEO", "ERROR", ex);
            } finally {
                camera.addCallbackBuffer(data);
            }
        }


    }

    /**
     * Drain loop run on the thread start() creates. Each pass try-locks lockOutput for up to 5 ms
     * and waits up to 5000 us for an encoded buffer, so a stop request is noticed soon even while
     * another method holds the lock.
     */
    private class StreamingRunable implements Runnable {
        /**
         * volatile, so the loop sees the flag that stop() sets from another thread.
         */
        private volatile boolean stoped = false;

        public void run() {

            //Drain encoded frames from the encoder and pass them to the native stream
            while (!stoped) {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

                try {
                    int outIndex = -1;
                    if (lockOutput.tryLock(5, TimeUnit.MILLISECONDS)) {
                        try {
                            boolean skipFrame = false;
                            try {
                                outIndex = videoCodec.dequeueOutputBuffer(info, 5000);
                            } catch (IllegalStateException ex) {
                                // MediaCodec throws IllegalStateException when it is not
                                // executing; this pass is then skipped and the loop tries again.
                                skipFrame = true;
                            }

                            if (!skipFrame) {
                                if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                                    //try again later
                                    skipFrame = true;
                                } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
                                {
                                    // Buffer indexes refer to the new array from here on, so the
                                    // cached array is replaced before the next flush.
                                    outputBuffers = videoCodec.getOutputBuffers();
                                    //Try again on the next iteration
                                    skipFrame = true;
                                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
                                {
                                    MediaFormat format = videoCodec.getOutputFormat();
                                    Logging.log(Logging.LogLevel.INFO, "VideoEncoder", "Format changed for any reason.  :  " + format.toString());

                                    //Try again on the next iteration
                                    skipFrame = true;
                                } else if (outIndex < 0) {
                                    Logging.log(Logging.LogLevel.INFO, "VideoEncoder", "Unexpected value for output buffer index.");

                                    //Try again on the next iteration
                                    skipFrame = true;
                                }
                            }

                            if (!skipFrame) {
                                this.flushBufferToOutput(outIndex, info);
                            }
                        } finally {
                            lockOutput.unlock();
                        }
                    }
                } catch (Exception ex) {
                    Logging.log(Logging.LogLevel.ERROR, "VideoEncoder", "Caught exception during encoded frame output.");
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Copies info.size bytes from info.offset out of the codec buffer and passes them to the
         * native stream with a timestamp in ms since startedAt: presentationTimeUs/1000 plus the
         * restart offset. For example, with startedAt 10000 and a restart at 25000 (offset 15000),
         * a frame queued at 25500 carries 500000 us and is forwarded as 15500 ms. The buffer is
         * released back to the codec even when empty, since the codec reuses only released
         * buffers.
         */
        public void flushBufferToOutput(int bufferIndex, MediaCodec.BufferInfo info) {

            ByteBuffer outputBuffer = outputBuffers[bufferIndex];
            outputBuffer.position(info.offset);

            int dataSize = info.size;
            if (dataSize > 0) {
                byte[] data = new byte[dataSize];
                outputBuffer.get(data, 0, dataSize);

                //Storing the encoded frame inside the native streamer
                nativeStream.PutVideo(data, dataSize, (info.presentationTimeUs) / 1000 + encoderTimeOffset);
            } else {
                Logging.log(Logging.LogLevel.ERROR, "VideoEncoder", "Unexpected value for BufferInfo offset/size. Skipping buffer.");
            }

            outputBuffer.clear();
            videoCodec.releaseOutputBuffer(bufferIndex, false);
        }

        public void stop() {
            stoped = true;
        }

        public void start() {
            stoped = false;
        }
    }
}
