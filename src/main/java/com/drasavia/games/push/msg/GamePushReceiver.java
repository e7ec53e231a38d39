/*
 * A broadcast receiver that shows local game notifications, plus static entry points the game
 * calls to read and set push state. repeatTask sets a repeating half-hour alarm once, and sets it
 * again after boot. When the alarm fires and the game is not in the foreground, each push type is
 * checked against its hour window (isUserFreeTime) and its handler's condition. notifyUser then
 * shows one notification with id 1 and records the push. A network change triggers the lucky-roll
 * check, and swiping the notification away sets a cleared flag. mContext and mSharedPreferences
 * are static, shared with the handler classes, and filled lazily from the last received context or
 * the current Unity activity.
 */
package com.drasavia.games.push.msg;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.facebook.R;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * @Description-游戏推送处理类
 */
public class GamePushReceiver extends BroadcastReceiver {

	////////////////////////////////////////////////////////////////////////////////////////
	//// 推送类型

	enum PushType {

		/**
		 * Ordinals index PUSH_MESSAGE and are the int values the game passes to GetCountdownTime,
		 * GetRecordTime, StartCountdown and CleanPushRecordTime, so the order must match both.
		 */
		HEALTH,	// 心跳推送
		LUCKY_ROLL,	// 抽奖系统推送
		DISCOUNT,	// 折扣推送
		UNLOCK_STAGE // 解锁关卡推送
	}

	//////////////////////////////////////////////////////////////////
	static final boolean mDebug = false;

	/**
	 * Indexed by PushType ordinal; each entry names the string resource shown as the
	 * notification text.
	 */
	public static final String[] PUSH_MESSAGE = {
		"push_full_health_txt",
		"push_lucky_roll_txt",
		"push_discount_txt",
		"push_play_txt"
	};
	
	
	/**
	 * Name of the private preferences file that holds all push state, including the keys used by
	 * the handler classes.
	 */
	public static final String GAME_PUSH_FILE = "gamePushFile"; // file
	/**
	 * Preference key that stays true once the repeating alarm has been set, until a boot broadcast
	 * resets it.
	 */
	public static final String ALARM_TIME_START = "AlarmTimeStarted"; // 闹钟是否启动
	public static final String TAG = "GamePushReceiver";

	public static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED"; // 开机启动
	public static final String ACTION_NETWORK_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";// 网络自动唤醒
	public static final String ACTION_MYSELF_HALFHOUR = "com.drasavia.gamepush.halfHour"; // 半个小时唤醒

	/**
	 * In minutes; used both as the delay before the first alarm and as the repeat interval.
	 */
	public static final int DELAY_TIME = 30; // 延时，三十分钟做唤醒服务
	
	/**
	 * Replaced on every broadcast; when still null, getContext fills it from
	 * UnityPlayer.currentActivity.
	 */
	public static Context mContext;
	
	/**
	 * Read and written only through AllowGameQuit and IsAllowGameQuit.
	 */
	static private boolean mAllowShowExitDialog = true;	// 是否允许显示退出对话框
	static Context getContext() {
		if(mContext == null)
			mContext = UnityPlayer.currentActivity;
		return mContext;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		String action = intent.getAction();
		// Loads mSharedPreferences before the branches below use the field directly.
		getPreferences();
		if(ACTION_MYSELF_HALFHOUR.equals(action)) {
			// Unlock stage, health and discount are checked in that order. Each can notify, and
			// since all use id 1, a later notification replaces an earlier one from the same
			// alarm.
			if (!GameIsRunning()) {
				if(isUserFreeTime(PushType.UNLOCK_STAGE) && UnlockStagePushHandler.isOverTime()) {
					notifyUser(getContext(), 0, PushType.UNLOCK_STAGE);
				}
				// Brings the heart status up to date before the full-health condition is checked.
				HeartPushHander.updateHeartStatus();
				if(isUserFreeTime(PushType.HEALTH) && HeartPushHander.isBgFillFullHealth()) {
					HeartPushHander.OnPushHealthNotify();
				}
				if(isUserFreeTime(PushType.DISCOUNT) && haveDiscountInfo()) {
					notifyUser(getContext(), 0, PushType.DISCOUNT);
				}
			}
			// Runs whether or not the game is in the foreground; returns at once after the first
			// run because ALARM_TIME_START stays true until a reboot.
			repeatTask();
		} else if (ACTION_BOOT_COMPLETED.equals(action)) {
			// A reboot clears every alarm, so the half-hour alarm is set again.
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putBoolean(ALARM_TIME_START, false);
			editor.commit();
			repeatTask();
		} else if (ACTION_NETWORK_CHANGE.equals(action) && !GameIsRunning()) {
			if(isUserFreeTime(PushType.LUCKY_ROLL) && LuckRollPushHandler.isOverTime()){
				notifyUser(getContext(), 0, PushType.LUCKY_ROLL);
			}
		}else if(DELETE_NOTIFICATION_ACTION.equals(action)) {
			// Writes only when the flag is not already set, which avoids a needless commit.
			if(!mSharedPreferences.getBoolean(NOTIFICATION_CLEARED_KEY, false)){
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putBoolean(NOTIFICATION_CLEARED_KEY, true);
				
				editor.commit();
			}
			debugPrint(TAG, "pushNotify:: notify is cleared===>");
		}
		
	}
	
	public static void AllowGameQuit(boolean enabled){
		mAllowShowExitDialog = enabled;
	}
	
	public static boolean IsAllowGameQuit(){
		return mAllowShowExitDialog;
	}
	
	/**
	 * Calling getContext and getPreferences first lets the game call this before any broadcast has
	 * set the preferences.
	 */
	public static void cleanNotificationFlag(){
		getContext();
		getPreferences();
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(NOTIFICATION_CLEARED_KEY, true);
		editor.commit();
	}

	/*
	 * @param-myContext -发送通知所用的Context
	 * 
	 * @param-msgType -推送类型
	 */
	static void notifyUser(Context myContext, int duration, PushType msgType) {
		Class<?> activityClass = null;
		// The activity to open is looked up by name at run time; if the class is missing, nothing
		// is shown and no push is recorded.
		String appClsStr = "com.drasavia.main.lib.MainActivity";
		
		try {

			activityClass = Class.forName(appClsStr);

		} catch (Exception e) {
			Log.e(TAG,
					"GamePushReceiver:: Can't found " + appClsStr
							+ " cls name!");
			return;
		}

		NotificationManager nm = (NotificationManager) myContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(myContext, activityClass);
		// Passes the push type ordinal so the opened activity can tell which push launched it.
		intent.putExtra("PushType", msgType.ordinal());
		
		PendingIntent pIntent = PendingIntent.getActivity(myContext, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Swiping the notification away broadcasts DELETE_NOTIFICATION_ACTION back to this receiver.
		PendingIntent deleteIntent = PendingIntent.getBroadcast(myContext, 0,
				new Intent(DELETE_NOTIFICATION_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = null;
		// Used as the small icon only when the package has no app_icon drawable.
		int iconResourceId = R.attr.actionBarDivider;

		// 图标
		Resources myResources = myContext.getResources();

		// 图标id
		int resourceId = myResources.getIdentifier("app_icon",
				"drawable", myContext.getPackageName());

		if (resourceId != 0)
			iconResourceId = resourceId;

		// 图标bitmap
		Bitmap bitmap = null;
		if (resourceId != 0) {

			bitmap = BitmapFactory.decodeResource(
					myResources, resourceId);
		}

		// The package must define app_name and the PUSH_MESSAGE strings; getIdentifier returns 0
		// otherwise and getString throws.
		String contentTitle = myContext.getString(myResources.getIdentifier("app_name", "string", myContext.getPackageName()));
		String contentText = myContext.getString(myResources.getIdentifier(PUSH_MESSAGE[msgType.ordinal()], "string", myContext.getPackageName()));

		// API 16 (Android 4.1) and later use Notification.Builder; older versions use the
		// Notification constructor and setLatestEventInfo.
		if (Build.VERSION.SDK_INT >= 16) {

			/* 版本高于4.1 */

			Notification.Builder notificationBuilder = new Notification.Builder(
					myContext);

			notificationBuilder.setSmallIcon(iconResourceId);

			if (bitmap != null) {

				notificationBuilder.setLargeIcon(bitmap);
			}

			notificationBuilder.setContentTitle(contentTitle);
			notificationBuilder.setContentText(contentText);

			notificationBuilder.setContentIntent(pIntent);
			notificationBuilder.setDeleteIntent(deleteIntent);
			notificationBuilder.setDefaults(Notification.DEFAULT_SOUND
					| Notification.DEFAULT_LIGHTS);// 声音，灯光
			notificationBuilder.setAutoCancel(true);

			notificationBuilder.setNumber(1);

			notification = notificationBuilder.build();

		} else {

			/* 版本低于4.1 */

			notification = new Notification(iconResourceId, contentTitle,
					System.currentTimeMillis());

			notification.defaults |= Notification.DEFAULT_SOUND;

			notification.flags = Notification.FLAG_AUTO_CANCEL;

			notification.contentIntent = pIntent;
			notification.deleteIntent = deleteIntent;

			if (bitmap != null) {

				notification.largeIcon = bitmap;
			}

			notification.setLatestEventInfo(myContext, contentTitle,
					contentText, pIntent);// 题目，内容
		}
		
		
		// 发出通知, id=1
		nm.notify(1, notification);
		
		// Each new notification resets the cleared flag to false. The delete broadcast or
		// cleanNotificationFlag sets it back to true.
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(NOTIFICATION_CLEARED_KEY, false);
		editor.commit();
		
		
		// The health push stores its time. The discount push raises the count and stores the time
		// that haveDiscountInfo measures the next interval from.
		if(msgType == PushType.HEALTH){
			HeartPushHander.setFirstRecordPushTime(System.currentTimeMillis());
		} else if (msgType == PushType.DISCOUNT) {
			DiscountPushHandler.recordPushTimes();
			DiscountPushHandler.recordDiscountPushTime();
		}

		debugPrint(TAG, "pushNotify::notifyUser===>to send");
	}

	
	public static void CleanHealthPushRecordTime(){
		HeartPushHander.setFirstRecordPushTime(0);
		HeartPushHander.setRecordPushIndexTime(0);
	}
	
	
	public static void CleanPushRecordTime(int iPushType){
		// PushType.values()[i] throws ArrayIndexOutOfBoundsException for an index outside 0 to 3;
		// only UNLOCK_STAGE resets anything here.
		PushType pushType = PushType.values()[iPushType];
		if(pushType == PushType.UNLOCK_STAGE){
			Log.d(TAG, "clean push record time call android!");
			UnlockStagePushHandler.recordTime(true);
		}
	}

	public boolean haveDiscountInfo() {
		return DiscountPushHandler.haveDiscountInfo();
	}

	/**
	 * 启动每半小时重复一次的唤醒闹钟（只启动一次）
	 */
	void repeatTask() {
		// Uses the context stored by onReceive, so this must run inside a broadcast.
		Context myContext = mContext;
		if(mSharedPreferences.getBoolean(ALARM_TIME_START, false)){
			return;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, DELAY_TIME);

		Intent intent = new Intent(ACTION_MYSELF_HALFHOUR);

		AlarmManager am = (AlarmManager) myContext
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent sender = PendingIntent.getBroadcast(myContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC_WAKEUP wakes the device. The alarm first fires 30 minutes from now and then every
		// 1,800,000 ms.
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				DELAY_TIME * 60 * 1000L, sender);
		
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(ALARM_TIME_START, true);
		editor.commit();
	}
	
	
	static final String DELETE_NOTIFICATION_ACTION = "com.drasavia.gamepush.DELETE_NOTIFICATION_ACTION";
	static final String NOTIFICATION_CLEARED_KEY = "NotificationCleared";

	////////////////////////////////////////////////////////////////////////////////
	boolean isUserFreeTime( PushType pushType) {
		Calendar calendar = Calendar.getInstance();
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);// 系统目前小时
		// HOUR_OF_DAY is the local hour, 0 to 23. Lucky roll is allowed in hours 12 to 14 and 18
		// to 22, so 14:59 counts and 15:00 does not. Discount uses the same hours plus all of a
		// weekend. Health and unlock stage are allowed from hour 8 to hour 23.
		switch (pushType) {
		
		case LUCKY_ROLL: {

			if ((currentHour >= 12 && currentHour <= 14)
					|| (currentHour >= 18 && currentHour <= 22)) {
				return true;
			}
		}
			break;
			
		case DISCOUNT:
		{
			// 判断是否是周末
			boolean isWeekend = DiscountPushHandler.isWeekend();
			
			if ((currentHour >= 12 && currentHour <= 14)
					|| (currentHour >= 18 && currentHour <= 22)
					|| isWeekend) {
				return true;
			}
			
			
		}
		break;
		case HEALTH:
			case UNLOCK_STAGE:{
			if ((currentHour > 7 && currentHour < 24)) {
				return true;
			}
		}
			break;
		default:
			break;
		}

		return false;
	}

	static boolean GameIsKilled() {

		// A null current Unity activity is taken to mean the game is not running.
		return UnityPlayer.currentActivity == null;
	}

	static boolean GameIsRunning() {

		if (GameIsKilled()) {

			debugPrint(TAG, "game is Killed!");
			return false;
		}

		ActivityManager activityManager = (ActivityManager) mContext
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();

		if (appProcesses == null || appProcesses.size() == 0) {
			debugPrint(TAG, "game lose running app process!");
			return false;
		}

		Iterator<ActivityManager.RunningAppProcessInfo> iterator = appProcesses
				.iterator();

		while (iterator.hasNext()) {
			ActivityManager.RunningAppProcessInfo appProcess = iterator.next();

			// The game counts as running only when a foreground process is named after the Unity
			// activity's package.
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

				if (appProcess.processName
						.equals(UnityPlayer.currentActivity.getPackageName())) {

					return true;
				}

			}
		}
		debugPrint(TAG, "game name not found in  running app process!");

		return false;
	}

	public static SharedPreferences mSharedPreferences;

	////////////////////////////////////////////////////////////
	static SharedPreferences getPreferences() {

		getContext();

		// The preferences are created once; later contexts do not reload them.
		if (mSharedPreferences == null && mContext != null) {

			mSharedPreferences = mContext.getSharedPreferences(GAME_PUSH_FILE,
					Context.MODE_PRIVATE);
		}

		return mSharedPreferences;
	}


	// 调试输出，当前不输出任何内容
	public static void debugPrint(String tag, String msg)
	{
	}
	
	
	public static void SetStageIdx( int stageIdx)
	{
		UnlockStagePushHandler.recordStageIdx( stageIdx);
	}
	
	public static void SetHealthCount( int healthCount )
	{
		HeartPushHander.setHeartCount(healthCount);
	}
	
	
	public static int GetHealthCount()
	{
		return HeartPushHander.getHealthCount();
	}
	
	public static void ConsumeHealth(int count)
	{
		HeartPushHander.consumeHealth(count);
	}
	
	public static void AddHealth( int count)
	{
		HeartPushHander.addHeartCount(count);
	}
	
	public static long GetCountdownTime( int index)
	{
		PushType pushType = PushType.values()[index];
		
		if(pushType == PushType.HEALTH)
		{
			return HeartPushHander.getHealthCountdownTime();			
		}
		else if (pushType == PushType.LUCKY_ROLL)
		{
			return LuckRollPushHandler.getLuckyRollCountdownTime();
		}
		
		else if (pushType == PushType.DISCOUNT)
		{
			return DiscountPushHandler.getDiscountDurationTime();
		}
		
		else if (pushType == PushType.UNLOCK_STAGE)
		{
			Log.d(TAG, "get count down  record time call android!");
			return UnlockStagePushHandler.getStageCountdownTime();
		}

		return System.currentTimeMillis();
	}
	
	public static void RecordIsMoneyPlayer(boolean isMoneyPlayer)
	{
		DiscountPushHandler.recordIsConsumePlayer(isMoneyPlayer);
	}
	
	public static void SetConsumeLevel(int consumerLevel)
	{
		DiscountPushHandler.setConsumeLevel(consumerLevel);
	}
	
	public static int GetConsumeLevel()
	{
		return DiscountPushHandler.getConsumeLevel();
	}
	
	public static boolean IsConnectToNet()
	{
		Context context = getContext();
		
		try {
							
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();

			// Returns false when there is no active network, when the network is not available, or
			// when any exception is thrown, including a null context.
			if (ni == null) {
				return false;
			}
			if (!ni.isAvailable()) {
				return false;
			}

			return true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Static form for the game's calls; gives the same result as the instance haveDiscountInfo
	 * used by onReceive.
	 */
	public static boolean HaveDiscountInfo()
	{
		return DiscountPushHandler.haveDiscountInfo();
	}
	
	
	
	public static long GetRecordTime( int index)
	{
		PushType pushType = PushType.values()[index];
		
		
		if(pushType == PushType.HEALTH)
		{
			return HeartPushHander.GetRecordTime();			
		}
		else if (pushType == PushType.LUCKY_ROLL)
		{
			return LuckRollPushHandler.getRecordTime();
		}
		
		else if (pushType == PushType.DISCOUNT)
		{
			return DiscountPushHandler.getRecordTime();
		}

		else if(pushType == PushType.UNLOCK_STAGE)
		{
			Log.d(TAG, "get count down  record time call android!");
			return UnlockStagePushHandler.getRecordTime();
		}
		
		return System.currentTimeMillis();
		 
	}
	
	public static void StartCountdown( int index)
	{
		// Only DISCOUNT, LUCKY_ROLL and UNLOCK_STAGE start a countdown; a HEALTH index does
		// nothing.
		PushType pushType = PushType.values()[index];
		
		if(pushType == PushType.DISCOUNT)
			DiscountPushHandler.recordDiscountCountDownTime();
		else if(pushType == PushType.LUCKY_ROLL)
			LuckRollPushHandler.recordTime();
		else if(pushType == PushType.UNLOCK_STAGE)
		{
			Log.d(TAG, "start count down  record time call android!");
			UnlockStagePushHandler.recordTime(false);
		}
	}
}
