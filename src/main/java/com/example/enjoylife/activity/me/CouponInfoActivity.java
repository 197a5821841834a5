/*
 * Hosts two tabs, direct top-ups in ChargeFragment and coupons in CouponFragment, in a ViewPager
 * under a fixed indicator, all inside one BGARefreshLayout shared by both pages. The activity is
 * the layout's delegate and forwards pull-to-refresh and load-more to whichever fragment is on the
 * current page. The fragments end either gesture through the public endRefreshing and
 * endLoadingMore. mFragments and mTitles are parallel arrays indexed by page position, so their
 * order decides which tab is page 0.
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

import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.fragment.ChargeFragment;
import com.example.enjoylife.fragment.CouponFragment;
import com.gyf.immersionbar.ImmersionBar;

public class CouponInfoActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private BGARefreshLayout mRefreshLayout;
    private BGAFixedIndicator mIndicator;
    private ViewPager mContentVp;
    private Fragment[] mFragments;
    private ChargeFragment mChargeFragment;
    private CouponFragment mCouponFragment;
    private String[] mTitles;

    @Override
    protected int initLayout() {
        return R.layout.activity_coupon_info;
    }

    @Override
    protected String setActivityName() {
        return "我的卡券页面";
    }

    @Override
    protected void initView() {
        //标题栏
        ImmersionBar.with(this).statusBarColor("#FFFFFF").autoStatusBarDarkModeEnable(true,0.2f).fitsSystemWindows(true).init();
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mIndicator = findViewById(R.id.indicator);
        mContentVp = findViewById(R.id.vp_viewpager_content);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void initData() {
        initOrderList();
    }

    /**
     * 初始化BGARefreshLayout
     */
    private void initOrderList() {
        // 设置下拉刷新和上拉加载更多的风格

        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));

        // Index order must match the switch cases in the delegate methods: 0 is ChargeFragment and
        // 1 is CouponFragment.
        mFragments = new Fragment[2];
        mFragments[0] = mChargeFragment = new ChargeFragment();
        mFragments[1] = mCouponFragment = new CouponFragment();
        mTitles = new String[2];
        mTitles[0] = "直充";
        mTitles[1] = "卡券";
        mContentVp.setAdapter(new ContentViewPagerAdapter(getSupportFragmentManager()));
        // Connects the indicator to the pager, so tabs and swipes stay in step.
        mIndicator.initData(0, mContentVp);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Only the visible page gets the refresh. A position other than 0 or 1 does nothing.
        int currentItem = mContentVp.getCurrentItem();
        switch (currentItem) {
            case 0:
                mChargeFragment.onBGARefreshLayoutBeginRefreshing(refreshLayout);
                break;
            case 1:
                mCouponFragment.onBGARefreshLayoutBeginRefreshing(refreshLayout);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returns the fragment's answer to the layout, which decides whether a load-more started;
        // any other position answers false.
        int currentItem = mContentVp.getCurrentItem();
        switch (currentItem) {
            case 0:
                return mChargeFragment.onBGARefreshLayoutBeginLoadingMore(refreshLayout);
            case 1:
                return mCouponFragment.onBGARefreshLayoutBeginLoadingMore(refreshLayout);
            default:
                return false;
        }
    }


    /**
     * Called by the fragments when their refresh finishes. The layout is shared, so whichever page
     * started the gesture must end it here.
     */
    public void endRefreshing() {
        mRefreshLayout.endRefreshing();
    }

    public void endLoadingMore() {
        mRefreshLayout.endLoadingMore();
    }


    /**
     * The page count comes from mTitles, so mTitles and mFragments must stay the same length.
     */
    private class ContentViewPagerAdapter extends FragmentPagerAdapter {
        public ContentViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for this only when the FragmentManager holds no fragment
            // for the position yet.
            return mFragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A recreated activity gets back the fragments it had, not the new ones from
            // initOrderList; refresh and load-more must reach those.
            Object fragment = super.instantiateItem(container, position);
            // Both checks run on every call, so each field always points at the instance actually
            // attached for its page.
            if (fragment instanceof ChargeFragment) mChargeFragment = (ChargeFragment) fragment;
            if (fragment instanceof CouponFragment) mCouponFragment = (CouponFragment) fragment;
            return fragment;
        }

    }


}
