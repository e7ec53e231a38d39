/*
 * Drives the game's UnityAdvertisement calls against SDKAgent and checks both what reaches the SDK
 * and what is sent back to Unity, each read from its own log tag. SDKAgent logs every call as
 * name[args] and answers all availability queries from one loaded flag. The tests also cover the
 * kept no-ad record, the store link, the exit dialog and an Adjust event.
 */
package com.drasavia.main.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.gameexcellent.lib.SDKAgent;
import com.gameexcellent.lib.ads.model.AdBase;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityAdvertisementTest {
    MainActivity activity;

    @Before
    public void startGame() {
        // SDKAgent keeps this flag in a static field and some tests set it false, so each test
        // sets it back before the activity starts.
        SDKAgent.setLoaded(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the calls made while the activity started, so sdk() and unity() hold only the
        // test's own.
        ShadowLog.clear();
    }

    static List<String> sdk() {
        return MainActivityTest.logs(SDKAgent.TAG);
    }

    static List<String> unity() {
        return MainActivityTest.logs(UnityPlayer.TAG);
    }

    @Test
    public void interstitialsByOrderAndPageType() {
        UnityAdvertisement.showGameAd(-1, 4);
        UnityAdvertisement.showGameAd(0, 4);
        // The page type given to showGameAd indexes these names; type 11 maps to main again.
        String[] pages = {"main", "gift", "home", "main", "pause", "exit", "switchin", "appout", "success", "failed", "loading", "main"};
        for (int page = 0; page < pages.length; page++) {
            UnityAdvertisement.showGameAd(1, page);
        }
        List<String> calls = sdk();
        assertTrue(calls.contains("showInterstitialGift[gift]"));
        assertTrue(calls.contains("showInterstitial[true, 1, pause]"));
        // Order 1 goes out as order 2 for every page, and the asserts also require a gift
        // interstitial and an order-1 call on the pause page from these calls.
        for (int page = 0; page < pages.length; page++) {
            assertTrue(calls.contains("showInterstitial[true, 2, " + pages[page] + "]"));
        }
        // The gift-box check follows SDKAgent's loaded flag.
        assertTrue(UnityAdvertisement.isGiftboxAdsAvailabled());
        SDKAgent.setLoaded(false);
        assertFalse(UnityAdvertisement.isGiftboxAdsAvailabled());
    }

    @Test
    public void videoRewardReachesUnity() {
        assertTrue(UnityAdvertisement.getVideoAdAvailable());
        UnityAdvertisement.playVideoAds();
        assertTrue(sdk().contains("showVideo[main]"));
        // SDKAgent rewards a shown video through the listener, and the reward reaches Unity as
        // this single callback.
        assertEquals(List.of("AdManager.AdsVideoPlayCompletedCallback()"), unity());

        // A reward from an interstitial ad sends nothing further to Unity.
        UnityAdvertisement.mAdListener.onRewarded(new AdBase("interstitial"));
        assertEquals(1, unity().size());

        SDKAgent.setLoaded(false);
        // With no video loaded, freeAd only shows a toast and sends no reward.
        UnityAdvertisement.freeAd();
        assertEquals("Waitting the video available.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, unity().size());
    }

    @Test
    public void offerRewardReachesUnityWithItsAmount() {
        assertTrue(UnityAdvertisement.hasOffer(50));
        UnityAdvertisement.showOffer(50);
        // Showing an offer only records its amount; Unity hears of it when the reward is run, and
        // then with the same 50.
        assertTrue(unity().isEmpty());
        UnityAdvertisement.exeActiveTaskReward();
        assertEquals(List.of("AdManager.AdsOfferCoinRewardCompletedCallback(50)"), unity());
    }

    @Test
    public void bannerNativeIconAndMoreGames() {
        UnityAdvertisement.showBanner();
        UnityAdvertisement.hideBanner();
        assertTrue(UnityAdvertisement.getNativeLoaded(8));
        UnityAdvertisement.nativeAdShow(2, 300, 250, 10, 20);
        UnityAdvertisement.nativeAdHide();
        assertTrue(UnityAdvertisement.getDevAdSwtich());
        UnityAdvertisement.showDevAds(100, 50, 5, 6);
        UnityAdvertisement.devAdClick();
        UnityAdvertisement.hideDevAds();
        assertTrue(UnityAdvertisement.canShowMoreGame());
        UnityAdvertisement.showMoreGameScene();
        UnityAdvertisement.setLevel(9);
        // The exact list fixes both order and mapping: native size 8 asks with page success and
        // shows on page home, and showDevAds(100, 50, 5, 6) reaches showIcon as 5, 6, 100, 50 with
        // a null page, so its last two arguments come first.
        assertEquals(List.of("showBanner[]", "hideBanner[]", "hasNative[success]", "showNative[300, 250, 10, 20, home]",
                "hideNative[]", "hasIcon[]", "showIcon[5, 6, 100, 50, null]", "iconClick[]", "hideIcon[]",
                "hasMore[]", "showMore[]", "setLevel[9]"), sdk());
    }

    @Test
    public void noAdRecordIsKept() {
        // The record starts true; a stored false is kept, and calling init on the activity again
        // does not reset it.
        assertTrue(UnityAdvertisement.isNoAd());
        UnityAdvertisement.recordIsNoAd(false);
        assertFalse(UnityAdvertisement.isNoAd());
        UnityAdvertisement.init(activity);
        assertFalse(UnityAdvertisement.isNoAd());
    }

    @Test
    public void rateOpensTheStorePage() {
        UnityAdvertisement.showRate();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Rating opens the store page for this package id.
        assertEquals("market://details?id=com.gameone.bubblepandarescue", intent.getDataString());
    }

    AlertDialog exitDialog() {
        UnityAdvertisement.showExitDialog();
        // The exit dialog is the AlertDialog that SDKAgent.showExit builds, so its buttons call
        // the listener's onNo and onExit.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void exitDialogEndsTheGameOnlyOnConfirm() {
        // Choosing No does nothing: no Unity message, the activity stays and the process lives.
        exitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unity().isEmpty());
        assertFalse(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // Choosing Yes tells Unity the game is exiting, calls the SDK's exit, finishes the
        // activity and kills the process, which ShadowProcess only records.
        exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("AnalyticsManager.ExitGamePlay()"), unity());
        assertTrue(sdk().contains("exit[" + activity + "]"));
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void adjustEventReachesAdjust() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        AdjustConfig config = new AdjustConfig(activity, "abc123abc123", AdjustConfig.ENVIRONMENT_SANDBOX);
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(config);
        UnityAdvertisement.sendAdjustEvent("ev1234");
        // Adjust queues the event on its own thread; its package handler stays paused offline.
        for (int wait = 0; wait < 100 && !adjustQueued("event'ev1234'"); wait++) {
            Thread.sleep(100);
        }
        assertTrue(adjustQueued("event'ev1234'"));
    }

    static boolean adjustQueued(String eventPackage) {
        // An event counts as queued when Adjust logs an "Added package" line that names it.
        for (String message : MainActivityTest.logs("Adjust")) {
            if (message.startsWith("Added package") && message.contains(eventPackage)) return true;
        }
        return false;
    }
}
