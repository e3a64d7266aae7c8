package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.DatasourceInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 数据源资源的内容：数据源信息和子资源的 URI。
 */
public class DatasourceContent implements Serializable {
    private static final long serialVersionUID = 1L;

    public DatasourceInfo datasourceInfo;
    /**
     * childUriList is null unless set; this class never fills it.
     */
    public List<String> childUriList;
}
