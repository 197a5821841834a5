/*
 * Shows and edits the signed-in user's profile: avatar, nickname, WeChat binding, a link to the
 * platform agreement, and sign-out. Values are read from the shared Constant.userInfo and
 * Constant.userId state at start, and that state is updated after each successful change. Avatar
 * upload, WeChat binding and the agreement lookup each run on a plain background thread. The
 * upload and binding threads report back to mHandler with what=1 or what=2 and a Bundle holding
 * "code" and "msg", and the handler applies them to the views. Avatar picking passes a camera
 * permission check, then PictureSelector under request code 21. WeChat binding sends an SDK auth
 * request, and its code comes back as an EventBus event.
 */
package com.example.enjoylife.activity.me;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.enjoylife.ApiClient.DeviceAppService;
import com.example.enjoylife.ApiClient.UserService;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.EventBusBean;
import com.example.enjoylife.bean.enums.EnumEventType;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.ResultResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.DialogUtil;
import com.example.enjoylife.util.DisplayUtil;
import com.example.enjoylife.util.OssServiceUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelector;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements EasyPermissions.PermissionCallbacks so that onRequestPermissionsResult can forward
 * grant and deny outcomes to onPermissionsGranted and onPermissionsDenied below.
 */
public class MeInfoActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private ConstraintLayout nickname_layout;
    private ImageView head_img;
    private TextView btn_signout, nick_value, weichat_value;
    /**
     * Stays empty until the thread started by agreement() stores a URL, and goAgreement does
     * nothing while it is empty.
     */
    private String agreementUrl = "";

    /**
     * Created when an upload starts, and closed by mHandler case 1 on both the success and the
     * failure branch.
     */
    private Dialog lodingDialog;

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarColor("#FFFFFF")
                .autoStatusBarDarkModeEnable(true, 0.2f)
                .fitsSystemWindows(true)
                .init();

        nickname_layout = findViewById(R.id.nickname_layout);
        nickname_layout.setOnClickListener(v -> {
            // Request code 1 is matched in onActivityResult, which reads the "editName" extra from
            // the result.
            readyGoForResult(EditUserNameActivity.class, 1);
        });
        findViewById(R.id.btn_back).setOnClickListener(view -> {
            returnActivity();
        });

        head_img = findViewById(R.id.head_img);
        head_img.setOnClickListener(v -> {
            //选择头像
            applyAuthority();
        });
        btn_signout = findViewById(R.id.btn_signout);
        nick_value = findViewById(R.id.nick_value);
        weichat_value = findViewById(R.id.weichat_value);

        // The sign-out button is shown and wired only when the cached user id is positive.
        if (Constant.userId.getUser_id() > 0) {
            btn_signout.setVisibility(View.VISIBLE);
            btn_signout.setOnClickListener(view -> {
                goSignOut();
            });
        } else {
            btn_signout.setVisibility(View.GONE);
        }

        findViewById(R.id.protocol_layout).setOnClickListener(view -> {
            goAgreement();
        });
    }

    @Override
    protected void initData() {
        // initUserData fills the views at once from cached state, while agreement only starts a
        // background fetch.
        initUserData();
        agreement();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_me_info;
    }

    @Override
    protected String setActivityName() {
        return "个人信息";
    }

    private void initUserData() {
        // Any exception while reading Constant.userInfo is logged instead of thrown, so the screen
        // still opens with its default texts.
        try {
            //头像
            if (!BaseUtil.isEmpty(Constant.userInfo.getFaceUrl())) {
                Glide.with(this).load(Constant.userInfo.getFaceUrl())
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(this, 30))))
                        .into(head_img);
            }

            //昵称
            if (!BaseUtil.isEmpty(Constant.userInfo.getNickname())) {
                nick_value.setText(Constant.userInfo.getNickname());
            }

            //微信
            if (Constant.userInfo.isBindWeixin()) {
                weichat_value.setText("已绑定");
                weichat_value.setOnClickListener(null);
            } else {
                weichat_value.setOnClickListener(v -> {
                    bindWeixin();
                });
            }
        } catch (Exception e) {
            BaseUtil.loge("异常了-->" + e.toString());
        }
    }

    private void photoAndCamera() {
        // Request code 21 is the one onActivityResult checks for the picker result.
        PictureSelector
                .create(this, 21)
                .selectPicture(true, 200, 200, 1, 0);
    }

    private void uploadHeadImg(String path) {
        // The dialog is shown before the thread starts and is closed only by mHandler once the
        // thread has posted its result.
        lodingDialog = DialogUtil.createLoadingDialog(this, "上传中...");
        new Thread() {
            public void run() {
                Message message = new Message();
                message.what = 1;
                Bundle bundle = new Bundle();

                try {
                    // The timestamp makes each upload a new object key; user 42 at 1234 ms gives
                    // "userHead/user_42/1234.png".
                    String endpoint = "userHead/user_" + Constant.userId.getUser_id() + "/" + System.currentTimeMillis() + ".png";
                    String imgUrl = OssServiceUtil.uploadOSS(MeInfoActivity.this, endpoint, path);

                    // If the upload returns an empty URL, the message still goes out with an empty
                    // bundle, so the handler reads getInt's default 0 and a null text.
                    if (!BaseUtil.isEmpty(imgUrl)) {
                        //重置头像
                        ResultResp rs = UserService.modifyFace("http://img.cdn-host.example/" + endpoint);
                        bundle.putInt("code", rs.getStatus().getValue());
                        bundle.putString("msg", rs.getStatus().getLabel());

                        if (rs.getStatus() == EnumResultStatus.SUCCESS) {
                            // On success "msg" is replaced with the local file path, so the
                            // handler loads the picked file into the avatar view.
                            bundle.putString("msg", path);
                            Constant.userInfo.setFaceUrl("http://img.cdn-host.example/" + endpoint);
                        }
                    }

                    message.setData(bundle);
                    // The Handler was created on the activity's thread, so the view work happens
                    // there and not on this worker thread.
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg", "修改头像失败了，请稍后重试");

                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * 绑定微信
     */
    private void bindWeixin() {
        // The response to this request is not handled here; its result comes back as a WXBIND
        // EventBus event to onEventMainThread.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true); //第二参数：你的appId，第三个参数影响登录，填写true
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        if (iwxapi != null) {
            BaseUtil.log("bindWeixin--->" + iwxapi);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state is the current time in milliseconds, sent with the auth request.
            req.state = String.valueOf(System.currentTimeMillis());
            iwxapi.sendReq(req);
        }
    }

    /**
     * Sends the auth code received from WeChat to the server; on success the shared flag is set
     * before the message is posted.
     */
    private void bindWechat(String code) {
        new Thread() {
            public void run() {
                Message message = new Message();
                message.what = 2;
                Bundle bundle = new Bundle();

                try {
                    ResultResp rs = UserService.bindWeixin(code);
                    if (rs.getStatus() == EnumResultStatus.SUCCESS) {
                        Constant.userInfo.setBindWeixin(true);
                    }

                    bundle.putInt("code", rs.getStatus().getValue());
                    bundle.putString("msg", rs.getStatus().getLabel());

                    message.setData(bundle);
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    bundle.putInt("code", EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg", "绑定微信失败了，请稍后重试");

                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            }
        }.start();
    }

    @Subscribe
    public void onEventMainThread(EventBusBean event) {
        BaseUtil.log("EventBusBean----->" + event.toString());
        // Only WXBIND events are acted on. ERR_OK carries the auth code in getMsg, denial and
        // cancel show a toast, and any other code is ignored.
        if (event.getType() == EnumEventType.WXBIND) {
            if (event.getCode() == BaseResp.ErrCode.ERR_OK) {
                //绑定微信
                bindWechat(event.getMsg());
            } else if (event.getCode() == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                BaseUtil.showToast(this, this, "用户拒绝了授权");
            } else if (event.getCode() == BaseResp.ErrCode.ERR_USER_CANCEL) {
                BaseUtil.showToast(this, this, "用户取消了授权");
            }
        } else if (event.getType() == EnumEventType.WXBIND) {
        }
    }

    /**
     * what=1 carries an avatar upload result and what=2 a WeChat binding result, both from the
     * worker threads above.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A result that arrives after the screen is destroyed is dropped; Glide refuses a
            // destroyed activity.
            if (isDestroyed()) return;
            int code = msg.getData().getInt("code");
            String text = msg.getData().getString("msg");

            switch (msg.what) {
                case 1:
                    // On success text is the local path put there by uploadHeadImg, and it is
                    // loaded with the same 30dp rounded corners as initUserData.
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        Glide.with(MeInfoActivity.this).load(text)
                                .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dipToPx(MeInfoActivity.this, 30))))
                                .into(head_img);

                        DialogUtil.closeDialog(lodingDialog);
                    } else {
                        DialogUtil.closeDialog(lodingDialog);
                        BaseUtil.showToast(MeInfoActivity.this, MeInfoActivity.this, text);
                    }
                    break;
                case 2:
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        // Mirrors the bound branch of initUserData so a second tap cannot start
                        // binding again.
                        weichat_value.setText("已绑定");
                        weichat_value.setOnClickListener(null);
                    } else {
                        BaseUtil.showToast(MeInfoActivity.this, MeInfoActivity.this, text);
                    }
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop, and registering twice would throw,
        // so the two calls stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The user comes back from the system settings screen opened by AppSettingsDialog, so the
        // camera permission is checked again.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (EasyPermissions.hasPermissions(this, PERMS)) {
                photoAndCamera();
            } else {
                BaseUtil.showToast(this, this, "权限申请失败");
            }
        }

        // The picker returns its PictureBean under "picture_result", and an empty path skips the
        // upload.
        if (requestCode == 21) {
            if (data != null) {
                PictureBean pictureBean = data.getParcelableExtra("picture_result");
                if (!BaseUtil.isEmpty(pictureBean.getPath())) {
                    uploadHeadImg(pictureBean.getPath());
                }
            }
        }

        // Nickname edits count only with RESULT_OK; the new name updates both the shared user info
        // and the label.
        if (resultCode == RESULT_OK) {
            BaseUtil.log("RESULT_OK--->");
            if (requestCode == 1) {
                String name = data.getExtras().getString("editName");
                if (!BaseUtil.isEmpty(name)) {
                    Constant.userInfo.setNickname(name);
                    nick_value.setText(name);
                }
            }
        }
    }

    /**
     * Only the camera permission is requested before the picker opens.
     */
    private static final String[] PERMS = new String[]{
            Manifest.permission.CAMERA
    };
    private static final String PERMISSION_CAMERA_MSG = "请授予相机权限，否则不能正常使用";
    private static final int PERMISSION_CAMERA_CODE = 10001;

    /**
     * When the permission is missing, EasyPermissions requests it with code 10001, and
     * onPermissionSuccess runs once it is granted.
     */
    private void applyAuthority() {
        //检查权限
        if (EasyPermissions.hasPermissions(this, PERMS)) {
            photoAndCamera();
        } else {
            EasyPermissions.requestPermissions(this, PERMISSION_CAMERA_MSG, PERMISSION_CAMERA_CODE, PERMS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //将请求结果传递EasyPermission库处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        //同意了某些权限可能不是全部；全部同意后由 onPermissionSuccess 打开选择器
    }

    /**
     * Only a permanent denial opens the settings dialog, whose return is handled in
     * onActivityResult under DEFAULT_SETTINGS_REQ_CODE.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //拒绝了某些权限
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            //somePermissionPermanentlyDenied：有某些权限被拒绝 并且choose never ask again
            new AppSettingsDialog.Builder(this)
                    .setTitle("相机权限不可用")
                    .setRationale("请在-应用设置-权限-中，允许微享生活使用相机权限用于提供服务")
                    .build().show();
        }
    }

    /**
     * EasyPermissions calls this when every permission requested under code 10001 is granted, both
     * on an immediate check and after the request dialog.
     */
    @AfterPermissionGranted(PERMISSION_CAMERA_CODE)
    public void onPermissionSuccess() {
        photoAndCamera();
    }

    /**
     * Always returns RESULT_OK with an empty Intent, so the calling screen can refresh after any
     * exit through back.
     */
    private void returnActivity() {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The system back press takes the same path as the on-screen back button.
        returnActivity();
    }

    AlertDialog mPermissionDialog;

    private void goSignOut() {
        // Finishes without setResult, so the caller receives Android's default RESULT_CANCELED
        // rather than the RESULT_OK from returnActivity.
        Constant.signOut();

        finish();
    }

    /**
     * 平台用户协议
     */
    private void agreement() {
        new Thread() {
            public void run() {
                try {
                    ResultResp rs = DeviceAppService.agreement();
                    // The returned getDataMsg value becomes the agreement URL; on an exception the
                    // field keeps "", which leaves the agreement link inactive.
                    agreementUrl = rs.getDataMsg();
                } catch (Exception e) {

                }
            }
        }.start();
    }

    private void goAgreement() {
        if (!BaseUtil.isEmpty(agreementUrl)) {
            Bundle bundle = new Bundle();
            // The URL is passed to AgreementLinkActivity under the "url" key.
            bundle.putString("url", agreementUrl);
            readyGo(AgreementLinkActivity.class, bundle);
        }
    }
}
