package com.torrerio.server.host.webapp.startup;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.spi.Filter;

/**
 *
 * 启动界面的 model 类
 * @see com.torrerio.server.host.webapp.startup.StartingResource
 */

public interface StartingComponent {

    /**
     * 初始化成员
     */
    void init();

    /**
     * 设置产品名称
     * @param productName 产品名称
     */
    void setProductDescription(String productName);

    /**
     * 获取产品名称
     * @return {@link StartingComponent#setProductDescription(String)} 的回传值
     */
    String getProductDescription();


    /**
     * 设置 logo
     * @param logoResource 不能为 null
     */
    void setLogoResource(String logoResource);

    /**
     * 获取 logo
     */
    byte[] getLogo() throws IOException;

    /**
     * 设置 filter，必须在 {@link StartingComponent#init()}之前。
     * @param filters 默认为空
     */
    void setLogFilters(List<Filter> filters);

    /**
     * 设置 logging appender，必须在 {@link StartingComponent#init()} 之前
     * @param appender 不能为 null
     */
    void setLogAppender(MemoryAppender appender);

    /**
     * 释放资源
     */
    void dispose();

    /**
     * 设置初始化失败的原因
     * @param throwable 记录的异常
     */
    void setInitFailedReason(Throwable throwable);

    /**
     * 获取启动日志。
     * @param lastOffset 上一次获取到的偏移量
     * @return 包含异常和偏移量，用于获取下一次的增量
     */
    StartingLogInfos getLogInfos(int lastOffset);

}
