package com.torrerio.services.rest.commontypes;

import com.torrerio.server.config.Named;

import java.io.Serializable;
import java.util.List;

/**
 * 数据集资源的内容：数据集信息、是否支持附件和要素元信息、子资源的 URI。
 */
public class DatasetContent implements Serializable {
    private static final long serialVersionUID = 1L;

    public Named datasetInfo;
    public boolean supportAttachments;
    public boolean supportFeatureMetadatas;
    /**
     * childUriList is null unless set; this class never builds it.
     */
    public List<String> childUriList;
}
