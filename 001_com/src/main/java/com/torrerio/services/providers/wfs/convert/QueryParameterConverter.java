/*
 * Builds WFS 1.0.0 GetFeature query parameters from buffer, spatial, ID and extent queries on a
 * dataset. Each public convert overload starts from a new WFSQueryParameter, sets the type name
 * and builds the comma-separated property list through buildPropertyNames. It then adds one
 * condition: a DWithin buffer filter, a spatial filter, a feature-ID list, or a bbox. Any
 * attribute filter text is parsed by AttributeFilterExpressionBuilder and joined to the spatial
 * condition with And. The three constructor maps are shared lookups: featureTypes supplies each
 * type's properties and SRS, fieldNameMap resolves field names, and featureIDMapping turns integer
 * IDs into WFS feature IDs.
 */
package com.torrerio.services.providers.wfs.convert;

import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.ogc.filter.And;
import com.torrerio.services.ogc.filter.DWithin;
import com.torrerio.services.ogc.filter.Distance;
import com.torrerio.services.ogc.filter.Filter;
import com.torrerio.services.ogc.filter.GeometryExpression;
import com.torrerio.services.ogc.filter.PropertyName;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.commontypes.PropertyType;
import com.torrerio.services.protocols.wfs.WFSQueryParameter;
import com.torrerio.services.providers.resource.WFSDataProviderResource;
import com.torrerio.services.util.ResourceManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * 
 * 类作用:用于把数据查询用到的对象转换成WFS 1.0.0查询参数对象
 * 
 */
public class QueryParameterConverter {
    /**
     * Shared message source for the IllegalArgumentException texts raised when return fields are
     * checked.
     */
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.components.spi.ogc.wfs.WFSDataProvider");
    /**
     * Keyed by dataset name; every lookup here dereferences the result directly, so each queried
     * dataset name must be present.
     */
    private Map<String, FeatureType> featureTypes;
    private FeatureIDMapping featureIDMapping;
    /**
     * Looked up with field names upper-cased under Locale.ENGLISH, so only upper-case keys can
     * match return fields; the same map is handed to every AttributeFilterExpressionBuilder.
     */
    private Map<String, Property> fieldNameMap;

    public QueryParameterConverter(Map<String, FeatureType> featureTypes, FeatureIDMapping featureIDMapping,
            Map<String, Property> fieldNameMap) {
        super();
        this.featureTypes = featureTypes;
        this.featureIDMapping = featureIDMapping;
        this.fieldNameMap = fieldNameMap;
    }

    /**
     * 根据在图层上加图功能获取WFS1.0.0的GetFeature请求参数。
     * 
     * @param dataset
     * @param geometry
     * @param bufferDistance
     * @param returnFields
     * @param maxFeatures
     * @return
     * @throws InvalidExpressionException
     */
    public WFSQueryParameter convert(DatasetInfo dataset, Geometry geometry, double bufferDistance, String attributeFilter,
            String[] returnFields, int maxFeatures) throws InvalidExpressionException {
        // Buffer query: selects features whose first GML-typed property lies within bufferDistance
        // of the geometry, which is expressed in the dataset's SRS.
        WFSQueryParameter parameters = new WFSQueryParameter();

        parameters.typeName = dataset.name;
        String geoFieldName = findGeometryFieldName(dataset.name);

        // geoFieldName is null when the feature type has no GML-typed property, and PropertyName
        // is built with it anyway.
        PropertyName propertyName = new PropertyName(geoFieldName);
        parameters.propertyName = buildPropertyNames(parameters.typeName, returnFields);

        String srs = getDatasetSrs(dataset);
        GeometryExpression geometryExpression = new GeometryExpression(srs, geometry);

        Distance distance = null;
        String gmlUnit = null;
        // The distance unit comes from the dataset's projection. With no projection or no unit, or
        // with a unit encodeUnit2EPSGCode does not map, the unit text is the literal string
        // "null". Example: METER gives "EPSG:9001".
        if (null != dataset.prjCoordSys && null != dataset.prjCoordSys.distanceUnit) {
            gmlUnit = encodeUnit2EPSGCode(dataset.prjCoordSys.distanceUnit);
        } else {
            gmlUnit = "null";
        }
        distance = new Distance(bufferDistance, gmlUnit);
        Filter filter = new DWithin(propertyName, geometryExpression, distance);
        // Blank or whitespace-only filters are ignored. Otherwise the trimmed text is parsed, and
        // a parse that yields null leaves the DWithin filter on its own.
        if (attributeFilter != null && attributeFilter.trim().length() != 0) {
            Filter filterExpression = new AttributeFilterExpressionBuilder(fieldNameMap)
                    .createPropertyExpression(attributeFilter.trim());
            if (filterExpression != null) {
                filter = new And(filter, filterExpression);
            }
        }
        // This path always adds exactly one filter, so the DWithin condition is always sent.
        parameters.filters.add(filter);
        parameters.maxFeatures = maxFeatures;
        return parameters;
    }

    /**
     * The SRS advertised for the dataset's feature type becomes the srsName of every
     * GeometryExpression built here.
     */
    private String getDatasetSrs(DatasetInfo dataset) {
        return featureTypes.get(dataset.name).srs;
    }

    /**
     * 根据图层的各个字段名，返回查询WFS时的属性字段名，用于设定WFS参数：propertyName。
     * 
     * @param typeName
     * @param returnFields
     * @return
     */
    private String buildPropertyNames(String typeName, String[] returnFields) {
        // The result always starts with the local name of the feature type's first property,
        // followed by each requested field's property local name, joined with commas. Example:
        // first property ID and returnFields {"name","area"} mapping to NAME and AREA give
        // "ID,NAME,AREA". A null returnFields gives the empty string.
        StringBuffer buffer = new StringBuffer();
        List<Property> properties = featureTypes.get(typeName).propertyList;
        if (returnFields != null) {
            buffer.append(properties.get(0).name.getLocalPart());
            for (int i = 0; i < returnFields.length; i++) {
                // A null entry fails with a message carrying its index before any request is
                // built.
                if (returnFields[i] == null) {
                    throw new IllegalArgumentException(resourceManager.getMessage(
                            WFSDataProviderResource.QUERYPARAMETERCONVERTER_CHECKFIELDNAME_NULL,
                            new Object[] { String.valueOf(i) }));
                }
                // Upper-casing with Locale.ENGLISH keeps the lookup independent of the default
                // locale; under a Turkish locale, for example, 'i' would not become 'I'.
                String name = returnFields[i].toUpperCase(Locale.ENGLISH);
                // An unknown field fails with both its index and its original spelling.
                if (!fieldNameMap.containsKey(name)) {
                    throw new IllegalArgumentException(resourceManager.getMessage(
                            WFSDataProviderResource.QUERYPARAMETERCONVERTER_CHECKFIELDNAME_NOTEXIST,
                            new Object[] { String.valueOf(i), returnFields[i] }));
                }
                buffer.append(',').append(fieldNameMap.get(name).name.getLocalPart());
            }
        }
        return buffer.toString();
    }

    /**
     * 按空间查询时，构造WFS的参数。
     * 
     * @param dataset
     * @param geometry
     * @param spatialQueryMode
     * @param returnFields
     * @param maxFeatures
     * @return
     * @throws InvalidExpressionException
     */
    public WFSQueryParameter convert(DatasetInfo dataset, Geometry geometry, SpatialQueryMode spatialQueryMode,
            String attributeFilter, String[] returnFields, int maxFeatures) throws InvalidExpressionException {
        // Spatial query. A null geometry passes a null expression to SpatialExpressionBuilder. The
        // combined filter is added only when at least one part is non-null, so the request can
        // carry no filter at all.
        WFSQueryParameter parameters = new WFSQueryParameter();
        parameters.typeName = dataset.name;
        parameters.propertyName = buildPropertyNames(parameters.typeName, returnFields);
        String srs = getDatasetSrs(dataset);
        Filter filterExpression = SpatialExpressionBuilder
                .newSpatialExpression(geometry == null ? null : new GeometryExpression(srs, geometry),
                        spatialQueryMode, findGeometryFieldName(dataset.name));
        Filter attributeExpression = null;
        // Unlike the buffer and extent overloads, this one neither trims the text nor skips it
        // when blank; the parser receives it exactly as given.
        if (attributeFilter != null) {
            attributeExpression = new AttributeFilterExpressionBuilder(fieldNameMap)
                    .createPropertyExpression(attributeFilter);
        }
        Filter resultFilter = filterExpression;
        if (attributeExpression != null) {
            // If both parts exist the result is And(spatial, attribute); if only one exists, that
            // one is used alone.
            resultFilter = (resultFilter != null) ? new And(resultFilter, attributeExpression) : attributeExpression;
        }
        if (null != resultFilter) {
            parameters.filters.add(resultFilter);
        }
        parameters.maxFeatures = maxFeatures;
        return parameters;
    }

    /**
     * 返回WFS中Feature里的Geometry字段名。
     * 
     * @param typeName
     *            FeatureType的全名。
     * @return
     */
    private String findGeometryFieldName(String typeName) {
        // Linear scan that stops at the first property with a GML type and returns its local name;
        // it returns null if no property is GML-typed.
        String geoFieldName = null;
        FeatureType fType = featureTypes.get(typeName);
        int i = 0;
        while (i < fType.propertyList.size() && geoFieldName == null) {
            Property property = fType.propertyList.get(i++);
            PropertyType type = property.type;
            QName name = property.name;

            if (type.isGMLType()) {
                geoFieldName = name.getLocalPart();
            }
        }
        return geoFieldName;
    }

    /**
     * 按ID查询时，建立WFS的参数（featureIDs）。
     * 
     * @param dataset
     * @param ids
     * @param returnFields
     * @param maxFeatures
     * @return
     */
    public WFSQueryParameter convert(DatasetInfo dataset, int[] ids, String[] returnFields, int maxFeatures) {
        // ID query: the integer ids are mapped to WFS feature IDs and comma-joined into
        // featureIDs, with no filter added. Example: mapped IDs f1 and f2 give "f1,f2". The first
        // mapped ID is read without a length check.
        WFSQueryParameter parameters = new WFSQueryParameter();
        parameters.typeName = dataset.name;
        parameters.propertyName = buildPropertyNames(dataset.name, returnFields);

        StringBuffer buffer = new StringBuffer();
        String[] fids = featureIDMapping.ints2WFSFeatureIDs(dataset.name, ids);
        buffer.append(String.valueOf(fids[0]));
        for (int i = 1; i < fids.length; i++) {
            buffer.append(',').append(fids[i]);
        }
        parameters.featureIDs = buffer.toString();
        parameters.maxFeatures = maxFeatures;
        return parameters;
    }

    /**
     * 按范围查询时，构造WFS的参数。
     * 
     * @param dataset
     * @param rect
     * @param attributeFilter
     * @param returnFields
     * @param maxFeatures
     * @return
     */
    public WFSQueryParameter convert(DatasetInfo dataset, Rectangle2D rect, String attributeFilter, String[] returnFields,
            int maxFeatures) {
        // Extent query. By default the rectangle goes into bbox. When a parsed attribute filter
        // exists and rect is valid, the extent moves into the filter instead.
        WFSQueryParameter parameter = new WFSQueryParameter();
        parameter.typeName = dataset.name;
        parameter.propertyName = buildPropertyNames(parameter.typeName, returnFields);
        parameter.bbox = rect;
        if (attributeFilter != null && attributeFilter.trim().length() != 0) {
            try {
                Filter filterExpression = new AttributeFilterExpressionBuilder(fieldNameMap)
                        .createPropertyExpression(attributeFilter.trim());
                if (filterExpression != null) {
                    // A WFS 1.0.0 request sends BBOX or FILTER, not both, so the extent joins the filter.
                    if (rect != null && rect.isValid()) {
                        // The extent becomes an INTERSECT condition on the geometry property,
                        // expressed in the dataset SRS. It is placed ahead of the attribute filter
                        // in the And, and bbox is cleared.
                        Filter extentFilter = SpatialExpressionBuilder.newSpatialExpression(
                                new GeometryExpression(getDatasetSrs(dataset), Geometry.fromRect2D(rect)),
                                SpatialQueryMode.INTERSECT, findGeometryFieldName(dataset.name));
                        filterExpression = new And(extentFilter, filterExpression);
                        parameter.bbox = null;
                    }
                    parameter.filters.add(filterExpression);
                }
            } catch (InvalidExpressionException e) {
                // Parse failures are rethrown as IllegalArgumentException, because this overload
                // declares no checked exception.
                throw new IllegalArgumentException(e);
            }
        }
        parameter.maxFeatures = maxFeatures;
        return parameter;
    }

    /**
     * Maps a distance unit to an "EPSG:" code string. Units outside the six listed return the text
     * "null", not a Java null, which matches the fallback used by the buffer query.
     */
    public String encodeUnit2EPSGCode(Unit unit) {
        StringBuilder sb = new StringBuilder("EPSG:");
        switch (unit) {
        case KILOMETER:
            sb.append(9036);
            break;
        case METER:
            sb.append(9001);
            break;
        case YARD:
            sb.append(9096);
            break;
        case FOOT:
            sb.append(9002);
            break;
        case DEGREE:
            sb.append(9102);
            break;
        case RADIAN:
            sb.append(9101);
            break;
        default:
            return "null";
        }
        return sb.toString();
    }
}
