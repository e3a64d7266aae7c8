package com.torrerio.services.restjsr.commontypes;

import java.util.ArrayList;
import java.util.List;

/**
 * @description :搜索结果的字段过滤：include 中的 properties.字段 只保留这些属性，exclude 中的字段去掉；
 * 未给出时为 null，不过滤
 **/
public class FieldParam {

    private List<String> include;

    private List<String> exclude;

    public List<String> getInclude() {
        return include;
    }

    public void setInclude(List<String> include) {
        this.include = include;
    }

    public List<String> getExclude() {
        return exclude;
    }

    public void setExclude(List<String> exclude) {
        this.exclude = exclude;
    }

    /**
     * The list is created on first use, so a null include (no filtering) becomes a one-entry list.
     * Duplicate fields are kept as added.
     */
    public void addInclude(String field) {
        if (include == null) {
            include = new ArrayList<>();
        }
        include.add(field);
    }

    /**
     * Works like addInclude: a null exclude becomes a list holding just this field.
     */
    public void addExclude(String field) {
        if (exclude == null) {
            exclude = new ArrayList<>();
        }
        exclude.add(field);
    }
}
