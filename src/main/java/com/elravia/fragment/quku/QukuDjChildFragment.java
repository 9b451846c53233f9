/*
 * Shows one paged list of tracks for an id in a grid and plays the tapped entry. onLoadPage reads
 * the id, list type and class from the arguments and waits 500 ms before calling loadData.
 * loadData builds a URL from the class and page, sends the request and reports the result through
 * the inherited messages. networkLoadSuccess then fills or appends to the shared list. Load-more
 * gestures call the same path with loadMore set, so pageId advances instead of resetting.
 */
package com.elravia.fragment.quku;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.elravia.R;
import com.elravia.activity.MainActivity;
import com.elravia.adapter.WuquAdapter;
import com.elravia.component.AutoHeightGridView;
import com.elravia.fragment.BaseFragment;
import com.elravia.util.HttpRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//取库页面
public class QukuDjChildFragment extends QukuRefreshFragment {

    public Integer pageType;
    public String className;
    /**
     * Zero-based page sent as the p parameter; the first load uses 0 and each load-more adds 1.
     */
    private Integer pageId=0;
    private String djId;
    private AutoHeightGridView gridView;
    /**
     * Backs the grid adapter and is also handed whole to MainActivity as the play list.
     */
    private List<JSONObject> list = new ArrayList<>();
    /**
     * Once set, further load-more requests finish at once without a network call.
     */
    private boolean noMoreData = false;

    @Override
    public void onCreatedView(View view) {
        super.onCreatedView(view);
        // Assumes the root is the SmartRefreshLayout, with the NestedScrollView at child 1, then a
        // LinearLayout, then its child 1, then the grid at index 0; reordering the layout XML
        // breaks these casts.
        SmartRefreshLayout smartRefreshLayout = (SmartRefreshLayout) view;
        NestedScrollView scrollView = (NestedScrollView)smartRefreshLayout.getChildAt(1);
        LinearLayout layout = (LinearLayout) scrollView.getChildAt(0);
        layout = (LinearLayout) layout.getChildAt(1);
        gridView = (AutoHeightGridView)layout.getChildAt(0);
        gridView.setAdapter(new WuquAdapter(getActivity(),list,R.layout.common_wuqu_list_item));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the whole current list so the position matches the tapped grid cell.
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.setPlayList(list);
                mainActivity.play(position);
            }
        });
        smartRefreshLayout.setEnableFooterFollowWhenLoadFinished(true);
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setReboundDuration(200);
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore = true;
                onLoadPage();
            }
        });
    }

    @Override
    public void onLoadPage() {
        Bundle args = getArguments();
        smartRefreshLayout.setEnableRefresh(false);
        if(args != null){
            pageType = args.getInt("type");
            djId = args.getString("id");
            className = args.getString("class");
        }
        // Album lists are requested without a page parameter, so refresh and paging are turned
        // off.
        if(className.equals("zhuanji")){
            smartRefreshLayout.setEnableRefresh(false);
            smartRefreshLayout.setEnableLoadMore(false);
            smartRefreshLayout.setEnableAutoLoadMore(false);
        }
        sendMessage(PageState.NETWORK_START);
        // loadData runs 500 ms later on the Looper of the thread calling onLoadPage.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 500);
    }

    private void loadData() {
        String url = "";
        if(loadMore){
            // Set after an empty or unparsable response.
            if(noMoreData){
                smartRefreshLayout.finishLoadMore();
                return;
            }
            pageId = pageId + 1;
        }else{
            // A plain load always restarts from page 0, and networkLoadSuccess clears the list to
            // match.
            pageId = 0;
        }
        sendMessage(PageState.NETWORK_START);
        if(className.equals("zhuanji")){
            url = "http://app.musicsite.example/ajax.php?a=l_album&id="+djId+"&datatype=json";
        }else if(className.equals("paihangbang")){
            url = "http://app.musicsite.example/ajax.php?a=l_top&id="+djId+"&p="+pageId+"&datatype=json";
        }else{
            // pageType comes from the arguments' type value, 0, 1 or 2, set by the tab that
            // created this fragment.
            url = "http://app.musicsite.example/ajax.php?a=l_list&id="+djId+"&p="+pageId+"&t="+className+"&l="+pageType+"&datatype=json";
        }
        Log.i("okhttp",url);
        HttpRequest.get(getActivity(), url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendMessage(PageState.NETWORK_FAILD, e);
                if(loadMore){
                    // Rolls back the increment, so after a failure on page 2 the next attempt asks
                    // for page 2 again.
                    pageId = pageId - 1;
                    smartRefreshLayout.finishLoadMore(false);
                }else {
                    smartRefreshLayout.finishRefresh(false);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String data;
                try {
                    data = response.body().string();
                    response.close();
                    JSONArray items = null;
                    try {
                        // A body that is not a JSON array leaves items null, which
                        // networkLoadSuccess treats as the end of the data.
                        items = new JSONArray(data);
                    }catch (JSONException je){
                    }
                    if(loadMore){
                        smartRefreshLayout.finishLoadMore(1);
                    }
                    try {
                        // Sleeps on the callback thread before posting success; if the sleep is
                        // interrupted, no message is sent.
                        Thread.sleep(300);
                        sendMessage(PageState.NETWORK_SUCCESS, items);
                    }catch (Exception e){}
                }catch (Exception e){
                    // Reading the body failed, so the whole request is reported as a failure.
                    sendMessage(PageState.NETWORK_FAILD,e);
                }
            }

        });
    }

    @Override
    protected void networkLoadSuccess(Object obj){
        // Null ends paging for good; when nothing was ever loaded, firstLoad is restored and the
        // no-data screen (status 5) replaces the page.
        if(obj == null){
            smartRefreshLayout.setNoMoreData(true);
            smartRefreshLayout.setEnableLoadMore(false);
            smartRefreshLayout.setEnableRefresh(false);
            noMoreData = true;
            if(list.size() == 0){
                firstLoad = true;
                switchStatus(5);
            }
            return;
        }
        JSONArray jsonArray = (JSONArray)obj;
        // Only a fresh load clears the list and re-enables paging; a load-more appends to what is
        // already shown.
        if(!loadMore){
            list.clear();
            smartRefreshLayout.setNoMoreData(false);
            noMoreData = false;
        }
        try{
            for(int i=0;i<jsonArray.length();i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                list.add(item);
            }
            WuquAdapter adapter = (WuquAdapter)gridView.getAdapter();
            adapter.notifyDataSetChanged();
        }catch (JSONException e){}
    }
}
