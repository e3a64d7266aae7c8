package com.torrerio.server.impl;

/**
 * 创建创建方法信息的工厂
 */
public interface InvocationInfoFactoryBuilder {
    /**
     * 创建{@link InvocationInfoFactory}对象
     * 
     * @return 创建方法信息的工厂
     */
    public InvocationInfoFactory newInvocationInfoFactory();
}
