package com.torrerio.services.components.impl;

import com.torrerio.services.components.spi.Disposable;

import java.util.concurrent.ExecutionException;

/**
 * 异步任务
 *
 */
interface AsyncTask<T> extends Disposable{
    /**
     * 获取任务结果
     * 
     * @return 任务结果
     * @throws InterruptedException
     * @throws ExecutionException
     */
    T get() throws InterruptedException, ExecutionException;
}
