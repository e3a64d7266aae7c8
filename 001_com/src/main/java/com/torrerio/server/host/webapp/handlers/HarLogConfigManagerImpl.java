/*
 * Holds the HAR logging configuration and passes each update to the ServiceDispatcherHandler;
 * neither the getter nor the value sent to the dispatcher is ever null.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.HarLogConfig;
import com.torrerio.server.config.HarLogConfigManager;

/**
 * HAR服务日志配置信息容器实现类。<br/>
 * 用于设置和获取HarLogConfig对象。
 * @see com.torrerio.server.config.HarLogConfigManager
 */
public class HarLogConfigManagerImpl implements HarLogConfigManager {

    private ServiceDispatcherHandler handlerDispatcher;

    private HarLogConfig harLogConfig;

    /**
     * 创建具体的HarLogConfigManagerImpl
     * @param handlerDispatcher ServiceDispatcherHandler
     */
    public HarLogConfigManagerImpl(ServiceDispatcherHandler handlerDispatcher) {
        this.handlerDispatcher = handlerDispatcher;
    }


    @Override
    public HarLogConfig getHarLogConfig() {
       // With nothing set, a new default is built on each call and not stored, so changes made to
       // it are lost.
       return this.harLogConfig==null?new HarLogConfig():harLogConfig;
    }

    @Override
    public void update(HarLogConfig harLogConfig) {
       // A null update is replaced by a default, so the dispatcher never receives null.
       this.harLogConfig=harLogConfig==null?new HarLogConfig():harLogConfig;
       this.handlerDispatcher.setHarLogConfig(this.harLogConfig);
    }
}
