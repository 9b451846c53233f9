/*
 * Hosts the album and DJ tabs: a segmented tab bar over a ViewPager of three
 * QukuZhuanjiChildFragment pages, one for each menuList title. Selecting a tab moves the pager,
 * and swiping a page moves the tab highlight, so the two stay in step. onCreatedView must run
 * before onLoadPage, which needs viewPager to attach the page adapter. eventProcess jumps to a
 * page when messages arrive from elsewhere in the app.
 */
package com.elravia.fragment.quku;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elravia.MessageEvent;
import com.elravia.R;
import com.elravia.adapter.QukuFragmentPagerAdapter;
import com.elravia.fragment.BaseFragment;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

public class QukuZhuanjiFragment extends BaseFragment {

    private SegmentTabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragmentList = new ArrayList<>();
    private String[] menuList = {"推荐","最新","认证DJ"};

    @Override
    public void onCreatedView(View view) {
        tabLayout = (SegmentTabLayout) view.findViewById(R.id.zhuanji_main_tab);
        ViewCompat.setElevation(tabLayout, 0);

        viewPager = (ViewPager) view.findViewById(R.id.zhuanji_main_viewpager);
        // A limit equal to the page count keeps all three child pages in memory rather than
        // recreating them as the user switches tabs.
        viewPager.setOffscreenPageLimit(menuList.length);

        tabLayout.setTabData(menuList);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                tabLayout.setCurrentTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onLoadPage() {

        // Pages are added in tab order with page_type 1, 0, then 2, the value the child fragment
        // treats as its DJ list, so position 2 is the DJ tab.
        Bundle bundle1 = new Bundle();
        bundle1.putInt("page_type",1);
        QukuZhuanjiChildFragment fragment1 = (QukuZhuanjiChildFragment)QukuZhuanjiChildFragment.newInstance(QukuZhuanjiChildFragment.class,R.layout.quku_zhuanji_child_fragment,bundle1);
        fragmentList.add(fragment1);

        Bundle bundle2 = new Bundle();
        bundle2.putInt("page_type",0);
        QukuZhuanjiChildFragment fragment2 = (QukuZhuanjiChildFragment)QukuZhuanjiChildFragment.newInstance(QukuZhuanjiChildFragment.class,R.layout.quku_zhuanji_child_fragment,bundle2);
        fragmentList.add(fragment2);

        Bundle bundle3 = new Bundle();
        bundle3.putInt("page_type",2);
        QukuZhuanjiChildFragment fragment3 = (QukuZhuanjiChildFragment)QukuZhuanjiChildFragment.newInstance(QukuZhuanjiChildFragment.class,R.layout.quku_zhuanji_child_fragment,bundle3);
        fragmentList.add(fragment3);


        // The child fragment manager is used because these pages live inside this fragment.
        viewPager.setAdapter(new QukuFragmentPagerAdapter(getChildFragmentManager(), fragmentList, menuList));

    }

    @Override
    public void eventProcess(MessageEvent event) {
        if (event.getType().equals("from_index_go_djlist")) {

            // Position 2 holds the page_type 2 DJ page; position 0 holds the page_type 1 album
            // page.
            viewPager.setCurrentItem(2);

        } else if (event.getType().equals("from_index_go_albumlist")) {
            viewPager.setCurrentItem(0);
        }


    }
}
