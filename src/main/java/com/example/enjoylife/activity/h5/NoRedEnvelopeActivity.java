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
import android.widget.LinearLayout;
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
import com.example.enjoylife.util.GsonUtil;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 尊享会员页面
 */
public class NoRedEnvelopeActivity extends BaseActivity {

    /**
     * Payment sheet rebuilt on every goPayOnClick call. Its lambdas dismiss whichever instance the
     * field holds when they run.
     */
    private Dialog dialog;
    private WebView mainWeb;
    private TextView tv_title;
    /**
     * 点击立即开通的时候产生的返回的订单id
     */
    private long packOrderId = 0;

    /**
     * Empty until a successful getOrder replaces it; a failed query leaves the previous value
     * untouched.
     */
    private PackOrderInfoResp orderData = new PackOrderInfoResp();

    /**
     * 此页面
     */
    public static Activity mActivity;

    @Override
    protected String setActivityName() {
        return "尊享会员页面";
    }


    @Override
    protected int initLayout() {
        return R.layout.activity_no_red_envelope;
    }

    @Override
    protected void initView() {
        // The static field always points at the most recently created NoRedEnvelopeActivity.
        mActivity = this;
        mainWeb = (WebView) this.findViewById(R.id.webview);
        tv_title = this.findViewById(R.id.tv_title);
        // Back closes the activity directly; WebView history is not walked.
        this.findViewById(R.id.btn_back).setOnClickListener(view -> finish());
        // White status bar with dark icons switched on automatically, and the content is kept
        // below the bar.
        ImmersionBar.with(this)
                .statusBarColor("#FFFFFF")
                .autoStatusBarDarkModeEnable(true, 0.2f)
                .fitsSystemWindows(true).init();
    }

    @Override
    protected void initData() {
        // App, device and user identifiers; unlike the loan page, no packType is sent.
        Map<String, Object> params = new HashMap<>();
        params.put("appId", Constant.APPID);
        params.put("osType", EnumOsType.ANDROID);
        params.put("appVersion", Constant.APPVERSION);
        params.put("appIdent", Constant.APPIDENT);
        params.put("deviceId", Constant.infodata.getDevice_id());
        params.put("userId", Constant.userId.getUser_id());
        // Serialized once and appended as the data query parameter of the page URL.
        String dataStr = GsonUtil.getData(params);
        BaseUtil.log("dataStr-->" + dataStr);
        String url = "https://online.vendor.example/vipDistribution?data=" + dataStr;
        // The WebView must be configured and intercepting before loadUrl starts the first
        // navigation.
        initState();
        mainWeb.loadUrl(url);
        // Page titles replace the header text; an empty title leaves the current text in place.
        mainWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!BaseUtil.isEmpty(title)) {
                    tv_title.setText(title);
                }
            }
        });
    }

    //web页面设置
    private void initState() {
        mainWeb.canGoBack();
        mainWeb.canGoForward();
        // JavaScript and storage are on, the cache is bypassed so content is always fetched fresh,
        // file access is off, and the page is fitted to the screen width.
        WebSettings webSettings = mainWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        mainWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // js links are handled here, http and https stay in the WebView, and other schemes go to
        // the system.
        mainWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                BaseUtil.log("监听到了" + url);
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if (scheme.equals("js")) {
                    if (uri.getAuthority().equals("classPay")) {
                        for (String key : uri.getQueryParameterNames()) {
                            String value = uri.getQueryParameter(key);
                            BaseUtil.log("key:" + key + ",value:" + value);
                            // Other keys are only logged. A link without packOrderId keeps the id
                            // from an earlier link.
                            if ("packOrderId".equals(key)) {
                                packOrderId = Long.parseLong(value);
                            }
                        }
                        // No query is made while packOrderId is still zero.
                        if (packOrderId != 0) {
                            getOrder();
                        }
                    }
                    // Returning true keeps the WebView from loading the js link.
                    return true;
                }
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    // Returning false lets the WebView follow normal web links itself.
                    return false;
                }
                // Other schemes open through a VIEW intent. A failure is silently ignored, and
                // true is still returned.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            }
        });
    }


    /**
     * Bound to the main thread, because the field is initialised as the activity is constructed.
     * For what=1, a SUCCESS code opens the payment sheet; otherwise the status label is shown as a
     * toast.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int code = msg.getData().getInt("code");
            String resMsg = msg.getData().getString("msg");
            switch (msg.what) {
                case 1:
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        goPayOnClick();
                    } else {
                        BaseUtil.showToast(NoRedEnvelopeActivity.this, NoRedEnvelopeActivity.this, resMsg);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The query runs on its own thread, and every path ends with one what=1 message to mHandler.
     */
    private void getOrder() {
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                try {
                    PackOrderInfoResp result = OrderService.queryPackOrderInfo(packOrderId);
                    // orderData is replaced only on SUCCESS and before sendMessage, so the
                    // handler's goPayOnClick sees the fresh order.
                    if (result.getStatus() == EnumResultStatus.SUCCESS) {
                        orderData = result;
                    }
                    // The status value drives the handler's branch, and the label becomes the
                    // toast text.
                    bundle.putInt("code", result.getStatus().getValue());
                    bundle.putString("msg", result.getStatus().getLabel());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    // Exceptions, including a null result, become a FAIL code with a fixed
                    // message.
                    bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg", "获取订单信息失败");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }


    /**
     * 点击立即开通按钮 拉起支付弹框
     */
    private void goPayOnClick() {
        // A failure while building the sheet is logged, and no sheet is shown.
        try {
            dialog = new Dialog(this, R.style.DialogTheme);//创建dialog
            //获取布局文件转换成View
            View view = LayoutInflater.from(getApplication()).inflate(R.layout.activity_pay, null);
            dialog.setContentView(view);//将布局文件设置给dialog
            dialog.setCancelable(false);//用户不能点击后退键关闭Dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            builder.setCancelable(false);
            //获取Dialog所在的窗体
            Window dialogWindow = dialog.getWindow();
            //设置Dialog从窗体底部弹出
            dialogWindow.setGravity(Gravity.BOTTOM);
            // Full width and content height at the bottom of the window.
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView privilege_value = dialog.findViewById(R.id.privilege_value);
            TextView price_value = dialog.findViewById(R.id.price_value);
            TextView relief_value = dialog.findViewById(R.id.relief_value);
            TextView special_value = dialog.findViewById(R.id.special_value);
            ConstraintLayout open_vip = dialog.findViewById(R.id.open_vip);
            privilege_value.setText(orderData.getPackName());
            // The list price is originalPrice times count, and the relief is that product minus
            // realCost. For example, originalPrice 80 and count 2 give 160; with realCost 120 the
            // relief is changeF2Y(40, false).
            String specialMoney = BaseUtil.changeF2Y(orderData.getRealCost(), true);
            String orignMoney = BaseUtil.changeF2Y((orderData.getOriginalPrice() * orderData.getCount()), true);
            String money = BaseUtil.changeF2Y(((orderData.getOriginalPrice() * orderData.getCount()) - orderData.getRealCost()), false);
            // open_vip never appears in this sheet.
            open_vip.setVisibility(View.GONE);
            price_value.setText("￥" + orignMoney);
            relief_value.setText("￥" + money);
            special_value.setText("￥" + specialMoney);
            //获取弹框内已存在的布局
            ConstraintLayout ll_alipay = dialog.findViewById(R.id.alipay_layout);
            ConstraintLayout ll_wechatpay = dialog.findViewById(R.id.wechatpay_layout);
            ImageView wechatpay_select = dialog.findViewById(R.id.wechatpay_select);
            ImageView alipay_select = dialog.findViewById(R.id.alipay_select);
            TextView pay_go = dialog.findViewById(R.id.pay_go);
            //默认选中支付宝支付选项
            EnumPayWay[] payType = {EnumPayWay.ALIPAY};

            // DEFAULT shows both options with no tick set here. ALIPAY or WEIXIN shows only that
            // option and ticks it. payType begins as ALIPAY, so under DEFAULT that value is sent
            // unless the user taps another option.
            if (orderData.getRealPayWay() == EnumPayWay.DEFAULT) {
                ll_alipay.setVisibility(View.VISIBLE);
                ll_wechatpay.setVisibility(View.VISIBLE);
            } else if (orderData.getRealPayWay() == EnumPayWay.ALIPAY) {
                ll_alipay.setVisibility(View.VISIBLE);
                payType[0] = EnumPayWay.ALIPAY;
                alipay_select.setImageResource(R.mipmap.tick_select);
                wechatpay_select.setImageResource(R.mipmap.tick_default);
            } else if (orderData.getRealPayWay() == EnumPayWay.WEIXIN) {
                payType[0] = EnumPayWay.WEIXIN;
                ll_wechatpay.setVisibility(View.VISIBLE);
                alipay_select.setImageResource(R.mipmap.tick_default);
                wechatpay_select.setImageResource(R.mipmap.tick_select);
            }
            //点击图片或者文字时 选中对应选项的图片 将其相反图片设为未选中
            ll_alipay.setOnClickListener(v -> {
                // A tap stores the pay way in payType[0] and moves the tick to the tapped option.
                payType[0] = EnumPayWay.ALIPAY;
                alipay_select.setImageResource(R.mipmap.tick_select);
                wechatpay_select.setImageResource(R.mipmap.tick_default);
            });
            ll_wechatpay.setOnClickListener(v -> {
                payType[0] = EnumPayWay.WEIXIN;
                alipay_select.setImageResource(R.mipmap.tick_default);
                wechatpay_select.setImageResource(R.mipmap.tick_select);
            });
            pay_go.setOnClickListener(v -> {
                if (payType[0].getValue() == EnumPayWay.DEFAULT.getValue()) {
                    BaseUtil.showToast(this, this, "请选择支付方式");
                } else {
                    // Passes the origin tag NoRedEnvelope, the pay way's int value and the pack
                    // and order ids to PayPackResutActivity.
                    Bundle bundle = new Bundle();
                    bundle.putString("pageString", "NoRedEnvelope");
                    bundle.putInt("payType", payType[0].getValue());
                    bundle.putLong("packId", orderData.getPackId());
                    bundle.putLong("packOrderId", packOrderId);
                    readyGo(PayPackResutActivity.class, bundle);
                    // The sheet closes once navigation has been requested.
                    dialog.dismiss();
                }
            });
            dialog.show();
            // Set after show(). Closing only dismisses the sheet, so packOrderId and orderData
            // survive for the next attempt.
            dialog.findViewById(R.id.close_btn).setOnClickListener(v -> dialog.dismiss());
        } catch (Exception e) {
            BaseUtil.loge("异常了-->" + e.toString());
        }
    }
}
