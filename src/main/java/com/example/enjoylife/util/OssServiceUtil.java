/*
 * Uploads one local file by an HTTP PUT of its bytes to the CDN host plus the object key, using
 * the client shared with PostUtil, and reports success as the resulting URL.
 */
package com.example.enjoylife.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a local file to the image CDN: PUT of the file bytes to http://img.cdn-host.example/<key>.
 */
public class OssServiceUtil {

    private static final String CDN_HOST = "http://img.cdn-host.example/";

    /**
     * Returns the file's CDN URL, or "" when the server refuses it. A connection error is thrown,
     * as the callers catch it and show their own failure text.
     */
    public static String uploadOSS(Context context, String objectKey, String localPath) throws IOException {
        File file = new File(localPath);
        String type = URLConnection.guessContentTypeFromName(file.getName());
        // An unknown extension makes the guess null, so the body falls back to a generic binary
        // type; a .png, for example, is sent as image/png.
        RequestBody body = RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file);
        String url = CDN_HOST + objectKey;
        Request request = new Request.Builder().url(url).put(body).build();
        try (Response response = PostUtil.client.newCall(request).execute()) {
            return response.isSuccessful() ? url : "";
        }
    }
}
