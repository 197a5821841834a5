/*
 * Screen that gives BaseActivity a layout and a display name and wires a back button. No data is
 * loaded, and the only interaction closes the activity.
 */
package com.example.enjoylife.activity.home_layout;

import android.view.View;
import android.widget.ImageView;

import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;

public class ShareDetailsActivity extends BaseActivity {

    private ImageView btn_back;

    @Override
    protected int initLayout() {
        return R.layout.activity_share_details;
    }

    @Override
    protected void initView() {
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new OnBackBtn());
    }

    @Override
    protected void initData() {

    }

    /**
     * Listener attached in initView. Finishing the activity is its whole effect, and no result is
     * set for the caller.
     */
    private class OnBackBtn implements View.OnClickListener {
        public void onClick(View v) {
            finish();
        }
    }

    @Override
    protected String setActivityName() {
        return "创建分享";
    }
}
