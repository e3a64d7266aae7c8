package com.torrerio.server.api;

import com.torrerio.server.config.ConfigListener;
import com.torrerio.server.config.MultiWorkerSetting;

/**
 * <p>Title: MultiWorkerConfiguration.java</p>
 * <p>Description: 维护多工作空间的个性化设置 
 * 作为{@link ServiceBeansManager} 的配置助手存在,监听 {@link ServiceBeansManager} 的配置变化,与{@link ServicesContainer}
 * 共同负责多工作空间的服务的构建 </p>
 *
 */
public interface MultiWorkerConfiguration extends ConfigListener, MultiInstanceInfoContainer {
    /**
     * 用于在构建多工作空间多配置之前获取多工作空间的个性化配置
     * @return
     */
    public abstract MultiWorkerSetting getMultiWorkerSetting();

    /**
     * The boolean result tells whether the new multi-worker setting was applied.
     */
    public abstract boolean updateMultiWorkerSetting(MultiWorkerSetting multiWorkerSetting);
}
