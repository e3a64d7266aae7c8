/*
 * Runs a Selector loop on its own thread and passes each non-empty selected-key set to a handler.
 * start creates the named thread once. The loop selects with a one-second timeout, hands the keys
 * over through an error-delegating callable, and ends when the thread is interrupted or select
 * throws. stop clears the thread field, wakes the selector, interrupts the thread and joins it.
 * However the loop ends, the field is cleared and onQuit is called, so the dispatcher can be
 * started again.
 */
package com.torrerio.services.util;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * 在独立线程中执行select，并将选中的键分发给处理器
 */
public class SelectionKeyDispatcher<T extends SelectionKeyDispatcher.SelectedKeysHandler> {
    public static interface SelectedKeysHandler {
        public void onKeysSelected(Set<SelectionKey> keys);

        void onException(Throwable error);

        void onQuit();
    }

    private Selector selector;
    private String name;
    private T handler;
    private Thread thread;
    /**
     * Guards the thread field, which start, stop and the loop's exit all share.
     */
    private Object lock = new Object();
    private DelegatingErrorHandlingCallable<Void> selectCallable;

    public SelectionKeyDispatcher(Selector readKeySelector, final T handler, String name) {
        this.selector = readKeySelector;
        this.name = name;
        this.handler = handler;
        this.selectCallable = new DelegatingErrorHandlingCallable<Void>(new Callable<Void>() {
            @Override
            public Void call() {
                // NIO leaves keys in the selected set until they are removed, so keys the handler
                // leaves there are handed over again in the next round.
                Set<SelectionKey> keys = selector.selectedKeys();
                handler.onKeysSelected(keys);
                return null;
            }
        }, new DelegatingErrorHandlingCallable.ErrorHandler() {
            @Override
            public void handleError(Throwable e) {
                // Errors reported by the delegating callable are forwarded to the handler.
                SelectionKeyDispatcher.this.handler.onException(e);
            }
        });
    }

    public T getSelectedKeysHandler() {
        return handler;
    }

    public void start() {
        synchronized (lock) {
            startThread();
        }
    }

    private void startThread() {
        // Calling start again while the thread runs throws; once the loop exits, the field is null
        // again and start works.
        if (thread != null) {
            throw new IllegalStateException("started");
        }
        this.thread = new Thread("SelectionKeyDispatcher_Select-" + name) {
            @Override
            public void run() {
                runDispatchLoop();
            }
        };
        // Unchecked exceptions that escape run also reach onException.
        this.thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handler.onException(e);
            }
        });

        this.thread.start();
    }

    public void stop() {
        Thread runningThread = null;
        synchronized (lock) {
            runningThread = this.thread;
            if (runningThread == null) {
                return;
            }
            // Cleared under the lock so that a concurrent start or stop sees the dispatcher as
            // stopped at once.
            this.thread = null;
        }
        // wakeup makes a blocked select return now rather than after its timeout, and the
        // interrupt then ends the loop condition.
        selector.wakeup();
        runningThread.interrupt();
        try {
            // Waits until onQuit has finished; an interrupt during the wait is rethrown as
            // IllegalStateException.
            runningThread.join();
            synchronized (lock) {
                if (this.thread == runningThread) {
                    this.thread = null;
                }
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private void runDispatchLoop() {
        try {
            selectAndDispatch();
        } catch (IOException e) {
            handler.onException(e);
        } finally {
            synchronized (lock) {
                this.thread = null;
            }
            handler.onQuit();
        }
    }

    private void selectAndDispatch() throws IOException {
        while (!Thread.currentThread().isInterrupted()) {
            // The one-second timeout limits how long the loop takes to notice an interrupt; a
            // result of zero keys, as after a wakeup, skips dispatch.
            int keyCount = selector.select(1000);
            if (keyCount < 1) {
                continue;
            }
            selectCallable.call();
        }
    }
}
