/*
 * Feeds a ViewPager from two parallel collections: page n shows fragmentList entry n under the
 * title menuList[n]. The page count follows fragmentList alone, so menuList needs at least as many
 * entries, or getPageTitle throws ArrayIndexOutOfBoundsException.
 */
package com.elravia.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class QukuFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragmentList;
    private String[] menuList;

    public QukuFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList,String[] menuList) {
        super(fm);
        this.fragmentList = fragmentList;
        this.menuList = menuList;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same fragment instance every time, since the list is built up front.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return menuList[position];
    }

    /**
     * Only delegates to FragmentPagerAdapter, which detaches the fragment rather than removing it,
     * so its instance stays in the manager.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
    }
}
