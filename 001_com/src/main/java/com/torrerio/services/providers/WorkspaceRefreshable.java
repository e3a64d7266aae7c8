/*
 * Declares the three steps a resource provider follows around a workspace refresh: pause, refresh,
 * then finish. The nested WorkspaceRefreshLock lets request threads and a refreshing thread
 * coordinate through a volatile blocked flag and an active-request counter, each polled every 100
 * ms.
 */
package com.torrerio.services.providers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 更新资源的提供者必须继承此接口，以保证工作空间刷新时资源刷新的正常进行
 * 
 */
public interface WorkspaceRefreshable {
    
    /**
     * 暂停提供者的一切操作，等待工作空间刷新
     */
    public void pauseForRefreshWorkspace();

    /**
     * 在工作空间刷新完成后，恢复提供者的正常操作
     */
    public void refreshWorkspaceFinished();
    
    /**
     * 对工作空间中的资源进行解除绑定并重新打开，并处理其它相关资源
     */
    public void refreshWorkspace();
    
    /**
     * Every requestArrive must be paired with a requestFinished, or blockRequest waits forever for
     * the counter to reach zero; each blockRequest likewise needs a later continueRequest, or
     * arriving requests wait forever.
     */
    public static class WorkspaceRefreshLock {
        private volatile boolean blocked = false;
        private AtomicInteger activeRequests = new AtomicInteger();
        private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
        private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
        static LocLogger logger = loggerFactory.getLocLogger(WorkspaceRefreshLock.class);
        
        public void requestArrive() {
            try {
                // Counting before reading blocked means a request is either seen by blockRequest
                // or sees the flag and backs out, so no request slips through during a refresh.
                activeRequests.incrementAndGet();
                if (blocked) {
                    activeRequests.decrementAndGet();
                    while (blocked) {
                        Thread.sleep(100);
                    }
                    activeRequests.incrementAndGet();
                }
            } catch (InterruptedException e) {
                // An interrupt is logged and otherwise ignored: the thread keeps waiting and still
                // counts itself once unblocked.
                logger.warn(e.getMessage(), e.getCause());
                while (blocked) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ie) {
                        logger.warn(ie.getMessage(), ie.getCause());
                    }
                }
                activeRequests.incrementAndGet();
            }
        }
        
        public void requestFinished() {
            activeRequests.decrementAndGet();
        }
        
        public void blockRequest() {
            blocked = true;
            while (activeRequests.get() != 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    logger.warn(e.getMessage(), e.getCause());
                }
            }
        }
        
        public void continueRequest() {
            blocked = false;
        }
    }

}
