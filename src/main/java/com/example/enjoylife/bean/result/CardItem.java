/*
 * Maps one card element of a list reply onto typed fields; CardResp builds one for each element of
 * its Items array. Enum keys go through their enums' get methods, numbers through Gson's
 * getAsLong, and InsertDate is parsed with a fixed pattern of date and 24-hour time. It reads no
 * status, so every key present is copied regardless of the outer reply.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.bean.enums.EnumCardStatus;
import com.example.enjoylife.bean.enums.EnumCardUseType;
import com.example.enjoylife.bean.enums.EnumGoodsType;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import static com.example.enjoylife.util.BaseUtil.isEmpty;

/**
 * 卡条目
 */
public class CardItem {
    /**
     * A primitive, so a missing CardId reads as 0 and cannot be told apart from a real id of 0.
     */
    private long CardId;
    private String CardName; //卡名称
    private EnumCardUseType CardUseType;
    private EnumGoodsType GoodsType;
    private String CardNumber; //卡号
    private String CardPassword; //卡密码
    private String CardLink; //相关链接
    private Date InsertDate;
    private EnumCardStatus CardStatus; //卡状态
    private String ThumbImg; //缩略图
    private String RechargeAccount; //充值账号

    public CardItem() {
    }

    /**
     * Keys are handled independently. A missing or isEmpty-rejected key leaves its field at null
     * (or 0 for CardId), and the remaining keys are still read.
     */
    public CardItem(String json) {
        JsonObject jsonObject = GsonUtil.getJsonValue(json);

        if (!isEmpty(jsonObject.get("CardUseType"))) {
            // CardUseType, CardStatus and GoodsType are each mapped from the raw string by their
            // enum's get. What a string no constant matches becomes is decided in those enums.
            CardUseType = EnumCardUseType.get(jsonObject.get("CardUseType").getAsString());
        }

        if (!isEmpty(jsonObject.get("CardStatus"))) {
            CardStatus = EnumCardStatus.get(jsonObject.get("CardStatus").getAsString());
        }

        if (!isEmpty(jsonObject.get("GoodsType"))) {
            GoodsType = EnumGoodsType.get(jsonObject.get("GoodsType").getAsString());
        }

        if (!isEmpty(jsonObject.get("CardId"))) {
            // getAsLong accepts a JSON number or a numeric string. Text such as "abc" throws
            // NumberFormatException, which stops construction of the whole item.
            CardId = jsonObject.get("CardId").getAsLong();
        }

        if (!isEmpty(jsonObject.get("CardName"))) {
            CardName = jsonObject.get("CardName").getAsString();
        }

        if (!isEmpty(jsonObject.get("CardNumber"))) {
            CardNumber = jsonObject.get("CardNumber").getAsString();
        }

        if (!isEmpty(jsonObject.get("CardPassword"))) {
            CardPassword = jsonObject.get("CardPassword").getAsString();
        }

        if (!isEmpty(jsonObject.get("CardLink"))) {
            CardLink = jsonObject.get("CardLink").getAsString();
        }

        // The pattern expects year-month-day, then a space, then hour:minute:second, with HH
        // running 0 to 23. Text whose start does not fit throws ParseException. That exception is
        // printed and leaves InsertDate null while the rest of the constructor goes on.
        if (!isEmpty(jsonObject.get("InsertDate"))) {
            try {
                // No time zone is set on the formatter, so the text is read in the JVM's default
                // time zone.
                InsertDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jsonObject.get("InsertDate").getAsString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (!isEmpty(jsonObject.get("ThumbImg"))) {
            ThumbImg = jsonObject.get("ThumbImg").getAsString();
        }

        if (!isEmpty(jsonObject.get("RechargeAccount"))) {
            RechargeAccount = jsonObject.get("RechargeAccount").getAsString();
        }
    }

    public long getCardId() {
        return CardId;
    }

    public void setCardId(long cardId) {
        CardId = cardId;
    }

    public String getCardName() {
        return CardName;
    }

    public void setCardName(String cardName) {
        CardName = cardName;
    }

    public EnumCardUseType getCardUseType() {
        return CardUseType;
    }

    public void setCardUseType(EnumCardUseType cardUseType) {
        CardUseType = cardUseType;
    }

    public String getCardNumber() {
        return CardNumber;
    }

    public void setCardNumber(String cardNumber) {
        CardNumber = cardNumber;
    }

    public String getCardPassword() {
        return CardPassword;
    }

    public void setCardPassword(String cardPassword) {
        CardPassword = cardPassword;
    }

    public String getCardLink() {
        return CardLink;
    }

    public void setCardLink(String cardLink) {
        CardLink = cardLink;
    }

    public Date getInsertDate() {
        return InsertDate;
    }

    public void setInsertDate(Date insertDate) {
        InsertDate = insertDate;
    }

    public EnumCardStatus getCardStatus() {
        return CardStatus;
    }

    public void setCardStatus(EnumCardStatus cardStatus) {
        CardStatus = cardStatus;
    }

    public String getThumbImg() {
        return ThumbImg;
    }

    public void setThumbImg(String thumbImg) {
        ThumbImg = thumbImg;
    }

    public String getRechargeAccount() {
        return RechargeAccount;
    }

    public void setRechargeAccount(String rechargeAccount) {
        RechargeAccount = rechargeAccount;
    }

    public EnumGoodsType getGoodsType() {
        return GoodsType;
    }

    public void setGoodsType(EnumGoodsType goodsType) {
        GoodsType = goodsType;
    }

    @Override
    public String toString() {
        return "CardItem{" +
                "CardId=" + CardId +
                ", CardName='" + CardName + '\'' +
                ", GoodsType=" + GoodsType +
                ", CardUseType=" + CardUseType +
                ", CardNumber='" + CardNumber + '\'' +
                ", CardPassword='" + CardPassword + '\'' +
                ", CardLink='" + CardLink + '\'' +
                ", InsertDate=" + InsertDate +
                ", CardStatus=" + CardStatus +
                ", ThumbImg='" + ThumbImg + '\'' +
                ", RechargeAccount='" + RechargeAccount + '\'' +
                '}';
    }
}
