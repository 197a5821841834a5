/*
 * The application entry point that sets up global state and third-party SDKs when the process
 * starts. onCreate stores the context, installs the crash handler and sets the paths of the
 * private data files. It then configures the update library and the analytics/sharing, ad and push
 * SDKs, and finally registers activity lifecycle callbacks. The callbacks count started activities
 * to detect moves between foreground and background. On a return to the foreground they may open
 * the splash advert screen from cached advert data.
 */
package com.example.enjoylife.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Base64;

import androidx.multidex.MultiDex;

import com.cretin.www.cretinautoupdatelibrary.model.UpdateConfig;
import com.cretin.www.cretinautoupdatelibrary.utils.AppUpdateUtils;
import com.example.enjoylife.AdvertAdActivity;
import com.example.enjoylife.R;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.g.gysdk.GYManager;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import java.io.File;

import me.jessyan.autosize.AutoSizeConfig;

public class InitApplication extends Application {
    // 用户身份信息文件
    public static File userFile;
    // 广告图片
    public static String advertImgPath = "";
    // 广告文件
    public static File advertFile;
    /**
     * These files all live in the app's private files directory; they are assigned in onCreate and
     * stay null before it runs.
     */
    public static File otherConfigFile;
    //全局Context
    public static Context mContext;
    //为了计数有多少Activity在前台，判断是否已经切换到后台
    public static int appCount;
    //判断程序是否在后台运行
    public static boolean isRunInBackground;

    @Override

    public void onCreate() {
        super.onCreate();
        // This has to come first: ExceptionTool's static log file references Constant, whose
        // static block reads mContext.
        mContext = this;
        ExceptionTool.getInstance().init(getApplicationContext());
        // The advert image path sits under the private files directory, not external storage.
        advertImgPath = getFilesDir().getPath() + "/enjoylife";
        userFile = new File(getFilesDir(), ".userConfig");
        advertFile = new File(getFilesDir(), ".advertData");
        otherConfigFile = new File(getFilesDir(), ".otherConfig");
        //初始化分包
        MultiDex.install(this);
        //支持自定义Fragment适配
        AutoSizeConfig.getInstance().setCustomFragment(true);
        /*全局配置更新对象*/
        AppUpdateUtils.init(this, new UpdateConfig()
                .setDebug(true)
                //设置请求数据类型  当架设的是json文件时需要额外设置解析方式  默认是 json 对象有两种选择(json)  type:10  json->type:13
                .setDataSourceType(10)
                //是否显示通知栏进度  当在子线程中执行更新UI时,默认在通知栏显示下载进度
                .setShowNotification(true)
                //通知栏图标
                .setNotificationIconRes(R.mipmap.ic_launcher)
                //设置UI主题
                .setUiThemeType(303)
                //设置是否在后台自动下载
                .setAutoDownloadBackground(false)
                //设置文件MD5校验
                .setNeedFileMD5Check(false)
        );

        // By this point Constant is already initialized through the crash handler setup, so
        // initPushConfit reads the resolved channel in APPIDENT.
        initUMConfig();
        initADConfit();
        initPushConfit();
        //监听应用前后台切换
        initBackgroundCallBack();
    }

    private void initPushConfit() {
        // 个推开启推送
        PushManager.getInstance().initialize(this);
        // No reference to this receiver is kept, so it stays registered for the life of the
        // process.
        registerReceiver(new GYReceiver(), new IntentFilter("com.getui.gy.action.YOUR_GY_APP_ID"));
        GYManager.getInstance().setDebug(true);
        BaseUtil.log("Constant.APPIDENT-->"+ Constant.APPIDENT);
        // The channel is set before init so the SDK starts with it already in place.
        GYManager.getInstance().setChannel(Constant.APPIDENT);
        GYManager.getInstance().init(getApplicationContext());
    }

    /*友盟注册*/
    private void initUMConfig() {
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
        //微信
        PlatformConfig.setWeixin(Constant.WX_APP_ID, Constant.WX_SECRET);
        //QQ
        PlatformConfig.setQQZone(Constant.QQ_APP_ID, Constant.QQ_SECRET);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
    }

    /*穿山甲广告注册*/
    private void initADConfit() {
        //穿山甲
        TTAdManagerHolder.init(this);

    }


    /*开启程序集合*/
    private void initBackgroundCallBack() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                appCount++;
                // isRunInBackground starts out false and becomes true only after every activity
                // has stopped, so the first launch of the process never shows the advert from
                // here.
                if (isRunInBackground) {
                    //从后台回到前台需要做的操作
                    back2App(activity);
                    if (advertFile.exists()){
                        //开屏广告
                        String decrypt = BaseUtil.read(advertFile);
                        byte[] decode = Base64.decode(decrypt, Base64.DEFAULT);
                        Constant.advertData = GsonUtil.fromJson(new String(decode), Constant.advertData.getClass());
                        if (Constant.advertData.getStatus() == EnumResultStatus.SUCCESS){
                            // The advert screen opens only for a successful response that is not
                            // flagged as one-time. NEW_TASK is required because it is started from
                            // the application context rather than an activity.
                            if (!Constant.advertData.isOneTime()){
                                    Intent intent = new Intent(getApplicationContext(), AdvertAdActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                            }
                        }
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                appCount--;
                // Example: when A opens B, B starts (count 2) before A stops (count 1), so
                // switching screens never reaches 0; only leaving the app does.
                if (appCount == 0) {
                    //应用切到后台处理任务
                    leaveApp(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Both helpers only flip the background flag that onActivityStarted checks.
     */
    private void back2App(Activity activity) {
        isRunInBackground = false;
    }

    private void leaveApp(Activity activity) {
        isRunInBackground = true;
    }
}
