/*
 * Drives the app from launch through login against StubServer: the splash registering the device
 * and caching the advert, the advert screens and where their taps lead, the home tabs, the update
 * download, SMS login, the agreement dialog and one-key login. Each test checks which screen comes
 * next by the intents the app starts, and checks what the app sent by the stub's request log, read
 * only from the point the test began through mark, requests, last and count. preLogin readies the
 * one-key SDK with a given line number or none, and saveAdvert and saveImage put an advert in the
 * cache in the same form readAdvert reads.
 */
package com.example.enjoylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.enjoylife.ApiClient.InformationService;
import com.example.enjoylife.activity.common_layout.WebLinkActivity;
import com.example.enjoylife.activity.discount_layout.Movable_DetailsActivity;
import com.example.enjoylife.activity.h5.NoRedEnvelopeActivity;
import com.example.enjoylife.activity.home_layout.ChargeDetailsActivity;
import com.example.enjoylife.activity.home_layout.CouponDetailsActivity;
import com.example.enjoylife.activity.home_layout.GeneralListActivity;
import com.example.enjoylife.activity.me.AgreementLinkActivity;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.base.InitApplication;
import com.example.enjoylife.bean.InfoData;
import com.example.enjoylife.bean.enums.EnumAdvertContent;
import com.example.enjoylife.bean.result.AdvertResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.g.gysdk.GYManager;
import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.StubServer;

/** Jobs J1-J7: launch, adverts, home, update, SMS login, agreement, one-key login. */
public class LaunchLoginTest extends AppTest {
    private int mark; // stub requests before this test

    @Before
    public void markRequests() {
        // The server's log covers the whole class because it starts once, so each test records
        // where its own requests begin.
        mark = StubServer.requests().size();
    }

    // ---------------------------------------------------------------- J1 launch

    @Test
    public void launchRegistersDeviceOnceAndCachesTheAdvert() {
        // a first install: the user grants the splash's permission prompt
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        // Undoes the grants from the base setup so the splash has to ask for these permissions.
        shadowOf(app).denyPermissions(perms);
        SplashActivity first = splash().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(first).getLastRequestedPermission();
        // The permission prompt itself is recorded as a started activity; clearing it leaves only
        // the screen the splash opens.
        shadowOf(app).clearNextStartedActivities(); // the system's permission prompt
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, which is PERMISSION_GRANTED for every permission asked.
        first.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        Intent next = nextFromSplash();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        long deviceId = Constant.infodata.getDevice_id();
        File img = new File(InitApplication.advertImgPath, "advertAd.png");
        // The advert counts as cached only when both its JSON file exists and its image has been
        // written with some bytes.
        waitFor(() -> InitApplication.advertFile.exists() && img.length() > 0);
        assertTrue(last("/InformationService.asmx/firstPageAd").contains("deviceId=" + deviceId));
        // 501 is the advert id the stub serves; it is read back from the Base64 JSON the app
        // wrote.
        assertEquals(501, readAdvert().getAdvertId());

        // Only the in-memory id is dropped; the config file written on the first launch stays.
        Constant.infodata = new InfoData(); // a new process reads the id from the config file
        splash();
        // The second splash fetches the advert again, which makes two calls counted from mark.
        waitFor(() -> count("/InformationService.asmx/firstPageAd") == 2);
        assertEquals(deviceId, Constant.infodata.getDevice_id());
        // Still one registration across both launches: the second launch took the device id from
        // the config file instead of registering.
        assertEquals(1, count("/DeviceAppService.asmx/registerDevice"));
        assertTrue(last("/DeviceAppService.asmx/checkVersion").contains("deviceId=" + deviceId));
    }

    @Test
    public void cutCachedUserAndAdvertFilesStillLeaveTheSplash() {
        // The Base64 of a JSON object cut off after its first key, so reading either file fails;
        // the splash must still move on to login.
        String cut = Base64.encodeToString("{\"user_id\":".getBytes(), Base64.DEFAULT);
        BaseUtil.write(cut, InitApplication.userFile);
        BaseUtil.write(cut, InitApplication.advertFile);
        assertEquals(LoginActivity.class.getName(), launchToNext().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- J2 adverts

    @Test
    public void splashShowsTheCachedAdvertCountsDownAndRoutesTaps() {
        // The first launch downloads and caches the advert; the second splash built below is the
        // one that shows it.
        launchToNext();
        waitFor(() -> new File(InitApplication.advertImgPath, "advertAd.png").length() > 0);
        SplashActivity splash = splash().get();
        TextView timer = splash.findViewById(R.id.tv_timer);
        waitFor(() -> splash.findViewById(R.id.ad_img).getVisibility() == View.VISIBLE);
        // Waits for the countdown text to reach that value and for the shown advert to be reported
        // through advertClick.
        waitFor(() -> "跳过 2".contentEquals(timer.getText()) && count("/StatisticsService.asmx/advertClick") > 0);
        assertTrue(last("/StatisticsService.asmx/advertClick").contains("advertId=501"));

        splash.findViewById(R.id.ad_img).performClick();
        Intent tap = nextStarted();
        assertEquals(CouponDetailsActivity.class.getName(), tap.getComponent().getClassName());
        // The stub's advert points at goods 1001, so the tap opens its coupon details.
        assertEquals(1001L, tap.getLongExtra("goodsId", 0));
        // the tap stops the countdown: nothing opens on top of the chosen page
        long end = System.currentTimeMillis() + 4500;
        while (System.currentTimeMillis() < end) waitFor(() -> true);
        // Four and a half seconds of real time with the looper idled throughout, and still nothing
        // else was started after the tap.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The timer view doubles as the skip button, and skipping tells the login screen it came
        // from the splash.
        timer.performClick();
        Intent skip = nextStarted();
        assertEquals(LoginActivity.class.getName(), skip.getComponent().getClassName());
        assertTrue(skip.getBooleanExtra("isSplash", false));
    }

    @Test
    public void clientAdvertGoesThroughTheAdStandIn() {
        // Makes the stub's advert a CLIENT type; the finally block puts the default back for the
        // tests after this one.
        StubServer.setAdvertShowType("CLIENT");
        try {
            launchToNext();
            waitFor(() -> InitApplication.advertFile.exists());
            SplashActivity splash = splash().get();
            // The advert arrives as a view added to the splash container, and no image file is
            // saved for it.
            waitFor(() -> ((ViewGroup) splash.findViewById(R.id.splash_container)).getChildCount() > 0);
            assertFalse(new File(InitApplication.advertImgPath, "advertAd.png").exists());
            // Moves the looper clock four seconds so the advert's time runs out and the splash
            // moves on.
            idleFor(4); // the ad's time is over
            assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            StubServer.setAdvertShowType(null);
        }
    }

    @Test
    public void foregroundAdvertRoutesByContent() throws Exception {
        // With no line number, the one-key SDK has nothing to log in with, so taps that need a
        // user route as for a logged-out user.
        preLogin(null);
        // One advert from the stub is reused; assertTap changes its content type, id and link
        // before each check.
        AdvertResp ad = InformationService.firstPageAd();
        saveImage();
        // The arguments are the content type, content id, link, expected screen, extra key and the
        // value that extra must hold.
        assertTap(ad, EnumAdvertContent.RECHARGE_GOODS, 1014L, null, ChargeDetailsActivity.class, "goodsId", 1014L);
        assertTap(ad, EnumAdvertContent.ACTIVITY, 2001L, null, Movable_DetailsActivity.class, "packId", 2001L);
        assertTap(ad, EnumAdvertContent.LIST, 3L, null, GeneralListActivity.class, "channelId", 3L);
        assertTap(ad, EnumAdvertContent.LINK, 0L, "http://web.host.example/a.html", WebLinkActivity.class, "url", "http://web.host.example/a.html");
        // A TTHB advert with no user logged in goes to the login screen, and no extra is checked.
        assertTap(ad, EnumAdvertContent.TTHB, 0L, null, LoginActivity.class, null, null);
        // With loanModel on, a LOAN advert opens home tagged DKTQ; resetModes turns it off again
        // after the test.
        Constant.loanModel = true;
        assertTap(ad, EnumAdvertContent.LOAN, 0L, null, HomeActivity.class, "activity_tag", "DKTQ");
        // The same TTHB advert leads to different screens depending on which user is logged in:
        // the second user gets NoRedEnvelopeActivity, the first gets the home tab.
        login("13800000002");
        assertTap(ad, EnumAdvertContent.TTHB, 0L, null, NoRedEnvelopeActivity.class, null, null);
        login("13800000001");
        assertTap(ad, EnumAdvertContent.TTHB, 0L, null, HomeActivity.class, "activity_tag", "TTHB");
    }

    @Test
    public void backToFrontShowsTheAdvertUnlessOneTime() throws Exception {
        AdvertResp ad = InformationService.firstPageAd();
        saveImage();
        saveAdvert(ad);
        // appCount is zeroed so it reflects only the screen built below.
        InitApplication.appCount = 0;
        ActivityController<AgreementLinkActivity> c = Robolectric.buildActivity(AgreementLinkActivity.class, new Intent().putExtra("url", "http://web.host.example/agreement.html")).setup();
        // Pausing and stopping the only screen, then starting it again, is the return from the
        // background that should show the cached advert.
        c.pause().stop();
        c.start();
        assertEquals(AdvertAdActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The same advert marked as one-time must not be shown again on the next return.
        ad.setOneTime(true);
        saveAdvert(ad);
        c.stop().start();
        // Runs anything the start posted, so the null check below sees every activity it started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- J3 home

    @Test
    public void homeGatesTabsForLoggedOutUser() {
        preLogin(null);
        HomeActivity home = open(HomeActivity.class, new Intent());
        String tabs = textOf(home.getNavigationBar());
        for (String t : new String[]{"特权大厅", "尊享优惠", "天天红包", "我的"}) assertTrue(tabs, tabs.contains(t));
        // Tabs 2 and 3 need a logged-in user, so tapping them opens the login screen instead.
        tab(home, 2);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        tab(home, 3);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The tap on tab 3 did not switch to it; its page is still not visible.
        assertFalse(home.getNavigationBar().getAdapter().getItem(3).isVisible());

        // Once the SDK has a number, tab 3 offers one-key login rather than SMS login.
        preLogin("13800000002");
        tab(home, 3);
        assertEquals(FastLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void homeSelectsTaggedTabAndShowsApplyTag() throws Exception {
        login("13800000001");
        Intent intent = new Intent().putExtra("activity_tag", "TTHB");
        // The controller is kept so the same screen can be taken through a restart later.
        ActivityController<HomeActivity> started = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        HomeActivity home = started.get();
        // Page 3 becoming visible shows the TTHB tag picked that tab.
        waitFor(() -> home.getNavigationBar().getAdapter().getItem(3).isVisible());
        waitForWorkers(HomeActivity.class); // the tag is visible as laid out, so wait for checkApply's answer
        assertEquals(View.VISIBLE, home.findViewById(R.id.canapply_tag).getVisibility());
        assertEquals("热门活动", ((TextView) home.findViewById(R.id.btn_text)).getText().toString());
        // The first test number logs in as user 1 on the stub, so checkApply carries userId=1.
        assertTrue(last("/LoanBackService.asmx/checkApply").contains("userId=1"));
        // the tag picks the tab once: the user's own pick stands when the screen starts again
        tab(home, 0);
        started.pause().stop().restart().start().resume();
        waitForWorkers(HomeActivity.class);
        assertTrue(home.getNavigationBar().getAdapter().getItem(0).isVisible());

        // For the second user, a DKTQ tag leaves the first tab showing and hides the apply tag
        // once checkApply has answered.
        login("13800000002");
        HomeActivity other = open(HomeActivity.class, new Intent().putExtra("activity_tag", "DKTQ"));
        waitForWorkers(HomeActivity.class);
        waitFor(() -> other.findViewById(R.id.canapply_tag).getVisibility() == View.GONE);
        assertTrue(other.getNavigationBar().getAdapter().getItem(0).isVisible());
    }

    @Test
    public void homeBackTwiceExits() {
        HomeActivity home = open(HomeActivity.class, new Intent());
        // The first back press only shows the toast; the second, trapped by exitStatusOf, must
        // exit with status 0 and finish the screen.
        home.onBackPressed();
        assertEquals("再按一次退出应用", waitToast());
        assertEquals(0, exitStatusOf(home::onBackPressed));
        assertTrue(home.isFinishing());
    }

    // ---------------------------------------------------------------- J4 update

    @Test
    public void newerVersionOffersUpdateDownloadsAndInstalls() {
        // The stub now reports version 3; the finally block resets both the stub and the version
        // fields the app copied into Constant.
        StubServer.setVersion(3, true);
        try {
            splash();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog shows the update log the app stored in Constant from the version check.
            assertEquals(Constant.updateLog, shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> true);
            DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
            ShadowDownloadManager sdm = shadowOf(dm);
            assertEquals(1, sdm.getRequestCount());
            // The download id is not returned to the test, so ids from 0 to 99 are scanned for the
            // one request made.
            long id = 0;
            while (id < 100 && sdm.getRequest(id) == null) id++;
            assertEquals(Constant.updateUrl, shadowOf(sdm.getRequest(id)).getUri().toString());
            assertEquals("https", shadowOf(sdm.getRequest(id)).getUri().getScheme());

            // Tells the app the download with that id is complete, which should make it start the
            // package installer.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName())
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            Intent install = nextStarted();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The APK is handed over as a content URI under the app's authority, not as a file
            // path.
            assertEquals("content://com.example.enjoylife/external_files/Download/app-enjoylife.apk", install.getData().toString());
        } finally {
            StubServer.setVersion(2, false);
            Constant.updateVersion = 2;
            Constant.updateFlag = false;
        }
    }

    // ---------------------------------------------------------------- J5 SMS login, J6 agreement

    @Test
    public void smsLoginFromSplashGoesHome() {
        // Coming from the splash, a successful login goes on to the home screen instead of just
        // closing.
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("isSplash", true));
        acceptAgreement();
        type(login, R.id.phoneText, "13900000009");
        login.findViewById(R.id.getcodeBtn).performClick();
        TextView getcode = login.findViewById(R.id.getcodeBtn);
        // While counting down, the button shows the remaining seconds in brackets followed by a
        // space and cannot be pressed.
        waitFor(() -> getcode.getText().toString().matches("重新发送\\(\\d+\\) "));
        assertFalse(getcode.isClickable());
        waitFor(() -> StubServer.smsCode("13900000009") != null);
        assertEquals("发送成功，请注意查收手机短信", waitToast());
        // Sixty seconds on the looper clock end the countdown and restore the button's text.
        idleFor(60);
        assertEquals("重新获取验证码", getcode.getText().toString());

        // Cleared so the next waitToast returns the login toast, not the earlier send toast.
        ShadowToast.reset();
        type(login, R.id.codeText, StubServer.smsCode("13900000009"));
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("登陆成功!", waitToast());
        assertTrue(InitApplication.userFile.exists());
        // A number the stub has not seen gets a new id above 100000, unlike the test numbers
        // ending 1 and 2, which log in as users 1 and 2.
        assertTrue(Constant.userId.getUser_id() > 100000);
        assertEquals("13900000009", Constant.userInfo.getMobile());
        // A push client id must be set by login and sent to the server with setPushClientId.
        assertFalse(Constant.ClientId.isEmpty());
        assertTrue(last("/UserService.asmx/setPushClientId").contains("clientId=" + Constant.ClientId));
        // Home opens one second after the login, so the looper clock is moved that far.
        idleFor(1);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void smsLoginChecksInputAndCode() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        acceptAgreement();
        // Each click clears old toasts and returns the toast that click raised, checking each
        // input rule in turn.
        assertEquals("请输入手机号", click(login, R.id.getcodeBtn));
        type(login, R.id.phoneText, "1234");
        assertEquals("手机格式不正确，请重新输入", click(login, R.id.getcodeBtn));
        assertEquals("手机号格式不正确，请重新输入", click(login, R.id.loginBtn));
        type(login, R.id.phoneText, "13800000002");
        assertEquals("请输入验证码", click(login, R.id.loginBtn));
        // No code has been issued for this number yet, so any code is refused and no user id is
        // stored.
        type(login, R.id.codeText, "000000"); // no code issued yet
        assertEquals("验证失败，请检查手机号或验证码是否正确", click(login, R.id.loginBtn));
        assertEquals(0, Constant.userId.getUser_id());

        assertEquals("发送成功，请注意查收手机短信", click(login, R.id.getcodeBtn));
        type(login, R.id.codeText, StubServer.smsCode("13800000002"));
        assertEquals("登陆成功!", click(login, R.id.loginBtn));
        idleFor(1);
        // Without the splash flag the screen finishes and returns to its caller instead of opening
        // home.
        assertTrue(login.isFinishing()); // not from the splash: back to the caller
        assertEquals(2, Constant.userId.getUser_id());
    }

    @Test
    public void agreementDialogSavesConsentAndLinksTheStubUrl() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.tv_content);
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        Intent link = nextStarted();
        assertEquals(AgreementLinkActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://web.host.example/agreement.html", link.getStringExtra("url"));

        dialog.findViewById(R.id.ok_btn).performClick();
        assertFalse(dialog.isShowing());
        // Accepting writes the consent to otherConfigFile, which later screens read.
        assertTrue(InitApplication.otherConfigFile.exists());
        login.findViewById(R.id.protocol_center).performClick();
        assertEquals("http://web.host.example/agreement.html", nextStarted().getStringExtra("url"));

        // The old object is kept so the wait below can tell when the new screen has loaded its own
        // copy of the consent.
        Object consent = Constant.ortherConfig;
        open(LoginActivity.class, new Intent());
        waitFor(() -> Constant.ortherConfig != consent); // the new screen has read the saved consent
        // The latest dialog is still the one from the first screen, so the second screen showed no
        // agreement dialog.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    // ---------------------------------------------------------------- J7 one-key login

    @Test
    public void oneKeyLoginFromSplashGoesHome() {
        // With a line number set, the splash picks one-key login over SMS login.
        setPhoneNumber("13800000002");
        Intent fast = launchToNext();
        assertEquals(FastLoginActivity.class.getName(), fast.getComponent().getClassName());
        open(FastLoginActivity.class, fast);
        acceptAgreement();
        ViewGroup page = authPage();
        // The auth page shows the number masked, with only its first three and last four digits.
        assertTrue(textOf(page).contains("138****0002"));
        // Child 1 of the auth page is the login button.
        page.getChildAt(1).performClick(); // the login button
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, Constant.userId.getUser_id());
        assertTrue(InitApplication.userFile.exists());
        // The token sent to geTuiLogin must be the Base64, with NO_WRAP, of the string given here.
        assertTrue(last("/UserService.asmx/geTuiLogin").contains("token=" + Base64.encodeToString("gy:13800000002".getBytes(), Base64.NO_WRAP)));
    }

    @Test
    public void oneKeyLoginWithoutNumberOrOnOtherNumberGoesToLoginKeepingSplash() {
        // With no number, the one-key screen goes straight to SMS login once the agreement is
        // accepted, passing the splash flag on.
        preLogin(null);
        open(FastLoginActivity.class, new Intent().putExtra("isSplash", true));
        acceptAgreement();
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isSplash", false));

        preLogin("13800000002");
        open(FastLoginActivity.class, new Intent().putExtra("isSplash", true)); // agreement already accepted
        // Child 2 of the auth page is the other-number button.
        View other = authPage().getChildAt(2);
        assertEquals("其他手机号登陆", ((TextView) other).getText().toString());
        other.performClick();
        next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isSplash", false));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---------------------------------------------------------------- helpers

    private ActivityController<SplashActivity> splash() {
        // The package's launch intent, the same one the home screen launcher sends.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup();
    }

    /** Launches the app and returns the screen the splash opens (the splash's timers run on). */
    private Intent launchToNext() {
        splash();
        return nextFromSplash();
    }

    private Intent nextFromSplash() {
        Intent[] next = new Intent[1];
        // Up to 300 rounds of about 20 ms, each running the looper; every 20th round also moves
        // the looper clock by one second, so the splash gets up to 15 seconds of its own timers.
        for (int i = 0; i < 300 && next[0] == null; i++) {
            waitFor(() -> true);
            if (i % 20 == 19) idleFor(1);
            next[0] = shadowOf(app).getNextStartedActivity();
            if (next[0] == null) sleep(20);
        }
        assertNotNull(next[0]);
        return next[0];
    }

    private void preLogin(String number) {
        setPhoneNumber(number);
        boolean[] done = {false};
        // Waits up to 3000 ms; success and failure both end the wait, since tests check the
        // outcome on the screens instead.
        GYManager.getInstance().ePreLogin(3000, new GyCallBack() {
            @Override
            public void onSuccess(GYResponse r) {
                done[0] = true;
            }

            @Override
            public void onFailed(GYResponse r) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }

    private void setPhoneNumber(String number) {
        // A null number leaves the device with no line number for the SDK to use.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
    }

    private static void acceptAgreement() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Accepts the agreement through its ok button, then runs the looper so whatever the
        // acceptance starts has happened.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        waitFor(() -> true);
    }

    /** The one-key login stand-in's auth page: masked number, login button, registered views. */
    private static ViewGroup authPage() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The first child of the dialog's content view is the auth page itself.
        return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void tab(HomeActivity home, int position) {
        // Child 1 of the navigation bar is the row holding one view per tab.
        ViewGroup row = (ViewGroup) home.getNavigationBar().getChildAt(1);
        row.getChildAt(position).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Clears old toasts, clicks, then returns the toast that click raised.
     */
    private String click(Activity a, int id) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        return waitToast();
    }

    private void assertTap(AdvertResp ad, EnumAdvertContent content, long id, String url,
                           Class<?> target, String key, Object value) {
        ad.setAdvertContent(content);
        ad.setContentId(id);
        ad.setContentUrl(url);
        saveAdvert(ad);
        AdvertAdActivity screen = open(AdvertAdActivity.class, new Intent());
        // The countdown is cancelled so it cannot open the next screen before the tap below.
        screen.timer.cancel();
        assertTrue(screen.findViewById(R.id.ad_img).isShown());
        assertTrue(textOf(screen.getWindow().getDecorView()).contains("跳过"));
        screen.findViewById(R.id.ad_img).performClick();
        Intent next = nextStarted();
        // The content type's name is the assertion message, so a failure names the route that
        // broke.
        assertEquals(content.name(), target.getName(), next.getComponent().getClassName());
        if (key != null) assertEquals(content.name(), value, next.getExtras().get(key));
    }

    private static void saveAdvert(AdvertResp ad) {
        // Same encoding login uses for the user: Gson JSON, then Base64 with DEFAULT flags.
        BaseUtil.write(Base64.encodeToString(GsonUtil.toJson(ad).getBytes(), Base64.DEFAULT), InitApplication.advertFile);
    }

    private static AdvertResp readAdvert() {
        String json = new String(Base64.decode(BaseUtil.read(InitApplication.advertFile), Base64.DEFAULT));
        return GsonUtil.fromJson(json, AdvertResp.class);
    }

    private static void saveImage() throws Exception {
        File dir = new File(InitApplication.advertImgPath);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "advertAd.png"))) {
            // An 8 by 8 blank PNG, enough for the advert screen to have an image to show.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private List<String> requests() {
        List<String> all = StubServer.requests();
        // A view of the shared log starting at this test's mark.
        return all.subList(mark, all.size());
    }

    private String last(String path) {
        String found = null;
        // Log lines carry the path with a space on each side, so a path that only begins with this
        // one does not match; the last matching line wins.
        for (String line : requests()) if (line.contains(" " + path + " ")) found = line;
        assertNotNull(path, found);
        return found;
    }

    private int count(String path) {
        int n = 0;
        for (String line : requests()) if (line.contains(" " + path + " ")) n++;
        return n;
    }

    private static void sleep(long ms) {
        try {
            // Interruption fails the test rather than shortening the wait.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
