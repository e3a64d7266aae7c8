/*
 * Counting semaphore that limits concurrent map use, with a wait that keeps extending while
 * permits keep being released.
 */
package com.torrerio.services.providers;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

class ImagePoolConcurrentCountLimiter {

    private Semaphore semaphore;
    /**
     * Volatile because releasing threads write it while waiting threads read it. It starts at
     * construction time, so the first wait window counts from then.
     */
    private volatile long lastReleaseTime = System.currentTimeMillis();
    private long waitSeconds;
    private long waitMillis;

    /**
     * 根据服务并发控制数量，确定信号量个数。
     * 等待超时后，只要距上次释放的时间不超过等待时间，就继续等待，否则报错。
     *
     * @param concurrentCount 并发数量
     * @param waitSeconds     每次等待的秒数
     */
    public ImagePoolConcurrentCountLimiter(int concurrentCount, long waitSeconds) {
        this.semaphore = new Semaphore(concurrentCount);
        this.waitSeconds = waitSeconds;
        this.waitMillis = this.waitSeconds * 1000;
    }

    /**
     * 获取图片地图对象时使用，只有成功获取到资源才可以获取地图
     */
    void acquire() {
        try {
            boolean isOk = false;
            do {
                // Each try waits waitSeconds. With 60 seconds, if a release happened 30 seconds
                // before the try timed out, the loop tries again. It gives up only after a full
                // window with no release at all.
                isOk = semaphore.tryAcquire(waitSeconds, TimeUnit.SECONDS);
            } while ((!isOk) && (System.currentTimeMillis() - this.lastReleaseTime <= this.waitMillis));

            if (!isOk) {
                throw new IllegalStateException("Semaphore try acquire map fail in " + this.waitSeconds + " second.");
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so callers further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /**
     * 任何时候都可以释放资源，在使用完map后，必须释放map。
     */
    void release() {
        this.lastReleaseTime = System.currentTimeMillis();
        this.semaphore.release();
    }
}
