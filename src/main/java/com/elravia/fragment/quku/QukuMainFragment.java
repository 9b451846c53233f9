/*
 * Hosts a tab bar over a ViewPager of four child fragments. onCreatedView sets up the tabs and the
 * pager; onLoadPage builds the pages, gives QukuJingXuanFragment this pager so its buttons can
 * switch tabs, and attaches the adapter.
 */
package com.elravia.fragment.quku;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elravia.R;
import com.elravia.adapter.QukuFragmentPagerAdapter;
import com.elravia.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class QukuMainFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private List<Fragment> fragmentList = new ArrayList<>();

    private String[] menuList = {"精选", "分类", "排行榜", "专辑"};

    @Override
    public void onCreatedView(View rootView) {
        tabLayout = (TabLayout) rootView.findViewById(R.id.quku_tab);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabRippleColor(ColorStateList.valueOf(Color.TRANSPARENT));

        ViewCompat.setElevation(tabLayout, 0);
        for (int i = 0; i < menuList.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(menuList[i]));
        }
        viewPager = (ViewPager) rootView.findViewById(R.id.quku_pager);
        // A limit of 4 is more than the three pages beside the current one, so all four child
        // fragments stay alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(menuList.length);

        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onLoadPage() {
        Fragment frg = null;

        //精选
        frg = BaseFragment.newInstance(QukuJingXuanFragment.class, R.layout.quku_jingxuan_fragment, new Bundle());
        ((QukuJingXuanFragment) frg).viewPager = viewPager;
        // The pager is handed to this page before the adapter is set, so its buttons can jump to
        // index 3.
        fragmentList.add(frg);

        //分类
        frg = BaseFragment.newInstance(QukuFenLeiFragment.class, R.layout.quku_fenlei_fragment, new Bundle());
        fragmentList.add(frg);

        //排行榜
        frg = BaseFragment.newInstance(QukuPaiHangBangFragment.class, R.layout.quku_paihangbang_fragment, new Bundle());
        fragmentList.add(frg);

        //专辑
        frg = BaseFragment.newInstance(QukuZhuanjiFragment.class, R.layout.quku_zhuanji_fragment, new Bundle());
        fragmentList.add(frg);

        // fragmentList and menuList go in together, so their orders must match; index 3 holds
        // QukuZhuanjiFragment, the page QukuJingXuanFragment jumps to. The child fragment manager
        // is used because these pages live inside this fragment.
        QukuFragmentPagerAdapter adapter = new QukuFragmentPagerAdapter(getChildFragmentManager(), fragmentList, menuList);
        viewPager.setAdapter(adapter);
    }
}
