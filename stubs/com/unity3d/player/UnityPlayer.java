// Stand-in for the Unity engine's UnityPlayer, which the game's build brings. It only keeps the
// current activity and logs each message that the Java side sends to the game's scripts.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    public static Activity currentActivity;

    /**
     * Only logs; Unity calls the named object's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String argument) {
        Log.i(TAG, gameObject + "." + method + "(" + argument + ")");
    }
}
