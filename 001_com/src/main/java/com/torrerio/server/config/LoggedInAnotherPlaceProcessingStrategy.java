package com.torrerio.server.config;

/**
 * 同一用户在别处登录时的处理方式：LatestLoggedInFirst 表示保留最新的登录，注销其他地方的会话。
 */
public enum LoggedInAnotherPlaceProcessingStrategy {
    /**
     * With no strategy set, the other sessions are only reported.
     */
    LatestLoggedInFirst
}
