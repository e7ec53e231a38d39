/*
 * Main Unity activity that starts the ad SDK, the ad bridge and an optional leaderboard object,
 * and forwards lifecycle callbacks to them. onCreate sets SDKAgent flags before calling
 * SDKAgent.onCreate, then initializes UnityAdvertisement and the leaderboard, broadcasts its own
 * start, and passes any push-notification type from the launch intent to Unity. The leaderboard
 * object sits in a static field and is reached only through reflection, so each lifecycle forward
 * first checks it for null and logs failures instead of throwing. onNewIntent repeats the push
 * handling for intents delivered to a running instance.
 */
package com.drasavia.main.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.gameexcellent.lib.SDKAgent;
import com.drasavia.games.push.msg.GamePushReceiver;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Stays unset when the leaderboard class cannot be found or instantiated, but is still set if
     * its onCreate call then fails.
     */
    static Object mLeaderboardObj;
    public final static String ACTION_MYSELF_HALFHOUR = GamePushReceiver.ACTION_MYSELF_HALFHOUR;

    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        // Both lookups share one try, so if the first class is missing the second is never
        // attempted; a failure is only logged and startup continues.
        try {
            Class.forName("android.os.AsyncTask");
            Class.forName("ayc");


    	} catch (ClassNotFoundException e) {
            Log.e("MainActivity", "Can't found android.os.AsyncTask or ayc cls name!" + e.getMessage());
    	}

        Log.e("MainActivity", "onCreate 1");
        SDKAgent.setHomeShowInterstitial(true);
        SDKAgent.setFacebookAnalytics(true);
        SDKAgent.onCreate(this);

        SDKAgent.showInterstitial("home");
        SDKAgent.hideBanner(this);
        ShortcutBadger.removeCount(this);
        // Registers the ad listeners and opens the ad preference store; recordIsNoAd and isNoAd
        // depend on this having run.
        UnityAdvertisement.init(this);
        InitLeaderboard(bundle);

        //广播 ，通知别的模块 ，自己启动了
        sendBroadcast(new Intent(ACTION_MYSELF_HALFHOUR));

        Intent intent = getIntent();
        if (intent != null) {
            // -1 stands for a missing PushType extra; for example, an intent carrying PushType 2
            // sends "2" to onPushNotifyCallback on the JavaMessage object.
            int type = intent.getIntExtra("PushType", -1);
            if (type != -1) {
                UnityPlayer.UnitySendMessage("JavaMessage", "onPushNotifyCallback", String.valueOf(type));
                GamePushReceiver.cleanNotificationFlag();
                // Removing the extra and storing the intent back means a later getIntent() no
                // longer carries the push type, so it is not forwarded to Unity twice.
                intent.removeExtra("PushType");
                setIntent(intent);
            }
            GamePushReceiver.debugPrint(GamePushReceiver.TAG, "MainActivity:onCreate======>type ="+type);
        }
        GamePushReceiver.AllowGameQuit(false);
        SDKAgent.showInterstitial("home");

        Log.e("MainActivity", "onCreate 5");
    }

    // The leaderboard module is optional and is therefore loaded by reflection
    void InitLeaderboard(Bundle bundle)
    {
        Class<?> c;

        try {
            // Each of the three steps logs its own failure, and the first two return early, so a
            // missing module leaves mLeaderboardObj unset and the game running.
            c = Class.forName("com.drasavia.games.leaderboards.GameLeaderboards");
        } catch (Exception e) {
            Log.e("MainActivity", "Can't found GameLeaderboards cls name!");
            return;
        }
        try {
            mLeaderboardObj = c.newInstance();
        } catch (Exception e) {
            Log.e("MainActivity", "MainActivity:: Can't new instance GameLeaderboards obj msg="+e.getMessage());
            return;
        }

        try {
            // getMethod matches exact public parameter types, so the leaderboard class must
            // declare onCreate(Bundle, Activity); any mismatch raises an exception that is only
            // logged.
            Method onCreate = mLeaderboardObj.getClass().getMethod("onCreate", Bundle.class, Activity.class);
            onCreate.invoke(mLeaderboardObj, bundle, this);
        } catch (Exception e) {
            Log.e("MainActivity", " on init leader board error msg "+e.getMessage() );
        }

        Log.d("MainActivity", "init leader board successed!");
    }

    /**
     * May return null when no leaderboard module was loaded, so callers must check the result.
     */
    public static Object GetLeaderboardsObj()
    {
        Log.d("MainActivity", "GetLeaderboardsObj current obj is " + (mLeaderboardObj == null ? "null" : "not null"));
        return mLeaderboardObj;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onStart()
    {
        super.onStart();
        if(mLeaderboardObj != null){
            try {
                // onStart is looked up with an Activity parameter while onStop takes none; the
                // leaderboard class must keep these exact signatures.
                Method onStart = mLeaderboardObj.getClass().getMethod("onStart", Activity.class);
                onStart.invoke(mLeaderboardObj, this);
            } catch (Exception e) {
                Log.e("MainActivity", "MainActivity:: on start error msg "+e.getMessage() );
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles pushes that reach an already running activity, using the same flow as onCreate.
        if (intent != null) {
            int type = intent.getIntExtra("PushType", -1);
            if (type != -1) {
                UnityPlayer.UnitySendMessage("JavaMessage", "onPushNotifyCallback", String.valueOf(type));
                GamePushReceiver.cleanNotificationFlag();
                intent.removeExtra("PushType");
                setIntent(intent);
            }
            GamePushReceiver.debugPrint(GamePushReceiver.TAG, "MainActivity:onNewIntent======>type ="+type);
        }
    }




    @Override
    protected void onResume() {
        super.onResume();
        SDKAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        SDKAgent.onPause(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if(mLeaderboardObj != null){
            try {
                Method onStop = mLeaderboardObj.getClass().getMethod("onStop");
                onStop.invoke(mLeaderboardObj);
            } catch (Exception e) {
                Log.e("MainActivity", "MainActivity:: on stop error msg "+e.getMessage() );
            }
        }
    }

    @Override
    protected void onDestroy() {
        // SDKAgent is told about the destroy before the superclass tears the activity down.
        SDKAgent.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(mLeaderboardObj != null){
            try {
                // The primitive int.class is needed here; getMethod would not match int parameters
                // if Integer.class were passed.
                Method onActivityResult = mLeaderboardObj.getClass().getMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.invoke(mLeaderboardObj, requestCode, resultCode, data);
            } catch (Exception e) {
                Log.e("MainActivity", "MainActivity:: on stop error msg "+e.getMessage() );
            }
        }
    }
}
