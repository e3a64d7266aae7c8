package com.torrerio.services.util;

import javax.servlet.ServletContext;

public final class ServletContextUtils {
    private ServletContextUtils() {
        // do nothing
    }

    /**
     * 在 ServletContext 中查找叫做 {@code attributeName} 的对象
     *
     * @param servletContext 需要查找的 servlet 上下文
     * @param attributeName  属性名字
     * @param <T>            返回实例的类型
     * @return 找到的属性
     */
    @SuppressWarnings("unchecked")
    public static <T> T getAttribute(ServletContext servletContext, String attributeName) {
        // Unchecked cast: a wrong T only fails at the caller's assignment with ClassCastException.
        return (T) servletContext.getAttribute(attributeName);
    }

}
