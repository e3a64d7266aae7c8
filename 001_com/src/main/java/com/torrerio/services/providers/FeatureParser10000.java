/*
 * Turns a W3C DOM holding a WFS feature response into a FeatureCollection of typed members. parse
 * first re-reads the DOM with dom4j so that element names carry their namespace prefixes. It then
 * walks each featureMember under the root, looks up the feature's FeatureType by qualified name in
 * the caller's map, and reads the fid. Each declared property is matched to a child element.
 * Geometry-typed properties go through parseGeometry, which dispatches to single or multi point,
 * line and polygon helpers. All of these end in parsePoints, and every geometry is built as a flat
 * points array plus a parts array holding the point count of each part.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.GeometryWithPrjCoordSys;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.ogc.filter.encode.ParseException;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.commontypes.PropertyType;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureMember;
import com.torrerio.services.providers.resource.WFSDataProviderResource;
import com.torrerio.services.util.ResourceManager;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.dom4j.Attribute;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.w3c.dom.Document;

/**
 * Keeps no per-call state, only static constants, so each parse call depends only on its own
 * arguments.
 */
public class FeatureParser10000 extends GMLParser {

  private static final String COORDINATES = "coordinates";
  /**
   * Every exception message in this parser is looked up here by a WFSDataProviderResource key,
   * with an optional argument such as the missing node name.
   */
  private static final ResourceManager resourceManager = new ResourceManager(
      "com.torrerio.services.components.spi.ogc.wfs.WFSDataProvider");

  @Override
  public FeatureCollection parse(Document document, Map<String, FeatureType> featureMap)
      throws ParseException {
    // A null type map is rejected with IllegalArgumentException before any XML is read, unlike the
    // content errors below, which raise ParseException.
    if (featureMap == null) {
      throw new IllegalArgumentException(
          resourceManager.getMessage(WFSDataProviderResource.PARSEFEATURE_TYPEMAP_NULL));
    }

    FeatureCollection collection = new FeatureCollection();

    // The GML is read with its namespaces, so the gml elements are found by local name and the
    // features and their properties by qualified name ("prefix:localPart").
    org.dom4j.Document doc = readWithNamespaces(document);
    Element rootElement = doc.getRootElement();
    // 获取子节点 gml:featureMember

    Iterator iterator = rootElement.elementIterator("featureMember");
    while (iterator.hasNext()) {
      Element feature = (Element) iterator.next();
      // The first child element of featureMember is taken as the feature itself, and its other
      // children are ignored.
      Element featureElement = feature.elements().get(0);
      // 获取特性名称
      String featureName = featureElement.getQualifiedName();
      // 获取子节点
      List subElements = featureElement.elements();

      FeatureMember member = new FeatureMember();
      // Lookup uses the exact qualified name, e.g. "topp:states", so the map keys must use the
      // same prefix as the document. An unknown type aborts the whole parse, not just this member.
      FeatureType type = featureMap.get(featureName);
      if (type == null) {
        throw new ParseException(resourceManager.getMessage(WFSDataProviderResource.TYPEMAP_GET_NULL,
            feature.getXPathResult(0).getName()));
      }
      member.type = type;
      // Get FID: from the "fid" attribute, otherwise from the first child element whose name contains "fid"
      Attribute id = featureElement.attribute("fid");
      if (id == null) {
        // feature.elements().get(0) is the same element as featureElement. The loop takes the
        // trimmed text of the first child whose local name contains "fid" in any case, e.g.
        // <topp:FID> or <topp:road_fid>.
        List childs = feature.elements();
        Element featureInfo = (Element) childs.get(0);
        for (Iterator iterator1 = featureInfo.elementIterator(); iterator1.hasNext(); ) {
          Element element = (Element) iterator1.next();
          if (element.getName().toLowerCase().contains("fid")) {
            member.id = element.getTextTrim();
            break;
          }
        }
      } else {
        member.id = featureElement.attribute("fid").getData().toString();
      }
      // Reached both when no fid attribute or fid-like child exists and when the value is blank,
      // so every member added to the collection has a non-blank id.
      if (member.id == null || member.id.trim().length() == 0) {
        throw new ParseException(
            resourceManager.getMessage(WFSDataProviderResource.ATTRIBUTE_INVALIDVALUE, "fid"));
      }
      // Properties are read in the order the FeatureType declares them. A declared property with
      // no matching element is left out, so member.propertyList can be shorter than
      // type.propertyList.
      for (int j = 0; j < type.propertyList.size(); j++) {
        // A fresh Property is built from each declaration, so setting its value does not touch the
        // shared FeatureType.
        Property tempProperty = new Property(type.propertyList.get(j));
        Element temp = null;
        for (int i = 0; i < subElements.size(); i++) {
          Element element = (Element) subElements.get(i);
          // Matching ignores case and compares against the declared "prefix:localPart"; the first
          // matching child wins.
          if (element.getQualifiedName()
              .equalsIgnoreCase(tempProperty.name.getPrefix() + ":" + tempProperty.name.getLocalPart())) {
            temp = (Element) subElements.get(i);
            break;
          }
        }

        if (temp != null) {
          // 通过是否是gml namespaceURI区分几何属性
          if ("http://www.opengis.net/gml".equals(tempProperty.type.getNamespaceURI())) {
            // The geometry is wrapped with a null second argument, so no coordinate system is
            // attached here.
            tempProperty.value = new GeometryWithPrjCoordSys(parseGeometry(temp, tempProperty.type), null);
            // Geometry property goes to the first position
            member.propertyList.add(0, tempProperty);
          } else {
            // getText returns the element's own text untrimmed, so surrounding whitespace in the
            // XML is kept in the value.
            tempProperty.value = temp.getText();
            member.propertyList.add(tempProperty);
          }
        }
      }
      collection.add(member);
    }
    return collection;
  }

  /**
   * Serializes the W3C DOM (read without namespaces by XMLReader) and reparses the text with
   * namespaces, as WFSClient.getFeatureCount does.
   */
  private org.dom4j.Document readWithNamespaces(Document document) throws ParseException {
    StringWriter writer = new StringWriter();
    try {
      TransformerFactory factory = TransformerFactory.newInstance();
      // Setting both attributes to the empty string stops the transformer from fetching external
      // DTDs or stylesheets while it serializes.
      factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
      factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
      Transformer transformer = factory.newTransformer();
      transformer.transform(new DOMSource(document), new StreamResult(writer));
      // The serialized text is parsed again so that dom4j builds namespace-aware elements whose
      // getQualifiedName returns "prefix:local".
      return DocumentHelper.parseText(writer.toString());
    } catch (TransformerException | DocumentException e) {
      // Serialization failures and reparse failures both map to the same message, with the
      // original exception kept as the cause.
      throw new ParseException(resourceManager.getMessage(WFSDataProviderResource.XMLDOCUMENT_NULL), e);
    }
  }

  /**
   * The argument is the property element. The actual GML geometry (Point, LineString, Polygon or a
   * Multi form) is looked up as its child by local name.
   */
  private Geometry parseGeometry(Element geometry, PropertyType type) throws ParseException {
    Geometry resultGeom = new Geometry();
    Element element_temp;
    switch (type.getEnum()) {
      case GML_POINT:
        resultGeom.type = GeometryType.POINT;
        // A single point is stored as one part of one point: parts {1} and a points array of
        // length 1.
        resultGeom.parts = new int[1];
        resultGeom.parts[0] = 1;
        resultGeom.points = new Point2D[1];
        element_temp = geometry.element("Point");
        if (element_temp == null) {
          throw new ParseException(
              resourceManager.getMessage(WFSDataProviderResource.NODE_NULL, "Point"));
        }
        List<Point2D> point2DList = parsePoints(element_temp);
        point2DList.toArray(resultGeom.points);
        break;
      case GML_LINE:
        resultGeom.type = GeometryType.LINE;
        resultGeom.parts = new int[1];
        element_temp = geometry.element("LineString");
        if (element_temp == null) {
          throw new ParseException(
              resourceManager.getMessage(WFSDataProviderResource.NODE_NULL, "LineString"));
        }
        List<Point2D> linePoint2DList = parsePoints(element_temp);
        resultGeom.points = new Point2D[linePoint2DList.size()];
        linePoint2DList.toArray(resultGeom.points);
        // Set the part number
        resultGeom.parts[0] = resultGeom.points.length;
        break;
      case GML_POLYGON:
        resultGeom.type = GeometryType.REGION;
        element_temp = geometry.element("Polygon");
        if (element_temp == null) {
          throw new ParseException(
              resourceManager.getMessage(WFSDataProviderResource.NODE_NULL));
        }
        parsePolygon(resultGeom, element_temp);
        break;
      case GML_MULTI_LINE:
        resultGeom.type = GeometryType.LINE;
        // The multi cases pass the property element itself, and each helper looks up its own
        // Multi* child.
        parseMultiLine(resultGeom, geometry);
        break;
      case GML_MULTI_POINT:
        resultGeom.type = GeometryType.POINT;
        parseMultiPoint(resultGeom, geometry);
        break;
      case GML_MULTI_POLYGON:
        resultGeom.type = GeometryType.REGION;
        parseMultiPolygon(resultGeom, geometry);
        break;
      default:
        // Any property type other than the six GML geometry kinds handled above ends the parse
        // here.
        throw new WFSServiceException();
    }

    return resultGeom;
  }

  /**
   * Each polygonMember is parsed into its own Geometry, then all ring counts and points are
   * concatenated in document order. For example, polygon A with an outer ring of 5 points and a
   * hole of 4, plus polygon B with an outer ring of 6, gives parts {5, 4, 6} and 15 points. Which
   * rings are outer is not recorded in the parts.
   */
  private void parseMultiPolygon(Geometry multiPolygonGeometry, Element element)
      throws ParseException {
    Element element_temp = element.element("MultiPolygon");
    List polygonMemberList = element_temp.elements("polygonMember");
    Geometry[] geometryArray = new Geometry[polygonMemberList.size()];
    for (int i = 0; i < polygonMemberList.size(); i++) {
      Element polygonMemberElement = (Element) (polygonMemberList.get(i));
      Element polygonElement = polygonMemberElement.element("Polygon");
      geometryArray[i] = new Geometry();
      parsePolygon(geometryArray[i], polygonElement);
    }
    List<Integer> parts = new ArrayList<Integer>();
    List<Point2D> points = new ArrayList<Point2D>();

    for (int i = 0; i < geometryArray.length; i++) {
      for (int j = 0; j < geometryArray[i].parts.length; j++) {
        parts.add(geometryArray[i].parts[j]);
      }
      for (int j = 0; j < geometryArray[i].points.length; j++) {
        points.add(geometryArray[i].points[j]);
      }
    }
    multiPolygonGeometry.parts = new int[parts.size()];
    for (int i = 0; i < multiPolygonGeometry.parts.length; i++) {
      multiPolygonGeometry.parts[i] = parts.get(i);
    }

    multiPolygonGeometry.points = new Point2D[points.size()];
    points.toArray(multiPolygonGeometry.points);
  }

  /**
   * One part per pointMember, each normally holding a single point, e.g. three members give parts
   * {1, 1, 1} and three points.
   */
  private void parseMultiPoint(Geometry multiPointGeometry, Element element) throws ParseException {
    Element element_temp = element.element("MultiPoint");
    List pointMemberList = element_temp.elements("pointMember");

    multiPointGeometry.parts = new int[pointMemberList.size()];

    List<Point2D> pointList = new ArrayList<Point2D>();
    Element pointElement = null;
    Element tempElement = null;
    for (int i = 0; i < pointMemberList.size(); i++) {
      pointElement = (Element) (pointMemberList.get(i));
      tempElement = pointElement.element("Point");
      //point只有一个点
      List<Point2D> parsePoint = parsePoints(tempElement);
      multiPointGeometry.parts[i] = parsePoint.size();
      pointList.addAll(parsePoint);
    }
    multiPointGeometry.points = new Point2D[pointList.size()];
    pointList.toArray(multiPointGeometry.points);
  }

  /**
   * One part per lineStringMember, sized by that line's point count, e.g. lines of 4 and 2 points
   * give parts {4, 2} and 6 points in order.
   */
  private void parseMultiLine(Geometry multiLineGeometry, Element element) throws ParseException {
    Element element_temp = element.element("MultiLineString");
    List lineStringMemberList = element_temp.elements("lineStringMember");
    // Set parts count
    multiLineGeometry.parts = new int[lineStringMemberList.size()];

    List<Point2D> pointList = new ArrayList<Point2D>();
    Element lineStringElement = null;
    Element tempElement = null;
    for (int i = 0; i < lineStringMemberList.size(); i++) {
      lineStringElement = (Element) (lineStringMemberList.get(i));
      tempElement = lineStringElement.element("LineString");
      List<Point2D> parsePoint = parsePoints(tempElement);
      multiLineGeometry.parts[i] = parsePoint.size();
      pointList.addAll(parsePoint);
    }
    multiLineGeometry.points = new Point2D[pointList.size()];
    pointList.toArray(multiLineGeometry.points);
  }

  /**
   * 解析多边形区域中的Point
   *
   * @param polygonGeometry
   * @param element
   * @throws ParseException
   */
  private void parsePolygon(Geometry polygonGeometry, Element element) throws ParseException {
    List<Point2D> tempPointList = new ArrayList<Point2D>();
    List innerBoundaryIsList = element.elements("innerBoundaryIs");
    List outerBoundaryIsList = element.elements("outerBoundaryIs");
    // parts holds one slot for the outer ring plus one per inner ring, e.g. one hole gives two
    // slots.
    polygonGeometry.parts = new int[1 + innerBoundaryIsList.size()];

    // OuterBoundaryIs
    if (outerBoundaryIsList == null || outerBoundaryIsList.isEmpty()) {
      throw new ParseException(resourceManager
          .getMessage(WFSDataProviderResource.NODE_NULL, "outerBoundaryIs"));
    }
    // Only the first outerBoundaryIs is read, and its ring's points always come first in the
    // points array.
    Element element_temp = (Element) (outerBoundaryIsList.get(0));
    element_temp = element_temp.element("LinearRing");
    List<Point2D> point2DList = parsePoints(element_temp);
    tempPointList.addAll(point2DList);
    // Set first part length according to first OuterBoundaryIs
    polygonGeometry.parts[0] = point2DList.size();

    // innerBoundaryIs
    if (innerBoundaryIsList != null && innerBoundaryIsList.size() > 0) {
      // Inner rings follow in document order. For example, an outer ring of 5 points and one inner
      // ring of 4 give parts {5, 4} and 9 points.
      for (int i = 0; i < innerBoundaryIsList.size(); i++) {
        element_temp = (Element) (innerBoundaryIsList.get(i));
        element_temp = element_temp.element("LinearRing");
        if (element_temp == null) {
          throw new ParseException(
              resourceManager.getMessage(WFSDataProviderResource.NODE_NULL, "LinearRing"));
        }
        List<Point2D> pointsList = parsePoints(element_temp);
        tempPointList.addAll(pointsList);
        // Set part length according to innerBoundaryIsList.size() != 0;
        polygonGeometry.parts[i + 1] = pointsList.size();
      }
    }
    polygonGeometry.points = new Point2D[tempPointList.size()];
    tempPointList.toArray(polygonGeometry.points);
  }

  private List<Point2D> parsePoints(Element element) throws ParseException {
    List<Point2D> result = null;
    // If an element has both a coordinates and a coord child, the coordinates text is used; if it
    // has neither, a ParseException naming both forms is raised.
    PointNodeType nodeType = detectNodeType(element);
    switch (nodeType) {
      case coord:
        result = parseCoordElements(element);
        break;
      case coordinates:
        result = parseCoordinatesText(element);
        break;
      default:
        throw new ParseException(resourceManager.getMessage(WFSDataProviderResource.NODE_NULL,
            PointNodeType.coord.name() + "/" + PointNodeType.coordinates.name()));
    }

    return result;
  }

  /**
   * 解析gml:coords下X，Y节点解析Point坐标值
   * <p>
   * <code>
   *  <gml:coord>
   *    <gml:X>509269.701455</gml:X>
   *    <gml:Y>147708.474751</gml:Y>
   *  </gml:coord>
   * </code>
   *
   * @param element
   * @return List<Point2D> point2DList
   * @throws ParseException
   */
  private List<Point2D> parseCoordElements(Element element) throws ParseException {
    List<Point2D> point2DList = new ArrayList<Point2D>();
    // Each coord child gives one point. Any child other than X and Y, such as a Z value, is
    // ignored.
    List list = element.elements("coord");
    for (int i = 0; i < list.size(); i++) {
      Element point_temp = ((Element) list.get(i)).element("X");
      Point2D point2D = new Point2D(0, 0);
      try {
        // A non-numeric X fails the parse with a message naming coord/X.
        point2D.x = (Double.valueOf(point_temp.getStringValue()));
      } catch (NumberFormatException e) {
        throw new ParseException(resourceManager.getMessage(WFSDataProviderResource.NODE_VALUE_INVALID,
            PointNodeType.coord.name() + "/X"), e);
      }
      try {
        // Unlike X, a Y text that is not a valid number becomes 0 instead of raising an error.
        point2D.y = Double.valueOf(((Element) list.get(i)).elementText("Y"));
      } catch (NumberFormatException e) {
        // Y的值可能为原点坐标，即全部取值0，故在其值为非实数值时，取Y=0
        point2D.y = 0;
      }
      point2DList.add(point2D);
    }
    return point2DList;
  }

  /**
   * 解析gml:coordinates 的Text内容，该内容为标准的gml格式内容，其中小数点“.”,分隔符“,”。
   *
   * @param element
   * @return List<Point2D> point2DList
   * @throws ParseException
   */
  private List<Point2D> parseCoordinatesText(Element element) throws ParseException {
    List<Point2D> point2DList = new ArrayList<Point2D>();

    // 坐标字符串的小数点和分隔符
    String decimalSeparator = ".";
    String tuplaSeparatorValue = ",";

    // 解析Points
    String text = element.elementText("coordinates").trim();
    // Tuples are separated by any run of whitespace (spaces, tabs or newlines); an empty tuple
    // parses as Double.valueOf("") and raises the coordinates ParseException.
    String[] tupla = text.split("\\s+");
    // For the text "1.5,2 3,4" the tuples are "1.5,2" and "3,4", giving points (1.5, 2) and (3,
    // 4).
    for (int j = 0; j < tupla.length; j++) {
      String[] coord = tupla[j].split(tuplaSeparatorValue);
      double x = 0;
      double y = 0;
      if (coord != null) {
        // 对分隔符的数字进行替换
        if (!".".equals(decimalSeparator)) {
          for (int i = 0; i < coord.length; i++) {
            coord[i].replace(decimalSeparator, ".");
          }
        }
        // x坐标
        try {
          // A tuple with one value gives y = 0, and any third value such as a height is ignored. A
          // non-numeric x or y raises a ParseException naming coordinates.
          x = (coord.length > 0 ? Double.valueOf(coord[0]) : 0);
          // y坐标
          y = (coord.length > 1 ? Double.valueOf(coord[1]) : 0);
        } catch (NumberFormatException e) {
          throw new ParseException(resourceManager.getMessage(WFSDataProviderResource.NODE_VALUE_INVALID,
              COORDINATES), e);
        }
      }
      point2DList.add(new Point2D(x, y));
    }

    return point2DList;
  }

  /**
   * Only direct children of the element are inspected, so coordinates nested deeper are not found
   * and the result is unknown.
   */
  private PointNodeType detectNodeType(Element element) {
    PointNodeType result = PointNodeType.unknown;
    if (element.element("coordinates") != null) {
      result = PointNodeType.coordinates;
    } else if (element.element("coord") != null) {
      result = PointNodeType.coord;
    }

    return result;
  }

  /**
   * unknown is the result when neither child form exists, and parsePoints turns it into a
   * ParseException.
   */
  private enum PointNodeType {
    coordinates, coord, unknown
  }
}
