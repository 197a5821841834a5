/*
 * Shows a two-column grid of activity packs with pull-to-refresh and paged load-more, and a head
 * banner image whose tap goes to a screen chosen by the advert's content type. Each service call
 * runs on a new background thread. The thread stores its result in bannerList or packList and
 * sends a message to mHandler, which then runs initBanner or initProduct on the main thread.
 * pageIndex and isPageEnd are shared by the refresh callbacks, the worker thread and the handler.
 * The first pack page is requested once by onLazyLoadOnce, while the banner is fetched again each
 * time the page becomes visible; initCashTag reads flags from the hosting HomeActivity to show or
 * hide the cash-back entry and set its tap target.
 */
package com.example.enjoylife.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.baseadapter.BGAOnRVItemClickListener;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bumptech.glide.Glide;
import com.example.enjoylife.ApiClient.ActivityService;
import com.example.enjoylife.ApiClient.InformationService;
import com.example.enjoylife.ApiClient.StatisticsService;
import com.example.enjoylife.HomeActivity;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.common_layout.WebLinkActivity;
import com.example.enjoylife.activity.discount_layout.Movable_DetailsActivity;
import com.example.enjoylife.activity.h5.ChooseCardActivity;
import com.example.enjoylife.activity.home_layout.ChargeDetailsActivity;
import com.example.enjoylife.activity.home_layout.CouponDetailsActivity;
import com.example.enjoylife.activity.home_layout.GeneralListActivity;
import com.example.enjoylife.activity.loan_layout.CashBackActivity;
import com.example.enjoylife.activity.loan_layout.CashListActivity;
import com.example.enjoylife.activity.loan_layout.CashResultActivity;
import com.example.enjoylife.adapter.TwoGoodsAdapter;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumAdvertContent;
import com.example.enjoylife.bean.enums.EnumAdvertPosition;
import com.example.enjoylife.bean.enums.EnumPackType;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.enums.EnumShowType;
import com.example.enjoylife.bean.result.BannerItem;
import com.example.enjoylife.bean.result.BannerResp;
import com.example.enjoylife.bean.result.PackItem;
import com.example.enjoylife.bean.result.PackResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.gyf.immersionbar.ImmersionBar;

import java.util.LinkedList;
import java.util.List;

public class MovableFragment extends BaseFragment implements BGAOnRVItemClickListener ,BGARefreshLayout.BGARefreshLayoutDelegate {
    private BGARefreshLayout mRefreshLayout;
    private TwoGoodsAdapter mAdapter;
    private RecyclerView movable_recyclerview;
    private ImageView head_img;
    private ImageView none_cash_back ;
    private ConstraintLayout go_layout;
    /**
     * Replaced as a whole by the banner worker thread, and only when the answer is SUCCESS with
     * items; any other answer keeps the earlier list.
     */
    private List<BannerItem> bannerList = new LinkedList<>();
    /**
     * 1-based page number sent to queryPack; page 1 makes initProduct replace the grid, and any
     * higher page makes it append.
     */
    private int pageIndex = 1;
    /**
     * Set when the service answers NO_CONTENT, so load-more is refused until a pull-down refresh
     * clears it.
     */
    private boolean isPageEnd = false;
    /**
     * Holds only the most recent page: getGoods clears it before each request, and the worker
     * replaces the reference when items arrive.
     */
    private List<PackItem> packList = new LinkedList<>();

    /**
     * Hands worker-thread results back to the main thread. what 1 means a pack page is ready and
     * what 2 means the banner is ready. A pack page other than SUCCESS only ends the indicators,
     * and a failed load-more steps its page back; a banner other than SUCCESS leaves the views.
     */
    private Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int code = msg.getData().getInt("code");
            String resultMsg = msg.getData().getString("msg");
            switch (msg.what) {
                case 1:
                    if (code == EnumResultStatus.SUCCESS.getValue()){
                        initProduct();
                    } else {
                        // Example: a load-more of page 2 that fails moves pageIndex back to 1, so
                        // the next pull-up asks for page 2 again; NO_CONTENT keeps the page
                        // because the end was reached.
                        if (code != EnumResultStatus.NO_CONTENT.getValue() && pageIndex > 1) pageIndex -= 1;
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                    }
                    break;
                case 2:
                    if (code == EnumResultStatus.SUCCESS.getValue()){
                        initBanner();
                    }
                    break;
            }
        }
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_movable);
        // Resets the immersion status-bar settings before applying them, so this fragment starts
        // from the defaults.
        ImmersionBar.with(this).reset().init();
        mRefreshLayout=findViewById(R.id.movable_refreshLayout);
        movable_recyclerview = findViewById(R.id.movable_recyclerview);
        head_img = findViewById(R.id.head_img);
        none_cash_back = findViewById(R.id.none_cash_back);
        go_layout = findViewById(R.id.go_layout);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Pull-down and pull-up on the layout call the two BGA delegate methods at the bottom of
        // this class.
        mRefreshLayout.setDelegate(this);
        // 设置适配器
        mAdapter = new TwoGoodsAdapter(movable_recyclerview);
        // 为Adapter设置代理
        mAdapter.setOnRVItemClickListener(this);
        // 设置下拉刷新控件
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getContext(), true);
        // The true given to the holder above turns on load-more, which is what lets pull-up reach
        // onBGARefreshLayoutBeginLoadingMore.
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        // 设置网格布局
        movable_recyclerview.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false));
        // 关闭嵌套滚动
        movable_recyclerview.setNestedScrollingEnabled(false);
        // 为RecyclerView设置适配器
        movable_recyclerview.setAdapter(mAdapter);


    }

    /**
     * 只会加载一次
     */
    @Override
    public void onLazyLoadOnce() {
        // pageIndex is still 1 here, so the first answer fills the grid.
        getGoods();
    }

    /**
     * 对用户可见时
     */
    @Override
    public void onVisibleToUser() {
        //加载广告条
        BaseUtil.log("第三个页面打开");
        // Fetched on every visit, so the head image and its click target follow the latest advert.
        getBanner();

    }


    /**
     * A thrown exception, including a missing response, is reported as FAIL, so the handler skips
     * initBanner and the old image stays.
     */
    private void getBanner() {
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 2;
                Bundle bundle = new Bundle();
                try {
                    BannerResp bannerResp = InformationService.getBanner(EnumAdvertPosition.ACTIVITY_TOP);
                    // A SUCCESS answer with no items keeps the earlier list, which initBanner then
                    // binds again.
                    if (bannerResp.getStatus() == EnumResultStatus.SUCCESS) {
                        if (!BaseUtil.isEmpty(bannerResp.getItems())) {
                            bannerList = bannerResp.getItems();
                        }
                    }
                    // The handler compares this value with SUCCESS to decide whether to rebind the
                    // banner.
                    bundle.putInt("code", bannerResp.getStatus().getValue());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg", "获取banner失败");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    //进行头图加载
    private void  initBanner(){
        try {
            // Only the first banner item is shown, and each call replaces the image's click
            // listener with one for that item.
            if (bannerList.size()>0){
                BannerItem item = bannerList.get(0);
                Glide.with(getContext()).load(item.getShowUrl()).into(head_img);
                head_img.setOnClickListener(v -> {
                    // INNER adverts open in-app screens, and the content id picks the goods, pack
                    // or channel.
                    if (item.getShowType() == EnumShowType.INNER) {
                        Bundle bundler = new Bundle();
                        switch (item.getAdvertContent()) {
                            case CARD_GOODS:
                                bundler.putLong("goodsId", item.getContentId());
                                readyGoActivity(CouponDetailsActivity.class, bundler);
                                break;
                            case ACTIVITY:
                                bundler.putLong("packId", item.getContentId());
                                readyGoActivity(Movable_DetailsActivity.class, bundler);
                                break;
                            case LIST:
                                bundler.putLong("channelId", item.getContentId());
                                // Scans the cached channels for one whose id matches, so the list
                                // screen gets a name. With no match the name is left out, and with
                                // several matches the last one wins.
                                for (int  i  = 0 ;i< Constant.channelList.size();i++){
                                    if (item.getContentId() == Constant.channelList.get(i).getPrivilegeChannelId()){
                                        bundler.putString("channelName", Constant.channelList.get(i).getChannelName());
                                    }
                                }
                                readyGoActivity(GeneralListActivity.class, bundler);
                                break;
                            case LOAN:
                                // The LOAN tap only switches to tab 0 when the loan mode flag is
                                // on; otherwise it does nothing.
                                if (Constant.loanModel){
                                    ((HomeActivity) getActivity()).selectTab(0);
                                }
                                break;
                            case TTHB:
                                // A user id of 0 counts as logged out and leads to login. A
                                // logged-in user who is not whole goes to the no-red-envelope
                                // screen, and any other user goes to tab 3.
                                if (Constant.userId.getUser_id() == 0) {
                                    ((HomeActivity) getActivity()).goLoginActivity();
                                } else {
                                    if (!Constant.userInfo.isWhole()) {
                                        ((HomeActivity) getActivity()).goNoRedEnvelopeActivity();
                                    } else {
                                        ((HomeActivity) getActivity()).selectTab(3);
                                    }
                                }
                                break;
                            case RECHARGE_GOODS:
                                bundler.putLong("goodsId", item.getContentId());
                                readyGoActivity(ChargeDetailsActivity.class, bundler);
                                break;
                            case LINK:
                                bundler.putString("url", item.getContentUrl());
                                readyGoActivity(WebLinkActivity.class, bundler);
                                break;
                            case WHOLE_PACK:
                                // ChooseCardActivity opens only when the content id counts as
                                // empty to BaseUtil.isEmpty; any other id makes the tap do
                                // nothing.
                                if (BaseUtil.isEmpty(item.getContentId())) {
                                    bundler.putString("source", "");
                                    readyGoActivity(ChooseCardActivity.class, bundler);
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    // OUTER adverts leave the app only for LINK content; other OUTER content only
                    // records the click below.
                    if (item.getShowType() == EnumShowType.OUTER) {
                        if (item.getAdvertContent() == EnumAdvertContent.LINK) {
                            String url = item.getContentUrl();
                            Uri uri = Uri.parse(url);
                            if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
                                uri = Uri.parse("http://" + url);
                            }
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(it);
                        }
                    }
                    // Every tap records the banner click whatever its type, on its own thread, and
                    // a failure there is ignored.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                StatisticsService.advertClick(item.getBannerId());
                            } catch (Exception e) {
                            }
                        }
                    }.start();
                });
            }
        }catch (Exception e){
            // Any exception while binding the banner is logged and swallowed, so a bad item never
            // crashes the page.
            BaseUtil.loge("异常了-->"+e.toString());
        }
    }

    /**
     * The entry shows only when the host reports both whole and can-apply. A past success wins
     * over a record, and with neither flag the tap opens the apply screen.
     */
    public void initCashTag(){
        try {
            boolean isWhole = ((HomeActivity) getActivity()).IsWhole;
            boolean canApply = ((HomeActivity) getActivity()).CanApply;
            boolean hasSuccess = ((HomeActivity) getActivity()).HasSuccess;
            boolean hasRecord = ((HomeActivity) getActivity()).HasRecord;
            if (isWhole && canApply) {
                if (hasSuccess) {
                    // On the first call after a success, the flag is set and the whole info object
                    // is saved as Base64 of its JSON, and the tap opens the result screen. Later
                    // calls find the flag set and send the tap to tab 3.
                    if (!Constant.infodata.isFirstZ()){
                        Constant.infodata.setFirstZ(true);
                        String str = Base64.encodeToString(GsonUtil.toJson(Constant.infodata).getBytes(), Base64.DEFAULT);
                        BaseUtil.log(str);
                        BaseUtil.write(str, Constant.configFile);
                        none_cash_back.setOnClickListener(v -> {
                            Bundle hb = new Bundle();
                            hb.putInt("applyStatus", 1);
                            readyGoActivity(CashResultActivity.class, hb);
                        });
                    }else{
                        none_cash_back.setOnClickListener(view->{
                            ((HomeActivity) getActivity()).selectTab(3);
                        });
                    }
                } else if (hasRecord) {
                    none_cash_back.setOnClickListener(v -> {
                        readyGoActivity(CashListActivity.class);
                    });
                } else {
                    none_cash_back.setOnClickListener(v -> {
                        readyGoActivity(CashBackActivity.class);
                    });
                }
                go_layout.setVisibility(View.VISIBLE);
            }else {
                go_layout.setVisibility(View.GONE);
            }
        }catch (Exception e){
            // A host that is not a HomeActivity, or that is gone, throws a cast or null error,
            // which is logged here and leaves the views unchanged.
            BaseUtil.log("出错了--->"+e.toString());
        }
    }



    /**
     * 获取商品列表
     */
    private void getGoods(){
        // Emptied first, so a page that comes back without SUCCESS items leaves packList empty
        // and initProduct appends nothing.
        packList.clear();
        // The worker reads pageIndex only when it runs, so it asks for whatever page the refresh
        // or load-more callback set just before.
        new Thread(){
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                try {
                    // Pages hold 20 packs each.
                    PackResp packResp = ActivityService.queryPack(EnumPackType.ACTIVITY, pageIndex, 20);
                    if (packResp.getStatus() == EnumResultStatus.SUCCESS){
                        if (!BaseUtil.isEmpty(packResp.getItems())){
                            packList = packResp.getItems();
                        }
                    }
                    // A NO_CONTENT answer marks the end, so later pull-ups return false; past page
                    // 1 the spinners are also stopped on the main thread.
                    if (packResp.getStatus() == EnumResultStatus.NO_CONTENT){
                        isPageEnd = true;
                        if (pageIndex > 1) mHandler.post(() -> {
                            mRefreshLayout.endRefreshing();
                            mRefreshLayout.endLoadingMore();
                        });
                    }
                    // The handler treats every code but SUCCESS as a failed page.
                    bundle.putInt("code", packResp.getStatus().getValue());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }catch (Exception e){
                    bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg", "获取商品信息失败");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Runs only after a SUCCESS answer; when that answer had no items, only the load-more spinner
     * is stopped.
     */
    private void initProduct() {
        if (!BaseUtil.isEmpty(packList)) {
            if (pageIndex == 1) {
                mAdapter.clear();
                mRefreshLayout.endRefreshing();
                mAdapter.addNewData(packList);
            } else {
                mRefreshLayout.endLoadingMore();
                mAdapter.addMoreData(packList);
            }
        } else {
            mRefreshLayout.endLoadingMore();
        }
    }

    /**
     * 商品列表的点击事件
     */
    @Override
    public void onRVItemClick(ViewGroup viewGroup, View view, int position) {
        Bundle bundler = new Bundle();
        // The pack id comes from the adapter item at the tapped position and is passed to the
        // details screen.
        long packId = mAdapter.getItem(position).getPackId();
        bundler.putLong("packId", packId);
        readyGoActivity(Movable_DetailsActivity.class,bundler);
        new Thread() {
            @Override
            public void run() {
                try {
                    // The click is recorded with the same label that setFragmentName returns, on
                    // its own thread, and a failure is ignored.
                    StatisticsService.packClick("热门活动", mAdapter.getItem(position).getPackId());
                } catch (Exception e) {
                }
            }
        }.start();
    }
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Restarting at page 1 makes initProduct replace the grid instead of appending, and
        // allows load-more again.
        pageIndex = 1;
        isPageEnd = false;
        getGoods();

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // When the end was reached, returning false keeps the layout from starting a load-more.
        if (isPageEnd) {
            return false;
        }
        // Advanced before getGoods, e.g. from 1 to 2, so the worker requests the next page; a
        // failed answer steps it back in the handler.
        pageIndex += 1;
        getGoods();
        return true;
    }

    @Override
    protected String setFragmentName() {
        return "热门活动";
    }
}
