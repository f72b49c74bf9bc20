/*
 * Shows the episodes of one show, picked by the show_id intent extra, in a grid sorted newest
 * first, and plays a tapped episode after trying an interstitial ad. On a first open, or when the
 * show has no clips in memory, a worker thread loads stored clips from the database and refreshes
 * the grid, then fetches the server list, merges new clips into the shared show and drops those
 * listed under to_delete. The static show and its videoList are shared between worker threads and
 * the UI thread: workers lock videoList, and grid and dialog changes go through runOnUiThread.
 * Once onDestroy sets isClosed, queued refreshes and dialog dismissals do nothing. A grid tap
 * stores the episode in vid and requests an interstitial, and the ad listener starts playback when
 * the ad closes or fails to load.
 */
package com.valtelin.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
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

public class ShowEpisodes extends ActionBarActivity {
	/**
	 * Static, so every instance of this activity sees the same value; each onCreate replaces it
	 * with the show looked up by the intent's show_id, and the worker runnables read it.
	 */
	public static Show show = null;
	/**
	 * Becomes true only in onDestroy; after that the dialog and list work still queued from worker
	 * threads skips its body.
	 */
	private boolean isClosed = false;
	/**
	 * Static and only ever set to true, in prepareLayout when the layout has a tablet_indicator
	 * view, so once a tablet layout is seen it stays true for later instances. It selects the
	 * tablet thumbnail sizes in the request URL and in the adapter.
	 */
	private static boolean isTablet = false;
	private DBHelper dbHelper;
	
	private Bundle extras;
	private showListAdapter showAdapter = null;
	/**
	 * Backing list handed to showAdapter; refreshEpisodeList refills it from show.videoList, and
	 * onDestroy nulls it.
	 */
	public ArrayList<BaseAdapterItem> adapterList;
	
	/**
	 * Episode last tapped in the grid; the interstitial listener reads it to start playback.
	 */
	private Video vid = null;
	private AlertDialog alert = null;
	private ProgressDialog progressDialog = null;
	private PublisherAdView bottom_adView;
	private LinearLayout adsContainer;
	private PublisherInterstitialAd interstitialAd;
	static final int RC_REQUEST = 10001;
	/**
	 * Runs on the worker thread that onCreate starts, after onCreate has created dbHelper. It
	 * loads the stored clips into show, posts a grid refresh, then starts the network fetch.
	 */
	public Runnable doPrepareData = new Runnable() {
		public void run() {
			dbHelper.loadShowClips(ShowEpisodes.this, show);
			refreshEpisodeList();
			
			doDownloadShowClips();
		}
	};
	
	public Runnable downloadShowClips = new Runnable() {
		public void run() {
			Hashtable<String, String> response = null;
			try {
				// The URL carries show.remoteID plus a thumbnail width and height, using tablet or
				// phone sizes as isTablet says. If the request throws, the run ends without
				// posting showsDownloadDone, so only the 10-second timer from doDownloadShowClips
				// closes the dialog.
				response = Utils.executeURL(ShowEpisodes.this, String.format(Locale.US, "http://api.shows.example/news/android/show/videos/%s/?ecw=%s&ech=%s", show.remoteID, 
																			isTablet ? AppData.getdimTabletVideoThumbWidth(ShowEpisodes.this, true) : AppData.getdimVideoThumbWidth(ShowEpisodes.this, true), 
																			isTablet ? AppData.getdimTabletVideoThumbHeight(ShowEpisodes.this, true) : AppData.getdimVideoThumbHeight(ShowEpisodes.this, true)), 
																			Settings.N_NETWORK_IO_TIMEOUT);
			} catch (Exception e) {
				return;
			}
			
			// Only a 200 code merges data; any other code also ends without posting
			// showsDownloadDone.
			if(Integer.parseInt(response.get("code")) == HttpURLConnection.HTTP_OK)
			{
				try {
					// Holding the videoList lock across both adding new clips and removing deleted
					// ones keeps refreshEpisodeList from sorting or copying a half-updated list.
					// The data string is parsed twice: once by JSONHelper into clips, and once
					// here for the to_delete array.
					synchronized (show.videoList) {
						ArrayList<Video> newClips = JSONHelper.buildVideoList(show, response.get("data"));
						for(int i=0;i < newClips.size();i++) {
							AppData.addToShowVideos(newClips.get(i), show);
						}
						JSONObject ClipsData = new JSONObject(response.get("data"));
						syncEpisodes(ClipsData.getJSONArray("to_delete"));
					}
					
					// Posted after success and after a JSON error alike, so the dialog closes and
					// the grid shows whatever was merged before the error.
					runOnUiThread(showsDownloadDone);
				} catch (JSONException e) {
					//Server Error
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
	public void onCreate(Bundle savedInstanceState) {
		AppData.foregroundActivity = "appSubActivityLaunched";
		super.onCreate(savedInstanceState);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowTitleEnabled(false);
	    ab.setDisplayHomeAsUpEnabled(true);
	    ab.setHomeButtonEnabled(true);
	    ab.setLogo(R.drawable.ic_header_logo);
	    // The header image is decoded into a bitmap and wrapped as the action bar background.
	    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_header);
        ab.setBackgroundDrawable(new BitmapDrawable(getResources(), bm));
		setContentView(R.layout.show_episodes_layout);
		
		//********************** Interstitial Advertisement
		interstitialAd = new PublisherInterstitialAd(this);
	    interstitialAd.setAdUnitId("/NETWORK_CODE/VIDEOS_INTERSTITIAL_AD_UNIT");

	    //Interstitial Advertisement display listener
	    interstitialAd.setAdListener(new AdListener() {	    	
	    	//On Ad successfully loaded
	      @Override
	      public void onAdLoaded() {
	        // The ad is shown as soon as it loads; playback waits for onAdClosed.
	        if (interstitialAd.isLoaded()) {
	          interstitialAd.show();
	        }
	      }
	      
	      //On failed to load Ad
	      @Override
	      public void onAdFailedToLoad(int errorCode) {
	       //Close progress dialogue if not already closed
	        if(!isClosed) {
	        	progressDialog.dismiss();
	        }

	        
	        // vid stays null until an item is tapped. When no ad can be shown, playback starts
	        // here. The tracked name has the form show - title - id, e.g. "News - Episode 4 -
	        // 812".
	        if(vid != null) {
	        	Utils.trackScreen(ShowEpisodes.this, String.format(Locale.US, "%s - %s - %d", show.name, vid.title, vid.remoteID));
				try {
					// Builds the item from the episode id, title, show name and stream URL, with a
					// fixed preroll ad tag. An UnsupportedEncodingException from playUrl is only
					// printed, so playback does not start.
					Util.playUrl(ShowEpisodes.this, new VideoListItem(
							String.valueOf(vid.remoteID),vid.getTitle(), show.name, vid.urlStream, null, null, null, null, "http://pubads.g.doubleclick.net/gampad/ads?sz=400x300&iu=/NETWORK_CODE/VOD_PREROLL_AD_UNIT&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&correlator=[timestamp]", null, false), false);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	        }
	        
	      }
	      //On Advertisement closed
	      @Override
	      public void onAdClosed() {
	    	 //Close progress dialog if not already closed
	    	  if(!isClosed) {
	      	 	progressDialog.dismiss();
	         }

	      	 //Start player activity
	      	 if(vid != null) {
	 	        Utils.trackScreen(ShowEpisodes.this, String.format(Locale.US, "%s - %s - %d", show.name, vid.title, vid.remoteID));
	 			try {
					Util.playUrl(ShowEpisodes.this, new VideoListItem(
							String.valueOf(vid.remoteID),vid.title, show.name, vid.urlStream, null, null, null, null, "http://pubads.g.doubleclick.net/gampad/ads?sz=400x300&iu=/NETWORK_CODE/VOD_PREROLL_AD_UNIT&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&correlator=[timestamp]", null, false), false);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	      	  }
	      }
	    });
		
		extras = getIntent().getExtras();
		// getExtras() must return a bundle here. An id unknown to AppData finishes the activity
		// before any layout is built.
		show = AppData.getShow(extras.getInt("show_id"));
		if (show == null) {
			finish();
		} else {
			prepareLayout();
			Utils.trackScreen(this, show.name);
			// An already-opened show that has clips reuses the in-memory list. Otherwise the show
			// is marked activated and loaded on a worker thread. dbHelper is created only on that
			// path, which is why syncEpisodes creates one lazily.
			if(show.iActivated && show.videoList.size() != 0) {
				refreshEpisodeList();
			} else {
				show.iActivated = true;
				dbHelper = new DBHelper(getApplicationContext());
				Thread th = new Thread(null, doPrepareData);
				th.start();
			}
		}
	}

	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		  
		    // The bottom ad view is created once per instance and reused on every later resume.
		    if(bottom_adView == null) {
		    	bottom_adView = new PublisherAdView(this);
		    	bottom_adView.setAdUnitId("/NETWORK_CODE/EPISODES_BOTTOM_AD_UNIT");
		    	bottom_adView.setAdSizes(Utils.getadSize(this));
		    }
		    
		    // The ad view is added only when adsContainer is empty, because adding a view that
		    // already has a parent throws.
		    if(adsContainer != null &&  adsContainer.getChildCount() == 0) {
		    	//Set header layout params
		    	adsContainer.setMinimumHeight(Utils.getadSize(this).getHeight());
		    	// Skipped when adsContainer is null, meaning the layout has no adsBottomContainer
		    	// view.
		    	adsContainer.addView(bottom_adView);
		    }
		    
		    //Set show name as custom targeting
		    Bundle extras = new Bundle();
			// This local Bundle hides the extras field. It carries the lower-cased show name as ad
			// targeting, e.g. "Morning News" becomes "morning news".
			extras.putString("show_name", show.name.toLowerCase(Locale.US));

			AdMobExtras adMobExtras = new AdMobExtras(extras);
			
		    PublisherAdRequest adRequest = new PublisherAdRequest.Builder().addNetworkExtras(adMobExtras).build();

		    // Each onResume resumes the view and requests a fresh bottom ad.
		    bottom_adView.resume();
		    bottom_adView.loadAd(adRequest);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.episodes, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays false for unhandled items, which then go to the superclass.
		boolean isSelected = false;
		
		switch (item.getItemId()) {
			case R.id.shows_refresh:
				//track GA Screen
				Utils.trackScreen(ShowEpisodes.this, show.name);
				
				//track GA Event
				Utils.trackEvent(ShowEpisodes.this, "UI", "Click", "Refresh " + show.name, null);
				
				doDownloadShowClips();
				isSelected = true;
				break;
			case R.id.shows_about:
                //Track GA Screen
				Utils.trackScreen(ShowEpisodes.this, String.format("%s - About", show.name) );
				
				Utils.trackEvent(ShowEpisodes.this, "UI", "Click", "About " + show.name, null);
				
				showAbtDlg();
				isSelected = true;
				break;
			case android.R.id.home:
				// Returns to the parent activity declared for this one.
				NavUtils.navigateUpFromSameTask(this);
				isSelected = true;
				break;
		}

		if (isSelected == false)
			return super.onOptionsItemSelected(item);
		else
			return isSelected;
	}
	
	/**
	 * Can be called from any thread; doPrepareData calls it from a worker. Everything is posted to
	 * the UI thread because the ProgressDialog and the Handler must be made there. The fetch
	 * thread starts first, and a Handler bound to the UI thread dismisses the dialog after 10000
	 * ms even if the fetch never reports back.
	 */
	public void doDownloadShowClips() {
		runOnUiThread(new Runnable() {
			public void run() {
				Thread th = new Thread(null, downloadShowClips);
				th.start();
				
				if (!isClosed) {
					// On the UI thread, runOnUiThread runs its body at once, so the old dialog is
					// dismissed before progressDialog is pointed at the new one.
					dismissProgressDialog();
					progressDialog = ProgressDialog.show(ShowEpisodes.this, "", "Loading episodes...", true);
					new Handler() {
						public void handleMessage(Message msg) {
							dismissProgressDialog();
						};
					}.sendMessageDelayed(new Message(), 10000);
				}
			};
		});
	}
	
	/**
	 * Can be called from any thread. Once isClosed is set it does nothing.
	 */
	private void dismissProgressDialog() {
		// From a worker thread the body is queued; on the UI thread it runs immediately. The null
		// and isShowing checks let repeated calls pass quietly.
		if (!isClosed)
			runOnUiThread(new Runnable() {
				public void run() {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				};
			});
	}
	
	/**
	 * Called from downloadShowClips while it holds the lock on show.videoList. Each entry is
	 * converted to a string, trimmed and parsed as an id, e.g. " 812" becomes 812. Ids not found
	 * in videoList are skipped.
	 */
	public void syncEpisodes(JSONArray to_delete) throws JSONException {
		//Database helper is only created on first load of the show
		if (dbHelper == null)
			dbHelper = new DBHelper(getApplicationContext());
		for (int i = 0; i < to_delete.length(); i++) {
			Video clip = getClip(Integer.parseInt(to_delete.get(i)
					.toString()
					.trim()));
			if (clip != null) {
				dbHelper.removeShowClipContent(ShowEpisodes.this, clip);
				show.videoList.remove(clip);
			}
		}
	}

	public Video getClip(int remoteID) {
		// Linear scan that returns the first video with a matching remoteID, or null.
		for (int i = 0; i < show.videoList.size(); i++) {
			if (show.videoList.get(i).remoteID == remoteID)
				return show.videoList.get(i);
		}

		return null;
	}
	
	protected void refreshEpisodeList() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// After onDestroy, adapterList and showAdapter are null, so this isClosed check
				// keeps queued refreshes from touching them.
				if (!isClosed && show.videoList != null) {
					synchronized (show.videoList) {
						// Newer dates come first, and equal dates are ordered by higher remoteID
						// first. For example, two clips on the same date with ids 812 and 815 list
						// 815 first.
						Collections.sort(show.videoList, new Comparator<Video>() {
							@Override
							public int compare(Video o1, Video o2) {
								if (o1.date.compareTo(o2.date) < 0)
									return 1;
								else if (o1.date.compareTo(o2.date) > 0)
									return -1;
								else if (o1.remoteID < o2.remoteID)
									return 1;
								else if (o1.remoteID > o2.remoteID)
									return -1;
								else
									return 0;
							}
						});
					
						adapterList.clear();
						for(int i=0;i < show.videoList.size();i++) {
							adapterList.add(show.videoList.get(i));
						}
					}
					showAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	public void onStop() {
		// Cleared while the activity is stopped; onCreate sets it again on each launch.
		AppData.foregroundActivity = "null";
		dismissProgressDialog();
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		//Dismiss loading dialog if any
		dismissProgressDialog();

		// Set after that dismiss, which does nothing once it is set, and before the cleanup, so UI
		// runnables still queued skip the adapter that is cleared below.
		isClosed = true;

		//Delete caches on memory/sd card
		Utils.cleanupCache();

		//Cleanup big stuff
		if(bottom_adView != null) {
			// Releases the ad view before the reference is dropped.
			bottom_adView.destroy();
			bottom_adView = null;
		}
		if(showAdapter != null) {
			showAdapter.clear();
			showAdapter = null;
		}
		if(adapterList != null) {
			adapterList.clear();
			adapterList = null;
		}
		
		super.onDestroy();
	}
	
	/**
	 * Reports three view types but returns type 1 for every position, so all cells share one
	 * layout. It uses the small placeholder image.
	 */
	public class showListAdapter extends AdvanceListAdapter {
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
	
	//Prepare layout
	public void prepareLayout() {
	    // Can be null; onResume checks it before adding the bottom ad.
	    adsContainer = (LinearLayout) findViewById(R.id.adsBottomContainer);
	    
		//Zero/First Layer
		View top_item_layout = View.inflate(this, R.layout.show_top_item, null);
		
		//First Layer contents
		NetworkImageView channelLogo = (NetworkImageView) top_item_layout.findViewById(R.id.thumbnail);
		
		//Adapt thumb size to the header dimensions
		if(AppData.getdimHeaderThumbWidth(this) > 0 && AppData.getdimHeaderThumbHeight(this) > 0) {
			ViewGroup.LayoutParams lParam = channelLogo.getLayoutParams();
			lParam.width = AppData.getdimHeaderThumbWidth(this);
			lParam.height = AppData.getdimHeaderThumbHeight(this);
			channelLogo.setLayoutParams(lParam);
			channelLogo.refreshDrawableState();
		}
		
		channelLogo.setDefaultImageResId(R.drawable.ic_placeholder_large);
		channelLogo.setErrorImageResId(R.drawable.ic_placeholder_large);
		// The show wallpaper loads through the shared image loader, with the large placeholder
		// shown while loading and on error.
		channelLogo.setImageUrl(show.urlWallpaper, AppData.imageLoader);
		
		//Add show logo layout to header layout
		((LinearLayout)findViewById(R.id.header_layout)).addView(top_item_layout);
		
		//Second Layer
		adapterList = new ArrayList<BaseAdapterItem>();

		//Set GridView for videos
		ExpandableHeightGridView gView = (ExpandableHeightGridView)findViewById(R.id.videosGridView);
		if(findViewById(R.id.tablet_indicator) != null)  isTablet = true; 
		showAdapter = new showListAdapter(this, R.layout.video_item_layout, adapterList, isTablet);
		gView.setAdapter(showAdapter);
		gView.setExpanded(true);
		
		//On Video item listener listens fo clicks
		gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object item = null;
				// Cells hold Video objects copied from show.videoList, so the cast matches what
				// refreshEpisodeList adds.
				if((item = parent.getItemAtPosition(position)) != null) {
					vid = (Video)item;
					try {
						//Show waiting screen as Interstitial ad request are sent 
						dismissProgressDialog();
						// The dialog covers the wait for the interstitial. The 10-second handler
						// closes it if no ad callback does first, and any exception thrown in this
						// block is swallowed.
						progressDialog = ProgressDialog.show(ShowEpisodes.this, "", "Loading...", true);
						new Handler() {
							public void handleMessage(Message msg) {
								dismissProgressDialog();
							};
						}.sendMessageDelayed(new Message(), 10000);
						
						PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
						.build();
				      // The result comes back to the listener set in onCreate: it shows a loaded
				      // ad, or plays the episode at once on failure.
				      interstitialAd.loadAd(adRequest);
					}
					catch(Exception e) {
						
					}

				}
			}
		});
	}
	
	public void showAbtDlg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

		View dlg_layout = inflater.inflate(R.layout.shows_dialog_layout, (ViewGroup) findViewById(R.id.show_dlg_layout_root));

		TextView msg = (TextView) dlg_layout.findViewById(R.id.show_dlg_text);
		// Newlines become <br> before HTML parsing, because Html.fromHtml would otherwise collapse
		// them.
		msg.setText(Html.fromHtml(show.about.replaceAll("\n", "<br>")));

		// The dialog is not cancelable, so OK is the only way to close it. The alert field is kept
		// so this handler can dismiss it.
		builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						alert.dismiss();
					}
				});
		builder.setView(dlg_layout);
		alert = builder.create();
		alert.show();
	}
}
