/*
 * Drives a user-account tab: it binds the header, statistics, banner and service tiles, then fills
 * them from background threads that call the service classes and pass results back through
 * mHandler, which updates the views. Login state in Constant.userId and Constant.userInfo decides
 * the header content and whether tiles open detail screens or the login screen, and
 * onVisibleToUser applies this again on every visit. Constant.loanModel picks the tile layout in
 * initLoanLyout and the class of the first-tab fragment that receives the coupon count. Business,
 * customer and agreement values are fetched into fields that click handlers read later.
 */
package com.example.enjoylife.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.enjoylife.ApiClient.DeviceAppService;
import com.example.enjoylife.ApiClient.InformationService;
import com.example.enjoylife.ApiClient.StatisticsService;
import com.example.enjoylife.ApiClient.UserService;
import com.example.enjoylife.HomeActivity;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.common_layout.WebLinkActivity;
import com.example.enjoylife.activity.discount_layout.Movable_DetailsActivity;
import com.example.enjoylife.activity.h5.ChooseCardActivity;
import com.example.enjoylife.activity.home_layout.ChargeDetailsActivity;
import com.example.enjoylife.activity.home_layout.CouponDetailsActivity;
import com.example.enjoylife.activity.home_layout.GeneralListActivity;
import com.example.enjoylife.activity.me.AgreementLinkActivity;
import com.example.enjoylife.activity.me.BusinessLinkActivity;
import com.example.enjoylife.activity.me.CouponInfoActivity;
import com.example.enjoylife.activity.me.FundsInfoActivity;
import com.example.enjoylife.activity.me.OrderInfoActivity;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumAdvertContent;
import com.example.enjoylife.bean.enums.EnumAdvertPosition;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.enums.EnumShowType;
import com.example.enjoylife.bean.result.BannerItem;
import com.example.enjoylife.bean.result.BannerResp;
import com.example.enjoylife.bean.result.ResultResp;
import com.example.enjoylife.bean.result.UserStatisticsResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.DisplayUtil;

import java.util.LinkedList;
import java.util.List;

public class FourFragment extends BaseFragment {
    public ImageView head_img,vip_icon;
    public static ConstraintLayout head_layout;
    public TextView head_title,head_desc,btn_openvip;
    private TextView amount_value,holt_value,card_value,protocol_title;
    private ConstraintLayout amount_item_layout,card_layout,order_layout,money_layout,cooperation_layout,customer_layout,topup_layout;
    private ImageView me_banner,money_icon,cooperation_icon,topup_icon;
    private TextView money_title,cooperation_title,topup_title;
    /**
     * Holds the last banner list that came back successful and non-empty; initBanner shows only
     * its first item.
     */
    private List<BannerItem> bannerList=new LinkedList<>();
    /**
     * Static, so it is shared by all instances and keeps the last successful statistics reply; a
     * failed fetch leaves the previous values in place.
     */
    private static UserStatisticsResp statistics=new UserStatisticsResp();
    /**
     * Filled by getBusiness, getCustomer and agreement; they stay empty until a reply arrives, and
     * goBusiness and goAgreement ignore taps while their value is empty.
     */
    private String business="",customer="",agreementUrl="";

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_four);
        head_img=(ImageView)findViewById(R.id.head_img);
        head_title=(TextView)findViewById(R.id.head_title);
        head_desc=(TextView)findViewById(R.id.head_desc);
        head_layout=(ConstraintLayout)findViewById(R.id.head_layout);
        amount_value=(TextView)findViewById(R.id.amount_value);
        holt_value=(TextView)findViewById(R.id.holt_value);
        card_value=(TextView)findViewById(R.id.card_value);
        me_banner=(ImageView)findViewById(R.id.me_banner);
        vip_icon=(ImageView)findViewById(R.id.vip_icon);
        btn_openvip=(TextView)findViewById(R.id.btn_openvip);
        // Default login action; initUserData replaces it with the membership flow once a user is
        // logged in.
        btn_openvip.setOnClickListener(v->{
            ((HomeActivity)getActivity()).goLoginActivity();
        });
        card_layout=(ConstraintLayout)findViewById(R.id.card_layout);
        amount_item_layout=(ConstraintLayout)findViewById(R.id.amount_item_layout);
        // A user id above zero means logged in; only then does tapping the avatar or name open the
        // profile screen.
        if(Constant.userId.getUser_id()>0){
            head_img.setOnClickListener(v->{
                ((HomeActivity)getActivity()).goMeinfoActivity();
            });
            head_title.setOnClickListener(v->{
                ((HomeActivity)getActivity()).goMeinfoActivity();
            });
        }
        protocol_title=(TextView)findViewById(R.id.protocol_title);
        money_layout=(ConstraintLayout)findViewById(R.id.money_layout);
        cooperation_layout=(ConstraintLayout)findViewById(R.id.cooperation_layout);
        customer_layout=(ConstraintLayout)findViewById(R.id.customer_layout);
        money_title=(TextView)findViewById(R.id.money_title);
        money_icon=(ImageView)findViewById(R.id.money_icon);
        cooperation_icon=(ImageView)findViewById(R.id.cooperation_icon);
        cooperation_title=(TextView)findViewById(R.id.cooperation_title);
        topup_layout=(ConstraintLayout)findViewById(R.id.topup_layout);
        topup_icon=(ImageView)findViewById(R.id.topup_icon);
        topup_title=(TextView)findViewById(R.id.topup_title);
        // Runs after the tile views are bound, because it relabels and rewires them.
        initLoanLyout();
        protocol_title.setOnClickListener(v->{
            goAgreement();
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected String setFragmentName() {
        return "个人中心";
    }

    @Override
    public void onLazyLoadOnce() {
        // Starts the background loads; the business, customer and agreement calls only fill
        // fields, so nothing on screen changes until a tile is tapped.
        getBanner();
        getBusiness();
        getCustomer();
        agreement();
    }

    @Override
    public void onVisibleToUser() {
        BaseUtil.log("第五个页面打开");
        try{
            // Statistics are per user, so they are requested only when logged in, while the header
            // and banner refresh either way.
            if(Constant.userId.getUser_id()>0){
                getIncome();
            }
            initUserData();
            getBanner();
            // Listeners are set again on every visit so a login or logout since the last visit
            // takes effect: logged-in users reach funds, coupons and orders, others go to login.
            if(Constant.userId.getUser_id()>0){
                amount_item_layout.setOnClickListener(v->{readyGoActivity(FundsInfoActivity.class);});
                card_layout.setOnClickListener(v->{readyGoActivity(CouponInfoActivity.class);});
                findViewById(R.id.order_layout).setOnClickListener(v->{readyGoActivity(OrderInfoActivity.class);});
            }else{
                findViewById(R.id.order_layout).setOnClickListener(v->{((HomeActivity)getActivity()).goLoginActivity();});
                card_layout.setOnClickListener(v->{((HomeActivity)getActivity()).goLoginActivity();});
                amount_item_layout.setOnClickListener(v->{((HomeActivity)getActivity()).goLoginActivity();});
            }
        }catch(Exception e){
            // Any failure here is logged and swallowed, leaving the earlier view state in place.
            BaseUtil.loge("异常了-->"+e.toString());
        }
    }

    /**
     * Rebuilds the header from Constant.userInfo. Every branch sets visibility and listeners
     * explicitly, so a logout after a login leaves no stale button or listener.
     */
    public void initUserData(){
        try{
            findViewById(R.id.share_layout).setOnClickListener(v->{
                ((HomeActivity)getActivity()).selectTab(3);
            });
            if(Constant.userId.getUser_id()==0){
                btn_openvip.setVisibility(View.VISIBLE);
                btn_openvip.setText("立即登陆");
                btn_openvip.setOnClickListener(v->{
                    ((HomeActivity)getActivity()).goLoginActivity();
                });
                head_title.setText("欢迎来到微享生活");
                head_img.setImageResource(R.mipmap.img_del);
                head_desc.setText("登录微享生活立享全国打折");
                vip_icon.setVisibility(View.INVISIBLE);
                head_img.setOnClickListener(null);
                head_title.setOnClickListener(null);
            }else{
                head_img.setOnClickListener(v->{
                    ((HomeActivity)getActivity()).goMeinfoActivity();
                });
                head_title.setOnClickListener(v->{
                    ((HomeActivity)getActivity()).goMeinfoActivity();
                });
                // Masks the middle four digits of an 11-digit number, e.g. 12345678901 → groups
                // 123, 4567, 8901 → 123****8901; other lengths don't match and stay unchanged.
                String mobile=Constant.userInfo.getMobile().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                head_title.setText(mobile);
                // Gender 0 and 1 each set a background and a default avatar; any other value
                // leaves both as they were.
                if(!BaseUtil.isEmpty(Constant.userInfo.getGender())){
                    if(Constant.userInfo.getGender()==0){
                        head_layout.setBackgroundResource(R.mipmap.paneal_girl);
                        Glide.with(this).load(R.mipmap.img_girl).into(head_img);
                    }else if(Constant.userInfo.getGender()==1){
                        head_layout.setBackgroundResource(R.mipmap.paneal_boy);
                        Glide.with(this).load(R.mipmap.img_boy).into(head_img);
                    }
                }
                // Loaded after the gender avatar, so a custom picture replaces it; corners are
                // rounded with a 30 dp radius converted to pixels.
                if(!BaseUtil.isEmpty(Constant.userInfo.getFaceUrl())){
                    String url= Constant.userInfo.getFaceUrl();
                    Glide.with(this).load(url).apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(getContext(),30)))).into(head_img);
                }
                // Members get the badge and no button; non-members get the button, relabelled and
                // rewired to the card selection flow.
                if(Constant.userInfo.isWhole()){
                    head_desc.setText("尊贵的微享会员欢迎您");
                    btn_openvip.setVisibility(View.INVISIBLE);
                    vip_icon.setVisibility(View.VISIBLE);
                }else{
                    vip_icon.setVisibility(View.INVISIBLE);
                    head_desc.setText("还没准备好开始享受特权的生活吗？");
                    btn_openvip.setVisibility(View.VISIBLE);
                    btn_openvip.setText("立即开通");
                    btn_openvip.setOnClickListener(v->{
                        Bundle bundle=new Bundle();
                        // Tags the card selection screen with this tab as its source.
                        bundle.putString("source","个人中心");
                        readyGoActivity(ChooseCardActivity.class,bundle);
                    });
                }
            }
        }catch(Exception e){
            BaseUtil.loge("异常了-->"+e.toString());
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; the worker threads post here
     * so that view updates don't run on the worker threads.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            // A reply that arrives after the fragment has left its activity is dropped.
            if(getActivity()==null)return;
            int code=msg.getData().getInt("code");
            String message=msg.getData().getString("msg");
            int type=msg.getData().getInt("type");
            // what 1 carries the statistics reply from getIncome, what 2 the banner reply from
            // getBanner.
            switch(msg.what){
                case 1:
                    if(code== EnumResultStatus.SUCCESS.getValue()){
                        // Reads the static statistics, which getIncome replaced just before
                        // posting a success.
                        amount_value.setText(BaseUtil.changeF2Y(statistics.getAvailableValue(),true));
                        holt_value.setText(BaseUtil.changeF2Y(statistics.getCutValue(),true));
                        card_value.setText(statistics.getUnActiveCard()+"");
                        // The fragment at tab 0 is cast to the class used in the current
                        // Constant.loanModel so setCouponTag receives the unactivated card count.
                        if(Constant.loanModel){
                            One_LoanFragment fragment=(One_LoanFragment)((HomeActivity)getActivity()).getNavigationBar().getAdapter().getItem(0);
                            fragment.setCouponTag(statistics.getUnActiveCard());
                        }else{
                            One_ElifeFragment fragment=(One_ElifeFragment)((HomeActivity)getActivity()).getNavigationBar().getAdapter().getItem(0);
                            fragment.setCouponTag(statistics.getUnActiveCard());
                        }
                    }else{
                        // Shows the status label from the reply, or the fallback text set when the
                        // call threw.
                        BaseUtil.showToast(getActivity(),getContext(),message);
                    }
                    break;
                case 2:
                    // A failed banner reply changes nothing, so any banner already shown stays.
                    if(code==EnumResultStatus.SUCCESS.getValue()){
                        initBanner();
                    }
                    break;
            }
        }
    };

    /**
     * Fetches adverts for the MINE position on a new thread; the list is replaced only on success
     * with items, but a message with the status code is posted every time so the handler decides
     * whether to redraw.
     */
    private void getBanner(){
        new Thread(){
            public void run(){
                Message message=new Message();
                message.what=2;
                Bundle bundle=new Bundle();
                try{
                    BannerResp resp= InformationService.getBanner(EnumAdvertPosition.MINE);
                    if(resp.getStatus()==EnumResultStatus.SUCCESS && !BaseUtil.isEmpty(resp.getItems())){
                        bannerList=resp.getItems();
                    }
                    bundle.putInt("code",resp.getStatus().getValue());
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }catch(Exception e){
                    // On an exception a FAIL code is posted; its text is never shown, since case 2
                    // ignores failures.
                    bundle.putInt("code",EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg","获取banner失败");
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Shows the first banner item and wires its tap: INNER items open in-app screens by content
     * type, OUTER links open externally, and every tap is reported on a separate thread.
     */
    private void initBanner(){
        try{
            if(bannerList.size()>0){
                // The click lambda captures this item, so it keeps using it even if bannerList is
                // replaced, until initBanner runs again.
                BannerItem item=bannerList.get(0);
                Glide.with(getContext()).load(item.getShowUrl()).apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(getContext(),4)))).into(me_banner);
                me_banner.setOnClickListener(v->{
                    if(item.getShowType()== EnumShowType.INNER){
                        Bundle bundle=new Bundle();
                        int i=0;
                        switch(item.getAdvertContent()){
                            case LINK:
                                bundle.putString("url",item.getContentUrl());
                                readyGoActivity(WebLinkActivity.class,bundle);
                                break;
                            case RECHARGE_GOODS:
                                bundle.putLong("goodsId",item.getContentId());
                                readyGoActivity(ChargeDetailsActivity.class,bundle);
                                break;
                            case CARD_GOODS:
                                bundle.putLong("goodsId",item.getContentId());
                                readyGoActivity(CouponDetailsActivity.class,bundle);
                                break;
                            case WHOLE_PACK:
                                // Opens card selection only when the item has no content id;
                                // otherwise the tap only records the click.
                                if(BaseUtil.isEmpty(item.getContentId())){
                                    bundle.putString("source","");
                                    readyGoActivity(ChooseCardActivity.class,bundle);
                                }
                                break;
                            case ACTIVITY:
                                bundle.putLong("packId",item.getContentId());
                                readyGoActivity(Movable_DetailsActivity.class,bundle);
                                break;
                            case LOAN:
                                // Switches to tab 0 only in loan mode; in the other mode this
                                // content type just records the click.
                                if(Constant.loanModel){
                                    ((HomeActivity)getActivity()).selectTab(0);
                                }
                                break;
                            case TTHB:
                                // Logged-out users go to login; logged-in non-members go to the
                                // non-member screen, members to tab 3.
                                if(Constant.userId.getUser_id()==0){
                                    ((HomeActivity)getActivity()).goLoginActivity();
                                }else{
                                    if(!Constant.userInfo.isWhole()){
                                        ((HomeActivity)getActivity()).goNoRedEnvelopeActivity();
                                    }else{
                                        ((HomeActivity)getActivity()).selectTab(3);
                                    }
                                }
                                break;
                            case LIST:
                                bundle.putLong("channelId",item.getContentId());
                                // Every channel whose id equals the content id overwrites
                                // channelName, so the last match wins; with no match only
                                // channelId is passed.
                                for(i=0;i<Constant.channelList.size();i++){
                                    if(item.getContentId().longValue()==Constant.channelList.get(i).getPrivilegeChannelId()){
                                        bundle.putString("channelName",Constant.channelList.get(i).getChannelName());
                                    }
                                }
                                readyGoActivity(GeneralListActivity.class,bundle);
                                break;
                        }
                    }
                    if(item.getShowType()==EnumShowType.OUTER && item.getAdvertContent()==EnumAdvertContent.LINK){
                        String href=item.getContentUrl();
                        Uri uri= Uri.parse(href);
                        if(!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())){
                            uri= Uri.parse("http://"+href);
                        }
                        Intent intent=new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                    //点击统计
                    new Thread() {
                        public void run() {
                            try {
                                StatisticsService.advertClick(item.getBannerId());
                            } catch (Exception e) {
                            }
                        }
                    }.start();
                });
            }
        }catch(Exception e){
            BaseUtil.loge("异常了—>FourFragment"+e.toString());
        }
    }

    /**
     * Fetches user statistics on a new thread; on success the static statistics is replaced before
     * the message is posted, so the handler reads fresh values.
     */
    private void getIncome(){
        new Thread(){
            public void run(){
                Message message=new Message();
                message.what=1;
                Bundle bundle=new Bundle();
                try{
                    UserStatisticsResp resp= UserService.userStatisticsInfo();
                    bundle.putInt("code", resp.getStatus().getValue());
                    bundle.putString("msg", resp.getStatus().getLabel());
                    if(resp.getStatus()==EnumResultStatus.SUCCESS)statistics=resp;
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }catch(Exception e){
                    bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg","获取收益信息失败");
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Sets the service tiles for the current Constant.loanModel: in loan mode the money tile opens
     * tab 0, cooperation opens the business link and customer opens chat.
     */
    private void initLoanLyout(){
        try{
            if(Constant.loanModel){
                money_layout.setOnClickListener(v->{
                    ((HomeActivity)getActivity()).selectTab(0);
                });
                cooperation_layout.setOnClickListener(v->{
                    goBusiness();
                });
                customer_layout.setOnClickListener(v->{
                    goQQ();
                });
            }else{
                // Outside loan mode the tiles shift: the money tile becomes business, cooperation
                // becomes top-up with an empty action, the top-up tile opens chat and the customer
                // tile is hidden.
                money_layout.setOnClickListener(v->{goBusiness();});
                Glide.with(getContext()).load(R.mipmap.iconbtn_sw).into(money_icon);
                money_title.setText("商务合作");
                cooperation_layout.setOnClickListener(v->{});
                Glide.with(getContext()).load(R.mipmap.iconbtn_cz).into(cooperation_icon);
                cooperation_title.setText("手机充值");
                findViewById(R.id.topup_layout).setOnClickListener(v->{goQQ();});
                Glide.with(getContext()).load(R.mipmap.iconbtn_kf).into(topup_icon);
                topup_title.setText("客服中心");
                // INVISIBLE keeps the tile's space in the layout, so the other tiles don't move.
                customer_layout.setVisibility(View.INVISIBLE);
            }
        }catch(Exception e){
            BaseUtil.loge("异常了-->"+e.toString());
        }
    }

    /**
     * Stores the returned text only on success; an exception leaves business empty, so goBusiness
     * keeps ignoring taps.
     */
    private void getBusiness(){
        new Thread(){
            public void run(){
                try{
                    ResultResp resp=DeviceAppService.getBusiness();
                    if(resp.getStatus()==EnumResultStatus.SUCCESS){
                        business=resp.getDataMsg();
                    }
                }catch(Exception e){

                }
            }
        }.start();
    }

    private void goBusiness(){
        BaseUtil.log("goBusiness--->"+business);
        if(!BaseUtil.isEmpty(business)){
            Bundle bundle=new Bundle();
            bundle.putString("url",business);
            readyGoActivity(BusinessLinkActivity.class,bundle);
        }
    }

    private void getCustomer(){
        new Thread(){
            public void run(){
                try{
                    ResultResp resp=DeviceAppService.getCustomer();
                    if(resp.getStatus()==EnumResultStatus.SUCCESS){
                        customer=resp.getDataMsg();
                    }
                }catch(Exception e){

                }
            }
        }.start();
    }

    /**
     * Opens a chat URI built from customer through ACTION_VIEW when isQQInstall finds the client
     * package; otherwise a toast asks the user to install the client.
     */
    private void goQQ(){
        BaseUtil.log("goQQ--->"+customer);
        if(isQQInstall(getContext())){
            String url="mqqwpa://im/chat?chat_type=wpa&uin="+customer;
            Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }else{BaseUtil.showToast(getActivity(),getContext(),"请安装QQ客户端");
        }
    }
    /**
     * Scans every installed package for an exact package-name match; a null or empty list yields
     * false.
     */
    public static boolean isQQInstall(Context context) {
        List<PackageInfo> pkgList = context.getPackageManager().getInstalledPackages(0);
        if (pkgList != null) {
            for (int i = 0; i < pkgList.size(); i++) {
                if (pkgList.get(i).packageName.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void agreement(){
        new Thread(){
            public void run(){
                try{
                    ResultResp resp=DeviceAppService.agreement();
                    // Stores the returned text whatever the status, unlike getBusiness and
                    // getCustomer; an exception leaves agreementUrl unchanged.
                    agreementUrl=resp.getDataMsg();
                }catch(Exception e){}
            }
        }.start();
    }

    private void goAgreement(){
        if(!BaseUtil.isEmpty(agreementUrl)){
            Bundle bundle=new Bundle();
            bundle.putString("url",agreementUrl);
            readyGoActivity(AgreementLinkActivity.class,bundle);
        }
    }
}
