/*
 * Shows the details of one direct-recharge order and lets an unpaid order resume payment. initView
 * reads the order id from the intent, and getOrderDetails fetches the order on a worker thread.
 * The result goes to mHandler on the main thread, which calls initDetails to fill the views and to
 * wire the action button according to the order status. For unpaid orders the button starts Alipay
 * or WeChat payment on a worker thread. Order details are fetched again after any Alipay result,
 * or when an EventBus WeChat-pay event reports success while the activity is started.
 */
package com.example.enjoylife.activity.me;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.enjoylife.ApiClient.OrderService;
import com.example.enjoylife.ApiClient.PaymentService;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.activity.home_layout.ChargeDetailsActivity;
import com.example.enjoylife.bean.EventBusBean;
import com.example.enjoylife.bean.enums.EnumEventType;
import com.example.enjoylife.bean.enums.EnumPayWay;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.AliPayResult;
import com.example.enjoylife.bean.result.GoodsOrderInfoResp;
import com.example.enjoylife.bean.result.ResultResp;
import com.example.enjoylife.bean.result.UnifiedorderResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.DisplayUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @Desc: 直充订单详情页面
 */
public class OrderDetailsChargeActivity extends BaseActivity {
    private ImageView status_img, order_img, copy_btn;
    private TextView status_txt, details_btn, order_title, order_time, details_code, details_phone, details_desc, order_price;
    /**
     * Id of the order shown. It is set once in initView and read by the fetch and both payment
     * threads.
     */
    private long goodsOrderId;
    /**
     * Starts as an empty response and is replaced only when a query succeeds, so a failed refresh
     * keeps the last good data. The worker thread writes it and initDetails reads it on the main
     * thread after the handler message.
     */
    private GoodsOrderInfoResp orderData = new GoodsOrderInfoResp();
    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarColor("#FFF4F4F4")
                .autoStatusBarDarkModeEnable(true,0.2f)
                .fitsSystemWindows(true)
                .init();
        status_img = findViewById(R.id.status_img);
        status_txt = findViewById(R.id.status_txt);
        details_btn = findViewById(R.id.details_btn);

        order_img = findViewById(R.id.order_img);
        order_title = findViewById(R.id.order_title);
        order_time = findViewById(R.id.order_time);
        details_code = findViewById(R.id.details_code);
        copy_btn = findViewById(R.id.copy_btn);
        details_phone = findViewById(R.id.details_phone);
        details_desc = findViewById(R.id.details_desc);
        order_price = findViewById(R.id.order_price);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        // Falls back to 0 when the intent has no "goodsOrderId" extra.
        goodsOrderId = getIntent().getExtras().getLong("goodsOrderId",0);
    }

    @Override
    protected void initData() {
        getOrderDetails();
    }

    /**
     * Runs the blocking order query off the main thread and reports back with a what=1 message
     * whose bundle holds "code". On an exception the code is FAIL, so the handler takes the same
     * path as a non-success status.
     */
    private void getOrderDetails() {
        new Thread(){
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                Bundle data = new Bundle();
                try{
                    GoodsOrderInfoResp resultBean =  OrderService.queryGoodsOrderInfo(goodsOrderId);
                    if(resultBean.getStatus() == EnumResultStatus.SUCCESS){
                        // The assignment happens before sendMessage, so the handler sees the new
                        // data when it runs initDetails.
                        orderData = resultBean;
                    }
                    data.putInt("code",resultBean.getStatus().getValue());
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }catch (Exception e){
                    data.putInt("code",EnumResultStatus.FAIL.getValue());
                    data.putString("msg","获取商品信息失败");
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Created during field initialisation on the main thread, so it is bound to the main looper
     * and may touch views. Only what=1 messages are handled. Any code other than SUCCESS shows a
     * toast asking the user to reopen the page.
     */
    private Handler mHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            int code = data.getInt("code");
            String msgStr = data.getString("msg");
            if(msg.what == 1){
                if(code == EnumResultStatus.SUCCESS.getValue()){
                    initDetails();
                }else{
                    BaseUtil.showToast(OrderDetailsChargeActivity.this,OrderDetailsChargeActivity.this,"获取订单信息失败,"+"请重新进入页面");
                }
            }
        }
    };

    /**
     * Maps the order status to the status image, text and action button. PAID and COMPLETE, CANCEL
     * and REFUND all open ChargeDetailsActivity with the goodsId bundle to buy again. UNPAID
     * resumes payment with the order's recorded pay way. For a pay way other than ALIPAY or
     * WEIXIN, the UNPAID branch attaches no listener. Statuses without a case leave the status
     * views as the layout defines them.
     */
    private void initDetails() {
        // Any exception is only logged. The views after the failing step keep their previous
        // content.
        try{
            Bundle bundle = new Bundle();
            bundle.putLong("goodsId",orderData.getGoodsId());
            switch (orderData.getOrderStatus()){
                case PAID:
                case COMPLETE:
                    status_img.setImageResource(R.mipmap.imh_cg);
                    status_txt.setText("购买成功");
                    details_btn.setText("再来一单");
                    details_btn.setOnClickListener(v -> readyGo(ChargeDetailsActivity.class,bundle));
                    break;
                case UNPAID:
                    status_img.setImageResource(R.mipmap.img_sh);
                    status_txt.setText("待支付");
                    details_btn.setText("继续支付");
                    if(orderData.getRealPayWay() == EnumPayWay.ALIPAY){
                        details_btn.setOnClickListener(v -> orderAliPay());
                    }else if(orderData.getRealPayWay() == EnumPayWay.WEIXIN){
                        details_btn.setOnClickListener(v -> orderWechatPay());
                    }
                    break;
                case CANCEL:
                    status_img.setImageResource(R.mipmap.img_shibai);
                    status_txt.setText("已取消");
                    details_btn.setText("重新购买");
                    details_btn.setOnClickListener(v -> readyGo(ChargeDetailsActivity.class,bundle));
                    break;
                case REFUND:
                    status_img.setImageResource(R.mipmap.img_shibai);
                    status_txt.setText("已退款");
                    details_btn.setText("重新购买");
                    details_btn.setOnClickListener(v -> readyGo(ChargeDetailsActivity.class,bundle));
                    break;
            }

            Glide.with(this)
                    .load(orderData.getThumbImg())
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(this,4))))
                    .into(order_img);
            order_title.setText(orderData.getGoodsName());
            details_phone.setText(orderData.getRechargeAccount());

            // Formats the insert date as year, month and day with Chinese unit characters, then a
            // 24-hour time with seconds.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            String date = simpleDateFormat.format(orderData.getInsertDate());

            order_time.setText(date);
            details_code.setText(orderData.getOrderSerial());
            details_desc.setText(orderData.getSpecName());
            // Copies the order serial to the clipboard as plain text. It reads orderData when
            // clicked, so a later refresh changes what is copied.
            copy_btn.setOnClickListener(v -> {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", orderData.getOrderSerial());
                cmb.setPrimaryClip(mClipData);
                BaseUtil.showToast(this,this,"复制成功");
            });
            order_price.setText(BaseUtil.changeF2Y(orderData.getRealCost(),true));

        }catch (Exception e){
            BaseUtil.loge("异常了-->"+e.toString());
        }
    }

    private  Handler aliPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what=1 carries the result map returned by PayTask.payV2. what=2 means the
            // server-side Alipay order request did not succeed.
            switch (msg.what) {
                case 1://支付宝支付已返回结果
                {
                    @SuppressWarnings("unchecked")
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    BaseUtil.log("resultInfo->" + resultInfo+"|resultStatus-->"+resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        BaseUtil.showToast(OrderDetailsChargeActivity.this,OrderDetailsChargeActivity.this,"支付成功");
                    } else {
                        BaseUtil.showToast(OrderDetailsChargeActivity.this,OrderDetailsChargeActivity.this,("支付失败"));
                    }
                    //刷新订单状态
                    getOrderDetails();
                }
                    break;
                case 2://支付下单失败
                {
                    // orderAliPay never sets obj for what=2, so the text after the comma is empty
                    // for its messages.
                    BaseUtil.showToast(OrderDetailsChargeActivity.this,OrderDetailsChargeActivity.this,("支付下单失败,"+(msg.obj != null ? msg.obj.toString() : "")));
                }
                break;
            }
        }
    };

    /**
     * 阿里支付
     */
    private void orderAliPay() {
        // msg.what starts at 2 and becomes 1 only after payV2 returns. A non-success status or an
        // exception therefore reports a failed payment order.
        new Thread(){
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 2;
                try{
                    ResultResp goodsOrderAliPayResult = PaymentService.goodsOrderAliPay(goodsOrderId);
                    if(goodsOrderAliPayResult.getStatus() == EnumResultStatus.SUCCESS){
                        PayTask alipay = new PayTask(OrderDetailsChargeActivity.this);
                        // payV2 blocks until the Alipay flow ends, which is why it runs on this
                        // worker thread.
                        Map<String, String> result = alipay.payV2(goodsOrderAliPayResult.getDataMsg(),true);
                        msg.what = 1;
                        msg.obj = result;
                    }else if(goodsOrderAliPayResult.getStatus() == EnumResultStatus.TIME_OUT){
                        // After this toast the message still goes out with what=2, so the failure
                        // toast follows as well.
                        BaseUtil.showToast(OrderDetailsChargeActivity.this,OrderDetailsChargeActivity.this,"订单已超时，请重新下单支付");
                    }else{
                        msg.what = 2;
                    }
                    aliPayHandler.sendMessage(msg);
                }catch (Exception e){
                    aliPayHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 微信支付
     */
    private void orderWechatPay() {
        // Asks the server for WeChat prepay parameters, copies them into a PayReq and hands it to
        // the WeChat app. The payment result does not come back here; it arrives later as an
        // EventBus event handled by onEventMainThread.
        new Thread(){
            @Override
            public void run() {
                try{
                    IWXAPI msgApi = WXAPIFactory.createWXAPI(OrderDetailsChargeActivity.this,"YOUR_WECHAT_APP_ID",true);
                    // When createWXAPI returns null, the method ends without any message to the
                    // user.
                    if(msgApi != null){
                        PayReq request = new PayReq();
                        UnifiedorderResp data =  PaymentService.goodsOrderWeixinPay(goodsOrderId);
                        if(data.getStatus() == EnumResultStatus.SUCCESS) {
                            request.appId = data.getAppId();
                            request.partnerId = data.getPartnerid();
                            request.prepayId = data.getPrepayid();
                            request.packageValue = data.getPackage();
                            request.nonceStr = data.getNonceStr();
                            request.timeStamp = data.getTimeStamp();
                            request.sign = data.getPaySign();
                            // Only launches WeChat; the call does not wait for the payment to
                            // finish.
                            msgApi.sendReq(request);
                        }else if(data.getStatus() == EnumResultStatus.TIME_OUT){
                            BaseUtil.showToast(OrderDetailsChargeActivity.this,OrderDetailsChargeActivity.this,"订单已超时，请重新下单支付");
                        }else{
                            BaseUtil.showToast(OrderDetailsChargeActivity.this,OrderDetailsChargeActivity.this,"微信支付下单失败");
                        }
                    }
                }catch (Exception e){
                    BaseUtil.showToast(OrderDetailsChargeActivity.this,OrderDetailsChargeActivity.this,"微信支付下单失败");
                }
            }
        }.start();
    }

    /**
     * 微信支付回调
     */
    @Subscribe
    public void onEventMainThread(EventBusBean data){
        // Refreshes only for WXPAY events with ERR_OK. Other types and error codes are just
        // logged. With no threadMode on @Subscribe, EventBus calls this on the thread that posts
        // the event.
        BaseUtil.log("EventBusBean----->"+data.toString());
        if(data.getType()==EnumEventType.WXPAY&&data.getCode()==BaseResp.ErrCode.ERR_OK){
            getOrderDetails();//主动更新页面信息
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events posted while the activity is
        // stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register in onStart, so the activity is registered at most once at a
        // time.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int initLayout() {
        // Must contain every view id looked up in initView, including btn_back and copy_btn.
        return R.layout.activity_order_details_charge;
    }

    @Override
    protected String setActivityName() {
        return "直充订单结果页面";
    }
}
