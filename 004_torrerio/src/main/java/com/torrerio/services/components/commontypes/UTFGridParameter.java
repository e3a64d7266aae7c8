package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * UTFGrid 参数信息
 *
 */
public class UTFGridParameter implements Serializable {

    private static final long serialVersionUID = -8951477869854628228L;
	private String mapName = null;
    /**
     * Defaults: 4 pixels per UTFGrid cell and a 256 by 256 image, so a grid is 64 by 64 cells.
     */
    private int pixCell = 4;
    private Point2D center = null;
    private double scale = 0;
    private int height = 256;
    private int width = 256;
    /**
     * Caching of UTFGrid results is on unless turned off.
     */
    private boolean cacheEnable = true;
    private Point2D origin = null;
    private Rectangle2D viewBounds = null;
    private Rectangle2D bounds = null;
    private QueryParameterSet queryParameterSet = null;
    private PrjCoordSys prjCoordSys;
    private Geometry clipRegion;
    private String customParams;

    /**
     * 获得地图的名称。
     *
     * @return 地图名称。
     */
    public String getMapName() {
        return mapName;
    }

    /**
     * 设置地图名称。
     *
     * @param mapName 地图名称。
     */
    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    /**
     * 返回 UTFGrid 数据块像素精度
     * <p>
     * 默认为 4。
     *
     * @return UTFGrid 数据块像素精度。
     */
    public int getPixCell() {
        return pixCell;
    }

    /**
     * 设置 UTFGrid 数据块像素精度
     * <p>
     * 默认为 4。
     *
     * @param pixCell UTFGrid 数据块像素精度。
     */
    public void setPixCell(int pixCell) {
        this.pixCell = pixCell;
    }

    /**
     * 获得当前地图显示的中心点。
     *
     * @return 当前地图显示的中心点。
     */
    public Point2D getCenter() {
        return center;
    }

    /**
     * 设置当前地图显示的中心点。
     *
     * @param pnt2D 当前地图显示的中心点。
     */
    public void setCenter(Point2D pnt2D) {
        this.center = pnt2D;
    }

    /**
     * 获得当前地图显示的比例尺。
     *
     * @return 当前地图显示的比例尺。
     */
    public double getScale() {
        return scale;
    }

    /**
     * 设置当前地图显示的比例尺。
     *
     * @param scale 当前地图显示的比例尺。
     */
    public void setScale(double scale) {
        this.scale = scale;
    }

    /**
     * 获取返回图片的高度（单位：像素）。
     *
     * @return 返回图片的高度，单位：像素（Pixel）。
     */
    public int getHeight() {
        return height;
    }

    /**
     * 设置返回图片的高度（单位：像素）。
     *
     * @param height 返回图片的高度（单位：像素）。
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 获取返回图片的宽度（单位：像素）。
     *
     * @return 返回图片的宽度（单位：像素）。
     */
    public int getWidth() {
        return width;
    }

    /**
     * 设置返回图片的宽度（单位：像素）。
     *
     * @param width 返回图片的宽度（单位：像素）。
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 获取是否缓存 UTFGrid 切片结果。
     *
     * @return 如果缓存 UTFGrid 切片结果则返回 true，否则为 false。
     */
    public boolean isCacheEnable() {
        return cacheEnable;
    }

    /**
     * 设置是否缓存 UTFGrid 切片结果。
     *
     * @param cacheEnable 如果缓存 UTFGrid 切片结果则设为 true，否则为 false。
     */
    public void setCacheEnable(boolean cacheEnable) {
        this.cacheEnable = cacheEnable;
    }

    /**
     * 获取原点。
     *
     * @return 原点。
     */
    public Point2D getOrigin() {
        return origin;
    }

    /**
     * 设置原点。
     *
     * @param origin 原点。
     */
    public void setOrigin(Point2D origin) {
        this.origin = origin;
    }

    /**
     * 获取当前地图显示的地理范围。
     *
     * @return 当前地图显示的地理范围。
     */
    public Rectangle2D getViewBounds() {
        return viewBounds;
    }

    /**
     * 设置当前地图显示的地理范围。
     *
     * @param rct2D 当前地图显示的地理范围。
     */
    public void setViewBounds(Rectangle2D rct2D) {
        this.viewBounds = rct2D;
    }

    /**
     * 获取地图渲染范围。
     *
     * @return 地图渲染范围。
     */
    public Rectangle2D getBounds() {
        return bounds;
    }

    /**
     * 设置地图渲染范围。
     *
     * @param rct2D 地图渲染范围
     */
    public void setBounds(Rectangle2D rct2D) {
        this.bounds = rct2D;
    }

    /**
     * 获取 UTFGrid 查询参数集合。
     *
     * @return UTFGrid 查询参数集合。
     */
    public QueryParameterSet getQueryParameterSet() {
        return queryParameterSet;
    }

    /**
     * 设置 UTFGrid 查询参数集合。
     *
     * @param queryParameterSet UTFGrid 查询参数集合。
     */
    public void setQueryParameterSet(QueryParameterSet queryParameterSet) {
        this.queryParameterSet = queryParameterSet;
    }

    /**
     * 获取空间参考系统。
     *
     * @return 空间参考系统。
     */
    public PrjCoordSys getPrjCoordSys() {
        return prjCoordSys;
    }

    /**
     * 设置空间参考系统。
     *
     * @param prjCoordSys 空间参考系统。
     */
    public void setPrjCoordSys(PrjCoordSys prjCoordSys) {
        this.prjCoordSys = prjCoordSys;
    }

    /**
     * 获取地图的裁剪范围
     *
     * @return 裁剪几何对象。
     */
    public Geometry getClipRegion() {
        return this.clipRegion;
    }

    /**
     * 设置裁剪范围
     *
     * @param clipRegion 裁剪几何对象。
     */
    public void setClipRegion(Geometry clipRegion) {
        this.clipRegion = clipRegion;
    }


    /**
     * 获取图片渲染时上下文信息
     *
     * @return 渲染上下文信息
     */
    public String getCustomParams() {
        return this.customParams;
    }

    /**
     * 设置图片渲染时上下文信息
     *
     * @param customParams 渲染上下文信息
     */
    public void setCustomParams(String customParams) {
        this.customParams = customParams;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UTFGridParameter)) {
            return false;
        }

        UTFGridParameter otherObj = (UTFGridParameter) obj;

        // Every field takes part in equality, including the clip region and custom parameters.
        // Since all fields are mutable, changing one after the object is placed in a hashed
        // collection breaks lookup.
        return new EqualsBuilder().append(mapName, otherObj.mapName).append(pixCell, otherObj.pixCell)
                .append(center, otherObj.center).append(scale, otherObj.scale).append(height, otherObj.height)
                .append(width, otherObj.width).append(cacheEnable, otherObj.cacheEnable)
                .append(origin, otherObj.origin).append(viewBounds, otherObj.viewBounds)
                .append(bounds, otherObj.bounds).append(queryParameterSet, otherObj.queryParameterSet)
                .append(prjCoordSys, otherObj.prjCoordSys).append(customParams, otherObj.customParams)
                .append(clipRegion, otherObj.clipRegion).isEquals();

    }

    @Override
    public int hashCode() {
        // This hashes the same fields that equals compares, so equal parameters always give equal
        // hash codes.
        return new HashCodeBuilder(321, 323).append(mapName).append(pixCell).append(center).append(scale)
                .append(height).append(width).append(cacheEnable).append(origin).append(viewBounds)
                .append(bounds).append(queryParameterSet).append(prjCoordSys).append(customParams)
                .append(clipRegion).toHashCode();
    }
}
