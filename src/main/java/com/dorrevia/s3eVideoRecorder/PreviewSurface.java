/*
 * Shows the camera in a SurfaceView whose holder reports size changes to a ReadyCallback, turning
 * the first change into a ready signal. It also keeps the camera so its owner can reach it through
 * camera() for recording and teardown.
 */
package com.dorrevia.s3eVideoRecorder;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class PreviewSurface extends SurfaceView implements SurfaceHolder.Callback
{
    private static final String TAG       = "com.dorrevia.s3eVideoRecorder.PreviewSurface";
    private              Camera mCamera;
           private              SurfaceHolder   mHolder;
    private              ReadyCallback   mReadyCallback;
    /**
     * Flips to true on the first surfaceChanged and never goes back.
     */
    boolean mReady = false;

    PreviewSurface(Context context, Camera camera, ReadyCallback cb)
    {
        super(context);
        Log.d(TAG, "Prepare Holder");
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
        // Push buffers are the surface type older Android versions need for camera preview; newer
        // versions set it themselves.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mCamera = camera;
        mReadyCallback = cb;
    }

    /**
     * Creation alone signals nothing; readiness waits for surfaceChanged, which follows with the
     * surface's size.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {
        // Only the first surface change reports ready; later ones report not ready.
        if(mReady)
            mReadyCallback.onReady(false);
        else {
            mReady = true;
            mReadyCallback.onReady(mReady);
        }
    }

    public Camera camera()
    {
        return mCamera;
    }
}
