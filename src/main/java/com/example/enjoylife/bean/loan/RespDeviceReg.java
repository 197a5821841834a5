/*
 * Parses a device registration reply text into code and msg from the top level and device_id from
 * the nested "data" object. Keys that BaseUtil.isEmpty flags are skipped and leave their fields at
 * 0 or null.
 */
package com.example.enjoylife.bean.loan;

import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

public class RespDeviceReg {
    private int code;
    private String msg;

    /**
     * Held as a long through getAsLong; a reply without it leaves 0, which callers cannot tell
     * apart from an id of 0.
     */
    private long device_id;

    public RespDeviceReg(String response) {
        JsonObject jsonObject = GsonUtil.getJsonValue(response);
        if (!BaseUtil.isEmpty(jsonObject.get("code"))) {
            this.code = jsonObject.get("code").getAsInt();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("msg"))) {
            this.msg = jsonObject.get("msg").getAsString();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("data"))) {
            // getAsJsonObject throws IllegalStateException when "data" is not an object, so the
            // constructor does not complete in that case.
            JsonObject data = jsonObject.get("data").getAsJsonObject();
            if (!BaseUtil.isEmpty(data.get("device_id"))) {
                this.device_id = data.get("device_id").getAsLong();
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

    public long getDevice_id() {
        return device_id;
    }

    public void setDevice_id(long device_id) {
        this.device_id = device_id;
    }

    @Override
    public String toString() {
        return "RespDeviceReg [code=" + code + ", msg=" + msg + ", device_id="
                + device_id + "]";
    }

}
