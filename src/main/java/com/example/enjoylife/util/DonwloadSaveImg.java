/*
 * Downloads a card picture on a new thread with the shared PostUtil OkHttp client, writes it under
 * a fresh file name in the public Pictures folder, asks the media scanner to index it, and toasts
 * the outcome. Every failure path ends in the same failure toast, and the caller gets no result
 * back.
 */
package com.example.enjoylife.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Saves a card picture from its URL into the public Pictures folder, so it shows in the gallery.
 * Runs on a worker thread and toasts the result.
 */
public class DonwloadSaveImg {

    public static void donwloadImg(Activity activity, Context context, String url) {
        new Thread() {
            @Override
            public void run() {
                // execute blocks, which is why this runs off the main thread; try-with-resources
                // closes the response and its body.
                try (Response response = PostUtil.client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        BaseUtil.showToast(activity, context, "图片保存失败");
                        return;
                    }
                    // The whole image is read into memory before anything is written.
                    byte[] bytes = response.body().bytes();
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    dir.mkdirs();
                    // Only a URL that ends in .jpg or .jpeg gets ".jpg"; "a.JPEG?x=1" ends with
                    // the query, so it gets ".png".
                    String ext = url.toLowerCase().matches(".*\\.jpe?g$") ? ".jpg" : ".png";
                    // The millisecond timestamp keeps each save from overwriting an earlier one.
                    File file = new File(dir, "card_" + System.currentTimeMillis() + ext);
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(bytes);
                    }
                    // Lets the gallery pick up the new file.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    BaseUtil.showToast(activity, context, "图片已保存到相册");
                } catch (Exception e) {
                    BaseUtil.loge("DonwloadSaveImg: " + e);
                    BaseUtil.showToast(activity, context, "图片保存失败");
                }
            }
        }.start();
    }
}
