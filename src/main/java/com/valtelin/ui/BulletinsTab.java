/*
 * Lists news bulletins grouped by date, each as a grid of videos, and plays a tapped video after
 * an interstitial ad. onCreate sets up the views, the interstitial and the database helper, then
 * calls doPrepareData. On a worker thread, that method loads cached videos when the shared
 * bulletin list is empty and starts a network download on the first visit or when nothing was
 * cached. downloadVideos fetches the list, keeps the videos AppData accepts, applies server
 * deletions through syncBulletins and posts videosDownloadDone, which rebuilds the layout and
 * reports the result. AppData.bulletinList and AppData.vid are the shared state that links these
 * steps.
 */
package com.valtelin.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.velsarix.utils.Util;
import com.velsarix.utils.VideoListItem;
import com.valtelin.AppData;
import com.valtelin.R;
import com.valtelin.data.Bulletin;
import com.valtelin.data.Video;
import com.valtelin.db.DBHelper;
import com.valtelin.utils.ExpandableHeightGridView;
import com.valtelin.utils.JSONHelper;
import com.valtelin.utils.Settings;
import com.valtelin.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulletinsTab extends Drawer {
    static final int RC_REQUEST = 10001;
    
    private PublisherInterstitialAd interstitialAd;    
    private ArrayList<Video> videoList = new ArrayList<Video>();
    
    private DBHelper dbHelper;
    
    private LinearLayout bulletinsTabLayout = null;
    private LinearLayout adsContainer = null;    
    /**
     * Set when the inflated layout contains the tablet indicator view. It selects the tablet
     * thumbnail sizes sent to the server and is passed to the cache and list helpers.
     */
    private static boolean isTablet = false;
    /** The ad view to be shown at the bottom of the screen. */
    private PublisherAdView bottom_adView;    
    public Integer checkCounter = 0;
    /**
     * Written on the download thread and read by videosDownloadDone on the UI thread. It is true
     * after an invalid response or any exception.
     */
    private boolean downloadFailed = false;
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Utils.trackScreen(this, "Bulletins");
    	
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.tab_bulletins_layout);
        bulletinsTabLayout = (LinearLayout)findViewById(R.id.bulletins_layout);
        
        // Container holding the bottom ad view
        adsContainer = (LinearLayout) findViewById(R.id.adsBottomContainer);
        // Detect layout for tablets
        if(findViewById(R.id.tablet_indicator) != null) {
            isTablet = true;
        }         
        dbHelper = new DBHelper(getApplicationContext());
        
        // Interstitial ad shown before the selected video plays
        interstitialAd = new PublisherInterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // The interstitial is only loaded after a grid tap. Playback starts from both the failure
        // and the close callbacks, so the chosen video plays whether or not an ad is shown.
        interstitialAd.setAdListener(new AdListener() {

            public void onAdLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
            
            public void onAdFailedToLoad(int errorCode) {
            	// Closes the "Loading..." dialog that the grid tap opened.
            	closeProgressDialog();
            	if (AppData.vid != null) {
            		// AppData.vid was stored by the grid click listener. For a video titled "X"
            		// with remoteID 42, this tracks "Video - X - 42" before playing the stream
            		// together with the preroll ad tag.
            		Utils.trackScreen(BulletinsTab.this, String.format(Locale.US, "Video - %s - %d", AppData.vid.title, AppData.vid.remoteID));
            		try {
            			Util.playUrl(BulletinsTab.this, new VideoListItem(String.valueOf(AppData.vid.remoteID), AppData.vid.title, "Video",
            					AppData.vid.urlStream, null, null, null, null,
            					"http://pubads.g.doubleclick.net/gampad/ads?sz=400x300&iu=YOUR_PREROLL_AD_UNIT_ID&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&correlator=[timestamp]",
            					null, false), false);
            		} catch (UnsupportedEncodingException e) {
            			e.printStackTrace();
            		}
            	}
            }

            public void onAdClosed() {
            	// Same path as a failed load: after the user dismisses the ad, the stored video
            	// plays.
            	closeProgressDialog();
            	if (AppData.vid != null) {
            		Utils.trackScreen(BulletinsTab.this, String.format(Locale.US, "Video - %s - %d", AppData.vid.title, AppData.vid.remoteID));
            		try {
            			Util.playUrl(BulletinsTab.this, new VideoListItem(String.valueOf(AppData.vid.remoteID), AppData.vid.title, "Video",
            					AppData.vid.urlStream, null, null, null, null,
            					"http://pubads.g.doubleclick.net/gampad/ads?sz=400x300&iu=YOUR_PREROLL_AD_UNIT_ID&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&correlator=[timestamp]",
            					null, false), false);
            		} catch (UnsupportedEncodingException e) {
            			e.printStackTrace();
            		}
            	}
            }
        });
        
        prepareDrawerLayout("Headlines");
        
        doPrepareData();
    }
    
    public void onResume() {
    	super.onResume();
    	
    	// The banner view is created once per activity instance and reused on later resumes.
    	if (bottom_adView==null) {
	    	// Create the adView.
    		bottom_adView = new PublisherAdView(this); 
	        bottom_adView.setAdSizes(com.valtelin.utils.Utils.getadSize(this));
	        bottom_adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
    	}
        // Adding the view only when the container is empty keeps repeated resumes from attaching
        // it twice. The minimum height reserves the ad's space before one arrives.
        if(adsContainer!=null && adsContainer.getChildCount()==0) {
        	adsContainer.setMinimumHeight(com.valtelin.utils.Utils.getadSize(this).getHeight());
        	adsContainer.addView(bottom_adView);
        }
        
	    Bundle bundle = new Bundle();
	    AdMobExtras adMobExtras = new AdMobExtras(bundle);
        
        // Initiate a generic request to load it with an ad
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
        .addNetworkExtras(adMobExtras)
        .build();

        // A fresh request is made on every resume, so the banner reloads each time the screen
        // returns.
        bottom_adView.loadAd(adRequest);
    }
    
    public void onStop() {
    	super.onStop();
    	// Goes through dismissProgressDialog, which posts to the UI thread and ignores errors from
    	// closing.
    	dismissProgressDialog();
    }
    
    @Override
    public void onDestroy() {
        // Destroy the AdView.
    	bottom_adView.destroy();
        super.onDestroy();
    }
    
    public Runnable downloadVideos = new Runnable() {
        public void run() {
        	try{            	
            	// ecw and ech carry the thumbnail width and height for this device class, letting
            	// the server size the images.
            	Hashtable<String, String> response = Utils.executeURL(BulletinsTab.this, String.format(Locale.US, "http://api.host.example/geonews/android/video/list/?ecw=%s&ech=%s", 
            			isTablet?AppData.getdimTabletVideoThumbWidth(BulletinsTab.this, true):AppData.getdimVideoThumbWidth(BulletinsTab.this, true), 
            			isTablet?AppData.getdimTabletVideoThumbHeight(BulletinsTab.this, true):AppData.getdimVideoThumbHeight(BulletinsTab.this, true)), 
            			Settings.N_NETWORK_IO_TIMEOUT);
            	
            	if (Utils.isResponseValid(response)) {
            		// Cleared only on a valid response, so videoList holds just the videos
            		// accepted in this download, which is the count the toast reports.
            		videoList.clear();            		
	                String videoData = response.get("data");
	                ArrayList<Video> items = JSONHelper.buildVideoList(null, videoData);
	                
	                for(int i = 0; i < items.size(); i++) {
	                	Video vid = items.get(i);
	                	if(AppData.addToBulletinsVideoList(vid, BulletinsTab.this, isTablet)){
	                		videoList.add(vid);
	                	}	                	
	                }

	                // The payload is parsed a second time as an object to read its to_delete
	                // array. If that key is absent, getJSONArray throws, the inner catch absorbs
	                // it, and the done callback still runs.
	                JSONObject videoJson = new JSONObject(response.get("data"));
	                if( (videoList != null && videoList.size()>0) || (videoJson!=null && videoJson.has("to_delete")) ) {	                    
                        try {
                        	syncBulletins(videoJson.getJSONArray("to_delete"));
                        }catch(Exception ex) {                            	
                        }
	                }
	                
            	}
            	// Recomputed on every successful pass, so an earlier failure does not carry over
            	// to this result.
            	downloadFailed = !Utils.isResponseValid(response);
            	BulletinsTab.this.runOnUiThread(videosDownloadDone);
        	}catch (Exception ex) {        		
        		downloadFailed = true;
        		BulletinsTab.this.runOnUiThread(videosDownloadDone);
        	}        	
        }
    };
    
    public Runnable videosDownloadDone = new Runnable() {
    	public void run() {
    		refreshBulletinsLayout();
    		dismissProgressDialog();
    		
	    	// While a sub-activity has set the shared flag, the download result is applied
	    	// silently, with no toast.
	    	if(AppData.foregroundActivity=="appSubActivityLaunched") {
	    		
	    	} else {	   	    		
	    		if(downloadFailed) {
	    			Toast.makeText(getApplicationContext(), R.string.Server_Msg, Toast.LENGTH_LONG).show();
	    		} else if(videoList != null && videoList.size() > 0) {
	    			// For example, three accepted videos give "3 Bulletins downloaded."
	    			Toast.makeText(getApplicationContext(), String.format("%s Bulletins downloaded.", videoList.size()), Toast.LENGTH_LONG).show();
	    		} else {
	    			Toast.makeText(getApplicationContext(), "Bulletins are up to date.", Toast.LENGTH_LONG).show();
	    		}
	    	} 
	    }
    };
    
    public void doPrepareData() {
    	new Thread(new Runnable() {
    		public void run() {
    			// Reads the database only when the in-memory list is empty, so returning to this
    			// screen reuses videos already loaded.
    			if(AppData.bulletinList.size() == 0) { 					
    				dbHelper.loadAppVideos(BulletinsTab.this, isTablet);
    			}
			    
    			// Sorts on this worker thread and posts the view rebuild to the UI thread.
    			refreshBulletinsLayout();
				
				// Downloads on the first "Headlines" visit or when the cache produced nothing. The
				// flag is cleared right after the download thread starts.
				if(AppData.isFirst("Headlines") || AppData.bulletinList.size()==0) {
					doDownloadVideos();
					AppData.setFirstFalse("Headlines");
				}
    		}
    	}).start();
    }
    
    public void showProgressDlg(final String message) {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			// Dismissing first keeps at most one dialog open. The isFinishing check avoids
    			// showing a dialog on an activity that is closing.
    			dismissProgressDialog();
    			if(!isFinishing()) {
    				showProgressDialog(message);
    			}
    		}
    	});
    }
    
    public void doDownloadVideos() {
    	showProgressDlg("Loading bulletins...");
        // The network call needs its own thread. This method runs both from doPrepareData's worker
        // thread and from the refresh menu item.
        Thread thread = new Thread(null, downloadVideos);
        thread.start();
    }
    
    private void dismissProgressDialog() {
    	runOnUiThread(new Runnable() {	        
	        public void run() {
	        	try{ 
	        		closeProgressDialog();
	        	}catch(Exception ex) {}
	        }
	    });
    }
    
    // Sorts bulletins newest first, then rebuilds the layout on the UI thread
    protected void refreshBulletinsLayout() {
    	// Sorts newest first. If s1.date is earlier than s2.date, compare returns 1, so s2 comes
    	// before s1. Equal dates keep their relative order.
    	Collections.sort(AppData.bulletinList, new Comparator<Bulletin>() {
    	    public int compare(Bulletin s1, Bulletin s2) {
    	    	if(s1.date.compareTo(s2.date) < 0) {
    	    		return 1;
    	    	} else if(s1.date.compareTo(s2.date) > 0) {
    	    		return -1;
    	    	} else {
    	    		return 0;
    	    	}
    	    }
    	});  	
    	    	
    	this.runOnUiThread(new Runnable() {
    		public void run() {		        
        	    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	    // Rebuilds from scratch with one inflated item per non-null bulletin, in the
        	    // sorted order.
        	    bulletinsTabLayout.removeAllViews();
        	    for(int i = 0; i < AppData.bulletinList.size(); i++) {
        	    	Bulletin bulletin = AppData.bulletinList.get(i);
        	    	
        	    	if(bulletin != null) {        	    		
        	    		LinearLayout bulletinItemLayout = (LinearLayout)inflater.inflate(R.layout.bulletin_item_layout, null);
        		        
        	    		((TextView)bulletinItemLayout.findViewById(R.id.dateView)).setText(com.valtelin.utils.Utils.getDateString(bulletin.date));        				
	    		        ExpandableHeightGridView videosGridView = (ExpandableHeightGridView)bulletinItemLayout.findViewById(R.id.videosGridView);
	    		        videosGridView.setAdapter(bulletin.customAdapter);
	    		        videosGridView.setExpanded(true);
	    		        videosGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    							// Stores the tapped video in shared state, where the interstitial
    							// callbacks read it to start playback.
    							AppData.vid = (Video)parent.getItemAtPosition(position);
    							
    							try{    			    				
    				                if(!isClosed) {
    				                	showProgressDialog("Loading...");
    				                	
    				                	PublisherAdRequest request = new PublisherAdRequest.Builder().build();
    				                	// Playback does not start here; it waits for the
    				                	// interstitial to fail or be closed. Any exception while
    				                	// requesting the ad is swallowed, which leaves the tap
    				                	// without effect.
    				                	interstitialAd.loadAd(request);
    				                }    				                
    				            }catch(Exception ex) {    				            	
    				            }
    						}
    			        });
	    		        
	    		        // Empty the existing items in adapter list
	    		        bulletin.adapterList.clear();
	    		        // The adapter list is refilled from videoList, so removals made by
	    		        // syncBulletins appear once the layout is rebuilt.
	    		        for(int j = 0; j < bulletin.videoList.size(); j++) {	    					
	    		        	bulletin.adapterList.add(bulletin.videoList.get(j));
	    				}
	    		        bulletin.customAdapter.notifyDataSetChanged();
	    		        
	    		        bulletinsTabLayout.addView(bulletinItemLayout);
        	    	}
        	    }
        	    bulletinsTabLayout.refreshDrawableState();
    		}
    	});   	
    }
    
    /**
     * Each entry is a remote ID, trimmed and parsed as an int. A non-numeric entry throws
     * NumberFormatException to the caller. IDs not found in any bulletin are skipped; matches are
     * deleted from the database and from their bulletin's videoList.
     */
    public void syncBulletins(JSONArray toDelete) throws JSONException {
    	for(int i =0; i<toDelete.length(); i++) {
    		Video vid = getVideo(Integer.parseInt(toDelete.get(i).toString().trim()));
    		if(vid != null) {
    			dbHelper.removeVideoContent(this, vid);
    			// Remove item from list here
    			AppData.getVideoBulletin(vid).videoList.remove(vid);
    			
    			AppData.getVideoBulletin(vid).customAdapter.notifyDataSetChanged();
    		}
    	}
    }
    
    /**
     * Scans every bulletin in list order and returns the first video with this remoteID, or null
     * if none matches.
     */
    public Video getVideo(int remoteId) {
    	for(int i=0; i<AppData.bulletinList.size(); i++) {
    		Bulletin bulletin = AppData.bulletinList.get(i);
    	
	    	for(int j=0; j<bulletin.videoList.size(); j++) {
	    		if(bulletin.videoList.get(j).remoteID == remoteId) {
	    			return bulletin.videoList.get(j);
	    		}
	    	}
    	}    	
    	return null;
    }
        
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bulletins, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Only the refresh item is handled here; any other item goes to the parent's handler.
    	boolean consumed = false;    	
		switch (item.getItemId()) {
		case R.id.headline_refresh:
			Utils.trackScreen(this, "Bulletins");
			Utils.trackEvent(this, "UI", "Click", "Refresh", null);
			
			doDownloadVideos();
			consumed = true;			
			break;
		
		}
		
		if(consumed) {
			return consumed;
		}
    	return super.onOptionsItemSelected(item);
	}
}
