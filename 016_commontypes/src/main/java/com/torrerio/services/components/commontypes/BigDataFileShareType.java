package com.torrerio.services.components.commontypes;

/**
 * Kind of storage a big data file share lives on: a folder or HDFS.
 */
public enum BigDataFileShareType {
    FOLDER,
    HDFS
}
