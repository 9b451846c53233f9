/*
 * Builds a two-page download screen in which a segmented tab bar and a ViewPager are kept in step,
 * and swiping or tapping either one moves the other. onCreatedView wires the views and buttons,
 * and onLoadPage fills fragmentList and attaches the pager adapter, so onLoadPage relies on
 * viewPager already being set. The close button calls back(), and the history button pushes a
 * separate history fragment through MainActivity.
 */
package com.elravia.fragment.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.elravia.R;
import com.elravia.activity.MainActivity;
import com.elravia.adapter.QukuFragmentPagerAdapter;
import com.elravia.fragment.NeedLoginFragment;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

public class MyIDownloadManagerFragment extends NeedLoginFragment {
    
    private SegmentTabLayout tabLayout;
    /**
     * Filled by onLoadPage in the same order as menuList, so tab i and page i refer to the same
     * screen.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private ViewPager viewPager;
    
    /**
     * Serves as the tab labels and as the pager's page titles; its length of 2 also sets the
     * offscreen page limit.
     */
    private String[] menuList = {"正在下载", "下载记录"};
    
    @Override
    public void onCreatedView(View view) {
        tabLayout = (SegmentTabLayout) view.findViewById(R.id.download_main_tab);
        ViewCompat.setElevation(tabLayout, 0);
        viewPager = (ViewPager) view.findViewById(R.id.download_main_viewpager);
        // A limit of 2 means both pages stay alive, so each page keeps its state when the user
        // switches between them.
        viewPager.setOffscreenPageLimit(menuList.length);
        tabLayout.setTabData(menuList);
        // 点击事件
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {

            @Override
            public void onTabSelect(int position) {
                // 让viewpage跳转到当前的对象
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // viewpage事件
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the tab highlight so it matches the page now shown.
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        
        // 关闭按钮
        ImageButton closeButton = (ImageButton) view.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back();
            }
        });
        
        // 下载历史
        ImageButton downloadHistoryBtn = (ImageButton) view.findViewById(R.id.btn_download_history);
        downloadHistoryBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Casting assumes the host activity is MainActivity, which owns the fragment back
                // stack used by pushFragment.
                MainActivity mainActivity = (MainActivity) getActivity();
                Bundle args = new Bundle();
                // Pushes a new history fragment with an empty Bundle on top of this one, separate
                // from the history page inside the pager.
                mainActivity.pushFragment(
                        MyIDownloadManagerFragment.this,
                        MyIDownloadHistoryFragment.newInstance(
                                MyIDownloadHistoryFragment.class,
                                R.layout.my_download_history_fragment, args
                        )
                );
            }
        });
    }
    
    @Override
    public void onLoadPage() {
        // 正在下载 
        MyIDownloadTaskFragment downloadTaskFragment = (MyIDownloadTaskFragment) MyIDownloadTaskFragment
                .newInstance(MyIDownloadTaskFragment.class, R.layout.my_download_task_fragment, new Bundle());
        fragmentList.add(downloadTaskFragment);
        // 下载记录
        MyIDownloadHistoryFragment downloadHistoryFragment = (MyIDownloadHistoryFragment) MyIDownloadHistoryFragment
                .newInstance(MyIDownloadHistoryFragment.class, R.layout.my_download_history_fragment, new Bundle());
        fragmentList.add(downloadHistoryFragment);
        
		// The child fragment manager makes the two pages owned by this fragment rather than by the
		// activity.
		QukuFragmentPagerAdapter mAdapter = new QukuFragmentPagerAdapter(
				getChildFragmentManager(), fragmentList, menuList);
		viewPager.setAdapter(mAdapter);
    }
    


}
