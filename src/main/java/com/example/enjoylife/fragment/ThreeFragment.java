/*
 * Drives a tab with a header showing login state, membership and income, a sign-in dialog that
 * depends on ads, and a paged list of goods or packs the user can share to WeChat. Network calls
 * run on plain background threads. The income, type-list and goods calls store results in fields
 * and then send a Message to mHandler, whose what codes 1, 2 and 3 route to the income, tab and
 * product renderers on the main thread. The first lazy load fetches the type list, which builds
 * the tabs and fetches page 1 of the chosen type. Pull-to-refresh and load-more then page through
 * it using pageIndex and isPageEnd. Each time the tab becomes visible, a logged-in user's income
 * and today's sign-in state are fetched again.
 */
package com.example.enjoylife.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.example.enjoylife.ApiClient.CapitalService;
import com.example.enjoylife.ApiClient.DeviceAppService;
import com.example.enjoylife.ApiClient.DistributeService;
import com.example.enjoylife.HomeActivity;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.h5.ChooseCardActivity;
import com.example.enjoylife.activity.me.FundsInfoActivity;
import com.example.enjoylife.activity.red_envelope_layout.MakeMoneyWebActivity;
import com.example.enjoylife.adapter.ThreeFragmentAdapter;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.base.TTAdManagerHolder;
import com.example.enjoylife.bean.enums.EnumOrderType;
import com.example.enjoylife.bean.enums.EnumOsType;
import com.example.enjoylife.bean.enums.EnumPackType;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.DistributeTypeItem;
import com.example.enjoylife.bean.result.DistributeTypeResp;
import com.example.enjoylife.bean.result.GoodsItem;
import com.example.enjoylife.bean.result.GoodsResp;
import com.example.enjoylife.bean.result.IncomeInfoResp;
import com.example.enjoylife.bean.result.PackItem;
import com.example.enjoylife.bean.result.PackResp;
import com.example.enjoylife.bean.result.ResultResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.DialogUtil;
import com.example.enjoylife.util.DisplayUtil;
import com.example.enjoylife.util.GsonUtil;
import com.gongwen.marqueen.SimpleMF;
import com.gongwen.marqueen.SimpleMarqueeView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * Implements CustomAdapt so the autosize library scales this screen, the item-click listener for
 * the goods list, and the refresh delegate that drives paging.
 */
public class ThreeFragment extends BaseFragment
        implements CustomAdapt, BGAOnRVItemClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    private BGARefreshLayout mRefreshLayout;
    private RecyclerView three_recyclerview;
    private HorizontalScrollView horizontal_scroll;
    private LinearLayout horizontal_scroll_list;
    private ThreeFragmentAdapter mAdapter;
    private SimpleMarqueeView<String> marqueeView; // 走马灯
    private ConstraintLayout title_layout;
    private ImageView sgin_img;
    /**
     * Starts as an empty response so initIncome can read it before any request returns; getIncome
     * replaces it only on a successful reply, so a failed request keeps the previous figures.
     */
    private IncomeInfoResp incomeData= new IncomeInfoResp();
    private TextView income_amount; // 总金额
    private TextView withdraw_amount; //提现金额

    /**
     * Set from signRecord on each visit and set to true by signIn; showSignWindow reads it to
     * refuse a second sign-in without asking the server.
     */
    private boolean signStatus = false; //false就是未签到

    /**
     * Replaced wholesale by getTypeList on a non-empty successful reply; tab positions built in
     * initTypeTab index straight into it.
     */
    private List<DistributeTypeItem> typeList = new LinkedList<>();
    /**
     * Index of the highlighted tab; it starts at 0 so the first type is chosen once the list
     * loads, and a tab click refetches only when the tapped index differs from this value.
     */
    private int selectTypeIndex = 0;
    /**
     * The type whose items are shown; refresh, load-more and shareWechat branch on its distribute
     * type, so it has to be taken from typeList before any of them runs.
     */
    private DistributeTypeItem selectTypeItem = new DistributeTypeItem();
    /**
     * 1-based page sent to getGoodsList and getGoodsPack with a page size of 20; refresh and tab
     * changes reset it to 1, load-more increments it, and a failed later page steps it back so the
     * same page is retried.
     */
    private int pageIndex = 1;
    /**
     * Set when the server answers NO_CONTENT; load-more then returns false until a refresh or tab
     * change clears it.
     */
    private boolean isPageEnd = false;

    /**
     * Holds only the latest page, not the whole list: it is cleared before each request and handed
     * to the adapter as new or additional data in initProduct.
     */
    private List<GoodsItem> goodsList=new LinkedList<>();
    private IWXAPI wxAPI;
    /**
     * Remembered in onRVItemClick so shareWechat, which runs later from the share dialog, knows
     * which item to build the card for.
     */
    private GoodsItem seleGoodsItem; // 当前选中的分销商品项
    public ImageView three_head;
    public TextView three_openvip;
    public TextView loginText;
    public TextView loginDesc;

    /**
     * Empty until getZQLink succeeds, so opening the earn page before that passes an empty url to
     * MakeMoneyWebActivity.
     */
    private String zqLink = "";

    /**
     * Because isBaseOnWidth returns false, the autosize library takes this value as the design
     * height in dp and scales the layout to the screen height.
     */
    @Override
    public float getSizeInDp() {
        return 1058;
    }
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }
    @Override
    protected String setFragmentName() {
        return "天天红包";
    }
    @Override
    protected void initView(Bundle savedInstanceState) {
        // The layout must be set first, since every findViewById below resolves against it.
        setContentView(R.layout.fragment_three);
        horizontal_scroll = findViewById(R.id.horizontal_scroll);
        horizontal_scroll_list = findViewById(R.id.horizontal_scroll_list);
        sgin_img = findViewById(R.id.sgin_img);
        title_layout = findViewById(R.id.title_layout);
        mRefreshLayout = findViewById(R.id.three_refreshLayout);
        three_recyclerview = findViewById(R.id.three_recyclerview);

        marqueeView = findViewById(R.id.marqueeView);

        //展示签到的弹窗
        sgin_img.setOnClickListener((View view) -> showSignWindow());

        // 查看收益明细
        findViewById(R.id.income_details).setOnClickListener(view->readyGoActivity(FundsInfoActivity.class));

        //去赚钱按钮的点击事件
        findViewById(R.id.mack_btn).setOnClickListener(view-> goZQLink());
        //登录文字
        loginText = findViewById(R.id.loginText);
        //登录之前的标题描述
        loginDesc = findViewById(R.id.loginDesc);
        // 用户的头像
        three_head=findViewById(R.id.three_head);
        // 用户开通vip的按钮
        three_openvip = findViewById(R.id.three_openvip);
        // 点击登录的文字
        loginText.setOnClickListener(view->((HomeActivity)getActivity()).goLoginActivity());
        // 去购买vip会员
        three_openvip.setOnClickListener(view->{
            Bundle bundle = new Bundle();
            // Passes this header's label under the key source; showSignWindow opens the same page
            // with a different label.
            bundle.putString("source","天天红包顶部");
            readyGoActivity(ChooseCardActivity.class,bundle);
        });
        // 用户的头像点击事件
        three_head.setOnClickListener(view->{
            ((HomeActivity)getActivity()).selectTab(4);
        });
        // 总金额
        income_amount = findViewById(R.id.income_amount);
        //可提现金额
        withdraw_amount = findViewById(R.id.withdraw_amount);
        // mTTAdNative is assigned only here, and both the express ad and the reward video in the
        // sign-in dialog request their ads through it.
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        //申请部分权限
        TTAdManagerHolder.get().requestPermissionIfNecessary(getContext());
        //创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = ttAdManager.createAdNative(getActivity());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        //拉起微信需要
        wxAPI = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", true);
        // 将应用的appid注册到微信
        wxAPI.registerApp("YOUR_WECHAT_APP_ID");
        // The fragment itself receives the begin-refreshing and begin-loading-more callbacks that
        // drive paging.
        mRefreshLayout.setDelegate(this);
        mAdapter = new ThreeFragmentAdapter(three_recyclerview);
        mAdapter.setOnRVItemClickListener(this);

        // The second argument turns on the load-more footer, which is what makes the layout call
        // onBGARefreshLayoutBeginLoadingMore.
        BGANormalRefreshViewHolder refreshViewHolder =
                new BGANormalRefreshViewHolder(getContext(), true);
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.colorViewHolder);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        // 2,设置item的展示布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        three_recyclerview.setLayoutManager(linearLayoutManager);
        // The recycler view does not take part in nested scrolling with its parent.
        three_recyclerview.setNestedScrollingEnabled(false);
        // 3,设置他的适配器。
        three_recyclerview.setAdapter(mAdapter);
    }

    /**
     * Starts three independent jobs: only the type list leads on to more loading, through handler
     * case 2, while the marquee is built locally and the earn link is just stored.
     */
    @Override
    public void onLazyLoadOnce() {
        //这个方法在Fragment当中只会执行一次，之后操作的则是显示和隐藏
        //这里对于接口进行首次的加载操作。
        getTypeList();
        initMarquees();
        // 获取赚钱链接
        getZQLink();
    }

    /**
     * Income and sign-in state are fetched only for a logged-in user (id above 0), but the header
     * is redrawn on every visit so a login or logout elsewhere shows up here.
     */
    @Override
    public void onVisibleToUser() {
        //每次显示的时候都要进行的操作
        //查看收益的接口
        if(Constant.userId.getUser_id()>0){
            getIncome();
            signRecord();
        }
        //其他的都是进行页面上内容的展示的
        initUserData();
    }
    // 初始化用户的数据
    private void initUserData() {
        // Any exception while filling the header, for example from absent user info, is only
        // logged so the tab still opens.
        try {
            // Default text for the logged-out case; a logged-in user gets one of two texts chosen
            // below.
            String des = "尊享会员每年省下一部iPhone，今日开通立减200";
            // User id 0 means not logged in: the avatar is hidden, the login prompt shown, and the
            // description shrinks to text size 12 with a left margin of 2.
            if(Constant.userId.getUser_id()==0){
                // 需要将用户中心的东西给隐藏显示，未登录就显示一个去登录的图标。
                three_head.setVisibility(View.GONE);
                loginText.setVisibility(View.VISIBLE);
                loginDesc.setTextSize(12);
                // 动态设置控件的外边距
                DisplayUtil.setMargins(loginDesc,2,0,0,0);
            }else{
                // 用户需要将自己的真实头像给显示出来
                loginText.setVisibility(View.GONE);
                // Gender 0 and 1 pick a default avatar; an empty value or any other number leaves
                // the image view as it is.
                Integer gender = Constant.userInfo.getGender();
                if(!BaseUtil.isEmpty(gender)){
                    // 根据性别展示默认头像
                    if(gender==0){
                        // 女生
                        Glide.with(this).load(R.mipmap.img_girl).into(three_head);
                    }else if(gender==1){
                        // 男生
                        Glide.with(this).load(R.mipmap.img_boy).into(three_head);
                    }
                }
                // 如果存在头像的话就显示
                if(!BaseUtil.isEmpty(Constant.userInfo.getFaceUrl())){
                    // Loaded after the gender default, so a real face URL replaces the placeholder
                    // once Glide finishes; corners are rounded by 14 dp converted to pixels.
                    String logoImg = Constant.userInfo.getFaceUrl();
                    RequestOptions options = RequestOptions.bitmapTransform(
                            new RoundedCorners(DisplayUtil.dipToPx(getContext(),14)));
                    Glide.with(this).load(logoImg).apply(options).into(three_head);
                }
                // 显示头像
                three_head.setVisibility(View.VISIBLE);
                loginDesc.setTextSize(16);
                // 动态设置控件的外边距
                DisplayUtil.setMargins(loginDesc,10,0,0,0);
                // When isWhole is true the open-membership button is hidden; otherwise it is
                // shown, and showSignWindow sends such a user to ChooseCardActivity instead of
                // signing in.
                if(Constant.userInfo.isWhole()){
                    des = "欢迎尊贵的微享会员";
                    // 隐藏开通vip的按钮
                    three_openvip.setVisibility(View.GONE);
                }else{
                    des = "微享会员享受生活";
                    three_openvip.setVisibility(View.VISIBLE);
                }
            }
            // 不管状态如何都需要设置描述文字
            loginDesc.setText(des);
        }catch (Exception e){
            BaseUtil.log("异常了-->"+e.toString());
        }
    }
    /**
     * 请求用户的收益数据
     */
    private void getIncome() {
        // The reply is stored in incomeData before the message is sent, so handler case 1 renders
        // the new values; an exception sends a FAIL code with a fixed text, which the handler
        // shows as a toast.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                Bundle data = new Bundle();
                try {
                    IncomeInfoResp info = CapitalService.incomeInfo();
                    if (info.getStatus() == EnumResultStatus.SUCCESS) {
                        incomeData = info;
                    }
                    // Status value and label travel in the Bundle; the handler compares the value
                    // against SUCCESS.
                    data.putInt("code", info.getStatus().getValue());
                    data.putString("msg", info.getStatus().getLabel());
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    data.putInt("code", EnumResultStatus.FAIL.getValue());
                    data.putString("msg", "获取收益信息失败");
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * An empty amount shows as 0.00; otherwise each is formatted by BaseUtil.changeF2Y before
     * going into the total and withdrawable labels.
     */
    private void initIncome() {
        String totalValue ="0.00";
        if(!BaseUtil.isEmpty(incomeData.getTotalValue())){
            totalValue = BaseUtil.changeF2Y(incomeData.getTotalValue(),true);
        }
        String availableValue ="0.00";
        if(!BaseUtil.isEmpty(incomeData.getAvailableValue())){
            availableValue = BaseUtil.changeF2Y(incomeData.getAvailableValue(),true);
        }

        income_amount.setText(totalValue);
        withdraw_amount.setText(availableValue);
    }

    /**
     * 展示签到的窗口
     */
    private Dialog dialog,lodingDialog;
    /**
     * These dialog views are looked up again each time showSignWindow builds a new dialog; the ad
     * and sign-in callbacks write into whichever dialog was built last.
     */
    private FrameLayout ad_container; // 弹窗签到的
    private TextView sgin_amount;
    private TextView double_btn;
    /**
     * Non-members go to the membership page, and members already signed in today get a toast.
     * Otherwise a fresh dialog is built but not shown yet: it appears only in the express ad's
     * onRenderSuccess, which also closes the loading dialog created here.
     */
    private void showSignWindow() {
        if(!Constant.userInfo.isWhole()){
            // 需要开通vip会员才能进行签到。否则就跳转到vip购买页面。
            Bundle bundle = new Bundle();
            bundle.putString("source","签到按钮");
            readyGoActivity(ChooseCardActivity.class,bundle);
        }else{
            if(signStatus){
                // 已经签到的状态
                BaseUtil.showToast(getActivity(), getContext(), "今日您已经签到过了，请明日再来");
                return;
            }
            lodingDialog = DialogUtil.createLoadingDialog(getContext(),"加载中...");
            dialog = new Dialog(getContext(),R.style.DialogTheme);
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.three_sgin_window,null);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(view);
            builder.setCancelable(false);
            // The dialog window is stretched to full width and wraps its height.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // 弹出签到的红包窗口
            ad_container = dialog.findViewById(R.id.ad_container);
            // 签到成功后的文案
            sgin_amount = dialog.findViewById(R.id.sgin_amount);
            // 领取翻倍的按钮
            double_btn = dialog.findViewById(R.id.double_btn);
            // 关闭签到的按钮 id
            dialog.findViewById(R.id.btn_close).setOnClickListener(view1->{
                dialog.dismiss();
            });
            // 刷新广告栏位
            loadVideoAd();
            // The reward video is requested first so the double button can be armed once it
            // caches; the express ad load then leads on to the actual sign-in request.
            loadExpressAd(); // 加载原生广告
        }
    }
    // 签到记录查询。
    public void signRecord() {
        // 1,首先需要将我的今日记录查询出来。
        new Thread() {
            // Only a successful reply updates signStatus; on failure the previous value is kept.
            @Override
            public void run() {
                try {
                    ResultResp result = DistributeService.signRecord();
                    if(result.getStatus()==EnumResultStatus.SUCCESS){
                        // 记录今日是否已签到
                        signStatus = result.isDataFlag();
                    }
                }catch (Exception e){
                    BaseUtil.showToast(getActivity(), getContext(), "获取签到状态失败");
                }
            }
        }.start();
    }

    /**
     * 穿山甲广告
     **/
    private TTNativeExpressAd mTTAd; // 原生模版的广告
    /**
     * Used for every ad request in the sign-in flow.
     */
    private TTAdNative mTTAdNative; // 广告中心
    /**
     * Set when the reward video loads and set back to null after the reward is verified, together
     * with rebinding the double button, so one loaded ad gives at most one doubling.
     */
    private TTRewardVideoAd mttRewardVideoAd; // 视频的广告

    /**
     * Clears leftovers from an earlier dialog and requests one express ad 230 dp wide with a
     * height of 0. On success it binds listeners, renders the ad and starts signIn.
     */
    private void loadExpressAd() {
        ad_container.removeAllViews();
        // 创建广告位
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_EXPRESS_AD_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(230, 0)
                .build();
        mTTAdNative.loadNativeExpressAd(adSlot,new TTAdNative.NativeExpressAdListener(){
            @Override
            public void onError(int code, String message) {
                BaseUtil.log("广告获取失败了-->"+code+","+message);
                BaseUtil.showToast(getActivity(), getContext(), "广告获取失败了");
                ad_container.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // No ad means no render and no sign-in, so the dialog stays hidden and the user is
                // not signed in.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first ad is used, matching the count of 1 requested; the sign-in
                // request starts right after rendering begins, not after it finishes.
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                mTTAd.render();
                // 广告加载成功后进行签到的行为处理
                signIn();
            }
        });
    }
    // 广告的一些绑定事件
    private void bindAdListener(TTNativeExpressAd ad) {
        // onRenderSuccess is the only place the sign-in dialog is shown; the other callbacks only
        // log.
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                BaseUtil.log("信息流广告被点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                BaseUtil.log("信息流广告展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                BaseUtil.log("信息流广告读取失败了-->"+code+","+msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // The rendered view replaces whatever the container held, and only then is the
                // loading dialog closed and the sign-in dialog shown.
                BaseUtil.log("width-->"+width+"|height"+height);
                ad_container.removeAllViews();
                ad_container.addView(view);
                DialogUtil.closeDialog(lodingDialog);
                dialog.show();
            }
        });
    }
    // 进行签到行为处理
    private void signIn(){
        // On success signStatus is set on the worker thread, and the amount label plus a second
        // bind and render of the same ad are posted to the main thread because they touch views;
        // the new render fires onRenderSuccess again, which swaps in the ad view and calls show on
        // the dialog.
        new Thread() {
            @Override
            public void run() {
                try {
                    ResultResp result = DistributeService.signIn();
                    if(result.getStatus()== EnumResultStatus.SUCCESS){
                        // 1,设置他今日是否签到成功了。
                        signStatus = true;
                        // 2,显示签到获得的金额
                        Long number = result.getDataNumber();
                        // The returned number is formatted by BaseUtil.changeF2Y and shown with a
                        // leading plus and the 元 suffix.
                        String numberY = BaseUtil.changeF2Y(number, true);
                        mHandler.post(() -> {
                            sgin_amount.setText("+"+numberY+"元");
                            // 3,重新绑定广告的事件
                            bindAdListener(mTTAd);
                            // 4,进行一个广告对象的渲染操作
                            mTTAd.render();
                        });
                    }
                }catch (Exception e){
                    BaseUtil.showToast(getActivity(), getContext(), "签到失败");
                }
            }
        }.start();
    }
    // 加载视频广告的方法
    private void loadVideoAd() {
        // Requests a vertical reward video; the listener arms double_btn once the video is cached,
        // and the reward callback triggers signDouble.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_REWARD_VIDEO_AD_CODE_ID")
                //支持深链
                .setSupportDeepLink(true)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(1)  //奖励的数量
                //模版广告期望的大小,单位dp
                .setExpressViewAcceptedSize(500,500)
                .setUserID("")//用户id
                .setMediaExtra("") //附加参数
                .setOrientation(TTAdConstant.VERTICAL) //期望视频的播放方向
                .build();
        //请求广告
        mTTAdNative.loadRewardVideoAd(adSlot,new TTAdNative.RewardVideoAdListener(){
            @Override
            public void onError(int code, String message) {
                BaseUtil.log("激励视频广告缓存失败code-->"+code+"|message-->"+message);
            }

            @Override
            public void onRewardVideoCached() {
                BaseUtil.log("缓存到本地");
                // If caching is reported before onRewardVideoAdLoad has stored the ad, the whole
                // request is issued again instead of arming the button.
                if(mttRewardVideoAd!=null){
                    double_btn.setOnClickListener(view->{
                        //展示广告
                        mttRewardVideoAd.showRewardVideoAd(getActivity());
                    });
                }else{
                    // 否则就是需要进行这个广告的重新初始化
                    loadVideoAd();
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                BaseUtil.log("视频广告的素材加载完毕");
                // Stored so the double button's click can show it; the interaction listener is
                // attached before it is ever shown.
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    @Override
                    public void onAdClose() {

                    }

                    @Override
                    public void onVideoComplete() {
                        //视频播放完成回调
                        BaseUtil.log("播放完成");
                    }

                    @Override
                    public void onVideoError() {
                        //视频播放出错回调
                        BaseUtil.log("视频失败");
                    }

                    // Only a verified reward doubles the sign-in amount; the ad reference is then
                    // dropped and the button rebound to a toast, so a second tap cannot show
                    // another video.
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        //视频播放结束，发放奖励的回调
                        if(rewardVerify){
                            // 调用接口将签到奖励进行翻倍。
                            signDouble();
                            mttRewardVideoAd=null;
                            double_btn.setOnClickListener(view->{
                                BaseUtil.showToast(getActivity(), getContext(), "您已经翻倍领取过了，请明天再来");
                            });
                        }
                        BaseUtil.log("verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName);
                    }

                    @Override
                    public void onSkippedVideo() {
                        BaseUtil.log("视频跳过");
                    }
                });
            }
        });
    }

    // 签到翻倍
    private void signDouble() {
        // On success the label is overwritten with the amount returned by the double request,
        // posted to the main thread because the worker thread may not touch views.
        new Thread(){
            @Override
            public void run() {
                try{
                    ResultResp result = DistributeService.signDouble();
                    if(result.getStatus()==EnumResultStatus.SUCCESS){
                        Long number = result.getDataNumber();
                        String numberY = BaseUtil.changeF2Y(number, true);
                        mHandler.post(() -> sgin_amount.setText("+"+numberY+"元"));
                    }
                }catch (Exception e){
                    BaseUtil.showToast(getActivity(), getContext(), "翻倍领取失败了，请稍后重试");
                }
            }
        }.start();
    }

    /**
     * 初始化走马灯的内容
     **/
    private void initMarquees() {
        // 生成走马灯的数据，电话号码中间部分会被掩藏
        List<String> list = new ArrayList<>();
        // Fifty entries are built locally; no request is made.
        for (int i = 0; i < 50; i++) {
            // The regex masks the middle of each number: an 11-digit string such as 12345678901
            // keeps its first and last three digits and becomes 123******901, while a string that
            // does not match stays unchanged.
            String tel = BaseUtil.getRandomTel();
            // 将电话中间的数据掩藏
            tel = tel.replaceAll("(\\d{3})\\d{5}(\\d{3})", "$1******$2");
            // nextInt(100) plus 1 gives an amount from 1 to 100.
            tel = "VIP "+tel+"刚分享赚了"+(new Random().nextInt(100) + 1)+"元";
            list.add(tel);
        }
        SimpleMF<String> marqueeFactory = new SimpleMF(getContext());
        marqueeFactory.setData(list);
        marqueeView.setMarqueeFactory(marqueeFactory);
        // Flipping starts only after the factory has its data.
        marqueeView.startFlipping();
    }

    /**
     * **********************************************************************
     * *******************关于下面商品查询的领域的Code************************
     *
     **/
    // 获取分销类型列表
    private void getTypeList(){
        // Sends what 2 after storing a non-empty type list; an empty successful list leaves
        // typeList as it was, and handler case 2 checks the size before building tabs.
        new Thread(){
            @Override
            public void run() {
                Message msg = new Message();
                msg.what=2;
                Bundle data = new Bundle();
               try{
                   DistributeTypeResp resp = DistributeService.queryDistributeType();
                   if(resp.getStatus()==EnumResultStatus.SUCCESS){
                       if(!BaseUtil.isEmpty(resp.getItems())){
                           typeList = resp.getItems();

                       }
                   }
                   // The status goes to the handler even for NO_CONTENT, which case 2 handles
                   // without a toast.
                   data.putInt("code", resp.getStatus().getValue());
                   data.putString("msg", resp.getStatus().getLabel());
                   msg.setData(data);
                   mHandler.sendMessage(msg);
               }catch (Exception e){
                   data.putInt("code", EnumResultStatus.FAIL.getValue());
                   data.putString("msg", "获取权益类型失败");
                   msg.setData(data);
                   mHandler.sendMessage(msg);
               }
            }
        }.start();
    }
    // 初始化分类的Tab
    private void initTypeTab(int select) {
        // Rebuilds every tab from scratch on each call, including each tab click, and resets
        // paging to page 1 for the chosen type.
        horizontal_scroll_list.removeAllViews();
        // Throws if select is outside typeList; callers pass selectTypeIndex or a loop index taken
        // from the current list.
        selectTypeItem = typeList.get(select);
        pageIndex = 1;
        isPageEnd = false;
        horizontal_scroll.setVisibility(View.VISIBLE);
        for (int i = 0; i < typeList.size(); i++) {
            View view =
                    LayoutInflater.from(getContext())
                            .inflate(R.layout.red_earn_tab, null);
            TextView tab_text = (TextView) view.findViewById(R.id.red_tab_text);
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) tab_text.getLayoutParams();
            tab_text.setText(typeList.get(i).getTypeName());
            ViewGroup.LayoutParams layoutParams = tab_text.getLayoutParams();
            // With one or two types the tabs share the screen width: the width minus 28 dp, minus
            // 18 dp per tab, divided by the tab count. If the screen is 1080 px and dipToPx gives
            // 84 for 28 and 54 for 18, two tabs get (1080 - 84 - 108) / 2 = 444 px each.
            if (typeList.size() <= 2) {
                Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
                Point point = new Point();
                defaultDisplay.getSize(point);
                int width =
                        (point.x
                                - DisplayUtil.dipToPx(getContext(), 28)
                                - typeList.size() * DisplayUtil.dipToPx(getContext(), 18))
                                / typeList.size();
                layoutParams.width = width;
                tab_text.setLayoutParams(layoutParams);
            }

            // Only the selected tab gets the zero left margin, horizontal padding, white text and
            // the red background; the others keep the layout's defaults.
            if (i == select) {
                int leftMargin = 0;
                params.setMargins(leftMargin, 0, 0, 0);
                tab_text.setPadding(
                        DisplayUtil.dipToPx(getContext(), 12),
                        0,
                        DisplayUtil.dipToPx(getContext(), 12),
                        0);
                tab_text.setTextColor(Color.parseColor("#ffffffff"));
                tab_text.setBackgroundResource(R.drawable.red_tab_background);
            }

            // Copied into an effectively final local because the lambda must capture a fixed
            // index, not the changing loop variable.
            int finalI = i;
            tab_text.setOnClickListener(
                    view1 -> {
                        // The tabs are redrawn and paging reset before the index check, so tapping
                        // the already-selected tab resets pageIndex and isPageEnd but fetches
                        // nothing.
                        initTypeTab(finalI);
                        if (selectTypeIndex != finalI) {
                            selectTypeIndex = finalI;
                            // Only GOODS and PACK types load anything; any other type leaves the
                            // current list on screen.
                            if (selectTypeItem.getDistributeType()== EnumOrderType.GOODS) {
                                getGoodsList(selectTypeItem.getDistributeTypeId());
                            } else if (selectTypeItem.getDistributeType()==EnumOrderType.PACK) {
                                getGoodsPack(selectTypeItem.getDistributeTypeId());
                            }
                        }
                    });
            horizontal_scroll_list.addView(view);
        }
    }

    // 获取商品分页
    private void getGoodsList(long distributeId) {
        // Cleared on the calling thread before the worker starts, so a failed or empty page leaves
        // goodsList empty and initProduct only ends the load-more spinner.
        goodsList.clear();
        new Thread(){
            @Override
            public void run() {
                Message msg = new Message();
                msg.what=3;
                Bundle data = new Bundle();
                data.putInt("type", EnumOrderType.GOODS.getValue());
                try{
                    // Requests pageIndex as it is when the worker runs, with 20 items per page.
                    GoodsResp resp = DistributeService.queryDistributeGoods(distributeId,pageIndex,20);

                    data.putInt("code", resp.getStatus().getValue());
                    data.putString("msg", resp.getStatus().getLabel());
                    // SUCCESS with items fills goodsList; NO_CONTENT marks the end on any page, so
                    // load-more stops offering more.
                    if(resp.getStatus()==EnumResultStatus.SUCCESS){
                        if(!BaseUtil.isEmpty(resp.getItems())){
                            // The page's list becomes goodsList directly, then a placeholder with
                            // goods id 0 is appended; onRVItemClick treats id 0 as the entry that
                            // opens the earn link, and each page gets its own placeholder.
                            goodsList = resp.getItems();
                            GoodsItem goodsItem = new GoodsItem();
                            goodsItem.setGoodsId(0L);
                            goodsList.add(goodsItem);
                        }
                    }else if(resp.getStatus()==EnumResultStatus.NO_CONTENT) {
                        // 没有数据了，不管是第几页都不再刷新了。
                        isPageEnd = true;
                        if(pageIndex>1) mHandler.post(() -> {// 当前所在的页码大于1先需要停止掉菊花
                            mRefreshLayout.endRefreshing();
                            mRefreshLayout.endLoadingMore();
                        });
                    }
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }catch (Exception e){
                    data.putInt("code", EnumResultStatus.FAIL.getValue());
                    data.putString("msg", "获取分销商品失败");
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    // 获取商品套装详情
    private void getGoodsPack(long distributeId) {
        // Works like getGoodsList but for packs, turning each PackItem into a GoodsItem so the
        // same adapter and share code can show it: pack name becomes goods name, sell price
        // becomes normal price and pack id becomes goods id.
        goodsList.clear();
        new Thread(){
            @Override
            public void run() {
                Message msg = new Message();
                msg.what=3;
                Bundle data = new Bundle();
                data.putInt("type", EnumOrderType.PACK.getValue());
                try{
                    PackResp resp = DistributeService.queryDistributePack(distributeId,pageIndex,20);

                    data.putInt("code", resp.getStatus().getValue());
                    data.putString("msg", resp.getStatus().getLabel());
                    if(resp.getStatus()==EnumResultStatus.SUCCESS){
                        if(!BaseUtil.isEmpty(resp.getItems())){
                            // Runs one step past the item count; that extra step adds the
                            // goods-id-0 placeholder at the end, so three packs give four list
                            // entries.
                            for(int i=0;i<resp.getItems().size()+1;i++){
                                GoodsItem goodsItem = new GoodsItem();
                                if(i==resp.getItems().size()){
                                    goodsItem.setGoodsId(0L);
                                }else{
                                    PackItem packItem = resp.getItems().get(i);
                                    goodsItem.setThumbImg(packItem.getThumbImg());
                                    goodsItem.setGoodsName(packItem.getPackName());
                                    goodsItem.setDistributeRate(packItem.getDistributeRate());
                                    goodsItem.setNomalPrice(packItem.getSellPrice());
                                    goodsItem.setGoodsId(packItem.getPackId());
                                }
                                goodsList.add(goodsItem);
                            }

                        }
                    }else if(resp.getStatus()==EnumResultStatus.NO_CONTENT) {
                        // 没有数据了，不管是第几页都不再刷新了。
                        isPageEnd = true;
                        if(pageIndex>1) mHandler.post(() -> {// 当前所在的页码大于1先需要停止掉菊花
                            mRefreshLayout.endRefreshing();
                            mRefreshLayout.endLoadingMore();
                        });
                    }
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }catch (Exception e){
                    data.putInt("code", EnumResultStatus.FAIL.getValue());
                    data.putString("msg", "获取分销商品失败");
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }
    // 商品数据展示的问题
    private void initProduct() {
        // Page 1 replaces the adapter's contents and ends the refresh spinner; later pages are
        // appended and end the load-more spinner. An empty goodsList only ends load-more.
        if (!BaseUtil.isEmpty(goodsList)) {
            if (pageIndex == 1) {
                mAdapter.clear();
                //设置新数据了要停止刷新
                mRefreshLayout.endRefreshing();
                mAdapter.addNewData(goodsList);
            } else {
                // 这是加载更多数据了，要关闭那个加载的菊花
                mRefreshLayout.endLoadingMore();
                mAdapter.addMoreData(goodsList);
            }
        } else {
            // 这是加载更多数据了，要关闭那个加载的菊花
            mRefreshLayout.endLoadingMore();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment,
     * normally the main thread, so each case may update views.
     */
    private Handler mHandler =
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Missing keys read as 0 and null; the FAIL code sent from the catch blocks
                    // lands in the else branches.
                    int status = msg.getData().getInt("code"); // 接口返回的状态值
                    String errorMsg = msg.getData().getString("msg");// 处理错误信息的标识
                    int type = msg.getData().getInt("type");// 商品的类型
                    switch (msg.what) {
                        case 1: // 收益数据的进行填充

                            if (status == EnumResultStatus.SUCCESS.getValue()) {
                                initIncome();
                            } else {
                                BaseUtil.showToast(getActivity(), getContext(), errorMsg);
                            }
                            break;

                        case 2: // 获取权益的分类的列表
                            if (status == EnumResultStatus.SUCCESS.getValue()) {
                                // 1,初始化分类的列表内容
                                if (typeList.size() > 0) {
                                    // Builds the tabs for the remembered index and loads page 1
                                    // for that type straight away.
                                    initTypeTab(selectTypeIndex);
                                    selectTypeItem = typeList.get(selectTypeIndex);
                                    if (selectTypeItem.getDistributeType()==EnumOrderType.GOODS) {
                                        getGoodsList(selectTypeItem.getDistributeTypeId());
                                    } else if (selectTypeItem.getDistributeType()==EnumOrderType.PACK) {
                                        getGoodsPack(selectTypeItem.getDistributeTypeId());
                                    }
                                }
                            } else {
                                // 无数据的情况是不需要提示的
                                if(status!= EnumResultStatus.NO_CONTENT.getValue()){
                                    BaseUtil.showToast(getActivity(), getContext(), errorMsg);
                                }
                            }
                            break;

                        case 3: // 商品的展示处理
                            if (status == EnumResultStatus.SUCCESS.getValue()) {
                                initProduct();
                            } else {
                                // 无数据的情况不需要提示
                                if(status!= EnumResultStatus.NO_CONTENT.getValue()){
                                    // A real failure shows the toast and, on a later page,
                                    // pageIndex is stepped back so the next load-more asks for the
                                    // same page again; NO_CONTENT skips both.
                                    BaseUtil.showToast(getActivity(), getContext(), errorMsg);
                                    // 加载更多失败了，下次重新加载这一页
                                    if (pageIndex > 1) pageIndex--;
                                }
                                // Both spinners end for any status other than SUCCESS, so neither
                                // keeps spinning after an error or the end of the list.
                                mRefreshLayout.endRefreshing();
                                mRefreshLayout.endLoadingMore();
                            }
                            break;

                        default:
                            break;
                    }
                }
            };

    /**
     * 点击列表item的回调方法
     * @param parent
     * @param itemView
     * @param position
     */
    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        // The item is remembered before branching because shareWechat reads it later; the
        // goods-id-0 placeholder opens the earn link instead of the share dialog.
        seleGoodsItem = mAdapter.getItem(position);
        if(mAdapter.getItem(position).getGoodsId()==0){
            // id 是0 时候就是查看更多的时候，需要打开赚钱链接了
            goZQLink();
        }else{
            // 点击之后弹出分享界面
            goShareOnClick();
        }
    }

    /**
     * 刷新的协议方法
     * @param refreshLayout
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-to-refresh restarts at page 1 and clears the end flag; any type that is not GOODS
        // is loaded as packs here.
        pageIndex = 1;
        isPageEnd = false;
        if (selectTypeItem.getDistributeType()==EnumOrderType.GOODS) {
            getGoodsList(selectTypeItem.getDistributeTypeId());
        } else {
            getGoodsPack(selectTypeItem.getDistributeTypeId());
        }
    }
    /**
     * 加载更多的协议方法，返回值标示支持加载
     * @param refreshLayout
     * @return
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells the layout there is nothing more to load; otherwise the next page
        // is requested, and true keeps the footer spinning until initProduct or handler case 3
        // ends it.
        if(isPageEnd){
            return false;
        }else{
            pageIndex++;
            if (selectTypeItem.getDistributeType()==EnumOrderType.GOODS) {
                getGoodsList(selectTypeItem.getDistributeTypeId());
            } else {
                getGoodsPack(selectTypeItem.getDistributeTypeId());
            }
            return true;
        }
    }
    /**
     * Passed to each ShareAction in this class; each result is only logged.
     */
    private UMShareListener shareListener = new UMShareListener()  {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //分享开始的回调
        }
        @Override
        public void onResult(SHARE_MEDIA platform) {
            BaseUtil.log("分享成功-->");

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            BaseUtil.log("分享失败-->"+t.getMessage());

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            BaseUtil.log("分享取消-->");
        }
    };

    /**
     * 展示选择分享渠道的弹窗
     */
    private void goShareOnClick(){
        // Builds a full-width dialog anchored to the bottom from activity_share; the WeChat entry
        // calls shareWechat, the close button dismisses it, and any exception is logged.
        try{
            Dialog dialog = new Dialog(getContext(),R.style.DialogTheme);
            // 将布局加载到dialog选项当中
            View view = LayoutInflater.from(getContext()).inflate(R.layout.activity_share,null);
            // 将这个view视图对象给dialog进行填充
            dialog.setContentView(view);
            dialog.setCancelable(false); // 点击dialog外部不消失
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(view);
            builder.setCancelable(false);
            // 获取dialog的window对象
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM); // 将属性设置到底部
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //找到里面对应的id 名称
            ConstraintLayout wechat_share = dialog.findViewById(R.id.wechat_share);
            ConstraintLayout pyq_share = dialog.findViewById(R.id.pyq_share);
            ConstraintLayout qq_share = dialog.findViewById(R.id.qq_share);
            ConstraintLayout qqkj_share = dialog.findViewById(R.id.qqkj_share);
            // 展示分享弹窗
            dialog.show();
            // 微信的点击事件
            wechat_share.setOnClickListener(view1 -> {
                // 分享给微信的好友
                shareWechat();
            });
            // 关闭弹出来的窗口。
            dialog.findViewById(R.id.btn_close).setOnClickListener(view1 -> {
                dialog.dismiss();
            });
        }catch (Exception e){
            BaseUtil.loge("异常了-->"+e.toString());
        }
    }
    /**
     * 分享给微信的好友
     */
    private void shareWechat() {
        // Shares the selected item as a WeChat mini-program card; the path starts as the index
        // page and gains query parameters depending on whether the current tab holds goods or
        // packs.
        try{
            UMMin umMin = new UMMin("http://www.shopapp.example");
            // 小程序的原始id
            umMin.setUserName("YOUR_MINI_PROGRAM_ID");
            String urlStr = "pages/index/index";
            String shareStr = "";
            // shareStr stays empty when there is no user info or share string, so the goods path
            // then carries an empty ShareStr value.
            if(!BaseUtil.isEmpty(Constant.userInfo)&&!BaseUtil.isEmpty(Constant.userInfo.getShareStr())){
                shareStr = Constant.userInfo.getShareStr();
            }
            if(selectTypeItem.getDistributeType()==EnumOrderType.GOODS){
                if(!BaseUtil.isEmpty(seleGoodsItem)){
                    UMImage umImage = new UMImage(getContext(), seleGoodsItem.getThumbImg());
                    umMin.setThumb(umImage);
                    umMin.setTitle(seleGoodsItem.getGoodsName());
                    umMin.setDescription("在这买居然才"+BaseUtil.changeF2Y(seleGoodsItem.getMemberPrice(),true)+"元");
                    if(!BaseUtil.isEmpty(seleGoodsItem)){
                        // For goods id 42 of type 1 with share string ab, the path becomes
                        // pages/index/index?shareType=goods&GoodsId=42&ShareStr=ab&GoodsType=1.
                        urlStr = "pages/index/index?shareType=goods&GoodsId="+seleGoodsItem.getGoodsId()+"&ShareStr="+shareStr+"&GoodsType="+seleGoodsItem.getGoodsType();
                    }
                    BaseUtil.log("urlStrurlStrurlStrurlStr--->"+urlStr);
                }
            }else if(selectTypeItem.getDistributeType()==EnumOrderType.PACK){
                // Pack items were converted in getGoodsPack, so getGoodsId holds the pack id sent
                // as PackId; this branch reads the share string straight from Constant.userInfo.
                umMin.setTitle(seleGoodsItem.getGoodsName());
                umMin.setDescription("快来看看这个平台 买什么都超低折扣！还能赚钱提现秒到！");
                if(!BaseUtil.isEmpty(seleGoodsItem)){
                    urlStr = "pages/index/index?shareType=pack&PackId="+seleGoodsItem.getGoodsId()+"&ShareStr="+Constant.userInfo.getShareStr();
                }
                BaseUtil.log("urlStrurlStrurlStrurlStr--->"+urlStr);
            }
            // 设置分享的一些链接
            umMin.setPath(urlStr);
            // The share runs through the fragment's activity and reports back to shareListener.
            new ShareAction(ThreeFragment.this.getActivity())
                    .withMedia(umMin)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(shareListener)
                    .share();
        }catch (Exception e){
            BaseUtil.loge("异常了-->"+e.toString());
        }
    }

    /**
     * 向朋友圈进行分享
     */
    private void sharePyq() {
        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("appId", Constant.APPID);
        infoMap.put("osType", EnumOsType.ANDROID);
        infoMap.put("appIdent", Constant.APPIDENT);
        infoMap.put("deviceId", Constant.infodata.getDevice_id());
        infoMap.put("userId",  Constant.userId.getUser_id());
        // 将设备和用户信息作为参数拼到分享链接上
        String shareLink = "http://online.shopapp.example/classVip?data="+GsonUtil.getData(infoMap);
        UMImage umImage = new UMImage(getContext(), R.mipmap.img_boy);
        UMWeb web = new UMWeb(shareLink);
        web.setTitle("分享标题");
        web.setThumb(umImage);
        web.setDescription("分享描述");
        new ShareAction(ThreeFragment.this.getActivity())
                .withMedia(web)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(shareListener)
                .share();
    }

    /**
     * 向QQ进行分享的事务
     */
    private void shareQQ(long nurse_id , EnumPackType type){
        UMImage umImage = new UMImage(getContext(), R.mipmap.img_boy);
        UMWeb web = new UMWeb("http://www.baidu.com");
        web.setTitle("分享标题");
        web.setThumb(umImage);
        web.setDescription("分享描述");
        new ShareAction(ThreeFragment.this.getActivity())
                .withMedia(web)
                .setPlatform(SHARE_MEDIA.QQ)
                .setCallback(shareListener)
                .share();
    }
    /**
     * 向QQ空间进行分享的事务
     */
    private void shareQQSpace(long nurse_id , EnumPackType type){
        UMImage umImage = new UMImage(getContext(), R.mipmap.img_boy);
        UMWeb web = new UMWeb("http://www.baidu.com");
        web.setTitle("分享标题");
        web.setThumb(umImage);
        web.setDescription("分享描述");
        new ShareAction(ThreeFragment.this.getActivity())
                .withMedia(web)
                .setPlatform(SHARE_MEDIA.QZONE)
                .setCallback(shareListener)
                .share();
    }

    /**
     * 以下是从网络上获取赚钱链接的代码。
     **/
    // 获取赚钱链接
    private void getZQLink() {
        // Called once from onLazyLoadOnce; a non-success reply or an exception leaves zqLink
        // unchanged and shows nothing.
        new Thread(){
            @Override
            public void run() {
                try{
                    ResultResp result = DeviceAppService.getZhuanQianLink();
                    if(result.getStatus()==EnumResultStatus.SUCCESS){
                        // 将赚钱的链接保存起来。
                        zqLink = result.getDataMsg();
                    }
                }catch (Exception e){

                }
            }
        }.start();
    }
    // 打开初始化的赚钱链接
    private void goZQLink(){
        // Both the earn button and the placeholder list item land here, passing the stored link as
        // the url extra.
        Bundle bundle = new Bundle();
        bundle.putString("url",zqLink);
        readyGoActivity(MakeMoneyWebActivity.class,bundle);
    }
}
