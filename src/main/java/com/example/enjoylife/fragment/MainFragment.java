/*
 * Hosts two child fragments in a ViewPager paired with a TabLayout, with tab titles taken from
 * names through ItemFragmentAdapter.
 */
package com.example.enjoylife.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.example.enjoylife.R;
import com.example.enjoylife.adapter.ItemFragmentAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment {
    /**
     * Order must match mFragments in init: index 0 titles OneFragment, index 1 TwoFragment.
     */
    private String[] names={"推荐","附近特权"};

    private ViewPager viewpager;
    private TabLayout tablayout;
    private ItemFragmentAdapter imAdapter;
    private List<Fragment> mFragments;
    private Context con;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_main);
        tablayout=(TabLayout)findViewById(R.id.tablayout);
        viewpager=(ViewPager)findViewById(R.id.viewpager);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Relies on initView having already bound viewpager and tablayout.
        init();
    }

    @Override
    protected String setFragmentName() {
        return "特权大厅";
    }

    private void init(){
        mFragments=new ArrayList<>();
        mFragments.add(new OneFragment());
        mFragments.add(new TwoFragment());
        // Uses the child fragment manager because the pages are nested in this fragment;
        // setupWithViewPager then makes one tab per adapter page.
        imAdapter=new ItemFragmentAdapter(getChildFragmentManager(), names,mFragments,con);
        viewpager.setAdapter(imAdapter);
        tablayout.setupWithViewPager(viewpager);
    }
}
