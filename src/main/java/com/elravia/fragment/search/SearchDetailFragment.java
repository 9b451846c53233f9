/*
 * Runs a keyword search and shows either a search page of hot and recent keywords or a grid of
 * results. onLoadPage waits 500 ms, then initPage chooses a path from the "keyword" argument: with
 * a keyword it calls initSearchResult directly, and without one it opens the keyboard and calls
 * initSearchMain. initSearchResult records the keyword in history and requests results. It reports
 * start, failure or success through sendMessage to messageHandler, which toggles the status,
 * search-page and result layouts via switchStatus and fills the grid in searchSuccess. Hot
 * keywords come back as an EventBus event handled in eventProcess, which also reloads the stored
 * history.
 */
package com.elravia.fragment.search;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.elravia.adapter.HotSearchAdapter;
import com.elravia.adapter.SearchHistoryAdapter;
import com.elravia.adapter.WuquAdapter;
import com.elravia.component.AutoHeightGridView;
import com.elravia.fragment.BaseFragment;
import com.elravia.util.HttpRequest;
import com.elravia.util.SearchHistoryUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDetailFragment extends BaseFragment{

    private ImageView doSearch;
    private EditText searchText;

    // 状态管理
    protected LinearLayout errorLayout;
    protected ProgressBar statusLoading;
    protected ImageView statusPhoto;
    protected TextView statusText;

    private LinearLayout searchResult;// 搜索结果列表

    private LinearLayout searchPage;// 搜索列表

    private AutoHeightGridView hotSearchGridView;// 热门搜索列表
    private GridView searchHistoryGridView;// 历史搜索列表

    private TextView searchTitle;//搜索结果提示栏
    private GridView searchResultGridView;//搜索结果列表

    /**
     * These are the backing lists for the hot, history and result grids; the code refreshes them
     * by clearing and refilling these same objects and then notifying the adapter built from them.
     */
    private List<String> hotSearch = new ArrayList<>();
    private List<JSONObject> historySearch = new ArrayList<>();
    private List<JSONObject> searchResultList = new ArrayList<>();

    @Override
    public void onCreatedView(View view) {
        // The inflated root must be a LinearLayout, and its first child is mainLayout.
        LinearLayout rootLayout = (LinearLayout) (view);

        // Views are found by child index, so the layout order is a contract: mainLayout holds the top
        // bar, status layout, result layout and search page at 0 to 3. Reordering the XML breaks
        // these casts.
        LinearLayout mainLayout = (LinearLayout) (rootLayout.getChildAt(0));

        LinearLayout topBar = (LinearLayout) mainLayout.getChildAt(0);

        // Inside the top bar, the input row keeps the text field at index 1 and the search icon at
        // index 2.
        LinearLayout searchInputLayout = (LinearLayout) topBar.getChildAt(0);

        searchText = (EditText) searchInputLayout.getChildAt(1);
        doSearch = (ImageView) searchInputLayout.getChildAt(2);

        searchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the down half of an Enter press triggers a search, so one key press
                // searches once; returning false lets the key event continue to the field's
                // default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    final String keyword = searchText.getText().toString();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                    ((LinearLayout)searchText.getParent()).requestFocus();
                    // The search runs 200 ms later, after the keyboard hide request and the focus
                    // move to the parent layout; the keyword is read before the delay, so edits
                    // made in between do not change it.
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            initSearchResult(keyword);
                        }
                    }, 200);
                }
                return false;
            }
        });

        // Whenever the field loses focus, the keyboard is hidden.
        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                }
            }
        });

        // The search icon repeats the Enter path: hide the keyboard, move focus, then search after
        // 200 ms.
        doSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String keyword = searchText.getText().toString();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                ((LinearLayout)searchText.getParent()).requestFocus();
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        initSearchResult(keyword);
                    }
                }, 200);
            }
        });

        // The status layout holds the spinner, image and text at indices 0 to 2, which
        // switchStatus toggles.
        errorLayout = (LinearLayout) (mainLayout.getChildAt(1));
        statusLoading = (ProgressBar) (errorLayout.getChildAt(0));
        statusPhoto = (ImageView) (errorLayout.getChildAt(1));
        statusText = (TextView) (errorLayout.getChildAt(2));

        searchResult = (LinearLayout) mainLayout.getChildAt(2);
        searchTitle = (TextView) searchResult.getChildAt(0);

        // Index 1 of the result layout is skipped; the grid sits at index 2.
        searchResultGridView = (GridView)searchResult.getChildAt(2);

        // The adapter is bound to searchResultList once here; searchSuccess refills that same list
        // and notifies this adapter.
        searchResultGridView.setAdapter(new WuquAdapter(getActivity(), searchResultList, R.layout.common_wuqu_list_item));

        searchResultGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes searchResultList, so the whole result list becomes
                // the play list and playback starts at that entry; the host activity must be a
                // MainActivity for the cast to succeed.
                MainActivity activity = (MainActivity) getActivity();
                activity.setPlayList(searchResultList);
                activity.play(position);
            }
        });

        searchPage = (LinearLayout) mainLayout.getChildAt(3);

        LinearLayout hotSearchLayout = (LinearLayout) searchPage.getChildAt(0);
        // Hot keywords sit at index 2 of their section and history at index 2 of its section; the
        // history header holds the clear button at index 1.
        hotSearchGridView = (AutoHeightGridView) hotSearchLayout.getChildAt(2);


        LinearLayout historySearchLayout = (LinearLayout) searchPage.getChildAt(1);

        LinearLayout historySearchHeader = (LinearLayout) historySearchLayout.getChildAt(0);


        searchHistoryGridView = (GridView) historySearchLayout.getChildAt(2);

        TextView btnClearHistory = (TextView) historySearchHeader.getChildAt(1);

        btnClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored history is cleared, then the in-memory list. The adapter is null if
                // initSearchMain never ran, as when the fragment opened with a keyword, hence the
                // check. The update_search_history event lets SearchFragment reload its own
                // history grid.
                SearchHistoryUtil.clear(getActivity());
                historySearch.clear();
                SearchHistoryAdapter historyAdapter = (SearchHistoryAdapter)searchHistoryGridView.getAdapter();

                if (historyAdapter != null) {
                    historyAdapter.notifyDataSetChanged();
                }

                MessageEvent messageEvent = new MessageEvent();
                messageEvent.setType("update_search_history");
                EventBus.getDefault().post(messageEvent);
            }
        });

        // Unlike the other views, the back button is found by id, so it does not depend on child
        // order.
        ImageView btnBack = (ImageView)view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

                ((MainActivity)getActivity()).backPage();
            }
        });
    }

    @Override
    protected void onLoadPage() {
        // Page setup is deferred 500 ms on a new Handler, so initPage runs after onLoadPage has
        // returned.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                initPage();
            }
        }, 500);

    }

    private void initPage() {

        // A "keyword" argument, as SearchFragment passes, opens the result view directly; without
        // it the fragment shows the search page.
        final String keyword = this.getArguments().getString("keyword");

        if (keyword != null) {// 搜索结果
            initSearchResult(keyword);
        } else { // 初始搜索页
            // Any exception while focusing, opening the keyboard or building the search page is
            // swallowed, and the page is left as it is.
            try {
                searchText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
                initSearchMain();
            } catch (Exception e) {

            }

        }

    }

    private void initSearchResult(String keyword) {


        // An empty keyword is not stored in history, but the search below still runs with it.
        if (keyword.length() != 0) {
            JSONObject history = new JSONObject();
            try {
                history.put("keyword", keyword);
            } catch (Exception e) {

            }
            // The history entry is a JSON object with a single "keyword" field; the event asks
            // SearchFragment to reload its history grid.
            SearchHistoryUtil.add(getActivity(), history);
            MessageEvent messageEvent = new MessageEvent();
            messageEvent.setType("update_search_history");
            EventBus.getDefault().post(messageEvent);
        }

        // Failures to hide the keyboard, for example when getActivity returns null, are ignored
        // and the search continues.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        } catch (Exception e) {

        }

        searchTitle.setText("搜索到与 【"+keyword+"】 相关的舞曲");

        //--------------------------------------------------------
        // 网络请求
        //--------------------------------------------------------
        sendMessage(PageState.NETWORK_START, null);

        // 关键词需编码后再拼入查询参数
        String encodedKeyword = keyword;
        try {
            // The keyword is URL-encoded as UTF-8 so it fits in a query value: "rock & roll"
            // becomes "rock+%26+roll". UTF-8 is a standard Java charset, so the fallback to the
            // raw keyword is not reached.
            encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }

        // 开启分线程，发起网络请求
        String target = "http://app.dance-site.example/ajax.php?a=search&txt="+encodedKeyword+"&datatype=json";

        // Both callbacks only post to messageHandler via sendMessage; the view changes happen in
        // handleMessage.
        HttpRequest.get(getActivity(), target, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                sendMessage(PageState.NETWORK_FAILD, e);


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full and the response closed before parsing.
                String result = response.body().string();
                response.close();

                // A body that is not a JSON array leaves data null; NETWORK_SUCCESS is still sent,
                // and searchSuccess then shows the no-data state.
                JSONArray data = null;
                try {
                    data = new JSONArray(result);

                    sendMessage(PageState.NETWORK_SUCCESS, data);

                } catch (Exception e) {

                    sendMessage(PageState.NETWORK_SUCCESS, data);
                }


            }
        });


    }

    /**
     * Binds the hot and history grids, requests the hot keyword list and shows the search page.
     * The history grid is filled only when "update_hot_search_list" arrives.
     */
    private void initSearchMain() {
        // Adapters are set before the hot-keyword request starts, so eventProcess finds them when
        // the reply arrives. Tapping a hot keyword searches for it in place.
        hotSearchGridView.setAdapter(new HotSearchAdapter(getActivity(), hotSearch, R.layout.common_hot_search_list_item));
        hotSearchGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                initSearchResult(hotSearch.get(position));
            }
        });

        searchHistoryGridView.setAdapter(new SearchHistoryAdapter(getActivity(), historySearch, R.layout.common_search_history_list_item));
        searchHistoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // History entries store their text under "keyword"; an entry without it
                    // throws, and the tap is ignored.
                    initSearchResult(historySearch.get(position).getString("keyword"));


                } catch (Exception e) {

                }
            }
        });

        // 热门搜索数据
        String target = "http://app.dance-site.example/ajax.php?a=keywords&datatype=json&_t="+Math.random();

        // The URL ends in a random _t value, so each request URL differs and a cached reply is not
        // reused. Every outcome posts update_hot_search_list: a failure without data, and an
        // unparsable body or a read error with null data, so eventProcess still reloads history
        // when the hot list is unchanged.
        HttpRequest.get(getActivity(), target, new Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                MessageEvent messageEvent = new MessageEvent();
                messageEvent.setType("update_hot_search_list");
                EventBus.getDefault().post(messageEvent);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    String result = response.body().string();
                    response.close();
                    JSONArray data = null;

                    try {
                        data = new JSONArray(result);
                    } catch (JSONException e) {

                    }

                    // 更新显示界面
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setType("update_hot_search_list");
                    messageEvent.setData(data);
                    EventBus.getDefault().post(messageEvent);



                } catch (Exception e) {
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setType("update_hot_search_list");
                    messageEvent.setData(null);
                    EventBus.getDefault().post(messageEvent);
                }
            }
        });



        // The search page replaces both the status layout and the result layout.
        errorLayout.setVisibility(View.GONE);
        searchPage.setVisibility(View.VISIBLE);
        searchResult.setVisibility(View.GONE);
    }

    // 加载状态管理, 注意:消息的实现.
    protected Handler messageHandler = new Handler() {
        // messageHandler is created without a Looper argument, so it uses the looper of the thread
        // that builds the fragment; messages from the HTTP callbacks are processed there.
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // The state travels in the Bundle under "type"; the payload, if any, travels in
            // msg.obj.
            PageState pageState = (PageState) data.getSerializable("type");

            switch (pageState) {
                case NETWORK_START:
                    switchStatus(1);

                    searchPage.setVisibility(View.GONE);
                    searchResult.setVisibility(View.GONE);

                    break;
                case NETWORK_SUCCESS:

                    // Status 3 shows the result layout first, and searchSuccess then switches to
                    // status 4 when the payload is null, as after a parse failure. An empty array
                    // keeps status 3 with an empty grid.
                    switchStatus(3);
                    errorLayout.setVisibility(View.GONE);
                    searchPage.setVisibility(View.GONE);
                    searchSuccess(msg.obj);

                    break;
                case NETWORK_FAILD:
                    switchStatus(2);
                    searchPage.setVisibility(View.GONE);
                    searchResult.setVisibility(View.GONE);

                    break;
            }
        }
    };

    // 用于向Handler发送消息
    protected void sendMessage(final PageState pageState, Object data) {
        // Each call builds a new Message with the state serialized in its data Bundle and the
        // payload in obj, the two fields that handleMessage reads.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", pageState);
        msg.obj = data;
        msg.setData(bundle);

        messageHandler.sendMessage(msg);
    }

    // 加载状态管理
    protected void switchStatus(Integer status) {
        // Codes: 1 loading, 2 network failure, 3 results, 4 no data; any other value changes
        // nothing. status is unboxed, so null throws.
        if (status == 1) { // start, 加载状态...
            errorLayout.setVisibility(View.VISIBLE);
            statusLoading.setVisibility(View.VISIBLE);
            statusPhoto.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("正在努力加载中...");
            searchResult.setVisibility(View.GONE);
        } else if (status == 2) { // faild, 网络错误...
            errorLayout.setVisibility(View.VISIBLE);
            statusLoading.setVisibility(View.GONE);
            statusPhoto.setVisibility(View.VISIBLE);
            // Glide loads the image only while an activity is attached; with a null activity the
            // image is skipped, but the other views still update.
            Activity activity = getActivity();
            if (null != activity) {
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(activity).load(R.drawable.load_error).apply(options).into(statusPhoto);
            }
            statusText.setVisibility(View.GONE);
            statusText.setText("网络不给力, 加载失败!");
            searchResult.setVisibility(View.GONE);
        } else if (status == 3) { // success, 加载成功啦！！
            errorLayout.setVisibility(View.GONE);
            searchResult.setVisibility(View.VISIBLE);
        } else if (status == 4) { // nodata, 没有数据
            errorLayout.setVisibility(View.VISIBLE);
            statusLoading.setVisibility(View.GONE);
            statusPhoto.setVisibility(View.VISIBLE);
            Activity activity = getActivity();
            if (null != activity) {
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(activity).load(R.drawable.load_nodata).apply(options).into(statusPhoto);
            }
            statusText.setVisibility(View.GONE);

            searchResult.setVisibility(View.GONE);
        }
    }

    /**
     * The result list is replaced with the array's objects, in order, and the grid adapter is
     * notified; a null payload shows the no-data state instead.
     */
    private void searchSuccess(Object responseData) {
        if (responseData != null) {
            JSONArray data = (JSONArray)responseData;
            try {
                searchResultList.clear();
                for(int i = 0; i < data.length(); i++) {
                    searchResultList.add(data.getJSONObject(i));
                }

                // The cast holds because onCreatedView binds a WuquAdapter to this grid.
                WuquAdapter wuquAdapter = (WuquAdapter)searchResultGridView.getAdapter();

                wuquAdapter.notifyDataSetChanged();

            } catch (JSONException e) {

            }


        } else {
            switchStatus(4);
        }

    }

    @Override
    public void eventProcess(MessageEvent messageEvent) {
        // Only update_hot_search_list is handled here; update_search_history, which this class
        // posts, is handled by SearchFragment.
        if (messageEvent.getType().equals("update_hot_search_list")) {


            Object data = messageEvent.getData();


            // A null payload, from a failed or unparsable request, keeps the current hot keywords;
            // array elements that getString rejects are skipped.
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


            // History is reloaded from storage regardless of the hot-keyword outcome.
            historySearch.clear();
            List<JSONObject> historyList = SearchHistoryUtil.getList(getActivity(), 0);
            for (JSONObject item : historyList) {
                historySearch.add(item);
            }

            ((SearchHistoryAdapter)searchHistoryGridView.getAdapter()).notifyDataSetChanged();

        }

    }

}
