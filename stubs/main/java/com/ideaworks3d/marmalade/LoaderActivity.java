/*
 * Stand-in for the native engine's loader activity, a host program that can't be had here. It
 * holds only the members this project calls and loads no native code: once Android creates it,
 * it is m_Activity and shows m_FrameLayout as its content.
 */
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class LoaderActivity extends Activity
{
    public static LoaderActivity m_Activity;
    public FrameLayout           m_FrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_Activity = this;
        m_FrameLayout = new FrameLayout(this);
        setContentView(m_FrameLayout);
    }

    public void setIgnoreFocusLoss(boolean ignore)
    {
        // The stand-in has no focus handling to suspend.
    }
}
