/*
 * Keeps RTMP stream settings in Java fields and hands them to a native library that is loaded when
 * the class initialises. Prepare stores the settings and the event listener, and Init passes them
 * to native nInit. The native side calls StatusCallback and StatisticsCallback, which log the
 * values and forward them to the listener as events. The no-argument Init needs Prepare first,
 * while the argument form of Init and updateResolution run Prepare themselves, so the stored
 * fields always match what nInit last received from them.
 */
package net.dortavo.rtmp.jni;

import android.util.Log;

import java.nio.ByteBuffer;

import net.lanvarel.nanoStream.streamer.NanostreamEvent;
import net.lanvarel.nanoStream.streamer.NanostreamEventListener;

public class RTMPStream {         
    
    /**
     * Server address and stream name given to nInit; setUri can replace the address after Prepare,
     * and the change takes effect on the next Init.
     */
    private String m_strUri;
    private String m_strStreamname;
    
    private boolean m_bHaveAudio;
    private boolean m_bHaveVideo;
    
    private int m_iVideoWidth;
    private int m_iVideoHeight;
    private int m_iVideoFramerate;
    private int m_iVideoBitrate;      
    
    private int m_iAudioSampleRate;
    private int m_iAudioBitrate;
    private int m_iAudioChannels;     
    
    private String m_strAuthUser;
    private String m_strAuthPass;
    
    /**
     * Set only by Prepare and never cleared; the no-argument Init throws while it is false.
     */
    private boolean isPrepared = false;

    /**
     * Target of the status and statistics events; when null the callbacks only log.
     */
    private NanostreamEventListener listener;
        
    /**
     * Prepares the stream and the rtmp server url data.
     * MUST be called before you call Init() !
     */
    public void Prepare(String uri, String streamname,
            boolean bHaveVideo, int width, int height, int iVideoFramerate, int iVideoBitrate,
            boolean bHaveAudio, int iSamplerate, int iAudioBitrate, int iChannels,
            String auth_user, String auth_pass, NanostreamEventListener listener) {
        
        m_strUri = uri;
        m_strStreamname = streamname;
        
        m_bHaveVideo = bHaveVideo;
        m_bHaveAudio = bHaveAudio;
        
        m_iVideoWidth = width;
        m_iVideoHeight = height;
        m_iVideoFramerate = iVideoFramerate;
        m_iVideoBitrate = iVideoBitrate;
        
        m_iAudioSampleRate = iSamplerate;
        m_iAudioBitrate = iAudioBitrate;
        m_iAudioChannels = iChannels;
        
        m_strAuthUser = auth_user; 
        m_strAuthPass = auth_pass;
        
        isPrepared = true;
                
        this.listener = listener;
    }
    
    /**
     * Must call Prepare() before you can call this function. 
     */
    public int Init() {
        // The IllegalStateException is wrapped, so callers catching it must look at the
        // RuntimeException's cause.
        if(!isPrepared)
            throw new RuntimeException(new IllegalStateException("You need to prepare the stream data before using this method."));
        
        // Returns the native result unchanged; its meaning is defined by the native side.
        return nInit(m_strUri, m_strStreamname, m_bHaveVideo, m_iVideoWidth, m_iVideoHeight, m_iVideoFramerate, m_iVideoBitrate, m_bHaveAudio, m_iAudioSampleRate, m_iAudioBitrate, m_iAudioChannels, m_strAuthUser, m_strAuthPass);
    }
    
    public int Init(String uri, String streamname, boolean bHaveVideo, int width, int height, int iVideoFramerate, int iVideoBitrate, boolean bHaveAudio, int iSamplerate, int iAudioBitrate, int iChannels, String auth_user, String auth_pass) {
        // Keeps the listener set by an earlier Prepare, so status and statistics still reach it.
        Prepare(uri, streamname, bHaveVideo, width, height, iVideoFramerate, iVideoBitrate, bHaveAudio, iSamplerate, iAudioBitrate, iChannels, auth_user, auth_pass, listener);
        
        // Passes the arguments rather than the fields, but they hold the same values because
        // Prepare has just stored them.
        return nInit(uri, streamname, bHaveVideo, width, height, iVideoFramerate, iVideoBitrate, bHaveAudio, iSamplerate, iAudioBitrate, iChannels, auth_user, auth_pass);
    }
    
    /**
     * Only width and height change; every other setting keeps its stored value, and the int result
     * of Init is dropped.
     */
    public void updateResolution(int width, int height)
    {
    	m_iVideoWidth = width;
    	m_iVideoHeight = height;
    	// Re-runs native init with the stored settings and listener. If Prepare never ran, uri and
    	// stream name are still null and the rates zero.
    	Init(m_strUri, m_strStreamname, m_bHaveVideo, m_iVideoWidth, m_iVideoHeight, m_iVideoFramerate, m_iVideoBitrate, m_bHaveAudio, m_iAudioSampleRate, m_iAudioBitrate, m_iAudioChannels, m_strAuthUser, m_strAuthPass);
    }
    
    /**
     * Protected, so outside code reaches native init only through the Init overloads.
     */
    protected native int nInit(String uri, String streamname, boolean bHaveVideo, int width, int height, int iVideoFramerate, int iVideoBitrate, boolean bHaveAudio, int iSamplerate, int iAudioBitrate, int iChannels, String auth_user, String auth_pass);
    
    public native int Create(String uri, String full_uri, int ticks_to_init, int ticks_to_close);
    
    public native int Release();
    public native int Close();
    public native int FlushBuffer();
    
    public native int cropTo(int color_format, int in_width, int in_height, int out_width, int out_height, byte[] in_buffer, byte[] out_buffer);
    public native int SwapVideoUVDirect(ByteBuffer video_frame, int length, int color_format, int width, int height);

    protected native int StartStreaming();
    protected native int StopStreaming();
    
    public native int PutVideo(byte[] data, int length, long timestamp);
    public native int PutAudio(byte[] data, int length, long timestamp);
    
    public native int SetLogLevel(int level);
    
    // this 2 functions are called by jni code
    public void StatusCallback(int status) {
        Log.d("StatusCallback", "status : " + status);
        // event type 0: status
        if(listener != null)
            listener.onNanostreamEvent(new NanostreamEvent(0, status));
    }
    
    /**
     * The forwarded event carries the configured framerate from Prepare as its last value. For
     * example, a stream prepared with 30 reports 30, whatever rate the encoder actually delivers.
     */
    public void StatisticsCallback(int output_buffer_size, int output_buffer_fillness, long output_bitrate) {
        Log.d("StatisticsCallback", "output_buffer_size: " + output_buffer_size);
        Log.d("StatisticsCallback", "output_buffer_fillness: " + output_buffer_fillness);
        Log.d("StatisticsCallback", "output_bitrate: " + output_bitrate);
        
        // event type 1: statistics
        if(listener != null)
            listener.onNanostreamEvent(new NanostreamEvent(1, 0, output_buffer_size, output_buffer_fillness, output_bitrate, m_iVideoFramerate));
    }
    
    /**
     * Does not set isPrepared, so the no-argument Init still needs a Prepare call before it.
     */
    public void setUri(String uri) {
        m_strUri = uri;
    }
    
    /**
     * Runs once on class initialisation; if the native library cannot be loaded,
     * System.loadLibrary throws UnsatisfiedLinkError, and no method of this class can be used.
     */
    static
    {
        System.loadLibrary("RTMPStream");
    }
}
