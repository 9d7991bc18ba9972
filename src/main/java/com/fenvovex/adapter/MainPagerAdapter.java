/*
 * Supplies the two pages of a ViewPager: position 0 builds a FragmentLocal and position 1 builds a
 * FragmentTopHits, each with a fixed tab title.
 */
package com.fenvovex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenvovex.fragment.FragmentLocal;
import com.fenvovex.fragment.FragmentTopHits;

public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 return null; getCount keeps the pager from asking for them.
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = FragmentLocal.newInstance();
                break;
            case 1:
                fragment = FragmentTopHits.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are fixed strings, and any other position has no title.
        switch (position) {
            case 0:
                return "SECTION 1";
            case 1:
                return "SECTION 2";
        }
        return null;
    }

    @Override
    public int getCount() {
        // Must match the number of cases in getItem and getPageTitle, or the pager would receive
        // null pages.
        return 2;
    }

}
