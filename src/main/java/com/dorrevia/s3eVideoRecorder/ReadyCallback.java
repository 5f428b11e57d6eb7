/*
 * Lets the preview surface tell its owner whether the surface is ready.
 */
package com.dorrevia.s3eVideoRecorder;

interface ReadyCallback
{
    void onReady(boolean ready);
}
