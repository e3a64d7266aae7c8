/*
 * Callback that receives a child process's exit code once the process ends.
 */
package com.torrerio.server.host.webapp.handlers.processlauncher;

/**
 * 子进程状态监听器
 */
public interface ProcessExitHandler {
    void exited(int code);
}
