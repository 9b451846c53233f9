/*
 * Shows four sections (album, wuqu, DJ and liuxing) filled from one JSON index request, where the
 * wuqu and liuxing sections can each fetch another batch on their own. loadData fetches the index,
 * and networkLoadSuccess copies four named arrays into the section lists and tells their adapters
 * to redraw. refreshPartData fetches one page for a single section and hands the result, tagged
 * with the section type, to partMessageHandler, which swaps the list and restores the section's
 * visibility. Album and DJ taps push a QukuDjMainFragment; wuqu and liuxing taps give their whole
 * list to MainActivity and play the tapped index.
 */
package com.elravia.fragment.quku;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.elravia.MessageEvent;
import com.elravia.R;
import com.elravia.activity.MainActivity;
import com.elravia.adapter.AlbumAdapter;
import com.elravia.adapter.DjAdapter;
import com.elravia.adapter.WuquAdapter;
import com.elravia.component.AutoHeightGridView;
import com.elravia.fragment.BaseFragment;
import com.elravia.util.HttpRequest;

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

public class QukuJingXuanFragment extends QukuRefreshFragment {
    private AutoHeightGridView albumContainer;

    private GridView wuquContainer;
    private LinearLayout wuquLoading;
    /**
     * Batch counter for the wuqu section, kept in 0 to 4; refreshPartData advances and wraps it.
     */
    private Integer wuquPageId = 0;


    private AutoHeightGridView djContainer;

    private AutoHeightGridView liuxingContainer;
    private LinearLayout liuxingLoading;
    /**
     * Batch counter for the liuxing section, with the same range and wrapping as wuquPageId.
     */
    private Integer liuxingPageId = 0;

    /**
     * The lists are built at construction, so onCreatedView can wrap them in adapters before any
     * data arrives; every later refill happens in place.
     */
    private List<JSONObject> albumList = new ArrayList<>();
    private List<JSONObject> wuquList = new ArrayList<>();
    private List<JSONObject> djList = new ArrayList<>();
    private List<JSONObject> liuxingList = new ArrayList<>();

    /**
     * Set by QukuMainFragment to its own pager; while it is null, the two buttons that switch
     * pages do nothing.
     */
    public ViewPager viewPager;

    /**
     * Created without a Looper argument, so handleMessage runs on the thread that built the
     * fragment; refreshPartData's HTTP callbacks post here so views and lists are changed on that
     * thread. msg.what selects the section: 0 for wuqu, 1 for liuxing.
     */
    protected Handler partMessageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            GridView containerView = null;
            List<JSONObject> list = null;
            WuquAdapter adapter = null;

            LinearLayout loadingView = null;
            if (msg.what == 0) {
                loadingView = wuquLoading;
                containerView = wuquContainer;
                list = wuquList;
                // Both song grids were given a WuquAdapter in onCreatedView, so this cast holds
                // for either section.
                adapter = (WuquAdapter) wuquContainer.getAdapter();
            } else if (msg.what == 1) {
                loadingView = liuxingLoading;
                containerView = liuxingContainer;
                list = liuxingList;
                adapter = (WuquAdapter) liuxingContainer.getAdapter();
            }
            // The loading view is hidden and the grid shown before the failure check, so on failure
            // the section shows its earlier items again.
            loadingView.setVisibility(View.GONE);
            containerView.setVisibility(View.VISIBLE);

            // arg1 of -1 marks a failed request.
            if (msg.arg1 == -1) {
                return;
            }

            try {
                // On success obj is the JSONArray parsed from the batch response.
                JSONArray msgList = (JSONArray) msg.obj;
                // An empty array leaves the current items unchanged.
                if (msgList.length() == 0) {
                } else {
                    // The list is cleared only when new items arrive; for example, a five-item
                    // array replaces all old items with those five.
                    list.clear();
                    for (int i = 0; i < msgList.length(); i++) {
                        list.add(msgList.getJSONObject(i));
                    }
                    adapter.notifyDataSetChanged();

                    // The refilled grid is kept from taking focus.
                    containerView.setFocusable(false);
                    containerView.setFocusableInTouchMode(false);
                    containerView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void onCreatedView(View rootView) {
        super.onCreatedView(rootView);

        // Each grid gets its adapter once, here, over its list field; later loads only refill the
        // list and notify the adapter.
        albumContainer = (AutoHeightGridView) rootView.findViewById(R.id.jingxuan_album_list);
        albumContainer.setAdapter(new AlbumAdapter(getActivity(), this.albumList, R.layout.common_album_list_item));
        albumContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Album taps always send class zhuanji, with id, name and pic taken from the item;
                // a missing key ends the tap in the catch without navigating.
                MainActivity activity = (MainActivity) getActivity();
                Fragment topFragment = activity.mainFragment;

                Bundle params = new Bundle();
                JSONObject data = albumList.get(position);
                try {
                    params.putString("id", data.getString("id"));
                    params.putString("name", data.getString("name"));
                    params.putString("pic", data.getString("pic"));
                    params.putString("class", "zhuanji");

                    activity.pushFragment(topFragment, QukuDjMainFragment.newInstance(QukuDjMainFragment.class, R.layout.quku_dj_fragment, params));
                } catch (Exception e) {
                }
            }
        });


        wuquLoading = rootView.findViewById(R.id.wuqu_loading);
        wuquContainer = (GridView) rootView.findViewById(R.id.jingxuan_wuqu_list);
        wuquContainer.setAdapter(new WuquAdapter(getActivity(), this.wuquList, R.layout.common_wuqu_list_item));
        wuquContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole wuqu list becomes the play list, so position is an index into it.
                MainActivity activity = (MainActivity) getActivity();
                activity.setPlayList(wuquList);
                activity.play(position);
            }
        });

        djContainer = (AutoHeightGridView) rootView.findViewById(R.id.jingxuan_dj_list);
        djContainer.setAdapter(new DjAdapter(getActivity(), djList, R.layout.common_dj_list_item));
        djContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // DJ taps work like album taps but always send class user.
                MainActivity activity = (MainActivity) getActivity();
                Fragment topFragment = activity.mainFragment;

                Bundle params = new Bundle();
                JSONObject data = djList.get(position);
                try {
                    params.putString("id", data.getString("id"));
                    params.putString("name", data.getString("name"));
                    params.putString("pic", data.getString("pic"));
                    params.putString("class", "user");

                    activity.pushFragment(topFragment, newInstance(QukuDjMainFragment.class, R.layout.quku_dj_fragment, params));
                } catch (Exception e) {
                }
            }

        });

        liuxingLoading = rootView.findViewById(R.id.liuxing_loading);
        liuxingContainer = (AutoHeightGridView) rootView.findViewById(R.id.jingxuan_liuxing_list);
        liuxingContainer.setAdapter(new WuquAdapter(getActivity(), this.liuxingList, R.layout.common_wuqu_list_item));
        liuxingContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same as the wuqu tap, over the liuxing list.
                MainActivity activity = (MainActivity) getActivity();
                activity.setPlayList(liuxingList);
                activity.play(position);
            }

        });

        //点击专辑到专辑列表
        LinearLayout toAlbumList = (LinearLayout) this.rootView.findViewById(R.id.btn_to_albumlist);
        toAlbumList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves the pager to index 3, which QukuMainFragment fills with
                // QukuZhuanjiFragment, then posts a MessageEvent on the default EventBus so
                // subscribers can act on its type string.
                if (viewPager != null) {
                    viewPager.setCurrentItem(3);
                    MessageEvent m = new MessageEvent();
                    m.setType("from_index_go_albumlist");
                    EventBus.getDefault().post(m);
                }
            }
        });

        //点击DJ到DJ列表
        LinearLayout toDjList = (LinearLayout) this.rootView.findViewById(R.id.btn_more_dj);
        toDjList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the same page as the album button; only the event type differs.
                if (viewPager != null) {
                    viewPager.setCurrentItem(3);
                    MessageEvent m = new MessageEvent();
                    m.setType("from_index_go_djlist");
                    EventBus.getDefault().post(m);
                }
            }
        });

        //点击五曲换一批
        LinearLayout refreshWuqu = (LinearLayout) this.rootView.findViewById(R.id.btn_refresh_wuqu);
        refreshWuqu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 0 selects the wuqu section both in refreshPartData and in the handler.
                refreshPartData(0);
            }
        });

        //点击流行换一批
        LinearLayout refreshLiuXing = (LinearLayout) this.rootView.findViewById(R.id.btn_refresh_liuxing);
        refreshLiuXing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1 selects the liuxing section.
                refreshPartData(1);
            }
        });
    }

    //发送http请求
    @Override
    protected void onLoadPage() {
        loadData();
    }

    /**
     * Unlike in QukuFenLeiFragment, a body that is not valid JSON is sent here as NETWORK_FAILD,
     * so loadData sends only a parsed object with NETWORK_SUCCESS.
     */
    private void loadData() {
        sendMessage(PageState.NETWORK_START);
        HttpRequest.get(getActivity(), "http://app.musicbox.example/ajax.php?a=index&datatype=json", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendMessage(PageState.NETWORK_FAILD, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String msg = response.body().string();
                response.close();
                try {
                    JSONObject data = new JSONObject(msg);
                    sendMessage(PageState.NETWORK_SUCCESS, data);
                } catch (Exception e) {
                    sendMessage(PageState.NETWORK_FAILD, e);
                }
            }
        });
    }

    @Override
    protected void networkLoadSuccess(Object data) {
        // The keys i_album, i_list1, i_user and i_list2 fill the album, wuqu, DJ and liuxing lists
        // in that order. Each section has its own try, so a missing key skips only that section.
        JSONObject msg = (JSONObject) data;
        // 精辑列表
        try {
            JSONArray msgList = msg.getJSONArray("i_album");
            // If getJSONArray throws, this clear is skipped and the old items stay.
            albumList.clear();
            for (int i = 0; i < msgList.length(); i++) {
                albumList.add(msgList.getJSONObject(i));
            }

            ((AlbumAdapter) albumContainer.getAdapter()).notifyDataSetChanged();
        } catch (JSONException e) {
        }

        // 五曲列表
        try {
            JSONArray msgList = msg.getJSONArray("i_list1");
            wuquList.clear();
            for (int i = 0; i < msgList.length(); i++) {
                wuquList.add(msgList.getJSONObject(i));
            }

            ((WuquAdapter) wuquContainer.getAdapter()).notifyDataSetChanged();
        } catch (JSONException e) {
        }

        // 主播列表
        try {
            JSONArray msgList = msg.getJSONArray("i_user");
            djList.clear();
            for (int i = 0; i < msgList.length(); i++) {
                djList.add(msgList.getJSONObject(i));
            }

            ((DjAdapter) djContainer.getAdapter()).notifyDataSetChanged();
        } catch (JSONException e) {
        }

        // 最近流行列表
        try {
            JSONArray msgList = msg.getJSONArray("i_list2");
            liuxingList.clear();
            for (int i = 0; i < msgList.length(); i++) {
                liuxingList.add(msgList.getJSONObject(i));
            }

            ((WuquAdapter) liuxingContainer.getAdapter()).notifyDataSetChanged();
        } catch (JSONException e) {
        }
    }

    /**
     * type must be 0 (wuqu) or 1 (liuxing); it selects the views and counter, goes into the
     * request as the t parameter, and comes back as msg.what. The counter advances before the
     * request, so taps on a new fragment request pages 1, 2, 3, 4 and then 0: on the fifth tap
     * pageId becomes 5, exceeds 4, and both it and the field reset to 0.
     */
    private void refreshPartData(final Integer type) {
        sendMessage(BaseFragment.PageState.NETWORK_START);
        Integer pageId = -1;
        GridView containerView = null;
        LinearLayout loadingView = null;
        if (type == 0) {
            loadingView = wuquLoading;
            containerView = wuquContainer;
            pageId = wuquPageId + 1;
            wuquPageId = pageId;
            if (wuquPageId > 4) {
                pageId = 0;
                wuquPageId = 0;
            }
        } else if (type == 1) {
            loadingView = liuxingLoading;
            containerView = liuxingContainer;
            pageId = liuxingPageId + 1;
            liuxingPageId = pageId;
            if (liuxingPageId > 4) {
                pageId = 0;
                liuxingPageId = 0;
            }
        }

        String url = "http://app.musicbox.example/ajax.php?a=ilist&t=" + type + "&p=" + pageId + "&datatype=json";

        // The section's loading view is shown for the length of the request; partMessageHandler
        // hides it again on both success and failure.
        loadingView.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the grid's space while the loading view shows. The handler makes the
        // grid visible again once the request ends.
        containerView.setVisibility(View.INVISIBLE);
        HttpRequest.get(getActivity(), url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure is reported at page level and also to the handler with arg1 -1, so the
                // handler can end the section's loading state.
                sendMessage(BaseFragment.PageState.NETWORK_FAILD, e);

                Message message = new Message();
                message.obj = null;
                message.what = type;
                message.arg1 = -1;

                partMessageHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String msg = response.body().string();
                response.close();
                try {
                    // The success message leaves arg1 at 0, so the handler treats obj as data.
                    JSONArray data = new JSONArray(msg);
                    Message message = new Message();
                    message.obj = data;
                    message.what = type;
                    partMessageHandler.sendMessage(message);

                } catch (Exception e) {
                    sendMessage(BaseFragment.PageState.NETWORK_FAILD, e);
                    // obtainMessage(type, -1, 0) sets what to type and arg1 to -1, the same
                    // failure mark that onFailure uses.
                    partMessageHandler.obtainMessage(type, -1, 0).sendToTarget();
                }
            }
        });
    }


}
