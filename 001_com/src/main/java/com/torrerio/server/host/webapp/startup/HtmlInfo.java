package com.torrerio.server.host.webapp.startup;

import java.util.Locale;

/**
 * 用于将 RESTful 返回值作为内容放入指定的 freemarker 模板，输出为 HTML。
 * 配合 {@link com.torrerio.server.host.webapp.startup.HtmlWriter} 使用。
 * @param <T> freemarker 模板的输入
 */

public class HtmlInfo<T> {
    /**
     * 输出到 freemarker 的变量。
     * freemarker 需要 {@link freemarker.template.DefaultObjectWrapper}
     */
    public T      content;

    /**
     * 对应 freemarker 模板的路径。
     */
    public String template;

    /**
     * 指定国际化，不会影响返回值的对象。
     */
    public Locale locale;
}
