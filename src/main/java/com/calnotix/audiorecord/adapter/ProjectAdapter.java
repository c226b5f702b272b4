package com.calnotix.audiorecord.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

/**
 * 项目页ViewPager2的Adapter,每页一个状态列表
 */
public class ProjectAdapter extends FragmentStateAdapter {
    private ArrayList<Fragment> fragmentList;

    public ProjectAdapter(Fragment fragment, ArrayList<Fragment> fragmentList) {
        super(fragment);
        this.fragmentList = fragmentList;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The listed instance itself is returned. The list needs one distinct fragment per page.
        return fragmentList.get(position);
    }

    @Override
    public int getItemCount() {
        // The page count is the list size.
        return fragmentList.size();
    }
}
