/*
 * Shows the signed-in user's list of earnings records in a grid with pull-to-refresh and load-more
 * paging. loadData sends a page request and posts NETWORK_START; the HTTP callbacks post
 * NETWORK_SUCCESS or NETWORK_FAILD through sendMessage, and messageHandler turns each state into
 * changes to the status layout, the refresh widget and the bill list. The flags firstLoad and
 * loadMore, shared between the listeners, loadData and the handler, decide whether a state shows
 * the full-page loading or error view, and whether rows are replaced or appended. pageId records
 * the last page loaded successfully.
 */
package com.elravia.fragment.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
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
import com.elravia.adapter.BillAdapter;
import com.elravia.fragment.NeedLoginFragment;
import com.elravia.util.HttpRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收益
 */
public class MyBillFragment extends NeedLoginFragment implements View.OnClickListener {

    protected LinearLayout errorLayout;
    protected ProgressBar statusLoading;
    protected ImageView statusPhoto;
    protected TextView statusText;
    protected LinearLayout pageLayout;

    protected SmartRefreshLayout smartRefreshLayout;
    protected GridView gridView;

    // 缓存的列表
    protected List<JSONObject> billList = new ArrayList<>();

    /**
     * Stays true until the first successful response; NETWORK_START shows the full-page loading
     * view only while it is true, and a retry tap sets it back to true.
     */
    protected boolean firstLoad = true;
    /**
     * Set by whichever gesture started the request: false for pull-to-refresh, true for load-more.
     * loadData uses it to pick the page, and the success and error handling read it as well.
     */
    protected boolean loadMore = false;
    /**
     * Index of the last page loaded, starting at 0; loadData resets it to 0 on a refresh.
     */
    protected Integer pageId = 0;

    @Override
    public void onCreatedView(View mainView) {

        // Views are found by child position rather than by id, so the layout must keep this order:
        // root child 1 is the status layout, holding a progress bar, an image and a text at
        // positions 0 to 2; root child 2 is the page layout; the grid is child 1 of the refresh
        // layout. Reordering the layout breaks these casts.
        LinearLayout layout = (LinearLayout) mainView;
        errorLayout = (LinearLayout) layout.getChildAt(1);
        statusLoading = (ProgressBar) errorLayout.getChildAt(0);
        statusPhoto = (ImageView) errorLayout.getChildAt(1);
        statusText = (TextView) errorLayout.getChildAt(2);
        pageLayout = (LinearLayout) layout.getChildAt(2);
        smartRefreshLayout = (SmartRefreshLayout) pageLayout.getChildAt(0);
        gridView = (GridView) smartRefreshLayout.getChildAt(1);
        // The adapter reads billList directly, so the list is changed in place and the adapter is
        // notified, never replaced.
        gridView.setAdapter(new BillAdapter(getActivity(), billList, R.layout.common_bill_item));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        ImageButton closeBtn = mainView.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(this);

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadMore = false;
                onLoadPage();
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore = true;
                onLoadPage();
            }
        });
    }

    @Override
    protected void onLoadPage() {
        loadData();
    }

    /****************************************************************
     * Loading线程管理
     ****************************************************************/
    protected Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            PageState pageState = (PageState) msg.getData().getSerializable("type");

            switch (pageState) {
                case NETWORK_START:
                    // Only the first load swaps in the full-page loading view and blocks
                    // pull-to-refresh; later refreshes leave the list in view.
                    if (firstLoad) {
                        if (smartRefreshLayout != null) {
                            smartRefreshLayout.setEnableRefresh(false);
                        }
                        switchStatus(1);
                    }
                    break;
                case NETWORK_SUCCESS:
                    // Cleared before networkLoadSuccess runs, so firstLoad is always false inside
                    // that method.
                    firstLoad = false;

                    if (smartRefreshLayout != null) {
                        try {
                            smartRefreshLayout.setEnableRefresh(true);
                            smartRefreshLayout.finishRefresh(true);
                        } catch (Exception e) {
                        }
                    }

                    try {
                        switchStatus(3);
                    } catch (Exception e) {
                    }

                    networkLoadSuccess(msg.obj);
                    break;
                case NETWORK_FAILD:
                    if (smartRefreshLayout != null) {
                        smartRefreshLayout.finishRefresh(0, false);
                        smartRefreshLayout.finishLoadMore(false);
                    }

                    // The error view appears 500 ms after the refresh widget is told it failed;
                    // only the retry click handler and the error view wait for that delay.
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MyBillFragment.this.sendMessage(PageState.NETWORK_FAILD_DELAY);
                        }
                    }, 500);

                    Exception exp = (Exception) msg.obj;
                    Log.d("DEBUG", exp.toString());

                    networkLoadFaild(exp);

                    break;
                case NETWORK_FAILD_DELAY:

                    if (smartRefreshLayout != null) {
                        smartRefreshLayout.setEnableRefresh(true);
                    }

                    // Arms a single retry: the click removes its own listener and sets isLoaded to
                    // false and firstLoad to true, so the next NETWORK_START shows the loading
                    // view again.
                    errorLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.setOnClickListener(null);
                            isLoaded = false;
                            firstLoad = true;
                            onLoadPage();
                        }
                    });

                    // A failed load-more keeps the list already on screen instead of covering it
                    // with the error view.
                    if (!loadMore) {
                        switchStatus(2);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Loading状态更新
     */
    protected void switchStatus(Integer status) {
        // Status codes: 1 shows the loading view, 2 the error image, 3 the list, 4 the no-data
        // image. Codes 1, 2 and 4 hide the page layout; code 3 hides the status layout.
        if (status == 1) {
            errorLayout.setVisibility(View.VISIBLE);
            statusLoading.setVisibility(View.VISIBLE);
            statusPhoto.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("正在努力加载中...");

            pageLayout.setVisibility(View.GONE);
        } else if (status == 2) {
            errorLayout.setVisibility(View.VISIBLE);
            statusLoading.setVisibility(View.GONE);
            statusPhoto.setVisibility(View.VISIBLE);

            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getActivity())
                    .load(R.drawable.load_error)
                    .apply(options)
                    .into(statusPhoto);

            statusText.setVisibility(View.GONE);
            statusText.setText("网络不给力, 加载失败!");

            pageLayout.setVisibility(View.GONE);
        } else if (status == 3) {
            errorLayout.setVisibility(View.GONE);
            pageLayout.setVisibility(View.VISIBLE);
        } else if (status == 4) {
            errorLayout.setVisibility(View.VISIBLE);
            statusPhoto.setVisibility(View.VISIBLE);

            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            try {
                Glide.with(getActivity())
                        .load(R.drawable.load_nodata)
                        .apply(options)
                        .into(statusPhoto);
            } catch (Exception e) {
            }

            statusText.setVisibility(View.GONE);
            statusLoading.setVisibility(View.GONE);

            pageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps a state and its payload into a Message for messageHandler; it can be called from any
     * thread.
     */
    protected void sendMessage(PageState messageType, Object obj) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putSerializable("type", messageType);
        msg.obj = obj;
        msg.setData(data);
        messageHandler.sendMessage(msg);
    }

    protected void sendMessage(PageState messageType) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putSerializable("type", messageType);
        msg.setData(data);
        messageHandler.sendMessage(msg);
    }


    // 子类可实现
    protected void networkLoadFaild(Exception exp) {

    }

    /**
     * 成功加载后处理
     */
    protected void networkLoadSuccess(Object result) {
        // Rows are appended on load-more and replace the list on a refresh. A JSON error comes
        // back here as NETWORK_FAILD, which then shows the error state.
        JSONObject resultData = (JSONObject) result;
        try {
            JSONArray listData = resultData.getJSONArray("list");
            if (listData.length() != 0) {
                // 加载数据显示
                if (!loadMore) {
                    billList.clear();
                }
                for (int i = 0; i < listData.length(); i++) {
                    billList.add(listData.getJSONObject(i));
                }
                ((BillAdapter) gridView.getAdapter()).notifyDataSetChanged();
                smartRefreshLayout.finishRefresh(true);
                smartRefreshLayout.setNoMoreData(false);
                if (loadMore) {
                    // pageId moves forward only after a load-more page arrives with rows. Example:
                    // pageId is 0, load-more asks for page 1, and success sets pageId to 1, so the
                    // next load-more asks for page 2. If that page fails or comes back empty,
                    // pageId stays at 1, so the next load-more asks for page 2 again.
                    pageId++;
                    smartRefreshLayout.finishLoadMore();

                }
            } else {
                // 无数据显示
                try {
                    // With firstLoad already cleared, this choice turns on loadMore: a refresh
                    // that returns no rows shows the no-data view, and a load-more with no rows
                    // marks the list as finished.
                    if (firstLoad || !loadMore) {
                        switchStatus(4);
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                        smartRefreshLayout.setNoMoreData(true);
                    }
                } catch (Exception e) {
                }
            }
        } catch (JSONException e) {
            sendMessage(PageState.NETWORK_FAILD, e);
        }
    }

    /**
     * 加载列表
     */
    private void loadData() {
        sendMessage(PageState.NETWORK_START);

        // cid is always 0, and pagen is always sent as 10.
        Integer cid = 0;
        // 加载更多时请求下一页,成功后才更新pageId
        Integer page;
        // A refresh always asks for page 0; load-more asks for pageId + 1, and pageId changes only
        // after that page succeeds.
        if (loadMore == false) {
            pageId = 0;
            page = pageId;
        } else {
            page = pageId + 1;
        }

        // The random _t value makes each request URL differ. userId and userToken are fields
        // inherited from NeedLoginFragment.
        String requestUrl = "https://i.music.example/newapp?a=listcw&userid=" + userId +
                "&token=" + userToken + "&cid=" + cid +
                "&pagen=10" +
                "&page=" + page +
                "&_t=" + Math.random();
        HttpRequest.get(getActivity(), requestUrl, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                sendMessage(PageState.NETWORK_FAILD, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read into a string before the response is closed. A body that
                // is not a JSON object goes to the failure path, the same as a network error.
                String result = response.body().string();
                response.close();

                try {
                    JSONObject resultData = new JSONObject(result);
                    sendMessage(PageState.NETWORK_SUCCESS, resultData);
                } catch (Exception e) {
                    sendMessage(PageState.NETWORK_FAILD, e);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener, so the id check leads back out
        // of this page.
        if (v.getId() == R.id.btn_close) {
            back();
        }
    }

    @Override
    public void eventProcess(MessageEvent event) {

    }
}
