/*
 * Holds one income record parsed from a JSON object text: an amount, a note and an insert time.
 * The string constructor reads each member only when BaseUtil.isEmpty does not flag it, so absent
 * members leave the defaults 0 and null; the no-argument constructor and setters build an item by
 * hand.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IncomeItem {
    private long IncomeValue;//收益金额
    private String IncomeTag;//备注
    private Date InsertDate;//接入时间

    public IncomeItem() {
    }

    /**
     * Parses through GsonUtil.getJsonValue; a member of the wrong JSON kind, such as text that is
     * not a number under IncomeValue, makes the Gson getAs call throw out of the constructor.
     */
    public IncomeItem(String incomeItemString) {
        JsonObject jsonObject = GsonUtil.getJsonValue(incomeItemString);

        if (!BaseUtil.isEmpty(jsonObject.get("IncomeValue")))
            this.IncomeValue = jsonObject.get("IncomeValue").getAsLong();

        if (!BaseUtil.isEmpty(jsonObject.get("IncomeTag")))
            this.IncomeTag = jsonObject.get("IncomeTag").getAsString();

        if (!BaseUtil.isEmpty(jsonObject.get("InsertDate"))) {
            try {
                // The text is read against the pattern in the JVM default time zone; on
                // ParseException only the stack trace is printed, InsertDate stays null and
                // construction still finishes.
                this.InsertDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jsonObject.get("InsertDate").getAsString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public long getIncomeValue() {
        return IncomeValue;
    }

    public void setIncomeValue(long incomeValue) {
        IncomeValue = incomeValue;
    }

    public String getIncomeTag() {
        return IncomeTag;
    }

    public void setIncomeTag(String incomeTag) {
        IncomeTag = incomeTag;
    }

    public Date getInsertDate() {
        return InsertDate;
    }

    public void setInsertDate(Date insertDate) {
        InsertDate = insertDate;
    }

    @Override
    public String toString() {
        return "IncomeItem{" +
                "IncomeValue=" + IncomeValue +
                ", IncomeTag='" + IncomeTag + '\'' +
                ", InsertDate=" + InsertDate +
                '}';
    }
}
