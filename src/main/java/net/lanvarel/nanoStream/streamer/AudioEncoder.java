/*
 * Captures stereo 16-bit PCM from the microphone at 44.1 kHz, encodes it to AAC-LC with a
 * MediaCodec and passes each encoded frame to an RTMPStream. A state field enforces the order
 * init, start, then stop or release. Start runs two threads: one feeds recorded PCM into codec
 * input buffers, the other drains codec output to the stream. Both use the recorder, codec and
 * buffer arrays held by the instance, so stop waits for both threads to end before releasing them.
 */
package net.lanvarel.nanoStream.streamer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

import lombok.SneakyThrows;
import net.dortavo.rtmp.jni.RTMPStream;
import net.lanvarel.nanoStream.streamer.nanoStream.EncoderState;

class AudioEncoder {

	public AudioRecord recorder;
	public MediaCodec audioEncoder;
	private RTMPStream nativeStream;

	private StreamRunnable streamer;
	private AudioEncodingRunnable encoder;
	
	/**
	 * Channel count given to the codec; the recorder always opens in stereo.
	 */
	private int channels = 2;
	private Thread stream = null;
	private Thread record = null;
	private long startedAt = 0;
	private boolean muted = false;
    
    /**
     * Cleared by release, so the next getInstance builds a fresh instance in CREATED state.
     */
    private static AudioEncoder singleton = null;
    
    private AudioEncoder() {
        m_state = EncoderState.CREATED;
    }

	private final static String MIME_TYPE="audio/mp4a-latm";
	private final static int SAMPLE_RATE=44100;
	private final static int BIT_RATE = 65536;

	private EncoderState m_state;

    /**
     * Fetched once the codec is started in init; the drain thread replaces outputBuffers on
     * INFO_OUTPUT_BUFFERS_CHANGED.
     */
    private ByteBuffer[] inputBuffers;

    private ByteBuffer[] outputBuffers;
	
	protected AudioEncoder(int CHANNELS, int BITRATE, int SAMPLERATE) {
		channels = CHANNELS;
        m_state = EncoderState.CREATED;
	}

    /**
     * This function returns the shared AudioEncoder instance, creating it if needed.
     *
     * @return The AudioEncoder instance.
     */	
    public static AudioEncoder getInstance()
    {
        if(singleton==null)
            {
            singleton = new AudioEncoder();
            }
        return singleton;
    }

	/**
	 * Lets the checked IOException from createEncoderByType escape without a throws clause.
	 */
	@SneakyThrows
	public void init(RTMPStream nativeStream) {
        // Only INITIALIZED and RUNNING are refused, so an instance in CREATED or STOPPED state can
        // be initialized.
        if(m_state.equals(EncoderState.INITIALIZED))
        {
            throw new RuntimeException(new IllegalStateException("AudioEncoder is already initialized."));
        }

        if(m_state.equals(EncoderState.RUNNING))
        {
            throw new RuntimeException(new IllegalStateException("AudioEncoder is already started."));
        }


		this.nativeStream = nativeStream;
		// The recorder buffer gets the platform minimum size; the encoding thread reads it in
		// 4096-byte chunks.
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT));
		audioEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        
        MediaFormat audioFormat = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, channels);
        audioFormat.setString(MediaFormat.KEY_MIME, MIME_TYPE);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channels);
        audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, SAMPLE_RATE);
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		audioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The codec is started here, before start(), so the buffer arrays fetched next are valid.
        audioEncoder.start();
        
        inputBuffers = audioEncoder.getInputBuffers();
        outputBuffers = audioEncoder.getOutputBuffers();

        m_state = EncoderState.INITIALIZED;
	}
	
	public void release() {
        // A running encoder is stopped first, which nulls the recorder and codec, so the release
        // blocks below run only for an instance that was never started.
        if(is(EncoderState.RUNNING))
		  stop();

		// wait for threads to stop
		while(record!=null && record.isAlive() || stream!=null && stream.isAlive());

		if(recorder!=null) {
            try {
			recorder.stop();
            } catch (IllegalStateException e){}
			recorder.release();
			recorder = null;
		}

		if(audioEncoder!=null) {
            audioEncoder.stop();
            audioEncoder.release();
            audioEncoder = null;
		}
        m_state = EncoderState.STOPPED;
        singleton=null;
    }

    /*
     * Checks if the instance of the AudioEncoder is in a specific state.
     *
     * @return True if instance is in specific state.
     */
    public boolean is(EncoderState state){
        return this.m_state.equals(state);
    }
	
	public void start(long startedTimestamp) {
        if(m_state.equals(EncoderState.RUNNING))
        {
            throw new RuntimeException(new IllegalStateException("AudioEncoder is already started."));
        }

        // Start is allowed only from INITIALIZED; the two earlier checks give clearer messages.
        if(m_state.equals(EncoderState.STOPPED) || m_state.equals(EncoderState.CREATED))
        {
            throw new RuntimeException(new IllegalStateException("Initialize AudioEncoder before starting."));
        }

        if(!m_state.equals(EncoderState.INITIALIZED))
        {
            throw new RuntimeException(new IllegalStateException("AudioEncoder should be intialized to get started."));
        }

		Logging.log(Logging.LogLevel.DEBUG, getClass().getName(), "Starting");
		encoder = new AudioEncodingRunnable();
		streamer = new StreamRunnable();
		record = new Thread(encoder);
		stream = new Thread(streamer);
		
		// Set before the threads start, since both derive timestamps from it.
		startedAt = startedTimestamp;
		if( record!=null && !record.isAlive() ) record.start();
		if( stream!=null && !stream.isAlive() ) stream.start();

        m_state = EncoderState.RUNNING;
	}

	public void stop() {
        if(!m_state.equals(EncoderState.RUNNING))
        throw new RuntimeException(new IllegalStateException("AudioEncoder is not started yet."));

		// Both loops are told to end, then this spins until both threads exit, because they still
		// use the codec and recorder released below.
		if (encoder != null)
			encoder.stop();
		if (streamer != null)
			streamer.stop();
		// wait for threads to stop
		while(record!=null && record.isAlive() || stream!=null && stream.isAlive());
		record = null;
		stream = null;

		if(recorder!=null) {
            try {
			// The recording thread already stops the recorder on exit, so a second stop may throw
			// IllegalStateException, which is ignored.
			recorder.stop();
            } catch(IllegalStateException e) {}
			recorder.release();
			recorder = null;
		}

		if(audioEncoder!=null) {
            audioEncoder.stop();
            audioEncoder.release();
            audioEncoder = null;
		}
        m_state = EncoderState.STOPPED;
	}
	
	/**
	 * Muting keeps capture and encoding running but zeroes the samples, so timestamps keep
	 * advancing.
	 */
	public void setMute(boolean b) {
		muted = b;
	}
	
	public boolean isMuted() {
		return muted;
	}
	
    private class AudioEncodingRunnable implements Runnable {

		private volatile boolean stoped = false;
		@Override
		public void run() {
            try {
			recorder.startRecording();
            } catch (IllegalStateException e) {
        
            }

			while (!stoped) {
				// A zero timeout polls; a negative index means no free input buffer, and the loop
				// retries at once.
				int inputIndex = audioEncoder.dequeueInputBuffer(0);
                if (inputIndex == -1 || inputIndex < 0) continue;
                ByteBuffer input = inputBuffers[inputIndex];
                ((Buffer) input).clear();

                final int bufferSize = 4096;
                // 4096 bytes is 1024 stereo 16-bit frames, about 23 ms at 44.1 kHz.
                byte[] values = new byte[bufferSize];
                int bytesread = recorder.read(values, 0, values.length);
                if (bytesread > 0) {
                    if (muted)  Arrays.fill(values, (byte) 0);
                    input.put(values, 0, bytesread);
                    // Presentation time is milliseconds since startedAt times 1000, the
                    // microseconds MediaCodec expects.
                    audioEncoder.queueInputBuffer(inputIndex, 0, bytesread, (System.currentTimeMillis()-startedAt)*1000, 0);
                } else {
                    // Nothing was read: the buffer goes back empty, so the codec does not run out.
                    audioEncoder.queueInputBuffer(inputIndex, 0, 0, (System.currentTimeMillis()-startedAt)*1000, 0);
                }
			}
            try {
            recorder.stop();
            } catch (IllegalStateException e) {
            
            }
		}

		public void stop() {
			stoped = true;
		}
	}
	
    private class StreamRunnable implements Runnable {

		private volatile boolean stoped = false;
		@Override
		public void run() {
			while (!stoped) {
				MediaCodec.BufferInfo info = new MediaCodec.BufferInfo ();
    			// Waits up to 5000 microseconds (5 ms) for encoded output before looping to
    			// recheck the stop flag.
    			int outputIndex = audioEncoder.dequeueOutputBuffer(info, 5000);
    			if (outputIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
    			    if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED ) {
    			      outputBuffers = audioEncoder.getOutputBuffers();
    			      continue;
    			    }
                    else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        Logging.log(Logging.LogLevel.INFO, "AudioEncoder", "Format changed for any reason.");
                        continue;
                    }
                    else if(outputIndex < 0){
                        Logging.log(Logging.LogLevel.INFO, "AudioEncoder", "Unexpected value for output buffer index.");
                        continue;
                    }
    			    // Copies info.size bytes from the buffer, then clears and releases it so the
    			    // codec can reuse it.
    			    final ByteBuffer outputbuffer = outputBuffers[outputIndex];
     			    final byte[] data = new byte[info.size];
     			    outputbuffer.get(data);
    			    
    			    // Divides by 1000 to turn the codec's microseconds back into milliseconds for
    			    // the stream.
    			    nativeStream.PutAudio(data, data.length, info.presentationTimeUs/1000); // write time in milliseconds
    			    
    			    ((Buffer) outputbuffer).clear();
    			    audioEncoder.releaseOutputBuffer(outputIndex, false);
    			}
			}
		}

		public void stop() {
			stoped = true;
		}
	}
	
}
