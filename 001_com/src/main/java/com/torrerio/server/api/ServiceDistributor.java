package com.torrerio.server.api;

/**
 * 
 *
 * 这些路径对应于 iServer 的接口的访问地址（HTTP 请求的 path 信息），所以 JAXRS 为代表的 Resource 类型的接口
 * 由于是底层直接提供给 JAXRS 容器操作，故不支持加入到 servlet 树中。此外需要说明的是，其下级子路径是在 JAXRS 容器
 * 的级别由 ServletContainer 下的 URI 来决定，故不需要也无法使用 ServiceDistributor 的接口操作。
 *
 */
public interface ServiceDistributor {
    
    /**
     * 将 HttpService 以指定的别名接入到 ServiceServlet 的请求响应树下。
     * @param servletName 指定要接入到树中的别名。
     * @param httpService 请求/响应服务。
     */
    void add(String servletName, HttpService httpService);
    
    /**
     * 将指定的 servlet 移除。
     * @param servletNames 将要移除的 servlet
     */
    void remove(String[] servletNames);
    
    /**
     * 将指定的 servlet 移除。
     * @param servletName
     */
    void remove(String servletName);
}
