package com.torrerio.services.components.commontypes;

import com.torrerio.services.datastore.commontypes.DataStoreInfo;
import com.torrerio.services.datastore.commontypes.DataStoreType;

import java.util.ArrayList;
import java.util.List;

/**
 * A big-data file share (a folder or HDFS) registered in the data catalog, with its datasets and
 * how it is reached.
 */
public class BigDataFileShareInfo extends DataStoreInfo {

    private static final long serialVersionUID = 1L;

    public String name;

    public String url;

    public BigDataFileShareType type;

    public String userName;

    public String encode;

    public boolean isHa;

    public String coreXml;

    public String hdfsXml;

    public HdfsKerberosSetting hdfsKerberosSetting;

    public CSVMetaData commonsCSVMetaData;

    public List<BigDataFileShareDatasetInfo> datasets;

    public BigDataFileShareInfo() {
        // Every instance built this way is marked as a BIGDATAFILESHARE data store.
        setDatastoreType(DataStoreType.BIGDATAFILESHARE);
    }

    public BigDataFileShareInfo(BigDataFileShareInfo info) {
        super(info);
        this.name = info.name;
        this.url = info.url;
        this.type = info.type;
        this.userName = info.userName;
        this.encode = info.encode;
        this.isHa = info.isHa;
        this.coreXml = info.coreXml;
        this.hdfsXml = info.hdfsXml;
        // A new HdfsKerberosSetting is built from the source's setting; null stays null.
        this.hdfsKerberosSetting = info.hdfsKerberosSetting == null ? null : new HdfsKerberosSetting(info.hdfsKerberosSetting);
        // The CSV metadata object is shared with the source, not copied.
        this.commonsCSVMetaData = info.commonsCSVMetaData;
        // A null dataset list stays null. Otherwise a new list is built, so adding to or removing
        // from it leaves the source alone.
        if (info.datasets != null) {
            this.datasets = new ArrayList<>();
            for (BigDataFileShareDatasetInfo dataset : info.datasets) {
                // Each dataset's own copy() keeps its subtype, and null entries stay null in
                // place.
                this.datasets.add(dataset == null ? null : dataset.copy());
            }
        }
    }

    public BigDataFileShareInfo copy() {
        return new BigDataFileShareInfo(this);
    }
}
