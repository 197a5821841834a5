/*
 * Holds one distribution type parsed from a JSON object: an id, a type looked up through
 * EnumOrderType.get, and a display name. Each key is read only when it is present and not empty,
 * so missing keys leave the fields null or 0. DistributeTypeResp creates one of these for each
 * element of its Items array.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.bean.enums.EnumOrderType;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

public class DistributeTypeItem {
    private long DistributeTypeId;
    private EnumOrderType DistributeType;
    private String TypeName;

    public DistributeTypeItem() {
    }

    public DistributeTypeItem(String pJsonString) {
        JsonObject tJsonObject = GsonUtil.getJsonValue(pJsonString);

        if (!BaseUtil.isEmpty(tJsonObject.get("DistributeType"))) {
            // The key's string form is mapped through EnumOrderType.get, and the looked-up value
            // is stored.
            DistributeType = EnumOrderType.get(tJsonObject.get("DistributeType").getAsString());
        }

        if (!BaseUtil.isEmpty(tJsonObject.get("DistributeTypeId"))) {
            // An absent id leaves the field at 0, so a stored 0 cannot be told apart from a
            // missing id.
            DistributeTypeId = tJsonObject.get("DistributeTypeId").getAsLong();
        }

        if (!BaseUtil.isEmpty(tJsonObject.get("TypeName"))) {
            TypeName = tJsonObject.get("TypeName").getAsString();
        }
    }

    public long getDistributeTypeId() {
        return DistributeTypeId;
    }

    public void setDistributeTypeId(long pDistributeTypeId) {
        DistributeTypeId = pDistributeTypeId;
    }

    public EnumOrderType getDistributeType() {
        return DistributeType;
    }

    public void setDistributeType(EnumOrderType pDistributeType) {
        DistributeType = pDistributeType;
    }

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String pTypeName) {
        TypeName = pTypeName;
    }

    @Override
    public String toString() {
        return "DistributeTypeItem{" +
                "DistributeTypeId=" + DistributeTypeId +
                ", DistributeType=" + DistributeType +
                ", TypeName='" + TypeName + '\'' +
                '}';
    }
}
