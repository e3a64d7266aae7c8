package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.DatasetInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 数据集资源的内容：数据集信息、是否支持附件和要素元信息、子资源的 URI。
 */
public class DatasetContent implements Serializable {
    private static final long serialVersionUID = 1L;

    public DatasetInfo datasetInfo;
    public boolean supportAttachments;
    public boolean supportFeatureMetadatas;
    public List<String> childUriList;
}
