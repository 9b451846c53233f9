/*
 * Shows the hot-keyword and search-history grids of the search landing page and opens a
 * SearchDetailFragment for a tapped entry. onCreatedView finds the views and wires the
 * clear-history button. onLoadPage binds both adapters, sets the tap handlers and requests hot
 * keywords. The reply is posted on EventBus as update_hot_search_index_list and applied in
 * eventProcess, which also reloads the stored history; update_search_history events, posted by
 * SearchDetailFragment, reload history alone. Both lists are refilled in place before each notify.
 */
package com.elravia.fragment.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.elravia.MessageEvent;
import com.elravia.R;
import com.elravia.activity.MainActivity;
import com.elravia.adapter.HotSearchAdapter;
import com.elravia.adapter.SearchHistoryAdapter;
import com.elravia.component.AutoHeightGridView;
import com.elravia.fragment.BaseFragment;
import com.elravia.util.HttpRequest;
import com.elravia.util.SearchHistoryUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends BaseFragment{

    private AutoHeightGridView hotSearchGridView;// 热门搜索列表
    private GridView searchHistoryGridView;// 历史搜索列表

    private List<String> hotSearch = new ArrayList<>();
    private List<JSONObject> historySearch = new ArrayList<>();

    @Override
    public void onCreatedView(View view) {
        hotSearchGridView = (AutoHeightGridView) view.findViewById(R.id.hot_search_list);
        searchHistoryGridView = (GridView) view.findViewById(R.id.search_history_list);


        TextView btnClearHistory = (TextView)view.findViewById(R.id.btn_clear_history);
        btnClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored and in-memory history are cleared; the adapter is null until onLoadPage
                // has run, hence the check. Unlike SearchDetailFragment, no update event is posted
                // here.
                SearchHistoryUtil.clear(getActivity());
                historySearch.clear();
                SearchHistoryAdapter historyAdapter = (SearchHistoryAdapter)searchHistoryGridView.getAdapter();

                if (historyAdapter != null) {
                    historyAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    protected void networkLoadSuccess(Object responseStr) {

    }

    @Override
    protected void onLoadPage() {
        hotSearchGridView.setAdapter(new HotSearchAdapter(getActivity(), hotSearch, R.layout.common_hot_search_list_item));
        hotSearchGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The keyword goes in as the "keyword" argument, which makes SearchDetailFragment
                // open its result view at once; the detail page is pushed on MainActivity's
                // mainFragment. Any exception, such as a failed cast, drops the tap.
                final MainActivity activity = (MainActivity) getActivity();
                final Fragment parentFragment = activity.mainFragment;
                Bundle paramBundle = new Bundle();
                try {
                    paramBundle.putString("keyword", hotSearch.get(position));

                    activity.pushFragment(parentFragment, SearchDetailFragment.newInstance(SearchDetailFragment.class, R.layout.search_detail_fragment, paramBundle));

                } catch (Exception e) {

                }
            }
        });

        searchHistoryGridView.setAdapter(new SearchHistoryAdapter(getActivity(), historySearch, R.layout.common_search_history_list_item));
        searchHistoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final MainActivity activity = (MainActivity) getActivity();
                final Fragment parentFragment = activity.mainFragment;
                Bundle paramBundle = new Bundle();
                try {
                    // A history entry without a "keyword" field throws JSONException, and the tap
                    // is ignored.
                    paramBundle.putString("keyword", historySearch.get(position).getString("keyword"));

                    activity.pushFragment(parentFragment, SearchDetailFragment.newInstance(SearchDetailFragment.class, R.layout.search_detail_fragment, paramBundle));

                } catch (Exception e) {

                }
            }
        });

        // 热门搜索数据
        String target = "http://app.dance-site.example/ajax.php?a=keywords&datatype=json&_t="+Math.random();

        // A random _t value makes each request URL differ. Each outcome posts
        // update_hot_search_index_list, a failure without data and a read error with null data, so
        // the grids update through eventProcess.
        HttpRequest.get(getActivity(), target, new Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                MessageEvent messageEvent = new MessageEvent();
                messageEvent.setType("update_hot_search_index_list");
                EventBus.getDefault().post(messageEvent);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    String result = response.body().string();
                    response.close();
                    // data stays null when the body is not a JSON array; the event is still
                    // posted, so history still reloads.
                    JSONArray data = null;

                    try {
                        data = new JSONArray(result);
                    } catch (JSONException e) {

                    }

                    // 更新显示界面
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setType("update_hot_search_index_list");
                    messageEvent.setData(data);
                    EventBus.getDefault().post(messageEvent);



                } catch (Exception e) {
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setType("update_hot_search_index_list");
                    messageEvent.setData(null);
                    EventBus.getDefault().post(messageEvent);
                }
            }
        });


    }


    @Override
    public void eventProcess(MessageEvent messageEvent) {

        // History is read from storage again, and the list is refilled in place so that the
        // adapter built from it sees the change.
        if (messageEvent.getType().equals("update_search_history")) {



            List<JSONObject> historyList = SearchHistoryUtil.getList(getActivity(), 0);

            historySearch.clear();

            for (JSONObject item : historyList) {
                historySearch.add(item);
            }

            ((SearchHistoryAdapter) searchHistoryGridView.getAdapter()).notifyDataSetChanged();

        } else if (messageEvent.getType().equals("update_hot_search_index_list")) {


            Object data = messageEvent.getData();


            // A null payload keeps the current hot keywords; array elements that getString rejects
            // are skipped.
            if (data != null) {
                hotSearch.clear();
                JSONArray list = (JSONArray) data;

                for (int i = 0; i < list.length(); i++) {
                    try {
                        hotSearch.add(list.getString(i));
                    } catch (Exception e) {

                    }
                }

                ((HotSearchAdapter)hotSearchGridView.getAdapter()).notifyDataSetChanged();
            }


            // History reloads on every hot-list event, so the history grid fills on first load
            // even without an update_search_history event.
            historySearch.clear();
            List<JSONObject> historyList = SearchHistoryUtil.getList(getActivity(), 0);
            for (JSONObject item : historyList) {
                historySearch.add(item);
            }

            ((SearchHistoryAdapter)searchHistoryGridView.getAdapter()).notifyDataSetChanged();

        }

    }

}
