/*
 * Output storage kinds. For file outputs, the constant's name is parsed into an engine type.
 */
package com.torrerio.machinelearning.commontypes;

public enum OutputType {
    INDEXEDHDFS, UDB, MONGODB, PG, RDD, POSTGIS, HBASE, GEOTRELLISHDFS, GEOTRELLISFILE, IMAGEPLUGINS, UDBX;
}
