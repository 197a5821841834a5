/*
 * Screen that only gives BaseActivity a layout and a display name. Its view and data hooks are
 * empty, so everything shown comes from the layout resource itself.
 */
package com.example.enjoylife.activity.loan_layout;

import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;

public class BackToastActivity extends BaseActivity {

    @Override
    protected int initLayout() {
        return R.layout.activity_back_toast;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected String setActivityName() {
        return "贷款落地页返回弹窗";
    }
}
