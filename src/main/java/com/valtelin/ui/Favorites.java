/*
 * Drawer screen that lists favourite news from AppData.favoritesList above a bottom banner ad.
 * onCreate sets the layout, opens the drawer with Favorites selected and builds the adapter; when
 * the shared list is empty it loads favorites from the database on a worker thread behind a
 * progress dialog, then refreshes the list on the UI thread. onResume refreshes again when
 * AppData.favDataChange is set, attaches the ad view once and loads an ad. Tapping a row opens
 * ReportDetails with the whole list and the tapped index.
 */
package com.valtelin.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.valtelin.AppData;
import com.valtelin.R;
import com.valtelin.db.DBHelper;
import com.valtelin.utils.AdvanceListAdapter;
import com.valtelin.utils.BaseAdapterItem;
import com.valtelin.utils.Utils;

import java.util.ArrayList;

public class Favorites extends Drawer {

    /**
     * Static and set to null in onDestroy, so it never points at the container of a destroyed
     * screen.
     */
    private static LinearLayout adsBottomContainer = null;
    public AdvanceListAdapter headlineAdapter = null;
    private DBHelper dbHelper;
    public PublisherAdView bottomAdView = null;
    public ArrayList<BaseAdapterItem> adapterList;
    public String currentMode = "recent";

    /**
     * The database load runs on the worker thread, and the dialog and list updates are posted to
     * the UI thread, where views may be changed.
     */
    public Runnable prepareData = new Runnable() {
        @Override
        public void run() {
            loadFavsDB();
            runOnUiThread(new Runnable() {
                public void run() {
                    dismissProgressDialog();
                    refreshReportList();
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.trackScreen(this, "Favorites");
        super.onCreate(savedInstanceState);

        // A zero screen width makes the screen finish at once without building its layout.
        if (AppData.getdeviceScreenWidth(this) == 0) {
            finish();
        } else {
            AppData.foregroundActivity = "appSubActivityLaunched";
            dbHelper = new DBHelper(getApplicationContext());
            setContentView(R.layout.popular_layout);
            prepareDrawerLayout("Favorites");
            prepareLayout();

            if (AppData.favoritesList.size() == 0) {
                // Any dialog still open is closed before a new one is shown.
                dismissProgressDialog();
                showProgressDialog("Loading ...");
                new Thread(null, prepareData).start();
            } else {
                refreshReportList();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared by refreshReportList, so one change causes one refresh.
        if (AppData.favDataChange)
            refreshReportList();
        // The ad view is created once per activity and reused on later resumes.
        if (bottomAdView == null) {
            bottomAdView = new PublisherAdView(this);
            bottomAdView.setAdUnitId("YOUR_AD_UNIT_ID");
            bottomAdView.setAdSizes(Utils.getadSize(this));
        }

        if (adsBottomContainer != null) {
            // Only an empty container gets the ad; the view is first removed from any earlier
            // parent, since a view can have only one parent.
            if (adsBottomContainer.getChildCount() == 0) {
                adsBottomContainer.setMinimumHeight(Utils.getadSize(this).getHeight());
                if (bottomAdView.getParent() != null)
                    ((LinearLayout) bottomAdView.getParent()).removeAllViews();
                adsBottomContainer.addView(bottomAdView);
            }
        }
        bottomAdView.resume();

        Bundle extras = new Bundle();

        AdMobExtras admobExtra = new AdMobExtras(extras);
        PublisherAdRequest request = new PublisherAdRequest.Builder()
                .addNetworkExtras(admobExtra)
                .build();
        // A new ad request is made on every resume.
        bottomAdView.loadAd(request);

    }

    @Override
    public void onStop() {
        AppData.foregroundActivity = "null";
        dismissProgressDialog();
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        if (bottomAdView != null) {
            bottomAdView.destroy();
            bottomAdView = null;
        }
        adsBottomContainer = null;
        super.onDestroy();
    }

    public void prepareLayout() {

        adapterList = new ArrayList<BaseAdapterItem>();
        headlineAdapter = new AdvanceListAdapter(this, R.layout.headlines_item_layout, adapterList, R.drawable.ic_placeholder_small, false);

        ((TextView) findViewById(R.id.selectdfilter)).setText("Favourite News");
        ((TextView) findViewById(R.id.selectdfilter)).setTypeface(AppData.TrajanPro_typeface(this));
        ((TextView) findViewById(R.id.selectdfilter)).setTextColor(Color.parseColor("#ecebeb"));
        ((TextView) findViewById(R.id.selectdfilter)).setPadding(Utils.translateDip(8, this), Utils.translateDip(5, this), Utils.translateDip(8, this), Utils.translateDip(5, this));

        adsBottomContainer = (LinearLayout) this.findViewById(R.id.adsBottomContainer);
        ListView listView = (ListView) findViewById(R.id.headline_list);
        listView.setSelector(R.drawable.listview_selector);
        listView.setAdapter(headlineAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is used as the index into favoritesList.
                openReportDetails((int) id);
            }
        });
    }

    public void loadFavsDB() {
        try {
            dbHelper.loadAppFavs(this, null);
        } catch (Exception e) {
            dismissProgressDialog();
        }
    }

    /**
     * Sorts the shared list, copies it into the adapter's backing list in that order, and shows a
     * toast when it is empty.
     */
    private void refreshReportList() {
        AppData.favDataChange = false;
        AppData.sortFavList();
        adapterList.clear();
        for (int i = 0; i < AppData.favoritesList.size(); i++) {
            adapterList.add(AppData.favoritesList.get(i));
        }
        headlineAdapter.notifyDataSetChanged();
        if (AppData.favoritesList.size() == 0)
            Toast.makeText(this, "No items in favorites.", Toast.LENGTH_SHORT).show();
    }

    // Open Report Details Screen with selected report id
    protected boolean openReportDetails(int position) {
        // With an empty list nothing starts; the method returns true either way.
        if (AppData.favoritesList.size() > 0) {
            Intent intent = new Intent(this, ReportDetails.class);
            intent.putExtra("reportIndex", position);
            intent.putExtra("reportList", AppData.favoritesList);
            intent.putExtra("caller", "Favorites");
            intent.putExtra("ic_fav", true);
            this.startActivity(intent);
        }
        return true;
    }

    private void dismissProgressDialog() {
        // Posts to the UI thread, so it can be called from the loading thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                closeProgressDialog();
            }
        });
    }

}
