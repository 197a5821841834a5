/*
 * Reads the reply for a single card. Status comes first: a missing value becomes FAIL, and an
 * UNAUTHORIZED value signs the user out through Constant. The card fields (use type, number,
 * password, link) are filled only for a SUCCESS reply. Any other status leaves them null, so
 * getStatus decides whether the getters hold data.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumCardUseType;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

import static com.example.enjoylife.util.BaseUtil.isEmpty;

/**
 * 获取特定卡信息
 */
public class CardInfoResp {
    private EnumResultStatus Status;
    private EnumCardUseType CardUseType;
    private String CardNumber; //卡号
    private String CardPassword; //卡密码
    private String CardLink; //相关链接

    public CardInfoResp() {
    }

    /**
     * Lets callers report a status, such as a local failure, without any JSON; all card fields
     * stay null.
     */
    public CardInfoResp(EnumResultStatus status) {
        Status = status;
    }

    public CardInfoResp(String json) {
        JsonObject jsonObject = GsonUtil.getJsonValue(json);

        if (!isEmpty(jsonObject.get("Status"))) {
            Status = EnumResultStatus.get(jsonObject.get("Status").getAsString());
            if (Status == EnumResultStatus.UNAUTHORIZED) {
                // Runs during construction, so building this object from an unauthorized reply
                // signs the user out as a side effect.
                Constant.signOut();
            }
        } else {
            Status = EnumResultStatus.FAIL;
        }

        if (Status == EnumResultStatus.SUCCESS) {
            // Unlike CardItem, each card field here is gated by SUCCESS. An error reply that also
            // carries card keys still yields null fields.
            if (!isEmpty(jsonObject.get("CardUseType"))) {
                CardUseType = EnumCardUseType.get(jsonObject.get("CardUseType").getAsString());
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
        }
    }

    public EnumResultStatus getStatus() {
        return Status;
    }

    public void setStatus(EnumResultStatus status) {
        Status = status;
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

    @Override
    public String toString() {
        return "CardInfoResp{" +
                "Status=" + Status +
                ", CardUseType=" + CardUseType +
                ", CardNumber='" + CardNumber + '\'' +
                ", CardPassword='" + CardPassword + '\'' +
                ", CardLink='" + CardLink + '\'' +
                '}';
    }
}
