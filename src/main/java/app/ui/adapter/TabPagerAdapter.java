/*
 * Pager adapter that serves fragments from a list in the order they were added. getItem returns
 * the fragment at the page index, and getCount returns the list size. The behavior flag passes
 * straight through to FragmentPagerAdapter.
 */
package app.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    public final List<Fragment> fragments = new ArrayList<>();

    public TabPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Add every page before the pager uses this adapter. A page added later is not shown until the
     * pager is told the data changed.
     */
    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }
}
