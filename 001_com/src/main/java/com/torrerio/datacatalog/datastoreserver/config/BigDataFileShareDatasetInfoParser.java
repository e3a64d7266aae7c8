/*
 * Supplies the dataset descriptions of a datastore looked up by name; stream-built parsers take
 * one of these.
 */
package com.torrerio.datacatalog.datastoreserver.config;

import com.torrerio.services.components.commontypes.BigDataFileShareDatasetInfo;

import java.util.List;

public interface BigDataFileShareDatasetInfoParser {
    List<BigDataFileShareDatasetInfo> parse(String datastoreName);
}
