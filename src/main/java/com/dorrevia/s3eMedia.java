/*
 * Copies a video file into the device's public DCIM directory under the same file name and reports
 * success as a boolean. s3eMediaSaveVideo builds the destination path and hands both files to
 * copyFile, which moves the bytes through file channels.
 */
package com.dorrevia;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

class s3eMedia
{
    private static final String TAG = "com.dorrevia.s3eMedia";

    void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try
        {
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        finally
        {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }
    public boolean s3eMediaSaveVideo(String filename)
    {
        try
        {
            File src = new File(filename);
            // A file of the same name already in DCIM is overwritten, since FileOutputStream
            // truncates it.
            File dst = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + src.getName());
            copyFile(src, dst);
        } catch (IOException e) {
            // Any I/O failure, including a missing source file, is only logged and becomes false.
            Log.d(TAG, ""+e);
            return false;
        }
        return true;
    }
}
