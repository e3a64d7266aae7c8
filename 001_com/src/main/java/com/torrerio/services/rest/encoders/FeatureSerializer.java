/*
 * Writes one feature as a KML document: a Style taken from the shared KMLStyleRegistry, and a
 * Placemark named after the feature that refers to that style and holds its geometry. Points and
 * text become a Point, lines a MultiGeometry of LineStrings, regions a MultiGeometry of Polygons,
 * with coordinates written as "x,y,0". Opened element names are pushed on a list and closed in
 * reverse at the end, so the Placemark is closed only when it was opened.
 */
package com.torrerio.services.rest.encoders;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryText;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.ogc.kml.IconStyle;
import com.torrerio.services.ogc.kml.LineStyle;
import com.torrerio.services.ogc.kml.PolyStyle;
import com.torrerio.services.ogc.kml.Style;
import com.torrerio.services.protocols.kml.KMLObject;
import com.torrerio.services.protocols.kml.KMLStyleRegistry;
import com.torrerio.services.protocols.kml.XMLSerializer;
import com.torrerio.services.rest.resource.DataRestResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLRecord;
import com.torrerio.services.util.XMLSerializeException;

import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * 属于 KML 子层
 * 
 */
public class FeatureSerializer implements XMLSerializer {

	private static ResourceManager resourceManager = new ResourceManager(
			"resource.DataRestResourceResource");

	private static final String colorTag = "color";
	private static final String coordinatesTag = "coordinates";
	private static final String multiGeometryTag = "MultiGeometry";

	@SuppressWarnings("unchecked")
	@Override
	public void serialize(KMLObject kmlObject, Writer writer) {
		KMLStyleRegistry styleRegistry = KMLStyleRegistry.getInstance();
		List<Style> styles = styleRegistry.getAll();

		// Starts with the style registered under the object id, then replaces it with each
		// registry style whose relatedDatasets contain that id; with no break, the last matching
		// style in the list wins.
		Style style = styleRegistry.getStyle(kmlObject.id);
		for (int i = 0; i < styles.size(); i++) {
			String[] relatedDatasets = styles.get(i).relatedDatasets;
			if (Tool.isStrContainedInArray(kmlObject.id, relatedDatasets)) {
				style = styles.get(i);
			}
		}
		if (kmlObject.value instanceof Feature) {
			// 记录已打开的标签
			List<String> tagsArray = new ArrayList<String>();

			Feature feature = (Feature) kmlObject.value;
			XMLRecord record = new XMLRecord();
			record.setWriter(writer);

			record.startDocument("utf-8", "1.0");
			record.openStartElement("kml", null);
			tagsArray.add("kml");

			record.openStartElement("Document", null);
			// The Style sits inside Document before any Placemark, so the styleUrl below can refer
			// to its id.
			writeStyle(record, style);
			tagsArray.add("Document");

			// An unsupported or missing geometry leaves a Document with only the Style and no
			// Placemark.
			if (feature.geometry != null && isSupportedType(feature.geometry.type)) {
				record.openStartElement("Placemark", null);
				tagsArray.add("Placemark");

				// The first field named "name", ignoring case, gives the title, failing that the
				// feature ID; text geometry texts, joined without separator, override both.
				String name = getFieldValue("name", feature);
				if (name == null) {
					name = String.valueOf(feature.getID());
				}
				// 若图元为文本对象，正确取文本内容
				if (GeometryType.TEXT.equals(feature.geometry.type)) {
					GeometryText geometryText = (GeometryText) feature.geometry;
					if (geometryText.texts != null && geometryText.texts.length > 0) {
						StringBuilder textBuilder = new StringBuilder();
						for (String text : geometryText.texts) {
							textBuilder.append(text);
						}
						name = textBuilder.toString();
					}
				}
				record.openStartElement("name", null);
				record.characters(name);
				record.endElement("name");
				record.openStartElement("styleUrl", null);
				// The "#" prefix makes this a reference to the Style element written earlier in
				// the same document.
				record.characters("#" + style.getId());
				record.endElement("styleUrl");
				writeGeometry(record, feature.geometry);
			}

			// Walks the list from the end, e.g. kml, Document, Placemark are closed as Placemark,
			// Document, kml.
			for (int i = tagsArray.size(); i > 0; i--) {
				String tag = tagsArray.get(i - 1);
				record.endElement(tag);
			}
		} else {
			// The message carries the class of the KMLObject wrapper, not of its value.
			String objectType = kmlObject.getClass().getName();
			throw new XMLSerializeException(resourceManager.getMessage(
					DataRestResource.BUILDKMLBYOBJECTTYPE_FAILED, new Object[] { objectType }));
		}
	}

	private boolean isSupportedType(GeometryType type) {
		boolean isSupported = false;
		if (GeometryType.POINT.equals(type) || GeometryType.LINE.equals(type)
				|| GeometryType.REGION.equals(type) || GeometryType.TEXT.equals(type)) {
			isSupported = true;
		}
		return isSupported;
	}

	/**
	 * Writes IconStyle, LineStyle and PolyStyle only when the style has them; inside, the icon
	 * href and the line or poly color are written only when set, and line width only when above
	 * zero, while icon color and scale are always written.
	 */
	private void writeStyle(XMLRecord record, Style style) {
		record.openStartElement("Style", null);
		record.attribute("id", style.getId());
		if (style.getIconStyle() != null) {
			IconStyle iconStyle = style.getIconStyle();
			record.openStartElement("IconStyle", null);
			// The Icon element is written even without an href, leaving it empty.
			record.openStartElement("Icon", null);
			// 设置icon
			if (iconStyle.getIcon() != null) {
				record.openStartElement("href", null);
				record.characters(iconStyle.getIcon().getHref());
				record.endElement("href");
			}
			record.endElement("Icon");
			// 设置颜色
			record.openStartElement(colorTag, null);
			record.characters(iconStyle.getColor());
			record.endElement(colorTag);
			// 设置图标比例
			record.openStartElement("scale", null);
			record.characters(String.valueOf(iconStyle.getScale()));
			record.endElement("scale");
			record.endElement("IconStyle");
		}
		if (style.getLineStyle() != null) {
			LineStyle lineStyle = style.getLineStyle();
			record.openStartElement("LineStyle", null);
			// 设置颜色
			if (lineStyle.getColor() != null) {
				record.openStartElement(colorTag, null);
				record.characters(lineStyle.getColor());
				record.endElement(colorTag);
			}
			if (lineStyle.getWidth() > 0) {
				record.openStartElement("width", null);
				record.characters(String.valueOf(lineStyle.getWidth()));
				record.endElement("width");
			}
			record.endElement("LineStyle");
		}

		if (style.getPolyStyle() != null) {
			PolyStyle polyStyle = style.getPolyStyle();
			record.openStartElement("PolyStyle", null);
			// 设置颜色
			if (polyStyle.getColor() != null) {
				record.openStartElement(colorTag, null);
				record.characters(polyStyle.getColor());
				record.endElement(colorTag);
			}
			record.endElement("PolyStyle");
		}
		record.endElement("Style");
	}

	/**
	 * Matches names ignoring case and returns the value at the same index of fieldValues, stopping
	 * at the first match; returns null when no field matches.
	 */
	protected String getFieldValue(String fieldName, Feature feature) {
		String fieldValue = null;
		int index = 0;
		for (String name : feature.fieldNames) {
			if (name.equalsIgnoreCase(fieldName)) {
				fieldValue = feature.fieldValues[index];
				break;
			}
			index++;
		}
		return fieldValue;
	}

	/**
	 * <p>
	 * 将几何对象转换为 kml 标记表示
	 * </p>
	 * 
	 * @param record
	 *            XMLRecord
	 * @param geometry
	 *            几何对象
	 */
	protected void writeGeometry(XMLRecord record, Geometry geometry) {
		if (geometry == null) {
			return;
		}

		// Types other than point, text, line and region fall back on point count: one point makes
		// a Point, more make line strings.
		if (GeometryType.POINT.equals(geometry.type) || GeometryType.TEXT.equals(geometry.type)) {
			writePoint(record, geometry);
		} else if (GeometryType.LINE.equals(geometry.type)) {
			writeLineStrings(record, geometry);
		} else if (GeometryType.REGION.equals(geometry.type)) {
			writePolygons(record, geometry);
		} else {
			if (geometry.points.length == 1) {
				writePoint(record, geometry);
			} else {
				writeLineStrings(record, geometry);
			}
		}

	}

	/**
	 * 将几何对象转换为 kml 点标记
	 */
	protected void writePoint(XMLRecord record, Geometry geometry) {
		record.openStartElement("Point", null);

		// 坐标信息
		record.openStartElement(coordinatesTag, null);
		StringBuilder geometryKml = new StringBuilder();
		// Only the first point is used; x 116.4 and y 39.9 give "116.4,39.9,0", with altitude
		// fixed at zero.
		Point2D point = geometry.points[0];
		geometryKml.append(point.x);
		geometryKml.append(',');
		geometryKml.append(point.y);
		geometryKml.append(",0");

		record.characters(geometryKml.toString());
		record.endElement(coordinatesTag);
		record.endElement("Point");
	}

	/**
	 * <p>
	 * 将几何对象转换为 kml 中的线
	 * </p>
	 * 
	 * @param record
	 *            XMLRecord几何对象
	 * @param geometry
	 *            要转换成kml 线的几何对象
	 */
	private void writeLineStrings(XMLRecord record, Geometry geometry) {
		// A missing parts array is treated as one part of all points, and that array is stored on
		// the geometry itself, so the caller's object changes.
		if (geometry.parts == null) {
			geometry.parts = new int[] { geometry.points.length };
		}
		record.openStartElement(multiGeometryTag, null);
		int sum = 0;
		for (int i = 0; i < geometry.parts.length; i++) {
			record.openStartElement("LineString", null);

			record.openStartElement("tessellate", null);
			record.characters("1");
			record.endElement("tessellate");

			record.openStartElement(coordinatesTag, null);
			StringBuilder builder = new StringBuilder();
			// appendCoordinates returns the part's point count, which moves sum to the first point
			// of the next part.
			sum += appendCoordinates(builder, geometry, i, sum);
			record.characters(builder.toString());
			record.endElement(coordinatesTag);

			record.endElement("LineString");
		}
		record.endElement(multiGeometryTag);
	}

	/**
	 * <p>
	 * 将几何对象转换为 kml多边形
	 * </p>
	 * 
	 * @param record
	 *            XMLRecord
	 * @param geometry
	 *            几何对象
	 */
	private void writePolygons(XMLRecord record, Geometry geometry) {
		// Same handling of a null parts array as for lines, also stored on the geometry.
		if (geometry.parts == null) {
			geometry.parts = new int[] { geometry.points.length };
		}
		record.openStartElement(multiGeometryTag, null);
		int sum = 0;
		for (int i = 0; i < geometry.parts.length; i++) {
			// Each part becomes its own Polygon with only an outer boundary, so parts are not
			// grouped together.
			record.openStartElement("Polygon", null);

			record.openStartElement("outerBoundaryIs", null);
			record.openStartElement("LinearRing", null);

			record.openStartElement(coordinatesTag, null);
			StringBuilder builder = new StringBuilder();
			sum += appendCoordinates(builder, geometry, i, sum);
			record.characters(builder.toString());
			record.endElement(coordinatesTag);

			record.endElement("LinearRing");
			record.endElement("outerBoundaryIs");

			record.endElement("Polygon");
		}
		record.endElement(multiGeometryTag);
	}


	/**
	 * <p>
	 * 添加几何坐标字符串
	 * </p>
	 * 
	 * @param builder
	 *            StringBuilder
	 * @param geometry
	 *            要进行kml转换的几何对象
	 * @param partIndex
	 *            转换的索引
	 * @param startIndex
	 *            起始节点索引
	 * @return 该部分的点数
	 */
	private int appendCoordinates(StringBuilder builder, Geometry geometry, int partIndex,
			int startIndex) {
		// Writes parts[partIndex] points from startIndex as "x,y,0 " each, e.g. with parts {3, 2},
		// part 1 starts at 3 and reads points 3 and 4; every tuple, the last too, is followed by a
		// space.
		for (int i = 0; i < geometry.parts[partIndex]; i++) {
			Point2D point = geometry.points[i + startIndex];
			builder.append(point.x);
			builder.append(',');
			builder.append(point.y);
			builder.append(',');
			builder.append('0');
			builder.append(' ');
		}
		return geometry.parts[partIndex];
	}
}
