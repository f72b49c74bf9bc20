package com.valtelin.utils;

/**
 * Holds the information about an app.
 * 
 * 
 */
public class AppsData {

	/**
	 * id stays 0, isExist false and about null until their setters are called.
	 */
	private int id;
	private String appName;
	private String appPackageName;
	private String thumbUrl;
	private boolean isExist;
	private String about;

	// ----------------------------------------------------------------------

	// Constructor for this class.
	public AppsData() {
		// The no-argument constructor starts the strings empty rather than null.
		appName = "";
		appPackageName = "";
		thumbUrl = "";
	}

	// ----------------------------------------------------------------------

	// Constructor for this class
	public AppsData(String appname, String appPackageName, String thumbUrl) {
		// Values are stored as given, null included; id, isExist and about keep their defaults.
		this.appName = appname;
		this.appPackageName = appPackageName;
		this.thumbUrl = thumbUrl;
	}

	// ----------------------------------------------------------------------

	// Gets the id of an apps
	public int getId() {
		return this.id;
	}

	// ----------------------------------------------------------------------

	// Gets the about about apps.
	public String getAbout() {
		return this.about;
	}

	// ----------------------------------------------------------------------

	// Sets the about of an apps
	public void setAbout(String about) {
		this.about = about;
	}

	// ----------------------------------------------------------------------

	// Sets the id of an apps
	public void setid(int id) {
		this.id = id;
	}

	// ----------------------------------------------------------------------

	// Get the status of an apps
	public boolean getIsExist() {
		return this.isExist;
	}

	// ----------------------------------------------------------------------

	// Sets the status of an apps
	public void setIsExist(boolean isExist) {
		this.isExist = isExist;
	}

	// ----------------------------------------------------------------------

	// Gets the app name.
	public String getAppName() {
		return this.appName;
	}

	// ----------------------------------------------------------------------

	// Gets the app package name.
	public String getAppPackageName() {
		return this.appPackageName;
	}

	// ----------------------------------------------------------------------

	// Gets the url for the bitmap.
	public String getThumbUrl() {
		return this.thumbUrl;
	}

	// ----------------------------------------------------------------------

	// Sets the app name to something else.
	public void setAppName(String value) {
		this.appName = value;
	}

	// ----------------------------------------------------------------------

	// Sets the app package name to something else.
	public void setAppPackageName(String value) {
		this.appPackageName = value;
	}

	// ----------------------------------------------------------------------

	// Sets the url to load the bitmap image.
	public void SetThumbUrl(String value) {
		this.thumbUrl = value;
	}

}
