/*
 * Pages through the Report list passed in the intent, starting at the "reportIndex" extra, and
 * shows one bottom ad whose request carries the current report's location and category name as
 * extras. Each page change records a tracking screen and reloads the ad. Up navigation returns to
 * the screen named by the "caller" extra. When a fragment reports a favourite change, the matching
 * report is removed from the list and the pager adapter is reset; an empty list closes the screen.
 * Favourites are loaded on a worker thread only when AppData.favoritesList is null.
 */
package com.valtelin.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.valtelin.AppData;
import com.valtelin.R;
import com.valtelin.data.Category;
import com.valtelin.data.Report;
import com.valtelin.db.DBHelper;
import com.valtelin.utils.AdvanceStatePagerAdapter;
import com.valtelin.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class ReportDetails extends ActionBarActivity implements ReportDetailsFragment.OnFragmentInteractionListener
{
	/**
	 * These fields belong to this instance, so what onDestroy clears leaves any other live
	 * instance alone.
	 */
	private ArrayList<Report> reportLst;
	private LinearLayout adsBottomContainer = null;
	private ViewPager mViewPager = null;
	private PublisherAdView bottom_adView;
	public AdvanceStatePagerAdapter mTabsAdapter;
	public int favsPos = 0;
	public static AlertDialog shareAlert;
	public static String strTweet;
	private int reportIndex;
	private Report report;
	/**
	 * Runs on a worker thread; any exception is printed and swallowed, so a failed favourites load
	 * leaves the screen running.
	 */
	public Runnable doPrepareData = new Runnable(){
		@Override
		public void run() {
			try {
				DBHelper dbHelper = new DBHelper(getApplicationContext());
				dbHelper.loadAppFavs(ReportDetails.this, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		Bitmap imageBtm = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_header);
		BitmapDrawable d = new BitmapDrawable(getResources(), imageBtm);
		actionBar.setBackgroundDrawable(d);
		// The extras must be present, or getExtras() returns null and these reads throw.
		reportLst = getIntent().getExtras().getParcelableArrayList("reportList");
		reportIndex = getIntent().getExtras().getInt("reportIndex");
		getIntent().getExtras().getString("detailsLoc");
		if(AppData.favoritesList == null){
			Thread thread =  new Thread(null, doPrepareData );
			thread.start();
		}
		if (reportLst == null) {
			finish();
		} else {
			// doPrepareLayout must come first: LoadAd reads mViewPager and adsBottomContainer,
			// which it assigns, and also sets report, which the tracking call then reads.
			AppData.foregroundActivity = "appSubActivityLaunched";
			this.setContentView(R.layout.report_details_layout);
			doPrepareLayout();
			doLoadReportDetails();
			Utils.trackScreen(this,
					String.format(Locale.US, "Details - %s - %d",
							report.absoluteURL, report.remoteID));
			
		}
	}
	
	@Override 
	public void onStop(){
		AppData.foregroundActivity = "null";
		super.onStop();
	}

	@Override
	public void onDestroy(){
		if (reportLst != null) {
			reportLst = null;
		}
		if(bottom_adView!=null){
			bottom_adView.destroy();
			bottom_adView = null;
		}
		adsBottomContainer = null;
		super.onDestroy();
	}

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}


	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.commentIcon:
			if (report != null) {
				showCommentList();
			}
			break;
		case android.R.id.home:
			Intent intent = null;
			String fromActivity = this.getIntent().getStringExtra("caller");
			// Each caller string picks the parent screen; "Maps" also passes MARKER_ID and
			// SELECTED_MODE back so that screen can restore its state. Exceptions from
			// navigateUpTo are caught, and the item still counts as handled.
			if (fromActivity.equalsIgnoreCase("Trending")) {
				intent = new Intent(this, PopularNews.class);
			}
			if (fromActivity.equalsIgnoreCase("News")) {
				intent = new Intent(this, HeadlinesTab.class);
			}
			if (fromActivity.equalsIgnoreCase("Favorites")) {
				intent = new Intent(this, Favorites.class);
			}
			if (fromActivity.equalsIgnoreCase("Maps")) {
				intent = new Intent(this, LocationReports.class);
				intent.putExtra("MARKER_ID", this.getIntent().getExtras().getString("MARKER_ID"));
				intent.putExtra("SELECTED_MODE", this.getIntent().getExtras().getString("SELECTED_MODE"));
			}
			try{
				NavUtils.navigateUpTo(this, intent);
			}catch(Exception e){
				retVal = true;
			}
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}

		return retVal;
	}
	
	public void showCommentList() {
	}
	
	/**
	 * Sets report from the pager's current page, not from reportIndex. The ad view is built once
	 * and attached only while the container is empty. loc_name and cat_name are lowercased with
	 * Locale.US, so a location of "Paris" is sent as "paris". The category is looked up only when
	 * catID is positive.
	 */
	private void LoadAd(){
		report = reportLst.get(mViewPager.getCurrentItem());
		if(bottom_adView==null){
			bottom_adView = new PublisherAdView(this);
			bottom_adView.setAdSizes(Utils.getadSize(this));
			bottom_adView.setAdUnitId("/0000000/ad_unit_newsdetail_bottom");
		}

		if ( adsBottomContainer != null 
				&& adsBottomContainer.getChildCount() == 0 ){
			adsBottomContainer
			.setMinimumHeight(Utils.getadSize(this).getHeight());
			if( bottom_adView.getParent() != null )
				((LinearLayout)bottom_adView.getParent()).removeAllViews();
			adsBottomContainer.addView(bottom_adView);
		}
		Bundle adExtras = new Bundle();
		if(!Utils.isStringEmpty(report.location))
			adExtras.putString("loc_name", report.location.toLowerCase(Locale.US));
		if( report != null && report.catID > 0 ) {
			Category reportCategory = AppData.getCategory(report.catID);
			if( reportCategory != null )
				adExtras.putString("cat_name", reportCategory.name.toLowerCase(Locale.US));
		}
		AdMobExtras adMobExtras = new AdMobExtras(adExtras);
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
		.addNetworkExtras(adMobExtras).build();
		bottom_adView.loadAd(adRequest);
	}

	private void doLoadReportDetails() {
		initializelayout();
		LoadAd();
	}


	public void initializelayout() {
		if(reportLst==null)
			finish();
		// Gives report its first value from reportIndex; LoadAd then replaces it with the current
		// page's report.
		report = reportLst.get(reportIndex);
	}

	public void doPrepareLayout() {


		/* Looking up the ViewPager */
		mViewPager = (ViewPager) findViewById(R.id.pager);

		/* Initializing a new TabsAdapter instance */
		mTabsAdapter = new AdvanceStatePagerAdapter(this.getSupportFragmentManager(),reportLst);

		/*
		 * Adding tabs adapter to viewpager so depending on which tab is
		 * selected, the view will be loaded
		 */
		mViewPager.setAdapter(mTabsAdapter);

		/*
		 * When creating the activity, take the desired tab selection instead of
		 * tab 1
		 */
		mViewPager.setCurrentItem(reportIndex);
		mTabsAdapter.notifyDataSetChanged();
		// The listener is installed after setCurrentItem, so opening on reportIndex fires no
		// onPageSelected; the first tracking call and ad load come from onCreate instead.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Utils.trackScreen(
						ReportDetails.this,
						String.format(
								Locale.US,
								"Details - %s - %d",
								mTabsAdapter.reportList.get(
										mViewPager.getCurrentItem()).absoluteURL,
								mTabsAdapter.reportList.get(
										mViewPager.getCurrentItem()).remoteID));
				LoadAd();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		
		adsBottomContainer = (LinearLayout) findViewById(R.id.adsBottomContainer);
	}

	@Override
	public void onUpdateFontSize() {
		// Makes the pager re-render its pages so they can pick up the new text size.
		mTabsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onUpdateFavourite(int reportId) {
		if(reportLst != null){
			int reportPos = -1;
			for(int index = 0; index < reportLst.size();  ++index){
				if(reportLst.get(index).remoteID == reportId){
					reportPos = index;
					break;
				}
			}
			if(reportPos != -1){
				reportLst.remove(reportPos);
				AppData.favDataChange = true;
				if(reportLst.size() == 0)
					onBackPressed();
			}
		}
		mTabsAdapter.setFavourite();
		mTabsAdapter.setReportList(reportLst);
		mTabsAdapter.notifyDataSetChanged();
	}
}
