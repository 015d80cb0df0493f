package net.lanvarel.nanoStream.streamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.SurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dortavo.rtmp.jni.RTMPStream;
import net.lanvarel.nanoStream.streamer.nanoStream.EncoderState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

/**
 * The video path behind the licence check, on Robolectric's camera and MediaCodec: preview frames
 * are cropped and colour-converted, encoded and handed to the RTMP stream.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEncoderTest {

    static final int WIDTH = 320, HEIGHT = 240;

    final List<NanostreamEvent> events = new CopyOnWriteArrayList<>();
    final List<byte[]> encoderInput = new CopyOnWriteArrayList<>();
    RTMPStream rtmp;

    @Before
    public void setUp() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", WIDTH, HEIGHT);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("OMX.test.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                .build());
        ShadowMediaCodec.CodecConfig.Codec codec = (in, out) -> {
            byte[] frame = new byte[in.remaining()];
            in.get(frame);
            encoderInput.add(frame);
            out.put(frame, 0, 1000);
        };
        ShadowMediaCodec.addEncoder("OMX.test.avc.encoder", new ShadowMediaCodec.CodecConfig(WIDTH * HEIGHT * 3 / 2, WIDTH * HEIGHT * 3 / 2, codec));

        rtmp = new RTMPStream();
        rtmp.Prepare("rtmp://localhost/live", "123456", true, WIDTH, HEIGHT, 15, 300000, false, 44100, 0, 2, "user", "token", events::add);
        assertEquals(nanoResults.N_OK, rtmp.Init());
    }

    VideoEncoder encoder(boolean crop) {
        SurfaceView preview = new SurfaceView(RuntimeEnvironment.getApplication());
        return new VideoEncoder(false, WIDTH, HEIGHT, 300000, 15, 5, preview.getHolder(), true, false, crop);
    }

    /** An NV21 frame whose luma bytes hold their row number and whose chroma pairs are V=10, U=20. */
    static byte[] frame() {
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        for (int row = 0; row < HEIGHT; row++)
            for (int x = 0; x < WIDTH; x++)
                frame[row * WIDTH + x] = (byte) row;
        for (int i = WIDTH * HEIGHT; i < frame.length; i += 2) {
            frame[i] = 10;
            frame[i + 1] = 20;
        }
        return frame;
    }

    static Camera camera(VideoEncoder encoder) {
        return ReflectionHelpers.getField(encoder, "cam");
    }

    @Test
    public void cameraFramesAreCroppedConvertedEncodedAndStreamed() throws Exception {
        VideoEncoder encoder = encoder(true);
        encoder.init(rtmp);
        encoder.start(System.currentTimeMillis());
        Camera camera = camera(encoder);
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(camera).invokePreviewCallback(frame());
            Thread.sleep(70);
        }
        encoder.stop();

        int croppedHeight = VideoEncoder.getCroppedHeight(WIDTH, HEIGHT);
        byte[] first = encoderInput.get(0);
        assertEquals(WIDTH * croppedHeight * 3 / 2, first.length);
        // The centre rows are kept: (240 - 184) / 2 = 28 rows are cut at the top.
        assertEquals(28, first[0]);
        assertEquals(28 + croppedHeight - 1, first[WIDTH * croppedHeight - 1] & 0xff);
        // NV21's V,U pairs become the encoder's U,V.
        assertEquals(20, first[WIDTH * croppedHeight]);
        assertEquals(10, first[WIDTH * croppedHeight + 1]);

        NanostreamEvent statistics = null;
        for (NanostreamEvent event : events)
            if (event.GetType() == 1)
                statistics = event;
        assertTrue("statistics reported", statistics != null);
        assertTrue("bitrate measured from the encoded frames", statistics.GetParam3() > 0);
        assertEquals(15, statistics.GetParam4());
        assertTrue(encoder.is(EncoderState.STOPPED));
    }

    @Test
    public void torchRotationUpdateAndReleaseActOnCameraAndCodec() throws Exception {
        // A torch asked for at construction is on once the camera opens.
        VideoEncoder encoder = new VideoEncoder(false, WIDTH, HEIGHT, 300000, 15, 5, new SurfaceView(RuntimeEnvironment.getApplication()).getHolder(), true, true, false);
        encoder.init(rtmp);
        encoder.start(System.currentTimeMillis());
        Camera back = camera(encoder);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, back.getParameters().getFlashMode());
        encoder.enableTorch(true);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, back.getParameters().getFlashMode());
        assertTrue(encoder.isTorchEnabled());
        encoder.enableTorch(false);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, back.getParameters().getFlashMode());

        // Switching cameras stops the stream and leaves the encoder initialized on the other camera.
        encoder.rotateCamera();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isReleased());
        assertNotSame(back, camera(encoder));
        assertTrue(encoder.is(EncoderState.INITIALIZED));

        encoder.update(640, 480, 500000, 25);
        assertTrue(encoder.is(EncoderState.STOPPED));
        // A new stream resolution keeps the stream's listener.
        events.clear();
        rtmp.updateResolution(640, 480);
        assertEquals(0, events.get(0).GetType());
        encoder.init(rtmp);
        assertEquals(500000, encoder.BIT_RATE);
        assertEquals(25, encoder.FRAME_RATE);

        encoder.start(System.currentTimeMillis());
        Camera front = camera(encoder);
        assertEquals(640, front.getParameters().getPreviewSize().width);
        encoder.release();
        assertTrue(shadowOf(front).isReleased());
        assertNull(camera(encoder));
        assertNull(ReflectionHelpers.getField(encoder, "videoCodec"));
        assertTrue(encoder.is(EncoderState.STOPPED));
    }

    @Test
    public void stateRulesRefuseWrongOrder() {
        VideoEncoder encoder = encoder(false);
        assertThrowsIllegalState(() -> encoder.start(0));
        assertThrowsIllegalState(encoder::stop);
        encoder.init(rtmp);
        assertThrowsIllegalState(() -> encoder.init(rtmp));
        encoder.start(System.currentTimeMillis());
        assertThrowsIllegalState(() -> encoder.start(0));
        encoder.stop();
        assertThrowsIllegalState(() -> encoder.start(0));
        assertThrowsIllegalState(encoder::stop);
    }

    static void assertThrowsIllegalState(Runnable call) {
        try {
            call.run();
        } catch (RuntimeException e) {
            assertTrue(e instanceof IllegalStateException || e.getCause() instanceof IllegalStateException);
            return;
        }
        throw new AssertionError("no IllegalStateException");
    }
}
