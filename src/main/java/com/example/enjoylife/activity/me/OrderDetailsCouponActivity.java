/*
 * Shows the details of one coupon goods order and lets the user resume payment when it is unpaid.
 * A worker thread fetches the order from OrderService and posts a status code to mHandler, which
 * on success fills the status, goods, order and card views from the shared orderData field. Unpaid
 * orders resume payment through the Alipay PayTask, whose result returns via aliPayHandler, or
 * through a WeChat PayReq, whose outcome arrives as an EventBus event while the activity is
 * started. A finished Alipay attempt, whether it succeeded or failed, and a successful WeChat
 * event each trigger another fetch so the views follow the server's state.
 */
package com.example.enjoylife.activity.me;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.enjoylife.ApiClient.OrderService;
import com.example.enjoylife.ApiClient.PaymentService;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.activity.home_layout.CouponDetailsActivity;
import com.example.enjoylife.bean.EventBusBean;
import com.example.enjoylife.bean.enums.EnumEventType;
import com.example.enjoylife.bean.enums.EnumPayWay;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.AliPayResult;
import com.example.enjoylife.bean.result.CardItem;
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
 * Views are looked up once in initView and later filled by initDetails and switchCoupon after each
 * successful fetch.
 */
public class OrderDetailsCouponActivity extends BaseActivity {

    private TextView convert_code;
    private TextView coupon_btn;
    private ImageView coupon_qrcode, coupon_barimg, status_img, order_img, copy_btn;
    private TextView status_txt, order_title, order_time, coupon_title, coupon_num, details_code, details_num, order_price, again_btn, num_title;
    private ConstraintLayout coupon_layout;

    /**
     * Read from the launching intent in initView and used by the order query and both payment
     * requests; it is 0 when the extras lack the key.
     */
    private long goodsOrderId;
    /**
     * Starts as an empty response so it is non-null before the first fetch; it is replaced only
     * when a query returns SUCCESS, and it is written on the worker thread but read on the main
     * thread.
     */
    private GoodsOrderInfoResp orderData = new GoodsOrderInfoResp();
    /**
     * Index of the card item currently shown; it starts at 0, grows by one per tap on num_title,
     * and is never reset or wrapped, even across re-fetches.
     */
    private int cardIdx = 0;
    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarColor("#FFF4F4F4")
                .autoStatusBarDarkModeEnable(true, 0.2f)
                .fitsSystemWindows(true)
                .init();

        convert_code = findViewById(R.id.convert_code);
        coupon_btn = findViewById(R.id.coupon_btn);
        coupon_qrcode = findViewById(R.id.coupon_qrcode);
        coupon_barimg = findViewById(R.id.coupon_barimg);
        status_img = findViewById(R.id.status_img);
        status_txt = findViewById(R.id.status_txt);
        order_img = findViewById(R.id.order_img);
        order_title = findViewById(R.id.order_title);
        order_time = findViewById(R.id.order_time);
        coupon_layout = findViewById(R.id.coupon_layout);
        coupon_title = findViewById(R.id.coupon_title);
        coupon_num = findViewById(R.id.coupon_num);
        details_code = findViewById(R.id.details_code);
        copy_btn = findViewById(R.id.copy_btn);
        details_num = findViewById(R.id.details_num);
        order_price = findViewById(R.id.order_price);
        again_btn = findViewById(R.id.again_btn);
        num_title = findViewById(R.id.num_title);

        findViewById(R.id.btn_back).setOnClickListener(v-> finish());

        // getOrderDetails relies on this id being set before initData runs.
        goodsOrderId = getIntent().getExtras().getLong("goodsOrderId", 0L);
    }

    @Override
    protected void initData() {
        getOrderDetails();
    }

    /**
     * Runs the query off the main thread and reports through mHandler with what=1 and a bundle
     * holding the status value, so all view work happens on the handler's thread.
     */
    private void getOrderDetails() {
        new Thread(){
            @Override
            public void run() {
                Message msg = new Message();
                msg.what=1;
                Bundle bd = new Bundle();
                try {
                    GoodsOrderInfoResp resp = OrderService.queryGoodsOrderInfo(goodsOrderId);
                    // A non-success reply keeps the previous orderData while the handler shows the
                    // failure toast.
                    if(resp.getStatus() == EnumResultStatus.SUCCESS){
                        orderData = resp;
                    }
                    bd.putInt("code", resp.getStatus().getValue());
                    msg.setData(bd);
                    mHandler.sendMessage(msg);
                }catch (Exception ignore){
                    bd.putInt("code", EnumResultStatus.FAIL.getValue());
                    bd.putString("msg","获取商品信息失败");
                    msg.setData(bd);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Created with no Looper argument while the activity is constructed, so it handles messages on
     * the main thread and initDetails may touch views.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int code = msg.getData().getInt("code");
            String codeMsg = msg.getData().getString("msg");
            if (msg.what == 1) {
                if (code == EnumResultStatus.SUCCESS.getValue()) {
                    initDetails();
                } else {
                    BaseUtil.showToast(OrderDetailsCouponActivity.this,OrderDetailsCouponActivity.this,"获取订单信息失败,请重新进入页面");
                }
            }
        }
    };

    /**
     * The bundle carries goodsId so each buy-again button opens CouponDetailsActivity for the same
     * goods. Any exception thrown while binding is only logged, leaving the views not yet reached
     * as they were.
     */
    private void initDetails(){
        try {
            Bundle bundle = new Bundle();
            bundle.putLong("goodsId", orderData.getGoodsId());
            //订单状态
            switch (orderData.getOrderStatus()){
                case COMPLETE:
                case PAID:
                    status_img.setImageResource(R.mipmap.imh_cg);
                    status_txt.setText("购买成功");
                    again_btn.setText("再来一单");
                    again_btn.setOnClickListener(v->{
                        readyGo(CouponDetailsActivity.class, bundle);
                    });
                    break;
                // A listener is attached only for ALIPAY or WEIXIN; any other pay way leaves the
                // button with whatever listener it had. A re-fetch after payment calls this again
                // and replaces the listener to match the new status.
                case UNPAID:
                    status_img.setImageResource(R.mipmap.img_sh);
                    status_txt.setText("待支付");
                    again_btn.setText("继续支付");
                    if (orderData.getRealPayWay()== EnumPayWay.ALIPAY){
                        again_btn.setOnClickListener(v->{
                            orderAliPay();
                        });
                    }else if (orderData.getRealPayWay()== EnumPayWay.WEIXIN){
                        again_btn.setOnClickListener(v->{
                            orderWechatPay();
                        });
                    }
                    break;
                case CANCEL:
                    status_img.setImageResource(R.mipmap.img_shibai);
                    status_txt.setText("已取消");
                    again_btn.setText("重新购买");
                    again_btn.setOnClickListener(v->{
                        readyGo(CouponDetailsActivity.class, bundle);
                    });
                    break;
                case REFUND:
                    status_img.setImageResource(R.mipmap.img_shibai);
                    status_txt.setText("已退款");
                    again_btn.setText("重新购买");
                    again_btn.setOnClickListener(v->{
                        readyGo(CouponDetailsActivity.class, bundle);
                    });
                    break;
            }

            //商品信息
            Glide.with(this).load(orderData.getThumbImg()).apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(this, 4f)))).into(order_img);
            order_title.setText(orderData.getGoodsName());
            // The pattern puts the year, month and day with their Chinese unit characters, then a
            // 24-hour time with seconds.
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            String date = format.format(orderData.getInsertDate());
            order_time.setText(date);

            //订单信息
            details_code.setText(orderData.getOrderSerial());
            // Copies the order serial read at tap time, so a later re-fetch is reflected without
            // resetting the listener.
            copy_btn.setOnClickListener(v->{
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("Label", orderData.getOrderSerial());
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                BaseUtil.showToast(this, this, "复制成功");
            });
            details_num.setText("×"+orderData.getGoodsCount());
            order_price.setText("￥"+ BaseUtil.changeF2Y(orderData.getRealCost(), true));

            //券码信息
            if (!BaseUtil.isEmpty(orderData.getCardItems())){
                coupon_num.setText("1/"+orderData.getCardItems().size());
                if (orderData.getCardItems().size()>1){
                    num_title.setOnClickListener(v->{
                        cardIdx++;
                        switchCoupon(cardIdx);
                    });
                }
                // Uses cardIdx rather than 0, so after a re-fetch the previously selected card is
                // redrawn.
                switchCoupon(cardIdx);
            }

        }catch (Exception exp){
            BaseUtil.loge("异常了-->"+exp.toString());
        }
    }

    /**
     * Shows the card at idx; an index at or past the list size returns without changing anything.
     * PICTURE cards load the card link image into coupon_qrcode, PASSWORD and NUM_PSD cards show
     * text with a copy button, and other use types only update the counter and title.
     */
    private void switchCoupon(int idx){
        try {
            if (idx>=orderData.getCardItems().size()){
                return;
            }
            if (orderData.getCardItems().size()>0){
                coupon_layout.setVisibility(View.VISIBLE);
                coupon_num.setText((idx+1)+"/"+orderData.getCardItems().size());
                coupon_title.setText(orderData.getCardItems().get(idx).getCardName());
                switch (orderData.getCardItems().get(idx).getCardUseType()){
                    case PICTURE:
                        Glide.with(this).load(orderData.getCardItems().get(idx).getCardLink()).into(coupon_qrcode);
                        coupon_qrcode.setVisibility(View.VISIBLE);
                        convert_code.setVisibility(View.GONE);
                        coupon_barimg.setVisibility(View.GONE);
                        break;
                    case PASSWORD:
                    case NUM_PSD:
                        convert_code.setVisibility(View.VISIBLE);
                        // Built from whichever fields are present: with both, the text is a
                        // card-number line followed by a password line; with only a password, one
                        // line; with neither, an empty text.
                        String cardInfo="";
                        if (!BaseUtil.isEmpty(orderData.getCardItems().get(idx).getCardNumber())){
                            cardInfo += "卡号："+orderData.getCardItems().get(idx).getCardNumber()+"\n";
                        }
                        if (!BaseUtil.isEmpty(orderData.getCardItems().get(idx).getCardPassword())){
                            cardInfo += "密码："+orderData.getCardItems().get(idx).getCardPassword();
                        }
                        convert_code.setText(cardInfo);
                        coupon_btn.setVisibility(View.VISIBLE);
                        // The lambda captures idx, so it copies the password of the card shown
                        // when the listener was set; each switch replaces the listener. Only the
                        // password is copied, never the card number.
                        coupon_btn.setOnClickListener(v->{
                            //获取剪贴板管理器：
                            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            // 创建普通字符型ClipData
                            ClipData mClipData = ClipData.newPlainText("Label", orderData.getCardItems().get(idx).getCardPassword());
                            // 将ClipData内容放到系统剪贴板里。
                            cm.setPrimaryClip(mClipData);
                            BaseUtil.showToast(this, this, "复制成功");
                        });
                        coupon_qrcode.setVisibility(View.GONE);
                        coupon_barimg.setVisibility(View.GONE);
                        break;
                    default:

                        break;
                }
            }
        }catch (Exception exp){
            BaseUtil.loge("异常了-->"+exp.toString());
        }
    }

    /**
     * what=1 carries the result map from payV2; what=2 reports that the payment order could not be
     * created. orderAliPay leaves obj null for what=2, so that toast shows only its prefix.
     */
    private Handler aliPayHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {//支付宝
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    BaseUtil.log("resultInfo->"+resultInfo+"|resultStatus-->"+resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        BaseUtil.showToast(OrderDetailsCouponActivity.this, OrderDetailsCouponActivity.this, "支付成功");
                        // Both branches re-fetch so the shown status comes from the server rather
                        // than from the SDK result alone.
                        getOrderDetails();
                    } else {
                        BaseUtil.showToast(OrderDetailsCouponActivity.this, OrderDetailsCouponActivity.this, "支付失败");
                        getOrderDetails();
                    }
                    break;
                }
                case 2:
                    BaseUtil.showToast(OrderDetailsCouponActivity.this,OrderDetailsCouponActivity.this,"支付下单失败,"+(msg.obj == null ? "" : msg.obj.toString()));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Asks PaymentService for the payment order string, then calls PayTask.payV2 on this worker
     * thread, which blocks until the Alipay flow returns. msg.what starts at 2, so every path that
     * does not reach a successful payV2 call, including exceptions, reaches aliPayHandler as a
     * failure.
     */
    private void orderAliPay(){
        new Thread(){
            @Override
            public void run() {
                Message msg = new Message();
                msg.what=2;//失败
                try {
                    ResultResp resultResp = PaymentService.goodsOrderAliPay(goodsOrderId);
                    if(resultResp.getStatus()== EnumResultStatus.SUCCESS){
                        PayTask alipay = new PayTask(OrderDetailsCouponActivity.this);
                        //调用支付宝支付
                        Map<String, String> result = alipay.payV2(resultResp.getDataMsg(), true);
                        msg.what=1;
                        msg.obj = result;
                    }else if (resultResp.getStatus()==EnumResultStatus.TIME_OUT){
                        BaseUtil.showToast(OrderDetailsCouponActivity.this,OrderDetailsCouponActivity.this,"订单已超时，请重新下单支付");
                    }else {
                        msg.what=2;//失败
                    }
                    aliPayHandler.sendMessage(msg);
                }catch (Exception ignore){
                    aliPayHandler.sendMessage(msg);
                }
            }
        }.start();

    }

    /**
     * Builds a PayReq from the server's unified-order response and passes it to the WeChat SDK
     * through sendReq; the payment result comes back through onEventMainThread, not here. No
     * Handler is used on this path, so failures are reported by toasts inside this method.
     */
    private void orderWechatPay() {
        new Thread(){
            @Override
            public void run() {
                try {
                    String wxAppId = "WECHAT_APP_ID_PLACEHOLDER";
                    final IWXAPI msgApi = WXAPIFactory.createWXAPI(OrderDetailsCouponActivity.this, wxAppId, true);
                    if (msgApi != null) {
                        PayReq request = new PayReq();
                        UnifiedorderResp orderResp = PaymentService.goodsOrderWeixinPay(goodsOrderId);
                        if (orderResp.getStatus() == EnumResultStatus.SUCCESS) {
                            // 微信开放平台分配的应用ID
                            request.appId = orderResp.getAppId();
                            // 微信支付分配的商户号
                            request.partnerId = orderResp.getPartnerid();
                            // 微信返回的支付交易会话ID
                            request.prepayId = orderResp.getPrepayid();
                            // 固定值Sign=WXPay
                            request.packageValue = orderResp.getPackage();
                            // 随机字符串
                            request.nonceStr = orderResp.getNonceStr();
                            // 时间戳
                            request.timeStamp = orderResp.getTimeStamp();
                            // 签名
                            request.sign = orderResp.getPaySign();
                            // Tags the request with the order id; for order 42 the value is
                            // "CouponPay_42".
                            request.extData = "CouponPay_"+goodsOrderId;//自定义，
                            msgApi.sendReq(request);
                        }else if (orderResp.getStatus()==EnumResultStatus.TIME_OUT){
                            BaseUtil.showToast(OrderDetailsCouponActivity.this,OrderDetailsCouponActivity.this,"订单已超时，请重新下单支付");
                        }else {
                            BaseUtil.showToast(OrderDetailsCouponActivity.this,OrderDetailsCouponActivity.this,"微信支付下单失败");
                        }
                    }
                }catch (Exception ignore){
                    BaseUtil.showToast(OrderDetailsCouponActivity.this,OrderDetailsCouponActivity.this,"微信支付下单失败");
                }
            }
        }.start();
    }

    /**
     * EventBus 接收微信支付结果
     * @param event EventBusBean
     */
    @Subscribe
    public void onEventMainThread(EventBusBean event) {
        BaseUtil.log("EventBusBean----->"+event.toString());
        if (event.getType()== EnumEventType.WXPAY){
            if (event.getCode() == BaseResp.ErrCode.ERR_OK) {
               getOrderDetails();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // This subscriber receives events only between onStart and onStop; it is not sticky, so
        // events posted while the activity is stopped are not replayed on register.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register in onStart so the bus holds no reference to a stopped activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int initLayout() {
        // Supplies the layout that contains all the view ids looked up in initView.
        return R.layout.activity_order_details_coupon;
    }

    @Override
    protected String setActivityName() {
        return "卡券订单结果页面";
    }
}
