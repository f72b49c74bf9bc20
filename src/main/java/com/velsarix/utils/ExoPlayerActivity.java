/*
 * Plays the video item from the launching intent in an activity with no action bar, and can hand
 * playback off to a cast device. onCreate reads the "live" and "videoItem" extras, builds a cast
 * consumer for cast-enabled items, sets the content view and then creates the player through
 * createImaPlayer. A screen-bright wake lock is held from onStart to onStop. The cast consumer and
 * UI counter are registered between onResume and onPause. onNewIntent rebuilds the player only for
 * a different URL, and the fullscreen callbacks do nothing because the player is given no
 * fullscreen callback.
 */
package com.velsarix.utils;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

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

/**
 * Activity that plays a single video without an action bar.
 */
@SuppressLint("NewApi")
@SuppressWarnings("static-access")
public class ExoPlayerActivity extends FragmentActivity implements PlaybackControlLayer.FullscreenCallback {

    private FrameLayout videoPlayerContainer;
    /**
     * Selects HLS and a live cast stream when true, and MP4 and a buffered stream when false.
     */
    private boolean isLive;
    private VideoListItem videoItem;
    private ImaPlayer imaPlayer;

    public PowerManager.WakeLock wakeLock = null;

	private VideoCastConsumer mCastConsumer;
	private VideoCastManager mCastManager;
	
	@SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        View exoPlayerRoot = getLayoutInflater().inflate(R.layout.activity_exoplayer, null);

        // Hides the platform action bar when the theme provides one.
        ActionBar actionBar = getActionBar();            
        if (actionBar != null) actionBar.hide();

        videoPlayerContainer = (FrameLayout) exoPlayerRoot.findViewById(R.id.video_frame);
        // The extras are read without a null check, so the launching intent has to carry both
        // keys.
        isLive = bundle.getBoolean("live");
        videoItem = (VideoListItem) bundle.get("videoItem");
        
        if(videoItem.castEnable) {
         
			mCastManager = VideoCastManager.getInstance();
			
		 	// The consumer is built once here. onResume registers it and onPause removes it, so
		 	// callbacks only arrive while the activity is in the foreground.
		 	mCastConsumer = new VideoCastConsumerImpl(){
		 		
		 		@Override
		 		public void onCastAvailabilityChanged(boolean castPresent) {
		 			
		 			imaPlayer.getMediaRouteButton().setVisibility(castPresent ? View.VISIBLE: View.INVISIBLE);
			 		
		 		}
		 		
				@Override
				public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
					
					// isLive is read when the session connects, so it reflects any change made by
					// onNewIntent.
					if(isLive) Util.trackScreen(ExoPlayerActivity.this,"Cast - Live");
					else Util.trackScreen(ExoPlayerActivity.this, String.format("Cast Videos - %s - %s - %s - %s", videoItem.showName, videoItem.date, videoItem.title, videoItem.remoteID));
					
					
					com.google.android.gms.cast.MediaMetadata mediaMetadata = new com.google.android.gms.cast.MediaMetadata(com.google.android.gms.cast.MediaMetadata.MEDIA_TYPE_MOVIE);
					
					mediaMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE, videoItem.showName);	
					mediaMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_SUBTITLE, videoItem.title);
					
					if(!TextUtils.isEmpty(videoItem.castWallPaper)){
						
						mediaMetadata.addImage(new WebImage(Uri.parse(videoItem.castWallPaper)));
						mediaMetadata.addImage(new WebImage(Uri.parse(videoItem.castWallPaper)));
						
					}
					
					// The content and stream types follow isLive, matching the HLS or MP4 type
					// given to the local player.
					MediaInfo mediaInfo = new MediaInfo.Builder(videoItem.url)
														.setContentType(isLive ? "application/vnd.apple.mpegurl" : "video/mp4")
									                    .setStreamType(isLive ? MediaInfo.STREAM_TYPE_LIVE: MediaInfo.STREAM_TYPE_BUFFERED)										                    
									                    .setMetadata(mediaMetadata)
									        			.build();
					
					Bundle mediaBundle = Utils.mediaInfoToBundle(mediaInfo);
				 
					// The cast controller picks up at the local position, or at 0 without a
					// content player, and the activity then finishes so the controller takes over.
					mCastManager.startVideoCastControllerActivity(ExoPlayerActivity.this, mediaBundle, imaPlayer.getContentPlayer() != null?imaPlayer.getContentPlayer().getCurrentPosition() : 0, true);
					
					super.onApplicationConnected(appMetadata, sessionId, wasLaunched);
					
					finish();
					
				}
		 		
			};
			
			// Tries to rejoin an earlier cast session, waiting up to 20 seconds.
			mCastManager.reconnectSessionIfPossible(20);

		}

        // The content view is set before createImaPlayer, which fills the video_frame container
        // inside it.
        setContentView(exoPlayerRoot);
		createImaPlayer(videoItem);
    }
	
  @Override
 protected void onStop() {
	  
		wakeLock.release();		
		super.onStop();

 }

 @Override
 protected void onStart() {
  
	 PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
     // A new screen-bright lock is created on every start, which keeps the display on until onStop
     // releases it.
     wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "VideoPlayer");
     wakeLock.acquire();
     super.onStart();

 }
	 
	
	 @Override
	 public boolean dispatchKeyEvent(KeyEvent event) {
		 
	      // Volume keys are sent to the cast manager, in steps of 0.5, for cast-enabled items;
	      // unconsumed keys take normal dispatch.
	      return (videoItem != null && videoItem.castEnable && mCastManager.onDispatchVolumeKeyEvent(event, 0.5)) ? true : super.dispatchKeyEvent(event);
	  
	 }
	 
	@Override
	protected void onNewIntent(Intent intent) {
		
		
		VideoListItem tempVideoItem = (VideoListItem) intent.getExtras().get("videoItem");
		
		// Only a different URL, compared ignoring case, swaps the player; the same video leaves
		// playback untouched.
		if(videoItem != null && !tempVideoItem.url.equalsIgnoreCase(videoItem.url)){
		
			isLive = intent.getExtras().getBoolean("live");
			videoItem = (VideoListItem) intent.getExtras().get("videoItem");	        		
			createImaPlayer(videoItem);
			
		}
			
		super.onNewIntent(intent);
	}

	    /** Called when leaving the activity */
    @Override
    public void onPause() {
        if(imaPlayer != null) {
        	imaPlayer.pause();
        }
    	
		// This undoes onResume's registration so the manager's UI counter stays balanced.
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

        if (imaPlayer != null) {
        	imaPlayer.release();
        }
        super.onDestroy();
    }

    public void createImaPlayer(VideoListItem item){
        
        // Releasing the old player and clearing the container first keeps only one player and its
        // views alive.
        if(imaPlayer != null)
        	imaPlayer.release();
        
        videoPlayerContainer.removeAllViews();
        
        Resources resources = getResources();
        
        // isLive must be set before this call, because it chooses the HLS or MP4 video type.
        imaPlayer = new ImaPlayer(ExoPlayerActivity.this, videoPlayerContainer, 
        									 new Video(item.url, isLive ? Video.VideoType.HLS : Video.VideoType.MP4), 
        									 item.title, 
        									 item.prerollTag, 
        									 isLive, 
        									 item.remoteID, 
        									 null,
        									 false);
        
        // No fullscreen callback is set, so the two empty handlers below are never needed for this
        // player.
        imaPlayer.setFullscreenCallback(null);
        
        HashMap<String, Object> adParams = null;
        
        if(item.showName != null){
	        
	        adParams = new HashMap<String, Object>();
	        adParams.put("showname", item.showName);
	        
        }

        imaPlayer.setLogoImage(resources.getDrawable(R.drawable.ic_launcher));
        
		if(item.castEnable){
			
			// onCreate creates mCastManager only when its first item is cast-enabled, so a later
			// cast-enabled item from onNewIntent fetches it here.
			mCastManager = VideoCastManager.getInstance();
			mCastManager.addMediaRouterButton(imaPlayer.getMediaRouteButton());
			
		}
		
        // Playback starts right away, both on first load and after onNewIntent.
        imaPlayer.play();
               
     }

	@Override
	public void onGoToFullscreen(String tag) {}

	@Override
	public void onReturnFromFullscreen(String tag) {}

}
