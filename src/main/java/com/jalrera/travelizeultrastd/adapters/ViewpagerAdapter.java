/*
 * Keeps two parallel lists that addFrag extends together, so index n holds both the nth page's
 * fragment and its title. The page count is the number of fragments added.
 */
package com.jalrera.travelizeultrastd.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

//Pages in the order they are added; getItem returns the very fragment instance that was added
public class ViewpagerAdapter extends FragmentPagerAdapter {
    public final List<Fragment> fragmentList = new ArrayList<>();
    public final List<String> fragmentTitleList = new ArrayList<>();

    public ViewpagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    /**
     * Fragment and title must be added in one call to keep the two lists aligned by index.
     */
    public void addFrag(Fragment fragment, String title) {
        fragmentList.add(fragment);
        fragmentTitleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position past the pages added throws IndexOutOfBoundsException.
        return fragmentTitleList.get(position);
    }
}
