/*
 * Keeps the download task list as one JSON array string under the "download_list" preference key,
 * rewritten whole on every change. New tasks are appended, so storage runs oldest to newest, while
 * getList returns newest first and remove takes an index in that reversed order. Tasks are matched
 * by their "id" string: add refuses a duplicate, and modify overwrites matches in place.
 */
package com.elravia.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadListManager {

    /**
     * 清空下载任务列表
     * @param context
     */
    public static void clear(Context context){
        JSONArray downloadList = SharedPreferencesUtil.getDataArray(context,"download_list");
        // The key is removed only when a stored array can be read; otherwise nothing happens.
        if(downloadList != null){
            try{
                SharedPreferencesUtil.removeData(context,"download_list");
            }catch (Exception e){
            }
        }
    }

    /**
     * 删除列表指定下载任务
     * @param context
     * @param index
     */
    public static void remove(Context context,int index){
        JSONArray downloadList = SharedPreferencesUtil.getDataArray(context,"download_list");
        if(downloadList != null){
            // Converts a display index to a storage index: with 5 tasks, index 0 (shown first, the
            // newest) maps to 5 - 1 - 0 = 4, the last one appended.
            downloadList.remove(downloadList.length() - 1 - index);
            try{
                SharedPreferencesUtil.setData(context,"download_list",downloadList.toString());
            }catch (Exception e){
            }
        }
    }

    /**
     * 添加下载任务到列表
     * @param context
     * @param data
     * @return
     */
    public static boolean add(Context context, JSONObject data){
        JSONArray downloadList = SharedPreferencesUtil.getDataArray(context,"download_list");
        if(downloadList != null){
            // Entries whose id can't be read are skipped. A match returns false before anything is
            // written, so the stored list stays unchanged.
            for(int i = 0;i < downloadList.length();i++){
                try{
                    JSONObject item = downloadList.getJSONObject(i);
                    if(item.getString("id").equals(data.getString("id"))){
                        return false;
                    }
                }catch (Exception e){
                }
            }
            downloadList.put(data);
        }else{
            // With no stored list, the task starts a new one-element array.
            downloadList = new JSONArray();
            downloadList.put(data);
        }
        try{
            SharedPreferencesUtil.setData(context,"download_list",downloadList.toString());
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * 修改指定下载任务数据
     * @param context
     * @param data
     * @return
     */
    public static boolean modify(Context context, JSONObject data){
        JSONArray downloadList = SharedPreferencesUtil.getDataArray(context,"download_list");
        if(downloadList != null){
            // Every entry with the same id is replaced, not just the first; with no stored list,
            // the data is saved as a new one-element list.
            for(int i = 0;i < downloadList.length();i++){
                try{
                    JSONObject item = downloadList.getJSONObject(i);
                    if(item.getString("id").equals(data.getString("id"))){
                        downloadList.put(i,data);
                    }
                }catch (Exception e){
                }
            }
        }else{
            downloadList = new JSONArray();
            downloadList.put(data);
        }
        try{
            SharedPreferencesUtil.setData(context,"download_list",downloadList.toString());
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * 获取下载任务列表
     * @param context
     * @return
     */
    public static List<JSONObject> getList(Context context){
        JSONArray downloadList = SharedPreferencesUtil.getDataArray(context,"download_list");
        List<JSONObject> downloadingList = new ArrayList<>();
        if(downloadList != null){
            // Walks the array backwards so the returned list is newest first; entries that aren't
            // JSON objects are dropped, and a missing key gives an empty list.
            for (int i = downloadList.length() - 1;i >= 0;i--){
                try{
                    JSONObject item = downloadList.getJSONObject(i);
                    downloadingList.add(item);
                }catch (Exception e){

                }
            }
        }
        return downloadingList;
    }
}
