package com.example.enjoylife.bean;

import me.yokeyword.indexablerv.IndexableEntity;

/**
 * 城市列表条目：nick 为城市拼音（索引用），mobile 为城市名
 */
public class CityEntity implements IndexableEntity {
    private String nick;
    private String mobile;
    private String pinyin;

    public CityEntity(String nick, String mobile) {
        this.nick = nick;
        this.mobile = mobile;
    }

    public String getNick() {
        return nick;
    }

    public String getMobile() {
        return mobile;
    }

    @Override
    public String getFieldIndexBy() {
        return nick;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        this.nick = indexField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        this.pinyin = pinyin;
    }
}
