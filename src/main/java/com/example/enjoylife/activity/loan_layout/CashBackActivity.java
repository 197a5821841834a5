/*
 * Cash-back application screen: it fetches the user's product click records and renders one row
 * per record. It lets the user pick a screenshot for a row, uploads it to OSS, and submits all
 * uploaded screenshots with a yes/no outcome. Network calls run on plain background threads that
 * report to mHandler through msg.what 3 (record list), 1 (upload) and 2 (submit), each carrying a
 * "code" and a "msg" in the Bundle. Tapping a row's add image stores that row's views and name
 * before the permission check and picture selection, so the later upload result is drawn into that
 * row. imgList accumulates across uploads and is what submitApply sends.
 */
package com.example.enjoylife.activity.loan_layout;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.enjoylife.ApiClient.LoanBackService;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.loan.ApiHelp;
import com.example.enjoylife.bean.loan.ClickItem;
import com.example.enjoylife.bean.loan.RespClickList;
import com.example.enjoylife.bean.result.PStringItem;
import com.example.enjoylife.bean.result.ResultResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.DialogUtil;
import com.example.enjoylife.util.OssServiceUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelector;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class CashBackActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{

    /**
     * Outcome flag sent with the application. OnSwitchBtn sets it, and it starts as true, matching
     * the is_ok_btn choice.
     */
    private boolean isSuccess = true;
    /**
     * Name of the record whose add image was tapped last; it is copied into each uploaded
     * screenshot's item as its data name.
     */
    private String seleName = "";
    private TextView is_no_btn;
    private TextView is_ok_btn;
    /**
     * Filled by the list-fetch thread only when the response code is 200, then read on the main
     * thread by addAgency.
     */
    private ClickItem[] agencyList;
    private LinearLayout agency_layout;
    private ImageView item_add;
    private ImageView item_th;
    private ImageView slectImg;
    private Dialog lodingDialog;
    /**
     * Uploaded screenshots in upload order. Entries are only ever added, so uploading twice for
     * one row adds two items.
     */
    private List<PStringItem> imgList=new ArrayList<PStringItem>();
    /**
     * The no-argument Handler binds to the Looper of the thread constructing the activity, so
     * handleMessage runs on the main thread and may touch views. Worker threads post their results
     * here, keyed by msg.what.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            Bundle data = msg.getData();
            int code =data.getInt("code");
            String desc =data.getString("msg");
            switch (msg.what)
            {
                case 1:
                    if(code== EnumResultStatus.SUCCESS.getValue())
                    {
                        // On success the message text holds the local file path rather than a
                        // remote URL, so Glide loads the picked file into the tapped row's image
                        // and the row's th icon is then shown.
                        Glide.with(CashBackActivity.this).load(desc).into(item_add);
                        item_th.setVisibility(View.VISIBLE);
                        DialogUtil.closeDialog(lodingDialog);
                    }else {
                        DialogUtil.closeDialog(lodingDialog);
                        BaseUtil.showToast(CashBackActivity.this,CashBackActivity.this,desc);
                    }
                    break;
                case 2:
                    if(code==EnumResultStatus.SUCCESS.getValue()){
                        Bundle bundle =new Bundle();
                        // CashResultActivity receives applyStatus 0 here, while CashListActivity
                        // passes each item's own status under the same key.
                        bundle.putInt("applyStatus",0);
                        readyGoThenKill(CashResultActivity.class,bundle);
                    }else {
                        BaseUtil.showToast(CashBackActivity.this,CashBackActivity.this,desc);
                    }
                    break;
                case 3:
                    // Compares against the raw 200 that the fetch thread also checks before
                    // storing agencyList, rather than an EnumResultStatus value.
                    if(code==200){
                        addAgency();
                    }else {
                        BaseUtil.showToast(CashBackActivity.this,CashBackActivity.this,desc);
                    }
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarColor("#FFFFFF")
                .autoStatusBarDarkModeEnable(true,0.2f)
                .fitsSystemWindows(true).init();
        agency_layout=findViewById(R.id.agency_layout);
        is_ok_btn=findViewById(R.id.is_ok_btn);
        is_no_btn=findViewById(R.id.is_no_btn);
        is_ok_btn.setOnClickListener(new OnSwitchBtn());
        is_no_btn.setOnClickListener(new OnSwitchBtn());
        findViewById(R.id.btn_back).setOnClickListener(view -> finish());
        findViewById(R.id.btn_submit).setOnClickListener(v->{submitApply();});
    }

    @Override
    protected void initData() {
        getAgencyList();
    }


    /**
     * Calls ApiHelp.getProductClickRecord off the main thread. Any exception becomes code -1 with
     * a no-records message, so the handler shows a toast instead of building rows.
     */
    private void getAgencyList() {
        new Thread(){
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 3;
                Bundle bundle = new Bundle();
                try {
                    RespClickList resp = ApiHelp.getProductClickRecord();
                    if(resp.getCode()==200){
                        agencyList=resp.getItems();
                    }
                    bundle.putInt("code",resp.getCode());
                    bundle.putString("msg",resp.getMsg());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    Log.e("appOut", "异常:"+e );
                    bundle.putInt("code",-1);
                    bundle.putString("msg","您还没有贷款申请记录！");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Inflates one cash_agency_item row per record into agency_layout. It is called from the
     * handler after a 200 response.
     */
    private void addAgency() {
        for (int i=0;i<agencyList.length;i++){
            final View layout = LayoutInflater.from(this).inflate(R.layout.cash_agency_item, null);
            TextView textView=layout.findViewById(R.id.item_title);
            ImageView btn_th=layout.findViewById(R.id.btn_th);
            textView.setText(agencyList[i].getName());
            ImageView btn_add=layout.findViewById(R.id.item_add);
            // The lambda needs an effectively final copy of i, so index captures each row's own
            // position.
            final int index=i;
            btn_add.setOnClickListener((view) -> {
                    // Remembers which row was tapped so that the upload result in handler case 1
                    // updates this row's images.
                    item_add=btn_add;
                    item_th=btn_th;
                    seleName=agencyList[index].getName();
                    applyAuthority();
            });
            agency_layout.addView(layout);
        }

    }

    private static final String[] PERMS={Manifest.permission.CAMERA};
    private static final String PERMISSION_CAMERA_MSG="请授予相机权限，否则不能正常使用";
    AlertDialog mPermissionDialog;
    //打开相机或选择相册
    private void photoAndCamera() {
        // Request code 21 is matched in onActivityResult to receive the picked picture.
        PictureSelector.create(CashBackActivity.this, 21).selectPicture(false, 0, 0, 0, 0);
    }

    //上传截图到OSS
    private void uploadHeadImg(String path) {
        // The loading dialog stays open until handler case 1 closes it, on success or on failure.
        lodingDialog = DialogUtil.createLoadingDialog(this,"加载中...");
        new Thread(){
            public void run() {
                Message msg =new Message();
                msg.what=1;
                Bundle bundle=new Bundle();
                // The Bundle starts as a failure and switches to success only when uploadOSS
                // returns a non-empty URL. An empty result therefore reports the generic failure
                // text.
                bundle.putInt("code",EnumResultStatus.FAIL.getValue());
                bundle.putString("msg","上传截图失败了，请稍后重试");
                try {
                    // The object key is built from the user id and the current millis, e.g.
                    // cashBack/user_42/<millis>.png, so keys for one user differ per millisecond.
                    String OSSpath="cashBack/user_"+Constant.userId.getUser_id()+"/"+System.currentTimeMillis()+".png";
                    String ossUrl= OssServiceUtil.uploadOSS(CashBackActivity.this,OSSpath,path);
                    if(!BaseUtil.isEmpty(ossUrl)){
                        PStringItem item=new PStringItem();
                        item.setDataName(seleName);
                        // The stored link is built from the key, not from the URL that uploadOSS
                        // returned.
                        item.setDataLink("http://images.example/"+OSSpath);
                        imgList.add(item);
                        // The local path, not the remote link, goes back as msg so the handler can
                        // display the picked file.
                        bundle.putString("msg",path);
                        bundle.putInt("code",EnumResultStatus.SUCCESS.getValue());
                    }
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    bundle.putInt("code",EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg","上传截图失败了，请稍后重试");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Sends imgList as an array together with isSuccess via LoanBackService.applyLoanBack on a
     * background thread. An empty list returns before any request is made or any message is
     * posted.
     */
    private void submitApply(){
        new Thread(){
            public void run() {
                Message msg =new Message();
                msg.what=2;
                Bundle bundle=new Bundle();
                try {
                    if(imgList.size()==0){
                        BaseUtil.showToast(CashBackActivity.this,CashBackActivity.this,"请先上传贷款记录截图");
                        return;
                    }
                    PStringItem[] items=imgList.toArray(new PStringItem[imgList.size()]);
                    ResultResp result= LoanBackService.applyLoanBack(isSuccess,items);
                    // The response status value and label become code and msg, so handler case 2
                    // navigates only when the status equals SUCCESS.
                    bundle.putInt("code",result.getStatus().getValue());
                    bundle.putString("msg",result.getStatus().getLabel());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    bundle.putInt("code",EnumResultStatus.FAIL.getValue());
                    bundle.putString("msg","提交申请失败了，请稍后重试");
                    BaseUtil.log(e.toString());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the return from the settings screen opened by AppSettingsDialog: the picker
        // opens if camera permission is now held.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE){
            if (EasyPermissions.hasPermissions(CashBackActivity.this, PERMS)) {
                photoAndCamera();
            }else {
                // Do something after user returned from app settings screen, like showing a Toast.
                BaseUtil.showToast(this, this, "权限申请失败");
            }
        }
        //拍照选择照片
        if (requestCode == 21) {
            // Only a non-null result whose picture path is non-empty triggers an upload.
            if (data != null) {
                PictureBean pictureBean = data.getParcelableExtra("picture_result");
                if(!BaseUtil.isEmpty(pictureBean.getPath())){
                    uploadHeadImg(pictureBean.getPath());
                }
            }
        }
    }

    private static final int PERMISSION_CAMERA_CODE=10001;// 权限请求码
    /**
     * Opens the picker straight away when camera permission is already held. Otherwise it requests
     * permission with code 10001, showing the rationale text.
     */
    private void applyAuthority() {
        if (EasyPermissions.hasPermissions(this,PERMS)){
            photoAndCamera();
        }else {
            EasyPermissions.requestPermissions(this,  PERMISSION_CAMERA_MSG,PERMISSION_CAMERA_CODE,PERMS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results to EasyPermissions, which dispatches to onPermissionsGranted,
        // onPermissionsDenied and the @AfterPermissionGranted method for the same code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        photoAndCamera();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial shows the settings dialog, and returning from it lands in
        // onActivityResult with DEFAULT_SETTINGS_REQ_CODE. A plain denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("相机权限不可用")
                    .setRationale("请在-应用设置-权限-中，允许微享生活使用相机权限用于提供服务")
                    .build()
                    .show();
        }

    }


    /**
     * EasyPermissions invokes this once every permission requested under code 10001 is granted.
     */
    @AfterPermissionGranted(PERMISSION_CAMERA_CODE)
    public void onPermissionSuccess(){
        photoAndCamera();
    }


    /**
     * Toggles the two outcome buttons: the chosen one gets the cash_is_ok_btn background and dark
     * text, the other gets cash_is_no_btn and grey text, and isSuccess records the choice.
     */
    private class OnSwitchBtn implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.is_no_btn:
                    isSuccess=false;
                    is_no_btn.setBackgroundResource(R.drawable.cash_is_ok_btn);
                    is_no_btn.setTextColor(Color.parseColor("#ff222222"));
                    is_ok_btn.setBackgroundResource(R.drawable.cash_is_no_btn);
                    is_ok_btn.setTextColor(Color.parseColor("#ff888888"));
                    break;
                case R.id.is_ok_btn:
                    isSuccess=true;
                    is_ok_btn.setBackgroundResource(R.drawable.cash_is_ok_btn);
                    is_ok_btn.setTextColor(Color.parseColor("#ff222222"));
                    is_no_btn.setBackgroundResource(R.drawable.cash_is_no_btn);
                    is_no_btn.setTextColor(Color.parseColor("#ff888888"));
                    break;
            }
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_cash_back;
    }

    @Override
    protected String setActivityName() {
        return "返现申请页面";
    }
}
