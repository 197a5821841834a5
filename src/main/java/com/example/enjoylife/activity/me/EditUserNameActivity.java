/*
 * Lets the user change their nickname: the input is prefilled from Constant.userInfo, a clear icon
 * is visible only while the field has text, cancel closes the screen and save submits the name.
 * Saving sends the name to UserService.modifyUsername on a worker thread and passes the status
 * code and a message in a Bundle to mHandler on the main thread. On success the handler returns
 * the new name to the caller with RESULT_OK and finishes; otherwise it toasts the message.
 */
package com.example.enjoylife.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.enjoylife.ApiClient.UserService;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.result.ResultResp;
import com.example.enjoylife.util.BaseUtil;
import com.gyf.immersionbar.ImmersionBar;

public class EditUserNameActivity extends BaseActivity{
    private ImageView input_close;
    private EditText uaser_input;

    /**
     * Any text change, typed or set in code, updates the clear icon: visible for one or more
     * characters, gone at zero, so emptying the field through emptyInputClick also hides it.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s.length()>0){
                input_close.setVisibility(View.VISIBLE);
            }else{
                input_close.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    @Override
    protected int initLayout() {
        return R.layout.activity_edit_user_name;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarColor("#FFFFFF") //状态栏颜色，不写默认透明色
                .autoStatusBarDarkModeEnable(true, 0.2f)
                .fitsSystemWindows(true)
                .init();
        input_close = findViewById(R.id.input_close);
        uaser_input = findViewById(R.id.uaser_input);
        // With the watcher attached, a later setText such as the prefill in initData updates the
        // clear icon the same way typing does.
        uaser_input.addTextChangedListener(watcher);
        input_close.setOnClickListener(new emptyInputClick());
        findViewById(R.id.btn_cancel).setOnClickListener(v->{finish();});
        findViewById(R.id.btn_save).setOnClickListener(v->{saveEditName();});
    }

    @Override
    protected void initData() {
        // The field is filled only when a nickname is stored; otherwise it keeps the layout's
        // initial content.
        if(!BaseUtil.isEmpty(Constant.userInfo.getNickname())){
            uaser_input.setText(Constant.userInfo.getNickname());
        }
    }

    private void saveEditName(){
        String name = uaser_input.getText().toString();
        // An empty name stops here with a toast and makes no network call.
        if(BaseUtil.isEmpty(name)){
            BaseUtil.showToast(this,this,"请输入用户名");
            return;
        }
        // The request runs on a worker thread and reports back as message what 1, which mHandler
        // reads on the main thread.
        new Thread() {
            @Override
            public void run() {
                //需要发送的消息 (先配置好消息的标示)
                Message msg = new Message();
                msg.what = 1;
                Bundle data = new Bundle();
                try {
                    ResultResp resp = UserService.modifyUsername(name);
                    if (resp.getStatus() == EnumResultStatus.SUCCESS) {
                        // On success "msg" carries the submitted name, which the handler returns
                        // to the caller.
                        data.putString("msg", name);
                    }
                    data.putInt("code", resp.getStatus().getValue());
                    //设置消息的在加上data中的数据 返回类型为message对象
                    msg.setData(data);
                    //隐式的Handler
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    // Any exception from the call is reported as a FAIL code with a fixed error
                    // text for the handler to toast.
                    data.putInt("code", EnumResultStatus.FAIL.getValue());
                    data.putString("msg", "登陆失败，请稍后重试！");

                    //设置消息的在加上data中的数据 返回类型为message对象
                    msg.setData(data);
                    //隐式的Handler
                    mHandler.sendMessage(msg);
                }

            }
        }.start();

    }

    @Override
    protected String setActivityName() {
        return "修改用户名";
    }

    private class emptyInputClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            uaser_input.setText("");
        }
    }


    /**
     * The handler is created while the activity is being built on the main thread, so
     * handleMessage runs there and may touch views and finish the activity.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int code = msg.getData().getInt("code");
            String message = msg.getData().getString("msg");
            switch (msg.what) {
                case 1:{
                    if (code == EnumResultStatus.SUCCESS.getValue()) {
                        BaseUtil.showToast(EditUserNameActivity.this,EditUserNameActivity.this,"修改用户名成功");
                        Intent result = new Intent();
                        Bundle bundle=new Bundle();
                        // The caller reads the new name from the result extras under the key
                        // "editName".
                        bundle.putString("editName", message);
                        result.putExtras(bundle);
                        setResult(RESULT_OK, result);
                        finish();
                    } else {
                        BaseUtil.showToast(EditUserNameActivity.this,EditUserNameActivity.this,message);
                    }
                    break;
                }
            }
        }
    };
}
