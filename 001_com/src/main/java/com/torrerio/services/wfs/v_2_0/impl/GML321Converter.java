/*
 * Converts geometries between the service's own Geometry and Rectangle2D model and GML 3.2.1 JAXB
 * objects, in both directions. Inbound, getGeometry(Node) serializes a DOM node, unmarshals it
 * with JAXB and hands the result to the AbstractGeometryType dispatcher. The dispatcher routes
 * each runtime type to a from* method, which parses positions into a Point2D array plus per-part
 * point counts and finishes in createGeometry, where a PrjCoordSys decoded from srsName is
 * attached. Multi* containers flatten their members by calling the dispatcher again and
 * concatenating points and parts. Outbound, getGMLGeometry maps POINT, LINE and REGION to
 * MultiPoint, MultiCurve and MultiSurface, splits points by the parts counts and optionally swaps
 * axis order.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import ch.qos.cal10n.MessageConveyorException;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.resource.WFSResource;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.utils.JAXBTools;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import net.opengis.gml.v_3_2_1.AbstractCurveType;
import net.opengis.gml.v_3_2_1.AbstractGeometryType;
import net.opengis.gml.v_3_2_1.AbstractRingPropertyType;
import net.opengis.gml.v_3_2_1.AbstractRingType;
import net.opengis.gml.v_3_2_1.AbstractSurfaceType;
import net.opengis.gml.v_3_2_1.CoordinatesType;
import net.opengis.gml.v_3_2_1.CurvePropertyType;
import net.opengis.gml.v_3_2_1.DirectPositionListType;
import net.opengis.gml.v_3_2_1.DirectPositionType;
import net.opengis.gml.v_3_2_1.EnvelopeType;
import net.opengis.gml.v_3_2_1.GeometryPropertyType;
import net.opengis.gml.v_3_2_1.LineStringType;
import net.opengis.gml.v_3_2_1.LinearRingType;
import net.opengis.gml.v_3_2_1.MultiCurveType;
import net.opengis.gml.v_3_2_1.MultiGeometryType;
import net.opengis.gml.v_3_2_1.MultiPointType;
import net.opengis.gml.v_3_2_1.MultiSurfaceType;
import net.opengis.gml.v_3_2_1.ObjectFactory;
import net.opengis.gml.v_3_2_1.PointPropertyType;
import net.opengis.gml.v_3_2_1.PointType;
import net.opengis.gml.v_3_2_1.PolygonType;
import net.opengis.gml.v_3_2_1.SurfacePropertyType;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Node;

/**
 * No method reassigns either field, so a call's result does not depend on earlier calls, apart
 * from the random member ids.
 */
public class GML321Converter {

    /**
     * Static message source used only to build the text of the InvalidParameterValue OGCExceptions
     * thrown below.
     */
    private static ResourceManager resourceManager = new ResourceManager(WFSResource.class);

    /**
     * Creates every outbound GML object and its JAXBElement wrapper.
     */
    private ObjectFactory objectFactory = new ObjectFactory();

    /**
     * 根据Envelope对象(gml:EnvelopeType)获取服务所使用的Rectangle2D对象。
     *
     * @param source gml:EnvelopeType
     * @return 服务所使用的Rectangle2D对象
     * @throws com.torrerio.services.OGCException OGC异常
     */
    public Rectangle2D getEnvelope(EnvelopeType source) throws OGCException {
        // A null envelope gives null rather than an exception.
        if (source == null) {
            return null;
        }

        // 若指定了lowerCorner和upperCorner，最先取该值，构建Rectangle2D后返回
        if (source.getLowerCorner() != null && source.getUpperCorner() != null) {
            return new Rectangle2D(parseDirectPosition(source.getLowerCorner()),
                    parseDirectPosition(source.getUpperCorner()));
        } else if (source.getPos() != null && source.getPos().size() > 0) {
            // 若指定的list不包括2点位置，抛异常
            if (source.getPos().size() != 2) {
                // Exactly two pos entries are required, read as first and second corner. For
                // example, three pos elements are rejected.
                throw new OGCException(false, resourceManager.getMessage(WFSResource
                        .WFSREQUEST_PARAMETERS_INVALID, "envelopeType"),
                        ExceptionCode.InvalidParameterValue.name(), "FILTER");
            }
            return new Rectangle2D(parseDirectPosition(source.getPos().get(0)),
                    parseDirectPosition(source.getPos().get(1)));
        } else if (source.getCoordinates() != null) {
            // The coordinates text is split with its own cs and ts separators. Tuples without the
            // cs separator are skipped, so "1,2 3" yields one point and is rejected below.
            Point2D[] points = parseCoordinates(source.getCoordinates());
            if (points.length != 2) {
                throw new OGCException(false, resourceManager.getMessage(WFSResource
                        .WFSREQUEST_PARAMETERS_INVALID, "envelopeType"),
                        ExceptionCode.InvalidParameterValue.name(), "FILTER");
            }
            return new Rectangle2D(points[0], points[1]);
        } else {
            // An envelope with none of the three forms is an invalid parameter.
            throw new OGCException(false, resourceManager.getMessage
                    (WFSResource.WFSREQUEST_PARAMETERS_INVALID, "envelopeType"),
                    ExceptionCode.InvalidParameterValue.name(), "FILTER");
        }
    }

    /**
     * 根据Envelope对象(gml:EnvelopeType)获取服务所使用的Geometry对象。
     *
     * @param envelope gml:EnvelopeType
     * @return 服务所使用的Geometry对象
     * @throws com.torrerio.services.OGCException OGC异常
     */
    public Geometry getGeometry(EnvelopeType envelope) throws OGCException {
        Rectangle2D bounds = getEnvelope(envelope);
        //把rectangle转为一个多边形.pointCount=5，首尾相同
        int pointCount = 5;
        Point2D[] points = new Point2D[pointCount];
        // 左下
        points[0] = new Point2D(bounds.leftBottom);
        // 左上
        points[1] = new Point2D(bounds.leftBottom.x, bounds.rightTop.y);
        // 右上
        points[2] = new Point2D(bounds.rightTop);
        // 右下
        points[3] = new Point2D(bounds.rightTop.x, bounds.leftBottom.y);
        // 闭合
        points[4] = new Point2D(bounds.leftBottom);

        // All five points form one part. The envelope's srsName becomes the prjCoordSys, and the
        // type is RECTANGLE rather than REGION.
        return createGeometry(points, new int[]{pointCount}, envelope.getSrsName(), GeometryType
                .RECTANGLE);
    }

    /**
     * 根据gml:AbstractGeometryType对象获取服务所使用的Geometry对象，
     * 其中gml:AbstractGeometryType指定的是gml的geometry子元素。
     * <p>支持的所有子元素：</p>
     * <ul>
     * <li>{@link PointType}</li>
     * <li>{@link LineStringType}</li>
     * <li>{@link PolygonType}</li>
     * <li>{@link MultiPointType}</li>
     * <li>{@link MultiCurveType}</li>
     * <li>{@link MultiSurfaceType}</li>
     * <li>{@link MultiGeometryType}</li>
     * </ul>
     *
     * @param geometry gml:AbstractGeometryType，一般为gml的geometry子元素
     * @return 服务所使用的Geometry对象
     * @throws OGCException OGC异常
     */
    public Geometry getGeometry(AbstractGeometryType geometry) throws OGCException {
        // A null element gives null, like getEnvelope.
        if (geometry == null) {
            return null;
        }

        // Dispatches on the runtime JAXB type. Any other geometry, for example gml:Curve or
        // gml:Surface given directly, falls to the exception below.
        if (geometry instanceof PointType) {
            return fromPointType((PointType) geometry);
        } else if (geometry instanceof LineStringType) {
            return fromLineStringType((LineStringType) geometry);
        } else if (geometry instanceof PolygonType) {
            return fromPolygonType((PolygonType) geometry);
        } else if (geometry instanceof MultiPointType) {
            return fromMultiPointType((MultiPointType) geometry);
        } else if (geometry instanceof MultiCurveType) {
            return fromMultiCurveType((MultiCurveType) geometry);
        } else if (geometry instanceof MultiSurfaceType) {
            return fromMultiSurfaceType((MultiSurfaceType) geometry);
        } else if (geometry instanceof MultiGeometryType) {
            return fromMultiGeometryType((MultiGeometryType) geometry);
        } else {
            throw new OGCException(false, resourceManager.getMessage(WFSResource
                    .WFSREQUEST_PARAMETERS_INVALID, "geometryType"), ExceptionCode
                    .InvalidParameterValue.name(), "FILTER");
        }
    }

    /**
     * 把服务所使用的Geometry对象转为GML321Geometry。
     * 默认的规则为：
     * <div>
     * <ul>
     * <li>{@link GeometryType#REGION}转为{@link MultiSurfaceType}</li>
     * <li>{@link GeometryType#LINE}转为{@link MultiCurveType}</li>
     * <li>{@link GeometryType#POINT}转为{@link MultiPointType}</li>
     * </ul>
     * </div>
     *
     * @param geometry 待转换的{@link Geometry}对象
     * @param id geometry的id，非空时加上"GEOMETRY_"前缀
     * @return GML321Geometry
     * @throws OGCException OGC异常
     */
    public JAXBElement<? extends AbstractGeometryType> getGMLGeometry(Geometry geometry, String
            id) throws OGCException {
        // Forced swapping is off here, but an EPSG code of 4326 still swaps x and y inside the
        // three-argument overload.
        return getGMLGeometry(geometry, id, false);
    }

    /**
     * 把服务所使用的Geometry对象转为GML321Geometry。
     * 默认的规则为：
     * <div>
     * <ul>
     * <li>{@link GeometryType#REGION}转为{@link MultiSurfaceType}</li>
     * <li>{@link GeometryType#LINE}转为{@link MultiCurveType}</li>
     * <li>{@link GeometryType#POINT}转为{@link MultiPointType}</li>
     * </ul>
     * </div>
     *
     * @param geometry 待转换的{@link Geometry}对象
     * @param id geometry的id，非空时加上"GEOMETRY_"前缀
     * @param needtoReverseXY geometry坐标的XY是否需要强制调换顺序。
     * 坐标系的EPSG代码为4326时总是调换
     * @return GML321Geometry
     * @throws OGCException OGC异常
     */
    public JAXBElement<? extends AbstractGeometryType> getGMLGeometry(Geometry geometry, String
            id, boolean needtoReverseXY) throws OGCException {
        // A geometry with no parts, no points or no type yields null instead of an error.
        if (geometry == null || ArrayUtils.isEmpty(geometry.parts) || ArrayUtils.isEmpty
                (geometry.points) || geometry.type == null) {
            return null;
        }
        String crsUri = null;
        boolean needToReverseXY = false;
        // A CRS URN is produced only for a positive EPSG code; otherwise the container's srsName
        // stays null.
        if (geometry.prjCoordSys != null && geometry.prjCoordSys.epsgCode > 0) {
            // For example, epsgCode 3857 gives "urn:ogc:def:crs:EPSG::3857".
            crsUri = String.format("urn:ogc:def:crs:EPSG::%d", geometry.prjCoordSys.epsgCode);
            // The EPSG 4326 definition puts latitude first, so with this URN the stored x
            // (longitude) is written second.
            if (geometry.prjCoordSys.epsgCode == 4326) {
                needToReverseXY = true;
            }
        }
        //用户强制设置
        if (needtoReverseXY) {
            needToReverseXY = true;
        }
        // Blank ids are passed on as they are. A non-blank id such as "12" becomes "GEOMETRY_12"
        // on the container element.
        if (StringUtils.isNotBlank(id)) {
            id = prefixGeometryId(id);
        }
        // Only these three types are mapped. Other types, including RECTANGLE from
        // getGeometry(EnvelopeType), throw the invalid-parameter exception.
        if (geometry.type.equals(GeometryType.POINT)) {
            return objectFactory.createMultiPoint(toMultiPointType(geometry, crsUri, id,
                    needToReverseXY));
        } else if (geometry.type.equals(GeometryType.LINE)) {
            return objectFactory.createMultiCurve(toMultiCurveType(geometry, crsUri, id,
                    needToReverseXY));
        } else if (geometry.type.equals(GeometryType.REGION)) {
            return objectFactory.createMultiSurface(toMultiSurfaceType(geometry, crsUri,
                    id, needToReverseXY));
        } else {
            throw new OGCException(false, resourceManager.getMessage(WFSResource
                    .WFSREQUEST_PARAMETERS_INVALID, "geometryType"), ExceptionCode
                    .InvalidParameterValue.name(), "FILTER");
        }
    }

    /**
     * 根据W3C DOM Element对象获取服务所使用的Geometry对象，
     * 其中Element指定的是gml的geometry子元素。
     * <p>支持的所有子元素：</p>
     * <ul>
     * <li>Point</li>
     * <li>LineString</li>
     * <li>Polygon</li>
     * <li>MultiPoint</li>
     * <li>MultiCurve</li>
     * <li>MultiSurface</li>
     * <li>MultiGeometry</li>
     * </ul>
     *
     * @param element W3C DOM Element对象，一般为gml的geometry子元素
     * @return 服务所使用的Geometry对象
     * @throws OGCException OGC异常
     */
    public Geometry getGeometry(Node element) throws OGCException {
        // A new JAXBTools is created on each call, so nothing from one unmarshal is reused.
        JAXBTools jaxbTools = new JAXBTools();
        // This must happen before serialization so that the XML text carries a declaration for the
        // element's prefix. Without it, a prefix declared only on an ancestor would be unbound in
        // the standalone text.
        declareGmlNamespace(element);
        String text = XMLTool.toXML(element);
        try {
            // The text is unmarshalled with the "wfs200" context, and the root must wrap an
            // AbstractGeometryType, which is then converted by the dispatcher.
            JAXBElement geometryElement = (JAXBElement) jaxbTools.unMarshal(CommonUtil.getStream
                    (text), "wfs200");
            return getGeometry((AbstractGeometryType) geometryElement.getValue());
        } catch (JAXBException e) {
            // JAXB parse failures are reported as NoApplicableCode with the parser's message and
            // the original exception attached.
            throw new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), "", e);
        }
    }

    /**
     * 根据Rectangle2D对象获取GML gml:EnvelopeType对象。
     *
     * @param bounds Rectangle2D对象
     * @return gml:EnvelopeType对象
     */
    public EnvelopeType getEnvelopeType(Rectangle2D bounds) {
        // A null rectangle gives a null envelope.
        if (bounds == null) {
            return null;
        }

        // Corners are always written x then y with no axis swap, and no srsName is set on the
        // envelope.
        EnvelopeType envelope = objectFactory.createEnvelopeType();
        envelope.setLowerCorner(toDirectPosition(bounds.leftBottom));
        envelope.setUpperCorner(toDirectPosition(bounds.rightTop));
        return envelope;
    }

    private MultiPointType toMultiPointType(Geometry geometry, String srsName, String geometryId,
                                            boolean needToReverseXY) {
        // The parts array is not consulted: every point becomes its own member, with a fresh
        // random id and no srsName of its own. The CRS is carried only by the container.
        List<PointPropertyType> pointList = new ArrayList<>();
        for (Point2D point : geometry.points) {
            PointPropertyType pointProperty = objectFactory.createPointPropertyType();
            pointProperty.setPoint(toPointType(point, null, generateGeometryId(), needToReverseXY));
            pointList.add(pointProperty);
        }
        MultiPointType multiPoint = objectFactory.createMultiPointType();
        multiPoint.setPointMember(pointList);
        multiPoint.setId(geometryId);
        multiPoint.setSrsName(srsName);
        return multiPoint;
    }

    private LineStringType toLineStringType(Geometry geometry, String id, boolean needToReverseXY) {
        LineStringType lineString = objectFactory.createLineStringType();
        // Writes all points of the geometry into one posList. Callers pass a single-part geometry
        // already sliced out of the parent.
        lineString.setPosList(toDirectPositionList(geometry.points, needToReverseXY));
        lineString.setId(id);
        return lineString;
    }

    /**
     * Overload that never swaps axes.
     */
    @SuppressWarnings("unused")
    private LineStringType toLineStringType(Geometry geometry, String id) {
        return toLineStringType(geometry, id, false);
    }

    /**
     * Builds only an exterior ring, with the points written as given. No closing point is
     * appended, so the input part must already repeat its first point.
     */
    private PolygonType toPolygonType(Geometry geometry, String id, boolean needToReverseXY) {
        PolygonType polygon = objectFactory.createPolygonType();
        LinearRingType linearRing = objectFactory.createLinearRingType();
        linearRing.setPosList(toDirectPositionList(geometry.points, needToReverseXY));

        AbstractRingPropertyType exterior = objectFactory.createAbstractRingPropertyType();
        exterior.setAbstractRing(objectFactory.createLinearRing(linearRing));
        polygon.setExterior(exterior);
        polygon.setId(id);

        return polygon;
    }

    @SuppressWarnings("unused")
    private PolygonType toPolygonType(Geometry geometry, String id) {
        // Overload that never swaps axes.
        return toPolygonType(geometry, id, false);
    }

    private MultiCurveType toMultiCurveType(Geometry geometry, String crsUri, String id,
                                            boolean needToReverseXY) throws OGCException {
        // Running offset into the flat points array. For parts {3,2} and points p0..p4, the first
        // member gets p0..p2 and the second p3..p4.
        int prePartPointCount = 0;
        List<CurvePropertyType> lineMember = new ArrayList<>();
        for (int i = 0; i < geometry.parts.length; i++) {
            Point2D[] partPoints = ArrayUtils.subarray(geometry.points, prePartPointCount,
                    prePartPointCount + geometry.parts[i]);
            // The slice keeps the parent's LINE type, which toCurveElement needs in order to emit
            // a LineString.
            Geometry part = Geometry.fromPoint2Ds(partPoints, geometry.type,
                    new int[]{geometry.parts[i]});
            CurvePropertyType curveProperty = objectFactory.createCurvePropertyType();
            // Each member gets its own random id; the caller's id goes only on the MultiCurve.
            JAXBElement<? extends AbstractCurveType> curveType = toCurveElement(part,
                    generateGeometryId(), needToReverseXY);
            curveProperty.setAbstractCurve(curveType);
            // The offset is advanced after the slice is taken, so the next part starts right after
            // this one.
            prePartPointCount += geometry.parts[i];
            lineMember.add(curveProperty);
        }
        MultiCurveType multiCurve = objectFactory.createMultiCurveType();
        multiCurve.setCurveMember(lineMember);
        multiCurve.setId(id);
        multiCurve.setSrsName(crsUri);

        return multiCurve;
    }

    private MultiSurfaceType toMultiSurfaceType(Geometry geometry, String crsUri, String id,
                                                boolean needToReverseXY) throws OGCException {
        int prePartPointCount = 0;
        List<SurfacePropertyType> surfaceMember = new ArrayList<>();
        for (int i = 0; i < geometry.parts.length; i++) {
            // Same slicing as toMultiCurveType: each part becomes its own Polygon with only an
            // exterior, so no part is written as an interior ring of another.
            Point2D[] partPoints = ArrayUtils.subarray(geometry.points, prePartPointCount,
                    prePartPointCount + geometry.parts[i]);
            Geometry part = Geometry.fromPoint2Ds(partPoints, geometry.type,
                    new int[]{geometry.parts[i]});
            SurfacePropertyType surfaceProperty = objectFactory.createSurfacePropertyType();
            JAXBElement<? extends AbstractSurfaceType> surfaceType = toSurfaceElement(part,
                    generateGeometryId(), needToReverseXY);
            surfaceProperty.setAbstractSurface(surfaceType);
            prePartPointCount += geometry.parts[i];
            surfaceMember.add(surfaceProperty);
        }

        MultiSurfaceType multiSurface = objectFactory.createMultiSurfaceType();
        multiSurface.setSurfaceMember(surfaceMember);
        multiSurface.setId(id);
        multiSurface.setSrsName(crsUri);
        return multiSurface;
    }

    private JAXBElement<? extends AbstractCurveType> toCurveElement(Geometry geometry, String id,
                                                                            boolean needToReverseXY) {
        // Empty or untyped geometries give null.
        if (geometry == null || ArrayUtils.isEmpty(geometry.parts) || ArrayUtils.isEmpty
                (geometry.points) || geometry.type == null) {
            return null;
        } else if (geometry.type.equals(GeometryType.LINE)) {
            return objectFactory.createLineString(toLineStringType(geometry, id, needToReverseXY));
        }
        return null;
    }

    private JAXBElement<? extends AbstractCurveType> toCurveElement(Geometry geometry, String id) {
        // Overload that never swaps axes.
        return toCurveElement(geometry, id, false);
    }

    private JAXBElement<? extends AbstractSurfaceType> toSurfaceElement(Geometry geometry, String id,
                                                                        boolean needToReverseXY) {
        if (geometry == null || ArrayUtils.isEmpty(geometry.parts) || ArrayUtils.isEmpty
                (geometry.points) || geometry.type == null) {
            return null;
        } else if (geometry.type.equals(GeometryType.REGION)) {
            return objectFactory.createPolygon(toPolygonType(geometry, id, needToReverseXY));
        }
        return null;
    }

    private JAXBElement<? extends AbstractSurfaceType> toSurfaceElement(Geometry geometry, String id) {
        // Overload that never swaps axes.
        return toSurfaceElement(geometry, id, false);
    }

    @SuppressWarnings({"unchecked"})
    private Geometry fromPointType(PointType point) throws OGCException {
        // A single point is wrapped in a list so it shares the parsing in fromPointList with
        // MultiPoint.
        List<PointType> pointList = new ArrayList<>();
        pointList.add(point);

        return fromPointList(pointList, point.getSrsName());
    }

    private Geometry fromMultiPointType(MultiPointType multiPoint) throws OGCException {
        List<PointType> pointList = new ArrayList<>();
        // pointMember entries are used first. pointMembers is read only when that list is absent
        // or empty.
        if (multiPoint.getPointMember() != null && multiPoint.getPointMember().size() > 0) {
            for (PointPropertyType pointProperty : multiPoint.getPointMember()) {
                pointList.add(pointProperty.getPoint());
            }
        } else if (multiPoint.getPointMembers() != null) {
            // If neither form is present the list stays empty, fromPointList returns null, and the
            // caller sees null (or an exception when nested in a Multi* container).
            pointList = multiPoint.getPointMembers().getPoint();
        }

        return fromPointList(pointList, multiPoint.getSrsName());
    }

    private Geometry fromLineStringType(LineStringType lineString) throws OGCException {
        Point2D[] points = null;
        // posList takes precedence over coordinates. With neither, or with no parsed points, the
        // method returns null.
        if (lineString.getPosList() != null) {
            points = parseDirectPositionList(lineString.getPosList());
        } else if (lineString.getCoordinates() != null) {
            points = parseCoordinates(lineString.getCoordinates());
        }

        if (ArrayUtils.isEmpty(points)) {
            return null;
        }
        // A line string is one part holding all of its points, for example parts {4} for four
        // positions.
        int[] parts = new int[]{ArrayUtils.getLength(points)};

        return createGeometry(points, parts, lineString.getSrsName(), GeometryType.LINE);
    }

    private Geometry fromMultiGeometryType(MultiGeometryType multiGeometry) throws OGCException {
        // Accumulators start empty and grow member by member. UNKNOWN is replaced as soon as one
        // member is read.
        Point2D[] points = new Point2D[0];
        int[] parts = new int[0];
        GeometryType geometryType = GeometryType.UNKNOWN;

        if (multiGeometry.getGeometryMember() != null && multiGeometry.getGeometryMember().size() > 0) {
            for (GeometryPropertyType geometryProperty : multiGeometry.getGeometryMember()) {
                // Each member is converted through the public dispatcher, so nested Multi* members
                // are flattened as well. A member that converts to null, such as a polygon with no
                // exterior, is rejected as an invalid parameter. The result takes the type of the
                // last member, so mixed members end up labelled with one type. The srsName of a
                // member is dropped, and only the srsName of the container is applied.
                Geometry geometry = requireMember(getGeometry(geometryProperty.getAbstractGeometry().getValue()));
                points = ArrayUtils.addAll(points, geometry.points);
                parts = ArrayUtils.addAll(parts, geometry.parts);
                geometryType = geometry.type;
            }
        } else if (multiGeometry.getGeometryMembers() != null) {
            // The geometryMembers array form is read only when geometryMember is absent or empty.
            // An empty array leaves points empty, and createGeometry then throws.
            for (JAXBElement geometryElement : multiGeometry.getGeometryMembers().getAbstractGeometry()) {
                Geometry geometry = requireMember(getGeometry((AbstractGeometryType) geometryElement.getValue()));
                points = ArrayUtils.addAll(points, geometry.points);
                parts = ArrayUtils.addAll(parts, geometry.parts);
                geometryType = geometry.type;
            }
        } else {
            // A MultiGeometry with neither member form is rejected.
            throw new OGCException(false, resourceManager.getMessage(WFSResource
                    .WFSREQUEST_PARAMETERS_INVALID, "MultiGeometryType"), ExceptionCode
                    .InvalidParameterValue.name(), "FILTER");
        }

        // The container's srsName decides the prjCoordSys of the merged result.
        return createGeometry(points, parts, multiGeometry.getSrsName(), geometryType);
    }

    private Geometry fromMultiCurveType(MultiCurveType multiCurve) throws OGCException {
        Point2D[] points = new Point2D[0];
        int[] parts = new int[0];
        GeometryType geometryType = GeometryType.UNKNOWN;

        if (multiCurve.getCurveMember() != null && multiCurve.getCurveMember().size() > 0) {
            for (CurvePropertyType curveProperty : multiCurve.getCurveMember()) {
                // Members go through the dispatcher, so only LineString members convert; other
                // curve types throw. Two LineStrings of 3 and 2 positions give 5 points and parts
                // {3,2}, typed LINE. Each member's own srsName is dropped.
                Geometry geometry = requireMember(getGeometry(curveProperty.getAbstractCurve().getValue()));
                points = ArrayUtils.addAll(points, geometry.points);
                parts = ArrayUtils.addAll(parts, geometry.parts);
                geometryType = geometry.type;
            }
        } else if (multiCurve.getCurveMembers() != null) {
            for (JAXBElement curveMember : multiCurve.getCurveMembers().getAbstractCurve()) {
                // The curveMembers array form is used only when curveMember is absent or empty,
                // with each JAXBElement value cast to a geometry.
                Geometry geometry = requireMember(getGeometry((AbstractGeometryType) curveMember.getValue()));
                points = ArrayUtils.addAll(points, geometry.points);
                parts = ArrayUtils.addAll(parts, geometry.parts);
                geometryType = geometry.type;
            }
        } else {
            // Neither member form present is an invalid parameter.
            throw new OGCException(false, resourceManager.getMessage(WFSResource
                    .WFSREQUEST_PARAMETERS_INVALID, "MultiCurveType"), ExceptionCode
                    .InvalidParameterValue.name(), "FILTER");
        }

        return createGeometry(points, parts, multiCurve.getSrsName(), geometryType);
    }

    private Geometry fromMultiSurfaceType(MultiSurfaceType multiSurface) throws OGCException {
        Point2D[] points = new Point2D[0];
        int[] parts = new int[0];
        GeometryType geometryType = GeometryType.UNKNOWN;

        if (multiSurface.getSurfaceMember() != null && multiSurface.getSurfaceMember().size() > 0) {
            for (SurfacePropertyType surfaceProperty : multiSurface.getSurfaceMember()) {
                // Only Polygon members convert through the dispatcher. Each polygon contributes
                // its exterior ring as one part, typed REGION, and a polygon without an exterior
                // is rejected by requireMember.
                Geometry geometry = requireMember(getGeometry(surfaceProperty.getAbstractSurface().getValue()));
                points = ArrayUtils.addAll(points, geometry.points);
                parts = ArrayUtils.addAll(parts, geometry.parts);
                geometryType = geometry.type;
            }
        } else if (multiSurface.getSurfaceMembers() != null) {
            for (JAXBElement surfaceMember : multiSurface.getSurfaceMembers().getAbstractSurface()) {
                // The surfaceMembers array form is used only when surfaceMember is absent or
                // empty.
                Geometry geometry = requireMember(getGeometry((AbstractGeometryType) surfaceMember.getValue()));
                points = ArrayUtils.addAll(points, geometry.points);
                parts = ArrayUtils.addAll(parts, geometry.parts);
                geometryType = geometry.type;
            }
        } else {
            // Neither member form present is an invalid parameter.
            throw new OGCException(false, resourceManager.getMessage(WFSResource
                    .WFSREQUEST_PARAMETERS_INVALID, "MultiSurfaceType"), ExceptionCode
                    .InvalidParameterValue.name(), "FILTER");
        }

        return createGeometry(points, parts, multiSurface.getSrsName(), geometryType);
    }

    private Geometry fromPolygonType(PolygonType polygon) throws OGCException {
        // A missing exterior gives null. Within a Multi* container, requireMember turns that null
        // into an exception.
        if (polygon.getExterior() == null) {
            return null;
        }

        AbstractRingType abstractRing = polygon.getExterior().getAbstractRing().getValue();
        // Only gml:LinearRing is accepted as the exterior; other ring types, such as gml:Ring, are
        // rejected.
        if (!(abstractRing instanceof LinearRingType)) {
            throw new OGCException(false, resourceManager.getMessage(WFSResource
                    .WFSREQUEST_PARAMETERS_INVALID, "PolygonType"), ExceptionCode
                    .InvalidParameterValue.name(), "FILTER");
        }

        // 只处理外面的边界，去除该多边形内的空洞
        LinearRingType linearRing = (LinearRingType) abstractRing;

        // 取该polygon的所有点，以及partCount，然后调用createGeometry得到结果
        Point2D[] points = null;
        // posList is read before coordinates; empty results return null.
        if (linearRing.getPosList() != null) {
            points = parseDirectPositionList(linearRing.getPosList());
        } else if (linearRing.getCoordinates() != null) {
            points = parseCoordinates(linearRing.getCoordinates());
        }
        if (ArrayUtils.isEmpty(points)) {
            return null;
        }
        // The exterior ring is one part containing every parsed position, closing point included.
        int[] parts = new int[]{ArrayUtils.getLength(points)};
        return createGeometry(points, parts, polygon.getSrsName(), GeometryType.REGION);
    }

    private Geometry fromPointList(List<PointType> pointList, String srsName) throws OGCException {
        // An empty or null list returns null rather than throwing.
        if (pointList == null || pointList.size() == 0) {
            return null;
        }
        List<Point2D> points = new ArrayList<>();
        List<Integer> parts = new ArrayList<>();
        // point number of the part
        int partPointNumber = 1;
        for (PointType point : pointList) {
            Point2D p = null;
            // pos is preferred over coordinates. From coordinates, only the first parsed tuple is
            // kept.
            if (point.getPos() != null) {
                p = parseDirectPosition(point.getPos());
            } else if (point.getCoordinates() != null) {
                p = parseCoordinates(point.getCoordinates())[0];
            }
            // Points with neither pos nor coordinates are skipped before both lists grow, which
            // keeps points and parts the same length. If every point is skipped, createGeometry
            // throws.
            if (p == null) {
                continue;
            }
            points.add(p);
            parts.add(partPointNumber);
        }

        return createGeometry(points.toArray(new Point2D[points.size()]), ArrayUtils.toPrimitive(parts
                .toArray(new Integer[parts.size()])), srsName, GeometryType.POINT);
    }

    private Geometry createGeometry(Point2D[] points, int[] parts, String srsName, GeometryType
            geometryType) throws OGCException {
        // Shared guard for every inbound path: no points, no parts or no type is an invalid
        // parameter.
        if (ArrayUtils.isEmpty(points) || ArrayUtils.isEmpty(parts) || geometryType == null) {
            throw new OGCException(false, resourceManager.getMessage(WFSResource
                    .WFSREQUEST_PARAMETERS_INVALID, "geometry"), ExceptionCode
                    .InvalidParameterValue.name(), "FILTER");
        }
        Geometry geometry = Geometry.fromPoint2Ds(points, geometryType, parts);
        // The CRS is attached after construction. A missing srsName leaves prjCoordSys null.
        geometry.prjCoordSys = toPrjCoordSys(srsName);

        return geometry;
    }

    private PrjCoordSys toPrjCoordSys(String srsName) throws OGCException {
        // Uses isEmpty, not isBlank, so a whitespace-only srsName is still passed to decode.
        if (StringUtils.isEmpty(srsName)) {
            return null;
        }
        return PrjCoordSysConversionTool.decode(srsName);
    }

    private Point2D[] parseCoordinates(CoordinatesType coordinatesType) throws OGCException {
        // Blank text yields an empty array, which callers treat as no points.
        String coordinates = coordinatesType.getValue();
        if (StringUtils.isBlank(coordinates)) {
            return new Point2D[0];
        }
        List<Point2D> list = new ArrayList<>();
        // String.split treats ts and cs as regular expressions. With cs "," and ts " ", the text
        // "1,2 3,4" gives (1,2) and (3,4). Tuples lacking cs are skipped, and values past the
        // second are ignored.
        for (String coordinate : coordinates.split(coordinatesType.getTs())) {
            if (coordinate.indexOf(coordinatesType.getCs()) >= 0) {
                try {
                    double x = Double.valueOf(coordinate.split(coordinatesType.getCs())[0]);
                    double y = Double.valueOf(coordinate.split(coordinatesType.getCs())[1]);
                    list.add(new Point2D(x, y));
                } catch (NumberFormatException e) {
                    throw new OGCException(false, resourceManager
                            .getMessage(WFSResource.WFSREQUEST_PARAMETERS_INVALID,
                                    "CoordinatesType"), ExceptionCode.InvalidParameterValue
                            .name(), "FILTER", e);
                }
            }
        }
        return list.toArray(new Point2D[list.size()]);
    }

    private Point2D parseDirectPosition(DirectPositionType position)
            throws MessageConveyorException, OGCException {
        List<Double> values = position.getValue();
        // Exactly two values are required, so a 3D position such as "1 2 3" is rejected.
        if (values.size() != 2) {
            throw new OGCException(false, resourceManager.getMessage(WFSResource
                    .WFSREQUEST_PARAMETERS_INVALID, "DirectPositionType"), ExceptionCode
                    .InvalidParameterValue.name(), "FILTER");
        }
        double x = values.get(0);
        double y = values.get(1);
        return new Point2D(x, y);
    }

    private Point2D[] parseDirectPositionList(DirectPositionListType positionList)
            throws OGCException {
        List<Double> values = positionList.getValue();
        // Values are always paired as x,y and srsDimension is not read. Five values are rejected,
        // while six are read as three 2D points.
        if (values.size() % 2 != 0) {
            throw new OGCException(false, resourceManager.getMessage(WFSResource
                    .WFSREQUEST_PARAMETERS_INVALID, "DirectPositionListType"), ExceptionCode
                    .InvalidParameterValue.name(), "FILTER");
        }
        List<Point2D> list = new ArrayList<>();
        // Because the count is even, stopping at size minus one still visits every pair.
        for (int i = 0; i < values.size() - 1; i = i + 2) {
            list.add(new Point2D(values.get(i), values.get(i + 1)));
        }
        return list.toArray(new Point2D[list.size()]);
    }

    private PointType toPointType(Point2D point, String srsName, String id) {
        // Overload that never swaps axes.
        return toPointType(point, srsName, id, false);
    }

    private PointType toPointType(Point2D point, String srsName, String id, boolean
            needToReverseXY) {
        PointType p = objectFactory.createPointType();
        // The axis swap is applied here, at the position level.
        DirectPositionType pos = toDirectPosition(point, needToReverseXY);
        p.setPos(pos);
        p.setSrsName(srsName);
        p.setId(id);
        return p;

    }

    private DirectPositionType toDirectPosition(Point2D point) {
        return toDirectPosition(point, false);
    }

    private DirectPositionType toDirectPosition(Point2D point, boolean needToReverseXY) {
        DirectPositionType position = objectFactory.createDirectPositionType();
        // Holds the two ordinates in output order, for any point and not only envelope corners.
        List<Double> envelopeLowerCorner = new ArrayList<>();
        if (needToReverseXY) {
            envelopeLowerCorner.add(point.y);
            envelopeLowerCorner.add(point.x);
        } else {
            envelopeLowerCorner.add(point.x);
            envelopeLowerCorner.add(point.y);
        }
        position.setValue(envelopeLowerCorner);
        return position;
    }

    private DirectPositionListType toDirectPositionList(Point2D[] points, boolean needToReverseXY) {
        DirectPositionListType positionList = objectFactory.createDirectPositionListType();

        List<Double> values = new ArrayList<>();
        // For points (1,2) and (3,4), the flat list is [2,1,4,3] when swapping and [1,2,3,4]
        // otherwise.
        if (needToReverseXY) {
            for (Point2D point : points) {
                values.add(point.y);
                values.add(point.x);
            }
        } else {
            for (Point2D point : points) {
                values.add(point.x);
                values.add(point.y);
            }
        }
        positionList.setValue(values);
        return positionList;
    }

    private DirectPositionListType toDirectPositionList(Point2D[] points) {
        // Overload that never swaps axes.
        return toDirectPositionList(points, false);
    }

    // 若节点未声明其前缀的命名空间，则补上GML 3.2的命名空间声明，以便JAXB反序列化
    private void declareGmlNamespace(Node root) {
        // Only the node's own attributes are checked, so a declaration inherited from an ancestor
        // is not seen. The node is modified in place: the caller's DOM keeps the added attribute.
        String prefix = root.getPrefix();
        String setName = String.format("xmlns:%s", prefix);
        if (root.getAttributes().getNamedItem(setName) == null) {
            Attr namespaceAttr = root.getOwnerDocument().createAttribute(setName);
            // The prefix is always bound to the GML 3.2 namespace, whatever namespace the element
            // actually uses.
            namespaceAttr.setNodeValue("http://www.opengis.net/gml/3.2");
            root.getAttributes().setNamedItem(namespaceAttr);
        }
    }

    private Geometry requireMember(Geometry geometry) throws OGCException {
        // Turns a member that converted to null into an invalid-parameter error, so Multi*
        // containers never drop a member silently.
        if (geometry == null) {
            throw new OGCException(false, resourceManager.getMessage(WFSResource
                    .WFSREQUEST_PARAMETERS_INVALID, "geometry"), ExceptionCode
                    .InvalidParameterValue.name(), "FILTER");
        }
        return geometry;
    }

    private String prefixGeometryId(String name) {
        // For example, "road" becomes "GEOMETRY_road".
        return "GEOMETRY_" + name;
    }
    private String generateGeometryId() {
        // The random UUID makes each member id unique per call, so repeated output of the same
        // geometry differs in its member ids.
        return "GEOMETRY_" + UUID.randomUUID().toString();
    }
}
