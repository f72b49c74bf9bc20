/*
 * Shows the reports of one map location chosen by the MARKER_ID extra, along with a header strip
 * and a bottom ad banner. onCreate looks up the location in AppData.MarkersMap and closes the
 * screen if it is not found. prepareLayout fills the list from the location's cached reports, or
 * calls doDownloadReports when none are cached. The download goes through loadRemoteData with this
 * activity, whose saveData loads the response into the location's report list and counts the new
 * items, and whose refreshUI rebuilds the list and reports that count. Tapping a row opens
 * ReportDetails with the full list and the same extras.
 */
package com.valtelin.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.valtelin.AppData;
import com.valtelin.R;
import com.valtelin.data.MapEntry;
import com.valtelin.data.Report;
import com.valtelin.dataLoader.LocationReportsDataLoader;
import com.valtelin.utils.AdvanceListAdapter;
import com.valtelin.utils.BaseActivity;
import com.valtelin.utils.BaseActivityInterface;
import com.valtelin.utils.BaseAdapterItem;
import com.valtelin.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

public class LocationReports extends BaseActivity implements
		BaseActivityInterface {

	/**
	 * Number of new reports from the last saveData, used by refreshUI for its toast.
	 */
	int addedItems = 0;
	private String selectedMode;
	private MapEntry selectedLocation = null;
	/**
	 * Backing list of reportListAdapter; it is cleared and refilled from
	 * selectedLocation.reportList, followed by notifyDataSetChanged.
	 */
	ArrayList<BaseAdapterItem> adapterList;
	public AdvanceListAdapter reportListAdapter = null;
	private LinearLayout adsBottomContainer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Marks that a sub-activity is in the foreground; onStop resets the marker.
		AppData.foregroundActivity = "appSubActivityLaunched";

		super.onCreate(savedInstanceState);
		setContentView(R.layout.reports_layout);

		ActionBar bar = getSupportActionBar();
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		
		Bitmap resourceBmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_header);

		bar.setBackgroundDrawable(new BitmapDrawable(
				getResources(), resourceBmap));

		adsBottomContainer = (LinearLayout) findViewById(R.id.adsBottomContainer);

		// The launching intent must carry extras: MARKER_ID selects the location, and
		// SELECTED_MODE becomes a path segment of the download URL.
		selectedLocation = AppData.MarkersMap.get(getIntent().getExtras()
				.getString("MARKER_ID"));
		selectedMode = getIntent().getExtras().getString("SELECTED_MODE");

		// If not found, go out
		if (selectedLocation == null) {
			finish();
		} else {
			try {
				// Any failure while building the layout, such as an unparsable strip text size, is
				// caught below and only logged, so the activity stays open.
				prepareLayout();

				// Track the screen view for this location
				Utils.trackScreen(this, selectedLocation.name);

			} catch (Exception ex) {
				Log.i("SNR", "Error preparing map layout");
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Ads creation
		if (reportAdView_sec == null) {
			// The ad view is created once and reused on later resumes until onDestroy nulls it.
			reportAdView_sec = new PublisherAdView(this);
			reportAdView_sec.setAdUnitId("/0000000/maps_top_ad_unit");
			reportAdView_sec.setAdSizes(Utils.getadSize(this));
		}

		// The banner is added only when the container is empty. It is first detached from any
		// earlier parent, because a view cannot have two parents.
		if (adsBottomContainer != null
				&& adsBottomContainer.getChildCount() == 0) {
			adsBottomContainer.setMinimumHeight(Utils.getadSize(this)
					.getHeight());

			// Removing the all the children if adView is
			// available already.
			if (reportAdView_sec.getParent() != null)
				((LinearLayout) reportAdView_sec.getParent()).removeAllViews();

			// Adding the ad view
			adsBottomContainer.addView(reportAdView_sec);
		}

		reportAdView_sec.resume();
		// Initiate a generic request to load it with an ad
		Bundle extras = new Bundle();

		// A fresh ad is requested on every resume, with an empty extras bundle.
		AdMobExtras adMobExtras = new AdMobExtras(extras);
		PublisherAdRequest publisherAdRequest = new PublisherAdRequest.Builder()
				.addNetworkExtras(adMobExtras).build();
		reportAdView_sec.loadAd(publisherAdRequest);
	}

	@Override
	public void onStop() {
		AppData.foregroundActivity = "null";
		// Closes any progress dialog left open from a download.
		dismissProgressDialog();
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		// Destroy the AdView.
		if (reportAdView_sec != null)
			reportAdView_sec.destroy();
		// Nulling the ad view makes the next onResume of a new instance create it again.
		reportAdView_sec = null;
		adsBottomContainer = null;

		super.onDestroy();
	}

	/**
	 * This function determines what to do when the user tap on the ActionBar
	 * button
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;

		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			retVal = true;
			break;

		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

	/**
	 * This function determines what to do when the user taps on the back button
	 */
	@Override
	public void onBackPressed() {
		// Navigate up to the parent activity
		NavUtils.navigateUpFromSameTask(this);
	}

	/**
	 * The URL is built from the location's remote ID (%d), the selected mode, full=1, and the
	 * headline and header thumbnail sizes; the response is handled by saveData and refreshUI.
	 */
	public void doDownloadReports() {

		/*
		 * Download the reports of the selected location
		 */
		loadRemoteData(
				this,
				Utils.makeUrl(String
						.format(Locale.US,
								"http://api.example/acme/android/off/city/%d/headlines/%s/?full=%d&hw=%d&hh=%d&hrdw=%d&hrdh=%d",
								selectedLocation.remoteID, selectedMode, 1,
								AppData.getdimHeadlineThumbWidth(this, true),
								AppData.getdimHeadlineThumbHeight(this, true),
								AppData.getdimHeaderThumbWidth(this, true),
								AppData.getdimHeaderThumbHeight(this, true)),
						this));
	}

	/**
	 * Posts the close to the UI thread, so it may be called from any thread.
	 */
	private void dismissProgressDialog() {
		// Close the progress dialog on the UI thread
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeProgressDialog();
			}
		});
	}

	// --------------------------------------------------------------------
	// ---- Sets up the header strip and the report list of the selected
	// ---- location, downloading the reports if none are cached yet
	// --------------------------------------------------------------------
	public void prepareLayout() throws Exception {
		((TextView) this.findViewById(R.id.selectdfilter))
				.setText(selectedLocation.name);

		((TextView) this.findViewById(R.id.selectdfilter))
				.setTypeface(AppData.TrajanPro_typeface(this));
		((TextView) findViewById(R.id.selectdfilter))
				.setTextColor(Color.parseColor("#ecebeb"));
		((TextView) findViewById(R.id.selectdfilter)).setPadding(

		Utils.translateDip(8, this), Utils.translateDip(5, this),
				Utils.translateDip(8, this), Utils.translateDip(5, this));

		// The strip text size is taken from the first two characters of the style's textSize
		// string, e.g. "18.0sp" gives 18 sp. A single-digit value such as "9sp" would yield "9s"
		// and throw, which onCreate catches.
		final TypedArray styledAttributes = this.obtainStyledAttributes(
				R.style.strip_text_size, new int[] { android.R.attr.textSize });
		float stripTextsize = Float.parseFloat((styledAttributes.getString(0))
				.substring(0, 2));

		((TextView) this.findViewById(R.id.selectdfilter))
				.setTextSize(TypedValue.COMPLEX_UNIT_SP, stripTextsize);
		adapterList = new ArrayList<BaseAdapterItem>();
		reportListAdapter = new AdvanceListAdapter(this,
				R.layout.headlines_item_layout, adapterList,
				R.drawable.ic_placeholder_small, false);

		ListView reportList = (ListView) this.findViewById(R.id.headline_list);
		reportList.setSelector(R.drawable.listview_selector);
		reportList.setAdapter(reportListAdapter);
		reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index,
					long id) {
				// The row id, cast to int, is used as the index into the location's report list.
				openReportDetails((int) id);
			}
		});

		// Cached reports are shown without a network call; an empty or null list starts a
		// download.
		if ((selectedLocation.reportList != null)
				&& (selectedLocation.reportList.size() != 0)) {

			adapterList.clear();

			for (int i = 0; i < selectedLocation.reportList.size(); i++) {
				adapterList.add(selectedLocation.reportList.get(i));
			}
			reportListAdapter.notifyDataSetChanged();

		} else {
			doDownloadReports();
		}
	}

	//
	// We have tapped on one of the items of the report list
	//
	protected boolean openReportDetails(int reportIndex) {
		// Need to pass the latest state of our list variable

		if (selectedLocation.reportList.size() > 0) {
			// The whole report list is passed along with the tapped index, so the details screen
			// can move between reports. MARKER_ID and SELECTED_MODE are forwarded so it can find
			// the same location again.
			Intent intent = new Intent(this, ReportDetails.class);
			intent.putExtra("reportIndex", reportIndex);
			intent.putExtra("reportList", selectedLocation.reportList);
			intent.putExtra("caller", "Maps");
			intent.putExtra("MARKER_ID", getIntent().getExtras().getString(
					"MARKER_ID"));
			intent.putExtra("SELECTED_MODE", getIntent().getExtras().getString(
					"SELECTED_MODE"));
			startActivity(intent);
		}
		return true;
	}

	@Override
	public void refreshUI() {
		// Expects selectedLocation.reportList to be non-null once saveData has run.
		if (selectedLocation != null) {
			adapterList.clear();

			for (int i = 0; i < selectedLocation.reportList.size(); i++) {
				adapterList.add(selectedLocation.reportList.get(i));
			}
			reportListAdapter.notifyDataSetChanged();

			// With addedItems at 3 the toast reads "3 News downloaded.", and with 0 it reads "No
			// updates available.".
			if (addedItems > 0) {
				Toast.makeText(getApplicationContext(),
						addedItems + " News downloaded.", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getApplicationContext(),
						"No updates available.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void saveData(String data) throws VolleyError {

		// Load the server response into the location's report list
		try {
			if (selectedLocation != null) {
				// The loader writes into selectedLocation.reportList itself, so the list that
				// prepareLayout and refreshUI read sees the new reports.
				LocationReportsDataLoader<Report> loader = new LocationReportsDataLoader<Report>(
						Report.class, selectedLocation.reportList, this);

				// LoadData's return value is kept for the toast in refreshUI; a JSONException is
				// rethrown below as a VolleyError so that it is reported as a request error.
				addedItems = loader.LoadData(data);
			}
		} catch (JSONException e) {
			// convert it to volley error
			throw new VolleyError(e);
		}

	}
}
