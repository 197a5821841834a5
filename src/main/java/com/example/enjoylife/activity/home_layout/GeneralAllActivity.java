/*
 * Builds the "all channels" screen: a looping top banner and a five-column grid of privilege
 * channels, each loaded by its own background request. Each request thread stores its result in a
 * field or in the shared Constant.channelList, then posts a numbered message to mHandler. The
 * handler draws the banner or the grid on the main thread. The two requests run independently, so
 * either reply may arrive first. Banner clicks and grid clicks open an in-app page or an external
 * viewer, depending on the item's type fields, and each click is reported to StatisticsService on
 * a throwaway thread.
 */
package com.example.enjoylife.activity.home_layout;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.example.enjoylife.ApiClient.GoodsService;
import com.example.enjoylife.ApiClient.InformationService;
import com.example.enjoylife.ApiClient.StatisticsService;
import com.example.enjoylife.FastLoginActivity;
import com.example.enjoylife.HomeActivity;
import com.example.enjoylife.LoginActivity;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.activity.common_layout.WebLinkActivity;
import com.example.enjoylife.activity.discount_layout.Movable_DetailsActivity;
import com.example.enjoylife.activity.h5.ChooseCardActivity;
import com.example.enjoylife.activity.h5.NoRedEnvelopeActivity;
import com.example.enjoylife.adapter.OneBannerAdapter;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumAdvertContent;
import com.example.enjoylife.bean.enums.EnumAdvertPosition;
import com.example.enjoylife.bean.enums.EnumChannelType;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.enums.EnumShowType;
import com.example.enjoylife.bean.result.BannerItem;
import com.example.enjoylife.bean.result.BannerResp;
import com.example.enjoylife.bean.result.ChannelItem;
import com.example.enjoylife.bean.result.ChannelResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.DisplayUtil;
import com.g.gysdk.GYManager;
import com.gyf.immersionbar.ImmersionBar;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.LinkedList;
import java.util.List;

public class GeneralAllActivity extends BaseActivity {
    private Banner banner;
    /**
     * Starts as an empty list and is replaced only by a successful, non-empty banner reply, so the
     * adapter is never handed null.
     */
    private List<BannerItem> bannerList = new LinkedList<>();

    private GridLayout channel_grid;

    //handle值列表
    // 1 -> 获取Banner，
    // 2 -> 获取频道
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Both request threads put their status value under "code" and, on exceptions, a text
            // under "msg".
            int result = msg.getData().getInt("code");
            String resultMsg = msg.getData().getString("msg");

            switch (msg.what) {
                // The banner is initialised whatever the result code, so a failed or empty reply
                // still sets up the banner with the initial empty list.
                case 1:
                    initBanner();
                    break;
                case 2:
                    // The grid is built only on a success status; a failed request leaves
                    // channel_grid empty.
                    if (result == EnumResultStatus.SUCCESS.getValue()) {
                        initChannel();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int initLayout() {
        return R.layout.activity_general_all;
    }



    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarColor("#ffffff")
                .autoStatusBarDarkModeEnable(true, 0.2f)
                .fitsSystemWindows(true)
                .init();

        banner = findViewById(R.id.banner);

        channel_grid = findViewById(R.id.channel_grid);

        findViewById(R.id.btn_back).setOnClickListener(v -> this.finish());
    }

    @Override
    protected void initData() {
        // Both calls return at once after starting their threads; neither waits for the other.
        getBanner();
        getChannel();
    }

    @Override
    protected String setActivityName() {
        return "全部频道页面";
    }

    /**
     * 获取banner
     */
    private void getBanner() {
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                Bundle mData = new Bundle();
                try {
                    // Runs off the main thread because the service call does network work; its
                    // exceptions are turned into a FAIL code below instead of crashing the thread.
                    BannerResp bannerResp = InformationService.getBanner(EnumAdvertPosition.ALL_TOP);
                    if (bannerResp.getStatus() == EnumResultStatus.SUCCESS) {
                        if (!BaseUtil.isEmpty(bannerResp.getItems())) {
                            //保存banner数据
                            bannerList = bannerResp.getItems();
                        }
                    }

                    // Put outside the status check, so a non-success status is also forwarded to
                    // the handler as its own value.
                    mData.putInt("code", bannerResp.getStatus().getValue());
                } catch (Exception e) {
                    mData.putInt("code", EnumResultStatus.FAIL.getValue());
                    mData.putString("msg", "获取banner失败");
                }

                message.setData(mData);
                // Sent only after bannerList has been assigned, so the handler always reads the
                // list this request produced.
                mHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * 初始化banner
     */
    private void initBanner() {
        try {
            // Exceptions from adapter or indicator setup are only logged, leaving the banner as it
            // was.
            banner.setAdapter(new OneBannerAdapter(bannerList));
            banner.setIndicator(new CircleIndicator(this));
            banner.setOnBannerListener(new onBannerListener());
            banner.setLoopTime(4000);
            banner.isAutoLoop(true);
        } catch (Exception e) {
            BaseUtil.loge("异常了-->" + e.toString());
        }
    }

    /**
     * Routes a banner tap by showType: INNER items go through the switch on advertContent, and
     * OUTER LINK items open in an external viewer. Any other combination does nothing except send
     * the click statistic.
     */
    private class onBannerListener implements OnBannerListener {
        @Override
        public void OnBannerClick(Object data, int position) {
            try {
                BannerItem bannerData = (BannerItem) data;

                if (bannerData.getShowType() == EnumShowType.INNER) {
                    Bundle mData = new Bundle();

                    switch (bannerData.getAdvertContent()) {
                        case CARD_GOODS:    //卡券商品
                            mData.putLong("goodsId", bannerData.getContentId());
                            readyGo(CouponDetailsActivity.class, mData);
                            break;
                        case LIST:  //商品列表
                            mData.putLong("channelId", bannerData.getContentId());
                            for (int i = 0; i < Constant.channelList.size(); i++) {
                                // Every matching channel overwrites the name, so the last match
                                // wins; if Constant.channelList has not loaded yet, no name is
                                // added and the list page gets only the id.
                                if (bannerData.getContentId().longValue() == Constant.channelList.get(i).getPrivilegeChannelId()) {
                                    mData.putString("channelName", Constant.channelList.get(i).getChannelName());
                                }
                            }
                            readyGo(GeneralListActivity.class, mData);
                            break;
                        case ACTIVITY:  //活动
                            mData.putLong("packId", bannerData.getContentId());
                            readyGo(Movable_DetailsActivity.class, mData);
                            break;
                        case RECHARGE_GOODS:    //充值商品
                            mData.putLong("goodsId", bannerData.getContentId());
                            readyGo(ChargeDetailsActivity.class, mData);
                            break;
                        case LINK:  //H5链接
                            mData.putString("url", bannerData.getContentUrl());
                            readyGo(WebLinkActivity.class, mData);
                            break;
                        case TTHB:
                            // A user id of 0 is treated as logged out: the fast-login screen is
                            // used when GYManager reports a valid pre-login result, otherwise the
                            // normal login screen.
                            if (Constant.userId.getUser_id() == 0) {
                                if (GYManager.getInstance().isPreLoginResultValid()) {
                                    readyGo(FastLoginActivity.class);
                                } else {
                                    readyGo(LoginActivity.class);
                                }
                            } else {
                                // A logged-in user goes to HomeActivity tagged "TTHB" only when
                                // isWhole() holds; otherwise NoRedEnvelopeActivity opens.
                                if (Constant.userInfo.isWhole()) {
                                    mData.putString("activity_tag", "TTHB");
                                    readyGo(HomeActivity.class, mData);
                                } else {
                                    readyGo(NoRedEnvelopeActivity.class);
                                }
                            }
                            break;
                        case LOAN:
                            // When Constant.loanModel is false, the tap opens nothing.
                            if (Constant.loanModel) {
                                mData.putString("activity_tag", "DKTQ");
                                readyGo(HomeActivity.class, mData);
                            }
                            break;
                        case WHOLE_PACK:
                            // Navigation happens only when contentId is empty, and the chooser is
                            // given an empty "source".
                            if (BaseUtil.isEmpty(bannerData.getContentId())) {
                                mData.putString("source", "");
                                readyGo(ChooseCardActivity.class, mData);
                            }
                            break;
                        default:
                            break;
                    }
                }

                // 外部连接
                if (bannerData.getShowType() == EnumShowType.OUTER
                        && bannerData.getAdvertContent() == EnumAdvertContent.LINK) {
                    String mUrl = bannerData.getContentUrl();
                    Uri uri = Uri.parse(mUrl);
                    if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
                        uri = Uri.parse("http://" + mUrl);
                    }
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    startActivity(intent);
                }

                // Fires for every tap that reaches here, including INNER cases that opened
                // nothing; failures of the report are ignored.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            StatisticsService.advertClick(bannerData.getBannerId());
                        } catch (Exception e) {
                        }
                    }
                }.start();
            } catch (Exception e) {
                BaseUtil.loge("异常了-->" + e.toString());
            }
        }
    }

    /**
     * 获取特权频道
     */
    private void getChannel() {
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 2;
                Bundle mData = new Bundle();
                try {
                    ChannelResp channelResp = GoodsService.privilegeChannel();
                    if (channelResp.getStatus() == EnumResultStatus.SUCCESS) {
                        if (!BaseUtil.isEmpty(channelResp.getItems())) {
                            //全局变量赋值
                            Constant.channelList = channelResp.getItems();
                        }
                    }

                    // The handler builds the grid only when this equals the SUCCESS value.
                    mData.putInt("code", channelResp.getStatus().getValue());
                } catch (Exception e) {
                    mData.putInt("code", EnumResultStatus.FAIL.getValue());
                    mData.putString("msg", "获取特权频道失败");
                }

                message.setData(mData);
                mHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * 初始化特权频道
     */
    private void initChannel() {
        try {
            Display display = getWindowManager().getDefaultDisplay();
            Point outSize = new Point();
            display.getSize(outSize);
            // Width in pixels of the default display, used to split the row into five equal cells.
            int SCREEN_WIDTH = outSize.x;

            // Each channel becomes one cell placed by its index; any exception stops the loop
            // silently, so cells added before it stay.
            for (int i = 0; i < Constant.channelList.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.channel_item, null);
                ConstraintLayout item_layout = view.findViewById(R.id.item_layout);
                ImageView item_img = view.findViewById(R.id.item_img);
                TextView item_tag = view.findViewById(R.id.item_tag);
                TextView item_title = view.findViewById(R.id.item_title);

                Glide.with(this).load(Constant.channelList.get(i).getChannelImg()).into(item_img);

                if (!BaseUtil.isEmpty(Constant.channelList.get(i).getSubTitle())) {
                    item_tag.setText(Constant.channelList.get(i).getSubTitle());
                    item_tag.setVisibility(View.VISIBLE);
                } else {
                    item_tag.setVisibility(View.INVISIBLE);
                }

                item_title.setText(Constant.channelList.get(i).getChannelName());

                // Five cells per row: index 7 gives row 7/5 = 1 and column 7%5 = 2.
                GridLayout.Spec rowSpec = GridLayout.spec(i / 5, 1f);
                GridLayout.Spec columnSpec = GridLayout.spec(i % 5, 1f);

                GridLayout.LayoutParams lp = new GridLayout.LayoutParams(rowSpec, columnSpec);
                lp.height = DisplayUtil.dipToPx(this, 50);
                // 31 dp is taken off the screen width before dividing by five; if dipToPx(31)
                // returns 93 on a 1080-pixel screen, each cell is (1080 - 93) / 5 = 197 px after
                // integer division.
                lp.width = (SCREEN_WIDTH - DisplayUtil.dipToPx(this, 31)) / 5;
                lp.bottomMargin = DisplayUtil.dipToPx(this, 14);
                // Holds for indices 4, 9, 14 …, the last column of each row, which alone gets a
                // right margin.
                if ((i + 1) % 5 == 0) {
                    lp.rightMargin = DisplayUtil.dipToPx(this, 2);
                }
                // A copy of the loop index for the lambda; the channel is looked up in
                // Constant.channelList at tap time, not at build time.
                int finalI = i;
                item_layout.setOnClickListener(v -> {
                    goChannel(Constant.channelList.get(finalI), item_layout);
                });
                channel_grid.addView(view, lp);
            }
        } catch (Exception e) {
        }
    }

    private void goChannel(ChannelItem channelData, ConstraintLayout item_layout) {
        try {
            Bundle mData = new Bundle();

            // COMMON opens the in-app goods list with the keys GeneralListActivity reads in
            // initView, INNER opens the value as a web page in the app, and OUTER hands it to an
            // external viewer; other types only send the statistic.
            if (channelData.getChannelType() == EnumChannelType.COMMON) {
                mData.putLong("channelId", channelData.getPrivilegeChannelId());
                mData.putString("channelName", channelData.getChannelName());
                readyGo(GeneralListActivity.class, mData);
            } else if (channelData.getChannelType() == EnumChannelType.INNER) {
                mData.putString("url", channelData.getChannelValue());
                readyGo(WebLinkActivity.class, mData);
            } else if (channelData.getChannelType() == EnumChannelType.OUTER) {
                String href = channelData.getChannelValue();
                Uri uri = Uri.parse(href);
                if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
                    uri = Uri.parse("http://" + href);
                }
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                startActivity(intent);
            }

            new Thread() {
                @Override
                public void run() {
                    try {
                        // The first argument is the fixed source label for this screen; report
                        // errors are dropped.
                        StatisticsService.channelClick("全部特权", channelData.getPrivilegeChannelId());
                    } catch (Exception e) {
                    }
                }
            }.start();
        } catch (Exception e) {
            BaseUtil.loge("异常了-->" + e.toString());
        }
    }
}
