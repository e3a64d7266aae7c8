/*
 * Caps how many callers may hold a permit at once; acquire blocks or fails with
 * IllegalStateException, and release hands the permit back.
 */
package com.torrerio.services.providers;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * <p> Description:并发数量控制器。超出并发数，进行拒绝; <p/>
 */
class ConcurrentCountLimiter {

    private Semaphore semaphore;
    /**
     * Volatile so threads waiting in acquire on other threads see the latest release time in their
     * retry check.
     */
    private volatile long lastReleaseTime = System.currentTimeMillis();
    private long waitSeconds;
    private long waitMillis;

    /**
     *
     * @param maxCount 最大并发数
     * @param maxWaitTimout  最大等待超时时间。
     */
    public ConcurrentCountLimiter(int maxCount, long maxWaitTimout) {
        this.semaphore = new Semaphore(maxCount);
        this.waitSeconds = maxWaitTimout;
        this.waitMillis = this.waitSeconds * 1000;
    }

    /**
     * 信号等待>maxWaitTimout，则会抛出异常。
     */
    @SuppressWarnings("PMD")
    void acquire() {
        try {
            boolean acquireSucceeded = false;
            // Each try waits up to waitSeconds, and a timed-out try is retried as long as some
            // permit was released within the last waitMillis; with 5 seconds, a caller keeps
            // waiting while others are still finishing and fails only after 5 seconds pass without
            // any release.
            do {
                acquireSucceeded = semaphore.tryAcquire(waitSeconds, TimeUnit.SECONDS);
            } while (!acquireSucceeded && (System.currentTimeMillis() - lastReleaseTime <= waitMillis));

            if (!acquireSucceeded) {
                throw new IllegalStateException(new StringBuilder().append("Semaphore try acquire map fail in ")
                        .append(waitSeconds).append(" second.").toString());
            }
        } catch (InterruptedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    void release() {
        // Recorded before the permit is returned, so the retry check in acquire counts this
        // release.
        lastReleaseTime = System.currentTimeMillis();
        semaphore.release();
    }
}
