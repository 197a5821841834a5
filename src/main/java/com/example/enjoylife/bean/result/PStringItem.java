/*
 * Holds one id, name and link triple parsed from a JSON object text, as used for the Mchs entries
 * of LoanBackApplyItem. Each member is read only when BaseUtil.isEmpty does not flag it, so absent
 * members leave InsertId at 0 and both strings null.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

public class PStringItem {
    private long InsertId;//流水Id
    private String DataName;//名称
    private String DataLink;//网址

    public PStringItem() {
    }

    /**
     * Both strings come from getAsString, so a numeric member is kept in its text form, while a
     * nested object or array under either key makes Gson throw.
     */
    public PStringItem(String pStringItemString) {
        JsonObject jsonObject = GsonUtil.getJsonValue(pStringItemString);

        if (!BaseUtil.isEmpty(jsonObject.get("InsertId")))
            this.InsertId = jsonObject.get("InsertId").getAsLong();

        if (!BaseUtil.isEmpty(jsonObject.get("DataName")))
            this.DataName = jsonObject.get("DataName").getAsString();

        if (!BaseUtil.isEmpty(jsonObject.get("DataLink")))
            this.DataLink = jsonObject.get("DataLink").getAsString();
    }

    public long getInsertId() {
        return InsertId;
    }

    public void setInsertId(long insertId) {
        InsertId = insertId;
    }

    public String getDataName() {
        return DataName;
    }

    public void setDataName(String dataName) {
        DataName = dataName;
    }

    public String getDataLink() {
        return DataLink;
    }

    public void setDataLink(String dataLink) {
        DataLink = dataLink;
    }

    @Override
    public String toString() {
        return "PStringItem{" +
                "InsertId=" + InsertId +
                ", DataName='" + DataName + '\'' +
                ", DataLink='" + DataLink + '\'' +
                '}';
    }
}
