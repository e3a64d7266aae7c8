/*
 * Pairs a RealspaceDataParam with the bytes returned for it and a data URL.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * <p>
 * 该类为realspace数据子资源信息。
 * </p>
 */
public class RealspaceDataResult implements Serializable {
    /**
     * 标识所请求数据的参数。
     */
    public RealspaceDataParam dataParam;
    /**
     * 请求到的realspace数据内容。
     */
    public byte[]             dataContent;

    /**
     * 数据的url。
     */
    public String             dataUrl;

    /**
     * 构造函数。
     */
    public RealspaceDataResult() {

    }

    /**
     * 根据数据子资源参数和数据内容构造。
     * 
     * @param dataParam 参数
     * @param dataContent 数据
     */
    public RealspaceDataResult(RealspaceDataParam dataParam, byte[] dataContent) {
        this.dataParam = dataParam;
        // The array is cloned so later changes to the caller's array do not reach this result; a
        // null dataContent throws NullPointerException here, while dataParam is stored by
        // reference.
        this.dataContent = dataContent.clone();

    }

}
