package com.torrerio.services.providers;

import com.torrerio.services.ogc.filter.encode.ParseException;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection;

import java.util.Map;

import org.w3c.dom.Document;

/**
 * 将XML Document中的内容解码成WFS Native中FeatureCollection对象。 负责根据GML的版本，选择合适的
 * parsers解码.
 */
public abstract class GMLParser {

	/**
	 * 构造函数
	 */
	public GMLParser() {
		super();
	}

	/**
	 * 将GML数据解析成FeatureCollection对象。若定义的FeatureType中已定义数据集的Feature结构（即 DescribeFeatureType一致）,则在表达对应的Feature对象时使用定义的FeatureType相同结构 。
	 * 
	 * @param document 包含GML数据的XML Document对象
	 * @param featureTypeMap 已经定义好的FeatureType，以数据集的名称为键值。
	 * @return FeatureCollection 对象
	 */
	public abstract FeatureCollection parse(Document document, Map<String, FeatureType> featureTypeMap) throws ParseException;
}
