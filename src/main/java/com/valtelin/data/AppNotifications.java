/*
 * Holds one push notification's fields, with catID defaulting to -1.
 */
package com.valtelin.data;

public class AppNotifications {
	public int catID = -1;
	public int remoteID = 0;
	public String title = null;
	public String catName = "";
	public String type = "";
	public String group = "";
	public String collaspse_key = "";

	public AppNotifications() {

	}
}
