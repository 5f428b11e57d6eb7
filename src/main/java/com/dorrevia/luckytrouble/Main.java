/*
 * Declares the app's activity, taking all behaviour from LoaderActivity unchanged.
 */
package com.dorrevia.luckytrouble;

import com.ideaworks3d.marmalade.LoaderActivity;

public class Main extends LoaderActivity
{
}
