/*
 * Carries the map, service and layer names, paging, geometry, distance and option for a map query,
 * and toJson serializes them into the body that QueryService posts. That JSON is the parent
 * QueryParameter's JSON extended with queryParameters, geometry, bounds, spatialQueryMode and
 * distance. QueryService also reads the service and map names from here to build the request URI.
 */
package com.torrerio.services;

import android.util.Log;

import com.torrerio.data.Geometry;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Rectangle2D;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务查询参数类
 * <p/>
 * 在这里设置查询环境：服务名称、地图名称、图层名称、期望返回条数、
 * 起始记录位置、几何查询对象、查询范围、查询距离及查询选项。
 */
public class ServiceQueryParameter extends QueryParameter {

    /**
     * 查询的地图名称
     */
    private String queryMapName = "";
    /**
     * 服务名称
     */
    private String queryServiceName = "";
    /**
     * 查询起始记录
     */
    private int queryRecordStart = 0;
    /**
     * 期望记录条数
     */
    private int expectRecordCount = 10;
    /**
     * 查询要素空间几何信息
     */
    private Geometry queryGeometry = null;
    /**
     * 查询选项设置
     */
    private QueryOption queryOption = QueryOption.ATTRIBUTE;
    /**
     * 查询图层名称
     */
    private String queryLayerName = "";
    /**
     * 查询距离设置
     */
    private double queryDistance = -1;

    /**
     * 获取查询的地图名称
     *
     * @return 地图的名称
     */
    public String getQueryMapName() {
        return queryMapName;
    }

    /**
     * 设置查询的地图名称
     *
     * @param queryMapName 地图名称
     */
    public void setQueryMapName(String queryMapName) {
        this.queryMapName = queryMapName;
    }

    /**
     * 获取服务名称
     *
     * @return 服务名称
     */
    public String getQueryServiceName() {
        return queryServiceName;
    }

    /**
     * 设置服务名称
     *
     * @param queryServiceName 服务名称
     */
    public void setQueryServiceName(String queryServiceName) {
        this.queryServiceName = queryServiceName;
    }

    /**
     * 获取查询起始记录
     *
     * @return 起始位置
     */
    public int getQueryRecordStart() {
        return queryRecordStart;
    }

    /**
     * 设置查询起始记录
     *
     * @param queryRecordStart 起始位置
     */
    public void setQueryRecordStart(int queryRecordStart) {
        this.queryRecordStart = queryRecordStart;
    }

    /**
     * 获取返回的最大结果数量
     *
     * @return 最大结果数量
     */
    public int getExpectRecordCount() {
        return expectRecordCount;
    }

    /**
     * 设置查询返回结果
     *
     * @param expectRecordCount 数量
     */
    public void setExpectRecordCount(int expectRecordCount) {
        this.expectRecordCount = expectRecordCount;
    }

    /**
     * 设置距离查询半径
     *
     * @param distance 查询半径
     */
    public void setQueryDistance(double distance) {
        // Negative distances are ignored, so the default -1 stays until a value of zero or more is
        // set and cannot be set back afterwards.
        if (distance >= 0)
            this.queryDistance = distance;
    }

    /**
     * 获取距离查询半径
     *
     * @return 查询半径
     */
    public double getQueryDistance() {
        return queryDistance;
    }

    /**
     * 设置几何对象
     *
     * @param geometry 几何对象
     */
    public void setQueryGeomety(Geometry geometry) {
        // A null argument is ignored, so a geometry once set cannot be cleared, and toJson writes
        // null only if no geometry was ever set.
        if (geometry != null) {
            this.queryGeometry = geometry;
        }
    }

    /**
     * 获取几何对象
     *
     * @return 几何对象
     */
    public Geometry getQueryGeomety() {
        return queryGeometry;
    }

    /**
     * 返回查询选项
     *
     * @return 查询选项
     */
    public QueryOption getQueryOption() {
        return queryOption;
    }

    /**
     * 设置查询选项
     *
     * @param queryOption 查询选项
     */
    public void setQueryOption(QueryOption queryOption) {
        this.queryOption = queryOption;
    }

    /**
     * 获取查询图层名称
     *
     * @return 图层名称
     */
    public String getQueryLayerName() {
        return queryLayerName;
    }

    /**
     * 设置查询图层名称
     *
     * @param queryLayer 图层名称
     */
    public void setQueryLayerName(String queryLayer) {
        this.queryLayerName = queryLayer;
    }

    /**
     * 设置查询范围
     *
     * @param rectangle 查询范围
     */
    public void setQueryBouds(Rectangle2D rectangle) {
        super.setQueryBounds(rectangle);
    }

    /**
     * 获取查询范围
     *
     * @return 查询范围
     */
    @Override
    public Rectangle2D getQueryBounds() {
        return super.getQueryBounds();
    }

    /**
     * 将对象转化为json字符串
     *
     * @return 类对应的json字符串
     */
    @Override
    public String toJson() {
        // Reopens the parent's JSON object by dropping its last character, which must be its
        // closing brace, then appends the extra members and closes it again. For example, parent
        // {"a":1} becomes {"a":1, "queryParameters" :{...}, "geometry" :null, ..., "distance"
        // :-1.0}.
        StringBuilder queryJsonParameter = new StringBuilder(super.toJson());
        queryJsonParameter.deleteCharAt(queryJsonParameter.length() - 1);
        queryJsonParameter.append(",");

        queryJsonParameter.append(" \"queryParameters\" :" + buildQueryParams() + ",");
        if (queryGeometry != null) {
            queryJsonParameter.append(" \"geometry\" :" + queryGeometry.toJson() + ",");
        } else {
            queryJsonParameter.append(" \"geometry\" :" + null + ",");
        }
        // Both getQueryBounds() and getSpatialQueryMode() are dereferenced directly, so both must
        // be non-null when this runs.
        queryJsonParameter.append(" \"bounds\" :" + getQueryBounds().toJson() + ",");
        queryJsonParameter.append(" \"spatialQueryMode\" :" + getSpatialQueryMode().toString() + ",");
        queryJsonParameter.append(" \"distance\" :" + queryDistance);
        queryJsonParameter.append("}");
        return queryJsonParameter.toString();
    }

    /**
     * 生成queryParameters部分
     *
     * @return 对应的json字符串
     */
    private String buildQueryParams() {
        // Puts the parent's JSON, with name set to the layer name, as the single entry of
        // queryParams, then adds paging and the option. With start 0 and count 10 it ends in
        // "expectCount" :10, ... "startRecord" :0. If the parent JSON fails to parse, queryParams
        // is left out and only an error is logged.
        StringBuilder str = new StringBuilder();
        str.append("{");
        try {
            JSONObject obj = new JSONObject(super.toJson());
            obj.put("name", queryLayerName);
            str.append(" \"queryParams\" :[" + obj.toString() + "],");
        } catch (JSONException e) {
            Log.e("QueryService", "转换查询参数时发生错误");
        }
        str.append(" \"expectCount\" :" + expectRecordCount + ",");
        str.append(" \"queryOption\" :" + queryOption.toString() + ",");
        str.append(" \"startRecord\" :" + queryRecordStart);
        str.append("}");
        return str.toString();
    }
}
