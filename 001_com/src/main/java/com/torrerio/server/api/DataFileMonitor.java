/*
 * Watches files grouped under string keys and notifies registered listeners when they change.
 * Files are added per key, polling starts at a millisecond interval, and each change event carries
 * one string.
 */
package com.torrerio.server.api;

import com.torrerio.server.commontypes.DataFileInfo;
import com.torrerio.services.components.spi.Disposable;

import java.util.List;

/**
 * 
 * 工作空间文件变化监控器，目前仅支持对主机上的文件进行监控
 */
public interface DataFileMonitor extends Disposable {
    /**
     * 开始对文件变化进行监控
     * @param msInterval 用于指示监控的线程对文件变化的检测间隔，单位为毫秒
     */
    public abstract void startMonitor(int msInterval);

    /**
     * 添加要进行监控的服务相关文件，通过该监控器可以监控到这些文件的变化
     * @param fileKey 要监控的文件的标识
     * @param files 要监控的文件
     */
    public abstract void addWorkspaceFile(String fileKey, List<DataFileInfo> files);

    public abstract void addListener(Listener listener);

    /**
     * 用于获取已监控的工作空间文件更新事件
     * 
     *
     */
    public interface Listener {
        /**
         * Gets a single string, not the key and file list given to addWorkspaceFile.
         */
        void workspaceFileChanged(String member);
    }

    /**
     * A holder that pairs a key with a last-modified value through public, unchecked fields.
     */
    class FileUpdateInfo {
        public String key;
        public long lastModified;
    }
}
