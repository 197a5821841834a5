/*
 * Base class for the app's screens. onCreate records the saved state and stores the instance in
 * the static context. It then registers with ActivityTool, inflates the layout id from initLayout,
 * fixes the orientation, and calls initView before initData. onResume and onPause report page
 * start and end to MobclickAgent using setActivityName, and onDestroy deregisters from
 * ActivityTool. Navigation helpers build Intents with optional Bundle extras, and two inner
 * listener classes either throttle clicks to one per second or forward every click.
 */
package com.example.enjoylife.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.example.enjoylife.R;
import com.example.enjoylife.base.ActivityTool;
import com.example.enjoylife.util.BaseUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int initLayout();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * Static, so it holds whichever subclass ran onCreate most recently; getTf_regular resolves
     * the font against it and needs at least one onCreate to have run.
     */
    public static Context context;

    protected AppCompatActivity mActivity;
    protected Bundle mSavedInstanceState;
    /**
     * Read only once, in onCreate, before initView runs. Calling setAllowScreenRoate from initView
     * or later no longer changes the requested orientation.
     */
    private boolean isAllowScreenRoate = false;//是否开启屏幕旋转

    public static Typeface getTf_regular() {
        return ResourcesCompat.getFont(context,R.font.pingfang_sc_regular);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
        this.context = this;
        ActivityTool.pushOneActivity(this);
        // The layout is set before initView, so that findViewById calls in subclasses find their
        // views.
        setContentView(initLayout());
        if (!isAllowScreenRoate) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // Views are set up before data is loaded. CitySelectActivity, for example, sets the layout
        // manager in initView and attaches its adapter in initData.
        initView();
        initData();
    }

    public Bundle getSavedInstanceState() {
        return mSavedInstanceState;
    }

    public void setAllowScreenRoate(boolean allowScreenRoate) {
        isAllowScreenRoate = allowScreenRoate;
    }

    protected abstract String setActivityName();

    /**
     * Refreshed from setActivityName on every resume and pause. An empty name skips both the page
     * start and the page end, which keeps the two reports paired.
     */
    private String ActivityName = "";

    protected void readyGo(Class<?> clazz) {
        readyGo(clazz, null);
    }

    protected void readyGo(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void readyGoForResult(Class<?> clazz, int requestCode) {
        Intent intent = new Intent(this, clazz);
        startActivityForResult(intent,requestCode);
    }
    protected void readyGoForResult(Class<?> clazz, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * 避免快速重复点击
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {
        //两次点击按钮之间的点击间隔不能少于1000毫秒
        private static final int MIN_CLICK_DELAY_TIME = 1000;
        /**
         * Starts at 0, so the first click always passes, and ignored clicks don't move it. For
         * example, clicks at 5000, 5600 and 6100 ms fire, are skipped (a 600 ms gap), and fire
         * (1100 ms since 5000).
         */
        private long lastClickTime;

        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME)
            {
                lastClickTime = currentTime;
                onSingleClick(v);
            }
        }

        public abstract void onSingleClick(View view);
    }

    /**
     * 每次点击都直接转发
     */
    public abstract class OnMultiClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onMultiClick(v);
        }

        public abstract void onMultiClick(View view);
    }

    protected void readyGoThenKill(Class<?> clazz) {
        readyGoThenKill(clazz, null);
    }

    protected void readyGoThenKill(Class<?> clazz, Bundle bundle) {
        readyGo(clazz, bundle);
        // The target is started first; then this activity is passed to
        // ActivityTool.popOneActivity, the same call onDestroy makes.
        ActivityTool.popOneActivity(this);
    }


    /**
     * 隐藏键盘
     */
    public void hideSoftInput() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus, because the window token comes from
        // getCurrentFocus; showSoftInput below has the same guard.
        if (getCurrentFocus() != null && inputManager != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    /**
     * 显示键盘
     */
    public void showSoftInput() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && inputManager != null) {
            inputManager.showSoftInput(getCurrentFocus(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTool.popOneActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityName = setActivityName();
        if (!BaseUtil.isEmpty(ActivityName)) {
            MobclickAgent.onPageStart(ActivityName);
            MobclickAgent.onResume(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityName = setActivityName();
        if (!BaseUtil.isEmpty(ActivityName)) {
            MobclickAgent.onPageEnd(ActivityName);
            MobclickAgent.onPause(this);
        }
    }

}
