/*
 * Lists the user's download history in a grid, one page at a time, with pull-to-refresh and
 * pull-up load-more. loadData builds the request from the inherited userId and userToken plus a
 * page number. The OkHttp callback reports each outcome as a PageState message, and messageHandler
 * turns those messages into refresh-layout calls and visibility changes through switchStatus,
 * handing parsed responses to networkLoadSuccess. These steps share loadMore, pageId, firstLoad
 * and trackList. The refresh listeners set loadMore before each load, and it decides both which
 * page is requested and whether the list is replaced or appended. Tapping a cell passes the whole
 * list to MainActivity for playback.
 */
package com.elravia.fragment.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.elravia.adapter.DownloadHistoryWuquAdapter;
import com.elravia.fragment.BaseFragment;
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

public class MyIDownloadHistoryFragment extends NeedLoginFragment implements View.OnClickListener {

    // 主页面加载完成,加载成功, 加载失败, 加载场景：无数据。都是通过set(int)函数来切换. 整体上 两个布局： error布局(加载页面,错误页面,无数据) 与 page布局(就是实际业务)
    protected LinearLayout errorLayout;
    protected ProgressBar statusLoading; // 进度条
    protected ImageView statusPhoto; // 图像
    protected TextView statusText; // 文字
    protected LinearLayout pageLayout;

    protected SmartRefreshLayout smartRefreshLayout;
    protected GridView gridView;

    /**
     * Backing list of the grid adapter. It is changed in place and the adapter is then notified,
     * so it must not be swapped for a new list.
     */
    protected List<JSONObject> trackList = new ArrayList<JSONObject>();
    /**
     * True until the first successful response, and true again after a tap on the error screen.
     * Only while it is true does a load show the full-page loading state.
     */
    protected boolean firstLoad = true;

    protected boolean loadMore = false; // 默认可能, 不是加载更多,而是刷新
    /**
     * The last page merged into trackList. It only moves forward after a non-empty load-more
     * response.
     */
    protected Integer pageId = 0; // 当前页码, 刷新时重置为0

    @Override
    public void onCreatedView(View view) {
        //error状态布局
        LinearLayout errorPageLayout = (LinearLayout) view;
        // Views are found by child position, not by id. Child 1 of the root is the status layout,
        // holding the progress bar, image and text at 0, 1 and 2. Child 2 is the page layout,
        // whose first child is the refresh layout, and the grid is child 1 of the refresh layout.
        // Reordering the layout breaks these casts.
        errorLayout = (LinearLayout) errorPageLayout.getChildAt(1);
        statusLoading = (ProgressBar) errorLayout.getChildAt(0);
        statusPhoto = (ImageView) errorLayout.getChildAt(1);
        statusText = (TextView) errorLayout.getChildAt(2);
        pageLayout = (LinearLayout) errorPageLayout.getChildAt(2); // 隐藏,显示
        smartRefreshLayout = (SmartRefreshLayout) pageLayout.getChildAt(0);
        //网格视图
        gridView = (GridView) smartRefreshLayout.getChildAt(1);
        view.findViewById(R.id.btn_close).setOnClickListener(this);
        gridView.setAdapter(new DownloadHistoryWuquAdapter(getActivity(), trackList, R.layout.common_download_wuqu_list_item));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The full list becomes the play list, so the tapped position indexes straight
                // into it.
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.setPlayList(trackList);
                mainActivity.play(position);
            }
        });

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-down refresh reloads from page 0 and replaces the list.
                loadMore = false;
                onLoadPage();
            }
        });

        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // A pull-up load fetches the page after pageId and appends it.
                loadMore = true;
                onLoadPage();
            }
        });
    }

    @Override
    protected void onLoadPage() {
        // 开始加载数据
        loadData();
    }

    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // The state travels in the message bundle under "type", and any payload travels in
            // msg.obj.
            BaseFragment.PageState pageState = (BaseFragment.PageState)message.getData().getSerializable("type");
            switch (pageState) {
                // Only the first load disables refresh and shows the loading screen. Later loads
                // keep the current grid visible and rely on the refresh layout's own indicator.
                case NETWORK_START:
                    // 网络加载中
                    if (firstLoad == true) {
                        if(smartRefreshLayout != null) {
                            // 第一次. 刷新按钮暂停使用
                            smartRefreshLayout.setEnableRefresh(false);
                        }
                        switchStatus(1); // 页面显示 “正在加载中”
                    }
                    break;
                case NETWORK_SUCCESS:
                    // firstLoad is cleared before networkLoadSuccess runs, so that method always
                    // sees it as false.
                    firstLoad = false;
                    if(smartRefreshLayout != null) {
                        smartRefreshLayout.setEnableRefresh(true); // 如果启用。上拉之后将会恢复刷新按钮
                        smartRefreshLayout.finishRefresh(true);
                    }
                    //切换到数据加载页面,挂载数据
                    switchStatus(3);
                    //数据挂载
                    networkLoadSuccess(message.obj);
                    break;
                case NETWORK_FAILD: {
                    if(smartRefreshLayout != null) {
                        smartRefreshLayout.finishRefresh(0, false);
                        smartRefreshLayout.finishLoadMore(false);
                    }

                    // The failure screen and the retry handler are applied 500 ms later, in
                    // NETWORK_FAILD_DELAY, after the refresh layout has ended its failure state.
                    // If this was the first load, refresh stays disabled until then.
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MyIDownloadHistoryFragment.this.sendMessage(BaseFragment.PageState.NETWORK_FAILD_DELAY);
                        }
                    }, 500);

                    // For this state, msg.obj holds the exception passed to sendMessage.
                    Exception e = (Exception) message.obj;
                    Log.d("DEBUG", e.toString());
                    // 切换状态的动画过程中, 不可能执行点击事件
                    networkLoadFaild(e);
                    break;
                }
                case NETWORK_FAILD_DELAY:
                    if(smartRefreshLayout != null) {
                        smartRefreshLayout.setEnableRefresh(true);
                    }

                    // A tap on the status layout retries as a first load. The listener removes
                    // itself, so later taps do nothing until the next failure sets it again. It
                    // also resets isLoaded and firstLoad so the loading screen appears.
                    errorLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            view.setOnClickListener(null);
                            isLoaded = false;
                            firstLoad = true;
                            onLoadPage();
                        }
                    });
                    // A failed load-more keeps the existing grid instead of switching to the error
                    // screen.
                    if (loadMore == false) {
                        switchStatus(2);
                    }
                    break;
            }
            super.handleMessage(message);
        }
    };

    private void loadData() {
        // Posted before the request starts, so the loading state is queued ahead of any result.
        sendMessage(BaseFragment.PageState.NETWORK_START);
        // For example, with pageId 2, a refresh resets pageId and asks for page 0. A load-more
        // asks for page 3, and pageId becomes 3 only if that page has items.
        Integer page = 0;
        if(loadMore == false) {
            this.pageId = 0;
            page = this.pageId;
        } else {
            page = this.pageId + 1;
        }
        // pagen=10 asks for ten items per page, and the random _t makes each URL different.
        String url = "https://i.musicsite.example/newapp?a=listdown&userid="+ userId +"&token=" + userToken + "&cid=0&pagen=10&page="+ page +"&_t=" + Math.random();
        HttpRequest.get(getActivity(), url, new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                sendMessage(BaseFragment.PageState.NETWORK_FAILD, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on an OkHttp worker thread, so only parsing happens here and view work
                // is left to messageHandler. A body that is not JSON is reported as NETWORK_FAILD.
                String content = response.body().string();
                response.close();
                try {
                    JSONObject obj = new JSONObject(content);
                    sendMessage(BaseFragment.PageState.NETWORK_SUCCESS, obj);
                } catch (Exception e) {
                    sendMessage(BaseFragment.PageState.NETWORK_FAILD, e);
                }
            }
        });
    }

    /**
     * Does nothing here; subclasses can override it to react to a failed load.
     */
    protected void networkLoadFaild(Exception e) {

    }

    /**
     * 切换页面状态: 1 加载中, 2 加载失败, 3 数据页面, 4 无数据
     * @param status 状态编号
     */
    protected void switchStatus(Integer status) {
        // Status 1 shows the spinner and the loading text, and 2 shows the error image. Status 3
        // shows only the page layout, and 4 shows the no-data image. Any other value changes
        // nothing.
        if(status == 1) {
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
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getActivity()).load(R.drawable.load_error).apply(options).into(statusPhoto);
            statusText.setVisibility(View.GONE);
            // The failure text is set, but its view stays hidden, so only the image is visible.
            statusText.setText("网络不给力, 加载失败!");
            pageLayout.setVisibility(View.GONE);
        } else if (status == 3) {
            errorLayout.setVisibility(View.GONE);
            pageLayout.setVisibility(View.VISIBLE);
        } else if (status == 4) {
            errorLayout.setVisibility(View.VISIBLE);
            statusPhoto.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getActivity()).load(R.drawable.load_nodata).apply(options).into(statusPhoto);
            statusText.setVisibility(View.GONE);
            statusLoading.setVisibility(View.GONE);
            pageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both overloads wrap the state in a new Message. This one also sets the payload, while the
     * other leaves msg.obj null. Because delivery goes through messageHandler, both can be called
     * from the network thread.
     */
    protected void sendMessage(BaseFragment.PageState pageState, Object obj) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", pageState);
        message.obj = obj;
        message.setData(bundle);
        messageHandler.sendMessage(message);
    }

    protected void sendMessage(BaseFragment.PageState pageState) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", pageState);
        message.setData(bundle);
        messageHandler.sendMessage(message);
    }

    /**
     * 数据加载成功, 数据模式(默认&加载更多)
     * 正常加载――第一次。 已经没有数据
     * 正常加载――第一次。有数据
     * 上啦加载――新加载的有数据
     * 上拉加载――新加载的没有数据
     */
    protected void networkLoadSuccess(Object response) {
        // The response must hold a "list" array. If it is missing, the JSONException is turned
        // into a NETWORK_FAILD message.
        JSONObject obj = (JSONObject) response;
        try {
            JSONArray array = obj.getJSONArray("list");
            if(array.length() != 0) {
                // Only a non-empty refresh clears the old items. An empty refresh leaves them in
                // trackList behind the no-data screen.
                if(loadMore == false) {
                    // 清空数据
                    trackList.clear();
                }
                // 挂载数据.
                for(int i=0; i<array.length(); i++) {
                    trackList.add(array.getJSONObject(i));
                }

                ((DownloadHistoryWuquAdapter) gridView.getAdapter()).notifyDataSetChanged();
                smartRefreshLayout.finishRefresh(true);
                // Clears any earlier no-more-data mark, so load-more works again after new items
                // arrive.
                smartRefreshLayout.setNoMoreData(false); // 是否支持无更多数据? 设置不支持

                if(loadMore == true) {
                    // pageId advances only here, so a failed or empty load-more asks for the same
                    // page next time.
                    pageId++;
                    smartRefreshLayout.finishLoadMore(); // 更新数据完毕
                }
            } else {
                // firstLoad is always false here, so loadMore alone decides the branch. An empty
                // load-more marks the end of the list, while an empty refresh shows the no-data
                // screen.
                if (firstLoad == false && loadMore == true) {
                    // 停止加载更多状态
                    smartRefreshLayout.finishLoadMoreWithNoMoreData(); // 无更多了
                    smartRefreshLayout.setNoMoreData(true); // 无更多了
                } else {
                    switchStatus(4);
                }
            }
        } catch (JSONException e) {
            sendMessage(BaseFragment.PageState.NETWORK_FAILD, e);
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_close) {
            back();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void eventProcess(MessageEvent objEvent) {
        String eventName = objEvent.getType();
        // Receiving this event forces a reload from page 0.
        if(eventName.equals("i_like_page_update")) {
            loadMore = false;
            onLoadPage();
        }
    }
}
