/*
 * Declares conversion, per feature type name, between feature id strings and integers.
 */
package com.torrerio.services.providers.wfs.convert;

public interface FeatureIDMapping {

    int feautureID2Int(String featureTypeName, String FeatureId);

    String[] ints2WFSFeatureIDs(String featureTypeName, int[] values);

}
