/*
 * Shows a recharge goods page. It loads one goods record by id on a worker thread, then on the UI
 * thread fills a banner, title, description, a grid of selectable specs and a Q&A list. Worker
 * threads report back through mHandler, with what 1 for loading goods and 2 for creating an order,
 * each carrying a code and a msg. The chosen spec in specData sets the bottom price bar and
 * decides which click handlers the two bottom buttons get, based on membership, login state and
 * the isNomalPay extra. A bottom pay dialog collects a pay way and submits an order, whose success
 * opens PayResutActivity, while a share dialog sends a mini-program card through ShareAction.
 */
package com.example.enjoylife.activity.home_layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.example.enjoylife.ApiClient.GoodsService;
import com.example.enjoylife.ApiClient.OrderService;
import com.example.enjoylife.FastLoginActivity;
import com.example.enjoylife.LoginActivity;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.activity.common_layout.PayResutActivity;
import com.example.enjoylife.activity.h5.ChooseCardActivity;
import com.example.enjoylife.activity.h5.ClassVipActivity;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumGoodsType;
import com.example.enjoylife.bean.enums.EnumPayWay;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.GoodsInfoResp;
import com.example.enjoylife.bean.result.ResultResp;
import com.example.enjoylife.bean.result.SpecItem;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.DisplayUtil;
import com.g.gysdk.GYManager;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

/**
 * @function 直充详情
 **/
public class ChargeDetailsActivity extends BaseActivity {

    /**
     * Public static reference set to the current instance in initView; each newer instance
     * overwrites it.
     */
    public static Activity mActivity;

    private GridLayout charge_grid;  //充值参数视图
    /**
     * Right-hand bottom button; initChargeGrid sets its text, colour, width and click handler
     * based on membership and login state.
     */
    private TextView activity_bay;
    private TextView btn_share;
    private ImageView banner;
    private TextView title;
    private TextView price;
    private TextView old_price;
    private TextView gold_vip;
    private TextView diamond_vip;
    private TextView desc_info;
    private LinearLayout AQ_layout;
    /**
     * Left-hand bottom bar; in the member case it shows the paid and saved amounts, otherwise it
     * is the plain-price buy button.
     */
    private TextView activity_amount;
    private TextView info_share;
    /**
     * Account to recharge; both order paths stop with a toast while it is empty.
     */
    private EditText account_input;
    private TextView activity_problem;
    /**
     * Current pay dialog, kept as a field so handler case 2 can dismiss it after an order is
     * created.
     */
    private Dialog dialog;
    //商品Id
    private long goodsId;
    //开启普通支付
    private boolean isNomalPay;
    //商品信息
    private GoodsInfoResp goodsData;
    //选择规格
    private SpecItem specData = new SpecItem();;
    //选择规格下标
    private int selectSpecIndex = -1;
    //当前订单Id
    private long orderId = 0;
    /**
     * Pay way value passed on to PayResutActivity; reset to 0 when a pay dialog opens and set from
     * the chosen EnumPayWay when the pay button is pressed.
     */
    private int payType;

    //友盟分享
    private UMShareListener shareListener = new UMShareListener() {
        // Shared by every share call; each callback only writes a log line and changes no views.
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            BaseUtil.log("分享成功-->");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            BaseUtil.log("分享失败-->" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            BaseUtil.log("分享取消-->");
        }
    };

    /**
     * Built by a field initializer on the main thread, so the no-arg Handler binds to the main
     * Looper and handleMessage runs on the UI thread, where views may be touched. Both worker
     * threads put an int "code" and a String "msg" into the message data.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int code = msg.getData().getInt("code");
            String errMsg = msg.getData().getString("msg");
            // what 1 comes from getGoodsInfo and what 2 from submitOrder; any other value is
            // ignored.
            switch (msg.what){
                case 1: //商品信息
                    if (code == EnumResultStatus.SUCCESS.getValue() ){
                        // goodsData was set by the worker before it posted this message, so
                        // initGoods reads the fresh record.
                        initGoods();
                    }else {
                        BaseUtil.showToast(ChargeDetailsActivity.this, ChargeDetailsActivity.this, "获取商品信息失败，请稍后重试");
                    }
                    break;
                case 2: //创建订单
                    if (code == EnumResultStatus.SUCCESS.getValue() ){
                        Bundle bundle = new Bundle();
                        bundle.putLong("goodsId", goodsId);
                        // orderId was written by submitOrder's thread before posting, so this
                        // passes the id of the order just created.
                        bundle.putLong("goodsOrderId", orderId);
                        bundle.putInt("payType", payType);
                        readyGo(PayResutActivity.class, bundle);
                        // The pay dialog is dismissed only on success; on failure it stays open
                        // and only a toast appears, so the user can retry.
                        dialog.dismiss();
                    }else {
                        // errMsg is the result's status label, or the fixed retry text when the
                        // call threw.
                        BaseUtil.showToast(ChargeDetailsActivity.this, ChargeDetailsActivity.this, errMsg);
                    }
                    break;
            }
        }
    };



    @Override
    protected int initLayout() {
        return R.layout.activity_charge_details;
    }

    @Override
    protected void initView() {
        mActivity = this;
        //充值参数视图
        charge_grid = findViewById(R.id.charge_grid);
        activity_bay = findViewById(R.id.activity_bay);
        btn_share = findViewById(R.id.btn_share);
        // Initial share handler; once goods load, initChargeGrid replaces or clears it based on
        // the spec's distribute rate.
        btn_share.setOnClickListener(v -> {
            readyGo(ShareDetailsActivity.class);
        });
        banner = findViewById(R.id.banner);
        title = findViewById(R.id.title);
        price = findViewById(R.id.price);
        old_price = findViewById(R.id.old_price);
        gold_vip = findViewById(R.id.gold_vip);
        diamond_vip = findViewById(R.id.diamond_vip);
        desc_info = findViewById(R.id.desc_info);
        AQ_layout = findViewById(R.id.AQ_layout);
        activity_amount = findViewById(R.id.activity_amount);
        info_share = findViewById(R.id.info_share);
        account_input = findViewById(R.id.account_input);
        activity_problem = findViewById(R.id.activity_problem); //常见问题提示

        findViewById(R.id.btn_bakc).setOnClickListener(v -> {
            finish();
        });

        // Requests dark status bar text and icons for this page.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
        // goodsId falls back to 0 and isNomalPay to false when the starter omits them;
        // getGoodsInfo uses the id on every onResume.
        Bundle bundle = getIntent().getExtras();
        goodsId = bundle.getLong("goodsId", 0);
        isNomalPay = bundle.getBoolean("isNomalPay", false);
    }

    //获取商品数据
    private void getGoodsInfo() {
        // The network call runs off the UI thread, and the result is handed to mHandler instead of
        // touching views here.
        new Thread() {
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                try {
                    GoodsInfoResp result = GoodsService.queryGoodsInfo(goodsId);
                    // goodsData is replaced only on success, so a failed refresh keeps the
                    // previous record.
                    if (result.getStatus() == EnumResultStatus.SUCCESS){
                        goodsData = result;
                    }
                    bundle.putInt("code", result.getStatus().getValue());
                    bundle.putString("msg", result.getStatus().getLabel());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }catch (Exception e){
                    bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg", "获取商品信息失败");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            };
        }.start();
    }

    //初始化商品页面
    private void initGoods() {
        try {
            //加载图片
            String shareImg =  goodsData.getThumbImg();
            // When the gallery is non-empty, its first image is shown instead of thumbImg.
            if (!BaseUtil.isEmpty(goodsData.getGoodsImgs()) && goodsData.getGoodsImgs().length >0 ){
                shareImg = goodsData.getGoodsImgs()[0];
            }
            Glide.with(this).load(shareImg).into(banner);
            //商品标题
            title.setText(goodsData.getGoodsName());
            //商品点描述
            desc_info.setText(goodsData.getGoodsDesc());
            //规格参数 初始化设置
            this.initChargeGrid(selectSpecIndex);
            //常见问题
            this.initQAData();
        }catch (Exception e){
            BaseUtil.log("异常--ChargeDetailsActivity" + e.toString());
        }
    }

    //初始化直充规格展示表格
    private void initChargeGrid(int selectedIndex){
        try {
            // The grid is rebuilt from scratch on every call, including each tap on a cell, so old
            // cells and their listeners are dropped.
            charge_grid.removeAllViews();
            goodsData.getSpecItems();
            if (!BaseUtil.isEmpty(goodsData.getSpecItems()) && goodsData.getSpecItems().size() > 0 ){
                for (int i = 0; i < goodsData.getSpecItems().size(); i++) {
                    final int index = i;
                    View view = LayoutInflater.from(this).inflate(R.layout.charge_item, null);
                    ConstraintLayout back_layout = view.findViewById(R.id.charge_item_layout); //设置背景色

                    // With no pick (-1), every item flagged default is highlighted and the last
                    // such item becomes specData; with a pick, only that index is highlighted. If
                    // nothing matches, specData keeps its earlier value, which is an empty
                    // SpecItem on first load. Example: items [A, B(default), C] with -1 select B;
                    // tapping C redraws with 2 and selects C.
                    if (selectedIndex == -1 && goodsData.getSpecItems().get(i).isDefault()){ //初始化默认选择项
                        specData = goodsData.getSpecItems().get(i);
                        back_layout.setBackgroundResource(R.drawable.charge_graid_select_back); //选中背景色
                    }else if (i == selectedIndex){ //当前选择不为空且是当前循环项
                        specData = goodsData.getSpecItems().get(i);
                        back_layout.setBackgroundResource(R.drawable.charge_graid_select_back); //选中背景色
                    }

                    TextView day_title = view.findViewById(R.id.day_title);
                    TextView price_old = view.findViewById(R.id.price_old);
                    TextView price_value = view.findViewById(R.id.price_value);

                    day_title.setText(goodsData.getSpecItems().get(i).getSpecName());
                    price_value.setText(BaseUtil.changeF2Y(goodsData.getSpecItems().get(i).getMemberPrice(), true));
                    price_old.setText("官方价格 ¥" + BaseUtil.changeF2Y(goodsData.getSpecItems().get(i).getOriginalPrice(), true));
                    // The OR keeps the existing paint flags and adds strike-through to the
                    // official price.
                    price_old.setPaintFlags(price_old.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
                    // index is a final copy of i for the lambda. A tap stores it and redraws the
                    // whole grid, which recomputes specData and the bottom bar.
                    view.setOnClickListener(v -> {
                        this.selectSpecIndex = index;
                        this.initChargeGrid(index);
                    });
                    charge_grid.addView(view);
                }
                //底部下单信息
                String memberPrice = BaseUtil.changeF2Y(specData.getMemberPrice(), true); //会员金额
                String originalPrice = BaseUtil.changeF2Y(specData.getOriginalPrice(), true); //原始金额
                price.setText("￥" + memberPrice);
                old_price.setText("￥" + originalPrice);
                // The share entry is shown and wired only for a positive distribute rate.
                // Otherwise it is hidden and its listener removed, so switching specs can toggle
                // it.
                if (specData.getDistributeRate() > 0){ //存在分佣，显示分享赚钱
                    btn_share.setVisibility(View.VISIBLE);
                    info_share.setVisibility(View.VISIBLE);
                    btn_share.setOnClickListener(v -> {
                        goShareOnClick(); //分享弹窗
                    });
                }else {
                    btn_share.setVisibility(View.INVISIBLE);
                    info_share.setVisibility(View.INVISIBLE);
                    btn_share.setOnClickListener(null);
                }
                // Both buttons share one row. The member branch gives the left bar width 0 and the
                // right button 135dp; the other branch gives the left bar 165dp and the right
                // button 0. The params are written back after the branches.
                ViewGroup.LayoutParams layoutParams = activity_amount.getLayoutParams();
                ViewGroup.LayoutParams hideLayoutParams = activity_bay.getLayoutParams();
                if (goodsData.isMember()) {
                    // The saving is original minus member price: for example, 3000 and 2500 give
                    // 500. changeF2Y formats it with false, unlike the true used for the shown
                    // prices.
                    String hideSavePrice = BaseUtil.changeF2Y((specData.getOriginalPrice() - specData.getMemberPrice()), false);
                    activity_amount.setText("实付￥" + memberPrice + ",可省￥" + hideSavePrice);
                    activity_bay.setText("特惠购买");
                    activity_amount.setBackgroundColor(Color.parseColor("#FAE6AD"));
                    activity_bay.setBackgroundColor(Color.parseColor("#424242"));
                    layoutParams.width = 0;
                    hideLayoutParams.width = DisplayUtil.dipToPx(this,135);
                    activity_bay.setOnClickListener(v -> { //VIP 购买
                        goPayOnClick(); //VIP支付弹窗
                    });
                } else {
                    String nomalPrice = BaseUtil.changeF2Y(specData.getNomalPrice(), true);  //普通金额
                    activity_amount.setText("平价购买￥" + nomalPrice); //普通购买
                    activity_bay.setText("VIP价格￥" + memberPrice + ",立即开通"); //立即开通VIP
                    activity_amount.setBackgroundColor(Color.parseColor("#FFFFBD00"));
                    activity_bay.setBackgroundColor(Color.parseColor("#FFFF6600"));
                    layoutParams.width = DisplayUtil.dipToPx(this,165);
                    hideLayoutParams.width = 0;
                    // A user id of 0 is treated as logged out, so both buttons lead to login.
                    // FastLoginActivity opens when GYManager reports a valid pre-login result, and
                    // LoginActivity opens otherwise.
                    if (Constant.userId.getUser_id() == 0){ //未登录开启一键登录
                        activity_amount.setOnClickListener(v -> {
                            if (GYManager.getInstance().isPreLoginResultValid()){
                                readyGo(FastLoginActivity.class);
                            }else {
                                readyGo(LoginActivity.class);
                            }
                        });
                        activity_bay.setOnClickListener(v -> {
                            if (GYManager.getInstance().isPreLoginResultValid()){
                                readyGo(FastLoginActivity.class);
                            }else {
                                readyGo(LoginActivity.class);
                            }
                        });
                    }else {
                        // On the logged-in path, the isNomalPay extra forces the pay dialog.
                        // Otherwise goods with canBuyClassify hand off to ClassVipActivity, and
                        // all others use the pay dialog.
                        if (isNomalPay){
                            activity_amount.setOnClickListener(v -> {
                                goPayOnClick(); //普通支付弹窗
                            });
                        }else {
                            if (goodsData.isCanBuyClassify()){ //直播带货
                                activity_amount.setOnClickListener(v -> {
                                    // The account is read at tap time and checked before leaving;
                                    // spec id, prices and pay way come from the current specData.
                                    String accountNum = account_input.getText().toString();
                                    if (BaseUtil.isEmpty(accountNum)) {
                                        BaseUtil.showToast(ChargeDetailsActivity.this, ChargeDetailsActivity.this, "请输入您要充值的账号");
                                        return;
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("goodsId", goodsData.getGoodsId());
                                    bundle.putLong("packId", goodsData.getPackId());
                                    bundle.putLong("specId", specData.getSpecId());
                                    bundle.putLong("nomalPrice", specData.getNomalPrice());
                                    bundle.putLong("memberPrice", specData.getMemberPrice());
                                    bundle.putString("goodsName", goodsData.getGoodsName());
                                    bundle.putInt("payWay", specData.getPayWay().getValue());
                                    bundle.putString("accountNum", accountNum);
                                    bundle.putInt("goodsType", EnumGoodsType.RECHARGE.getValue());
                                    readyGo(ClassVipActivity.class, bundle);
                                });
                            }else { //普通支付
                                activity_amount.setOnClickListener(v -> {
                                    goPayOnClick(); //普通支付弹窗
                                });
                            }
                        }
                        //开通VIP
                        activity_bay.setOnClickListener(v -> {
                            // For logged-in non-members, the right button opens ChooseCardActivity
                            // with a source tag built from the goods name.
                            Bundle bundle = new Bundle();
                            bundle.putString("source", goodsData.getGoodsName() + "-特惠购买");
                            readyGo(ChooseCardActivity.class,bundle);
                        });
                    }
                }
                // Re-applying the changed params makes the new widths take effect.
                activity_amount.setLayoutParams(layoutParams);
                activity_bay.setLayoutParams(hideLayoutParams);
            }
        }catch (Exception e){
            // Errors are only logged, so the grid and bar may be left half built.
            BaseUtil.log("异常了-->" + e.toString());
        }
    }

    private void initQAData() {
        try {
            // The header starts hidden and is shown only when there is at least one Q&A item.
            activity_problem.setVisibility(View.GONE);
            AQ_layout.removeAllViews();
            if (!BaseUtil.isEmpty(goodsData.getQAItems()) && goodsData.getQAItems().size() > 0 ){
                activity_problem.setVisibility(View.VISIBLE);
                for (int i = 0; i < goodsData.getQAItems().size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.qa_layout_item,null);
                    TextView problem_item = view.findViewById(R.id.problem_item);
                    TextView problem_item_txt = view.findViewById(R.id.problem_item_txt);
                    TextView problem_desc = view.findViewById(R.id.problem_desc);

                    // Questions are numbered from 1, so the first item shows Q1.
                    problem_item.setText("Q" + (i + 1));
                    problem_item_txt.setText(goodsData.getQAItems().get(i).getQuestion());
                    problem_desc.setText(goodsData.getQAItems().get(i).getAnswer());
                    AQ_layout.addView(view);
                }
            }
        }catch (Exception e){
            BaseUtil.loge("异常了-->" + e.toString());
        }
    }

    //支付弹窗
    private void goPayOnClick(){
        try {
            // The account is captured once here, and the pay button later submits this same value
            // even if the input changes while the dialog is open.
            String accountNum = account_input.getText().toString();
            if (BaseUtil.isEmpty(accountNum)) {
                BaseUtil.showToast(ChargeDetailsActivity.this, ChargeDetailsActivity.this, "请输入您要充值的账号");
                return;
            }
            // Reset so a value from an earlier dialog does not carry over before the user
            // confirms.
            payType = 0;
            //初始化Dialog 底部支付弹窗
            dialog = new Dialog(ChargeDetailsActivity.this, R.style.DialogTheme);
            View view = LayoutInflater.from(getApplication()).inflate(R.layout.activity_pay, null);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(ChargeDetailsActivity.this);
            builder.setView(view);
            builder.setCancelable(false);
            Window window = dialog.getWindow();
            // The dialog is pinned to the bottom, at full width and sized to its content.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView privilege_value = dialog.findViewById(R.id.privilege_value);//商品名称
            TextView price_value = dialog.findViewById(R.id.price_value);//原始价格
            TextView relief_value = dialog.findViewById(R.id.relief_value);//优惠价格
            TextView special_value = dialog.findViewById(R.id.special_value); //特惠价格
            ConstraintLayout open_vip = dialog.findViewById(R.id.open_vip); //开通vip 提示
            TextView left_leble = dialog.findViewById(R.id.left_leble); //开通vip 文字提示

            privilege_value.setText(goodsData.getGoodsName());
            String memberPrice = BaseUtil.changeF2Y(specData.getMemberPrice(), true); //会员金额
            String originalPrice = BaseUtil.changeF2Y(specData.getOriginalPrice(), true); //原始金额
            // The relief is original minus member price; the same figure feeds the VIP hint text
            // and the discount row.
            String reliefPrice = BaseUtil.changeF2Y((specData.getOriginalPrice() - specData.getMemberPrice()), false);
            left_leble.setText("开通VIP本单立减" + reliefPrice + "元更多特权等你来");
            price_value.setText("￥" + originalPrice);
            relief_value.setText("- ￥" + reliefPrice);
            special_value.setText("￥" + memberPrice);

            ConstraintLayout alipay_layout = dialog.findViewById(R.id.alipay_layout); //支付宝
            ConstraintLayout wechatpay_layout = dialog.findViewById(R.id.wechatpay_layout); //微信
            ImageView wechatpay_select = dialog.findViewById(R.id.wechatpay_select);
            ImageView alipay_select = dialog.findViewById(R.id.alipay_select);
            TextView pay_go = dialog.findViewById(R.id.pay_go); //去支付
            
            // One-element array so the lambdas below can change the choice; it starts as ALIPAY.
            EnumPayWay[] selectPayWay = {EnumPayWay.ALIPAY};  //选择支付类型
            // The spec's pay way decides which rows are made visible. DEFAULT shows both rows,
            // while ALIPAY or WEIXIN shows only that row and ticks it.
            if (specData.getPayWay() == EnumPayWay.DEFAULT){  //支付方式 默认都有
                alipay_layout.setVisibility(View.VISIBLE);
                wechatpay_layout.setVisibility(View.VISIBLE);
            }else if (specData.getPayWay() == EnumPayWay.ALIPAY){
                selectPayWay[0] = EnumPayWay.ALIPAY;
                alipay_select.setImageResource(R.mipmap.tick_select);
                wechatpay_select.setImageResource(R.mipmap.tick_default);
                alipay_layout.setVisibility(View.VISIBLE);
            }else if (specData.getPayWay() == EnumPayWay.WEIXIN){
                selectPayWay[0] = EnumPayWay.WEIXIN;
                wechatpay_layout.setVisibility(View.VISIBLE);
                alipay_select.setImageResource(R.mipmap.tick_default);
                wechatpay_select.setImageResource(R.mipmap.tick_select);
            }
            //选择支付宝支付
            alipay_layout.setOnClickListener(v -> {
                // Tapping a row switches the choice and swaps the tick images.
                selectPayWay[0] = EnumPayWay.ALIPAY;
                alipay_select.setImageResource(R.mipmap.tick_select);
                wechatpay_select.setImageResource(R.mipmap.tick_default);
            });
            //选择微信支付
            wechatpay_layout.setOnClickListener(v -> {
                selectPayWay[0] = EnumPayWay.WEIXIN;
                alipay_select.setImageResource(R.mipmap.tick_default);
                wechatpay_select.setImageResource(R.mipmap.tick_select);
            });

            // The VIP upsell row appears only when userInfo.isWhole() is false. Its button opens
            // ChooseCardActivity and closes this dialog.
            if(!Constant.userInfo.isWhole()){
                open_vip.setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.vip_btn).setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("source", goodsData.getGoodsName() + "-支付弹窗");
                    readyGo(ChooseCardActivity.class,bundle);
                    dialog.dismiss();
                });
            }

            pay_go.setOnClickListener(v -> {
                // The pay way is read from the selected row at tap time, and DEFAULT is rejected
                // before any order is created.
                payType = selectPayWay[0].getValue();
                if (payType == EnumPayWay.DEFAULT.getValue()){
                    BaseUtil.showToast(ChargeDetailsActivity.this, ChargeDetailsActivity.this, "请选择支付方式");
                    return;
                }
                // Creates the order on a worker thread; success comes back as handler case 2,
                // which opens the result page.
                submitOrder(accountNum);
            });
            dialog.show();
            //关闭弹窗
            dialog.findViewById(R.id.close_btn).setOnClickListener(v -> {
                // Closing only dismisses the dialog; no order is sent.
                dialog.dismiss();
            });
        }catch (Exception e){
            BaseUtil.loge("异常了-->" + e.toString());
        }
    }

    //提交订单
    private void submitOrder(String accountNum) {
        // Runs off the UI thread and returns its result as what 2 through mHandler.
        new Thread() {
            public void run() {
                Message msg = new Message();
                msg.what = 2;
                Bundle bundle = new Bundle();
                try {
                    // Sends goodsId from the intent, the chosen spec id, a fixed 1 and the
                    // captured account.
                    ResultResp result = OrderService.createGoodsOrder(goodsId, specData.getSpecId(),1, accountNum);
                    if (result.getStatus() == EnumResultStatus.SUCCESS){
                        // getDataNumber is stored as orderId only on success; the handler then
                        // passes it to PayResutActivity.
                        orderId = result.getDataNumber();
                    }
                    bundle.putInt("code", result.getStatus().getValue());
                    bundle.putString("msg", result.getStatus().getLabel());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }catch (Exception e){
                    // An exception is reported as FAIL with a retry message, which the handler
                    // shows as a toast.
                    bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg", "请稍后重试");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            };
        }.start();
    }

    //分享弹窗
    private void goShareOnClick(){
        try {
            // A local dialog, separate from the pay dialog field, closed by btn_close.
            Dialog dialog = new Dialog(this, R.style.DialogTheme);
            View view = LayoutInflater.from(this).inflate(R.layout.activity_share, null);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            builder.setCancelable(false);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            ConstraintLayout wechat_share = dialog.findViewById(R.id.wechat_share);
            ConstraintLayout pyq_share = dialog.findViewById(R.id.pyq_share);
            ConstraintLayout qq_share = dialog.findViewById(R.id.qq_share);
            ConstraintLayout qqkj_share = dialog.findViewById(R.id.qqkj_share);

            dialog.show();

            // wechat_share is the only row given a handler in this method.
            wechat_share.setOnClickListener(v -> { //分享微信
                shareWechat();
            });

            dialog.findViewById(R.id.btn_close).setOnClickListener(v -> { //关闭弹窗
                dialog.dismiss();
            });
        }catch (Exception e){
            BaseUtil.loge("异常了-->" + e.toString());
        }
    }

    //微信分享
    private void shareWechat() {
        try {
            UMMin umMin = new UMMin("http://www.lifeapp.example/");
            // The path defaults to the bare index page and gains query parameters when goods data
            // is present.
            String urlStr = "pages/index/index";

            String shareStr = "";
            // The share code stays empty unless userInfo and its share string are both non-empty.
            if (!BaseUtil.isEmpty(Constant.userInfo) && !BaseUtil.isEmpty(Constant.userInfo.getShareStr())){
                shareStr = Constant.userInfo.getShareStr();
            }

            if (!BaseUtil.isEmpty(goodsData)){
                // Example: goods id 12 and share code ab give
                // pages/index/index?shareType=goods&GoodsId=12&ShareStr=ab&GoodsType= followed by
                // the goods type.
                urlStr = "pages/index/index?shareType=goods"  +   //固定
                        "&GoodsId=" + goodsData.getGoodsId() +     //商品Id
                        "&ShareStr=" + shareStr +                  //推广码
                        "&GoodsType=" + goodsData.getGoodsType(); //商品类型
            }
            BaseUtil.log("urlStrurlStrurlStrurlStr--->"+ urlStr);
            umMin.setPath(urlStr); // path 是用户点击后跳转的页面路径
            umMin.setUserName("YOUR_MINI_PROGRAM_ID"); // userName 是小程序原始id
            // The card's thumbnail, title and description come from goodsData and the chosen
            // spec's member price.
            umMin.setThumb(new UMImage(this, goodsData.getThumbImg()));
            umMin.setTitle(goodsData.getGoodsName()); // title 是分享卡片的标题
            umMin.setDescription("在这买居然才" +
                    BaseUtil.changeF2Y(specData.getMemberPrice(), true)
                    + "元");
            // Sent to the WEIXIN platform; the outcome goes to shareListener, which only logs it.
            new ShareAction(this)
                    .withMedia(umMin)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(shareListener)
                    .share();
        }catch (Exception e){
            // A share failure is only logged, and the share dialog stays open.
            BaseUtil.log("异常了-->" + e.toString());
        }
    }

    //微信朋友圈分享
    private void sharePyq(){
        // Builds a web card with a fixed title, description and mipmap thumbnail for
        // WEIXIN_CIRCLE; nothing here reads goodsData.
        UMImage image = new UMImage(this, R.mipmap.img_boy);
        UMWeb web = new UMWeb("http://www.baidu.com");
        web.setTitle("分享标题");//标题
        web.setThumb(image);  //缩略图
        web.setDescription("分享描述");//描述
        new ShareAction(this)
                .withMedia(web)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(shareListener)
                .share();
    }

    //qq分享
    private void shareQQ(){
        // Same fixed web card as the circle share, sent to the QQ platform.
        UMImage image = new UMImage(this, R.mipmap.img_boy);
        UMWeb web = new UMWeb("http://www.baidu.com");
        web.setTitle("分享标题");//标题
        web.setThumb(image);  //缩略图
        web.setDescription("分享描述");//描述
        new ShareAction(this)
                .withMedia(web)
                .setPlatform(SHARE_MEDIA.QQ)
                .setCallback(shareListener)
                .share();
    }

    //qq空间分享
    private void shareQQSpace(){
        // Same fixed web card again, sent to the QZONE platform.
        UMImage image = new UMImage(this, R.mipmap.img_boy);
        UMWeb web = new UMWeb("http://www.baidu.com");
        web.setTitle("分享标题");//标题
        web.setThumb(image);  //缩略图
        web.setDescription("分享描述");//描述
        new ShareAction(this)
                .withMedia(web)
                .setPlatform(SHARE_MEDIA.QZONE)
                .setCallback(shareListener)
                .share();
    }

    /**
     * Left empty; loading happens in onResume.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected String setActivityName() {
        return "直充详情";
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reports the page resume to MobclickAgent analytics.
        MobclickAgent.onResume(this);
        // Fetching on every resume reloads goods and rebuilds the grid each time the page returns,
        // while selectSpecIndex keeps the earlier pick.
        getGoodsInfo(); //获取商品信息
    }
}
