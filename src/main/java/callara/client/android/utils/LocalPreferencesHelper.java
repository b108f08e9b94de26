/*
 * Stores strings, longs and booleans under keys in a private preferences file named by the caller,
 * and reads them back with fixed defaults.
 */
package callara.client.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file. Absent keys read as empty, 0 or false.
 */
public class LocalPreferencesHelper {
    private final SharedPreferences mPreferences;

    public LocalPreferencesHelper(Context context, String fileName) {
        // Two helpers created with the same file name share one store.
        mPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void saveOrUpdate(String key, String value) {
        // commit writes to disk before returning, so a read right afterwards, even through another
        // helper, sees the value; the calling thread blocks meanwhile.
        mPreferences.edit().putString(key, value).commit();
    }

    public void saveOrUpdate(String key, long value) {
        mPreferences.edit().putLong(key, value).commit();
    }

    public void saveOrUpdate(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public String getString(String key) {
        // An absent key and a stored empty string read the same, so callers cannot tell them
        // apart.
        return mPreferences.getString(key, "");
    }

    public long getLong(String key) {
        return mPreferences.getLong(key, 0);
    }

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void del(String key) {
        mPreferences.edit().remove(key).commit();
    }
}
