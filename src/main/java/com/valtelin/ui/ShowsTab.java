package com.valtelin.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.valtelin.AppData;
import com.valtelin.R;
import com.valtelin.data.Show;
import com.valtelin.db.DBHelper;
import com.valtelin.utils.AdvanceListAdapter;
import com.valtelin.utils.BaseAdapterItem;
import com.valtelin.utils.JSONHelper;
import com.valtelin.utils.Settings;
import com.valtelin.utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONException;

/**
 * Grid of all shows. Tapping a show opens ShowEpisodes with the show's remoteID.
 */
public class ShowsTab extends Drawer {
	private AdvanceListAdapter customAdapter = null;
	private ArrayList<BaseAdapterItem> adapterList;
	private ProgressDialog progressDialog = null;
	private DBHelper dbHelper;
	private static boolean isTablet = false;
	
	private ArrayList<Show> showList = null;
	private ArrayList<Show> localShowList = null;
	private ArrayList<Show> remoteShowList = null;
	/**
	 * Runs on a worker thread. Before merging, it snapshots the local list and the server list so
	 * syncShows can find shows the server dropped. Both snapshots are shallow copies.
	 */
	public Runnable downloadShows = new Runnable() {
		public void run() {
			Hashtable<String, String> response = null;
			try {
				response = Utils.executeURL(ShowsTab.this, String.format(Locale.US, "http://api.shows.example/news/android/show/list/?device=%s&lw=%s&lh=%s&ww=%s&wh=%s", Utils.getDeviceDensity(ShowsTab.this),
																			isTablet ? AppData.getdimTabletShowLogoWidth(ShowsTab.this, true) : AppData.getdimShowLogoWidth(ShowsTab.this, true),
																			isTablet ? AppData.getdimTabletShowLogoHeight(ShowsTab.this, true) : AppData.getdimShowLogoHeight(ShowsTab.this, true),
																			AppData.getdimHeaderThumbWidth(ShowsTab.this, true),
																			AppData.getdimHeaderThumbHeight(ShowsTab.this, true)), Settings.N_NETWORK_IO_TIMEOUT);
			} catch (Exception e) {
				// On a request exception the run ends as on a non-200 code below.
				runOnUiThread(showsDownloadDone);
				return;
			}
			
			if(Integer.parseInt(response.get("code")) == HttpURLConnection.HTTP_OK) {
				try {
					showList = JSONHelper.buildShowList(response.get("data"));
					
					synchronized (AppData.showList) {
						localShowList = (ArrayList<Show>) AppData.showList.clone();
						remoteShowList = (ArrayList<Show>) showList.clone();
						for(int i=0;i < showList.size();i++) {
							AppData.addToShowList(showList.get(i), ShowsTab.this);
						}
					}
				} catch (JSONException e) {
					//Server Error
				}
			}
			// Posted even on a non-200 code or bad JSON. syncShows then uses the snapshots from
			// the previous run.
			runOnUiThread(showsDownloadDone);
		}
	};
	
	public Runnable showsDownloadDone = new Runnable() {
		public void run() {
			dismissProgressDialog();
			syncShows();
			refreshShowList();
			
			// The list is still empty after the sync.
			if(AppData.showList.size() == 0)
			Toast.makeText(ShowsTab.this, "Server is busy.\nPlease refresh.", Toast.LENGTH_SHORT).show();
		}
	};
	
	//On Activity start
	@Override
	public void onCreate(Bundle savedInstanceState) {
		/*custom screen view hit*/
		Utils.trackScreen(ShowsTab.this, "Shows");

		//Create customized Drawer layout
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_shows_layout);
		prepareDrawerLayout("Shows");

		//Prepare whole layout
		prepareLayout();

		//Initialize database and updates
		dbHelper = new DBHelper(getApplicationContext());
		// The database is read only when the in-memory list is empty.
		if(AppData.showList.size() == 0)
			dbHelper.loadAppShows(ShowsTab.this);

		//Refresh list of shows to update latest shows
		refreshShowList();

		//If list is empty whether first launch or data has been cleared, download from internet
		if(AppData.showList.size() == 0 || AppData.isFirst("Shows")) {
			//Start network and caching process to download new shows
			doDownloadShows();
			
			//Save as data is downloaded
			AppData.setFirstFalse("Shows");
		}
	}

	//Dismiss loading dialog when activity stops
	@Override
	public void onStop() {
		super.onStop();
		dismissProgressDialog();
	}
	
	@Override
	public void onDestroy() {
		Utils.cleanupCache();
		super.onDestroy();
	}
	
	/**
	 * Called only on the UI thread, so the Handler binds to the main looper. The dialog is capped
	 * at 10 seconds.
	 */
	public void doDownloadShows() {
		Thread th = new Thread(null, downloadShows);
		th.start();
		
		dismissProgressDialog();
		progressDialog = ProgressDialog.show(ShowsTab.this, "", "Loading shows...", true);
		
		//delayed stopHandler, to safely stop progress dialog
		new Handler() {
			public void handleMessage(Message msg) {
				dismissProgressDialog();
			};
		}.sendMessageDelayed(new Message(), 10000);
	}

	//Dismiss Progress dialog from UI Thread
	private void dismissProgressDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			};
		});
	}
	
	// Prepare Layout
	public void prepareLayout() {
		adapterList = new ArrayList<BaseAdapterItem>();

		if(findViewById(R.id.tablet_indicator) != null)  isTablet = true;
		customAdapter = new AdvanceListAdapter(this, R.layout.video_item_layout, adapterList, R.drawable.ic_shows_logo_placeholder, isTablet);

		//Set gridView to display Shows logos using customized listAdapter
		GridView gView = (GridView) findViewById(R.id.videosGridView);
		gView.setAdapter(customAdapter);
		
		//On item click listener to launch Show Episodes Activity 
		gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent epIntent = new Intent(ShowsTab.this, ShowEpisodes.class);
				epIntent.putExtra("show_id", ((Show)parent.getItemAtPosition(position)).remoteID);
				startActivity(epIntent);
			}
		});
	}
	
	protected void refreshShowList() {
		synchronized (AppData.showList) {
			adapterList.clear();
			for(int i = 0;i < AppData.showList.size();i++) {
				// Shows with remoteID 0 are never put in the grid.
				if(AppData.showList.get(i).remoteID != 0) 
					adapterList.add(AppData.showList.get(i));
			}
		}
		customAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Positions are looked up again for each deletion, so the indexes stay valid after earlier
	 * removals.
	 */
	public void syncShows() {
		ArrayList<Show> deletables = Utils.getDeleteables(localShowList, remoteShowList);
		
		synchronized (AppData.showList) {
			for(int i=0;i < deletables.size();i++) {
				if(deletables.get(i).remoteID != 0) {
					int pos = Utils.getShowPos(deletables.get(i));
					if(pos != -1) {
						dbHelper.removeShowContent(ShowsTab.this, AppData.showList.get(pos));
						AppData.showList.remove(pos);
						refreshShowList();
					}
				}
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shows, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.shows_refresh:
			//track GA Screen
			Utils.trackScreen(ShowsTab.this, "Shows");
			
			//track GA Event
			Utils.trackEvent(ShowsTab.this, "UI", "Click", "Refresh", null);
			doDownloadShows();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
