package com.torrerio.services.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * cal10n keys read from the resource.cluster bundle as UTF-8, with zh_CN declared. Where an
 * entry's note shows {0}, the caller must supply one argument, the ReporterType, when the message
 * is formatted. Renaming a constant changes the bundle key it reads.
 */
@BaseName(value = "resource.cluster")
@LocaleData(defaultCharset = "UTF-8", //
        value = {@Locale(value = "zh_CN")})
public enum Resource {
    /**
     * 构造函数参数为空
     */
    constructorArgumentNull,
    /**
     * {0} 启动
     * 参数：上报类型 ReporterType
     */
    MonitorStart,
    /**
     * 上报 {0} 时发生异常
     * 参数：上报类型 ReporterType
     */
    ReporterThreadErrorduringReport,
    /**
     * 尚未启动，无法调用其他方法和属性
     */
    MonitorNotstartyet,
    /**
     * 参数为空，无法更新 MemberInfo
     */
    MonitorUpdateArgumentMemberInfoNull,
    /**
     * 参数错误： memberInfo#getId 返回 null 或空字符串，无法更新 MemberInfo
     */
    MonitorUpdateMemberInfoIdNull,
    /**
     * 参数错误： memberInfo#getServices 返回 null，无法更新 MemberInfo
     */
    MonitorUpdateMemberInfoServicesNull;

}
