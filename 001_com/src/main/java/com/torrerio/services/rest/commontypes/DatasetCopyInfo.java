package com.torrerio.services.rest.commontypes;

import java.io.Serializable;

/**
 * 复制数据集的信息：源数据源、源数据集和目标数据集名称。
 */
public class DatasetCopyInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * All three names are plain strings and are null unless set.
     */
    public String srcDatasourceName;
    public String srcDatasetName;
    public String destDatasetName;
}
