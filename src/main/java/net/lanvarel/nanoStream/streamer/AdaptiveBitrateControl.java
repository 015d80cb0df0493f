/*
 * Turns periodic buffer status events from the stream into a recommended video bitrate and, from
 * that bitrate, a recommended frame rate. Each call to GetRecommendedBitrate smooths the buffer
 * fill ratio and the output bitrate. Every fifth sample, or sooner when the fill ratio jumps, it
 * steps the video bitrate up toward the configured ceiling or down toward what the link delivered.
 * GetFlushBuffer reports whether that call cut the bitrate steeply, so read it after
 * GetRecommendedBitrate and before the next call clears it.
 */
package net.lanvarel.nanoStream.streamer;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class AdaptiveBitrateControl
{
	// Private members
	private AdaptiveBitrateControlSettings m_settings;

	/**
	 * Estimate of the highest video bitrate the link has carried; it starts at the configured
	 * video bitrate and damps increases once the current bitrate passes it.
	 */
	private int 	m_MaxAchievedOutputBitrate;
	private long 	m_AccumulatedBitrate;
	private int		m_AudioBitrate;

	/**
	 * Configured ceiling for the video bitrate; m_VideoBitrateLast holds the last recommendation
	 * and is the base for the next step.
	 */
	private int 	m_VideoBitrate;
	private int 	m_VideoBitrateLast;

	/**
	 * Despite the names, m_OutputBitrateSum and m_BufferFillnessSum are exponential moving
	 * averages with weight 1/8, not sums.
	 */
	private double 	m_OutputBitrateSum;
	private int 	m_InvokeCount;
	private int 	m_SampleCount;
	private boolean m_FlushBuffer;
	private double	m_BufferFillnessSum;
	/**
	 * After a call, holds how far the latest fill ratio lies above or below the previous average.
	 */
	private double	m_sampleFillness;


	/**
	 * All three are fractions of the buffer size; while the average fill lies between 5% and 10%,
	 * the bitrate is held.
	 */
	private final double LIMIT_BITRATE_INC = 0.05;			// bitrate increase threshold
	private final double LIMIT_BITRATE_DEC = 0.1;			// bitrate decrease threshold
	private final double DESIRED_BUFFER_FILLNESS = 0.075;	// desired buffer fillness

	private final int NUM_SAMPLES_USED = 5;					// number of samples collected before the bitrate is evaluated

	private int m_desiredFramerate;								// desired frame rate set by the user
	private int m_framerateLast;								// the last framerate

	/**
	 * Bitrate at or above which the frame rate is not reduced, capped in GetRecommendedFramerate
	 * by the configured video bitrate.
	 */
	private final int FRAME_RATE_SCALE_MAX_BITRATE = 500000; 


	// methods

	/**
	 * This constructor creates a new AdaptiveBitrateControl instance with the given settings and bitrates.
	 */		
	public AdaptiveBitrateControl(AdaptiveBitrateControlSettings settings, int videoBitrate, int audioBitrate, int desiredFramerate)
	{
		Reset(settings, videoBitrate, audioBitrate, desiredFramerate);
	}

	/**
	 * Resets the control state and applies the given settings, keeping the configured bitrates and framerate.
	 */		
	public void Reset(AdaptiveBitrateControlSettings settings)
	{
		m_settings = settings;
		m_SampleCount = 0;
		m_BufferFillnessSum = 0;
		m_OutputBitrateSum  = 0;

		// Keeps the video and audio bitrates and desired frame rate from the last full Reset or
		// the constructor.
		m_MaxAchievedOutputBitrate = m_VideoBitrate;
		m_VideoBitrateLast	 = m_VideoBitrate;
		m_AccumulatedBitrate = 0;
		m_InvokeCount 		 = 0;
		m_FlushBuffer		 = false;
		m_sampleFillness	 = 0;
		m_framerateLast      = m_desiredFramerate;
	}

	/**
	 * Resets the control state and applies the given settings, bitrates and framerate.
	 */		
	public void Reset(AdaptiveBitrateControlSettings settings, int videoBitrate, int audioBitrate, int desiredFramerate)
	{
		m_settings = settings;
		m_SampleCount = 0;
		m_BufferFillnessSum = 0;
		m_OutputBitrateSum  = 0;

		m_MaxAchievedOutputBitrate = videoBitrate;
		m_VideoBitrateLast	 = videoBitrate;
		m_VideoBitrate 		 = videoBitrate;
		m_AudioBitrate		 = audioBitrate;
		m_AccumulatedBitrate = 0;
		m_InvokeCount 		 = 0;
		m_FlushBuffer		 = false;
		m_sampleFillness	 = 0;
		m_desiredFramerate	 = desiredFramerate;	
		m_framerateLast      = m_desiredFramerate;
	}

	/**
	 * This flag indicates that the buffer should be flushed. Called after GetRecommendedBitrate. 
	 */		
	public boolean GetFlushBuffer()
	{
		return m_FlushBuffer;
	}


	/**
	 * This function is filtering the buffer and quality informations supplied by event method 
	 * over the given interval of time. It calculates a desired video bitrate.
	 */		
	public int GetRecommendedBitrate(NanostreamEvent event)
	{
		// Cleared first, so the flag only reflects this call, including the early returns of 0.
		m_FlushBuffer = false;
		m_sampleFillness = 0;

		if (m_settings ==  null || event == null) 
			return 0;

		// Only type 1, code 0 events are used; Param1 is the buffer size, Param2 its fill level,
		// Param3 the output bitrate.
		if(event.GetType() != 1 || event.GetCode() != 0)
			return 0;

		// Every mode except DISABLED computes a bitrate, FRAME_DROP included, since the frame rate
		// is derived from it.
		if(m_settings.GetMode() != AdaptiveBitrateControlSettings.AdaptiveBitrateControlMode.QUALITY_DEGRADE && m_settings.GetMode() != AdaptiveBitrateControlSettings.AdaptiveBitrateControlMode.QUALITY_DEGRADE_AND_FRAME_DROP && m_settings.GetMode() != AdaptiveBitrateControlSettings.AdaptiveBitrateControlMode.FRAME_DROP)
			return 0;

		double output_bitrate_video 	= 0; 
		int 	current_bitrate			= 0;
		int 	new_bitrate 			= 0;

		long output_buffer_size = event.GetParam1();
		long output_buffer_fillness = event.GetParam2(); 
		long output_bitrate = event.GetParam3();

		// The count cycles 1 to 5; wrapping before the increment lets the fifth call trigger
		// evaluation.
		if(m_SampleCount == NUM_SAMPLES_USED)
			m_SampleCount = 0;

		m_SampleCount ++;


		// exponential smoothing of buffer fillness and output bitrate
		m_sampleFillness = output_buffer_size < 1 ? 0 : (double)output_buffer_fillness/output_buffer_size;
		// Example: average 0.04, sample 0.12 gives a deviation of 0.08 and a new average of 0.05.
		// A buffer size below 1 counts as empty.
		m_sampleFillness = m_sampleFillness - m_BufferFillnessSum;
		m_BufferFillnessSum += m_sampleFillness / 8.0;

		m_OutputBitrateSum += (output_bitrate - m_OutputBitrateSum) / 8.0;

		m_AccumulatedBitrate += output_bitrate;
		m_InvokeCount ++;

		// Evaluates on every fifth call, or at once when the sample exceeds the average by more
		// than 0.2.
		if(m_SampleCount == NUM_SAMPLES_USED || m_sampleFillness > LIMIT_BITRATE_DEC * 2 ) 
		{
			double percent_filled		= m_BufferFillnessSum;

			// The measured output includes audio, so the audio bitrate is subtracted, with a floor
			// of 0.
			output_bitrate_video 	= m_OutputBitrateSum - m_AudioBitrate; 

			if(output_bitrate_video < 0)
				output_bitrate_video = 0;

			current_bitrate			= m_VideoBitrateLast;


			// Raises only while the average fill is under 5%, the latest sample is not rising by
			// 5% or more, and the ceiling is not yet reached.
			if (percent_filled < LIMIT_BITRATE_INC && current_bitrate < m_VideoBitrate && m_sampleFillness < LIMIT_BITRATE_INC)
			{
				//increase bitrate	

				int     add                 = (int) (current_bitrate * (DESIRED_BUFFER_FILLNESS - percent_filled));
				double  values              = 1;
				// Example: current 800000, average 0.025 gives add 40000. At 1.1 times the max
				// achieved, ratio is about 2.59 and the step shrinks to about 15400; below it, the
				// full step applies.
				double	ratio 				= Math.pow(current_bitrate / (double)m_MaxAchievedOutputBitrate,10);

				if ( ratio < 1 )
					values = 1;
				else
					values = 1/ratio;			


				new_bitrate = current_bitrate;

				if(add < 50)
					new_bitrate+=add;
				else
					new_bitrate+=(int)(add * values);

				if (new_bitrate > m_VideoBitrate)
					new_bitrate = m_VideoBitrate;
				
				m_VideoBitrateLast = new_bitrate;
			}
			else if (percent_filled > LIMIT_BITRATE_DEC )
			{
				//reduce bitrate

				new_bitrate = (int) (current_bitrate - current_bitrate * ( percent_filled - DESIRED_BUFFER_FILLNESS));

				// The first decrease while the estimate still equals the ceiling lowers it to the
				// measured video output; later it only rises.
				if( output_bitrate_video > m_MaxAchievedOutputBitrate)
				{	
					m_MaxAchievedOutputBitrate = (int) output_bitrate_video;
					}
				else if ( (m_MaxAchievedOutputBitrate == m_VideoBitrate) && (output_bitrate_video < m_VideoBitrate) )
				{
					m_MaxAchievedOutputBitrate = (int) output_bitrate_video;
					}




				// Example: current 800000 at average fill 0.175 gives 720000; with measured video
				// output 600000 the result is their mean, 660000.
				if( new_bitrate > output_bitrate_video )
					new_bitrate = (int) ((new_bitrate + output_bitrate_video ) / 2);

				if(new_bitrate < m_settings.GetMinimumBitrate())
					new_bitrate = m_settings.GetMinimumBitrate();
				
				m_VideoBitrateLast = new_bitrate;	
				
				Log.d("ABCBITRATE","2 : "+new_bitrate);

				// Example: 660000 over 800000 is 82 percent; the flush flag is set only below the
				// threshold (default 50) and above the minimum bitrate.
				int changePercent = (int) (new_bitrate * 100.0 /  current_bitrate);

				if( (new_bitrate > m_settings.GetMinimumBitrate()) && (changePercent < m_settings.GetFlushBufferThreshold()))
					m_FlushBuffer = true;
			}

			// In debug mode, appends one line per evaluation to adaptiveBitrate.log, opening and
			// closing the file each time.
			int debug_mode  = nanoStream.getLogSettings().getDebugMode();

			if(debug_mode>0)
			{
				String filePath = nanoStream.getLogSettings().getLogPath()+"/adaptiveBitrate.log";
				Writer writer = null;	
				try 
				{
					writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath,true), "utf-8"));
					writer.write("avgbuf: "+String.format("%.2f",percent_filled*100) + ", samplbuf: " + String.format("%.2f",((double)output_buffer_fillness/output_buffer_size*100)) + ", bitrate: "+current_bitrate+", new bitrate: "+m_VideoBitrate+"\n");
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				} 
				finally 
				{
					try {writer.close();} catch (Exception ex) {}
				}

			}


		}

		// 0 means no new recommendation: no evaluation on this call, or an average fill inside the
		// hold band.
		return new_bitrate;
	}


	/**
	 * This function gives back a recommended framerate.
	 */		
	public int GetRecommendedFramerate(int recommendedBitrate)
	{

		int recommendedFramerate = 0;

		// A 0 from GetRecommendedBitrate passed straight in yields 0 here too.
		if ( recommendedBitrate <= 0 || m_VideoBitrate <= 0)
			return 0;

		if ( m_desiredFramerate <= 0)
			return 0;		

		int framerateScaleUpperBitrate = Math.min(m_VideoBitrate, FRAME_RATE_SCALE_MAX_BITRATE);

		if (recommendedBitrate >= framerateScaleUpperBitrate)
		{
			recommendedFramerate = m_desiredFramerate;
		}
		else
		{
			// Example: ceiling 1000000 gives an upper bound of 500000; bitrate 300000 with desired
			// 30 gives 30 × 300000 / 500000 = 18.
			recommendedFramerate = m_desiredFramerate * recommendedBitrate / framerateScaleUpperBitrate;

			// Integer division truncates, so a result one below the desired rate is rounded back
			// up, e.g. 29 to 30.
			if (1 == m_desiredFramerate - recommendedFramerate)
			{
				recommendedFramerate = m_desiredFramerate;
			}

			// The minimum frame rate wins even over the desired rate; only when it does not apply
			// is the result capped at the desired rate.
			if (m_settings.GetMinimumFramerate() > recommendedFramerate)
			{
				recommendedFramerate = m_settings.GetMinimumFramerate();
			}
			else if (m_desiredFramerate < recommendedFramerate)
			{
				recommendedFramerate = m_desiredFramerate;
			}

			// Logs only when the frame rate was scaled.
			int debug_mode  = nanoStream.getLogSettings().getDebugMode();

			if(debug_mode>0)
			{
				String filePath = nanoStream.getLogSettings().getLogPath()+"/adaptiveBitrate.log";
				Writer writer = null;	
				try 
				{
					writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath,true), "utf-8"));
					writer.write("recommendedFramerate: "+recommendedFramerate+", desiredFramerate: "+m_desiredFramerate+"\n");
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				} 
				finally 
				{
					try {writer.close();} catch (Exception ex) {}
				}

			}

		}

		return recommendedFramerate;

	}

}
