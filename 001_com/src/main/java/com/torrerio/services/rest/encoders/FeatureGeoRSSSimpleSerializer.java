/*
 * Writes a single feature as a GeoRSS-Simple RSS 2.0 feed, and offers static helpers that the
 * features serializer also calls for each item. serialize opens the feed through the inherited
 * header, fills the still-open channel link, writes one item when the geometry is a point, line,
 * region or text, then closes the feed through the inherited footer. An item carries a title, a
 * link, an HTML table of the fields as its description, and one or more georss geometry elements
 * whose coordinates are written y first, then x.
 */
package com.torrerio.services.rest.encoders;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryText;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.protocols.georss.GeoRSSObject;
import com.torrerio.services.rest.resource.DataRestResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLRecord;
import com.torrerio.services.util.XMLSerializeException;

import java.io.Writer;

public class FeatureGeoRSSSimpleSerializer extends FeaturesGeoRSSSimpleSerializer {

	private static ResourceManager resourceManager = new ResourceManager(
			"resource.DataRestResourceResource");

	private static final String georssNamespace = "http://www.georss.org/georss";
	private static final String feedTitle = "GeoRSS-Simple Representation for Feature Resource";
	private static final String pointTag = "georss:point";
	private static final String lineTag = "georss:line";
	private static final String polygonTag = "georss:polygon";

	@Override
	public void serialize(GeoRSSObject georssObj, Writer writer) {
		if (georssObj != null && georssObj.value instanceof Feature) {

			Feature feature = (Feature) georssObj.value;
			XMLRecord record = new XMLRecord();
			record.setWriter(writer);

			// createXmlHeader leaves the channel's link element open, so the feed URL must be
			// written and "link" closed here before any item.
			createXmlHeader(record);
			// 设置feedUrl
			if (georssObj.linkUrl.indexOf(".") != -1) {
				// Cuts at the last dot whenever the URL has any dot, e.g. "data/f/1.georss"
				// becomes "data/f/1".
				record.cdata(georssObj.linkUrl.substring(0, georssObj.linkUrl.lastIndexOf(".")));
			} else {
				record.cdata(georssObj.linkUrl);
			}

			record.endElement("link");

			// A feature with no geometry or with another type still yields a complete feed, just
			// with no item.
			if (feature.geometry != null && isSupportedType(feature.geometry.type)) {
				writeItem(record, feature, georssObj.linkUrl);
			}

			createXmlFoot(record);
		} else {
			// Here the message names the class of the wrapped value; "null" is used only when the
			// GeoRSSObject itself is missing.
			String targetName = "null";
			if (georssObj != null) {
				targetName = georssObj.value.getClass().getName();
			}
			throw new XMLSerializeException(resourceManager.getMessage(
					DataRestResource.BUILDGEORSSBYOBJECTTYPE_FAILED, new Object[] { targetName }));
		}
	}


	/**
	 * Text geometries are accepted because writeGeometry writes them as a point from their first
	 * coordinate.
	 */
	protected static boolean isSupportedType(GeometryType type) {
		boolean isSupported = false;
		if (GeometryType.POINT.equals(type) || GeometryType.LINE.equals(type)
				|| GeometryType.REGION.equals(type) || GeometryType.TEXT.equals(type)) {
			isSupported = true;
		}
		return isSupported;
	}

	/**
	 * Shared with FeaturesGeoRSSSimpleSerializer, which passes each child URI as linkUrl; the
	 * caller must have checked that the geometry is non-null, because the title lookup reads its
	 * type.
	 */
	protected static void writeItem(XMLRecord record, Feature feature, String linkUrl) {
		record.openStartElement("item", null);

		record.openStartElement("title", null);
		String featureName = getFeatureTitle(feature);
		record.characters(featureName);
		record.endElement("title");

		// 设置featureUrl
		record.openStartElement("link", null);
		if (linkUrl.indexOf('.') != -1
				&& linkUrl.substring(linkUrl.indexOf('.')).equalsIgnoreCase("georss")) {
			record.cdata(linkUrl.substring(0, linkUrl.lastIndexOf('.')));
		} else {
			record.cdata(linkUrl);
		}
		record.endElement("link");

		record.openStartElement("description", null);
		record.cdata(getFeatureFieldsTable(getFeatureTitle(feature), feature.fieldNames,
				feature.fieldValues));
		record.endElement("description");

		writeGeometry(record, feature.geometry);

		record.endElement("item");
	}


	/**
	 * Builds the description as an HTML table: a header cell spanning one column per field name, a
	 * row of names, and a row with one cell per value, all escaped. With no field names it returns
	 * "" and the description stays empty.
	 */
	protected static String getFeatureFieldsTable(String featureTitle, String[] fieldNames,
			String[] fieldValues) {
		int fieldCount = fieldNames.length;
		if (fieldCount <= 0) {
			return "";
		}
		StringBuilder featureTable = new StringBuilder();
		featureTable.append("<table border='1'><tr>");

		// caption
		featureTable.append("<th colspan='");
		featureTable.append(fieldCount);
		featureTable.append("' scope='col'>");
		featureTable.append(escapeHtml(featureTitle));
		featureTable.append("</th>");
		featureTable.append("</tr>");

		// fieldNames
		featureTable.append("<tr>");
		for (String name : fieldNames) {
			featureTable.append("<td>");
			featureTable.append(escapeHtml(name));
			featureTable.append("</td>");
		}
		featureTable.append("</tr>");

		// fieldValues
		featureTable.append("<tr>");
		for (String value : fieldValues) {
			featureTable.append("<td>");
			featureTable.append(escapeHtml(value));
			featureTable.append("</td>");
		}
		featureTable.append("</tr>");

		featureTable.append("</table>");
		return featureTable.toString();
	}

	/**
	 * Replaces the five HTML-special characters with entities so field text shows as text inside
	 * the table markup; a null text becomes the four letters "null" through String.valueOf.
	 */
	private static String escapeHtml(String text) {
		String value = String.valueOf(text);
		StringBuilder escaped = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '&':
				escaped.append("&amp;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			case '\'':
				escaped.append("&#39;");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}


	/**
	 * A null geometry writes nothing; text goes out as a point, and any other type is dropped
	 * without output.
	 */
	protected static void writeGeometry(XMLRecord record, Geometry geometry) {
		if (geometry == null) {
			return;
		}

		if (GeometryType.POINT.equals(geometry.type) || GeometryType.TEXT.equals(geometry.type)) {
			writePoint(record, geometry);
		} else if (GeometryType.LINE.equals(geometry.type)) {
			writeLine(record, geometry);
		} else if (GeometryType.REGION.equals(geometry.type)) {
			writePolygon(record, geometry);
		}
	}


	/**
	 * Uses only the first point, e.g. x 116.4 and y 39.9 give "39.9 116.4".
	 */
	protected static void writePoint(XMLRecord record, Geometry geometry) {
		record.openStartElement(pointTag, null);
		StringBuilder geometryGml = new StringBuilder();
		//注意gml中点的坐标是先纬度后经度——协议要求
		geometryGml.append(geometry.points[0].y);
		geometryGml.append(" ");
		geometryGml.append(geometry.points[0].x);


		record.characters(geometryGml.toString());
		record.endElement(pointTag);
	}

	/**
	 * 将几何对象转换为 GeoRSS 中的线
	 */
	protected static void writeLine(XMLRecord record, Geometry geometry) {
		// Each entry of parts is a point count and sum is the offset of that part's first point in
		// the shared points array, so parts {3, 2} write points 0-2, then 3-4, each part in its
		// own georss:line.
		int sum = 0;
		for (int i = 0; i < geometry.parts.length; i++) {
			record.openStartElement(lineTag, null);
			StringBuilder geometryGml = new StringBuilder();
			for (int j = 0; j < geometry.parts[i]; j++) {
				//注意gml中点的坐标是先纬度后经度——协议要求
				geometryGml.append(geometry.points[j + sum].y);
				geometryGml.append(" ");
				geometryGml.append(geometry.points[j + sum].x);
				// A space goes only between pairs, so a part ends without a trailing space.
				if (j < geometry.parts[i] - 1) {
					geometryGml.append(" ");
				}
			}

			record.characters(geometryGml.toString());
			record.endElement(lineTag);
			sum += geometry.parts[i];
		}
	}


	/**
	 * Works like writeLine but with georss:polygon; every part becomes a separate polygon element.
	 */
	protected static void writePolygon(XMLRecord record, Geometry geometry) {
		int sum = 0;
		for (int i = 0; i < geometry.parts.length; i++) {
			record.openStartElement(polygonTag, null);
			StringBuilder geometryGml = new StringBuilder();
			for (int j = 0; j < geometry.parts[i]; j++) {
				//注意gml中点的坐标是先纬度后经度——协议要求
				geometryGml.append(geometry.points[j + sum].y);
				geometryGml.append(" ");
				geometryGml.append(geometry.points[j + sum].x);
				if (j < geometry.parts[i] - 1) {
					geometryGml.append(" ");
				}
			}

			record.characters(geometryGml.toString());
			record.endElement(polygonTag);
			sum += geometry.parts[i];
		}
	}

	/**
	 * Takes the value of the last field named "name", ignoring case, since the loop does not stop
	 * at a match; without one it uses the feature ID. For text geometries with texts, those texts
	 * joined with no separator replace that title.
	 */
	private static String getFeatureTitle(Feature feature) {
		String featureName = null;
		int index = 0;
		for (String fieldName : feature.fieldNames) {
			if (fieldName.equalsIgnoreCase("name")) {
				featureName = feature.fieldValues[index];
			}
			index++;
		}
		if (featureName == null) {
			featureName = String.valueOf(feature.getID());
		}
		// 若图元为文本对象，正确取文本内容
		if (GeometryType.TEXT.equals(feature.geometry.type)) {
			GeometryText geometryText = (GeometryText) feature.geometry;
			if (geometryText.texts != null && geometryText.texts.length > 0) {
				StringBuilder textBuilder = new StringBuilder();
				for (String text : geometryText.texts) {
					textBuilder.append(text);
				}
				featureName = textBuilder.toString();
			}
		}
		return featureName;
	}
}
