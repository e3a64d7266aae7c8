package com.torrerio.services.restjsr.commontypes;

/**
 * @description :搜索结果的排序字段与方向（id、collection 或 properties.字段名）
 **/
public class SortParam {

    public enum SortDirection {
        ASC, DESC
    }

    private String field;

    private SortDirection direction;

    /**
     * Leaves field and direction null until the setters run.
     */
    public SortParam() {
    }

    public SortParam(String field, SortDirection direction) {
        this.field = field;
        this.direction = direction;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public SortDirection getDirection() {
        return direction;
    }

    public void setDirection(SortDirection direction) {
        this.direction = direction;
    }
}
