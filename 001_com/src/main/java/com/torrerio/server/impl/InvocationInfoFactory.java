package com.torrerio.server.impl;

import java.lang.reflect.Method;

/**
 * 方法信息创建器
 */
public interface InvocationInfoFactory {
    /**
     * 创建方法信息
     * 
     * @param time 调用耗时
     * @param method 调用的方法
     * @param error 是否发生了异常
     * @param className 调用的方法所属的类名
     * @return 返回方法信息
     */
    public InvocationInfo newInvocationInfo(long time, Method method,
                                            boolean error, String className);
}
