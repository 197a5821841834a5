/*
 * Turns a server reply for one advert into typed fields. The JSON constructor reads Status first
 * and signs the user out through Constant when that status is UNAUTHORIZED. It fills the advert
 * fields only when the status is SUCCESS, and a missing Status becomes FAIL. So callers can test
 * getStatus alone to know whether any other field was read. The status-only constructor builds a
 * reply without JSON, and the setters and toString serve the rest of the app.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumAdvertContent;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.bean.enums.EnumShowType;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

import static com.example.enjoylife.util.BaseUtil.isEmpty;

/**
 * 广告返回实体
 */
public class AdvertResp {
    private EnumResultStatus Status;
    private EnumShowType ShowType;
    private boolean OneTime; //单次广告
    private String ShowUrl; //广告图片
    private EnumAdvertContent AdvertContent;
    private String ContentUrl; //链接网页
    private Long ContentId; //内容ID
    private long AdvertId; //广告ID

    public AdvertResp() {
    }

    /**
     * Builds a reply that carries only a status, with every advert field left at its default
     * (null, false or 0).
     */
    public AdvertResp(EnumResultStatus status) {
        Status = status;
    }

    /**
     * Each key is read only when it is present and passes isEmpty. For example, a reply holding
     * only a SUCCESS status leaves AdvertId at 0, OneTime false and the other fields null.
     */
    public AdvertResp(String json) {
        JsonObject jsonObject = GsonUtil.getJsonValue(json);

        if (!isEmpty(jsonObject.get("Status"))) {
            Status = EnumResultStatus.get(jsonObject.get("Status").getAsString());
            // The sign-out runs inside parsing, so constructing this object from an unauthorized
            // reply has that side effect even if the result is then discarded.
            if (Status == EnumResultStatus.UNAUTHORIZED) {
                Constant.signOut();
            }
        } else {
            // Treating a missing Status as FAIL also skips the whole field block below.
            Status = EnumResultStatus.FAIL;
        }

        if (Status == EnumResultStatus.SUCCESS) {
            // AdvertId is a primitive, so an absent id reads as 0 rather than null. ContentId
            // below is a boxed Long and stays null instead, which lets callers tell a missing
            // content id apart from one that is set.
            if (!isEmpty(jsonObject.get("AdvertId"))) {
                AdvertId = jsonObject.get("AdvertId").getAsLong();
            }

            if (!isEmpty(jsonObject.get("ShowType"))) {
                ShowType = EnumShowType.get(jsonObject.get("ShowType").getAsString());
            }

            if (!isEmpty(jsonObject.get("OneTime"))) {
                OneTime = jsonObject.get("OneTime").getAsBoolean();
            }

            if (!isEmpty(jsonObject.get("ShowUrl"))) {
                ShowUrl = jsonObject.get("ShowUrl").getAsString();
            }

            if (!isEmpty(jsonObject.get("AdvertContent"))) {
                AdvertContent = EnumAdvertContent.get(jsonObject.get("AdvertContent").getAsString());
            }

            if (!isEmpty(jsonObject.get("ContentUrl"))) {
                ContentUrl = jsonObject.get("ContentUrl").getAsString();
            }

            if (!isEmpty(jsonObject.get("ContentId"))) {
                ContentId = jsonObject.get("ContentId").getAsLong();
            }
        }
    }

    public EnumResultStatus getStatus() {
        return Status;
    }

    public void setStatus(EnumResultStatus status) {
        Status = status;
    }

    public EnumShowType getShowType() {
        return ShowType;
    }

    public void setShowType(EnumShowType showType) {
        ShowType = showType;
    }

    public boolean isOneTime() {
        return OneTime;
    }

    public void setOneTime(boolean oneTime) {
        OneTime = oneTime;
    }

    public String getShowUrl() {
        return ShowUrl;
    }

    public void setShowUrl(String showUrl) {
        ShowUrl = showUrl;
    }

    public EnumAdvertContent getAdvertContent() {
        return AdvertContent;
    }

    public void setAdvertContent(EnumAdvertContent advertContent) {
        AdvertContent = advertContent;
    }

    public String getContentUrl() {
        return ContentUrl;
    }

    public void setContentUrl(String contentUrl) {
        ContentUrl = contentUrl;
    }

    public Long getContentId() {
        return ContentId;
    }

    public void setContentId(Long contentId) {
        ContentId = contentId;
    }

    public long getAdvertId() {
        return AdvertId;
    }

    public void setAdvertId(long advertId) {
        AdvertId = advertId;
    }

    @Override
    public String toString() {
        return "AdvertResp{" +
                "Status=" + Status +
                ", ShowType=" + ShowType +
                ", OneTime=" + OneTime +
                ", ShowUrl='" + ShowUrl + '\'' +
                ", AdvertContent=" + AdvertContent +
                ", ContentUrl='" + ContentUrl + '\'' +
                ", ContentId=" + ContentId +
                ", AdvertId=" + AdvertId +
                '}';
    }
}
