/*
 * Thin wrappers over SharedPreferences. Each one opens a private preference file by name through
 * LibApplication's shared context, then reads or writes a single key.
 */
package com.honeywell.mobile.platform.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.honeywell.mobile.platform.base.LibApplication;

public class PreferenceUtils
{
	/**
	 * get the preference via perference name
	 * @param prefName the name of the preference
	 * @return the preference instance
	 */
	public static SharedPreferences getPreferences(String prefName)
	{
		Context context = LibApplication.getContext();

		// MODE_PRIVATE limits the file to this app. The file is looked up by name again on every
		// call, so callers hold no handle.
		return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

	}
	/*Int preference*/
	public static int getInt(String prefName, String key, int defaultValue)
	{
		return getPreferences(prefName).getInt(key, defaultValue);
	}

    public static void setBoolean(String prefName, String key, boolean value)
    {
        // commit() writes synchronously, so the value is persisted before this method returns; its
        // boolean success result is discarded.
        getPreferences(prefName).edit().putBoolean(key, value).commit();
    }

	public static boolean getBoolean(String prefName, String key, boolean defaultValue)
	{
		return getPreferences(prefName).getBoolean(key, defaultValue);
	}

	public static String getString(String prefName, String key, String defaultValue)
	{
		return getPreferences(prefName).getString(key, defaultValue);
	}
}
