package com.torrerio.services.components.commontypes;

/**
 * 当前用户没有所请求操作的权限时抛出。
 */
public class UnauthorizedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so methods throw it without declaring it.
     */
    public UnauthorizedException(String message) {
        super(message);
    }
}
