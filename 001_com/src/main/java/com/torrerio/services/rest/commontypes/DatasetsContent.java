package com.torrerio.services.rest.commontypes;

import java.io.Serializable;
import java.util.List;

/**
 * 数据集集合资源的内容：数据集名称列表和各数据集资源的 URI。
 */
public class DatasetsContent implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * datasetCount is stored apart; nothing here keeps it equal to datasetNames.size().
     */
    public int datasetCount;
    public List<String> datasetNames;
    public List<String> childUriList;
}
