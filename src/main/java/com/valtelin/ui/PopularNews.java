/*
 * Shows trending reports for one period at a time ("recent", "week" or "month", held in
 * currentMode) and loads them from the local database and then from a remote API. If the shared
 * AppData.popularList is empty at startup, a worker thread runs doPrepareData; otherwise the
 * cached data is drawn at once. Item 0 of the selected mode's headlineList fills a header view,
 * and the remaining items fill adapterList, where null slots mark the places ReportListAdapter
 * puts its two ad views. saveData parses a remote response into the PopularMode named inside it,
 * and refreshUI redraws the header and the list.
 */
package com.valtelin.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.valtelin.AppData;
import com.valtelin.R;
import com.valtelin.data.PopularMode;
import com.valtelin.data.Report;
import com.valtelin.dataLoader.PopularNewsDataLoader;
import com.valtelin.db.DBHelper;
import com.valtelin.utils.AdvanceListAdapter;
import com.valtelin.utils.BaseActivity;
import com.valtelin.utils.BaseActivityInterface;
import com.valtelin.utils.BaseAdapterItem;
import com.valtelin.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularNews extends BaseActivity implements BaseActivityInterface {
	public ArrayList<BaseAdapterItem> adapterList;
	public String currentMode = "recent";
	public ReportListAdapter headlineAdapter = null;
	private DBHelper dbHelper;

	private TextView slectedFilterView;
	private View topHeadlineView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utils.trackScreen(this, "Popular");
		super.onCreate(savedInstanceState);
		AppData.foregroundActivity = "appSubActivityLaunched";
		// A width of 0 ends the activity before any layout or dbHelper exists, so nothing else in
		// this class may run after this return.
		if(AppData.getdeviceScreenWidth(this) == 0){
			finish();
			return;
		}else{
			dbHelper = new DBHelper(getApplicationContext());
			setContentView(R.layout.popular_layout);
			prepareDrawerLayout("Trending");
			doPrepareLayout();
			// A non-empty list of any mode counts as cached here; with a cache, the views are
			// filled on the UI thread without a new load.
			if(AppData.popularList.size() == 0){
				Thread thread = new Thread(null, doPrepareData);
				thread.start();
			}else{
				refreshReportList();
				refreshTopReport();
			}
		}
	}

	/**
	 * Runs on a worker thread: the database pass is shown first so stored items appear quickly,
	 * then the remote request is started. Each refresh is posted with runOnUiThread because
	 * adapterList and the header views belong to the UI thread.
	 */
	public Runnable doPrepareData = new Runnable() {
		@Override
		public void run() {
			Utils.getSelectedMode(currentMode);
			loadPopularDB();
			runOnUiThread(new Runnable() {
				public void run() {
					refreshReportList();
					refreshTopReport();
				}
			});
			loadPopularRemote();
			runOnUiThread(new Runnable() {
				public void run() {
					refreshReportList();
					refreshTopReport();
				}
			});
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Each ad view is built once and kept across resumes; only onDestroy destroys it and sets
		// it back to null, so a later resume builds a new one.
		if(reportAdView_fst == null){
			reportAdView_fst = new PublisherAdView(this);
			reportAdView_fst.setAdUnitId("/0000000/ad_unit_trending_top");
			reportAdView_fst.setAdSizes(Utils.getadSize(this));
		}
		if(reportAdView_sec == null){
			reportAdView_sec = new PublisherAdView(this);
			reportAdView_sec.setAdUnitId("/0000000/ad_unit_trending_bottom");
			reportAdView_sec.setAdSizes(Utils.getadSize(this));
		}
		reportAdView_fst.resume();
		reportAdView_sec.resume();
		Bundle adExtras = new Bundle();
		AdMobExtras adMobExtras = new AdMobExtras(adExtras);
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
		.addNetworkExtras(adMobExtras).build();
		reportAdView_fst.loadAd(adRequest);
		reportAdView_sec.loadAd(adRequest);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.popular, menu);
		return true;
	}


	/**
	 * Each mode item sets currentMode before calling switchMode, because switchMode and every
	 * loader read currentMode. Refresh only asks the server again for the mode already selected.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;

		switch (item.getItemId()) {
		case R.id.popular_day:
			currentMode = "recent";
			switchMode();
			slectedFilterView.setText("Daily Trending News");
			break;
		case R.id.popular_week:
			currentMode = "week";
			switchMode();
			slectedFilterView.setText("Weekly Trending News");
			break;
		case R.id.popular_month:
			currentMode = "month";
			switchMode();
			slectedFilterView.setText("Monthly Trending News");
			break;
		case R.id.popular_refresh:
			loadPopularRemote();
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}

		return retVal;
	}

	@Override
	public void onStop() {
		// Stores the string "null", not a null reference.
		AppData.foregroundActivity = "null";
		dismissProgressDialog();
		super.onStop();
	}

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onDestroy(){
		AppData.foregroundActivity = "null";
		if(reportAdView_fst != null){
			reportAdView_fst.destroy();
			reportAdView_fst = null;
		}
		if(reportAdView_sec != null){
			reportAdView_sec.destroy();
			reportAdView_sec = null;
		}
		super.onDestroy();
	}

	/**
	 * selectedReportIndex is an index into headlineList, and the whole list goes to ReportDetails.
	 * The result is false only when no PopularMode exists; an empty list opens nothing but still
	 * gives true.
	 */
	protected boolean openReportDetails(int selectedReportIndex) {
		boolean retVal;

		PopularMode popular = Utils.getSelectedMode(currentMode);

		if (popular == null) {
			retVal = false;
		} else {
			if (popular.headlineList.size() > 0) {
				 Intent reportDetails = new Intent(PopularNews.this, ReportDetails.class);
				 reportDetails.putExtra("reportIndex", selectedReportIndex);
				 reportDetails.putExtra("caller", "Trending");
				 reportDetails.putExtra("reportList", popular.headlineList);
				 startActivity(reportDetails);
			}
			retVal = true;
		}

		return retVal;
	}

	/**
	 * Posts closeProgressDialog to the UI thread, so this method can be called from any thread.
	 */
	private void dismissProgressDialog(){
		this.runOnUiThread(new Runnable() {
			public void run() {
				closeProgressDialog();
			}
		});
	}


	/**
	 * Called from the worker thread; advanceSortOrder runs only when the database load leaves a
	 * PopularMode for the current mode.
	 */
	public void loadPopularDB(){
		dbHelper.loadAppPopulars(currentMode);
		if(Utils.getSelectedMode(currentMode) != null)
			Utils.getSelectedMode(currentMode).advanceSortOrder();
	}

	/**
	 * The URL is built inside a UI-thread runnable, so it uses the currentMode in force when the
	 * runnable runs. hw/hh carry the headline thumbnail size, while both htr and hrd pairs carry
	 * the header thumbnail size.
	 */
	public void loadPopularRemote(){
		this.runOnUiThread(new Runnable() {
			public void run() {
				String url = String.format(Locale.US,
						"http://api.news.example/android/off/headlines/popular/?mode=%s&full=%d&hw=%d&hh=%d&htrw=%d&htrh=%d&hrdw=%d&hrdh=%d",
						currentMode,
						1,
						AppData.getdimHeadlineThumbWidth(PopularNews.this, true),
						AppData.getdimHeadlineThumbHeight(PopularNews.this, true),
						AppData.getdimHeaderThumbWidth(PopularNews.this, true),
						AppData.getdimHeaderThumbHeight(PopularNews.this, true),
						AppData.getdimHeaderThumbWidth(PopularNews.this, true),
						AppData.getdimHeaderThumbHeight(PopularNews.this, true));
				url = Utils.makeUrl(url, PopularNews.this);
				loadRemoteData(PopularNews.this, url);
			}
		});
	}

	public void doPrepareLayout(){
		topHeadlineView = View.inflate(getApplicationContext(),R.layout.headline_top_item, null);
		// The header image is resized only when both header dimensions are positive; otherwise the
		// layout's own size stays.
		if(AppData.getdimHeaderThumbWidth(this) > 0 &&
				AppData.getdimHeaderThumbHeight(this) > 0){
			ImageView image = (ImageView)topHeadlineView.findViewById(R.id.thumbnail);
			ViewGroup.LayoutParams params = image.getLayoutParams();
			params.width = AppData.getdimHeaderThumbWidth(this);
			params.height = AppData.getdimHeaderThumbHeight(this);
			image.setLayoutParams(params);
			image.refreshDrawableState();
		}

		slectedFilterView = ((TextView)findViewById(R.id.selectdfilter));
		slectedFilterView.setText("Daily Trending News");
		slectedFilterView.setTypeface(AppData.TrajanPro_typeface(this));
		slectedFilterView.setTextColor( Color.parseColor("#ecebeb"));
		slectedFilterView.setPadding(Utils.translateDip(8, this), Utils.translateDip(5, this),
				Utils.translateDip(8, this), Utils.translateDip(5, this));
		// Reads the style's textSize as a string and keeps its first two characters, so "18.0sp"
		// gives 18. The stored value must begin with exactly two digits, or parseFloat fails.
		int[] textSizeAttr = new int[] { android.R.attr.textSize };
		int indexOfTextSize = 0;
		TypedArray typedArray = obtainStyledAttributes(R.style.strip_text_size,
				textSizeAttr);
		float defaultTextSize = Float.parseFloat(typedArray.getString(indexOfTextSize).substring(0, 2));
		typedArray.recycle();
		slectedFilterView.setTextSize(TypedValue.COMPLEX_UNIT_SP,defaultTextSize);

		ListView reportListView = (ListView) findViewById(R.id.headline_list);
		// The header takes list position 0, so every adapter item sits one position lower in the
		// ListView than in adapterList.
		reportListView.addHeaderView(topHeadlineView);
		reportListView.setSelector(R.drawable.listview_selector);
		adapterList = new ArrayList<BaseAdapterItem>();
		headlineAdapter = new ReportListAdapter(this, R.layout.headlines_item_layout,
				adapterList);
		reportListView.setAdapter(headlineAdapter);
		reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Position 0 is headlineList item 0. Other rows are mapped by remote ID because
				// the null ad slots shift indices. With headlines [h0,h1,h2,h3], adapterList is
				// [h1,null,h2,h3], and tapping position 3 gives h2, whose ID leads back to index
				// 2. Ad rows return null and are ignored.
				if(position==0)
					openReportDetails(0);
				else{
					Object listItem = parent.getItemAtPosition(position);
					if(listItem != null){
						PopularMode popular = Utils.getSelectedMode(currentMode);
						if(popular != null){
							position = Utils.getObjectPos(popular.headlineList, ((BaseAdapterItem)listItem).getRemoteID());
							openReportDetails(position);
						}
					}
				}
			}
		});
	}

	/**
	 * Clearing first keeps the old mode's rows from showing while the new mode loads; a missing or
	 * empty mode starts a full database-then-remote load.
	 */
	public void switchMode(){
		adapterList.clear();
		headlineAdapter.notifyDataSetChanged();
		PopularMode popular = Utils.getSelectedMode(currentMode);
		if( popular == null ||
				popular.headlineList.size() == 0 ){
			Thread thread = new Thread(null, doPrepareData);
			thread.start();
		} else {
			refreshReportList();
			refreshTopReport();
		}
	}

	/**
	 * The header always shows headlineList item 0. An empty or missing mode blanks the title, and
	 * the null URL clears the image. The result is always true.
	 */
	private boolean refreshTopReport() {
		PopularMode popular = Utils.getSelectedMode(currentMode);
		TextView headlineTitle = (TextView) topHeadlineView
				.findViewById(R.id.title);
		NetworkImageView headlineImageView = (NetworkImageView) topHeadlineView
				.findViewById(R.id.thumbnail);
		headlineImageView.setDefaultImageResId(R.drawable.ic_placeholder_large);
		headlineImageView.setErrorImageResId(R.drawable.ic_placeholder_large);

		if (popular == null || popular.headlineList.size() == 0) {
			headlineTitle.setText("");
			headlineImageView.setImageUrl(null,AppData.imageLoader);
		} else {
			if (popular.headlineList.size() > 0) {
				headlineTitle.setText(Html
						.fromHtml(popular.headlineList.get(0).title));
				headlineImageView.setImageUrl(
						popular.headlineList.get(0).topBitmapURL,AppData.imageLoader);
			}
		}

		return true;
	}

	/**
	 * Rebuilds adapterList from headlineList items 1 onward after sorting. A null is inserted at
	 * index 1 when more than 2 items exist, and at index 11 when more than 12 exist (counting the
	 * first null). For example, 14 headlines give 13 items, then 14 after the first insert, then
	 * 15. The result is false only when the mode is missing.
	 */
	private boolean refreshReportList() {
		boolean retVal;

		PopularMode popular = Utils.getSelectedMode(currentMode);

		adapterList.clear();
		if (popular == null) {
			retVal = false;
		} else {
			popular.sortList();
			for(int index = 1; index < popular.headlineList.size();  ++index){
				adapterList.add(popular.headlineList.get(index));
			}
			if(adapterList.size()>2)
				adapterList.add(1, null);
			if(adapterList.size()>12)
				adapterList.add(11, null);
			headlineAdapter.notifyDataSetChanged();
			retVal = true;
		}

		return retVal;
	}

	@Override
	public void refreshUI() {
		refreshTopReport();
		refreshReportList();
		Toast.makeText(getApplicationContext(), "Trending news updated.", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void saveData(String response) throws VolleyError {
		try {
			JSONObject responseObj = new JSONObject(response);
			JSONArray reportArray = responseObj.getJSONArray("report_list");
			String mode = null;
			if (reportArray.length() > 0) {
				JSONObject reportObj = reportArray.getJSONObject(0);
				if (reportObj.has("mode")) {
					if (!Utils.isStringEmpty(reportObj
							.getString("mode")))
						mode = reportObj.getString("mode");
				}
			}
			
			if (mode != null) {
				PopularMode popular = Utils.getSelectedMode(mode);
				if (popular == null) {
					popular = new PopularMode();
					popular.mode = mode;
					AppData.popularList.add(popular);
				}
				PopularNewsDataLoader<Report> popularLoader = new PopularNewsDataLoader<Report>(
						Report.class, popular.headlineList, this);
				popularLoader.LoadData(response);
			}
		} catch (JSONException e) {
			throw new VolleyError(e);
		}
	}


	/**
	 * Places the two shared ad views into list rows. Each view is a single instance, so it is
	 * detached from its previous LinearLayout parent first, because a View that already has a
	 * parent cannot be added elsewhere.
	 */
	public class ReportListAdapter extends AdvanceListAdapter{
		public ReportListAdapter(Context context, int resource,
				ArrayList<BaseAdapterItem> records) {
			super(context, resource, records,R.drawable.ic_placeholder_small,false);
		}
		@Override
		protected void setAdView(ViewHolder holder,int position) {
			// Slot 1 holds the first ad; any other position gets the second ad, which matches the
			// null inserted at index 11.
			if(position == 1){
				if(reportAdView_fst != null 
						&& reportAdView_fst.getParent()!=null){
					((LinearLayout)reportAdView_fst.getParent()).removeAllViews();
				}
				holder.adsTopContainer.setVisibility(View.VISIBLE);
				holder.adsTopContainer.removeAllViews();
				holder.adsTopContainer.addView(reportAdView_fst);
			}else{
				if(reportAdView_sec != null 
						&& reportAdView_sec.getParent()!=null){
					((LinearLayout)reportAdView_sec.getParent()).removeAllViews();
				}
				holder.adsTopContainer.setVisibility(View.VISIBLE);
				holder.adsTopContainer.removeAllViews();
				holder.adsTopContainer.addView(reportAdView_sec);
			}
		}

	}
}
