// Stand-in for the ad SDK's entry point, which the game's build brings with its ad networks. It
// shows no ads: each call is logged under TAG with its arguments, the listeners are kept, every
// has* answer is the one loaded state (loaded unless a test's own setLoaded call says not), a
// shown video rewards through the AdListener, an offer is paid by exeActiveTaskReward through the
// TaskActiveListener, and showExit asks with a plain dialog.
package com.gameexcellent.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.gameexcellent.lib.ads.model.AdBase;

import java.util.Arrays;

public class SDKAgent {
    public static final String TAG = "SDKAgent";

    static boolean mLoaded = true;
    static Activity mActivity;
    static AdListener mAdListener;
    static TaskActiveListener mTaskActiveListener;
    static int mOfferAmount;

    /** Whether every kind of ad counts as loaded; only a test's own call changes it. */
    public static void setLoaded(boolean loaded) {
        mLoaded = loaded;
    }

    static void log(String call, Object... args) {
        Log.i(TAG, call + Arrays.toString(args));
    }

    public static void onCreate(Activity activity) {
        mActivity = activity;
        log("onCreate", activity);
    }

    public static void onResume(Activity activity) {
        log("onResume", activity);
    }

    public static void onPause(Activity activity) {
        log("onPause", activity);
    }

    public static void onDestroy(Activity activity) {
        log("onDestroy", activity);
    }

    public static void exit(Activity activity) {
        log("exit", activity);
    }

    public static void setHomeShowInterstitial(boolean show) {
        log("setHomeShowInterstitial", show);
    }

    public static void setFacebookAnalytics(boolean enabled) {
        log("setFacebookAnalytics", enabled);
    }

    public static void setLevel(int level) {
        log("setLevel", level);
    }

    public static void setAdListener(AdListener listener) {
        mAdListener = listener;
        log("setAdListener", listener);
    }

    public static void setTaskActivedListener(TaskActiveListener listener) {
        mTaskActiveListener = listener;
        log("setTaskActivedListener", listener);
    }

    public static void showInterstitial(String page) {
        log("showInterstitial", page);
    }

    public static void showInterstitial(boolean force, int order, String page) {
        log("showInterstitial", force, order, page);
    }

    public static void showInterstitialGift(String page) {
        log("showInterstitialGift", page);
    }

    public static boolean hasInterstitialGift(String page) {
        log("hasInterstitialGift", page);
        return mLoaded;
    }

    public static boolean hasVideo(String page) {
        log("hasVideo", page);
        return mLoaded;
    }

    public static void showVideo(String page) {
        log("showVideo", page);
        if (mLoaded && mAdListener != null) {
            mAdListener.onRewarded(new AdBase("video"));
        }
    }

    public static boolean hasOffer(int amount) {
        log("hasOffer", amount);
        return mLoaded;
    }

    public static void showOffer(int amount, String page) {
        log("showOffer", amount, page);
        if (mLoaded) {
            mOfferAmount = amount;
        }
    }

    public static void exeActiveTaskReward() {
        log("exeActiveTaskReward");
        if (mOfferAmount > 0 && mTaskActiveListener != null) {
            mTaskActiveListener.onReward(mActivity, mOfferAmount);
        }
        mOfferAmount = 0;
    }

    public static boolean hasNative(String page) {
        log("hasNative", page);
        return mLoaded;
    }

    public static void showNative(Activity activity, int width, int height, int x, int y, String page) {
        log("showNative", width, height, x, y, page);
    }

    public static void hideNative(Activity activity) {
        log("hideNative");
    }

    public static boolean hasIcon() {
        log("hasIcon");
        return mLoaded;
    }

    public static void showIcon(Activity activity, int x, int y, int width, int height, String page) {
        log("showIcon", x, y, width, height, page);
    }

    public static void hideIcon(Activity activity) {
        log("hideIcon");
    }

    public static void iconClick() {
        log("iconClick");
    }

    public static void showBanner(Activity activity) {
        log("showBanner");
    }

    public static void hideBanner(Activity activity) {
        log("hideBanner");
    }

    public static boolean hasMore() {
        log("hasMore");
        return mLoaded;
    }

    public static void showMore() {
        log("showMore");
    }

    public static void showExit(Activity activity, final ExitListener listener) {
        log("showExit");
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNo();
                    }
                })
                .show();
    }
}
