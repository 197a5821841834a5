/*
 * Shows one gift pack's details and lets the user buy it. initView reads packId from the launching
 * intent, and initData starts a background fetch whose reply comes back through mHandler on the
 * main thread. That reply fills the title, banner, price line, goods list and Q&A list. The buy
 * button's action depends on the login and membership state held in Constant: it may open a login
 * screen, a card-choosing page, or a bottom payment dialog whose pay button creates an order and
 * then opens the result screen. Every onResume refetches the user profile and reapplies the price
 * line and button, so changes made on other screens show up on return.
 */
package com.example.enjoylife.activity.discount_layout;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.example.enjoylife.ApiClient.ActivityService;
import com.example.enjoylife.ApiClient.OrderService;
import com.example.enjoylife.ApiClient.UserService;
import com.example.enjoylife.FastLoginActivity;
import com.example.enjoylife.LoginActivity;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.activity.common_layout.PayPackResutActivity;
import com.example.enjoylife.activity.h5.ChooseCardActivity;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumPayWay;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.enums.EnumSubType;
import com.example.enjoylife.bean.result.PStringItem;
import com.example.enjoylife.bean.result.PackInfoResp;
import com.example.enjoylife.bean.result.ResultResp;
import com.example.enjoylife.bean.result.UserResp;
import com.example.enjoylife.util.BaseUtil;
import com.g.gysdk.GYManager;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;

public class Movable_DetailsActivity extends BaseActivity {

    private TextView activity_title;
    private ImageView activity_banner;
    private LinearLayout AQ_layout;
    private LinearLayout pack_list;
    private TextView activity_amount;
    private TextView activity_bay;

    /**
     * Starts as an empty response so views have something to read before the fetch completes. It
     * is replaced by the fetched response only when its status is SUCCESS, so a failed fetch keeps
     * the previous value.
     */
    private PackInfoResp packData = new PackInfoResp();
    /**
     * Read once in initView from the "packId" extra, defaulting to 0, and reused for both the info
     * query and the order request.
     */
    private long packId;
    /**
     * Holds the payment dialog built by goPayOnClick. The order-success branch of mHandler
     * dismisses it, so it is set before any order reply arrives.
     */
    private Dialog dialog;
    /**
     * Reset to 0 each time the dialog opens and set to the chosen EnumPayWay value only when the
     * pay button is pressed; it is then passed on to the result screen.
     */
    private int payType;
    /**
     * Set on the worker thread from the order response before that thread sends its message, then
     * read by mHandler when it builds the result screen's extras.
     */
    private long packOrderId;

    @Override
    protected int initLayout() {
        return R.layout.activity_movable__details;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarColor("#FFFFFF")
                .autoStatusBarDarkModeEnable(true, 0.2f)
                .fitsSystemWindows(true)
                .init();
        findViewById(R.id.activity_back_btn).setOnClickListener(v -> finish());

        activity_title = (TextView) findViewById(R.id.activity_title);
        activity_banner = (ImageView) findViewById(R.id.activity_banner);
        AQ_layout = (LinearLayout) findViewById(R.id.AQ_layout);
        pack_list = (LinearLayout) findViewById(R.id.pack_list);
        activity_amount = (TextView) findViewById(R.id.activity_amount);
        activity_bay = (TextView) findViewById(R.id.activity_bay);

        // getExtras() is dereferenced directly, so the activity is expected to be started with an
        // extras bundle; a missing "packId" key gives 0.
        packId = this.getIntent().getExtras().getLong("packId", 0);
    }

    @Override
    protected void initData() {
        // Only the pack fetch starts here. The user-profile fetch starts in onResume, so the two
        // requests run concurrently and their replies can arrive in either order.
        getPackData();
    }

    /**
     * 获取礼包信息
     */
    private void getPackData() {
        // The network call runs on a plain worker thread. The outcome is posted as a Message with
        // what=1 and a "code" extra, so mHandler can update views on the main thread.
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                Bundle bundle = new Bundle();
                try {
                    PackInfoResp result = ActivityService.queryPackInfo(packId);
                    // packData is assigned from this thread but only read after mHandler receives
                    // the message sent below.
                    if (result.getStatus() == EnumResultStatus.SUCCESS) {
                        packData = result;
                    }
                    bundle.putInt("code", result.getStatus().getValue());
                    message.setData(bundle);
                    mHandler.sendMessage(message); // 发送message信息
                } catch (Exception e) {
                    // Any exception, including a null result, becomes a FAIL code with a fixed
                    // error text that mHandler shows as a toast.
                    bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg", "获取礼包信息失败");
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * 礼包信息初始化
     */
    private void initPackData() {
        try {
            if (!BaseUtil.isEmpty(packData)) {
                // 礼包标题
                activity_title.setText(packData.getPackName());
                // 礼包banner
                if (!BaseUtil.isEmpty(packData.getPackImgs())) {
                    BaseUtil.log("packData.getPackImgs()-->0"+packData.getPackImgs()[0]);
                    Glide.with(this).load(packData.getPackImgs()[0]).into(activity_banner);
                }else {
                    BaseUtil.log("packData.getPackImgs()-->1"+packData.getThumbImg());
                    Glide.with(this).load(packData.getThumbImg()).into(activity_banner);
                }
                // zk_price is the sell price and dj_price is the saving, original minus sell, each
                // passed through BaseUtil.changeF2Y with its own flag. For example, an original of
                // 5000 and a sell of 3000 give a saving input of 2000.
                String zk_price = BaseUtil.changeF2Y(packData.getSellPrice(), true);
                String dj_price = BaseUtil.changeF2Y(packData.getOriginalPrice() - packData.getSellPrice(), false);
                // Three button modes: a logged-in member (user id above 0 and isWhole) pays
                // through the dialog; a user id of 0 is sent to login; any other id goes to
                // ChooseCardActivity. The same logic is repeated in initUserData, so an edit here
                // must be mirrored there.
                if (Constant.userId.getUser_id()>0 && Constant.userInfo.isWhole()) {
                    activity_amount.setText("实付￥" + zk_price + ",可省￥" + dj_price);
                    activity_bay.setText("特惠购买");
                    activity_bay.setOnClickListener(v -> goPayOnClick());
                } else {
                    activity_amount.setText(zk_price + "元,可省￥" + dj_price);
                    activity_bay.setText("立即开通");
                    if(Constant.userId.getUser_id()==0) {
                        activity_bay.setOnClickListener(v -> {
                            // FastLoginActivity is used only while the GYManager pre-login result
                            // is still valid; otherwise the regular LoginActivity opens.
                            if (GYManager.getInstance().isPreLoginResultValid()) {
                                readyGo(FastLoginActivity.class);
                            } else {
                                readyGo(LoginActivity.class);
                            }
                        });
                    }else{
                        activity_bay.setOnClickListener(v -> {
                            Bundle bundle = new Bundle();
                            // The "source" extra tags where the card page was opened from, here
                            // the pack name plus a buy suffix; the dialog's VIP row uses a
                            // different suffix.
                            bundle.putString("source", packData.getPackName() + "-特惠购买");
                            readyGo(ChooseCardActivity.class, bundle);
                        });
                    }
                }
                // 商品列表
                initpackList();
                // 常见问题列表
                initQAData();
            }
        } catch (Exception e) {
            BaseUtil.log(e.toString());
        }
    }


    /**
     * 商品列表初始化
     */
    private void initpackList() {
        try {
            // Rows are cleared first so that rebuilding after a repeat load does not duplicate
            // them.
            pack_list.removeAllViews();
            if (!BaseUtil.isEmpty(packData.getItems()) && packData.getItems().size() > 0) {
                for (int i = 0; i < packData.getItems().size(); i++) {
                    // Only items whose subType is GOODS add rows, one row per goods entry showing
                    // its dataName; other item types are skipped.
                    if (packData.getItems().get(i).getSubType() == EnumSubType.GOODS) {
                        for (int x = 0; x < packData.getItems().get(i).getGoodsItems().size(); x++) {
                            PStringItem item = packData.getItems().get(i).getGoodsItems().get(x);
                            // Inflating with a null parent drops the row root's XML layout params,
                            // so LinearLayout defaults apply.
                            View view = LayoutInflater.from(this).inflate(R.layout.pack_layout_item, null);
                            TextView activity_item_title = (TextView) view.findViewById(R.id.activity_item_title);
                            activity_item_title.setText(item.getDataName());
                            pack_list.addView(view);
                        }
                    }
                }
            }
        } catch (Exception e) {
            BaseUtil.loge("异常了-->" + e.toString());
        }
    }

    /**
     * 常见问题列表初始化
     */
    private void initQAData() {
        try {
            // Cleared first for the same reason as the goods list.
            AQ_layout.removeAllViews();
            if (!BaseUtil.isEmpty(packData.getQAItems()) && packData.getQAItems().size() > 0) {
                for (int i = 0; i < packData.getQAItems().size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.qa_layout_item, null);
                    TextView problem_item = (TextView) view.findViewById(R.id.problem_item);
                    TextView txt = (TextView) view.findViewById(R.id.problem_item_txt);
                    TextView desc_txt = (TextView) view.findViewById(R.id.problem_desc);
                    // Labels are numbered from 1 in list order, so the third entry reads "Q3".
                    problem_item.setText("Q" + (i + 1));
                    txt.setText(packData.getQAItems().get(i).getQuestion());
                    desc_txt.setText(packData.getQAItems().get(i).getAnswer());
                    AQ_layout.addView(view);
                }
            }
        } catch (Exception e) {
            BaseUtil.loge("异常了-->" + e.toString());
        }
    }

    /**
     * 开始支付
     */
    private void goPayOnClick() {
        try {
            // Reset so a choice from an earlier dialog does not carry over before the new pay
            // button is pressed.
            payType=0;
            // A new Dialog is built on every tap and overwrites the field, so only the latest
            // dialog is dismissed by the order reply.
            dialog = new Dialog(Movable_DetailsActivity.this, R.style.DialogTheme);
            // 通过布局填充器 获取到当前的 View
            View view = LayoutInflater.from(getApplication()).inflate(R.layout.activity_pay, null);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            //自定义AlertDialog,设置自定义的布局文件
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            builder.setCancelable(false);


            //　dialog　布局
            Window window = dialog.getWindow();
            // 设置 弹出框 的 位置，这样就是 底部 显示
            window.setGravity(Gravity.BOTTOM);
            // 设置 宽度
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            TextView privilege_value = (TextView) dialog.findViewById(R.id.privilege_value);
            TextView price_value = (TextView) dialog.findViewById(R.id.price_value);
            TextView relief_value = (TextView) dialog.findViewById(R.id.relief_value);
            TextView special_value = (TextView) dialog.findViewById(R.id.special_value);
            ConstraintLayout open_vip = (ConstraintLayout) dialog.findViewById(R.id.open_vip);
            TextView left_leble = (TextView) dialog.findViewById(R.id.left_leble);
            privilege_value.setText(packData.getPackName());
            String zk_price = BaseUtil.changeF2Y(packData.getSellPrice(), true);
            String yj_price = BaseUtil.changeF2Y(packData.getOriginalPrice(), true);
            // The dialog shows the original price, the saving and the sell price, and the saving
            // is also used in the VIP prompt. The strings come from the same conversions as the
            // page's price line.
            String dj_price = BaseUtil.changeF2Y(packData.getOriginalPrice() - packData.getSellPrice(), false);
            left_leble.setText("开通VIP本单立减" + dj_price + "元更多特权等你来");
            price_value.setText("￥" + yj_price);
            relief_value.setText("￥" + dj_price);
            special_value.setText("￥" + zk_price);
            //　支付方式
            ConstraintLayout alipay_layout = (ConstraintLayout) dialog.findViewById(R.id.alipay_layout);
            ConstraintLayout wechatpay_layout = (ConstraintLayout) dialog.findViewById(R.id.wechatpay_layout);
            ImageView wechatpay_select = (ImageView) dialog.findViewById(R.id.wechatpay_select);
            ImageView alipay_select = (ImageView) dialog.findViewById(R.id.alipay_select);
            // 立即支付
            TextView pay_go = (TextView) dialog.findViewById(R.id.pay_go);
            // A one-element array lets the click lambdas change the chosen pay way, since a
            // captured local must be effectively final. It starts as ALIPAY.
            EnumPayWay[] enumPayWay = {EnumPayWay.ALIPAY};
            // 选择支付宝
            alipay_layout.setOnClickListener(v -> {
                enumPayWay[0] = EnumPayWay.ALIPAY;
                alipay_select.setImageResource(R.mipmap.tick_select);
                wechatpay_select.setImageResource(R.mipmap.tick_default);
            });
            // 选择微信
            wechatpay_layout.setOnClickListener(v -> {
                enumPayWay[0] = EnumPayWay.WEIXIN;
                alipay_select.setImageResource(R.mipmap.tick_default);
                wechatpay_select.setImageResource(R.mipmap.tick_select);
            });
            // Pay-way rows are shown according to packData.getPayWay: DEFAULT shows both, and
            // ALIPAY or WEIXIN shows only that row. Any other value changes neither row, so the
            // layout's own visibility stays.
            if (packData.getPayWay() == EnumPayWay.DEFAULT) {
                alipay_layout.setVisibility(View.VISIBLE);
                wechatpay_layout.setVisibility(View.VISIBLE);
            } else if (packData.getPayWay() == EnumPayWay.ALIPAY) {
                alipay_layout.setVisibility(View.VISIBLE);
            } else if (packData.getPayWay() == EnumPayWay.WEIXIN) {
                wechatpay_layout.setVisibility(View.VISIBLE);
            }
            // 会员
            if (!Constant.userInfo.isWhole()) {
                open_vip.setVisibility(View.VISIBLE);
                open_vip.setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("source", packData.getPackName() + "-支付弹窗");
                    readyGo(ChooseCardActivity.class, bundle);
                    dialog.dismiss();
                });
            }
            // The pay way is read when the button is pressed, so the last row tapped wins. The
            // order request then runs on a worker thread, and mHandler handles its reply.
            pay_go.setOnClickListener(v -> {
                payType=enumPayWay[0].getValue();
                submitPackOrder();
            });
            dialog.show();
            // The close listener is attached after show; the content view is already set, so
            // findViewById still finds the button.
            dialog.findViewById(R.id.close_btn).setOnClickListener(v -> {
                dialog.dismiss();
            });
        } catch (Exception e) {
            BaseUtil.loge("异常了-->" + e.toString());
        }
    }

    /**
     * 礼包下单
     */
    private void submitPackOrder() {
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 2;
                Bundle bundle = new Bundle();
                try {
                    // The order is created with a null channel list.
                    long[] channel = null;
                    ResultResp result = OrderService.createPackOrder(packId, channel);
                    if (result.getStatus() == EnumResultStatus.SUCCESS) {
                        // The order id is taken from getDataNumber only on success, before the
                        // what=2 message is sent.
                        packOrderId = result.getDataNumber();
                    }
                    bundle.putInt("code", result.getStatus().getValue());
                    message.setData(bundle);
                    mHandler.sendMessage(message); // 发送message信息
                } catch (Exception e) {
                    bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg", "礼包下单失败");
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            }
        }.start();
    }


    /**
     * 获取个人信息
     */
    private void getUserInfo() {
        // Skipped when the user id is 0 or below, so guests send no profile request and the button
        // keeps what initPackData set.
        if(Constant.userId.getUser_id()>0) {
            new Thread() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 3;
                    Bundle bundle = new Bundle();
                    try {
                        UserResp result = UserService.getUserInfo();
                        if (result.getStatus() == EnumResultStatus.SUCCESS) {
                            // A successful reply replaces the shared Constant.userInfo, which
                            // initPackData, initUserData and the dialog's VIP check all read.
                            Constant.userInfo = result;
                        }
                        bundle.putInt("code", result.getStatus().getValue());
                        message.setData(bundle);
                        mHandler.sendMessage(message); // 发送message信息
                    } catch (Exception e) {
                        // Failures still post a FAIL code, but case 3 in mHandler ignores it and
                        // shows no toast.
                        bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                        bundle.putString("msg", "获取个人信息失败");
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                }
            }.start();
        }
    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int code = msg.getData().getInt("code");
            // "msg" is set only on the exception paths, so a non-success status from a normal
            // reply leaves it null.
            String errMsg = msg.getData().getString("msg");
            switch (msg.what) {
                case 1:
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        //　加载页面
                        initPackData();
                    } else {
                        BaseUtil.showToast(Movable_DetailsActivity.this, Movable_DetailsActivity.this, errMsg);
                    }
                    break;
                case 2:
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("payType",payType);
                        bundle.putLong("packId",packId);
                        bundle.putLong("packOrderId",packOrderId);
                        // The result screen receives the pay way value, the pack id and the new
                        // order id; the dialog is dismissed after that screen is launched.
                        readyGo(PayPackResutActivity.class,bundle);
                        dialog.dismiss();
                    } else {
                        BaseUtil.showToast(Movable_DetailsActivity.this, Movable_DetailsActivity.this, errMsg);
                    }
                    break;
                case 3:
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        //　初始化用户表现
                        initUserData();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 用户信息初始化
     */
    private void initUserData() {
        try {
            // Recomputes the same price strings as initPackData from the current packData. If the
            // profile reply arrives before the pack reply, packData is still the initial empty
            // response at this point.
            String zk_price = BaseUtil.changeF2Y(packData.getSellPrice(), true);
            String dj_price = BaseUtil.changeF2Y(packData.getOriginalPrice() - packData.getSellPrice(), false);
            if (Constant.userId.getUser_id()>0 && Constant.userInfo.isWhole()) {
                activity_amount.setText("实付￥" + zk_price + ",可省￥" + dj_price);
                activity_bay.setText("特惠购买");
                activity_bay.setOnClickListener(v -> goPayOnClick());
            } else {
                activity_amount.setText(zk_price + "元,可省￥" + dj_price);
                activity_bay.setText("立即开通");
                if(Constant.userId.getUser_id()==0) {
                    activity_bay.setOnClickListener(v -> {
                        if (GYManager.getInstance().isPreLoginResultValid()) {
                            readyGo(FastLoginActivity.class);
                        } else {
                            readyGo(LoginActivity.class);
                        }
                    });
                }else{
                    activity_bay.setOnClickListener(v -> {
                        Bundle bundle = new Bundle();
                        bundle.putString("source", packData.getPackName() + "-特惠购买");
                        readyGo(ChooseCardActivity.class, bundle);
                    });
                }
            }
        } catch (Exception e) {
            BaseUtil.loge("异常了--Movable_DetailsActivity" + e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records the resume with the analytics agent, then refreshes the profile so that a login
        // or membership completed on another screen updates the button on return.
        MobclickAgent.onResume(this);
        getUserInfo();
    }

    @Override
    protected String setActivityName() {
        // Screen name returned to BaseActivity.
        return "权益活动详情";
    }
}
