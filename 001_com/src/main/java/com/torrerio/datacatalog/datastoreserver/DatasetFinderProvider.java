package com.torrerio.datacatalog.datastoreserver;

import com.torrerio.services.components.commontypes.BigDataFileShareDatasetInfo;
import com.torrerio.services.components.commontypes.BigDataFileShareInfo;
import com.torrerio.services.components.commontypes.CSVDatasetInfo;

import java.util.List;

/**
 * 此接口定义了数据集查找接口。
 *
 */
public interface DatasetFinderProvider {

    /**
     * 查找指定文件夹中的数据集。
     *
     * @param bigDataFileShareInfo 指定查找数据集的文件路径。
     * @param nameFilter           用于过滤文件夹目录树的通配符或正则表达式
     * @return
     */
    List<BigDataFileShareDatasetInfo> findDataset(BigDataFileShareInfo bigDataFileShareInfo, String nameFilter);

    /**
     * 验证指定 CSV 文件的对应字段的正确性。
     *
     * @param bigDataFileShareInfo CSV 文件信息。
     * @param csvDatasetInfo       CSV 的属性信息。
     * @return
     */
    boolean validate(BigDataFileShareInfo bigDataFileShareInfo, CSVDatasetInfo csvDatasetInfo);
}
