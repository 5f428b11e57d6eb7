package com.dorrevia.s3eVideoRecorder;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.dorrevia.MediaExample;
import com.dorrevia.luckytrouble.Main;
import com.ideaworks3d.marmalade.LoaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/**
 * Does the engine's part, under Robolectric: starts Main, gives the device a back and a front
 * camera, records through Extension, then saves videos through s3eMedia (MediaExample).
 * Run with: mvn test -Dtest=EngineExample
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample
{
    /** Gives the device camera number id, facing as given, with preview sizes as width, height pairs. */
    static void addCamera(int id, int facing, int... sizes)
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
        Camera camera = Camera.open(id);
        ShadowCamera.ShadowParameters parameters = Shadows.shadowOf(camera.getParameters());
        // This starts an empty list, so the camera offers only the sizes passed in.
        parameters.initSupportedPreviewSizes();
        // Sizes are read in pairs, so an odd count throws on the last index.
        for (int i = 0; i < sizes.length; i += 2)
            parameters.addSupportedPreviewSize(sizes[i], sizes[i + 1]);
        // The camera is released so that Extension can open the same id again.
        camera.release();
    }

    /** Robolectric creates no surface: fires the preview holder's change as a device would. */
    static void changeSurface()
    {
        // The preview is only here after Extension.run found a front camera; otherwise this cast
        // or lookup fails.
        SurfaceView preview = (SurfaceView) LoaderActivity.m_Activity.m_FrameLayout.getChildAt(0);
        // Recording starts only on this change, and the 640x480 here is the surface size, not the
        // chosen preview size.
        Shadows.shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBX_8888, 640, 480);
    }

    @Test
    public void run() throws Exception
    {
        // Main must come first, since Extension and changeSurface reach the frame through
        // LoaderActivity.m_Activity.
        Robolectric.buildActivity(Main.class).setup();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 1920, 1080, 1280, 720);
        // Of these, ExtensionTest shows 640x480 is the one chosen.
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 1920, 1080, 1280, 720, 800, 800, 640, 480, 320, 240);

        Extension extension = new Extension();
        extension.SetFileNamePrefix("clip");
        extension.run();
        changeSurface();
        ShadowExtension engine = Shadow.extract(extension);
        System.out.println("native_onPreviewReadyCallback: " + engine.ready);
        System.out.println("width(): " + extension.width() + ", height(): " + extension.height());
        System.out.println("filename(): " + extension.filename());
        // Shutdown stops and releases the recorder before the media part runs.
        extension.shutdown();

        MediaExample.saveVideos();
    }
}
