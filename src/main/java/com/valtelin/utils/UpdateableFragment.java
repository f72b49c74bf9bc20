/*
 * Declares one no-argument update() callback that implementers must supply.
 */
package com.valtelin.utils;

public interface UpdateableFragment {

	public void update();

}
