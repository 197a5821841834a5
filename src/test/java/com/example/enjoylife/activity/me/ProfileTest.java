/*
 * Drives the profile screen MeInfoActivity under Robolectric against the stub server. Each test
 * logs in a test mobile, opens the screen and follows a user action to the activity it starts.
 * Robolectric does not pass results between activities, so each result is handed back with
 * receiveResult. Renaming goes through EditUserNameActivity, the avatar through
 * PictureSelectActivity and the shared pick helper, WeChat binding through WXEntryActivity events,
 * and sign-out through Home's navigation bar. Assertions check the screen, the stored user read
 * through UserService and Constant, and the request log that StubServer keeps.
 */
package com.example.enjoylife.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.enjoylife.AppTest;
import com.example.enjoylife.HomeActivity;
import com.example.enjoylife.LoginActivity;
import com.example.enjoylife.R;
import com.example.enjoylife.ApiClient.UserService;
import com.example.enjoylife.base.Constant;
import com.example.enjoylife.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.wildma.pictureselector.PictureSelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/** Job J8: the profile screen (MeInfoActivity) and what it leads to. */
public class ProfileTest extends AppTest {

    @Test
    public void profileShowsUserAndRenames() throws Exception {
        // Mobile 13800000001 is a user with a nickname and a bound WeChat, as the assertions below
        // expect.
        login("13800000001");
        MeInfoActivity me = open(MeInfoActivity.class, new Intent());
        assertEquals("享生活会员", text(me, R.id.nick_value));
        assertEquals("已绑定", text(me, R.id.weichat_value));
        // The avatar loads asynchronously, so the test waits until the request log holds the GET
        // for the face image instead of asserting at once.
        waitFor(() -> String.join("\n", StubServer.requests()).contains("GET img.cdn-host.example /face/1.png"));

        me.findViewById(R.id.nickname_layout).performClick();
        // The nickname row starts the editor for a result. The captured intent is needed later, to
        // return the editor's result under the same request.
        ShadowActivity.IntentForResult edit = shadowOf(me).getNextStartedActivityForResult();
        assertEquals(EditUserNameActivity.class.getName(), edit.intent.getComponent().getClassName());
        EditUserNameActivity editor = open(EditUserNameActivity.class, edit.intent);
        assertEquals("享生活会员", text(editor, R.id.uaser_input));
        // Clearing the field and saving must show the empty-name toast and leave the editor open,
        // which the second save relies on.
        editor.findViewById(R.id.input_close).performClick();
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入用户名", waitToast());

        ((TextView) editor.findViewById(R.id.uaser_input)).setText("新名字");
        editor.findViewById(R.id.btn_save).performClick();
        // The result code and intent are read only once the editor is finishing, because save
        // finishes it only after the rename completes.
        waitFor(editor::isFinishing);
        // The editor's result is delivered to the profile screen by hand, under the intent it was
        // started with.
        shadowOf(me).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("新名字", text(me, R.id.nick_value));
        // The new name must reach the stored user as well as the label.
        assertEquals("新名字", UserService.getUserInfo().getNickname());
    }

    @Test
    public void avatarPickedIsUploadedAndBecomesTheFace() throws Exception {
        login("13800000001");
        MeInfoActivity me = open(MeInfoActivity.class, new Intent());
        me.findViewById(R.id.head_img).performClick();
        // The avatar click starts the picker for a result, and pick drives it through to a chosen
        // image.
        pick(me, shadowOf(me).getNextStartedActivityForResult());

        // The face URL changes only after the upload completes, so the test waits for the user_1
        // head path to appear in it.
        waitFor(() -> Constant.userInfo.getFaceUrl().contains("/userHead/user_1/"));
        String face = Constant.userInfo.getFaceUrl();
        // The log must hold a PUT to the image host for the tail of the new face URL, and the
        // stored user must hold the same URL.
        assertTrue(String.join("\n", StubServer.requests()).contains("PUT img.cdn-host.example " + face.substring(27)));
        assertEquals(face, UserService.getUserInfo().getFaceUrl());
    }

    @Test
    public void avatarAfterTheCameraIsAllowedAndTheScreenLeft() throws Exception {
        login("13800000001");
        // The controller is kept so the screen can be destroyed while its upload is still running.
        ActivityController<MeInfoActivity> screen = Robolectric.buildActivity(MeInfoActivity.class, new Intent()).setup();
        MeInfoActivity me = screen.get();
        // With the camera denied, the avatar click asks for permission instead of opening the
        // picker.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        me.findViewById(R.id.head_img).performClick();
        assertEquals(10001, shadowOf(me).getNextStartedActivityForResult().requestCode); // the system asks for the camera
        // the user allows it: the picker opens once
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The grant is passed to the activity directly. Afterwards exactly one picker must have
        // started, which the null check on the next started activity proves.
        me.onRequestPermissionsResult(10001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult select = shadowOf(me).getNextStartedActivityForResult();
        assertNull(shadowOf(me).getNextStartedActivityForResult());
        // the user leaves while the picked image is uploading
        pick(me, select);
        // Destroying the screen mid-upload must not lose the upload: once the screen's workers are
        // done, the face URL must point to the uploaded head.
        screen.destroy();
        waitForWorkers(MeInfoActivity.class);
        assertTrue(Constant.userInfo.getFaceUrl().contains("/userHead/user_1/"));
    }

    /** The picker started for the result asks the system for an image, the user picks one, and the picker answers me. */
    private void pick(MeInfoActivity me, ShadowActivity.IntentForResult select) throws Exception {
        // 21 is the request code the profile screen starts the picker with. Checking it also makes
        // sure the result goes back under that request.
        assertEquals(21, select.requestCode);
        PictureSelectActivity picker = Robolectric.buildActivity(PictureSelectActivity.class, select.intent).setup().get();
        // The picker in turn starts its own image request for a result, and the chosen file is
        // answered to that inner intent.
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        // A real 8x8 PNG is written to the app cache so the picker gets a readable file URI.
        File img = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(img)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Results travel in two hops: the file URI goes to the picker, then the picker's own
        // result goes to the profile screen under the outer request.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        shadowOf(me).receiveResult(select.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void bindWechatThroughTheAuthEvent() throws Exception {
        // Mobile 13800000002 starts with WeChat unbound, which the next assertion checks before
        // binding.
        login("13800000002");
        MeInfoActivity me = open(MeInfoActivity.class, new Intent());
        TextView wechat = me.findViewById(R.id.weichat_value);
        assertTrue(!"已绑定".contentEquals(wechat.getText()));
        wechat.performClick(); // SendAuth to the WeChat SDK (no WeChat app here)
        // the WeChat app answers with the auth code
        wechatAnswers(WXEntryActivity.class, wechatAuth(BaseResp.ErrCode.ERR_OK, "wx-code-1"));
        // Binding completes asynchronously after the auth code arrives, so the label is awaited.
        // After that the stored user must report isBindWeixin.
        waitFor(() -> "已绑定".contentEquals(wechat.getText()));
        assertTrue(UserService.getUserInfo().isBindWeixin());

        // A denied auth carries no code and must surface as the refusal toast.
        wechatAnswers(WXEntryActivity.class, wechatAuth(BaseResp.ErrCode.ERR_AUTH_DENIED, null));
        assertEquals("用户拒绝了授权", waitToast());
    }

    @Test
    public void signOutLeavesTheAppLoggedOut() throws Exception {
        login("13800000002");
        MeInfoActivity me = open(MeInfoActivity.class, new Intent());
        me.findViewById(R.id.btn_signout).performClick();
        // Sign-out finishes the screen at once and resets the stored user id to 0.
        assertTrue(me.isFinishing());
        assertEquals(0, Constant.userId.getUser_id());

        // A fresh Home then checks that the app behaves as logged out.
        HomeActivity home = open(HomeActivity.class, new Intent());
        ShadowToast.reset();
        ((ViewGroup) home.getNavigationBar().getChildAt(1)).getChildAt(4).performClick();
        waitFor(() -> true);
        ((ViewGroup) home.getNavigationBar().getChildAt(1)).getChildAt(3).performClick();
        String next = nextStarted().getComponent().getClassName();
        // Either login screen is accepted, and a failure message names the class actually started.
        assertTrue(next, next.equals(LoginActivity.class.getName()) || next.endsWith("FastLoginActivity"));
    }

    /**
     * Reads the current text of the TextView with the given id.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
