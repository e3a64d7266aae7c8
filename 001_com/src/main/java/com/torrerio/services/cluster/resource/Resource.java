package com.torrerio.services.cluster.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * 集群客户端的资源键
 */
@BaseName("resource.client")
@LocaleData(defaultCharset = "UTF-8", value = {@Locale("zh_CN")})
public enum Resource {
    // ClusterClient
    clusterClientArgumentNull,
    ClusterAddressUnavailable,
    ClusterAddressAvailable,
    ClusterClientGetCachedServiceInfosTimeout,
    ClusterClientCloseClientFail,
    ClusterClientRunServiceInfosNoServiceInfo,

    // ProviderMappingResolver
    ProviderMappingResolverResovlerProviderClzNameNoProviderContextAware,
    ProviderMappingResolverResovlerProviderClzNameNewFailed,
    ProviderMappingResolverResovlerConvertorClzNameNoProviderContextConvertor,
    ProviderMappingResolverResovlerConvertorClzNameNewFailed,
    ProviderMappingResolverLoadFailed,
    ProviderMappingResolverLoadCloseFailed
}
