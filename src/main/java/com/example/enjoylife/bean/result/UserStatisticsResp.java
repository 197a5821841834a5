/*
 * Holds a user's card statistics parsed from JSON: available value, deducted value and the number
 * of cards awaiting activation. The String constructor resolves Status first, falling back to FAIL
 * without a usable member, and calls Constant.signOut() on UNAUTHORIZED. It reads the three
 * numbers only on SUCCESS.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

public class UserStatisticsResp {

//    Status: [OK 正常返回, FAIL 请求失败, NODATA 没有数据, UNAUTHORIZED 未认证],
//        AvailableValue: 可用面额,
//        CutValue: 抵扣面额,
//        UnActiveCard: 待激活卡的数量,

    // 结果
    private EnumResultStatus Status;

    // 可用面额
    private long AvailableValue;

    // 抵用面额
    private long CutValue;

    // 待激活卡
    private int UnActiveCard;

    /**
     * Status stays null and the three numbers are 0.
     */
    public UserStatisticsResp() {
    }

    public UserStatisticsResp(EnumResultStatus status) {
        this.Status = status;
    }

    /**
     * Parses content with the same status handling as the other result types in this package.
     */
    public UserStatisticsResp(String content) {
        JsonObject jo = GsonUtil.getJsonValue(content);
        if (!BaseUtil.isEmpty(jo.get("Status"))) {
            Status = EnumResultStatus.get(jo.get("Status").getAsString());
            if (Status == EnumResultStatus.UNAUTHORIZED) {
                Constant.signOut();
            }
        } else {
            this.Status = EnumResultStatus.FAIL;
        }
        // Any non-SUCCESS reply leaves all three numbers at 0.
        if (Status == EnumResultStatus.SUCCESS) {
            // The numbers are primitives, so a missing member also reads back as 0,
            // indistinguishable from a real zero balance.
            if (!BaseUtil.isEmpty(jo.get("AvailableValue")))
                this.AvailableValue = jo.get("AvailableValue").getAsLong();
            if (!BaseUtil.isEmpty(jo.get("CutValue")))
                this.CutValue = jo.get("CutValue").getAsLong();
            // Read as an int, unlike the two amounts, which are longs.
            if (!BaseUtil.isEmpty(jo.get("UnActiveCard")))
                this.UnActiveCard = jo.get("UnActiveCard").getAsInt();
        }
    }

    public EnumResultStatus getStatus() {
        return Status;
    }

    public void setStatus(EnumResultStatus status) {
        Status = status;
    }

    public long getAvailableValue() {
        return AvailableValue;
    }

    public void setAvailableValue(long availableValue) {
        AvailableValue = availableValue;
    }

    public long getCutValue() {
        return CutValue;
    }

    public void setCutValue(long cutValue) {
        CutValue = cutValue;
    }

    public int getUnActiveCard() {
        return UnActiveCard;
    }

    public void setUnActiveCard(int unActiveCard) {
        UnActiveCard = unActiveCard;
    }

    @Override
    public String toString() {
        return "UserStatisticsResp{" +
                "Status=" + Status +
                ", AvailableValue=" + AvailableValue +
                ", CutValue=" + CutValue +
                ", UnActiveCard=" + UnActiveCard +
                '}';
    }
}
