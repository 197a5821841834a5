/*
 * Shows the launch advertisement and closes itself when it is done. The saved advert file is
 * decoded into Constant.advertData, and its status and show type choose the route: a splash ad
 * loaded through the ad SDK, the locally stored image with a tap handler and countdown, or an
 * immediate close. Exits from the skip label, the SDK callbacks, load errors and the countdown all
 * go through jumpMain, which only finishes the activity. The Timer and its task share recLen and
 * tv_timer, and the task hands each tick to the UI thread.
 */
package com.example.enjoylife;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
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
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.enums.EnumShowType;
import com.example.enjoylife.bean.result.AdvertResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.g.gysdk.GYManager;
import com.gyf.immersionbar.ImmersionBar;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Timer;
import java.util.TimerTask;

public class AdvertAdActivity extends BaseActivity {

    /**
     * Load timeout in milliseconds, passed as the last argument of loadSplashAd; when it runs out,
     * onTimeout closes the screen.
     */
    private static final int AD_TIME_OUT = 3000;
    private FrameLayout mSplashContainer;
    private ImageView ad_img;
    private TTAdNative mTTAdNative;
    /**
     * Countdown value shown on the skip label, lowered once per timer tick starting from 3.
     */
    private int recLen = 3;
    private TextView tv_timer;
    Timer timer = new Timer();

    @Override
    protected int initLayout() {
        return R.layout.activity_advert_ad;
    }

    @Override
    protected void initView() {
        mSplashContainer = findViewById(R.id.splash_container);
        ad_img = findViewById(R.id.ad_img);
        tv_timer = findViewById(R.id.tv_timer);
        ImmersionBar.with(this)
                .transparentBar()//透明状态栏
                .statusBarDarkFont(true)//状态栏文字颜色
                .init();

        // loadSplashAd uses this instance, so it has to be assigned before initFirstPageAd runs.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        // Tapping the countdown label skips the ad by finishing straight away.
        tv_timer.setOnClickListener(view -> jumpMain());
    }

    @Override
    protected void initData() {
        initFirstPageAd();
    }

    /**
     * The single exit path for every branch; it only finishes this activity and starts nothing
     * itself.
     */
    private void jumpMain() {
        finish();
    }

    /**
     * 初始化第一页的广告图片
     */
    private void initFirstPageAd() {
        try {
            if (InitApplication.advertFile.exists()) {
                // The advert file holds Base64 text, which is decoded to JSON bytes and turned
                // into a string with the platform default charset.
                byte[] ad = Base64.decode(BaseUtil.read(InitApplication.advertFile), Base64.DEFAULT);
                // The target type is taken from the current object's runtime class, so
                // Constant.advertData must already be non-null here, or getClass throws and the
                // catch below only logs it.
                Constant.advertData = GsonUtil.fromJson(new String(ad), Constant.advertData.getClass());
                // Any status other than SUCCESS closes at once without showing anything.
                if (Constant.advertData.getStatus() == EnumResultStatus.SUCCESS) {
                    // CLIENT goes to the SDK splash ad; every other show type goes to initImg, so
                    // initImg never sees CLIENT.
                    if (Constant.advertData.getShowType() == EnumShowType.CLIENT) {
                        loadSplashAd("YOUR_SPLASH_CODE_ID");
                    } else {
                        initImg();
                    }
                } else {
                    jumpMain();
                }
            } else {
                jumpMain();
            }
        } catch (Exception ex) {
            BaseUtil.loge("异常了-->" + ex.toString());
        }
    }

    /**
     * 开屏广告的处理
     *
     * @param codeId 广告位ID
     */
    private void loadSplashAd(String codeId) {
        //创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();

        // All three outcomes are handled: an error or timeout closes the screen, and a loaded ad
        // is placed in the container.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                BaseUtil.log("开屏广告加载异常" + s);
                jumpMain();
            }

            @Override
            public void onTimeout() {
                BaseUtil.log("开屏广告加载超时");
                jumpMain();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // A null ad returns without closing, so the screen stays until the skip label is
                // tapped.
                if (ad == null) {
                    BaseUtil.log("结果为空");
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // The isFinishing check keeps a late callback from adding views to an activity
                // that is already closing.
                if (view != null && mSplashContainer != null && !AdvertAdActivity.this.isFinishing()) {
                    mSplashContainer.removeAllViews();
                    //把SplashView添加到ViewGroup中
                    mSplashContainer.addView(view);
                } else {
                    jumpMain();
                }
                //设置SplashView的交互监听器,广告的各种监听通过方法回调返回
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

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
     * 自身图片的处理
     */
    private void initImg() {
        try {
            // The image is read from advertImgPath/advertName.png; a missing file ends in the
            // catch below, which finishes the activity.
            Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(InitApplication.advertImgPath + "/" + Constant.advertName + ".png"));
            ad_img.setImageBitmap(bitmap);
            AdvertResp advertResp = Constant.advertData;
            if (!BaseUtil.isEmpty(advertResp)) {
                ad_img.setOnClickListener(view -> {
                    // INNER and OUTER are checked separately; INNER opens screens in the app,
                    // selected by the advert content type.
                    if (advertResp.getShowType() == EnumShowType.INNER) {
                        Bundle bundle = new Bundle();
                        switch (advertResp.getAdvertContent()) {
                            case LIST:  //普通列表
                                if (!BaseUtil.isEmpty(advertResp.getContentId())) {
                                    bundle.putLong("channelId", advertResp.getContentId());
                                    // Scans the cached channels for one whose id matches
                                    // contentId; if several match, the last name is kept, and if
                                    // none match, no channelName is put.
                                    for (int i = 0; i < Constant.channelList.size(); i++) {
                                        if (advertResp.getContentId() == Constant.channelList.get(i).getPrivilegeChannelId()) {
                                            bundle.putString("channelName", Constant.channelList.get(i).getChannelName());
                                        }
                                    }
                                    readyGo(GeneralListActivity.class, bundle);
                                }
                                break;
                            case CARD_GOODS:  //虚拟卡详情
                                if (!BaseUtil.isEmpty(advertResp.getContentId())) {
                                    bundle.putLong("goodsId", advertResp.getContentId());
                                    readyGo(CouponDetailsActivity.class, bundle);
                                }
                                break;
                            case ACTIVITY:  //营销活动
                                if (!BaseUtil.isEmpty(advertResp.getContentId())) {
                                    bundle.putLong("packId", advertResp.getContentId());
                                    readyGo(Movable_DetailsActivity.class, bundle);
                                }
                                break;
                            case RECHARGE_GOODS:  //充值商品详情
                                if (!BaseUtil.isEmpty(advertResp.getContentId())) {
                                    bundle.putLong("goodsId", advertResp.getContentId());
                                    readyGo(ChargeDetailsActivity.class, bundle);
                                }
                                break;
                            case LINK:  //通用链接
                                if (!BaseUtil.isEmpty(advertResp.getContentUrl())) {
                                    bundle.putString("url", advertResp.getContentUrl());
                                    readyGo(WebLinkActivity.class, bundle);
                                }
                                break;
                            case TTHB:  //头条活动
                                // A user id of 0 routes to login: FastLoginActivity when GYManager
                                // reports a valid pre-login result, otherwise LoginActivity.
                                if (Constant.userId.getUser_id() == 0) {
                                    if (GYManager.getInstance().isPreLoginResultValid()) {
                                        readyGo(FastLoginActivity.class);
                                    } else {
                                        readyGo(LoginActivity.class);
                                    }
                                } else {
                                    // Logged-in users whose info is not whole get
                                    // NoRedEnvelopeActivity; the rest open HomeActivity tagged
                                    // "TTHB".
                                    if (!Constant.userInfo.isWhole()){
                                        readyGo(NoRedEnvelopeActivity.class);
                                    }else {
                                        bundle.putString("activity_tag", "TTHB");
                                        readyGo(HomeActivity.class, bundle);
                                    }
                                }
                                break;
                            case LOAN:  //贷款活动
                                // When loanModel is false this case does nothing and the tap is
                                // ignored.
                                if (Constant.loanModel) {
                                    bundle.putString("activity_tag", "DKTQ");
                                    readyGo(HomeActivity.class, bundle);
                                }
                                break;
                        }
                    }
                    // An OUTER link opens in an external app through ACTION_VIEW instead of
                    // WebLinkActivity.
                    if (advertResp.getShowType() == EnumShowType.OUTER && advertResp.getAdvertContent() == EnumAdvertContent.LINK) {
                        String advUrl = advertResp.getContentUrl();
                        Uri uri = Uri.parse(advUrl);
                        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
                            uri = Uri.parse("http://" + advUrl);
                        }
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                });
            }
            // The countdown runs only on the local-image path; the first tick comes after one
            // second, then one tick every second.
            timer.schedule(task, 1000, 1000);
        } catch (FileNotFoundException e) {
            finish();
        }
    }

    /**
     * The timer's run method is not called on the main thread, so each tick posts its view updates
     * through runOnUiThread.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Trace: ticks lower recLen from 3 to 2, 1, 0, then -1, and only the fourth
                    // tick passes the check below, so the screen closes about four seconds after
                    // scheduling.
                    recLen--;
                    tv_timer.setText("跳过 " + recLen);
                    if (recLen < 0) {
                        jumpMain();
                        // Cancelling stops any further ticks, and the label is hidden right after
                        // its last update.
                        timer.cancel();
                        tv_timer.setVisibility(View.GONE);
                    }
                }
            });
        }
    };

    @Override
    protected String setActivityName() {
        // Display name this activity reports to BaseActivity.
        return "开屏广告";
    }
}
