package com.torrerio.services;

import com.torrerio.services.components.commontypes.Rectangle2D;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;

public final class OGCTool {
	private OGCTool() {
	}

	/**
	 * 根据参数中的bound获取bbox.
	 *
	 * @param bound GIS 范围.
	 * @return 逗号分隔 x1,y1,x2,y2 形式的字符串.
	 */
	public static String convertBounds2BBOX(Rectangle2D bound) {
		// Output order is left-bottom x, y, then right-top x, y, matching what
		// convertBBOX2Rectangle2D parses.
		if (bound == null || bound.leftBottom == null || bound.rightTop == null) {
			throw new IllegalArgumentException();
		}
		StringBuffer bbox = new StringBuffer();
		bbox.append(String.valueOf(bound.leftBottom.x)).append(',').append(String.valueOf(bound.leftBottom.y)).append(',');
		bbox.append(String.valueOf(bound.rightTop.x)).append(',').append(String.valueOf(bound.rightTop.y));
		return bbox.toString();
	}

	/**
	 * 从自定义的 DOM 元素中提取 Bounds 值.DOM 元素的属性中必须包含(可带命名空间前缀):
	 * <ol>
	 * <li>minx(或左下角的x) <li>miny(或左下角的y) <li>maxx(或右上角的x) <li>maxy(或右上角的y)
	 * </ol>
	 *
	 * @param boundNode bounds 的 DOM 节点.
	 *
	 * @return Rectangle2D, 如果无法正确提取, 则返回 null.
	 */
	public static Rectangle2D getBoundsFromNode(org.w3c.dom.Node boundNode) {
		NamedNodeMap nnm = boundNode.getAttributes();
		// Fewer than four attributes cannot hold all bounds, so return early.
		if (nnm == null || nnm.getLength() < 4) {
			return null;
		}

		Map<String, Integer> boundNames = new HashMap<String, Integer>();
		boundNames.put("minx", 0);
		boundNames.put("miny", 1);
		boundNames.put("maxx", 2);
		boundNames.put("maxy", 3);

		double[] bounds = new double[4];
		for (int i = 0; i < nnm.getLength(); i++) {
			org.w3c.dom.Node node = nnm.item(i);
			String nodeName = node.getNodeName();
			// Namespace prefixes are stripped, so "ows:minx" matches "minx".
			int index = nodeName.lastIndexOf(':');
			if (index != -1) {
				nodeName = nodeName.substring(index + 1);
			}
			Integer boundType = boundNames.get(nodeName);
			if (boundType != null) {
				try {
					bounds[boundType.intValue()] = Double.valueOf(node.getNodeValue()).doubleValue();
				} catch (NumberFormatException e) {
					return null;
				} catch (DOMException e) {
					return null;
				}
				// Removing each matched name lets the size check confirm all four were found. A
				// repeated name is ignored after its first value.
				boundNames.remove(nodeName);
			}
		}

		if (boundNames.size() != 0) {
			return null;
		}
		return createRectangle(bounds);

	}

	/**
	 * 将 bbox 转换成 {@link Rectangle2D }. bbox 必须由逗号分隔的四个元素组成, 依次是 x1,y1,x2,y2.
	 *
	 * @param bbox Bounding Box.
	 * @return Rectangle2D, 如果无法正确解析, 则返回 null.
	 */
	public static Rectangle2D convertBBOX2Rectangle2D(String bbox) {
		if (bbox == null) {
			return null;
		}
		// Trailing empty items are dropped by split, so "1,2,3," has three parts and returns null.
		String[] vs = bbox.split(",");
		if (vs == null || vs.length != 4) {
			return null;
		}

		double[] bounds = new double[4];
		for (int i = 0; i < bounds.length; i++) {
			try {
				// Double.valueOf ignores surrounding whitespace, so " 1.5" parses.
				bounds[i] = Double.valueOf(vs[i]).doubleValue();
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return createRectangle(bounds);
	}

	private static Rectangle2D createRectangle(double[] bounds) {
		return new Rectangle2D(bounds[0], bounds[1], bounds[2], bounds[3]);//left, bottom, right, top
	}

}
