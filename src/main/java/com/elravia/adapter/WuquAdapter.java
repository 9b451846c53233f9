/*
 * Lists favourite tracks as numbered rows with a delete button. Confirming the dialog calls
 * deleteFavorite, which reads the saved user and sends a GET request with user id, token and track
 * id while a loading dialog shows. When the reply's status is "success", the row index goes to
 * messageHandler, which removes the row, redraws and posts i_like_page_update once empty. Every
 * other outcome only shows a toast. The list changes only after the server confirms, so a failed
 * request leaves the row in place.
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
import android.widget.TextView;
import android.widget.Toast;

import com.elravia.MessageEvent;
import com.elravia.R;
import com.elravia.util.CustomAlertDialog;
import com.elravia.util.HttpRequest;
import com.elravia.util.SharedPreferencesUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WuquAdapter extends DefaultAdapter<JSONObject> {
    private Context context;
    List<JSONObject> list;

    public WuquAdapter(Context context, List<JSONObject> list, int layoutId) {
        super(context, list, layoutId);
        this.context = context;
        this.list = list;
    }

    @Override
    protected void setHolder(BaseViewHolder holder, final JSONObject data, Integer position) {

        // The list place is captured at bind time. It gives the displayed number, zero-padded
        // below ten, and is the index later removed after a successful delete.
        final Integer position_index = list.indexOf(data);
        int index = position_index + 1;
        TextView tvIndex = (TextView) holder.getView(R.id.index);
        tvIndex.setText(index < 10 ? "0" + index : index + "");
        TextView tvName = (TextView) holder.getView(R.id.track_name);
        // A missing "name" or "addtime" is swallowed and leaves that label unchanged.
        try {
            tvName.setText(data.getString("name"));
        } catch (JSONException e) {
        }
        TextView tvTime = (TextView) holder.getView(R.id.track_time);
        try {
            tvTime.setText("加入时间: "+data.getString("addtime"));
        } catch (JSONException e) {
        }

        ImageView btnDelete = (ImageView) holder.getView(R.id.btn_delete);
        if (btnDelete != null) {
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示")
                            .setMessage("确定删除喜欢的舞曲吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The confirm button only starts the request; the row stays
                                    // until the reply arrives.
                                    deleteFavorite(data,position_index);
                                }
                            }).setNegativeButton("取消", null).create();
                    dialog.setCanceledOnTouchOutside(false);//触摸Dialog外部不消失
                    dialog.show();
                }
            });
        }
    }

    private void deleteFavorite(final JSONObject favorite,final Integer position_index) {
        // With no saved user, the method does nothing: no loading dialog, no request, no message.
        JSONObject user = SharedPreferencesUtil.getData(context, "user");
        if(user!=null){
            try {
                final AlertDialog loadingDialog = CustomAlertDialog.showLoading(context);
                // The user id and token are read with getString, which throws when either is
                // absent; that exception lands in the outer catch and no request is sent. The
                // random _t value makes each URL differ between calls.
                String url = "https://i.dance-music.example/newapp?a=favdel&userid=" + user.getString("userid")
                        + "&token=" + user.getString("token")
                        + "&id=" + favorite.getInt("id")
                        + "&_t=" + Math.random();
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        loadingDialog.dismiss();
                        showToast("网络不给力, 删除收藏失败!");
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        loadingDialog.dismiss();
                        // The body is read fully into a string, and the response is closed before
                        // parsing, so the parse below works only on that string.
                        String responseBodyStr = response.body().string();
                        response.close();
                        try {
                            JSONObject result = new JSONObject(responseBodyStr);
                            // Only the exact status "success" removes the row. Any other status
                            // shows the server's "errormsg". A body that is not JSON, or lacks
                            // these keys, falls to the catch and shows the exception message.
                            if (result.getString("status").equals("success")) {
                                messageHandler.sendEmptyMessage(position_index);

                                showToast("删除收藏成功");
                            } else {
                                showToast(result.getString("errormsg"));
                            }
                        } catch (Exception e) {
                            Log.i("删除收藏出错",e.getLocalizedMessage());
                            showToast("删除收藏错误: " + e.getLocalizedMessage());
                        }
                    }
                };
                // The request is handed off with the callback; onFailure and onResponse report its
                // outcome.
                HttpRequest.get(context, url, callback);
            } catch (Exception e) {
            }
        }
    }

    // Callbacks come on the HTTP thread; the toast is shown on the main thread.
    private void showToast(final String text) {
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * msg.what reaches list.remove(int) as a position, for example 0 removes the first row. This
     * handler has no -1 clear-all case. It also runs the toast Runnables posted by showToast.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            list.remove(msg.what);
            WuquAdapter.this.notifyDataSetChanged();//重新绑定数据重新布局

            if(list.size()==0){
                MessageEvent messageEvent = new MessageEvent();
                messageEvent.setType("i_like_page_update");
                EventBus.getDefault().post(messageEvent);
            }
        }
    };
}
