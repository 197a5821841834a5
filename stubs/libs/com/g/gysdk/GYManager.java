// Stand-in for com.g.gysdk.GYManager (one-key login SDK, not served). Pre-login succeeds only when the
// device reports its phone number (TelephonyManager.getLine1Number()); the one-key login then answers
// {"data":{"token":...,"expiredTime":...}} with token = Base64 NO_WRAP of "gy:" + number.
// eAccountLogin shows a plain auth page (a Dialog over the resumed activity): the masked number, a login
// button that answers with the token, and each view added through addRegisterViewConfig (a tap calls its
// CustomInterface); finishAuthActivity() closes it. Callbacks come on the main thread.
package com.g.gysdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmic.sso.sdk.AuthRegisterViewConfig;
import com.g.gysdk.cta.ELoginThemeConfig;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class GYManager {
    private static final GYManager INSTANCE = new GYManager();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    // 预登录成功时取到的本机号码
    private volatile String mNumber;
    private Activity mActivity;
    private Dialog mAuthPage;
    private final Map<String, AuthRegisterViewConfig> mViews = new LinkedHashMap<>();

    public static GYManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        ((Application) mContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public void setDebug(boolean debug) {
    }

    public void setChannel(String channel) {
    }

    /**
     * The timeout is not used: the number is read at once and the result is posted to the main
     * thread, while the SDK gives up after that time.
     */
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
        mViews.put(viewId, config);
    }

    public void eAccountLogin(ELoginThemeConfig config, final GyCallBack callBack) {
        final String number = mNumber;
        mHandler.post(() -> {
            if (number == null) {
                callBack.onFailed(new GYResponse("{\"msg\":\"请先预登录\"}"));
                return;
            }
            final Activity activity = mActivity;
            LinearLayout page = new LinearLayout(activity);
            page.setOrientation(LinearLayout.VERTICAL);
            TextView numberView = new TextView(activity);
            numberView.setText(number.replaceAll("(\\d{3})\\d{4}(\\d+)", "$1****$2"));
            page.addView(numberView);
            Button login = new Button(activity);
            login.setText("一键登录");
            login.setOnClickListener(v -> answerToken(number, callBack));
            page.addView(login);
            for (final AuthRegisterViewConfig extra : mViews.values()) {
                extra.getView().setOnClickListener(v -> extra.getCustomInterface().onClick(activity));
                page.addView(extra.getView());
            }
            mAuthPage = new Dialog(activity);
            mAuthPage.setContentView(page);
            mAuthPage.show();
        });
    }

    private void answerToken(String number, GyCallBack callBack) {
        try {
            String token = Base64.encodeToString(("gy:" + number).getBytes("UTF-8"), Base64.NO_WRAP);
            JSONObject data = new JSONObject();
            data.put("token", token);
            data.put("expiredTime", System.currentTimeMillis() + 10 * 60 * 1000L);
            callBack.onSuccess(new GYResponse(new JSONObject().put("data", data).toString()));
        } catch (Exception e) {
            callBack.onFailed(new GYResponse("{\"msg\":\"" + e + "\"}"));
        }
    }

    public void stopLoading() {
    }

    public void finishAuthActivity() {
        if (mAuthPage != null) {
            mAuthPage.dismiss();
        }
    }

    public void cancelELogin() {
    }
}
