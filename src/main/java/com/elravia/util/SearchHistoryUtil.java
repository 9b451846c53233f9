/*
 * Keeps a search history as two parallel JSON arrays in shared preferences: search_history holds
 * the query objects and search_history_time holds the time each was added, formatted as
 * "yyyy-MM-dd HH:mm", at the same index. Each method reads both arrays through
 * SharedPreferencesUtil, edits them in step and writes both back. New entries are appended, so the
 * stored order runs from oldest to newest.
 */
package com.elravia.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchHistoryUtil {
    /**
     * Deletes both keys instead of writing empty arrays, so later reads see null and getList
     * returns an empty list.
     */
    public static void clear(Context mContext) {
        JSONArray dataList = SharedPreferencesUtil.getDataArray(mContext, "search_history");
        JSONArray addTimeList = SharedPreferencesUtil.getDataArray(mContext, "search_history_time");
        if (dataList == null || addTimeList == null) {
            return;
        }
        try {
            SharedPreferencesUtil.removeData(mContext, "search_history");
            SharedPreferencesUtil.removeData(mContext, "search_history_time");
        } catch (Exception e) {
        }
    }

    /**
     * With order 0 the index counts from the newest entry, matching getList(...,0): with five
     * entries, index 0 removes array position 4. With order 1 it is the plain array position. Any
     * other order leaves both arrays as they were but still writes them back.
     */
    public static void remove(Context mContext,int index,int order) {
        JSONArray dataList = SharedPreferencesUtil.getDataArray(mContext, "search_history");
        JSONArray addTimeList = SharedPreferencesUtil.getDataArray(mContext, "search_history_time");
        if (dataList == null || addTimeList == null) {
            return;
        }
        if(order == 0) {
            dataList.remove(dataList.length() - 1 - index);
            addTimeList.remove(addTimeList.length() - 1 - index);
        } else if(order == 1){
            dataList.remove(index);
            addTimeList.remove(index);
        }
        try {
            SharedPreferencesUtil.setData(mContext, "search_history",dataList.toString());
            SharedPreferencesUtil.setData(mContext, "search_history_time",addTimeList.toString());
        } catch (Exception e) {
        }
    }

    /**
     * A repeated query is removed and appended again with a fresh time, so it moves to the newest
     * end rather than being stored twice. Equality is by the objects' JSON text.
     */
    public static void add(Context mContext,JSONObject data) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        JSONArray dataList = SharedPreferencesUtil.getDataArray(mContext, "search_history");
        JSONArray addTimeList = SharedPreferencesUtil.getDataArray(mContext, "search_history_time");
        if (dataList != null) {
            for (int i = 0; i < dataList.length(); i++) {
                try {
                    JSONObject hisObj = dataList.getJSONObject(i);
                    if (hisObj.toString().equals(data.toString())) {
                        dataList.remove(i);
                        addTimeList.remove(i);
                        break;
                    }
                } catch (Exception e) {
                }
            }
            dataList.put(data);
            addTimeList.put(sdf.format(new Date()));
        } else {
            dataList = new JSONArray();
            dataList.put(data);
            addTimeList = new JSONArray();
            addTimeList.put(sdf.format(new Date()));
        }
        try {
            int maxLen = 200;
            // Each call adds at most one entry, so dropping the oldest pair once is enough: a new
            // query added to 200 stored entries makes 201, and removing index 0 brings it back to
            // 200.
            if (dataList.length() > maxLen) {
                dataList.remove(0);
                addTimeList.remove(0);
            }
            SharedPreferencesUtil.setData(mContext, "search_history",dataList.toString());
            SharedPreferencesUtil.setData(mContext, "search_history_time",addTimeList.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Order 0 returns the newest entry first, order 1 the oldest first, and any other order or a
     * missing key gives an empty list. Each object gets an addtime field taken from the time
     * array. The objects are parsed fresh from the stored text, so adding that field does not
     * change what is stored, and an entry that fails to read is skipped.
     */
    public static List<JSONObject> getList(Context mContext,int order)  {
        JSONArray dataList = SharedPreferencesUtil.getDataArray(mContext, "search_history");
        JSONArray addTimeList = SharedPreferencesUtil.getDataArray(mContext, "search_history_time");
        List<JSONObject> list = new ArrayList<>();
        if (dataList == null || addTimeList == null) {
            return list;
        }
        if(order == 1) {
            for (int i = 0; i < dataList.length(); i++) {
                try {
                    JSONObject obj = dataList.getJSONObject(i);
                    obj.put("addtime",addTimeList.getString(i));
                    list.add(obj);
                } catch (Exception e) {
                }
            }
        } else if(order == 0) {
            for (int i = dataList.length() - 1; i >= 0; i--) {
                try {
                    JSONObject obj = dataList.getJSONObject(i);
                    obj.put("addtime",addTimeList.getString(i));
                    list.add(obj);
                } catch (Exception e) {
                }
            }
        }
        return list;
    }
}
