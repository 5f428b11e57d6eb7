/*
 * Stand-in for the engine's native side of the video recorder extension: a Robolectric shadow of
 * Extension that receives native_onPreviewReadyCallback and keeps what it received.
 */
package com.dorrevia.s3eVideoRecorder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Extension.class, isInAndroidSdk = false)
public class ShadowExtension
{
    public final List<Boolean> ready = new ArrayList<>();

    @Implementation
    protected void native_onPreviewReadyCallback(boolean ready)
    {
        this.ready.add(ready);
    }
}
