package com.torrerio.server.commontypes;

/**
 * 服务的元信息：服务名、地址、部件类型与接口类型，由不经服务配置发布的服务（分布式分析、处理自动化、
 * 机器学习、数据目录等）给出。
 */
public class ServiceMetaInfo {
    /**
     * 服务名，如 "distributedanalyst/rest"。
     */
    public String name;
    /**
     * 服务地址。
     */
    public String url;
    /**
     * 部件类型（类名）。
     */
    public String componentType;
    /**
     * 接口类型（类名）。
     */
    public String interfaceType;
}
