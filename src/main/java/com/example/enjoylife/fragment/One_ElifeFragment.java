/*
 * Builds a privileges hall screen: a top carousel, three featured channel slots plus a coupon
 * slot, a five-column channel grid, a two-column grid of middle banners and a two-column paged
 * goods list with pull-to-refresh and load-more. Each loader (getChannel, getBanner,
 * getCenterBanner, getGoods) calls a service on a new thread, stores the reply in a field or in
 * Constant.channelList, and sends mHandler a Message whose what code (1 banner, 2 channel, 3
 * middle banner, 4 goods) selects the init method run on the handler's thread. initView must run
 * before initData and the loaders, because they use the views it looks up. Channel, banner and
 * goods clicks route by the item's type enum to detail, list, web or browser screens, then report
 * the click to StatisticsService on another thread and ignore its failures. pageIndex and
 * isPageEnd are shared by the refresh delegate, getGoods and the handler to drive paging.
 */
package com.example.enjoylife.fragment;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.example.enjoylife.activity.me.CouponInfoActivity;
import com.example.enjoylife.adapter.OneBannerAdapter;
import com.example.enjoylife.adapter.OneElifeAdapter;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumAdvertContent;
import com.example.enjoylife.bean.enums.EnumAdvertPosition;
import com.example.enjoylife.bean.enums.EnumChannelType;
import com.example.enjoylife.bean.enums.EnumGoodsType;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.enums.EnumShowType;
import com.example.enjoylife.bean.result.BannerItem;
import com.example.enjoylife.bean.result.BannerResp;
import com.example.enjoylife.bean.result.ChannelItem;
import com.example.enjoylife.bean.result.ChannelResp;
import com.example.enjoylife.bean.result.GoodsItem;
import com.example.enjoylife.bean.result.GoodsResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.DisplayUtil;
import com.g.gysdk.GYManager;
import com.gyf.immersionbar.ImmersionBar;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.util.BannerUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own goods-list item click listener and as the delegate the refresh layout calls for
 * pull-to-refresh and load-more.
 */
public class One_ElifeFragment extends BaseFragment implements BGAOnRVItemClickListener,
        BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Header avatar plus image views of featured slots one to three; slot four, the coupon wallet,
     * has only a tag.
     */
    private ImageView head_img, loan_item1_img, loan_item2_img, loan_item3_img;
    private TextView loan_item1_tag, loan_item2_tag, loan_item3_tag, loan_item4_tag, loan_item1_text,
            loan_item2_text, loan_item3_text;
    /**
     * Clickable containers of the four featured slots; slots one to three get click handlers only
     * once initChannel fills them, slot four opens the coupon wallet.
     */
    private ConstraintLayout loan_head_item1, loan_head_item2, loan_head_item3, loan_head_item4;

    /**
     * channel_grid receives the cells built by initChannel, banner_grid the cells built by
     * initBannerGrid.
     */
    private GridLayout channel_grid, banner_grid;

    private Banner banner;
    /**
     * Replaced from the worker thread only when the top-banner reply is SUCCESS with items;
     * initBanner uses whatever it holds, so after a failed fetch the carousel shows the previous
     * list, or nothing on the first call.
     */
    private List<BannerItem> bannerList = new LinkedList<>();
    /**
     * Filled the same way by getCenterBanner; read by initBannerGrid and by the click lambdas it
     * creates.
     */
    private List<BannerItem> centerBanner = new LinkedList<>();

    private BGARefreshLayout mRefreshLayout;
    private RecyclerView elife_recyclerview;
    private OneElifeAdapter mAdapter;

    /**
     * One-based page number sent to recommendGoods: set back to 1 by pull-to-refresh, raised by
     * one for each load-more, and lowered again by the handler when a later page fails.
     */
    private int pageIndex = 1;
    /**
     * Set when the server answers NO_CONTENT and cleared only by pull-to-refresh; while true,
     * load-more requests are refused.
     */
    private boolean isPageEnd = false;
    /**
     * The page most recently fetched; emptied before each request and handed to the adapter by
     * initProduct.
     */
    private List<GoodsItem> goodsList = new LinkedList<>();

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls that follow, or they have nothing
        // to look up.
        setContentView(R.layout.fragment_one_elife);

        // 沉浸状态栏
        ImmersionBar.with(this).reset().init();

        // Every view cached here is dereferenced later by initData, the loaders' handler callbacks
        // and setCouponTag, so those need this method to have run first.
        head_img = (ImageView) findViewById(R.id.head_img);
        channel_grid = (GridLayout) findViewById(R.id.channel_grid);
        banner_grid = (GridLayout) findViewById(R.id.banner_grid);
        loan_item1_img = (ImageView) findViewById(R.id.loan_item1_img);
        loan_item2_img = (ImageView) findViewById(R.id.loan_item2_img);
        loan_item3_img = (ImageView) findViewById(R.id.loan_item3_img);
        loan_item1_tag = (TextView) findViewById(R.id.loan_item1_tag);
        loan_item2_tag = (TextView) findViewById(R.id.loan_item2_tag);
        loan_item3_tag = (TextView) findViewById(R.id.loan_item3_tag);
        loan_item4_tag = (TextView) findViewById(R.id.loan_item4_tag);
        loan_item1_text = (TextView) findViewById(R.id.loan_item1_text);
        loan_item2_text = (TextView) findViewById(R.id.loan_item2_text);
        loan_item3_text = (TextView) findViewById(R.id.loan_item3_text);
        loan_head_item1 = (ConstraintLayout) findViewById(R.id.loan_head_item1);
        loan_head_item2 = (ConstraintLayout) findViewById(R.id.loan_head_item2);
        loan_head_item3 = (ConstraintLayout) findViewById(R.id.loan_head_item3);
        loan_head_item4 = (ConstraintLayout) findViewById(R.id.loan_head_item4);

        // Only looked up here; adapter, indicator and auto-loop are applied in initBanner after
        // the banner reply arrives.
        banner = (Banner) findViewById(R.id.one_banner);

        /*头像进入我的*/
        findViewById(R.id.head_img).setOnClickListener(view -> ((HomeActivity) getActivity()).selectTab(4));

        // The refresh layout wraps the goods list; initData attaches this fragment as its
        // delegate.
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.one_refreshLayout);
        elife_recyclerview = (RecyclerView) findViewById(R.id.elife_recyclerview);

        // 卡券包
        loan_head_item4.setOnClickListener(v -> readyGoActivity(CouponInfoActivity.class));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 获取频道
        getChannel();

        // 设置下拉刷新和上拉加载更多的代理
        mRefreshLayout.setDelegate(this);
        // Adapter bound to the recycler view; items reach it later through initProduct.
        mAdapter = new OneElifeAdapter(elife_recyclerview);
        // 设置列表项点击事件
        mAdapter.setOnRVItemClickListener(this);

        // 设置加载更多的背景颜色
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getContext(), true);
        // The view holder must be configured before it is handed to the refresh layout on the next
        // line.
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.colorViewHolder);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        // Two equal columns per row; nested scrolling is turned off so the list does not take part
        // in nested scroll dispatch.
        elife_recyclerview.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false));
        elife_recyclerview.setNestedScrollingEnabled(false);
        elife_recyclerview.setAdapter(mAdapter);
    }

    /**
     * Starts the middle-banner and first goods-page fetches; their replies come back as handler
     * codes 3 and 4.
     */
    @Override
    public void onLazyLoadOnce() {
        // 获取中间位置banner图
        getCenterBanner();
        // 获取推荐特权数据
        getGoods();
    }

    /**
     * Re-reads the header from the current login state and refetches the top carousel each time it
     * is called, so both follow login changes.
     */
    public void onIsVisibleLoad() {
        // 更新头像和名称的数据
        initUserData();
        // 调用banner图数据
        getBanner();
    }

    /*优惠券数量大于0显示tag*/
    public void setCouponTag(int total) {
        // A positive count shows the coupon tag and sets a 2 dp margin on slot four; zero or a
        // negative count hides the tag with GONE and uses 18 dp instead.
        if (total > 0) {
            loan_item4_tag.setVisibility(View.VISIBLE);
            DisplayUtil.setMargins(loan_head_item4, 0, 0, DisplayUtil.dipToPx(getContext(), 2), 0);
        } else {
            loan_item4_tag.setVisibility(View.GONE);
            DisplayUtil.setMargins(loan_head_item4, 0, 0, DisplayUtil.dipToPx(getContext(), 18), 0);
        }
    }

    /******************************************** 特权大厅 - 频道 ********************************************/

    private void getChannel() {
        // Sends what 2 with the reply's status code, or FAIL plus a message text on any exception;
        // the handler builds the channel views only when the code is SUCCESS.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 2;
                Bundle data = new Bundle();
                try {
                    ChannelResp channelResp = GoodsService.privilegeChannel();

                    // The shared Constant.channelList is replaced only on SUCCESS with a non-empty
                    // list, so an empty reply keeps whatever list was cached before.
                    if (channelResp.getStatus() == EnumResultStatus.SUCCESS && !BaseUtil.isEmpty(channelResp.getItems()))
                        Constant.channelList = channelResp.getItems();

                    data.putInt("code", channelResp.getStatus().getValue());
                    msg.setData(data);
                    mHandler.sendMessage(msg);

                } catch (Exception e) {
                    // Network or parse failures still send a message, so the handler always
                    // receives exactly one reply per call.
                    data.putInt("code", EnumResultStatus.FAIL.getValue());
                    data.putString("msg", "获取特权频道失败");
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Splits Constant.channelList into at most three featured slots and a general grid, then fills
     * both; any exception stops the build where it happened.
     */
    private void initChannel() {
        try {
            // 获取推荐频道数据
            List<ChannelItem> recommendChannel = new LinkedList<>();
            // 获取普通频道数据
            List<ChannelItem> generalChannel = new LinkedList<>();

            // 特权频道分组
            for (int i = 0; i < Constant.channelList.size(); i++) {
                // Recommended channels fill the featured slots in list order until three are
                // taken; a fourth recommended channel falls through to the general grid. Example:
                // flags [rec, gen, rec, rec, rec] give slots from items 0, 2 and 3, and a grid of
                // items 1 and 4.
                if (Constant.channelList.get(i).isRecommend() && recommendChannel.size() < 3)
                    recommendChannel.add(Constant.channelList.get(i));
                else
                    generalChannel.add(Constant.channelList.get(i));
            }

            // 推荐特权数据
            for (int i = 0; i < recommendChannel.size(); i++) {
                // Index 0, 1 and 2 fill slots one, two and three; with fewer recommended channels
                // the remaining slots keep their layout defaults and get no click handler.
                if (i == 0) {
                    Glide.with(getContext())
                            .load(recommendChannel.get(i).getChannelImg())
                            .into(loan_item1_img);

                    // INVISIBLE rather than GONE keeps the tag's space, so slots with and without
                    // a subtitle stay aligned.
                    if (!BaseUtil.isEmpty(recommendChannel.get(i).getSubTitle())) {
                        loan_item1_tag.setText(recommendChannel.get(i).getSubTitle());
                        loan_item1_tag.setVisibility(View.VISIBLE);
                    } else {
                        loan_item1_tag.setVisibility(View.INVISIBLE);
                    }
                    loan_item1_text.setText(recommendChannel.get(i).getChannelName());
                    // A copy of the loop index is needed because a lambda may only capture
                    // effectively final locals.
                    int finalI = i;
                    loan_head_item1.setOnClickListener(v -> goChannel(recommendChannel.get(finalI), loan_head_item1));
                }
                if (i == 1) {
                    Glide.with(getContext())
                            .load(recommendChannel.get(i).getChannelImg())
                            .into(loan_item2_img);

                    if (!BaseUtil.isEmpty(recommendChannel.get(i).getSubTitle())) {
                        loan_item2_tag.setText(recommendChannel.get(i).getSubTitle());
                        loan_item2_tag.setVisibility(View.VISIBLE);
                    } else {
                        loan_item2_tag.setVisibility(View.INVISIBLE);
                    }
                    loan_item2_text.setText(recommendChannel.get(i).getChannelName());
                    int finalI = i;
                    loan_head_item2.setOnClickListener(v -> goChannel(recommendChannel.get(finalI), loan_head_item2));
                }
                if (i == 2) {
                    Glide.with(getContext())
                            .load(recommendChannel.get(i).getChannelImg())
                            .into(loan_item3_img);

                    if (!BaseUtil.isEmpty(recommendChannel.get(i).getSubTitle())) {
                        loan_item3_tag.setText(recommendChannel.get(i).getSubTitle());
                        loan_item3_tag.setVisibility(View.VISIBLE);
                    } else {
                        loan_item3_tag.setVisibility(View.INVISIBLE);
                    }
                    loan_item3_text.setText(recommendChannel.get(i).getChannelName());
                    int finalI = i;
                    loan_head_item3.setOnClickListener(v -> goChannel(recommendChannel.get(finalI), loan_head_item3));
                }
            }

            // 获取屏幕宽度
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;

            // Lays out general channels five per row, at row i / 5 and column i % 5.
            for (int i = 0; i < generalChannel.size(); i++) {
                View v = LayoutInflater.from(getContext()).inflate(R.layout.channel_item, null);
                ConstraintLayout item_layout = (ConstraintLayout) v.findViewById(R.id.item_layout);
                ImageView channelImg = (ImageView) v.findViewById(R.id.item_img);
                TextView channelTag = (TextView) v.findViewById(R.id.item_tag);
                TextView channelName = (TextView) v.findViewById(R.id.item_title);

                // 大于10的时候应该有标签-更多
                if (generalChannel.size() > 10 && i == 9) {
                    // Taken only with more than ten general channels: cell 9 (row 1, column 4)
                    // becomes a "more" button. Example: 12 channels show items 0 to 8 plus "more";
                    // exactly 10 channels show all ten and no button.
                    channelImg.setImageResource(R.mipmap.more_channel);
                    channelTag.setVisibility(View.INVISIBLE);
                    channelName.setText("　更多　");

                    // Uses the same row and column formula and bottom margin as ordinary cells so
                    // the button lines up with them.
                    GridLayout.Spec rowSpan = GridLayout.spec(i / 5, 1f);
                    GridLayout.Spec columnSpan = GridLayout.spec(i % 5, 1f);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpan, columnSpan);
                    params.bottomMargin = DisplayUtil.dipToPx(getContext(), 14);

                    // 添加点击事件
                    item_layout.setOnClickListener(v1 -> readyGoActivity(GeneralAllActivity.class));

                    channel_grid.addView(v, params);
                    // Stops the loop after the button, so the remaining channels are reachable
                    // only through GeneralAllActivity.
                    break;
                }

                // 图片
                Glide.with(getContext())
                        .load(generalChannel.get(i).getChannelImg())
                        .into(channelImg);

                // Same subtitle rule as the featured slots: empty subtitle hides the tag but keeps
                // its space.
                if (!BaseUtil.isEmpty(generalChannel.get(i).getSubTitle())) {
                    channelTag.setText(generalChannel.get(i).getSubTitle());
                    channelTag.setVisibility(View.VISIBLE);
                } else {
                    channelTag.setVisibility(View.INVISIBLE);
                }
                channelName.setText(generalChannel.get(i).getChannelName());

                // 每行五列
                GridLayout.Spec rowSpan = GridLayout.spec(i / 5, 1f);
                // A weight of 1 on both specs lets cells share spare row and column space evenly.
                GridLayout.Spec columnSpan = GridLayout.spec(i % 5, 1f);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpan, columnSpan);
                params.bottomMargin = DisplayUtil.dipToPx(getContext(), 14);

                int finalI = i;
                // Each cell captures its own channel through finalI, so a click opens the channel
                // shown in that cell.
                item_layout.setOnClickListener(v1 -> goChannel(generalChannel.get(finalI), item_layout));
                channel_grid.addView(v, params);
            }

        } catch (Exception e) {
        }
    }

    /**
     * 频道跳转
     */
    private void goChannel(ChannelItem channel, ConstraintLayout layout) {
        // COMMON opens the channel's goods list, INNER opens its value in the in-app web view,
        // OUTER hands it to an external viewer; other types navigate nowhere but are still
        // counted.
        try {
            Bundle bundle = new Bundle();

            // 普通类型
            if (channel.getChannelType() == EnumChannelType.COMMON) {
                // GeneralListActivity receives the channel by id plus the name it shows.
                bundle.putLong("channelId", channel.getPrivilegeChannelId());
                bundle.putString("channelName", channel.getChannelName());
                readyGoActivity(GeneralListActivity.class, bundle);

                // 内部链接
            } else if (channel.getChannelType() == EnumChannelType.INNER) {
                bundle.putString("url", channel.getChannelValue());
                readyGoActivity(WebLinkActivity.class, bundle);

                // 外部链接
            } else if (channel.getChannelType() == EnumChannelType.OUTER) {
                String url = channel.getChannelValue();
                Uri uri = Uri.parse(url);
                if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme()))
                    uri = Uri.parse("http://" + url);
                // Opening an ACTION_VIEW intent lets the system choose the app; if no app matches,
                // the exception is caught and logged below.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }

            // 频道统计
            new Thread() {
                // The click is reported on its own thread so the network call stays off the main
                // thread; reporting failures are ignored and never block navigation.
                @Override
                public void run() {
                    try {
                        StatisticsService.channelClick("特权大厅", channel.getPrivilegeChannelId());
                    } catch (Exception e) {
                    }
                }
            }.start();

        } catch (Exception e) {
            // Navigation failures are only logged, so a bad channel entry leaves the user on this
            // screen.
            BaseUtil.loge("异常了-->" + e.toString());
        }
    }

    /******************************************** banner ********************************************/

    private void getBanner() {
        // Sends what 1; unlike the channel reply, the handler runs initBanner for every code,
        // including FAIL.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                Bundle data = new Bundle();
                try {
                    BannerResp bannerResp = InformationService.getBanner(EnumAdvertPosition.HALL);

                    // Only a SUCCESS reply with items replaces bannerList; any other reply keeps
                    // the earlier list for initBanner.
                    if (bannerResp.getStatus() == EnumResultStatus.SUCCESS && !BaseUtil.isEmpty(bannerResp.getItems()))
                        bannerList = bannerResp.getItems();

                    data.putInt("code", bannerResp.getStatus().getValue());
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
     * Rebuilds the carousel from bannerList with a new adapter on each reply, cycling every four
     * seconds with 5 dp rounded corners.
     */
    private void initBanner() {
        try {
            banner.setAdapter(new OneBannerAdapter(bannerList));
            banner.setIndicator(new CircleIndicator(getContext()));
            banner.setBannerRound(BannerUtils.dp2px(5));
            // One listener instance handles clicks for every page of the carousel.
            banner.setOnBannerListener(new onBannerListener());
            // 设置循环时间
            banner.setLoopTime(1000 * 4);
            // 开始循环
            banner.isAutoLoop(true);
        } catch (Exception e) {
            BaseUtil.loge("异常了-->" + e.toString());
        }
    }

    /**
     * Routes a top-carousel click by display type and content type, then reports it to
     * StatisticsService.
     */
    private class onBannerListener implements OnBannerListener {

        @Override
        public void OnBannerClick(Object o, int position) {
            try {
                // The clicked object is cast to BannerItem; any other type throws here and is
                // caught and logged below.
                BannerItem data = (BannerItem) o;
                if (data.getShowType() == EnumShowType.INNER) {
                    Bundle bundle = new Bundle();
                    // Only INNER banners reach this switch; content types without a case navigate
                    // nowhere but are still counted.
                    switch (data.getAdvertContent()) {
                        case CARD_GOODS:
                            bundle.putLong("goodsId", data.getContentId());
                            readyGoActivity(CouponDetailsActivity.class, bundle);
                            break;
                        case ACTIVITY:
                            bundle.putLong("packId", data.getContentId());
                            readyGoActivity(Movable_DetailsActivity.class, bundle);
                            break;
                        case LIST:
                            bundle.putLong("channelId", data.getContentId());
                            // Looks up the display name of the target channel in the cached list;
                            // if several entries match, the last one wins, and if none matches, no
                            // channelName is passed.
                            for (int i = 0; i < Constant.channelList.size(); i++) {
                                if (data.getContentId() == Constant.channelList.get(i).getPrivilegeChannelId())
                                    bundle.putString("channelName", Constant.channelList.get(i).getChannelName());
                            }
                            readyGoActivity(GeneralListActivity.class, bundle);
                            break;
                        case TTHB:
                            // User id 0 means not logged in and leads to login; a logged-in user
                            // without the whole flag gets NoRedEnvelopeActivity, any other
                            // logged-in user is sent to tab 3.
                            if (Constant.userId.getUser_id() == 0) {
                                // 去登录
                                ((HomeActivity) getActivity()).goLoginActivity();
                            } else {
                                if (!Constant.userInfo.isWhole())
                                    readyGoActivity(NoRedEnvelopeActivity.class);
                                else
                                    ((HomeActivity) getActivity()).selectTab(3);
                            }

                            break;
                        case RECHARGE_GOODS:
                            bundle.putLong("goodsId", data.getContentId());
                            readyGoActivity(ChargeDetailsActivity.class, bundle);
                            break;
                        case LINK:
                            bundle.putString("url", data.getContentUrl());
                            readyGoActivity(WebLinkActivity.class, bundle);
                            break;
                        case WHOLE_PACK:
                            // 选卡券
                            if (BaseUtil.isEmpty(data.getContentId())) {
                                // Opens card selection only when the content id is empty; a banner
                                // with an id does nothing here.
                                bundle.putString("source", "");
                                readyGoActivity(ChooseCardActivity.class, bundle);
                            }
                            break;
                    }
                }
                // 外部链接
                if (data.getShowType() == EnumShowType.OUTER && data.getAdvertContent() == EnumAdvertContent.LINK) {
                    // Applies the same http prefix rule as goChannel to external link banners
                    // before opening a viewer.
                    String url = data.getContentUrl();
                    Uri uri = Uri.parse(url);
                    if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme()))
                        uri = Uri.parse("http://" + url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                // 统计
                new Thread() {
                    // Counts the click by banner id on a worker thread, whether or not a branch
                    // above navigated.
                    @Override
                    public void run() {
                        try {
                            StatisticsService.advertClick(data.getBannerId());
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
     * 中间位置的banner
     */
    private void getCenterBanner() {
        // Sends what 3; the handler builds the grid only for SUCCESS, so a failed fetch leaves
        // banner_grid unchanged.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 3;
                Bundle data = new Bundle();
                try {
                    BannerResp bannerResp = InformationService.getBanner(EnumAdvertPosition.HOME_MIDDLE);

                    // centerBanner keeps its earlier contents unless the reply is SUCCESS with
                    // items.
                    if (bannerResp.getStatus() == EnumResultStatus.SUCCESS && !BaseUtil.isEmpty(bannerResp.getItems()))
                        centerBanner = bannerResp.getItems();

                    data.putInt("code", bannerResp.getStatus().getValue());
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
     * Inflates one cell per middle banner into a two-column grid with 4 dp rounded images.
     */
    private void initBannerGrid() {
        // 获取屏幕宽度
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;

        // Cells are added without removing existing children, so each call appends to banner_grid.
        for (int i = 0; i < centerBanner.size(); i++) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.banner_grid_item, null);
            ConstraintLayout item_layout = (ConstraintLayout) v.findViewById(R.id.item_layout);
            ImageView img = (ImageView) v.findViewById(R.id.item_img);
            TextView name = (TextView) v.findViewById(R.id.item_name);

            // 加载图片
            Glide.with(getContext())
                    .load(centerBanner.get(i).getShowUrl())
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(getContext(), 4))))
                    .into(img);
            name.setText(centerBanner.get(i).getTitle());

            // 点击事件
            int finalI = i;
            // The lambda reads centerBanner when clicked, so it opens the item at that index in
            // the list current at click time.
            item_layout.setOnClickListener(v1 -> goCenterBanner(centerBanner.get(finalI)));

            // 每行两列
            GridLayout.Spec rowSpan = GridLayout.spec(i / 2, 1f);
            GridLayout.Spec columnSpan = GridLayout.spec(i % 2, 1f);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpan, columnSpan);
            // Each column gets half of the screen width minus 30 dp. Example: a 1080 px screen at
            // density 3 gives (1080 − 90) / 2 = 495 px per cell.
            params.width = (width - DisplayUtil.dipToPx(getActivity(), 30)) / 2;
            params.topMargin = DisplayUtil.dipToPx(getContext(), 10);

            // Position follows row i / 2 and column i % 2, so item 3 lands at row 1, column 1.
            banner_grid.addView(v, params);
        }
    }

    /**
     * 跳转到特权推荐部位的banner
     */
    private void goCenterBanner(BannerItem obj) {
        // Routes like the top-carousel listener, with one difference: for the red envelope case it
        // switches tabs through the navigation bar instead of HomeActivity.selectTab.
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
                            if (obj.getContentId() == Constant.channelList.get(i).getPrivilegeChannelId())
                                bundle.putString("channelName", Constant.channelList.get(i).getChannelName());
                        }
                        readyGoActivity(GeneralListActivity.class, bundle);
                        break;
                    case TTHB:
                        if (Constant.userId.getUser_id() == 0) {
                            // 去登录
                            ((HomeActivity) getActivity()).goLoginActivity();
                        } else {
                            if (!Constant.userInfo.isWhole())
                                readyGoActivity(NoRedEnvelopeActivity.class);
                            else
                                ((HomeActivity) getActivity()).getNavigationBar().selectTab(3);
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
                        // 选卡券
                        if (BaseUtil.isEmpty(obj.getContentId())) {
                            bundle.putString("source", "");
                            readyGoActivity(ChooseCardActivity.class, bundle);
                        }
                        break;
                }
            }

            // 外部链接
            if (obj.getShowType() == EnumShowType.OUTER && obj.getAdvertContent() == EnumAdvertContent.LINK) {
                String url = obj.getContentUrl();
                Uri uri = Uri.parse(url);
                if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme()))
                    uri = Uri.parse("http://" + url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

            // 统计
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

    /******************************************** 推荐特权 ********************************************/
    private void getGoods() {
        // The list is emptied on the calling thread before the request starts, so a failed or
        // empty reply leaves initProduct with nothing to add.
        goodsList.clear();
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 4;
                Bundle data = new Bundle();
                try {
                    // Requests pages of 20 items numbered by pageIndex.
                    GoodsResp goodsResp = GoodsService.recommendGoods(pageIndex, 20);
                    if (goodsResp.getStatus() == EnumResultStatus.SUCCESS && !BaseUtil.isEmpty(goodsResp.getItems()))
                        goodsList = goodsResp.getItems();
                    // 没有更多数据
                    if (goodsResp.getStatus() == EnumResultStatus.NO_CONTENT) {
                        // NO_CONTENT marks the end so later load-more calls are refused until the
                        // next pull-to-refresh.
                        isPageEnd = true;
                        // For pages after the first, the spinners are also stopped through a
                        // posted runnable, in addition to the handler's NO_CONTENT branch.
                        if (pageIndex > 1) mHandler.post(() -> {
                            mRefreshLayout.endRefreshing();
                            mRefreshLayout.endLoadingMore();
                        });
                    }
                    // The status code rides in the message; only SUCCESS leads the handler to
                    // initProduct.
                    data.putInt("code", goodsResp.getStatus().getValue());
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    data.putInt("code", EnumResultStatus.FAIL.getValue());
                    data.putString("msg", "获取商品信息失败");
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Page 1 replaces the adapter's contents and stops the refresh spinner; later pages append and
     * stop the load-more spinner.
     */
    private void initProduct() {
        if (!BaseUtil.isEmpty(goodsList)) {
            if (pageIndex == 1) {
                mAdapter.clear();
                mRefreshLayout.endRefreshing();
                mAdapter.addNewData(goodsList);
            } else {
                mRefreshLayout.endLoadingMore();
                mAdapter.addMoreData(goodsList);
            }
        } else {
            // A SUCCESS reply without items only stops the load-more spinner and adds nothing.
            mRefreshLayout.endLoadingMore();
        }
    }

    /**
     * Opens the clicked goods item's detail screen by type and reports the click; exceptions are
     * swallowed silently.
     */
    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        try {
            Bundle bundle = new Bundle();
            bundle.putLong("goodsId", mAdapter.getItem(position).getGoodsId());

            // 卡券
            if (mAdapter.getItem(position).getGoodsType() == EnumGoodsType.CARD) {
                // CARD and RECHARGE items each open their own detail screen with the same goodsId;
                // other goods types open nothing but are still counted.
                readyGoActivity(CouponDetailsActivity.class, bundle);
            }
            // 话费
            if (mAdapter.getItem(position).getGoodsType() == EnumGoodsType.RECHARGE) {
                readyGoActivity(ChargeDetailsActivity.class, bundle);
            }

            // 统计
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The adapter is read again from the worker thread at run time to get the
                        // goods id for reporting.
                        StatisticsService.goodsClick("特权大厅推荐特权", mAdapter.getItem(position).getGoodsId());
                    } catch (Exception e) {
                    }
                }
            }.start();
        } catch (Exception e) {
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Resets paging so the reply is treated as page 1 and replaces the list, and allows
        // load-more again.
        pageIndex = 1;
        isPageEnd = false;
        getGoods();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells the refresh layout that there is no more to load.
        if (isPageEnd) {
            return false;
        }
        // Example: on page 2, load-more asks for page 3; if that fails, the handler sets pageIndex
        // back to 2, so the next load-more asks for page 3 again.
        pageIndex += 1;
        getGoods();
        return true;
    }

    /******************************************** 用户信息 ********************************************/

    public void initUserData() {
        // Logged-out users get a placeholder avatar that opens login; logged-in users get a gender
        // image or their face picture, and tapping it opens tab 4.
        try {
            if (Constant.userId.getUser_id() == 0) {
                head_img.setImageResource(R.mipmap.img_del);
                // Fast login is used only while the GY pre-login result is still valid; otherwise
                // the normal login screen opens.
                head_img.setOnClickListener(v -> {
                    if (GYManager.getInstance().isPreLoginResultValid())
                        readyGoActivity(FastLoginActivity.class);
                    else
                        readyGoActivity(LoginActivity.class);
                });
            } else {
                // Re-registering the tab-4 handler replaces the login handler that an earlier
                // logged-out call may have set on the same view.
                findViewById(R.id.head_img).setOnClickListener(view -> ((HomeActivity) getActivity()).selectTab(4));

                if (!BaseUtil.isEmpty(Constant.userInfo.getGender())) {
                    // Gender 0 loads the girl image and 1 the boy image; any other value keeps the
                    // current image.
                    if (Constant.userInfo.getGender().intValue() == 0)
                        Glide.with(this).load(R.mipmap.img_girl).into(head_img);
                    else if (Constant.userInfo.getGender().intValue() == 1)
                        Glide.with(this).load(R.mipmap.img_boy).into(head_img);
                }

                // The face picture load starts after the gender image, so Glide replaces that
                // earlier request on the same view with the rounded face picture.
                if (!BaseUtil.isEmpty(Constant.userInfo.getFaceUrl())) {
                    String url = Constant.userInfo.getFaceUrl();
                    Glide.with(this)
                            .load(url)
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(getContext(), 14))))
                            .into(head_img);
                }
            }
        } catch (Exception e) {
            BaseUtil.loge("异常了-->"+e.toString());
        }
    }

    @Override
    protected String setFragmentName() {
        // Name this fragment reports to BaseFragment.
        return "特权大厅";
    }

    /**
     * Built with the no-argument constructor, so it delivers messages on the looper of the thread
     * that creates the fragment; every loader reply is handled here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message carries its status under "code"; "msg" is set only on the exception
            // paths and is null otherwise.
            int code = msg.getData().getInt("code");
            String result = msg.getData().getString("msg");
            switch (msg.what) {
                case 1:
                    // 获取banner图数据
                    initBanner();
                    break;
                case 2:
                    if (code == EnumResultStatus.SUCCESS.getValue())
                        // 获取特权频道数据
                        initChannel();
                    break;
                case 3:
                    if (code == EnumResultStatus.SUCCESS.getValue())
                        // 中部推荐banner
                        initBannerGrid();
                    break;
                case 4:
                    // Only SUCCESS reaches initProduct; any other reply ends the spinners here,
                    // and a failed load-more steps its page back so that it is asked again.
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        // 获取特权商品数据
                        initProduct();
                        // The background colour of the refresh layout is set only after a
                        // successful goods reply.
                        mRefreshLayout.setBackgroundColor(0xFFFFD000);
                    } else {
                        if (code != EnumResultStatus.NO_CONTENT.getValue() && pageIndex > 1) pageIndex -= 1;
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                    }
                    break;
                // Code 5 re-runs initUserData when its status is SUCCESS.
                case 5:
                    if (code == EnumResultStatus.SUCCESS.getValue())
                        initUserData();
                    break;
            }
        }
    };
}
