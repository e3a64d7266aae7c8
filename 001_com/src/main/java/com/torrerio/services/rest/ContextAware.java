package com.torrerio.services.rest;

/**
 * 需要得到 REST 服务上下文的扩展（如安全校验器）实现此接口，创建后由 RestContext 设入。
 */
public interface ContextAware {
    /**
     * The loaders set this on shared bean instances, so it may be called again on each load.
     */
    void setContext(RestContext context);
}
