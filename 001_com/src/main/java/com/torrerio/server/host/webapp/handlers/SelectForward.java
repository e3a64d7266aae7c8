package com.torrerio.server.host.webapp.handlers;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 根据请求资源路径的前缀选择转发目标：匹配 {@link #prefixes 前缀} 时转发到 {@link #prefixDispatcher}，
 * 否则转发到 {@link #defaultDispatcher 默认 RequestDisptacher}
 */
public class SelectForward {
    private RequestDispatcher defaultDispatcher;
    private RequestDispatcher prefixDispatcher;
    private String[] prefixes;

    /**
     * 设置默认的RequestDisptacher
     * @param defaultDispatcher
     */
    void setDefaultDispatcher(RequestDispatcher defaultDispatcher) {
        this.defaultDispatcher = defaultDispatcher;
    }

    /**
     * 如果{@link #prefixes 前缀} 存在，则必须一起设置 {@link #prefixDispatcher},否则转发到"default"
     * @param prefixDispatcher
     */
    void setPrefixDispatcher(RequestDispatcher prefixDispatcher) {
        this.prefixDispatcher = prefixDispatcher;
    }

    /**
     * @param path
     * @throws IOException 
     * @throws ServletException 
     */
    void forward(String path, ServletRequest request, ServletResponse response) throws ServletException, IOException {
        // setPrefixes must be called before forward; if prefixes is null this throws a
        // NullPointerException. The first matching prefix wins, and a match needs prefixDispatcher
        // to be set.
        for (String prefix : prefixes) {
            // StringUtils.startsWith returns false for a null path, so a null path goes to the
            // default dispatcher.
            if (StringUtils.startsWith(path, prefix)) {
                this.prefixDispatcher.forward(request, response);
                return;
            }
        }
        this.defaultDispatcher.forward(request, response);

    }

    /**
     * @param prefixes 要设置的 <code>prefixes</code>。
     */
    void setPrefixes(String[] prefixes) {
        // The array is cloned so later changes to the caller's array do not affect matching; a
        // null argument stays null.
        this.prefixes = ArrayUtils.clone(prefixes);
    }
}
