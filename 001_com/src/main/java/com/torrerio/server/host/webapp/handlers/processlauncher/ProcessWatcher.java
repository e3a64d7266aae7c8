/*
 * Background thread that blocks until a child process ends and then passes its exit code to a
 * ProcessExitHandler. Closing it interrupts the wait, which destroys the process, and the handler
 * is then not called.
 */
package com.torrerio.server.host.webapp.handlers.processlauncher;

import java.io.Closeable;
import java.io.IOException;

/**
 * 监听子进程退出
 */
public class ProcessWatcher extends Thread implements Closeable {
    private Process                process;
    private ProcessExitHandler     exitHandler;
    /**
     * Set on every way out of run and read from other threads through isExited.
     */
    private volatile boolean exited = false;


    public ProcessWatcher(Process process, ProcessExitHandler exitHandler) {
        this.process = process;
        this.exitHandler = exitHandler;
    }

    @Override
    public void run() {
        try {
            exitHandler.exited(process.waitFor());
        } catch (InterruptedException exception) {
            process.destroy();
        } finally {
            exited = true;
        }
    }

    public boolean isExited() {
        return this.exited;
    }

    @Override
    public void close() throws IOException {
        interrupt();
    }
}
