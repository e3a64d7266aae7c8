/*
 * Holds the settings of a layer query and builds the JSON request text from them. toJson wraps
 * buildQueryParamsJson, which in turn parses the output of buildOptionsJson and adds the layer
 * name. Three setters filter their input: a negative distance and a null geometry are ignored, and
 * a null spatial mode throws. The map name, the service name and the geometry are stored but are
 * not written by toJson.
 */
package com.torrerio.services;

import android.util.Log;

import com.torrerio.data.Geometry;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.SpatialQueryMode;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceQueryParameter {
	/**
	 * 查询的地图名
	 */
	private String queryMapName = "";
	/**
	 * 查询服务名
	 */
	private String queryServiceName = "";
	/**
	 * 查询的结果记录开始索引
	 */
	private int queryRecordStart = 0;
	/**
	 * 要返回的记录数量
	 */
	private int expectRecordCount = 10;
	/**
	 * 查询的几何对象
	 */
	private Geometry queryGeometry = null;
	/**
	 * 查询的结果种类
	 */
	private QueryOption queryOption = QueryOption.ATTRIBUTE;
	/**
	 * 根据几何要素查询时的缓冲距离
	 */
	private double queryDistance = -1.0;
	/***
	 * 查询的图层名
	 */
	private String queryLayerName = "";
	/**
	 * 查询的范围
	 */
	private Rectangle2D queryBounds = null;
	/**
	 * 几何要素查询时的空间查询模式
	 */
	private SpatialQueryMode spatialQueryMode = SpatialQueryMode.NONE;
	/**
	 * 属性过滤条件
	 */
	private String attributeFilter = "";
	/**
	 * These arrays start as null, and each one is left out of the JSON when it is null or empty.
	 */
	String[] orderBy;
	String[] groupBy;
	String[] resultFields;

	public String getQueryMapName() {
		return queryMapName;
	}

	public void setQueryMapName(String queryMapName) {
		this.queryMapName = queryMapName;
	}

	public String getQueryServiceName() {
		return queryServiceName;
	}

	public void setQueryServiceName(String queryServiceName) {
		this.queryServiceName = queryServiceName;
	}

	public int getQueryRecordStart() {
		return queryRecordStart;
	}

	public void setQueryRecordStart(int queryRecordStart) {
		this.queryRecordStart = queryRecordStart;
	}

	public int getExpectRecordCount() {
		return expectRecordCount;
	}

	public void setExpectRecordCount(int expectRecordCount) {
		this.expectRecordCount = expectRecordCount;
	}

	/**
	 * Negative values are ignored, so the default -1.0 stays and toJson writes it as the distance.
	 */
	public void setQueryDistance(double distance) {
		if (distance >= 0) {
			this.queryDistance = distance;
		}
	}

	public double getQueryDistance() {
		return queryDistance;
	}

	/**
	 * A null argument is ignored, so once a geometry is set this setter cannot clear it.
	 */
	public void setQueryGeomety(Geometry geometry) {
		if (geometry != null) {
			this.queryGeometry = geometry;
		}
	}

	public Geometry getQueryGeomety() {
		return queryGeometry;
	}

	public QueryOption getQueryOption() {
		return queryOption;
	}

	public void setQueryOption(QueryOption queryOption) {
		this.queryOption = queryOption;
	}

	public String getQueryLayerName() {
		return queryLayerName;
	}

	public void setQueryLayerName(String queryLayerName) {
		this.queryLayerName = queryLayerName;
	}

	public void setQueryBounds(Rectangle2D bounds) {
		this.queryBounds = bounds;
	}

	public Rectangle2D getQueryBounds() {
		return queryBounds;
	}

	public SpatialQueryMode getSpatialQueryMode() {
		return spatialQueryMode;
	}

	/**
	 * Rejected because toJson calls toString on this value.
	 */
	public void setSpatialQueryMode(SpatialQueryMode value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		this.spatialQueryMode = value;
	}

	public String getAttributeFilter() {
		return attributeFilter;
	}

	public void setAttributeFilter(String attributeFilter) {
		this.attributeFilter = attributeFilter;
	}

	public String[] getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String[] orderBy) {
		this.orderBy = orderBy;
	}

	public String[] getGroupBy() {
		return groupBy;

	}

	public void setGroupBy(String[] groupBy) {
		this.groupBy = groupBy;
	}

	public String[] getResultFields() {
		return resultFields;
	}

	public void setResultFields(String[] resultFields) {
		this.resultFields = resultFields;
	}

	/**
	 * 转换成QueryParameter Json
	 * 
	 * @return json字符串
	 */
	public String toJson() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");

		// Output has the form { "queryParameters" :{…}, "bounds" :…, "spatialQueryMode" :"…",
		// "distance" :…}.
		sb.append(" \"queryParameters\" :" + buildQueryParamsJson() + ",");

		// The bounds key is written only when bounds are set, and Rectangle2D.toJson supplies its
		// value.
		if (getQueryBounds() != null) {

			sb.append(" \"bounds\" :" + getQueryBounds().toJson() + ",");

		}

		sb.append(" \"spatialQueryMode\" :\""
				+ getSpatialQueryMode().toString() + "\"" + ",");
		// Written last, so it takes no trailing comma. Java prints doubles with a fraction, so 100
		// appears as 100.0.
		sb.append(" \"distance\" :" + this.queryDistance);
		sb.append("}");
		return sb.toString();
	}

	/**
	 * 组装成QueryParameter Json中的QueryParams
	 * 
	 * @return String
	 */
	private String buildQueryParamsJson() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");

		try {
			// If the options text fails to parse, the error is only logged and the queryParams key
			// is left out of the output.
			JSONObject jsonObject = new JSONObject(buildOptionsJson());
			jsonObject.put("name", this.queryLayerName);
			sb.append(" \"queryParams\" :[" + jsonObject.toString() + "],");
		} catch (JSONException e) {
			Log.e("QueryService", "转换查询参数时发生错误");
		}

		sb.append(" \"expectCount\" :" + expectRecordCount + ",");

		// Always fixed at 100; no setter changes it.
		sb.append(" \"resampleExpectCount\" :100,");

		// queryOption must not be null here, because toString is called on it.
		sb.append(" \"queryOption\" :\"" + this.queryOption.toString() + "\""
				+ ",");
		sb.append(" \"startRecord\" :" + queryRecordStart);
		sb.append("}");
		return sb.toString();
	}

	/**
	 * 组装成QueryParameter Json中的Options
	 * 
	 * @return String
	 */
	private String buildOptionsJson() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		// Values are quoted and escaped as JSON strings. A null filter is written as an empty
		// string.
		sb.append(" \"attributeFilter\" : " + quoteValue(getAttributeFilter())
				+ ",");
		// Elements are quoted and joined with commas: groupBy {"a","b"} becomes "groupBy" :
		// ["a","b"].
		String strGroupby = "";
		String[] groupBys = getGroupBy();
		if (groupBys != null && groupBys.length > 0) {
			for (int i = 0; i < groupBys.length; i++) {

				strGroupby += quoteValue(groupBys[i]);
				if (i != groupBys.length - 1) {
					strGroupby += ",";
				}
			}
			sb.append(" \"groupBy\" : [" + strGroupby + "],");
		}

		String strOrderby = "";
		String[] OrderBys = getOrderBy();
		if (OrderBys != null && OrderBys.length > 0) {
			for (int i = 0; i < OrderBys.length; i++) {

				strOrderby += quoteValue(OrderBys[i]);
				if (i != OrderBys.length - 1) {
					strOrderby += ",";
				}
			}
			sb.append(" \"orderBy\" : [" + strOrderby + "],");
		}

		String strFields = "";
		String[] Fields = getResultFields();
		if (Fields != null && Fields.length > 0) {
			for (int i = 0; i < Fields.length; i++) {

				strFields += quoteValue(Fields[i]);
				if (i != Fields.length - 1) {
					strFields += ",";
				}
			}
			sb.append(" \"fields\": [" + strFields + "]");
		}

		// Removes the trailing comma left when "fields" is absent. With only a filter "x", the
		// result is { "attributeFilter" : "x"}.
		int index = sb.toString().endsWith(",") ? sb.length() - 1 : 0;
		if (index != 0) {
			sb.deleteCharAt(index);
		}
		sb.append("}");
		return sb.toString();
	}

	/**
	 * JSONObject.quote escapes quotes and backslashes, so a"b is written as "a\"b".
	 */
	private String quoteValue(String value) {
		return JSONObject.quote(value);
	}
}
