/*
 * Stores the push client id and the gyuid that the push SDK broadcasts into static fields that
 * other code reads later.
 */
package com.example.enjoylife.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收个推 SDK 广播的 clientid 和 gyuid（在 InitApplication 中注册）
 */
public class GYReceiver extends BroadcastReceiver {
    // 一键登录时上传给服务器的 gyuid
    public static String gyUid;

    @Override
    public void onReceive(Context context, Intent intent) {
        String clientId = intent.getStringExtra("clientid");
        // Each value is written only when its extra is present, so a broadcast that carries only
        // one of the two keeps the earlier value of the other.
        if (clientId != null) {
            Constant.ClientId = clientId;
        }
        String uid = intent.getStringExtra("gyuid");
        if (uid != null) {
            gyUid = uid;
        }
    }
}
