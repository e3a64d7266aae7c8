package com.torrerio.services.providers;

/**
 * 获取 Workspace 时异常，例如初始化 Workspace 出错时，<br>
 * 则会抛出此异常
 */
public class InvalidWorkspaceException extends RuntimeException {

    /**
     * Kept fixed so that serialized instances still deserialize after the class changes.
     */
    private static final long serialVersionUID = 484778064976055036L;

    /**
     * 默认构造函数。
     */
    public InvalidWorkspaceException() {
    }

    /**
     * 构造函数。
     *
     * @param message 用于描述错误的字符串。
     * @param cause   原始异常。
     */
    public InvalidWorkspaceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * 构造函数。
     *
     * @param message 用于描述错误的字符串。
     */
    public InvalidWorkspaceException(String message) {
        super(message);
    }

    /**
     * 构造函数。
     *
     * @param cause 原始异常。
     */
    public InvalidWorkspaceException(Throwable cause) {
        super(cause);
    }
}
