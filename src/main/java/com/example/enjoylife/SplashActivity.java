/*
 * Runs the app's launch sequence: it gets runtime permissions, reads or registers the device
 * config, checks for a newer version, shows a launch ad and then opens the home or a login screen.
 * Network work runs on plain threads that post a numbered Message to mHandler, and the handler, on
 * the main thread, picks the next step: registration leads back to initConfig, the user-info fetch
 * leads to checkVersion, and the version result leads to the updater or the ad. State is shared
 * through static Constant fields and through Base64-encoded JSON files that one launch writes and
 * the next reads, so the ad shown comes from the cache saved on an earlier start. Most exits go
 * through jumpMain, which picks HomeActivity when a stored user id marked the launch as logged in,
 * and otherwise waits for the pre-login started in initData before choosing a login screen.
 */
package com.example.enjoylife;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.cretin.www.cretinautoupdatelibrary.model.DownloadInfo;
import com.cretin.www.cretinautoupdatelibrary.utils.AppUpdateUtils;
import com.example.enjoylife.ApiClient.BaseService;
import com.example.enjoylife.ApiClient.DeviceAppService;
import com.example.enjoylife.ApiClient.InformationService;
import com.example.enjoylife.ApiClient.StatisticsService;
import com.example.enjoylife.ApiClient.UserService;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.activity.common_layout.WebLinkActivity;
import com.example.enjoylife.activity.discount_layout.Movable_DetailsActivity;
import com.example.enjoylife.activity.h5.NoRedEnvelopeActivity;
import com.example.enjoylife.activity.home_layout.ChargeDetailsActivity;
import com.example.enjoylife.activity.home_layout.CouponDetailsActivity;
import com.example.enjoylife.activity.home_layout.GeneralListActivity;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.base.InitApplication;
import com.example.enjoylife.base.TTAdManagerHolder;
import com.example.enjoylife.bean.enums.EnumAdvertContent;
import com.example.enjoylife.bean.enums.EnumModelName;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.enums.EnumShowType;
import com.example.enjoylife.bean.loan.ApiHelp;
import com.example.enjoylife.bean.result.AdvertResp;
import com.example.enjoylife.bean.result.ResultResp;
import com.example.enjoylife.bean.result.UserResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.example.enjoylife.util.NetUtils;
import com.example.enjoylife.util.SaveUrlImg;
import com.g.gysdk.GYManager;
import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.gyf.immersionbar.ImmersionBar;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private static final int PERMISSION_STORAGE_CODE = 10001;
    private static final String PERMISSION_STORAGE_MSG = "请授予存储权限，否则不能正常使用";
    /**
     * All six must be granted for hasPermissions to pass, so one missing entry sends the start
     * through the request dialog again.
     */
    private static final String[] PERMS =
            new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.CHANGE_NETWORK_STATE
            };
    /**
     * Static, so it outlives this activity within the process; it is set only in initConfig when
     * the cached user id is above zero.
     */
    private static boolean isLogin = false;
    /**
     * Written by the pre-login callbacks on the SDK's thread and read by the waiting thread in
     * jumpMain, which is why it is volatile.
     */
    private static volatile boolean isPreResp;
    AlertDialog mPermissionDialog;
    private TTAdNative mTTAdNative;
    private FrameLayout mSplashContainer;
    private ImageView ad_img;
    private TextView tv_timer;
    /**
     * Load timeout in milliseconds, passed to the ad SDK in loadSplashAd.
     */
    private static final int AD_TIME_OUT = 3000;
    /**
     * Countdown start for the own-image ad; the task decrements it before showing it, so the first
     * text shown is "跳过 2".
     */
    private int recLen = 3;

    Timer timer = new Timer();
    /**
     * Scheduled only by initImg; each tick hops to the UI thread because tv_timer may only be
     * touched there.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recLen--;
                    tv_timer.setText("跳过 " + recLen);
                    // With recLen at 3 the ticks show 2, 1, 0 and -1, so the fourth tick, about
                    // four seconds after scheduling, leaves the splash and hides the label.
                    if (recLen < 0) {
                        jumpMain();
                        timer.cancel();
                        tv_timer.setVisibility(View.GONE);
                    }
                }
            });
        }
    };

    /**
     * Created on the main thread, so every handleMessage runs there even though the messages come
     * from worker threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {

            // Each worker thread sets "code" before sending; a failure puts the FAIL value here,
            // which the cases below treat as "not success".
            int code = msg.getData().getInt("code");
            msg.getData().getString("msg");

            switch (msg.what) {
                case 1: // 注册设备返回值
                    // On success initConfig runs again so the start continues from the stored
                    // config; on failure only a toast is shown and the start stops here.
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        initConfig();
                    } else {
                        BaseUtil.showToast(SplashActivity.this, SplashActivity.this, "设备注册失败！");
                    }
                    break;
                case 2: // 版本检查返回值
                    // Code 1 is set by checkVersion only when an update is needed; 0 and the FAIL
                    // value both go on to the launch ad, so a failed version check does not block
                    // the start.
                    if (code == 1) {
                        //去更新APP
                        updateApp();
                    } else {
                        initFirstPageAd();
                    }
                    break;
                // The user-info result code is not checked: the start always moves on to the
                // version check.
                case 3: // 获取实名信息
                    checkVersion();
                    break;
            }
        }
    };

    /**
     * 初始化view等
     */
    @Override
    protected void initView() {
        // Finishes at once when the activity was brought to the front or is not the root of its
        // task, so the launch sequence only runs as the first activity of the task.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        if (!isTaskRoot()) {
            finish();
            return;
        }
        mSplashContainer = (FrameLayout) findViewById(R.id.splash_container);
        ad_img = (ImageView) findViewById(R.id.ad_img);
        tv_timer = (TextView) findViewById(R.id.tv_timer);

        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();


        //step1:创建TTAdNative对象
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        // Skipping cancels the countdown first so the timer cannot call jumpMain a second time.
        tv_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer.cancel();
                jumpMain();
            }
        });
    }

    /**
     * 加载数据
     */
    @Override
    protected void initData() {
        // Pre-login starts first so its callback has the most time to set isPreResp before
        // jumpMain waits on it; the permission chain and the module switch request then run side
        // by side.
        preLogin();
        // 获取相关权限后，加载数据
        applyAuthority();
        // 获取模块开关
        getModelSwitch();
    }

    /**
     * Called from the ad callbacks, the countdown, the skip label and initFirstPageAd; the login
     * screen choice depends on isLogin as set by initConfig.
     */
    private void jumpMain() {
        if (isLogin) {
            readyGoThenKill(HomeActivity.class);
        } else {
            // The background thread spins until one of preLogin's callbacks has set isPreResp,
            // then waits a further 500 ms before choosing a screen.
            new Thread() {
                @Override
                public void run() {
                    while (!isPreResp) ;
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isSplash", true);
                    // A valid pre-login result opens the quick login screen; otherwise the regular
                    // login screen. Both get isSplash=true in the bundle.
                    if (GYManager.getInstance().isPreLoginResultValid()) {
                        readyGoThenKill(FastLoginActivity.class, bundle);
                    } else {
                        readyGoThenKill(LoginActivity.class, bundle);
                    }
                }
            }.start();
        }
    }

    // 提前预登陆
    private void preLogin() {
        // The 3000 passed here is the pre-login timeout given to the SDK; both callbacks set
        // isPreResp so that jumpMain's wait ends on success and on failure alike.
        GYManager.getInstance().ePreLogin(3000, new GyCallBack() {
            @Override
            public void onSuccess(GYResponse gyResponse) {
                //成功回调
                isPreResp = true;
                BaseUtil.log("提前预登陆成功");
            }

            @Override
            public void onFailed(GYResponse gyResponse) {
                //失败回调
                isPreResp = true;
                BaseUtil.log("提前预登陆失败");
            }
        });
    }

    // 获取版本信息
    private void checkVersion() {
        // Runs the network call off the main thread and reports back through mHandler with what=2.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 2;
                Bundle bundle = new Bundle();
                try {
                    // On a non-success status the Constant update fields keep whatever values they
                    // already held.
                    ResultResp resp = DeviceAppService.checkVersion();
                    if (resp.getStatus() == EnumResultStatus.SUCCESS) {
                        // A dataMsg that is not an integer throws here, and the catch sends the
                        // FAIL code, which makes the handler skip the update and show the ad.
                        Constant.updateVersion = Integer.parseInt(resp.getDataMsg());
                        Constant.updateFlag = resp.isDataFlag();
                    }
                    // Defaults to "no update" so that only the check below can switch the result
                    // to 1.
                    bundle.putInt("code", 0);

                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    // Both conditions are needed: for example, server version 12, installed
                    // version 10 and updateFlag true give code 1; with updateFlag false the app
                    // starts normally even though 12 is newer.
                    if (!BaseUtil.isEmpty(packageInfo) && Constant.updateFlag && Constant.updateVersion > packageInfo.getLongVersionCode()) {
                        //更新APP
                        bundle.putInt("code", 1);
                    }

                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    // Reported as failure; the handler treats any code other than 1 as "go on to
                    // the ad".
                    bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg", "获取版本信息失败");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }


    /**
     * 版本更新
     */
    private void updateApp() {
        try {
            // Reached only with code 1, which requires updateFlag to be true, so the force-update
            // flag set here is 1 on that path; the other fields come from Constant as they stand.
            DownloadInfo downloadInfo = new DownloadInfo()
                    .setApkUrl(Constant.updateUrl)
                    .setFileSize(Constant.updateSize)
                    .setProdVersionCode(Constant.updateVersion)
                    .setProdVersionName(Constant.updateVersionName)
                    .setForceUpdateFlag(Constant.updateFlag ? 1 : 0)
                    .setUpdateLog(Constant.updateLog);

            AppUpdateUtils.getInstance().checkUpdate(downloadInfo);
        } catch (Exception e) {
            BaseUtil.loge("异常了2-->" + e.toString());
        }
    }

    /**
     * Every path that ends with the permissions granted leads to initConfig once. That covers this
     * check, the @AfterPermissionGranted method and the return from the settings screen.
     */
    private void applyAuthority() {
        // When everything is already granted the start goes on at once; otherwise it waits for the
        // system dialog result.
        if (EasyPermissions.hasPermissions(this, PERMS)) {
            //调用了获取设备信息的方法
            initConfig();
        } else {
            //使用EasyPermissions申请权限
            EasyPermissions.requestPermissions(this, PERMISSION_STORAGE_MSG, PERMISSION_STORAGE_CODE, PERMS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, SplashActivity.this);
    }

    /**
     * Left empty: a partial grant does not continue the start, only the annotated method does,
     * once all PERMS are granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    /**
     * If nothing was permanently denied, nothing happens here and the start stays on the splash
     * screen.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Permanent denial means the system dialog will not show again, so the user is sent to the
        // app settings screen; its return arrives in onActivityResult.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            //拒绝了权限且不再提醒,弹出前往APP的设置页面
            new AppSettingsDialog.Builder(this)
                    .setTitle("存储权限不可用")
                    .setRationale("请在-应用设置-权限-中，允许微享生活使用存储权限用于提供服务")
                    .build()
                    .show();
        }

    }

    @AfterPermissionGranted(PERMISSION_STORAGE_CODE)
    public void onPermissionSuccess() {
        initConfig();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the return from the settings dialog is handled; the permissions are checked again
        // because the user may have left without granting them.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (EasyPermissions.hasPermissions(this, PERMS)) {
                //同意了权限后的操作
                initConfig();
            } else {
                BaseUtil.showToast(SplashActivity.this, SplashActivity.this, "权限申请失败");
            }

        }
    }

    /**
     * The stored files hold Base64 text of JSON. The getClass calls take the target type from the
     * current Constant.infodata and Constant.userId, so both must be non-null here. A null or a
     * parse error is caught and logged, and the start goes on to the version check as logged out.
     */
    private void initConfig() {
        try {
            // No config file means the device was never registered; registration writes the file
            // and the handler calls this method again.
            if (!Constant.configFile.exists()) {
                registerDevice();
            } else {
                byte[] buffer;
                // The file holds Base64 text of JSON, the same format registerDevice writes.
                buffer = Base64.decode(BaseUtil.read(Constant.configFile), Base64.DEFAULT);

                // 序列化值
                Constant.infodata = GsonUtil.fromJson(new String(buffer), Constant.infodata.getClass());

                // 是否绑定设备
                if (Constant.infodata.getDevice_id() == 0) {
                    // A device id of 0 is treated as not bound, so the device is registered again.
                    registerDevice();
                } else {
                    // Without a user file the launch counts as logged out and isLogin stays false.
                    if (!InitApplication.userFile.exists()) {
                        checkVersion();
                    } else {
                        String userBase64 = BaseUtil.read(InitApplication.userFile);
                        BaseUtil.log("是否有缓存-->" + userBase64);
                        buffer = Base64.decode(userBase64, Base64.DEFAULT);
                        String userJson = new String(buffer);
                        BaseUtil.log(userJson);
                        // 序列化值
                        Constant.userId = GsonUtil.fromJson(userJson, Constant.userId.getClass());

                        // 是否被登录
                        if (Constant.userId.getUser_id() > 0) {
                            // Set before the user-info request so that jumpMain, reached later
                            // through checkVersion and the ad, goes straight to HomeActivity.
                            isLogin = true;
                            getUserInfo(1);
                        } else {
                            checkVersion();
                        }
                    }

                }
            }
        } catch (Exception e) {
            BaseUtil.loge("异常了3-->" + e.toString());
            checkVersion();
        }
    }

    /**
     * 注册设备
     */
    private void registerDevice() {
        // Both values are read on the main thread before the worker starts and are captured for
        // the request.
        String operatorName = NetUtils.getOperatorName(this);
        String state = NetUtils.getNetworkState(this);

        // Reports back through mHandler with what=1; the handler continues only when the code
        // equals the SUCCESS value.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                try {
                    // The random string is sent as the device identifier for registration.
                    String idfa = BaseService.getRandomStr();
                    if (BaseUtil.isEmpty(idfa)) {
                        // Posted as a failed registration, so the handler reports it.
                        bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                        return;
                    }
                    ResultResp resp = DeviceAppService.registerDevice(idfa, state, operatorName);
                    // The config is written only when the server returns success with a nonzero
                    // device id, so initConfig keeps registering while that id is 0.
                    if (resp.getStatus() == EnumResultStatus.SUCCESS && resp.getDataNumber() != 0) {
                        Constant.infodata.setDevice_id(resp.getDataNumber());
                        // Stored as Base64 of the JSON, matching what initConfig decodes.
                        String log = Base64.encodeToString(GsonUtil.toJson(Constant.infodata).getBytes(), Base64.DEFAULT);
                        BaseUtil.log(log);
                        BaseUtil.write(log, Constant.configFile);
                    }
                    // The code sent is the response status itself, so the handler decides from the
                    // server result, not from whether the file was written.
                    bundle.putInt("code", resp.getStatus().getValue());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg", "注册设备信息失败");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 首页启动页广告
     */
    private void initFirstPageAd() {
        try {
            // With no cached ad the app moves on at once and only fetches an ad for a later
            // launch.
            if (!InitApplication.advertFile.exists()) {
                jumpMain();
                getFirstPageAd();
                return;
            }
            byte[] buffer;
            buffer = Base64.decode(BaseUtil.read(InitApplication.advertFile), Base64.DEFAULT);

            // 序列化值
            Constant.advertData = GsonUtil.fromJson(new String(buffer), Constant.advertData.getClass());

            // A cached non-success status, written by getFirstPageAd, skips the ad for this
            // launch.
            if (Constant.advertData.getStatus() == EnumResultStatus.SUCCESS) {
                // 判断类型跳转
                if (Constant.advertData.getShowType() == EnumShowType.CLIENT) {
                    // Client-type ads are loaded through the ad SDK; all other types use the image
                    // saved by getFirstPageAd.
                    loadSplashAd("887318580");
                } else {
                    initImg();
                }
            } else {
                // No ad is shown, so the start moves on immediately.
                jumpMain();
            }
            // The cache is refreshed in the background on every path that did not throw, so the
            // next launch shows the newer ad.
            getFirstPageAd();
        } catch (Exception e) {
            // Any read or parse error skips the ad and does not refresh the cache.
            BaseUtil.loge("异常了4-->" + e.toString());
            jumpMain();
        }
    }

    /**
     * 获取APP启动时首页广告信息
     */
    private void getFirstPageAd() {
        // Failures are ignored, which keeps the previous cache for the next launch.
        new Thread() {
            @Override
            public void run() {
                try {
                    AdvertResp resp = InformationService.firstPageAd();
                    // On success the in-memory ad and the cache file are both replaced.
                    if (resp.getStatus() == EnumResultStatus.SUCCESS) {
                        Constant.advertData = resp;
                        if (!BaseUtil.isEmpty(Constant.advertData)) {
                            String log = Base64.encodeToString(GsonUtil.toJson(Constant.advertData).getBytes(), Base64.DEFAULT);
                            BaseUtil.write(log, InitApplication.advertFile);
                        }
                        //如果存储方式为非客户端自己存储，则存储图片
                        if (resp.getShowType() != EnumShowType.CLIENT) {
                            // Downloads the ad image to the folder and name that initImg reads
                            // from.
                            SaveUrlImg.startSaveImg(resp.getShowUrl(), InitApplication.advertImgPath, Constant.advertName);
                        }
                    } else {
                        // On failure the old ad data is kept but marked with the failed status and
                        // saved, so the next initFirstPageAd skips the ad.
                        Constant.advertData.setStatus(resp.getStatus());
                        String log = Base64.encodeToString(GsonUtil.toJson(Constant.advertData).getBytes(), Base64.DEFAULT);
                        BaseUtil.write(log, InitApplication.advertFile);
                    }
                } catch (Exception e) {

                }
            }
        }.start();
    }

    /**
     * 加载开屏广告
     */
    private void loadSplashAd(String codeId) {
        //step2:创建AdSlot对象
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();

        //step3:加载开屏广告
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            // The load is given AD_TIME_OUT, 3000 ms; an error or a timeout leaves the splash
            // through jumpMain.
            @Override
            @MainThread
            public void onError(int i, String s) {
                BaseUtil.log("开屏广告加载异常" + s);
                jumpMain();
            }

            @Override
            @MainThread
            public void onTimeout() {
                BaseUtil.log("开屏广告加载超时");
                jumpMain();
            }

            @Override
            @MainThread
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                // A null ad returns here without calling jumpMain.
                if (ttSplashAd == null) {
                    BaseUtil.log("结果为空");
                    return;
                }
                //获取SplashView
                View view = ttSplashAd.getSplashView();
                // The ad view is attached only while the activity is still alive and the container
                // exists; otherwise the start moves on without an ad.
                if (view != null && mSplashContainer != null && !SplashActivity.this.isFinishing()) {
                    // Clears the container so only one ad view is shown.
                    mSplashContainer.removeAllViews();
                    //把SplashView添加到ViewGroup中,注意开屏广告view：width >=70%屏幕宽；height >=50%屏幕高
                    mSplashContainer.addView(view);
                } else {
                    jumpMain();
                }
                //设置SplashView的交互监听器
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    // Clicks and impressions need no action here; only skip and time-over end the
                    // splash.
                    @Override
                    public void onAdClicked(View view, int type) { }
                    @Override
                    public void onAdShow(View view, int type) { }

                    // Skipping and the end of the ad's own countdown both lead on to the next
                    // screen.
                    @Override
                    public void onAdSkip() {
                        jumpMain();
                    }

                    @Override
                    public void onAdTimeOver() {
                        jumpMain();
                    }
                });
            }
        }, AD_TIME_OUT);
    }

    /**
     * 自己图片加载
     */
    private void initImg() {
        // Only a missing image file is caught here; other exceptions go to the catch in
        // initFirstPageAd, which calls jumpMain.
        try {
            // Both views are shown only for the own-image ad; the SDK ad path leaves them as the
            // layout sets them.
            ad_img.setVisibility(View.VISIBLE);
            tv_timer.setVisibility(View.VISIBLE);

            // Reads the image that getFirstPageAd saved, as advertImgPath/advertName.png.
            Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(InitApplication.advertImgPath + "/" + Constant.advertName + ".png"));
            ad_img.setImageBitmap(bitmap);

            AdvertResp advert = Constant.advertData;

            // The click target is chosen from the advert that is current when the image is set up;
            // the lambda keeps that reference even if a later fetch replaces Constant.advertData.
            if (!BaseUtil.isEmpty(advert)) {
                ad_img.setOnClickListener(view -> {
                    // Stops the countdown so it cannot call jumpMain after the user chose the ad.
                    timer.cancel();
                    // Inner ads open an app screen chosen by the content type; each case needs its
                    // id or URL and otherwise does nothing.
                    if (advert.getShowType() == EnumShowType.INNER) {
                        Bundle bundle = new Bundle();
                        switch (advert.getAdvertContent()) {
                            case CARD_GOODS: //礼品卡
                                if (!BaseUtil.isEmpty(advert.getContentId())) {
                                    bundle.putLong("goodsId", advert.getContentId());
                                    readyGo(CouponDetailsActivity.class, bundle);
                                }
                                break;
                            case RECHARGE_GOODS:  //充值类商品

                                if (!BaseUtil.isEmpty(advert.getContentId())) {
                                    bundle.putLong("goodsId", advert.getContentId());
                                    readyGo(ChargeDetailsActivity.class, bundle);
                                }

                                break;
                            case LOAN: //贷款
                                // The loan target opens only when getModelSwitch has turned the
                                // loan module on by the time of the click.
                                if (Constant.loanModel) {
                                    bundle.putString("activity_tag", "DKTQ");
                                    readyGo(HomeActivity.class, bundle);
                                }
                                break;
                            case TTHB: //天天红包

                                // A user id of 0 means not logged in, so a login screen opens
                                // instead of the red-envelope page, with the same quick-login
                                // choice as jumpMain.
                                if (Constant.userId.getUser_id() == 0) {
                                    if (GYManager.getInstance().isPreLoginResultValid()) {
                                        readyGo(FastLoginActivity.class);
                                    } else {
                                        readyGo(LoginActivity.class);
                                    }
                                } else {

                                    // Users whose info is not whole get the no-red-envelope page;
                                    // the break leaves the switch before the home screen opens.
                                    if (!Constant.userInfo.isWhole()) {
                                        readyGo(NoRedEnvelopeActivity.class);
                                        break;
                                    }

                                    bundle.putString("activity_tag", "TTHB");
                                    readyGo(HomeActivity.class, bundle);
                                }

                                break;
                            case LINK: //内部链接
                                if (!BaseUtil.isEmpty(advert.getContentUrl())) {
                                    bundle.putString("url", advert.getContentUrl());
                                    readyGo(WebLinkActivity.class, bundle);
                                }

                                break;
                            case ACTIVITY: //活动
                                if (!BaseUtil.isEmpty(advert.getContentId())) {
                                    bundle.putLong("packId", advert.getContentId());
                                    readyGo(Movable_DetailsActivity.class, bundle);
                                }
                                break;
                            case LIST: //生活
                                if (!BaseUtil.isEmpty(advert.getContentId())) {
                                    bundle.putLong("channelId", advert.getContentId());
                                    // Looks up the channel name by id; if several match the last
                                    // one wins, and if none match only channelId is passed.
                                    for (int i = 0; i < Constant.channelList.size(); i++) {
                                        if (advert.getContentId() == Constant.channelList.get(i).getPrivilegeChannelId()) {
                                            bundle.putString("channelName", Constant.channelList.get(i).getChannelName());
                                        }
                                    }

                                    readyGo(GeneralListActivity.class, bundle);
                                }
                                break;
                        }
                    }
                    // Outer links go to the system browser instead of an app screen.
                    if (advert.getShowType() == EnumShowType.OUTER && advert.getAdvertContent() == EnumAdvertContent.LINK) {
                        //外部链接
                        String link = advert.getContentUrl();
                        Uri uri = Uri.parse(link);
                        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
                            uri = Uri.parse("http://" + link);
                        }
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                });
            }

            // 广告点击统计
            new Thread() {
                // Sends the click statistic for the shown advert as soon as the image is set up,
                // independent of any tap; failures are ignored.
                @Override
                public void run() {
                    try {
                        // advert is used here without the isEmpty check above; any exception in
                        // this thread is swallowed.
                        StatisticsService.advertClick(advert.getAdvertId());
                    } catch (Exception e) {

                    }
                }
            }.start();
            // The first tick comes after 1 s and the next ones every second, so the splash ends
            // about 4 s after this call unless the user skips or taps.
            timer.schedule(task, 1000, 1000);

        } catch (FileNotFoundException e) {
            // A missing image goes straight to HomeActivity, without the login check that jumpMain
            // makes.
            readyGoThenKill(HomeActivity.class);
            BaseUtil.loge("异常了5-->" + e.toString());
        }
    }

    @Override
    protected String setActivityName() {
        return "APP启动页面";
    }

    /**
     * 设置启动页
     */
    @Override
    protected int initLayout() {
        // Layout with splash_container, ad_img and tv_timer, which initView looks up.
        return R.layout.activity_splash;
    }

    /**
     * 获取某些功能的模块开关
     */
    private void getModelSwitch() {
        // Runs beside the config chain, so the LOAN ad target sees whatever loanModel holds when
        // it is tapped; errors leave the earlier values.
        new Thread() {
            @Override
            public void run() {
                try {
                    // loanModel changes only on a successful response.
                    ResultResp resp = DeviceAppService.checkModelSwitch(EnumModelName.LOAN);
                    if (resp.getStatus() == EnumResultStatus.SUCCESS) {
                        Constant.loanModel = resp.isDataFlag();
                    }
                    // 贷款模式：详情页的跳转方式由贷款服务的配置决定
                    if (Constant.loanModel) Constant.isJump = ApiHelp.config().getJump();
                } catch (Exception e) {

                }
            }
        }.start();
    }


    /**
     * 获取实名信息
     *
     * @param otype
     */
    public void getUserInfo(int otype) {
        // Reports back with what=3 whether or not the request works, so the launch always goes on
        // to checkVersion.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 3;
                Bundle bundle = new Bundle();
                try {
                    UserResp resp = UserService.getUserInfo();
                    // Constant.userInfo is replaced only on success; the red-envelope branch in
                    // initImg reads it.
                    if (resp.getStatus() == EnumResultStatus.SUCCESS) {
                        Constant.userInfo = resp;
                    }
                    bundle.putInt("code", resp.getStatus().getValue());
                    // otype is sent along in the bundle but the handler's case 3 does not read it.
                    bundle.putInt("otype", otype);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                    BaseUtil.loge("异常了--->" + e.toString());
                }
            }
        }.start();
    }
}
