package com.torrerio.services.commontypes;

import java.io.Serializable;

/**
 * @brief  数据源信息类
 */
public class DataSourceInfo implements Serializable {

    /**
     * 数据源名称
     */
    public String dataSourceName;

}
