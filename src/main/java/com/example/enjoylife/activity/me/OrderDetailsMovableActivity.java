/*
 * Shows one pack order's result and lets an unpaid order be paid again. initData starts a worker
 * thread that fetches the order for the packOrderId extra, stores it in orderData on success and
 * posts a status code to mHandler, which fills the views on the main thread through initDetails.
 * For an unpaid order the button starts an Alipay or WeChat payment on another thread. The Alipay
 * result returns through aliPayHandler and the WeChat result through an EventBus event received
 * between onStart and onStop. Both paths reload the order from the server.
 */
package com.example.enjoylife.activity.me;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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
import com.example.enjoylife.bean.EventBusBean;
import com.example.enjoylife.bean.enums.EnumEventType;
import com.example.enjoylife.bean.enums.EnumPayWay;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.AliPayResult;
import com.example.enjoylife.bean.result.PackOrderInfoResp;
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
 * 活动订单完成跳转页面
 */
public class OrderDetailsMovableActivity extends BaseActivity {

    private TextView status_txt,order_code,order_title,order_time,order_price,details_btn;
    private ImageView btn_copy,status_img,order_img;

    /**
     * The worker thread in getOrderDetails replaces this only when the query succeeds. It is read
     * on the main thread by initDetails and by the copy button after mHandler receives the success
     * code.
     */
    private PackOrderInfoResp orderData = new PackOrderInfoResp();
    /**
     * This is passed as is to the order and payment services. It stays 0 when the extras cannot be
     * read.
     */
    private long packOrderId;
    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarColor("#FFF4F4F4")
                .autoStatusBarDarkModeEnable(true, 0.2f)
                .fitsSystemWindows(true)
                .init();

        // Any exception here is swallowed. Because the extras are read last, a missing extras
        // bundle throws only after every view is bound, so packOrderId keeps its default 0.
        try {
            status_img = (ImageView) findViewById(R.id.status_img);
            status_txt = (TextView) findViewById(R.id.status_txt);
            order_code = (TextView) findViewById(R.id.order_code);
            btn_copy = (ImageView) findViewById(R.id.btn_copy);
            order_title = (TextView) findViewById(R.id.order_title);
            order_time = (TextView) findViewById(R.id.order_time);
            order_price = (TextView) findViewById(R.id.order_price);
            details_btn = (TextView) findViewById(R.id.details_btn);
            order_img = (ImageView) findViewById(R.id.order_img);

            findViewById(R.id.btn_back).setOnClickListener((v)->{
                finish();
            });

            packOrderId = getIntent().getExtras().getLong("packOrderId",0);
        }catch (Exception e){

        }
    }

    @Override
    protected void initData() {
        getOrderDetails();
    }

    /**
     * Only a status code travels through mHandler, with what 1; the order itself travels through
     * the orderData field. This runs at startup, after every Alipay result and after a successful
     * WeChat payment event.
     */
    private void getOrderDetails(){
        new Thread(){
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                Bundle data = new Bundle();
                try {
                    // A thrown exception, including one from dereferencing a null result below, is
                    // reported as FAIL.
                    PackOrderInfoResp result = OrderService.queryPackOrderInfo(packOrderId);
                    // On any other status orderData keeps its previous value, so a failed reload
                    // after payment leaves the old details on screen while the error toast is
                    // shown.
                    if (result.getStatus() == EnumResultStatus.SUCCESS){
                        orderData = result;
                    }
                    data.putInt("code",result.getStatus().getValue());
                    message.setData(data);
                    mHandler.sendMessage(message);

                }catch (Exception e){
                    data.putInt("code",EnumResultStatus.FAIL.getValue());
                    data.putString("msg","获取商品信息失败");
                    message.setData(data);
                    mHandler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * This handler is created during construction on the main thread, so it is bound to that
     * thread's looper and initDetails runs there. Any code other than SUCCESS, including FAIL from
     * an exception, shows the same retry toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int code = msg.getData().getInt("code");
            String returnMsg = msg.getData().getString("msg");
            switch (msg.what) {
                case 1:
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        initDetails();
                    } else {
                        BaseUtil.showToast(OrderDetailsMovableActivity.this,OrderDetailsMovableActivity.this,"获取订单信息失败,请重新进入页面");
                    }
                    break;
            }
        }
    };

    /**
     * With what 1, obj holds the map returned by PayTask.payV2. With what 2, the payment order
     * could not be prepared; obj may be null, and then the toast text ends at the comma.
     */
    private Handler aliPayHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        @SuppressWarnings("unchecked")
                        AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        BaseUtil.log("resultInfo->"+resultInfo+"|resultStatus-->"+resultStatus);
                        // 判断resultStatus 为“9000”则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            BaseUtil.showToast(OrderDetailsMovableActivity.this,OrderDetailsMovableActivity.this,"支付成功");
                        } else {
                            // 判断resultStatus 为非“9000”则代表可能支付失败
                            BaseUtil.showToast(OrderDetailsMovableActivity.this,OrderDetailsMovableActivity.this,"支付失败");
                        }
                        // The order is reloaded whatever resultStatus says, so the status on
                        // screen always comes from the server.
                        getOrderDetails();
                        break;
                    }
                    case 2: {
                        BaseUtil.showToast(OrderDetailsMovableActivity.this,OrderDetailsMovableActivity.this,"支付下单失败,"+(msg.obj == null ? "" : msg.obj.toString()));
                        break;
                    }
                    default:
                        break;
                }
            }

    };

    /**
     * This fills the views from orderData on the main thread. An exception, for example from a
     * null order status in the switch or a null insert date, is only logged, and the views after
     * the failing step keep their previous content. A status with no case leaves the status image,
     * text and button unchanged.
     */
    private void initDetails(){

        try {
            Bundle bundleProduct=new Bundle();
            switch (orderData.getOrderStatus()){
                case PAID :
                case COMPLETE :
                    status_img.setImageResource(R.mipmap.imh_cg);
                    status_txt.setText("购买成功");
                    details_btn.setVisibility(View.GONE);
                    break;
                case UNPAID :
                    status_img.setImageResource(R.mipmap.img_sh);
                    status_txt.setText("待支付");
                    details_btn.setText("继续支付");
                    details_btn.setVisibility(View.VISIBLE);
                    // Any pay way other than ALIPAY or WEIXIN, including null, falls back to
                    // Alipay. The listener is set again on each reload and replaces the previous
                    // one.
                    if(orderData.getRealPayWay() == EnumPayWay.ALIPAY){
                        details_btn.setOnClickListener(v -> {
                            orderAliPay();
                        });
                    }else if(orderData.getRealPayWay() == EnumPayWay.WEIXIN){
                        details_btn.setOnClickListener(v -> {
                            orderWechatPay();
                        });
                    }
                    else{
                        details_btn.setOnClickListener(v -> {
                            orderAliPay();
                        });
                    }
                    break;
                case CANCEL :
                    status_img.setImageResource(R.mipmap.img_shibai);
                    status_txt.setText("已取消");
                    details_btn.setVisibility(View.GONE);
                    break;
                case REFUND :
                    status_img.setImageResource(R.mipmap.img_shibai);
                    status_txt.setText("已退款");
                    details_btn.setVisibility(View.GONE);
                    break;
            }

            Glide.with(this)
                    .load(orderData.getThumbImg())
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(this,4))))
                    .into(order_img);

            order_title.setText(orderData.getPackName());
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            String date = format.format(orderData.getInsertDate());
            order_time.setText(date);
            order_code.setText(orderData.getOrderSerial());

            // The listener reads orderData at click time, so after a reload it copies the current
            // serial.
            btn_copy.setOnClickListener((View v)->{
                ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText("Label", orderData.getOrderSerial());
                myClipboard.setPrimaryClip(myClip);
                BaseUtil.showToast(OrderDetailsMovableActivity.this,this,"复制成功");
            });
            order_price.setText(BaseUtil.changeF2Y(orderData.getRealCost(),true));
        }catch (Exception e){
            BaseUtil.loge("报错了3"+e.toString());
        }
    }

    /**
     * 支付宝支付
     */
    private void orderAliPay(){
        // This asks the server for an Alipay order string for this pack order, then calls
        // PayTask.payV2 on this worker thread, which waits there until the Alipay flow returns.
        // The result map, or the failure, is handed to aliPayHandler.
        new Thread(){
            @Override
            public void run() {
                Message message = new Message();
                // The default of 2 makes an exception thrown anywhere before the success branch
                // finishes reach aliPayHandler as an order failure.
                message.what = 2;
                try {

                    ResultResp result = PaymentService.packOrderAliPay(packOrderId);
                    if (result.getStatus() == EnumResultStatus.SUCCESS){
                        PayTask alipay = new PayTask(OrderDetailsMovableActivity.this);
                        /**
                         * 调起支付宝支付，获取支付结果
                         */
                        Map<String, String> resultMap = alipay.payV2(result.getDataMsg(),true);
                        message.what = 1;
                        message.obj =  resultMap;

                    }else if (result.getStatus() == EnumResultStatus.TIME_OUT){
                        BaseUtil.showToast(OrderDetailsMovableActivity.this,OrderDetailsMovableActivity.this,"订单已超时，请重新下单支付");
                    }else {
                        message.what = 2;
                    }
                    // This is sent in every branch that does not throw.
                    aliPayHandler.sendMessage(message);

                }catch (Exception e){
                    aliPayHandler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * 微信支付
     */
    private void orderWechatPay(){

        // This fetches WeChat prepay parameters for this pack order on a worker thread and, on
        // SUCCESS, copies them into a PayReq and passes it to the WeChat API. The payment outcome
        // is not read here; onEventMainThread reloads the order when a WXPAY event with ERR_OK
        // arrives.
        new Thread(){
            @Override
            public void run() {
                try {
                    IWXAPI msgApi = WXAPIFactory.createWXAPI(OrderDetailsMovableActivity.this, "YOUR_WECHAT_APP_ID",true);
                    // When the API object is null, nothing is requested and no message is shown.
                    if (msgApi!=null){
                        PayReq request  = new PayReq();
                        UnifiedorderResp result = PaymentService.packOrderWeixinPay(packOrderId);
                        BaseUtil.log("礼包继续支付1-->"+result.toString());

                        if (result.getStatus() == EnumResultStatus.SUCCESS){
                            request.appId =result.getAppId();//填微信分配的公众账号ID
                            request.partnerId =result.getPartnerid();//商户号
                            request.prepayId =result.getPrepayid();//预支付交易会话ID
                            request.packageValue =result.getPackage();//扩展字串
                            request.nonceStr =result.getNonceStr();//随机字符串
                            request.timeStamp= result.getTimeStamp();//时间戳
                            request.sign =result.getPaySign();//签名
                            //调用微信接口
                            msgApi.sendReq(request);

                        }else if (result.getStatus() == EnumResultStatus.TIME_OUT){
                            BaseUtil.showToast(OrderDetailsMovableActivity.this,OrderDetailsMovableActivity.this,"订单已超时，请重新下单支付");
                        }else {
                            BaseUtil.showToast(OrderDetailsMovableActivity.this,OrderDetailsMovableActivity.this,"微信支付下单失败");
                        }
                    }

                }catch (Exception e){
                    BaseUtil.showToast(OrderDetailsMovableActivity.this,OrderDetailsMovableActivity.this,"微信支付下单失败");
                }
            }
        }.start();
    }

    @Subscribe
    public void onEventMainThread(EventBusBean event) {
        BaseUtil.log("EventBusBean----->"+event.toString());
        if (event.getType() == EnumEventType.WXPAY){
            if (event.getCode() == BaseResp.ErrCode.ERR_OK){
                getOrderDetails();
            }
        }else if (event.getType() == EnumEventType.WXBIND){

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so an event posted while the
        // activity is stopped is not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_order_details_movable;
    }

    @Override
    protected String setActivityName() {
        return "活动订单结果页面";
    }
}
