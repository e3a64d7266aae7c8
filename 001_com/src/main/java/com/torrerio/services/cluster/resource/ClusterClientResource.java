package com.torrerio.services.cluster.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * 集群客户端返回值
 */
@BaseName("resource.client")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum ClusterClientResource
{
    /**
     * 构造ClusterClient时提供的参数为空
     */
    clusterClientArgumentNull,

    /**
     * 无法与当前地址端口的集群成员建立连接
     */
    ClusterAddressUnavailable,

    /**
     * 与当前地址端口的集群成员成功建立连接
     */
    ClusterAddressAvailable,

    /**
     * 获取实时的服务信息超时
     */
    ClusterClientGetCachedServiceInfosTimeout,

    /**
     * 关闭凭据失败
     */
    ClusterClientCloseClientFail,

    /**
     * 当前工作进程列表为空
     */
    ClusterClientRunServiceInfosNoServiceInfo,

    /**
     * 集群的ProviderMappingResolver初始化时解析ProviderName的Class为空，必须实现ProviderContextAwre
     */
    ProviderMappingResolverResovlerProviderClzNameNoProviderContextAware,

    /**
     * 集群的ProviderMappingResolver初始化时New解析ProviderName的Class异常
     */
    ProviderMappingResolverResovlerProviderClzNameNewFailed,

    /**
     * 集群的ProviderMappingResolver初始化时解析Convertor的Class为空，必须实现ProviderContextConvertor
     */
    ProviderMappingResolverResovlerConvertorClzNameNoProviderContextConvertor,

    /**
     * 集群的ProviderMappingResolver初始化时New解析Convertor的Class异常
     */
    ProviderMappingResolverResovlerConvertorClzNameNewFailed,

    /**
     * 集群的ProviderMappingResolver初始化失败
     */
    ProviderMappingResolverLoadFailed,

    /**
     * 集群的ProviderMappingResolver初始化时,解析文件流close失败
     */
    ProviderMappingResolverLoadCloseFailed
}
