package app.adapter;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pages over tabs given as maps with a "fragment" (the page) and a "title" (the tab's text). The
 * list is kept by reference, so tabs added later show after notifyDataSetChanged.
 */
public final class FragmentTabAdapter extends FragmentPagerAdapter {
    private final ArrayList<HashMap<String, Object>> tabs;

    public FragmentTabAdapter(FragmentManager fm, ArrayList<HashMap<String, Object>> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int i) {
        return (Fragment) tabs.get(i).get("fragment");
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int i) {
        Object title = tabs.get(i).get("title");
        return title == null ? null : title.toString();
    }
}
