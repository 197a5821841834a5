/*
 * Parses the click-record reply into a code, a message, and an array of ClickItem built from the
 * data elements in order.
 */
package com.example.enjoylife.bean.loan;

import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;

public class RespClickList {
    private int code;
    private String msg;
    private ClickItem[] items;

    public RespClickList(String json) {
        JsonObject object = GsonUtil.getJsonValue(json);
        if (!BaseUtil.isEmpty(object.get("code"))) {
            code = object.get("code").getAsInt();
        }
        if (!BaseUtil.isEmpty(object.get("msg"))) {
            msg = object.get("msg").getAsString();
        }

        // Each element of the data array is turned back into text for the ClickItem constructor.
        // An empty array gives a zero-length items, while a missing data key leaves items null.
        if (!BaseUtil.isEmpty(object.get("data"))) {
            JsonArray jsonArray = object.get("data").getAsJsonArray();
            items = new ClickItem[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                items[i] = new ClickItem(jsonArray.get(i).toString());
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

    public ClickItem[] getItems() {
        return items;
    }

    public void setItems(ClickItem[] items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "RespClickList{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", items=" + Arrays.toString(items) +
                '}';
    }
}
