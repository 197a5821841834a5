/*
 * Runs a one-tap phone-number login. On start it fetches the privacy agreement URL on a worker
 * thread. Once the user has consented, it pre-logins and opens the authorization page through the
 * GYManager singleton; consent is kept as a Base64-encoded JSON flag in a local config file. The
 * token from that page is exchanged with the app server on a second worker thread, which caches
 * the user id and user info. Both threads report to mHandler, what=1 for the agreement fetch and
 * what=2 for the server login, and the handler picks the next step on the main thread; pre-login
 * or authorization failures hand over to LoginActivity.
 */
package com.example.enjoylife;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.cmic.sso.sdk.AuthRegisterViewConfig;
import com.cmic.sso.sdk.utils.rglistener.CustomInterface;
import com.example.enjoylife.ApiClient.DeviceAppService;
import com.example.enjoylife.ApiClient.UserService;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.activity.me.AgreementLinkActivity;
import com.example.enjoylife.base.ActivityTool;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.base.GYReceiver;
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
import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.g.gysdk.cta.ELoginThemeConfig;
import com.gyf.immersionbar.ImmersionBar;

import org.json.JSONObject;

public class FastLoginActivity extends BaseActivity {
    /**
     * True when opened from the splash flow. After a successful login it sends the user to
     * HomeActivity instead of just finishing, and it is forwarded to LoginActivity by the custom
     * button.
     */
    private boolean isSplash = false;
    /**
     * Written by the agreement thread only on success, then read on the main thread by goAgreement
     * and getConfig. It stays empty if the fetch fails.
     */
    private String agreementUrl = "";
    /**
     * Created with the activity on the main thread, so handleMessage runs there and may show
     * toasts and start activities. Each worker thread puts an int "code" and a String "msg" in the
     * message bundle.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int code = msg.getData().getInt("code");
            String message = msg.getData().getString("msg");
            switch (msg.what) {
                case 1:
                    // A successful agreement fetch is the only way into the consent check and
                    // login. On failure the toast is shown and nothing further happens.
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        checkAgreement();
                    } else{
                        BaseUtil.showToast(FastLoginActivity.this, FastLoginActivity.this,"获取用户隐私协议失败！");
                    }
                    break;
                case 2:
                    // The loading indicator and authorization page are closed before the outcome
                    // is checked. A failed server login therefore leaves the user on this activity
                    // with the toast.
                    GYManager.getInstance().stopLoading();
                    GYManager.getInstance().finishAuthActivity();
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        if(isSplash){
                            readyGoThenKill(HomeActivity.class);
                        }else {
                            finish();
                        }
                    } else {
                        BaseUtil.showToast(FastLoginActivity.this, FastLoginActivity.this, message);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int initLayout() {
        return R.layout.activity_fast_login;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).init();
    }

    @Override
    protected void initData() {
        //获取用户服务隐私协议
        agreement();
        // isSplash is read after the thread has started, but the thread's result is handled on the
        // main thread, which cannot happen before initData returns. The flag is therefore set by
        // the time the handler or any login callback reads it.
        Bundle bundle = getIntent().getExtras();
        if(!BaseUtil.isEmpty(bundle)){
            isSplash = bundle.getBoolean("isSplash", false);
        }
    }

    /**
     * 用户隐私协议
     */
    private void checkAgreement(){
        // Consent lives only in otherConfigFile, so a missing file is treated as not yet agreed
        // and the dialog is shown.
        if(!InitApplication.otherConfigFile.exists()){
            alertAgreement(this);
        }else{
            String otherConfig = BaseUtil.read(InitApplication.otherConfigFile);
            // The file holds the Base64 form of the JSON of Constant.ortherConfig, the same
            // encoding the accept button writes. The decoded object replaces the global config,
            // and the current object's class is used as the target type.
            byte[] data  = Base64.decode(otherConfig, Base64.DEFAULT);
            String otherConfigStr = new String(data);
            Constant.ortherConfig = GsonUtil.fromJson(otherConfigStr, Constant.ortherConfig.getClass());
            if(!Constant.ortherConfig.isAgreement()){
                alertAgreement(this);
            }else{
                //测试登陆
                testingLogin();
            }
        }
    }

    /**
     * 获取App隐私协议
     */
    private void agreement() {
        new Thread(){
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                try {
                    // Blocking network call, kept off the main thread. The status value and label
                    // are sent whether or not the call succeeded; an exception is reported as FAIL
                    // with a fixed message instead.
                    ResultResp resp = DeviceAppService.agreement();
                    if(resp.getStatus() == EnumResultStatus.SUCCESS){
                        agreementUrl = resp.getDataMsg();
                    }
                    bundle.putInt("code", resp.getStatus().getValue());
                    bundle.putString("msg", resp.getStatus().getLabel());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    BaseUtil.log("");
                    bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg","获取用户协议失败，请重新进入应用！");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 打开隐私协议
     */
    private void goAgreement(){
        // With no URL fetched, tapping the link does nothing.
        if(!BaseUtil.isEmpty(agreementUrl)){
            Bundle bundle = new Bundle();
            bundle.putString("url", agreementUrl);
            readyGo(AgreementLinkActivity.class, bundle);
        }
    }

    /**
     * 弹出提示框
     */
    private void alertAgreement(Context context){
        try{
            // Made non-cancelable so that back presses and outside touches cannot close it; only
            // the two buttons dismiss it.
            final Dialog dialog = new Dialog(context, R.style.DialogTheme);
            View view = LayoutInflater.from(this).inflate(R.layout.activity_agreement_web,null);
            dialog.setContentView(view);
            dialog.setCancelable(false);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setView(view);
            alertDialog.setCancelable(false);

            dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            TextView tvContent = (TextView)view.findViewById(R.id.tv_content);
            TextView noBtn = (TextView)view.findViewById(R.id.no_btn);
            TextView okBtn = (TextView)view.findViewById(R.id.ok_btn);
            tvContent.setText(getClickableSpan());
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());// 开始响应点击事件

            RoundedCornersTransformation topleft = new RoundedCornersTransformation(DisplayUtil.dipToPx(context, 14), 0, RoundedCornersTransformation.CornerType.TOP_LEFT);
            RoundedCornersTransformation topright = new RoundedCornersTransformation(DisplayUtil.dipToPx(context, 14), 0, RoundedCornersTransformation.CornerType.TOP_RIGHT);
            MultiTransformation multi = new MultiTransformation(new CenterCrop(), topleft, topright);

            // Declining still starts the login but writes nothing, so the consent dialog appears
            // again on the next launch.
            noBtn.setOnClickListener(v -> {
                dialog.dismiss();
                //测试登陆
                testingLogin();
            });

            // Accepting sets the flag on the global config and saves it Base64-encoded to
            // otherConfigFile. After that, checkAgreement skips the dialog and goes straight to
            // testingLogin.
            okBtn.setOnClickListener(v -> {
                //测试登陆
                testingLogin();
                Constant.ortherConfig.setAgreement(true);
                String otherConfig = Base64.encodeToString(GsonUtil.toJson(Constant.ortherConfig).getBytes(), Base64.DEFAULT);
                BaseUtil.log(otherConfig);
                BaseUtil.write(otherConfig, InitApplication.otherConfigFile);
                dialog.dismiss();
            });
            dialog.show();
        }catch (Exception e){
            // Any exception while building the dialog is only logged, and the login is not started
            // in that case.
            BaseUtil.loge("异常了1-->"+e.toString());
        }
    }

    /**
     * 隐私协议显示文案
     */
    private SpannableString getClickableSpan() {
        // 需要显示的字符串
        String string = "您可阅读《微享生活用户隐私服务协议》如您同意请点击“同意”按钮开始接收我们的服务";
        // 创建一个 SpannableString对象
        SpannableString sp = new SpannableString(string);
        // 设置协议文字的点击事件和颜色
        sp.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Removes the default underline, so the link is marked only by the color span.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {//设置文本的点击事件
                goAgreement();
            }
        }, 4, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both spans cover indices 4 to 18, end exclusive: the four leading characters are
        // skipped, and the 14 characters from the opening title bracket to the closing one become
        // clickable and colored.
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFBD00")), 4, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * 测试登陆
     */
    private void testingLogin() {
        // A still-valid pre-login result is reused and the network step is skipped. Otherwise
        // pre-login runs with timeout argument 3000: success opens the authorization page, and
        // failure forwards this activity's extras, including isSplash, to LoginActivity and closes
        // this one.
        if (GYManager.getInstance().isPreLoginResultValid()) {
            eLogin();
        } else {
            GYManager.getInstance().ePreLogin(3000, new GyCallBack() {
                @Override
                public void onSuccess(GYResponse gyResponse) {
                    eLogin();
                }

                @Override
                public void onFailed(GYResponse gyResponse) {
                    BaseUtil.log("预登陆失败了");
                    //跳转到其他方式登录
                    readyGoThenKill(LoginActivity.class, getIntent().getExtras());
                }
            });
        }
    }

    /**
     * 登陆
     */
    private void eLogin(){
        // The custom button has to be registered before eAccountLogin builds the authorization
        // page, so it is set up first.
        setCustomConfig();
        GYManager.getInstance().eAccountLogin(getConfig(), new GyCallBack() {
            @Override
            public void onSuccess(GYResponse gyResponse) {
                JSONObject jsonObject;
                try {
                    // The success message is JSON whose "data" object carries "token" and
                    // "expiredTime"; only the token is used, the expiry is just logged. A missing
                    // key throws, which is only printed, and geTuiLogin is then not called.
                    jsonObject = new JSONObject(gyResponse.getMsg()).getJSONObject("data");
                    String token = jsonObject.getString("token");
                    long time = jsonObject.getLong("expiredTime");
                    BaseUtil.log("expiredTime:" + time);
                    geTuiLogin(token);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(GYResponse gyResponse) {
                //跳转到其他方式登录
                readyGoThenKill(LoginActivity.class, getIntent().getExtras());
                // LoginActivity is started before the authorization page is closed, and this
                // activity is killed along with it.
                BaseUtil.log("response2:" + gyResponse);
                GYManager.getInstance().finishAuthActivity();
            }
        });
    }

    /**
     * 自定义配置
     */
    private void setCustomConfig(){
        try{
            Button button = new Button(this);
            button.setText("其他手机号登陆");
            button.setTextColor(Color.parseColor("#FFFF6600"));
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // -1 equals RelativeLayout.TRUE, which pins the button to the right edge, and the
            // margin keeps it 16dp from that edge.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            layoutParams.setMargins(0, 0, DisplayUtil.dipToPx(this, 16), 0);
            button.setLayoutParams(layoutParams);

            // Registered under the key "text_button". A click builds a new bundle holding only
            // isSplash, unlike the failure paths, which forward all of this activity's extras,
            // then opens LoginActivity and closes the authorization page.
            GYManager.getInstance().addRegisterViewConfig("text_button", new AuthRegisterViewConfig.Builder()
                    .setView(button)
                    .setRootViewId(1) //设置相对授权页布局的位置
                    .setCustomInterface(new CustomInterface() {
                        @Override
                        public void onClick(Context context) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isSplash", isSplash);
                            readyGoThenKill(LoginActivity.class, bundle);
                            GYManager.getInstance().finishAuthActivity();
                        }
                    })
                    .build());
        }catch (Exception e){
        }
    }

    /**
     * 自定义授权页
     */
    private ELoginThemeConfig getConfig() {
        try {
            ELoginThemeConfig.Builder builder = new ELoginThemeConfig.Builder();
            // All sizes and offsets are passed unchanged to ELoginThemeConfig, which defines their
            // units. The privacy clause links to agreementUrl, which is already filled because
            // login only starts after a successful fetch.
            builder.setAuthBGImgPath("logoin_bg")
                    .setStatusBar(Color.WHITE, Color.WHITE, true)
                    .setAuthNavLayout(Color.WHITE, 44, true, false)
                    .setAuthNavTextView("", Color.BLACK, 17, false, "服务条款", Color.BLACK, 17)
                    .setAuthNavTextViewTypeface(Typeface.DEFAULT_BOLD, Typeface.DEFAULT_BOLD)
                    .setAuthNavReturnImgView("logoin_btn_close", 24, 24, false, 12)
                    .setLogoImgView("", 0, 0, false, 125, 0, 0)
                    .setNumberView(Color.BLACK, 21, 211, 0, 0)
                    .setSwitchView("", 0xFF3973FF, 14, false, 249, 0, 0)
                    .setSwitchViewTypeface(Typeface.DEFAULT)
                    .setLogBtnLayout("login_btn_normal", 320, 44, 271, 0, 0)
                    .setLogBtnTextView("本机号码一键登录", Color.parseColor("#ff222222"), 18)
                    .setSloganView(0XFFB7B7B7, 13, 335, 0, 0)
                    .setPrivacyLayout(320, 0, 18, 0)
                    .setPrivacyCheckBox("login_unchecked", "login_checked", true, 10, 10)
                    .setPrivacyClauseView(0XFF888888, 0XFFFF6600, 12)
                    .setPrivacyTextView("登录即认可", "和", "、", "并使\u2f64用本机号码登录")
                    .setPrivacyClauseText("", "", "微享生活用户隐私服务协议", agreementUrl, "", "")
                    .setPrivacyUnCheckedToastText("请同意服务条款");
            return builder.build();
        } catch (Exception e) {
            // If building the theme throws, null is returned and handed unchanged to
            // eAccountLogin.
            return null;
        }
    }

    /**
     * 一键登陆
     */
    private void geTuiLogin(final String gtoken){
        new Thread(){
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 2;
                Bundle bundle = new Bundle();
                try {
                    // Sends the network state, the operator name, the SDK token and
                    // GYReceiver.gyUid to the server, off the main thread.
                    ResultResp result = UserService.geTuiLogin(NetUtils.getNetworkState(FastLoginActivity.this), NetUtils.getOperatorName(FastLoginActivity.this), gtoken, GYReceiver.gyUid);
                    if(result.getStatus() == EnumResultStatus.SUCCESS){
                        // 缓存user_id
                        Constant.userId.setUser_id(result.getDataNumber());
                        String userId = Base64.encodeToString(GsonUtil.toJson(Constant.userId).getBytes(), Base64.DEFAULT);
                        BaseUtil.log(userId);
                        BaseUtil.write(userId, InitApplication.userFile);
                        // 获取用户信息
                        UserResp user = UserService.getUserInfo();
                        if(user.getStatus() == EnumResultStatus.SUCCESS){
                            Constant.userInfo = user;
                        }
                        // 绑定clientid到该用户
                        UserService.setPushClientId(Constant.ClientId);
                    }
                    bundle.putInt("code", result.getStatus().getValue());
                    // The failure text is set even on success; the handler shows it only when the
                    // code is not SUCCESS.
                    bundle.putString("msg","一键登陆失败，请稍后再试或切换其他方式登陆");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    // An exception thrown after a successful login, for example from the info or
                    // push call, is still reported as FAIL, even though the user id may already
                    // have been written.
                    bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg","一键登陆失败，请稍后再试或切换其他方式登陆！");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                    }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from ActivityTool's tracking once the base class has finished its
        // teardown.
        ActivityTool.popOneActivity(this);
    }

    @Override
    protected String setActivityName() {
        // Label that BaseActivity takes as this screen's name.
        return "一键登陆界面";
    }
}
