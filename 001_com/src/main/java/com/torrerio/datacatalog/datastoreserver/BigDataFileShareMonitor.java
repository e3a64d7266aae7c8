package com.torrerio.datacatalog.datastoreserver;

import com.torrerio.services.components.commontypes.BigDataFileShareInfo;

import java.util.List;

/**
 * 该接口定义了大数据文件库监听对象
 *
 */
public interface BigDataFileShareMonitor {

    /**
     * 启动监听
     */
    public void start();

    /**
     * 停止监听
     */
    public void stop();

    /**
     * 根据注册的大数据文件库信息，添加需要监听的节点或文件夹
     *
     * @param bigDataFileShareInfos
     */
    public void updataBigDataFileShareInfos(List<BigDataFileShareInfo> bigDataFileShareInfos) ;

    /**
     * 释放资源
     */
    public void dispose();
}
