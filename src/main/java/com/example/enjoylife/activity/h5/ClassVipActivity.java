package com.example.enjoylife.activity.h5;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.enjoylife.ApiClient.OrderService;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.activity.common_layout.PayPackResutActivity;
import com.example.enjoylife.activity.common_layout.PayResutActivity;
import com.example.enjoylife.activity.home_layout.ChargeDetailsActivity;
import com.example.enjoylife.activity.home_layout.CouponDetailsActivity;
import com.example.enjoylife.base.ActivityTool;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumGoodsType;
import com.example.enjoylife.bean.enums.EnumOsType;
import com.example.enjoylife.bean.enums.EnumPayWay;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.PackOrderInfoResp;
import com.example.enjoylife.bean.result.ResultResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.Map;

public class ClassVipActivity extends BaseActivity {
    private long packId;
    /**
     * Stays 0 until the page sends a packOrderId, and 0 means no pack order exists, so getOrder is
     * not called.
     */
    private long packOrderId = 0L;
    private long nomalPrice;
    private long memberPrice;
    /**
     * Set to true once the page sends an isNomal key and never reset. It decides whether the pay
     * button places a goods order or opens the pack result screen.
     */
    private boolean isNomal = false;
    private String goodsName;
    private int payWay;
    /**
     * Quantity for coupon orders; a nonzero value together with an empty accountNum selects the
     * coupon order path.
     */
    private int sleNum;
    private long goodsId;
    private long specId;
    /**
     * An empty value (with a nonzero sleNum) selects the coupon path; otherwise the recharge order
     * is sent with this account.
     */
    private String accountNum;
    private int goodsType;
    private WebView mainWeb;
    private TextView tv_title;
    /**
     * Static reference to the latest instance, assigned in initView.
     */
    public static Activity mActivity;
    private Dialog dialog;
    /**
     * Starts as an empty response, so the dialog shows default values unless getOrder succeeded;
     * it is replaced only on a SUCCESS status.
     */
    private PackOrderInfoResp orderData = new PackOrderInfoResp();
    /**
     * Numeric value of the chosen EnumPayWay. Reset to 0 each time the dialog opens and passed to
     * the result screens.
     */
    private int selPayType = 0;

    /* 优惠券 订单id*/
    private long goodsOrderId = 0L;

    @Override
    protected int initLayout() {
        return R.layout.activity_class_vip;
    }

    @Override
    protected String setActivityName() {
        return "购买分类会员";
    }

    @Override
    protected void initView() {
        mActivity = this;
        mainWeb = (WebView) findViewById(R.id.webview);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // Configures a white status bar with automatic dark mode for the status bar icons, and
        // keeps content clear of the system bars.
        ImmersionBar.with(this)
                .statusBarColor("#FFFFFF")
                .autoStatusBarDarkModeEnable(true, 0.2f)
                .fitsSystemWindows(true)
                .init();
        ImmersionBar.with(this).init();
        // Missing keys fall back to 0 or an empty string, so later checks treat absent values as
        // "not supplied".
        Bundle dataBundle = getIntent().getExtras();
        packId = dataBundle.getLong("packId", 0L);
        nomalPrice = dataBundle.getLong("nomalPrice", 0L);
        memberPrice = dataBundle.getLong("memberPrice", 0L);
        goodsName = dataBundle.getString("goodsName", "");
        payWay = dataBundle.getInt("payWay", 0);
        sleNum = dataBundle.getInt("sleNum", 0);
        goodsId = dataBundle.getLong("goodsId", 0L);
        specId = dataBundle.getLong("specId", 0L);
        accountNum = dataBundle.getString("accountNum", "");
        goodsType = dataBundle.getInt("goodsType", 0);
        findViewById(R.id.btn_back).setOnClickListener(view -> finish());
    }

    @Override
    protected void initData() {
        // Without a pack id the page is never loaded and the screen shows only its header.
        if (packId == 0L) return;

        Map<String, Object> map = new HashMap<>();
        map.put("appId", Constant.APPID);
        map.put("appVersion", Constant.APPVERSION);
        map.put("osType", EnumOsType.ANDROID);
        map.put("appIdent", Constant.APPIDENT);
        map.put("deviceId", Constant.infodata.getDevice_id());
        map.put("userId", Constant.userId.getUser_id());
        map.put("PackId", packId);
        map.put("nomalPrice", nomalPrice);
        // The map is serialized by GsonUtil.getData and appended as the data query parameter, so
        // the page receives app, device, user, pack and price context.
        String dataStr = GsonUtil.getData(map);
        BaseUtil.log("dataStr-->" + dataStr);

        String loadUrl = "https://online.shop.example/classVip?data=" + dataStr;
        //设置WebView的一些常用配置
        initState();
        //设置WebView要显示的网页
        mainWeb.loadUrl(loadUrl);

        // Mirrors the page title into the header; empty titles are ignored, so the header keeps
        // its previous text.
        mainWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (BaseUtil.isEmpty(title)) return;
                tv_title.setText(title);
            }
        });
    }

    private void initState() {
        mainWeb.canGoBack();
        mainWeb.canGoForward();
        //获取WebView的一些配置，例如 getSettings 方法获取网页设置
        WebSettings webSettings = mainWeb.getSettings();
        //设置浏览器支持JavaScript脚本
        webSettings.setJavaScriptEnabled(true);
        //设置WebView支持DOM Storage API
        webSettings.setDomStorageEnabled(true);
        //设置WebView支持Database API
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // Every load fetches fresh content rather than a cached copy.
        mainWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //不允许WebView使用File协议
        webSettings.setAllowFileAccess(false);
        /* 支持通过js打开新的窗口 */
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        /* 支持自动加载图片 */
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        // Routes navigation three ways: "js" links are handled natively, http and https load in
        // the WebView, and any other scheme goes to the system.
        mainWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //浏览器已经不在处理我们注册好的自定义的url了,所以我们要自己处理，
                BaseUtil.log("监听到了" + url);
                Uri mUri = Uri.parse(url);
                String scheme = mUri.getScheme();
                // Any "js" link is consumed (returns true), even if its authority is not classPay,
                // so the WebView never tries to navigate to it.
                if (scheme.equals("js")) {
                    //true表示截断点击事件
                    String authority = mUri.getAuthority();
                    if (authority.equals("classPay")) {
                        try {
                            // Every query parameter is examined. The presence of an isNomal key
                            // alone triggers the non-member path, because its value is not
                            // checked.
                            for (String key : mUri.getQueryParameterNames()) {
                                String value = mUri.getQueryParameter(key);
                                BaseUtil.log("key:" + key + ",value:" + value);
                                if ("isNomal".equals(key)) {
                                    //不是会员直接返回上级页面
                                    isNomal = true;
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isNomalPay", true);
                                    bundle.putLong("goodsId", goodsId);
                                    if (goodsType == EnumGoodsType.CARD.getValue()) {
                                        // Removes the existing detail instance before a new one is
                                        // started, so only the relaunched screen with isNomalPay
                                        // remains.
                                        ActivityTool.popOneActivity(CouponDetailsActivity.mActivity);
                                        readyGoThenKill(CouponDetailsActivity.class, bundle);
                                    } else if (goodsType == EnumGoodsType.RECHARGE.getValue()) {
                                        ActivityTool.popOneActivity(ChargeDetailsActivity.mActivity);
                                        readyGoThenKill(ChargeDetailsActivity.class, bundle);
                                    }
                                    // Also finishes this screen when goodsType matches neither
                                    // CARD nor RECHARGE.
                                    finish();
                                }
                                if ("packOrderId".equals(key)) {
                                    // A non-numeric value throws; the catch below logs it and
                                    // leaves packOrderId unchanged. Example: packOrderId=42 sets
                                    // 42 and then leads to getOrder.
                                    packOrderId = Long.parseLong(value);
                                }
                            }
                        } catch (Exception e) {
                            BaseUtil.loge("异常了-->" + e.toString());
                        }
                        BaseUtil.log("packOrderId-->" + packOrderId + "|isNomal-->" + isNomal);
                        // Order details are fetched only when a pack order id is known and the
                        // buyer has not been flagged as a non-member.
                        if (packOrderId != 0L) {
                            if (!isNomal) {
                                //获取数据信息
                                getOrder();
                            }
                        }

                    }
                    return true;
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                } else {
                    try {
                        // Other schemes are offered to the system. If no app can handle them, the
                        // exception is swallowed and the link is still consumed.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
                return true;
            }
        });
    }

    /**
     * 获取订单详情
     */
    private void getOrder() {
        // Queries the order off the main thread, then posts the result to mHandler with what=1.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                Bundle b = new Bundle();
                try {
                    PackOrderInfoResp resp = OrderService.queryPackOrderInfo(packOrderId);
                    if (resp.getStatus() == EnumResultStatus.SUCCESS) {
                        // Only a successful response replaces orderData. The status code is posted
                        // in every case, so mHandler decides what to show.
                        orderData = resp;
                    }
                    b.putInt("code", resp.getStatus().getValue());
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    b.putInt("code", EnumResultStatus.FAIL.getValue());
                    b.putString("msg", "获取订单信息失败");
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Created while the activity is being constructed on the main thread, so its messages are
     * handled there and can touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // "msg" is present only when a worker caught an exception; for status-only results it
            // is null.
            int code = msg.getData().getInt("code");
            String rtnMessage = msg.getData().getString("msg");
            switch (msg.what) {
                // Order info result: on success the pay dialog is built from orderData; any
                // failure shows a fixed toast and ignores rtnMessage.
                case 1:
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        //展示付款提示弹窗框
                        goPayOnClick();
                    } else {
                        BaseUtil.showToast(ClassVipActivity.this, ClassVipActivity.this, "下单失败了，请稍后重试");
                    }
                    break;
                // Coupon (2) and recharge (3) orders share the same handling. On success it opens
                // the pay result screen with the goodsOrderId set by the worker, then closes the
                // dialog.
                case 2:
                case 3:
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("pageString", "ClassVip");
                        bundle.putLong("goodsId", goodsId);
                        bundle.putLong("goodsOrderId", goodsOrderId);
                        bundle.putInt("payType", selPayType);
                        readyGo(PayResutActivity.class, bundle);
                        dialog.dismiss();
                    } else {
                        BaseUtil.showToast(ClassVipActivity.this, ClassVipActivity.this, rtnMessage);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds and shows the bottom payment dialog from orderData, lets the user pick Alipay or
     * WeChat Pay, and routes the pay button to either a goods order or the pack result screen.
     */
    private void goPayOnClick() {
        try {
            selPayType = 0;
            dialog = new Dialog(this, R.style.DialogTheme);
            View view = LayoutInflater.from(getApplication()).inflate(R.layout.activity_pay, null);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setView(view);
            alertDialog.setCancelable(false);
            Window dialogWindow = dialog.getWindow();
            // Anchors the dialog to the bottom edge at full width, with height fitted to its
            // content.
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            //价格信息
            TextView privilege_value, price_value, relief_value, special_value;
            privilege_value = (TextView) dialog.findViewById(R.id.privilege_value);
            price_value = (TextView) dialog.findViewById(R.id.price_value);
            relief_value = (TextView) dialog.findViewById(R.id.relief_value);
            special_value = (TextView) dialog.findViewById(R.id.special_value);
            ConstraintLayout openVip = (ConstraintLayout) dialog.findViewById(R.id.open_vip);
            // The open-membership section is hidden in this flow.
            openVip.setVisibility(View.GONE);
            //设置数据
            String pack_name = orderData.getPackName();
            String realCost = BaseUtil.changeF2Y(orderData.getRealCost(), true);
            // Example: originalPrice 1000, count 3 and realCost 2500 give a listed price from 3000
            // and a reduction from 3000 - 2500 = 500, each formatted by BaseUtil.changeF2Y.
            String oPrice = BaseUtil.changeF2Y(orderData.getOriginalPrice() * orderData.getCount(), true);
            String diffCost = BaseUtil.changeF2Y((orderData.getOriginalPrice() * orderData.getCount()) - orderData.getRealCost(), false);
            privilege_value.setText(pack_name);
            price_value.setText("￥" + oPrice);
            relief_value.setText("￥" + diffCost);
            special_value.setText("￥" + realCost);

            ConstraintLayout AlipayLayout = (ConstraintLayout) dialog.findViewById(R.id.alipay_layout);
            ConstraintLayout WechatpayLayout = (ConstraintLayout) dialog.findViewById(R.id.wechatpay_layout);
            ImageView wechatpaySelect = (ImageView) dialog.findViewById(R.id.wechatpay_select);
            ImageView alipaySelect = (ImageView) dialog.findViewById(R.id.alipay_select);
            TextView payGo = (TextView) dialog.findViewById(R.id.pay_go);

            /* 默认支付宝 */
            EnumPayWay[] payCode = {EnumPayWay.ALIPAY};
            // DEFAULT shows both options without setting either tick, so payCode stays Alipay.
            // ALIPAY or WEIXIN shows only that option here and ticks it.
            if (orderData.getRealPayWay() == EnumPayWay.DEFAULT) {
                AlipayLayout.setVisibility(View.VISIBLE);
                WechatpayLayout.setVisibility(View.VISIBLE);
            } else if (orderData.getRealPayWay() == EnumPayWay.ALIPAY) {
                payCode[0] = EnumPayWay.ALIPAY;
                AlipayLayout.setVisibility(View.VISIBLE);
                alipaySelect.setImageResource(R.mipmap.tick_select);
                wechatpaySelect.setImageResource(R.mipmap.tick_default);
            } else if (orderData.getRealPayWay() == EnumPayWay.WEIXIN) {
                payCode[0] = EnumPayWay.WEIXIN;
                WechatpayLayout.setVisibility(View.VISIBLE);
                alipaySelect.setImageResource(R.mipmap.tick_default);
                wechatpaySelect.setImageResource(R.mipmap.tick_select);
            }
            AlipayLayout.setOnClickListener((v) -> {
                payCode[0] = EnumPayWay.ALIPAY;
                alipaySelect.setImageResource(R.mipmap.tick_select);
                wechatpaySelect.setImageResource(R.mipmap.tick_default);
            });
            WechatpayLayout.setOnClickListener((v) -> {
                payCode[0] = EnumPayWay.WEIXIN;
                alipaySelect.setImageResource(R.mipmap.tick_default);
                wechatpaySelect.setImageResource(R.mipmap.tick_select);
            });
            payGo.setOnClickListener((v) -> {
                // Reads the current choice when pay is pressed; a DEFAULT value stops here with a
                // toast and nothing is submitted.
                selPayType = payCode[0].getValue();
                if (selPayType == EnumPayWay.DEFAULT.getValue()) {
                    BaseUtil.showToast(ClassVipActivity.this, ClassVipActivity.this, "请选择支付方式");
                    return;
                }

                // A non-member places a goods order: coupon when there is no account and a nonzero
                // quantity, otherwise recharge. A member goes to the pack result screen with the
                // pack and order ids.
                if (isNomal) {
                    if (BaseUtil.isEmpty(accountNum) && sleNum != 0) {
                        // 优惠券订单
                        submitCouponOrder();
                    } else {

                        // 充值订单
                        submitChargeOrder();
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("pageString", "ClassVip");
                    bundle.putInt("payType", selPayType);
                    bundle.putLong("packId", orderData.getPackId());
                    bundle.putLong("packOrderId", packOrderId);
                    readyGo(PayPackResutActivity.class, bundle);
                    dialog.dismiss();
                }
            });

            dialog.show();
            // The close listener is attached after show; closing dismisses the dialog without
            // submitting anything.
            dialog.findViewById(R.id.close_btn).setOnClickListener((v) -> {
                dialog.dismiss();
            });
        } catch (Exception e) {
            BaseUtil.loge("异常了-->" + e.toString());
        }
    }

    /**
     * 优惠券下单
     */
    private void submitCouponOrder() {
        // Creates a coupon goods order for sleNum items with no account and posts the result with
        // what=2; on success goodsOrderId comes from the response's data number.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 2;
                Bundle b = new Bundle();
                try {
                    ResultResp resp = OrderService.createGoodsOrder(goodsId, specId, sleNum, null);
                    if (resp.getStatus() == EnumResultStatus.SUCCESS) {
                        goodsOrderId = resp.getDataNumber();
                    }
                    b.putInt("code", resp.getStatus().getValue());
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    b.putInt("code", EnumResultStatus.FAIL.getValue());
                    b.putString("msg", "下单失败，请稍后重试");
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 充值订单
     */
    private void submitChargeOrder() {
        // Creates a recharge goods order with a fixed quantity of 1 for accountNum and posts the
        // result with what=3, sharing the handler path with coupon orders.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 3;
                Bundle b = new Bundle();
                try {
                    ResultResp resp = OrderService.createGoodsOrder(goodsId, specId, 1, accountNum);
                    if (resp.getStatus() == EnumResultStatus.SUCCESS) {
                        goodsOrderId = resp.getDataNumber();
                    }
                    b.putInt("code", resp.getStatus().getValue());
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    b.putInt("code", EnumResultStatus.FAIL.getValue());
                    b.putString("msg", "下单失败，请稍后重试");
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }
}
