/*
 * Stores when the lucky roll was last recorded and reports whether mDelayTime has passed since
 * then. recordTime writes both the preference and the cached copy, and getRecordTime loads that
 * copy lazily. isOverTime reads the preference directly.
 */
package com.drasavia.games.push.msg;

import android.content.SharedPreferences;

public class LuckRollPushHandler {
    private static final String TAG = LuckRollPushHandler.class.getSimpleName();

    public static final String RECORD_LUCKYROLL_TIME_KEY = "recordLuckyRollTimeKey";

    static private Object mLockObject = new Object();
    /**
     * 72000000 ms is 20 hours.
     */
    static private long mDelayTime = 72000000L;

    /**
     * -1 means not yet loaded; getRecordTime fills it from the preferences on first use.
     */
    static private long mCurrentRecordTime = -1;

    static long getLuckyRollCountdownTime() {
        return mDelayTime;
    }

    static void recordTime() {
        SharedPreferences pre = GamePushReceiver.getPreferences();
        if (pre == null) return;

        long currentTimeMillis = System.currentTimeMillis();
        SharedPreferences.Editor editor = pre.edit();
        editor.putLong(RECORD_LUCKYROLL_TIME_KEY, currentTimeMillis);
        editor.commit();

        mCurrentRecordTime = currentTimeMillis;
    }

    static long getRecordTime() {
        SharedPreferences pre = GamePushReceiver.getPreferences();
        if (pre == null) {
            return 0;
        }
        if (mCurrentRecordTime == -1) {
            mCurrentRecordTime = pre.getLong(RECORD_LUCKYROLL_TIME_KEY, 0);
        }
        return mCurrentRecordTime;
    }

    static boolean isOverTime() {
        SharedPreferences pre = GamePushReceiver.getPreferences();
        if (pre == null) return false;

        // With no stored time the default is now, so the delta is about zero and this returns
        // false until recordTime has run.
        long lastTime = pre.getLong(RECORD_LUCKYROLL_TIME_KEY, System.currentTimeMillis());
        long delta = System.currentTimeMillis() - lastTime;
        long overTime = mDelayTime - delta;
        return overTime <= 0;
    }

    static void updateLuckyRollStatus() {
        if (GamePushReceiver.GameIsRunning()) {
            return;
        }
    }
}
