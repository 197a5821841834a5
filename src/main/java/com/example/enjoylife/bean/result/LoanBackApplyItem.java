/*
 * Holds one transfer-out application parsed from JSON text: its id, success flag, a list of
 * PStringItem entries, an amount, an EnumApplyStatus and two timestamps. The string constructor
 * reads each member independently and only when BaseUtil.isEmpty does not flag it, so any absent
 * member leaves its default of 0, false or null. Nested Mchs entries are re-serialized and parsed
 * by PStringItem, and a date that fails to parse is logged and left null without stopping the
 * remaining members.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.bean.enums.EnumApplyStatus;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class LoanBackApplyItem {
    private long LoanBackApplyId;//账户转出申请Id
    private boolean IsSuccess;//是否成功
    private List<PStringItem> Mchs;//填写信息
    private long BackValue;//金额
    private EnumApplyStatus ApplyStatus;//状态
    private Date OperaterDate;//操作时间
    private Date InsertDate;//接入时间

    public LoanBackApplyItem() {
    }

    public LoanBackApplyItem(String loanBackApplyItemString) {
        JsonObject jsonObject = GsonUtil.getJsonValue(loanBackApplyItemString);

        if (!BaseUtil.isEmpty(jsonObject.get("LoanBackApplyId")))
            this.LoanBackApplyId = jsonObject.get("LoanBackApplyId").getAsLong();

        if (!BaseUtil.isEmpty(jsonObject.get("IsSuccess")))
            this.IsSuccess = jsonObject.get("IsSuccess").getAsBoolean();

        // Each array element is turned back into JSON text by toString and parsed again by the
        // PStringItem constructor; when this branch is skipped, Mchs stays null rather than an
        // empty list.
        if (!BaseUtil.isEmpty(jsonObject.get("Mchs"))) {
            JsonArray jsonArray = jsonObject.get("Mchs").getAsJsonArray();
            this.Mchs = new LinkedList<>();
            for (int i = 0; i < jsonArray.size(); i++)
                this.Mchs.add(new PStringItem(jsonArray.get(i).toString()));
        }

        if (!BaseUtil.isEmpty(jsonObject.get("BackValue")))
            this.BackValue = jsonObject.get("BackValue").getAsLong();

        // The member is read through getAsString, so a number or a text code from the server both
        // reach EnumApplyStatus.get as a string.
        if (!BaseUtil.isEmpty(jsonObject.get("ApplyStatus")))
            this.ApplyStatus = EnumApplyStatus.get(jsonObject.get("ApplyStatus").getAsString());

        // Each date gets its own new SimpleDateFormat, so no formatter instance is kept between
        // calls; on ParseException only the stack trace is printed and OperaterDate stays null.
        if (!BaseUtil.isEmpty(jsonObject.get("OperaterDate"))) {
            try {
                this.OperaterDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jsonObject.get("OperaterDate").getAsString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (!BaseUtil.isEmpty(jsonObject.get("InsertDate"))) {
            try {
                this.InsertDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jsonObject.get("InsertDate").getAsString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public long getLoanBackApplyId() {
        return LoanBackApplyId;
    }

    public void setLoanBackApplyId(long loanBackApplyId) {
        LoanBackApplyId = loanBackApplyId;
    }

    /**
     * The accessor pair is named isSuccess and setSuccess, not after the field IsSuccess, so code
     * that looks the property up by name must use "success".
     */
    public boolean isSuccess() {
        return IsSuccess;
    }

    public void setSuccess(boolean success) {
        IsSuccess = success;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this item.
     */
    public List<PStringItem> getMchs() {
        return Mchs;
    }

    public void setMchs(List<PStringItem> mchs) {
        Mchs = mchs;
    }

    public long getBackValue() {
        return BackValue;
    }

    public void setBackValue(long backValue) {
        BackValue = backValue;
    }

    public EnumApplyStatus getApplyStatus() {
        return ApplyStatus;
    }

    public void setApplyStatus(EnumApplyStatus applyStatus) {
        ApplyStatus = applyStatus;
    }

    public Date getOperaterDate() {
        return OperaterDate;
    }

    public void setOperaterDate(Date operaterDate) {
        OperaterDate = operaterDate;
    }

    public Date getInsertDate() {
        return InsertDate;
    }

    public void setInsertDate(Date insertDate) {
        InsertDate = insertDate;
    }

    @Override
    public String toString() {
        return "LoanBackApplyItem{" +
                "LoanBackApplyId=" + LoanBackApplyId +
                ", IsSuccess=" + IsSuccess +
                ", Mchs=" + Mchs +
                ", BackValue=" + BackValue +
                ", ApplyStatus=" + ApplyStatus +
                ", OperaterDate=" + OperaterDate +
                ", InsertDate=" + InsertDate +
                '}';
    }
}
