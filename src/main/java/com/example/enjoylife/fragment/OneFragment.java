/*
 * Builds a screen with a user header, an auto-looping banner, a horizontally paged grid of
 * privilege channels with page dots, an optional loan entry, and a recommended goods list that
 * supports pull-to-refresh and load-more. Each remote fetch runs on its own Thread and stores its
 * result in a field or a Constant field. It then sends mHandler a Message whose what picks the UI
 * step: 1 banner, 2 channels, 3 goods, 4 user. The views are bound in initView, initData starts
 * the first fetches, and onStart refreshes the user and the banner. Paging state lives in
 * pageIndex and isPageEnd, and channel and user data live in Constant.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.enjoylife.ApiClient.GoodsService;
import com.example.enjoylife.ApiClient.InformationService;
import com.example.enjoylife.ApiClient.StatisticsService;
import com.example.enjoylife.ApiClient.UserService;
import com.example.enjoylife.HomeActivity;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.common_layout.WebLinkActivity;
import com.example.enjoylife.activity.discount_layout.Movable_DetailsActivity;
import com.example.enjoylife.activity.h5.ChooseCardActivity;
import com.example.enjoylife.activity.h5.NoRedEnvelopeActivity;
import com.example.enjoylife.activity.home_layout.ChargeDetailsActivity;
import com.example.enjoylife.activity.home_layout.CouponDetailsActivity;
import com.example.enjoylife.activity.home_layout.GeneralListActivity;
import com.example.enjoylife.activity.loan_layout.LoanHomeActivity;
import com.example.enjoylife.adapter.OneBannerAdapter;
import com.example.enjoylife.adapter.OneGoodsAdapter;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumActivity;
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
import com.example.enjoylife.bean.result.UserResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.DisplayUtil;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.util.BannerUtils;

import java.util.LinkedList;
import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * Uses AutoSize's CustomAdapt to scale the layout, BGA's item listener to handle goods taps, and
 * BGA's refresh delegate to drive pull-to-refresh and load-more.
 */
public class OneFragment extends BaseFragment implements CustomAdapt, BGAOnRVItemClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    private BGARefreshLayout mRefreshLayout;
    private static Banner banner;
    private RecyclerView one_listview;
    private HorizontalScrollView mScrollView;
    /**
     * A worker thread replaces this list only when the response is a success with items.
     * initBanner reads it on the handler side, so after a failed fetch the previous list is shown
     * again.
     */
    private List<BannerItem> bannerList = new LinkedList<>();
    private OneGoodsAdapter mAdapter;
    /**
     * Queues the smooth scroll that the channel pager runs after a swipe has been handled.
     */
    Handler msHandler = new Handler();
    /**
     * Goods page number, starting at 1. Refresh resets it to 1, load-more adds one, and a failed
     * load-more takes it back.
     */
    private int pageIndex = 1;
    /**
     * Set when the server answers NO_CONTENT. While it is true load-more is refused, and only a
     * refresh clears it.
     */
    private boolean isPageEnd = false;
    /**
     * Holds only the most recently fetched page; the adapter keeps the running total.
     */
    private List<GoodsItem> goodsList = new LinkedList<>();
    private static ConstraintLayout privilege_channel;
    private LinearLayout horizontal_scroll_list;
    private static ConstraintLayout loan_layout;
    private LinearLayout one_navlayout;
    private LinearLayout one_serial_layout;
    private ImageView one_loan_img;
    /**
     * Header views are public and are filled in by initUserData from the login and membership
     * state.
     */
    public TextView one_loginText;
    public TextView one_logindesc;
    public TextView one_openvip;
    public ImageView one_head;
    /**
     * Binds every view field and must run before anything else touches them. With
     * Constant.loanModel on, the loan block is 200 dp tall and its image opens LoanHomeActivity.
     * With it off, the block shrinks to 43 dp and the image is removed from the layout.
     */
    @Override
    protected void initView(Bundle state) {
        setContentView(R.layout.fragment_one);
        privilege_channel = findViewById(R.id.privilege_channel);
        banner = findViewById(R.id.one_banner);
        mRefreshLayout = findViewById(R.id.one_refreshLayout);
        one_listview = findViewById(R.id.one_listview);
        one_serial_layout = findViewById(R.id.one_serial_layout);
        horizontal_scroll_list = findViewById(R.id.horizontal_scroll_list);
        mScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll);
        one_loan_img = findViewById(R.id.one_loan_img);
        loan_layout = findViewById(R.id.loan_layout);
        one_navlayout = findViewById(R.id.one_navlayout);
        one_loginText = findViewById(R.id.one_loginText);
        one_logindesc = findViewById(R.id.one_logindesc);
        one_head = findViewById(R.id.one_head);
        one_openvip =  findViewById(R.id.one_openvip);
        // The cast requires the host activity to be a HomeActivity, or the tap throws.
        one_loginText.setOnClickListener(v -> {
            ((HomeActivity)getActivity()).goLoginActivity();
        });
        one_openvip.setOnClickListener(v->{
            readyGoActivity(ChooseCardActivity.class);
        });
        //判断是否开启渠道贷
        ViewGroup.LayoutParams loanItemParams = loan_layout.getLayoutParams();
        if (Constant.loanModel) {
            one_loan_img.setVisibility(View.VISIBLE);
            loanItemParams.height = DisplayUtil.dipToPx(getContext(), 200);
            one_loan_img.setOnClickListener(v->{
                readyGoActivity(LoanHomeActivity.class);
            });
        }else{
            loanItemParams.height = DisplayUtil.dipToPx(getContext(), 43);
            one_loan_img.setVisibility(View.GONE);
        }
        // The height was changed on the existing params object, so setting it back makes the
        // layout re-measure with the new height.
        loan_layout.setLayoutParams(loanItemParams);
    }

    /**
     * Starts the channel fetch, then sets up the goods list (vertical layout, refresh header,
     * adapter) before loading page 1. Finally it either fetches the user or shows the guest
     * header.
     */
    @Override
    protected void initData(Bundle state) {
        //获取特权频道
        getPrivilege();
        //商品列表
        mRefreshLayout.setDelegate(this);
        mAdapter = new OneGoodsAdapter(one_listview);
        mAdapter.setOnRVItemClickListener(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getContext(), true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        one_listview.setLayoutManager(layoutManager);
        // Keeps the list out of nested scrolling, so it moves with the surrounding scroll
        // container and does not scroll on its own.
        one_listview.setNestedScrollingEnabled(false);
        one_listview.setAdapter(mAdapter);
        getGoods();
        //获取签到数据
        if (Constant.userId.getUser_id() > 0) {
            getUserInfo();
            ((ThreeFragment)((HomeActivity)getActivity()).getNavigationBar().getAdapter().getItem(3)).signRecord();
        }else{
            initUserData();
        }
    }

    /**
     * Runs on every start, so coming back to this screen re-reads the profile (only when logged
     * in) and reloads the banner.
     */
    @Override
    public void onStart() {
        super.onStart();
        getUserInfo();
        //获取banner
        getBanner();
    }
    /**
     * Does nothing for a guest. On success the profile is stored in Constant.userInfo for the rest
     * of the app. Either way message 4 carries the status code, and the handler redraws the header
     * only on SUCCESS. An exception is reported as FAIL together with a message text.
     */
    public void getUserInfo(){
        if (Constant.userId.getUser_id() > 0) {
            new Thread() {
                public void run() {
                    Message msg = new Message();
                    msg.what = 4;
                    Bundle b = new Bundle();
                    try {
                        UserResp response = UserService.getUserInfo();
                        if (response.getStatus() == EnumResultStatus.SUCCESS) {
                            Constant.userInfo = response;
                        }
                        b.putInt("code", response.getStatus().getValue());
                        msg.setData(b);
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        b.putInt("code", EnumResultStatus.FAIL.getValue());
                        b.putString("msg","获取个人信息失败");
                        msg.setData(b);
                        mHandler.sendMessage(msg);
                    }
                }
            }.start();
        }
    }

    /**
     * Shows one of two header states. Id 0 hides the avatar and open button, shows the login text,
     * and uses 12 sp text with a 2 margin. Any other id shows the avatar with 16 sp text and a 10
     * margin. If anything throws part way through, the exception is logged and the header may be
     * left partly updated.
     */
    public void initUserData(){
        try{
            String tipStr = "尊享会员每年省下一部iPhone，今日开通立减200";
            if (Constant.userId.getUser_id() == 0) {
                one_head.setVisibility(View.GONE);
                one_loginText.setVisibility(View.VISIBLE);
                one_logindesc.setTextSize(12f);
                one_openvip.setVisibility(View.GONE);
                DisplayUtil.setMargins(one_logindesc, 2,0,0,0);
            }else{
                one_loginText.setVisibility(View.GONE);
                // The default avatar comes from gender: 0 gives one image, 1 the other, and any
                // other value leaves the avatar unchanged.
                if(!BaseUtil.isEmpty(Constant.userInfo.getGender())) {
                    //根据用户性别获取默认头像
                    if (Constant.userInfo.getGender() == 0) {
                        Glide.with(this).load(R.mipmap.img_girl).into(one_head);
                    } else if (Constant.userInfo.getGender() == 1) {
                        Glide.with(this).load(R.mipmap.img_boy).into(one_head);
                    }
                }
                //加载头像
                if (!BaseUtil.isEmpty(Constant.userInfo.getFaceUrl())) {
                    String faceUrl = Constant.userInfo.getFaceUrl();
                    RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(getContext(), 14)));
                    Glide.with(this).load(faceUrl).apply(options).into(one_head);
                }
                one_head.setVisibility(View.VISIBLE);
                one_logindesc.setTextSize(16f);
                DisplayUtil.setMargins(one_logindesc, 10, 0, 0, 0);
                // Members get the welcome text and no open button. Other logged-in users get the
                // plain tip with the open button shown.
                if (Constant.userInfo.isWhole()) {
                    tipStr = "欢迎尊贵的微享会员";
                    one_openvip.setVisibility(View.GONE);
                }else{
                    tipStr = "微享会员享受生活" ;
                    one_openvip.setVisibility(View.VISIBLE);
                }
            }
            one_logindesc.setText(tipStr);

        }catch (Exception e){
            BaseUtil.loge("异常了-->" +e.toString());
        }
    }

    /**
     * Fetches the banner for the HALL advert position. Message 1 is sent whatever the outcome, and
     * the handler rebuilds the banner without checking the code.
     */
    private void getBanner() {
        new Thread() {
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                Bundle b = new Bundle();
                try {
                    BannerResp response = InformationService.getBanner(EnumAdvertPosition.HALL);
                    if (response.getStatus() == EnumResultStatus.SUCCESS && !BaseUtil.isEmpty(response.getItems())) {
                        bannerList = response.getItems();
                    }
                    b.putInt("code", response.getStatus().getValue());
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    b.putInt("code", EnumResultStatus.FAIL.getValue());
                    b.putString("msg", "获取banner失败");
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Builds a new OneBannerAdapter over the current bannerList on every call, with 5 dp rounded
     * corners, auto-looping and the click listener below.
     */
    private void initBanner() {
        try {
            banner.setAdapter(new OneBannerAdapter(bannerList));
            banner.setBannerRound(BannerUtils.dp2px(5));
            banner.isAutoLoop(true);
            banner.setOnBannerListener(new onBannerListener());
        } catch (Exception e) {
            BaseUtil.loge("异常了-->" + e.toString());
        }
    }

    /**
     * The channels are written to Constant.channelList, where the grid, the pager and banner LIST
     * clicks all read them. The handler builds the grid only when the code is SUCCESS.
     */
    private void getPrivilege() {
        new Thread() {
            public void run() {
                Message msg = new Message();
                msg.what = 2;
                Bundle b = new Bundle();
                try {
                    ChannelResp response = GoodsService.privilegeChannel();
                    if (response.getStatus() == EnumResultStatus.SUCCESS && !BaseUtil.isEmpty(response.getItems())) {
                        Constant.channelList = response.getItems();
                    }
                    b.putInt("code", response.getStatus().getValue());
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    b.putInt("code", EnumResultStatus.FAIL.getValue());
                    b.putString("msg", "获取特权频道失败");
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Builds one grid page of six slots and one indicator dot for each group of six channels. For
     * example, 8 channels give ceil(8/6) = 2 pages: the first holds channels 0 to 5, the second
     * holds 6 and 7 in its first two slots. New pages and dots are added after whatever the two
     * containers already hold. The first dot is widened to 13 dp and highlighted as the current
     * page.
     */
    private void addPrivilegeItem() {
        try {
            // m moves in step with i, so m == 0 is true only for the first page.
            int m = 0;
            for (int i = 0; i < Math.ceil((double) Constant.channelList.size() / 6); i++, m++) {
                View serialItem = LayoutInflater.from(getContext()).inflate(R.layout.one_serial_item, null);
                TextView serial_text = serialItem.findViewById(R.id.one_serial);
                ViewGroup.LayoutParams textParams = serial_text.getLayoutParams();
                View one_tq_item = LayoutInflater.from(getContext()).inflate(R.layout.one_tq_item, null);

                if (m == 0) {
                    textParams.width = DisplayUtil.dipToPx(getContext(), 13);
                    serial_text.setBackgroundResource(R.drawable.one_select_corner);
                }
                ConstraintLayout item1 = one_tq_item.findViewById(R.id.tq_item_1);
                ConstraintLayout item2 = one_tq_item.findViewById(R.id.tq_item_2);
                ConstraintLayout item3 = one_tq_item.findViewById(R.id.tq_item_3);
                ConstraintLayout item4 = one_tq_item.findViewById(R.id.tq_item_4);
                ConstraintLayout item5 = one_tq_item.findViewById(R.id.tq_item_5);
                ConstraintLayout item6 = one_tq_item.findViewById(R.id.tq_item_6);
                TextView text1 = one_tq_item.findViewById(R.id.tq_item_1_title);
                TextView text2 = one_tq_item.findViewById(R.id.tq_item_2_title);
                TextView text3 = one_tq_item.findViewById(R.id.tq_item_3_title);
                TextView text4 = one_tq_item.findViewById(R.id.tq_item_4_title);
                TextView text5 = one_tq_item.findViewById(R.id.tq_item_5_title);
                TextView text6 = one_tq_item.findViewById(R.id.tq_item_6_title);
                TextView desc1 = one_tq_item.findViewById(R.id.tq_item_1_desc);
                TextView desc2 = one_tq_item.findViewById(R.id.tq_item_2_desc);
                TextView desc3 = one_tq_item.findViewById(R.id.tq_item_3_desc);
                TextView desc4 = one_tq_item.findViewById(R.id.tq_item_4_desc);
                TextView desc5 = one_tq_item.findViewById(R.id.tq_item_5_desc);
                TextView desc6 = one_tq_item.findViewById(R.id.tq_item_6_desc);
                ImageView image1 = one_tq_item.findViewById(R.id.img_item_1);
                ImageView image2 = one_tq_item.findViewById(R.id.img_item_2);
                ImageView image3 = one_tq_item.findViewById(R.id.img_item_3);
                ImageView image4 = one_tq_item.findViewById(R.id.img_item_4);
                ImageView image5 = one_tq_item.findViewById(R.id.img_item_5);
                ImageView image6 = one_tq_item.findViewById(R.id.img_item_6);
                // Screen width in pixels; slots 2, 4, 5 and 6 take their widths from it.
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                //获取屏幕宽度
                int screenWidth = point.x;
                // j is the slot within page i, and j + 6 * i is the channel index. For example, i
                // = 1 and j = 1 reads channel 7 into the second slot. Slots past the end of the
                // list stay as inflated.
                for (int j = 0; j < 6; j++) {
                    if (j + 6 * i < Constant.channelList.size()) {
                        // For j from 0 to 5, (j + 1) % 6 gives 1, 2, 3, 4, 5, 0, so each j enters
                        // exactly one of the six branches, and 0 means slot 6.
                        if ((j + 1) % 6 == 1) {
                            item1.setVisibility(View.VISIBLE);
                            text1.setText(Constant.channelList.get(j + 6 * i).getChannelName());
                            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(getContext(), 4)));
                            Glide.with(this).load(Constant.channelList.get(j + 6 * i).getChannelImg()).apply(options).into(image1);
                            desc1.setText(Constant.channelList.get(j + 6 * i).getSubTitle());
                            // Only attaches the tap handler; the channel action runs later, when
                            // the slot is tapped.
                            goToActivity(Constant.channelList.get(j + 6 * i), item1);
                        }
                        if ((j + 1) % 6 == 2) {
                            ViewGroup.LayoutParams item2Param = item2.getLayoutParams();
                            // Slot 2 is the screen width less 175 dp.
                            item2Param.width = screenWidth - DisplayUtil.dipToPx(getContext(), 175);
                            item2.setLayoutParams(item2Param);
                            item2.setVisibility(View.VISIBLE);
                            text2.setText(Constant.channelList.get(j + 6 * i).getChannelName());
                            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(getContext(), 4)));
                            Glide.with(this).load(Constant.channelList.get(j + 6 * i).getChannelImg()).apply(options).into(image2);
                            desc2.setText(Constant.channelList.get(j + 6 * i).getSubTitle());
                            goToActivity(Constant.channelList.get(j + 6 * i), item2);
                        }
                        if ((j + 1) % 6 == 3) {
                            item3.setVisibility(View.VISIBLE);
                            text3.setText(Constant.channelList.get(j + 6 * i).getChannelName());
                            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(getContext(), 4)));
                            Glide.with(this).load(Constant.channelList.get(j + 6 * i).getChannelImg()).apply(options).into(image3);
                            desc3.setText(Constant.channelList.get(j + 6 * i).getSubTitle());
                            goToActivity(Constant.channelList.get(j + 6 * i), item3);
                        }
                        if ((j + 1) % 6 == 4) {
                            item4.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams item4Param = item4.getLayoutParams();
                            // Slots 4, 5 and 6 each take a third of the screen width less 30 dp.
                            // If 30 dp converts to 90 px on a 1080 px screen, each slot is (1080 -
                            // 90) / 3 = 330 px.
                            item4Param.width = (screenWidth - DisplayUtil.dipToPx(getContext(), 30)) / 3;
                            item4.setLayoutParams(item4Param);
                            text4.setText(Constant.channelList.get(j + 6 * i).getChannelName());
                            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(getContext(), 4)));
                            Glide.with(this).load(Constant.channelList.get(j + 6 * i).getChannelImg()).apply(options).into(image4);
                            desc4.setText(Constant.channelList.get(j + 6 * i).getSubTitle());
                            goToActivity(Constant.channelList.get(j + 6 * i), item4);
                        }
                        if ((j + 1) % 6 == 5) {
                            item5.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams item5Param = item5.getLayoutParams();
                            item5Param.width = (screenWidth - DisplayUtil.dipToPx(getContext(), 30)) / 3;
                            item5.setLayoutParams(item5Param);
                            text5.setText(Constant.channelList.get(j + 6 * i).getChannelName());
                            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(getContext(), 4)));
                            Glide.with(this).load(Constant.channelList.get(j + 6 * i).getChannelImg()).apply(options).into(image5);
                            desc5.setText(Constant.channelList.get(j + 6 * i).getSubTitle());
                            goToActivity(Constant.channelList.get(j + 6 * i), item5);
                        }
                        if ((j + 1) % 6 == 0) {
                            item6.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams item6Param = item6.getLayoutParams();
                            item6Param.width = (screenWidth - DisplayUtil.dipToPx(getContext(), 30)) / 3;
                            item6.setLayoutParams(item6Param);
                            text6.setText(Constant.channelList.get(j + 6 * i).getChannelName());
                            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(getContext(), 4)));
                            Glide.with(this).load(Constant.channelList.get(j + 6 * i).getChannelImg()).apply(options).into(image6);
                            desc6.setText(Constant.channelList.get(j + 6 * i).getSubTitle());
                            goToActivity(Constant.channelList.get(j + 6 * i), item6);
                        }
                    }
                }
                // A page and its dot are added together, so the number of dots matches the number
                // of pages.
                horizontal_scroll_list.addView(one_tq_item);
                one_serial_layout.addView(serialItem);
            }
            // More than 3 channels make the grid 490 dp tall, otherwise 358 dp. The outer nav
            // height is the grid height plus the loan block from initView: 490 + 200 = 690 or 490
            // + 43 = 533, and 358 + 200 = 558 or 358 + 43 = 401.
            ViewGroup.LayoutParams layoutParams = privilege_channel.getLayoutParams();
            ViewGroup.LayoutParams navParams = one_navlayout.getLayoutParams();
            if (Constant.channelList.size() > 3) {
                layoutParams.height = DisplayUtil.dipToPx(getContext(), 490);
                if (Constant.loanModel) {
                    navParams.height = DisplayUtil.dipToPx(getContext(), 690);
                } else {
                    navParams.height = DisplayUtil.dipToPx(getContext(), 533);
                }
            } else {
                layoutParams.height = DisplayUtil.dipToPx(getContext(), 358);
                if (Constant.loanModel) {
                    navParams.height = DisplayUtil.dipToPx(getContext(), 558);
                } else {
                    navParams.height = DisplayUtil.dipToPx(getContext(), 401);
                }
            }
            privilege_channel.setLayoutParams(layoutParams);
            one_navlayout.setLayoutParams(navParams);

            // The swipe listener is attached only after the pages exist.
            initHorizontalScrollView();
        } catch (Exception e) {
            BaseUtil.loge("异常了-->" + e.toString());
        }
    }

    //渠道跳转
    private void goToActivity(ChannelItem channeldata, ConstraintLayout item) {
        // Channel action by type, on a tap of the item: COMMON opens the general list with the
        // channel id and name, INNER opens the activity that EnumActivity maps from the channel
        // value, and OUTER hands a URL to the system viewer. Each tap is counted.
        item.setOnClickListener(v -> {
        try {
            // The three type checks are independent. A channel type that matches none opens
            // nothing, but the tap is still counted.
            if (channeldata.getChannelType() == EnumChannelType.COMMON) {
                Bundle bundle = new Bundle();
                bundle.putLong("channelId", channeldata.getPrivilegeChannelId());
                bundle.putString("channelName", channeldata.getChannelName());
                readyGoActivity(GeneralListActivity.class, bundle);
            }
            if (channeldata.getChannelType() == EnumChannelType.INNER) {
                // EnumActivity.get turns the channel value into the activity class to open.
                readyGoActivity(EnumActivity.get(channeldata.getChannelValue()).getM_class());
            }
            if (channeldata.getChannelType() == EnumChannelType.OUTER) {
                String urlData = channeldata.getChannelValue();
                Uri uri = Uri.parse(urlData);
                if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
                    urlData = "http://" + urlData;
                    uri = Uri.parse(urlData);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            //渠道点击量埋点
            new Thread() {
                public void run() {
                    try {
                        StatisticsService.channelClick("特权大厅", channeldata.getPrivilegeChannelId());
                    } catch (Exception e) {
                    }
                }
            }.start();
        } catch (Exception e) {
            BaseUtil.loge("异常了-->" + e.toString());
        }
        });
    }

    /**
     * Turns the free-scrolling channel strip into a pager of screen-wide pages and rebuilds the
     * page dots and heights after each swipe.
     */
    private void initHorizontalScrollView() {
        try {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            //获取屏幕宽度
            int screenWidth = point.x;
            //获取屏幕高度
            int screenHeight = point.y;
            mScrollView.setOnTouchListener(new View.OnTouchListener() {
                // mOldScrollX is the offset of the current page, mCurScrollX is the offset at
                // release, and posion is the index of the current page.
                int mOldScrollX = 0;
                int mCurScrollX = 0;
                int posion = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean result = false;
                    switch (event.getAction()) {
                        // Records where the drag started. Down and move return false, so the
                        // scroll view still follows the finger.
                        case MotionEvent.ACTION_DOWN:
                            mOldScrollX = mScrollView.getScrollX();
                            break;

                        // A drag of more than 100 px forward targets one screen width further on,
                        // and more than 100 px back targets one screen width back. Anything
                        // shorter snaps back to the page start. For example, a start of 0 and a
                        // release at 150 targets screenWidth and moves posion from 0 to 1. posion
                        // is capped between 0 and pages - 1, but the scroll target is not.
                        case MotionEvent.ACTION_UP:
                            mCurScrollX = mScrollView.getScrollX();
                            // 滑动距离不足时回弹到原位置
                            int finalScrollX = mOldScrollX;

                            //向右
                            if (mCurScrollX - mOldScrollX > 100) {
                                finalScrollX = mOldScrollX + screenWidth;
                                if (posion < Math.ceil((double) Constant.channelList.size() / 6) - 1) {
                                    posion += 1;
                                }
                                // The start offset moves to the new page boundary, so the next
                                // swipe is measured from the page rather than from where the
                                // finger let go.
                                mOldScrollX = finalScrollX;
                                //向左
                            } else if (mCurScrollX - mOldScrollX < -100) {
                                finalScrollX = mOldScrollX - screenWidth;
                                if (posion > 0) {
                                    posion -= 1;
                                }
                                mOldScrollX = finalScrollX;
                            }
                            int position = finalScrollX;
                            // Posted to the queue, so the scroll runs after this touch event has
                            // finished dispatching. The lambda needs a final copy of the target.
                            msHandler.post(() -> mScrollView.smoothScrollTo(position, 0));

                            // The dots are rebuilt from scratch each time, and only the one at
                            // posion is widened and highlighted.
                            one_serial_layout.removeAllViews();
                            ViewGroup.LayoutParams layoutParams = privilege_channel.getLayoutParams();
                            ViewGroup.LayoutParams navParams = one_navlayout.getLayoutParams();
                            for (int i = 0; i < Math.ceil((double) Constant.channelList.size() / 6); i++) {
                                View serialItem = LayoutInflater.from(getContext()).inflate(R.layout.one_serial_item, null);
                                TextView serial_text = serialItem.findViewById(R.id.one_serial);
                                ViewGroup.LayoutParams textParams = serial_text.getLayoutParams();
                                if (i == posion) {
                                    // Heights change only when there is more than one page. The
                                    // number of channels left from the current page, size - posion
                                    // * 6, decides them. More than 3 gives 480 dp (nav 680 with
                                    // loan, 523 without), otherwise 348 dp (nav 538 or 391). For
                                    // example, 8 channels on page 1 leave 2, so 348 dp.
                                    if (Constant.channelList.size() > 6) {
                                        if (Constant.channelList.size() - posion * 6 > 3) {
                                            layoutParams.height = DisplayUtil.dipToPx(getContext(), 480);
                                            if (Constant.loanModel) {
                                                navParams.height = DisplayUtil.dipToPx(getContext(), 680);
                                            } else {
                                                navParams.height = DisplayUtil.dipToPx(getContext(), 523);
                                            }
                                        } else {
                                            layoutParams.height = DisplayUtil.dipToPx(getContext(), 348);
                                            if (Constant.loanModel) {
                                                navParams.height = DisplayUtil.dipToPx(getContext(), 538);
                                            } else {
                                                navParams.height = DisplayUtil.dipToPx(getContext(), 391);
                                            }
                                        }
                                        privilege_channel.setLayoutParams(layoutParams);
                                        one_navlayout.setLayoutParams(navParams);
                                    }
                                    textParams.width = DisplayUtil.dipToPx(getContext(), 13);
                                    serial_text.setBackgroundResource(R.drawable.one_select_corner);
                                }
                                one_serial_layout.addView(serialItem);
                            }
                            // Returning true consumes the release, so the scroll view's own fling
                            // on ACTION_UP does not run and the posted smooth scroll decides the
                            // final position.
                            result = true;
                            break;
                    }
                    return result;
                }
            });
        } catch (Exception e) {
            BaseUtil.loge("异常了-->" + e.toString());
        }
    }

    /**
     * Clears the previous page on the calling thread, so a response that is not a success with
     * items leaves goodsList empty. Each request asks for 20 goods at pageIndex. NO_CONTENT sets
     * isPageEnd, and for pages after the first it also stops both refresh indicators through
     * mHandler. Message 3 then goes to the same handler.
     */
    private void getGoods() {
        goodsList.clear();
        new Thread() {
            public void run() {
                Message msg = new Message();
                msg.what = 3;
                Bundle b = new Bundle();
                try {
                    GoodsResp response = GoodsService.recommendGoods(pageIndex, 20);
                    if (response.getStatus() == EnumResultStatus.SUCCESS && !BaseUtil.isEmpty(response.getItems())) {
                        goodsList = response.getItems();
                    }
                    if (response.getStatus() == EnumResultStatus.NO_CONTENT) {
                        isPageEnd = true;
                        if (pageIndex > 1) mHandler.post(() -> {
                            mRefreshLayout.endRefreshing();
                            mRefreshLayout.endLoadingMore();
                        });
                    }
                    b.putInt("code", response.getStatus().getValue());
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    b.putInt("code", EnumResultStatus.FAIL.getValue());
                    b.putString("msg", "获取商品信息失败");
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * With goods, page 1 replaces the adapter's contents and ends the refresh, while later pages
     * are appended and end load-more. With no goods, only load-more is ended.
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
            mRefreshLayout.endLoadingMore();
        }
    }

    /**
     * Runs the UI step for each fetch. what 1 always rebuilds the banner, what 2 and what 4 act
     * only on SUCCESS, and what 3 fills the list on SUCCESS or otherwise stops the indicators.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int code = msg.getData().getInt("code");
            String resultInfo = msg.getData().getString("msg");
            switch (msg.what) {
                case 1:
                    initBanner();
                    break;
                case 2:
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        addPrivilegeItem();
                    }
                    break;
                case 3:
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        initProduct();
                    } else {
                        // A failed load-more asks for the same page again next time.
                        if (code != EnumResultStatus.NO_CONTENT.getValue() && pageIndex > 1) pageIndex -= 1;
                        // Both are ended because the failure may follow either a pull-to-refresh
                        // or a load-more.
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                    }
                    break;
                case 4:
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        initUserData();
                    }
                    break;
            }
        }
    };

    /**
     * Since isBaseOnWidth returns false, AutoSize scales this screen against a design height of
     * 1058 dp.
     */
    @Override
    public float getSizeInDp() {
        return 1058f;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    /**
     * Opens the detail screen that matches the goods type, passing goodsId: CARD opens coupon
     * details and RECHARGE opens charge details. Other types open nothing but are still counted.
     * Any exception, including a bad position, is dropped silently.
     */
    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        try {
            Bundle bundle = new Bundle();
            bundle.putLong("goodsId", mAdapter.getItem(position).getGoodsId());
            if (mAdapter.getItem(position).getGoodsType() == EnumGoodsType.CARD) {
                readyGoActivity(CouponDetailsActivity.class, bundle);
            }
            if (mAdapter.getItem(position).getGoodsType() == EnumGoodsType.RECHARGE) {
                readyGoActivity(ChargeDetailsActivity.class, bundle);
            }
            //商品点击量埋点
            new Thread() {
                public void run() {
                    try {
                        // Reads the item again on the worker thread, using the same position as
                        // the click.
                        StatisticsService.goodsClick("特权大厅推荐特权", mAdapter.getItem(position).getGoodsId());
                    } catch (Exception e) {
                    }
                }
            }.start();
        } catch (Exception e) {
        }
    }

    /**
     * Pull-to-refresh restarts paging: page 1, end flag cleared, then a new fetch.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        pageIndex = 1;
        isPageEnd = false;
        getGoods();
    }

    /**
     * Returning false tells BGARefreshLayout there is nothing more to load. Returning true starts
     * the loading state, which initProduct or the handler's failure branch later ends.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        if (isPageEnd) {
            return false;
        }
        pageIndex += 1;
        getGoods();
        return true;
    }

    /**
     * Returns the same label that goToActivity sends with channel click statistics.
     */
    @Override
    protected String setFragmentName() {
        return "特权大厅";
    }


    //监听轮播被点击的数据
    private class onBannerListener implements OnBannerListener {

        /**
         * data is the BannerItem bound to the clicked page. INNER banners route inside the app by
         * advert content, and OUTER banners act only for LINK, by opening an external viewer. The
         * click is then counted, unless an exception stops the method earlier.
         */
        @Override
        public void OnBannerClick(Object data, int position) {
            try {
                BannerItem bannerData = (BannerItem) data;
                //后台配置为内部
                if (bannerData.getShowType() == EnumShowType.INNER) {
                    Bundle bundle = new Bundle();
                    //根据内容类型跳转
                    switch (bannerData.getAdvertContent()) {
                        case CARD_GOODS:
                            bundle.putLong("goodsId", bannerData.getContentId());
                            readyGoActivity(CouponDetailsActivity.class, bundle);
                            break;
                        case RECHARGE_GOODS:
                            bundle.putLong("goodsId", bannerData.getContentId());
                            readyGoActivity(ChargeDetailsActivity.class, bundle);
                            break;
                        case LIST:
                            bundle.putLong("channelId", bannerData.getContentId());
                            // Finds the channel name in Constant.channelList by matching id. The
                            // last match wins, and with no match the bundle carries no
                            // channelName.
                            for (int i = 0; i < Constant.channelList.size(); i++) {
                                if (bannerData.getContentId() == Constant.channelList.get(i).getPrivilegeChannelId()) {
                                    bundle.putString("channelName", Constant.channelList.get(i).getChannelName());
                                }
                            }
                            readyGoActivity(GeneralListActivity.class, bundle);
                            break;
                        case LINK:
                            bundle.putString("url", bannerData.getContentUrl());
                            readyGoActivity(WebLinkActivity.class, bundle);
                            break;
                        case ACTIVITY:
                            bundle.putLong("packId", bannerData.getContentId());
                            readyGoActivity(Movable_DetailsActivity.class, bundle);
                            break;
                        case WHOLE_PACK:
                            // Opens card selection, with an empty source, only when the content id
                            // is empty; otherwise this case does nothing.
                            if (BaseUtil.isEmpty(bannerData.getContentId())) {
                                bundle.putString("source", "");
                                readyGoActivity(ChooseCardActivity.class, bundle);
                            }
                            break;
                        case TTHB:
                            // A guest goes to login, a logged-in non-member gets
                            // NoRedEnvelopeActivity, and a member is switched to tab index 3 of
                            // the host.
                            if (Constant.userId.getUser_id() == 0) {
                                ((HomeActivity)getActivity()).goLoginActivity();
                            }else if (!Constant.userInfo.isWhole()) {
                                readyGoActivity(NoRedEnvelopeActivity.class);
                            }else {
                                ((HomeActivity)getActivity()).selectTab(3);
                            }
                            break;
                        case LOAN:
                            // Does nothing when the loan model is off, matching the hidden loan
                            // entry.
                            if (Constant.loanModel) {
                                readyGoActivity(LoanHomeActivity.class);
                            }
                            break;
                        default:
                            break;
                    }
                }
                //后台配置为外部
                if (bannerData.getShowType() == EnumShowType.OUTER) {
                    //根据内容类型跳转
                    if (bannerData.getAdvertContent() == EnumAdvertContent.LINK) {
                        String urlData = bannerData.getContentUrl();
                        Uri uri = Uri.parse(urlData);
                        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
                            urlData = "http://" + urlData;
                            uri = Uri.parse(urlData);
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
                //广告点击量埋点
                new Thread() {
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
}
