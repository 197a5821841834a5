/*
 * Maps one banner element of a JSON reply onto fields. BannerResp builds one per array element by
 * passing that element's JSON text to the string constructor. Unlike the reply classes, it reads
 * no Status and calls no sign-out, so every key is parsed whenever it is present.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.bean.enums.EnumAdvertContent;
import com.example.enjoylife.bean.enums.EnumShowType;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

import static com.example.enjoylife.util.BaseUtil.isEmpty;

/**
 * banner item 实体
 */
public class BannerItem {
    private EnumShowType ShowType;
    private String ShowUrl; //广告图片
    private EnumAdvertContent AdvertContent;
    private String ContentUrl; //链接网页
    private Long ContentId; //内容ID
    /**
     * A primitive, so a missing BannerId reads as 0 and cannot be told apart from a real id of 0.
     */
    private long BannerId; //banner ID
    private String Title;

    public BannerItem() {
    }

    /**
     * Each key is copied only when it is present and passes isEmpty, so a partial element yields a
     * partly filled item. BannerId falls back to 0 and the other fields to null.
     */
    public BannerItem(String json) {
        JsonObject jsonObject = GsonUtil.getJsonValue(json);

        if (!isEmpty(jsonObject.get("BannerId"))) {
            BannerId = jsonObject.get("BannerId").getAsLong();
        }

        if (!isEmpty(jsonObject.get("ShowType"))) {
            // The raw string is mapped through EnumShowType.get; what comes back for a value no
            // constant matches is decided in that enum.
            ShowType = EnumShowType.get(jsonObject.get("ShowType").getAsString());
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
            // getAsLong also accepts a numeric string such as "42", since Gson parses a string
            // primitive as a number. Non-numeric text throws NumberFormatException and aborts the
            // constructor.
            ContentId = jsonObject.get("ContentId").getAsLong();
        }

        if (!isEmpty(jsonObject.get("Title"))) {
            Title = jsonObject.get("Title").getAsString();
        }
    }

    public EnumShowType getShowType() {
        return ShowType;
    }

    public void setShowType(EnumShowType showType) {
        ShowType = showType;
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

    public long getBannerId() {
        return BannerId;
    }

    public void setBannerId(long bannerId) {
        BannerId = bannerId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    @Override
    public String toString() {
        return "BannerItem{" +
                "ShowType=" + ShowType +
                ", ShowUrl='" + ShowUrl + '\'' +
                ", AdvertContent=" + AdvertContent +
                ", ContentUrl='" + ContentUrl + '\'' +
                ", ContentId=" + ContentId +
                ", BannerId=" + BannerId +
                ", Title='" + Title + '\'' +
                '}';
    }
}
