/*
 * Static converters between GeoTools or JTS objects and the service's common types. They turn
 * envelopes into Rectangle2D and back, with optional reprojection, and map Java attribute classes
 * to FieldType. They also convert GeoTools features into service Feature objects and build
 * DatasourceConnectionInfo for several engines. getFeatures drives getFeature over a collection.
 * getFeature converts the default geometry through GeoPackageGeometryConversion and flattens the
 * other attributes to strings. No state is kept between calls.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.providers.QueryHelper;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.referencing.CRS;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.opengis.feature.GeometryAttribute;
import org.opengis.feature.Property;
import org.opengis.feature.type.FeatureType;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.FactoryException;

public final class GeoToolsCommontypesConversion {


    /**
     * 从 ReferencedEnvelope 得到 Rectangle2D,并转换坐标系
     */
    public static Rectangle2D getBounds(ReferencedEnvelope envelope, PrjCoordSys toPrjCoordSys) {

        Rectangle2D mBounds = new Rectangle2D(envelope.getMinX(), envelope.getMinY(), envelope.getMaxX(),
                envelope.getMaxY());
        // The source system is derived from the envelope's own CRS, and reprojection runs only
        // when it differs from the target, so equal systems return the raw corners.
        PrjCoordSys fromPrjCoordSys = PrjCoordSysConversionTool.crsToPrjCoordSys(envelope.getCoordinateReferenceSystem());
        if (!fromPrjCoordSys.equals(toPrjCoordSys)) {
            mBounds = CoordinateConversionTool.convert(mBounds, fromPrjCoordSys, toPrjCoordSys);
        }
        return mBounds;
    }

    /**
     * 从Recatngle2D得到ReferencedEnvelope,需要设置CRS
     */
    public static ReferencedEnvelope getReferencedEnvelope(Rectangle2D rectangle2D, PrjCoordSys prjCorSys)
            throws MismatchedDimensionException, FactoryException {
        // ReferencedEnvelope takes min X, max X, min Y, max Y, which is why left and right come
        // before bottom and top. The CRS is rebuilt from WKT, so WKT that cannot be parsed raises
        // FactoryException.
        return new ReferencedEnvelope(rectangle2D.getLeft(), rectangle2D.getRight(), rectangle2D.getBottom(),
                rectangle2D.getTop(), CRS.parseWKT(PrjCoordSysConversionTool.toWKT(prjCorSys)));
    }

    /**
     * 通过java类型获取FieldType类型
     */
    public static FieldType getFieldType(Class<?> cl) {
        // 如果属性是几何类型返回 null, 由调用方判定是否是几何类型
        if (isGeometryClass(cl)) {
            // Geometry classes map to null so that callers can tell the geometry column apart from
            // ordinary fields.
            return null;
        }
        // 如果不是几何类型，返回对应的属性值类型
        Map<Class<?>, FieldType> map = new HashMap<Class<?>, FieldType>();
        // The table is rebuilt on every call and matched by exact class, so subclasses such as
        // java.sql.Timestamp and primitive classes such as int.class are not found here.
        map.put(String.class, FieldType.TEXT);
        map.put(Boolean.class, FieldType.BOOLEAN);
        map.put(Byte.class, FieldType.BYTE);
        map.put(Character.class, FieldType.CHAR);
        map.put(Date.class, FieldType.DATETIME);
        map.put(java.sql.Date.class, FieldType.DATETIME);
        map.put(Double.class, FieldType.DOUBLE);
        map.put(Short.class, FieldType.INT16);
        map.put(Integer.class, FieldType.INT32);
        map.put(Long.class, FieldType.INT64);
        map.put(Float.class, FieldType.SINGLE);

        if (map.containsKey(cl)) {
            return map.get(cl);
        }

        // Any class missing from the table, e.g. BigDecimal, is reported as LONGBINARY.
        return FieldType.LONGBINARY;
    }

    /**
     * Checks use isAssignableFrom, so subclasses such as LinearRing count as geometry; the generic
     * Geometry class and GeometryCollection match none of the six and are not treated as geometry.
     */
    private static boolean isGeometryClass(Class<?> cl) {

        if (Point.class.isAssignableFrom(cl)) {
            return true;
        }
        if (MultiPoint.class.isAssignableFrom(cl)) {
            return true;
        }
        if (LineString.class.isAssignableFrom(cl)) {
            return true;
        }
        if (MultiLineString.class.isAssignableFrom(cl)) {
            return true;
        }
        if (Polygon.class.isAssignableFrom(cl)) {
            return true;
        }
        if (MultiPolygon.class.isAssignableFrom(cl)) {
            return true;
        }

        return false;
    }

    /**
     * 从geotools的featurecollection获取service里的feature列表，并做坐标转换
     */
    public static List<Feature> getFeatures(
            FeatureCollection<? extends FeatureType, ? extends org.opengis.feature.Feature> featureCollection,
            PrjCoordSys originPrjCoordSys, int maxFeatures) {
        List<Feature> features = new ArrayList<Feature>();
        FeatureIterator<? extends org.opengis.feature.Feature> iterator = featureCollection.features();
        int count = 0;

        // Zero or a negative limit means no limit.
        if (maxFeatures <= 0) {
            maxFeatures = Integer.MAX_VALUE;
        }

        try {
            // hasNext is tested before the counter moves. With maxFeatures 2, count goes 0 and 1
            // while adding, then 2 < 2 stops the loop with two features.
            while (iterator.hasNext() && count++ < maxFeatures) {
                features.add(getFeature(iterator.next(), originPrjCoordSys));
            }
        } finally {
            // The iterator is closed even when a conversion throws, which releases the
            // collection's underlying resources.
            iterator.close();
        }
        return features;
    }

    private static String getFeatureId(org.opengis.feature.Feature feature) {
        // Keeps the text after the last dot, e.g. "roads.17" gives "17"; an id with no dot is
        // returned whole, since lastIndexOf gives -1 and the substring starts at 0.
        return feature.getIdentifier().getID().substring(feature.getIdentifier().getID().lastIndexOf('.') + 1);
    }

    public static Feature getFeature(org.opengis.feature.Feature featureOrg, PrjCoordSys outPrjCoordSys) {
        Feature feature;
        Geometry geometry = null;

        GeometryAttribute geometryAttribute = featureOrg.getDefaultGeometryProperty();

        if (geometryAttribute != null) {
            org.locationtech.jts.geom.Geometry geometryOrg = (org.locationtech.jts.geom.Geometry) geometryAttribute.getValue();
            PrjCoordSys originPrjCoorSys = null;
            // A feature whose bounds have no CRS passes a null source system to the geometry
            // conversion.
            if (featureOrg.getBounds().getCoordinateReferenceSystem() != null) {
                originPrjCoorSys = PrjCoordSysConversionTool
                        .parseWKT(featureOrg.getBounds().getCoordinateReferenceSystem().toWKT());
            }
            geometry = GeoPackageGeometryConversion.getGeometry(geometryOrg, originPrjCoorSys, outPrjCoordSys);

        }
        // Only the default geometry column is excluded by name. With no geometry attribute the
        // name is null, so every named property is kept.
        String geometryName = geometryAttribute == null ? null : geometryAttribute.getName().getLocalPart();
        Collection<Property> properties = featureOrg.getProperties();

        List<String> valueList = new ArrayList<>();
        List<String> nameList = new ArrayList<>();
        for (Property property : properties) {
            if (!StringUtils.equals(property.getName().getLocalPart(), geometryName)) {
                // Null values stay null, Date values go through QueryHelper.formatDate, and
                // everything else uses toString; names and values stay index-aligned in property
                // order.
                valueList.add(property.getValue() == null ? null : property.getValue() instanceof Date
                        ? QueryHelper.formatDate((Date) property.getValue()) : property.getValue().toString());
                nameList.add(property.getName().getLocalPart());

            }
        }
        try {
            feature = new Feature();
            // A numeric suffix becomes the feature ID and is also copied onto the geometry.
            feature.setID(Integer.valueOf((getFeatureId(featureOrg))));
            if (geometry != null) {
                geometry.id = feature.getID();
            }
        } catch (NumberFormatException ne) {
            // A non-numeric or out-of-int-range suffix, e.g. "roads.a1" or "roads.9999999999", is
            // kept as stringID with ID -1, and the geometry id is left unset.
            feature = new Feature();
            feature.stringID = getFeatureId(featureOrg);
            feature.setID(-1);
        }

        feature.geometry = geometry;

        feature.fieldNames = nameList.toArray(new String[nameList.size()]);
        feature.fieldValues = valueList.toArray(new String[valueList.size()]);
        return feature;
    }


    // 获取PostGIS数据源连接信息
    public static DatasourceConnectionInfo getPostGISDatasourceConnInfo(String server, int port, String dbName, String user, String password) {
        DatasourceConnectionInfo connectionInfo = new DatasourceConnectionInfo();
        // The database name doubles as the alias, and the connection is marked connected and
        // writable.
        connectionInfo.alias = dbName;
        connectionInfo.dataBase = dbName;
        connectionInfo.server = buildServerAddress(server, port);
        connectionInfo.user = user;
        connectionInfo.password = password;
        connectionInfo.connect = true;
        connectionInfo.readOnly = false;
        connectionInfo.engineType = EngineType.POSTGIS;
        return connectionInfo;
    }

    // 获取Blockchain数据源连接信息
    public static DatasourceConnectionInfo getBlockchainDatasourceConnInfo(String ledgerName) {
        // Only alias, database and flags are filled; server, user and engine type stay unset.
        DatasourceConnectionInfo connectionInfo = new DatasourceConnectionInfo();
        connectionInfo.alias = ledgerName;
        connectionInfo.dataBase = ledgerName;
        connectionInfo.connect = true;
        connectionInfo.readOnly = false;
        return connectionInfo;
    }

    // 获取shp文件数据源连接信息
    public static DatasourceConnectionInfo getShpDatasourceConnInfo(String alias, String shpPath) {
        DatasourceConnectionInfo datasourceConnectionInfo = new DatasourceConnectionInfo();
        datasourceConnectionInfo.alias = alias;
        datasourceConnectionInfo.engineType = EngineType.SHAPEFILE;
        // For file-based engines the server field carries the file path instead of a host.
        datasourceConnectionInfo.server = shpPath; // 文件路径
        datasourceConnectionInfo.connect = true;
        return datasourceConnectionInfo;
    }

    public static DatasourceConnectionInfo getDSFDatasourceConnInfo(String alias, String udbPath) {
        DatasourceConnectionInfo datasourceConnectionInfo = new DatasourceConnectionInfo();
        datasourceConnectionInfo.alias = alias;
        datasourceConnectionInfo.engineType = EngineType.DSF;
        datasourceConnectionInfo.server = udbPath; // 文件路径
        datasourceConnectionInfo.connect = true;
        return datasourceConnectionInfo;
    }

    // 拼接服务地址 host:port
    private static String buildServerAddress(String server, int port) {
        // A blank host gives a null server. E.g. ("localhost", 5432) gives "localhost:5432", and a
        // port of 0 or less gives just "localhost".
        if (StringUtils.isBlank(server)) {
            return null;
        }

        StringBuffer sb = new StringBuffer().append(server);
        if (port > 0) {
            sb.append(":").append(port); //$NON-NLS-1$
        }

        return sb.toString();
    }

}
