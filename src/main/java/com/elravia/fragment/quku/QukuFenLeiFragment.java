/*
 * Shows five grids of category items, all filled from one JSON index request, and opens a detail
 * page when an item is tapped. onLoadPage starts loadData, whose callback reports start, success
 * or failure through the inherited sendMessage. networkLoadSuccess expects the JSONObject that
 * loadData sends with NETWORK_SUCCESS and splits that object's class array by position into five
 * lists, one per grid. Every grid tap goes through push, which copies four fields of the tapped
 * item into a Bundle and pushes a QukuDjMainFragment onto MainActivity.
 */
package com.elravia.fragment.quku;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.elravia.R;
import com.elravia.activity.MainActivity;
import com.elravia.adapter.FenleiAdapter;
import com.elravia.component.AutoHeightGridView;
import com.elravia.util.HttpRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QukuFenLeiFragment extends QukuRefreshFragment {
    /**
     * Five grids, each paired with the list field of the same prefix and with one index of the
     * response's class array, 0 to 4 in declaration order.
     */
    private AutoHeightGridView fenleiContainer;
    private AutoHeightGridView fenggeContainer;
    private AutoHeightGridView zongheContainer;
    private AutoHeightGridView zuozheContainer;
    private AutoHeightGridView geshouContainer;

    /**
     * Each list holds the JSONObjects shown by its grid, and its click handler reads from it by
     * position, so the list must stay in step with that grid's adapter.
     */
    private List<JSONObject> fenleiList;
    private List<JSONObject> fenggeList;

    private List<JSONObject> zongheList;

    private List<JSONObject> zuozheList;

    private List<JSONObject> geshouList;

    @Override
    public void onCreatedView(View rootView) {
        super.onCreatedView(rootView);

        // The lists are created empty here, before any load, so networkLoadSuccess can clear and
        // refill them; the grids get no adapter until the first success.
        fenleiContainer = (AutoHeightGridView) rootView.findViewById(R.id.fenlei_fenlei_list);
        fenleiList = new ArrayList<>();

        fenggeContainer = (AutoHeightGridView) rootView.findViewById(R.id.fenlei_fengge_list);
        fenggeList = new ArrayList<>();

        zongheContainer = (AutoHeightGridView) rootView.findViewById(R.id.fenlei_zonghe_list);
        zongheList = new ArrayList<>();

        zuozheContainer = (AutoHeightGridView) rootView.findViewById(R.id.fenlei_zuozhe_list);
        zuozheList = new ArrayList<>();

        geshouContainer = (AutoHeightGridView) rootView.findViewById(R.id.fenlei_geshou_list);
        geshouList = new ArrayList<>();
    }

    //发送http请求
    @Override
    public void onLoadPage() {
        loadData();
    }

    /**
     * Signals NETWORK_START before the request; the callback then reports exactly one outcome
     * through sendMessage.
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
                String msg;
                try {
                    msg = response.body().string();
                    response.close();
                    // A body that is not valid JSON leaves data null but is still sent as
                    // NETWORK_SUCCESS; networkLoadSuccess checks for that null.
                    JSONObject data = null;
                    try {
                        data = new JSONObject(msg);
                    } catch (JSONException e) {
                    }
                    sendMessage(PageState.NETWORK_SUCCESS, data);

                } catch (Exception e) {
                    // Reading the body can throw, and that exception is sent with NETWORK_FAILD.
                    sendMessage(PageState.NETWORK_FAILD, e);
                }
            }
        });
    }

    @Override
    protected void networkLoadSuccess(Object data) {
        JSONObject msg = (JSONObject) data;

        // Null here means the body did not parse, so switchStatus(2) is called and the method
        // returns before any grid gets an adapter.
        if (msg == null) {
            switchStatus(2);
            return;
        }

        //按条件分类
        try {
            // Index 0 of class feeds the first grid. If class or that entry is missing, the
            // exception skips the clear and the list keeps its earlier items; a bad item partway
            // through leaves the items added before it.
            JSONArray items = msg.getJSONArray("class").getJSONObject(0).getJSONArray("list");
            fenleiList.clear();
            for (int i = 0; i < items.length(); i++) {
                fenleiList.add(items.getJSONObject(i));
            }
        } catch (JSONException e) {
        }
        // The adapter is set even when parsing failed, so the grid shows whatever the list holds;
        // a new adapter is built on every successful load.
        fenleiContainer.setAdapter(new FenleiAdapter(getActivity(), this.fenleiList, R.layout.common_dj_list_item));
        fenleiContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter was built over.
                JSONObject fenleiData = fenleiList.get(position);

                QukuFenLeiFragment.this.push(fenleiData);

            }
        });

        //根据风格分类
        try {
            // Same steps as the first section, with index 1; the remaining sections differ only in
            // index, list and grid.
            JSONArray items = msg.getJSONArray("class").getJSONObject(1).getJSONArray("list");
            fenggeList.clear();
            for (int i = 0; i < items.length(); i++) {
                fenggeList.add(items.getJSONObject(i));
            }
        } catch (JSONException e) {
        }
        fenggeContainer.setAdapter(new FenleiAdapter(getActivity(), this.fenggeList, R.layout.common_dj_list_item));
        fenggeContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject fenleiData = fenggeList.get(position);
                QukuFenLeiFragment.this.push(fenleiData);
            }
        });

        //根据综合分类
        try {
            JSONArray items = msg.getJSONArray("class").getJSONObject(2).getJSONArray("list");
            zongheList.clear();
            for (int i = 0; i < items.length(); i++) {
                zongheList.add(items.getJSONObject(i));
            }
        } catch (JSONException e) {
        }
        zongheContainer.setAdapter(new FenleiAdapter(getActivity(), this.zongheList, R.layout.common_dj_list_item));
        zongheContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject fenleiData = zongheList.get(position);
                QukuFenLeiFragment.this.push(fenleiData);
            }
        });

        //根据作者分类
        try {
            JSONArray items = msg.getJSONArray("class").getJSONObject(3).getJSONArray("list");
            zuozheList.clear();
            for (int i = 0; i < items.length(); i++) {
                zuozheList.add(items.getJSONObject(i));
            }
        } catch (JSONException e) {
        }
        zuozheContainer.setAdapter(new FenleiAdapter(getActivity(), this.zuozheList, R.layout.common_dj_list_item));
        zuozheContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject fenleiData = zuozheList.get(position);
                QukuFenLeiFragment.this.push(fenleiData);
            }
        });

        //根据歌手分类
        try {
            JSONArray items = msg.getJSONArray("class").getJSONObject(4).getJSONArray("list");
            geshouList.clear();
            for (int i = 0; i < items.length(); i++) {
                geshouList.add(items.getJSONObject(i));
            }
        } catch (JSONException e) {
        }
        geshouContainer.setAdapter(new FenleiAdapter(getActivity(), this.geshouList, R.layout.common_dj_list_item));
        geshouContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject fenleiData = geshouList.get(position);
                QukuFenLeiFragment.this.push(fenleiData);
            }
        });
    }

    /**
     * Needs the host activity to be MainActivity and the item to hold id, name, pic and type
     * strings; the type value is stored under the class key. If any getString throws, the catch
     * ends the method before pushFragment, so nothing opens. The new page is pushed over
     * activity.mainFragment.
     */
    private void push(JSONObject data) {
        MainActivity activity = (MainActivity) getActivity();
        Fragment topFragment = activity.mainFragment;

        Bundle params = new Bundle();
        try {
            params.putString("id", data.getString("id"));
            params.putString("name", data.getString("name"));
            params.putString("pic", data.getString("pic"));
            params.putString("class", data.getString("type"));

            activity.pushFragment(topFragment, QukuDjMainFragment.newInstance(QukuDjMainFragment.class, R.layout.quku_dj_fragment, params));
        } catch (Exception e) {
        }
    }
}
