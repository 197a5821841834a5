/*
 * Network-error screen with no view setup or data loading of its own; it only gives BaseActivity
 * its layout resource and the name string "网络异常".
 */
package com.example.enjoylife.activity.common_layout;

import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;

/**
 * 网络异常页面
 */
public class NetworkErrorActivity extends BaseActivity {


    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int initLayout() {
        return R.layout.activity_network_error;
    }

    @Override
    protected String setActivityName() {
        return "网络异常";
    }
}
