package com.torrerio.services.wfs;

import com.torrerio.services.utils.Utils;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.restlet.ext.servlet.ServletAdapter;

/**
 * 所有 Rest 请求的入口，其它 Rest 类均由本类进入。
 *
 */
class RestHandler {
    /**
     * Route file handed to the Restlet adapter for every REST request under this servlet's path.
     */
    public static final String WMSRESOURCEFILENAME = "resource/rest/wfsResources.xml";
    private ServletAdapter servletAdapter;

    /**
     * 创建一个 RestHandler 对象
     *
     * @param servletContext
     * @param rootPath
     */
    public RestHandler(ServletContext servletContext, String rootPath) {
        servletAdapter = Utils.createServletAdapter(servletContext, rootPath, null, WMSRESOURCEFILENAME, "");
    }

    /**
     * 将请求交给 servletAdapter 处理。
     *
     * @param request
     * @param response
     */
    public void service(HttpServletRequest request, HttpServletResponse response) {
        servletAdapter.service(request, response);
    }

}
