/*
 * Holds one channel entry parsed from the text of a single JSON object. Each key is read only when
 * BaseUtil.isEmpty does not report it empty, so an absent key leaves its field at the Java
 * default: null for strings and the enum, 0 for the id, false for the flag. Unlike the response
 * classes, it has no status and makes no sign-out check. ChannelResp builds one of these for each
 * element of its Items array.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.bean.enums.EnumChannelType;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

public class ChannelItem {


    private EnumChannelType ChannelType;
    private long PrivilegeChannelId;
    private String ChannelName;
    private String ChannelImg;
    private String ChannelValue;
    private String SubTitle;
    private boolean IsRecommend;

    /**
     * The no-argument constructor leaves every field at its default, to be filled through the
     * setters.
     */
    public ChannelItem() {
    }

    /**
     * Parses serialized JSON text. ChannelResp passes each array element's toString() here, so
     * each item's text is parsed a second time.
     */
    public ChannelItem(String pJsonString) {
        JsonObject tJsonObject = GsonUtil.getJsonValue(pJsonString);

        if (!BaseUtil.isEmpty(tJsonObject.get("ChannelType"))) {
        	// The key's string form is mapped through EnumChannelType.get, and the looked-up enum
        	// value is stored instead of the raw text.
        	ChannelType = EnumChannelType.get(tJsonObject.get("ChannelType").getAsString());
        }
        if (!BaseUtil.isEmpty(tJsonObject.get("PrivilegeChannelId"))) {
            // getAsLong accepts a JSON number or a numeric string. Any other text throws, and the
            // whole item fails to build.
            this.PrivilegeChannelId = tJsonObject.get("PrivilegeChannelId").getAsLong();
        }
        if (!BaseUtil.isEmpty(tJsonObject.get("ChannelName"))) {
            this.ChannelName = tJsonObject.get("ChannelName").getAsString();
        }
        if (!BaseUtil.isEmpty(tJsonObject.get("SubTitle"))) {
            this.SubTitle = tJsonObject.get("SubTitle").getAsString();
        }
        if (!BaseUtil.isEmpty(tJsonObject.get("ChannelImg"))) {
            this.ChannelImg = tJsonObject.get("ChannelImg").getAsString();
        }
        if (!BaseUtil.isEmpty(tJsonObject.get("ChannelValue"))) {
            this.ChannelValue = tJsonObject.get("ChannelValue").getAsString();
        }
        if (!BaseUtil.isEmpty(tJsonObject.get("IsRecommend"))) {
            // Gson's getAsBoolean returns a JSON boolean directly. For a string it is true only
            // for "true" in any letter case, so "1" or "yes" gives false.
            this.IsRecommend = tJsonObject.get("IsRecommend").getAsBoolean();
        }
    }

    public long getPrivilegeChannelId() {
        return PrivilegeChannelId;
    }

    public void setPrivilegeChannelId(long pPrivilegeChannelId) {
        this.PrivilegeChannelId = pPrivilegeChannelId;
    }

    public String getChannelName() {
        return ChannelName;
    }

    public void setChannelName(String pChannelName) {
        this.ChannelName = pChannelName;
    }

    public EnumChannelType getChannelType() {
        return ChannelType;
    }

    public void setChannelType(EnumChannelType pChannelType) {
        ChannelType = pChannelType;
    }

    public String getChannelImg() {
        return ChannelImg;
    }

    public void setChannelImg(String pChannelImg) {
        this.ChannelImg = pChannelImg;
    }

    public String getChannelValue() {
        return ChannelValue;
    }

    public void setChannelValue(String pChannelValue) {
        this.ChannelValue = pChannelValue;
    }

    public String getSubTitle() {
        return SubTitle;
    }

    public void setSubTitle(String pSubTitle) {
        this.SubTitle = pSubTitle;
    }

    public boolean isRecommend() {
        return IsRecommend;
    }

    public void setRecommend(boolean isRecommend) {
        IsRecommend = isRecommend;
    }

    @Override
    public String toString() {
        // Quotes the string fields, so an absent name prints as ChannelName='null' instead of an
        // empty value.
        return "ChannelItem{" +
                "PrivilegeChannelId=" + PrivilegeChannelId +
                ", ChannelName='" + ChannelName + '\'' +
                ", SubTitle='" + SubTitle + '\'' +
                ", ChannelType=" + ChannelType +
                ", ChannelImg='" + ChannelImg + '\'' +
                ", ChannelValue='" + ChannelValue + '\'' +
                ", IsRecommend=" + IsRecommend +
                '}';
    }
}
