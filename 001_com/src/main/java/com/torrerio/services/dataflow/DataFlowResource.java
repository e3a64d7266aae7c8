package com.torrerio.services.dataflow;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * DataFlow资源
 */
@BaseName("com.torrerio.server.impl.ServiceBeanBuilder")
@LocaleData(defaultCharset = "UTF-8", value = {@Locale("zh_CN")})
public enum DataFlowResource {
    // DataFlowServiceFactory not null
    DataFlowResource_DataFlowServiceFactoryNotNull,

    // DataFlow Server started
    DataFlowResource_ServerStarted,

    // server name not null
    DataFlowResource_ServerNameNotNull,

    // Broadcast feature need ADMIN permission
    DataFlowResource_BroadcastNeedAdminPermission,

    // DataFlowInterface registered failed
    DataFlowResource_DataFlowInterfaceRegisteredFailed,

    // DataFlowService registered failed
    DataFlowResource_DataFlowServiceRegisteredFailed,

    // current port
    DataFlowResource_CurrentPortIs,

    // there is no available DataFlowService
    DataFlowResource_NoAlailableDataFlowService,

    // Destroy DataFlow server error
    DataFlowResource_DestroyDataFlowServerError,

    // need permission to access resource
    DataFlowResource_NeedPermission,

    // DataFlowService [{0}] already exists
    DataFlowResource_ServiceAlreadyExists,

    // destroy dataflow service [{0}] failed.
    DataFlowResource_DestroyServiceFailed,

    // service to regist not null
    DataFlowResource_DataFlowServiceNotNull,

    // DataFlowInterface not null
    DataFlowResource_DataFlowInterfaceNotNull,

    // resource not found
    DataFlowResource_ResourceNotFound,

    // request param is invalid.
    DataFlowResource_RequestParamIllegal,

    // DataFlowInterface already exists
    DataFlowResource_InterfaceAlreadyExists,

    // no space to add feature
    DataFlowResource_NoSpaceToAddFeature,
}
