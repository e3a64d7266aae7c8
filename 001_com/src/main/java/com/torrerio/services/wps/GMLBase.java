/*
 * Shared base for the GML writers. It holds the EPSG code and the JAXB helper, turns the code into
 * an SRS name, encodes results as JSON through a lazily created encoder, and computes bounding
 * boxes. Subclasses implement generateGML and, for each geometry, call getEnvelope to get a
 * two-corner box and setMaxPoints to merge it into a running box for the collection.
 */
package com.torrerio.services.wps;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.utils.JAXBTools;

import java.io.IOException;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.restlet.data.MediaType;

public abstract class GMLBase {

    public static final String XMLSUFFIX = ".xml";
    public static final String JSONSUFFIX = ".json";
    public static final String PNGSUFFIX = ".png";

    /**
     * Shared by the subclasses for object factories, marshalling and saving output files.
     */
    public JAXBTools jaxbTools = new JAXBTools();
    private JsonEncoder jsonEncoder = null;
    /**
     * Stays 0 until it is set, which gives the SRS name "EPSG:0".
     */
    private int epsgCode = 0;

    /**
     * 生成GML（或JSON）结果
     * @param requestID
     * @param isFeatures
     * @param resultList
     * @param isFile
     * @param outputType
     * @return
     * @throws JAXBException
     * @throws IOException
     */
    protected abstract String generateGML(String requestID,boolean isFeatures, List<Geometry> resultList, boolean isFile,
            String outputType) throws JAXBException, IOException;

    public int getEpsgCode() {
        return epsgCode;
    }

    public void setEpsgCode(int epsgCode) {
        this.epsgCode = epsgCode;
    }

    /**
     * Returns the JSON text when isFile is false. When isFile is true it saves the text under
     * requestID through jaxbTools and returns null, and it also returns null when the encoder
     * yields no text.
     */
    protected String generateJSON(Object value, String requestID,boolean isFile) throws IOException {
        String retrst = getJsonEncoder().toRepresentation(MediaType.APPLICATION_JSON, value).getText();
        if (retrst != null) {
            if (!isFile) {
                return retrst.toString();
            } else {
                jaxbTools.save(retrst.toString(), requestID);
            }
        }
        return null;
    }

    public JsonEncoder getJsonEncoder() {
        // The encoder is created on first use and reused by later calls on the same instance.
        if (jsonEncoder == null) {
            jsonEncoder = new JsonEncoder();
        }
        return jsonEncoder;
    }

    public String getSRSS() {
        return "EPSG:" + epsgCode;
    }

    /**
     * Scans every point for the minimum and maximum of x and y. For example, (3,1),(0,5),(2,2)
     * gives points[0]=(0,1) and points[1]=(3,5). With no points, both corners stay as constructed,
     * and parts is never set.
     */
    public Geometry getEnvelope(Geometry geometry) {
        Geometry gp  = new Geometry();
        Point2D[] points = new Point2D[2];
        points[0] = new Point2D();
        points[1] = new Point2D();
        for (int i = 0; i < geometry.points.length; i ++) {
            if (i == 0) {
                points[0].x = geometry.points[i].x;
                points[0].y = geometry.points[i].y;
                points[1].x = geometry.points[i].x;
                points[1].y = geometry.points[i].y;
            } else {
                if (points[0].x > geometry.points[i].x) {
                    points[0].x = geometry.points[i].x;
                }
                if (points[0].y > geometry.points[i].y) {
                    points[0].y = geometry.points[i].y;
                }
                if (points[1].x < geometry.points[i].x) {
                    points[1].x = geometry.points[i].x;
                }
                if (points[1].y < geometry.points[i].y) {
                    points[1].y = geometry.points[i].y;
                }
            }

        }
        gp.points = points;
        return gp;
    }

    /**
     * Expects geometryPoints in the form getEnvelope returns. The first call copies both corners,
     * and later calls only widen the box: (0,1)-(3,5) followed by (-2,2)-(1,6) gives (-2,1)-(3,6).
     * The flag is passed by value, so callers must keep the returned false for their later calls.
     */
    public boolean setMaxPoints(Point2D[] maxPoints, boolean isFirst, Geometry geometryPoints) {
        if (isFirst) {
            isFirst = false;
            maxPoints[0].x = geometryPoints.points[0].x;
            maxPoints[0].y = geometryPoints.points[0].y;
            maxPoints[1].x = geometryPoints.points[1].x;
            maxPoints[1].y = geometryPoints.points[1].y;
        } else {
            if (maxPoints[0].x > geometryPoints.points[0].x) {
                maxPoints[0].x = geometryPoints.points[0].x;
            }
            if (maxPoints[0].y > geometryPoints.points[0].y) {
                maxPoints[0].y = geometryPoints.points[0].y;
            }
            if (maxPoints[1].x < geometryPoints.points[1].x) {
                maxPoints[1].x = geometryPoints.points[1].x;
            }
            if (maxPoints[1].y < geometryPoints.points[1].y) {
                maxPoints[1].y = geometryPoints.points[1].y;
            }
        }
        return isFirst;
    }
}
