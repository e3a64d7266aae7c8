/*
 * Maps WFS 1.0.0 service descriptions, feature types, GetFeature results and XSD property types
 * onto the internal datasource, dataset, feature and field-type objects. All members are static
 * and keep no state, and the private constructor prevents instances. Capabilities become a
 * DatasourceInfo and each feature type becomes a read-only DatasetVectorInfo. getTypeName builds
 * the prefixed type names that serve as dataset names and as keys for feature-ID mapping. Feature
 * collections become Feature lists whose columns follow the requested return fields.
 */
package com.torrerio.services.providers.wfs.convert;

import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.EncodeType;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.GeometryWithPrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.commontypes.WFSDatasetInfo;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.commontypes.PropertyType;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureMember;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFSCapabilities;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.namespace.QName;

import org.hsqldb.lib.StringUtil;

/**
 * 
 * 类作用：
 * 
 * 用于把WFS1.0.0的GetCapabilities和FeatureType结果映射成相应的iServer内部的数据源或数据集对象。
 * 
 */
public final class WFSConverter {
    private WFSConverter() {
    }

    /**
     * 把WFS的要素类映射为iServer内部的数据集对象。包括矢量或矢量分层。
     * 
     * @param dataset
     * @return
     */
    public static DatasetVectorInfo convert(FeatureType dataset, String datasourceName) {
        // Every WFS dataset is marked read-only, unencoded and not file-cached. recordCount is
        // fixed at Integer.MAX_VALUE instead of being read from the feature type.
        DatasetVectorInfo datasetVector = new WFSDatasetInfo();
        datasetVector.bounds = dataset.bounds;
        datasetVector.dataSourceName = datasourceName;
        // The abstract is preferred as the description; the title is used only when the abstract
        // is null.
        if (dataset.featureTypeAbstract != null) {
            datasetVector.description = dataset.featureTypeAbstract;
        } else {
            datasetVector.description = dataset.title;
        }

        datasetVector.encodeType = EncodeType.NONE;
        datasetVector.isReadOnly = true;
        datasetVector.name = getTypeName(dataset.name);
        // An SRS of "EPSG:0" (any case, surrounding spaces ignored) yields an empty PrjCoordSys
        // with epsgCode 0 instead of being decoded. Any other SRS goes to
        // PrjCoordSysConversionTool.decode.
        if (!dataset.srs.trim().equalsIgnoreCase("epsg:0")) {
            datasetVector.prjCoordSys = PrjCoordSysConversionTool.decode(dataset.srs);
        } else {
            datasetVector.prjCoordSys = new PrjCoordSys();
            datasetVector.prjCoordSys.epsgCode = 0;
        }
        datasetVector.tableName = datasetVector.name;
        datasetVector.type = getDatasetType(dataset);
        datasetVector.isFileCache = false;
        datasetVector.recordCount = Integer.MAX_VALUE;
        return datasetVector;
    }

    /**
     * 返回要素类对应的全名。如果有命名空间，则返回命名空间: 要素类名。
     * 
     * @param name
     * @return
     */
    public static String getTypeName(QName name) {
        // Example: prefix "ns" with local part "roads" gives "ns:roads", and an empty prefix gives
        // "roads". A QName's prefix is never null, so checking its length is enough.
        if (name.getPrefix().length() > 0) {
            return name.getPrefix() + ":" + name.getLocalPart();
        } else {
            return name.getLocalPart();
        }
    }

    /**
     * 根据FeatureType的属性字段类型,返回对应的数据集类型.
     * 
     * @param featureType
     * @return
     */
    private static DatasetType getDatasetType(FeatureType featureType) {
        // Only the first GML-typed property decides: non-GML properties are skipped and the loop
        // breaks after the switch. Point and multipoint map to POINT, line types to LINE, and
        // polygon types to REGION. Any other GML type, or no GML property at all, leaves
        // UNDEFINED.
        List<Property> propertyList = featureType.propertyList;
        DatasetType datasetType = DatasetType.UNDEFINED;
        int index = 0;
        while (index < propertyList.size()) {
            PropertyType ptype = propertyList.get(index).type;
            if (ptype.isGMLType() == false) {
                index++;
                continue;
            }
            switch (ptype.getEnum()) {
            case GML_POINT:
            case GML_MULTI_POINT:
                datasetType = DatasetType.POINT;
                break;
            case GML_LINE:
            case GML_MULTI_LINE:
                datasetType = DatasetType.LINE;
                break;
            case GML_POLYGON:
            case GML_MULTI_POLYGON:
                datasetType = DatasetType.REGION;
                break;
            default:
                break;
            }
            break;
        }
        return datasetType;
    }

    /**
     * 把GetCapabilities结果映射为数据源。WFS只获取第一个要素类的坐标系和单位。
     * 
     * @param capabilities
     * @return
     */
    public static DatasourceInfo convert(WFSCapabilities capabilities) {
        // Name and abstract come from the service description. A missing or empty name falls back
        // to "OGC". Units are fixed at DEGREE for coordinates and METER for distances, whatever
        // the SRS.
        DatasourceInfo datasourceInfo = new DatasourceInfo();
        if (capabilities.serviceDescription != null) {
            datasourceInfo.description = capabilities.serviceDescription.serviceAbstract;
            datasourceInfo.name = capabilities.serviceDescription.name;
        }
        if (StringUtil.isEmpty(datasourceInfo.name)) {
            // TODO:改成参数
            datasourceInfo.name = "OGC";
        }
        datasourceInfo.engineType = EngineType.OGC;
        datasourceInfo.coordUnit = Unit.DEGREE;
        datasourceInfo.distanceUnit = Unit.METER;

        // The datasource takes only the first feature type's SRS, with the same EPSG:0 handling as
        // a dataset; index 0 is read whenever the list is non-null.
        if (capabilities.featureTypeList != null) {
            String srs = capabilities.featureTypeList.get(0).srs;
            if (srs.trim().equalsIgnoreCase("epsg:0")) {
                datasourceInfo.prjCoordSys = new PrjCoordSys();
                datasourceInfo.prjCoordSys.epsgCode = 0;
            } else {
                datasourceInfo.prjCoordSys = PrjCoordSysConversionTool.decode(srs);
            }
        }
        // EPSG:4326 is the fallback when there is no feature type list or decode returned null.
        if (datasourceInfo.prjCoordSys == null) {
            datasourceInfo.prjCoordSys = PrjCoordSysConversionTool.decode("EPSG:4326");
        }
        return datasourceInfo;
    }

    /**
     * 把GetFeature过来的FeatureCollection转化为iServer内部支持的Feature
     * Collection对象,以便后继操作
     * 
     * @param fc
     * @param idMapping
     * @param propertyNameToFieldName
     * @param returnFields
     * @return
     */
    public static List<Feature> convert(FeatureCollection fc, FeatureIDMapping idMapping,
            Map<String, String> propertyNameToFieldName, String[] returnFields) {
        // Column order is settled before any member is read. With returnFields, the columns are
        // the upper-cased non-null requested names in request order. Without them, the columns are
        // every mapped field name in map iteration order.
        List<Feature> ret = new ArrayList<Feature>();
        List<String> propertyNames = new ArrayList<String>();
        Iterator<Map.Entry<String, String>> fieldNameIter = propertyNameToFieldName.entrySet().iterator();
        List<String> fieldNames = new ArrayList<String>();
        if (null != returnFields) {
            for (int i = 0; i < returnFields.length; i++) {
                if (null != returnFields[i]) {
                    fieldNames.add(returnFields[i].toUpperCase(Locale.ENGLISH));
                }
            }
        }

        while (fieldNameIter.hasNext()) {
            Map.Entry<String, String> entry = fieldNameIter.next();
            String name = entry.getKey();
            String field = entry.getValue();
            // Without returnFields every mapped field becomes a column, upper-cased.
            if (null == returnFields) {
                fieldNames.add(field.toUpperCase(Locale.ENGLISH));
                propertyNames.add(name);
            } else if (fieldNames.contains(field)) {
                propertyNames.add(name);
            }
        }
        String[] fields = new String[fieldNames.size()];
        fieldNames.toArray(fields);

        // Each member becomes one Feature with its own copy of the column names and a value array
        // of the same length; columns with no matching property stay null.
        for (int i = 0; i < fc.size(); i++) {
            FeatureMember featuremember = fc.get(i);
            List<Property> properties = featuremember.propertyList;
            Feature feature = new Feature();
            feature.fieldNames = Arrays.copyOf(fields, fields.length);
            feature.fieldValues = new String[fields.length];
            for (int j = 0; j < properties.size(); j++) {
                Property property = properties.get(j);
                // Untyped properties and properties outside the GML namespace are attribute
                // values, placed at the index of their mapped, upper-cased field name. A property
                // in the GML namespace is taken as the feature's geometry.
                if (property.type == null || "http://www.opengis.net/gml".equals(property.type.getNamespaceURI()) == false) {
                    String name = property.name.getLocalPart();
                    if (fieldNames.contains(name.toUpperCase())) {
                        String field = propertyNameToFieldName.get(name);
                        if (field != null) {
                            int fieldIndex = fieldNames.indexOf(field.toUpperCase(Locale.ENGLISH));
                            if (fieldIndex != -1) {
                                feature.fieldValues[fieldIndex] = (String) property.value;
                            }
                        }
                    }
                } else {
                    feature.geometry = (GeometryWithPrjCoordSys) property.value;
                    // The geometry id is resolved from the member's feature ID, keyed by the
                    // prefixed type name from getTypeName. This is the same form that
                    // convert(FeatureType, ...) stores as the dataset name.
                    String shortFTName = getTypeName(fc.get(i).type.name);
                    feature.geometry.id = idMapping.feautureID2Int(shortFTName, featuremember.id);
                }

            }
            ret.add(feature);
        }

        return ret;
    }

    /**
     * 
     * 功能说明：把WFS的属性类型对象转为iServer内部的字段类型
     * 
     * @param type
     * @return
     */
    public static FieldType convert(PropertyType type) {
        // Only XML Schema types are accepted; any other namespace throws IllegalArgumentException.
        // All integer-like XSD types, including long, unbounded integers and decimal, map to
        // INT32, and all date, time and duration types map to DATETIME. Unlisted XSD types fall
        // back to TEXT.
        FieldType fieldType = FieldType.TEXT;
        if (!"http://www.w3.org/2001/XMLSchema".equals(type.getNamespaceURI())) {
            throw new IllegalArgumentException();
        }
        switch (type.getEnum()) {
        case XSD_BASE64_BINARY:
        case XSD_HEX_BINARY:
            fieldType = FieldType.LONGBINARY;
            break;
        case XSD_BYTE:
        case XSD_UNSIGNED_BYTE:
            fieldType = FieldType.BYTE;
            break;
        case XSD_INT:
        case XSD_UNSIGNED_INT:
        case XSD_INTEGER:
        case XSD_LONG:
        case XSD_UNSIGNED_LONG:
        case XSD_POSITIVE_INTEGER:
        case XSD_NEGATIVE_INTEGER:
        case XSD_NON_NEGATIVE_INTEGER:
        case XSD_NON_POSITIVE_INTEGER:
        case XSD_DECIMAL:
            fieldType = FieldType.INT32;
            break;
        case XSD_SHORT:
        case XSD_UNSIGNED_SHORT:
            fieldType = FieldType.INT16;
            break;
        case XSD_DATE:
        case XSD_DATE_TIME:
        case XSD_DAY:
        case XSD_DURATION:
        case XSD_MONTH:
        case XSD_MONTH_DAY:
        case XSD_TIME:
        case XSD_YEAR:
        case XSD_YEAR_MONTH:
            fieldType = FieldType.DATETIME;
            break;
        case XSD_DOUBLE:
            fieldType = FieldType.DOUBLE;
            break;
        case XSD_FLOAT:
            fieldType = FieldType.SINGLE;
            break;
        case XSD_BOOLEAN:
            fieldType = FieldType.BOOLEAN;
            break;
        default:
            fieldType = FieldType.TEXT;
            break;
        }
        return fieldType;
    }

}
