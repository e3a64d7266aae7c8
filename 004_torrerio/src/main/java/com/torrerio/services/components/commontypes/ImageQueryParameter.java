/*
 * Bundles the inputs of a paged image-data query: a dataset name, the query parameter, a bounding
 * rectangle, a geometry for spatial intersection, the page number and size, and whether thumbnails
 * should be made. It is a plain mutable bean whose constructors and setters store the given
 * references without copying or checking them. Equals and hashCode both run over all seven fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.Objects;

/**
 * 图层数据模型查询参数的扩展类
 *
 */
public class ImageQueryParameter implements Serializable {
    private static final long serialVersionUID = 7714161385638627174L;

    /**
     * 数据集名称
     */
    private String name;
    /**
     * 查询参数类
     */
    private QueryParameter queryParameter;
    /**
     * 二维框
     */
    private Rectangle2D bounds;
    /**
     * 空间查询的对应几何对象
     */
    private Geometry intersects;
    /**
     * 当前页码
     */
    private int currentPage;
    /**
     * 当前页面容量
     */
    private int pageSize;
    /**
     * 是否生成缩略图
     */
    private boolean createThumbnail;

    public ImageQueryParameter() {
    }

    /**
     * No range checks are made, so zero or negative page numbers and sizes, as well as null
     * objects, are stored exactly as given.
     */
    public ImageQueryParameter(String name, QueryParameter queryParameter, Rectangle2D bounds, Geometry intersects,
                               int currentPage, int pageSize, boolean createThumbnail) {
        this.name = name;
        this.queryParameter = queryParameter;
        this.bounds = bounds;
        this.intersects = intersects;
        this.currentPage = currentPage;
        this.pageSize = pageSize;
        this.createThumbnail = createThumbnail;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public QueryParameter getQueryParameter() {
        return queryParameter;
    }

    public void setQueryParameter(QueryParameter queryParameter) {
        this.queryParameter = queryParameter;
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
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

    public boolean isCreateThumbnail() {
        return createThumbnail;
    }

    public void setCreateThumbnail(boolean createThumbnail) {
        this.createThumbnail = createThumbnail;
    }

    public Geometry getIntersects() {
        return intersects;
    }

    public void setIntersects(Geometry intersects) {
        this.intersects = intersects;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact classes means a subclass instance never equals an ImageQueryParameter,
        // even when its fields match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ImageQueryParameter that = (ImageQueryParameter) o;
        // The cheap primitive comparisons run first; Objects.equals treats two null references as
        // equal, so unset fields match each other.
        return currentPage == that.currentPage &&
                pageSize == that.pageSize &&
                createThumbnail == that.createThumbnail &&
                Objects.equals(name, that.name) &&
                Objects.equals(queryParameter, that.queryParameter) &&
                Objects.equals(bounds, that.bounds) &&
                Objects.equals(intersects, that.intersects);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the three primitives and hashes the same seven fields that equals
        // compares, so equal objects always get the same hash.
        return Objects.hash(name,queryParameter,bounds,intersects,currentPage,pageSize,createThumbnail);
    }

}
