/*
 * Keeps play history as two parallel JSON arrays in preferences: "play_history" holds the track
 * objects and "play_history_time" holds the play times, with the same index in both meaning the
 * same entry. Each change edits both arrays together and writes both back, keeping them aligned;
 * storage runs oldest to newest. add moves a replayed track to the end, getList attaches each
 * entry's time as "addtime", and order 0 or 1 picks newest-first or oldest-first for both reading
 * and removing.
 */
package com.elravia.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayHistoryUtil {

    /**
     * 清空播放历史
     * @param context
     */
    public static void clear(Context context){
        JSONArray playHistoryList = SharedPreferencesUtil.getDataArray(context,"play_history");
        JSONArray playHistoryTimeList = SharedPreferencesUtil.getDataArray(context,"play_history_time");
        // Both keys are removed only when both arrays can be read.
        if(playHistoryList != null && playHistoryTimeList != null){
            try{
                SharedPreferencesUtil.removeData(context,"play_history");
                SharedPreferencesUtil.removeData(context,"play_history_time");
            }catch (Exception e){
            }
        }
    }

    /**
     * 删除指定播放历史
     * @param context
     * @param index
     * @param order 0:降序 1:升序
     */
    public static void remove(Context context,int index,int order){
        JSONArray playHistoryList = SharedPreferencesUtil.getDataArray(context,"play_history");
        JSONArray playHistoryTimeList = SharedPreferencesUtil.getDataArray(context,"play_history_time");
        if(playHistoryList != null && playHistoryTimeList != null){
            if (order == 0) {
                // In newest-first order the shown index counts from the end: with 10 entries,
                // index 2 removes storage index 7 from both arrays. An order other than 0 or 1
                // removes nothing but still rewrites both keys.
                playHistoryList.remove(playHistoryList.length() - 1 - index);
                playHistoryTimeList.remove(playHistoryTimeList.length() - 1 - index);
            }else if(order == 1){
                playHistoryList.remove(index);
                playHistoryTimeList.remove(index);
            }
            try{
                SharedPreferencesUtil.setData(context,"play_history",playHistoryList.toString());
                SharedPreferencesUtil.setData(context,"play_history_time",playHistoryTimeList.toString());
            }catch (Exception e){
            }
        }
    }

    /**
     * 添加播放历史
     * @param context
     * @param data
     */
    public static void add(Context context,JSONObject data){
        // Times are stored as text in this pattern, at minute precision, in the device's default
        // time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        JSONArray playHistoryList = SharedPreferencesUtil.getDataArray(context,"play_history");
        JSONArray playHistoryTimeList = SharedPreferencesUtil.getDataArray(context,"play_history_time");
        if(playHistoryList != null){
            for(int i = 0;i < playHistoryList.length();i++){
                try{
                    JSONObject item = playHistoryList.getJSONObject(i);
                    // Equality is by the full JSON text, so the same track with any field that
                    // differs counts as new. The first match and its time are dropped, so the
                    // track is re-added at the end as the newest.
                    if(item.toString().equals(data.toString())){
                        playHistoryList.remove(i);
                        playHistoryTimeList.remove(i);
                        break;
                    }
                }catch (Exception e){
                }
            }
            playHistoryList.put(data);
            playHistoryTimeList.put(simpleDateFormat.format(new Date()));
        }else{
            playHistoryList = new JSONArray();
            playHistoryList.put(data);
            playHistoryTimeList = new JSONArray();
            playHistoryTimeList.put(simpleDateFormat.format(new Date()));
        }
        try{
            // Each add appends one entry, so removing the oldest once, at index 0 of both arrays,
            // brings a list of 201 back to 200.
            if(playHistoryList.length() > 200){  //最多只能保存200条历史记录
                playHistoryList.remove(0);
                playHistoryTimeList.remove(0);
            }
            SharedPreferencesUtil.setData(context,"play_history",playHistoryList.toString());
            SharedPreferencesUtil.setData(context,"play_history_time",playHistoryTimeList.toString());
        }catch (Exception e){
        }
    }

    /**
     * 获取播放历史列表
     * @param context
     * @param order 0:降序 1:升序
     * @return
     */
    public static List<JSONObject> getList(Context context,int order){
        JSONArray playHistoryList = SharedPreferencesUtil.getDataArray(context,"play_history");
        JSONArray playHistoryTimeList = SharedPreferencesUtil.getDataArray(context,"play_history_time");
        List<JSONObject> saveList = new ArrayList<>();
        if(playHistoryList != null && playHistoryTimeList != null){
            // Each item gets its time under "addtime", taken from the same index of the time
            // array; if the time array lacks that index, the catch drops the item. An order other
            // than 0 or 1 returns an empty list.
            if(order == 1){
                for (int i = 0;i < playHistoryList.length();i++){
                    try{
                        JSONObject item = playHistoryList.getJSONObject(i);
                        item.put("addtime",playHistoryTimeList.getString(i));
                        saveList.add(item);
                    }catch (Exception e){

                    }
                }
            }else if(order == 0) {
                for (int i = playHistoryList.length() - 1;i >= 0;i--){
                    try{
                        JSONObject item = playHistoryList.getJSONObject(i);
                        item.put("addtime",playHistoryTimeList.getString(i));
                        saveList.add(item);
                    }catch (Exception e){

                    }
                }
            }
        }
        return saveList;
    }
}
