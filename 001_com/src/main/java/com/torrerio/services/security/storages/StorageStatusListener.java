package com.torrerio.services.security.storages;

/**
 * 存储状态监听器，用于监听存储的状态变化。
 */
public interface StorageStatusListener {
    /**
     * 当状态发生改变时回调。
     */
    public void onStorageStatusChanged();
}
