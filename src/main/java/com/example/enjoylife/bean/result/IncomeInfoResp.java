/*
 * Parses the balance response, which holds a status plus available, total and frozen amounts as
 * longs. Status is resolved first: a missing Status becomes FAIL, and UNAUTHORIZED calls
 * Constant.signOut. Any status other than SUCCESS returns before the amounts are read, leaving
 * them at 0.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

public class IncomeInfoResp {
    /*
        Status	EnumResultStatus	请求状态
        AvailableValue	long	可用余额
        TotalValue	long	总金额
        FrozenValue	long	冻结余额
     */

    private EnumResultStatus Status;
    /**
     * The three amounts are copied independently, and no relation among them is enforced here.
     */
    private long AvailableValue;
    private long TotalValue;
    private long FrozenValue;

    public IncomeInfoResp() {
    }

    /**
     * A status-only form, in which all three amounts read as 0.
     */
    public IncomeInfoResp(EnumResultStatus result) {
        this.Status = result;
    }

    public IncomeInfoResp(String json) {
        JsonObject jsonObject = GsonUtil.getJsonValue(json);

        if (!BaseUtil.isEmpty(jsonObject.get("Status"))) {
            this.Status = EnumResultStatus.get(jsonObject.get("Status").getAsString());
            if (this.Status == EnumResultStatus.UNAUTHORIZED)
                Constant.signOut();
        } else {
            this.Status = EnumResultStatus.FAIL;
        }

        // Because the amounts default to 0, a failed reply and a real zero balance look alike
        // through the getters, so check getStatus first.
        if (this.Status != EnumResultStatus.SUCCESS) return;

        if (!BaseUtil.isEmpty(jsonObject.get("AvailableValue"))) {
            // getAsLong throws if the value is not numeric, and that aborts construction since
            // nothing here catches it.
            this.AvailableValue = jsonObject.get("AvailableValue").getAsLong();
        }

        if (!BaseUtil.isEmpty(jsonObject.get("TotalValue"))) {
            this.TotalValue = jsonObject.get("TotalValue").getAsLong();
        }

        if (!BaseUtil.isEmpty(jsonObject.get("FrozenValue"))) {
            this.FrozenValue = jsonObject.get("FrozenValue").getAsLong();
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

    public long getTotalValue() {
        return TotalValue;
    }

    public void setTotalValue(long totalValue) {
        TotalValue = totalValue;
    }

    public long getFrozenValue() {
        return FrozenValue;
    }

    public void setFrozenValue(long frozenValue) {
        FrozenValue = frozenValue;
    }

    @Override
    public String toString() {
        return "IncomeInfoResp{" +
                "Status=" + Status +
                ", AvailableValue=" + AvailableValue +
                ", TotalValue=" + TotalValue +
                ", FrozenValue=" + FrozenValue +
                '}';
    }
}
