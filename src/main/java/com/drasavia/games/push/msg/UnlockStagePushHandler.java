/*
 * Stores the unlocked stage index and a start time in preferences, and reports whether the wait
 * for the current stage has passed. The wait grows with the stage index. recordTime keeps the
 * cached time in step with the preference, while isOverTime reads the preference directly.
 */
package com.drasavia.games.push.msg;

import android.content.SharedPreferences;

public class UnlockStagePushHandler {
    private static final String TAG = UnlockStagePushHandler.class.getSimpleName();

    public static final String RECORD_UNLOCK_STAGE_TIME_KEY = "recordUnlockStageTimeKey";
    public static final String RECORD_UNLOCK_STAGE_IDX_KEY = "recordUnlockStageIdxKey";

    static private Object mLockObject = new Object();
    /**
     * One minute in ms; isOverTime multiplies it by a minute count.
     */
    static private long mBaseTime = 60000;

    static private long mCurrentRecordTime = -1;

    static long getStageCountdownTime() {
        return mBaseTime;
    }

    static void recordStageIdx(int idx) {
        SharedPreferences pre = GamePushReceiver.getPreferences();
        if (pre == null) return;

        SharedPreferences.Editor editor = pre.edit();
        editor.putInt(RECORD_UNLOCK_STAGE_IDX_KEY, idx);
        editor.commit();
    }

    static int getStageIdx() {
        SharedPreferences pre = GamePushReceiver.getPreferences();
        if (pre == null) {
            // Stage 1 is assumed when nothing is stored, which gives the shortest 30-minute wait.
            return 1;
        }
        return pre.getInt(RECORD_UNLOCK_STAGE_IDX_KEY, 1);
    }


    static void recordTime(boolean reset) {
        SharedPreferences pre = GamePushReceiver.getPreferences();
        if (pre == null) return;

        // A reset stores 0 rather than now. isOverTime then sees a delta equal to the whole epoch
        // time, so the wait counts as over.
        long currentTimeMillis = reset ? 0 : System.currentTimeMillis();
        SharedPreferences.Editor editor = pre.edit();
        editor.putLong(RECORD_UNLOCK_STAGE_TIME_KEY, currentTimeMillis);
        editor.commit();

        mCurrentRecordTime = currentTimeMillis;
    }

    static long getRecordTime() {
        SharedPreferences pre = GamePushReceiver.getPreferences();
        if (pre == null) {
            return 0;
        }
        if (mCurrentRecordTime == -1) {
            mCurrentRecordTime = pre.getLong(RECORD_UNLOCK_STAGE_TIME_KEY, 0);
        }
        return mCurrentRecordTime;
    }

    static boolean isOverTime() {
        SharedPreferences pre = GamePushReceiver.getPreferences();
        if (pre == null) return false;

        // A missing time defaults to now, so the delta is about zero and no wait is over yet.
        long lastTime = pre.getLong(RECORD_UNLOCK_STAGE_TIME_KEY, System.currentTimeMillis());
        long delta = System.currentTimeMillis() - lastTime;
        // Wait 30 minutes for the first stage, 20 more for each later one
        long overTime = getStageCountdownTime() * (30 + ((getStageIdx() - 1) * 20)) - delta;
        return overTime <= 0;
    }

    static void updateUnlockStageStatus() {
        if (GamePushReceiver.GameIsRunning()) {
            return;
        }
    }
}
