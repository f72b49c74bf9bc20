/*
 * Groups reports under one named map location, with a count.
 */
package com.valtelin.data;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class MapEntry {
	public int remoteID = 0;
	public int count = 0;
	public String name = null;
	public LatLng location = null;
	public ArrayList<Report> reportList = new ArrayList<Report>();
}
