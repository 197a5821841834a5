/*
 * Drives phone-number login with an SMS code: the user requests a code, enters it, and must have
 * accepted the user agreement before a login request is sent. Each network call runs on its own
 * worker thread and reports back through mHandler as a Message. Its what field selects the handler
 * case (1 SMS code, 2 login, 3 agreement), and its Bundle carries an int "code" (the status value)
 * and a "msg" string. Agreement acceptance is stored as Base64-encoded JSON in
 * InitApplication.otherConfigFile, and a successful login stores the user id the same way in
 * InitApplication.userFile. initData starts the agreement fetch, and a successful fetch then
 * decides whether the consent dialog appears.
 */
package com.example.enjoylife;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.example.enjoylife.ApiClient.DeviceAppService;
import com.example.enjoylife.ApiClient.UserService;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.activity.me.AgreementLinkActivity;
import com.example.enjoylife.base.ActivityTool;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.base.InitApplication;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.ResultResp;
import com.example.enjoylife.bean.result.UserResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.DisplayUtil;
import com.example.enjoylife.util.GsonUtil;
import com.example.enjoylife.util.NetUtils;
import com.example.enjoylife.util.RoundedCornersTransformation;
import com.g.gysdk.GYManager;
import com.gyf.immersionbar.ImmersionBar;

/**
 * isSplash chooses where a successful login goes. agreementUrl stays empty until the agreement
 * request succeeds, which keeps goAgreement from navigating before then.
 */
public class LoginActivity extends BaseActivity {
    private EditText phoneText;
    private EditText codeText;
    private Button loginBtn;
    /**
     * 60-second countdown that locks the get-code button; it is started on each accepted code
     * request.
     */
    private TimeCount time;
    private TextView getcodeBtn;
    private ImageView colosImg;
    private boolean isSplash=false;
    private String agreementUrl="";

    /**
     * Created on the main thread, so handleMessage runs there; worker threads post results here
     * instead of touching views or toasts directly. Every message must carry "code" and "msg" in
     * its data bundle.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle=msg.getData();
            int code= bundle.getInt("code");
            String content=bundle.getString("msg");
            switch (msg.what){
                // SMS code result: success gets a fixed confirmation toast, and anything else
                // shows the status label or the worker's failure text.
                case 1: {
                    if (code==EnumResultStatus.SUCCESS.getValue()) {
                        BaseUtil.showToast(LoginActivity.this,LoginActivity.this,"发送成功，请注意查收手机短信");
                    } else {
                        BaseUtil.showToast(LoginActivity.this,LoginActivity.this,content);
                    }
                } break;
                case 2://登录
                {
                    // Login result: only success continues to loginSuccess; unauthorized gets a
                    // specific hint, and other failures show the text the worker delivered.
                    if(code==EnumResultStatus.SUCCESS.getValue()) {
                       loginSuccess(code,content);
                    } else if (code==EnumResultStatus.UNAUTHORIZED.getValue()) {
                        BaseUtil.showToast(LoginActivity.this,LoginActivity.this,"验证失败，请检查手机号或验证码是否正确");
                    } else {
                        BaseUtil.showToast(LoginActivity.this,LoginActivity.this,content);
                    }
                }
                break;
                case 3://用户协议
                {
                    // Agreement result: success moves on to checking stored consent, and an
                    // unauthorized status toasts its label. Any other status, including the FAIL
                    // posted when the request throws, shows nothing.
                    if(code==EnumResultStatus.SUCCESS.getValue()) {

                        checkAgreement();

                    } else if (code==EnumResultStatus.UNAUTHORIZED.getValue()) {
                        BaseUtil.showToast(LoginActivity.this,LoginActivity.this,content);
                    }
                } break;

            }
        }
    };

    @Override
    protected void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).init();//沉浸状态栏
        colosImg = findViewById(R.id.colosImg);
        getcodeBtn=findViewById(R.id.getcodeBtn);
        loginBtn= findViewById(R.id.loginBtn);
        phoneText=findViewById(R.id.phoneText);
        codeText=findViewById(R.id.codeText);
        loginBtn.setOnClickListener((view)->{
             this.getLoingOnClick();
        });
        // 60000 ms in total with 1000 ms ticks gives about one button label update per second.
        time=new TimeCount(60000, 1000);

        colosImg.setOnClickListener((view)->{
            // Closing waits 500 ms and then returns RESULT_OK with an empty intent to the caller,
            // whatever the login state.
            new Handler().postDelayed(() -> {
                setResult(RESULT_OK, new Intent());
                finish();//返回
            },500);
        });
        getcodeBtn.setOnClickListener((view)->{
            getCodeOnClick();
        });
        findViewById(R.id.protocol_center).setOnClickListener(view -> {
            goAgreement();
        });
    }

    @Override
    protected void initData() {
        //获取用户协议
        agreement();
        //是否从闪屏进入
        Bundle bundle=getIntent().getExtras();
        // Extras are absent when the activity is started without a bundle. isSplash then stays
        // false, so a successful login simply finishes back to the caller.
        if(!BaseUtil.isEmpty(bundle)) {
            isSplash=bundle.getBoolean("isSplash",false);
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected String setActivityName() {
        return "登陆页面";
    }

    /**
     * 获取验证码
     */
    private void getCodeOnClick(){
        // Emptiness is checked before format, so each case gets its own toast and no countdown
        // starts for invalid input.
        final String mobile=phoneText.getText().toString();
        if(BaseUtil.isEmpty(mobile)){
            BaseUtil.showToast(LoginActivity.this,LoginActivity.this,"请输入手机号");
            return;
        }
        Boolean result=BaseUtil.isMobileNO(mobile);
        if(!result){
            BaseUtil.showToast(LoginActivity.this,LoginActivity.this,"手机格式不正确，请重新输入");
            return;
        }
        // The countdown starts before the request is sent, so the button stays locked for the full
        // minute even if sending fails.
        time.start();
        //调接口 发送验证码
        new Thread(){
            @Override
            public void run() {
                // Each request gets a fresh Message and Bundle. Both the success path and the
                // exception path post with what=1, so the handler always gets a result to toast.
                Message msg=new Message();
                msg.what=1;
                Bundle bundle=new Bundle();
                try {
                    ResultResp resp= UserService.smsCode(mobile);
                    bundle.putInt("code",resp.getStatus().getValue());
                    bundle.putString("msg",resp.getStatus().getLabel());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    bundle.putInt("code",EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg","发送失败，请稍后重试！");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }


    /**
     * 登陆
     */
    private void getLoingOnClick(){
        try {
            // Login is blocked until the agreement config file exists. Only its existence is
            // checked here, and the dialog's accept button is what writes it.
            if(!InitApplication.otherConfigFile.exists()) {
                alertAgreement();
                return;
            }
            // mobile and code are read on the UI thread and captured by the worker thread below.
            String mobile=phoneText.getText().toString();
            String code=codeText.getText().toString();
            if(BaseUtil.isEmpty(mobile)){
                BaseUtil.showToast(LoginActivity.this,LoginActivity.this,"请输入手机号");
                return;
            }
            Boolean result=BaseUtil.isMobileNO(mobile);
            if(!result){
                BaseUtil.showToast(LoginActivity.this,LoginActivity.this,"手机号格式不正确，请重新输入");
                return;
            }
            if(BaseUtil.isEmpty(code)){
                BaseUtil.showToast(LoginActivity.this,LoginActivity.this,"请输入验证码");
                return;
            }
            new Thread(){
                @Override
                public void run() {
                    Message msg=new Message();
                    msg.what=2;
                    Bundle bundle=new Bundle();
                    try {
                        // The current network state string is sent along with the login request.
                        String networkState= NetUtils.getNetworkState(LoginActivity.this);
                        ResultResp resp=  UserService.login(mobile, code, networkState);
                        // On success the returned number becomes the user id, and the whole
                        // Constant.userId object is serialized to JSON, Base64-encoded and written
                        // to userFile. Profile loading and push client registration follow before
                        // the result is posted. An exception in any of these calls lands in the
                        // catch and is reported as a login failure.
                        if(resp.getStatus()==EnumResultStatus.SUCCESS){
                            Constant.userId.setUser_id(resp.getDataNumber());
                            String base64=Base64.encodeToString(GsonUtil.toJson(Constant.userId).getBytes(),Base64.DEFAULT);
                            BaseUtil.log(base64);
                            BaseUtil.write(base64, InitApplication.userFile);
                            UserResp userResp=UserService.getUserInfo();
                            // Constant.userInfo is replaced only on a successful profile response;
                            // otherwise the previous value stays.
                            if(userResp.getStatus()==EnumResultStatus.SUCCESS) {
                                Constant.userInfo=userResp;// 更新用户信息
                            }

                            UserService.setPushClientId(Constant.ClientId);
                        }
                        bundle.putInt("code",resp.getStatus().getValue());
                        bundle.putString("msg",resp.getStatus().getLabel());
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        bundle.putInt("code",EnumResultStatus.FAIL.getValue());
                        bundle.putString("msg","登陆失败，请稍后重试！");
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                }
            }.start();
        } catch (Exception e) {
            // Exceptions raised on the UI thread side, such as from the file check, are only
            // logged; the user sees nothing.
            BaseUtil.loge("异常了-->"+e.toString());
        }

    }

    /**
     * 登陆成功
     * @param code
     * @param content
     */
    private void loginSuccess(int code ,String content) {
        // Success shows a toast and then waits 500 ms. It opens HomeActivity through
        // readyGoThenKill when the screen came from the splash, and otherwise just finishes back
        // to the previous screen.
        if(code==EnumResultStatus.SUCCESS.getValue()) {
            BaseUtil.showToast(LoginActivity.this,LoginActivity.this,"登陆成功!");
            new Handler().postDelayed(() -> {
                //返回主页
                if(isSplash) {
                    readyGoThenKill(HomeActivity.class);
                } else {
                    finish();
                }
            },500);
        } else if (code==EnumResultStatus.UNAUTHORIZED.getValue()) {
            BaseUtil.showToast(LoginActivity.this,LoginActivity.this,"验证码已失效，请重新获取");
        }
    }


    /**
     * 是否同意协议
     */
    private void checkAgreement()
    {
        // Consent is asked for when no config file exists or when the stored config says it was
        // not accepted. The file holds Base64 text of the JSON, which is decoded into the same
        // class as the current Constant.ortherConfig, so that field must already be non-null here.
        if(!InitApplication.otherConfigFile.exists()) {
            alertAgreement();
        } else {
            byte[] decoded = Base64.decode(BaseUtil.read(InitApplication.otherConfigFile), Base64.DEFAULT);
            Constant.ortherConfig = GsonUtil.fromJson(new String(decoded), Constant.ortherConfig.getClass());
            if(!Constant.ortherConfig.isAgreement()) {
                alertAgreement();
            }
        }

    }

    /**
     * Fetches the agreement link in the background and keeps the returned text as agreementUrl on
     * success. A what=3 message is posted either way, and that message is how checkAgreement runs
     * after a successful fetch.
     */
    private void agreement()
    {
        new Thread(){
            @Override
            public void run()
            {
                Message msg=new Message();
                msg.what=3;
                Bundle bundle=new Bundle();
                try {
                    ResultResp resp= DeviceAppService.agreement();
                    if(resp.getStatus()==EnumResultStatus.SUCCESS){//成功
                        agreementUrl=resp.getDataMsg();
                    }
                    bundle.putInt("code",resp.getStatus().getValue());
                    bundle.putString("msg",resp.getStatus().getLabel());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    BaseUtil.log("");
                    bundle.putInt("code",EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg","获取用户协议失败，请重新进入应用！");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            };
        }.start();
    }

    /**
     * Does nothing while agreementUrl is empty, for example when the agreement request failed or
     * has not answered yet.
     */
    private void goAgreement() {
        if (!BaseUtil.isEmpty(agreementUrl)) {
            Bundle bundle = new Bundle();
            bundle.putString("url", agreementUrl);
            readyGo(AgreementLinkActivity.class, bundle);
        }
    }
        /**
         * 询问用户同意协议弹出层
         */
        private void alertAgreement(){
            try {
                // 首先得到整个View
                Dialog dialogWithUrl = new Dialog(this, R.style.DialogTheme);
                View view = LayoutInflater.from(this).inflate(R.layout.activity_agreement_web, null);
                // The dialog cannot be dismissed by an outside touch or by back; only its two
                // buttons close it.
                dialogWithUrl.setContentView(view);
                dialogWithUrl.setCancelable(false);  //点击外围不关闭
                AlertDialog.Builder alertDialogbuilder = new AlertDialog.Builder(this);

                alertDialogbuilder.setView(view);
                alertDialogbuilder.setCancelable(false);

                // The window is resized after setContentView so that the dialog spans the screen
                // width and wraps its height.
                dialogWithUrl.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
                TextView noBtn = (TextView) view.findViewById(R.id.no_btn);
                TextView okBtn = (TextView) view.findViewById(R.id.ok_btn);
                tvContent.setText(getClickableSpan());
                // LinkMovementMethod is what lets the ClickableSpan in tvContent receive taps.
                tvContent.setMovementMethod(LinkMovementMethod.getInstance());

                RoundedCornersTransformation transformationOne = new RoundedCornersTransformation(DisplayUtil.dipToPx(this, 14), 0, RoundedCornersTransformation.CornerType.TOP_LEFT);
                RoundedCornersTransformation transformationTwo = new RoundedCornersTransformation(DisplayUtil.dipToPx(this, 14), 0, RoundedCornersTransformation.CornerType.TOP_RIGHT);

                new MultiTransformation<>(new CenterCrop(), transformationOne, transformationTwo);

                // Declining only closes the dialog without saving, so the next login attempt shows
                // it again.
                noBtn.setOnClickListener(v -> {
                    dialogWithUrl.dismiss();
                });
                okBtn.setOnClickListener(v ->
                {
                    // Accepting marks the shared config as agreed and writes it as Base64 JSON,
                    // the same format checkAgreement decodes. Creating this file is what lets
                    // getLoingOnClick proceed.
                    Constant.ortherConfig.setAgreement(true);
                    String base64 = Base64.encodeToString(GsonUtil.toJson(Constant.ortherConfig).getBytes(), Base64.DEFAULT);
                    BaseUtil.log(base64);
                    BaseUtil.write(base64, InitApplication.otherConfigFile);
                    dialogWithUrl.dismiss();
                });

              dialogWithUrl.show();


            } catch (Exception e) {
                BaseUtil.loge("异常了1-->"+e.toString());
            }

        }

    /**
     * Characters 4 to 17 of the text become a colored link without underline; they are the
     * bracketed agreement title, including both brackets. The end index 18 is exclusive, and both
     * spans use the same range so that the color and the tap area match.
     */
    private SpannableString getClickableSpan() {
        String text = "您可阅读《微享生活用户隐私服务协议》如您同意请点击“同意”按钮开始接收我们的服务";
        SpannableString spanStr = new SpannableString(text);

        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                goAgreement();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                //去掉超链接文字的下划线
                ds.setUnderlineText(false);
            }
        }, 4, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //设置文字的前景色
        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF6600")), 4, 18,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanStr;
    }

        @Override
    protected void onDestroy(){
        super.onDestroy();
        // On teardown any pending eLogin with the GYManager SDK is cancelled, and the activity is
        // handed to ActivityTool.popOneActivity.
        GYManager.getInstance().cancelELogin();
        ActivityTool.popOneActivity(this);
    }


    //计时器
    private class TimeCount extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Each tick greys and disables the button and shows the whole seconds left. Integer
         * division truncates, so 59400 ms remaining displays 59.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            getcodeBtn.setTextColor(Color.parseColor("#D3D3D3"));
            getcodeBtn.setClickable(false);
            getcodeBtn.setText("重新发送("+millisUntilFinished / 1000+") ");
        }

        /**
         * When the minute is up, the button becomes clickable again with a retry label and the
         * highlight color.
         */
        @Override
        public void onFinish() {
            getcodeBtn.setText("重新获取验证码");
            getcodeBtn.setClickable(true);
            getcodeBtn.setTextColor(Color.parseColor("#FFFFBD00"));
        }
    }
}
