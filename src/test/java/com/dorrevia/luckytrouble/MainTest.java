/*
 * Checks that the package's launch intent targets Main. Starting Main from that intent must set
 * LoaderActivity.m_Activity to the new instance and show its m_FrameLayout as the content view.
 */
package com.dorrevia.luckytrouble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.ideaworks3d.marmalade.LoaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
    @Test
    public void launcherIntentStartsMainShowingTheLoaderFrameLayout()
    {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.dorrevia.luckytrouble", app.getPackageName());
        // If the manifest declares no launcher activity this is null, and the test fails at
        // getComponent() with a NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Main.class.getName(), launch.getComponent().getClassName());

        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        assertSame(main, LoaderActivity.m_Activity);
        ViewGroup content = main.findViewById(android.R.id.content);
        // Child 0 of android.R.id.content is the view that was passed to setContentView.
        assertSame(main.m_FrameLayout, content.getChildAt(0));
    }
}
