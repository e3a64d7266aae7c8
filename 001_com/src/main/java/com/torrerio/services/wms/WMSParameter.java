/*
 * Holds the settings of one WMS map view request, is serializable, and compares by value over
 * every field. The two factory methods build one from an image-service or map parameter by
 * assigning fields one by one, and throw the matching exception type for null input. Referenced
 * objects, such as the layers list and the bounds, are shared with the source rather than
 * duplicated.
 */
package com.torrerio.services.wms;

import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.Style;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class WMSParameter implements Serializable{
    private static final long serialVersionUID = -5996130303220097252L;
    //视图定义name
    public String name;
    //是否作为服务的一个视图输出图片
    public boolean returnImage;
    //地图范围或查询范围，因为WMS不带查询，所以，本属性表示地图范围
    public Rectangle2D viewBounds;
    //指定返回图片大小
    public Rectangle viewer;
    //输出结果的坐标系统
    public PrjCoordSys prjCoordSys;
    //地图背景样式，WMS不支持
    public Style backgroundStyle;
    //指定返回Map的类型
    public ReturnType returnType;
    //是否启用动态投影，当关闭动态投影(dynamicProjection=false)，服务将使用地图服务内部的缺省的prjCoordSys
    //(SuperMap.WebGIS.MapService.PrjCoordSys)
    public boolean dynamicProjection;
    //待渲染的图层
    public List<Layer> layers;
    //图层的范围，因为WMS规范不支持图层范围，所以，本属性表示地图范围
    public Rectangle2D bounds;
    //期望出图的地图比例尺,0 表示不定义
    public double scale;

    // 地图的描述信息
    public String description;
    
    /**添加过滤条件
     * 如"SMID = 10"，该条件的字段名与数据库中相同
     */
    public String displayFilter;
    
    /**
     * Carries over all thirteen fields, including displayFilter.
     */
    public static WMSParameter getImageWMSParameter(ImageServiceParameter imageParam) throws ImageException{
        if(imageParam==null){
            throw new ImageException("imageServiceParameter is null");
        }
        WMSParameter wmsParam = new WMSParameter();
        wmsParam.name = imageParam.name;
        wmsParam.returnImage = imageParam.returnImage;
        wmsParam.viewBounds = imageParam.viewBounds;
        wmsParam.viewer = imageParam.viewer;
        wmsParam.prjCoordSys = imageParam.prjCoordSys;
        wmsParam.backgroundStyle = imageParam.backgroundStyle;
        wmsParam.returnType = imageParam.returnType;
        wmsParam.dynamicProjection = imageParam.dynamicProjection;
        wmsParam.layers = imageParam.layers;
        wmsParam.bounds = imageParam.bounds;
        wmsParam.scale = imageParam.scale;
        wmsParam.description = imageParam.description;
        wmsParam.displayFilter = imageParam.displayFilter;
        return wmsParam;
    }
    
    /**
     * Carries over every field except displayFilter, which stays null.
     */
    public static WMSParameter getMapWMSParameter(MapParameter imageParam) throws MapException{
        if(imageParam==null){
            throw new MapException("mapParameter is null");
        }
        WMSParameter wmsParam = new WMSParameter();
        wmsParam.name = imageParam.name;
        wmsParam.returnImage = imageParam.returnImage;
        wmsParam.viewBounds = imageParam.viewBounds;
        wmsParam.viewer = imageParam.viewer;
        wmsParam.prjCoordSys = imageParam.prjCoordSys;
        wmsParam.backgroundStyle = imageParam.backgroundStyle;
        wmsParam.returnType = imageParam.returnType;
        wmsParam.dynamicProjection = imageParam.dynamicProjection;
        wmsParam.layers = imageParam.layers;
        wmsParam.bounds = imageParam.bounds;
        wmsParam.scale = imageParam.scale;
        wmsParam.description = imageParam.description;
        return wmsParam;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WMSParameter that = (WMSParameter) o;
        return returnImage == that.returnImage &&
                dynamicProjection == that.dynamicProjection &&
                Objects.equals(name, that.name) &&
                Objects.equals(viewBounds, that.viewBounds) &&
                Objects.equals(viewer, that.viewer) &&
                Objects.equals(prjCoordSys, that.prjCoordSys) &&
                Objects.equals(backgroundStyle, that.backgroundStyle) &&
                returnType == that.returnType &&
                Objects.equals(layers, that.layers) &&
                Objects.equals(bounds, that.bounds) &&
                Double.compare(that.scale, scale) == 0 &&
                Objects.equals(description, that.description) &&
                Objects.equals(displayFilter, that.displayFilter);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal parameters give equal hash codes.
        return Objects.hash(name, returnImage, viewBounds, viewer, prjCoordSys, backgroundStyle, returnType, dynamicProjection, layers, bounds, scale, description, displayFilter);
    }
}
