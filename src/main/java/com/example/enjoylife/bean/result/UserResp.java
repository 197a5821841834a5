/*
 * Holds a user's profile parsed from a JSON reply. The String constructor sets Status (FAIL
 * without a usable "Status" member) and calls Constant.signOut() on UNAUTHORIZED. Only on SUCCESS
 * does it copy mobile, nickname, gender, face URL, the two flags, share text and expiry. Each
 * member is read with the matching Gson getter. A member that fails the BaseUtil.isEmpty check
 * leaves its field at the Java default.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用户
 */
public class UserResp {


    //    Status: [OK 正常返回, FAIL 请求失败, NODATA 没有数据, UNAUTHORIZED 未认证],
//        Mobile: 手机号码,
//        Nickname: 昵称,
//        Gender: 性别,
//        FaceUrl: 头像,
//        IsBindWeixin：是否绑定微信,
//        IsWhole：用户是不是完善了信息,
//        ShareStr：分享信息,
//        ExpireDate：过期时间

    // 返回结果
    private EnumResultStatus Status;

    // 手机号
    private String Mobile;

    // 昵称
    private String Nickname;

    // 性别
    private Integer Gender;

    // 头像url
    private String FaceUrl;

    // 是否绑定微信
    private boolean IsBindWeixin;

    // 是否是完整信息
    private boolean IsWhole;

    // 分享信息
    private String ShareStr;

    // 过期时间
    private java.util.Date ExpireDate;


    /**
     * Every field keeps its Java default: null for objects, false for the two flags.
     */
    public UserResp() {
    }

    /**
     * Sets only Status; the profile fields keep their defaults.
     */
    public UserResp(EnumResultStatus status) {
        this.Status = status;
    }

    /**
     * 后台json结果数据解析
     */
    public UserResp(String content) {
        JsonObject jo = GsonUtil.getJsonValue(content);
        if (!BaseUtil.isEmpty(jo.get("Status"))) {
            // Status is resolved before any profile member because the profile is read only when
            // it is SUCCESS.
            Status = EnumResultStatus.get(jo.get("Status").getAsString());
            if (Status == EnumResultStatus.UNAUTHORIZED) {
                Constant.signOut();
            }
        } else {
            this.Status = EnumResultStatus.FAIL;
        }
        if (Status == EnumResultStatus.SUCCESS) {
            if (!BaseUtil.isEmpty(jo.get("Mobile")))
                this.Mobile = jo.get("Mobile").getAsString();
            if (!BaseUtil.isEmpty(jo.get("Nickname")))
                this.Nickname = jo.get("Nickname").getAsString();
            // Gender is an Integer, so an absent member leaves null rather than 0; getAsInt also
            // accepts a numeric string such as "1".
            if (!BaseUtil.isEmpty(jo.get("Gender")))
                this.Gender = jo.get("Gender").getAsInt();
            if (!BaseUtil.isEmpty(jo.get("FaceUrl")))
                this.FaceUrl = jo.get("FaceUrl").getAsString();
            // The flags are primitive booleans, so a missing member reads back as false,
            // indistinguishable from an explicit false.
            if (!BaseUtil.isEmpty(jo.get("IsBindWeixin")))
                this.IsBindWeixin = jo.get("IsBindWeixin").getAsBoolean();
            if (!BaseUtil.isEmpty(jo.get("IsWhole")))
                this.IsWhole = jo.get("IsWhole").getAsBoolean();
            if (!BaseUtil.isEmpty(jo.get("ShareStr")))
                this.ShareStr = jo.get("ShareStr").getAsString();
            // This unbraced if governs the whole try/catch, so date parsing runs only when the
            // member passes the check.
            if (!BaseUtil.isEmpty(jo.get("ExpireDate")))
                try {
                    // A new SimpleDateFormat is built per call because that class is not
                    // thread-safe to share. The text must follow year-month-day then 24-hour time
                    // in the default time zone. Parsing is lenient by default, so out-of-range
                    // parts roll over instead of failing.
                    this.ExpireDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jo.get("ExpireDate").getAsString());
                } catch (ParseException e) {
                    // On a parse failure the trace is printed and ExpireDate stays null, while the
                    // fields read before it remain set and Status stays SUCCESS.
                    e.printStackTrace();
                }
        }
    }

    public EnumResultStatus getStatus() {
        return Status;
    }

    public void setStatus(EnumResultStatus status) {
        Status = status;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getNickname() {
        return Nickname;
    }

    public void setNickname(String nickname) {
        Nickname = nickname;
    }

    public Integer getGender() {
        return Gender;
    }

    public void setGender(Integer gender) {
        Gender = gender;
    }

    public String getFaceUrl() {
        return FaceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        FaceUrl = faceUrl;
    }

    /**
     * Bean-style tools see this getter as a property named bindWeixin, not as the field name
     * IsBindWeixin.
     */
    public boolean isBindWeixin() {
        return IsBindWeixin;
    }

    public void setBindWeixin(boolean bindWeixin) {
        IsBindWeixin = bindWeixin;
    }

    public boolean isWhole() {
        return IsWhole;
    }

    public void setWhole(boolean whole) {
        IsWhole = whole;
    }

    /**
     * Returns the stored Date itself, so a caller that mutates it changes this object's state.
     */
    public java.util.Date getExpireDate() {
        return ExpireDate;
    }

    public void setExpireDate(Date expireDate) {
        ExpireDate = expireDate;
    }

    public String getShareStr() {
        return ShareStr;
    }

    public void setShareStr(String shareStr) {
        ShareStr = shareStr;
    }

    @Override
    public String toString() {
        return "UserResp{" +
                "Status=" + Status +
                ", Mobile='" + Mobile + '\'' +
                ", Nickname='" + Nickname + '\'' +
                ", Gender=" + Gender +
                ", FaceUrl='" + FaceUrl + '\'' +
                ", IsBindWeixin=" + IsBindWeixin +
                ", IsWhole=" + IsWhole +
                ", ShareStr='" + ShareStr + '\'' +
                ", ExpireDate=" + ExpireDate +
                '}';
    }
}
