/*
 * Tests s3eMedia.s3eMediaSaveVideo against Robolectric's external storage. A saved file must
 * overwrite a same-named file already in public DCIM, and a path with no file behind it must give
 * false.
 */
package com.dorrevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class s3eMediaTest
{
    private final File storage = Environment.getExternalStorageDirectory();

    @Test
    public void savedVideoReplacesAnOlderCopyInDcimUnderItsOwnName() throws Exception
    {
        File video = new File(storage, "clip_1.mp4");
        byte[] bytes = {1, 2, 3};
        Files.write(video.toPath(), bytes);
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "clip_1.mp4");
        // The older copy has five bytes against the source's three, so a save that appended to it
        // or left it alone fails the byte comparison.
        Files.write(copy.toPath(), new byte[] {9, 9, 9, 9, 9});

        assertTrue(new s3eMedia().s3eMediaSaveVideo(video.getPath()));
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void missingSourceAnswersFalse()
    {
        assertFalse(new s3eMedia().s3eMediaSaveVideo(new File(storage, "missing.mp4").getPath()));
    }
}
