/*
 * Shows the signed-in user's liked tracks in a paged grid with pull-to-refresh and load-more,
 * fetched over HTTP. Refresh, load-more, the event-bus update and the error-view retry all reach
 * loadData through onLoadPage, and loadData builds its URL from the shared loadMore flag and
 * pageId. The OkHttp callback runs off the UI thread, so it only posts PageState messages.
 * messageHandler then switches between the loading, error, content and empty views and hands
 * parsed JSON to networkLoadSuccess, which fills trackList, the list the grid adapter reads.
 * firstLoad decides whether the full-screen loading and error states show or the refresh layout's
 * own indicators are used.
 */
package com.elravia.fragment.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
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
import com.elravia.activity.MainActivity;
import com.elravia.adapter.WuquAdapter;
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
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyILikedFragment extends NeedLoginFragment implements View.OnClickListener {
    protected LinearLayout errorLayout;
    protected ProgressBar statusLoading;
    protected ImageView statusPhoto;
    protected TextView statusText;

    protected LinearLayout pageLayout;
    protected SmartRefreshLayout smartRefreshLayout;

    protected GridView gridView;

    /**
     * Backing list shared with the grid adapter and passed whole to MainActivity on tap; it is
     * only cleared or appended to in networkLoadSuccess, after a response arrives.
     */
    protected List<JSONObject> trackList = new ArrayList<JSONObject>();

    /**
     * True until the first successful response; while true, a request shows the full-screen
     * loading view instead of the pull-to-refresh indicator. The retry tap sets it back to true.
     */
    protected boolean firstLoad = true;
    /**
     * Set by whatever starts a request: false means reload page 0 and replace the list, true means
     * fetch the next page and append.
     */
    protected boolean loadMore = false;

    /**
     * Index of the last page successfully appended; it only advances when a load-more returns
     * items, so a failed or empty load-more asks for the same next page again.
     */
    protected Integer pageId = 0;

    @Override
    public void onCreatedView(View rootView) {
        // Views are found by child position, so the layout must keep this order: root child 1 is
        // the status layout with spinner, image and text at 0, 1 and 2, and root child 2 holds the
        // refresh layout whose child 1 is the grid.
        LinearLayout root = (LinearLayout) rootView;
        errorLayout = (LinearLayout) root.getChildAt(1);
        statusLoading = (ProgressBar) errorLayout.getChildAt(0);
        statusPhoto = (ImageView) errorLayout.getChildAt(1);
        statusText = (TextView) errorLayout.getChildAt(2);

        pageLayout = (LinearLayout) root.getChildAt(2);

        smartRefreshLayout = (SmartRefreshLayout) pageLayout.getChildAt(0);

        gridView = (GridView) smartRefreshLayout.getChildAt(1);
        // The adapter holds trackList itself, so later adds and clears appear after
        // notifyDataSetChanged.
        gridView.setAdapter(new WuquAdapter(getActivity(), trackList, R.layout.common_liked_wuqu_list_item));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // The whole liked list becomes the play queue and playback starts at the tapped
                // index.
                MainActivity activity = (MainActivity) getActivity();
                activity.setPlayList(trackList);
                activity.play(position);
            }
        });

        ImageButton btnClose = rootView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts from page 0 and replaces the list.
                loadMore = false;
                onLoadPage();
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more requests pageId + 1 and appends.
                loadMore = true;
                onLoadPage();
            }
        });
    }

    @Override
    protected void onLoadPage() {
        loadData();
    }

    private void loadData() {
        sendMessage(PageState.NETWORK_START);

        // Example: with pageId 2, a load-more requests page 3, and pageId becomes 3 only if that
        // page returns items; a refresh resets pageId to 0 and requests page 0.
        Integer page = 0;
        if (loadMore == false) {
            page = pageId = 0;
        } else {
            page = pageId + 1;
        }

        // Ten items per page; the random _t value makes each request URL differ.
        String url = "https://api.example/newapp?a=listfav&userid=" + userId + "&token=" + userToken + "&cid=0&pagen=10&page=" + page + "&_t=" + Math.random();

        HttpRequest.get(getActivity(), url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendMessage(PageState.NETWORK_FAILD, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full before the response is closed; a body that is not a
                // JSON object takes the failure path.
                String jsonData = response.body().string();
                response.close();

                try {
                    JSONObject wuquList = new JSONObject(jsonData);
                    sendMessage(PageState.NETWORK_SUCCESS, wuquList);
                } catch (Exception e) {
                    sendMessage(PageState.NETWORK_FAILD, e);
                }
            }
        });
    }

    /**
     * Type 1 shows the spinner and loading text, 2 the error image, 3 the content and 4 the
     * empty-list image; any other value changes nothing.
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
            try {
                errorLayout.setVisibility(View.VISIBLE);
                statusLoading.setVisibility(View.GONE);
                try {
                    statusPhoto.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
                RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);

                // Glide is only started while the fragment is attached to an activity, and
                // exceptions from the image load are swallowed so the remaining status views are
                // still set.
                FragmentActivity thisActivity = getActivity();
                if (thisActivity != null) {
                    Glide.with(thisActivity)
                            .load(R.drawable.load_error)
                            .apply(requestOptions)
                            .into(statusPhoto);
                }
            } catch (Exception e) {

            }

            statusText.setVisibility(View.GONE);
            statusText.setText("网络不给力, 加载失败!");
            pageLayout.setVisibility(View.GONE);
        } else if (type == 3) {
            errorLayout.setVisibility(View.GONE);
            pageLayout.setVisibility(View.VISIBLE);
        } else if (type == 4) {
            errorLayout.setVisibility(View.VISIBLE);
            statusPhoto.setVisibility(View.VISIBLE);
            try {
                RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(getActivity())
                        .load(R.drawable.load_nodata)
                        .apply(requestOptions)
                        .into(statusPhoto);
            } catch (Exception e) {

            }
            statusText.setVisibility(View.GONE);
            statusLoading.setVisibility(View.GONE);
            pageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The PageState goes in the Bundle under "type" and the payload (parsed JSON or an exception)
     * in message.obj, which handleMessage reads back.
     */
    protected void sendMessage(PageState type, Object obj) {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putSerializable("type", type);

        message.obj = obj;
        message.setData(data);
        messageHandler.sendMessage(message);
    }

    protected void sendMessage(PageState type) {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putSerializable("type", type);

        message.setData(data);
        messageHandler.sendMessage(message);
    }

    /**
     * A Handler built without a Looper uses the looper of the thread that creates the fragment, so
     * the view changes below run there rather than on the OkHttp thread.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PageState type = (PageState) msg.getData().getSerializable("type");
            switch (type) {
                case NETWORK_START:

                    // Only the first load hides the page behind the spinner, and pull-to-refresh
                    // is disabled meanwhile; later refreshes and load-mores keep the list visible
                    // and rely on the refresh layout's indicator.
                    if (firstLoad) {
                        if (smartRefreshLayout != null) {
                            smartRefreshLayout.setEnableRefresh(false);
                        }
                        switchStatus(1);
                    }

                    break;
                case NETWORK_SUCCESS:
                    // firstLoad is cleared before networkLoadSuccess runs, so there an empty
                    // result is told apart by loadMore alone.
                    firstLoad = false;
                    if (smartRefreshLayout != null) {
                        smartRefreshLayout.setEnableRefresh(true);
                        smartRefreshLayout.finishRefresh(true);
                    }
                    switchStatus(3);
                    networkLoadSuccess(msg.obj);
                    break;
                case NETWORK_FAILD:
                    if (smartRefreshLayout != null) {
                        smartRefreshLayout.finishRefresh(0, false);
                        smartRefreshLayout.finishLoadMore(false);
                    }

                    // The error view is set up 500 ms later through a separate NETWORK_FAILD_DELAY
                    // message.
                    messageHandler.postDelayed(new Runnable() {
                        public void run() {
                            MyILikedFragment.this.sendMessage(PageState.NETWORK_FAILD_DELAY);
                        }
                    }, 500);
                    // Both failure senders in this class put an Exception in obj, so this cast
                    // holds for their messages.
                    Exception exception = (Exception) msg.obj;

                    Log.d("DEBUG", exception.toString());

                    // Hook that does nothing here; subclasses may override it.
                    networkLoadFaild(exception);
                    break;
                case NETWORK_FAILD_DELAY:
                    if (smartRefreshLayout != null) {
                        smartRefreshLayout.setEnableRefresh(true);
                    }

                    // Tapping the error view retries once: the listener removes itself, and
                    // resetting isLoaded and firstLoad brings back the full-screen loading state.
                    errorLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            view.setOnClickListener(null);
                            isLoaded = false;
                            firstLoad = true;
                            onLoadPage();
                        }
                    });
                    // A failed load-more keeps the current list on screen instead of switching to
                    // the error view.
                    if (loadMore == false) {
                        switchStatus(2);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    protected void networkLoadSuccess(Object obj) {
        JSONObject wuquList = (JSONObject) obj;

        try {
            // Expects a JSON object with a "list" array; a missing or malformed array lands in the
            // catch and is handled as a network failure.
            JSONArray list = wuquList.getJSONArray("list");

            if (list.length() != 0) {
                // A refresh replaces the list; a load-more appends to it.
                if (loadMore == false) {
                    trackList.clear();
                }
                for (int i = 0; i < list.length(); i++) {
                    trackList.add(list.getJSONObject(i));
                }

                ((WuquAdapter) gridView.getAdapter()).notifyDataSetChanged();

                smartRefreshLayout.finishRefresh(true);
                smartRefreshLayout.setNoMoreData(false);
                // Only a non-empty load-more advances pageId, keeping it in step with the pages
                // actually shown.
                if (loadMore == true) {
                    pageId++;
                    smartRefreshLayout.finishLoadMore();
                }
            } else {
                // Example: a load-more that returns an empty list marks the end, so the footer
                // stops offering more; an empty page 0 shows the empty-state image instead.
                if (firstLoad == false && loadMore == true) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    smartRefreshLayout.setNoMoreData(true);
                } else {
                    switchStatus(4);
                }


            }
        } catch (JSONException e) {
            sendMessage(PageState.NETWORK_FAILD, e);
        }
    }

    /**
     * Called from the NETWORK_FAILD case after the exception is logged.
     */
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
        // An event of this type forces a reload of page 0; the subscriber runs on the main thread
        // and ignores other types.
        if (type.equals("i_like_page_update")) {
            loadMore = false;
            onLoadPage();
        }
    }
}
