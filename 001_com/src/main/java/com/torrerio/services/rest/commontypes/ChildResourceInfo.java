package com.torrerio.services.rest.commontypes;

import java.io.Serializable;

/**
 * 子资源的基本信息。
 */
public class ChildResourceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 子资源名称 */
    public String name;

    /** 子资源的 URI */
    public String path;

    /** 子资源的配置标识 */
    public String resourceConfigID;

    /** 子资源的类型 */
    public ResourceType resourceType;

    /** 子资源支持的媒体类型 */
    public String[] supportedMediaTypes;
}
