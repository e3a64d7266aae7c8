/*
 * Serialises result geometries as a GML 2.1.2 feature collection, in XML or JSON. For each
 * geometry, getAbstractGeometryType builds a MultiLineString or a MultiPolygon, cutting the point
 * array into parts by the counts held in parts. Meanwhile the base class getEnvelope and
 * setMaxPoints grow one bounding box for the whole collection. That box is written as a Box in
 * boundedBy, and the collection is then JSON-encoded or marshalled by the shared jaxbTools, and
 * saved to a file when isFile is set. Every geometry and the box carry the SRS name built from the
 * EPSG code passed to the constructor.
 */
package com.torrerio.services.wps;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.gml212.FeatureCollectionType;
import com.torrerio.services.gml212.FeaturePropertyType;
import com.torrerio.services.gml212.ObjectFactory;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import net.opengis.gml.v_2_1_2.AbstractGeometryType;
import net.opengis.gml.v_2_1_2.BoundingShapeType;
import net.opengis.gml.v_2_1_2.BoxType;
import net.opengis.gml.v_2_1_2.CoordinatesType;
import net.opengis.gml.v_2_1_2.GeometryAssociationType;
import net.opengis.gml.v_2_1_2.LineStringType;
import net.opengis.gml.v_2_1_2.LinearRingMemberType;
import net.opengis.gml.v_2_1_2.LinearRingType;
import net.opengis.gml.v_2_1_2.MultiLineStringType;
import net.opengis.gml.v_2_1_2.MultiPolygonType;
import net.opengis.gml.v_2_1_2.PolygonType;

public class GML212 extends GMLBase implements Serializable {

    private static final long serialVersionUID = -8355033708049426265L;

    /**
     * The EPSG code only changes the srsName strings written on the geometries and on the box.
     */
    public GML212(int epsgCode) {
        super.setEpsgCode(epsgCode);
    }

    @Override
    protected String generateGML(String requestID,boolean isFeatures, List<Geometry> resultList, boolean isFile,
            String outputType) throws JAXBException, IOException {

        FeatureCollectionType featureCollectionType = new FeatureCollectionType();

        String retRst = null;
        // When isFeatures is false nothing is built and null is returned.
        if (isFeatures) {
            List<JAXBElement<FeaturePropertyType>> featureMembers = new ArrayList<JAXBElement<FeaturePropertyType>>();
            Geometry bound = new Geometry();
            Point2D[] maxPoints = new Point2D[2];
            maxPoints[0] = new Point2D();
            maxPoints[1] = new Point2D();
            boolean isFirst = true;
            for (Object joGeometry : resultList) {
                // 遍历构造多段线
                FeaturePropertyType featurePropertyType = new FeaturePropertyType();
                featurePropertyType.setGeometry(getAbstractGeometryType((Geometry)joGeometry));

                // The envelope holds the minimum corner at index 0 and the maximum corner at index
                // 1, the shape setMaxPoints expects. The returned isFirst must be fed back so that
                // only the first geometry seeds the collection box.
                Geometry gp = getEnvelope((Geometry)joGeometry);

                //设置最大空间范围
                isFirst = setMaxPoints(maxPoints, isFirst, gp);
                featureMembers.add(((ObjectFactory) jaxbTools.getObjectFactory("gml212")).createFeatureMember(featurePropertyType));
            }

            //设置空间范围
            bound.points = maxPoints;
            // The bound is one part of two points, the minimum and maximum corners, so the Box
            // coordinates read "minx,miny maxx,maxy".
            bound.parts = new int[] {bound.points.length};
            featureCollectionType.setBoundedBy(getBoundingShapType(bound));

            featureCollectionType.setFeatureMember(featureMembers);
            //解析为json
            if (JSONSUFFIX.substring(1).equalsIgnoreCase(outputType)) {
                retRst = generateJSON(featureCollectionType, requestID,isFile);
            } else {
                //解析为xml
                retRst = jaxbTools.marshal(featureCollectionType, requestID,isFile);
            }

        }
        return retRst;
    }

    /**
     * 获取空间范围
     *
     * @param geometryPoints
     * @return
     */
    private BoundingShapeType getBoundingShapType(Geometry geometryPoints) {
        BoundingShapeType boundingShapeType = new BoundingShapeType();
        BoxType boxType = new BoxType();
        // The whole point range of the bound is used, which here is the two corners.
        boxType.setCoordinates(getCoordinates(geometryPoints,0, geometryPoints.points.length));
        boxType.setSrsName(getSRSS());
        boundingShapeType.setBox(boxType);
        return boundingShapeType;
    }

    /**
     * 获取多线或多面几何对象
     * @param geometry
     * @return
     */
    private JAXBElement<? extends AbstractGeometryType> getAbstractGeometryType(
            Geometry geometry) {
        //判断是否是单段线
        if (null == geometry.parts || geometry.parts.length < 1) {
            // A geometry with no parts is treated as one part that covers all of its points. This
            // writes back into the caller's Geometry object.
            geometry.parts = new int[] {geometry.points.length};
        }
        // Only the LINE type produces lines; a null type or any other type is written as polygons.
        if (geometry.type != null && geometry.type.equals(GeometryType.LINE)) {
            return ((ObjectFactory) jaxbTools.getObjectFactory("gml212")).createMultiLineString(
                    generateMultiLine(geometry));
        } else {
            return ((ObjectFactory) jaxbTools.getObjectFactory("gml212")).createMultiPolygon(
                    generateMultiPolygon(geometry));
        }
    }

    private CoordinatesType getCoordinates(Geometry geometryPoints,int startIndex,int endIndex) {
        StringBuffer values = new StringBuffer();
        CoordinatesType coordinatesType = new CoordinatesType();
        // Each point becomes "x,y" followed by a space. For example, points (1,2) and (3,4) give
        // "1.0,2.0 3.0,4.0" once trim removes the trailing space, and an empty range gives an
        // empty string.
        for (int j = startIndex; j < endIndex; j++) {
            values.append(geometryPoints.points[j].x).append(',');
            values.append(geometryPoints.points[j].y).append(' ');
        }
        coordinatesType.setValue(values.toString().trim());
        return coordinatesType;
    }

    /**
     * 生成多面，由多个多边形构成
     * @param geometry
     * @return
     */
    private MultiPolygonType generateMultiPolygon(Geometry geometry) {
        int geomNum = 0;
        int geomLength;
        MultiPolygonType multi = new MultiPolygonType();
        List<JAXBElement<? extends GeometryAssociationType>> pgs = new ArrayList<JAXBElement<? extends GeometryAssociationType>>();
        // Each entry in parts is a point count, and geomNum is the running start offset. For parts
        // {4,5} the two polygons use points 0 to 3 and 4 to 8.
        for (int j = 0; j < geometry.parts.length; j++) {
            geomLength = geomNum + geometry.parts[j];
            GeometryAssociationType pol = new GeometryAssociationType();
            pol.setGeometry(((ObjectFactory) jaxbTools.getObjectFactory("gml212")).createPolygon(generatePolygon(geometry, geomNum,
                    geomLength)));
            pgs.add(((ObjectFactory) jaxbTools.getObjectFactory("gml212")).createGeometryMember(pol));
            geomNum += geometry.parts[j];
        }
        multi.setGeometryMember(pgs);
        multi.setSrsName(getSRSS());
        return multi;
    }

    /**
     * 生成多边形
     * @param geometryPoints
     * @return
     */
    private PolygonType generatePolygon(Geometry geometryPoints,int startIndex,int endIndex) {
        // Each part becomes one polygon that has only an outer ring; no inner rings are written.
        PolygonType pol = new PolygonType();
        LinearRingType lrt = new LinearRingType();
        lrt.setCoordinates(getCoordinates(geometryPoints,startIndex, endIndex));

        LinearRingMemberType lrit = new LinearRingMemberType();
        lrit.setGeometry(((ObjectFactory) jaxbTools.getObjectFactory("gml212")).createLinearRing(lrt));
        pol.setOuterBoundaryIs(lrit);

        pol.setSrsName(getSRSS());


        return pol;
    }

    /**
     * 生成多线
     * @param geometryPoints
     * @return
     */
    private MultiLineStringType generateMultiLine(Geometry geometryPoints) {
        MultiLineStringType multi = new MultiLineStringType();
        List<JAXBElement<? extends GeometryAssociationType>> pgs = new ArrayList<JAXBElement<? extends GeometryAssociationType>>();
        int geomLength ;
        // Uses the same offset walk as generateMultiPolygon: parts {2,3} give lines over points 0
        // to 1 and 2 to 4.
        for (int i = 0, geomNum = 0; i < geometryPoints.parts.length; i++) {
            geomLength = geomNum + geometryPoints.parts[i];
            GeometryAssociationType pol = new GeometryAssociationType();
            pol.setGeometry(((ObjectFactory) jaxbTools.getObjectFactory("gml212")).createLineString(generateLine(
                    geometryPoints, geomNum, geomLength)));
            pgs.add(((ObjectFactory) jaxbTools.getObjectFactory("gml212")).createGeometryMember(pol));
            geomNum += geometryPoints.parts[i];
        }
        multi.setGeometryMember(pgs);
        multi.setSrsName(getSRSS());

        return multi;
    }

    /**
     * 生成线
     * @param geometryPoints
     * @return
     */
    private LineStringType generateLine(Geometry geometryPoints,int startIndex,int endIndex) {
        LineStringType lst = new LineStringType();
        // Uses the same "x,y x,y" coordinate string as the polygon rings and the bounding box.
        lst.setCoordinates(getCoordinates(geometryPoints,startIndex, endIndex));

        lst.setSrsName(getSRSS());
        return lst;
    }
}
