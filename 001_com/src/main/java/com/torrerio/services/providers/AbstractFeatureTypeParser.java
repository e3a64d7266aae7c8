package com.torrerio.services.providers;

import com.torrerio.services.ogc.filter.encode.ParseException;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;

import org.w3c.dom.Document;

/**
 * WFS 要素类型解析集合
 * 
 */
public abstract class AbstractFeatureTypeParser {
	/**
	 * @param doc
	 *            指定要进行解析的 Document 对象
	 * 
	 * @param lType
	 *            指定要进行解析的要素类型
	 * @return 返回解析出来的指定要素类型的对象
	 * @throws ParseException 对结果集进行解析时 ，可能出现的异常
	 */
	public abstract FeatureType parse(Document doc, String lType) throws ParseException;

}
