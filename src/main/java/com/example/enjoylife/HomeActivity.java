/*
 * Hosts the main screen: a bottom navigation bar with four titled tabs plus an inflated custom
 * view, backed by five fragments whose first one depends on Constant.loanModel. initView builds
 * the bar and restyles the status bar per tab, sending users without a user id to login instead of
 * opening protected tabs. Each onStart either refreshes user info and apply eligibility on
 * background threads, which report back through mHandler as messages 1 and 2, or, when logged out,
 * sets up the tabs directly. Message 1 leads to initBottomTab, and message 2 toggles the
 * eligibility badge and refreshes the cash tag of the fragment at index 2.
 */
package com.example.enjoylife;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cretin.www.cretinautoupdatelibrary.model.DownloadInfo;
import com.cretin.www.cretinautoupdatelibrary.utils.AppUpdateUtils;
import com.example.enjoylife.ApiClient.LoanBackService;
import com.example.enjoylife.ApiClient.UserService;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.activity.h5.ChooseCardActivity;
import com.example.enjoylife.activity.h5.NoRedEnvelopeActivity;
import com.example.enjoylife.activity.me.MeInfoActivity;
import com.example.enjoylife.base.ActivityTool;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.CheckApplyResp;
import com.example.enjoylife.bean.result.UserResp;
import com.example.enjoylife.fragment.FourFragment;
import com.example.enjoylife.fragment.MovableFragment;
import com.example.enjoylife.fragment.One_ElifeFragment;
import com.example.enjoylife.fragment.One_LoanFragment;
import com.example.enjoylife.fragment.ThreeFragment;
import com.example.enjoylife.fragment.TwoFragment;
import com.example.enjoylife.util.BaseUtil;
import com.g.gysdk.GYManager;
import com.gyf.immersionbar.ImmersionBar;
import com.next.easynavigation.view.EasyNavigationBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {
    private TextView btn_text, canapply_tag;
    private long mExitTime;
    private EasyNavigationBar navigationBar;
    private View btn_view;
    /**
     * Four titles and icon pairs, while fragments gets five entries and btn_view is added as a
     * custom view; the tab listener and selectTab handle positions 0 to 4.
     */
    private String[] tabText = {"特权大厅", "尊享优惠", "天天红包", "我的"};
    //未选中icon
    private int[] normalIcon = {R.mipmap.tab_icon_home, R.mipmap.tab_icon_vip, R.mipmap.tab_icon_money, R.mipmap.tab_icon_me};
    //选中时icon
    private int[] selectIcon = {R.mipmap.tab_icon_home_s, R.mipmap.tab_icon_vip_s, R.mipmap.tab_icon_money_s, R.mipmap.tab_icon_me_s};
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Written by checkApplay's worker thread only when its response succeeds, so all stay false
     * until then; CanApply decides whether canapply_tag is shown.
     */
    public boolean IsWhole = false, HasRecord = false, HasSuccess = false, CanApply = false;

    @Override
    protected void initView() {
        canapply_tag = findViewById(R.id.canapply_tag);
        ImmersionBar.with(this)
                .reset()
                .init();
        navigationBar = findViewById(R.id.navigationBar);
        // The fragment type chosen here must match the casts in initBottomTab, which read
        // Constant.loanModel again.
        if (Constant.loanModel) {
            fragments.add(new One_LoanFragment());
        } else {
            fragments.add(new One_ElifeFragment());
        }
        fragments.add(new TwoFragment());
        fragments.add(new MovableFragment());
        fragments.add(new ThreeFragment());
        fragments.add(new FourFragment());

        // Inflated without a parent; btn_text inside it is grayed on every tab click and
        // relabelled by initBottomTab.
        btn_view = LayoutInflater.from(this).inflate(R.layout.custom_add_view, null);
        btn_text = btn_view.findViewById(R.id.btn_text);
        navigationBar.titleItems(tabText)
                .normalIconItems(normalIcon)
                .selectIconItems(selectIcon)
                .fragmentList(fragments)
                .navigationHeight(49)
                .tabTextSize(10)
                .iconSize(24)
                .normalTextColor(Color.parseColor("#888888"))
                .selectTextColor(Color.parseColor("#222222"))
                .mode(2)
                .addCustomView(btn_view)
                .addLayoutRule(1)
                .addAlignBottom(true)
                .fragmentManager(getSupportFragmentManager())
                .addAsFragment(true)
                .canScroll(false)
                .onTabClickListener((view, position) -> {
                    // Reset first so the label ends up dark only on the position-2 path below.
                    btn_text.setTextColor(Color.GRAY);
                    if (position == 0) {
                        ImmersionBar.with(HomeActivity.this)
                                .reset()
                                .init();

                    } else if (position == 1) {
                        ImmersionBar.with(HomeActivity.this)
                                .statusBarColor("#FFFFFF")
                                .autoStatusBarDarkModeEnable(true, 0.2f)
                                .fitsSystemWindows(true)
                                .init();
                    } else if (position == 2) {
                        // Position 2 needs a user id and complete info; otherwise
                        // ChooseCardActivity or login is opened and the listener returns true
                        // instead of false.
                        if (Constant.userId.getUser_id() != 0) {
                            //开通界面
                            if (!Constant.userInfo.isWhole()) {
                                Bundle bundle = new Bundle();
                                bundle.putString("source", "会员开通按钮");
                                readyGo(ChooseCardActivity.class, bundle);
                                return true;
                            } else {
                                // 0xff222222 is the same color as the bar's selected text color.
                                btn_text.setTextColor(0xff222222);

                                ImmersionBar.with(HomeActivity.this)
                                        .reset()
                                        .init();
                            }
                        } else {
                            goLoginActivity();
                            return true;
                        }
                    } else if (position == 3) {

                        // Position 3 only restyles the status bar for logged-in users; logged-out
                        // users go to login.
                        if (Constant.userId.getUser_id() != 0) {
                            ImmersionBar.with(HomeActivity.this)
                                    .statusBarColor("#1d140e")
                                    .autoStatusBarDarkModeEnable(true, 0.2f)
                                    .fitsSystemWindows(true)
                                    .init();
                        } else {
                            goLoginActivity();
                            return true;
                        }
                    } else if (position == 4) {
                        ImmersionBar.with(HomeActivity.this)
                                .reset()
                                .init();
                    }
                    return false;
                })
                .build();
    }

    @Override
    protected void initData() {
        // Update details come from values already held in Constant; nothing is fetched here.
        checkUpdate();
    }

    private void initBottomTab() {
        // The label changes only for a logged-in user with complete info and is never set back
        // here.
        if (Constant.userId.getUser_id() > 0 && Constant.userInfo.isWhole()) {
            btn_text.setText("热门活动");
        }

        Bundle bundle = getIntent().getExtras();
        if (!BaseUtil.isEmpty(bundle)) {
            String activity_tag = bundle.getString("activity_tag", "");
            // Removing the tag keeps a later onStart, which calls this again, from re-selecting
            // the same tab.
            getIntent().removeExtra("activity_tag");
            // "TTHB" selects index 3 and "DKTQ" index 0; any other or empty tag leaves the current
            // selection.
            if ("TTHB".equals(activity_tag)) {
                selectTab(3);
            }
            if ("DKTQ".equals(activity_tag)) {
                selectTab(0);
            }
        }

        if (Constant.loanModel) {
            // Runs on every pass through this method, so the first fragment reloads after each
            // successful user-info refresh or logged-out onStart.
            One_LoanFragment one_loanFragment = (One_LoanFragment) getNavigationBar().getAdapter().getItem(0);
            one_loanFragment.onIsVisibleLoad();
        } else {
            One_ElifeFragment one_elifeFragment = ((One_ElifeFragment) getNavigationBar().getAdapter().getItem(0));
            one_elifeFragment.onIsVisibleLoad();
        }
    }

    /**
     * Applies the same status bar styling as the tab listener but without its login checks; index
     * 2 leaves the bar unchanged.
     */
    public void selectTab(int index) {
        BaseUtil.log("potion----->" + index);
        navigationBar.selectTab(index);
        if (index == 0) {
            ImmersionBar.with(HomeActivity.this)
                    .reset()
                    .init();

        } else if (index == 1) {
            ImmersionBar.with(HomeActivity.this)
                    .statusBarColor("#FFFFFF")
                    .autoStatusBarDarkModeEnable(true, 0.2f)
                    .fitsSystemWindows(true)
                    .init();
        } else if (index == 2) {

        } else if (index == 3) {
            ImmersionBar.with(HomeActivity.this)
                    .statusBarColor("#1d140e")
                    .autoStatusBarDarkModeEnable(true, 0.2f)
                    .fitsSystemWindows(true)
                    .init();
        } else if (index == 4) {
            ImmersionBar.with(HomeActivity.this)
                    .reset()
                    .init();
        }
    }

    public EasyNavigationBar getNavigationBar() {
        return navigationBar;
    }

    private void checkUpdate() {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setApkUrl(Constant.updateUrl)
                .setFileSize(Constant.updateSize)
                .setProdVersionCode(Constant.updateVersion)
                .setProdVersionName(Constant.updateVersionName)
                .setForceUpdateFlag(Constant.updateFlag ? 1 : 0)
                .setUpdateLog(Constant.updateLog);

        AppUpdateUtils.getInstance().checkUpdate(downloadInfo);
    }

    /**
     * Created with the activity on the main thread, so messages from the worker threads below are
     * handled where views may be changed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Both workers always put "code"; only SUCCESS leads to any UI change.
            int code = bundle.getInt("code");
            switch (msg.what) {
                case 1: //获取个人信息
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        initBottomTab();
                    }
                    break;
                case 2://申请资格
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        // On failure the badge and cash tag keep their previous state.
                        if (CanApply) {
                            canapply_tag.setVisibility(View.VISIBLE);
                        } else {
                            canapply_tag.setVisibility(View.GONE);
                        }
                        // Index 2 holds the MovableFragment added in initView.
                        MovableFragment movableFragment = (MovableFragment) getNavigationBar().getAdapter().getItem(2);
                        movableFragment.initCashTag();
                    }
                    break;
            }
        }
    };

    public void goLoginActivity() {
        // Chooses the fast login screen only when the SDK holds a valid pre-login result, and the
        // regular login screen otherwise.
        if (GYManager.getInstance().isPreLoginResultValid()) {
            readyGo(FastLoginActivity.class);
        } else {
            readyGo(LoginActivity.class);
        }
    }

    public void goNoRedEnvelopeActivity() {
        readyGo(NoRedEnvelopeActivity.class);
    }

    public void goMeinfoActivity() {
        // Opens the profile screen with request code 4.
        readyGoForResult(MeInfoActivity.class, 4);
    }

    public void getUserInfo() {
        // Logged-out users get no request and no message.
        if (Constant.userId.getUser_id() > 0) {
            new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle bundle = new Bundle();
                    try {
                        UserResp resp = UserService.getUserInfo();
                        if (resp.getStatus() == EnumResultStatus.SUCCESS) {
                            // Constant.userInfo is replaced only on success, yet the status code
                            // of any response is forwarded.
                            Constant.userInfo = resp;
                        }
                        bundle.putInt("code", resp.getStatus().getValue());
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        // Any exception, including a failed network call, is reported as FAIL so
                        // the handler skips initBottomTab.
                        bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                        bundle.putString("msg", "获取个人信息失败");
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                }
            }.start();

        }
    }

    private void checkApplay() {
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 2;
                Bundle bundle = new Bundle();
                try {
                    CheckApplyResp resp = LoanBackService.checkApply();
                    if (resp.getStatus() == EnumResultStatus.SUCCESS) {
                        // These flags are read by the handler's case 2 after the message arrives,
                        // so they must be set before sendMessage.
                        IsWhole = resp.isWhole();
                        HasRecord = resp.isHasRecord();
                        HasSuccess = resp.isHasSuccess();
                        CanApply = resp.isCanApply();
                    }

                    bundle.putInt("code", resp.getStatus().getValue());
                    // The status label travels as "msg", though the handler reads only "code".
                    bundle.putString("msg", resp.getStatus().getLabel());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg", "出错了，请稍后重试！");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();

    }

    @Override
    public void onBackPressed() {
        // mExitTime starts at 0, so the first press only shows the toast; e.g. a press at t=10000
        // then another at t=11500 gives 1500, which is not over 2000, so the app exits.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            BaseUtil.showToast(this, HomeActivity.this, "再按一次退出应用");
            mExitTime = System.currentTimeMillis();

        } else {
            // Analytics are told the process is ending, all tracked activities are finished, then
            // the process exits.
            MobclickAgent.onKillProcess(this);
            ActivityTool.finishAllActivity();
            System.exit(0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Logged-in users defer initBottomTab until user info arrives; logged-out users set it
            // up at once.
            if (Constant.userId.getUser_id() > 0) {
                getUserInfo();
                //申请资格
                checkApplay();
            } else {
                initBottomTab();
            }

        } catch (Exception e) {
            // Exceptions thrown while starting the checks are only logged, so onStart never fails
            // because of them.
            BaseUtil.loge("异常了--HomeActivity" + e.toString());
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_home;
    }

    @Override
    protected String setActivityName() {
        return "首页";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the analytics page opened under the same name that setActivityName returns.
        MobclickAgent.onPageEnd("首页");
        MobclickAgent.onPause(this);
    }
}
