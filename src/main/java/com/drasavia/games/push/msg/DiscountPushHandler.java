/*
 * Keeps the discount-push state in the shared preferences from GamePushReceiver.getPreferences():
 * the last push time, the push count, whether the player spends money, the spending level and the
 * countdown start. Each getter returns a default (0, 1 or false) and each setter does nothing when
 * those preferences are null. haveDiscountInfo reads these values to decide whether a discount
 * notification is due. After sending one, GamePushReceiver.notifyUser calls recordPushTimes and
 * recordDiscountPushTime. A first push time must have been stored, as InitDiscountPushTime does,
 * because haveDiscountInfo returns false while it is zero.
 */
package com.drasavia.games.push.msg;

import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * @details -折扣推送处理类，区分消费玩家和普通玩家
 */
public class DiscountPushHandler {

	/* 记录上次折扣推送的时间点 */
	public static final String RECORD_DISCOUNT_PUSH_TIME_KEY = "recordDiscountPushTimeKey";
	/* 用于记录是否为消费用户 */
	public static final String RECORD_IS_CONSUME_PLAYER_KEY = "recordConsumePlayerKey";
	/* 用于记录执行倒计时的时间点 */
	public static final String RECORD_DISCOUNT_TIME_KEY = "recordDiscountTimeKey";
	/**
	 * 用于记录消费用户的消费水平
	 */
	public static final String RECORD_CONSUME_LEVEL_KEY = "recordConsumeLevelKey";
	/**
	 * 用于记录折扣的推送次数
	 */
	public static final String RECORD_PUSH_COUNT_KEY = "recordPushCountKey";

	/* 折扣打折持续时间 */
	private static long mDiscountDurationTime = 12 * 60 * 60 * 1000;

	/**
	 * 用于记录倒计时开始的时间点
	 */
	private static long mCurrentRecordTime = -1;

	/**
	 * 最小推送时间为3天
	 */
	public static final int MIN_PUSH_DAY = 3;

	/**
	 * 最大有效的消费水平
	 */
	public static final int MAX_DISCOUNT_LEVEL = 6;

	/**
	 * 对于不同的消费者来说所对应的推送时间
	 */
	private static int mNormalPlayerPushTime[] = { 7, 14, 28 };

	/*
	 * @brief-获取打折持续时间
	 */
	static long getDiscountDurationTime() {
		// The duration is a fixed 12 hours, returned in milliseconds; nothing in this class
		// changes it.
		return mDiscountDurationTime;
	}

	/*
	 * @brief-记录倒计时时间
	 */
	static void recordDiscountCountDownTime() {
		SharedPreferences preferences = GamePushReceiver.getPreferences();
		if (preferences == null)
			return;
		long recordTime = System.currentTimeMillis();

		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(RECORD_DISCOUNT_TIME_KEY, recordTime);
		editor.commit();

		// Caches the start time so that getRecordTime returns it without reading the preferences
		// again.
		mCurrentRecordTime = recordTime;
	}

	/*
	 * @details-记录推送次数
	 */
	static void recordPushTimes() {
		SharedPreferences preferences = GamePushReceiver.getPreferences();
		if (preferences == null)
			return;

		SharedPreferences.Editor editor = preferences.edit();
		// Reads the count and then writes it back plus one; the count starts from 0 when the key
		// is absent.
		editor.putInt(RECORD_PUSH_COUNT_KEY, getRecordPushTimes() + 1);
		editor.commit();
	}

	/*
	 * @details-获取推送次数
	 */
	static int getRecordPushTimes() {
		SharedPreferences preferences = GamePushReceiver.getPreferences();
		if (preferences == null)
			return 0;

		return preferences.getInt(RECORD_PUSH_COUNT_KEY, 0);
	}

	/*
	 * @brief-设置是否为消费用户
	 */
	static void recordIsConsumePlayer(boolean isMoneyPlayer) {

		SharedPreferences preferences = GamePushReceiver.getPreferences();
		if (preferences == null)
			return;
		GamePushReceiver.debugPrint(GamePushReceiver.TAG,
				"RecordIsMoneyPlayer======>moneyPlayer =" + isMoneyPlayer);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(RECORD_IS_CONSUME_PLAYER_KEY, isMoneyPlayer);
		editor.commit();
	}

	/*
	 * @brief-获取是否为消费者用户
	 */
	static boolean isMoneyPlayer() {
		SharedPreferences preferences = GamePushReceiver.getPreferences();
		if (preferences == null)
			return false;
		return preferences.getBoolean(RECORD_IS_CONSUME_PLAYER_KEY, false);
	}

	public static void InitDiscountPushTime() {
		// Only stores a time when none exists, so repeated calls keep the first value and the
		// first push interval is measured from it.
		if (getDiscountPushTime() == 0)
			recordDiscountPushTime();
	}

	/*
	 * @brief-记录本次推送的时间点
	 */
	static void recordDiscountPushTime() {
		SharedPreferences preferences = GamePushReceiver.getPreferences();
		if (preferences == null)
			return;
		long recordPushDiscountTime = System.currentTimeMillis();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(RECORD_DISCOUNT_PUSH_TIME_KEY, recordPushDiscountTime);
		editor.commit();
	}

	/*
	 * @brief- 获取上次推送服务的时间点
	 */
	static long getDiscountPushTime() {
		SharedPreferences preferences = GamePushReceiver.getPreferences();
		if (preferences == null)
			return 0;
		return preferences.getLong(RECORD_DISCOUNT_PUSH_TIME_KEY, 0);
	}

	/*
	 * @brief-获取消费水平
	 */
	static int getConsumeLevel() {
		SharedPreferences preferences = GamePushReceiver.getPreferences();
		if (preferences == null)
			return 1;
		// Level 1 is the default when no level was ever set.
		return preferences.getInt(RECORD_CONSUME_LEVEL_KEY, 1);
	}

	/*
	 * @details- 用于设置用户的消费等级
	 */
	static void setConsumeLevel(int consumerLevel) {
		SharedPreferences preferences = GamePushReceiver.getPreferences();
		if (preferences == null)
			return;

		// Any exception while writing the level is swallowed, so the debug output below still
		// runs.
		try {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(RECORD_CONSUME_LEVEL_KEY, consumerLevel);
			editor.commit();
		} catch (Exception e) {
		}

		GamePushReceiver.debugPrint(GamePushReceiver.TAG,
				"setConsumeLevel:=================> level =" + consumerLevel);

	}

	/*
	 * @brief-获取倒计时开始的时间点
	 */
	static long getRecordTime() {
		SharedPreferences preferences = GamePushReceiver.getPreferences();
		if (preferences == null)
			return 0;
		// -1 means not loaded yet; after the first read, the cached value is returned until
		// recordDiscountCountDownTime replaces it.
		if (mCurrentRecordTime == -1)
			mCurrentRecordTime = preferences.getLong(RECORD_DISCOUNT_TIME_KEY,
					0);
		return mCurrentRecordTime;
	}

	/*
	 * @details-用于判断当前是否为周末
	 */
	static boolean isWeekend() {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
				|| calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
	}

	/*
	 * @details-随机生成一个区间内的随机数
	 */
	static int randomInRange(int start, int end) {

		int min = Math.min(start, end);// 获得最小值。
		int max = Math.max(start, end);// 获得最大值。
		// Both ends are included: randomInRange(3, 5) returns 3, 4 or 5, because Math.random() * 3
		// lies in [0, 3) and truncates to 0, 1 or 2.
		return min + (int) (Math.random() * (max - min + 1));// 生成一个区间内的随机数。

	}

	/*
	 * @ brief-判断是否出现发包的时间
	 * --消费水平和推送的间隔时间进行比较
	 */
	static boolean haveDiscountInfo() {
		boolean ret = false;

		long currentTime = System.currentTimeMillis();
		long lastPushTime = getDiscountPushTime();

		// With no first push time recorded, no discount is offered.
		if (lastPushTime == 0)
			return ret;

		long elapsedTime = currentTime - lastPushTime;
		int pushCount = getRecordPushTimes();

		if (!isMoneyPlayer()) { // 普通用户的推送时间
			// Non-spending players get at most three discount pushes, the length of
			// mNormalPlayerPushTime. The interval is drawn again on each check as 3 to 5 days, and
			// on a weekend no interval is required.
			if (pushCount < mNormalPlayerPushTime.length) {
				if (elapsedTime >= dayToMillisecond(randomInRange(MIN_PUSH_DAY,
						MIN_PUSH_DAY + 2)) || isWeekend()) {
					ret = true;
				}
			}

		} else { // 消费水平和推送的间隔时间进行比较
			int level = getConsumeLevel();
			// Spending players have no push limit; the interval is 7 minus the level, capped at 3
			// days. Level 1 gives min(6, 3) = 3 days and level 6 gives min(1, 3) = 1 day.
			int intervalDays = Math.min(mNormalPlayerPushTime[0] - level,
					MIN_PUSH_DAY);

			if (elapsedTime >= dayToMillisecond(intervalDays) || isWeekend()) {
				ret = true;
			}
		}

		GamePushReceiver.debugPrint(GamePushReceiver.TAG,
				"haveDiscountInfo:=================> ret =" + ret);
		return ret;
	}

	// 天 -> 毫秒
	static long dayToMillisecond(int day) {
		// The product is computed in int and then widened to long: 3 days gives 3 * 86,400,000 =
		// 259,200,000 ms.
		return day * 24 * 60 * 60 * 1000;
	}
}
