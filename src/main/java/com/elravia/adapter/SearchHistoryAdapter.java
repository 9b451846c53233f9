/*
 * Shows saved search keywords, JSON objects with "keyword", and lets each row's clear button
 * delete one at once, with no confirmation. A click removes the entry from the list and from local
 * storage through SearchHistoryUtil at the same index. It then redraws and posts an
 * update_search_history event, all within the click handler.
 */
package com.elravia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravia.MessageEvent;
import com.elravia.R;
import com.elravia.util.SearchHistoryUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SearchHistoryAdapter extends DefaultAdapter<JSONObject> {
    private Context context;
    private List<JSONObject> list;

    public SearchHistoryAdapter(Context context, List<JSONObject> list, int layoutId) {
        super(context, list, layoutId);
        this.context = context;
        this.list = list;
    }

    @Override
    protected void setHolder(BaseViewHolder holder, final JSONObject data, Integer position) {
        TextView view = (TextView) holder.getView(R.id.name);
        try {
            // Any failure reading "keyword" is swallowed, so the label keeps its earlier text.
            view.setText(data.getString("keyword"));
        }catch (Exception e){
        }
        // The clear button is taken as the third child of the label's parent; a null result leaves
        // the row without a handler.
        ImageButton btnClear = (ImageButton) ((LinearLayout) view.getParent()).getChildAt(2);
        if (btnClear != null) {
            btnClear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The index must be read before the removal: once the entry is gone, indexOf
                    // returns -1. Storage removal relies on list order matching stored order.
                    Integer position_index = list.indexOf(data);//获取移除的位置
                    list.remove(data);//移除选中行
                    SearchHistoryUtil.remove(context, position_index, 0);//移除本地搜索历史key
                    SearchHistoryAdapter.this.notifyDataSetChanged();//重新绑定数据重新布局
                    /**
                     * 发送消息更新view
                     */
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setType("update_search_history");
                    EventBus.getDefault().post(messageEvent);
                }
            });
        }
    }
}
