/*
 * Hosts the app's main screen: a tab bar above a swipeable pager of three child pages, plus a
 * search bar that opens the search detail screen. onCreatedView lays out the tab bar and pager,
 * then calls initContent, which builds the child fragments, gives them to the pager through
 * PageFragmentPagerAdapter and opens the second tab. The adapter takes its pages from the
 * tabFragments list it is given and its titles from the outer tabIndicators field, so the two
 * lists must match index for index.
 */
package com.elravia.fragment.main;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravia.R;
import com.elravia.activity.MainActivity;
import com.elravia.fragment.BaseFragment;
import com.elravia.fragment.my.MyFragment;
import com.elravia.fragment.quku.QukuMainFragment;
import com.elravia.fragment.search.SearchDetailFragment;
import com.elravia.fragment.search.SearchFragment;
import com.elravia.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment {

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private List<Fragment> tabFragments;

    private List<String> tabIndicators;

    /**
     * Fragment re-creation by the framework needs a public no-argument constructor.
     */
    public MainFragment() {

    }

    @Override
    public void onCreatedView(View mainView) {
        tabLayout = mainView.findViewById(R.id.main_tab);
        Log.i("", "状态栏高度: " + StatusBarUtils.getStatusBarHeight(getContext()));

        // 动态调整bar高度,避免和状态栏重叠
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        // The top margin equals the status bar height, which pushes the tab bar down below the
        // status bar; the cast needs the tab bar's parent to be a LinearLayout.
        layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(getContext());
        tabLayout.setLayoutParams(layoutParams);

        // With a limit of 3 and only three tabs, every tab page stays alive once created, so
        // switching tabs never rebuilds a page.
        viewPager = mainView.findViewById(R.id.main_pager);

        // 缓存
        viewPager.setOffscreenPageLimit(3);

        // 宽度自适应填充
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabRippleColor(ColorStateList.valueOf(Color.TRANSPARENT));

        // 不显示阴影
        ViewCompat.setElevation(tabLayout, 0);

        // Linking before the adapter exists is fine: the tabs are filled from the adapter's page
        // titles once initContent sets it.
        tabLayout.setupWithViewPager(viewPager);

        TextView searchBar = mainView.findViewById(R.id.search_bar);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs the host activity to be MainActivity, whose pushFragment opens
                // the search detail page on top of this one.
                MainActivity mainActivity = (MainActivity) getActivity();
                Bundle bundle = new Bundle();
                mainActivity.pushFragment(MainFragment.this, BaseFragment.newInstance(
                        SearchDetailFragment.class,
                        R.layout.search_detail_fragment,
                        bundle));
            }
        });


        initContent();
    }

    /**
     * Builds the tab pages from two lists that pair by index: label i is the title of the page
     * built from name i.
     */
    private void initContent() {

        // tab标题设置
        List<String> tabLabels = new ArrayList();
        tabLabels.add("我的");
        tabLabels.add("舞曲库");
        tabLabels.add("搜索");

        // tab对应的页面
        List<String> tabFragmentNames = new ArrayList();
        tabFragmentNames.add("MyFragment");
        tabFragmentNames.add("QukuMainFragment");
        tabFragmentNames.add("SearchFragment");

        tabFragments = new ArrayList();
        tabIndicators = new ArrayList();
        // A name with no matching branch adds its label but no fragment, which would shift every
        // later title against its page.
        for (int i = 0; i < tabLabels.size(); i++) {
            tabIndicators.add(tabLabels.get(i));
            Fragment fragment = null;

            if (tabFragmentNames.get(i).equals("MyFragment")) {
                fragment = MyFragment.newInstance(
                        MyFragment.class,
                        R.layout.my_fragment,
                        new Bundle());
            } else if (tabFragmentNames.get(i).equals("QukuMainFragment")) {
                fragment = QukuMainFragment.newInstance(
                        QukuMainFragment.class,
                        R.layout.quku_main_fragment,
                        new Bundle());
            } else if (tabFragmentNames.get(i).equals("SearchFragment")) {
                fragment = SearchFragment.newInstance(
                        SearchFragment.class,
                        R.layout.search_fragment,
                        new Bundle());
            }

            if (fragment != null) {
                tabFragments.add(fragment);
            }
        }

        viewPager.setAdapter(new PageFragmentPagerAdapter(
                getChildFragmentManager(), tabFragments));
        // Index 1 opens the second tab first, not the leftmost one.
        viewPager.setCurrentItem(1);
    }

    /**
     * Inner, non-static class, so getPageTitle can read the outer fragment's tabIndicators.
     */
    public class PageFragmentPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList;

        public PageFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            fragmentList = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance for a position; FragmentPagerAdapter calls this only
            // when the child fragment manager holds no fragment for that position yet.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabIndicators.get(position);
        }
    }
}
