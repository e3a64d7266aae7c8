package com.torrerio.services.cluster.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * 
 * <p>
 * Title:ClusterRESTResource
 * </p>
 * <p>
 * Description: 集群监控的REST接口的
 * 国际化资源
 * </p>
 * 
 */
@BaseName("com.torrerio.services.cluster.rest")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum ClusterRESTResource
{


    /**
     * 集群监控服务实例为空
     */
    MonitorReportsResourceArgumentNull,

    /**
     * 报告的成员ID为空.
     */
    MonitorReportsResourceMemberIdNull,

    /**
     * 报告的集群成员中当前可用的服务为空
     */
    MonitorReportsResourceMemberServicesNull,

    /**
     * 集群服务不可用
     */
    ClusterServiceUnavailable,
    
    /**
     * 创建 servlet 适配器的时候，服务为空。
     */
    ClusterServletServletAdapterArgumentNull,
    /**
     *ITserver列表变更资源实例为空
     */
    ListenerResourceaArgumentNull,
    
    /**
     * 注册listener的名字为空
     */
    ListenerResourceInfoNameNull,
    
    /**
     * 注册listener的名字非法
     */
    ListenerResourceInfoNameIllegal,
    
    /**
     * 集群上报的时候 请求实例为空
     */
    MonitorReportsResourceRequestArgumentNull,
    
    /**
     * 注册listener的Info的参数为空
     */
    MonitorReportsResourceListenerNameNull,
    
    /**
     * 集群注册资源时候，实例不是Member的实例
     */
    MembersResourceRequestEntityObjIsNotMember,
    
    /**
     * 集群注册资源时候，服务ID为空
     */
    MemberResourceNewMemberIdNull,
    
    /**
     * 集群注册资源时候，实例不是Member的实例
     */
    MemberResourceRequestEntityObjIsNotMember,
    
    /**
     * 集群注销资源时候，实例不是Member的实例
     */
    MembersResourceObjIsNotMember,
    
    /**
     * 集群注销资源时候，服务ID为空
     */
    MembersResourceMemberIdNull,

    /**
     * Spark信息服务初始化失败
     **/
    SPARKINFO_SERVICE_INIT_FAILED
}
