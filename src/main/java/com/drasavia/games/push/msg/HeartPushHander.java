/*
 * Tracks a heart count capped at MAX_HEALTH and decides when to send a full-health notification.
 * The count is stored in the preferences from GamePushReceiver and cached in mCurrentHealth. When
 * a heart is spent from full, consumeHealth records a start time. Later, while the game is not
 * running, updateHeartStatus turns the time elapsed since then into recovered hearts. It first
 * subtracts hearts already credited in the background, which RECORD_ADDED_HEALTH_KEY counts, and
 * passes the rest to addHeartCount. OnPushHealthNotify walks PUSH_INTERVAL_TIME by a stored index
 * so that repeated full-health pushes wait longer each time.
 */
package com.drasavia.games.push.msg;

import android.content.SharedPreferences;
import android.util.Log;

import com.gameone.bubblepandarescue.R;

public class HeartPushHander {

    private static final String TAG = HeartPushHander.class.getSimpleName();
    static final int MAX_HEALTH = 5;
    public static final String RECORD_HEART_KEY = "recordHeartKey";

    public static final String RECORD_HEALTH_TIME_KEY = "recordHealthTimeKey";
    public static final String RECORD_HEALTH_PUSH_TIME_KEY = "recordHealthPushTimeKey";
    public static final String RECORD_HEALTH_PUSH_INDEX_KEY = "recordHealthPushIndexKey";
    /**
     * Counts hearts already credited since the recorded time, so updateHeartStatus does not credit
     * the same elapsed time twice.
     */
    public static final String RECORD_ADDED_HEALTH_KEY = "recordAddedHealthKey";
    public static final String RECORD_BG_ADDED_FULL_HEALTH_KEY = "recordBgAddedHealthKey";

    // Hours to wait before each successive full-health push
    static final int PUSH_INTERVAL_TIME[] = {
            0,
            1 * 8,
            24 * 3,
            24 * 7,
    };

    /**
     * Only setFirstRecordPushTime, setRecordPushIndexTime and setHeartCount write under this lock;
     * the other writers do not take it.
     */
    static private Object mLockObject = new Object();
    static public long mDelayTime = 1800000L;//30min per heart
    static public long mCountdownTime = -1;
    /**
     * Zero means not yet loaded, so a true count of zero makes getHealthCount re-read the
     * preferences on every call.
     */
    static public int mCurrentHealth = 0;

    /**
     * Example: with 3 hearts the result is (5 - 3) * 1800000 = 3600000 ms. A count above the cap
     * is only logged and gives a negative value.
     */
    static long getHealthCountdownTime() {
        int count = getHealthCount();
        if (MAX_HEALTH < count) {
            Log.e(TAG, "getHealthCountdownTime: error! count=" + count);
        }
        return (MAX_HEALTH - count) * mDelayTime;
    }

    static void consumeHealth(int number) {
        // The recovery clock starts only when a heart is spent from full, so elapsed time is
        // measured from that moment.
        if (getHealthCount() == HeartPushHander.MAX_HEALTH && number > 0) {
            recordCurTime();
        }
        int count = getHealthCount() - number;
        SharedPreferences pre = GamePushReceiver.getPreferences();
        if (pre == null) return;

        int backgroundAdded = pre.getInt(RECORD_ADDED_HEALTH_KEY, 0);
        // The background credit drops by one per call whatever number is, e.g. number 2 with a
        // credit of 3 leaves 2.
        if (backgroundAdded > 0) {
            SharedPreferences.Editor editor = pre.edit();
            --backgroundAdded;
            editor.putInt(RECORD_ADDED_HEALTH_KEY, backgroundAdded);
            editor.commit();
        }
        // setHeartCount stores only counts of zero or more, so spending more hearts than are held
        // leaves the stored count as it was.
        setHeartCount(count);
    }

    static long GetRecordTime() {
        SharedPreferences pre = GamePushReceiver.getPreferences();
        // With no preferences or no stored time the current time is returned, so the elapsed time
        // comes out near zero.
        if (pre == null) return System.currentTimeMillis();
        return pre.getLong(RECORD_HEALTH_TIME_KEY, System.currentTimeMillis());
    }

    static void recordCurTime() {
        SharedPreferences pre = GamePushReceiver.getPreferences();
        if (pre == null) return;

        long currentTimeMillis = System.currentTimeMillis();
        SharedPreferences.Editor editor = pre.edit();
        editor.putLong(RECORD_HEALTH_TIME_KEY, currentTimeMillis);
        editor.commit();
    }

    public static boolean isFullHealth() {
        return getHealthCount() >= MAX_HEALTH;
    }

    public static void SetBgFillFullHealth(boolean fillFullHealth) {
        SharedPreferences pre = GamePushReceiver.getPreferences();
        if (pre == null) return;
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean(RECORD_BG_ADDED_FULL_HEALTH_KEY, fillFullHealth);
        editor.commit();
    }

    static boolean isBgFillFullHealth() {
        SharedPreferences pre = GamePushReceiver.getPreferences();
        if (pre == null) return false;
        return pre.getBoolean(RECORD_BG_ADDED_FULL_HEALTH_KEY, false);
    }

    /**
     * Example: count 1 plus 2 gives 3 and raises the background credit by 2. Count 3 plus 4 is
     * clamped to 5, and the credit is reset because the heart count is full.
     */
    static void addHeartCount(int addCount) {
        int count = getHealthCount();
        final int needAdd = count + addCount;
        // Zero or negative additions change nothing, which covers updateHeartStatus finding less
        // than one full period.
        if (addCount <= 0) {
            return;
        }

        final int heartCount = Math.min(needAdd, MAX_HEALTH);
        if (heartCount != count) {
            SharedPreferences pre = GamePushReceiver.getPreferences();
            if (pre == null) return;
            int backgroundAdded = pre.getInt(RECORD_ADDED_HEALTH_KEY, 0) + (heartCount - count);

            // Once full, the credit is cleared because the next spend from full records a new
            // start time.
            if (heartCount == MAX_HEALTH) {
                backgroundAdded = 0;
            }

            SharedPreferences.Editor editor = pre.edit();
            editor.putInt(RECORD_ADDED_HEALTH_KEY, backgroundAdded);
            editor.commit();
        }

        setHeartCount(heartCount);
    }

    static int getHealthCount() {
        SharedPreferences pre = GamePushReceiver.getPreferences();
        if (pre == null) {
            return 0;
        }

        if (mCurrentHealth == 0) {
            mCurrentHealth = pre.getInt(RECORD_HEART_KEY, MAX_HEALTH);
        }
        return mCurrentHealth;
    }


    static long getFirstRecordPushTime() {
        SharedPreferences pre = GamePushReceiver.getPreferences();
        if (pre == null) {
            return 0;
        }
        return pre.getLong(RECORD_HEALTH_PUSH_TIME_KEY, 0);
    }

    static void setFirstRecordPushTime(long time) {
        SharedPreferences pre = GamePushReceiver.getPreferences();
        if (pre == null) return;
        SharedPreferences.Editor editor = pre.edit();
        synchronized (mLockObject) {
            editor.putLong(RECORD_HEALTH_PUSH_TIME_KEY, time);
            editor.commit();
        }
    }

    static int getRecordPushIndexTime() {
        SharedPreferences pre = GamePushReceiver.getPreferences();
        if (pre == null) {
            return 0;
        }

        return pre.getInt(RECORD_HEALTH_PUSH_INDEX_KEY, 0);

    }

    static void setRecordPushIndexTime(int idx) {
        SharedPreferences pre = GamePushReceiver.getPreferences();
        if (pre == null) return;
        SharedPreferences.Editor editor = pre.edit();
        synchronized (mLockObject) {
            editor.putInt(RECORD_HEALTH_PUSH_INDEX_KEY, idx);
            editor.commit();
        }

    }

    static void setHeartCount(int count) {
        SharedPreferences pre = GamePushReceiver.getPreferences();
        if (pre == null) return;
        // Values already equal to the cached count are skipped; larger ones are clamped to
        // MAX_HEALTH before being written to both preferences and cache.
        if (count >= 0 && getHealthCount() != count) {
            count = Math.min(count, MAX_HEALTH);

            SharedPreferences.Editor editor = pre.edit();
            synchronized (mLockObject) {
                editor.putInt(RECORD_HEART_KEY, count);
                editor.commit();
                mCurrentHealth = count;
            }
        }
    }

    /**
     * With no recorded first push time, this notifies at once without moving the index. Otherwise
     * a stored index of 0 becomes 1, which needs 8 * 3600000 = 28800000 ms. Index 3 stays at 3,
     * which needs 168 hours. The index is saved only when the push is sent.
     */
    static void OnPushHealthNotify() {
        SharedPreferences pre = GamePushReceiver.getPreferences();
        if (pre == null) return;

        long firstTimeMs = getFirstRecordPushTime();

        if (firstTimeMs != 0) {

            int index = pre.getInt(RECORD_HEALTH_PUSH_INDEX_KEY, 0) + 1;

            if (index > PUSH_INTERVAL_TIME.length - 1) {
                index = PUSH_INTERVAL_TIME.length - 1;

            }

            long needWaitMs = PUSH_INTERVAL_TIME[index] * 60 * 60 * 1000;
            // Time is measured from the stored first push time, which this method never changes.
            long fromLastPushTime = System.currentTimeMillis() - firstTimeMs;
            if (fromLastPushTime >= needWaitMs) {
                GamePushReceiver.notifyUser(GamePushReceiver.getContext(), R.string.push_full_health_txt, GamePushReceiver.PushType.HEALTH);
                setRecordPushIndexTime(index);
            }
        } else {
            GamePushReceiver.notifyUser(GamePushReceiver.getContext(), R.string.push_full_health_txt, GamePushReceiver.PushType.HEALTH);
        }
    }

    static void OnHealthRecover(int recoveredCount) {
        addHeartCount(recoveredCount);
    }

    /**
     * Example: the time was recorded 95 min ago with a credit of 1, so 95 - 30 = 65 min gives 2
     * hearts. A count of 2 rises to 4 and the credit becomes 3. Later, at 125 min, 125 - 90 = 35
     * min gives 1 more heart, which fills health and sets the background-fill flag.
     */
    static void updateHeartStatus() {
        if (GamePushReceiver.GameIsRunning()) {
            return;
        }

        SharedPreferences pre = GamePushReceiver.getPreferences();
        if (pre == null) return;

        // The stored value is read here, not mCurrentHealth, so the cache does not decide this
        // check.
        int count = pre.getInt(RECORD_HEART_KEY, MAX_HEALTH);
        int backgroundAdded = pre.getInt(RECORD_ADDED_HEALTH_KEY, 0);
        if (count >= MAX_HEALTH) {
            return;
        }
        long delta = System.currentTimeMillis() - GetRecordTime();
        delta -= (backgroundAdded * mDelayTime);
        int recoveredCount = (int) (delta / HeartPushHander.mDelayTime);
        HeartPushHander.SetBgFillFullHealth(count + recoveredCount >= MAX_HEALTH);
        HeartPushHander.OnHealthRecover(recoveredCount);
    }
}
