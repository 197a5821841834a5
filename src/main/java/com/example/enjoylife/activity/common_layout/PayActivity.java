/*
 * Payment screen with empty view and data setup; it only gives BaseActivity its layout resource
 * and the name string "支付页面".
 */
package com.example.enjoylife.activity.common_layout;

import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;

public class PayActivity extends BaseActivity {


    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int initLayout() {
        return R.layout.activity_pay;
    }

    @Override
    protected String setActivityName() {
        return "支付页面";
    }
}
