/*
 * Shows the outcome of a cash-back application as one of three states: under review, approved with
 * an amount, or rejected. initData reads the status from the launching intent's extras. The
 * approved state first needs the amount, so getBackApply queries it on a worker thread and hands
 * the result to mHandler, which renders it through initStatus on the main thread. The other states
 * render at once with an amount of 0, which they never display.
 */
package com.example.enjoylife.activity.loan_layout;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.enjoylife.ApiClient.LoanBackService;
import com.example.enjoylife.HomeActivity;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.bean.enums.EnumApplyStatus;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.LoanBackApplyResp;
import com.example.enjoylife.util.BaseUtil;
import com.gyf.immersionbar.ImmersionBar;

public class CashResultActivity extends BaseActivity {

    private ImageView result_img;
    private TextView result_title;
    private TextView result_desc;
    private TextView continue_apply;
    private TextView continue_btn;
    /**
     * Read from the "applyStatus" extra with default 0. Per the case comments, 0 is under review,
     * 1 approved and 2 rejected. It decides both whether a network query runs and which branch
     * initStatus renders.
     */
    private int applyStatus;


    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarColor("#FFFFFF")
                .autoStatusBarDarkModeEnable(true, 0.2f)
                .fitsSystemWindows(true)
                .init();
        result_img = findViewById(R.id.result_img);
        result_title = findViewById(R.id.result_title);
        result_desc = findViewById(R.id.result_desc);
        continue_apply = findViewById(R.id.continue_apply);
        continue_btn = findViewById(R.id.continue_btn);

        findViewById(R.id.btn_back).setOnClickListener( v -> finish() );

        continue_btn.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("activity_tag","DKTQ");
            readyGo(HomeActivity.class, bundle);
        });

    }

    @Override
    protected void initData() {
        // With no extras nothing is rendered, and the views keep whatever the layout gives them.
        Bundle bundle = getIntent().getExtras();
        if (!BaseUtil.isEmpty(bundle)){
            applyStatus = bundle.getInt("applyStatus",0);
            // Only the approved state shows an amount, so only it waits on the background query
            // before rendering.
            if (applyStatus == 1){
                getBackApply();
            }else {
                initStatus(0);
            }
        }
    }

    private void initStatus(long money){
        // A status other than 0, 1 or 2 matches no case and leaves the layout unchanged.
        switch (applyStatus){
            case 0://审核中
                result_img.setImageResource(R.mipmap.img_sh);
                result_title.setText("您的返现申请正在审核中");
                result_desc.setVisibility(View.GONE);
                continue_apply.setVisibility(View.GONE);
                break;
            case 1://审核成功
                // The amount comes from the first passed application returned by getBackApply, or
                // is 0 when that reply had no items.
                String backMoney = BaseUtil.changeF2Y(money,true);
                result_img.setImageResource(R.mipmap.imh_cg);
                result_title.setText("恭喜您获得"+backMoney+"元的返现");
                result_desc.setVisibility(View.VISIBLE);
                result_desc.setText("返现现金在您个人中心可以查看");
                continue_apply.setVisibility(View.GONE);
                break;
            case 2://审核失败
                result_img.setImageResource(R.mipmap.img_shibai);
                result_title.setText("您的返现申请被拒绝");
                result_desc.setVisibility(View.VISIBLE);
                result_desc.setText("原因：您提交的截图中未能显示出您有贷款记录");
                continue_apply.setVisibility(View.VISIBLE);
                // This listener is attached only in the rejected state, letting the user reopen
                // CashBackActivity to apply again.
                continue_apply.setOnClickListener(v -> {
                    readyGo(CashBackActivity.class);
                });
                break;
        }
    }

    private void getBackApply() {
        // The network call runs off the main thread. Its result travels as "code", "msg" and
        // "money" in a what=1 Message, and only mHandler then touches the views.
        new Thread(){
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                Bundle bundle = new Bundle();
                try{
                    LoanBackApplyResp applyResp;
                    // Presetting money to 0 gives a successful reply with no items a definite
                    // amount of 0.
                    bundle.putLong("money",0);
                    applyResp = LoanBackService.queryLoanBackApply(EnumApplyStatus.PASS);
                    if (applyResp.getStatus() == EnumResultStatus.SUCCESS){
                        if (!BaseUtil.isEmpty(applyResp.getItems())){
                            long money = applyResp.getItems().get(0).getBackValue();
                            bundle.putLong("money",money);
                        }

                    }
                    bundle.putInt("code",applyResp.getStatus().getValue());
                    bundle.putString("msg",applyResp.getStatus().getLabel());
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }catch (Exception e){
                    // Any exception, including one from a null reply, is reported as FAIL with a
                    // fixed message, so the handler shows a toast instead of the approved state.
                    bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg", "获取返现记录信息失败");
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * may update views. Only what==1 is acted on.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int code = msg.getData().getInt("code");
            String respMsg = msg.getData().getString("msg");
            long money = msg.getData().getLong("money");
            switch (msg.what){
                case 1:
                    // The status crossed threads as an int, so it is compared with SUCCESS's
                    // numeric value; any other code shows the message as a toast and leaves the
                    // page unrendered.
                    if (code == EnumResultStatus.SUCCESS.getValue()){
                        initStatus(money);
                    }else {
                        BaseUtil.showToast(CashResultActivity.this,CashResultActivity.this,respMsg);
                    }
                    break;
            }
        }
    };

    @Override
    protected int initLayout() {
        return R.layout.activity_cash_result;
    }

    @Override
    protected String setActivityName() {
        return "返现结果页面";
    }
}
