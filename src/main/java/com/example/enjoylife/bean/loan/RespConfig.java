/*
 * Parses a JSON reply text into typed fields: code and msg come from the top level, and the
 * remaining settings come from the nested "data" object. The constructor does all the parsing, and
 * the getters and setters only read or overwrite the parsed values afterwards. Each key is copied
 * only when BaseUtil.isEmpty does not flag it, so a key that is left out keeps the Java default: 0
 * for the ints and null for the strings.
 */
package com.example.enjoylife.bean.loan;

import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

public class RespConfig {
    private int code;
    private String msg;
    private String audit;
    private String jump;
    private String desc;
    private int always;
    private int update_status;
    private String url;

    /**
     * Reading {"code":0,"msg":"ok","data":{"always":1}} yields code 0, msg "ok" and always 1,
     * while audit, jump, desc and url stay null and update_status stays 0. A sent 0 and a missing
     * key therefore look the same to callers.
     */
    public RespConfig(String response) {
        JsonObject jsonObject = GsonUtil.getJsonValue(response);
        if (!BaseUtil.isEmpty(jsonObject.get("code"))) {
            this.code = jsonObject.get("code").getAsInt();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("msg"))) {
            this.msg = jsonObject.get("msg").getAsString();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("data"))) {
            // Gson's getAsJsonObject throws IllegalStateException when "data" is not an object, so
            // a reply whose data is an array or a plain value fails here instead of being skipped.
            JsonObject data = jsonObject.get("data").getAsJsonObject();
            if (!BaseUtil.isEmpty(data.get("audit"))) {
                this.audit = data.get("audit").getAsString();
            }
            if (!BaseUtil.isEmpty(data.get("jump"))) {
                this.jump = data.get("jump").getAsString();
            }
            if (!BaseUtil.isEmpty(data.get("desc"))) {
                this.desc = data.get("desc").getAsString();
            }
            if (!BaseUtil.isEmpty(data.get("always"))) {
                // getAsInt also parses a quoted number such as "1", but text that is not a number
                // makes the constructor throw NumberFormatException.
                this.always = data.get("always").getAsInt();
            }
            if (!BaseUtil.isEmpty(data.get("update_status"))) {
                this.update_status = data.get("update_status").getAsInt();
            }
            if (!BaseUtil.isEmpty(data.get("url"))) {
                this.url = data.get("url").getAsString();
            }
        }
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getAlways() {
        return always;
    }

    public void setAlways(int always) {
        this.always = always;
    }

    public int getUpdate_status() {
        return update_status;
    }

    public void setUpdate_status(int update_status) {
        this.update_status = update_status;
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

    public String getAudit() {
        return audit;
    }

    public void setAudit(String audit) {
        this.audit = audit;
    }

    public String getJump() {
        return jump;
    }

    public void setJump(String jump) {
        this.jump = jump;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Prints only code, msg, audit and jump; desc, always, update_status and url do not appear in
     * the text.
     */
    @Override
    public String toString() {
        return "RespConfig [code=" + code + ", msg=" + msg + ", audit="
                + audit + ", jump=" + jump + "]";
    }
}
