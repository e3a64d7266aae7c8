package com.torrerio.services.protocols.wfs.v_1_0_0;

/**
 * 描述操作请求项，包含了GetCapabilities操作、DescribeFeatureType操作和可选的操作，以及提供操作GetFeature和Transaction的服务的HTTP方法
 */
public class DCPType {
    /// <summary>
    /// HTTP请求                            
    /// </summary>
    public String methodName;
    /// <summary>
    /// 提供操作GetFeature和Transaction的服务的HTTP方法 
    /// </summary>
    public String url;

    /**
     * 初始化 DCPType 类的新实例。
     */
    public DCPType() {

    }

    /**
     * 初始化 DCPType 类的新实例。
     *
     * @param copyFrom 要复制的 DCPType
     */
    public DCPType(DCPType copyFrom) {
        // A null source is rejected outright; fields are copied as references, which is enough
        // because both are strings.
        if (copyFrom == null) {
            throw new IllegalArgumentException();
        }
        this.methodName = copyFrom.methodName;
        this.url = copyFrom.url;
    }
}
