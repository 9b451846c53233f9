/*
 * Loads one paged tab of albums or DJs from the network into a grid. The page_type argument picks
 * the adapter, click target and request, and the inherited loadMore flag decides whether a load
 * restarts from page 0 or appends the next page. pageId tracks the last page requested and is
 * rolled back when that page fails. noMoreData, set when a page comes back empty, stops further
 * load-more requests until a refresh brings data again, and networkLoadSuccess fills the list from
 * a received array and notifies the adapter.
 */
package com.elravia.fragment.quku;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.elravia.R;
import com.elravia.activity.MainActivity;
import com.elravia.adapter.AlbumAdapter;
import com.elravia.adapter.DjAdapter;
import com.elravia.component.AutoHeightGridView;
import com.elravia.fragment.BaseFragment;
import com.elravia.util.HttpRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QukuZhuanjiChildFragment extends QukuRefreshFragment {

    private AutoHeightGridView gridView;
    public Integer pageType;
    private Integer pageId=0;
    public String className;
    /**
     * Passed to the adapter in onCreatedView and only mutated in place afterwards, followed by
     * notifyDataSetChanged; click handlers index into it by grid position.
     */
    private List<JSONObject> list = new ArrayList<>();
    private ClassicsFooter classicsFooter;
    /**
     * While true, a load-more finishes at once without any network call.
     */
    private boolean noMoreData = false;

    @Override
    public void onCreatedView(View view) {
        // Must run first: it assigns smartRefreshLayout and the status and page views used by
        // loadData and networkLoadSuccess.
        super.onCreatedView(view);
        pageType = getArguments().getInt("page_type");

        SmartRefreshLayout refreshLayout = (SmartRefreshLayout)view;

        // Cast straight to ScrollView, so this layout cannot use the NestedScrollView the parent
        // class also accepts.
        ScrollView scrollView = (ScrollView)refreshLayout.getChildAt(1);

        classicsFooter = (ClassicsFooter)refreshLayout.getChildAt(2);

        LinearLayout mainLinearLayout = (LinearLayout)scrollView.getChildAt(0);

        LinearLayout listLayout = (LinearLayout)mainLinearLayout.getChildAt(1);

         gridView =(AutoHeightGridView)listLayout.getChildAt(0);

        // Page type 2 lists DJs, the others list albums
        if (pageType == 2) {
            // Only the DJ grid overrides the column count; the album grid keeps whatever its
            // layout sets.
            gridView.setNumColumns(4);
            DjAdapter adapter = new DjAdapter(getActivity(),list,R.layout.common_dj_list_item);
            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int index, long itemId) {
                    MainActivity mainActivity = (MainActivity)QukuZhuanjiChildFragment.this.getActivity();

                    Fragment fragment = mainActivity.mainFragment;


                    Bundle bundle = new Bundle();

                    // getString throws JSONException when a key is missing; that lands in the
                    // catch and no page is pushed.
                    JSONObject itemObject = list.get(index);

                    try {
                        bundle.putString("id", itemObject.getString("id"));
                        bundle.putString("name", itemObject.getString("name"));
                        bundle.putString("pic", itemObject.getString("pic"));
                        bundle.putString("class", "user");

                        mainActivity.pushFragment(fragment, BaseFragment.newInstance(QukuDjMainFragment.class, R.layout.quku_dj_fragment, bundle));
                    } catch (Exception e) {

                    }
                }
            });
        } else {
            AlbumAdapter adapter = new AlbumAdapter(getActivity(),list,R.layout.common_album_list_item);
            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int index, long itemId) {
                    MainActivity mainActivity = (MainActivity)QukuZhuanjiChildFragment.this.getActivity();

                    Fragment fragment = mainActivity.mainFragment;


                    Bundle bundle = new Bundle();

                    JSONObject itemObject = list.get(index);

                    try {
                        bundle.putString("id", itemObject.getString("id"));
                        bundle.putString("name", itemObject.getString("name"));
                        bundle.putString("pic", itemObject.getString("pic"));
                        bundle.putString("class", "zhuanji");

                        mainActivity.pushFragment(fragment, QukuDjMainFragment.newInstance(QukuDjMainFragment.class, R.layout.quku_dj_fragment, bundle));
                    } catch (Exception e) {

                    }

                }
            });
        }

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore =true;
                onLoadPage();
            }
        });

    }



    @Override
    public void onLoadPage() {

        // new Handler() binds to the calling thread's looper, so even with zero delay loadData
        // runs on a later turn of that loop, after the current callback returns.
        new Handler().postDelayed(new Runnable(){

            @Override
            public void run() {
                loadData();
            }

        }, 0);

    }

    private void loadData() {

        // Example: after a refresh pageId is 0; two load-mores request pages 1 and 2, and if page
        // 3 then fails the rollback sets pageId back to 2 so the next attempt asks for 3 again.
        if (loadMore) {
            if (noMoreData) {
                smartRefreshLayout.finishLoadMore();
                return;
            }
            pageId += 1;
        } else {
            pageId = 0;
            // A refresh turns load-more back on, but noMoreData itself is only cleared once a
            // refresh returns data.
            smartRefreshLayout.setEnableLoadMore(true);
        }

        sendMessage(BaseFragment.PageState.NETWORK_START);
        String url;

        // The DJ request asks for 16 entries per page; album requests pass pageType itself as the
        // id parameter.
        if (pageType == 2) {
            url = "http://app.dancemusic.example/ajax.php?a=author&n=16&p="+pageId+"&datatype=json";
        } else {
            url = "http://app.dancemusic.example/ajax.php?a=album&id="+pageType+"&p="+pageId+"&datatype=json";
        }

        HttpRequest.get(getActivity(), url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                sendMessage(BaseFragment.PageState.NETWORK_FAILD,e);
                if (loadMore) {
                    pageId-=1;
                    smartRefreshLayout.finishLoadMore(false);
                } else {
                    // finishRefresh, not finishLoadMore, because a refresh failure must stop the
                    // header rather than the footer; false marks the attempt as unsuccessful.
                    smartRefreshLayout.finishRefresh(false);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {

                    String resStr = response.body().string();

                    response.close();

                    JSONArray jsonArray = null;

                    try {
                        // Unparsable text leaves jsonArray null, and null is still sent as
                        // NETWORK_SUCCESS, so networkLoadSuccess treats it like an empty page and
                        // sets noMoreData.
                        jsonArray = new JSONArray(resStr);
                    } catch (JSONException e) {

                    }
                    sendMessage(BaseFragment.PageState.NETWORK_SUCCESS,jsonArray);
                    if (loadMore) {
                        smartRefreshLayout.finishLoadMore();
                    }

                } catch (Exception e) {
                    // Reached when anything above throws, such as reading the body; only the
                    // load-more path rolls back pageId and ends the footer.
                    sendMessage(BaseFragment.PageState.NETWORK_FAILD,e);
                    if (loadMore) {
                        pageId-=1;
                        smartRefreshLayout.finishLoadMore(false);
                    }
                }
            }
        });
    }

    @Override
    protected void networkLoadSuccess(Object obj) {
        JSONArray jsonArray = (JSONArray)obj;
        // A null or empty array ends paging; the no-data message replaces the page only when
        // nothing has been loaded yet, so an empty later page keeps the items already shown.
        if(obj == null || jsonArray.length() == 0) {
            smartRefreshLayout.setNoMoreData(true);
            noMoreData=true;
            if (list.size() == 0) {
                firstLoad=true;
                errorLayout.setVisibility(View.VISIBLE);
                statusText.setText("没有相关数据...");
                pageLayout.setVisibility(View.GONE);
            }

            return;
        }

        // A refresh that returns data replaces the old items and allows paging again; a load-more
        // page is appended after them.
        if (!loadMore) {
            list.clear();
            smartRefreshLayout.setNoMoreData(false);
            noMoreData=false;
        }

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getJSONObject(i));
            }

            // The cast must match the adapter chosen in onCreatedView for the same pageType.
            if (pageType == 2) {
                DjAdapter adapter = (DjAdapter)gridView.getAdapter();

                adapter.notifyDataSetChanged();
            } else {
                AlbumAdapter adapter = (AlbumAdapter)gridView.getAdapter();

                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {

        }

    }
}
