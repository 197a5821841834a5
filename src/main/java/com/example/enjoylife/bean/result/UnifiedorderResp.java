/*
 * Holds the eight string parameters returned for a unified order request. The String constructor
 * parses JSON, derives Status (FAIL without a usable "Status" member) and calls Constant.signOut()
 * on UNAUTHORIZED. It copies AppId through Prepayid only when the status is SUCCESS. Each member
 * is checked on its own, so a missing one leaves only that field null while the rest are filled.
 * The other two constructors do no parsing.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

public class UnifiedorderResp {

//    Status: [OK 正常返回, FAIL 请求失败, NODATA 没有数据, UNAUTHORIZED 未认证],
//        AppId: 应用的ID,
//        Partnerid: 商家ID,
//        TimeStamp: 当前时间戳,
//        NonceStr: 随机字符串,
//        Package: 扩展,
//        SignType：签名类型,
//        PaySign: 参数签名,
//        Prepayid: 预支付ID,

    private EnumResultStatus Status;

    /**
     * AppId through Prepayid are stored exactly as getAsString returns them, with no conversion or
     * validation.
     */
    private String AppId;

    private String Partnerid;

    /**
     * Kept as text rather than a number: a JSON number such as 12345 becomes the string "12345",
     * so callers needing arithmetic must parse it.
     */
    private String TimeStamp;

    private String NonceStr;

    /**
     * The field name matches the JSON key "Package" exactly; its setter takes a parameter named
     * aPackage instead.
     */
    private String Package;

    private String SignType;

    private String PaySign;

    private String Prepayid;


    /**
     * Leaves Status and every parameter null; nothing is parsed.
     */
    public UnifiedorderResp() {
    }

    /**
     * Sets only Status; all eight parameters stay null.
     */
    public UnifiedorderResp(EnumResultStatus status) {
        this.Status = status;
    }

    /**
     * 后台json结果数据解析
     */
    public UnifiedorderResp(String content) {
        JsonObject jo = GsonUtil.getJsonValue(content);
        // Status is resolved first because every other member is read only when it equals SUCCESS.
        if (!BaseUtil.isEmpty(jo.get("Status"))) {
            Status = EnumResultStatus.get(jo.get("Status").getAsString());
            if (Status == EnumResultStatus.UNAUTHORIZED) {
                // Sign-out happens inside the constructor, so creating this object from an
                // unauthorized reply has that side effect.
                Constant.signOut();
            }
        } else {
            // A reply without a usable Status member is treated as FAIL, so the parameter block
            // below is skipped entirely.
            this.Status = EnumResultStatus.FAIL;
        }
        // Any other status, UNAUTHORIZED included, leaves all eight parameters null even if the
        // JSON carries them.
        if (Status == EnumResultStatus.SUCCESS) {
            if (!BaseUtil.isEmpty(jo.get("AppId")))
                this.AppId = jo.get("AppId").getAsString();
            if (!BaseUtil.isEmpty(jo.get("Partnerid")))
                this.Partnerid = jo.get("Partnerid").getAsString();
            if (!BaseUtil.isEmpty(jo.get("TimeStamp")))
                this.TimeStamp = jo.get("TimeStamp").getAsString();
            if (!BaseUtil.isEmpty(jo.get("NonceStr")))
                this.NonceStr = jo.get("NonceStr").getAsString();
            if (!BaseUtil.isEmpty(jo.get("Package")))
                this.Package = jo.get("Package").getAsString();
            if (!BaseUtil.isEmpty(jo.get("SignType")))
                this.SignType = jo.get("SignType").getAsString();
            if (!BaseUtil.isEmpty(jo.get("PaySign")))
                this.PaySign = jo.get("PaySign").getAsString();
            if (!BaseUtil.isEmpty(jo.get("Prepayid")))
                this.Prepayid = jo.get("Prepayid").getAsString();
        }
    }

    public EnumResultStatus getStatus() {
        return Status;
    }

    public void setStatus(EnumResultStatus status) {
        Status = status;
    }

    public String getAppId() {
        return AppId;
    }

    public void setAppId(String appId) {
        AppId = appId;
    }

    public String getPartnerid() {
        return Partnerid;
    }

    public void setPartnerid(String partnerid) {
        Partnerid = partnerid;
    }

    public String getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        TimeStamp = timeStamp;
    }

    public String getNonceStr() {
        return NonceStr;
    }

    public void setNonceStr(String nonceStr) {
        NonceStr = nonceStr;
    }

    public String getPackage() {
        return Package;
    }

    public void setPackage(String aPackage) {
        Package = aPackage;
    }

    public String getSignType() {
        return SignType;
    }

    public void setSignType(String signType) {
        SignType = signType;
    }

    public String getPaySign() {
        return PaySign;
    }

    public void setPaySign(String paySign) {
        PaySign = paySign;
    }

    public String getPrepayid() {
        return Prepayid;
    }

    public void setPrepayid(String prepayid) {
        Prepayid = prepayid;
    }

    @Override
    public String toString() {
        // Prints every parameter, including PaySign and NonceStr, verbatim, so logging this object
        // reproduces the full parameter set.
        return "UnifiedorderResp{" +
                "Status=" + Status +
                ", AppId='" + AppId + '\'' +
                ", Partnerid='" + Partnerid + '\'' +
                ", TimeStamp='" + TimeStamp + '\'' +
                ", NonceStr='" + NonceStr + '\'' +
                ", Package='" + Package + '\'' +
                ", SignType='" + SignType + '\'' +
                ", PaySign='" + PaySign + '\'' +
                ", Prepayid='" + Prepayid + '\'' +
                '}';
    }
}
