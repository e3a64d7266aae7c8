package com.torrerio.datacatalog.datastoreserver;

import com.torrerio.services.components.commontypes.BigDataFileShareInfo;
import com.torrerio.services.components.commontypes.CSVDatasetInfo;

/**
 * Contract: a successful read yields two rows, header then content; a failure yields zero rows
 * rather than null.
 */
public interface CSVSimpleDataFinder {

    /**
     * 获取指定 CSV 文件头以及内容，如果获取成功，则返回的二维数组条数即为2；
     * 如果获取失败，则返回的二维数组条数为 0；
     *
     * @param bigDataFileShareInfo CSV 文件信息
     * @param info                 CSV 文件的其它信息
     * @return
     */
    public String[][] getSimpledata(BigDataFileShareInfo bigDataFileShareInfo, CSVDatasetInfo info);
}
