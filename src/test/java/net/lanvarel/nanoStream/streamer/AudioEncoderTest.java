package net.lanvarel.nanoStream.streamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dortavo.rtmp.jni.RTMPStream;
import net.lanvarel.nanoStream.streamer.nanoStream.EncoderState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * The audio path behind the licence check: microphone PCM is encoded and handed to the RTMP
 * stream; muting keeps buffers flowing with silence.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioEncoderTest {

    @Test
    public void microphoneIsEncodedAndStreamedAndMuteSendsSilence() throws Exception {
        List<NanostreamEvent> events = new CopyOnWriteArrayList<>();
        List<byte[]> encoderInput = new CopyOnWriteArrayList<>();
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
            byte[] pcm = new byte[in.remaining()];
            in.get(pcm);
            encoderInput.add(pcm);
            out.put(pcm, 0, 400);
        }));
        RTMPStream rtmp = new RTMPStream();
        rtmp.Prepare("rtmp://localhost/live", "123456", false, 0, 0, 0, 0, true, 44100, 65536, 2, "user", "token", events::add);
        rtmp.Init();

        AudioEncoder encoder = new AudioEncoder(2, 65536, 44100);
        encoder.init(rtmp);
        encoder.start(System.currentTimeMillis());
        Thread.sleep(600);
        encoder.setMute(true);
        int before = encoderInput.size();
        Thread.sleep(800);
        encoder.stop();

        assertEquals(7, encoderInput.get(0)[0]);
        byte[] last = encoderInput.get(encoderInput.size() - 1);
        assertTrue("buffers keep flowing while muted", encoderInput.size() > before + 3);
        assertEquals(4096, last.length);
        assertTrue("muted buffers are silent", Arrays.equals(new byte[4096], last));
        NanostreamEvent statistics = events.stream().filter(e -> e.GetType() == 1).findFirst().orElse(null);
        assertTrue("encoded audio reached PutAudio", statistics != null && statistics.GetParam3() > 0);
        assertTrue(encoder.is(EncoderState.STOPPED));

        encoder.release();
        assertNull(encoder.recorder);
        assertNull(encoder.audioEncoder);
    }
}
