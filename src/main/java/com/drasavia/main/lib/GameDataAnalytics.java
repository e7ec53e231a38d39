/*
 * Static wrappers that forward game analytics calls to UMGameAgent: events, payments, level
 * progress, bonuses, item buys and uses, and profile sign-in. init must run first. It stores the
 * Activity in mContext, which the event methods pass along with each call, and starts UMGameAgent
 * only when that Activity is non-null. SetPlayerLevel is the one call that also reports to
 * SDKAgent.
 */
package com.drasavia.main.lib;

import android.app.Activity;
import android.util.Log;

import com.gameexcellent.lib.SDKAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Map;

public class GameDataAnalytics {

	static String TAG = "GameDataAnalytics"; 
	static Activity mContext; 

	public static boolean init(Activity context)
	{
		// The Activity is stored even when null, so later event calls receive null in that case;
		// init returns true either way.
		mContext = context;
		if (mContext==null)
		{
			Log.e(TAG, "GameDataAnalytics: context is null!!");
		} else {
			UMGameAgent.init(mContext);
		}
		
		return true;
	}
	
	/**
	 * Makes the same call as the single-argument OnEvent below; both pass the Activity saved by
	 * init.
	 */
	public static void OnUserEvent(String eventId){
		UMGameAgent.onEvent(mContext, eventId);
	}

	public static void OnEvent(String eventId, HashMap<String, String> value)
	{
		UMGameAgent.onEvent(mContext, eventId, value);
	}

	public static void OnEvent(String eventId){
		UMGameAgent.onEvent(mContext, eventId);
	}
	public static void OnEventValue(String eventId, Map<String,String> value, int vortype)
	{
		UMGameAgent.onEventValue(mContext, eventId, value, vortype);
	}
	
	public static void UserPay(double cash, double gcoin, int source)
	{
		UMGameAgent.pay(cash, gcoin, source);
	}

	public static void UserPayProp(double currencyCount, String itemName, int itemNum, double price, int version)
	{
		UMGameAgent.pay(currencyCount, itemName, itemNum, price, version);
	}
	
	public static void EntryLevel(String levelName)
	{
		UMGameAgent.startLevel(levelName);
	}

	public static void PassLevel(String levelName)
	{
		UMGameAgent.finishLevel(levelName);
	}
	
	public static void FailLevel(String levelName)
	{
		UMGameAgent.failLevel(levelName);
	}
	
	public static void ExtraBonus(double cash, int source)
	{
		UMGameAgent.bonus(cash, source);
	}

	public static void ExtraBonus(String item, int amount, double priceInVirtualCurrency, int itemType)
	{
		UMGameAgent.bonus(item, amount, priceInVirtualCurrency, itemType);
	}
	
	public static void SetPlayerLevel(int level)
	{
		// Sends the level to both SDKs, whereas UnityAdvertisement.setLevel updates only SDKAgent.
		SDKAgent.setLevel(level);
		UMGameAgent.setPlayerLevel(level);
	}
	
	public static void onProfileSignIn(String puid) 
	{ 	
		UMGameAgent.onProfileSignIn(puid);
	} 
	
	public static void onProfileSignIn(String provider, String puid) 
	{ 
		UMGameAgent.onProfileSignIn(provider, puid);
	}
	
	public static void BuyPropByCoin(String item, int itemNumber,
			double priceInVirtualCurrency) {
		UMGameAgent.buy(item, itemNumber, priceInVirtualCurrency);
	}

	public static void UseProp(String item, int itemNumber, int itemType) {
		UMGameAgent.use(item, itemNumber, itemType);
	}

	public static void SetLogEnabled(boolean enable) {
		UMGameAgent.setDebugMode(enable);
	}
}
