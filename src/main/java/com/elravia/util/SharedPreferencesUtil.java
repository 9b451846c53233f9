/*
 * Stores and reads JSON values as strings under keys of one preferences file named
 * shared_preferences, opened in private mode. The getters return null when the key is absent or
 * its text does not parse. Writes and removals commit synchronously, so a read right after them
 * sees the change.
 */
package com.elravia.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharedPreferencesUtil {
    private static final String PREFERENCES_NAME = "shared_preferences";

    public static JSONObject getData(Context mContext, String key) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_PRIVATE);
        String jsonString = sharedPreferences.getString(key, null);
        JSONObject obj = null;
        if (jsonString != null) {
            try {
                obj = new JSONObject(jsonString);
            } catch (Exception e) {
            }
        }
        return obj;
    }

    /**
     * A null context gives null, the same result as a missing key, so callers such as
     * SearchHistoryUtil treat it as no stored data.
     */
    public static JSONArray getDataArray(Context mContext, String key) {
        if(mContext == null){
            return null;
        }
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_PRIVATE);
        String jsonString = sharedPreferences.getString(key, null);
        JSONArray array = null;
        if (jsonString != null) {
            try {
                array = new JSONArray(jsonString);
            } catch (Exception e) {
            }
        }
        return array;
    }

    /**
     * Overwrites any earlier value of the key. Callers pass JSON text such as JSONArray.toString()
     * so the getters can parse it back.
     */
    public static void setData(Context mContext,String key, String value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void removeData(Context mContext,String key) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }
}
