/*
 * Fetches a URL on a new thread with the shared client and writes the body to a file. Any failure
 * is logged rather than thrown, since no caller waits for the result.
 */
package com.example.enjoylife.util;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an image on a worker thread and stores it as dirPath/name.png (the splash ad reads it
 * back from there).
 */
public class SaveUrlImg {

    public static void startSaveImg(String url, String dirPath, String name) {
        new Thread() {
            @Override
            public void run() {
                try (Response response = PostUtil.client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        BaseUtil.loge("SaveUrlImg: " + response.code() + " " + url);
                        return;
                    }
                    // The whole body is read before the file is opened, so a failed download never
                    // truncates an earlier copy.
                    byte[] bytes = response.body().bytes();
                    File dir = new File(dirPath);
                    dir.mkdirs();
                    try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                        out.write(bytes);
                    }
                } catch (Exception e) {
                    BaseUtil.loge("SaveUrlImg: " + e);
                }
            }
        }.start();
    }
}
