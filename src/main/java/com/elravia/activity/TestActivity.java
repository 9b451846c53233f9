/*
 * Builds a three-tab screen: a fixed TabLayout labelled from menuList is tied to a ViewPager whose
 * adapter holds three QukuDjChildFragment pages, one per label. Each page gets the same "id" and
 * "class" arguments and differs only in its "type" value, 0 to 2, which follows the tab order.
 */
package com.elravia.activity;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.elravia.R;
import com.elravia.adapter.QukuFragmentPagerAdapter;
import com.elravia.fragment.quku.QukuDjChildFragment;
import com.elravia.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends AppCompatActivity {

    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Tab labels. The array's length also sets the pager's offscreen limit, and the fragments
     * below are added in the same order, so label i pairs with page i.
     */
    private String[] menuList = {"最新", "推荐", "排行"};
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTranslucentStatus(this);
        setContentView(R.layout.quku_dj_fragment);

        tabLayout = (TabLayout) findViewById(R.id.dj_detail_tab);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // A transparent ripple colour hides the touch ripple on tabs, and zero elevation removes
        // the tab bar's shadow.
        tabLayout.setTabRippleColor(ColorStateList.valueOf(Color.TRANSPARENT));
        ViewCompat.setElevation(tabLayout, 0);

        for (int i = 0; i < menuList.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(menuList[i]));
        }

        viewPager = (ViewPager) findViewById(R.id.dj_detail_viewpager);
        // A limit equal to the tab count (3) keeps every page's fragment alive instead of
        // recreating it when the user swipes two pages away.
        viewPager.setOffscreenPageLimit(menuList.length);

        // Linking happens before the adapter is set. Once the adapter arrives, TabLayout
        // repopulates its tabs from the adapter's page titles, so the labels shown then come from
        // the adapter rather than from the tabs added above.
        tabLayout.setupWithViewPager(viewPager);

        // 最新fragment
        Bundle zuixinBundle = new Bundle();
        zuixinBundle.putString("id", "899825");
        zuixinBundle.putInt("type", 0);
        zuixinBundle.putString("class", "user");
        fragmentList.add(QukuDjChildFragment.newInstance(QukuDjChildFragment.class, R.layout.quku_dj_child_fragment, zuixinBundle));
        // 推荐fragment
        Bundle tuijianBundle = new Bundle();
        tuijianBundle.putString("id", "899825");
        tuijianBundle.putInt("type", 1);
        tuijianBundle.putString("class", "user");
        fragmentList.add(QukuDjChildFragment.newInstance(QukuDjChildFragment.class, R.layout.quku_dj_child_fragment, tuijianBundle));
        // 排行fragment
        Bundle paihangBundle = new Bundle();
        paihangBundle.putString("id", "899825");
        paihangBundle.putInt("type", 2);
        paihangBundle.putString("class", "user");
        fragmentList.add(QukuDjChildFragment.newInstance(QukuDjChildFragment.class, R.layout.quku_dj_child_fragment, paihangBundle));

        // 绑定适配器
        viewPager.setAdapter(new QukuFragmentPagerAdapter(getSupportFragmentManager(), fragmentList, menuList));

    }


}
