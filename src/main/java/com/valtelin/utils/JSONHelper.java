package com.valtelin.utils;

import android.util.Log;

import com.valtelin.AppData;
import com.valtelin.data.Category;
import com.valtelin.data.Show;
import com.valtelin.data.Video;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the app's objects from the server's JSON. A response of the wrong shape throws
 * JSONException; a list item missing a required key is skipped and the rest are kept.
 */
public class JSONHelper {

	/**
	 * Each item of the array fills a new targetClass object through its populateObject.
	 */
	public static <T> ArrayList<T> buildList(Class<T> targetClass, JSONArray jsonArray) throws JSONException {
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				T item = targetClass.getConstructor().newInstance();
				((BaseAdapterItem) item).populateObject(jsonArray.getJSONObject(i));
				list.add(item);
			} catch (JSONException | NumberFormatException e) {
				skip(e);
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return list;
	}

	/**
	 * The response is an array of categories.
	 */
	public static ArrayList<Category> buildCategoryList(String response) throws JSONException {
		JSONArray jsonArray = new JSONArray(response);
		ArrayList<Category> list = new ArrayList<Category>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject obj = jsonArray.getJSONObject(i);
				Category category = new Category();
				category.remoteID = obj.getInt(Settings.JSON_CATEGORY_ID);
				category.name = obj.getString(Settings.JSON_CATEGORY_NAME);
				category.isDefault = obj.optInt(Settings.JSON_CATEGORY_ISDEFAULT);
				category.sortNumber = obj.optInt(Settings.JSON_CATEGORY_SORTNUMBER);
				list.add(category);
			} catch (JSONException e) {
				skip(e);
			}
		}
		return list;
	}

	/**
	 * The response is an object whose "data" array holds the videos; with a show, each video is
	 * marked as that show's.
	 */
	public static ArrayList<Video> buildVideoList(Show show, String response) throws JSONException {
		JSONArray jsonArray = new JSONObject(response).getJSONArray(Settings.JSON_VIDEOS_VIDEO_LIST_TAG);
		ArrayList<Video> list = new ArrayList<Video>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject obj = jsonArray.getJSONObject(i);
				Video video = new Video();
				video.remoteID = obj.getInt(Settings.JSON_VIDEOS_ID_TAG);
				video.title = obj.getString(Settings.JSON_VIDEOS_TITLE_TAG);
				video.urlStream = obj.getString(Settings.JSON_VIDEOS_VIDEO_URL_TAG);
				video.thumbURL = Utils.buildMediaURL(obj.optString(Settings.JSON_VIDEOS_IMAGE_TAG));
				video.duration = obj.optString(Settings.JSON_VIDEOS_DURATION_TAG);
				video.date = Utils.getDateObj(obj.optString(Settings.JSON_VIDEOS_EPISODE_DATE_TAG));
				if (show != null) {
					video.showID = show.remoteID;
				}
				list.add(video);
			} catch (JSONException e) {
				skip(e);
			}
		}
		return list;
	}

	/**
	 * The response is an array of shows; logo and wallpaper are never null.
	 */
	public static ArrayList<Show> buildShowList(String response) throws JSONException {
		JSONArray jsonArray = new JSONArray(response);
		ArrayList<Show> list = new ArrayList<Show>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject obj = jsonArray.getJSONObject(i);
				Show show = new Show();
				show.remoteID = obj.getInt(Settings.JSON_SHOWS_ID);
				show.name = obj.getString(Settings.JSON_SHOWS_NAME);
				show.sortID = obj.optInt(Settings.JSON_SHOWS_SORT_ID);
				show.about = obj.optString(Settings.JSON_SHOWS_ABOUT);
				show.urlLogo = Utils.buildMediaURL(obj.optString(Settings.JSON_SHOWS_LOGO));
				show.urlWallpaper = Utils.buildMediaURL(obj.optString(Settings.JSON_SHOWS_WALLPAPER));
				list.add(show);
			} catch (JSONException e) {
				skip(e);
			}
		}
		return list;
	}

	/**
	 * Replaces AppData.appList with the apps of the response array, leaving out the app whose
	 * package is ownPackage.
	 */
	public static void biuldAppsList(String response, String ownPackage) throws JSONException {
		JSONArray jsonArray = new JSONArray(response);
		ArrayList<AppsData> list = new ArrayList<AppsData>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject obj = jsonArray.getJSONObject(i);
				AppsData app = new AppsData(obj.getString(Settings.JSON_OTHER_APPS_NAME), obj.getString(Settings.JSON_OTHER_APPS_PACKAGE),
						Utils.buildMediaURL(obj.optString(Settings.JSON_OTHER_APPS_LOGO)));
				app.setid(obj.optInt(Settings.JSON_OTHER_APPS_ID));
				app.setAbout(obj.optString(Settings.JSON_OTHER_APPS_ABOUT));
				if (!app.getAppPackageName().equals(ownPackage)) {
					list.add(app);
				}
			} catch (JSONException e) {
				skip(e);
			}
		}
		AppData.appList.clear();
		AppData.appList.addAll(list);
	}

	/**
	 * The response is an array of stream URLs: the normal one first, then the HD one if any.
	 */
	public static ArrayList<String> buildLiveUrlList(String response) throws JSONException {
		JSONArray jsonArray = new JSONArray(response);
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(jsonArray.getString(i));
		}
		return list;
	}

	private static void skip(Exception e) {
		Log.w("SNR", "Skipping item: " + e.getMessage());
	}
}
