/*
 * Wraps one shared Gson instance for object-to-JSON and JSON-to-object conversion, for reading a
 * reply as a JsonObject that never fails outward, and for building a URL-encoded JSON data
 * parameter. getJsonValue returns an empty object on any parse problem so callers can look up keys
 * without null checks.
 */
package com.example.enjoylife.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Gson 工具
 */
public class GsonUtil {

    /**
     * One Gson instance is reused for every call; Gson instances can be shared across threads.
     */
    private static final Gson gson = new Gson();

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /** 解析为 JsonObject；空或非对象文本返回空对象（读不到 Status，即为 FAIL） */
    public static JsonObject getJsonValue(String json) {
        try {
            // Malformed text throws and is caught; "" parses to JsonNull and an array to a
            // non-object, and both fall through to the empty object.
            JsonElement element = JsonParser.parseString(json);
            if (element.isJsonObject()) {
                return element.getAsJsonObject();
            }
        } catch (Exception e) {
            BaseUtil.log("getJsonValue: " + e);
        }
        return new JsonObject();
    }

    /** H5 链接的 data 参数：参数 JSON 经 UTF-8 URL 编码 */
    public static String getData(Map<String, Object> map) {
        try {
            // A map with a=1 becomes {"a":1}, encoded as %7B%22a%22%3A1%7D; spaces are encoded as
            // "+".
            return URLEncoder.encode(toJson(map), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
