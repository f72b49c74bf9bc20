/*
 * Plays one video item passed in the launching intent inside an action-bar activity, with a banner
 * ad pinned to the bottom and an optional hand-off to a cast device. When an item is present,
 * onCreate calls preparePlayerLayout, which builds a cast consumer for cast-enabled items, creates
 * the player through createImaPlayer and loads the banner. The lifecycle methods keep the shared
 * player, banner and cast manager in step. onStart takes a screen-bright wake lock that onStop
 * releases, and onResume and onPause attach and detach the cast consumer and UI counter.
 * onNewIntent rebuilds the player only for a new URL, and the fullscreen callbacks hide and show
 * the action bar.
 */
package com.velsarix.utils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.common.images.WebImage;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;
import com.google.android.libraries.mediaframework.exoplayerextensions.Video;
import com.google.android.libraries.mediaframework.layeredvideo.PlaybackControlLayer;

import java.util.HashMap;

@SuppressWarnings("static-access")
public class ExoPlayerActionBarActivity extends ActionBarActivity implements PlaybackControlLayer.FullscreenCallback {

    private FrameLayout videoPlayerContainer;
    private PublisherAdView mediationAd;
    /**
     * True selects HLS playback and a live cast stream; false selects MP4 and a buffered cast
     * stream.
     */
    private boolean isLive;
    /**
     * Stays null until an intent supplies an item, so key, pause and resume handling check it
     * before touching the cast manager.
     */
    private VideoListItem videoItem;
    private ImaPlayer imaPlayer;
    public PowerManager.WakeLock wakeLock = null;

	private VideoCastConsumer mCastConsumer;
	/**
	 * Assigned from the VideoCastManager singleton only for cast-enabled items, so every use is
	 * guarded by videoItem.castEnable.
	 */
	private VideoCastManager mCastManager;
	
	@SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getLayoutId lets a subclass supply another layout, as long as it contains a video_frame
        // container.
        View exoPlayerRoot = getLayoutInflater().inflate(getLayoutId(), null);

        videoPlayerContainer = (FrameLayout) exoPlayerRoot.findViewById(R.id.video_frame);

        setContentView(exoPlayerRoot);

        Bundle bundle = getIntent().getExtras();

        // Without a "videoItem" extra the activity shows only the empty layout, and no player,
        // cast session or ad is set up.
        if (bundle == null || bundle.get("videoItem") == null)
            return;
        
        preparePlayerLayout(bundle.getBoolean("live"), (VideoListItem) bundle.get("videoItem"));		
    }
	
	/**
	 * Sets up casting (when enabled), creates the player for the given video and loads the ad.
	 */
	public void preparePlayerLayout(boolean isLive, VideoListItem item){
		
		// The cast consumer and createImaPlayer both read these fields, so they are set before
		// either can run.
		this.isLive = isLive;
		this.videoItem = item;
		
		if (videoItem.castEnable) {
			
			mCastManager = VideoCastManager.getInstance();
			
		 	// The consumer is only built here; onResume registers it with the manager and onPause
		 	// removes it, so callbacks reach the activity only while it is in the foreground.
		 	mCastConsumer = new VideoCastConsumerImpl(){
		 		
		 		@Override
		 		public void onCastAvailabilityChanged(boolean castPresent) {
		 			
		 			// The route button is shown only while a cast device is reachable, and it
		 			// belongs to the player created below.
		 			imaPlayer.getMediaRouteButton().setVisibility(castPresent ? View.VISIBLE: View.INVISIBLE);
			 		
		 		}
		 		
				@Override
				public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
					
					// Live casts are tracked under one fixed screen name; other videos use a name
					// built from show, date, title and remote ID.
					if(ExoPlayerActionBarActivity.this.isLive) Util.trackScreen(ExoPlayerActionBarActivity.this,"Cast - Live");
					else Util.trackScreen(ExoPlayerActionBarActivity.this, String.format("Cast Videos - %s - %s - %s - %s", videoItem.showName, videoItem.date, videoItem.title, videoItem.remoteID));
					
					
					com.google.android.gms.cast.MediaMetadata mediaMetadata = new com.google.android.gms.cast.MediaMetadata(com.google.android.gms.cast.MediaMetadata.MEDIA_TYPE_MOVIE);
					
					mediaMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE, videoItem.showName);	
					mediaMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_SUBTITLE, videoItem.title);
					
					if(!TextUtils.isEmpty(videoItem.castWallPaper)){
						
						mediaMetadata.addImage(new WebImage(Uri.parse(videoItem.castWallPaper)));
						mediaMetadata.addImage(new WebImage(Uri.parse(videoItem.castWallPaper)));
						
					}
					
					// Live items are sent as an HLS playlist with a live stream type, and others
					// as MP4 with a buffered stream type, matching the Video type chosen in
					// createImaPlayer.
					MediaInfo mediaInfo = new MediaInfo.Builder(videoItem.url)
														.setContentType(ExoPlayerActionBarActivity.this.isLive ? "application/vnd.apple.mpegurl" : "video/mp4")
									                    .setStreamType(ExoPlayerActionBarActivity.this.isLive ? MediaInfo.STREAM_TYPE_LIVE: MediaInfo.STREAM_TYPE_BUFFERED)										                    
									                    .setMetadata(mediaMetadata)
									        			.build();
					
					Bundle mediaBundle = Utils.mediaInfoToBundle(mediaInfo);
				 
					// The cast controller starts at the local player's current position, or at 0
					// when there is no content player, so playback continues on the device from
					// where it stopped here.
					mCastManager.startVideoCastControllerActivity(ExoPlayerActionBarActivity.this, mediaBundle, imaPlayer.getContentPlayer() != null?imaPlayer.getContentPlayer().getCurrentPosition() : 0, true);
					
					super.onApplicationConnected(appMetadata, sessionId, wasLaunched);
					
					// The activity finishes once the session connects, so the cast controller
					// takes over the screen.
					finish();
				}
		 		
			};
			
			// Tries to rejoin an earlier cast session, waiting up to 20 seconds.
			mCastManager.reconnectSessionIfPossible(20);

			
		}
		
		

		createImaPlayer(videoItem);

	
		// The banner is added to the content view after the player, anchored bottom-centre, so it
		// is drawn over the video frame.
		mediationAd = new PublisherAdView(this);
		mediationAd.setAdSizes(AdSize.BANNER);
		mediationAd.setAdUnitId("/NETWORK_CODE/PLAYER_BANNER_AD_UNIT");
		addContentView(mediationAd, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
        .build();
		
		mediationAd.loadAd(adRequest);		
	}
	

    

    /**
     * onCreate looks up R.id.video_frame in whatever layout this returns.
     */
    protected int getLayoutId() {
        return R.layout.activity_exoplayer;
    }
    
  @Override
 protected void onStop() {
	  
		wakeLock.release();
		super.onStop();

 }

 @Override
 protected void onStart() {
  
	 // A fresh screen-bright lock is created on every start, which keeps the display on during
	 // playback until onStop releases it.
	 PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
     wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "VideoPlayer");
     wakeLock.acquire();
     super.onStart();

 }
	 
	 @Override
	 public boolean dispatchKeyEvent(KeyEvent event) {
		 
		 // Volume keys go to the cast manager, in steps of 0.5, when the item is cast-enabled and
		 // the manager consumes the key; every other key takes normal dispatch.
		 return (videoItem != null && videoItem.castEnable && mCastManager.onDispatchVolumeKeyEvent(event, 0.5)) ? true : super.dispatchKeyEvent(event); 
		  
	 }
	 
	@Override
	protected void onNewIntent(Intent intent) {
		
		// Only a different URL, compared ignoring case, replaces the player and reloads the
		// banner. Sending the same video again leaves playback alone, and nothing happens if no
		// item was loaded before.
		VideoListItem tempVideoItem = (VideoListItem) intent.getExtras().get("videoItem");
		
		if(videoItem != null && !tempVideoItem.url.equalsIgnoreCase(videoItem.url)){
			
			isLive = intent.getExtras().getBoolean("live");
			videoItem = (VideoListItem) intent.getExtras().get("videoItem");			
			createImaPlayer(videoItem);
			
	        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
	        .build();
			
			mediationAd.loadAd(adRequest);
			
		}
	
		super.onNewIntent(intent);
	}

	    /** Called when leaving the activity */
    @Override
    public void onPause() {
        if (mediationAd != null) {
            mediationAd.pause();
        }
        if(imaPlayer != null) {
        	imaPlayer.pause();
        }
        
		// This undoes what onResume did, so the manager's UI counter stays balanced across pause
		// and resume.
		if (videoItem != null && videoItem.castEnable) {
			mCastManager.decrementUiCounter();
			mCastManager.removeVideoCastConsumer(mCastConsumer);
		}
		
		super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
    	super.onResume();
        if (mediationAd != null) {
            mediationAd.resume();
        }
        
		if(imaPlayer != null) imaPlayer.resume();
		    	
		 if (videoItem != null && videoItem.castEnable) {
				mCastManager = VideoCastManager.getInstance();
				mCastManager.addVideoCastConsumer(mCastConsumer);
				mCastManager.incrementUiCounter();
			
			}
    }

    /** Called before the activity is destroyed */
    @Override
    protected void onDestroy() {
        if (mediationAd != null) {
            mediationAd.destroy();
        }
        if (imaPlayer != null) {
        	imaPlayer.release();
        	
        }
        super.onDestroy();
        
    }

    public void createImaPlayer(VideoListItem item){
    	
        
        // Releasing the old player and clearing the container first keeps a replaced video from
        // leaving a second player or its views behind.
        if(imaPlayer != null)
        	imaPlayer.release();
        
        videoPlayerContainer.removeAllViews();
        
        Resources resources = getResources();
    
        // isLive must already be set, because it picks the HLS or MP4 video type.
        imaPlayer = new ImaPlayer(ExoPlayerActionBarActivity.this, videoPlayerContainer, 
        									 new Video(item.url, isLive ? Video.VideoType.HLS : Video.VideoType.MP4), 
        									 item.title, 
        									 item.prerollTag, 
        									 isLive, 
        									 item.remoteID, 
        									 null,
        									 true);
        
        // Fullscreen changes come back to this activity so it can hide and show the action bar.
        imaPlayer.setFullscreenCallback(this);
        
        HashMap<String, Object> adParams = null;
        
        if(item.showName != null){
	        
	        adParams = new HashMap<String, Object>();
	        adParams.put("showname", item.showName);
	        
        }
              
        imaPlayer.setLogoImage(resources.getDrawable(R.drawable.ic_launcher));
        
		if(item.castEnable){
			
			// The route button only works once it is registered with the cast manager, which
			// preparePlayerLayout creates only when its item is cast-enabled.
			mCastManager = VideoCastManager.getInstance();
			mCastManager.addMediaRouterButton(imaPlayer.getMediaRouteButton());
			
		}
		
        // Playback starts as soon as the player is built, both on first load and after
        // onNewIntent.
        imaPlayer.play();
        
     }

	@Override
	public void onGoToFullscreen(String tag) {

        // The null check covers themes that provide no support action bar.
        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.hide();
        }
		
	}

	@Override
	public void onReturnFromFullscreen(String tag) {
		
        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.show();
        }
		
	}
       
    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
    	
        super.onConfigurationChanged(newConfiguration);

        // No player exists when the activity started without an item, so the orientation is
        // forwarded only when there is one.
        if(imaPlayer != null)
        	imaPlayer.onImaPlayerConfigurationChange(newConfiguration.orientation);
        
    }
    

}
