/*
 * Holds the app's process-wide state as static fields on the Application subclass: lists of parsed
 * server content, image sizes for layouts, fonts, the network queues and push-messaging
 * registration. onCreate builds a cache-free request queue for data and a separate disk-cached
 * queue behind the ImageLoader, then loads image sizes and starts cloud messaging registration.
 * Image sizes are computed from the screen width and density, saved as JSON in the "GEO"
 * preferences and read back from there later; each size getter reloads while its value is
 * non-positive. The add helpers merge server objects by remoteID, update existing ones in place
 * and re-sort category, show, video and favorite lists after inserting.
 */
package com.valtelin;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valtelin.data.Bulletin;
import com.valtelin.data.Category;
import com.valtelin.data.MapEntry;
import com.valtelin.data.PopularMode;
import com.valtelin.data.Report;
import com.valtelin.data.Show;
import com.valtelin.data.Video;
import com.valtelin.db.DBHelper;
import com.valtelin.utils.BitmapCache;
import com.valtelin.utils.GCMServerUtilities;
import com.valtelin.utils.AppsData;
import com.valtelin.utils.Settings;
import com.valtelin.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppData extends Application {

    /**
     * Created on first call to getBitmapCache and then shared by every caller, including the
     * ImageLoader built in onCreate.
     */
    private static BitmapCache mBitmapCache;
    /**
     * Data queue with no response cache; assigned in onCreate, so code that uses it directly, such
     * as addToShowList, needs onCreate to have run.
     */
    public static RequestQueue requestQueue;
    /**
     * Runs on its own queue whose responses are cached on disk under CACHE_DIR, separate from
     * requestQueue, with bitmaps held in memory by getBitmapCache.
     */
    public static ImageLoader imageLoader;

    // The following data collections are used to store the parsed data from server and present, use and manipulate within the app
    public static ArrayList<Show> showList = new ArrayList<Show>();
    public static ArrayList<MapEntry> mapDataList = new ArrayList<MapEntry>();
    public static Map<String, MapEntry> MarkersMap = new HashMap<String, MapEntry>();
    public static ArrayList<Report> favoritesList = new ArrayList<Report>();
    public static ArrayList<Report> brkngNewsList = new ArrayList<Report>();
    public static ArrayList<Bulletin> bulletinList = new ArrayList<Bulletin>();
    public static ArrayList<Category> categoryList = new ArrayList<Category>();
    public static ArrayList<PopularMode> popularList = new ArrayList<PopularMode>();
    public static List<AppsData> appList = new ArrayList<AppsData>();

    /**
     * Only read by the font getters below and never assigned here, so each getter call goes
     * through getFont's null branch.
     */
    private static Typeface Avant_grade_typeface, TrajanPro_typeface, FontAwesome_typeface, Headline_typeface;
    /**
     * Per-tag flags for isFirst; a tag missing from the map counts as first, and emptyIsFirst
     * swaps in a new empty map to reset all tags.
     */
    private static HashMap<String, Boolean> isFirst = new HashMap<String, Boolean>();
    /**
     * SoftReference values let the garbage collector drop bitmaps under memory pressure, so a
     * present key may yield null from get().
     */
    public static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();


    public static boolean favDataChange = false;
    public static Video vid = null;
    public static AdSize adSize = null;
    public static String adSizeName = null;
    /**
     * Written by isFavorite as a side channel: the index of the matching favorite, or -1 when none
     * matched; addRemoveFavorite reads it right after that call.
     */
    public static int favsPos = 0;
    /**
     * Starts at -1.
     */
    public static int notifCatId = -1;

    public static Context appContext = null;

    public static boolean isAppStarted = false;
    public static boolean isAppRestarting = false;
    public static String initCache = "";

    public static String foregroundActivity = "null";

    /**
     * Pixels per dp, used by calcSetAppGfxDims for a 20 dp margin; while it stays 0 that margin is
     * 0 and thumbnails take the full half or third of the screen.
     */
    public static float density = 0;

    public static int currentCatPos = 0;

    /**
     * Plain holders set and read through the accessors below; no code here validates them, and the
     * child position starts at -1.
     */
    private static int groupPosition = 0;
    private static int ChildPosition = -1;

    // array list to store sizes of standard images available on server
    public static ArrayList<Integer> imageWidthList = new ArrayList<Integer>(Arrays.asList(90, 150, 180, 240, 320, 400, 500, 640, 800, 1024, 1200));

    /**
     * The -1 start value marks a size not yet loaded; checkValue treats any value of 0 or less as
     * missing, and the screen width and height start at 0.
     */
    private static int deviceScreenWidth, deviceScreenHeight, dimAppThumbSize = -1, dimVideoThumbWidth = -1, dimVideoThumbHeight = -1;
    private static int dimHeadlineThumbWidth = -1, dimHeadlineThumbHeight = -1;
    private static int dimTabletVideoThumbWidth = -1, dimTabletVideoThumbHeight = -1;
    private static int dimShowLogoWidth = -1, dimShowLogoHeight = -1;
    private static int dimTabletShowLogoWidth = -1, dimTabletShowLogoHeight = -1;
    private static int dimHeaderThumbWidth = -1, dimHeaderThumbHeight = -1;
    private static int dimFileSelectionWidth = -1, dimFileSelectionHeight = -1;

    // GCM Constants
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Subfolder name passed to getDiskCacheDir for the image queue's DiskBasedCache.
     */
    public static final String CACHE_DIR = "images";

    /**
     * Holds the registration task while it runs; onPostExecute sets it back to null.
     */
    private static AsyncTask<Void, Void, Void> mGCMRegisterTask;

    /**
     * Created lazily by getIsExpended.
     */
    private static LinkedHashMap<String, Boolean> isExpanded = null;

    /**
     * Per-instance rather than static, so it is only reachable through the Application object.
     */
    private Tracker tracker;

    /**
     * Builds the map once, in insertion order "Videos" (expanded) then "Others" (collapsed), and
     * returns that same instance every time, so callers that change entries change them for all
     * other readers.
     */
    public static LinkedHashMap<String, Boolean> getIsExpended() {
        if (isExpanded == null) {
            isExpanded = new LinkedHashMap<String, Boolean>() {
                {

                    put("Videos", true);
                    put("Others", false);
                }
            };
        }

        return isExpanded;
    }

    /**
     * Reads the saved sizes from "APP_DIMENSIONS_JSON" in the "GEO" preferences; with no saved
     * string, or a string missing any key, it falls back to calcSetAppGfxDims, which recomputes
     * and saves all of them. Once saved, the values are reused as stored rather than recomputed
     * from the current screen.
     */
    public static void loadSetAppGfxDims(Context context) {
        // Called before the saved sizes are read; its return value is not used here.
        Utils.getDeviceScreenWidth(context);
        String dimValuesJSON = context.getSharedPreferences("GEO", Context.MODE_PRIVATE).getString("APP_DIMENSIONS_JSON", "");
        if (!Utils.isStringEmpty(dimValuesJSON)) {
            try {
                JSONObject dimDataObj = new JSONObject(dimValuesJSON);
                // getInt throws JSONException on the first missing or non-numeric key, so sizes
                // read before that point are briefly set and then overwritten by the
                // recalculation.
                dimAppThumbSize = dimDataObj.getInt("JSON_DIM_APP_THUMB_SIZE");
                dimHeadlineThumbWidth = dimDataObj.getInt("JSON_DIM_HEADLINETHUMB_WIDTH");
                dimHeadlineThumbHeight = dimDataObj.getInt("JSON_DIM_HEADLINETHUMB_HEIGHT");
                dimVideoThumbWidth = dimDataObj.getInt("JSON_DIM_VIDEOTHUMB_WIDTH");
                dimVideoThumbHeight = dimDataObj.getInt("JSON_DIM_VIDEOTHUMB_HEIGHT");
                dimTabletVideoThumbWidth = dimDataObj.getInt("JSON_DIM_TABLET_VIDEOTHUMB_WIDTH");
                dimTabletVideoThumbHeight = dimDataObj.getInt("JSON_DIM_TABLET_VIDEOTHUMB_HEIGHT");
                dimShowLogoWidth = dimDataObj.getInt("JSON_DIM_SHOW_LOGO_WIDTH");
                dimShowLogoHeight = dimDataObj.getInt("JSON_DIM_SHOW_LOGO_HEIGHT");
                dimTabletShowLogoWidth = dimDataObj.getInt("JSON_DIM_TABLET_SHOW_LOGO_WIDTH");
                dimTabletShowLogoHeight = dimDataObj.getInt("JSON_DIM_TABLET_SHOW_LOGO_HEIGHT");
                dimHeaderThumbWidth = dimDataObj.getInt("JSON_DIM_HEADERTHUMB_WIDTH");
                dimHeaderThumbHeight = dimDataObj.getInt("JSON_DIM_HEADERTHUMB_HEIGHT");
                dimFileSelectionWidth = dimDataObj.getInt("JSON_DIM_FILE_SELECTION_WIDTH");
                dimFileSelectionHeight = dimDataObj.getInt("JSON_DIM_FILE_SELECTION_HEIGHT");
            } catch (JSONException e) {
                // A saved string that fails to parse is replaced, because calcSetAppGfxDims saves
                // a new JSON under the same key.
                calcSetAppGfxDims(context);
            }
        } else {
            calcSetAppGfxDims(context);
        }
    }

    /**
     * Derives every image size from deviceScreenWidth and density, then stores them together as
     * one JSON string so loadSetAppGfxDims can restore them without recomputing. For example,
     * width 1080 and density 3 give a phone video thumb width of 1080/2 - 60 = 480 and a tablet
     * one of 1080/3 - 60 = 300; each height is that width divided by the aspect ratio and
     * truncated.
     */
    public static void calcSetAppGfxDims(Context context) {
        // Integer arithmetic: multiplying before dividing by 100 keeps the percentage exact up to
        // the final truncation.
        dimHeadlineThumbWidth = deviceScreenWidth * Settings.N_PRECENT_WIDTH_HEADLINE_THUMB / 100;
        dimHeadlineThumbHeight = (int) (dimHeadlineThumbWidth / Settings.N_IMAGE_ASPECT_RATIO);
        dimAppThumbSize = deviceScreenWidth * Settings.N_PRECENT_SIZE_APPS_THUMB_SIZE / 100;
        dimVideoThumbWidth = (deviceScreenWidth / 2) - (int) (20 * density);
        dimVideoThumbHeight = (int) (dimVideoThumbWidth / Settings.N_IMAGE_ASPECT_RATIO);

        dimTabletVideoThumbWidth = (deviceScreenWidth / 3) - (int) (20 * density);
        dimTabletVideoThumbHeight = (int) (dimTabletVideoThumbWidth / Settings.N_IMAGE_ASPECT_RATIO);

        dimShowLogoWidth = (deviceScreenWidth / 2) - (int) (20 * density);
        dimShowLogoHeight = (int) (dimShowLogoWidth / Settings.N_IMAGE_ASPECT_RATIO);

        dimTabletShowLogoWidth = (deviceScreenWidth / 3) - (int) (20 * density);
        dimTabletShowLogoHeight = (int) (dimTabletShowLogoWidth / Settings.N_IMAGE_ASPECT_RATIO);


        // The header uses the full screen width, so its height is the screen width divided by the
        // aspect ratio.
        dimHeaderThumbWidth = deviceScreenWidth;
        dimHeaderThumbHeight = (int) (dimHeaderThumbWidth / Settings.N_IMAGE_ASPECT_RATIO);

        dimFileSelectionWidth = (deviceScreenWidth * Settings.N_PRECENT_WIDTH_FILE_SELECTION_THUMB) / 100;
        dimFileSelectionHeight = (int) (dimFileSelectionWidth / Settings.N_IMAGE_ASPECT_RATIO);

        // The keys must match those read in loadSetAppGfxDims; a key written here but not read
        // there, or the reverse, sends every launch back through the recalculation.
        JSONObject js = new JSONObject();
        try {
            js.put("JSON_DIM_APP_THUMB_SIZE", dimAppThumbSize);
            js.put("JSON_DIM_HEADLINETHUMB_WIDTH", dimHeadlineThumbWidth);
            js.put("JSON_DIM_HEADLINETHUMB_HEIGHT", dimHeadlineThumbHeight);
            js.put("JSON_DIM_VIDEOTHUMB_WIDTH", dimVideoThumbWidth);
            js.put("JSON_DIM_VIDEOTHUMB_HEIGHT", dimVideoThumbHeight);
            js.put("JSON_DIM_TABLET_VIDEOTHUMB_WIDTH", dimTabletVideoThumbWidth);
            js.put("JSON_DIM_TABLET_VIDEOTHUMB_HEIGHT", dimTabletVideoThumbHeight);
            js.put("JSON_DIM_SHOW_LOGO_WIDTH", dimShowLogoWidth);
            js.put("JSON_DIM_SHOW_LOGO_HEIGHT", dimShowLogoHeight);
            js.put("JSON_DIM_TABLET_SHOW_LOGO_WIDTH", dimTabletShowLogoWidth);
            js.put("JSON_DIM_TABLET_SHOW_LOGO_HEIGHT", dimTabletShowLogoHeight);
            js.put("JSON_DIM_HEADERTHUMB_WIDTH", dimHeaderThumbWidth);
            js.put("JSON_DIM_HEADERTHUMB_HEIGHT", dimHeaderThumbHeight);
            js.put("JSON_DIM_FILE_SELECTION_WIDTH", dimFileSelectionWidth);
            js.put("JSON_DIM_FILE_SELECTION_HEIGHT", dimFileSelectionHeight);

            String jsonValue = js.toString();
            SharedPreferences sharedpreferences = context.getSharedPreferences("GEO", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("APP_DIMENSIONS_JSON", jsonValue);
            // commit writes synchronously, so the saved sizes are on disk before this method
            // returns.
            editor.commit();
        } catch (Exception e) {
            Log.d("SNR", "Error in json parsing");
            e.printStackTrace();
        }
    }

    /**
     * Lazy reload guard shared by all size getters: a value of 0 or less, which includes the -1
     * start value, triggers loadSetAppGfxDims before the caller reads the field.
     */
    private static void checkValue(int value, Context context) {

        if (value <= 0) {
            loadSetAppGfxDims(context);
        }
    }

    /**
     * Plain setter; calcSetAppGfxDims reads this field, so it needs to be set before sizes are
     * first calculated.
     */
    public static void setdeviceScreenWidth(int deviceScreenWidth) {
        AppData.deviceScreenWidth = deviceScreenWidth;
    }

    public static void setdeviceScreenHeight(int deviceScreenHeight) {
        AppData.deviceScreenHeight = deviceScreenHeight;
    }

    public static int getdimAppThumbSize(Context context) {
        checkValue(dimAppThumbSize, context);
        return dimAppThumbSize;
    }

    /**
     * A non-positive width leads to loadSetAppGfxDims, which calls Utils.getDeviceScreenWidth
     * before reading the stored sizes; the field is then returned as it stands after that call.
     */
    public static int getdeviceScreenWidth(Context context) {
        checkValue(deviceScreenWidth, context);
        return deviceScreenWidth;
    }

    public static int getdeviceScreenHeight(Context context) {
        checkValue(deviceScreenHeight, context);
        return deviceScreenHeight;
    }

    public static int getdimVideoThumbWidth(Context context) {
        checkValue(dimVideoThumbWidth, context);
        return dimVideoThumbWidth;
    }

    public static int getdimVideoThumbHeight(Context context) {
        checkValue(dimVideoThumbHeight, context);
        return dimVideoThumbHeight;
    }

    public static int getdimHeadlineThumbWidth(Context context) {
        checkValue(dimHeadlineThumbWidth, context);
        return dimHeadlineThumbWidth;
    }

    public static int getdimHeadlineThumbHeight(Context context) {
        checkValue(dimHeadlineThumbHeight, context);
        return dimHeadlineThumbHeight;
    }

    public static int getdimTabletVideoThumbWidth(Context context) {
        checkValue(dimTabletVideoThumbWidth, context);
        return dimTabletVideoThumbWidth;
    }

    public static int getdimTabletVideoThumbHeight(Context context) {
        checkValue(dimTabletVideoThumbHeight, context);
        return dimTabletVideoThumbHeight;
    }

    public static int getdimShowLogoWidth(Context context) {
        checkValue(dimShowLogoWidth, context);
        return dimShowLogoWidth;
    }

    public static int getdimShowLogoHeight(Context context) {
        checkValue(dimShowLogoHeight, context);
        return dimShowLogoHeight;
    }

    public static int getdimTabletShowLogoWidth(Context context) {
        checkValue(dimTabletShowLogoWidth, context);
        return dimTabletShowLogoWidth;
    }

    public static int getdimTabletShowLogoHeight(Context context) {
        checkValue(dimTabletShowLogoHeight, context);
        return dimTabletShowLogoHeight;
    }

    public static int getdimHeaderThumbWidth(Context context) {
        checkValue(dimHeaderThumbWidth, context);
        return dimHeaderThumbWidth;
    }

    public static int getdimHeaderThumbHeight(Context context) {
        checkValue(dimHeaderThumbHeight, context);
        return dimHeaderThumbHeight;
    }


    public static int getdimFileSelectionWidth(Context context) {
        checkValue(dimFileSelectionWidth, context);
        return dimFileSelectionWidth;
    }

    public static int getdimFileSelectionHeight(Context context) {
        checkValue(dimFileSelectionHeight, context);
        return dimFileSelectionHeight;
    }

    // returns the smallest standard image width that fits the given size, or the largest one
    public static int getImageWidth(int deviceSize) {
        int width;

        for (int i = 0; i < imageWidthList.size(); i++) {
            if (deviceSize <= imageWidthList.get(i)) {
                width = imageWidthList.get(i);
                return width;
            }
        }
        // Reached only when the size exceeds every entry; this assumes the list is not empty.
        width = imageWidthList.get(imageWidthList.size() - 1);
        return width;
    }


    //it will assign image width based on device requirements
    public static int getdimAppThumbSize(Context context, boolean checkRatio) {
        checkValue(dimAppThumbSize, context);
        return checkRatio ? getImageWidth(dimAppThumbSize) : dimAppThumbSize;
    }

    public static int getdimVideoThumbWidth(Context context, boolean checkRatio) {
        checkValue(dimVideoThumbWidth, context);
        return checkRatio ? getImageWidth(dimVideoThumbWidth) : dimVideoThumbWidth;
    }

    public static int getdimVideoThumbHeight(Context context, boolean checkRatio) {
        checkValue(dimVideoThumbHeight, context);
        // The height comes from the rounded-up width, not from the stored height, so width and
        // height keep the same ratio. For example, a stored width of 480 becomes 500, and the
        // height is 500 divided by the aspect ratio.
        return checkRatio ? (int) (getImageWidth(dimVideoThumbWidth) / Settings.N_IMAGE_ASPECT_RATIO) : dimVideoThumbHeight;
    }

    public static int getdimHeadlineThumbWidth(Context context, boolean checkRatio) {
        checkValue(dimHeadlineThumbWidth, context);
        return checkRatio ? getImageWidth(dimHeadlineThumbWidth) : dimHeadlineThumbWidth;
    }

    public static int getdimHeadlineThumbHeight(Context context, boolean checkRatio) {
        checkValue(dimHeadlineThumbHeight, context);
        return checkRatio ? (int) (getImageWidth(dimHeadlineThumbWidth) / Settings.N_IMAGE_ASPECT_RATIO) : dimHeadlineThumbHeight;
    }

    public static int getdimTabletVideoThumbWidth(Context context, boolean checkRatio) {
        checkValue(dimTabletVideoThumbWidth, context);
        return checkRatio ? getImageWidth(dimTabletVideoThumbWidth) : dimTabletVideoThumbWidth;
    }

    public static int getdimTabletVideoThumbHeight(Context context, boolean checkRatio) {
        checkValue(dimTabletVideoThumbHeight, context);
        return checkRatio ? (int) (getImageWidth(dimTabletVideoThumbWidth) / Settings.N_IMAGE_ASPECT_RATIO) : dimTabletVideoThumbHeight;
    }

    public static int getdimShowLogoWidth(Context context, boolean checkRatio) {
        checkValue(dimShowLogoWidth, context);
        return checkRatio ? getImageWidth(dimShowLogoWidth) : dimShowLogoWidth;
    }

    public static int getdimShowLogoHeight(Context context, boolean checkRatio) {
        checkValue(dimShowLogoHeight, context);
        return checkRatio ? (int) (getImageWidth(dimShowLogoWidth) / Settings.N_IMAGE_ASPECT_RATIO) : dimShowLogoHeight;
    }

    public static int getdimTabletShowLogoWidth(Context context, boolean checkRatio) {
        checkValue(dimTabletShowLogoWidth, context);
        return checkRatio ? getImageWidth(dimTabletShowLogoWidth) : dimTabletShowLogoWidth;
    }

    public static int getdimTabletShowLogoHeight(Context context, boolean checkRatio) {
        checkValue(dimTabletShowLogoHeight, context);
        return checkRatio ? (int) (getImageWidth(dimTabletShowLogoWidth) / Settings.N_IMAGE_ASPECT_RATIO) : dimTabletShowLogoHeight;
    }

    public static int getdimHeaderThumbWidth(Context context, boolean checkRatio) {
        checkValue(dimHeaderThumbWidth, context);
        return checkRatio ? getImageWidth(dimHeaderThumbWidth) : dimHeaderThumbWidth;
    }

    public static int getdimHeaderThumbHeight(Context context, boolean checkRatio) {
        checkValue(dimHeaderThumbHeight, context);
        return checkRatio ? (int) (getImageWidth(dimHeaderThumbWidth) / Settings.N_IMAGE_ASPECT_RATIO) : dimHeaderThumbHeight;
    }



    public static void setGroupPosition(int pos) {
        groupPosition = pos;
    }

    public static void setChildPosition(int pos) {
        ChildPosition = pos;
    }

    public static int getGroupPosition() {
        return groupPosition;
    }

    public static int getChildPosition() {
        return ChildPosition;
    }

    public static Typeface TrajanPro_typeface(Context context) {
        return getFont(context, TrajanPro_typeface, "TrajanPro-Regular_0.otf");
    }

    public static Typeface Avant_grade_typeface(Context context) {
        return getFont(context, Avant_grade_typeface, "ITC_Avant_Garde_CE_Gothic_Demi.ttf");
    }

    public static Typeface gothic720_typeface(Context context) {
        return getFont(context, Headline_typeface, "gothic720.ttf");
    }

    /**
     * Returns the given typeface if one is passed, otherwise loads the font file from the app's
     * assets. The loaded typeface is returned to the caller but not stored in any field.
     */
    private static Typeface getFont(Context context, Typeface requiredTypeFace, String fontName) {
        Typeface typeface = null;

        if (requiredTypeFace == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fontName);
        } else {
            typeface = requiredTypeFace;
        }
        return typeface;
    }


    public static Typeface FontAwesome_typeface(Context context) {
        return getFont(context, FontAwesome_typeface, "fontawesome-webfont.ttf");
    }

    private static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    /**
     * Prefers the app's external cache directory when external storage is mounted or built in,
     * otherwise uses internal cache storage; in both cases the named subfolder is appended.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath = null;
        File cacheDir = null;

        try {
            // getExternalCacheDir can return null when external storage is not usable; the
            // resulting exception is caught below, which selects the internal cache instead.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                cachePath = getExternalCacheDir(context).getPath();
            } else {
                cachePath = context.getCacheDir().getPath();
            }

            cacheDir = new File(cachePath + File.separator + uniqueName);
        } catch (Exception e) {
            // fall back to the internal cache directory
            cachePath = context.getCacheDir().getPath();
            cacheDir = new File(cachePath + File.separator + uniqueName);
        }

        return cacheDir;
    }

    // get main cache of bitmaps based on the maximum available memory
    public static BitmapCache getBitmapCache() {
        if (mBitmapCache == null) {
            // Use 1/16th of the available memory (in kilobytes) for this memory cache.
            final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024L) / 16;
            mBitmapCache = new BitmapCache(cacheSize);
        }
        return mBitmapCache;
    }

    /**
     * Builds a new started queue on every call, backed by a disk cache in the "images" cache
     * folder; onCreate calls it once and hands the queue to the ImageLoader.
     */
    private static RequestQueue getImageRequestQueue(Context context) {
        RequestQueue q = null;

        BasicNetwork network = new BasicNetwork(new HurlStack());
        DiskBasedCache diskBasedCache = new DiskBasedCache(getDiskCacheDir(context, CACHE_DIR));
        q = new RequestQueue(diskBasedCache, network);
        // start() launches the queue's dispatcher threads; requests added before this are not
        // processed.
        q.start();

        return q;
    }

    /**
     * Lazily creates the shared cache-free data queue; later calls return the same instance
     * whatever context is passed.
     */
    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null)
            requestQueue = createRequestQueue(context);
        return requestQueue;
    }

    // create request queue without any cache
    private static RequestQueue createRequestQueue(Context context) {
        BasicNetwork network = new BasicNetwork(new HurlStack());
        NoCache noCache = new NoCache();
        RequestQueue queue = new RequestQueue(noCache, network);
        queue.start();
        return queue;
    }

    /**
     * Created on first use from this Application's GoogleAnalytics instance and reused after that.
     */
    public Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
        }
        return tracker;
    }


    @Override
    public void onCreate() {
        // Runs before the ImageLoader is built and before registration starts, so code triggered
        // later can rely on requestQueue being set.
        requestQueue = getRequestQueue(this);
        imageLoader = new ImageLoader(getImageRequestQueue(this), getBitmapCache());
        VolleyLog.setTag("SNR");
        // A delay of 0 delivers each image response as soon as it arrives instead of grouping
        // responses.
        imageLoader.setBatchedResponseDelay(0);

        // Image sizes are loaded at startup so the getters usually find positive values and skip
        // reloading.
        loadSetAppGfxDims(this);
        // The period is in seconds, so stored analytics hits are sent every 10 seconds.
        GoogleAnalytics.getInstance(this).setLocalDispatchPeriod(10);

        // Called on the main thread; the network part runs in an AsyncTask, so startup does not
        // wait for registration.
        registerForCloudMessaging(this);

        super.onCreate();
    }

    public static void emptyIsFirst() {
        isFirst = new HashMap<String, Boolean>();
    }

    /**
     * Defaults to false, so live quality starts as non-HD until switchLiveQuality is first called.
     */
    public static boolean isLiveQualityHD(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("GEO", Context.MODE_PRIVATE);
        return prefs.getBoolean("hd", false);
    }

    /**
     * Reads the current value through isLiveQualityHD and stores its inverse, so each call flips
     * between HD and non-HD.
     */
    public static void switchLiveQuality(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("GEO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("hd", !isLiveQualityHD(context));
        editor.commit();
    }

    /**
     * Returns true for an unseen tag and records it as true, so it keeps returning true until
     * setFirstFalse is called for that tag; after that it returns false until emptyIsFirst clears
     * every tag.
     */
    public static boolean isFirst(String tag) {
        boolean first = true;

        if (isFirst.containsKey(tag)) {
            first = isFirst.get(tag);
        } else {
            isFirst.put(tag, true);
        }

        return first;
    }

    public static void setFirstFalse(String tag) {
        isFirst.put(tag, false);
    }



    /**
     * Merges a category by remoteID: an existing one keeps its object and gets new name, default
     * flag and sort number, so references held elsewhere see the change; a new one is appended.
     * The list is re-sorted by sortNumber ascending either way, and the method always returns
     * true.
     */
    public static boolean addToCategories(final Category catInfo) {
        // Locks on the list object so category merging and headline insertion through
        // addToCategoryHeadlineList do not run at the same time.
        synchronized (categoryList) {
            if (categoryExists(catInfo)) {
                Category catData = getCategory(catInfo.remoteID);

                // keeping the same ref and updating the categories attribute if they are changed
                catData.name = catInfo.name;
                catData.isDefault = catInfo.isDefault;
                catData.sortNumber = catInfo.sortNumber;
            } else {
                categoryList.add(catInfo);
            }

            // sort categories based on their sort number
            Collections.sort(categoryList, new Comparator<Category>() {
                @Override
                public int compare(Category lhs, Category rhs) {
                    // Explicit comparisons rather than subtraction avoid int overflow when sort
                    // numbers are far apart.
                    return (lhs.sortNumber < rhs.sortNumber ? -1 : (lhs.sortNumber > rhs.sortNumber ? 1 : 0));
                }
            });
        }
        return true;
    }

    /**
     * Returns true only when the report's category exists and no headline with the same remoteID
     * is already in it; otherwise nothing is added. For example, a report whose catID matches no
     * category returns false.
     */
    public static boolean addToCategoryHeadlineList(Report reportInfo) {
        synchronized (categoryList) {
            boolean retVal = false;

            Category catData = getReportCategory(reportInfo);

            if (catData != null) {
                // when category exists for this category id
                if (!headlineExists(catData, reportInfo)) {
                    catData.headlineList.add(reportInfo);

                    // sort the headline list based on remote id
                    Collections.sort(catData.headlineList, new Comparator<Report>() {
                        @Override
                        public int compare(Report lhs, Report rhs) {
                            // Reverses the usual order, so the highest remoteID comes first.
                            return (lhs.remoteID < rhs.remoteID ? 1 : (lhs.remoteID > rhs.remoteID ? -1 : 0));
                        }
                    });

                    retVal = true;
                }
            }
            return retVal;
        }
    }

    /**
     * Finds the group whose mode matches the report's mode ignoring case, or appends a new group
     * for that mode; the report is added through PopularMode.addToHeadlineList in both cases, and
     * the method always returns true.
     */
    public static boolean addToPopularHeadlineList(Report reportInfo) {
        PopularMode modeData = getReportMode(reportInfo);

        if (modeData != null) {
            // when a mode exists for this report mode
            modeData.addToHeadlineList(reportInfo);
        } else {
            // when no mode exists for this report mode
            modeData = new PopularMode();
            modeData.mode = reportInfo.mode;
            modeData.addToHeadlineList(reportInfo);

            popularList.add(modeData);
        }
        return true;
    }

    /**
     * Groups videos by exact date: a video joins the bulletin whose date equals its own, or a new
     * bulletin is created for that date. A video with a null date matches nothing and creates a
     * bulletin that is never added, so false is returned. Otherwise the result is that of
     * addToVideoList: true only when the video was not already there.
     */
    public static boolean addToBulletinsVideoList(Video videoInfo, Context context, boolean isKidsContent) {
        boolean retVal = false;

        Bulletin bulletinData = getVideoBulletin(videoInfo);

        // when a bulletin for this date already exists
        if (bulletinData != null) {
            retVal = addToVideoList(videoInfo, bulletinData);
        } else {
            // create a bulletin based on the video date
            bulletinData = new Bulletin(context, isKidsContent);
            bulletinData.date = videoInfo.date;
            if (bulletinData.date != null) {
                // add bulletin if valid date is there
                bulletinList.add(bulletinData);

                retVal = addToVideoList(videoInfo, bulletinData);
            }
        }

        return retVal;
    }

    /**
     * Adds a video to the show only when no video in it has the same remoteID, so repeated server
     * updates do not create duplicates.
     */
    public static void addToShowVideos(Video videoInfo, Show showData) {
        if (!videoExists(videoInfo, showData)) {
            showData.videoList.add(videoInfo);

            // sort the video list by remote id, newest first
            Collections.sort(showData.videoList, new Comparator<Video>() {
                @Override
                public int compare(Video lhs, Video rhs) {
                    return (lhs.remoteID < rhs.remoteID ? 1 : (lhs.remoteID > rhs.remoteID ? -1 : 0));
                }
            });
        }
    }

    /**
     * Merges a show by remoteID. For an existing show, name and about are chosen through
     * Utils.selectUpdated, and the sort id and image URLs are overwritten when they differ. Both
     * the old and new URLs must be non-null because compareTo is called on them. The whole list is
     * re-sorted by sortID afterwards.
     */
    public static void addToShowList(Show showInfo, Context context) {
        Show pshowData = showExists(showInfo);

        if (pshowData != null) {
            // then update the content of that show with new data
            pshowData.name = Utils.selectUpdated(pshowData.name, showInfo.name);
            pshowData.about = Utils.selectUpdated(pshowData.about, showInfo.about);
            if (pshowData.sortID != showInfo.sortID) {
                pshowData.sortID = showInfo.sortID;
            }

            if (pshowData.urlWallpaper.compareTo(showInfo.urlWallpaper) != 0) {
                pshowData.urlWallpaper = showInfo.urlWallpaper;
                // Removes the entry keyed by the new URL from requestQueue's cache, which requires
                // onCreate to have set requestQueue.
                requestQueue.getCache().remove(showInfo.urlWallpaper);
            }

            if (pshowData.urlLogo.compareTo(showInfo.urlLogo) != 0) {
                pshowData.urlLogo = showInfo.urlLogo;
                requestQueue.getCache().remove(showInfo.urlLogo);
            }
        } else {
            // show does not exist add to list
            showList.add(showInfo);
        }

        // at any case show objects should be sorted by sort id
        Collections.sort(showList, new Comparator<Show>() {
            @Override
            public int compare(Show lhs, Show rhs) {
                return (lhs.sortID < rhs.sortID ? -1 : (lhs.sortID > rhs.sortID ? 1 : 0));
            }
        });
    }

    /**
     * Returns true only when the video was added; a video whose remoteID is already in the
     * bulletin leaves the list unchanged and returns false.
     */
    public static boolean addToVideoList(Video videoInfo, Bulletin bulletinData) {
        boolean retVal = false;

        if (!videoExists(videoInfo, bulletinData)) {
            bulletinData.videoList.add(videoInfo);

            retVal = true;

            // sort the video list by remote id, newest first
            Collections.sort(bulletinData.videoList, new Comparator<Video>() {
                @Override
                public int compare(Video lhs, Video rhs) {
                    return (lhs.remoteID < rhs.remoteID ? 1 : (lhs.remoteID > rhs.remoteID ? -1 : 0));
                }
            });
        }

        return retVal;
    }

    /**
     * Linear search by category id; the first match wins and null means no category with that id.
     */
    public static Category getReportCategory(Report reportInfo) {
        Category catData = null;
        for (int i = 0; i < categoryList.size(); i++) {
            if (categoryList.get(i).remoteID == reportInfo.catID) {
                catData = categoryList.get(i);
                break;
            }
        }

        return catData;
    }

    public static PopularMode getReportMode(Report reportInfo) {
        PopularMode modeData = null;
        for (int i = 0; i < popularList.size(); i++) {
            // Case-insensitive, so "Top" and "top" share one group; a group whose mode is null
            // would throw here.
            if (popularList.get(i).mode.equalsIgnoreCase(reportInfo.mode)) {
                modeData = popularList.get(i);
                break;
            }
        }

        return modeData;
    }

    /**
     * Returns the first bulletin whose date equals the video's date exactly; Date.equals compares
     * milliseconds, so two times on the same day do not match unless identical.
     */
    public static Bulletin getVideoBulletin(Video videoInfo) {
        Bulletin bulletinData = null;

        for (int i = 0; i < bulletinList.size(); i++) {
            Date osdate = videoInfo.date;
            // a video without a valid date matches no bulletin
            if (osdate != null) {
                // Bulletins added by addToBulletinsVideoList always have a non-null date, which
                // this call relies on.
                if (bulletinList.get(i).date.equals(osdate)) {
                    bulletinData = bulletinList.get(i);
                    break;
                }
            }
        }

        return bulletinData;
    }

    public static Show getShow(int showId) {
        Show showData = null;

        for (int i = 0; i < showList.size(); i++) {
            if (showList.get(i).remoteID == showId) {
                showData = showList.get(i);
                break;
            }
        }

        return showData;
    }


    /**
     * Unlike the other lookups this one uses an enhanced for loop, so changing categoryList while
     * it runs throws ConcurrentModificationException; callers such as addToCategories hold the
     * list lock.
     */
    public static Category getCategory(int categoryId) {

        if (categoryList != null) {
            for (Category e : categoryList) {
                if (e.remoteID == categoryId) {
                    return e;
                }
            }

        }
        return null;

    }

    public static boolean categoryExists(Category catInfo) {
        boolean retVa = false;

        for (int i = 0; i < categoryList.size(); i++) {
            if (categoryList.get(i).remoteID == catInfo.remoteID) {

                retVa = true;
                break;
            }
        }

        return retVa;
    }

    /**
     * A null category counts as already containing the headline, which makes
     * addToCategoryHeadlineList skip the insert rather than fail.
     */
    public static boolean headlineExists(Category catData, Report reportInfo) {
        boolean retVal = false;

        if (catData != null) {
            for (int i = 0; i < catData.headlineList.size(); i++) {
                if (catData.headlineList.get(i).remoteID == reportInfo.remoteID) {
                    retVal = true;
                    break;
                }
            }
        } else {
            retVal = true;
        }

        return retVal;
    }

    /**
     * A null bulletin counts as not containing the video.
     */
    public static boolean videoExists(Video videoData, Bulletin bulletinData) {
        boolean retVal = false;

        if (bulletinData != null) {
            for (int i = 0; i < bulletinData.videoList.size(); i++) {
                if (bulletinData.videoList.get(i).remoteID == videoData.remoteID) {
                    retVal = true;
                    break;
                }
            }
        }

        return retVal;
    }

    public static boolean videoExists(Video videoInfo, Show showData) {
        boolean retVal = false;

        if (showData != null) {
            for (int i = 0; i < showData.videoList.size(); i++) {
                if (showData.videoList.get(i).remoteID == videoInfo.remoteID) {
                    retVal = true;
                    break;
                }
            }
        }

        return retVal;
    }



    /**
     * Returns the stored show with the same remoteID, or null; addToShowList uses the returned
     * object to update it in place.
     */
    public static Show showExists(Show showInfo) {
        Show showData = null;

        for (int i = 0; i < showList.size(); i++) {
            if (showList.get(i).remoteID == showInfo.remoteID) {
                showData = showList.get(i);
                break;
            }
        }

        return showData;
    }

    /**
     * Besides the boolean result, sets favsPos to the matching index or to -1; for example,
     * favorites with ids 9, 5, 2 and a report with id 5 leave favsPos at 1.
     */
    public static boolean isFavorite(Report reportInfo) {
        boolean retVal = false;
        if (favoritesList != null) {
            for (int i = 0; i < favoritesList.size(); i++) {
                if (favoritesList.get(i).remoteID == reportInfo.remoteID) {
                    retVal = true;
                    favsPos = i;
                    break;
                }
            }
        }

        if (!retVal) {
            favsPos = -1;
        }

        return retVal;
    }

    /**
     * Toggles a report: if it is already a favorite it is removed from the list at favsPos and its
     * stored content is deleted through DBHelper, returning false; otherwise it is appended, the
     * list is re-sorted and true is returned. Adding does not write to the database here.
     */
    public static boolean addRemoveFavorite(Context context, Report reportInfo) {
        boolean retVal = false;

        // favsPos is only valid because isFavorite has just set it; any list change between that
        // call and the removal would shift the index.
        if (isFavorite(reportInfo) && favsPos != -1) {
            favoritesList.remove(favsPos);

            DBHelper db = new DBHelper(context);
            db.removeFavReportContent(context, reportInfo);
        } else {
            favoritesList.add(reportInfo);

            // sort favorites list
            sortFavList();

            retVal = true;
        }

        return retVal;
    }

    /**
     * Orders favorites by remoteID from highest to lowest, the same order used for headlines and
     * videos.
     */
    public static void sortFavList() {
        Collections.sort(favoritesList, new Comparator<Report>() {
            @Override
            public int compare(Report lhs, Report rhs) {
                return (lhs.remoteID > rhs.remoteID ? -1 : (lhs.remoteID < rhs.remoteID ? 1 : 0));
            }
        });
    }

    /**
     * Starts background registration only when getRegistrationId returns an empty string, which
     * covers both no stored id and an id saved under a different app version. Exceptions thrown
     * while checking, such as the one from getAppVersion, are logged and do not stop app startup.
     */
    public static void registerForCloudMessaging(final Context context) {
        try {
            // register when there is no valid registration id
            String regId = getRegistrationId(context);
            if ("YOUR_GCM_SENDER_ID" != null && regId.isEmpty())
                registerInBackground(context);
        } catch (Exception ex) {
            Log.v("SNR", "Could not register for GCM: " + ex.getMessage());
        }
    }

    /**
     * Registers with the messaging service, sends the id to the app server through
     * GCMServerUtilities and only then saves it. If registration throws IOException nothing is
     * saved, so the next launch tries again.
     */
    private static void registerInBackground(final Context context) {
        mGCMRegisterTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                    String regid = gcm.register("YOUR_GCM_SENDER_ID");
                    String msg = "Device registered, registration ID=" + regid;
                    GCMServerUtilities.register(context, regid);

                    // Persist the regID - no need to register again.
                    storeRegistrationId(context, regid);
                } catch (IOException ex) {
                    Log.e("GCM", "Error :" + ex.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mGCMRegisterTask = null;
            }

        };

        // The AsyncTask runs doInBackground on a worker thread, then onPostExecute on the main
        // thread.
        mGCMRegisterTask.execute(null, null, null);
    }

    /**
     * Stores the registration ID and the app versionCode in the application's shared preferences.
     */
    private static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i("GCM", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     *
     * @return registration ID, or empty string if there is no existing registration ID.
     */
    private static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Log.i("GCM", "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("GCM", "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private static SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(AppWindow.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is treated as fatal, so callers get an unchecked exception
            // rather than a default version.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }



}
