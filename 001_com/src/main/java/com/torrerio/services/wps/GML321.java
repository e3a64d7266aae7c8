/*
 * Serialises result geometries as a GML 3.2.1 feature collection, in XML or JSON. Each geometry
 * becomes a DiscreteCoverage feature whose location is a MultiGeometry of LineStrings or Polygons,
 * cut from its point array by the counts in parts, and whose boundedBy is that geometry's own
 * envelope. The same envelopes are merged through the base class setMaxPoints into one box for the
 * whole collection. Positions are written twice, as a flat posList of numbers and as an "x,y"
 * coordinates string, each tagged with the SRS name built from the constructor's EPSG code.
 */
package com.torrerio.services.wps;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import net.opengis.gml.v_3_2_1.AbstractGeometryType;
import net.opengis.gml.v_3_2_1.AbstractRingPropertyType;
import net.opengis.gml.v_3_2_1.BoundingShapeType;
import net.opengis.gml.v_3_2_1.CoordinatesType;
import net.opengis.gml.v_3_2_1.DirectPositionListType;
import net.opengis.gml.v_3_2_1.DirectPositionType;
import net.opengis.gml.v_3_2_1.DiscreteCoverageType;
import net.opengis.gml.v_3_2_1.EnvelopeType;
import net.opengis.gml.v_3_2_1.FeatureCollectionType;
import net.opengis.gml.v_3_2_1.FeaturePropertyType;
import net.opengis.gml.v_3_2_1.GeometryPropertyType;
import net.opengis.gml.v_3_2_1.LineStringType;
import net.opengis.gml.v_3_2_1.LinearRingType;
import net.opengis.gml.v_3_2_1.LocationPropertyType;
import net.opengis.gml.v_3_2_1.MultiGeometryType;
import net.opengis.gml.v_3_2_1.ObjectFactory;
import net.opengis.gml.v_3_2_1.PolygonType;

public class GML321 extends GMLBase implements Serializable {

    private static final long serialVersionUID = -795807879258145726L;

    public GML321(int epsgCode) {
        super.setEpsgCode(epsgCode);
    }

    @Override
    protected String generateGML(String requestID,boolean isFeatures, List<Geometry> resultList, boolean isFile,
            String outputType) throws JAXBException, IOException {

        FeatureCollectionType featureCollectionType = new FeatureCollectionType();

        String retRst = null;
        // When isFeatures is false nothing is built and null is returned.
        if (isFeatures) {
            List<FeaturePropertyType> featureMembers = new ArrayList<FeaturePropertyType>();
            Geometry bound = new Geometry();
            Point2D[] maxPoints = new Point2D[2];
            maxPoints[0] = new Point2D();
            maxPoints[1] = new Point2D();
            boolean isFirst = true;
            for (Object joGeometry : resultList) {
                DiscreteCoverageType discreteCoverageType = new DiscreteCoverageType();
                // 遍历构造多段线
                FeaturePropertyType featurePropertyType = new FeaturePropertyType();
                LocationPropertyType locationPropertyType = new LocationPropertyType();
                locationPropertyType.setAbstractGeometry(getAbstractGeometryType((Geometry)joGeometry));

                discreteCoverageType.setLocation(((ObjectFactory) jaxbTools.getObjectFactory("gml321")).createLocation(
                        locationPropertyType));
                // The envelope is used twice: as this feature's own boundedBy and merged into the
                // collection box.
                Geometry gp = getEnvelope((Geometry)joGeometry);

                //设置最大空间范围
                isFirst = setMaxPoints(maxPoints, isFirst, gp);
                discreteCoverageType.setBoundedBy(getBoundingShapType(gp));

                featurePropertyType.setAbstractFeature(((ObjectFactory) jaxbTools.getObjectFactory("gml321")).createAbstractFeature(
                        discreteCoverageType));
                featureMembers.add(featurePropertyType);
            }
            //设置空间范围
            bound.points = maxPoints;
            // The collection box is one part of its two corners, the minimum first and the maximum
            // second.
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
        EnvelopeType envelopeType = new EnvelopeType();
        envelopeType.setSrsName(getSRSS());
        List<DirectPositionType> posList = new ArrayList<DirectPositionType>();
        DirectPositionType directPositionType = new DirectPositionType();
        // The single pos holds every point flattened. For corners (0,1) and (3,5) its value is
        // [0.0,1.0,3.0,5.0], and the coordinates string set below is "0.0,1.0 3.0,5.0".
        directPositionType.setValue(getPoints(geometryPoints, 0, geometryPoints.points.length));
        directPositionType.setSrsName(getSRSS());
        posList.add(directPositionType);
        envelopeType.setPos(posList);
        envelopeType.setCoordinates(getCoordinates(geometryPoints,0, geometryPoints.points.length));

        boundingShapeType.setEnvelope(((ObjectFactory) jaxbTools.getObjectFactory("gml321")).createEnvelope(
                envelopeType));
        return boundingShapeType;
    }

    /**
     * 获取由线或多边形构成的多几何对象
     * @param geometry
     * @return
     */
    private JAXBElement<? extends AbstractGeometryType> getAbstractGeometryType(
            Geometry geometry) {
        //判断是否是单段线
        if (null == geometry.parts || geometry.parts.length < 1) {
            // A geometry with no parts becomes a single part over all its points, and this is
            // written back into the caller's object.
            geometry.parts = new int[] {geometry.points.length};
        }

        MultiGeometryType mgt = new MultiGeometryType();
        List<GeometryPropertyType> gpts = new ArrayList<GeometryPropertyType>();
        boolean isLine = false;
        // Only the LINE type yields LineStrings; a null type or any other type yields Polygons.
        if (geometry.type != null && geometry.type.equals(GeometryType.LINE)) {
            isLine = true;
        }
        int geomLength;
        // geomNum carries the start offset across parts, so parts {3,4} cover points 0 to 2 and 3
        // to 6.
        for (int i = 0, geomNum = 0; i < geometry.parts.length; i++) {
            geomLength = geomNum + geometry.parts[i];
            GeometryPropertyType exerior = new GeometryPropertyType();
            JAXBElement<? extends AbstractGeometryType> subGeometry = null;
            if (isLine) {
                subGeometry = ((ObjectFactory) jaxbTools.getObjectFactory("gml321")).createLineString(
                        generateLine(geometry, geomNum, geomLength));
            } else {
                subGeometry = ((ObjectFactory) jaxbTools.getObjectFactory("gml321")).createPolygon(
                        generatePolygon(geometry, geomNum, geomLength));
            }

            exerior.setAbstractGeometry(subGeometry);

            gpts.add(exerior);
            geomNum += geometry.parts[i];
        }
        mgt.setGeometryMember(gpts);
        mgt.setSrsName(getSRSS());

        return ((ObjectFactory) jaxbTools.getObjectFactory("gml321")).createMultiGeometry(mgt);
    }

    /**
     * Flattens the points in the half-open range from startIndex to endIndex as x then y. For
     * example, (1,2),(3,4) gives [1.0,2.0,3.0,4.0].
     */
    private List<Double> getPoints(Geometry geometryPoints,int startIndex,int endIndex) {
        List<Double> pointsL = new ArrayList<Double>();
        for (int i = startIndex; i < endIndex; i++) {
            pointsL.add(geometryPoints.points[i].x);
            pointsL.add(geometryPoints.points[i].y);
        }
        return pointsL;
    }

    /**
     * 生成多边形
     * @param geometryPoints
     * @return
     */
    private PolygonType generatePolygon(Geometry geometryPoints,int startIndex,int endIndex) {
        // Only an exterior ring is written, built from the part's own point range.
        PolygonType pol = new PolygonType();
        LinearRingType lrt = new LinearRingType();

        DirectPositionListType dplt = new DirectPositionListType();
        dplt.setValue(getPoints(geometryPoints,startIndex, endIndex));
        lrt.setPosList(dplt);
        lrt.setCoordinates(getCoordinates(geometryPoints,startIndex, endIndex));

        AbstractRingPropertyType arpt = new AbstractRingPropertyType();
        arpt.setAbstractRing(((ObjectFactory) jaxbTools.getObjectFactory("gml321")).createLinearRing(lrt));
        pol.setExterior(arpt);

        pol.setSrsName(getSRSS());

        return pol;
    }

    /**
     * 生成线
     * @param geometryPoints
     * @return
     */
    private LineStringType generateLine(Geometry geometryPoints,int startIndex,int endIndex) {
        // The posList and the coordinates string both come from the same point range, so they
        // always agree.
        LineStringType dslt = new LineStringType();
        DirectPositionListType dplt = new DirectPositionListType();
        dplt.setValue(getPoints(geometryPoints,startIndex, endIndex));
        dslt.setPosList(dplt);
        dslt.setCoordinates(getCoordinates(geometryPoints,startIndex, endIndex));

        dslt.setSrsName(getSRSS());

        return dslt;
    }

    private CoordinatesType getCoordinates(Geometry geometryPoints,int startIndex,int endIndex) {
        StringBuffer values = new StringBuffer();
        CoordinatesType coordinatesType = new CoordinatesType();
        for (int j = startIndex; j < endIndex; j++) {
            values.append(geometryPoints.points[j].x).append(',');
            values.append(geometryPoints.points[j].y).append(' ');
        }
        coordinatesType.setValue(values.toString().trim());
        return coordinatesType;
    }
}
