/*
 * Parses a reply that holds four independent boolean flags about an application check: IsWhole,
 * HasRecord, HasSuccess and CanApply. The Status key is read first. It defaults to FAIL when
 * absent and calls Constant.signOut() when it is UNAUTHORIZED. The flags are read only when the
 * status is SUCCESS.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

public class CheckApplyResp {
    private EnumResultStatus Status;
    private boolean IsWhole;
    private boolean HasRecord;
    private boolean HasSuccess;
    private boolean CanApply;

    public CheckApplyResp() {
    }

    /**
     * Builds a status-only result in which all four flags stay false.
     */
    public CheckApplyResp(EnumResultStatus pStatus) {
        this.Status = pStatus;
    }

    public CheckApplyResp(String pJsonString) {
        JsonObject tJsonObject = GsonUtil.getJsonValue(pJsonString);
        if (!BaseUtil.isEmpty(tJsonObject.get("Status"))) {
            this.Status = EnumResultStatus.get(tJsonObject.get("Status").getAsString());

            if (Status == EnumResultStatus.UNAUTHORIZED) {//LoginInfo失效
                Constant.signOut();
            }
        } else {
            this.Status = EnumResultStatus.FAIL;
        }

        // On any other status, every flag keeps its false default, so callers must check
        // getStatus() before relying on isCanApply(). A false value alone cannot distinguish a
        // refusal from a failed reply.
        if (Status == EnumResultStatus.SUCCESS) {

            // Each flag is read on its own. A missing key leaves only that flag false, and the
            // remaining keys are still parsed.
            if (!BaseUtil.isEmpty(tJsonObject.get("IsWhole"))) {
                this.IsWhole = tJsonObject.get("IsWhole").getAsBoolean();
            }

            if (!BaseUtil.isEmpty(tJsonObject.get("HasRecord"))) {
                this.HasRecord = tJsonObject.get("HasRecord").getAsBoolean();
            }

            if (!BaseUtil.isEmpty(tJsonObject.get("HasSuccess"))) {
                this.HasSuccess = tJsonObject.get("HasSuccess").getAsBoolean();
            }

            if (!BaseUtil.isEmpty(tJsonObject.get("CanApply"))) {
                this.CanApply = tJsonObject.get("CanApply").getAsBoolean();
            }

        }

    }

    public EnumResultStatus getStatus() {
        return Status;
    }

    public void setStatus(EnumResultStatus pStatus) {
        Status = pStatus;
    }

    public boolean isWhole() {
        return IsWhole;
    }

    public void setWhole(boolean whole) {
        IsWhole = whole;
    }

    public boolean isHasRecord() {
        return HasRecord;
    }

    public void setHasRecord(boolean hasRecord) {
        HasRecord = hasRecord;
    }

    public boolean isHasSuccess() {
        return HasSuccess;
    }

    public void setHasSuccess(boolean hasSuccess) {
        HasSuccess = hasSuccess;
    }

    public boolean isCanApply() {
        return CanApply;
    }

    public void setCanApply(boolean canApply) {
        CanApply = canApply;
    }

    @Override
    public String toString() {
        return "CheckApplyResp{" +
                "Status=" + Status +
                ", IsWhole=" + IsWhole +
                ", HasRecord=" + HasRecord +
                ", HasSuccess=" + HasSuccess +
                ", CanApply=" + CanApply +
                '}';
    }
}
