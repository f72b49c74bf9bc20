/*
 * Base activity for screens that carry a navigation drawer: an expandable list whose headers and
 * children come from a shared static table of ActionItem entries, each holding a group and a child
 * position. A subclass sets its layout and then calls prepareDrawerLayout, which builds the list
 * data, records the current screen's entry as the selection in AppData, and wires listeners that
 * start the chosen screen and finish this one. The selection and the expanded state of the Videos
 * and Others groups live in AppData, so they carry over from screen to screen. A local
 * "user-signIn" broadcast rebuilds the list so the Logout header appears once a user id is stored.
 * Back needs two presses within four seconds; the second saves data to the database and resets
 * AppData.
 */
package com.valtelin.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.valtelin.AppData;
import com.valtelin.R;
import com.valtelin.data.ActionItem;
import com.valtelin.data.Show;
import com.valtelin.db.DBHelper;
import com.valtelin.mobileCommenting.CommentBaseActivity;
import com.valtelin.mobileCommenting.CommentUtils;
import com.valtelin.utils.ExpandableListAdapter;
import com.valtelin.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Drawer extends CommentBaseActivity {
    List<ActionItem> listDataHeader;
    HashMap<ActionItem, List<ActionItem>> listDataChild;
    DrawerLayout mDrawerLayout;
    ExpandableListView expListView;
    ExpandableListAdapter listAdapter;
    ActionBarDrawerToggle mDrawerToggle;
    /**
     * Built once and shared by every drawer screen; indexes 0 to 6 are the headers and 7 to 15 the
     * children, and prepareListData picks entries by these exact indexes, so the order of the adds
     * must not change.
     */
    static ArrayList<ActionItem> items = null;
    /**
     * Set by the first back press and cleared four seconds later by a posted runnable; a back
     * press while it is true exits.
     */
    private boolean confirmExit = false;
    /**
     * Set in onDestroy so the progress dialog helpers stop acting for an activity that is going
     * away.
     */
    public boolean isClosed = false;
    /**
     * Static, so one dialog reference is shared by all drawer screens; each showProgressDialog
     * call replaces it.
     */
    private static ProgressDialog progressDialog = null;

    /**
     * Refills the header list and child map in place and then notifies the adapter, which holds
     * those same objects, so after sign-in the Logout header shows without a new adapter.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            prepareListData();
            listAdapter.notifyDataSetChanged();
        }
    };


    /**
     * Arguments are title, icon string resource, group position and child position, with child -1
     * marking a header; for example "Shows" is (4, 0), the first child under the Videos header at
     * group 4.
     */
    private void buildItemList() {
        if (items == null) {
            items = new ArrayList<>();
            items.add(new ActionItem("Profile", -1, 0, -1));
            items.add(new ActionItem("News", R.string.icon_news, 1, -1));
            items.add(new ActionItem("Watch Live", R.string.icon_live, 2, -1));
            items.add(new ActionItem("Headlines", R.string.icon_headlines, 3, -1));
            items.add(new ActionItem("Videos", R.string.icon_dash, 4, -1));
            items.add(new ActionItem("Others", R.string.icon_dash, 5, -1));
            items.add(new ActionItem("Logout", R.string.icon_logout, 6, -1));
            items.add(new ActionItem("Shows", R.string.icon_shows, 4, 0));
            items.add(new ActionItem("Geo Reports", R.string.icon_geoReports, 4, 1));
            items.add(new ActionItem("Favorites", R.string.icon_geoReports, 5, 0));
            items.add(new ActionItem("Trending", R.string.icon_geoReports, 5, 1));
            items.add(new ActionItem("Maps", R.string.icon_geoReports, 5, 2));
            items.add(new ActionItem("Geo dost", R.string.icon_geoReports, 5, 3));
            items.add(new ActionItem("About", R.string.icon_geoReports, 5, 4));
            items.add(new ActionItem("Other Apps", R.string.icon_geoReports, 5, 5));
            items.add(new ActionItem("Clear Data", R.string.icon_geoReports, 5, 6));
        }
    }

    /**
     * Clears and refills the existing collections rather than replacing them, because the adapter
     * made in prepareDrawerLayout keeps references to them and the broadcast receiver depends on
     * that.
     */
    private void prepareListData() {
        if (listDataHeader == null) {
            listDataHeader = new ArrayList<>();
        }
        if (listDataChild == null) {
            listDataChild = new HashMap<>();
        }
        listDataHeader.clear();
        listDataChild.clear();

        buildItemList();

        listDataHeader.add(items.get(0));
        listDataHeader.add(items.get(1));
        listDataHeader.add(items.get(2));
        listDataHeader.add(items.get(3));
        listDataHeader.add(items.get(4));
        listDataHeader.add(items.get(5));

        // Logout is added only when a user id is stored; without one there are six headers (0 to
        // 5), so group 6 can only be clicked while signed in.
        if (!Utils.isStringEmpty(CommentUtils.getUId(this)))
            listDataHeader.add(items.get(6));

        // Adding child data
        List<ActionItem> accDetails = new ArrayList<ActionItem>();
        List<ActionItem> headLines = new ArrayList<ActionItem>();
        List<ActionItem> watchLive = new ArrayList<ActionItem>();
        List<ActionItem> newsHeadLines = new ArrayList<ActionItem>();
        // Groups 0 to 3 and Logout get empty child lists, so expanding them shows nothing and
        // their clicks are handled by the group click listener.
        List<ActionItem> dummy = new ArrayList<ActionItem>();
        List<ActionItem> videos = new ArrayList<ActionItem>();
        videos.add(items.get(7));
        videos.add(items.get(8));
        List<ActionItem> others = new ArrayList<ActionItem>();
        others.add(items.get(9));
        others.add(items.get(10));
        others.add(items.get(11));
        others.add(items.get(12));
        others.add(items.get(13));
        others.add(items.get(14));
        others.add(items.get(15));


        // Every header is mapped to a child list, empty or not, keyed by the same ActionItem
        // objects placed in listDataHeader.
        listDataChild.put(listDataHeader.get(0), accDetails);
        listDataChild.put(listDataHeader.get(1), headLines);
        listDataChild.put(listDataHeader.get(2), watchLive);
        listDataChild.put(listDataHeader.get(3), newsHeadLines);
        listDataChild.put(listDataHeader.get(4), videos);
        listDataChild.put(listDataHeader.get(5), others);
        // Uses the same check as the header add above, so index 6 exists whenever it is read here.
        if (!Utils.isStringEmpty(CommentUtils.getUId(this)))
            listDataChild.put(listDataHeader.get(6), dummy);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("user-signIn"));

    }


    /**
     * Linear search that matches titles case-insensitively and copies the first match's positions
     * into AppData; with no match the stored selection stays as it was. For "Favorites" it stores
     * group 5, child 0. The items table must already be built, which prepareDrawerLayout ensures
     * by calling prepareListData first.
     */
    public void setSelectionPosition(String TitleCaption) {
        for (int i = 0; i < items.size(); i++) {

            if (TitleCaption.equalsIgnoreCase(items.get(i).getTitle())) {
                AppData.setGroupPosition(items.get(i).getGroupPosition());
                AppData.setChildPosition(items.get(i).getChildPosition());
                break;

            }
        }
    }

    /**
     * The title text is hidden and the home button is enabled, since onOptionsItemSelected uses
     * android.R.id.home to open and close the drawer; the bar background is the decoded header
     * bitmap.
     */
    public void setTitleBar() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_header);
        Drawable drawable = new BitmapDrawable(getResources(), b);
        ab.setBackgroundDrawable(drawable);
    }


    /**
     * Called when initializing the navigation drawer
     */
    protected void prepareDrawerLayout(String caption) {
        // Requires a content view containing drawer_layout and lvExp, so subclasses must call
        // setContentView before this method.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        expListView = (ExpandableListView) findViewById(R.id.lvExp);

        expListView.setSelector(R.drawable.listview_selector);
        expListView.setDrawSelectorOnTop(true);



        // preparing list data
        prepareListData();

        // Runs after prepareListData because the search reads the static items table, which that
        // call builds.
        setSelectionPosition(caption);
        // setting list adapter
        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);

        // No drawer image is passed, and R.string.spacer serves as both the open and close
        // description.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                null,
                R.string.spacer,
                R.string.spacer);

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // Aligns the indicator with the drawer's current open or closed state.
        mDrawerToggle.syncState();

        setTitleBar();
        expListView.setCacheColorHint(Color.TRANSPARENT);

        // ListView Item Click Listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Tapping the entry that is already selected only closes the drawer.
                if (AppData.getGroupPosition() == groupPosition && AppData.getChildPosition() == childPosition) {
                    mDrawerLayout.closeDrawer(expListView);
                } else {
                    AppData.setChildPosition(childPosition);
                    AppData.setGroupPosition(groupPosition);

                    // Group 4 uses separate ifs and group 5 an else-if chain; since each branch
                    // tests a different position pair, at most one starts a screen.
                    if (groupPosition == 4 && childPosition == 0) {
                        Intent intent = new Intent(Drawer.this, ShowsTab.class);
                        startActivity(intent);
                        finish();
                    }
                    if (groupPosition == 4 && childPosition == 1) {
                        Intent intent = new Intent(Drawer.this, GeoReports.class);
                        startActivity(intent);
                        finish();
                    }
                    if (groupPosition == 5 && childPosition == 0) {
                        Intent intent = new Intent(Drawer.this, Favorites.class);
                        startActivity(intent);
                        finish();
                    } else if (groupPosition == 5 && childPosition == 1) {
                        Intent intent = new Intent(Drawer.this, PopularNews.class);
                        startActivity(intent);
                        finish();
                    } else if (groupPosition == 5 && childPosition == 2) {
                        Intent intent = new Intent(Drawer.this, MapsTab.class);
                        startActivity(intent);
                        finish();
                    } else if (groupPosition == 5 && childPosition == 3) {
                        Intent intent = new Intent(Drawer.this, UploadTab.class);
                        startActivity(intent);
                        finish();
                    } else if (groupPosition == 5 && childPosition == 4) {

                        Intent intent = new Intent(Drawer.this, About.class);
                        startActivity(intent);
                        finish();

                    } else if (groupPosition == 5 && childPosition == 6) {
                        // Clear Data opens no screen, so this screen's own entry stays selected.
                        setSelectionPosition(caption);
                        mDrawerLayout.closeDrawer(expListView);
                        Utils.showClearAppDataNote(Drawer.this);
                    } else if (groupPosition == 5 && childPosition == 5) {
                        Intent intent = new Intent(Drawer.this, OthersApps.class);
                        startActivity(intent);
                        finish();

                    }


                }
                // Returning false leaves the list's default click handling in place.
                return false;
            }
        });

        // Remember which groups are expanded
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {

                // Only headers 4 and 5 have children, so their expanded state is saved under their
                // titles for the next screen to restore.
                if (groupPosition == 4)
                    AppData.getIsExpended().put("Videos", true);
                if (groupPosition == 5)
                    AppData.getIsExpended().put("Others", true);
            }

        });
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                if (groupPosition == 4)
                    AppData.getIsExpended().put("Videos", false);
                if (groupPosition == 5)
                    AppData.getIsExpended().put("Others", false);
            }
        });

        // Listview Group click listener
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // A click on the current group closes the drawer, except for groups 4 and 5, which
                // are left to expand or collapse since false is returned.
                if (AppData.getGroupPosition() == groupPosition) {
                    if (groupPosition != 4 && groupPosition != 5)
                        mDrawerLayout.closeDrawer(expListView);
                } else {

                    // Profile shows the sign-in dialog when no user id is stored and the account
                    // dialog otherwise; the selection is not changed, so the current screen stays
                    // highlighted.
                    if (groupPosition == 0) {
                        if (Utils.isStringEmpty(CommentUtils.getUId(Drawer.this))) {
                            showSignInDlg();
                        } else {

                            signout();
                        }
                        mDrawerLayout.closeDrawer(expListView);
                    }
                    if (groupPosition == 1) {

                        // Child -1 marks a header selection, matching the headers in the items
                        // table.
                        AppData.setGroupPosition(groupPosition);
                        AppData.setChildPosition(-1);
                        mDrawerLayout.closeDrawer(expListView);
                        Intent intent = new Intent(Drawer.this, HeadlinesTab.class);
                        startActivity(intent);
                        finish();

                    }

                    if (groupPosition == 2) {
                        AppData.setGroupPosition(groupPosition);
                        AppData.setChildPosition(-1);
                        mDrawerLayout.closeDrawer(expListView);
                        Intent intent = new Intent(Drawer.this, LiveStream.class);
                        startActivity(intent);
                        finish();
                    }
                    if (groupPosition == 3) {
                        AppData.setGroupPosition(groupPosition);
                        AppData.setChildPosition(-1);
                        mDrawerLayout.closeDrawer(expListView);
                        Intent intent = new Intent(Drawer.this, BulletinsTab.class);
                        startActivity(intent);
                        finish();
                    }

                    if (groupPosition == 6) {
                        // signout only builds and shows a dialog and returns at once, so the saved
                        // selection is restored right away and the current screen stays
                        // highlighted instead of Logout.
                        int tempGroupPosition = AppData.getGroupPosition(), tempChildPosition = AppData.getChildPosition();
                        AppData.setGroupPosition(groupPosition);
                        AppData.setChildPosition(-1);

                        signout();

                        AppData.setGroupPosition(tempGroupPosition);
                        AppData.setChildPosition(tempChildPosition);
                        mDrawerLayout.closeDrawer(expListView);
                    }
                }
                return false;
            }
        });
        // Re-applies the expanded state kept in AppData, so each new screen opens the same groups;
        // destroyData resets this to Videos open and Others closed.
        if (AppData.getIsExpended().get("Videos"))
            expListView.expandGroup(4);
        if (AppData.getIsExpended().get("Others"))
            expListView.expandGroup(5);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn;
        switch (item.getItemId()) {
            case android.R.id.home:

                // Toggles the drawer from the home button; on opening, the adapter is notified so
                // its rows are redrawn.
                if (mDrawerLayout.isDrawerOpen(expListView)) {
                    mDrawerLayout.closeDrawer(expListView);
                } else {
                    mDrawerLayout.openDrawer(expListView);
                    listAdapter.notifyDataSetChanged();
                }

                toReturn = true;
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
                break;
        }
        return toReturn;
    }

    @Override
    public void onBackPressed() {
        if (confirmExit) {
            Utils.trackEvent(this, "APP", "close", "Application close", null);
            // The second press empties the bitmap cache and writes categories, shows, favorites,
            // each show's clips and videos to the database; an SQLiteException is only logged, and
            // exit goes ahead.
            AppData.getBitmapCache().evictAll();
            try {
                DBHelper dbHelper = new DBHelper(getApplicationContext());

                dbHelper.saveAppCategories();
                dbHelper.saveAppShows();
                dbHelper.saveAppFavs(null);

                for (Show show : AppData.showList) {
                    dbHelper.saveShowClips(this, show.videoList);
                }
                dbHelper.saveAppVideos(this);
            } catch (SQLiteException se) {
                Log.w("SNR", "Error saving data");
                se.printStackTrace();
            }
            // Comes after the saves, so they run before destroyData empties the AppData lists.
            Drawer.destroyData();
            finish();
            super.onBackPressed();
        } else {

            confirmExit = true;
            Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();

            // Posts the reset 4 * 1000 ms = 4 seconds ahead; a second back press inside that
            // window exits.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    confirmExit = false;
                }
            }, 4 * 1000);
        }
    }

    /**
     * Puts AppData back to its start values: Videos expanded, Others collapsed, selection on group
     * 1 (the News header), and all shared lists emptied.
     */
    public static void destroyData() {
        AppData.getIsExpended().put("Videos", true);
        AppData.getIsExpended().put("Others", false);
        AppData.setGroupPosition(1);
        AppData.setChildPosition(-1);
        AppData.mapDataList.clear();
        // Clears categoryList while holding its lock, matching any other code that synchronizes on
        // that list.
        synchronized (AppData.categoryList) {
            AppData.categoryList.clear();
        }
        AppData.showList.clear();
        AppData.bulletinList.clear();
        AppData.popularList.clear();
        AppData.favoritesList.clear();
        AppData.appList.clear();
        AppData.emptyIsFirst();
    }

    /**
     * Does nothing unless an account is stored. The first dialog's "Hide" only closes it, while
     * "Disconnect" opens a confirmation whose "Yes - Disconnect" clears the stored user.
     */
    public void signout() {

        if (!Utils.isStringEmpty(CommentUtils.getAcc(this))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            Utils.trackScreen(this, "Drawer - Profile");
            builder.setCancelable(true).setPositiveButton("Hide", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    Utils.trackEvent(Drawer.this, "UI", "Logout - Cancel", "Logout Cancel", null);
                }
            });
            builder.setNegativeButton("Disconnect", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Utils.trackEvent(Drawer.this, "UI", "Logout - Disconnect", "Logout Disconnect", null);
                    dialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(Drawer.this);
                    builder.setCancelable(true);
                    builder.setTitle(R.string.app_name);
                    builder.setMessage(String.format("Confirm disconnect account \"%s\" from %s", CommentUtils.getUserName(Drawer.this), CommentUtils.getAccVerbose(Drawer.this), Locale.US));
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Utils.trackEvent(Drawer.this, "UI", "Logout - Disconnect - No", "Logout Disconnect Cancel", null);
                        }
                    });
                    builder.setPositiveButton("Yes - Disconnect", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Utils.trackEvent(Drawer.this, "UI", "Logout - Disconnect - Confirm", "Logout Disconnect Confirm", null);
                            // Registering empty strings overwrites the stored user details, so the
                            // user id reads as empty afterwards.
                            CommentUtils.registerUser(Drawer.this, "", "", "", "");
                            dialog.dismiss();

                        }
                    }).show();
                }
            });
            builder.setTitle(R.string.app_name);
            builder.setMessage(String.format("You are signed in as %s from %s. If you would like to remove your account, kindly select \"Disconnect\"",
                    CommentUtils.getUserName(this), CommentUtils.getAccVerbose(this), Locale.US));
            AlertDialog alert = builder.create();

            alert.show();

        }
    }

    @Override
    protected void onDestroy() {
        // Called before isClosed is set, because closeProgressDialog skips its work once isClosed
        // is true.
        closeProgressDialog();
        isClosed = true;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Dismisses only a dialog that is still showing, so repeated calls do nothing.
     */
    protected void closeProgressDialog() {
        if (!isClosed && progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    protected void showProgressDialog(String message) {
        if (!isClosed) {
            // The dialog can be cancelled with back but not by touching outside it.
            progressDialog = ProgressDialog.show(this, "", message, true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }
}
