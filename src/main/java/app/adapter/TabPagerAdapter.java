/*
 * Pager adapter backed by a caller-supplied list of banner fragments. The page count is the list
 * size, and each page index returns the fragment stored at that index.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.collab.AppBannerFragment;

import java.util.ArrayList;

public final class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Held by reference, not copied; it is read on every count and item request.
     */
    ArrayList<AppBannerFragment> fragments;

    public TabPagerAdapter(FragmentManager fragmentManager, ArrayList<AppBannerFragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final int getCount() {
        return this.fragments.size();
    }

    @Override // androidx.fragment.app.FragmentPagerAdapter
    public final Fragment getItem(int i) {
        return this.fragments.get(i);
    }
}
