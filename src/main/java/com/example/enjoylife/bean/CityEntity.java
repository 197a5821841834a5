/*
 * A city row for the indexable list, giving the library the pinyin to sort and group by and the
 * name to show.
 */
package com.example.enjoylife.bean;

import me.yokeyword.indexablerv.IndexableEntity;

/**
 * 城市列表条目：cityPinyin 为城市拼音（索引用），cityName 为城市名
 */
public class CityEntity implements IndexableEntity {
    private String cityPinyin;
    private String cityName;
    private String pinyin;

    public CityEntity(String cityPinyin, String cityName) {
        this.cityPinyin = cityPinyin;
        this.cityName = cityName;
    }

    public String getCityPinyin() {
        return cityPinyin;
    }

    public String getCityName() {
        return cityName;
    }

    @Override
    public String getFieldIndexBy() {
        return cityPinyin;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        // The library may overwrite cityPinyin here, so getCityPinyin returns whatever index text
        // was last set, not always the constructor value.
        this.cityPinyin = indexField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        this.pinyin = pinyin;
    }
}
