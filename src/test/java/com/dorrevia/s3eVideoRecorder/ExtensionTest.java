/*
 * Drives Extension under Robolectric with cameras registered through EngineExample.addCamera, and
 * reads its reports from ShadowExtension. Each test adds cameras, calls run(), and may then fire
 * changeSurface(), which must come after run() because it takes the frame's first child as the
 * preview. The tests expect run() to open a front camera and add a PreviewSurface, and the first
 * surface change to start the MediaRecorder and report true. They expect shutdown() to release
 * whatever was opened and empty the frame.
 */
package com.dorrevia.s3eVideoRecorder;

import static com.dorrevia.s3eVideoRecorder.EngineExample.addCamera;
import static com.dorrevia.s3eVideoRecorder.EngineExample.changeSurface;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.FrameLayout;

import com.dorrevia.luckytrouble.Main;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ExtensionTest
{
    private static final int BACK  = Camera.CameraInfo.CAMERA_FACING_BACK;
    private static final int FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * JUnit builds a fresh test instance for each test method, so every test gets its own
     * Extension.
     */
    private final Extension extension = new Extension();
    private FrameLayout frame;

    @Before
    public void startMain()
    {
        // Camera info registered through ShadowCamera is static, so it is cleared first; each test
        // then sees only the cameras it adds itself.
        ShadowCamera.clearCameraInfo();
        frame = Robolectric.buildActivity(Main.class).setup().get().m_FrameLayout;
    }

    private List<Boolean> reported()
    {
        // One entry per native_onPreviewReadyCallback call, in call order; an empty list means
        // nothing was reported yet.
        return Shadow.<ShadowExtension>extract(extension).ready;
    }

    private ShadowMediaRecorder recorder()
    {
        // Reads Extension's private field by name, so renaming mMediaRecorder breaks this helper.
        MediaRecorder recorder = ReflectionHelpers.getField(extension, "mMediaRecorder");
        return Shadows.shadowOf(recorder);
    }

    @Test
    public void firstSurfaceChangeStartsRecordingTheFrontCameraAndLaterOnesReportFalse()
    {
        addCamera(0, BACK, 1280, 720);
        addCamera(1, FRONT, 1920, 1080, 1280, 720, 640, 480);
        addCamera(2, FRONT, 800, 600);
        assertEquals(0, extension.SetFileNamePrefix("clip"));
        assertTrue(extension.run());
        assertTrue(frame.getChildAt(0) instanceof PreviewSurface);
        // Camera 1 is the lowest-numbered front camera, so camera 2, also front-facing, must not
        // be the one opened.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        changeSurface();
        assertEquals(Arrays.asList(true), reported());
        ShadowMediaRecorder recorder = recorder();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // From 1920x1080, 1280x720 and 640x480 on camera 1, the recorder is expected to get
        // 640x480, the same size width() and height() report.
        assertEquals(640, recorder.getVideoWidth());
        assertEquals(480, recorder.getVideoHeight());
        assertEquals(640, extension.width());
        assertEquals(480, extension.height());
        String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The file goes straight into the storage root as the prefix, an underscore, eight digits,
        // an underscore, six digits and .mp4.
        assertTrue(extension.filename(), extension.filename().matches(storage + "/clip_\\d{8}_\\d{6}\\.mp4"));
        assertEquals(extension.filename(), recorder.getOutputPath());

        // A repeat surface change must report false and keep the same recorder rather than
        // starting a second one.
        changeSurface();
        assertEquals(Arrays.asList(true, false), reported());
        assertSame(recorder, recorder());
    }

    @Test
    public void noFrontCameraReportsFalseAndAddsNoView()
    {
        addCamera(0, BACK, 1280, 720);
        extension.run();
        assertEquals(Arrays.asList(false), reported());
        assertEquals(0, frame.getChildCount());
    }

    /**
     * Leaves a single front camera with id 0, then reads width() and height() right after run(),
     * before any surface change.
     */
    private String previewSizeFrom(int... sizes)
    {
        ShadowCamera.clearCameraInfo();
        addCamera(0, FRONT, sizes);
        extension.run();
        return extension.width() + "x" + extension.height();
    }

    @Test
    public void previewSizeIsTheNarrowestOfAtLeast640x480NotSquareAfterTheFirst()
    {
        // Tracing the expected rule: 1920x1080 is taken first, 800x800 is skipped as square, then
        // 1280x720 and 640x480 each replace it as narrower, and 320x240 falls below 640x480. The
        // result is 640x480.
        assertEquals("640x480", previewSizeFrom(1920, 1080, 800, 800, 1280, 720, 640, 480, 320, 240));
        // Here 320x240 is taken first and stays, since 1280x720 qualifies but is wider.
        assertEquals("320x240", previewSizeFrom(320, 240, 1280, 720));
    }

    @Test
    public void shutdownReleasesThePreviewsCameraBeforeReadyAndAfterItTheRecorderToo()
    {
        addCamera(0, FRONT, 640, 480);
        extension.run();
        PreviewSurface preview = (PreviewSurface) frame.getChildAt(0);
        // Shutdown before any surface change has only the preview's camera and view to undo.
        extension.shutdown();
        assertEquals(0, frame.getChildCount());
        assertTrue(Shadows.shadowOf(preview.camera()).isReleased());

        extension.run();
        preview = (PreviewSurface) frame.getChildAt(0);
        changeSurface();
        // No prefix is set in this test, so the name begins with an underscore right after the
        // storage directory.
        assertTrue(extension.filename(), extension.filename().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/_"));
        ShadowMediaRecorder recorder = recorder();
        extension.shutdown();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(Shadows.shadowOf(preview.camera()).isReleased());
        assertEquals(0, frame.getChildCount());
        // After shutdown the filename is empty and both sizes are back to zero.
        assertEquals("", extension.filename());
        assertEquals(0, extension.width());
        assertEquals(0, extension.height());
    }

    /** A device recorder that can't start, for example with a video size it doesn't support. */
    @Implements(MediaRecorder.class)
    public static class ShadowUnstartableRecorder extends ShadowMediaRecorder
    {
        /**
         * Makes start() fail so the first surface change cannot begin recording.
         */
        @Implementation
        @Override
        protected void start()
        {
            throw new IllegalStateException("start failed");
        }

        @Implementation
        @Override
        protected void stop()
        {
            // stop() also throws, so shutdown after a failed start has to get past this exception.
            throw new IllegalStateException("stop without start");
        }
    }

    @Test
    @Config(shadows = ShadowUnstartableRecorder.class)
    public void recorderThatFailsToStartReportsFalseAndShutdownStillReleasesTheCamera()
    {
        addCamera(0, FRONT, 640, 480);
        extension.run();
        PreviewSurface preview = (PreviewSurface) frame.getChildAt(0);
        changeSurface();
        // A failed start must show up as a single false report, not true.
        assertEquals(Arrays.asList(false), reported());
        extension.shutdown();
        // The camera must be released even though stopping the recorder throws.
        assertTrue(Shadows.shadowOf(preview.camera()).isReleased());
        assertEquals(0, frame.getChildCount());
    }
}
