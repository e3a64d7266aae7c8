/*
 * Reads polygon boundaries from a KML file into region geometries and reprojects them when a
 * target coordinate system is given. resove dispatches on the region info and handles only KML
 * file descriptions. KMLResolver walks every Polygon element and turns each coordinates element
 * under its boundaries into a one-part region.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.commontypes.CacheRegionsInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 解析 KML 文件中的面对象，坐标按 WGS1984 坐标系读取，并在指定目标坐标系时转换到目标坐标系下
 */
public class CacheRegionsResolver {

    /**
     * Returns null unless the info is a KML file description by both type and class; a missing or
     * unparsable file throws IllegalArgumentException from the resolver.
     */
    public static Geometry[] resove(CacheRegionsInfo regionsInfo, PrjCoordSys targetPrj) {
        Resolver resolver = null;
        if (CacheRegionsInfo.Type.KMLFile.equals(regionsInfo.getType()) && regionsInfo instanceof CacheRegionsInfo.KMLFile) {
            resolver = new KMLResolver((CacheRegionsInfo.KMLFile) regionsInfo, targetPrj);
        }
        if (resolver == null) {
            return null;
        }

        return resolver.resove();
    }

    private static interface Resolver {
        Geometry[] resove();
    }

    private static class KMLResolver implements Resolver {
        private CacheRegionsInfo.KMLFile kmlInfo;
        private PrjCoordSys targetPrj;

        public KMLResolver(CacheRegionsInfo.KMLFile info, PrjCoordSys targetPrj) {
            this.kmlInfo = info;
            this.targetPrj = targetPrj;
        }

        @Override
        public Geometry[] resove() {
            File file = new File(this.kmlInfo.filePath);
            if (!file.exists()) {
                throw new IllegalArgumentException(String.format("File %s is not exists", this.kmlInfo.filePath));
            }
            Document document = XMLTool.parse(file);
            if (document == null) {
                throw new IllegalArgumentException(String.format(" %s is not a valid xml file", this.kmlInfo.filePath));
            }

            List<Geometry> lst = new ArrayList<>();
            // Matches Polygon elements by tag name at any depth in the whole document.
            NodeList polygonNodes = document.getElementsByTagName("Polygon");
            for (int i = 0; i < polygonNodes.getLength(); i++) {
                Node polygonNode = polygonNodes.item(i);
                NodeList boundrys = ((Element) polygonNode).getElementsByTagName("outerBoundaryIs");
                // Inner boundaries are read only when a Polygon has no outer boundary, so holes
                // next to an outer ring are ignored; each coordinates element becomes a separate
                // region.
                if (boundrys == null || boundrys.getLength() == 0) {
                    boundrys = ((Element) polygonNode).getElementsByTagName("innerBoundaryIs");
                }
                if (boundrys == null || boundrys.getLength() == 0) {
                    continue;
                }

                for (int j = 0; j < boundrys.getLength(); j++) {
                    Node boundryNode = boundrys.item(j);
                    NodeList coorsNodes = ((Element) boundryNode).getElementsByTagName("coordinates");
                    if (coorsNodes == null || coorsNodes.getLength() == 0) {
                        continue;
                    }
                    for (int m = 0; m < coorsNodes.getLength(); m++) {
                        Node coors = coorsNodes.item(m);
                        lst.add(parseCoordinates(coors));
                    }
                }
            }
            return lst.toArray(new Geometry[lst.size()]);
        }

        /**
         * Coordinates are whitespace-separated comma tuples; only the first two values are kept,
         * and tuples with fewer values are dropped. For example, "116.3,39.9,0 116.4,39.9,0" gives
         * two points, and a non-numeric value makes Double.valueOf throw NumberFormatException.
         */
        private Geometry parseCoordinates(Node coorsNode) {
            String[] coors = coorsNode.getTextContent().split("\\s+");
            List<Point2D> containPoints = new ArrayList<>(coors.length);
            for (String coor : coors) {
                // Leading or trailing whitespace yields empty tokens from split, which are skipped
                // here.
                if (StringUtils.isBlank(coor)) {
                    continue;
                }
                String[] vals = coor.split(",");
                if (vals.length >= 2) {
                    containPoints.add(new Point2D(Double.valueOf(vals[0]), Double.valueOf(vals[1])));
                }
            }
            Geometry geo = new Geometry();
            // All points form a single part, so the region has no holes.
            geo.parts = new int[]{containPoints.size()};
            geo.type = GeometryType.REGION;
            geo.points = containPoints.toArray(new Point2D[containPoints.size()]);

            if (targetPrj != null) {
                geo = CoordinateConversionTool.convert(geo, PrjCoordSysConversionTool.getWGS1984(), targetPrj);
            }
            return geo;
        }
    }


}
