/*
 * Callbacks for loadRemoteData: saveData receives the downloaded text, and refreshUI runs on
 * response.
 */
package com.valtelin.utils;

import com.android.volley.VolleyError;

public interface BaseActivityInterface {
	void saveData(String response) throws VolleyError;
	void refreshUI();	
}
