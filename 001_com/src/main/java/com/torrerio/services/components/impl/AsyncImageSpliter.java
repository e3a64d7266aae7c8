/*
 * Splits images into subimages on a fixed pool of worker threads fed by a bounded queue. split
 * enqueues an image with its cut settings. Each worker takes tasks, cuts every setting's region
 * and reports to that setting's handler. dispose waits until the queue is empty before
 * interrupting the workers, and workers run any tasks still queued before they exit. disposeNow
 * drops queued tasks, stops new splits and cancels the workers at once.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.NamedThreadFactory;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 异步瓦片图像拆分器
 *
 */
class AsyncImageSpliter {
    private ExecutorService executor;
    private volatile boolean disposed = false;
    private volatile boolean cancelled = false;
    private LinkedBlockingQueue<SplitImageTask> taskQueue;
    private List<Future<?>> futures = new ArrayList<Future<?>>();

    /**
     * 使用异步线程来拆分图像
     * 
     * @param name
     *            异步线程的名字
     * @param nThreads
     *            异步线程数量
     */
    public AsyncImageSpliter(String name, int nThreads) {
        // Capacity is 1.5 times the thread count, truncated: 4 threads give 6 slots, 1 thread
        // gives 1.
        taskQueue = new LinkedBlockingQueue<SplitImageTask>((int) (nThreads * 1.5));
        executor = Executors.newFixedThreadPool(nThreads, new NamedThreadFactory("Split " + name));
        for (int i = 0; i < nThreads; ++i) {
            // Each worker is a loop that runs until interrupted, so the pool threads stay busy for
            // the object's whole life.
            Future<?> future = executor.submit(new GetSplitTaskToRun());
            futures.add(future);
        }
    }

    /**
     * 异步拆分图片
     * 
     * @param image
     *            被切割的图片
     * @param splitSettings
     *            切割设置
     * @return 是否已加入拆分队列
     */
    public boolean split(BufferedImage image, List<SplitImageSetting> splitSettings) {
        // After disposeNow this returns false without queuing; otherwise put blocks while the
        // queue is full, and an interrupt during that wait also returns false.
        boolean rtn = !cancelled;
        if (rtn) {
            try {
                taskQueue.put(new SplitImageTask(image, splitSettings));
            } catch (InterruptedException e) {
                rtn = false;
            }
        }
        return rtn;
    }

    private class GetSplitTaskToRun implements Runnable {

        private boolean running = true;

        public void run() {
            try {
                while (running) {
                    // take blocks while the queue is empty; shutdownNow's interrupt is what ends
                    // this loop.
                    SplitImageTask task = taskQueue.take();
                    task.run();
                }
            } catch (InterruptedException e) {

            }
            // 将队列中剩余的任务执行完
            SplitImageTask task = null;
            // After an interrupt, the worker still runs the tasks left in the queue, so a dispose
            // does not lose queued images.
            while ((task = taskQueue.poll()) != null) {
                task.run();
            }
        }
    }

    /**
     * 切割图片的任务
     * 
     */
    private static class SplitImageTask implements Runnable {
        private BufferedImage image;
        private List<SplitImageSetting> settings;

        /**
         * @param image
         *            被切割图片
         * @param splitSettings
         *            被切割的参数设置
         */
        public SplitImageTask(BufferedImage image, List<SplitImageSetting> splitSettings) {
            this.image = image;
            this.settings = splitSettings;
        }

        @Override
        public void run() {
            IterableUtil.iterate(this.settings, new IterableUtil.ModifVisitor<SplitImageSetting>() {

                @Override
                public boolean visit(Iterator<SplitImageSetting> it, SplitImageSetting setting) {
                    try {
                        // The subimage shares pixel data with the source image; a region outside
                        // its bounds throws a RuntimeException that goes to handleException.
                        BufferedImage sub = image.getSubimage(setting.x, setting.y, setting.width, setting.height);
                        setting.handler.handleSplited(sub);
                    } catch (RuntimeException e) {
                        setting.handler.handleException(e);
                        return true;
                    } finally {
                        // Each visited setting is removed, even on failure, so the list afterwards
                        // holds only settings that were never reached.
                        it.remove();
                    }
                    return false;
                }
            });

            // Every setting still in the list after the first pass gets handleCancled.
            IterableUtil.iterate(this.settings, new IterableUtil.Visitor<SplitImageSetting>() {

                @Override
                public boolean visit(SplitImageSetting element) {
                    element.handler.handleCancled();
                    return false;
                }
            });
        }

    }

    /**
     * 释放，当不再需要此对象后可以释放。
     */
    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        try {
            // Busy-waits until workers have taken every queued task; a task can still be running
            // when shutdownNow interrupts, and the worker finishes it before exiting.
            while (!taskQueue.isEmpty()) {
                Thread.yield();
            }

            executor.shutdownNow();
        } finally {
            taskQueue = null;
            executor = null;
        }
    }

    /**
     * 立即释放，当方法返回后，此对象就不可用。
     */
    public void disposeNow() {
        if (disposed) {
            return;
        }
        disposed = true;
        cancelled = true;
        // Cleared tasks are dropped without calling any of their handlers.
        taskQueue.clear();
        try {
            IterableUtil.iterate(futures, new IterableUtil.Visitor<Future<?>>() {

                @Override
                public boolean visit(Future<?> element) {
                    // Interrupts each worker; a task already running continues until its own code
                    // checks the interrupt.
                    element.cancel(true);
                    return false;
                }
            });
        } finally {
            executor.shutdownNow();
        }
        taskQueue = null;
        executor = null;
    }

    /**
     * 切图设置
     *
     */
    public static class SplitImageSetting {
        /**
         * Region in pixels of the source image, used as the arguments to getSubimage.
         */
        public int x;
        public int y;
        public int width;
        public int height;
        /**
         * Called on a worker thread with exactly one of the results: the subimage, the exception,
         * or the cancellation.
         */
        public SplitImageEventHandler handler;
    }

    /**
     * 切图结果处理
     * 
     */
    public static interface SplitImageEventHandler {
        /**
         * 切图异常处理
         * 
         * @param t
         */
        public void handleException(Throwable t);

        /**
         * 切图结果处理
         * 
         * @param subimage
         *            结果图片
         */
        public void handleSplited(BufferedImage subimage);

        /**
         * 图像处理被取消
         */
        public void handleCancled();
    }
}
