/*
 * Shows a live-stream screen with a page swiper and, on request, starts live playback through a
 * chain of callbacks. playLive() checks that playback is supported and then getStreamUrlList()
 * fetches the stream URL list. The request's parse step fills liveUrlList, and a successful
 * response loads an interstitial ad. The ad listener shows the ad once it loads; when the ad
 * closes or fails to load, it calls playLive(String), which picks the normal or HD URL from
 * liveUrlList and passes it to the player. A menu item toggles the stored HD preference that
 * playLive(String) reads.
 */
package com.valtelin.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.SnrStringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.velsarix.utils.Util;
import com.velsarix.utils.VideoListItem;
import com.valtelin.AppData;
import com.valtelin.R;
import com.valtelin.live.LiveActivityInterface;
import com.valtelin.live.LiveStreamPagerAdapter;
import com.valtelin.utils.JSONHelper;
import com.valtelin.utils.Utils;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveStream extends Drawer implements LiveActivityInterface {

	private ViewPager pagerView;
	private LiveStreamPagerAdapter pagerAdapter;
	private PublisherInterstitialAd interstitialAd;
	/**
	 * Set from the launching intent only on a fresh start, so a recreated activity does not
	 * restart playback on its own; onStart clears it so playback is started once.
	 */
	private boolean indirectCall;
	/**
	 * Filled by the request's parse step: index 0 is the normal stream, and index 1 is used as the
	 * HD stream when present.
	 */
	private ArrayList<String> liveUrlList; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_live);

		prepareDrawerLayout("Watch Live");

		// After recreation savedInstanceState is non-null, so indirectCall keeps its default of
		// false.
		if (savedInstanceState == null) {
			indirectCall = getIntent().getBooleanExtra("indirectCall", false);
		}

		String tracker = getIntent().getStringExtra("trackerMsg");
		if (tracker == null) {
			Utils.trackScreen(this, "Live");
		} else {
			Utils.trackScreen(this, tracker);
		}

		Bundle params = new Bundle();
		params.putString("pkgName", getPackageName());
		pagerAdapter = new LiveStreamPagerAdapter(getSupportFragmentManager(),
				params);

		pagerView = (ViewPager) findViewById(R.id.pager);
		pagerView.setAdapter(pagerAdapter);

		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pagerView);

		// The indicator radius is given in dp and scaled to pixels, e.g. 5 dp at density 2.0 gives
		// a 10 px radius.
		final float density = getResources().getDisplayMetrics().density;
		indicator.setRadius(5 * density);
		indicator.setFillColor(0xFF44444C);
		indicator.setStrokeColor(0xFF44444C);

		// The interstitial is only requested after the stream list arrives (getStreamUrlList), and
		// its listener continues the playback chain.
		this.interstitialAd = new PublisherInterstitialAd(this);
		interstitialAd.setAdUnitId("/0000000/live_interstitial_ad_unit");

		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				// The ad is shown as soon as it loads; playback waits until it is dismissed
				// (onAdClosed).
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// A failed ad still leads to playback, so a missing ad never blocks the stream.
				closeProgressDialog();
				playLive("http://pubads.g.doubleclick.net/gampad/ads?sz=400x300&iu=/0000000/live_preroll_ad_unit&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&correlator=[timestamp]");
			}

			@Override
			public void onAdClosed() {
				closeProgressDialog();
				playLive("http://pubads.g.doubleclick.net/gampad/ads?sz=400x300&iu=/0000000/live_preroll_ad_unit&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&correlator=[timestamp]");
			}

			@Override
			public void onAdLeftApplication() {
			}
		});
		
		// Removing action bar title
		setTitle("");
	}

	@Override
	public void onStart() {
		super.onStart();

		// Reset before playing so that a later onStart, for example after returning from the
		// player, does not start playback again.
		if (indirectCall) {
			indirectCall = false;
			playLive();
		}

	}

	// menu items
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_live, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Brings the icon and title in line with the stored quality each time the menu is
		// prepared; the title names the quality a tap would switch to.
		if (AppData.isLiveQualityHD(this)) {
			menu.findItem(R.id.live_quality).setIcon(
					getResources().getDrawable(R.drawable.live_quality_select));
			menu.findItem(R.id.live_quality).setTitle("Select normal quality");
		} else {
			menu.findItem(R.id.live_quality)
					.setIcon(
							getResources().getDrawable(
									R.drawable.live_quality_unselect));
			menu.findItem(R.id.live_quality).setTitle("Select high quality");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;

		switch (item.getItemId()) {
		case R.id.live_quality:
			// The preference is toggled first and then read back, so the icon, title and toast
			// reflect the new state.
			AppData.switchLiveQuality(this);
			if (AppData.isLiveQualityHD(LiveStream.this)) {
				item.setIcon(getResources().getDrawable(
						R.drawable.live_quality_select));
				item.setTitle("Select normal quality");
				Toast.makeText(this, "Switched to high quality",
						Toast.LENGTH_LONG).show();
			} else {
				item.setIcon(getResources().getDrawable(
						R.drawable.live_quality_unselect));
				item.setTitle("Select high quality");
				Toast.makeText(this, "Switched to normal quality",
						Toast.LENGTH_LONG).show();
			}
			break;


		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

	/**
	 * Offers a browser page with help; choosing "Later!" still goes on to fetch the stream list
	 * without a flash player.
	 */
	private void showFlashInstallDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("Install Flash",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://api.example/live/mobile/flash/help/"));
						startActivity(browserIntent);
					}
				});

		builder.setNegativeButton("Later!",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						LiveStream.this.getStreamUrlList();
					}
				});

		builder.setTitle("Install Adobe flash for playback");
		builder.setMessage("Live stream requires Adobe flash for playback, please install flash from Android market to continue."
				+ "\n\nPlease restart your handset after installing flash");

		AlertDialog d = builder.create();
		d.show();
	}

	/**
	 * Requires a network connection; without one only a toast is shown and nothing is requested.
	 * The progress dialog opened here is closed by the error listener or by the ad listener after
	 * the ad step.
	 */
	public void getStreamUrlList() {
		SnrStringRequest request = new SnrStringRequest(
				Utils.makeUrl("http://api.example/live/acme/auth/", this),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Reached only if onParse found at least one URL; the stream itself starts
						// later from the ad listener.
						PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
								.build();
						interstitialAd.loadAd(adRequest);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						// The default server message is shown unless the error body is JSON with a
						// "message" field. Errors thrown by onParse carry no network response, so
						// they show the default message.
						closeProgressDialog();
						String errorMessage = getResources().getString(
								R.string.Server_Msg);
						if (error != null && error.networkResponse != null
								&& error.networkResponse.data != null) {
							try {
								JSONObject jObj = new JSONObject(new String(
										error.networkResponse.data));
								errorMessage = jObj.getString("message");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Toast.makeText(LiveStream.this, errorMessage,
								Toast.LENGTH_SHORT).show();

					}
				}, new Response.ParseListener<String>() {

					@Override
					public void onParse(String response) throws VolleyError {
						// Throwing VolleyError here sends an empty or unparsable list to the error
						// listener instead of onResponse.
						try {
							liveUrlList = JSONHelper
									.buildLiveUrlList(response);	
							if(liveUrlList == null || liveUrlList.size() == 0){
								throw new VolleyError();
							}
						} catch (JSONException e) {
							throw new VolleyError();
						}
					}
				});

		if (Utils.isConnectedToInternet(this)) {
			showProgressDialog("Loading ..... ");
			AppData.getRequestQueue(LiveStream.this).add(request);
		} else {
			Toast.makeText(LiveStream.this,
					getResources().getString(R.string.Server_Msg),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void playLive(String url) {
		
		// Does nothing if no stream URLs were parsed.
		if(liveUrlList == null || liveUrlList.size() == 0)
			return;
		
		try {

			// The HD URL is used only when HD is selected and the list has exactly two entries;
			// otherwise the first URL plays, e.g. a one-entry list plays entry 0 even with HD on.
			String m3u8Url = liveUrlList.get(0);
			String hd = m3u8Url;
			
			//check if we have HD stream url			
			if(AppData.isLiveQualityHD(this) && liveUrlList.size() == 2){
				hd = liveUrlList.get(1);
			}
				

			url = "http://pubads.g.doubleclick.net/gampad/ads?sz=400x300&iu=/0000000/live_preroll_ad_unit&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&correlator=[timestamp]";

			// The titles and the chosen stream URL go into a VideoListItem, together with the ad
			// tag URL assigned just above.
			Util.playUrl(
					LiveStream.this,
					new VideoListItem(String.format(Locale.US, "%s - Live",
							"ACME"), String.format(Locale.US,
							"%s - Live", "Acme TV"), null,
							hd, null, null, null, null, url, null, false),
					true);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True on Jelly Bean and later, which play HLS directly; on older versions true only if one of
	 * the two flash player packages is installed.
	 */
	private boolean playbackSupported() {

		boolean playbackSupported = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				|| Utils.packageExists(this,
						"com.adobe.flashplayer")
				|| Utils.packageExists(this, "com.htc.flash"));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Log.i("SNR", "Playback supported via HLS");
		} else {
			Log.i("SNR", "Playback support via flash: " + playbackSupported);
		}
		return playbackSupported;
	}

	/**
	 * This screen supplies no image loader; callers receive null.
	 */
	@Override
	public ImageLoader getImageLoader() {
		return null;
	}

	/**
	 * No branding URL is provided; callers receive null.
	 */
	@Override
	public String getBrandingURL() {
		return null;
	}

	@Override
	public void playLive() {
		try {

			// Jelly Bean and later fetch the stream list straight away; older versions first need
			// a flash player, otherwise the install dialog is shown.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Utils.trackScreen(this, "Video - Live");
				getStreamUrlList();
			} else {

				Utils.trackScreen(this, "Video - Live [Flash]");
				// check for flash
				if (playbackSupported()) {
					getStreamUrlList();
				} else {
					showFlashInstallDialog();
				}

			}

		} catch (Exception ex) {
		}
	}
}
