/*
 * Serializable pair of a CSVDatasetInfo and a two-dimensional string table. It can be built empty,
 * from both values, from another instance, or through setters that return this so calls can be
 * chained. hashCode combines both fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class CSVDatasetInfoAndSimpleData implements Serializable {
    private static final long serialVersionUID = 1L;
    public CSVDatasetInfo info;
    public String[][] simpledata;


    public CSVDatasetInfoAndSimpleData() {
    }

    public CSVDatasetInfoAndSimpleData(CSVDatasetInfo info, String[][] simpledata) {
        this.info = info;
        // clone() copies only the outer array, so the row arrays stay shared with the caller; a
        // null table stays null.
        this.simpledata = simpledata == null ? null : simpledata.clone();
    }

    public CSVDatasetInfoAndSimpleData(CSVDatasetInfoAndSimpleData datasetAndSimpledataInfo) {
        this.info = datasetAndSimpledataInfo.info;
        // Unlike the two-argument constructor, this copy keeps the source's table array itself
        // rather than a clone.
        this.simpledata = datasetAndSimpledataInfo.simpledata;
    }

    public CSVDatasetInfoAndSimpleData info(CSVDatasetInfo info) {
        this.info = info;

        return this;
    }

    public CSVDatasetInfoAndSimpleData simpledata(String[][] simpledata) {
        this.simpledata = simpledata == null ? null : simpledata.clone();
        return this;
    }

    /**
     * The two odd constants are HashCodeBuilder's start value and multiplier, and that class
     * rejects even ones. Appending the String[][] walks into each row, so cell contents, not array
     * identity, drive the hash.
     */
    @Override
    public int hashCode() {
        final int PRIME1 = 201317;
        final int PRIME2 = 201319;
        HashCodeBuilder builder = new HashCodeBuilder(PRIME1, PRIME2);
        builder.append(this.info);
        builder.append(this.simpledata);
        return builder.toHashCode();
    }

}
