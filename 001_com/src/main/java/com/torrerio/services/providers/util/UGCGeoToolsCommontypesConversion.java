/*
 * Converts GeoTools features into the service's commontypes.Feature objects. getFeatures walks a
 * FeatureCollection with its iterator and passes each feature to getFeature. getFeature converts
 * the default geometry through GeoPackageGeometryConversion, using a source coordinate system
 * parsed from the WKT of the feature bounds, and copies each other property as a string. It then
 * derives the ID from the text after the last dot in the feature identifier.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.providers.QueryHelper;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.opengis.feature.Feature;
import org.opengis.feature.GeometryAttribute;
import org.opengis.feature.Property;
import org.opengis.feature.type.FeatureType;

/**
 * GeoTools读取结果与服务要素类型转换工具
 *
 */
public class UGCGeoToolsCommontypesConversion {

    /**
     * 将查询检索的要素集合包装成commontypes.Feature对象集合
     *
     * @param resultPrjCoordSys 结果坐标系
     */
    public static List<com.torrerio.services.components.commontypes.Feature> getFeatures(
            FeatureCollection<? extends FeatureType, ? extends Feature> features, PrjCoordSys resultPrjCoordSys) {
        List<com.torrerio.services.components.commontypes.Feature> result = new ArrayList<com.torrerio.services.components.commontypes.Feature>();

        FeatureIterator<? extends Feature> it = features.features();
        try {
            while (it.hasNext()) {
                Feature feature = it.next();
                result.add(getFeature(feature, resultPrjCoordSys));
            }
        } finally {
            // Closing in finally releases the iterator even when converting a feature throws.
            it.close();
        }
        return result;
    }

    /**
     * 将查询检索的要素包装成commontypes.Feature对象
     */
    public static com.torrerio.services.components.commontypes.Feature getFeature(Feature featureOrg, PrjCoordSys resultPrjCoordSys) {
        com.torrerio.services.components.commontypes.Feature feature;
        com.torrerio.services.components.commontypes.Geometry geometry = null;
        // Without a default geometry, geometry stays null and geometryAttributeName is null, so no
        // property is left out of the field lists.
        GeometryAttribute geometryAttribute = featureOrg.getDefaultGeometryProperty();
        if (geometryAttribute != null) {
            org.locationtech.jts.geom.Geometry jstGeom = (org.locationtech.jts.geom.Geometry) geometryAttribute.getValue();
            PrjCoordSys sourcePrjCoorSys = null;
            // When the bounds carry no CRS, a null source coordinate system is passed to
            // getGeometry.
            if (featureOrg.getBounds().getCoordinateReferenceSystem() != null) {
                sourcePrjCoorSys = PrjCoordSysConversionTool.parseWKT(featureOrg.getBounds().getCoordinateReferenceSystem().toWKT());

            }
            geometry = GeoPackageGeometryConversion.getGeometry(jstGeom, sourcePrjCoorSys, resultPrjCoordSys);
        }
        String geometryAttributeName = geometryAttribute == null ? null : geometryAttribute.getName().getLocalPart();
        Collection<Property> properties = featureOrg.getProperties();
        List<String> fieldValues = new ArrayList<String>();
        List<String> fieldNames = new ArrayList<String>();
        for (Property property : properties) {
            if (!StringUtils.equals(property.getName().getLocalPart(), geometryAttributeName)) {
                // A null value stays null, a Date is formatted through QueryHelper.formatDate, and
                // anything else uses toString; names and values are added together, so their
                // indexes stay aligned.
                String fieldValue = property.getValue() == null ? null : (property.getValue() instanceof Date) ? QueryHelper
                        .formatDate((Date) property.getValue()) : property.getValue().toString();
                fieldValues.add(fieldValue);
                fieldNames.add(property.getName().getLocalPart());
            }
        }
        try {
            feature = new com.torrerio.services.components.commontypes.Feature();
            // An identifier "roads.42" gives "42" and ID 42, which is also copied to geometry.id;
            // "roads.a7" throws NumberFormatException, so stringID becomes "a7" and the ID is -1.
            feature.setID(Integer.valueOf(getFeatureId(featureOrg)));
            if (geometry != null) {
                geometry.id = feature.getID();
            }
        } catch (NumberFormatException e) {
            feature = new com.torrerio.services.components.commontypes.Feature();
            feature.stringID = getFeatureId(featureOrg);
            feature.setID(-1);
        }
        feature.geometry = geometry;
        feature.fieldNames = fieldNames.toArray(new String[fieldNames.size()]);
        feature.fieldValues = fieldValues.toArray(new String[fieldValues.size()]);
        return feature;
    }

    /**
     * Without a dot, lastIndexOf returns -1 and the whole identifier is returned.
     */
    private static String getFeatureId (Feature feature) {
        // 取标识中最后一个 . 之后的部分
        return feature.getIdentifier().getID().substring(feature.getIdentifier().getID().lastIndexOf('.') + 1);
    }
}
