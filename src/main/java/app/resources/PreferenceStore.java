package app.resources;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app's one preferences file: the default shared preferences, which the screens that call
 * PreferenceManager themselves read and write too.
 */
public abstract class PreferenceStore {
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
