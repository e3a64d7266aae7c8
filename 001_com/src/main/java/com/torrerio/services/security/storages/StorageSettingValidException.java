/*
 * Checked exception signalling that a storage setting failed validation; it carries no message or
 * cause.
 */
package com.torrerio.services.security.storages;

/**
 * 若在实例化对应存储驱动时检查到依赖项未正确配置，则抛出该异常。
 *
 */
public class StorageSettingValidException extends Exception {

    private static final long serialVersionUID = 1L;

    public StorageSettingValidException() {
        super();
    }
}
