/*
 * Builds a fragment's content view once and reuses it, and turns the pager's visibility hint plus
 * resume and pause into one visible/invisible signal. Subclasses inflate their layout in initView
 * through setContentView and fill it in initData, both run only on the first onCreateView.
 * Becoming visible starts MobclickAgent page tracking under the setFragmentName value and hiding
 * ends it; the first visible event also runs onLazyLoadOnce.
 */
package com.example.enjoylife.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.example.enjoylife.util.BaseUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有fragment的父类
 */

public abstract class BaseFragment extends Fragment {
    /**
     * These are static, so every BaseFragment instance shares them; onCreateView stores them just
     * before initView, and setContentView inflates with whatever was stored last.
     */
    private static ViewGroup layoutContainer;
    private static LayoutInflater layoutInflater;
    private static boolean isVisibleToUser = false;
    private static String FragmentName = "";
    protected View mContentView;
    protected boolean mIsLoadedData = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the fragment is resumed the change is not forwarded; onResume reports it instead,
        // so a hint set early is not lost.
        if (isResumed()) {
            BaseFragment.isVisibleToUser = isVisibleToUser;
            this.handleOnVisibilityChangedToUser(isVisibleToUser);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.getUserVisibleHint()) {
            this.handleOnVisibilityChangedToUser(true);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a page whose hint is true reports invisible here, matching the visible report made
        // in onResume.
        if (this.getUserVisibleHint()) {
            this.handleOnVisibilityChangedToUser(false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        layoutContainer = container;
        // The view is built only on the first call; later calls return the same view, so initView
        // and initData never run twice.
        if (null == mContentView) {
            FragmentName = this.setFragmentName();
            this.initView(savedInstanceState);
            this.initData(savedInstanceState);

        } else {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            // A view can have only one parent, so it is detached from its old container before
            // being returned.
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    protected void setContentView(int layoutResID) {
        this.mContentView = layoutInflater.inflate(layoutResID, layoutContainer, false);
    }

    protected <VT extends View> VT findViewById(int id) {
        return mContentView.findViewById(id);
    }

    /**
     * 初始化界面
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * 更新界面
     */
    protected abstract void initData(Bundle savedInstanceState);

    /**
     * 懒加载，第一次fragment可见触发
     */
    protected void onLazyLoadOnce() {
    }

    /**
     * 设置当前的fragment名称
     */
    protected abstract String setFragmentName();

    /**
     * fragment可见时开始页面统计,用于友盟统计
     */
    protected void onVisibleToUser() {
        FragmentName = this.setFragmentName();
        if (!BaseUtil.isEmpty(FragmentName)) {
            MobclickAgent.onPageStart(FragmentName);
        }

    }

    /**
     * fragment不可见时结束页面统计
     */
    protected void onInvisibleToUser() {

        FragmentName = this.setFragmentName();
        if (!BaseUtil.isEmpty(FragmentName)) {
            MobclickAgent.onPageEnd(FragmentName);
        }

    }

    private void handleOnVisibilityChangedToUser(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (!this.mIsLoadedData) {
                // The flag is set before the callback, so onLazyLoadOnce runs once per instance
                // however often the fragment is shown again.
                this.mIsLoadedData = true;
                this.onLazyLoadOnce();
            }

            this.onVisibleToUser();
        } else {
            this.onInvisibleToUser();
        }

    }

    /**
     * 无携带参数跳转
     */
    protected void readyGoActivity(Class<?> cls) {
        this.readyGoActivity(cls, null);
    }

    /**
     * 携带参数跳转
     */
    protected void readyGoActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        // A null bundle starts the activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivity(intent);
    }
}
