/*
 * Writes a twelve-byte file to external storage and has s3eMedia save it. It then prints the size
 * of the same-named file in public DCIM, and the result for a path that was never written.
 */
package com.dorrevia;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** The engine's part for s3eMedia, run by EngineExample: saves a video, then a missing file. */
public class MediaExample
{
    public static void saveVideos() throws IOException
    {
        s3eMedia media = new s3eMedia();
        File video = new File(Environment.getExternalStorageDirectory(), "clip_example.mp4");
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'});
        System.out.println("s3eMediaSaveVideo(" + video.getName() + "): " + media.s3eMediaSaveVideo(video.getPath()));
        // File.length() gives 0 when no such file exists, so a failed save prints 0 bytes.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), video.getName());
        System.out.println("copy: " + copy + " (" + copy.length() + " bytes)");
        System.out.println("s3eMediaSaveVideo(missing.mp4): " + media.s3eMediaSaveVideo(new File(video.getParent(), "missing.mp4").getPath()));
    }
}
