package com.torrerio.services.rest.commontypes;

/**
 * REST 资源的类型。
 */
public enum ResourceType {
    /** 静态资源 */
    StaticResource,
    /** 目录列表资源 */
    CatalogList,
    /** 算法资源 */
    ArithmeticResource,
    /** 算法结果集资源 */
    ArithResultSetResource,
    /** 领域构件算法资源 */
    DomainArithmeticResource,
    /** 领域构件算法结果资源 */
    DomainArithResultResource
}
