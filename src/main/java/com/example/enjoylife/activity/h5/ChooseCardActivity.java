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
import android.view.KeyEvent;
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
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumOsType;
import com.example.enjoylife.bean.enums.EnumPayWay;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.PackOrderInfoResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.Escape;
import com.example.enjoylife.util.GsonUtil;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 选择卡面的H5页面
 */
public class ChooseCardActivity extends BaseActivity {
    private WebView mainWeb;
    private Dialog dialog;
    /**
     * Zero means no order id has been captured yet. The value is only overwritten when a later
     * classPay URL carries a packOrderId key, so otherwise the previous id is used again.
     */
    private long packOrderId = 0;
    /**
     * Starts as an empty response and is replaced only when a query returns SUCCESS, so the dialog
     * always reads the last successful order.
     */
    private PackOrderInfoResp orderData = new PackOrderInfoResp();
    private TextView tv_title;
    private String source;
    /**
     * Static handle to the most recent instance, assigned in initView.
     */
    public static Activity mActivity;

    @Override
    protected String setActivityName() {
        return "选择卡面";
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_choose_card;
    }

    @Override
    protected void initView() {
        mActivity=ChooseCardActivity.this;
        mainWeb = findViewById(R.id.webview);
        tv_title = findViewById(R.id.tv_title);
        ImmersionBar.with(this)
                .statusBarColor("#FFFFFF")
                .autoStatusBarDarkModeEnable(true, 0.2f)
                .fitsSystemWindows(true)
                .init();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        // The extra defaults to an empty string, is passed through Escape.escape, and becomes the
        // "source" entry of the page parameters in initData.
        source = Escape.escape(getIntent().getExtras().getString("source",""));
    }

    @Override
    protected void initData() {
        // These parameters are turned into one string by GsonUtil.getData and appended as the
        // "data" query parameter of the page URL.
        Map<String, Object> params = new HashMap<>();
        params.put("appId", Constant.APPID);
        params.put("osType", EnumOsType.ANDROID);
        params.put("appVersion", Constant.APPVERSION);
        params.put("appIdent", Constant.APPIDENT);
        params.put("deviceId", Constant.infodata.getDevice_id());
        params.put("userId", Constant.userId.getUser_id());
        params.put("source", source);
        String dataStr = GsonUtil.getData(params);
        BaseUtil.log("dataStr-->"+dataStr);
        String url = "https://web.host.example/chooseCard?data=" + dataStr;
        // The settings and the WebViewClient are installed before loadUrl, so the very first
        // navigation is already intercepted.
        initState();
        mainWeb.loadUrl(url);
        mainWeb.setWebChromeClient(new WebChromeClient() {

            // Copies the page title into the native title bar. Empty titles are ignored, so the
            // previous text stays.
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!BaseUtil.isEmpty(title)){
                    tv_title.setText(title);
                }

            }
        });
    }

    private void initState() {
        mainWeb.canGoBack();
        mainWeb.canGoForward();
        WebSettings webSettings = mainWeb.getSettings();

        // JavaScript and DOM storage are needed by the H5 page, which requests payment by
        // navigating to a js: URL.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        // 支持viewport
        webSettings.setUseWideViewPort(true);
        // 自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        mainWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                BaseUtil.log("监听到了"+url);
                Uri uri = Uri.parse(url);
                if (uri.getScheme().equals("js")) {
                    if (uri.getAuthority().equals("classPay")) {
                        Set<String> query = uri.getQueryParameterNames();
                        Iterator<String> it = query.iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            String value = uri.getQueryParameter(key);
                            BaseUtil.log("key:"+key+",value:"+value);
                            // Only the packOrderId key is used; other query keys are just logged.
                            if ("packOrderId".equals(key)) {
                                packOrderId = Long.parseLong(value);
                            }
                        }
                        if (packOrderId != 0) {
                            getOrder();
                        }
                    }
                    return true;
                }
                if (!(url.startsWith("http:") || url.startsWith("https:"))) {// 非http/https协议的url交给系统处理
                    try {
                        Intent intent  = new Intent(  Intent.ACTION_VIEW , Uri.parse( url ));
                        startActivity(  intent);
                    }
                    catch (Exception ex) {
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Queries the order off the main thread and always posts exactly one message with what=1. On
     * SUCCESS the response is stored in the field before the message is sent, so the handler sees
     * the new data. Any other status is reported with its label. An exception is reported as FAIL
     * with a fixed message.
     */
    private void getOrder() {
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                try {
                    PackOrderInfoResp orderData = OrderService.queryPackOrderInfo(packOrderId);
                    if (orderData.getStatus() == EnumResultStatus.SUCCESS) {
                        ChooseCardActivity.this.orderData = orderData;
                    }
                    bundle.putInt("code", orderData.getStatus().getValue());
                    bundle.putString("msg", orderData.getStatus().getLabel());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg",  "获取订单信息失败" );
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Builds a bottom-anchored, non-cancelable dialog from orderData. If anything throws while it
     * is being built, the error is only logged and the dialog is not shown.
     */
    private void goPayOnClick() {
        try {
            dialog = new Dialog(this, R.style.DialogTheme);
            View view = LayoutInflater.from(getApplication()).inflate(R.layout.activity_pay, null);
            dialog.setContentView(view);//这里的view为弹框中的布局
            dialog.setCancelable(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            builder.setCancelable(false);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//弹框在底部显示

            TextView privilege_value = dialog.findViewById(R.id.privilege_value);
            TextView price_value = dialog.findViewById(R.id.price_value);
            TextView relief_value = dialog.findViewById(R.id.relief_value);
            TextView special_value = dialog.findViewById(R.id.special_value);
            ConstraintLayout vip = dialog.findViewById(R.id.open_vip);

            // Package price is originalPrice × count, relief is that total minus realCost, and the
            // special price is realCost. For example, original 1000, count 2 and realCost 1500
            // give 2000, 500 and 1500 before BaseUtil.changeF2Y formats them.
            privilege_value.setText(orderData.getPackName());
            String priceStr = BaseUtil.changeF2Y(orderData.getRealCost(), true);
            String packPriceStr = BaseUtil.changeF2Y(orderData.getOriginalPrice() * orderData.getCount(), true);
            String reliefStr = BaseUtil.changeF2Y(orderData.getOriginalPrice() * orderData.getCount() - orderData.getRealCost(), false);
            price_value.setText("￥" + packPriceStr);
            relief_value.setText("￥" + reliefStr);
            special_value.setText("￥" + priceStr);
            vip.setVisibility(View.GONE);
            ConstraintLayout alipay_layout = dialog.findViewById(R.id.alipay_layout);
            ConstraintLayout wechatpay_layout = dialog.findViewById(R.id.wechatpay_layout);
            ImageView wechatpay_select = dialog.findViewById(R.id.wechatpay_select);
            ImageView alipay_select = dialog.findViewById(R.id.alipay_select);
            TextView pay_go = dialog.findViewById(R.id.pay_go);

            // A mutable holder lets the click lambdas change the selected pay way, because a local
            // variable they capture must stay effectively final.
            class PayType {
                EnumPayWay type = EnumPayWay.ALIPAY;
            }
            PayType payType = new PayType();
            payType.type = EnumPayWay.ALIPAY;

            // DEFAULT shows both pay options and leaves ALIPAY preselected without setting the
            // tick icons. A fixed pay way makes only its own row visible here and ticks it.
            if (orderData.getRealPayWay() == EnumPayWay.DEFAULT) {
                alipay_layout.setVisibility(View.VISIBLE);
                wechatpay_layout.setVisibility(View.VISIBLE);
            } else {
                if (orderData.getRealPayWay() == EnumPayWay.ALIPAY) {
                    alipay_layout.setVisibility(View.VISIBLE);
                    payType.type = EnumPayWay.ALIPAY;
                    alipay_select.setImageResource(R.mipmap.tick_select);
                    wechatpay_select.setImageResource(R.mipmap.tick_default);
                } else if (orderData.getRealPayWay() == EnumPayWay.WEIXIN) {
                    payType.type = EnumPayWay.WEIXIN;
                    wechatpay_layout.setVisibility(View.VISIBLE);
                    alipay_select.setImageResource(R.mipmap.tick_default);
                    wechatpay_select.setImageResource(R.mipmap.tick_select);
                }
            }


            alipay_layout.setOnClickListener((View v) -> {
                payType.type = EnumPayWay.ALIPAY;
                alipay_select.setImageResource(R.mipmap.tick_select);
                wechatpay_select.setImageResource(R.mipmap.tick_default);
            });
            wechatpay_layout.setOnClickListener((View v) -> {
                payType.type = EnumPayWay.WEIXIN;
                alipay_select.setImageResource(R.mipmap.tick_default);
                wechatpay_select.setImageResource(R.mipmap.tick_select);
            });

            pay_go.setOnClickListener((View v) -> {
                if (payType.type.getValue() == EnumPayWay.DEFAULT.getValue()) {
                    BaseUtil.showToast(this, this, "请选择支付方式");
                } else {
                    // PayPackResutActivity receives the origin page tag, the pay way value and
                    // both ids. The dialog is dismissed only after navigation starts.
                    Bundle bundle = new Bundle();
                    bundle.putString("pageString", "ChooseCard");
                    bundle.putInt("payType", payType.type.getValue());
                    bundle.putLong("packId", orderData.getPackId());
                    bundle.putLong("packOrderId", packOrderId);
                    readyGo(PayPackResutActivity.class, bundle);
                    dialog.dismiss();
                }
            });
            dialog.show();
            // The close button listener is attached after show(), using the dialog's inflated
            // content.
            dialog.findViewById(R.id.close_btn).setOnClickListener((View v) -> {
                dialog.dismiss();
            });
        } catch (Exception e) {
            BaseUtil.loge("异常了-->" + e.toString());
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it handles messages
     * on that thread's looper and can touch views. Only what=1 is handled: SUCCESS opens the pay
     * dialog, and any other code shows the message as a toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            int code = message.getData().getInt("code");
            String msg = message.getData().getString("msg");
            if (1 == message.what) {
                if (code == EnumResultStatus.SUCCESS.getValue()) {
                    goPayOnClick();
                } else {
                    BaseUtil.showToast(ChooseCardActivity.this,ChooseCardActivity.this, msg);
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks back through the WebView history and only falls through to the default
        // behaviour, leaving the screen, when there is no page to return to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mainWeb.canGoBack()) {
            mainWeb.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
