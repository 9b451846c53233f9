/*
 * Binds download-history rows from JSON objects, showing a two-digit sequence number, the track
 * "name" and "addtime".
 */
package com.elravia.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elravia.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadHistoryWuquAdapter extends DefaultAdapter<JSONObject> {
    private Context context;
    List<JSONObject> list;

    public DownloadHistoryWuquAdapter(Context context, List<JSONObject> list, int layout) {
        super(context, list, layout);
        this.context = context;
        this.list = list;
    }

    @Override
    protected void setHolder(BaseViewHolder holder, final JSONObject jsonObject, Integer index) {

        // The number comes from the object's place in the list, counted from 1 and zero-padded
        // below 10: index 2 shows 03, index 11 shows 12, and an object that is not found gives 00.
        Integer sortIndex = list.indexOf(jsonObject);

        // 是第几条数据
        Integer count = sortIndex + 1;
        ((TextView) holder.getView(R.id.index)).setText(count<10 ? "0"+count.toString() : count.toString());

        TextView musicName = (TextView) holder.getView(R.id.track_name);
        try {
            // A missing name or time leaves the view's previous text.
            musicName.setText(jsonObject.getString("name"));
        } catch (JSONException e) {

        }

        TextView timeView = (TextView) holder.getView(R.id.track_time);
        try {
            timeView.setText("下载时间: " + jsonObject.getString("addtime"));
        } catch (JSONException e) {

        }

    }

}
