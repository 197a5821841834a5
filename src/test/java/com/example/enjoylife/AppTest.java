/*
 * Gives every test of the app a shared Robolectric harness: StubServer runs once per test class,
 * and the app's cached files and static state are wiped before each test so each one starts as a
 * fresh install. Tests put a user in place with login, open screens with open, and read results
 * through nextStarted, waitToast and textOf. All waiting goes through poll, which checks a
 * condition against real time because the app's network calls finish on their own threads, then
 * runs the main looper so their posted results reach the screens.
 */
package com.example.enjoylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.base.InitApplication;
import com.example.enjoylife.bean.InfoData;
import com.example.enjoylife.bean.UserId;
import com.example.enjoylife.bean.result.UserResp;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Base of the app's tests: the stub server, a fresh app state, and waiting on the app's worker threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once per class, so the server's request log and settings carry over between the
        // tests of a class; subclasses must count only their own requests or put changed settings
        // back.
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    protected Application app;

    @Before
    public void grantPermissions() {
        // The application object is taken again for each test; the helpers below read intents,
        // permissions and the package manager from it.
        app = RuntimeEnvironment.getApplication();
        // Granted up front so screens do not stop on a permission prompt; a test that wants the
        // prompt denies these again itself.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        // a fresh install: the app's files and the state it keeps in statics
        for (File f : new File[]{Constant.configFile, InitApplication.userFile, InitApplication.advertFile, InitApplication.otherConfigFile}) {
            // The result of delete is ignored, so a file that does not exist yet is not an error.
            f.delete();
        }
        // The beans in Constant are replaced with empty ones so no device id, user id or user info
        // set by an earlier test is seen.
        Constant.infodata = new InfoData();
        Constant.userId = new UserId();
        Constant.userInfo = new UserResp();
        try {
            // isLogin is a static field of SplashActivity (it is set on null) that is not
            // reachable directly, so reflection puts it back to false.
            Field isLogin = SplashActivity.class.getDeclaredField("isLogin");
            isLogin.setAccessible(true);
            isLogin.set(null, false);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test at once instead of leaving the flag as it
            // was.
            throw new AssertionError(e);
        }
    }

    @After
    public void resetModes() {
        // Tests that switch loanModel on, such as the advert routing test, rely on this to put it
        // back even when they fail.
        Constant.loanModel = false;
    }

    /** Runs the main looper until the condition holds (the app's network calls run on worker threads). */
    protected static void waitFor(BooleanSupplier condition) {
        poll(condition, true);
    }

    /**
     * Waits, without running the main looper, until the worker threads that the class started have ended; then
     * runs the looper, which applies what they sent in order.
     */
    protected static void waitForWorkers(Class<?> owner) {
        // Worker threads are found by the class of the thread object: nested or anonymous Thread
        // subclasses of owner have names such as HomeActivity$1, so the prefix is the owner's name
        // plus "$". A plain Thread running a nested Runnable has class java.lang.Thread and is not
        // counted.
        String workers = owner.getName() + "$";
        // The looper is not run while waiting, so whatever the workers post stays queued and the
        // final idle in poll applies it in the order it was sent.
        poll(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(workers)), false);
    }

    /** Checks the condition every 10 ms for up to 15 s, running the main looper between checks if asked, and once at the end. */
    private static void poll(BooleanSupplier condition, boolean runLooper) {
        // The deadline is 15000 ms of wall-clock time, checked only while the condition is still
        // false.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // idle runs only tasks that are already due; it does not move the looper clock, so
            // delayed tasks still need idleFor.
            if (runLooper) shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs even when the condition held on the first check, so callers always see posted work
        // applied before they assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With the network gone, a refresh and then a load-more of the owner's list each end their indicator; then one more
     * load-more asks for the failed page again.
     */
    protected static void failedLoadsEndTheirIndicators(BGARefreshLayout refresh, Class<?> owner) {
        // The refresh layout's first child is the pull header and its last child the load-more
        // footer; each must be GONE once its failed load ends.
        View header = refresh.getChildAt(0), footer = refresh.getChildAt(refresh.getChildCount() - 1);
        // The finally block puts the server back online even when an assertion fails, so later
        // tests of the class are not left offline.
        StubServer.setOffline(true);
        try {
            refresh.beginRefreshing();
            waitForWorkers(owner);
            assertEquals(View.GONE, header.getVisibility());
            refresh.beginLoadingMore();
            waitForWorkers(owner);
            assertEquals(View.GONE, footer.getVisibility());
        } finally {
            StubServer.setOffline(false);
        }
        // This load-more runs online and is not waited on; callers check for themselves that it
        // asks for the page that failed.
        refresh.beginLoadingMore();
    }

    protected static void idleFor(int seconds) {
        // Moves the looper clock forward by the given seconds, running delayed tasks such as
        // countdowns without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected Intent nextStarted() {
        // The one-element array lets the lambda keep the intent it found; getNextStartedActivity
        // takes an intent off the queue, so each call here uses up one started activity.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    protected String waitToast() {
        // Any toast already shown also satisfies the wait, so callers that need the next toast
        // reset ShadowToast first.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the action with System.exit trapped; returns the status it exited with (-1 if it did not). */
    protected static int exitStatusOf(Runnable action) {
        // The previous manager is put back in the finally block whatever the action does.
        SecurityManager old = System.getSecurityManager();
        int[] status = {-1};
        // checkPermission allows everything else; checkExit records the status and throws, so
        // System.exit never ends the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            // Only the SecurityException from the trapped exit is swallowed; any other exception
            // from the action reaches the caller.
            action.run();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(old);
        }
        // Stays -1 when the action returned without calling exit; for example the double back
        // press on the home screen is expected to give 0.
        return status[0];
    }

    /** Logs the mobile in on the stub (SMS code then login) and keeps the user as the app does. */
    protected long login(String mobile) throws Exception {
        // A code must be issued first so that StubServer.smsCode(mobile) has one to hand back.
        com.example.enjoylife.ApiClient.UserService.smsCode(mobile);
        // getDataNumber of the login result is used as the user id.
        long id = com.example.enjoylife.ApiClient.UserService.login(mobile, StubServer.smsCode(mobile), "WIFI").getDataNumber();
        UserId user = new UserId();
        user.setUser_id(id);
        Constant.userId = user;
        // Stored as the JSON of UserId, Base64 with DEFAULT flags, written to userFile; this is
        // the same encoding the advert helpers use for advertFile.
        BaseUtil.write(Base64.encodeToString(GsonUtil.toJson(user).getBytes(), Base64.DEFAULT), InitApplication.userFile);
        // Fetched last, after Constant.userId already holds the new id.
        Constant.userInfo = com.example.enjoylife.ApiClient.UserService.getUserInfo();
        return id;
    }

    /** A private field of a screen, for waiting on state that it keeps without showing it. */
    protected static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, so a field declared in a
            // superclass is not found and fails the test.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the app's WeChat entry screen the answer the WeChat app sends, through the SDK's own channel. */
    protected void wechatAnswers(Class<? extends Activity> entry, BaseResp resp) throws Exception {
        Bundle answer = new Bundle();
        // The response is written into the bundle in the SDK's own form, so the entry screen reads
        // it as it would an answer from WeChat.
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Addressed to this app's entry class, so the send starts an activity of the app that
        // nextStarted can pick up.
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = answer;
        args.content = "weixin://sendresp";
        // send returns whether it managed to start the entry activity.
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = nextStarted();
        // The entry must be exported, because the real answer arrives from another app.
        assertTrue(app.getPackageManager().getActivityInfo(intent.getComponent(), 0).exported);
        // The entry screen is expected to finish once it has handled the answer.
        assertTrue(open(entry, intent).isFinishing());
    }

    /** WeChat's answer to the app's auth request (SendAuth). */
    protected static SendAuth.Resp wechatAuth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start, resume and visible; the idle after it
        // runs what those steps posted.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** All visible text under a view, for assertions on what a screen shows. */
    protected static String textOf(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A view that is not VISIBLE is skipped along with all its children, so hidden text never
        // appears in the result.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and other TextView subclasses count too; each text is followed by a newline.
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), sb);
        }
    }
}
