/*
 * Shows a news screen with a horizontal strip of category labels, a header row for the selected
 * category's first headline and a list of its remaining headlines with two ad rows mixed in.
 * onCreate builds the layout and starts doPrepareData on a background thread, which loads
 * categories and headlines from the database and then the server, and posts the UI work back to
 * the main thread. Which category is shown lives in the isSelected flags of the shared
 * AppData.categoryList, and code reading or changing that list synchronizes on it. Remote headline
 * responses are parsed into the category's headlineList by saveData, and refreshUI redraws the
 * header and list from that data.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.valtelin.AppData;
import com.valtelin.R;
import com.valtelin.data.Category;
import com.valtelin.data.Report;
import com.valtelin.dataLoader.HeadlinesDataLoader;
import com.valtelin.db.DBHelper;
import com.valtelin.utils.AdvanceListAdapter;
import com.valtelin.utils.BaseActivity;
import com.valtelin.utils.BaseActivityInterface;
import com.valtelin.utils.BaseAdapterItem;
import com.valtelin.utils.JSONHelper;
import com.valtelin.utils.Settings;
import com.valtelin.utils.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeadlinesTab extends BaseActivity implements BaseActivityInterface {
	/**
	 * Copy of the server's category list from the last loadCategoriesRemote;
	 * deleteRemovedCategories compares it with localCatList to find categories the server no
	 * longer returns.
	 */
	public ArrayList<Category> remoteCatList = null;
	/**
	 * Copy of AppData.categoryList taken before the remote categories are merged in, holding the
	 * same Category objects.
	 */
	public ArrayList<Category> localCatList = null;
	/**
	 * Rows backing headlineAdapter: headlines from index 1 onward, since index 0 is shown in the
	 * header, plus null entries that mark the ad rows.
	 */
	public ArrayList<BaseAdapterItem> adapterList;
	private View topHeadlineView;
	public ReportListAdapter headlineAdapter = null;
	private DBHelper dbHelper;
	/**
	 * Maps each category to its label in the strip, so switchCategory can recolor the old and new
	 * selection.
	 */
	private Hashtable<Category, TextView> categoryLabelList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getSelectedCategory returns null while no categories are loaded, so nothing is tracked
		// on a cold start.
		if (getSelectedCategory() != null)
			Utils.trackScreen(this, getSelectedCategory().name);
		super.onCreate(savedInstanceState);
		dbHelper = new DBHelper(getApplicationContext());
		categoryLabelList = new Hashtable<Category, TextView>();
		// Set the content layout of the activity
		setContentView(R.layout.tab_headlines_layout);
		prepareDrawerLayout("News");
		// The UI-thread parts of doPrepareData are posted with runOnUiThread, so they run after
		// onCreate returns, and therefore after doPrepareLayout has created headlineAdapter.
		new Thread(null, doPrepareData).start();
		doPrepareLayout();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the shared position back to 0; the Watch Live action sets it to 1 before leaving
		// this screen.
		AppData.currentCatPos = 0;
		// Ad views are created on the first resume and reused; onDestroy destroys and nulls them.
		if (reportAdView_fst == null) {
			reportAdView_fst = new PublisherAdView(this);
			reportAdView_fst.setAdUnitId("/YOUR_NETWORK_CODE/YOUR_TOP_AD_UNIT");
			reportAdView_fst.setAdSizes(Utils.getadSize(this));
		}
		if (reportAdView_sec == null) {
			reportAdView_sec = new PublisherAdView(this);
			reportAdView_sec.setAdUnitId("/YOUR_NETWORK_CODE/YOUR_BOTTOM_AD_UNIT");
			reportAdView_sec.setAdSizes(Utils.getadSize(this));
		}
		reportAdView_fst.resume();
		reportAdView_sec.resume();
		// A fresh request is sent on every resume, so both ad slots reload each time the screen
		// returns.
		loadAd();

		if (headlineAdapter != null) {
			headlineAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds one request carrying the selected category name as the "cat_name" network extra and
	 * sends it to both ad views; Locale.US keeps the lowercasing independent of the device
	 * language.
	 */
	private void loadAd() {
		// Load ads
		Category mCategory = getSelectedCategory();
		Bundle extras = new Bundle();
		if (mCategory != null)
			extras.putString("cat_name",
					mCategory.name.toLowerCase(Locale.US));

		AdMobExtras adExtra = new AdMobExtras(extras);
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
				.addNetworkExtras(adExtra).build();
		reportAdView_fst.loadAd(adRequest);
		reportAdView_sec.loadAd(adRequest);
	}

	@Override
	public void onStop() {
		super.onStop();
		// With both copies emptied, a later deleteRemovedCategories finds nothing to remove until
		// loadCategoriesRemote fills them again, because an empty local copy gives an empty delete
		// list.
		if (localCatList != null)
			localCatList.clear();
		if (remoteCatList != null)
			remoteCatList.clear();
		closeProgressDialog();
	}

	@Override
	public void onDestroy() {
		if (categoryLabelList != null) {
			categoryLabelList.clear();
			categoryLabelList = null;
		}
		if (reportAdView_fst != null) {
			reportAdView_fst.destroy();
			reportAdView_fst = null;
		}
		if (reportAdView_sec != null) {
			reportAdView_sec.destroy();
			reportAdView_sec = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.headlines, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) { // Refresh Button
		case R.id.headline_refresh:
			Utils.trackEvent(this, "UI", "Click", "Refresh", null);
			Category category;
			// Reads the selection under the list lock, since the background thread may be changing
			// the list.
			synchronized (AppData.categoryList) {
				category = getSelectedCategory();
			}
			if (category != null) {
				Utils.trackScreen(this, category.name);
				// Marks the category for a remote reload; loadHeadlinesRemote clears the flag
				// again as it sends the request.
				category.isFirst = true;
				loadHeadlinesRemote();
			}
			return true;
		case R.id.headline_live:
			Utils.trackEvent(this, "UI", "Click", "Watch Live", null);
			AppData.currentCatPos = 1;
			Intent i = new Intent(this, LiveStream.class);
			startActivity(i);
			// This screen is finished after starting the live stream, so it is not left behind it
			// on the back stack.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Returns the first category whose isSelected is set; with none selected, it falls back to the
	 * last category with isDefault == 1, or to the first category if none has it. Example: A(0),
	 * B(1), C(1) with nothing selected returns C. An empty list gives null. It takes no lock
	 * itself, so callers that race with the loader wrap it in synchronized.
	 */
	public Category getSelectedCategory() {
		Category defaultCat = AppData.categoryList.size() > 0 ? AppData.categoryList
				.get(0) : null;
		Category cat;
		for (int i = 0; i < AppData.categoryList.size(); i++) {
			cat = AppData.categoryList.get(i);
			if (cat.isDefault == 1 || i == 0)
				defaultCat = cat;

			if (cat.isSelected) // Get the selected category
				return cat;
		}
		return defaultCat; // There is no selected category
	}

	/**
	 * Returns false only when no category exists; with an empty headline list it starts nothing
	 * but still returns true.
	 */
	protected boolean openReportDetails(Report headline, int headlineIndex) {
		synchronized (AppData.categoryList) {
			Category selectedCategory = getSelectedCategory();
			// Check if there is a selected category
			if (selectedCategory == null)
				return false;

			if (selectedCategory.headlineList.size() > 0) {
				Intent intent = new Intent(this, ReportDetails.class);
				// Method 1
				if (headlineIndex != -1) {
					intent.putExtra("reportIndex", headlineIndex);
				} else if (headline != null) {
					// Method 2
					intent.putExtra("reportIndex", Utils.getObjectPos(
							selectedCategory.headlineList,
							headline.getRemoteID()));
				}
				// Complete the Intent
				intent.putExtra("caller", "News");
				// The whole list is sent so the details screen can page through it starting at
				// reportIndex.
				intent.putExtra("reportList", selectedCategory.headlineList);
				// Launch the Intent
				startActivity(intent);
				return true;
			}
			return true;
		}
	}

	/**
	 * Requests the selected category's headlines, sending its remote ID, the headline and header
	 * thumbnail sizes (the header size is sent for both the htr and hrd pairs) and
	 * Settings.N_STORE_HEADLINES as n.
	 */
	public void loadHeadlinesRemote() {
		Category selectedCategory;
		synchronized (AppData.categoryList) {
			selectedCategory = getSelectedCategory();
		}
		// Check if there is a selected category
		if (selectedCategory != null) {
			selectedCategory.isFirst = false;

			String dataUrl = String.format(Locale.US,
					"%s?cat=%d&full=%d&hw=%d&hh=%d&htrw=%d&htrh=%d&hrdw=%d&hrdh=%d&n=%s",
					"http://api.newsapp.example/news/android/off/headlines/",
					selectedCategory.remoteID, 1, AppData
							.getdimHeadlineThumbWidth(this, true), AppData
							.getdimHeadlineThumbHeight(this, true), AppData
							.getdimHeaderThumbWidth(this, true), AppData
							.getdimHeaderThumbHeight(this, true), AppData
							.getdimHeaderThumbWidth(this, true), AppData
							.getdimHeaderThumbHeight(this, true),
					Settings.N_STORE_HEADLINES);

			loadRemoteData(this, Utils.makeUrl(dataUrl, this));
		}
	}

	/**
	 * Reads headlines from the database only when none are in memory, then loads favorites; a
	 * failure there is printed and ignored so the headlines still show.
	 */
	public void loadHeadlinesDB() {
		Category selectedCategory;
		synchronized (AppData.categoryList) {
			selectedCategory = getSelectedCategory();
		}
		if (selectedCategory != null) {
			// If the list is empty:
			if (selectedCategory != null && selectedCategory.headlineList.size() == 0) {
				dbHelper.loadAppHeadlines(selectedCategory);
			}
			try {
				dbHelper.loadAppFavs(this, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Downloads the category list and merges each entry into AppData.categoryList with
	 * addToCategories. Any exception is caught and dropped, so the caller goes on with whatever
	 * categories are present.
	 */
	public void loadCategoriesRemote() {
		try {
			Hashtable<String, String> result = Utils.executeURL(this,
					"http://api.newsapp.example/news/mobile/categories/off/", Settings.N_NETWORK_IO_TIMEOUT);
			if (Utils.isResponseValid(result)) {
				ArrayList<Category> tempCategoryList = JSONHelper
						.buildCategoryList(result.get("data"));
				// Add each category from tempCategoryList to the Application
				// Categories
				localCatList = (ArrayList<Category>) AppData.categoryList
						.clone();
				remoteCatList = (ArrayList<Category>) tempCategoryList.clone();
				for (int index = 0; index < tempCategoryList.size(); index++)
					AppData.addToCategories(tempCategoryList.get(index));
				refreshCategoryList();
				// If nothing was stored locally before and the server sent categories, this is the
				// first time a category can be selected, so that screen is tracked here.
				if (localCatList == null || localCatList.size() == 0)
					if (remoteCatList != null && remoteCatList.size() > 0)
					{
						Utils.trackScreen(this, getSelectedCategory().name);
					}
			}
		} catch (Exception ex) {
		}
	}

	public void doPrepareLayout() {
		((HorizontalScrollView) findViewById(R.id.scrollContainer))
				.setBackgroundColor(Color.TRANSPARENT);
		((HorizontalScrollView) findViewById(R.id.scrollContainer))
				.setHorizontalScrollBarEnabled(false);
		topHeadlineView = View.inflate(getApplicationContext(),
				R.layout.headline_top_item, null);
		// The header image is resized only when both configured header sizes are positive;
		// otherwise the layout's own size is kept.
		if (AppData.getdimHeaderThumbWidth(this) > 0
				&& AppData.getdimHeaderThumbHeight(this) > 0) {
			ImageView topImageView = (ImageView) topHeadlineView
					.findViewById(R.id.thumbnail);
			ViewGroup.LayoutParams params = topImageView.getLayoutParams();
			params.width = AppData.getdimHeaderThumbWidth(this);
			params.height = AppData.getdimHeaderThumbHeight(this);
			topImageView.setLayoutParams(params);
			topImageView.refreshDrawableState();
		}

		ListView reportList = (ListView) findViewById(R.id.headline_list);
		// The header is added before setAdapter, so it takes list position 0.
		reportList.addHeaderView(topHeadlineView);
		reportList.setSelector(R.drawable.listview_selector);

		adapterList = new ArrayList<BaseAdapterItem>();
		headlineAdapter = new ReportListAdapter(this,
				R.layout.headlines_item_layout, adapterList, Utils
						.getHeadlinePlaceholder(this).getWidth(), Utils
						.getHeadlinePlaceholder(this).getHeight());
		reportList.setAdapter(headlineAdapter);
		reportList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Position 0 is the header, which always shows headline 0 of the selected
						// category.
						if (position == 0)

							openReportDetails(null, 0);

						else {
							Object o = parent.getItemAtPosition(position);
							if (o != null)
								openReportDetails((Report) o, -1);
						}
					}
				});
	}

	/**
	 * Switch between categories
	 * 
	 * @param view
	 * @throws Exception
	 */
	private void switchCategory(View view) throws Exception {
		// Handles a tap on a strip label. The label's id was set to the category's remoteID in
		// refreshCategoryList, which is how getCategory maps the tap back to a category. The image
		// cache is cleared first, and the old label is recolored to the normal color and the new
		// one to the highlight color before the flags move.
		Utils.cleanupCache();
		Category category;
		synchronized (AppData.categoryList) {
			Category selectedCategory = getSelectedCategory();

			// Select the new category
			category = AppData.getCategory(view.getId());

			categoryLabelList.get(selectedCategory).setTextColor(
					Color.parseColor("#ecebeb"));

			categoryLabelList.get(category).setTextColor(
					Color.parseColor("#01094a"));

			selectedCategory.isSelected = false; // Deselect the previous
													// category
			category.isSelected = true; // Change the selected category
		}

		Utils.trackScreen(this, category.name);

		loadAd();

		// If the list is empty:
		if (category.headlineList.size() == 0)
			dbHelper.loadAppHeadlines(category);

		// If the list is still empty or its the first time:
		if (category.headlineList.size() == 0 || category.isFirst)
			loadHeadlinesRemote();

		refreshReportList(); // Refresh the report list to show the new category
		refreshTopReport();
	}

	/**
	 * Selects a category by remote ID, as used for AppData.notifCatId; unlike the tap handler it
	 * does not clear the cache or track the screen, and it loads the ad after the headline
	 * loading.
	 */
	private void switchCategory(int catId) throws Exception {
		Category category;
		synchronized (AppData.categoryList) {
			Category selectedCategory = getSelectedCategory();

			category = AppData.getCategory(catId); // Select the new category

			categoryLabelList.get(selectedCategory).setTextColor(
					Color.parseColor("#ecebeb"));

			categoryLabelList.get(category).setTextColor(
					Color.parseColor("#01094a"));

			selectedCategory.isSelected = false; // Deselect the previous
													// category
			category.isSelected = true; // Change the selected category
		}
		// If the list is empty:
		if (category.headlineList.size() == 0)
			dbHelper.loadAppHeadlines(category);

		// If the list is still empty or its the first time:
		if (category.headlineList.size() == 0 || category.isFirst)
			loadHeadlinesRemote();

		loadAd();

		refreshReportList(); // Refresh the report list to show the new category
		refreshTopReport();
	}

	/**
	 * Fills the header from headline 0: its title is parsed as HTML and its image comes from
	 * topBitmapURL. An empty list blanks both, and the large placeholder shows while loading and
	 * on error.
	 */
	private boolean refreshTopReport() {
		TextView topTitle = (TextView) topHeadlineView.findViewById(R.id.title);
		topTitle.setTypeface(AppData.gothic720_typeface(this));

		NetworkImageView topImageView = (NetworkImageView) topHeadlineView
				.findViewById(R.id.thumbnail);
		topImageView.setDefaultImageResId(R.drawable.ic_placeholder_large);
		topImageView.setErrorImageResId(R.drawable.ic_placeholder_large);

		synchronized (AppData.categoryList) {
			Category selectedCategory = getSelectedCategory();
			// Check if there is a selected category
			if (selectedCategory == null)
				return false;

			if (selectedCategory.headlineList.size() > 0) {
				topTitle.setText(Html
						.fromHtml(selectedCategory.headlineList.get(0).title));
				topImageView
						.setImageUrl(
								selectedCategory.headlineList.get(0).topBitmapURL,
								AppData.imageLoader);
			} else {
				topTitle.setText("");
				topImageView.setImageUrl(null, AppData.imageLoader);
			}
			return true;
		}
	}

	private boolean refreshReportList() {
		synchronized (AppData.categoryList) {
			Category selectedCategory = getSelectedCategory();

			// Cleared before the null check, so with no category the list shows empty.
			adapterList.clear();
			// Check if there is a selected category
			if (selectedCategory == null)
				return false;

			for (int index = 1; index < selectedCategory.headlineList.size(); index++)
				adapterList.add(selectedCategory.headlineList.get(index));

			// Inserts ad markers. Example: 15 headlines give 14 rows, a null at 1 makes 15, and
			// since that is over 12 a second null goes in at 11; 3 headlines give 2 rows and no
			// ads.
			if (adapterList.size() > 2)
				adapterList.add(1, null);

			if (adapterList.size() > 12)
				adapterList.add(11, null);

		}

		// Called outside the lock; it must run on the UI thread, as every caller here does.
		headlineAdapter.notifyDataSetChanged();
		return true;
	}

	private void refreshCategoryList() {
		// Always posts to the UI thread, because doPrepareData calls this from its background
		// thread.
		runOnUiThread(new Runnable() {
			public void run() {
				LinearLayout categoryStrip = (LinearLayout) findViewById(R.id.cat_strip);
				categoryStrip.setBackgroundColor(Color.TRANSPARENT);
				categoryStrip.getTag();
				// Rebuilds the strip from scratch on each call: all labels are removed and the map
				// is emptied before one label per category is added.
				categoryStrip.removeAllViews();
				if (categoryLabelList != null) {
					categoryLabelList.clear();
					TextView catName;
					synchronized (AppData.categoryList) {
						for (int index = 0; index < AppData.categoryList.size(); index++) {
							// Reuse the label if the category already has one
							Category mCategory = AppData.categoryList
									.get(index);
							if (categoryLabelList.containsKey(mCategory))
								catName = categoryLabelList.get(mCategory);
							else {
								catName = new TextView(HeadlinesTab.this);
								catName.setText(AppData.categoryList.get(index).name);
								catName.setTypeface(AppData
										.TrajanPro_typeface(HeadlinesTab.this));
								catName.setTextColor(Color
										.parseColor("#ecebeb"));
								// The label id carries the category's remoteID;
								// switchCategory(View) reads it back.
								catName.setId(AppData.categoryList.get(index).remoteID);
								catName.setPadding(
										Utils.translateDip(8, HeadlinesTab.this),
										Utils.translateDip(5, HeadlinesTab.this),
										Utils.translateDip(8, HeadlinesTab.this),
										Utils.translateDip(5, HeadlinesTab.this));

								// Set the text size dynamically
								int[] attArray = { android.R.attr.textSize };
								TypedArray typedArray = obtainStyledAttributes(
										R.style.strip_text_size, attArray);
								// Uses only the first two characters of the style's size string,
								// so a stored "14.0sp" gives 14.
								String catNameStrSize = typedArray
										.getString(0).substring(0, 2);
								float size = Float.parseFloat(catNameStrSize);
								typedArray.recycle();

								catName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
										size);
								catName.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										try {
											switchCategory(v);
										} catch (Exception ex) {
										}
										v.refreshDrawableState();
									}
								});
							}
							categoryLabelList.put(mCategory, catName);
							categoryStrip.addView(catName);
						}

						// Get the selected category:
						if (getSelectedCategory() != null) {
							categoryLabelList.get(getSelectedCategory())
									.setTextColor(Color.parseColor("#01094a"));
						}

					}

				}
			}
		});

	}

	/**
	 * Collects the local categories whose remoteID is missing from the remote list; a null local
	 * list gives an empty result.
	 */
	public ArrayList<Category> toDeleteList(
			ArrayList<Category> localCategoryList,
			ArrayList<Category> remoteCategoryList) {
		ArrayList<Category> tempCategoryList = new ArrayList<Category>();
		if (localCategoryList != null) {
			for (Category localCategory : localCategoryList) {
				if (!categoryExists(remoteCategoryList, localCategory)) {
					tempCategoryList.add(localCategory);
				}
			}
		}
		return tempCategoryList;
	}

	public boolean categoryExists(ArrayList<Category> remoteCategoryList,
			Category local) {

		// A null or empty remote list counts as a match for every category, so a failed or empty
		// download deletes nothing.
		if (remoteCategoryList == null || remoteCategoryList.size() == 0)
			return true;

		for (Category remoteCategory : remoteCategoryList) {
			if (remoteCategory.remoteID == local.remoteID)
				return true;
		}
		return false;
	}

	/**
	 * For each dropped category it finds the position in AppData.categoryList by remoteID, deletes
	 * its stored content, then removes it from the list. All of this happens under the list lock.
	 */
	public void deleteRemovedCategories() {
		synchronized (AppData.categoryList) {
			ArrayList<Category> cat = toDeleteList(localCatList, remoteCatList);
			int catPos = 0;
			for (int i = 0; i < cat.size(); i++) {
				catPos = Utils.getObjectPos(AppData.categoryList, cat.get(i).remoteID);
				if (catPos != -1) {
					dbHelper.removeCategoryContent(this,
							AppData.categoryList.get(catPos));
					AppData.categoryList.remove(catPos);
				}
			}
		}
	}

	/**
	 * Runs off the UI thread. When no categories are in memory, it first shows what the database
	 * has. It fetches categories from the server if there are still none or on the first "News"
	 * visit. Then, on the UI thread, it prunes dropped categories, rebuilds the strip, loads or
	 * redraws headlines and applies any pending notification category.
	 */
	public Runnable doPrepareData = new Runnable() {
		public void run() {
			if (AppData.categoryList.size() == 0) {
				dbHelper.loadAppCategories();

				refreshCategoryList();

				synchronized (AppData.categoryList) {
					if (getSelectedCategory() != null)
						Utils.trackScreen(HeadlinesTab.this,
								getSelectedCategory().name);
				}

				loadHeadlinesDB();

				runOnUiThread(new Runnable() {
					public void run() {
						Category category;
						synchronized (AppData.categoryList) {
							category = getSelectedCategory();
						}
						// Redraws only if the database gave headlines; otherwise the later UI step
						// decides whether to go to the server.
						if (category != null && category.headlineList.size() > 0) {
							refreshTopReport();
							refreshReportList();
						}
					}
				});
			}
			if (AppData.categoryList.size() == 0 || AppData.isFirst("News")) {
				loadCategoriesRemote();
				// Cleared after the fetch, so later visits rely on the stored categories unless
				// the list is empty.
				AppData.setFirstFalse("News");
			}

			runOnUiThread(new Runnable() {
				public void run() {
					deleteRemovedCategories();
					refreshCategoryList();
					Category selectedCategory;
					synchronized (AppData.categoryList) {
						selectedCategory = getSelectedCategory();
					}

					if (selectedCategory != null
							&& selectedCategory.headlineList.size() == 0) {
						loadHeadlinesDB();

					}
					if (selectedCategory != null
							&& (selectedCategory.headlineList.size() == 0 || selectedCategory.isFirst)) {

						loadHeadlinesRemote();
					} else {
						refreshTopReport();
						refreshReportList();
					}

					if (AppData.notifCatId != -1) {
						try {
							// The pending notification category is cleared only if switching
							// succeeds; after an exception it stays set.
							switchCategory(AppData.notifCatId);
							AppData.notifCatId = -1;
						} catch (Exception e) {
						}
					}
				}
			});
		}
	};

	/**
	 * Parses a headline response. The category comes from the first report's "category" field,
	 * trimmed and parsed, so " 7 " gives 7, and the loader writes into that category's
	 * headlineList and sets addedItems. An empty report_list or a blank category stores nothing.
	 * JSON errors are rethrown as VolleyError so they take the request's error path.
	 */
	@Override
	public void saveData(String result) throws VolleyError {
		int catId = -1;
		try {
			// Load the headlines
			JSONObject headlineResult = new JSONObject(result);
			JSONArray data = headlineResult.getJSONArray("report_list");
			JSONObject rprt = null;
			if (data.length() > 0
					&& !Utils.isStringEmpty((rprt = data.getJSONObject(0))
							.getString("category")))
				catId = Integer.parseInt(rprt.getString("category").trim());
			if (catId != -1) {
				HeadlinesDataLoader<Report> lr = new HeadlinesDataLoader<Report>(
						Report.class, AppData.categoryList.get(
								Utils.getObjectPos(AppData.categoryList, catId)).headlineList,
						HeadlinesTab.this);
				addedItems = lr.LoadData(result);
			}
		} catch (JSONException ex) {
			throw new VolleyError(ex);
		}

	}

	/**
	 * Redraws the header and list, then reports how many headlines were added; no toast is shown
	 * while AppData.foregroundActivity holds the "appSubActivityLaunched" marker.
	 */
	@Override
	public void refreshUI() {
		refreshTopReport();
		refreshReportList();
		if (AppData.foregroundActivity == "appSubActivityLaunched")
			return;
		if (addedItems > 0)
			displayToast(addedItems + " Headlines downloaded");
		else
			displayToast("Headlines are up to date");
	}

	/**
	 * List adapter that uses the small placeholder for row images and puts the screen's two ad
	 * views into ad rows.
	 */
	public class ReportListAdapter extends AdvanceListAdapter {
		public ReportListAdapter(Context context, int resource,
				ArrayList<BaseAdapterItem> objects, int imageWidth,
				int imageHeight) {
			super(context, resource, objects, R.drawable.ic_placeholder_small,
					false);
		}

		/**
		 * A view can have only one parent, so each ad view is detached from the row that held it
		 * before being added here. Position 1 gets the top ad; any other ad row gets the bottom
		 * ad.
		 */
		@Override
		protected void setAdView(ViewHolder holder, int position) {
			// Handle the ads here
			if (position == 1) {
				if (reportAdView_fst != null
						&& reportAdView_fst.getParent() != null) {
					((LinearLayout) reportAdView_fst.getParent())
							.removeAllViews();
				}
				holder.adsTopContainer.setVisibility(View.VISIBLE);
				holder.adsTopContainer.removeAllViews();
				holder.adsTopContainer.addView(reportAdView_fst);
			} else {
				if (reportAdView_sec != null
						&& reportAdView_sec.getParent() != null) {
					((LinearLayout) reportAdView_sec.getParent())
							.removeAllViews();
				}
				holder.adsBottomContainer.setVisibility(View.VISIBLE);
				holder.adsBottomContainer.removeAllViews();
				holder.adsBottomContainer.addView(reportAdView_sec);
			}
		}
	}
}
