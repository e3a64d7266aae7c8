package com.torrerio.services.security.storages;

import com.torrerio.server.config.SecurityInfoStorageSetting;

/**
 * 新建Storage实例的工厂。
 *
 */
public interface StorageFactory {
    /**
     * 获取 Storage 实例。若无法返回值则该方法应该抛出异常终止。
     * 
     * @param setting 配置
     * @return 返回新建的 Storage 实例
     * @throws StorageSettingValidException 若对应的配置无法正常解析，抛出异常
     * @throws ConnectionException 若对应的配置无法正常连接到存储，抛出异常
     */
    Storage newInstance(SecurityInfoStorageSetting setting) throws StorageSettingValidException,
            ConnectionException;
}
