package com.torrerio.services.security.storages;

/**
 * 存储状态观察者，用于监听存储状态变化。
 */
public interface StorageStateObserver {
    /**
     * 添加listener。
     * 
     * @param listener 要添加的listener
     */
    public void addStorageListener(StorageStatusListener listener);
}
