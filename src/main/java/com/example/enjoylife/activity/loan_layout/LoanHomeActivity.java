/*
 * Shows the loan home screen: a header banner, a paged product list of 50 items per page, a
 * marquee of masked phone numbers, a once-a-day ad popup and a cash-back button whose target
 * depends on the user's apply status. Each server call runs on its own background thread, stores
 * its result in a field or in the static lists on Constant, and posts a Message whose what code (1
 * to 7) tells mHandler which UI update to run on the main thread. The ad request is made only
 * after a product page loads with code 200. Taps on a row or on a product banner first record the
 * click on the server, and navigation happens only when that call returns 200.
 */
package com.example.enjoylife.activity.loan_layout;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.enjoylife.ApiClient.InformationService;
import com.example.enjoylife.ApiClient.LoanBackService;
import com.example.enjoylife.FastLoginActivity;
import com.example.enjoylife.HomeActivity;
import com.example.enjoylife.LoginActivity;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.activity.common_layout.WebLinkActivity;
import com.example.enjoylife.activity.discount_layout.Movable_DetailsActivity;
import com.example.enjoylife.activity.h5.LoanVipActivity;
import com.example.enjoylife.activity.h5.NoRedEnvelopeActivity;
import com.example.enjoylife.activity.home_layout.ChargeDetailsActivity;
import com.example.enjoylife.activity.home_layout.CouponDetailsActivity;
import com.example.enjoylife.activity.home_layout.GeneralListActivity;
import com.example.enjoylife.adapter.loan.LoanProductAdapter;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumAdvertContent;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.enums.EnumShowType;
import com.example.enjoylife.bean.loan.ApiHelp;
import com.example.enjoylife.bean.loan.BannerItem;
import com.example.enjoylife.bean.loan.ProductItem;
import com.example.enjoylife.bean.loan.RespBanner;
import com.example.enjoylife.bean.loan.RespCarousel;
import com.example.enjoylife.bean.loan.RespCommon;
import com.example.enjoylife.bean.loan.RespProductList;
import com.example.enjoylife.bean.result.AdvertResp;
import com.example.enjoylife.bean.result.CheckApplyResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.DisplayUtil;
import com.example.enjoylife.util.GsonUtil;
import com.g.gysdk.GYManager;
import com.gongwen.marqueen.SimpleMF;
import com.gongwen.marqueen.SimpleMarqueeView;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.socialize.UMShareAPI;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Acting as the BGA refresh delegate lets pull-to-refresh reload page 1, and load-more fetch the
 * next page. The item-click listener handles taps on the product rows.
 */
public class LoanHomeActivity extends BaseActivity implements AdapterView.OnItemClickListener, BGARefreshLayout.BGARefreshLayoutDelegate{
    private BGARefreshLayout mRefreshLayout;
    private ListView listview;
    private LoanProductAdapter mAdapter;
    /**
     * The screen has two header variants: the banner header and the plain mainNone_layout header.
     * initBanner shows exactly one of them, so the back and cash buttons exist once in each
     * variant and every listener is set on both copies.
     */
    private ConstraintLayout banner_title_layout,mainNone_layout, banner_item_layout, home_banner_layout;
    private ImageView banner_img, top_right_img, none_btn_back, btn_back;
    private TextView top_max_value, top_interest_value, none_cash_back, cash_back;
    private SimpleMarqueeView<String> marqueeView;
    /**
     * Written by the marquee worker thread only when the response code is 200, and read by
     * showMarquee after message 4 reports 200.
     */
    private RespCarousel marqueeData;
    /**
     * Replaced only when the ad call returns SUCCESS, so a failed call leaves the previous ad in
     * place; showWindow checks it for emptiness before loading the image.
     */
    private AdvertResp adData;

    /**
     * 1-based page number sent to ApiHelp.productList. A refresh resets it to 1, load-more
     * increments it, and a failed load-more decrements it back.
     */
    private int pageIndex = 1;
    /**
     * Holds only the most recently fetched page. geneItems clears it before each request, and
     * initProduct hands it to the adapter.
     */
    private LinkedList<ProductItem> rm_newproductItems = new LinkedList<>();
    /**
     * Total count reported by the server, compared against (pageIndex - 1) * 50 to stop paging.
     */
    private int productCount = 0;

    /**
     * Target URL and title for WebViewActivity. The click threads set them before posting their
     * message, so goDetailsPage and goBannerPage read the values of the tap that triggered them.
     */
    private String pUrl = "";
    private String pTitle = "贷款特权";
    /**
     * Overwritten by initBanner from the first banner item; goBannerPage chooses its route by this
     * value at tap time.
     */
    private int jump_type = 3;

    /**
     * Stays null until a banner response with code 200 and a non-empty item array arrives; an
     * empty response does not clear an earlier array.
     */
    private BannerItem[] bannerItems=null;

    /**
     * Apply-status flags filled by checkApplay only on a SUCCESS response; initCashBtn reads them
     * to decide the cash buttons' label and target.
     */
    private boolean IsWhole=false;
    private boolean HasRecord = false;
    private boolean HasSuccess = false;
    private boolean CanApply = false;

    @Override
    protected int initLayout() {
        return R.layout.activity_loan_home;
    }

    @Override
    protected void initView() {
        // Sets up the status bar once here; initBanner re-initialises it later to match whichever
        // header it shows.
        ImmersionBar.with(this).init();

        mRefreshLayout = findViewById(R.id.home_refreshLayout);
        listview = findViewById(R.id.home_listview);
        banner_title_layout=findViewById(R.id.banner_title_layout);
        mainNone_layout=findViewById(R.id.mainNone_layout);
        banner_item_layout = findViewById(R.id.banner_item_layout);
        home_banner_layout = findViewById(R.id.home_banner_layout);
        banner_img = findViewById(R.id.banner_img);
        top_max_value = findViewById(R.id.top_max_value);
        top_interest_value = findViewById(R.id.top_interest_value);
        top_right_img = findViewById(R.id.top_right_img);
        none_btn_back = findViewById(R.id.none_btn_back);
        btn_back = findViewById(R.id.btn_back);
        none_cash_back = findViewById(R.id.none_cash_back);
        cash_back = findViewById(R.id.cash_back);
        marqueeView=findViewById(R.id.simpleMarqueeView);

        // Both back buttons close the screen, one in each header variant.
        none_btn_back.setOnClickListener(v->{
            finish();
        });
        btn_back.setOnClickListener(v->{
            finish();
        });
    }

    @Override
    protected void initData() {
        // The marquee request is started first and finishes independently of the banner and list
        // requests.
        initMarquee();

        // 为BGARefreshLayout设置代理
        mRefreshLayout.setDelegate(this);

        // 设置列表item点击事件
        listview.setOnItemClickListener(this);

        // The adapter is attached further down in this method. Because the list result comes back
        // as a message handled after initData returns, the adapter is always attached before
        // initProduct fills it.
        mAdapter = new LoanProductAdapter(this);

        // Page 1 makes geneItems clear the shared Constant.rm_productItems before fetching.
        pageIndex = 1;

        getBanner();

        // Starts the page-1 fetch. Its message 2 also starts the ad request when it succeeds.
        geneItems();

        // 设置下拉刷新和上拉加载更多的风格   参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        listview.setAdapter(mAdapter);
        // A user id of 0 sends both cash buttons to login: the fast-login screen when GYManager
        // reports a valid pre-login result, otherwise the regular login screen. For any other id
        // the buttons stay unset until checkApplay's result arrives through message 6.
        if (Constant.userId.getUser_id()==0){
            cash_back.setOnClickListener(v -> {
                if (GYManager.getInstance().isPreLoginResultValid()) {
                    readyGo(FastLoginActivity.class);
                } else {
                    readyGo(LoginActivity.class);
                }
            });
            none_cash_back.setOnClickListener(v -> {
                if (GYManager.getInstance().isPreLoginResultValid()) {
                    readyGo(FastLoginActivity.class);
                } else {
                    readyGo(LoginActivity.class);
                }
            });
        }else {
            checkApplay();
        }
    }

    //贷款页面广告
    private void getPageAd() {
        // Runs on a worker thread and posts message 7. An exception posts FAIL, so the handler
        // shows no popup.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 7;
                Bundle b = new Bundle();
                try {
                    AdvertResp resp = InformationService.loanPageAd();
                    if (resp.getStatus() == EnumResultStatus.SUCCESS) {
                        adData = resp;
                    }
                    b.putInt("code", resp.getStatus().getValue());
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    b.putInt("code", EnumResultStatus.FAIL.getValue());
                    b.putString("msg", "获取弹窗信息失败");
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    //展示弹窗
    private void showWindow() {
        // Limits the popup to once per calendar day. Today's yyyy-MM-dd string is compared with
        // the stored lastDate: if both are the same day, dateNow equals lastDate and isShow
        // becomes false. An empty stored date, or one that fails to parse, leaves isShow true.
        boolean isShow = true;
        Date lastDate;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String formattedDate = f.format(date);
        if (!BaseUtil.isEmpty(Constant.infodata.getLastDate())) {
            try {
                lastDate = f.parse(Constant.infodata.getLastDate());
                Date dateNow = f.parse(formattedDate);
                assert lastDate != null;
                if (dateNow.getTime() > lastDate.getTime()) {
                    isShow = true;
                } else {
                    isShow = false;
                }

            } catch (ParseException ignored) {
            }

        }
        if (!isShow) {
            return;
        }
        // Today's date is saved before the dialog is built. The config file receives Base64 of
        // Constant.infodata's JSON, so further calls on the same day return early above.
        Constant.infodata.setLastDate(formattedDate);
        String infoJson = Base64.encodeToString(GsonUtil.toJson(Constant.infodata).getBytes(), Base64.DEFAULT);
        BaseUtil.write(infoJson, Constant.configFile);

        // The dialog is not cancelable, so the close button is the way to leave it. It is shown
        // only from onResourceReady, that is, once the ad image has loaded.
        Dialog mAlertDialog = new Dialog(this, R.style.DialogTheme);
        View view = LayoutInflater.from(getApplication()).inflate(R.layout.loan_day_window, null);
        mAlertDialog.setContentView(view);
        mAlertDialog.setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(false);
        mAlertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView background_img = mAlertDialog.findViewById(R.id.background_img);
        ImageView day_btn = mAlertDialog.findViewById(R.id.day_btn);

        if (!BaseUtil.isEmpty(adData)) {
            Glide.with(this).load(adData.getShowUrl())
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(this,4.0f))))
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            background_img.setImageDrawable(resource);
                            day_btn.setVisibility(View.VISIBLE);
                            mAlertDialog.show();
                        }
                    });
            day_btn.setOnClickListener(v -> {
                // An INNER ad navigates inside the app. The bundle key depends on the content
                // kind: goodsId for card and recharge goods, packId for activities, channelId for
                // lists, and url for links.
                if (adData.getShowType() == EnumShowType.INNER) {
                    Bundle b = new Bundle();
                    switch (adData.getAdvertContent()) {
                        case CARD_GOODS:
                            b.putLong("goodsId", adData.getContentId());
                            readyGo(CouponDetailsActivity.class, b);
                            break;
                        case ACTIVITY:
                            b.putLong("packId", adData.getContentId());
                            readyGo(Movable_DetailsActivity.class, b);
                            break;
                        case LIST:
                            b.putLong("channelId", adData.getContentId());
                            readyGo(GeneralListActivity.class, b);
                            break;
                        case LOAN:
                            // The LOAN case navigates only while Constant.loanModel is true;
                            // otherwise the tap does nothing.
                            if (Constant.loanModel){
                                b.putString("activity_tag","DKTQ");
                                readyGo(HomeActivity.class,b);
                            }
                            break;
                        case TTHB:
                            // TTHB sends a logged-out user (id 0) to login. A logged-in user whose
                            // userInfo is not whole goes to NoRedEnvelopeActivity; everyone else
                            // goes to HomeActivity tagged loanHome.
                            if (Constant.userId.getUser_id()==0){
                                if (GYManager.getInstance().isPreLoginResultValid()) {
                                    readyGo(FastLoginActivity.class);
                                } else {
                                    readyGo(LoginActivity.class);
                                }
                            }else {
                                if (!Constant.userInfo.isWhole()){
                                    readyGo(NoRedEnvelopeActivity.class);
                                }else {
                                    b.putString("activity_tag","loanHome");
                                    readyGo(HomeActivity.class,b);
                                }
                            }
                            break;
                        case RECHARGE_GOODS:
                            b.putLong("goodsId", adData.getContentId());
                            readyGo(ChargeDetailsActivity.class, b);
                            break;
                        case LINK:
                            b.putString("url",adData.getContentUrl());
                            readyGo(WebLinkActivity.class,b);
                            break;
                    }
                }
                if (adData.getShowType()==EnumShowType.OUTER){
                    if (adData.getAdvertContent()==EnumAdvertContent.LINK){
                        String str = adData.getContentUrl();
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(str);
                        if (!"http".equals(content_url.getScheme() ) && !"https".equals(content_url.getScheme())) {
                            content_url = Uri.parse("http://"+str);
                        }
                        intent.setData(content_url);
                        startActivity(intent);
                    }

                }
            });
        }
        view.findViewById(R.id.btn_close).setOnClickListener(v -> {
            mAlertDialog.dismiss();
        });
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so messages run on
     * that thread's looper, where views may be touched. Missing bundle keys read as 0 or null; pId
     * is put only by message codes 3 and 5.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int code = msg.getData().getInt("code");
            String message = msg.getData().getString("msg");
            long pId = msg.getData().getLong("pId");
            switch (msg.what) {
                // A failed banner call shows no toast and leaves the current header as it is.
                case 1:
                    if (code == 200) {
                        initBanner();
                    }
                    break;
                case 2:
                    if (code == 200) {
                        initProduct();
                        // An ad request follows every successful page, load-more pages included;
                        // showWindow's date check keeps the popup to once per day.
                        getPageAd();
                    } else {
                        // A failed page ends its spinner; a failed load-more page is asked again next time.
                        if (pageIndex == 1) {
                            mRefreshLayout.endRefreshing();
                        } else {
                            pageIndex--;
                            mRefreshLayout.endLoadingMore();
                        }
                        BaseUtil.showToast(LoanHomeActivity.this, LoanHomeActivity.this, message);
                    }
                    break;
                case 3:
                    if (code == 200) {
                        // Navigation happens only after the server accepts the click record.
                        goDetailsPage(pId);
                    } else {
                        BaseUtil.showToast(LoanHomeActivity.this, LoanHomeActivity.this, message);
                    }
                    break;
                case 4:
                    if (code == 200) {
                      showMarquee();
                    } else {
                        BaseUtil.showToast(LoanHomeActivity.this, LoanHomeActivity.this, message);
                    }
                    break;
                case 5:
                    if (code == 200) {
                        goBannerPage(pId);
                    } else {
                        BaseUtil.showToast(LoanHomeActivity.this, LoanHomeActivity.this, message);
                    }
                    break;
                // Messages 6 and 7 compare against EnumResultStatus.SUCCESS's value, not against
                // 200, because their workers put the enum value.
                case 6:
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        initCashBtn();
                    }
                    break;
                case 7:
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        showWindow();
                    }
                    break;
            }
        }
    };

    //初始化点击事件
    private void onClickItem(long pId, String pUrl) {
        // Records a list tap with type 1, then posts message 3 carrying pId. pUrl is assigned
        // before the message is sent, so goDetailsPage sees it. On an exception, code -1 leads to
        // a toast and no navigation.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 3;
                Bundle b = new Bundle();
                try {
                    RespCommon rm = ApiHelp.productClick(pId, 1);
                    Log.e("test", "结果:" + rm.toString());
                    b.putInt("code", rm.getCode());
                    b.putString("msg", rm.getMsg());
                    b.putLong("pId", pId);
                    LoanHomeActivity.this.pUrl = pUrl;
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    Log.e("test", "异常:" + e);
                    b.putInt("code", -1);
                    b.putString("msg", "出错了，请稍后重试！");
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    //跳转到详情页面
    private void goDetailsPage(long pId) {
        // Moves every entry with the tapped id from Constant.productItems into
        // Constant.isClickListItems, taking its name as the page title.
        for (int i = 0; i < Constant.productItems.size(); i++) {
            if (pId == Constant.productItems.get(i).getId()) {
                pTitle = Constant.productItems.get(i).getName();
                Constant.isClickListItems.add(Constant.productItems.get(i));
                Constant.productItems.remove(i);
            }
        }
        // When Constant.isJump equals "1", the native LoanDetailsActivity opens with only pId.
        // Otherwise WebViewActivity opens with the URL and title.
        if (!BaseUtil.isEmpty(Constant.isJump) && Constant.isJump.equals("1")) {
            Bundle b = new Bundle();
            b.putLong("pId", pId);
            readyGo(LoanDetailsActivity.class, b);
        } else {
            Bundle b = new Bundle();
            b.putLong("pId", pId);
            b.putString("pUrl", pUrl);
            b.putString("pTitle", pTitle);
            readyGo(WebViewActivity.class, b);
        }
    }

    /**
     * Shows the whole shared list in the adapter, in the order left by onItemClick, which moves
     * tapped rows to the end.
     */
    public void descProduct() {
        mAdapter.setData(Constant.rm_productItems);
    }

    //获取产品列表
    private void geneItems() {
        // Page 1 also clears Constant.rm_productItems, so a refresh rebuilds the shared list from
        // scratch instead of appending to it.
        rm_newproductItems.clear();
        if (pageIndex == 1) {
            Constant.rm_productItems.clear();
        }
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 2;
                Bundle b = new Bundle();
                try {
                    // The page size 50 here must match the 50 in
                    // onBGARefreshLayoutBeginLoadingMore's stop check.
                    RespProductList pl = ApiHelp.productList(pageIndex, 50);
                    Log.i("appOut", pl.toString());
                    if (pl.getCode() == 200) {
                        productCount = pl.getCount();
                        ProductItem[] items = pl.getItems();
                        if (!BaseUtil.isEmpty(items)) {
                            for (int i = 0; i < items.length; i++) {
                                // Constant.productItems receives an item only if it is not already
                                // contained (by equals). The other two lists receive every item,
                                // duplicates included.
                                if (!Constant.productItems.contains(items[i])) {
                                    Constant.productItems.add(items[i]);
                                }
                                Constant.rm_productItems.add(items[i]);
                                rm_newproductItems.add(items[i]);
                            }

                        }
                    }
                    // Code and message are posted for non-200 responses too, so the handler can
                    // toast the server's message.
                    b.putInt("code", pl.getCode());
                    b.putString("msg", pl.getMsg());
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    b.putInt("code", -1);
                    b.putString("msg", "出错了，请稍后重试！");
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                    Log.e("appOut", "异常:" + e);
                }
            }
        }.start();
    }

    //加载列表
    private void initProduct() {
        // On page 1 the adapter receives a new LinkedList, separate from the buffer that the next
        // geneItems call clears. Later pages are appended.
        if (!BaseUtil.isEmpty(rm_newproductItems)) {
            if (pageIndex == 1) {
                mRefreshLayout.endRefreshing();
                mAdapter.setData(new LinkedList<>(rm_newproductItems));
            } else {
                mRefreshLayout.endLoadingMore();
                mAdapter.addMoreData(rm_newproductItems);
            }
        } else if (pageIndex == 1) {
            // A refresh with an empty first page leaves the adapter's earlier rows in place.
            mRefreshLayout.endRefreshing();
        } else {
            mRefreshLayout.endLoadingMore();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Records the click and navigates using the row's id and url.
        onClickItem(mAdapter.getItem(position).getId(), mAdapter.getItem(position).getUrl());
        // Moves the clicked entry to the end of the shared list. The entry is found by the row's
        // item, since the shared list is cleared by a refresh and reordered by earlier taps.
        if (Constant.rm_productItems.remove(mAdapter.getItem(position))) {
            Constant.rm_productItems.add(mAdapter.getItem(position));
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // 在这里加载最新数据
        pageIndex = 1;
        // A refresh reloads the banner and page 1 only; the marquee and the cash-button state are
        // not requested again.
        getBanner();
        geneItems();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // 加载更多
        pageIndex++;
        // Paging check with page size 50: stop when the pages before this one hold all items.
        if ((pageIndex - 1) * 50 >= productCount) {
            BaseUtil.showToast(LoanHomeActivity.this, LoanHomeActivity.this, "没有更多的数据了");
            // Returning false tells the refresh layout not to enter its loading-more state.
            return false;
        } else {
            geneItems();
            return true;
        }
    }

    //初始化轮播
    private void initMarquee(){
        // Posts message 4. marqueeData is replaced only when the response code is 200.
        new Thread(){
            @Override
            public void run() {
                Message msg = new Message();
                msg.what=4;
                Bundle bundle = new Bundle();
                try {
                    RespCarousel respCarousel=ApiHelp.getCarouselInfo();
                    if (respCarousel.getCode()==200){
                        marqueeData=respCarousel;
                    }
                    bundle.putInt("code",respCarousel.getCode());
                    bundle.putString("msg",respCarousel.getMsg());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }catch (Exception e){
                    Log.e("appOut", "异常:" + e);
                    bundle.putInt("code", -1);
                    bundle.putString("msg", "出错了，请稍后重试！");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                    Log.e("appOut", "异常:" + e);
                }
            }
        }.start();
    }

    //显示轮播数据
    private void showMarquee(){
        List<String> marqueeList = new ArrayList<>();
        if (marqueeData.getMobile_list().length>0){
            for (int i=0;i<marqueeData.getMobile_list().length;i++){
                // The pattern keeps the first 3 and last 2 digits of an 11-digit run:
                // "12345678901" becomes "123******01". Other lengths pass through unchanged.
                String mobile = marqueeData.getMobile_list()[i].replaceAll ("(\\d{3})\\d{6}(\\d{2})", "$1******$2");
                double suiJi = Math.random();
                //贷款额度取整个1000
                int loan_amount = ((int)(marqueeData.getMin_amount()+(suiJi*(marqueeData.getMax_amount()-marqueeData.getMin_amount()+1)))/1000)*1000;
                marqueeList.add(mobile+"刚拿走了"+loan_amount+"元贷款");
            }
        }
        // An empty mobile list still installs and starts an empty marquee.
        SimpleMF marqueeFactory = new SimpleMF<String>(this);
        marqueeFactory.setData(marqueeList);
        marqueeView.setMarqueeFactory(marqueeFactory);
        marqueeView.startFlipping();
    }

    // =======================顶部面板===========================
    private void getBanner() {
        // Requests banner(1) and posts message 1. bannerItems changes only on code 200 with a
        // non-empty item array.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                Bundle b = new Bundle();
                try {
                    RespBanner rp=ApiHelp.banner(1);
                    if (rp.getCode() == 200) {
                        if (!BaseUtil.isEmpty(rp.getItems())) {
                            bannerItems=rp.getItems();
                        }
                    }
                    b.putInt("code", rp.getCode());
                    b.putString("msg", rp.getMsg());
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    b.putInt("code", -1);
                    b.putString("msg", "出错了，请稍后重试！");
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                    Log.e("appOut", "异常:" + e);
                }
            }
        }.start();
    }

    //调整顶部
    private void initBanner(){
        // A non-empty banner array shows the banner header on a dark background and uses only the
        // first item, whose jump_type decides the content and the tap action.
        if (!BaseUtil.isEmpty(bannerItems)){
            banner_title_layout.setVisibility(View.VISIBLE);
            home_banner_layout.setVisibility(View.VISIBLE);
            mainNone_layout.setVisibility(View.GONE);
            mRefreshLayout.setBackgroundColor(Color.parseColor("#282725"));
            BannerItem bannerObj = bannerItems[0];
            jump_type = bannerObj.getJump_type();
            // Type 1 shows the image with rounded corners, and a tap opens LoanListActivity with
            // the banner id.
            if (jump_type == 1) {
                Glide.with(this).load(bannerObj.getImg())
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(10)))
                        .into(banner_img);
                home_banner_layout.setOnClickListener(v -> {
                    Bundle b = new Bundle();
                    b.putLong("bId", bannerObj.getId());
                    readyGo(LoanListActivity.class, b);
                });
            } else if (jump_type == 2) {
                // Type 2 shows the product's max amount and interest rate. A tap records the click
                // with type 1, and message 5 then leads to goBannerPage.
                banner_item_layout.setVisibility(View.VISIBLE);
                top_right_img.setVisibility(View.VISIBLE);
                top_max_value.setText(BaseUtil.formatString(bannerObj.getProduct_info().getMax_amount()));
                top_interest_value.setText(bannerObj.getProduct_info().getInterest_rate());

                home_banner_layout.setOnClickListener(v -> {
                    onClickBannerItem(bannerObj.getProduct_info().getId(), bannerObj.getUrl(),bannerObj.getName(),1);
                });
            } else if (jump_type == 3) {
                Glide.with(this).load(bannerObj.getImg())
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(this,10.0f))))
                        .into(banner_img);
                home_banner_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pUrl = bannerObj.getUrl();
                        pTitle=bannerObj.getName();
                        Intent intent = new Intent();
                        if (bannerObj.getIs_interior() == 1) {
                            Bundle b = new Bundle();
                            b.putLong("pId", Long.parseLong(bannerObj.getRelation_id()));
                            b.putString("pUrl", pUrl);
                            b.putString("pTitle", pTitle);
                            readyGo(WebViewActivity.class, b);
                        } else if (bannerObj.getIs_interior() == 0) {
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(bannerObj.getUrl());
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    }
                });
            }
            // The status bar is re-initialised after a header change.
            ImmersionBar.with(this).reset().init();
        }else {
            // With no banner items, the plain header is shown on a white background, and the
            // status bar turns white with dark icons enabled.
            banner_title_layout.setVisibility(View.GONE);
            home_banner_layout.setVisibility(View.GONE);
            mainNone_layout.setVisibility(View.VISIBLE);
            mRefreshLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            ImmersionBar.with(this).statusBarColor("#FFFFFF").autoDarkModeEnable(true).fitsSystemWindows(true).reset().init();
        }
    }

    /**
     * Same flow as onClickItem, but the click type comes from the caller and message 5 is posted.
     * The url and name are stored into pUrl and pTitle before the message is sent.
     */
    private void onClickBannerItem(long pId, String url, String name,int type) {
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 5;
                Bundle b = new Bundle();
                try {
                    RespCommon ra = ApiHelp.productClick(pId, type);
                    b.putInt("code", ra.getCode());
                    b.putString("msg", ra.getMsg());
                    b.putLong("pId", pId);
                    pUrl = url;
                    pTitle=name;
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    Log.e("appOut", "异常:" + e);
                    b.putInt("code", -1);
                    b.putString("msg", "出错了，请稍后重试！");
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                    Log.e("appOut", "异常:" + e);
                }
            }
        }.start();
    }

    /**
     * Applies the same list move as goDetailsPage, then routes by the current jump_type. Type 2
     * follows the isJump choice, type 3 always opens WebViewActivity, and any other value opens
     * nothing.
     */
    private void goBannerPage(long pId) {
        for (int i = 0; i < Constant.productItems.size(); i++) {
            if (pId == Constant.productItems.get(i).getId()) {
                pTitle = Constant.productItems.get(i).getName();
                Constant.isClickListItems.add(Constant.productItems.get(i));
                Constant.productItems.remove(i);
            }
        }
        Intent intent = new Intent();
        if (jump_type == 2) {
            if (!BaseUtil.isEmpty(Constant.isJump) && Constant.isJump.equals("1")) {
                Bundle b = new Bundle();
                b.putLong("pId", pId);
                readyGo(LoanDetailsActivity.class, b);
            } else {
                Bundle b = new Bundle();
                b.putLong("pId", pId);
                b.putString("pUrl", pUrl);
                b.putString("pTitle", pTitle);
                readyGo(WebViewActivity.class, b);
            }
        } else if (jump_type == 3) {
            Bundle b = new Bundle();
            b.putLong("pId", pId);
            b.putString("pUrl", pUrl);
            b.putString("pTitle", pTitle);
            readyGo(WebViewActivity.class, b);
        }
    }

    /**
     * Posts message 6 with the status value and its label. The four flags change only on SUCCESS,
     * and an exception posts FAIL, so initCashBtn does not run.
     */
    private void checkApplay(){
        new Thread(){
            @Override
            public void run() {
                Message msg = new Message();
                msg.what=6;
                Bundle b = new Bundle();
                try{
                    CheckApplyResp resp = LoanBackService.checkApply();
                    if (resp.getStatus() == EnumResultStatus.SUCCESS){
                        IsWhole=resp.isWhole();
                        HasRecord=resp.isHasRecord();
                        HasSuccess=resp.isHasSuccess();
                        CanApply=resp.isCanApply();
                    }
                    b.putInt("code",resp.getStatus().getValue());
                    b.putString("msg",resp.getStatus().getLabel());
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                }catch (Exception e){
                    b.putInt("code", EnumResultStatus.FAIL.getValue());
                    b.putString("msg", "出错了，请稍后重试！");
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Decision order: not whole → LoanVipActivity. Whole but cannot apply → "赚" label and
     * HomeActivity. Can apply with a success → "赚" label. Can apply without a success but with a
     * record → CashListActivity. No record → "返现" label and CashBackActivity.
     */
    private void initCashBtn(){
        try{
            if (IsWhole){
                if (CanApply){
                    if (HasSuccess){
                        none_cash_back.setText("赚");
                        cash_back.setText("赚");
                        boolean isFirstZ = Constant.infodata.isFirstZ();
                        // The first time a success is seen, the flag is persisted immediately and
                        // the buttons open CashResultActivity with applyStatus 1. Every later load
                        // of this screen goes to HomeActivity instead, whether or not the user
                        // tapped.
                        if (!isFirstZ){
                            Constant.infodata.setFirstZ(true);
                            String infoJson = Base64.encodeToString(GsonUtil.toJson(Constant.infodata).getBytes(), Base64.DEFAULT);
                            BaseUtil.log(infoJson);
                            BaseUtil.write(infoJson, Constant.configFile);
                            cash_back.setOnClickListener(v->{
                                Bundle bundle = new Bundle();
                                bundle.putInt("applyStatus",1);
                                readyGo(CashResultActivity.class,bundle);
                            });
                            none_cash_back.setOnClickListener(v->{
                                Bundle bundle = new Bundle();
                                bundle.putInt("applyStatus",1);
                                readyGo(CashResultActivity.class,bundle);
                            });
                        }else {
                            cash_back.setOnClickListener(v->{
                                Bundle bundle = new Bundle();
                                bundle.putString("activity_tag","loanHome");
                                readyGo(HomeActivity.class, bundle);
                            });
                            none_cash_back.setOnClickListener(v->{
                                Bundle bundle = new Bundle();
                                bundle.putString("activity_tag","loanHome");
                                readyGo(HomeActivity.class, bundle);
                            });
                        }
                    }else {
                        if (HasRecord){
                            none_cash_back.setOnClickListener(v -> readyGo(CashListActivity.class));
                            cash_back.setOnClickListener(v -> readyGo(CashListActivity.class));
                        }else {
                            cash_back.setText("返现");
                            none_cash_back.setText("返现");
                            none_cash_back.setOnClickListener(v -> readyGo(CashBackActivity.class));
                            cash_back.setOnClickListener(v -> readyGo(CashBackActivity.class));
                        }
                    }
                }else {
                    cash_back.setText("赚");
                    none_cash_back.setText("赚");
                    none_cash_back.setOnClickListener(v->{
                        Bundle bundle = new Bundle();
                        bundle.putString("activity_tag","loanHome");
                        readyGo(HomeActivity.class, bundle);
                    });
                    cash_back.setOnClickListener(v->{
                        Bundle bundle = new Bundle();
                        bundle.putString("activity_tag","loanHome");
                        readyGo(HomeActivity.class, bundle);
                    });
                }
            }else {
                cash_back.setOnClickListener(v -> readyGo(LoanVipActivity.class));
                none_cash_back.setOnClickListener(v -> readyGo(LoanVipActivity.class));
            }
        }catch (Exception e){
            // An exception is only logged, and the buttons keep whatever listeners they had
            // before.
            BaseUtil.log("出错了--->"+e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to UMShareAPI.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK with request code 1 re-runs initData's login branch, so the cash buttons
        // reflect the login state after returning.
        if (resultCode==RESULT_OK&&requestCode==1){
            if (Constant.userId.getUser_id()==0){
                cash_back.setOnClickListener(v -> {
                    if (GYManager.getInstance().isPreLoginResultValid()) {
                        readyGo(FastLoginActivity.class);
                    } else {
                        readyGo(LoginActivity.class);
                    }
                });
                none_cash_back.setOnClickListener(v -> {
                    if (GYManager.getInstance().isPreLoginResultValid()) {
                        readyGo(FastLoginActivity.class);
                    } else {
                        readyGo(LoginActivity.class);
                    }
                });
            }else {
                checkApplay();
            }
        }
    }

    @Override
    protected String setActivityName() {
        return "贷款特权页面";
    }
}
