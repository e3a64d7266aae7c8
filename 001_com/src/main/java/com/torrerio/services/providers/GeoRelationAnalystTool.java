/*
 * Answers spatial-relation queries between a source and a reference vector dataset and returns one
 * result per source object, each holding either full features or bare IDs. The caller supplies the
 * relations as a flat ID array of groups: a source ID, a count n, then n related IDs.
 * queryResultsByIDs checks the array's shape, then sends it to queryResultsByParameter (null
 * array), builds a single empty result (a one-group, zero-count array), or hands longer arrays to
 * queryResultsByIDPairs. That method pages over the groups and uses queryRecordset and
 * filterGeoRelationResults to look up source and reference records, disposing of the recordsets it
 * opened when it finishes.
 */
package com.torrerio.services.providers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.data.DatasetVector;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.Geometry;
import com.torrerio.data.Recordset;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.GeoRelationParameter;
import com.torrerio.services.components.commontypes.GeoRelationResult;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

class GeoRelationAnalystTool {
    /**
     * Resolves dataset names in the query parameters to DatasetVector objects for every recordset
     * query here.
     */
    private SpatialAnalystWorkspaceManager workspaceManager;
    /**
     * Supplies the localized error messages used in the IllegalArgumentExceptions thrown below.
     */
    private static ResourceManager resourceManager = new ResourceManager(
        "com.torrerio.services.providers.SpatialAnalystProvider");
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    /**
     * Logs under the provider class's name, so these debug lines appear with that provider's
     * output.
     */
    private static LocLogger logger = locLoggerFactory.getLocLogger(UGCSpatialAnalystProvider.class);

    public GeoRelationAnalystTool(SpatialAnalystWorkspaceManager workspaceManager) {
        this.workspaceManager = workspaceManager;
    }

    /**
     * Dispatches on the length of the flat group array: null queries by parameter alone, 0 gives
     * an empty array, 1 is rejected, 2 must be a single group with a zero count, and 3 or more is
     * parsed as groups.
     */
    GeoRelationResult[] queryResultsByIDs(int[] IDs, GeoRelationParameter parameter) {
        if (null == IDs) {
            return queryResultsByParameter(parameter);
        }
        boolean returnFeature = parameter.returnFeature;
        GeoRelationResult[] results = null;
        int IDssLen = IDs.length;
        if (IDssLen == 0) {
            return new GeoRelationResult[0];
        }
        if (IDssLen == 1) {
            throw new IllegalArgumentException(resourceManager
                    .getMessage("UGCSpatialAnalystProvider.getSimpleGeoRelationResults.IDs.length.one"));
        }
        // Two entries can only be a complete group if the count is 0, as in [5, 0]; something like
        // [5, 3] would promise three related IDs that are not there.
        if (IDssLen == 2) {
            if (IDs[1] != 0) {
                throw new IllegalArgumentException(resourceManager
                        .getMessage("UGCSpatialAnalystProvider.getSimpleGeoRelationResults.noEnoughIDs"));
            } else {
                if (returnFeature) {
                    // The source is queried with geometry here whatever the parameter's geometry
                    // setting, and the recordset is disposed right after the one lookup.
                    Recordset sourceRecordset = queryRecordset(parameter.sourceFilter, true);
                    InnerGeoRelationResult<?> sourceResult = filterGeoRelationResult(IDs[0], sourceRecordset, true,
                            parameter.sourceFilter.fields);
                    sourceRecordset.dispose();
                    // A source ID that the source filter drops gives an empty array rather than a
                    // result with no source.
                    if (sourceResult == null) {
                        return new GeoRelationResult[0];
                    }
                    results = new GeoRelationResult[1];
                    results[0] = new GeoRelationResult();
                    results[0].source = sourceResult.result[0];
                    results[0].count = 0;
                    results[0].result = new Feature[0];
                } else {
                    results = new GeoRelationResult[1];
                    results[0] = new GeoRelationResult();
                    results[0].source = IDs[0];
                    results[0].count = 0;
                    results[0].result = new Integer[0];
                }
                return results;
            }
        }
        results = queryResultsByIDPairs(IDs, parameter);
        return results;
    }

    /**
     * 根据参数直接进行查询，不依靠待查询GeoID来查询
     */
    GeoRelationResult[] queryResultsByParameter(GeoRelationParameter parameter) {
        // 如果源记录数为0或者只返回有空间关系的结果，则直接返回Empty数组
        if (workspaceManager.getDatasetVector(parameter.sourceFilter.name).getRecordCount() <= 0
                || parameter.returnGeoRelatedOnly) {
            return new GeoRelationResult[0];
        }
        boolean returnFeature = parameter.returnFeature;
        // The geometry flag follows returnFeature, so ID-only answers skip fetching shapes.
        Recordset sourceRecorset = queryRecordset(parameter.sourceFilter, returnFeature);
        if (sourceRecorset == null) {
            throw new IllegalArgumentException(resourceManager
                    .getMessage("UGCSpatialAnalystProvider.getGeoRelationResultsByIDs.sourceDataset.queryFail"));
        }
        // The end index passed is startRecord + expectCount, for example 10 + 5 = 15, so the page
        // window is handled by QueryHelper.
        List features = QueryHelper.getFeatures(sourceRecorset, parameter.startRecord, parameter.startRecord
                + parameter.expectCount, parameter.sourceFilter.fields, returnFeature, returnFeature);
        GeoRelationResult result = null;
        int count = features.size();
        List resultList = new ArrayList();
        if (returnFeature) {
            for (int i = 0; i < count; i++) {
                result = new GeoRelationResult();
                result.source = features.get(i);
                result.count = 0;
                result.result = new Feature[0];
                resultList.add(result);
            }
        } else {
            for (int i = 0; i < count; i++) {
                result = new GeoRelationResult();
                // In ID mode only each feature's ID is kept as the source.
                result.source = ((Feature)features.get(i)).getID();
                result.count = 0;
                result.result = new Integer[0];
                resultList.add(result);
            }
        }
        return (GeoRelationResult[])resultList.toArray(new GeoRelationResult[resultList.size()]);
    }

    /**
     * Walks the group array, resolves each source and its related IDs through the filters, and
     * keeps only the results that fall inside the page window.
     */
    GeoRelationResult[] queryResultsByIDPairs(int[] IDs, GeoRelationParameter parameter) {
        List results = new ArrayList();
        GeoRelationResult result;
        boolean returnFeature = parameter.returnFeature;
        int idsLength = IDs.length;
        Recordset recordsetLayer1 = null;
        Recordset recordsetLayer2 = null;
        // A recordset is needed only when features must be returned or the filter needs a query;
        // otherwise the raw IDs are passed through unchecked.
        boolean isQueryLayer1 = returnFeature || UGCProviderTool.needToQuery(parameter.sourceFilter);
        boolean isQueryLayer2 = returnFeature || UGCProviderTool.needToQuery(parameter.referenceFilter);
        // 需要返回要素或需要查询时才查询记录集
        if (isQueryLayer1) {
            recordsetLayer1 = queryRecordset(parameter.sourceFilter, returnFeature);
        }
        if (isQueryLayer2) {
            recordsetLayer2 = queryRecordset(parameter.referenceFilter, returnFeature);
        }
        try {
            InnerGeoRelationResult innerGeoRelationResult;
            int iRecord = 0;// 用于跟startRecord比较进行分页
            int startRecord = parameter.startRecord;
            // The window is inclusive: startRecord 2 and expectCount 3 keep results numbered 2, 3
            // and 4.
            int endRecord = parameter.startRecord + parameter.expectCount - 1;
            for (int i = 0; i < idsLength - 1; i++) {
                int sourceID = IDs[i];
                List geoRelatedList = new ArrayList();
                int geoRelatedCount = IDs[i + 1];
                // i now points at the count, so the related IDs sit at i+1 through i+count.
                i++;// 跳过1能够进入geoRelatedCount的位置
                // The last related ID is at index i+count, so it must be below the length. For [5,
                // 2, 10], i is 1 and 1+2 = 3 is not below 3, so the group is rejected.
                if (i + geoRelatedCount >= idsLength) {
                    throw new IllegalArgumentException(resourceManager.getMessage(
                            "UGCSpatialAnalystProvider.getGeoRelationResultsByIDs.GeoIDn.noEnoughIDs", new Object[] {
                                    sourceID, geoRelatedCount }));
                }
                Object source = null;
                // This advances i past the related IDs, so the outer loop's i++ lands on the next
                // group's source ID.
                for (int j = 0; j < geoRelatedCount; j++) {
                    i++;
                    geoRelatedList.add(IDs[i]);
                }
                // 得到源对象
                if (isQueryLayer1) {
                    if (recordsetLayer1 == null) {
                        throw new IllegalArgumentException(
                                resourceManager
                                        .getMessage("UGCSpatialAnalystProvider.getGeoRelationResultsByIDs.sourceDataset.queryFail"));
                    } else {
                        // 从源记录集中过滤出源对象
                        innerGeoRelationResult = filterGeoRelationResult(sourceID, recordsetLayer1, returnFeature,
                                parameter.sourceFilter.fields);
                        // A source dropped by the source filter is skipped before iRecord is
                        // incremented, so it does not use up a paging slot.
                        if (innerGeoRelationResult == null) {
                            logger.debug("sourceObject " + sourceID + " was filtered.");
                            continue;
                        }
                        source = innerGeoRelationResult.result[0];
                    }
                } else {
                    source = sourceID;
                }
                // List转换成Integer[]
                Integer[] resultQueryMulti = null;
                resultQueryMulti = (Integer[])geoRelatedList.toArray(new Integer[geoRelatedList.size()]);
                // 当GeoRelatedCount=0时，resultQueryMulti的长度也为0
                if (resultQueryMulti.length < 1 && parameter.returnGeoRelatedOnly) {
                    continue;
                }
                // 得到目标对象
                if (isQueryLayer2) {
                    if (recordsetLayer2 == null) {
                        throw new IllegalArgumentException(
                                resourceManager
                                        .getMessage("UGCSpatialAnalystProvider.getGeoRelationResultsByIDs.operateDataset.queryFail"));
                    } else {
                        result = new GeoRelationResult();
                        // The reference filter may discard some or all of the related IDs, so the
                        // result can be shorter than the group's count.
                        innerGeoRelationResult = filterGeoRelationResults(resultQueryMulti, recordsetLayer2,
                                returnFeature, parameter.referenceFilter.fields);
                        if (innerGeoRelationResult != null) {
                            result.result = innerGeoRelationResult.result;
                        } else {
                            // When every related ID is filtered out, an empty Feature array is
                            // stored, even in ID mode.
                            result.result = new Feature[0];
                        }
                    }
                } else {
                    result = new GeoRelationResult();
                    result.result = resultQueryMulti;
                }
                // This is checked again after filtering, because the reference filter can empty a
                // group that had related IDs.
                if (result.result.length < 1 && parameter.returnGeoRelatedOnly) {
                    continue;
                }
                // iRecord counts only results that survived filtering, so pages refer to visible
                // results and not to raw groups.
                if (iRecord >= startRecord && iRecord <= endRecord) {
                    result.source = source;
                    result.count = result.result.length;
                    results.add(result);
                }
                iRecord++;
                // Stops parsing once the window is full, so groups after the page are never
                // checked or looked up.
                if (iRecord > endRecord) {
                    break;
                }
            }
        } finally {
            // The finally block disposes both recordsets even when a malformed group throws
            // partway through.
            if (recordsetLayer1 != null) {
                recordsetLayer1.dispose();
                recordsetLayer1 = null;
            }
            if (recordsetLayer2 != null) {
                recordsetLayer2.dispose();
                recordsetLayer2 = null;
            }
        }
        return (GeoRelationResult[])results.toArray(new GeoRelationResult[results.size()]);
    }

    /**
     * Wraps one ID in an array so single-source lookups share the multi-ID scan.
     */
    private InnerGeoRelationResult<?> filterGeoRelationResult(int IDs, Recordset recordset, boolean returnFeature,
            String[] fields) {
        return filterGeoRelationResults(new Integer[] { IDs }, recordset, returnFeature, fields);
    }

    /**
     * For each requested ID, rescans the recordset from the start, so output follows the order of
     * IDs and a repeated ID yields repeated entries. Returns null when nothing matched.
     */
    private InnerGeoRelationResult<?> filterGeoRelationResults(Integer[] IDs, Recordset recordset, boolean returnFeature,
                                                            String[] fields) {
        List features = new ArrayList();
        List IDList = new ArrayList();
        String[] fieldsTmp = fields;
        // Upper-cased names are listed in field-info order, so a name's position doubles as the
        // index for getFieldValue.
        List fieldsList = getUpperCaseFieldNames(recordset);
        if (fieldsTmp == null) {
            // With no field list, every field is returned under its upper-cased name.
            fieldsTmp = (String[])fieldsList.toArray(new String[fieldsList.size()]);
        }
        for (int i = 0; i < IDs.length; i++) {
            recordset.moveFirst();
            while (!recordset.isEOF()) {
                int id = recordset.getID();
                if (id == IDs[i].intValue()) {
                    if (returnFeature) {
                        Feature feature = new Feature();
                        List fieldNames = new ArrayList();
                        List fieldValues = new ArrayList();
                        for (int j = 0; j < fieldsTmp.length; j++) {
                            // Matching is case-insensitive: a requested "name" finds a field
                            // stored as "NAME", but the caller's spelling is kept in the feature.
                            // Unknown names are skipped.
                            int idx = fieldsList.indexOf(fieldsTmp[j].toUpperCase());
                            if (idx != -1) {
                                Object fieldValue = recordset.getFieldValue(idx);
                                String value = "";
                                // Null field values become empty strings, so fieldValues always
                                // lines up with fieldNames.
                                if (fieldValue != null) {
                                    value = fieldValue.toString();
                                }
                                fieldNames.add(fieldsTmp[j]);
                                fieldValues.add(value);
                            }
                            feature.fieldNames = (String[])fieldNames.toArray(new String[fieldNames.size()]);
                            feature.fieldValues = (String[])fieldValues.toArray(new String[fieldValues.size()]);
                        }
                        Geometry geo = recordset.getGeometry();
                        // The converted geometry is kept and the platform geometry is disposed at
                        // once. The ID is set on the feature only when there is no geometry.
                        if (geo != null) {
                            feature.geometry = CommontypesConversion.getGeometry(geo);
                            geo.dispose();
                            geo = null;
                        } else {
                            feature.setID(id);
                        }
                        features.add(feature);
                    } else {
                        IDList.add(Integer.valueOf(id));
                    }
                }
                recordset.moveNext();
            }
        }
        // This clears only the local reference; the caller still owns the recordset and disposes
        // of it.
        recordset = null;
        InnerGeoRelationResult innerResult = null;
        // Only one of the two lists is filled, depending on returnFeature, so the branch order
        // matters only for which array type comes back.
        if (features.size() > 0) {
            innerResult = new InnerGeoRelationResult();
            innerResult.result = features.toArray(new Feature[features.size()]);
        } else if (IDList.size() > 0) {
            innerResult = new InnerGeoRelationResult();
            innerResult.result = IDList.toArray(new Integer[IDList.size()]);
        } else {
            logger.debug("funciton filterGeoRelationResults return null.");
            return null;
        }
        return innerResult;
    }

    /**
     * Carries either a Feature array or an Integer array back to the callers, which read result[0]
     * for a single source or store the whole array.
     */
    private static class InnerGeoRelationResult<T> {
        public T[] result;

    }

    /**
     * Builds the name list in the same order as the recordset's field infos.
     */
    private static List<String> getUpperCaseFieldNames(Recordset recordset) {
        FieldInfos fs = recordset.getFieldInfos();
        List<String> fieldNames = new ArrayList<String>();
        for (int i = 0; i < fs.getCount(); i++) {
            String fieldName = fs.get(i).getName();
            fieldNames.add(fieldName.toUpperCase());
        }
        return fieldNames;
    }

    /**
     * The returned recordset belongs to the caller, which disposes of it. Callers treat a null
     * return as a failed query.
     */
    private Recordset queryRecordset(QueryParameter queryParameter, boolean returnGeometry) {
        DatasetVector ds = workspaceManager.getDatasetVector(queryParameter.name);
        com.torrerio.data.QueryParameter parameter = QueryHelper.getQueryParameter(queryParameter, ds);
        // 覆写SQLQueryParameter.hasGeometry
        parameter.setHasGeometry(returnGeometry);
        return ds.query(parameter);
    }
}
