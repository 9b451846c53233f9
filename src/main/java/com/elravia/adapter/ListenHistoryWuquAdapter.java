/*
 * Shows listen-history entries, JSON objects with "name" and "addtime", as numbered rows with a
 * delete button. Confirming the dialog removes the entry from stored history through
 * PlayHistoryUtil, then sends the row index to messageHandler. The handler drops that index from
 * the in-memory list, redraws, and posts an i_listen_history_page_update event once the list is
 * empty. The handler also accepts what == -1 as a request to clear every row.
 */
package com.elravia.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravia.MessageEvent;
import com.elravia.R;
import com.elravia.util.PlayHistoryUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ListenHistoryWuquAdapter extends DefaultAdapter<JSONObject> {
    private Context context;
    List<JSONObject> list;

    public ListenHistoryWuquAdapter(Context context, List<JSONObject> list, int layoutId) {
        super(context, list, layoutId);
        this.context = context;
        this.list = list;
    }

    @Override
    protected void setHolder(BaseViewHolder holder, final JSONObject data, Integer position) {

        // The number comes from the item's place in the list, not from position. It is captured at
        // bind time and reused later by the delete click.
        final Integer position_index = list.indexOf(data);
        int index = position_index + 1;
        TextView tvIndex = (TextView) holder.getView(R.id.index);
        // Single digits are zero-padded: index 7 shows "07", while 12 shows "12".
        tvIndex.setText(index < 10 ? "0" + index : index + "");
        TextView tvName = (TextView) holder.getView(R.id.track_name);
        // A missing key throws JSONException, which is swallowed, so the label's text is not set.
        try {
            tvName.setText(data.getString("name"));
        } catch (JSONException e) {
        }
        TextView tvTime = (TextView) holder.getView(R.id.track_time);
        try {
            tvTime.setText("试听时间: "+data.getString("addtime"));
        } catch (JSONException e) {
        }

        ImageView btnDelete = (ImageView) holder.getView(R.id.btn_delete);
        if (btnDelete != null) {
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示")
                            .setMessage("确定删除试听历史吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Stored history is updated first. The index then travels as
                                    // msg.what, so the list change and redraw run on the thread of
                                    // the Looper the handler was built with.
                                    PlayHistoryUtil.remove(context,position_index,0);
                                    messageHandler.sendEmptyMessage(position_index);
                                }
                            }).setNegativeButton("取消", null).create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            });
        }
    }

    /**
     * msg.what is a list index and reaches list.remove(int), so it removes by position. For
     * example, what 2 drops the third row, and -1 clears the whole list. After the redraw, an
     * empty list fires the page-update event.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==-1){
                list.clear();
            }else {
                list.remove(msg.what);
            }
            ListenHistoryWuquAdapter.this.notifyDataSetChanged();//重新绑定数据重新布局

            if(list.size()==0){
                MessageEvent messageEvent = new MessageEvent();
                messageEvent.setType("i_listen_history_page_update");
                EventBus.getDefault().post(messageEvent);
            }
        }
    };
}
