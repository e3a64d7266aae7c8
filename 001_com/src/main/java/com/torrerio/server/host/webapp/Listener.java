package com.torrerio.server.host.webapp;

/**
 * 观察者，当组件服务发生变更时，更新服务列表
 *
 */
public abstract class Listener {
    /**
     * 更新服务列表
     */
    protected abstract void update();
}
