/*
 * Shows the locally stored listening history in a grid, with a total count, tap-to-play and a
 * clear-history button. loadData shows the loading view, reads the history through PlayHistoryUtil
 * after a 200 ms delay, copies it into trackList and signals messageHandler. messageHandler calls
 * networkLoadSuccess, which shows either the grid or the empty state. No network request is made
 * here. trackList is the same list the adapter holds and MainActivity receives as its play queue.
 */
package com.elravia.fragment.my;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elravia.MessageEvent;
import com.elravia.R;
import com.elravia.activity.MainActivity;
import com.elravia.adapter.ListenHistoryWuquAdapter;
import com.elravia.fragment.BaseFragment;
import com.elravia.util.PlayHistoryUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MyIListenedFragment extends BaseFragment implements View.OnClickListener {
    protected LinearLayout errorLayout;
    protected ProgressBar statusLoading;
    protected ImageView statusPhoto;
    protected TextView statusText;
    protected LinearLayout pageLayout;

    protected GridView gridView;
    protected TextView totalView;

    /**
     * Shared with the grid adapter and refilled from PlayHistoryUtil on every load.
     */
    protected List<JSONObject> trackList = new ArrayList<JSONObject>();

    @Override
    public void onCreatedView(View rootView) {
        LinearLayout root = (LinearLayout) rootView;

        totalView = rootView.findViewById(R.id.listen_history_total_label);

        // Child-position lookup: root child 1 holds spinner, image and text at 0, 1 and 2, and
        // root child 2 is the page layout whose child 1 is the grid.
        errorLayout = (LinearLayout) root.getChildAt(1);
        statusLoading = (ProgressBar) errorLayout.getChildAt(0);
        statusPhoto = (ImageView) errorLayout.getChildAt(1);
        statusText = (TextView) errorLayout.getChildAt(2);

        pageLayout = (LinearLayout) root.getChildAt(2);
        gridView = (GridView) pageLayout.getChildAt(1);

        gridView.setAdapter(new ListenHistoryWuquAdapter(getActivity(), trackList, R.layout.common_liked_wuqu_list_item));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // Taps at positions beyond trackList are ignored, so play never gets an index the
                // list lacks.
                if (position < trackList.size()) {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.setPlayList(trackList);
                    activity.play(position);
                }
            }
        });

        ImageButton btnClose = rootView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);

        LinearLayout btnClearHistory = rootView.findViewById(R.id.btn_clear_history);
        btnClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear must be confirmed: setCanceledOnTouchOutside(false) keeps an outside
                // tap from dismissing the dialog, and the negative button just closes it.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("确定要清空舞曲试听历史吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the stored history and the in-memory list, then reloads
                                // so the screen is rebuilt from storage.
                                PlayHistoryUtil.clear(getActivity());
                                trackList.clear();
                                onLoadPage();
                            }
                        })
                        .setNegativeButton("取消", null).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });
    }

    @Override
    protected void onLoadPage() {
        loadData();
    }

    private void loadData() {
        // The loading view shows at once; the read happens 200 ms later on a Handler bound to the
        // calling thread's looper.
        switchStatus(1);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                List<JSONObject> historyList = PlayHistoryUtil.getList(getActivity(), 0);
                // Reload from scratch so repeated page updates don't duplicate entries
                trackList.clear();
                for (int i = 0; i < historyList.size(); i++) {
                    trackList.add(historyList.get(i));
                }

                // The what value is not checked; any message reaching messageHandler runs
                // networkLoadSuccess.
                messageHandler.sendEmptyMessage(1);
            }

        }, 200);
    }

    /**
     * Type 1 shows loading, 2 the error image, 3 the content and 4 the empty image; other values
     * change nothing.
     */
    protected void switchStatus(Integer type) {
        if (type == 1) {
            errorLayout.setVisibility(View.VISIBLE);
            statusLoading.setVisibility(View.VISIBLE);
            statusPhoto.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("正在努力加载中...");

            pageLayout.setVisibility(View.GONE);
        } else if (type == 2) {
            errorLayout.setVisibility(View.VISIBLE);
            statusLoading.setVisibility(View.GONE);
            statusPhoto.setVisibility(View.VISIBLE);
            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getActivity())
                    .load(R.drawable.load_error)
                    .apply(requestOptions)
                    .into(statusPhoto);

            statusText.setVisibility(View.GONE);
            statusText.setText("网络不给力, 加载失败!");
            pageLayout.setVisibility(View.GONE);
        } else if (type == 3) {
            errorLayout.setVisibility(View.GONE);
            pageLayout.setVisibility(View.VISIBLE);
        } else if (type == 4) {
            errorLayout.setVisibility(View.VISIBLE);
            statusPhoto.setVisibility(View.VISIBLE);
            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getActivity())
                    .load(R.drawable.load_nodata)
                    .apply(requestOptions)
                    .into(statusPhoto);

            statusText.setVisibility(View.GONE);
            statusLoading.setVisibility(View.GONE);
            pageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Created without a Looper, it handles messages on the looper of the thread that creates the
     * fragment, where networkLoadSuccess changes the views.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            networkLoadSuccess(null);
        }
    };


    protected void networkLoadSuccess(Object obj) {
        // Example: three stored entries show the grid and a count of 3 in the header label; zero
        // entries show the empty-state image.
        if (trackList.size() != 0) {
            switchStatus(3);
            totalView.setText("Hi, 你已经听过 " + trackList.size() + " 首歌曲了哦~");

            ((ListenHistoryWuquAdapter) gridView.getAdapter()).notifyDataSetChanged();
        } else {
            switchStatus(4);
        }
    }

    protected void networkLoadFaild(Exception exception) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            back();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventProcess(MessageEvent event) {
        String type = event.getType();
        // An event of this type triggers a fresh read of the history; the subscriber runs on the
        // main thread and ignores other types.
        if (type.equals("i_listen_history_page_update")) {
            onLoadPage();
        }
    }
}
