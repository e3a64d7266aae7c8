/*
 * Checked exception for a configuration switch that failed, keeping both a message and the
 * underlying cause.
 */
package com.torrerio.services.security.storages;

/**
 * 用于在无法成功切换配置时抛出。
 *
 */
public class SwitchException extends Exception {

    private static final long serialVersionUID = 1L;

    public SwitchException(String message, Throwable cause) {
        super(message, cause);
    }

}
