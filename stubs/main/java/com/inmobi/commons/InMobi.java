/*
 * Stand-in for the InMobi ad SDK, which cannot be had here: the one call ActivityMain makes,
 * doing nothing.
 */
package com.inmobi.commons;

import android.app.Activity;

public class InMobi {
	public static void initialize(Activity activity, String propertyId) {
	}
}
