/*
 * Receives WeChat's callback intents, passes them to the SDK and rebroadcasts the answers on the
 * default EventBus for whichever screen started the auth or the payment.
 */
package com.example.enjoylife.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.example.enjoylife.bean.EventBusBean;
import com.example.enjoylife.bean.enums.EnumEventType;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调页：WeChat hands its answers to this screen of the app's package. The auth answer is
 * posted as WXBIND (code = WeChat error code, msg = auth code), the pay answer as WXPAY; the
 * screen then closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen finishes in onCreate without setting any content, so it only hands the intent
        // over and closes.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Auth answers are matched by class first; other answers are matched on the pay command
        // type, and answers of any other type are dropped.
        if (resp instanceof SendAuth.Resp) {
            EventBus.getDefault().post(new EventBusBean(EnumEventType.WXBIND, resp.errCode, ((SendAuth.Resp) resp).code));
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(new EventBusBean(EnumEventType.WXPAY, resp.errCode, resp.errStr));
        }
    }
}
