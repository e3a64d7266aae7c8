package com.torrerio.services.rest;

/**
 * 用于标识POST请求处理结果
 *
 */
public enum PostResultType {
    /**
     * 创建一个子资源
     */
    CreateChild,
    /**
     * 对当前资源的内容增量修改
     */
    AddContent,
    /**
     * 创建一个子资源并返回内容
     */
    CreateChildAndReturnContent,

    /**
     * 创建一个异步任务，与CreateChildAndReturnContent的区别是，不立刻返回结果，而是把任务加入任务队列，有任务管理器管理执行。
     */
    createAsynchronizedResource
}
