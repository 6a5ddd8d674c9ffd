/*
 * Persists one flag recording that a disclaimer was approved, in a private SharedPreferences file
 * that both methods open by the same name.
 */
package ad.nugg.android.Config;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalStorage {
	private static final String PREFS = "prefs_nuggad";

	private static final String KEY_DISCLAIMER_APPROVED = "disclaimer_approved";

	public static boolean isDisclaimerApproved(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Defaults to false until setDisclaimerApproved has run once.
		return prefs.getBoolean(KEY_DISCLAIMER_APPROVED, false);
	}

	public static void setDisclaimerApproved(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// commit writes synchronously; this class only ever sets the flag to true and never clears
		// it.
		prefs.edit().putBoolean(KEY_DISCLAIMER_APPROVED, true).commit();
	}
}
