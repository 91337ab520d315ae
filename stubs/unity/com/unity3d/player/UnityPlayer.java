/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayer class, which the Unity plugin
 * reads the host activity from. Only the member the plugin uses is here; the host (a Unity game, or
 * an example playing Unity) sets it before calling the plugin.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
