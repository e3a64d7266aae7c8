package com.torrerio.services.rest.commontypes;

import java.io.Serializable;
import java.util.List;

/**
 * 数据源集合资源的内容：数据源名称列表和各数据源资源的 URI。
 */
public class DatasourcesContent implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * datasourceCount is stored apart; nothing here keeps it equal to datasourceNames.size().
     */
    public int datasourceCount;
    public List<String> datasourceNames;
    public List<String> childUriList;
}
