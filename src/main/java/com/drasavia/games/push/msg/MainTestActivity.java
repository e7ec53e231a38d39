/*
 * Unity activity that, on creation, broadcasts ACTION_MYSELF_HALFHOUR. It then forwards any
 * "PushType" extra from the launching intent, as a string, to the JavaMessage object's
 * onPushNotifyCallback in Unity.
 */
package com.drasavia.games.push.msg;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainTestActivity extends UnityPlayerActivity {
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        sendBroadcast(new Intent(GamePushReceiver.ACTION_MYSELF_HALFHOUR));
        //在这里处理Intent
        if (intent!=null)
        {
            int pushType = intent.getIntExtra("PushType", -1);
            // -1 is the default when the intent carries no push type, and in that case nothing is
            // sent to Unity.
            if (pushType != -1) {
                UnityPlayer.UnitySendMessage("JavaMessage", "onPushNotifyCallback", String.valueOf(pushType));
                Log.d("JavaMessage", "onPushNotifyCallback:===============>" + pushType);
            }
        }
    }

}
