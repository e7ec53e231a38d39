/*
 * Checks that the manifest's launcher intent starts MainActivity inside GameApplication, and that
 * starting it sets UnityPlayer.currentActivity and drives SDKAgent's create, interstitial, banner
 * and resume calls. Its logs helper is shared by the other tests to read what was logged under a
 * tag.
 */
package com.drasavia.main.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;


import com.gameexcellent.lib.SDKAgent;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Messages logged under the tag, oldest first, since the last ShadowLog.clear; the list is
     * empty when there are none.
     */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void launcherStartsTheGameWithItsAdSdk() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof GameApplication);
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        assertEquals(activity, UnityPlayer.currentActivity);
        List<String> sdk = logs(SDKAgent.TAG);
        // SDKAgent logs each call as name[args], so the activity appears there through its
        // toString.
        assertTrue(sdk.contains("onCreate[" + activity + "]"));
        assertTrue(sdk.contains("showInterstitial[home]"));
        assertTrue(sdk.contains("hideBanner[]"));
        assertTrue(sdk.contains("onResume[" + activity + "]"));
        // No leaderboards object exists after a plain start.
        assertNull(MainActivity.GetLeaderboardsObj());
        assertTrue(logs("MainActivity").contains("onCreate 5"));
    }
}
