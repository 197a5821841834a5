// Stand-in for com.g.gysdk.GYManager (one-key login SDK, not served). Pre-login succeeds only when the
// device reports its phone number (TelephonyManager.getLine1Number()); the one-key login then answers
// {"data":{"token":...,"expiredTime":...}} with token = Base64 NO_WRAP of "gy:" + number.
// No auth page is shown; callbacks come on the main thread.
package com.g.gysdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.cmic.sso.sdk.AuthRegisterViewConfig;
import com.g.gysdk.cta.ELoginThemeConfig;

import org.json.JSONObject;

public class GYManager {
    private static final GYManager INSTANCE = new GYManager();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    // 预登录成功时取到的本机号码
    private volatile String mNumber;

    public static GYManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setDebug(boolean debug) {
    }

    public void setChannel(String channel) {
    }

    public void ePreLogin(int timeout, final GyCallBack callBack) {
        String number = null;
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            number = tm.getLine1Number();
        } catch (Exception e) {
            // 未 init、无权限或无 SIM 卡：预登录失败
        }
        mNumber = TextUtils.isEmpty(number) ? null : number;
        final boolean ok = mNumber != null;
        mHandler.post(() -> {
            if (ok) {
                callBack.onSuccess(new GYResponse("{\"msg\":\"预登录成功\"}"));
            } else {
                callBack.onFailed(new GYResponse("{\"msg\":\"预登录失败\"}"));
            }
        });
    }

    public boolean isPreLoginResultValid() {
        return mNumber != null;
    }

    public void addRegisterViewConfig(String viewId, AuthRegisterViewConfig config) {
    }

    public void eAccountLogin(ELoginThemeConfig config, final GyCallBack callBack) {
        final String number = mNumber;
        mHandler.post(() -> {
            if (number == null) {
                callBack.onFailed(new GYResponse("{\"msg\":\"请先预登录\"}"));
                return;
            }
            try {
                String token = Base64.encodeToString(("gy:" + number).getBytes("UTF-8"), Base64.NO_WRAP);
                JSONObject data = new JSONObject();
                data.put("token", token);
                data.put("expiredTime", System.currentTimeMillis() + 10 * 60 * 1000L);
                callBack.onSuccess(new GYResponse(new JSONObject().put("data", data).toString()));
            } catch (Exception e) {
                callBack.onFailed(new GYResponse("{\"msg\":\"" + e + "\"}"));
            }
        });
    }

    public void stopLoading() {
    }

    public void finishAuthActivity() {
    }

    public void cancelELogin() {
    }
}
