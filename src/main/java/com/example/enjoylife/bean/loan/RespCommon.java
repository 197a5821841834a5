/*
 * Reads the code and msg of a reply that carries only those two fields.
 */
package com.example.enjoylife.bean.loan;

import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

/**
 * 通用返回（只有 code、msg），如发送验证码、产品点击
 */
public class RespCommon {
    private int code;
    private String msg;

    public RespCommon(String json) {
        JsonObject jsonObject = GsonUtil.getJsonValue(json);
        // When a key is missing or null the field keeps its default, so code 0 also means the key
        // was absent; a non-numeric code makes getAsInt throw NumberFormatException.
        if (!BaseUtil.isEmpty(jsonObject.get("code"))) {
            code = jsonObject.get("code").getAsInt();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("msg"))) {
            msg = jsonObject.get("msg").getAsString();
        }
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "RespCommon{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
