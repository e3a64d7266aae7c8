package com.torrerio.services.components;

/**
 * <p>
 * 名称:存储类型
 * </p>
 * <p>
 * 说明:
 * </p>
 * <p>
 * 存储类型有本地、FTP、HTTP、共享、对象存储
 * </p>
 *
 */
public enum ImageStorageType {
    /**
     * 本地存储
     */
    LOCAL,
    /**
     * FTP存储
     */
    FTP,
    /**
     * HTTP 存储
     */
    HTTP, 
    /**
     * 共享
     */
    SHARED,  
    /**
     * 对象存储
     */
    OBJECT
}
