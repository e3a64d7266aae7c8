package com.torrerio.iportal.web.utils.filestorage;

import java.io.IOException;

/**
 * 存储项已被其它线程或进程锁定时抛出
 */
public class FileLockException extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * Being an IOException, it is also caught by callers that handle IOException.
     */
    public FileLockException(String message) {
        super(message);
    }
}
