/*
 * Wraps one named SharedPreferences file, opened in private mode, with put and get methods that
 * choose the storage call from the value's runtime type. A single Editor is created in the
 * constructor and reused by put, remove and clear, and each of these commits synchronously before
 * returning.
 */
package com.elravia.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreferencesHelper {
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public SharedPreferencesHelper(Context context, String spName) { // context  actvity 的上下文。  spName：  要存储的数据的sp文件名
        this.sharedPreferences = context.getSharedPreferences(spName,
                Context.MODE_PRIVATE);
        this.editor = sharedPreferences.edit();
    }

    /**
     * Types other than String, Integer, Boolean, Float and Long are stored as their toString()
     * text, so they can only be read back as strings.
     */
    public void put(String key, Object object) { // key 为要存储的数据的key值
        if (object instanceof String) {
            editor.putString(key, (String) object); // 这里类型是String类型，所以putString() 方法存储
        } else if (object instanceof Integer) {
            editor.putInt(key, (int) object); // 这里类型是Integer类型，所以putInt() 方法存储
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (boolean) object); // 这里类型是Boolean类型，所以putBoolean() 方法存储
        } else if (object instanceof Float) {
            editor.putFloat(key, (float) object); // 这里类型是Float类型，所以putFloat() 方法存储
        } else if (object instanceof Long) {
            editor.putLong(key, (long) object); // 这里类型是Long类型，所以putLong() 方法存储
        } else {
            editor.putString(key, object.toString());
        }
        editor.commit(); // 提交保存数据，这个必须要有
    }

    /**
     * The default's runtime type picks the getter, so the stored value must have that same type or
     * SharedPreferences throws ClassCastException. A null default, or one of any other type, reads
     * the key as a String with null as the fallback.
     */
    public Object getSharedPreference(String key, Object defaultObject) { // key 要获取数据的key
        // 值，defaultObject 给找不到时候的默认参数;

        if (defaultObject instanceof String) {
            return sharedPreferences.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sharedPreferences.getInt(key, (int) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sharedPreferences.getFloat(key, (float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sharedPreferences.getLong(key, (long) defaultObject);
        } else {
            return sharedPreferences.getString(key, null);
        }
    }

    public void remove(String key) { // key删除到指定储存数据的key值。
        editor.remove(key);
        editor.commit();
    }

    public void clear() { // 清楚该fils 下，所有的存储的数据
        editor.clear();
        editor.commit();
    }

    /**
     * Returns true for a key of any stored type, including keys written through the toString()
     * fallback.
     */
    public Boolean contain(String key) {
        return sharedPreferences.contains(key);// key 判断Sp文件中是否存在
    }

    public Map<String, ?> getAll() {
        return sharedPreferences.getAll();
    }
}
