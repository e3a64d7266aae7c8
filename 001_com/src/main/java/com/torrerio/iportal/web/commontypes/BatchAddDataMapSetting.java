package com.torrerio.iportal.web.commontypes;

/**
 * 
 * <p>Title: BatchAddDataMapSetting</p>
 *
 * <p>Description: 批量支持数据制图 服务Url参数</p>
 *
 */
public class BatchAddDataMapSetting {
    /**
     * 地图服务根Url
     */
    public String rootUrl;
    /**
     * 数据的类型
     */
    public SourceType type;
}
