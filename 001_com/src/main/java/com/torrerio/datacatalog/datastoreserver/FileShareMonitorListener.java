package com.torrerio.datacatalog.datastoreserver;

import java.io.File;

/**
 * Called when datasets appear in or disappear from a watched file share, identified by share name.
 */
public interface FileShareMonitorListener {

    /**
     * 发现新的数据集
     *
     * @param bigDataFileShareInfoName
     * @param file
     */
    void onDatasetsAdd(String bigDataFileShareInfoName, File file);

    /**
     * 数据集移除
     *
     * @param bigDataFileShareInfoName
     * @param file
     */
    void onDatasetsDelete(String bigDataFileShareInfoName, File file);

}
