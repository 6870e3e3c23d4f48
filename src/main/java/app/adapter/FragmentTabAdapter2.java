/*
 * Supplies a pager with pages from a list of fragments held by reference: the page count is the
 * list size, page i is the fragment at index i, and getPageTitle returns null for every page.
 */
package app.adapter;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class FragmentTabAdapter2 extends FragmentPagerAdapter {
    List<Fragment> fragments;

    public FragmentTabAdapter2(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle( int i) {
        return null;
    }
}
