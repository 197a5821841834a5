/*
 * Builds a loan hall screen. It holds a user avatar, three recommended channel slots plus a coupon
 * slot, a top auto-looping banner, a five-column channel grid, a two-column grid of middle
 * banners, a marquee of masked phone numbers with amounts, and a paged product list with
 * pull-to-refresh and load-more. Each network request runs on its own Thread, stores its result in
 * a field or a shared Constant list, then posts a Message whose `what` code (1 to 5) tells
 * mHandler which builder method to run on the thread that created the handler. Channel, banner and
 * product clicks open activities or the browser by content type and report the click to a
 * statistics service on a separate background thread.
 */
package com.example.enjoylife.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.baseadapter.BGAOnRVItemClickListener;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.enjoylife.ApiClient.GoodsService;
import com.example.enjoylife.ApiClient.InformationService;
import com.example.enjoylife.ApiClient.StatisticsService;
import com.example.enjoylife.FastLoginActivity;
import com.example.enjoylife.HomeActivity;
import com.example.enjoylife.LoginActivity;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.common_layout.WebLinkActivity;
import com.example.enjoylife.activity.discount_layout.Movable_DetailsActivity;
import com.example.enjoylife.activity.h5.ChooseCardActivity;
import com.example.enjoylife.activity.h5.NoRedEnvelopeActivity;
import com.example.enjoylife.activity.home_layout.ChargeDetailsActivity;
import com.example.enjoylife.activity.home_layout.CouponDetailsActivity;
import com.example.enjoylife.activity.home_layout.GeneralAllActivity;
import com.example.enjoylife.activity.home_layout.GeneralListActivity;
import com.example.enjoylife.activity.loan_layout.LoanDetailsActivity;
import com.example.enjoylife.activity.loan_layout.WebViewActivity;
import com.example.enjoylife.activity.me.CouponInfoActivity;
import com.example.enjoylife.adapter.LoanOneAdapter;
import com.example.enjoylife.adapter.OneBannerAdapter;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumAdvertContent;
import com.example.enjoylife.bean.enums.EnumAdvertPosition;
import com.example.enjoylife.bean.enums.EnumChannelType;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.enums.EnumShowType;
import com.example.enjoylife.bean.loan.ApiHelp;
import com.example.enjoylife.bean.loan.ProductItem;
import com.example.enjoylife.bean.loan.RespCarousel;
import com.example.enjoylife.bean.loan.RespProductList;
import com.example.enjoylife.bean.result.BannerItem;
import com.example.enjoylife.bean.result.BannerResp;
import com.example.enjoylife.bean.result.ChannelItem;
import com.example.enjoylife.bean.result.ChannelResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.DisplayUtil;
import com.g.gysdk.GYManager;
import com.gongwen.marqueen.SimpleMF;
import com.gongwen.marqueen.SimpleMarqueeView;
import com.gyf.immersionbar.ImmersionBar;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.util.BannerUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own item-click listener for the product RecyclerView and as the delegate that
 * BGARefreshLayout calls when a refresh or a load-more starts.
 */
public class One_LoanFragment extends BaseFragment implements BGAOnRVItemClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    private SimpleMarqueeView<String> marqueeView;
    /**
     * Holds only the items of the most recently fetched page. geneItems clears it and fills it on
     * a worker thread, and initProduct hands it to the adapter after message 5 arrives.
     */
    private LinkedList<ProductItem> rm_newproductItems = new LinkedList<>();
    private BGARefreshLayout mRefreshLayout;
    private LoanOneAdapter mAdapter;
    private RecyclerView loan_recyclerview;
    private Banner banner;
    private GridLayout channel_grid,banner_grid;
    /**
     * Starts empty and is replaced by getBanner's worker thread only when the request succeeds
     * with items, so a failed request leaves the previous banners for initBanner.
     */
    private List<BannerItem> bannerList = new LinkedList<>();
    /**
     * Replaced by getCenterBanner only on a successful, non-empty response; initBannerGrid adds
     * one grid cell per entry.
     */
    private List<BannerItem> centerBanner = new LinkedList<>();
    /**
     * Stays null until a marquee response with code 200 arrives. showMarquee runs only after that
     * code, so it always sees a non-null value.
     */
    private RespCarousel marqueeData;
    private int jump_type = 3;
    private ImageView loan_item1_img,loan_item2_img,loan_item3_img,head_img;
    private TextView loan_item1_tag,loan_item2_tag,loan_item3_tag,loan_item4_tag,loan_item1_text,loan_item2_text,loan_item3_text;
    private ConstraintLayout loan_head_item1,loan_head_item2,loan_head_item3,loan_head_item4;
    /**
     * Set from the clicked product row and passed on to the web detail page together with pTitle.
     */
    private String pUrl = "";
    /**
     * Default title for the web detail page. goDetailsPage overwrites it only when the clicked id
     * is found in Constant.productItems, so a miss keeps the last title used.
     */
    private String pTitle = "贷款特权";
    /**
     * productCount is the server's total item count from the latest successful page. pageIndex is
     * 1-based, and 1 means a full refresh that replaces the list.
     */
    private int productCount = 0, pageIndex = 1;

    /**
     * Inflates the layout and caches every view the later builder methods write to. All of these
     * must be bound before initData starts requests, because the handler callbacks use the fields
     * without null checks.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_one_loan);
        // Resets the immersion status bar settings for this screen before applying them.
        ImmersionBar.with(this).reset().init();
        head_img = findViewById(R.id.head_img);
        channel_grid = findViewById(R.id.channel_grid);
        banner_grid = findViewById(R.id.banner_grid);
        loan_item1_img = findViewById(R.id.loan_item1_img);
        loan_item2_img = findViewById(R.id.loan_item2_img);
        loan_item3_img = findViewById(R.id.loan_item3_img);
        loan_item1_tag = findViewById(R.id.loan_item1_tag);
        loan_item2_tag = findViewById(R.id.loan_item2_tag);
        loan_item3_tag = findViewById(R.id.loan_item3_tag);
        loan_item4_tag = findViewById(R.id.loan_item4_tag);
        loan_item1_text = findViewById(R.id.loan_item1_text);
        loan_item2_text = findViewById(R.id.loan_item2_text);
        loan_item3_text = findViewById(R.id.loan_item3_text);
        loan_head_item1 = findViewById(R.id.loan_head_item1);
        loan_head_item2 = findViewById(R.id.loan_head_item2);
        loan_head_item3 = findViewById(R.id.loan_head_item3);
        loan_head_item4 = findViewById(R.id.loan_head_item4);
        banner = findViewById(R.id.one_banner);
        marqueeView = findViewById(R.id.simpleMarqueeView);
        mRefreshLayout =findViewById(R.id.one_refreshLayout);
        loan_recyclerview = findViewById(R.id.loan_recyclerview);
        // The logged-in avatar tap switches the host HomeActivity to tab 4. initUserData replaces
        // this listener with a login action when no user id is set.
        findViewById(R.id.head_img).setOnClickListener(v -> {
            HomeActivity activity = (HomeActivity) getActivity();
            activity.selectTab(4);
        });
        // The fourth header slot is fixed to the coupon page; only the first three slots come from
        // channel data.
        loan_head_item4.setOnClickListener(v -> {
            readyGoActivity(CouponInfoActivity.class);
        });
    }

    /**
     * Starts the channel, middle-banner and marquee requests first, then wires the refresh layout
     * and the product list adapter. The product list itself is loaded later by onLazyLoadOnce.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        getChannel();
        getCenterBanner();
        initMarquee();
        // Without this delegate the pull and load-more gestures would never reach geneItems.
        mRefreshLayout.setDelegate(this);
        mAdapter = new LoanOneAdapter(loan_recyclerview);
        mAdapter.setOnRVItemClickListener(this);
        // 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getContext(), true);
        // The `true` passed to the view holder enables the load-more footer, which triggers
        // onBGARefreshLayoutBeginLoadingMore.
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.colorViewHolder);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        //设置线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        loan_recyclerview.setLayoutManager(layoutManager);
        // Turns off nested scrolling for the list, so it does not scroll on its own as a
        // nested-scrolling child.
        loan_recyclerview.setNestedScrollingEnabled(false);
        loan_recyclerview.setAdapter(mAdapter);
    }

    /**
     * Loads the first product page once, using the initial pageIndex of 1.
     */
    @Override
    public void onLazyLoadOnce() {
        geneItems();
    }

    /**
     * Redraws the avatar from the current login state and requests the top banner again, so both
     * follow changes made elsewhere in the app.
     */
    public void onIsVisibleLoad() {
        initUserData();
        getBanner();
    }

    /**
     * A positive coupon count shows the badge and shrinks the slot's right margin to 2dp. Zero or
     * a negative count hides it and uses 18dp.
     */
    public void setCouponTag(int couponTag) {
        if (couponTag > 0) {
            loan_item4_tag.setVisibility(View.VISIBLE);
            DisplayUtil.setMargins(loan_head_item4, 0, 0, DisplayUtil.dipToPx(getContext(), 2), 0);
        } else {
            loan_item4_tag.setVisibility(View.GONE);
            DisplayUtil.setMargins(loan_head_item4, 0, 0, DisplayUtil.dipToPx(getContext(), 18), 0);
        }
    }

    //获取特权频道
    private void getChannel() {
        // Message code 2. A successful, non-empty response replaces the shared
        // Constant.channelList, which banner clicks later search for channel names.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 2;
                Bundle data = new Bundle();
                try {
                    ChannelResp channelResp = GoodsService.privilegeChannel();
                    // A success with an empty item list keeps the previously stored channels, but
                    // the success code is still sent, so initChannel redraws from the old list.
                    if (channelResp.getStatus() == EnumResultStatus.SUCCESS) {
                        if (!BaseUtil.isEmpty(channelResp.getItems())) {
                            Constant.channelList = channelResp.getItems();
                        }
                    }
                    // The status value goes to the handler, which builds channels only when it
                    // equals SUCCESS.
                    data.putInt("code", channelResp.getStatus().getValue());
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    // Any exception, including a null response, is reported as FAIL so the handler
                    // skips initChannel.
                    data.putInt("code", EnumResultStatus.FAIL.getValue());
                    data.putString("msg", "获取特权频道失败");
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Splits Constant.channelList into the three header slots and the grid, then fills both.
     */
    private void initChannel() {
        try {
            List<ChannelItem> recommendList = new LinkedList<>();
            List<ChannelItem> commonList = new LinkedList<>();
            // The first three channels flagged as recommended take the header slots in list order.
            // A fourth recommended channel falls into commonList with the rest.
            for (int i = 0; i < Constant.channelList.size(); i++) {
                if (Constant.channelList.get(i).isRecommend() && recommendList.size() < 3) {
                    recommendList.add(Constant.channelList.get(i));
                } else {
                    commonList.add(Constant.channelList.get(i));
                }
            }
            // Fills slot i+1 for each recommended channel. With fewer than three, the remaining
            // slots keep their layout defaults and get no click listener.
            for (int i = 0; i < recommendList.size(); i++) {
                if (i == 0) {
                    Glide.with(getContext()).load(recommendList.get(i).getChannelImg()).into(loan_item1_img);
                    if (!BaseUtil.isEmpty(recommendList.get(i).getSubTitle())) {
                        loan_item1_tag.setText(recommendList.get(i).getSubTitle());
                        loan_item1_tag.setVisibility(View.VISIBLE);
                    } else {
                        loan_item1_tag.setVisibility(View.INVISIBLE);
                    }
                    loan_item1_text.setText(recommendList.get(i).getChannelName());
                    // The recommended list is effectively final, so the lambda reads it at click
                    // time; index 0 matches this slot.
                    loan_head_item1.setOnClickListener(v -> goChannel(recommendList.get(0), loan_head_item1));
                }
                if (i == 1) {
                    Glide.with(getContext()).load(recommendList.get(i).getChannelImg()).into(loan_item2_img);
                    if (!BaseUtil.isEmpty(recommendList.get(i).getSubTitle())) {
                        loan_item2_tag.setText(recommendList.get(i).getSubTitle());
                        loan_item2_tag.setVisibility(View.VISIBLE);
                    }else {
                        loan_item2_tag.setVisibility(View.INVISIBLE);
                    }
                    loan_item2_text.setText(recommendList.get(i).getChannelName());
                    loan_head_item2.setOnClickListener(v -> goChannel(recommendList.get(1), loan_head_item2));
                }
                if (i == 2) {
                    Glide.with(getContext()).load(recommendList.get(i).getChannelImg()).into(loan_item3_img);
                    if (!BaseUtil.isEmpty(recommendList.get(i).getSubTitle())) {
                        loan_item3_tag.setText(recommendList.get(i).getSubTitle());
                        loan_item3_tag.setVisibility(View.VISIBLE);
                    }else {
                        loan_item3_tag.setVisibility(View.INVISIBLE);
                    }
                    loan_item3_text.setText(recommendList.get(i).getChannelName());
                    loan_head_item3.setOnClickListener(v -> goChannel(recommendList.get(2), loan_head_item3));
                }
            }
            // Cells are inflated and appended on each call. A second successful channel message
            // would add another set of cells to channel_grid.
            for (int i = 0; i < commonList.size(); i++) {
                View viewItem = LayoutInflater.from(getContext()).inflate(R.layout.channel_item, null);
                ConstraintLayout layoutItem = viewItem.findViewById(R.id.item_layout);
                ImageView imgItem = viewItem.findViewById(R.id.item_img);
                TextView tagItem = viewItem.findViewById(R.id.item_tag);
                TextView nameItem = viewItem.findViewById(R.id.item_title);
                // With more than ten grid channels, cell index 9 (row 1, column 4) becomes a
                // "more" entry that opens GeneralAllActivity, and the method returns. The grid
                // then holds nine channels plus "more". With exactly ten, all ten are shown and no
                // "more" cell appears.
                if (commonList.size() > 10 && i == 9) {
                    imgItem.setImageResource(R.mipmap.more_channel);
                    tagItem.setVisibility(View.INVISIBLE);
                    nameItem.setText("　更多　");
                    // Five columns: index 7 goes to row 7/5 = 1, column 7%5 = 2. The weight 1f
                    // spreads columns evenly across the grid width.
                    GridLayout.Spec rowSpec = GridLayout.spec(i / 5, 1f);
                    GridLayout.Spec colSpec = GridLayout.spec(i % 5, 1f);
                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, colSpec);
                    layoutParams.bottomMargin = DisplayUtil.dipToPx(getContext(), 14);
                    layoutItem.setOnClickListener(v -> {
                        readyGoActivity(GeneralAllActivity.class);
                    });
                    channel_grid.addView(viewItem, layoutParams);
                    // Leaving here stops the loop, so channels after index 9 are never drawn.
                    return;
                }
                Glide.with(getContext()).load(commonList.get(i).getChannelImg()).into(imgItem);
                if (!BaseUtil.isEmpty(commonList.get(i).getSubTitle())) {
                    tagItem.setText(commonList.get(i).getSubTitle());
                    tagItem.setVisibility(View.VISIBLE);
                }else {
                    tagItem.setVisibility(View.INVISIBLE);
                }
                nameItem.setText(commonList.get(i).getChannelName());
                GridLayout.Spec rowSpec = GridLayout.spec(i / 5, 1f);
                GridLayout.Spec colSpec = GridLayout.spec(i % 5, 1f);
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, colSpec);
                layoutParams.bottomMargin = DisplayUtil.dipToPx(getContext(), 14);
                // Copies the loop counter into an effectively final variable so the click lambda
                // can capture it.
                int index = i;
                layoutItem.setOnClickListener(v -> {
                    goChannel(commonList.get(index), layoutItem);
                });
                channel_grid.addView(viewItem, layoutParams);
            }
        }catch (Exception e){

        }

    }

    /**
     * Routes by channel type. COMMON opens the in-app list with id and name, INNER opens the
     * in-app web page with the channel value as URL, and OUTER opens the system browser. Any other
     * type opens nothing but is still reported.
     */
    private void goChannel(ChannelItem channelData, ConstraintLayout layout) {
        try {
            Bundle bundle = new Bundle();
            if (channelData.getChannelType() == EnumChannelType.COMMON) {
                bundle.putLong("channelId", channelData.getPrivilegeChannelId());
                bundle.putString("channelName", channelData.getChannelName());
                readyGoActivity(GeneralListActivity.class, bundle);
            } else if (channelData.getChannelType() == EnumChannelType.INNER) {
                bundle.putString("url", channelData.getChannelValue());
                readyGoActivity(WebLinkActivity.class, bundle);
            } else if (channelData.getChannelType() == EnumChannelType.OUTER) {
                String url = channelData.getChannelValue();
                Uri uri = Uri.parse(url);
                if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
                    uri = Uri.parse("http://" + url);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            // The click report runs after navigation on its own thread, and its failures are
            // ignored so they never affect the user's navigation.
            new Thread() {
                @Override
                public void run() {
                    try {
                        StatisticsService.channelClick("特权大厅",channelData.getPrivilegeChannelId());
                    } catch (Exception e) {
                    }
                }
            }.start();
        } catch (Exception e) {
            BaseUtil.loge("异常了-->" + e.toString());
        }
    }

    //拉取banner
    private void getBanner() {
        // Message code 1. It fetches the HALL-position banners on a worker thread and replaces
        // bannerList only on a successful, non-empty result.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                Bundle data = new Bundle();
                try {
                    BannerResp result = InformationService.getBanner(EnumAdvertPosition.HALL);
                    if (result.getStatus() == EnumResultStatus.SUCCESS){
                        if (BaseUtil.isEmpty(result.getItems())) {
                        } else {
                            bannerList = result.getItems();
                        }
                    }
                    // The handler rebuilds the banner for any code here, success or failure, using
                    // whatever bannerList currently holds.
                    data.putInt("code", result.getStatus().getValue());
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    data.putInt("code", EnumResultStatus.FAIL.getValue());
                    data.putString("msg", "获取banner失败");
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    //初始化banner
    private void initBanner(){
        // Installs a new adapter over the current bannerList on each call, with a circle
        // indicator, 5dp rounded corners, a 4000 ms auto-loop and the click router below.
        try {
            banner.setAdapter(new OneBannerAdapter(bannerList));
            banner.setIndicator(new CircleIndicator(getContext()));
            banner.setBannerRound(BannerUtils.dp2px(5));
            banner.setOnBannerListener(new onBannerListener());
            banner.setLoopTime(4000);
            banner.isAutoLoop(true);
        }catch (Exception e){
            BaseUtil.loge("异常了-->" + e.toString());
        }

    }

    /**
     * Routes a top-banner tap the same way goCenterBanner routes a middle-banner tap: INNER
     * content by type, OUTER links in the browser, then a click report.
     */
    private class onBannerListener implements OnBannerListener {

        @Override
        public void OnBannerClick(Object data, int position) {
            try {
                // The adapter hands back the BannerItem bound at that position; the cast relies on
                // OneBannerAdapter holding BannerItem data.
                final BannerItem obj = (BannerItem) data;
                if (obj.getShowType() == EnumShowType.INNER) {
                    Bundle bundle = new Bundle();
                    switch (obj.getAdvertContent()) {
                        case CARD_GOODS:
                            bundle.putLong("goodsId", obj.getContentId());
                            readyGoActivity(CouponDetailsActivity.class, bundle);
                            break;
                        case ACTIVITY:
                            bundle.putLong("packId", obj.getContentId());
                            readyGoActivity(Movable_DetailsActivity.class, bundle);
                            break;
                        // The channel name is filled only when Constant.channelList has a channel
                        // with the same id. Otherwise the list page gets the id alone.
                        case LIST:
                            bundle.putLong("channelId", obj.getContentId());
                            for (int i = 0; i < Constant.channelList.size(); i++) {
                                if (obj.getContentId() == Constant.channelList.get(i).getPrivilegeChannelId()) {
                                    bundle.putString("channelName", Constant.channelList.get(i).getChannelName());
                                }
                            }
                            readyGoActivity(GeneralListActivity.class, bundle);
                            break;
                        case TTHB:
                            // A user id of 0 means not logged in, so login comes first. A
                            // logged-in user without the "whole" flag sees NoRedEnvelopeActivity,
                            // and one with it is sent to tab 3.
                            if (Constant.userId.getUser_id() == 0) {
                                ((HomeActivity) getActivity()).goLoginActivity();
                            } else {
                                if (!Constant.userInfo.isWhole()) {
                                    readyGoActivity(NoRedEnvelopeActivity.class);
                                } else {
                                    ((HomeActivity) getActivity()).selectTab(3);
                                }
                            }
                            break;
                        case RECHARGE_GOODS:
                            bundle.putLong("goodsId", obj.getContentId());
                            readyGoActivity(ChargeDetailsActivity.class, bundle);
                            break;
                        case LINK:
                            bundle.putString("url", obj.getContentUrl());
                            readyGoActivity(WebLinkActivity.class, bundle);
                            break;
                        case WHOLE_PACK:
                            // The card chooser opens only when the content id is empty, with an
                            // empty "source"; a set content id leads nowhere.
                            if (BaseUtil.isEmpty(obj.getContentId())) {
                                bundle.putString("source", "");
                                readyGoActivity(ChooseCardActivity.class, bundle);
                            }
                            break;
                    }
                }
                // Only OUTER banners of type LINK leave the app; other OUTER content types only
                // send the click report.
                if (obj.getShowType() == EnumShowType.OUTER && obj.getAdvertContent() == EnumAdvertContent.LINK) {
                    String url = obj.getContentUrl();
                    Uri uri = Uri.parse(url);
                    if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
                        uri = Uri.parse("http://" + url);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                // Every tap reports the banner id, whichever branch ran, including taps that
                // opened nothing.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            StatisticsService.advertClick(obj.getBannerId());
                        } catch (Exception e) {
                        }
                    }
                }.start();
            } catch (Exception e) {
                BaseUtil.loge("异常了-->" + e.toString());
            }
        }
    }

    //拉取中间banner
    private void getCenterBanner() {
        // Message code 3. It fetches the HOME_MIDDLE banners and replaces centerBanner only on a
        // successful, non-empty result.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 3;
                Bundle data = new Bundle();
                try {
                    BannerResp result = InformationService.getBanner(EnumAdvertPosition.HOME_MIDDLE);
                    if (result.getStatus() == EnumResultStatus.SUCCESS){
                        if (BaseUtil.isEmpty(result.getItems())) {
                        } else {
                            centerBanner = result.getItems();
                        }
                    }
                    data.putInt("code", result.getStatus().getValue());
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    data.putInt("code", EnumResultStatus.FAIL.getValue());
                    data.putString("msg", "获取banner失败");
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Lays out the middle banners two per row, each cell with an image given 4dp rounded corners,
     * a title and a click router.
     */
    private void initBannerGrid() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // The full display width in pixels is the basis for the cell width below.
        final int screenWidth = point.x;
        for (int i = 0; i < centerBanner.size(); i++) {
            View viewItem = LayoutInflater.from(getContext()).inflate(R.layout.banner_grid_item, null);
            ConstraintLayout layoutItem = viewItem.findViewById(R.id.item_layout);
            ImageView imgItem = viewItem.findViewById(R.id.item_img);
            TextView nameItem = viewItem.findViewById(R.id.item_name);
            Glide.with(getContext()).load(centerBanner.get(i).getShowUrl()).
                    apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(getContext(), 4)))).
                    into(imgItem);
            nameItem.setText(centerBanner.get(i).getTitle());
            int index = i;
            layoutItem.setOnClickListener(v -> {
                goCenterBanner(centerBanner.get(index));
            });
            // Two columns: index 3 goes to row 3/2 = 1, column 3%2 = 1.
            GridLayout.Spec rowSpec = GridLayout.spec(i / 2, 1f);
            GridLayout.Spec colSpec = GridLayout.spec(i % 2, 1f);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, colSpec);
            // Subtracts 30dp of horizontal spacing and halves the rest. On a 1080 px wide screen
            // at density 3, 30dp is 90 px, so each cell is (1080 - 90) / 2 = 495 px wide.
            layoutParams.width = (screenWidth - DisplayUtil.dipToPx(getActivity(), 30)) / 2;
            layoutParams.topMargin = DisplayUtil.dipToPx(getContext(), 10);
            banner_grid.addView(viewItem, layoutParams);
        }
    }

    /**
     * Same routing as onBannerListener.OnBannerClick, used for taps on the middle banner grid
     * cells.
     */
    private void goCenterBanner(final BannerItem obj) {
        try {
            if (obj.getShowType() == EnumShowType.INNER) {
                Bundle bundle = new Bundle();
                switch (obj.getAdvertContent()) {
                    case CARD_GOODS:
                        bundle.putLong("goodsId", obj.getContentId());
                        readyGoActivity(CouponDetailsActivity.class, bundle);
                        break;
                    case ACTIVITY:
                        bundle.putLong("packId", obj.getContentId());
                        readyGoActivity(Movable_DetailsActivity.class, bundle);
                        break;
                    case LIST:
                        bundle.putLong("channelId", obj.getContentId());
                        for (int i = 0; i < Constant.channelList.size(); i++) {
                            if (obj.getContentId() == Constant.channelList.get(i).getPrivilegeChannelId()) {
                                bundle.putString("channelName", Constant.channelList.get(i).getChannelName());
                            }
                        }
                        readyGoActivity(GeneralListActivity.class, bundle);
                        break;
                    case TTHB:
                        if (Constant.userId.getUser_id() == 0) {
                            ((HomeActivity) getActivity()).goLoginActivity();
                        } else {
                            if (!Constant.userInfo.isWhole()) {
                                readyGoActivity(NoRedEnvelopeActivity.class);
                            } else {
                                ((HomeActivity) getActivity()).selectTab(3);
                            }
                        }
                        break;
                    case RECHARGE_GOODS:
                        bundle.putLong("goodsId", obj.getContentId());
                        readyGoActivity(ChargeDetailsActivity.class, bundle);
                        break;
                    case LINK:
                        bundle.putString("url", obj.getContentUrl());
                        readyGoActivity(WebLinkActivity.class, bundle);
                        break;
                    case WHOLE_PACK:
                        if (BaseUtil.isEmpty(obj.getContentId())) {
                            bundle.putString("source", "");
                            readyGoActivity(ChooseCardActivity.class, bundle);
                        }
                        break;
                }
            }
            if (obj.getShowType() == EnumShowType.OUTER && obj.getAdvertContent() == EnumAdvertContent.LINK) {
                String url = obj.getContentUrl();
                Uri uri = Uri.parse(url);
                if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
                    uri = Uri.parse("http://" + url);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            new Thread() {
                @Override
                public void run() {
                    try {
                        StatisticsService.advertClick(obj.getBannerId());
                    } catch (Exception e) {
                    }
                }
            }.start();
        } catch (Exception e) {
            BaseUtil.loge("异常了-->" + e.toString());
        }
    }

    //初始化走马灯
    private void initMarquee() {
        // Message code 4. It stores the carousel response only when its code is 200 and sends the
        // code and message to the handler, which then calls showMarquee.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 4;
                Bundle data = new Bundle();
                try {
                    RespCarousel result = ApiHelp.getCarouselInfo();
                    if (result.getCode() == 200) {
                        marqueeData = result;
                    }
                    data.putInt("code", result.getCode());
                    data.putString("msg", result.getMsg());
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    Log.e("appOut", "异常:" + e);
                    // -1 marks a thrown exception, so it can never match the 200 that the handler
                    // waits for.
                    data.putInt("code", -1);
                    data.putString("msg", "出错了，请稍后重试！");
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                    Log.e("appOut", "异常:" + e);
                }
            }
        }.start();
    }

    //展示走马灯
    private void showMarquee() {
        // Builds one marquee line per phone number in the carousel data. An empty number array
        // gives an empty marquee that still starts flipping.
        List<String> dataList = new ArrayList<>();
        if (marqueeData.getMobile_list().length > 0) {
            for (int i = 0; i < marqueeData.getMobile_list().length; i++) {
                String mobile = marqueeData.getMobile_list()[i];
                // Keeps the first three digits and the two after the next six. For example
                // "12345678901" becomes "123******01". A number without eleven consecutive digits
                // stays unchanged.
                String maskedMobile = mobile.replaceAll("(\\d{3})\\d{6}(\\d{2})", "$1******$2");
                // A random amount from min to max, cut to whole thousands.
                int amount = (int) (marqueeData.getMin_amount() + Math.random() * (marqueeData.getMax_amount() - marqueeData.getMin_amount() + 1)) / 1000 * 1000;
                dataList.add(maskedMobile + "刚拿走了" + amount + "元贷款");
            }
        }
        SimpleMF marqueeFactory = new SimpleMF(getContext());
        marqueeFactory.setData(dataList);
        marqueeView.setMarqueeFactory(marqueeFactory);
        marqueeView.startFlipping();
    }

    //拉产品列表
    private void geneItems() {
        // The page buffer is emptied on the calling thread before the request starts, so
        // initProduct never shows items from an earlier page.
        rm_newproductItems.clear();
        if (pageIndex == 1) {
            // Page 1 is a refresh, so the shared list of the shown products is started over before
            // it is refilled.
            Constant.rm_productItems.clear();
        }
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 5;
                Bundle data = new Bundle();
                try {
                    // Requests 50 items per page. The same 50 appears in the load-more limit, and
                    // the two must match.
                    RespProductList result = ApiHelp.productList(pageIndex, 50);
                    Log.i("appOut", result.toString());
                    if (result.getCode() == 200) {
                        // Stores the server total on each successful page, and
                        // onBGARefreshLayoutBeginLoadingMore uses it.
                        productCount = result.getCount();
                        ProductItem[] items = result.getItems();
                        if (!BaseUtil.isEmpty(items)) {
                            for (int i = 0; i < items.length; i++) {
                                // Constant.productItems collects each product once by equals,
                                // while rm_productItems and the page buffer take every returned
                                // item.
                                if (!Constant.productItems.contains(items[i])) {
                                    Constant.productItems.add(items[i]);
                                }
                                Constant.rm_productItems.add(items[i]);
                                rm_newproductItems.add(items[i]);
                            }
                        }
                    }
                    data.putInt("code", result.getCode());
                    data.putString("msg", result.getMsg());
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    data.putInt("code", -1);
                    data.putString("msg", "出错了，请稍后重试！");
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                    Log.e("appOut", "异常:" + e);
                }
            }
        }.start();
    }

    /**
     * Runs on the handler thread after a code-200 product message, moving the page buffer into the
     * adapter and ending whichever refresh state is active.
     */
    private void initProduct(){
        // A first page replaces the adapter contents, and later pages are appended. An empty page
        // only ends the refresh or load-more state.
        if (!BaseUtil.isEmpty(rm_newproductItems)) {
            if (pageIndex == 1) {
                mAdapter.clear();
                mRefreshLayout.endRefreshing();
                mAdapter.addNewData(rm_newproductItems);
            } else {
                mRefreshLayout.endLoadingMore();
                mAdapter.addMoreData(rm_newproductItems);
            }
        } else if (pageIndex == 1) {
            mRefreshLayout.endRefreshing();
        } else {
            mRefreshLayout.endLoadingMore();
        }
    }

    /**
     * Looks up the tapped product in the adapter, reorders the shared list, opens the detail page
     * and reports the click with type 1 on a background thread.
     */
    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, final int position) {
        // pUrl must be set before goDetailsPage, which passes it to the web detail page.
        pUrl = mAdapter.getItem(position).getUrl();
        // The clicked entry moves to the end of the shared list. It is found by the row's item,
        // since the shared list is cleared by a refresh and reordered by earlier taps.
        if (Constant.rm_productItems.remove(mAdapter.getItem(position))) {
            Constant.rm_productItems.add(mAdapter.getItem(position));
        }
        goDetailsPage(mAdapter.getItem(position).getId());
        new Thread() {
            @Override
            public void run() {
                try {
                    // The item is read again by position when the thread runs, not captured at tap
                    // time.
                    ApiHelp.productClick(mAdapter.getItem(position).getId(), 1);
                } catch (Exception e) {
                    BaseUtil.loge("异常了-->" + e);
                }
            }
        }.start();
    }

    /**
     * Moves the matching product from Constant.productItems into Constant.isClickListItems and
     * takes its name as the page title, then chooses the detail screen.
     */
    private void goDetailsPage(long proId) {
        // Removing at i inside this ascending loop shifts the next entry into slot i, which the
        // next i++ then passes over.
        for (int i = 0; i < Constant.productItems.size(); i++) {
            if (proId == Constant.productItems.get(i).getId()) {
                pTitle = Constant.productItems.get(i).getName();
                //如果点击了就加到已点击列表中保存起来
                Constant.isClickListItems.add(Constant.productItems.get(i));
                Constant.productItems.remove(i);
            }
        }
        // Only an isJump value of exactly "1" opens the in-app LoanDetailsActivity with the id
        // alone. Empty or any other value opens the web page with the id, URL and title.
        if (BaseUtil.isEmpty(Constant.isJump) || !Constant.isJump.equals("1")) {
            //跳转到卖点网页详情页面
            Bundle bundle = new Bundle();
            bundle.putLong("pId", proId);
            bundle.putString("pUrl", pUrl);
            bundle.putString("pTitle", pTitle);
            readyGoActivity(WebViewActivity.class, bundle);
        }else {
            //跳转到内部详情页面
            Bundle bundle = new Bundle();
            bundle.putLong("pId", proId);
            readyGoActivity(LoanDetailsActivity.class, bundle);
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A pull always restarts from page 1, which clears the shared list in geneItems and
        // replaces the adapter contents in initProduct.
        pageIndex = 1;
        geneItems();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // With productCount 120, page 2 checks 50 ≥ 120 and loads, page 3 checks 100 ≥ 120 and
        // loads, and page 4 checks 150 ≥ 120 and is refused. Returning false tells the layout no
        // more data is coming, and pageIndex stays at the refused value.
        pageIndex++;
        // 50 items per page: the next page is refused when the pages before it hold them all.
        if ((pageIndex - 1) * 50 >= productCount) {
            return false;
        } else {
            geneItems();
            return true;
        }
    }

    /**
     * Created on the thread that builds the fragment, so worker-thread messages are handled there
     * and the view updates happen on that thread. Each case matches the `what` set by one request
     * method.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Missing keys read as 0 and null, and "msg" is used by no case here.
            final int code = msg.getData().getInt("code");
            final String mes = msg.getData().getString("msg");
            switch (msg.what) {
                //拉取banner
                case 1:
                        // Runs for any result code, so a failed fetch still re-applies the banner
                        // with the current bannerList.
                        initBanner();
                    break;
                //获取特权频道
                case 2:
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        initChannel();
                    }
                    break;
                //拉取中间banner
                case 3:
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        initBannerGrid();
                    }
                    break;
                case 4:
                    if (code == 200) {
                        showMarquee();
                    }
                    break;
                //拉取产品
                case 5:
                    if (code == 200) {
                        initProduct();
                        // A successful page, even an empty one, sets an opaque ARGB background
                        // colour on the refresh layout.
                        mRefreshLayout.setBackgroundColor(0xFFFFD000);
                    } else if (pageIndex == 1) {
                        mRefreshLayout.endRefreshing();
                    } else {
                        // The failed page is asked again by the next load-more.
                        pageIndex--;
                        mRefreshLayout.endLoadingMore();
                    }
                    break;
                //获取用户信息
                case 6:
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        initUserData();
                    }
                    break;

            }
        }
    };

    /**
     * Draws the avatar and sets its tap action from the shared login state. It runs on each
     * onIsVisibleLoad.
     */
    public void initUserData() {
        try {
            // For a user id of 0, a tap opens fast login when the SDK's pre-login result is still
            // valid, and the password login page otherwise.
            if (Constant.userId.getUser_id() == 0) {
                head_img.setImageResource(R.mipmap.img_del);
                head_img.setOnClickListener(v -> {
                    if (GYManager.getInstance().isPreLoginResultValid()) {
                        readyGoActivity(FastLoginActivity.class);
                    } else {
                        readyGoActivity(LoginActivity.class);
                    }
                });
            } else {
                // Restores the tab-4 action, which replaces a login listener left from a
                // logged-out state.
                findViewById(R.id.head_img).setOnClickListener(v -> {
                    HomeActivity activity = (HomeActivity) getActivity();
                    activity.selectTab(4);
                });
                if (!BaseUtil.isEmpty(Constant.userInfo.getGender())) {
                    // Gender 0 shows the girl placeholder and 1 the boy placeholder. Any other
                    // value leaves the current image.
                    if (Constant.userInfo.getGender() == 0) {
                        Glide.with(this).load(R.mipmap.img_girl).into(head_img);
                    } else if (Constant.userInfo.getGender() == 1) {
                        Glide.with(this).load(R.mipmap.img_boy).into(head_img);
                    }
                }
                // A face URL is loaded last into the same view, so Glide shows it in place of the
                // gender placeholder, rounded by 14dp.
                if (!BaseUtil.isEmpty(Constant.userInfo.getFaceUrl())) {
                    String imgUrl = Constant.userInfo.getFaceUrl();
                    Glide.with(this).load(imgUrl).
                            apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(getContext(), 14)))).
                            into(head_img);
                }
            }
        } catch (Exception e) {
            BaseUtil.loge("异常了-->" + e.toString());
        }
    }

    /**
     * Returns the fragment's display name to the base class.
     */
    @Override
    protected String setFragmentName() {
        return "特权大厅";
    }
}
