/*
 * Gives subclasses the app's default SharedPreferences, opened from the given context.
 */
package com.briderio.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public abstract class BaseConfigs {
	protected SharedPreferences configs = null;
	public BaseConfigs(Context context) {
		configs = PreferenceManager.getDefaultSharedPreferences(context);
	}
}
