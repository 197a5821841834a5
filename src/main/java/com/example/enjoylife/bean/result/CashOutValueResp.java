/*
 * Builds a cash-out response from a JSON reply. The Status key is read first; when it is absent
 * the status becomes FAIL, and when it is UNAUTHORIZED, Constant.signOut() runs as a side effect
 * of construction. The limit and the list of allowed amounts are read only on SUCCESS, so any
 * other status leaves CashOutLimit at 0 and CashOutValues null.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;

public class CashOutValueResp {

    private EnumResultStatus Status;
    private long CashOutLimit;
    private long[] CashOutValues;

    /**
     * Builds a result that carries only a status, leaving the limit at 0 and the values array
     * null, without touching any JSON or sign-out logic.
     */
    public CashOutValueResp(EnumResultStatus pStatus) {
        this.Status = pStatus;
    }

    public CashOutValueResp(String pJsonString) {
        JsonObject tJsonObject = GsonUtil.getJsonValue(pJsonString);
        if (!BaseUtil.isEmpty(tJsonObject.get("Status"))) {
            this.Status = EnumResultStatus.get(tJsonObject.get("Status").getAsString());

            if (Status == EnumResultStatus.UNAUTHORIZED) {//LoginInfo失效
                Constant.signOut();
            }
        } else {
            this.Status = EnumResultStatus.FAIL;
        }

        // Payload keys are ignored unless the status is SUCCESS, so a failed or unauthorized reply
        // never fills the limit or the values even if those keys are present.
        if (Status == EnumResultStatus.SUCCESS) {
            if (!BaseUtil.isEmpty(tJsonObject.get("CashOutLimit"))) {
                // A missing key leaves the limit at 0. getAsLong also accepts a numeric string,
                // but other text throws and aborts construction.
                this.CashOutLimit = tJsonObject.get("CashOutLimit").getAsLong();
            }

            if (!BaseUtil.isEmpty(tJsonObject.get("CashOutValues"))) {
                JsonArray tJsonArray = tJsonObject.get("CashOutValues").getAsJsonArray();
                // The array is sized from the JSON array, so "CashOutValues":[100,500] gives a
                // length-2 array {100, 500}. An empty JSON array gives a length-0 array rather
                // than null.
                this.CashOutValues = new long[tJsonArray.size()];

                for (int i = 0; i < tJsonArray.size(); i++) {
                    this.CashOutValues[i] = tJsonArray.get(i).getAsLong();
                }
            }
        }
    }

    public EnumResultStatus getStatus() {
        return Status;
    }

    public void setStatus(EnumResultStatus pStatus) {
        Status = pStatus;
    }

    public long getCashOutLimit() {
        return CashOutLimit;
    }

    public void setCashOutLimit(long pCashOutLimit) {
        this.CashOutLimit = pCashOutLimit;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this object's
     * values too.
     */
    public long[] getCashOutValues() {
        return CashOutValues;
    }

    public void setCashOutValues(long[] pCashOutValues) {
        this.CashOutValues = pCashOutValues;
    }

    @Override
    public String toString() {
        return "CashOutValueResp{" +
                "Status=" + Status +
                ", CashOutLimit=" + CashOutLimit +
                ", CashOutValues=" + Arrays.toString(CashOutValues) +
                '}';
    }
}
