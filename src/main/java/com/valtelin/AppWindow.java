/*
 * Serves as the launch screen: it shows a splash layout, requests an interstitial ad, and after a
 * delay shows the ad if it is ready or goes straight on to a content tab. The boolean leaveApp,
 * guarded by lock, is shared by the lifecycle callbacks, the delayed step and the ad listener. It
 * records whether the user has left this screen. setupAppLayout is the single exit path: it reads
 * the launching intent's extras, opens the Headlines or Bulletins tab, and then finishes this
 * activity.
 */
package com.valtelin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.facebook.Session;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.valtelin.ui.BulletinsTab;
import com.valtelin.ui.HeadlinesTab;
import com.valtelin.utils.Settings;
import com.valtelin.utils.Utils;

/**
 * Launcher for the apps.
 * Show splash screen and decide if an interstitial ad should be shown.
 * Then launch the next activity.
 */
public class AppWindow extends Activity {
	/**
	 * Set true in onStop and reset to false on restart and when the ad closes; while it is true,
	 * setupAppLayout finishes without opening any tab.
	 */
	boolean leaveApp = false;
	PublisherInterstitialAd interstitialAd;
	PublisherAdRequest adRequest;
	/**
	 * Monitor shared by onStop, the ad listener and the splash handler, so their reads and writes
	 * of leaveApp do not interleave.
	 */
	private Object lock = new Object();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppData.appContext = this;
		Utils.trackEvent(this, "APP", "start", "Application start", null);
		
		// In DEV builds every launch starts blank: shared preferences are cleared and any active
		// login session drops its stored token.
		if(Settings.DEV){
			Utils.clrSharedPrefs(this);
			Session activeSession = Session.getActiveSession();
			if (activeSession != null) {
				activeSession.closeAndClearTokenInformation();
			}			
		}
		setContentView(R.layout.splashscreen_layout);
		AppData.isAppStarted = true;

		//Setup interstitial ad
		interstitialAd = new PublisherInterstitialAd(this);
		interstitialAd.setAdUnitId("/0000000/ad_unit_placeholder");
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				synchronized(lock){
					// Showing the interstitial covers this activity, whose onStop then sets
					// leaveApp; resetting it here lets setupAppLayout open a tab instead of only
					// finishing.
					leaveApp = false;
					setupAppLayout();
				}
			}
		});

		//Load Ad
		adRequest = new PublisherAdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		
		//Delay to show splash, then show the ad if it has loaded
		Handler delayHandlerSplash = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				synchronized (lock) {
					// If the ad has not loaded within the 3.5 s splash, or the user has left, the
					// app moves on without waiting longer.
					if (interstitialAd.isLoaded() && !leaveApp){
						interstitialAd.show();
					}else{
						setupAppLayout();
					}
				}
			}
		};
		delayHandlerSplash.sendMessageDelayed(new Message(), 3500);
	}

	@Override
	public void onRestart(){
		super.onRestart();
		// Coming back to this screen clears the left flag and retries the ad-or-continue step
		// after a 2 s delay.
		leaveApp = false;
		super.onRestart();
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (interstitialAd.isLoaded() && !leaveApp){
					interstitialAd.show();
				}else{
					setupAppLayout();
				}
			}
		}, 2000);
	}
	
	private void setupAppLayout(){
		Bundle extras = getIntent().getExtras();
		// A "link" extra is copied to MyService._postId even when leaveApp is set and no tab is
		// opened.
		if (extras != null && extras.containsKey("link")) MyService._postId = extras.getString("link");
		if (!leaveApp) {
			//Open Headline by default or…
			if(extras != null && extras.containsKey("brkng_news_type")) {
				try {
					Intent startAppIntent;
					// The extras choose the tab: "headline" (case-insensitive) opens Headlines and
					// stores brkng_news_cat, which Bundle.getInt gives as 0 when absent;
					// "bulletin" opens Bulletins; any other value opens Headlines.
					if (getIntent().getExtras().getString("brkng_news_type").equalsIgnoreCase("headline")) {
						AppData.notifCatId = getIntent().getExtras().getInt("brkng_news_cat");
						startAppIntent = new Intent(AppWindow.this, HeadlinesTab.class);
					} else if (getIntent().getExtras().getString("brkng_news_type").equalsIgnoreCase("bulletin")) {
						startAppIntent = new Intent(AppWindow.this, BulletinsTab.class);
					} else {
						startAppIntent = new Intent(AppWindow.this, HeadlinesTab.class);
					}
					
					// CLEAR_TOP with SINGLE_TOP reuses a running instance of the tab and removes
					// activities stacked above it.
					startAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(startAppIntent);
				} catch (Exception e) {

				}
			} else { //or… Opening Headline
				Intent startAppIntent = new Intent(AppWindow.this, HeadlinesTab.class);
				startAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(startAppIntent);
			}
		}
		// Runs on every path, so the splash never stays in the back stack.
		finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes a later setupAppLayout read the newest extras.
		setIntent(intent);
	}

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onStop(){
		synchronized (lock) {
			leaveApp = true;
		}
		if (!AppData.foregroundActivity.equalsIgnoreCase("appSubActivityLaunched")){
			
		}
		super.onStop();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}
}
