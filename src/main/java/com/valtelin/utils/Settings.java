/*
 * Holds the app's shared configuration as static members of one class: server endpoint templates
 * built on one base address, ad unit paths and ad tag URLs, JSON field names, intent and
 * preference keys, drawer labels, font file names and database table and column names. Most
 * members are compile-time constants, so callers read them directly and never create an instance.
 * A few fields are mutable statics (DEV, forceStopUpload and the three default Bitmaps) and act as
 * process-wide state seen by every reader. Several URL constants are String.format templates, and
 * callers must fill their placeholders in the stated order and type.
 */
package com.valtelin.utils;

import android.graphics.Bitmap;

public class Settings {
	
	/**
	 * Mutable and shared across the process; it starts false and nothing in this class changes it,
	 * so any switch to true happens in caller code and affects every reader from then on.
	 */
	public static boolean DEV = false;

	public static final String GOOGLE_ANALYTICS_ID = "YOUR_GOOGLE_ANALYTICS_ID";
	
	public static final String BITLY_LOGIN = "";
	public static final String BITLY_KEY = "";
	
	//DFPs
	public static final String DFP_headline_bottom = "/YOUR_DFP_NETWORK_CODE/android_geonews_news_bottom";
	/**
	 * Every ad unit path is the same network segment followed by a slot name. The string, not the
	 * constant name, decides the slot: DFP_bulletin_bottom holds the headline_bottom slot and
	 * DFP_show_bottom the episodes_bottom slot.
	 */
	public static final String DFP_headline_detail = "/YOUR_DFP_NETWORK_CODE/android_geonews_newsdetail_bottom";
	public static final String DFP_bulletin_bottom = "/YOUR_DFP_NETWORK_CODE/android_geonews_headline_bottom";
	public static final String DFP_show_bottom = "/YOUR_DFP_NETWORK_CODE/android_geonews_episodes_bottom";
	public static final String DFP_reports_bottom = "/YOUR_DFP_NETWORK_CODE/android_geonews_reports_bottom";
	public static final String DFP_HEADLINE_TOP = "/YOUR_DFP_NETWORK_CODE/android_geonews_news_top";
	public static final String DFP_location_top = "/YOUR_DFP_NETWORK_CODE/android_geonews_maps_top";
	public static final String DFP_trending_top = "/YOUR_DFP_NETWORK_CODE/android_geonews_trending_top";
	public static final String DFP_trending_bottom = "/YOUR_DFP_NETWORK_CODE/android_geonews_trending_bottom";
	public static final String DFP_LIVE_OVERLAY = "/YOUR_DFP_NETWORK_CODE/android_geonews_live_overlay";
	public static final String DFP_VOD_OVERLAY = "/YOUR_DFP_NETWORK_CODE/android_geonews_vod_overlay";
	
	/**
	 * These two interstitial units follow the same path pattern as the banner units above.
	 */
	public static final String DFP_STARTUP_INTERSTITIAL = "/YOUR_DFP_NETWORK_CODE/android_geonews_startup_interstitial";
	public static final String DFP_VIDEO_INTERSTITIAL = "/YOUR_DFP_NETWORK_CODE/android_geonews_videos_interstitial";
	
	//VAST_TAG
	public static final String VAST_TAG_VOD = "http://pubads.g.doubleclick.net/gampad/ads?sz=400x300&iu=/YOUR_DFP_NETWORK_CODE/android_geonews_vod_preroll&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&correlator=[timestamp]";
	/**
	 * Both preroll tags differ only in the iu unit path. The bracketed tokens [referrer_url] and
	 * [timestamp] are literal text with no % specifier, so String.format leaves them as they are,
	 * and they reach the server unchanged unless a caller replaces them first.
	 */
	public static final String LIVE_VAST_URL = "http://pubads.g.doubleclick.net/gampad/ads?sz=400x300&iu=/YOUR_DFP_NETWORK_CODE/android_geonews_live_preroll&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&correlator=[timestamp]";
	
	
	public static final String SHARE_REPORT_SUBJECT = "Check out this story on Geo News";
	/**
	 * The single %s takes the shared link, so String.format(SHARE_REPORT_BODY, link) places the
	 * link on its own line between the opening sentence and the closing line.
	 */
	public static final String SHARE_REPORT_BODY = "I'd like you to check out this story:\n%s\n\nShared from Geo News Android App";
	
	//server urls
	public static final String URL_SERVER = "https://api.newsbackend.example/";
	/**
	 * URL_SERVER ends with a slash and every suffix below starts without one, so each join has
	 * exactly one separator. Because both sides are literals, each sum is itself a compile-time
	 * constant.
	 */
	public static final String URL_HEADLINE_LIST = URL_SERVER+"geonews/android/off/headlines/";
	public static final String URL_CATEGORY_LIST = URL_SERVER+"geonews/mobile/categories/off/";
	public static final String URL_LIVE_HLS = URL_SERVER+"live/geonews/auth/";
	
	
	
	/**
	 * The two %s slots fill ecw and then ech, in that order. A %s slot accepts any argument type
	 * and prints its string form.
	 */
	public static final String URL_VIDEO_LIST = URL_SERVER+"geonews/android/video/list/?ecw=%s&ech=%s";
	public static final String URL_VIDEO_LIST_GEOREPORTS = URL_SERVER+"geonews/android/georeports/video/list/?ecw=%s&ech=%s";
	
	
	public static final String URL_MEDIA_PREFIX = URL_SERVER+"media/";
	/**
	 * %d needs an integer argument and %s takes any value. For example,
	 * String.format(URL_HEADLINE_LIST_CITY, 5, "day") gives the base address plus
	 * geonews/android/off/city/5/headlines/day/, whereas passing a String into the %d slot throws
	 * IllegalFormatConversionException.
	 */
	public static final String URL_HEADLINE_LIST_CITY = URL_SERVER+"geonews/android/off/city/%d/headlines/%s/";
	/**
	 * Formatting with MAP_MODE_WEEK, for example, ends the URL in ?mode=week.
	 */
	public static final String URL_HEADLINE_LIST_POPULAR = URL_SERVER+"geonews/android/off/headlines/popular/?mode=%s";
	
	/**
	 * One %s fills a single path segment, and the trailing slash stays after it.
	 */
	public static final String URL_UPLOAD = URL_SERVER+"geonews/mobile/post/%s/";

	public static final String URL_LOGIN = URL_SERVER+"geonews/mobile/login/";
	public static final String URL_SIGNUP = URL_SERVER+"geonews/mobile/signup/";
	
	public static final String URL_MAP_SUMMARY = URL_SERVER+"geonews/android/off/map/%s/";
	
	/**
	 * Both slots are %d, so lw and lh must be integers; String.format(URL_APP_LIST, 120, 80) ends
	 * in ?lw=120&lh=80.
	 */
	public static final String URL_APP_LIST = URL_SERVER+"geonews/mobile/app/list/android/?lw=%d&lh=%d";
	
	/**
	 * Five %s slots fill device, lw, lh, ww and wh in that order. Supplying fewer than five
	 * arguments throws MissingFormatArgumentException.
	 */
	public static final String URL_SHOW_LIST = URL_SERVER+"geonews/android/show/list/?device=%s&lw=%s&lh=%s&ww=%s&wh=%s";
	/**
	 * The first %s is a path segment, and the last two fill ecw and ech.
	 */
	public static final String URL_SHOW_VIDEO_LIST = URL_SERVER+"geonews/android/show/videos/%s/?ecw=%s&ech=%s";

	
	public static final String URL_GCM_REGISTER = URL_SERVER+"geonews/mobile/push/register/android/";
	
	public static final String URL_FLASH_HELP = URL_SERVER+"live/mobile/flash/help/";
	
	
	public static final String MSG_SERVER_NA = "Could not connect to server for data download, please try again later";
	
	//Server json keys
	public static final String JSON_HEADING_ID_TAG = "id";
	public static final String JSON_HEADING_CATID_TAG = "category";
	public static final String JSON_HEADING_TITLE_TAG = "title";
	public static final String JSON_HEADING_REPORT_LIST_TAG = "report_list";
	public static final String JSON_HEADING_ABSURL_TAG = "absolute_url";
	
	
	/**
	 * Several key constants here share one string, such as "id" for headings, videos, shows, other
	 * apps and categories, and "title" for headings and videos. Each is still a separate constant,
	 * so editing one leaves the others unchanged.
	 */
	public static final String JSON_VIDEOS_ID_TAG = "id";
	public static final String JSON_VIDEOS_VIDEO_LIST_TAG = "data";
	public static final String JSON_VIDEOS_IMAGE_TAG = "thumb_url";
	public static final String JSON_VIDEOS_VIDEO_URL_TAG = "url_cdn";
	public static final String JSON_VIDEOS_TITLE_TAG = "title";
	public static final String JSON_VIDEOS_EPISODE_DATE_TAG = "date";
	public static final String JSON_VIDEOS_DURATION_TAG = "duration";
	
	public static final String JSON_HEADING_SORT_ID_TAG = "position";
	
	
	public static final String JSON_HEADING_THUMB_TOP_TAG = "thumb_top";
	public static final String JSON_HEADING_THUMB_SMALL_TAG = "thumb_small";
	/**
	 * The key string is to_delete.
	 */
	public static final String JSON_TO_DELETE_TAG = "to_delete";
	
	/**
	 * Each JSON_DIM value equals its own constant name. Renaming a constant therefore leaves the
	 * string alone, but editing the string changes the key under which any stored value is found.
	 */
	public static final String JSON_DIM_HEADERTHUMB_WIDTH = "JSON_DIM_HEADERTHUMB_WIDTH";
	public static final String JSON_DIM_HEADERTHUMB_HEIGHT = "JSON_DIM_HEADERTHUMB_HEIGHT";
	
	public static final String JSON_DIM_HEADLINETHUMB_WIDTH = "JSON_DIM_HEADLINETHUMB_WIDTH";
	public static final String JSON_DIM_HEADLINETHUMB_HEIGHT = "JSON_DIM_HEADLINETHUMB_HEIGHT";
	
	public static final String JSON_DIM_SHOW_LOGO_WIDTH = "JSON_DIM_SHOW_LOGO_WIDTH";
	public static final String JSON_DIM_SHOW_LOGO_HEIGHT = "JSON_DIM_SHOW_LOGO_HEIGHT";
	
	public static final String JSON_DIM_TABLET_SHOW_LOGO_WIDTH = "JSON_DIM_TABLET_SHOW_LOGO_WIDTH";
	public static final String JSON_DIM_TABLET_SHOW_LOGO_HEIGHT = "JSON_DIM_TABLET_SHOW_LOGO_HEIGHT";
	
	public static final String JSON_DIM_TABLET_VIDEOTHUMB_WIDTH = "JSON_DIM_TABLET_VIDEOTHUMB_WIDTH";
	public static final String JSON_DIM_TABLET_VIDEOTHUMB_HEIGHT = "JSON_DIM_TABLET_VIDEOTHUMB_HEIGHT";
	
	public static final String JSON_DIM_VIDEOTHUMB_WIDTH = "JSON_DIM_VIDEOTHUMB_WIDTH";
	public static final String JSON_DIM_VIDEOTHUMB_HEIGHT = "JSON_DIM_VIDEOTHUMB_HEIGHT";
	
	public static final String JSON_REPORT_MODE_TAG = "mode";
	
	public static final String JSON_REPORT_COMMENT_COUNT_TAG = "comment_count";
	
	public static final String JSON_REPORT_LOCATION_TAG = "location";
	
	/**
	 * Unlike the other JSON_DIM entries, this one is a single size key with no width and height
	 * pair.
	 */
	public static final String JSON_DIM_APP_THUMB_SIZE = "JSON_DIM_APP_THUMB_SIZE";
	
	public static final String JSON_DIM_FILE_SELECTION_WIDTH = "JSON_DIM_FILE_SELECTION_WIDTH";
	public static final String JSON_DIM_FILE_SELECTION_HEIGHT = "JSON_DIM_FILE_SELECTION_HEIGHT";
	
	public static final String JSON_HEADING_DETAILS_TAG = "details";
	
	public static final String JSON_SHOWS_ID = "id";
	public static final String JSON_SHOWS_SORT_ID = "sort_number";
	public static final String JSON_SHOWS_NAME = "name";
	public static final String JSON_SHOWS_LOGO = "logo";
	public static final String JSON_SHOWS_WALLPAPER = "wallpaper";
	public static final String JSON_SHOWS_ABOUT = "about";
	
	public static final String JSON_OTHER_APPS_ID = "id";
	public static final String JSON_OTHER_APPS_NAME = "name";
	public static final String JSON_OTHER_APPS_PACKAGE = "package";
	public static final String JSON_OTHER_APPS_LOGO = "logo";
	public static final String JSON_OTHER_APPS_ABOUT = "about";
	
	public static final String JSON_CATEGORY_ID = "id";
	public static final String JSON_CATEGORY_NAME = "name";
	public static final String JSON_CATEGORY_ISDEFAULT = "is_default";
	public static final String JSON_CATEGORY_SORTNUMBER = "sort_number";
	
	public static final int N_PRECENT_WIDTH_HEADLINE_THUMB = 25;
	public static final int N_PRECENT_SIZE_APPS_THUMB_SIZE = 30;
	public static final int N_PRECENT_WIDTH_FILE_SELECTION_THUMB = 40;
	
	public static final int MAP_RECT_DIM = 22;
	
	/**
	 * No unit is fixed here; the API that receives 20 or 60 decides what they measure, so check
	 * each call site before changing them.
	 */
	public static final int N_NETWORK_IO_TIMEOUT = 20;
	
	public static final int N_UPLOAD_CONNECTION_TIMEOUT = 60;
	public static final int N_UPLOAD_READ_TIMEOUT = 60;
	
	public static final double N_IMAGE_ASPECT_RATIO = 1.33;
	
	/**
	 * A shared mutable flag that starts false. This class never resets it, so once any code sets
	 * it, it stays set for every reader until code sets it back.
	 */
	public static boolean forceStopUpload = false;
	
	public static final String TAG = "SNR";
	
	public static final int N_STORE_HEADLINES = 25;
	public static final int N_STORE_EPISODES = 20;
	public static final int N_STORE_BULLETINS = 7;
	public static final int N_STORE_POPULARS = 10;
	
	public static final String PLATFORM_NAME = "android";
	
	/**
	 * These lowercase strings fit the %s slot of URL_HEADLINE_LIST_POPULAR or URL_MAP_SUMMARY as
	 * they are, with no further encoding.
	 */
	public static final String MAP_MODE_DAY = "day";
	public static final String MAP_MODE_WEEK = "week";
	public static final String MAP_MODE_MONTH = "month";
	
	/**
	 * All three start null and are only assigned outside this class, so a reader must handle null
	 * until something stores a Bitmap here.
	 */
	public static Bitmap DEFAULT_HEADLINE_TOPNEWS_THUMBNAIL = null;
	public static Bitmap DEFAULT_HEADLINE_THUMBNAIL = null;
	public static Bitmap DEFAULT_HEADLINE_DETAILS_THUMBNAIL = null;
	
	public static final double N_DEFAULT_LATITUDE = 31.8;
	public static final double N_DEFAULT_LONGITUDE = 71.1;
	
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	//parameters used by Activities
	public static final String APPLICATION_SUBACTIVITY_LAUNCHED = "appSubActivityLaunched";
	
	/**
	 * Keys for passing values between components. Every key string in this group differs from the
	 * others, so values stored under different keys in one container never overwrite each other.
	 */
	public static final String IAC_REPORT_POSITION = "reportIndex";
	public static final String IAC_REPORT_DETAILS_LOC = "detailsLoc";
	
	public static final String IAC_SHOW_ID = "show_id";
	
	public static final String IAC_BRKNG_NEWS_CATID = "brkng_news_cat"; 
	public static final String IAC_NOTIFICATION_TYPE = "brkng_news_type";
	public static final String USER_EMAIL_ADDRESS = "userEmailAddress";
	
	//datatypes
	public static final int DATA_TYPE_REPORT = 1;
	/**
	 * The five DATA_TYPE values run from 1 to 5 with no repeats, so a switch can give each its own
	 * case; any new type needs a number not already used here.
	 */
	public static final int DATA_TYPE_BULLETIN_VIDEO = 2;
	public static final int DATA_TYPE_SHOW_LOGO = 3;
	public static final int DATA_TYPE_EPISODE_VIDEO = 4;
	public static final int DATA_TYPE_FILESELECTION = 5;
	
	//others
	public static final String INSTANCE_NAME = "GEO";
	public static final String INSTANCE_NAME_VERBOSE = "Geo News";
	
	//Actions
	public interface Actions{
		/**
		 * The four codes are consecutive and distinct, so a result handler can tell picture
		 * selection, camera picture, camera video and video selection apart by value alone.
		 */
		public static final int SELECT_PICTURE = 4608;
		public static final int CAMERA_PIC_REQUEST = 4609;
		public static final int CAMERA_VIDEO_REQUEST = 4610;
		public static final int SELECT_VIDEOS = 4611;

	}
	
	//prefs
	public interface Prefs {
		/**
		 * Preference keys. Changing a string here makes previously saved values unreadable under
		 * the new key.
		 */
		public static final String PROPERTY_REG_ID = "registration_id";
		public static final String PROPERTY_APP_VERSION = "appVersion";
		
		public static final String USERNAME = "USERNAME";
		public static final String USERID = "USERID";
		
		/**
		 * Key under which one JSON text is saved as a single preference value.
		 */
		public static final String APP_DIMENSIONS_JSON = "APP_DIMENSIONS_JSON";
		
		public static final String DETAILS_TEXT_SIZE = "DETAILS_TEXT_SIZE";
		
	}
	
	/**
	 * File names as plain strings, including their extensions, so any lookup by name must match
	 * them exactly.
	 */
	public static final String FONT_Gothic = "gothic720.ttf";
	public static final String FONT_FontAwesome = "fontawesome-webfont.ttf";
	public static final String FONT_TrajanPro = "TrajanPro-Regular_0.otf";
	
	public static final String FONT_ITCAVANTGRDE = "ITC_Avant_Garde_CE_Gothic_Demi.ttf";
	
	/**
	 * Each drawer label is a distinct string, so any code that picks an action by comparing label
	 * text must change together with the wording here.
	 */
	public static final String DrawerOptionNews = "News";
	public static final String DrawerOptionNewsTrending = "Trending";
	public static final String DrawerOptionNewsMap = "Maps";
	public static final String DrawerOptionNewsFavs = "Favorites";
	public static final String DrawerOptionNewsOthers = "Others";
	
	public static final String DrawerOptionClearData = "Clear Data";
	
	public static final String DrawerOptionLive = "Watch Live";
	public static final String DrawerOptionHeadlines = "Headlines";
	public static final String DrawerOptionShowList = "Shows";
	public static final String DrawerOptionGeoReports = "Geo Reports";
	public static final String DrawerOptionGeoDost = "Geo dost";
	
	public static final String DrawerOptionVideos = "Videos";
	
	public static final String DrawerOptionOtherApps = "Other Apps";
	
	public static final String DrawerOptionAbout = "About";
	
	public static final String DrawerOptionLogout = "Logout";
	
	public static final String DrawerOptionProfile = "Profile";
	
	/**
	 * Table and column names. The report, popular and favorites tables reuse the same column
	 * strings, so one set of column constants can point at the matching column in any of these
	 * tables.
	 */
	public interface DB {
		public static final String TAB_REPORT = "REPORT";
		
		public static final String COL_REPORT_REMOTE_ID = "REMOTE_ID";
		public static final String COL_REPORT_BITMAP_URL_S = "SMALL_BITMAP_URL";
		public static final String COL_REPORT_BITMAP_URL_T = "TOP_BITMAP_URL";
		public static final String COL_REPORT_ABSOLUTE_URL = "ABSOLUTE_URL";
		public static final String COL_REPORT_TITLE = "TITLE";
		public static final String COL_REPORT_DETAILS = "DETAILS";
		public static final String COL_REPORT_CAT_ID = "CAT_ID";
		public static final String COL_REPORT_COMMENT_COUNT = "COMMENT_COUNT";
		public static final String COL_REPORT_LOCATION = "LOCATION";
		
		/**
		 * The popular table lacks CAT_ID and adds REPORT_POPULAR_MODE and SORT_ID on top of the
		 * report columns.
		 */
		public static final String COL_POPULAR_REPORT_POPULAR_MODE = "REPORT_POPULAR_MODE";
		public static final String COL_POPULAR_REPORT_REMOTE_ID = "REMOTE_ID";
		public static final String COL_POPULAR_REPORT_BITMAP_URL_S = "SMALL_BITMAP_URL";
		public static final String COL_POPULAR_REPORT_BITMAP_URL_T = "TOP_BITMAP_URL";
		public static final String COL_POPULAR_REPORT_ABSOLUTE_URL = "ABSOLUTE_URL";
		public static final String COL_POPULAR_REPORT_TITLE = "TITLE";
		public static final String COL_POPULAR_REPORT_DETAILS = "DETAILS";
		public static final String COL_POPULAR_REPORT_COMMENT_COUNT = "COMMENT_COUNT";
		public static final String COL_POPULAR_REPORT_LOCATION = "LOCATION";
		public static final String COL_POPULAR_REPORT_SORT_ID = "SORT_ID";
		
		/**
		 * The favorites table keeps CAT_ID but has no COMMENT_COUNT column.
		 */
		public static final String TAB_FAVORITES_REPORT = "FAVORITES_REPORT";
		
		public static final String COL_FAVORITES_REPORT_REMOTE_ID = "REMOTE_ID";
		public static final String COL_FAVORITES_REPORT_BITMAP_URL_S = "SMALL_BITMAP_URL";
		public static final String COL_FAVORITES_REPORT_BITMAP_URL_T = "TOP_BITMAP_URL";
		public static final String COL_FAVORITES_REPORT_ABSOLUTE_URL = "ABSOLUTE_URL";
		public static final String COL_FAVORITES_REPORT_TITLE = "TITLE";
		public static final String COL_FAVORITES_REPORT_DETAILS = "DETAILS";
		public static final String COL_FAVORITES_REPORT_CAT_ID = "CAT_ID";
		public static final String COL_FAVORITES_REPORT_LOCATION = "LOCATION";
		
		
		/**
		 * The popular table's name is declared after the column constants that belong to it.
		 */
		public static final String TAB_POPULAR_REPORTS = "POPULAR_REPORTS";
		
		public static final String TAB_SHOW = "SHOW";
		public static final String COL_SHOW_REMOTE_ID = "REMOTE_ID";
		public static final String COL_SHOW_NAME = "NAME";
		public static final String COL_SHOW_URL_WALLPAPER = "URL_WALLPAPER";
		public static final String COL_SHOW_URL_LOGO = "URL_LOGO";
		public static final String COL_SHOW_ABOUT = "ABOUT";
		public static final String COL_SHOW_SORT_ID = "SORT_ID";
		
		public static final String TAB_CATEGORY = "CATEGORY";
		public static final String COL_CATEGORY_CAT_ID = "CAT_ID";
		public static final String COL_CATEGORY_NAME = "NAME";
		public static final String COL_CATEGORY_IS_DEFAULT = "IS_DEFAULT";
		public static final String COL_CATEGORY_SORT_NUMBER = "SORT_NUMBER";
		
		/**
		 * Episode clips carry SHOW_ID, which ties each row to a show's REMOTE_ID.
		 */
		public static final String TAB_EPISODE_CLIPS = "EPISODE_CLIPS";
		public static final String COL_EPISODE_CLIPS_SHOW_ID = "SHOW_ID";
		public static final String COL_EPISODE_CLIPS_REMOTE_ID = "REMOTE_ID";
		public static final String COL_EPISODE_CLIPS_TITLE = "TITLE";
		public static final String COL_EPISODE_CLIPS_EPISODEDATE = "EPISODE_DATE";
		public static final String COL_EPISODE_CLIPS_RTSP_URL = "RTSP_URL";
		public static final String COL_EPISODE_CLIPS_BITMAP_URL = "BITMAP_URL";
		public static final String COL_EPISODE_CLIPS_DURATION = "DURATION";
		public static final String COL_EPISODE_CLIPS_YU_ID = "YUID";
		
		public static final int ID_BLANK = 0;
		
		/**
		 * VIDEO stores URL_CDN as its own column and has no show link.
		 */
		public static final String TAB_VIDEO = "VIDEO";
		public static final String COL_VIDEO_REMOTE_ID = "REMOTE_ID";
		public static final String COL_VIDEO_TITLE = "TITLE";
		public static final String COL_VIDEO_BITMAP_URL = "BITMAP_URL";
		public static final String COL_VIDEO_URL_CDN = "URL_CDN";
		public static final String COL_VIDEO_DATE = "DATE";
		public static final String COL_VIDEO_DURATION = "DURATION";
	}
}
