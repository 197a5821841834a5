/*
 * Holds the list of project categories parsed from a JSON reply. The String constructor sets
 * Status from the "Status" member and calls Constant.signOut() when it is UNAUTHORIZED. Without a
 * member that passes BaseUtil.isEmpty, Status falls back to FAIL. Only a SUCCESS reply fills
 * ImgLink and Items, so any other status leaves both null.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.base.Constant;
import com.example.enjoylife.bean.enums.EnumResultStatus;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedList;
import java.util.List;

/**
 * 项目类别
 */
public class TypeResp {

//    Status: [OK 正常返回, FAIL 请求失败, NODATA 没有数据, UNAUTHORIZED 未认证],
//       Items: [
//           Name: 名称,
//              ImgLink: 图片链接
//       ]

    private EnumResultStatus Status;
    /**
     * Read from the top-level "ImgLink" member, not from each item.
     */
    private String ImgLink;
    /**
     * Null unless the reply was SUCCESS with a usable "Items" member; an empty JSON array gives an
     * empty, non-null list.
     */
    private List<PStringItem> Items;

    public TypeResp() {
    }

    public TypeResp(EnumResultStatus status) {
        Status = status;
    }

    /**
     * 后台json结果数据解析
     */
    public TypeResp(String content) {
        JsonObject jo = GsonUtil.getJsonValue(content);
        if (!BaseUtil.isEmpty(jo.get("Status"))) {
            Status = EnumResultStatus.get(jo.get("Status").getAsString());
            if (Status == EnumResultStatus.UNAUTHORIZED) {
                // Sign-out runs as a side effect of construction, before the caller can inspect
                // the status.
                Constant.signOut();
            }
        } else {
            this.Status = EnumResultStatus.FAIL;
        }
        if (Status == EnumResultStatus.SUCCESS) {
            if (!BaseUtil.isEmpty(jo.get("ImgLink")))
                this.ImgLink = jo.get("ImgLink").getAsString();
            if (!BaseUtil.isEmpty(jo.get("Items"))) {
                JsonArray ja = jo.get("Items").getAsJsonArray();
                this.Items = new LinkedList<PStringItem>();
                for (int i = 0; i < ja.size(); i++) {
                    // Each element is written back to JSON text and handed to PStringItem's String
                    // constructor, so every item parses itself. An array of three objects gives a
                    // LinkedList of three items in array order.
                    Items.add(new PStringItem(ja.get(i).toString()));
                }
            }
        }
    }

    public EnumResultStatus getStatus() {
        return Status;
    }

    public void setStatus(EnumResultStatus status) {
        Status = status;
    }

    public List<PStringItem> getItems() {
        return Items;
    }

    public void setItems(List<PStringItem> items) {
        Items = items;
    }

    public String getImgLink() {
        return ImgLink;
    }

    public void setImgLink(String imgLink) {
        ImgLink = imgLink;
    }

    @Override
    public String toString() {
        return "TypeResp{" +
                "Status=" + Status +
                ", ImgLink='" + ImgLink + '\'' +
                ", Items=" + Items +
                '}';
    }
}
