/*
 * Runs one request through a servlet and stores the response in a temporary-object repository
 * under a cache key, but only when the status code is in the range 200 to 399. The task wraps
 * itself in a FutureTask exposed by getFutureTask, so running that future invokes call. call
 * forwards the request and then publishes the task as a request attribute; if the request did not
 * go asynchronous, it caches the response at once. Other threads share the task through the tasks
 * map, and use waitForCached to block until cache has finished or addListenerIfAsyncUnfinished to
 * wait on an asynchronous original. cache always wakes waiters, drops the map entry and sets
 * complete, even when saving fails.
 */
package com.torrerio.server.host.webapp.handlers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.api.HttpResponseCacher;
import com.torrerio.server.host.webapp.HttpServletRequestUtil;
import com.torrerio.services.ServerCacheSupport;
import com.torrerio.services.rest.TempObjRepository;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 转发请求并将HTTP响应保存到缓存中。
 * <br>基于Servlet3.0特性，本地HTTP响应缓存可实现对异步请求的支持：
 * 同步请求在转发完成后直接缓存响应，异步请求则通过
 * {@link CheckAndCopyResponseAsyncListener} 在异步处理结束后对响应进行缓存。
 */
class HandleRequestAndSaveToCacheTask implements HttpResponseCacher, Callable<CachedResponse> {

    /**
     * Passed to saveSynchronizedItem as the group name for every cached response, together with
     * SAVE_PRIORITY as its priority argument.
     */
    private static final String HTTP_CACHE_KEY = "httpCache";
    private static final int SAVE_PRIORITY = 1;

    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(HandleRequestAndSaveToCacheTask.class);

    private TempObjRepository tempObjRepository;
    private String cacheKey;
    private HttpServletResponse response;
    private String servicePath;
    private Servlet servlet;
    /**
     * Map of in-flight tasks shared with other requests, keyed by cache key; cache removes this
     * task's key when it finishes, so an entry lives only until the response has been handled.
     */
    private ConcurrentMap<String, HandleRequestAndSaveToCacheTask> tasks;
    private HttpServletRequest request;
    private CachedResponse cachedResponse;
    private FutureTask<CachedResponse> futureTask;
    private ExecutorService executor;
    /**
     * Monitor that guards cachedResponse and complete, and that waitForCached waits on and cache
     * notifies.
     */
    private Object lock = new Object();
    /**
     * Set only in cache's finally block; waitForCached checks it so a caller arriving after
     * notifyAll returns at once instead of waiting for the whole timeout.
     */
    private boolean complete = false;

    /**
     * 请求并转存HTTP响应
     *
     * @param tempObjRepository 缓存仓库
     * @param cacheKey          缓存键值
     * @param response          HTTP响应
     * @param servicePath       服务路径
     * @param servlet           服务servlet
     * @param tasks             所有任务的队列
     */

    public HandleRequestAndSaveToCacheTask(TempObjRepository tempObjRepository,
                                           String cacheKey,
                                           HttpServletRequest request,
                                           HttpServletResponse response,
                                           String servicePath,
                                           Servlet servlet,
                                           ConcurrentMap<String, HandleRequestAndSaveToCacheTask> tasks,
                                           ExecutorService executor) {
        this.tempObjRepository = tempObjRepository;
        this.cacheKey = cacheKey;
        this.response = response;
        this.servicePath = servicePath;
        this.servlet = servlet;
        this.tasks = tasks;
        this.request = request;
        // The future calls this task's call method, so its result is the same cachedResponse,
        // which is null for an asynchronous request.
        this.futureTask = new FutureTask<>(this);
        this.executor = executor;
    }

    /**
     * 将请求转发给servlet处理，请求同步完成时缓存响应结果。
     */

    @Override
    public CachedResponse call() throws ServletException, IOException {

        logger.debug("HTTPServerCache:call Servlet.service");
        WebAppRequestDispatcher dispatcher = new WebAppRequestDispatcher(servicePath, servlet);
        // The servlet writes to this wrapper, and in the synchronous case this wrapper, not the
        // original response, is handed to cache to be cloned.
        HttpServletResponse handlerResponse = HttpServletRequestUtil.createGetEnabledResponse(response);
        dispatcher.forward(request, handlerResponse);

        //只有在Servlet的Service方法完成之后，才能判断request是否启动了异步处理
        logger.debug("HTTPServerCache:call Servlet.service end");
        // Stored only after forward returns, so code holding the request can later reach this task
        // as an HttpResponseCacher, for example to call cache once asynchronous processing ends.
        request.setAttribute("HTTPRESPONSECACHER", this);

        // When the servlet started asynchronous processing, nothing is cached here, and call
        // returns whatever cachedResponse holds at that moment, normally null.
        if (isRequestComplete()) {
            //同步请求
            cache(handlerResponse);
        }

        return cachedResponse;
    }

    @Override
    public void cache(HttpServletResponse response) {
        synchronized (lock) {
            try {
                HttpResponse meta = HttpServletRequestUtil.cloneHttpResponse(response);
                cachedResponse = new CachedResponse(meta, ServerCacheSupport.cacheSupport.get());
                if (null == cachedResponse.response) {
                    logger.debug("HTTPServerCache:not saved to cache as the response is null");
                } else {
                    // Only codes from 200 to 399 are saved: 200 and 304 are cached, while 199, 404
                    // and 500 are only logged.
                    if (cachedResponse.response.code < 200 || cachedResponse.response.code >= 400) {
                        logger.debug("HTTPServerCache:not saved to cache as the response.code is " + cachedResponse.response.code);
                    } else {
                        tempObjRepository.saveSynchronizedItem(HTTP_CACHE_KEY, "", cachedResponse, SAVE_PRIORITY, cacheKey);
                        logger.debug("HTTPServerCache:saved to cache");
                    }
                }
            } finally {
                // notifyAll wakes every thread waiting on this task.
                lock.notifyAll();
                // Runs in the finally block, so a failure while cloning or saving still releases
                // waiters and frees the key for a new task.
                tasks.remove(cacheKey);
                complete = true;
            }
        }
    }

    /**
     * 是否请求完毕的判断
     * <p>Servlet 3.0下至少存在两种请求，一种普通同步请求，另外一种异步请求
     *
     * @return true标识同步请求或者异步请求已经完成HTTPResponse响应，否则则未完成
     */

    public boolean isRequestComplete() {
        logger.debug("isRequestComplete?");
        // Without the asynchronous API, every request counts as finished as soon as the servlet
        // returns.
        if (!isAsyncSupported(request)) {
            return true;
        }
        return !request.isAsyncStarted();
    }

    /**
     * 判断请求是否支持异步处理。
     * 先检查请求对象是否提供 isAsyncSupported 方法，以兼容不支持该方法的旧版 Servlet API。
     *
     * @param request
     * @return
     */
    public static boolean isAsyncSupported(HttpServletRequest request) {
        try {
            // getMethod throws NoSuchMethodException on an older API; that exception, and any
            // thrown by isAsyncSupported itself, makes the method return false.
            request.getClass().getMethod("isAsyncSupported", ArrayUtils.EMPTY_CLASS_ARRAY);
            logger.debug("isAsyncSupported?");
            return request.isAsyncSupported();
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 等待缓存保存完成。
     *
     * @param timeout 超时时间
     */
    public void waitForCached(long timeout) {
        synchronized (lock) {
            if (complete) {
                // 已有结果
                return;
            }
            try {
                // Returns on notifyAll, on timeout or on a spurious wakeup, and complete is not
                // checked again afterwards, so callers should inspect getCacheResult; a timeout of
                // 0 waits with no limit.
                lock.wait(timeout);
            } catch (InterruptedException ie) {
                // reset interrupt flag
                Thread.currentThread().interrupt();
                // The interrupt flag is restored first, so callers further up still see the
                // interruption after catching this unchecked exception.
                throw new IllegalStateException(ie);
            }
        }
    }

    /**
     * 为异步请求添加监听器，以等待异步请求处理完成。
     *
     * @param request
     */
    public boolean addListenerIfAsyncUnfinished(HttpServletRequest request, HttpServletResponse response, ServiceDispatcherHandler.ResponseCacheFailedHandler responseCacheFailedHandler) {
        synchronized (lock) {
            // Both the waiting request and the original request must support asynchronous
            // processing, because the listener joins the two.
            if (!isAsyncSupported(request) || !isAsyncSupported(this.request)) {
                return false;
            }
            try {
                // The listener carries the waiting request and response, but it is added to the
                // original request's AsyncContext; getAsyncContext throws if the original never
                // went asynchronous, which lands in the catch block and returns false.
                CheckAndCopyResponseAsyncListener listener = new CheckAndCopyResponseAsyncListener(cacheKey, request, response, executor);
                listener.setResponseCacheFailedHandler(responseCacheFailedHandler);
                listener.setTmpRep(tempObjRepository);
                this.request.getAsyncContext().addListener(listener);
                // Puts the waiting request into asynchronous mode so its response is not committed
                // when its handler returns.
                request.startAsync(request, response);
            } catch (Exception e) {
                //如果不支持Servlet3.0的异步请求，那么过程将不支持异步缓存处理
                return false;
            }
            // Returns true only if the original request is still asynchronous after the listener
            // has been registered.
            if (isRequestComplete()) {
                return false;
            }
            return true;
        }
    }

    public FutureTask<CachedResponse> getFutureTask() {
        return this.futureTask;
    }

    /**
     * Null until cache has run, and also null if cloning failed inside cache.
     */
    public CachedResponse getCacheResult() {
        return cachedResponse;
    }
}
