/*
 * Turns a login reply text into code and msg from the top level and into the user's user_id, face,
 * nick_name and token from the nested "data" object. The constructor parses the reply once, and
 * the getters and setters only read or replace the values afterwards. Skipped keys leave user_id
 * at 0 and the strings at null.
 */
package com.example.enjoylife.bean.loan;

import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

public class RespLogin {
    private int code;
    private String msg;

    private long user_id;
    private String face;
    private String nick_name;
    /**
     * Copied from data.token as a string; it stays null when the reply lacks it or when
     * BaseUtil.isEmpty flags it.
     */
    private String token;

    public RespLogin(String response) {
        JsonObject jsonObject = GsonUtil.getJsonValue(response);
        if (!BaseUtil.isEmpty(jsonObject.get("code"))) {
            this.code = jsonObject.get("code").getAsInt();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("msg"))) {
            this.msg = jsonObject.get("msg").getAsString();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("data"))) {
            // getAsJsonObject throws IllegalStateException when "data" is present but is not an
            // object, so the constructor does not complete in that case.
            JsonObject data = jsonObject.get("data").getAsJsonObject();
            if (!BaseUtil.isEmpty(data.get("user_id"))) {
                // Read as a long, so a user_id sent as 5000000000 keeps its value; a missing key
                // leaves 0.
                this.user_id = data.get("user_id").getAsLong();
            }
            if (!BaseUtil.isEmpty(data.get("face"))) {
                this.face = data.get("face").getAsString();
            }
            if (!BaseUtil.isEmpty(data.get("nick_name"))) {
                this.nick_name = data.get("nick_name").getAsString();
            }
            if (!BaseUtil.isEmpty(data.get("token"))) {
                this.token = data.get("token").getAsString();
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

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The returned text includes the token value along with the other fields.
     */
    @Override
    public String toString() {
        return "RespLogin [code=" + code + ", msg=" + msg + ", user_id="
                + user_id + ", face=" + face + ", nick_name=" + nick_name
                + ", token=" + token + "]";
    }

}
