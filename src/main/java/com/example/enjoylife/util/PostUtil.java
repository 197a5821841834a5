/*
 * Sends the app's HTTP requests and returns each reply body as text. postAction builds a form from
 * a parameter map, while getAction and post cover GETs and ready-made form text. All of them go
 * through execute on one client, which OssServiceUtil and SaveUrlImg also use, so every call
 * shares its connection pool and proxy choice.
 */
package com.example.enjoylife.util;

import com.example.enjoylife.ApiClient.BaseService;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP 请求（OkHttp，遵循 JVM 代理设置）
 */
public class PostUtil {

    /** The app's one HTTP client; the other util classes share it. */
    static final OkHttpClient client = new OkHttpClient();
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");

    /** POST BASE_URL + servicePath + methodPath，表单参数：空值跳过，枚举用 name()，数组及其它对象用 JSON */
    public static String postAction(String servicePath, String methodPath, Map<String, ?> params) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            String text;
            if (value instanceof Enum) {
                text = ((Enum<?>) value).name();
            } else if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character) {
                text = String.valueOf(value);
            } else {
                // Anything else, such as a long[] of ids, goes in as Gson JSON, e.g. [1001,1009],
                // before the form encodes it.
                text = GsonUtil.toJson(value);
            }
            body.add(entry.getKey(), text);
        }
        // No separator is added between the base URL, the service path and the method path, so
        // each path must bring its own slashes.
        return execute(new Request.Builder().url(BaseService.BASE_URL + servicePath + methodPath).post(body.build()).build());
    }

    /** GET BASE_URL + action */
    public static String getAction(String action) throws IOException {
        return execute(new Request.Builder().url(BaseService.BASE_URL + action).get().build());
    }

    /** POST 已拼好的 "k=v&k=v" 表单文本 */
    public static String post(String url, String formBody) throws IOException {
        return execute(new Request.Builder().url(url).post(RequestBody.create(FORM, formBody)).build());
    }

    private static String execute(Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            // The body text is returned whatever the status code; closing the response in
            // try-with-resources frees the connection.
            return response.body().string();
        }
    }
}
