/*
 * Shows a fixed set of seven chart entries in a grid and opens the DJ track page for whichever
 * entry is tapped. onLoadPage builds the entries in memory, so no network request is made; each is
 * a map holding a name, an id from "1" to "7" and a relative pic path. One list both feeds the
 * PaihangbangAdapter and is read by the click listener, so a grid position picks its entry
 * straight from that list. The whole build sits between a PAGE_START and a PAGE_COMPLATE message.
 */
package com.elravia.fragment.quku;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.elravia.R;
import com.elravia.activity.MainActivity;
import com.elravia.adapter.PaihangbangAdapter;
import com.elravia.component.AutoHeightGridView;
import com.elravia.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QukuPaiHangBangFragment extends QukuRefreshFragment {
    @Override
    public void onLoadPage() {
        sendMessage(BaseFragment.PageState.PAGE_START);
        // Final so the anonymous click listener below can capture it and map a tapped position
        // back to its entry.
        final List<Map<String, String>> dataSource = new ArrayList<Map<String, String>>();
        // The variable is reused, but a fresh HashMap is created for every entry so each element
        // of the list stays a separate object.
        Map<String, String > itemData = new HashMap<String, String>();
        itemData.put("name", "热门舞曲 TOP500");
        itemData.put("id", "1");
        itemData.put("pic", "app/img/top1.jpg");
        dataSource.add(itemData);

        itemData = new HashMap<String, String>();
        itemData.put("name", "最新舞曲 TOP100");
        itemData.put("id", "2");
        itemData.put("pic", "app/img/top2.jpg");
        dataSource.add(itemData);

        itemData = new HashMap<String, String>();
        itemData.put("name", "舞曲下载榜");
        itemData.put("id", "3");
        itemData.put("pic", "app/img/top3.jpg");
        dataSource.add(itemData);

        itemData = new HashMap<String, String>();
        itemData.put("name", "舞曲收藏榜");
        itemData.put("id", "4");
        itemData.put("pic", "app/img/top4.jpg");
        dataSource.add(itemData);

        itemData = new HashMap<String, String>();
        itemData.put("name", "舞曲好评榜");
        itemData.put("id", "5");
        itemData.put("pic", "app/img/top5.jpg");
        dataSource.add(itemData);

        itemData = new HashMap<String, String>();
        itemData.put("name", "舞曲总排行榜");
        itemData.put("id", "6");
        itemData.put("pic", "app/img/top6.jpg");
        dataSource.add(itemData);

        itemData = new HashMap<String, String>();
        itemData.put("name", "年度人气舞曲榜");
        itemData.put("id", "7");
        itemData.put("pic", "app/img/top7.jpg");
        dataSource.add(itemData);

        // Looked up through the activity rather than this fragment's own view, so the grid must
        // already be attached to the activity's view hierarchy when onLoadPage runs, or setAdapter
        // below fails on null.
        AutoHeightGridView gridView = (AutoHeightGridView) this.getActivity().findViewById(R.id.paihangbang_list);

        PaihangbangAdapter adapter = new PaihangbangAdapter(this.getActivity(),dataSource,R.layout.common_paihangbang_list_item);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int index, long itemId) {
                MainActivity mainActivity = (MainActivity)QukuPaiHangBangFragment.this.getActivity();

                Fragment fragment = mainActivity.mainFragment;

                Map<String, String> item = dataSource.get(index);

                Bundle bundle = new Bundle();

                try {
                    bundle.putString("id", item.get("id"));
                    bundle.putString("name", item.get("name"));
                    bundle.putString("pic", item.get("pic"));
                    // Marks the source kind for the opened page; QukuZhuanjiChildFragment opens
                    // the same page with "zhuanji" or "user" under this key.
                    bundle.putString("class", "paihangbang");

                    mainActivity.pushFragment(fragment, BaseFragment.newInstance(QukuDjMainFragment.class, R.layout.quku_dj_fragment, bundle));
                } catch (Exception e) {

                }
            }
        });
        sendMessage(BaseFragment.PageState.PAGE_COMPLATE);
    }
}
