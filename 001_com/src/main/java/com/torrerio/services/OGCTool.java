/*
 * Converts bounding boxes between Rectangle2D and two text forms: a comma-separated
 * "minx,miny,maxx,maxy" string and the minx/miny/maxx/maxy attributes of a DOM node. Both parsers
 * return null on malformed input instead of throwing. Formatting throws IllegalArgumentException
 * when the rectangle or either corner is null. Parsed values reach the rectangle through
 * newRectangle in minx, miny, maxx, maxy order.
 */
package com.torrerio.services;

import com.torrerio.services.components.commontypes.Rectangle2D;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;

/**
 * OGC工具类，用于处理各OGC服务中地理信息数据交换格式和{@link Rectangle2D}数据格式之间的转换。
 */
public final class OGCTool {

	private OGCTool() {
	}


	/***
	 * 将{@link Rectangle2D}转换为BBox格式。
	 * @param bounds 矩形。
	 * @return String 转换得到的BBox字符串。
	 * @throws IllegalArgumentException 如果bounds中存在属性为null，或bounds本身为null，则抛出异常。
	 */
	public static String convertBounds2BBOX(Rectangle2D bounds){

        if( bounds==null || bounds.leftBottom==null || bounds.rightTop ==null){
            throw new IllegalArgumentException();
        }

		// Writes left-bottom x, y, then right-top x, y, the same order convertBBOX2Rectangle2D
		// reads back.
		StringBuffer sb= new StringBuffer();
		sb.append(String.valueOf(bounds.leftBottom.x));
		sb.append(',');
		sb.append(String.valueOf(bounds.leftBottom.y));
		sb.append(',');
		sb.append(String.valueOf(bounds.rightTop.x));
		sb.append(',');
		sb.append(String.valueOf(bounds.rightTop.y));
		return sb.toString();
	}

	/**
	 * 从dom树节点的minx、miny、maxx、maxy属性获取边界{@link Rectangle2D}，如果获取不到则返回null。
	 * @param node 包含边界信息的一个dom树节点。
	 * @return Rectangle2D 解析得到的边界。
	 */
	public static Rectangle2D getBoundsFromNode(org.w3c.dom.Node node) {
		NamedNodeMap attributes = node.getAttributes();
		// A node with fewer than four attributes cannot carry all four bounds, so it fails early.
		if (attributes==null || attributes.getLength() < 4 ){
			return null;
		}

		// Maps each wanted name to its slot in values. Entries are removed as they are found, so
		// an empty map at the end means every bound was present.
		Map<String, Integer> attrNames = new HashMap<String, Integer>();
		attrNames.put("minx", 0);
		attrNames.put("miny", 1);
		attrNames.put("maxx", 2);
		attrNames.put("maxy", 3);

		double[] values = new double[4];
		for (int i = 0; i<attributes.getLength(); i++) {
			org.w3c.dom.Node attribute = attributes.item(i);
			String aName = attribute.getNodeName();

			// Drops any namespace prefix, so "ows:minx" is treated as "minx".
			int index = aName.lastIndexOf(':');
			if (index != -1)
				aName = aName.substring(index + 1);

			Integer iObj = attrNames.get(aName);
			if (iObj != null) {
				int k = iObj.intValue();
				try {
					values[k] = Double.valueOf(attribute.getNodeValue());
				} catch (NumberFormatException nfe) {
					return null;
				} catch (DOMException de) {
					return null;
				}
				// If both "minx" and "ns:minx" appear, only the first one met is used; the second
				// no longer finds a map entry.
				attrNames.remove(aName);
			}
		}

		if( attrNames.size()!=0 ){
			return null;
		}
		return newRectangle(values);
	}


	/***
	 * 将形如"minx,miny,maxx,maxy"的BBox字符串转换为{@link Rectangle2D}。
	 * @param bounds BBox字符串。
	 * @return 转换得到的矩形；bounds为null、不是4个以逗号分隔的数值时返回null。
	 */
	public static Rectangle2D convertBBOX2Rectangle2D(String bounds){
		if(null==bounds) {return null;}

		// split discards trailing empty strings, so "1,2,3," gives three parts and returns null.
		// Double.valueOf trims spaces, so "1, 2, 3, 4" still parses.
		String[] bStrings = bounds.split(",");
		if (bStrings == null || bStrings.length != 4){
			return null;
		}

		double[] value = new double[4];
		for(int i=0;i<value.length;i++){
			try {
				value[i] = Double.valueOf(bStrings[i]);
			} catch (NumberFormatException nfe){
				return null;
			}
		}

		return newRectangle(value);
	}


	/**
	 * Requires at least four values, read in minx, miny, maxx, maxy order.
	 */
	private static Rectangle2D newRectangle(double[] values){
		return new Rectangle2D(values[0], values[1], values[2], values[3]);
	}

}
