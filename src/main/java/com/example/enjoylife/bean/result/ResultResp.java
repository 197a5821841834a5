/*
 * Parses a generic result response. "Status" is resolved first: a missing value means FAIL, and
 * UNAUTHORIZED calls Constant.signOut. Only SUCCESS lets "DataFlag", "DataNumber" and "DataMsg" be
 * copied. No no-argument constructor is declared, so instances come either from a status alone or
 * from response text.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

public class ResultResp {

    private EnumResultStatus Status;//结果返回状态
    /**
     * Stays false when the key is absent or the status is not SUCCESS, so false alone does not
     * show what the server reported.
     */
    private boolean DataFlag;//数据统计：true成功
    private long DataNumber;//数据统计：数量
    /**
     * Also read only on SUCCESS, so a message sent alongside a FAIL status is not kept.
     */
    private String DataMsg;//数据统计：错误信息

    public ResultResp(EnumResultStatus status) {
        this.Status = status;
    }

    public ResultResp(String dataFlagRespStr) {
        JsonObject dataFlagRespObject = GsonUtil.getJsonValue(dataFlagRespStr);
        if (!BaseUtil.isEmpty(dataFlagRespObject.get("Status")))//验证返回结果
        {
            this.Status = EnumResultStatus.get(dataFlagRespObject.get("Status").getAsString());
            if (this.Status == EnumResultStatus.UNAUTHORIZED) {
                Constant.signOut();//用户登陆信息过期
            }
        } else {
            this.Status = EnumResultStatus.FAIL;
        }
        // With any other status, DataFlag stays false, DataNumber 0 and DataMsg null.
        if (this.Status == EnumResultStatus.SUCCESS) {
            if (!BaseUtil.isEmpty(dataFlagRespObject.get("DataFlag"))) {
                // For a string value, Gson goes through Boolean.parseBoolean, so "1" gives false
                // and only "true" in any case gives true.
                this.DataFlag = dataFlagRespObject.get("DataFlag").getAsBoolean();
            }
            if (!BaseUtil.isEmpty(dataFlagRespObject.get("DataNumber"))) {
                // A non-numeric string makes getAsLong throw NumberFormatException out of the
                // constructor.
                this.DataNumber = dataFlagRespObject.get("DataNumber").getAsLong();
            }
            if (!BaseUtil.isEmpty(dataFlagRespObject.get("DataMsg"))) {
                this.DataMsg = dataFlagRespObject.get("DataMsg").getAsString();
            }
        }
    }

    public EnumResultStatus getStatus() {
        return Status;
    }

    public void setStatus(EnumResultStatus status) {
        Status = status;
    }

    public boolean isDataFlag() {
        return DataFlag;
    }

    public void setDataFlag(boolean dataFlag) {
        DataFlag = dataFlag;
    }

    public long getDataNumber() {
        return DataNumber;
    }

    public void setDataNumber(long dataNumber) {
        DataNumber = dataNumber;
    }

    public String getDataMsg() {
        return DataMsg;
    }

    public void setDataMsg(String dataMsg) {
        DataMsg = dataMsg;
    }

    @Override
    public String toString() {
        return "ResultResp{" +
                "Status=" + Status +
                ", DataFlag=" + DataFlag +
                ", DataNumber=" + DataNumber +
                ", DataMsg='" + DataMsg + '\'' +
                '}';
    }
}
