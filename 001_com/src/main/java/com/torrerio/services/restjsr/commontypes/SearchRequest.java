package com.torrerio.services.restjsr.commontypes;

import com.torrerio.services.components.commontypes.Geometry;

import java.util.List;
import java.util.Map;

/**
 * @description :POST 搜索的请求体：集合、标识、bbox 或相交几何、时间、属性条件、字段过滤、排序与分页
 **/
public class SearchRequest {

    private String[] collections;

    private int[] ids;

    private double[] bbox;

    private Geometry intersects;

    private String datetime;

    /**
     * Keys are property names, each with one condition. QueryOperator.toString decides which
     * operator is used when several are given.
     */
    private Map<String, QueryOperator> query;

    /**
     * Null when the request gives no field filter. Include and exclude are then both skipped.
     */
    private FieldParam fields;

    private List<SortParam> sortby;

    /**
     * currentPage and pageSize are primitives, so a value that is never set reads as 0, not null.
     * The same holds for pageSize.
     */
    private int currentPage;

    private int pageSize;

    public String[] getCollections() {
        return collections;
    }

    public void setCollections(String[] collections) {
        this.collections = collections;
    }

    public int[] getIds() {
        return ids;
    }

    public void setIds(int[] ids) {
        this.ids = ids;
    }

    public double[] getBbox() {
        return bbox;
    }

    public void setBbox(double[] bbox) {
        this.bbox = bbox;
    }

    public Geometry getIntersects() {
        return intersects;
    }

    public void setIntersects(Geometry intersects) {
        this.intersects = intersects;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public Map<String, QueryOperator> getQuery() {
        return query;
    }

    public void setQuery(Map<String, QueryOperator> query) {
        this.query = query;
    }

    public FieldParam getFields() {
        return fields;
    }

    public void setFields(FieldParam fields) {
        this.fields = fields;
    }

    public List<SortParam> getSortby() {
        return sortby;
    }

    public void setSortby(List<SortParam> sortby) {
        this.sortby = sortby;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
