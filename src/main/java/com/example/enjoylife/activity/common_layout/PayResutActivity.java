/*
 * Shows the outcome of a goods order after checkout and lets the user pay again or open related
 * pages. initView reads the order ids and pay way from the intent extras and, when all three are
 * non-zero, starts that payment at once. initData then fetches the order on a worker thread; the
 * result reaches mHandler as message what 1 and is drawn by initOrder. An Alipay payment reports
 * back through aliPayHandler, and a WeChat payment reports back through an EventBus event of type
 * WXPAY; both refetch the order so the page shows the new status. For unpaid orders a one-second
 * countdown to the expiry time runs on timeHandler, and it is stopped when a payment starts and in
 * onStop.
 */
package com.example.enjoylife.activity.common_layout;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.example.enjoylife.ApiClient.OrderService;
import com.example.enjoylife.ApiClient.PaymentService;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.activity.h5.ClassVipActivity;
import com.example.enjoylife.activity.home_layout.ChargeDetailsActivity;
import com.example.enjoylife.activity.home_layout.CouponDetailsActivity;
import com.example.enjoylife.activity.me.OrderDetailsChargeActivity;
import com.example.enjoylife.activity.me.OrderDetailsCouponActivity;
import com.example.enjoylife.base.ActivityTool;
import com.example.enjoylife.bean.EventBusBean;
import com.example.enjoylife.bean.enums.EnumEventType;
import com.example.enjoylife.bean.enums.EnumGoodsType;
import com.example.enjoylife.bean.enums.EnumOrderStatus;
import com.example.enjoylife.bean.enums.EnumPayWay;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.AliPayResult;
import com.example.enjoylife.bean.result.GoodsOrderInfoResp;
import com.example.enjoylife.bean.result.ResultResp;
import com.example.enjoylife.bean.result.UnifiedorderResp;
import com.example.enjoylife.util.BaseUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PayResutActivity extends BaseActivity {


    private TextView title, pay_desc, query_btn, renew_buy;
    private ImageView pay_icon;

    /*  前一个界面传过来的参数 */
    private String pageString;
    /**
     * goodsId is only used to reopen the goods page when buying again, while goodsOrderId is the
     * key for every order query and payment request.
     */
    private long goodsId, goodsOrderId;
    /**
     * Compared with EnumPayWay values; the default 0 matches no branch, so no payment starts when
     * the page opens.
     */
    private int payType;


    /**
     * Starts as an empty object and is replaced only by a successful query. The worker thread in
     * getOrderData writes it, and initOrder reads it on the main thread after mHandler receives
     * the message.
     */
    private GoodsOrderInfoResp orderData = new GoodsOrderInfoResp();  // 订单信息

    /**
     * Shared by initOrder, which sets it from the expiry time, and the runnable, which lowers it
     * by one per tick.
     */
    private long seconds = 0;         // 剩余秒数

    private Handler timeHandler = new Handler();
    /**
     * Each run shows the remaining time, lowers seconds and posts itself again 1000 ms later, so
     * one chain ticks once a second. When seconds is 0 or less it shows the expired texts and does
     * not repost, which ends the chain. For example, seconds = 3725 gives h = 1, m = 2, s = 5,
     * shown as 01：02：05.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (seconds > 0) {
                long h = seconds / 60 / 60 % 60;
                long m = seconds / 60 % 60;
                long s = seconds % 60;

                // The parts are computed before the decrement, so each tick shows the value it
                // started with.
                seconds--;
                DecimalFormat decimalFormat = new DecimalFormat("00");
                pay_desc.setText("订单倒计时：" + decimalFormat.format(h) + "：" + decimalFormat.format(m) + "：" + decimalFormat.format(s));
                // 循环
                timeHandler.postDelayed(this, 1000);
            } else {
                pay_desc.setText("订单已过期");
                title.setText("订单过期");
            }

        }
    };

    @Override
    protected int initLayout() {
        return R.layout.activity_pay_resut;
    }

    @Override
    protected void initView() {

        Bundle bundle = getIntent().getExtras();
        // A missing extra yields "" or 0, and a 0 id or pay way skips the automatic payment below.
        pageString = bundle.getString("pageString", "");
        goodsId = bundle.getLong("goodsId", 0);
        goodsOrderId = bundle.getLong("goodsOrderId", 0);
        payType = bundle.getInt("payType", 0);

        // A page opened without all three values only displays the fetched order and starts no
        // payment.
        if (goodsId != 0 && goodsOrderId != 0 && payType != 0) {

            if (payType == EnumPayWay.ALIPAY.getValue()) {  // 支付宝下单
                orderAliPay();
            } else if (payType == EnumPayWay.WEIXIN.getValue()) {   // 微信下单
                orderWechatPay();
            }
        }

        findViewById(R.id.back_btn).setOnClickListener(v -> finish());

        title = findViewById(R.id.title);
        pay_icon = findViewById(R.id.pay_icon);
        pay_desc = findViewById(R.id.pay_desc);
        query_btn = findViewById(R.id.query_btn);
        renew_buy = findViewById(R.id.renew_buy);

    }

    @Override
    protected void initData() {
        // The fetch runs in the background, and the views are filled later when mHandler calls
        // initOrder.
        getOrderData();
    }


    // --------------------------------- 获取订单数据 ---------------------------------

    private void getOrderData() {
        // Each call starts a new thread that makes the blocking order query and always posts one
        // message with what 1. The message carries the response status code and label, or FAIL
        // with a fixed text if the call throws. A failed refresh leaves the previous orderData in
        // place.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                try {
                    GoodsOrderInfoResp infoResp = OrderService.queryGoodsOrderInfo(goodsOrderId);
                    if (infoResp.getStatus() == EnumResultStatus.SUCCESS) {
                        orderData = infoResp;
                    }
                    // 返回结果
                    bundle.putInt("code", infoResp.getStatus().getValue());
                    bundle.putString("msg", infoResp.getStatus().getLabel());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);

                } catch (Exception e) {
                    bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg", "获取订单信息失败");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Maps the order status to the title, icon, description, button texts and button actions. It
     * touches views, so it runs on the main thread through mHandler. Any exception is only logged,
     * which can leave the views partly updated.
     */
    private void initOrder() {

        try {
            String titleString = "支付结果";
            String descString;
            String renewBuyString = "重新购买";
            String queryString = "查看订单";
            int resId = R.mipmap.wait_pay;

            // Shared by the listeners of the chosen branch. A key is put only when its button is
            // clicked, so the bundle can hold both goodsOrderId and goodsId after both buttons are
            // used.
            Bundle goOrderDetails = new Bundle(); // 用来跳转的Bundle

            // Any status without a case keeps the default title, the wait_pay icon and both
            // default button texts, shows an empty description and sets no click actions.
            switch (orderData.getOrderStatus()) {
                case UNPAID:
                    descString = "";
                    renewBuyString = "继续支付";
                    queryString = "我已支付";

                    titleString = "待支付";
                    resId = R.mipmap.wait_pay;

                    pay_desc.setTextColor(Color.parseColor("#ff222222"));
                    pay_desc.setTextSize(16);
                    // 计算倒计时
                    long expireDate = orderData.getExpireDate().getTime();
                    long currentDate = (new Date()).getTime();
                    // The millisecond difference is divided by 1000 with truncation. For example,
                    // an expiry 90,500 ms ahead gives 90 seconds, shown as 00：01：30. A past expiry
                    // gives zero or a negative number.
                    seconds = (expireDate - currentDate) / 1000;  // 剩余秒数

                    long h = seconds / 60 / 60 % 60;
                    long m = seconds / 60 % 60;
                    long s = seconds % 60;
                    DecimalFormat decimalFormat = new DecimalFormat("00");
                    pay_desc.setText("订单倒计时：" + decimalFormat.format(h) + "：" + decimalFormat.format(m) + "：" + decimalFormat.format(s));

                    // Removing the pending tick first keeps a refresh from starting a second
                    // chain, which would make the countdown drop two seconds per second.
                    timeHandler.removeCallbacks(runnable);
                    if (seconds <= 0) titleString = "订单过期"; // an already expired order keeps the title its first tick gives
                    // Called directly so the first tick or the expired text appears at once; the
                    // tick also schedules the next one.
                    runnable.run();
                    descString = pay_desc.getText().toString(); // the countdown or the expired text stays when the texts are set below

                    // 我已支付
                    query_btn.setOnClickListener(v -> {
                        goOrderDetails.putLong("goodsOrderId", goodsOrderId);
                        // Only recharge and card goods have a detail page, so a click on any other
                        // goods type does nothing.
                        if (orderData.getGoodsType() == EnumGoodsType.RECHARGE) {      // 跳转充值订单详情
                            readyGoThenKill(OrderDetailsChargeActivity.class, goOrderDetails);
                        } else if (orderData.getGoodsType() == EnumGoodsType.CARD) {   // 跳转充值卡订单详情
                            readyGoThenKill(OrderDetailsCouponActivity.class, goOrderDetails);

                        }
                    });
                    // 继续支付
                    renew_buy.setOnClickListener(v -> {
                        // Pays again with the pay way stored on the order rather than with the
                        // payType extra.
                        if (orderData.getRealPayWay() == EnumPayWay.ALIPAY) {      // 支付宝支付
                            orderAliPay();
                        } else if (orderData.getRealPayWay() == EnumPayWay.WEIXIN) {  // 微信支付
                            orderWechatPay();
                        }
                    });
                    break;

                case PAID: // 一个状态
                case COMPLETE:

                    // Here renew_buy opens the goods page again with goodsId, while query_btn
                    // opens the order details as in the unpaid case.
                    titleString = "支付成功";
                    resId = R.mipmap.pay_ok;
                    descString = "具体订单内容及状态请点击查看订单";
                    renewBuyString = "再来一单";
                    queryString = "查看订单";


                    query_btn.setOnClickListener(v -> {
                        goOrderDetails.putLong("goodsOrderId", goodsOrderId);
                        if (orderData.getGoodsType() == EnumGoodsType.RECHARGE) {      // 跳转充值订单详情
                            readyGoThenKill(OrderDetailsChargeActivity.class, goOrderDetails);
                        } else if (orderData.getGoodsType() == EnumGoodsType.CARD) {   // 跳转充值卡订单详情
                            readyGoThenKill(OrderDetailsCouponActivity.class, goOrderDetails);
                        }
                    });
                    // 再来一份
                    renew_buy.setOnClickListener(v -> {
                        goOrderDetails.putLong("goodsId", goodsId);
                        if (orderData.getGoodsType() == EnumGoodsType.RECHARGE) {      // 跳转充值详情
                            readyGoThenKill(ChargeDetailsActivity.class, goOrderDetails);
                        } else if (orderData.getGoodsType() == EnumGoodsType.CARD) {   // 跳转充值卡详情
                            readyGoThenKill(CouponDetailsActivity.class, goOrderDetails);
                        }
                    });
                    break;

                case CANCEL:
                case REFUND:

                    // The button texts keep their defaults, 重新购买 and 查看订单, set before the switch.
                    titleString = "支付失败";
                    resId = R.mipmap.wait_pay;
                    descString = "具体订单内容及状态请点击查看订单";
                    query_btn.setOnClickListener(v -> {
                        goOrderDetails.putLong("goodsOrderId", goodsOrderId);
                        if (orderData.getGoodsType() == EnumGoodsType.RECHARGE) {      // 跳转充值订单详情
                            readyGoThenKill(OrderDetailsChargeActivity.class, goOrderDetails);
                        } else if (orderData.getGoodsType() == EnumGoodsType.CARD) {   // 跳转充值卡订单详情
                            readyGoThenKill(OrderDetailsCouponActivity.class, goOrderDetails);
                        }
                    });
                    // 再来一份
                    renew_buy.setOnClickListener(v -> {
                        goOrderDetails.putLong("goodsId", goodsId);
                        if (orderData.getGoodsType() == EnumGoodsType.RECHARGE) {      // 跳转充值详情
                            readyGoThenKill(ChargeDetailsActivity.class, goOrderDetails);
                        } else if (orderData.getGoodsType() == EnumGoodsType.CARD) {   // 跳转充值卡详情
                            readyGoThenKill(CouponDetailsActivity.class, goOrderDetails);
                        }
                    });
                    break;

                default:
                    descString = "";
                    break;
            }

            // 设置数据
            title.setText(titleString);
            pay_icon.setImageResource(resId);
            pay_desc.setText(descString);
            query_btn.setText(queryString);
            renew_buy.setText(renewBuyString);


        } catch (Exception e) {
            BaseUtil.loge("异常了-->" + e.toString());
        }

    }

    /**
     * 支付宝支付
     */
    private void orderAliPay() {
        // Runs on a worker thread because both the server request and payV2 block. payV2 returns
        // only when the Alipay flow ends, and its result map is then posted as what 1. On a failed
        // server response or an exception, what stays 2, which aliPayHandler ignores, so the order
        // is not refetched.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 2;

                try {
                    // 获取订单字串
                    ResultResp resultResp = PaymentService.goodsOrderAliPay(goodsOrderId);
                    if (resultResp.getStatus() == EnumResultStatus.SUCCESS) {
                        // 支付宝回调结果会从 Handler 回调返回
                        timeHandler.removeCallbacks(runnable);

                        PayTask alipay = new PayTask(PayResutActivity.this);// 构造PayTask 对象
                        Map<String, String> result = alipay.payV2(resultResp.getDataMsg(), true);// 调用支付接口，获取支付结果
                        // what is set to 1 only once payV2 has returned a result, which tells the
                        // handler a result map is present.
                        msg.what = 1;
                        msg.obj = result;

                    } else {
                        BaseUtil.showToast(PayResutActivity.this, PayResutActivity.this, "支付下单失败");
                    }
                    aliPayHandler.sendMessage(msg);


                } catch (Exception e) {
                    aliPayHandler.sendMessage(msg);
                }
            }
        }.start();

    }


    /**
     * 微信支付
     */
    private void orderWechatPay() {

        // Builds and sends a WeChat pay request from the signed fields that the server's unified
        // order returns. The request does not deliver the payment result here; that arrives later
        // as a WXPAY EventBus event. If the server call fails or anything throws, a toast is shown
        // and the countdown keeps running.
        new Thread() {
            @Override
            public void run() {

                try {
                    /************                微信支付          ************************/
                    IWXAPI api = WXAPIFactory.createWXAPI(PayResutActivity.this, "YOUR_WECHAT_APP_ID", false);
                    //                将APPID传入微信
                    api.registerApp("YOUR_WECHAT_APP_ID");
                    if (api != null) {
                        PayReq request = new PayReq();

                        UnifiedorderResp unifiedorderResp = PaymentService.goodsOrderWeixinPay(goodsOrderId);
                        if (unifiedorderResp.getStatus() == EnumResultStatus.SUCCESS) {
                            /*封装支付数据*/
                            request.appId = unifiedorderResp.getAppId();
                            request.partnerId = unifiedorderResp.getPartnerid();
                            request.prepayId = unifiedorderResp.getPrepayid();
                            request.packageValue = unifiedorderResp.getPackage();
                            request.nonceStr = unifiedorderResp.getNonceStr();
                            request.timeStamp = unifiedorderResp.getTimeStamp();
                            request.sign = unifiedorderResp.getPaySign();

                            // Tags the request with this page's order id, so an order id of 1024
                            // gives PayResult_1024.
                            request.extData = "PayResult_" + goodsOrderId;
                            api.sendReq(request);

                            // 关闭倒计时
                            timeHandler.removeCallbacks(runnable);
                        } else {
                            BaseUtil.showToast(PayResutActivity.this, PayResutActivity.this, "微信支付下单失败");
                        }
                    }
                } catch (Exception e) {
                    BaseUtil.showToast(PayResutActivity.this, PayResutActivity.this, "微信支付下单失败");
                }
            }
        }.start();


    }


    // 支付宝支付
    private Handler aliPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 1 carries the payV2 result map. After either toast the order is fetched
            // again, so the page reflects the status the server now reports.
            if (msg.what == 1) {
                @SuppressWarnings("unchecked")
                AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    BaseUtil.showToast(PayResutActivity.this, PayResutActivity.this, "支付成功");
                } else {
                    BaseUtil.showToast(PayResutActivity.this, PayResutActivity.this, "支付失败");
                }
                // 获取数据
                getOrderData();
            }
        }
    };
    // 获取订单
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // 获取Bundle
            Bundle bundle = msg.getData();
            // Both values come from getOrderData, which sets them on every path.
            int code = bundle.getInt("code");
            String resMsg = bundle.getString("msg");

            if (msg.what == 1) {
                if (code == EnumResultStatus.SUCCESS.getValue()) {
                    initOrder();
                    // When the order has left the unpaid state and the page was opened from
                    // ClassVip, that page is removed from the activity stack.
                    if (orderData.getOrderStatus() != EnumOrderStatus.UNPAID && "ClassVip".equals(pageString)) {
                        ActivityTool.popOneActivity(ClassVipActivity.mActivity);
                    }
                } else {
                    BaseUtil.showToast(PayResutActivity.this, PayResutActivity.this, resMsg);
                }
            }

        }
    };


    /**
     * Events of every other type are only logged; a WXPAY event refetches the order to show the
     * WeChat payment outcome.
     */
    @Subscribe
    public void onEventMainThread(EventBusBean event) {
        BaseUtil.log("EventBusBean----->" + event.toString());

        if (event.getType() == EnumEventType.WXPAY) {  // 微信支付结果回调
            getOrderData();
        }
    }

    /**
     * Registration lasts from onStart to onStop, so WeChat result events are only received while
     * the page is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        // 注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // 解绑EventBus
        EventBus.getDefault().unregister(this);

        // The countdown is not restarted in onStart; it resumes only when initOrder runs again for
        // an unpaid order.
        timeHandler.removeCallbacks(runnable);
    }

    @Override
    protected String setActivityName() {
        return "支付结果页";
    }
}
