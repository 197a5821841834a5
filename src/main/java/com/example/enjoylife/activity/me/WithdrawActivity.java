/*
 * Lets the user request a cash-out. It loads the allowed amounts and a minimum from
 * CapitalService, shows the amounts as tappable tiles, and sends the entered amount, converted to
 * fen, back through CapitalService. Each network call runs on its own thread and reports to
 * mHandler with a what code (1 bind, 2 cash-out, 3 amount list) and a bundle holding code and msg,
 * so views are only touched in handleMessage. Tile taps and typing share selectMoney and the text
 * watcher: a tap fills the input, and typing clears the tile. WeChat binding starts here with an
 * auth request and finishes when the matching EventBus event arrives, which needs the activity to
 * be registered between onStart and onStop.
 */
package com.example.enjoylife.activity.me;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.example.enjoylife.ApiClient.CapitalService;
import com.example.enjoylife.ApiClient.UserService;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.EventBusBean;
import com.example.enjoylife.bean.enums.EnumEventType;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.CashOutValueResp;
import com.example.enjoylife.bean.result.ResultResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.DisplayUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WithdrawActivity extends BaseActivity {

    private TextView binding_btn;
    private EditText amount_input;
    private GridLayout amout_list;

    /**
     * 最低提现金额，单位分
     */
    private long cashOutLimit = 0;
    /**
     * 提现金额，单位分
     */
    private long[] amountList;

    /**
     * 选择的下标
     */
    private int selectMoney = -1;

    /**
     * The watcher is attached here, so any later setText on amount_input made by code must detach
     * it first, as initAmountItem does.
     */
    protected void initView() {

        //初始化沉浸式状态
        ImmersionBar.with(this)
                .statusBarColor("#FFFFFF")
                .autoStatusBarDarkModeEnable(true, 0.2f)
                .fitsSystemWindows(true).init();

        binding_btn = (TextView) findViewById(R.id.binding_btn);
        amount_input = (EditText) findViewById(R.id.amount_input);
        amount_input.addTextChangedListener(watcher);
        amout_list = (GridLayout) findViewById(R.id.amout_list);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.withdraw_btn).setOnClickListener(v -> cashOut());
    }

    /**
     * Constant.userId and Constant.userInfo are both dereferenced here. A bound account shows the
     * bound label with no click action; otherwise a tap starts the WeChat auth request. The
     * amount-list fetch then begins, and its result rebuilds the tiles through message 3.
     */
    protected void initData() {
        if (Constant.userId.getUser_id() > 0 && Constant.userInfo.isBindWeixin()) {
            binding_btn.setText("已绑定");
            binding_btn.setOnClickListener(null);
        } else {
            binding_btn.setOnClickListener(v -> bindWeixin());
        }

        //初始化数据
        getAmountItem();
    }

    /**
     * 定义Handler对象，处理线程回调UI事件
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Every sender puts code and msg in the bundle; on success msg holds the status label,
            // but it is only shown on failure.
            int code = msg.getData().getInt("code");
            String message = msg.getData().getString("msg");
            switch (msg.what) {
                // Result of bindWechat: success puts the button in the same bound state that
                // initData sets.
                case 1:
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        binding_btn.setText("已绑定");
                        binding_btn.setOnClickListener(null);
                    } else {
                        BaseUtil.showToast(WithdrawActivity.this, WithdrawActivity.this, message);
                    }
                    break;
                case 2:
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        BaseUtil.showToast(WithdrawActivity.this, WithdrawActivity.this, " 提现申请已提交，提现需审核预计24小时内到账");
                    } else {
                        BaseUtil.showToast(WithdrawActivity.this, WithdrawActivity.this, message);
                    }
                    break;
                // Amount list loaded: the tiles are redrawn keeping the current selection; on
                // failure the existing tiles stay as they were.
                case 3:
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        initAmountItem(selectMoney);
                    } else {
                        BaseUtil.showToast(WithdrawActivity.this, WithdrawActivity.this, message);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取提现金额范围
     */
    private void getAmountItem() {
        // Runs the request off the UI thread. cashOutLimit and amountList are written here and
        // only read after message 3 reaches the handler. An empty cashOutValues array keeps the
        // previous amountList. A thrown exception still sends message 3 with FAIL, so the handler
        // shows the error.
        new Thread() {

            @Override
            public void run() {

                Message msg = new Message();
                msg.what = 3;
                Bundle bundle = new Bundle();
                try {
                    CashOutValueResp resp = CapitalService.getCashOutValue();
                    if (resp.getStatus() == EnumResultStatus.SUCCESS) {
                        cashOutLimit = resp.getCashOutLimit();
                        if (resp.getCashOutValues().length > 0) {
                            amountList = resp.getCashOutValues();
                        }
                    }

                    bundle.putInt("code", resp.getStatus().getValue());
                    bundle.putString("msg", resp.getStatus().getLabel());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg", "提现失败了，请稍后重试");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 初始化提现条目
     */
    private void initAmountItem(int selectMoney) {

        // Rebuilds every tile from scratch. It is called on load, on a tile tap with that tile's
        // index, and from the watcher with -1 so that no tile is highlighted. Any exception is
        // caught and only logged.
        try {
            if (!BaseUtil.isEmpty(cashOutLimit)) {
                String  cash = BaseUtil.changeF2Y(cashOutLimit,true);
                SpannableString ss = new SpannableString("最低不低于" + cash + "元");
                amount_input.setHint(ss);
            }

            // Old tiles must be removed first, or each rebuild would append a second set.
            amout_list.removeAllViews();
            if (amountList.length > 0) {
                for (int i = 0; i < amountList.length; i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.withdraw_item, null);
                    TextView input = (TextView) view.findViewById(R.id.amount_item);
                    String cash = BaseUtil.changeF2Y(amountList[i],false);
                    ViewGroup.LayoutParams lp = input.getLayoutParams();
                    Display dis = this.getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    dis.getSize(size);
                    // Three tiles per row: the screen width minus 48dp of spacing, split in three.
                    // For example, a 1080px-wide screen where 48dp is 144px gives (1080 - 144) / 3
                    // = 312px per tile.
                    lp.width = (size.x - DisplayUtil.dipToPx(this, 48)) / 3;
                    input.setLayoutParams(lp);
                    input.setText(cash+"元");

                    // Tiles whose index modulo 3 is 1 or 2 get 10dp margins; indexes 0, 3, 6 and
                    // so on get none.
                    if (i % 3 != 0) {
                        DisplayUtil.setMargins(input, DisplayUtil.dipToPx(this, 10), DisplayUtil.dipToPx(this, 10), 0, 0);
                    }

                    // The watcher is detached around setText because its onTextChanged would reset
                    // selectMoney to -1 and rebuild the tiles, undoing this selection and
                    // re-entering this method. The cursor is then moved to the end of the filled
                    // amount.
                    if (i == selectMoney) {
                        amount_input.removeTextChangedListener(watcher);
                        amount_input.setText(cash);
                        amount_input.setSelection(amount_input.getText().length());
                        input.setBackgroundResource(R.drawable.one_qy_item_btn);
                        amount_input.addTextChangedListener(watcher);
                    }

                    final int tileIndex = i;
                    // A tap stores the index and rebuilds, which fills the input with that amount
                    // and highlights the tapped tile.
                    input.setOnClickListener(v -> {
                        this.selectMoney = tileIndex;
                        initAmountItem(tileIndex);
                    });
                    amout_list.addView(view);
                }
            }
        } catch (Exception e) {
            BaseUtil.loge("异常了-->" + e.toString());
        }
    }

    /**
     * Sends a WeChat auth request with the userinfo scope and the current time as state. The
     * answer comes back as an EventBus event handled in onEventMainThread, not as a return value.
     */
    private void bindWeixin() {
        final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        if (api != null) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = String.valueOf(System.currentTimeMillis());
            api.sendReq(req);
        }
    }

    /**
     * Passes the auth code from WeChat to UserService on a worker thread. On success the cached
     * user info is marked bound, so later visits show the bound state, and message 1 then updates
     * the button.
     */
    private void bindWechat(final String code) {

        new Thread() {

            @Override
            public void run() {

                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                try {
                    ResultResp resp = UserService.bindWeixin(code);
                    if (resp.getStatus() == EnumResultStatus.SUCCESS) {
                        Constant.userInfo.setBindWeixin(true);
                    }

                    bundle.putInt("code", resp.getStatus().getValue());
                    bundle.putString("msg", resp.getStatus().getLabel());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg", "绑定微信失败了，请稍后重试");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    //接收微信绑定授权的结果
    @Subscribe
    public void onEventMainThread(EventBusBean event) {
        // Only WXBIND events are handled. On ERR_OK the event's msg carries the auth code that is
        // passed to bindWechat; other error codes produce no message.
        BaseUtil.log("EventBusBean----->" + event.toString());
        if (event.getType() == EnumEventType.WXBIND) {
            if (event.getCode() == BaseResp.ErrCode.ERR_OK) {
                bindWechat(event.getMsg());
            } else if (event.getCode() == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                BaseUtil.showToast(WithdrawActivity.this, WithdrawActivity.this, "用户拒绝了授权");
            } else if (event.getCode() == BaseResp.ErrCode.ERR_USER_CANCEL) {
                BaseUtil.showToast(WithdrawActivity.this, WithdrawActivity.this, "用户取消了授权");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering only while started means WeChat results that arrive after onStop are not
        // delivered to this activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 提现申请
     */
    private void cashOut() {

        // Empty input is rejected before any number conversion.
        if (BaseUtil.isEmpty(amount_input.getText().toString())) {
            BaseUtil.showToast(WithdrawActivity.this, WithdrawActivity.this, "请输入提现金额");
            return;
        }

        //转成分进行判断
        long value = new java.math.BigDecimal(amount_input.getText().toString()).movePointRight(2).longValue();
        // The yuan string was converted to fen with BigDecimal, so no floating-point rounding
        // applies: 12.5 becomes 1250 and 0.01 becomes 1. The comparison with cashOutLimit is in
        // fen, and an amount equal to the limit passes.
        if (value < cashOutLimit) {
            BaseUtil.showToast(WithdrawActivity.this, WithdrawActivity.this, "提现金额必须大于" + BaseUtil.changeF2Y(cashOutLimit,true) + "元");
            return;
        }

        // The request runs off the UI thread and reports through message 2; value is effectively
        // final, so the thread can capture it.
        new Thread() {

            @Override
            public void run() {

                Message msg = new Message();
                msg.what = 2;
                Bundle bundle = new Bundle();
                try {
                    ResultResp resp = CapitalService.cashOut(value);

                    bundle.putInt("code", resp.getStatus().getValue());
                    bundle.putString("msg", resp.getStatus().getLabel());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg", "提现失败了，请稍后重试");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_withdraw;
    }

    @Override
    protected String setActivityName() {
        return "提现页面";
    }

    /**
     * Shared by initView and initAmountItem, this watcher ties typing to tile selection and limits
     * the input to two decimals.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty text, typed or pasted, clears the tile selection and rebuilds the
            // tiles with none highlighted. Clearing the field to empty leaves the tiles unchanged.
            if (s.length() > 0) {
                selectMoney = -1;
                initAmountItem(selectMoney);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            int index = text.indexOf(".");
            // Text with no point, or with a point at index 0, is left unchanged.
            if (index <= 0) {
                return;
            }
            //最多保留两位小数
            if (text.length() - index - 1 > 2) {
                // With more than two digits after the point, the character three places after it
                // is deleted. For 12.345 the point is at index 2 and the length is 6, so three
                // digits follow and delete(5, 6) removes the 5, leaving 12.34.
                s.delete(index + 2 + 1, index + 3 + 1);
            }
        }
    };
}
