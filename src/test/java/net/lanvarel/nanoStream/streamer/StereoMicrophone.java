package net.lanvarel.nanoStream.streamer;

import android.media.AudioRecord;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The microphone for the tests (set in robolectric.properties). Robolectric's own AudioRecord shadow
 * gives a minimum buffer size that does not fit stereo frames, so AudioRecord refuses the stereo
 * capture that AudioEncoder uses; this one gives whole frames and delivers samples of the value set.
 */
@Implements(AudioRecord.class)
public class StereoMicrophone {

    static volatile byte sample = 7;

    @Implementation
    protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
        return sampleRateInHz / 4 * channelCount * 2;
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        return AudioRecord.SUCCESS;
    }

    @Implementation
    protected int native_read_in_byte_array(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) throws InterruptedException {
        // 4096 bytes of 44.1 kHz stereo 16-bit PCM last about 23 ms.
        Thread.sleep(20);
        Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, sample);
        return sizeInBytes;
    }
}
