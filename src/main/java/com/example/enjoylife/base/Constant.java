/*
 * Holds app-wide identifiers and mutable global state in static fields: app and channel
 * identifiers, update metadata, cached server responses, the user objects and product lists. The
 * static block runs on first access to the class. It resolves the external storage directory and
 * reads the build channel from manifest metadata to rebuild the update URL. Because of this,
 * InitApplication.mContext must already be set before any code touches Constant. signOut resets
 * the stored user id and rewrites the user file.
 */
package com.example.enjoylife.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Base64;

import com.example.enjoylife.bean.InfoData;
import com.example.enjoylife.bean.OrtherConfig;
import com.example.enjoylife.bean.UserId;
import com.example.enjoylife.bean.loan.ProductItem;
import com.example.enjoylife.bean.result.AdvertResp;
import com.example.enjoylife.bean.result.ChannelItem;
import com.example.enjoylife.bean.result.UserResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class Constant {
    public static final String APPID = "WXLD_A";
    public static final String APPVERSION = "2";
    public final static int OSTYPE = 1;
    // 配置QQ和微信的id
    public static final String QQ_APP_ID = "";
    public static final String QQ_SECRET = "";
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_SECRET = "YOUR_WX_SECRET";
    /**
     * The static block replaces this default with the manifest channel, which is then also used as
     * a path segment of updateUrl.
     */
    public static String APPIDENT = "xiaomi";
    // 配置穿山甲
    public static final String AD_ID = "YOUR_AD_APP_ID";
    public static final String AD_SPLASH = "YOUR_AD_SPLASH_ID";
    public static final String AD_SIGN = "YOUR_AD_SIGN_ID";
    public static final String AD_VIDEO = "YOUR_AD_VIDEO_ID";
    // 个推 信息
    public static String ClientId = "";
    public static Boolean loanModel = false;
	//APP更新信息
	public static String updateUrl = "https://img.appdownloads.example/pack/xiaomi/app-enjoylife.apk";
    public static int updateVersion = 2;
    public static boolean updateFlag = false;
    public static String updateVersionName = "1.1.0";
    public static int updateSize = 32579555;
    public static String updateLog = "1、优化细节和体验，更加稳定\n2、修改特权大厅频道展示";
    public static File configFile = null;
    public static InfoData infodata = new InfoData();
    // 全局用户的userID
    public static UserId userId = new UserId();
    // 全局用户对象
    public static UserResp userInfo = new UserResp();
    // 获取配置信息
    public static OrtherConfig ortherConfig = new OrtherConfig();
    // 获取频道列表
    public static List<ChannelItem> channelList = new LinkedList<>();
    // 获取开屏广告对象
    public static AdvertResp advertData = new AdvertResp();
    // 获取开屏广告名称
    public static String advertName = "advertAd";
    // 获取分享后 三方权威认证 产品列表
    public static LinkedList<ProductItem> rm_productItems = new LinkedList<>();
    // 获取切换后分享的产品列表
    public static LinkedList<ProductItem> productItems = new LinkedList<>();
    // 产品列表中是否被点击
    public static LinkedList<ProductItem> isClickListItems = new LinkedList<>();
    // 切换智能搜索产品后是否需要跳转到产品列表搜索
    public static String isJump = "0";
    // SDCard路径
    public static String SDCARD_DIR = "";

    static {
        String root = Environment.getDataDirectory().getAbsolutePath();
        //判断外部存储是否可用
        String storage = Environment.getExternalStorageState();
        // When external storage is not mounted, SDCARD_DIR keeps its initial value and configFile
        // is built from that.
        if (storage.equals(Environment.MEDIA_MOUNTED)) {  // MEDIA_MOUNTED 代表外部存储器可用
            File sdcardDir = Environment.getExternalStorageDirectory();  //getExternalStorageDirectory() 获取外部存储目录
            SDCARD_DIR = sdcardDir.toString();
        }
        //配置文件路径
        configFile = new File(SDCARD_DIR, ".enjoylife");
        
        // This dereferences InitApplication.mContext during class initialization, so referencing
        // Constant before InitApplication.onCreate assigns it fails.
        APPIDENT = getChannel(InitApplication.mContext);
        updateUrl = "https://img.appdownloads.example/pack/"+APPIDENT+"/app-enjoylife.apk";
    }

    /**
     * Reads the UMENG_CHANNEL entry from the application meta-data. If the package lookup fails it
     * returns an empty string; if the key is absent, Bundle.getString yields null and APPIDENT
     * becomes null.
     */
    private static String getChannel(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    // 移除部分缓存
    public static void signOut() {
        try {
            // Only the user id is reset to 0 and userInfo is dropped; the cached lists and advert
            // data stay as they are.
            userId.setUser_id(0);
            // Until it is reassigned, any code reading Constant.userInfo gets null.
            userInfo = null;
            // The id is stored as JSON encoded in Base64, the same scheme InitApplication decodes
            // when it reads advertFile.
            String tempUserId = Base64.encodeToString(GsonUtil.toJson(userId).getBytes(), Base64.DEFAULT);
            BaseUtil.log(tempUserId);
            BaseUtil.write(tempUserId, InitApplication.userFile);
        } catch (Exception e) {
            BaseUtil.log("退出登陆异常");
        }

    }
}
