package net.lanvarel.nanoStream.streamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.view.SurfaceView;

import java.util.Set;

import net.lanvarel.nanoStream.streamer.AdaptiveBitrateControlSettings.AdaptiveBitrateControlMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class NanoStreamTest {

    @Before
    public void licenceIsRefused() {
        // Every construction meets the licence check of the native library, which refuses.
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                new nanoStream(false, 320, 240, 300000, 15, new SurfaceView(RuntimeEnvironment.getApplication()).getHolder(), 2,
                        "no key", "rtmp://localhost/live", "123456", "user", "token", event -> { }, null, new Logging.LogSettings());
                fail("the licence check must refuse");
            } catch (NanostreamException e) {
                assertEquals("100: " + nanoResults.GetDescription(nanoResults.N_LICENSE_INVALID), e.getMessage());
            }
        }
    }

    static NanostreamEvent statistics(long size, long fill, long bitrate) {
        return new NanostreamEvent(1, 0, size, fill, bitrate, 30);
    }

    @Test
    public void fullBufferLowersBitrateAndFramerateAndAsksToFlush() {
        AdaptiveBitrateControlSettings settings = new AdaptiveBitrateControlSettings(AdaptiveBitrateControlMode.QUALITY_DEGRADE_AND_FRAME_DROP);
        AdaptiveBitrateControl control = new AdaptiveBitrateControl(settings, 500000, 64000, 30);

        // A jump in fill is evaluated at once; the smoothed fill of 6% is still inside the band.
        assertEquals(0, control.GetRecommendedBitrate(statistics(100000, 50000, 300000)));
        int bitrate = control.GetRecommendedBitrate(statistics(100000, 50000, 300000));
        assertTrue(bitrate > settings.GetMinimumBitrate() && bitrate < 500000 / 2);
        assertTrue(control.GetFlushBuffer());
        assertEquals(30 * bitrate / 500000, control.GetRecommendedFramerate(bitrate));

        assertEquals(30, control.GetRecommendedFramerate(500000));
        assertEquals(30, control.GetRecommendedFramerate(490000));
        assertEquals(AdaptiveBitrateControlSettings.DEFAULT_MIN_FRAMERATE, control.GetRecommendedFramerate(50000));
        assertEquals(0, control.GetRecommendedFramerate(0));

        // A configured minimum framerate is kept.
        AdaptiveBitrateControl atLeast10 = new AdaptiveBitrateControl(new AdaptiveBitrateControlSettings(AdaptiveBitrateControlMode.QUALITY_DEGRADE_AND_FRAME_DROP, 50000, 50, 10), 500000, 64000, 30);
        assertEquals(10, atLeast10.GetRecommendedFramerate(50000));
    }

    @Test
    public void otherEventsAndDisabledModeRecommendNothing() {
        AdaptiveBitrateControl disabled = new AdaptiveBitrateControl(new AdaptiveBitrateControlSettings(AdaptiveBitrateControlMode.DISABLED), 500000, 0, 30);
        AdaptiveBitrateControl enabled = new AdaptiveBitrateControl(new AdaptiveBitrateControlSettings(AdaptiveBitrateControlMode.QUALITY_DEGRADE), 500000, 0, 30);
        for (int i = 0; i < 5; i++) {
            assertEquals(0, disabled.GetRecommendedBitrate(statistics(100000, 90000, 300000)));
            assertEquals(0, enabled.GetRecommendedBitrate(new NanostreamEvent(2, 0, 100000, 90000, 300000, 30)));
        }
        assertFalse(enabled.GetFlushBuffer());
    }

    @Test
    public void resultsCropAndVersion() {
        assertEquals("License check failed - License expired", nanoResults.GetDescription(nanoResults.N_LICENSE_EXPIRED));
        assertEquals("Unknown error", nanoResults.GetDescription(-7));
        assertEquals(184, nanoStream.getCroppedHeight(320, 240));
        assertEquals(360, nanoStream.getCroppedHeight(640, 480));
        assertEquals(96, nanoStream.getCroppedHeight(176, 144));
        assertEquals(100, nanoStream.getCroppedHeight(320, 100));
        assertTrue(nanoStream.getVersion().equals("2.5"));
        assertTrue(nanoStream.getVersion().equals("2.5.6"));
        assertFalse(nanoStream.getVersion().equals("2.6"));
    }

    @Test
    public void cameraCapabilitiesAreSavedOncePerCamera() {
        for (int id = 0; id < 2; id++)
            ShadowCamera.addCameraInfo(id, new Camera.CameraInfo());
        SharedPreferences storage = RuntimeEnvironment.getApplication().getSharedPreferences("caps", Context.MODE_PRIVATE);
        nanoStream.loadCameraCapabilities(storage, "fps", "res");

        Set<String> sizes = storage.getStringSet("res1", null);
        assertTrue(sizes.contains("320x240"));
        for (String size : sizes)
            assertTrue(Integer.parseInt(size.split("x")[0]) <= 1280 && Integer.parseInt(size.split("x")[1]) <= 720);
        assertFalse(storage.getStringSet("fps0", null).isEmpty());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        storage.edit().putStringSet("res0", Set.of("kept")).commit();
        nanoStream.loadCameraCapabilities(storage, "fps", "res");
        assertEquals(Set.of("kept"), storage.getStringSet("res0", null));
    }
}
