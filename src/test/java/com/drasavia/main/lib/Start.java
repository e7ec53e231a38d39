/*
 * Launches whatever activity the manifest names for the launcher and takes it through its whole
 * lifecycle with no assertions, so the test fails only if a step throws.
 */
package com.drasavia.main.lib;

import android.content.Context;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part, run by the README's start command: Robolectric makes the application from the
 * manifest, then the launcher's activity is created, started and resumed, then paused, stopped
 * and destroyed, with the app's log on the console.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launch() throws Exception {
        // Streams every log line to standard output as it is written, instead of only keeping it
        // in ShadowLog.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is looked up by name from the launcher intent, so a different launcher in the
        // manifest needs no change here.
        Class<? extends android.app.Activity> activity =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(android.app.Activity.class);
        Robolectric.buildActivity(activity, launcher).setup().pause().stop().destroy();
    }
}
