/*
 * Maps one withdrawal record element onto its amount, apply status and application date.
 * CashOutRecordResp builds one per element of its Items array, and no status check or sign-out
 * happens here.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.bean.enums.EnumApplyStatus;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import static com.example.enjoylife.util.BaseUtil.isEmpty;

/**
 * 提现记录条目
 */
public class CashOutRecordItem {
    /**
     * A primitive, so an absent CashOutValue reads as 0 rather than null.
     */
    private long CashOutValue; //提现金额
    private EnumApplyStatus CashOutStatus; //提现状态
    private Date InsertDate; //申请日期

    public CashOutRecordItem() {
    }

    public CashOutRecordItem(String json) {
        JsonObject jsonObject = GsonUtil.getJsonValue(json);

        if (!isEmpty(jsonObject.get("CashOutValue"))) {
            CashOutValue = jsonObject.get("CashOutValue").getAsLong();
        }

        if (!isEmpty(jsonObject.get("CashOutStatus"))) {
            // The raw status string is mapped through EnumApplyStatus.get; unmatched values are
            // handled inside that enum.
            CashOutStatus = EnumApplyStatus.get(jsonObject.get("CashOutStatus").getAsString());
        }

        // A value that does not fit the pattern year-month-day hour:minute:second throws
        // ParseException. It is printed, InsertDate stays null, and the amount and status already
        // read are kept.
        if (!isEmpty(jsonObject.get("InsertDate"))) {
            try {
                InsertDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jsonObject.get("InsertDate").getAsString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public long getCashOutValue() {
        return CashOutValue;
    }

    public void setCashOutValue(long cashOutValue) {
        CashOutValue = cashOutValue;
    }

    public EnumApplyStatus getCashOutStatus() {
        return CashOutStatus;
    }

    public void setCashOutStatus(EnumApplyStatus cashOutStatus) {
        CashOutStatus = cashOutStatus;
    }

    public Date getInsertDate() {
        return InsertDate;
    }

    public void setInsertDate(Date insertDate) {
        InsertDate = insertDate;
    }

    @Override
    public String toString() {
        return "CashOutRecordItem{" +
                "CashOutValue=" + CashOutValue +
                ", CashOutStatus=" + CashOutStatus +
                ", InsertDate=" + InsertDate +
                '}';
    }
}
