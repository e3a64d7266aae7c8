/*
 * Narrows query results to the fields each query asked for. filterQueryResult pairs the i-th query
 * parameter with the i-th recordset, copying the recordset when the parameter names no fields and
 * otherwise passing it to filterRecordset, which keeps the requested columns plus every column
 * whose name begins with "sm" in any case.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class AttributeFilter {
	QueryResult filterQueryResult(final QueryResult rawResult, final QueryParameterSet parameterSet) {
        QueryResult finalResult = null;

        // Either input being null gives a null result rather than an empty one.
        if (rawResult == null || parameterSet == null) {
            return finalResult;
        }

        finalResult = new QueryResult();
        finalResult.currentCount = rawResult.currentCount;
        finalResult.customResponse = rawResult.customResponse;
        finalResult.totalCount = rawResult.totalCount;

        // With no recordsets or no query parameters, the counts are copied but recordsets is left
        // unassigned.
        if (rawResult.recordsets != null && parameterSet.queryParams != null
                && rawResult.recordsets.length > 0) {
            finalResult.recordsets = new Recordset[rawResult.recordsets.length];

            int index = 0;
            Recordset record = null;
            // Stops at whichever array runs out first; with 3 recordsets and 2 parameters, the
            // third slot stays null.
            for (int i = 0; i < parameterSet.queryParams.length; i++) {
                if (index >= rawResult.recordsets.length) {
                    break;
                }

                QueryParameter param = parameterSet.queryParams[i];
                record = null;
                if (param.fields != null) {
                    record = filterRecordset(rawResult.recordsets[index], param.fields);
                } else {
                    record = new Recordset(rawResult.recordsets[index]);
                }

                finalResult.recordsets[index++] = record;
            }
        }

        return finalResult;
    }

	Recordset filterRecordset(final Recordset rawRecordset, final String[] fieldNames) {
        if (rawRecordset == null) {
            return null;
        }

        if (fieldNames == null) {
            // No field list means the raw recordset itself is returned, not a copy.
            return rawRecordset;
        }

        Recordset finalRecordset = new Recordset();

        // 过滤出需要返回字段名
        String[] filterNames = filterFieldNames(rawRecordset.fields, fieldNames);

        finalRecordset.datasetName = rawRecordset.datasetName;
        if (rawRecordset.features != null) {
            finalRecordset.features = new Feature[rawRecordset.features.length];
        }

        // 返回的featureset中必须有要返回的字段名
        if (filterNames == null) {
            return finalRecordset;
        }

        finalRecordset.fieldCaptions = new String[filterNames.length];
        finalRecordset.fieldTypes = new FieldType[filterNames.length];
        finalRecordset.fields = filterNames;

        // copy every feature
        Feature feature;
        for (int j = 0; rawRecordset.features != null
                && j < rawRecordset.features.length; j++) {
            feature = new Feature();
            // Filtered features share the raw feature's geometry object and get empty name and
            // value arrays, filled column by column in the loop below.
            if (filterNames.length > 0) {
                feature.fieldNames = new String[filterNames.length];
                feature.fieldValues = new String[filterNames.length]; //这个函数值的长度必须和fieldNames一样长
                feature.geometry = rawRecordset.features[j].geometry;
            } else {
                // When no column survives, each feature is copied whole while the recordset's
                // field arrays stay empty.
                feature = new Feature(rawRecordset.features[j]);
            }

            finalRecordset.features[j] = feature;
        }

        int k = 0;
        // Walks the raw columns in their own order, writing each kept column m to the next output
        // slot k, so output order follows the layer rather than the request. Example: raw fields
        // [SmID, NAME, AREA] with request [name] put SmID at k=0 and NAME at k=1 and skip AREA.
        for (int m = 0; m < rawRecordset.fields.length; m++) {
            if (!this.containsName(filterNames, rawRecordset.fields[m])) {
                continue;
            }
            finalRecordset.fieldCaptions[k] = rawRecordset.fieldCaptions[m];
            finalRecordset.fieldTypes[k] = rawRecordset.fieldTypes[m];

            // set the filtered feature with value of field
            for (int fi = 0; finalRecordset.features != null
                    && fi < finalRecordset.features.length; fi++) {
                feature = finalRecordset.features[fi];
                feature.fieldNames[k] = rawRecordset.features[fi].fieldNames[m];
                // 获取字段值
                feature.fieldValues[k] = rawRecordset.features[fi].fieldValues[m];
            }
            k++;
        }

        return finalRecordset;
    }

	private boolean containsName(final String[] names, final String name) {
        boolean ret = false;

        // Exact, case-sensitive match, which works because filterNames holds the layer's own
        // spelling.
        for (String n : names) {
            if (n != null && n.equals(name)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

	private String[] filterFieldNames(final String[] layerFields, final String[] clientFields) {
        List<String> filterNames = new ArrayList<String>();
        if (layerFields != null) {
            String name;
            for (int i = 0; i < layerFields.length; i++) {
                name = layerFields[i];
                if (name == null) {
                    continue;
                }
                // Locale.ENGLISH keeps lower-casing independent of the default locale, where for
                // example a Turkish locale maps "I" differently.
                if (name.toLowerCase(Locale.ENGLISH).startsWith("sm")) {
                    filterNames.add(name);
                } else {
                    // There is no break after a match, so a name the client lists twice, even in
                    // different case, is added twice.
                    for (int j = 0; j < clientFields.length; j++) {
                        if (name.equalsIgnoreCase(clientFields[j])) {
                            filterNames.add(name);
                        }
                    }
                }
            }
        }

        // Never returns null; with no layer fields the result is an empty array.
        return filterNames.toArray(new String[filterNames.size()]);
    }

}
