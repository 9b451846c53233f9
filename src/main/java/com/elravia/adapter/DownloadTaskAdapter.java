/*
 * Binds download-task rows from JSON objects and handles deleting them. Each row shows a
 * zero-padded number, the "name", and a status line and progress bar chosen by "state". The delete
 * button asks for confirmation, then sends the row's list index to messageHandler. The handler
 * removes the task through MainActivity's downloadService, drops it from the list and refreshes
 * the rows; once the list is empty, it posts an EventBus event so the task page updates.
 */
package com.elravia.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elravia.MessageEvent;
import com.elravia.R;
import com.elravia.activity.MainActivity;
import com.elravia.util.SizeUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTaskAdapter extends DefaultAdapter<JSONObject> {
    private Context context;
    List<JSONObject> list;

    public DownloadTaskAdapter(Context context, List<JSONObject> list, int layout) {
        super(context, list, layout);
        this.context = context;
        this.list = list;
    }

    @Override
    protected void setHolder(BaseViewHolder holder, final JSONObject jsonObject, Integer index) {

        // The position is found by an equals lookup (first match). This is also the index later
        // sent to messageHandler.
        Integer sortIndex = list.indexOf(jsonObject);

        final Integer realPosition = sortIndex;


        // 是第几条数据
        Integer count = sortIndex + 1;
        ((TextView) holder.getView(R.id.index)).setText(count<10 ? "0"+count.toString() : count.toString());

        TextView musicName = (TextView) holder.getView(R.id.track_name);
        try {
            musicName.setText(jsonObject.getString("name"));
        } catch (JSONException e) {

        }



        // 当前进度
        TextView sizeView = (TextView) holder.getView(R.id.size_view);
        // 进度条
        ProgressBar progressBar = (ProgressBar) holder.getView(R.id.download_progress);



        // 任务状态
        String taskState = "";
        // Recognised states are running, pause, wait_for_download and error. Any other value, or
        // none, leaves the row's previous text and bar.
        try {
            taskState = jsonObject.getString("state");
        } catch (Exception e) {

        }
        // 如果正在下载中
        if (taskState.equals("running")){

            String sizeStr = null;
            Integer percent = 0;
            try {

                long currentSize = jsonObject.getLong("current");
                long totalSize = jsonObject.getLong("total");

                // SizeUtil formats both sizes, and the text tells the user that a tap pauses the
                // download.
                sizeStr = SizeUtil.getDataSize(currentSize) + " / " + SizeUtil.getDataSize(totalSize)+" 点击暂停";
                // 计算百分比
                double exactPercent = ((double) currentSize/totalSize) * 100;
                try {
                    // Rounds up, so 1,501 of 10,000 bytes shows 16 while 1,500 shows 15. A total
                    // of 0 throws nothing: the double division gives Infinity, or NaN when current
                    // is also 0, and the cast yields Integer.MAX_VALUE or 0.
                    percent = (int) Math.ceil(exactPercent);
                } catch (Exception e) {

                }


            } catch (Exception e) {
            }

            // If "current" or "total" is missing, sizeStr stays null and the bar is set to 0.
            sizeView.setText(sizeStr);
            progressBar.setProgress(percent);
            progressBar.setVisibility(View.VISIBLE);

        } else if (taskState.equals("pause")) {
            sizeView.setText("已暂停, 点击开始");
            progressBar.setVisibility(View.GONE);
        } else if (taskState.equals("wait_for_download")) {
            sizeView.setText("等待下载中, 点击取消");
            progressBar.setVisibility(View.GONE);
        } else if (taskState.equals("error")) {
            sizeView.setText("下载出错, 点击重试");
            progressBar.setVisibility(View.GONE);
        }


        ImageView deleteButton = (ImageView) holder.getView(R.id.btn_delete);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog alert = new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setMessage("确定停止并删除正在下载的歌曲吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The index was captured when the row was bound, and removal
                                    // applies it to the list as it is at confirm time.
                                    messageHandler.sendEmptyMessage(realPosition);
                                }
                            })
                            .setNegativeButton("取消", null)
                            .create();
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();
                }
            });
        }


    }


    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the adapter. A what of -1 clears every row at once; any other value is a list index.
     */
    protected Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what == -1) {
                list.clear();
            } else {

                // The context must be a MainActivity. The cast sits outside the try, so any other
                // context fails here instead of being logged.
                MainActivity mainActivity = (MainActivity)context;
                try {
                    // Task removal comes first, so if it throws, or the index is out of range, the
                    // row stays in the list and only a log line is written.
                    mainActivity.downloadService.removeTask(list.get(msg.what));
                    list.remove(msg.what);
                } catch (Exception e) {
                    Log.i("DownloadTaskAdapter", e.getLocalizedMessage());
                }

            }

            notifyDataSetChanged();

            // 如果删除完毕, 通知刷新下载任务页面
            if (list.size() == 0) {
                MessageEvent messageEvent = new MessageEvent();
                messageEvent.setType("i_download_task_page_update");
                EventBus.getDefault().post(messageEvent);
            }

        }
    };

}
