/*
 * Tests the push receiver under Robolectric by sending it broadcasts and then reading back the
 * posted notifications, the scheduled alarms and the stored preferences. Before each test the
 * receiver's static context, preferences and heart count are reset, and the game is launched and
 * closed at a local time of 20:00. Time passing is simulated by moving every stored nonzero long
 * in the receiver's preferences into the past, while the receiver keeps reading the real clock.
 * Helpers read the last posted notification, its text and the PushType extra of the intent it
 * opens.
 */
package com.drasavia.games.push.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.drasavia.main.lib.MainActivity;
import com.drasavia.main.lib.MainActivityTest;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class GamePushReceiverTest {
    static final long MINUTE = 60 * 1000L;
    static final long HOUR = 60 * MINUTE;
    static final long DAY = 24 * HOUR;

    Application app;
    TimeZone savedZone;

    @Before
    public void closedGame() {
        app = RuntimeEnvironment.getApplication();
        // The push state is static, as in one process; each test starts a new one.
        GamePushReceiver.mContext = null;
        GamePushReceiver.mSharedPreferences = null;
        HeartPushHander.mCurrentHealth = 0;
        savedZone = TimeZone.getDefault();
        // Local 20:00 lies within the hours when pushes are posted;
        // nothingIsPushedOutsideTheHoursOrWhileTheGameRuns shows that 03:00 does not.
        localHour(20);
        // The game ran, so its scripts could call the push state, and was then closed.
        Robolectric.buildActivity(MainActivity.class).setup();
        // After setup the activity is UnityPlayer.currentActivity, as MainActivityTest asserts;
        // clearing it makes the receiver treat the game as closed, and a test that sets up another
        // activity without clearing it sees no pushes.
        UnityPlayer.currentActivity = null;
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /** Picks the default time zone so that the device clock reads this hour now. */
    static void localHour(int hour) {
        // Only the hour is matched: the zone is a whole-hour offset from UTC, so the minutes stay
        // as UTC's.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Moves the difference into -12..+11 so the zone name is valid; UTC 14h and a wanted 20
        // give floorMod(18, 24) - 12 = 6, so GMT+06:00, while UTC 20h and a wanted 3 give
        // floorMod(-5, 24) - 12 = 7, and 20 + 7 wraps to 3.
        int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
        // %+03d always writes a sign and two digits, giving names such as GMT+06:00 or GMT-05:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Receivers run on the main looper, so idling it gets the broadcast handled before the
        // caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Notification posted() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The most recent notification, or null when none was posted.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    static int pushType(Notification notification) {
        // The PushType extra of the intent the notification opens, or -1 when that intent has
        // none.
        return shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("PushType", -1);
    }

    /** Lets time pass for the push state: every recorded time moves that far into the past. */
    static void advance(long ms) {
        SharedPreferences preferences = GamePushReceiver.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // Zero is left alone because it marks a time that is not recorded, as
            // CleanPushRecordTime shows; int values such as the heart count are not times and stay
            // put. A time stamped at T becomes T - ms, so the receiver sees ms more elapsed.
            if (entry.getValue() instanceof Long && (Long) entry.getValue() != 0) {
                editor.putLong(entry.getKey(), (Long) entry.getValue() - ms);
            }
        }
        // commit writes at once, so the broadcast that follows reads the shifted times.
        editor.commit();
    }

    static void assertNow(long before, long recorded) {
        // Holds when the time was stamped between the caller's reading of the clock and now.
        assertTrue(recorded >= before && recorded <= System.currentTimeMillis());
    }

    boolean cleared() {
        // False until something stores the key, such as the delete intent of a posted
        // notification.
        return GamePushReceiver.getPreferences().getBoolean(GamePushReceiver.NOTIFICATION_CLEARED_KEY, false);
    }

    @Test
    public void halfHourWakePushesUnlockStageAndSetsTheAlarmOnce() {
        GamePushReceiver.SetStageIdx(2);
        GamePushReceiver.StartCountdown(3);
        // At 49 minutes after the countdown starts, the half-hour wake posts nothing, but it does
        // schedule the repeating alarm that is checked below.
        advance(49 * MINUTE);
        broadcast(GamePushReceiver.ACTION_MYSELF_HALFHOUR);
        assertNull(posted());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm repeats every 30 minutes and fires the same half-hour action that woke the
        // receiver.
        assertEquals(30 * MINUTE, alarm.getIntervalMs());
        assertEquals(GamePushReceiver.ACTION_MYSELF_HALFHOUR, shadowOf(alarm.operation).getSavedIntent().getAction());

        advance(MINUTE);
        // At 50 minutes the stage push is posted with type 3 and opens MainActivity.
        broadcast(GamePushReceiver.ACTION_MYSELF_HALFHOUR);
        Notification notification = posted();
        assertEquals("A new stage is unlocked. Come and play!", text(notification));
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(3, pushType(notification));
        // Handling the wake again keeps a single alarm with its first trigger time, rather than
        // adding a second alarm or moving the first.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(alarm.getTriggerAtMs(), alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // A reboot clears the alarms; the boot broadcast sets the alarm again.
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        broadcast(GamePushReceiver.ACTION_BOOT_COMPLETED);
        // Exactly one alarm exists after the boot broadcast, so the boot path schedules that same
        // alarm again.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void networkChangePushesTheLuckyRollAfterTwentyHours() {
        GamePushReceiver.StartCountdown(1);
        // At one minute short of 20 hours, the type-1 countdown length in
        // countdownsAndRecordTimes, nothing is posted; at 20 hours the network change posts the
        // lucky roll with type 1.
        advance(20 * HOUR - MINUTE);
        broadcast(GamePushReceiver.ACTION_NETWORK_CHANGE);
        assertNull(posted());

        advance(MINUTE);
        broadcast(GamePushReceiver.ACTION_NETWORK_CHANGE);
        assertEquals("Your free lucky roll is ready. Spin it now!", text(posted()));
        assertEquals(1, pushType(posted()));
    }

    @Test
    public void heartsRegenerateInTheBackgroundThenTheFullHealthPush() {
        GamePushReceiver.SetHealthCount(5);
        GamePushReceiver.ConsumeHealth(3);
        // Five hearts less three leaves two; the wake at 60 minutes credits one heart per 30
        // minutes, giving four, and with the hearts not yet full there is no push.
        advance(60 * MINUTE);
        broadcast(GamePushReceiver.ACTION_MYSELF_HALFHOUR);
        assertEquals(4, GamePushReceiver.GetHealthCount());
        assertNull(posted());
        // Both hearts credited above are taken off the elapsed time.
        advance(29 * MINUTE);
        broadcast(GamePushReceiver.ACTION_MYSELF_HALFHOUR);
        assertEquals(4, GamePushReceiver.GetHealthCount());

        // This is the 30th minute since the last credit, so it brings the fifth heart; the
        // full-health push goes out with type 0 and the heart push time is stamped at that moment.
        advance(MINUTE);
        long before = System.currentTimeMillis();
        broadcast(GamePushReceiver.ACTION_MYSELF_HALFHOUR);
        assertEquals(5, GamePushReceiver.GetHealthCount());
        assertEquals("Your hearts are full again. Come back and play!", text(posted()));
        assertEquals(0, pushType(posted()));
        assertNow(before, HeartPushHander.getFirstRecordPushTime());
    }

    @Test
    public void discountPushForOrdinaryPlayersAtMostThreeTimes() {
        DiscountPushHandler.InitDiscountPushTime();
        for (int push = 1; push <= 3; push++) {
            // Each round lets five days pass, after which a discount is on offer and the wake
            // posts it; the count of pushes rises by one each time.
            advance(5 * DAY);
            assertTrue(GamePushReceiver.HaveDiscountInfo());
            broadcast(GamePushReceiver.ACTION_MYSELF_HALFHOUR);
            assertEquals("A special discount is waiting for you. Don't miss it!", text(posted()));
            assertEquals(push, DiscountPushHandler.getRecordPushTimes());
        }
        // After three pushes and 30 more days, no discount is on offer any more.
        advance(30 * DAY);
        assertFalse(GamePushReceiver.HaveDiscountInfo());
    }

    @Test
    public void discountPushForPayingPlayersByConsumeLevel() {
        // A paying player at consume level 5 gets the discount after two days rather than five,
        // with push type 2, and the push time is stamped anew.
        GamePushReceiver.RecordIsMoneyPlayer(true);
        GamePushReceiver.SetConsumeLevel(5);
        assertEquals(5, GamePushReceiver.GetConsumeLevel());
        DiscountPushHandler.InitDiscountPushTime();
        advance(2 * DAY);
        long before = System.currentTimeMillis();
        broadcast(GamePushReceiver.ACTION_MYSELF_HALFHOUR);
        assertEquals("A special discount is waiting for you. Don't miss it!", text(posted()));
        assertEquals(2, pushType(posted()));
        assertNow(before, DiscountPushHandler.getDiscountPushTime());
    }

    @Test
    public void swipingTheNotificationAwayRecordsItCleared() throws Exception {
        // A zero record time for type 3 makes the stage push due at once, so the first wake posts
        // it.
        GamePushReceiver.CleanPushRecordTime(3);
        broadcast(GamePushReceiver.ACTION_MYSELF_HALFHOUR);
        assertFalse(cleared());

        // Swiping sends the notification's delete intent; idling runs its receiver, which stores
        // the cleared flag.
        posted().deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cleared());
    }

    @Test
    public void openingThePushTellsUnityAndCleansTheFlag() {
        GamePushReceiver.CleanPushRecordTime(3);
        broadcast(GamePushReceiver.ACTION_MYSELF_HALFHOUR);
        // The intent that the notification would open, carrying PushType 3.
        Intent open = shadowOf(posted().contentIntent).getSavedIntent();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, open).setup();
        // Started with that intent, MainActivity tells Unity the push type, sets the cleared flag
        // and removes the extra from its own intent, so one push never sends the callback twice.
        assertTrue(unityGot("JavaMessage.onPushNotifyCallback(3)"));
        assertTrue(cleared());
        assertFalse(controller.get().getIntent().hasExtra("PushType"));

        // Keeps the checks that follow to messages logged after this point.
        ShadowLog.clear();
        // A push opened while the activity already runs arrives through newIntent and is handled
        // the same way.
        controller.newIntent(new Intent(open).putExtra("PushType", 1));
        assertTrue(unityGot("JavaMessage.onPushNotifyCallback(1)"));
        assertFalse(controller.get().getIntent().hasExtra("PushType"));

        ShadowLog.clear();
        // MainTestActivity also forwards the push type when it is created with one.
        Robolectric.buildActivity(MainTestActivity.class, new Intent(open).putExtra("PushType", 2)).setup();
        assertTrue(unityGot("JavaMessage.onPushNotifyCallback(2)"));
    }

    static boolean unityGot(String message) {
        // Messages sent to Unity are read back from the log under UnityPlayer.TAG.
        return MainActivityTest.logs(UnityPlayer.TAG).contains(message);
    }

    @Test
    public void nothingIsPushedOutsideTheHoursOrWhileTheGameRuns() {
        GamePushReceiver.CleanPushRecordTime(3);
        GamePushReceiver.StartCountdown(1);
        advance(20 * HOUR);
        // At local 03:00 both the stage push and the lucky roll are due, yet neither broadcast
        // posts anything.
        localHour(3);
        broadcast(GamePushReceiver.ACTION_MYSELF_HALFHOUR);
        broadcast(GamePushReceiver.ACTION_NETWORK_CHANGE);
        assertNull(posted());

        localHour(20);
        // Setting up MainActivity without clearing UnityPlayer.currentActivity leaves the game
        // running, which also holds pushes back; the wake still keeps exactly one alarm.
        Robolectric.buildActivity(MainActivity.class).setup();
        broadcast(GamePushReceiver.ACTION_MYSELF_HALFHOUR);
        broadcast(GamePushReceiver.ACTION_NETWORK_CHANGE);
        assertNull(posted());
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void heartRules() {
        GamePushReceiver.SetHealthCount(5);
        // With full hearts there is nothing to count down.
        assertEquals(0, GamePushReceiver.GetCountdownTime(0));
        long before = System.currentTimeMillis();
        // Taking the first heart stamps the start of regeneration.
        GamePushReceiver.ConsumeHealth(1);
        assertNow(before, GamePushReceiver.GetRecordTime(0));
        advance(10 * MINUTE);
        long start = GamePushReceiver.GetRecordTime(0);
        // A later heart taken while the count is already running keeps the earlier start.
        GamePushReceiver.ConsumeHealth(1);
        assertEquals(start, GamePushReceiver.GetRecordTime(0));
        assertEquals(3, GamePushReceiver.GetHealthCount());
        // Two missing hearts at 30 minutes each give 60 minutes; the 10 minutes that have passed
        // do not reduce it.
        assertEquals(2 * 30 * MINUTE, GamePushReceiver.GetCountdownTime(0));

        // Asking for four hearts when only three remain changes nothing.
        GamePushReceiver.ConsumeHealth(4);
        assertEquals(3, GamePushReceiver.GetHealthCount());
        // Adding four to three stops at the maximum of five.
        GamePushReceiver.AddHealth(4);
        assertEquals(5, GamePushReceiver.GetHealthCount());
    }

    @Test
    public void countdownsAndRecordTimes() {
        // Before any countdown starts, the lengths for types 1 to 3 are 20 hours, 12 hours and one
        // minute.
        assertEquals(20 * HOUR, GamePushReceiver.GetCountdownTime(1));
        assertEquals(12 * HOUR, GamePushReceiver.GetCountdownTime(2));
        assertEquals(MINUTE, GamePushReceiver.GetCountdownTime(3));

        long now = System.currentTimeMillis();
        for (int type = 1; type <= 3; type++) {
            GamePushReceiver.StartCountdown(type);
            assertNow(now, GamePushReceiver.GetRecordTime(type));
        }
        // Cleaning sets the type's record time to zero, the value that advance leaves alone.
        GamePushReceiver.CleanPushRecordTime(3);
        assertEquals(0, GamePushReceiver.GetRecordTime(3));

        HeartPushHander.setFirstRecordPushTime(now);
        HeartPushHander.setRecordPushIndexTime(2);
        // Both heart push records go back to zero.
        GamePushReceiver.CleanHealthPushRecordTime();
        assertEquals(0, HeartPushHander.getFirstRecordPushTime());
        assertEquals(0, HeartPushHander.getRecordPushIndexTime());
    }
}
