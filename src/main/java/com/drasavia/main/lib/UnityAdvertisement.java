/*
 * Static bridge, called from Unity, that drives SDKAgent ads (interstitials, gift interstitials,
 * video, offers, native, icon and banner ads, more-games and exit dialogs). It reports results
 * back to Unity objects through UnitySendMessage. init must run before the rest: it stores the
 * Activity used by UI-thread and display calls, registers the reward and ad listeners with
 * SDKAgent, and opens the RecordNoAd preference file behind recordIsNoAd and isNoAd.
 * getPageTypeName turns the integer scene ids sent by Unity into placement names.
 */
package com.drasavia.main.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.gameexcellent.lib.AdListener;
import com.gameexcellent.lib.ExitListener;
import com.gameexcellent.lib.SDKAgent;
import com.gameexcellent.lib.TaskActiveListener;
import com.gameexcellent.lib.ads.model.AdBase;
import com.unity3d.player.UnityPlayer;

public class UnityAdvertisement 
{
	static String TAG = "UnityAdvertisement";
	static Activity mContext;
	static Dialog mExitDialog;
	static final String NO_AD_KEY = "no_ad_key";
	static final String STORE_FILE_NAME = "RecordNoAd";
	static SharedPreferences mSharedPreferences;
	
	public static boolean init(Activity context)
	{
		mContext = context;
		
		if (mContext==null)
		{
			Log.e(TAG, "UnityAdvertisement: context is null!!");
		}

		SDKAgent.setTaskActivedListener(mRewardCoinListener);

		SDKAgent.setAdListener(mAdListener);


		// mSharedPreferences stays null until this line runs, so recordIsNoAd and isNoAd require
		// init first.
		mSharedPreferences = context.getSharedPreferences(STORE_FILE_NAME, Context.MODE_PRIVATE);
		
		return true;
	}
	
	public static void sendAdjustEvent(String eventToken)
	{

		Adjust.trackEvent(new AdjustEvent(eventToken));
	}
	
	public static void showGameAd(int type, int scene)
	{
		Log.d(TAG,"showGameAd is called ==============>order ="+type+" pageType="+scene);
		String scenestr = getPageTypeName(scene);
		// A negative type shows the gift interstitial and ignores the scene; 0 passes 1 and any
		// positive type passes 2. Example: type 3 with scene 4 calls showInterstitial(true, 2,
		// "pause").
		if (type<0) {
			SDKAgent.showInterstitialGift("gift");
		} else if (type==0) {
			SDKAgent.showInterstitial(true,1,scenestr);
		}else{
			SDKAgent.showInterstitial(true,2,scenestr);
		}
	}

	public static void setBannerPos() {

	}
	
	public static void setResumeAdOffNextTime()
	{
		Log.d(TAG,"set resume ad off next time is called ==============>");
	}
	
	public static void setLevel(int level)
	{
		SDKAgent.setLevel(level);
	}
	
	public static void showMoreGameScene()
	{
		Log.d(TAG,"showMoreGameScene is called ==============>");
		SDKAgent.showMore();
	}

	public static boolean isGiftboxAdsAvailabled()
	{
		boolean ret = SDKAgent.hasInterstitialGift("gift");
		Log.d(TAG,"isGiftboxAdsAvailabled  is "+ret);
		return ret;
	}

	public static boolean getVideoAdAvailable()
	{
		boolean ret = SDKAgent.hasVideo("main");
		Log.d(TAG,"VideoAdAvailable  is "+ret);
		return ret;
	}

	public static void showRate()
	{
		Log.e(TAG,"show rate!!!!");
        if (mContext==null) return;

		mContext.runOnUiThread(new Runnable() {
			public void run() {

				try {
					Uri uri = Uri.parse("market://details?id="+mContext.getPackageName());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					mContext.startActivity(it);
				} catch (Exception e) {
					Log.e(TAG,"call market is not found!! pkg ="+mContext.getPackageName());
				}
			}
		});
		
	}
	
	public static void exeActiveTaskReward()
	{
		SDKAgent.exeActiveTaskReward();
	}

	static TaskActiveListener mRewardCoinListener = new TaskActiveListener(){

		@Override
		public void onReward(Context context, int rewardAmount) {
			// The amount goes to Unity as its decimal string, so 50 becomes "50".
			UnityPlayer.UnitySendMessage("AdManager", "AdsOfferCoinRewardCompletedCallback", String.valueOf(rewardAmount));
		}
	};
	
	public static void showOffer(int amount)
	{
		SDKAgent.showOffer(amount, "main");
	}

	public static boolean hasOffer(int amount){
		return SDKAgent.hasOffer(amount);
	}

	public static void playVideoAds()
	{
		SDKAgent.showVideo("main");
	}

	static AdListener mAdListener = new AdListener(){

		public void onAdLoadSucceeded(AdBase ad){

		}

		public void onAdError(AdBase ad,String code,Exception e){

		}

		public void onAdNoFound(AdBase ad){

		}


		public void onRewarded(AdBase ad){
			super.onRewarded(ad);
			// Only rewards from ads whose type is "video" reach Unity, with an empty message;
			// other ad types do nothing after the superclass call.
			if("video".equals(ad.type)) {
				UnityPlayer.UnitySendMessage("AdManager", "AdsVideoPlayCompletedCallback", "");
				Log.d(TAG, "playVideoCallback rewarded is called ==============>");
			}
		}
	};

	public static void freeAd()
	{
		// The video is requested even when none is ready. The second check after playVideoAds then
		// shows a toast on the UI thread if there is still no video.
		if(!getVideoAdAvailable()) {
				Log.w(TAG, "free ads video fail, video unavailable!!");
		}
		playVideoAds();
		
		if(!getVideoAdAvailable()){
			if (mContext != null)
			mContext.runOnUiThread(new Runnable() {
				public void run() {	
					Toast.makeText(mContext, "Waitting the video available.", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	public static boolean getNativeLoaded(int scene){
		String scenestr=getPageTypeName(scene);
		boolean ret = SDKAgent.hasNative(scenestr);
        Log.d(TAG,"getNativeLoaded:=======>ret ="+ret);
		return ret;
	}
	
	public static void recordIsNoAd(boolean bNoAd) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(NO_AD_KEY, bNoAd);
		// commit writes synchronously and blocks the calling thread until the value is stored.
		editor.commit();
	}
	
	public static boolean isNoAd() {
		// Returns true when nothing has been recorded yet.
		return mSharedPreferences.getBoolean(NO_AD_KEY, true);
	}
	
	public static void nativeAdShow(int scene,int w, int h, int x, int y){

		String scenestr=getPageTypeName(scene);
        Log.d(TAG,"nativeAdShow:=======>w ="+w+" h="+h+" x= "+" y"+y+" pageTypeName="+scenestr);
		SDKAgent.showNative(mContext,w,h,x,y,scenestr);
	}
	
	public static void nativeAdHide(){
		SDKAgent.hideNative(mContext);
	}
	
	public static boolean getDevAdSwtich(){
		return SDKAgent.hasIcon();
	}
	
	public static void hideDevAds(){
		SDKAgent.hideIcon(mContext);
	}
	
	public static void devAdClick()
	{
		SDKAgent.iconClick();
	}
	
	public static void showDevAds(int width, int height, int x, int y)
	{
		// The argument order changes: this method takes width, height, x, y, while
		// SDKAgent.showIcon receives x, y, width, height.
		SDKAgent.showIcon(mContext,x,y,width,height,null);
	}
	
	public static void showBanner()
	{
		Log.d(TAG,"showBanner:===========> "+(mContext != null));
		SDKAgent.showBanner(mContext);
	}

	/**
	 * Both of these getters always return false.
	 */
	public static boolean getNativeWithBanner(){
		return false;
	}
	public static boolean getNativeWithNgs(){
		return false;
	}

	public static void setSmallBanner(boolean small){

	}
	
	public static void hideBanner()
	{
		Log.d(TAG,"hideBanner:===========>");
		SDKAgent.hideBanner(mContext);
	}
	
	public static boolean canShowMoreGame()
	{
		Log.d(TAG,"canShowMoreGame is called ==============>");
		return SDKAgent.hasMore();
	}
	
	public static void showExitDialog()
	{
		if (mContext==null) return;

		mContext.runOnUiThread(new Runnable() {
			public void run() {

                // On confirm, Unity's AnalyticsManager gets ExitGamePlay, the activity's back
                // handling runs, SDKAgent exits, and then the process is killed; choosing no runs
                // nothing here.
                SDKAgent.showExit(mContext, new ExitListener() {
                    @Override
                    public void onExit() {
                        UnityPlayer.UnitySendMessage("AnalyticsManager", "ExitGamePlay", "");

                        mContext.onBackPressed();

                        SDKAgent.exit(mContext);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }

                    @Override
                    public void onNo() {

                    }
                });

			}
		});
		
		
	}


	// Maps the page type id sent from Unity to an ad placement name
	static String getPageTypeName(int type){
		// Ids 1 to 10 map to named placements; 3 and every other value, including 0 and negatives,
		// give "main". Example: scene 8 gives "success".
		String stype ="main";
		switch (type){
			case 1:
				stype = "gift";
				break;
			case 2:
				stype = "home";
				break;
			case 3:
				stype = "main";
				break;
			case 4:
				stype = "pause";
				break;
			case 5:
				stype = "exit";
				break;
			case 6:
				stype = "switchin";
				break;
			case 7:
			stype = "appout";
					break;
			case 8:
				stype = "success";
				break;
			case 9:
				stype = "failed";
				break;
			case 10:
				stype = "loading";
				break;
			default:
				stype = "main";
				break;
		}
		return stype;
	}
}
