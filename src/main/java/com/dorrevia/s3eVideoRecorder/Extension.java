/*
 * Drives front-camera video recording for native code: run opens the first front-facing camera on
 * the UI thread, picks a preview size and attaches a PreviewSurface to the activity's layout. When
 * that surface first reports a size, onReady builds a MediaRecorder on the unlocked camera, starts
 * writing an MP4 file and tells native code through native_onPreviewReadyCallback whether
 * recording began. Camera, preview and recorder are created and torn down only on the UI thread,
 * and shutdown releases them recorder first, then camera, then view, clearing the size and
 * filename state.
 */
package com.dorrevia.s3eVideoRecorder;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

class Extension implements ReadyCallback
{
    private static final String TAG          = "com.dorrevia.s3eVideoRecorder.Extension";
    /**
     * Chosen preview size, also used as the recording size; 0 until a front camera opens, and 0
     * again after shutdown.
     */
    private int                 mWidth       = 0;
    private int                 mHeight      = 0;
    private PreviewSurface      mPreviewSurface;
    /**
     * Full path of the current recording; empty until recording starts and after shutdown.
     */
    private String              mFilename    = "";
    /**
     * Not cleared by shutdown, so one prefix serves every later recording until it is changed.
     */
    private String              mPrefixFilename = "";
    /**
     * Set only once a recording has been prepared and started, and cleared on failure or shutdown.
     */
    private MediaRecorder       mMediaRecorder;

    /**
     * Returns true at once; whether a camera opened is reported later, either as false through
     * native_onPreviewReadyCallback or through onReady once the surface is up.
     */
    public boolean run()
    {
        Log.d(TAG, "ZOverlay");
        // Captured so the anonymous Runnable can pass the enclosing Extension to the surface as
        // its ReadyCallback.
        final Extension instance = this;
        LoaderActivity.m_Activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                LoaderActivity.m_Activity.setIgnoreFocusLoss(true);
                Log.d(TAG, "Trying to open front camera");
                Camera camera = openFrontCamera();
                if(camera == null)
                {
                    native_onPreviewReadyCallback(false);
                    Log.d(TAG, "Unable to open camera");
                }
                else
                {
                    mPreviewSurface = new PreviewSurface(LoaderActivity.m_Activity, camera, instance);
                    mPreviewSurface.setZOrderMediaOverlay(false);
                    // Attaching the view is what makes Android create its surface and then call
                    // surfaceChanged, which starts the recording path.
                    LoaderActivity.m_Activity.m_FrameLayout.addView(mPreviewSurface);
                    Log.d(TAG, "Instantiate SurfaceView");
                }
            }
        });
        return true;
    }

    /**
     * Teardown is posted to the UI thread, so the final log line is written before anything is
     * released and callers can still read the old width, height and filename right after this
     * returns.
     */
    public void shutdown()
    {
        LoaderActivity.m_Activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d(TAG, "shutdownBegin");
                // Nothing is torn down unless a preview was attached; a recorder, if one was
                // started, is stopped and released before the camera it uses is released.
                if(mPreviewSurface != null)
                {
                    if(mMediaRecorder != null)
                    {
                        mMediaRecorder.stop();
                        mMediaRecorder.release();
                    }
                    Log.d(TAG, "shutdown A");
                    mPreviewSurface.camera().stopPreview();
                    mPreviewSurface.camera().release();
                    LoaderActivity.m_Activity.m_FrameLayout.removeView(mPreviewSurface);
                    Log.d(TAG, "shutdown C");
                    // Resetting these lets a later run start from scratch; the filename prefix is
                    // deliberately left in place.
                    mMediaRecorder       = null;
                    mPreviewSurface = null;
                    mFilename       = "";
                    mWidth          = 0;
                    mHeight         = 0;
                    Log.d(TAG, "shutdownEnd");
                }
            }
        });
        Log.d(TAG, "shutdown() end");
    }

    /**
     * Reflects the size picked by run's UI-thread work; 0 before a camera opens or after shutdown.
     */
    public int width()
    {
        Log.d(TAG, "width()");
        return mWidth;
    }

    public int height()
    {
        Log.d(TAG, "height()");
        return mHeight;
    }

    public String filename()
    {
        return mFilename;
    }

    /**
     * The prefix applies to the next recording onReady starts, not to one already running; the
     * result is always 0.
     */
    public int SetFileNamePrefix(String prefix)
    {
        mPrefixFilename = prefix;
        return 0;
    }

    /**
     * Called by PreviewSurface from surfaceChanged; true builds and starts a recorder unless one
     * exists already, while false is passed straight on to native code.
     */
    @Override
    public void onReady(boolean ready)
    {
        Log.d(TAG, "onReady() A");
        if(ready)
        {
            Log.d(TAG, "surfaceCreated");
            if (mMediaRecorder == null)
            {
                LoaderActivity.m_Activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mMediaRecorder = new MediaRecorder();
                        mMediaRecorder.setPreviewDisplay(mPreviewSurface.getHolder().getSurface());
                        // The camera must be unlocked before MediaRecorder can take it over with
                        // setCamera; the failure path below locks it again.
                        mPreviewSurface.camera().unlock();
                        mMediaRecorder.setCamera(mPreviewSurface.camera());
                        // MediaRecorder needs its sources set before the output format, and
                        // encoders, bit rates and size after it, so this order must be kept.
                        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        // Bit rates are in bits per second: 64 kbit/s for audio and 768 kbit/s for
                        // video.
                        mMediaRecorder.setAudioEncodingBitRate(64000);
                        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                        mMediaRecorder.setVideoEncodingBitRate(768000);
                        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                        // Recording uses the preview size picked in openFrontCamera, for example
                        // 640 by 480.
                        mMediaRecorder.setVideoSize(mWidth, mHeight);
                        mMediaRecorder.setMaxDuration(1200000); // Set max duration 20 min.
                        mMediaRecorder.setMaxFileSize(250000000); // Set max file size 250,000,000
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                        // Name is prefix, underscore, local timestamp, for example
                        // clip_20240131_140509.mp4; an empty prefix gives a name starting with an
                        // underscore.
                        mFilename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mPrefixFilename + "_" + dateFormat.format(new Date()) + ".mp4"; // Output name
                        mMediaRecorder.setOutputFile(mFilename);
                        try
                        {
                            // prepare must succeed before start; either one can throw, and both
                            // cases share the recovery below.
                            mMediaRecorder.prepare();
                            mMediaRecorder.start();
                        } catch (IOException | RuntimeException e)
                        {
                            // Failure to prepare or start is reported to native code as not ready;
                            // the recorder is released and the camera locked again.
                            e.printStackTrace();
                            mMediaRecorder.release();
                            mMediaRecorder = null;
                            mPreviewSurface.camera().lock();
                            native_onPreviewReadyCallback(false);
                            return;
                        }
                        Log.d(TAG, "onReady() success");
                        native_onPreviewReadyCallback(true);
                    }
                });
            }
        }
        else
        {
            native_onPreviewReadyCallback(false);
            Log.d(TAG, "onReady() B");
        }
    }

    /**
     * Opens the first front-facing camera and picks its preview size; returns null when there is
     * no front camera or opening it fails.
     */
    private Camera openFrontCamera()
    {
        Camera cam = null;
        Log.e(TAG, "openFrontCamera() A");
        for (int camNo = 0; camNo < Camera.getNumberOfCameras(); camNo++)
        {
            Log.e(TAG, "openFrontCamera() B");
            Camera.CameraInfo camInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(camNo, camInfo);
            Log.e(TAG, "openFrontCamera() C");
            if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                try
                {
                    cam = Camera.open(camNo);
                    Camera.Parameters p = cam.getParameters();
                    mWidth = 0;
                    mHeight= 0;
                    Log.e(TAG, "openFrontCamera() D");
                    // The first listed size is taken as is; after that, a size at least 640 by 480
                    // and not square replaces it if narrower. For 1920x1080, 320x240, 1280x720,
                    // 640x480: 320x240 is skipped, 1280x720 replaces 1920x1080, and 640x480 then
                    // replaces that.
                    for (Camera.Size size : p.getSupportedPreviewSizes())
                    {
                        if(mWidth == 0 || mHeight == 0)
                        {
                            mWidth       = size.width;
                            mHeight      = size.height;
                        }
                        else if(size.width < 640 || size.height < 480 || size.width == size.height)
                            continue;
                        else if(mWidth > size.width)
                        {
                            mWidth       = size.width;
                            mHeight      = size.height;
                        }
                    }
                    Log.d(TAG, "Camera founded [" + mWidth + "x" + mHeight + "]");
                } catch (Exception e)
                {
                    Log.e(TAG, "Unable to open camera: " + e);
                    cam = null; //se l'apertura della camera fallisce, restituisco un puntatore nullo
                }
                // Stopping here means a later front camera is never tried, even after a failed
                // open.
                break;
            }
        }
        return cam;
    }

    native void native_onPreviewFrameCallback(byte[] img);
    /**
     * Implemented in native code; true is sent only after the recorder has started.
     */
    native void native_onPreviewReadyCallback(boolean ready);
}
