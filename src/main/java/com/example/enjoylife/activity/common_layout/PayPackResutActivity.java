/*
 * Shows the result of paying for a pack order and lets the user pay again, view the order or go
 * home. initData fetches the order on a worker thread and posts the status to mHandler. mHandler
 * calls initOrder to set the texts, icon and button actions from the order status, and closes the
 * calling flow page once the order is no longer unpaid. Payment starts from the launch extras or
 * the retry button: Alipay reports back through aliPayHandler, WeChat through an EventBus WXPAY
 * event, and both end by fetching the order again. For unpaid orders the seconds field drives a
 * countdown runnable that reposts itself every second on timeHandler.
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
import com.example.enjoylife.HomeActivity;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.activity.discount_layout.Movable_DetailsActivity;
import com.example.enjoylife.activity.h5.ChooseCardActivity;
import com.example.enjoylife.activity.h5.ClassVipActivity;
import com.example.enjoylife.activity.h5.LoanVipActivity;
import com.example.enjoylife.activity.h5.NoRedEnvelopeActivity;
import com.example.enjoylife.activity.me.OrderDetailsMovableActivity;
import com.example.enjoylife.base.ActivityTool;
import com.example.enjoylife.bean.EventBusBean;
import com.example.enjoylife.bean.enums.EnumEventType;
import com.example.enjoylife.bean.enums.EnumOrderStatus;
import com.example.enjoylife.bean.enums.EnumPayWay;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.AliPayResult;
import com.example.enjoylife.bean.result.PackOrderInfoResp;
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

public class PayPackResutActivity extends BaseActivity {

    private TextView title;
    private ImageView pay_icon;
    private TextView pay_desc;
    private TextView query_btn;
    private TextView renew_buy;
    /**
     * Order id passed to every order query and payment call; it is 0 when the extra is absent, and
     * then initView starts no payment.
     */
    private long packOrderId;
    /**
     * Only used to reopen the pack details from a cancelled or refunded order.
     */
    private long packId;
    /**
     * mHandler compares this with four fixed page names to decide which flow page to close once
     * the order is no longer unpaid.
     */
    private String pageString;
    /**
     * Starts as an empty response so initOrder has an object before the first fetch; only a
     * successful query replaces it, so a failed fetch keeps the last good data.
     */
    private PackOrderInfoResp orderData = new PackOrderInfoResp();
    /**
     * Read only in initView to choose the channel for the automatic payment; 0 means none.
     */
    private int payType;
    /**
     * Seconds until the order expires, set by initOrder and counted down by runnable.
     */
    private long seconds = 0L;
    private Handler timeHandler = new Handler();
    /**
     * Each tick shows the time left as hh:mm:ss, decrements seconds and reposts itself after one
     * second, so one chain runs until seconds reaches zero or the callbacks are removed. Example:
     * seconds = 3725 gives hour 1, minutes 2, second 5, shown as 01：02：05, and seconds becomes
     * 3724. At zero it shows the expired texts and stops reposting.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (seconds > 0L) {
                long hour = ((seconds / 60) / 60) % 60;
                long minutes = (seconds / 60) % 60;
                long second = seconds % 60;
                seconds--;
                DecimalFormat df = new DecimalFormat("00");
                pay_desc.setText("订单倒计时：" + df.format(hour) + "：" + df.format(minutes) + "：" + df.format(second));
                //递归
                timeHandler.postDelayed(this, 1000);
            } else {
                pay_desc.setText("订单已过期");
                title.setText("订单过期");
            }

        }
    };

    /**
     * Starts payment at once only when pack id, order id and pay type are all nonzero; a pay type
     * that is neither Alipay nor WeChat starts nothing. The payment threads report only through
     * handlers, which cannot run before this method returns, so the views are found by then.
     */
    @Override
    protected void initView() {
        //获取从上一个页面传递过来的数据
        Bundle bundle = getIntent().getExtras();
        pageString = bundle.getString("pageString", "");
        packId = bundle.getLong("packId", 0L);
        packOrderId = bundle.getLong("packOrderId", 0L);
        payType = bundle.getInt("payType", 0);
        if (packId != 0L && packOrderId != 0L && payType != 0) {
            if (payType == EnumPayWay.ALIPAY.getValue()) {
                orderAliPay();
            } else if (payType == EnumPayWay.WEIXIN.getValue()) {
                orderWechatPay();
            }
        }
        //返回按钮
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        //标题
        title = (TextView) findViewById(R.id.title);
        //支付图标
        pay_icon = (ImageView) findViewById(R.id.pay_icon);
        //支付描述
        pay_desc = (TextView) findViewById(R.id.pay_desc);
        //查看订单按钮
        query_btn = (TextView) findViewById(R.id.query_btn);
        //重新购买按钮
        renew_buy = (TextView) findViewById(R.id.renew_buy);
    }

    @Override
    protected void initData() {
        getOrderData();
    }

    /**
     * 获取订单信息
     */
    private void getOrderData() {
        // The query runs off the main thread, and its result reaches mHandler as message 1 with
        // the status value under code and its label under msg.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                try {
                    PackOrderInfoResp result = OrderService.queryPackOrderInfo(packOrderId);
                    if (result.getStatus() == EnumResultStatus.SUCCESS) {
                        // Written on this worker thread and read by initOrder only after mHandler
                        // receives the message sent below.
                        orderData = result;
                    }
                    bundle.putInt("code", result.getStatus().getValue());
                    bundle.putString("msg", result.getStatus().getLabel());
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
     * 初始化订单界面
     */
    private void initOrder() {
        // Each case picks the icon, title, description and button texts, and the views are written
        // together at the end. A case replaces a button's click listener only if it sets one, so
        // the default case keeps any earlier listeners. The listeners share the one final bundle.
        // An exception stops the update at that point and is ignored.
        try {
            BaseUtil.log("初始化数据-->" + orderData.toString());
            int icon = R.mipmap.wait_pay;
            String titleString = "支付结果";
            String descString = "";
            final Bundle bundle = new Bundle();
            String renewBuyString = "重新购买";
            String queryString = "查看订单";
            switch (orderData.getOrderStatus()) {
                case UNPAID:
                    renewBuyString = "继续支付";
                    queryString = "我已支付";
                    icon = R.mipmap.wait_pay;
                    titleString = "待支付";
                    pay_desc.setTextColor(Color.parseColor("#ff222222"));
                    pay_desc.setTextSize(16);

                    // Whole seconds left, truncated; for example, an expiry 90,500 ms after now
                    // gives 90. A past expiry gives zero or a negative value.
                    seconds = ((orderData.getExpireDate().getTime() - (new Date().getTime())) / 1000);
                    long hour = ((seconds / 60) / 60) % 60;
                    long minutes = (seconds / 60) % 60;
                    long second = seconds % 60;
                    DecimalFormat df = new DecimalFormat("00");
                    pay_desc.setText("订单倒计时：" + df.format(hour) + "：" + df.format(minutes) + "：" + df.format(second));
                    //启动倒计时
                    timeHandler.removeCallbacks(runnable);
                    if (seconds <= 0L) titleString = "订单过期"; // an already expired order keeps the title its first tick gives
                    // The first tick runs synchronously here, so pay_desc already holds its text
                    // when it is read next. Removing the callbacks first keeps a refetch from
                    // starting a second one-second chain.
                    runnable.run();
                    descString = pay_desc.getText().toString(); // the countdown or the expired text stays when the texts are set below
                    //查看订单
                    query_btn.setOnClickListener(v -> {
                        bundle.putLong("packOrderId", packOrderId);
                        readyGoThenKill(OrderDetailsMovableActivity.class, bundle);
                    });
                    //重新购买
                    renew_buy.setOnClickListener(v -> {
                        // Retries with the channel the order records, not the launch pay type; any
                        // other channel does nothing.
                        if (orderData.getRealPayWay() == EnumPayWay.ALIPAY) {
                            orderAliPay();
                        } else if (orderData.getRealPayWay() == EnumPayWay.WEIXIN) {
                            orderWechatPay();
                        }

                    });

                    break;
                // Paid and complete orders share the success view, and the query button keeps its
                // default text.
                case PAID:
                case COMPLETE:
                    icon = R.mipmap.pay_ok;
                    titleString = "支付成功";
                    descString = "具体订单内容及状态请点击查看订单";
                    renewBuyString = "返回首页";
                    //查看订单
                    query_btn.setOnClickListener(v -> {
                        bundle.putLong("packOrderId", packOrderId);
                        readyGoThenKill(OrderDetailsMovableActivity.class, bundle);
                    });
                    //返回首页
                    renew_buy.setOnClickListener(v -> {
                        readyGoThenKill(HomeActivity.class);
                    });
                    break;
                // A failed order keeps the default retry text, and that button opens the pack
                // details for packId.
                case CANCEL:
                case REFUND:
                    icon = R.mipmap.wait_pay;
                    titleString = "支付失败";
                    descString = "具体订单内容及状态请点击查看订单";
                    //查看订单
                    query_btn.setOnClickListener(v -> {
                        bundle.putLong("packOrderId", packOrderId);
                        readyGoThenKill(OrderDetailsMovableActivity.class, bundle);
                    });
                    //重新购买
                    renew_buy.setOnClickListener(v -> {
                        bundle.putLong("packId", packId);
                        readyGoThenKill(Movable_DetailsActivity.class, bundle);
                    });

                    break;
                // Any other status only resets the icon, leaving the default title, an empty
                // description and the default button texts.
                default:
                    icon = R.mipmap.wait_pay;
                    break;
            }
            title.setText(titleString);
            pay_icon.setImageResource(icon);
            pay_desc.setText(descString);
            query_btn.setText(queryString);
            renew_buy.setText(renewBuyString);
        } catch (Exception e) {
        }


    }

    /**
     * 依据订单获取支付宝支付数据
     */
    private void orderAliPay() {
        // msg starts as 2, which aliPayHandler ignores. Only a successful order request followed
        // by a finished payV2 call switches it to 1 with the result map. A failed request shows a
        // toast, while an exception sends the ignored message with no toast.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 2;
                try {
                    //结果信息
                    ResultResp resultResp = PaymentService.packOrderAliPay(packOrderId);
                    if (resultResp.getStatus() == EnumResultStatus.SUCCESS) {
                        // The countdown stops before the payment flow opens and resumes only when
                        // a later fetch runs initOrder again.
                        timeHandler.removeCallbacks(runnable);
                        //支付宝支付
                        PayTask alipay = new PayTask(PayPackResutActivity.this);
                        //支付结果
                        Map<String, String> result = alipay.payV2(resultResp.getDataMsg(), true);
                        msg.what = 1;
                        msg.obj = result;
                    } else {
                        BaseUtil.showToast(PayPackResutActivity.this, PayPackResutActivity.this, "支付下单失败");
                    }

                    aliPayHandler.sendMessage(msg);
                } catch (Exception e) {
                    aliPayHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 依据订单获取微信支付数据
     */
    private void orderWechatPay() {
        // Asks the server for a WeChat unified order, copies its fields into a PayReq and hands it
        // to the WeChat API. The payment result does not come back here but later as a WXPAY
        // event. A failed request or an exception only shows a toast.
        new Thread() {
            @Override
            public void run() {
                try {
                    IWXAPI api = WXAPIFactory.createWXAPI(PayPackResutActivity.this, "YOUR_WECHAT_APP_ID", false);
                    api.registerApp("YOUR_WECHAT_APP_ID");
                    if (api != null) {
                        PayReq request = new PayReq();
                        UnifiedorderResp resp = PaymentService.packOrderWeixinPay(packOrderId);
                        if (resp.getStatus() == EnumResultStatus.SUCCESS) {
                            timeHandler.removeCallbacks(runnable);
                            request.appId =resp.getAppId();
                            request.partnerId = resp.getPartnerid();
                            request.prepayId = resp.getPrepayid();
                            request.packageValue = resp.getPackage();
                            request.nonceStr = resp.getNonceStr();
                            request.timeStamp = resp.getTimeStamp();
                            request.sign = resp.getPaySign();
                            api.sendReq(request);
                        } else {
                            BaseUtil.showToast(PayPackResutActivity.this, PayPackResutActivity.this, "微信支付下单失败");
                        }
                    }
                } catch (Exception e) {
                    BaseUtil.showToast(PayPackResutActivity.this, PayPackResutActivity.this, "微信支付下单失败");
                }
            }
        }.start();
    }


    /**
     * Refetches the order on a WXPAY event. Events reach it only while it is registered, between
     * onStart and onStop.
     */
    @Subscribe
    public void onEventMainThread(EventBusBean eventBusBean) {
        if (eventBusBean.getType() == EnumEventType.WXPAY) {
            //重新获取数据
            getOrderData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //加载时注册eventbus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() { //关闭时销毁eventbus
        super.onStop();
        // Matches the register in onStart; EventBus rejects registering the same subscriber twice,
        // so without this the next onStart would throw. onStart does not restart the countdown, so
        // it stays frozen until a new fetch runs initOrder.
        EventBus.getDefault().unregister(this);
        //移除倒计时
        timeHandler.removeCallbacks(runnable);
    }

    /**
     * Acts only on message 1 from orderAliPay. Status 9000 gives a success toast and any other
     * status a failure toast. Either way the order is fetched again, so the page shows the
     * server's status.
     */
    private Handler aliPayHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                @SuppressWarnings("unchecked")
                AliPayResult result = new AliPayResult((Map<String, String>) msg.obj);
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                String resultInfo = result.getResult();
                //返回码为9000，代表支付成功
                String resultStatus = result.getResultStatus();
                if (TextUtils.equals(resultStatus, "9000")) {
                    BaseUtil.showToast(PayPackResutActivity.this, PayPackResutActivity.this, "支付成功");
                } else {
                    BaseUtil.showToast(PayPackResutActivity.this, PayPackResutActivity.this, "支付失败");
                }
                //重新获取数据
                getOrderData();
            }
        }
    };


    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * fetch results are handled there. A success code renders the order; any other code shows its
     * msg as a toast.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int code = msg.getData().getInt("code");
            String result = msg.getData().getString("msg");
            if (msg.what == 1) {
                //成功
                if (code == EnumResultStatus.SUCCESS.getValue()) {
                    //初始化数据
                    initOrder();
                    //已支付,关闭流程界面
                    if (orderData.getOrderStatus() != EnumOrderStatus.UNPAID) {
                        // Each matching name closes that flow page through ActivityTool; a
                        // pageString that matches none of the four closes nothing.
                        if ("ClassVip".equals(pageString)) {
                            ActivityTool.popOneActivity(ClassVipActivity.mActivity);
                        }
                        if ("ChooseCard".equals(pageString)) {
                            ActivityTool.popOneActivity(ChooseCardActivity.mActivity);
                        }
                        if ("NoRedEnvelope".equals(pageString)) {
                            ActivityTool.popOneActivity(NoRedEnvelopeActivity.mActivity);
                        }
                        if ("LoanVip".equals(pageString)) {
                            ActivityTool.popOneActivity(LoanVipActivity.mActivity);
                        }
                    }
                } else {
                    //失败
                    BaseUtil.showToast(PayPackResutActivity.this, PayPackResutActivity.this, result);
                }
            }
        }
    };

    @Override
    protected int initLayout() {
        // Layout that holds back_btn, title, pay_icon, pay_desc, query_btn and renew_buy, all
        // looked up in initView.
        return R.layout.activity_pay_pack_resut;
    }

    @Override
    protected String setActivityName() {
        return "支付结果页面";
    }
}
