/*
 * Bundles the request parameters with the returned bytes and an optional URL. The two-argument
 * constructor keeps the parameter object by reference but clones the byte array, so later writes
 * to the caller's array do not change this result.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 组件返回的三维场景数据类型
 * 
 *
 */

public class RealspaceDataResult implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /**
     * 请求数据的参数
     */
    public RealspaceDataParam dataParam;

    /**
     * 返回的数据内容
     */
    public byte[]        dataContent;
    
    /**
     * 请求数据所在的url，仅在某些情况下使用
     */
    public String dataUrl;

    public RealspaceDataResult() {
    }

    public RealspaceDataResult(RealspaceDataParam dataParam, byte[] dataContent) {
        this.dataParam = dataParam;
        if (dataContent != null) {
            this.dataContent = dataContent.clone();
        }
    }

}
