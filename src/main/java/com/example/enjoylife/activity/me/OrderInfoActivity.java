/*
 * Shows the user's orders as two tabs, 卡券/直充 and 活动, each backed by a fragment in a ViewPager with
 * a fixed indicator above it. One pull-to-refresh layout is shared by both tabs. The activity is
 * that layout's delegate and forwards refresh and load-more callbacks to the fragment on the
 * current page. endRefreshing and endLoadingMore stop the shared layout's indicators. The pager
 * adapter reassigns the fragment fields whenever it instantiates a page, so forwarding reaches the
 * fragment actually shown.
 */
package com.example.enjoylife.activity.me;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.bgaindicator.BGAFixedIndicator;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.fragment.OrderCashFragment;
import com.example.enjoylife.fragment.OrderChaseFragment;
import com.example.enjoylife.fragment.OrderLubricateFragment;
import com.example.enjoylife.fragment.OrderMovableFragment;
import com.gyf.immersionbar.ImmersionBar;

public class OrderInfoActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate{
    //定义下拉刷新组件
    private BGARefreshLayout mRefreshLayout;
    //导航栏的数据
    private String[] mTitles;
    private OrderCashFragment mOrderCashFragment;
    private OrderLubricateFragment mLubricateOrderFragment;
    /**
     * instantiateItem keeps this in step with the pager's page 0, and it is the refresh target for
     * that page.
     */
    private OrderChaseFragment mChaseOrderFragment;
    private OrderMovableFragment mOrderMovableFragment;
    //导航的Fragment
    private Fragment[] mFragments;
    //定义导航及ViewPager对象
    private BGAFixedIndicator mIndicator;
    private ViewPager mContentVp;

    @Override
    protected void initView() {


        ImmersionBar.with(this)
                .statusBarColor("#FFFFFF")
                .autoStatusBarDarkModeEnable(true, 0.2f)
                .fitsSystemWindows(true)
                .init();

        mRefreshLayout = findViewById(R.id.refreshLayout);
        mIndicator = findViewById(R.id.indicator);
        mContentVp = findViewById(R.id.vp_viewpager_content);

        findViewById(R.id.btn_back).setOnClickListener((v)->{
            finish();
        });
    }

    @Override
    protected void initData() {
        initOrderList();
    }

    /**
     * mFragments and mTitles must keep the same length and order, because the adapter takes its
     * count from mTitles while getItem indexes mFragments.
     */
    private void initOrderList() {
        // 为下拉刷新控件设置下拉刷新代理
        mRefreshLayout.setDelegate(this);

        // 给下拉刷新控件设置下拉刷新样式
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        //添加view
        mFragments = new Fragment[2];
        mChaseOrderFragment = new OrderChaseFragment();
        mOrderMovableFragment = new OrderMovableFragment();


        mFragments[0] = mChaseOrderFragment;
        mFragments[1] = mOrderMovableFragment;

        mTitles = new String[2];
        mTitles[0] = "卡券/直充";
        mTitles[1] = "活动";

        mContentVp.setAdapter(new ContentViewPagerAdapter(getSupportFragmentManager()));

        mIndicator.initData(0, mContentVp);
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Only pages 0 and 1 are forwarded; any other index does nothing.
        int currentItem = mContentVp.getCurrentItem();
        switch (currentItem){
            case 0:
                mChaseOrderFragment.onBGARefreshLayoutBeginRefreshing(refreshLayout);
                break;
            case 1:
                mOrderMovableFragment.onBGARefreshLayoutBeginRefreshing(refreshLayout);
                break;

        }
    }

    //加载更多
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // This returns the current fragment's answer, or false for any other index.
        int currentItem = mContentVp.getCurrentItem();
        switch (currentItem){
            case 0:
                return mChaseOrderFragment.onBGARefreshLayoutBeginLoadingMore(refreshLayout);
            case 1:
                return mOrderMovableFragment.onBGARefreshLayoutBeginLoadingMore(refreshLayout);

        }
        return false;

    }

    //结束刷新
    public void endRefreshing() {
        // Ends the refresh on the single layout shared by both tabs, whichever fragment started
        // it.
        mRefreshLayout.endRefreshing();
    }

    //结束加载更多
    public void endLoadingMore() {
        mRefreshLayout.endLoadingMore();
    }


    @Override
    protected int initLayout() {
        return R.layout.activity_order_info;
    }

    @Override
    protected String setActivityName() {
        return "订单管理页面";
    }
    /**
     * 内容页适配器
     */
    private class ContentViewPagerAdapter extends FragmentPagerAdapter {
        public ContentViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Two pages, taken from mTitles.
            return mTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for
            // the position. It then returns the instances built in initOrderList.
            return mFragments[position];
        }

        /**
         * After a recreate the pager shows the fragments it restored, not those of getItem, so the
         * refresh forwarding above is pointed at the fragment the pager shows.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The casts rely on page 0 holding an OrderChaseFragment and page 1 an
            // OrderMovableFragment, matching the order in mFragments.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) mChaseOrderFragment = (OrderChaseFragment) fragment;
            if (position == 1) mOrderMovableFragment = (OrderMovableFragment) fragment;
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }
}
