/*
 * Displays one show's video clips in a grid, loading clips stored in the database first and then
 * merging a list fetched from the server. The database load and the download run on worker
 * threads, and all list and dialog work is posted back to the UI thread. Both threads share the
 * static show, and its videoList is used as the lock. Tapping a clip shows a progress dialog and
 * requests an interstitial ad; the clip plays only once that ad closes or fails to load. A banner
 * ad is attached and reloaded on each resume.
 */
package com.valtelin.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.velsarix.utils.Util;
import com.velsarix.utils.VideoListItem;
import com.valtelin.AppData;
import com.valtelin.R;
import com.valtelin.data.Show;
import com.valtelin.data.Video;
import com.valtelin.db.DBHelper;
import com.valtelin.utils.AdvanceListAdapter;
import com.valtelin.utils.BaseAdapterItem;
import com.valtelin.utils.ExpandableHeightGridView;
import com.valtelin.utils.JSONHelper;
import com.valtelin.utils.Settings;
import com.valtelin.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoReports extends Drawer {

	/**
	 * Static, so it outlives this activity instance. onCreate sets it to AppData.getShow(0) or to
	 * a new blank show, and its videoList is the lock shared by the download thread and
	 * refreshEpisodeList.
	 */
	public static Show show = null;
	private AlertDialog alert = null;
	private ProgressDialog progressDialog = null;
	private LinearLayout adsContainer = null;
	
	private static boolean isTablet = false;
	/**
	 * Set only in onDestroy. Dialog handling and list refreshes check it so that callbacks
	 * arriving after destruction leave the UI alone.
	 */
	private boolean isClosed = false;

	private PublisherAdView bottom_adView;
	private PublisherInterstitialAd interstitialAd;

	private showListAdapter showAdapter = null;
	public ArrayList<BaseAdapterItem> adapterList;
	/**
	 * Holds the most recently tapped clip; the interstitial listener plays it when the ad closes
	 * or fails to load.
	 */
	private Video vid = null;

	private DBHelper dbHelper;
	static final int RC_REQUEST = 10001;

	/**
	 * Started once from onCreate on a worker thread. It shows the stored clips right away, then
	 * starts the network download, so fetched clips are merged on top of what the database already
	 * gave.
	 */
	public Runnable doPrepareData = new Runnable() {
		public void run() {
			dbHelper.loadShowClips(GeoReports.this, show);			
			refreshEpisodeList();
			doDownloadShowClips();
			AppData.setFirstFalse("Geo Reports");
		}
	};	
	/**
	 * Runs on a worker thread. Thumbnail size comes from the tablet or phone dimensions and is
	 * sent as ecw and ech. If the request throws, it returns without touching the dialog, which
	 * then closes through its 10-second timeout.
	 */
	public Runnable downloadShowClips = new Runnable() {
		public void run() {
			Hashtable<String, String> response = null;
			int cw;
			int ch;

			try {
				if(isTablet)
				{
					cw = AppData.getdimTabletVideoThumbWidth(GeoReports.this, true);
					ch = AppData.getdimTabletVideoThumbHeight(GeoReports.this, true);
				}
				else
				{
					cw = AppData.getdimVideoThumbWidth(GeoReports.this, true);
					ch = AppData.getdimVideoThumbHeight(GeoReports.this, true);
				}
				
				response = Utils.executeURL(GeoReports.this, 
						String.format(Locale.US, "http://api.newsfeed.example/geonews/android/georeports/video/list/?ecw=%s&ech=%s", cw, ch),
						Settings.N_NETWORK_IO_TIMEOUT);
			} 
			catch (Exception e) 
			{
				return;
			}	

			// Only HTTP 200 is handled. Any other code leaves the list unchanged, and the dialog
			// again closes only through its timeout.
			if (Integer.parseInt(response.get("code")) == HttpURLConnection.HTTP_OK)
			{					
				try {
					JSONObject master = null;
					// Holding the list lock while adding and deleting keeps refreshEpisodeList
					// from sorting the list while it is being changed.
					synchronized (show.videoList) {
						ArrayList<Video> showtVideos = JSONHelper.buildVideoList(show, response.get("data"));				
						for (int i = 0; i < showtVideos.size(); i++)
							AppData.addToShowVideos(showtVideos.get(i), show);

						master = new JSONObject(response.get("data"));					
						// Deletions run after the new clips are added, so an id that is both sent
						// and listed in to_delete ends up removed.
						syncEpisodes(master.getJSONArray("to_delete"));
					}
					runOnUiThread(showsDownloadDone);
					return;
				} catch (JSONException e) {
					// On malformed JSON the list is still refreshed, so clips added before the
					// parse error become visible.
					runOnUiThread(showsDownloadDone);
				}					
			}
		}
	};	
	public Runnable showsDownloadDone = new Runnable() {
		public void run() {
			dismissProgressDialog();
			refreshEpisodeList();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		Utils.trackScreen(this, "Geo Reports");

		AppData.foregroundActivity = "appSubActivityLaunched";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_episode2);
		prepareDrawerLayout("Geo Reports");

		// onAdLoaded shows the ad as soon as it is ready. Playback therefore waits until the ad is
		// closed or fails to load.
		interstitialAd = new PublisherInterstitialAd(this);
		interstitialAd.setAdUnitId("/YOUR_AD_NETWORK_ID/android_geonews_videos_interstitial");

		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (interstitialAd.isLoaded()) 
					interstitialAd.show();
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// The guard avoids touching the dialog after onDestroy has set isClosed.
				if(isClosed == false)
					progressDialog.dismiss();

				if(vid != null)
				{
					// Produces a screen name such as "Geo Reports - Title - 42" from the title and
					// remote id.
					Utils.trackScreen(GeoReports.this, String.format(Locale.US, "Geo Reports - %s - %d", vid.title, vid.remoteID));
					try {
						Util.playUrl(GeoReports.this, 
								new VideoListItem(
										String.valueOf(vid.remoteID),
										vid.title, 
										"Geo Reports",
										vid.urlStream,
										null, 
										null, 
										null, 
										null,
										"http://pubads.g.doubleclick.net/gampad/ads?sz=400x300&iu=/YOUR_AD_NETWORK_ID/android_geonews_vod_preroll&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&correlator=[timestamp]", 
										null, 
										false), 
								false);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onAdClosed() {
				if(isClosed == false)
					progressDialog.dismiss();

				if(vid != null)
				{
					Utils.trackScreen(GeoReports.this, String.format(Locale.US, "Geo Reports - %s - %d", vid.title, vid.remoteID));
					try {
						Util.playUrl(GeoReports.this, 
								new VideoListItem(
										String.valueOf(vid.remoteID),
										vid.title, 
										"Geo Reports",
										vid.urlStream,
										null, 
										null, 
										null, 
										null,
										"http://pubads.g.doubleclick.net/gampad/ads?sz=400x300&iu=/YOUR_AD_NETWORK_ID/android_geonews_vod_preroll&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&correlator=[timestamp]", 
										null, 
										false), 
								false);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}					
		});

		// If no show exists at index 0, a blank one is built and appended to AppData.showList, so
		// later visits find and reuse it.
		show = AppData.getShow(0);

		if(show == null)
		{
			show = new Show();
			show.urlLogo = "";
			show.urlWallpaper = "";
			show.sortID = 0;
			show.remoteID = 0;
			show.name = "Geo Reports";
			show.about = "Geo Reports";
			AppData.showList.add(show);
		}
		
		prepareLayout();
		dbHelper = new DBHelper(getApplicationContext());
		
		// Both conditions must hold to skip loading, so a show that is activated but still has an
		// empty list is loaded again. iActivated is set before the worker starts.
		if(show.iActivated && show.videoList.size() != 0)		
			refreshEpisodeList();
		else
		{
			show.iActivated = true;
			Thread worker = new Thread(null, doPrepareData);
			worker.start();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onResume() {
		super.onResume();

		// The banner is created once per activity and reused; it is attached and reloaded on every
		// resume.
		if(bottom_adView == null)
		{
			bottom_adView = new PublisherAdView(this);
			bottom_adView.setAdUnitId("/YOUR_AD_NETWORK_ID/android_geonews_reports_bottom");
			bottom_adView.setAdSizes(Utils.getadSize(this));
		}

		// adsContainer is set by prepareLayout. The ad view is added only when the container is
		// empty, so it is never attached twice.
		if(adsContainer != null && adsContainer.getChildCount() == 0)
		{
			adsContainer.setMinimumHeight(Utils.getadSize(this).getHeight());
			adsContainer.addView(bottom_adView);
		}
		Bundle extras = new Bundle();
		// Lowercased with Locale.US, so "Geo Reports" becomes "geo reports" no matter which locale
		// the device uses.
		extras.putString("show_name", show.name.toLowerCase(Locale.US));
		AdMobExtras ade = new AdMobExtras(extras);

		PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
		.addNetworkExtras(ade)
		.build();
		
		bottom_adView.resume();
		bottom_adView.loadAd(adRequest);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.bulletins, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret = true;

		switch (item.getItemId()) {
		
		case R.id.headline_refresh:
			
			Utils.trackEvent(this, "UI", "Refresh", "Refresh Geo Reports", null);
			Utils.trackScreen(this, "Geo Reports");

			// Refresh repeats only the network download, not the database load.
			doDownloadShowClips();						
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}
	
	/**
	 * The work is posted to the UI thread because ProgressDialog needs it, and the Handler created
	 * there binds to the main looper. The handler's message dismisses the dialog after 10000 ms as
	 * a fallback if the download never reports back.
	 */
	public void doDownloadShowClips() 
	{
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				Thread worker = new Thread(null, downloadShowClips);
				worker.start();

				if(isClosed == false)
				{
					dismissProgressDialog();
					progressDialog = ProgressDialog.show(GeoReports.this, "", "Loading videos...", true);
					new Handler() {
						public void handleMessage(Message msg) {
							dismissProgressDialog();
						}
					}.sendMessageDelayed(new Message(), 10000);
				}
			}
		});
	}

	/**
	 * Callable from any thread because the dismissal is posted to the UI thread. The null and
	 * isShowing checks make repeated calls harmless.
	 */
	private void dismissProgressDialog()
	{
		runOnUiThread(new Runnable() {
			public void run() 
			{
				if(progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			}
		});
	}

	/**
	 * Called with the videoList lock held. Each entry is trimmed and parsed as an int, so " 42"
	 * becomes 42. Ids that match no clip are skipped.
	 */
	public void syncEpisodes(JSONArray toDelete) throws JSONException{
		for (int j = 0; j < toDelete.length(); j++){
			int epId = Integer.parseInt(toDelete.get(j).toString().trim());
			Video vid = getClip(epId);
			if (vid != null) {
				dbHelper.removeShowClipContent(this, vid);
				show.videoList.remove(vid);
			}
		}
	}

	/**
	 * Linear search that returns the first clip with a matching remote id, or null.
	 */
	public Video getClip(int remoteId)
	{
		for (int i=0; i<show.videoList.size(); i++)
			if(show.videoList.get(i).remoteID == remoteId)
			{
				return show.videoList.get(i);
			}
		return null;
	}

	/**
	 * Sorts videoList in place and copies it into adapterList, the list the grid adapter displays.
	 * The work is posted to the UI thread so the adapter changes happen there.
	 */
	protected void refreshEpisodeList()
	{
		runOnUiThread(new Runnable() {
			public void run() 
			{
				if(isClosed == false && show.videoList != null)
				{
					synchronized (show.videoList) {
						// Newest first; same date falls back to higher remote id first
						Collections.sort(show.videoList, new Comparator<Video>()
						{
							public int compare(Video a, Video b)
							{
								int iret = 0;
							
								// A later date compares greater and returns -1, so it sorts first.
								// For clips with the same date and ids 7 and 9, the clip with id 9
								// comes first; equal date and id return 0.
								if(a.date.compareTo(b.date) > 0)
									iret = -1;
								else if(a.date.compareTo(b.date) < 0)
									iret = 1;
								else
								{
									if(a.remoteID < b.remoteID)
										iret = 1;
									else if(a.remoteID > b.remoteID)
										iret = -1;
								}

								return iret;
							}
						});

						// Rebuilt under the same lock, so the adapter never receives a half-merged
						// list.
						adapterList.clear();
						for (int i = 0; i < show.videoList.size(); i++)
							adapterList.add(show.videoList.get(i));
					}

					showAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onStop() {
				
		AppData.foregroundActivity = "null";		
		dismissProgressDialog();
		
		super.onStop();
	}

	@Override
	public void onDestroy() 
	{
		// Set first, so that runnables still queued on the UI thread skip their UI work.
		isClosed = true;
		Utils.cleanupCache();

		if(bottom_adView != null)
		{
			bottom_adView.destroy();
			bottom_adView = null;
		}

		if(showAdapter != null)
		{
			showAdapter.clear();
			showAdapter = null;
		}

		if(adapterList != null)
		{
			adapterList.clear();
			adapterList = null;
		}

		dismissProgressDialog();

		super.onDestroy();
	}

	public void prepareLayout()
	{
		adsContainer = (LinearLayout) findViewById(R.id.adsBottomContainer);

		View v = View.inflate(this, R.layout.show_top_item, null);
		NetworkImageView image = (NetworkImageView) v.findViewById(R.id.thumbnail);

		// The header size is overridden only when both dimensions are positive; otherwise the
		// layout's own size stays.
		if(AppData.getdimHeaderThumbWidth(this) > 0 && AppData.getdimHeaderThumbHeight(this) > 0)
		{
			ViewGroup.LayoutParams lp = image.getLayoutParams();
			lp.width = AppData.getdimHeaderThumbWidth(this);
			lp.height = AppData.getdimHeaderThumbHeight(this);
			image.setLayoutParams(lp);
			image.refreshDrawableState();
		}

		image.setDefaultImageResId(R.drawable.ic_placeholder_large);
		image.setErrorImageResId(R.drawable.ic_placeholder_large);
		image.setImageUrl(show.urlWallpaper, AppData.imageLoader);

		adapterList = new ArrayList<BaseAdapterItem>();
		
		ExpandableHeightGridView gridView = (ExpandableHeightGridView)findViewById(R.id.videosGridView);

		// Tablet mode is detected from a marker view that only some layouts contain. The flag is
		// static and is only ever set to true here.
		if(findViewById(R.id.tablet_indicator) != null)
			isTablet = true;

		showAdapter = new showListAdapter(this, R.layout.video_item_layout, adapterList, isTablet);		
			
		gridView.setAdapter(showAdapter);		
		gridView.setExpanded(true);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{	
				Object object = parent.getItemAtPosition(position);

				if(object != null)
				{
					// Items come from adapterList, which refreshEpisodeList fills only with Video
					// objects, so this cast holds.
					vid = (Video)object;
					
					try 
					{
						dismissProgressDialog();
						progressDialog = ProgressDialog.show(GeoReports.this, "", "Loading...", true);
						// As in doDownloadShowClips, the dialog closes after 10 seconds if the ad
						// callbacks do not close it first.
						new Handler() {
							public void handleMessage(Message msg) {
								dismissProgressDialog();
							}
						}.sendMessageDelayed(new Message(), 10000);

						PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
						.build();
						interstitialAd.loadAd(adRequest);
					} catch (Exception e1) {}
				}					
			}
		});
	}	

	/**
	 * Newlines in show.about are turned into <br> so that Html.fromHtml keeps the line breaks. The
	 * dialog is kept in alert so the OK button can dismiss it.
	 */
	public void showAbtDlg()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.shows_dialog_layout, (ViewGroup) findViewById(R.id.show_dlg_layout_root));

		TextView txt = (TextView) layout.findViewById(R.id.show_dlg_text);				
		txt.setText(Html.fromHtml(show.about.replaceAll("\n", "<br>")));

		builder.setCancelable(false)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) {
				alert.dismiss();
			}
		});

		builder.setView(layout);
		alert = builder.create();
		alert.show();
	}

	/**
	 * Passes the small placeholder and the tablet flag to AdvanceListAdapter. It reports three
	 * view types, but every position uses type 1.
	 */
	public class showListAdapter extends AdvanceListAdapter
	{
		public showListAdapter(Context context, int textViewResourceId, ArrayList<BaseAdapterItem> objects, boolean isTablet) {
			super(context, textViewResourceId, objects, R.drawable.ic_placeholder_small, isTablet);
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}
		@Override
		public int getItemViewType(int position) {
			return 1;
		}
	}	
}
