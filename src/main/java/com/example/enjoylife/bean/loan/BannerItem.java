/*
 * Holds one banner entry parsed from JSON object text, including an optional nested product parsed
 * by BannerProductItem. Only the constructor reads JSON; the setters overwrite fields without
 * checks.
 */
package com.example.enjoylife.bean.loan;

import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

public class BannerItem {
    private long id;
    private String name;
    private String img;
    private String url;
    private int is_interior;
    private int jump_type;
    private String relation_id;
    private BannerProductItem product_info;


    /**
     * Each key is read only when BaseUtil.isEmpty reports its element present. An absent key
     * leaves the field at 0 or null, and product_info stays null. A present element of the wrong
     * kind, such as a JSON object where a number is expected, makes the Gson getter throw, and
     * that exception leaves the constructor.
     */
    public BannerItem(String json) {
        JsonObject jsonObject = GsonUtil.getJsonValue(json);

        if (!BaseUtil.isEmpty(jsonObject.get("id"))) {
            id = jsonObject.get("id").getAsLong();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("name"))) {
            name = jsonObject.get("name").getAsString();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("img"))) {
            img = jsonObject.get("img").getAsString();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("url"))) {
            url = jsonObject.get("url").getAsString();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("is_interior"))) {
            is_interior = jsonObject.get("is_interior").getAsInt();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("jump_type"))) {
            jump_type = jsonObject.get("jump_type").getAsInt();
        }
        if (!BaseUtil.isEmpty(jsonObject.get("relation_id"))) {
            // relation_id is read with getAsString although id is read as a number, so a numeric
            // relation_id is kept as its text.
            relation_id = jsonObject.get("relation_id").getAsString();
        }
        // product_info must be a JSON object, or getAsJsonObject throws IllegalStateException. It
        // is turned back into text so BannerProductItem can parse it through its string
        // constructor.
        if (!BaseUtil.isEmpty(jsonObject.get("product_info"))){
            JsonObject object = jsonObject.get("product_info").getAsJsonObject();
            product_info = new BannerProductItem(object.toString());
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIs_interior() {
        return is_interior;
    }

    public void setIs_interior(int is_interior) {
        this.is_interior = is_interior;
    }

    public int getJump_type() {
        return jump_type;
    }

    public void setJump_type(int jump_type) {
        this.jump_type = jump_type;
    }

    public String getRelation_id() {
        return relation_id;
    }

    public void setRelation_id(String relation_id) {
        this.relation_id = relation_id;
    }

    public BannerProductItem getProduct_info() {
        return product_info;
    }

    public void setProduct_info(BannerProductItem product_info) {
        this.product_info = product_info;
    }

    @Override
    public String toString() {
        return "BannerItem{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", img='" + img + '\'' +
                ", url='" + url + '\'' +
                ", is_interior=" + is_interior +
                ", jump_type=" + jump_type +
                ", relation_id=" + relation_id +
                ", product_info=" + product_info +
                '}';
    }
}
