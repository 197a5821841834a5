/*
 * Parses the carousel reply, whose data is a JSON object holding a list of phone-number strings
 * and a maximum and minimum amount. code and msg sit at the top level, and every key is optional.
 */
package com.example.enjoylife.bean.loan;

import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;

/**
 *	@Description:首页轮播信息
 */
public class RespCarousel {
    private int code;
    private String msg;
    private String[] mobile_list;//手机号信息
    private int max_amount;
    private int min_amount;

    public RespCarousel(String json) {
        JsonObject object = GsonUtil.getJsonValue(json);
        if (!BaseUtil.isEmpty(object.get("code"))) {
            code = object.get("code").getAsInt();
        }
        if (!BaseUtil.isEmpty(object.get("msg"))) {
            msg = object.get("msg").getAsString();
        }
        // Unlike the list replies, data here is an object, and getAsJsonObject throws
        // IllegalStateException if it is an array. Without data, the amounts stay 0 and
        // mobile_list stays null.
        if (!BaseUtil.isEmpty(object.get("data"))) {
            JsonObject data = object.get("data").getAsJsonObject();
            if (!BaseUtil.isEmpty(data.get("max_amount"))){
                max_amount = data.get("max_amount").getAsInt();
            }
            if (!BaseUtil.isEmpty(data.get("min_amount"))) {
                min_amount = data.get("min_amount").getAsInt();
            }
            if (!BaseUtil.isEmpty(data.get("mobile_list"))) {
                JsonArray array = data.get("mobile_list").getAsJsonArray();
                mobile_list = new String[array.size()];
                // Each element is read with getAsString, so numeric entries are kept as text. The
                // array keeps the JSON order and length.
                for (int i = 0; i < array.size(); i++) {
                    mobile_list[i] = array.get(i).getAsString();
                }
            }
        }
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String[] getMobile_list() {
        return mobile_list;
    }

    public void setMobile_list(String[] mobile_list) {
        this.mobile_list = mobile_list;
    }

    public int getMax_amount() {
        return max_amount;
    }

    public void setMax_amount(int max_amount) {
        this.max_amount = max_amount;
    }

    public int getMin_amount() {
        return min_amount;
    }

    public void setMin_amount(int min_amount) {
        this.min_amount = min_amount;
    }

    @Override
    public String toString() {
        // The int amounts are printed in quotes, for example max_amount='5000'.
        return "RespCarousel{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", max_amount='" + max_amount + '\'' +
                ", min_amount='" + min_amount + '\'' +
                ", mobile_list=" + Arrays.toString(mobile_list) +
                '}';
    }
}
