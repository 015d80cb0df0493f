package net.lanvarel.nanoStream.streamer;

/**
 * Holds all parameters for configuring adaptive bitrate control.
 */
public class AdaptiveBitrateControlSettings
{
    /**
     * This enumeration represents the modes of the adaptive bitrate control.
     */ 
    public enum AdaptiveBitrateControlMode
    {
        /**
         * Deactivates the adaptive bitrate control.
         */ 
        DISABLED,
        /**
         * Adaptively changes the bitrate.
         */ 
        QUALITY_DEGRADE,
        /**
         * Adaptively drops the stream's fps.
         */ 
        FRAME_DROP,
        /**
         * Adaptively changes the bitrate and the stream's fps.
         */ 
        QUALITY_DEGRADE_AND_FRAME_DROP
    };
    
    /**
     * Default value of the minimum bitrate bounding used by the adaptive bitrate control. (50kbps)
     */	
    public static final int DEFAULT_MIN_BITRATE = 50000;
    /**
     * Default value of the adaptive bitrate control's threshold for flushing the buffer. (50%)
     */
    public static final int DEFAULT_FLUSH_BUFFER_THRESHOLD = 50;
    /**
     * Default value of the minimum fps used by the adaptive bitrate control. (5f/s)
     */
    public static final int DEFAULT_MIN_FRAMERATE = 5;	
    
    /**
     * Mode is stored unchecked; with a null mode GetRecommendedBitrate returns 0, as it does for
     * DISABLED.
     */
    private final AdaptiveBitrateControlMode mode;
    private final int minimumBitrate;
    /**
     * Compared with new bitrate * 100 / old bitrate, so 50 flushes only when a reduction more than
     * halves the bitrate.
     */
    private final int flushBufferThreshold;
    private final int minimumFramerate;
    
    /**
     * This function creates a new instance of the AdaptiveBitrateControlSettings class and sets the adaptive
     * bitrate control mode to the given mode and the minimum bitrate, the flush buffer threshold and the
     * minimum framerate to the default values.
     * 
     * @param mode The adaptive bitrate control mode.
     */	
    public AdaptiveBitrateControlSettings(AdaptiveBitrateControlMode mode)
    {
        // All three limits take their defaults: 50000, 50 and 5.
        this(mode, DEFAULT_MIN_BITRATE, DEFAULT_FLUSH_BUFFER_THRESHOLD, DEFAULT_MIN_FRAMERATE);
    }
	
    /**
     * This function creates a new instance of the AdaptiveBitrateControlSettings class with the given parameters.
     * Out-of-range values are replaced by the default values.
     * 
     * @param mode The adaptive bitrate control mode.
     * @param minimumBitrate The minimum bitrate during adaptive bitrate control.
     * @param flushBufferThreshold The bitrate change, in percent of the current bitrate, below which the buffer is flushed.
     * @param minimumFramerate The minimum frame rate during adaptive bitrate control.
     */	
    public AdaptiveBitrateControlSettings(AdaptiveBitrateControlMode mode, int minimumBitrate, int flushBufferThreshold, int minimumFramerate)
    {
        // Out-of-range inputs are replaced silently rather than rejected; a minimum bitrate
        // outside 50000..10000000, such as 20000, becomes 50000.
        if (minimumBitrate < 50000 || minimumBitrate > 10000000)
            minimumBitrate = DEFAULT_MIN_BITRATE;
        // The threshold is a percentage and must be in 0..100; anything else becomes 50.
        if((flushBufferThreshold < 0)||(flushBufferThreshold > 100))
            flushBufferThreshold = DEFAULT_FLUSH_BUFFER_THRESHOLD;
        // A framerate outside 5..60 becomes 5.
        if((minimumFramerate < 5)||(minimumFramerate > 60))
            minimumFramerate = DEFAULT_MIN_FRAMERATE;
	
        if( minimumBitrate < 50000 || minimumBitrate > 10000000 ||
            flushBufferThreshold < 0 || flushBufferThreshold > 100 ||
            minimumFramerate < 5 || minimumFramerate > 60)
            throw new IllegalArgumentException();
		
        this.mode = mode;
        this.minimumBitrate = minimumBitrate;
        this.flushBufferThreshold = flushBufferThreshold;
        this.minimumFramerate = minimumFramerate;
    }
		
    /**
     * This function returns an enum with the adaptive bitrate control mode, the instance is configured with.
     * 
     * @return The adaptive bitrate control mode.
     */	
    public AdaptiveBitrateControlMode GetMode() { return mode; }
    /**
     * This function returns the minimum bitrate during adaptive bitrate control.
     * 
     * @return The minimum bitrate.
     */
    public int GetMinimumBitrate() { return minimumBitrate; }
    /**
     * This function returns the bitrate change, in percent of the current bitrate, below which the buffer is flushed.
     * 
     * @return The threshold.
     */
    public int GetFlushBufferThreshold() { return flushBufferThreshold; }
    /**
     * This function returns the minimum frame rate during adaptive bitrate control.
     * 
     * @return The minimum framerate.
     */
    public int GetMinimumFramerate() { return minimumFramerate; }
}
