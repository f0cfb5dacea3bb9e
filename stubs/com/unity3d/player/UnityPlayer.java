// Stand-in for the Unity engine's UnityPlayer (the host program, not rebuilt): it holds the
// current activity and prints each message the Android side sends to the game's C# objects.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + arg);
    }
}
