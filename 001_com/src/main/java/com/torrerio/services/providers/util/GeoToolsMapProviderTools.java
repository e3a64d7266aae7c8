/*
 * Post-processes query results for map providers. handleQueryResult trims an oversized result to
 * the expectResultCount features nearest a given geometry and strips geometries when only
 * attributes were requested. getNearestResult does the trimming: it measures JTS distances, sorts
 * them ascending and regroups the kept features into their original recordsets. fillRecordset
 * copies a list of FieldInfo into a recordset's parallel name, caption and type arrays.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeoToolsMapProviderTools {
    /**
     * 获得当期范围内对应的最近要素
     */
    public static QueryResult handleQueryResult(QueryResult tmpResultSet, Geometry point,
            int expectResultCount, QueryOption queryOption) {
        QueryResult resultSet = null;
        // If the result already fits, or no count is set (below 1, as QueryParameterSet's -1), it is
        // returned as is and no distance sort is done.
        if (expectResultCount < 1 || tmpResultSet.currentCount <= expectResultCount) {
            resultSet = tmpResultSet;
        } else {
            resultSet = getNearestResult(point, expectResultCount, tmpResultSet);
        }
        // For attribute-only queries every geometry is cleared in place, which requires all
        // recordsets and feature arrays to be non-null here.
        if (QueryOption.ATTRIBUTE.equals(queryOption)) {
            for (int i = 0; i < resultSet.recordsets.length; i++) {
                for (int j = 0; j < resultSet.recordsets[i].features.length; j++) {
                    resultSet.recordsets[i].features[j].geometry = null;
                }
            }
        }
        return resultSet;
    }

    private static QueryResult getNearestResult(Geometry point, int expectResultCount,
            QueryResult tmpResultSet) {
        org.locationtech.jts.geom.Geometry gpoint = GeoPackageGeometryConversion.getJtsGeometry(point);
        List<FeatureSortItem> list = new ArrayList<GeoToolsMapProviderTools.FeatureSortItem>();
        for (int i = 0; i < tmpResultSet.recordsets.length; i++) {
            Recordset recordset = tmpResultSet.recordsets[i];
            // Null recordsets or feature arrays are skipped, so they neither add candidates nor
            // take part in the result.
            if (recordset != null && recordset.features != null) {

                for (int j = 0; j < recordset.features.length; j++) {
                    Feature feature = recordset.features[j];
                    double distance = gpoint
                            .distance(GeoPackageGeometryConversion.getJtsGeometry(feature.geometry));
                    FeatureSortItem item = new FeatureSortItem();
                    item.distance = distance;
                    item.feature = feature;
                    item.recordsetIndex = i;
                    list.add(item);
                }
            }
        }
        // Collections.sort is stable, so features at equal distance keep recordset order and then
        // feature order.
        Collections.sort(list, new FeatureDistanceComparable());

        // This requires at least expectResultCount features across the recordsets. E.g. with a
        // limit of 2 and distances 5 and 1 in recordset 0 and 3 in recordset 1, the kept features
        // are 1 and 3.
        list = list.subList(0, expectResultCount);
        Map<Integer, List<Feature>> recordsetMap = new HashMap<Integer, List<Feature>>();
        for (FeatureSortItem item : list) {
            Integer recordsetIndex = Integer.valueOf(item.recordsetIndex);
            if (!recordsetMap.containsKey(recordsetIndex)) {
                recordsetMap.put(recordsetIndex, new ArrayList<Feature>());
            }
            recordsetMap.get(recordsetIndex).add(item.feature);
        }
        List<Recordset> result = new ArrayList<Recordset>(recordsetMap.size());
        for (Map.Entry<Integer, List<Feature>> entry : recordsetMap.entrySet()) {
            // The original recordset objects are reused and their feature arrays are overwritten,
            // so the input result is changed. Recordsets left with no features are dropped, and
            // the output order follows HashMap iteration.
            Recordset recordset = tmpResultSet.recordsets[entry.getKey()];
            recordset.features = entry.getValue().toArray(new Feature[entry.getValue().size()]);
            result.add(recordset);
        }

        QueryResult queryResult = new QueryResult();
        queryResult.recordsets = result.toArray(new Recordset[result.size()]);
        // Both counts are set to the limit, not to the size of the original result.
        queryResult.totalCount = expectResultCount;
        queryResult.currentCount = expectResultCount;
        return queryResult;
    }

    private static class FeatureSortItem {
        public Feature feature;
        public double distance;
        public int recordsetIndex;
    }

    private static class FeatureDistanceComparable implements Serializable, Comparator<FeatureSortItem> {

        private static final long serialVersionUID = 1L;

        @Override
        public int compare(FeatureSortItem o1, FeatureSortItem o2) {
            // Double.compareTo places NaN distances last and -0.0 before 0.0.
            return Double.valueOf(o1.distance).compareTo(Double.valueOf(o2.distance));
        }
    }
    
    /**
     * Replaces the three field arrays with new index-aligned arrays; an empty list gives empty
     * arrays.
     */
    public static void fillRecordset(Recordset recordset,List<FieldInfo> fieldInfos){
        String[] fieldNames=new String[fieldInfos.size()];
        String[] fieldCaptions=new String[fieldInfos.size()];
        FieldType[] fieldTypes=new FieldType[fieldInfos.size()];
        for (int i = 0; i < fieldInfos.size(); i++) {
            FieldInfo fieldInfo=fieldInfos.get(i);
            fieldNames[i]=fieldInfo.name;
            fieldCaptions[i]=fieldInfo.caption;
            fieldTypes[i]=fieldInfo.type;
        }
        recordset.fieldCaptions=fieldCaptions;
        recordset.fields=fieldNames;
        recordset.fieldTypes=fieldTypes;
    }
}
