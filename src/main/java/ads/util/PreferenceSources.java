/*
 * Collects the two SharedPreferences stores that callers search, in a fixed order: the app's
 * default preferences, then a private file named after the package.
 */
package ads.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;

public class PreferenceSources {

	/**
	 * Each call looks both stores up again and returns a new list.
	 */
	public static List<SharedPreferences> getPreferenceSources(Context context) {
		// A fixed-size list: default preferences first, then the package-named playerprefs file.
		return Arrays.asList(
				PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()),
				context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE)
		);
	}

}
