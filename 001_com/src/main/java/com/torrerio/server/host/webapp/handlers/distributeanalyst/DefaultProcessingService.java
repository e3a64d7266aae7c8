/*
 * Forwards HTTP requests whose path starts with ProcessingService.ROOT_PATH to the analysis worker
 * at a fixed host and port. It uses a DefaultHttpProxy with a MethodProcessor chosen by the HTTP
 * method, then marks the request as handled through a request attribute. The path is read from the
 * REQUEST_PATH attribute, not from the servlet path info. The class also describes itself as one
 * service-metadata entry and one instance entry.
 */
package com.torrerio.server.host.webapp.handlers.distributeanalyst;

import com.google.common.collect.Lists;
import com.torrerio.server.commontypes.ServiceMetaInfo;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.host.webapp.handlers.httpproxy.DefaultHttpProxy;
import com.torrerio.server.host.webapp.handlers.httpproxy.DefaultUriRoute;
import com.torrerio.server.host.webapp.handlers.httpproxy.MethodProcessor;
import com.torrerio.server.host.webapp.handlers.httpproxy.MethodProcessorBuilder;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.rest.JaxrsServletForJersey;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * 默认的{@link ProcessingService}实现，通过HTTP代理把请求转发给分布式解析服务
 *
 */
public class DefaultProcessingService implements ProcessingService {

    /** 内嵌Servlet处理完成标识,设置为true*/
    public static final String HANDLE_FINISHED = "com.torrerio.server.host.webapp.handler.finished";

    /** 内嵌Servlet的basepath*/
    public static final String BASE_URI_KEY ="com.torrerio.server.host.webapp.baseuri";

    /**
     * Request attribute holding the path that service matches against ROOT_PATH.
     */
    public static final String REQUEST_PATH = "com.torrerio.server.host.webapp.request.path";


	// 分布式解析服务的端口
    private int workerPort;
    //地址
    private String workerHost;

    /**
     * 构造方法
     *
     * @param port     服务端口
     */
    public DefaultProcessingService(String workerHost, int port) {
        // 端口
        this.workerPort = port;
        // A null or empty host falls back to localhost.
        this.workerHost = StringUtils.isEmpty(workerHost) ? "localhost" : workerHost;
    }

    @Override
    public boolean service(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        boolean finished = false;
        // Precondition: the REQUEST_PATH attribute must be set, because a null path fails at
        // startsWith.
        String pathInfo = getPathInfo(request);
        if (pathInfo.startsWith(ProcessingService.ROOT_PATH)) {
            // A new processor and proxy are built for each request, so no per-request state is
            // shared between calls.
            MethodProcessor methodProcessor = new MethodProcessorBuilder().build(request.getMethod());
            methodProcessor
                    .setUriRoute(new DefaultUriRoute(this.workerHost, this.workerPort));

            DefaultHttpProxy defaultHttpProxy = defaultHttpProxyFactory.newDefaultHttpProxy();
            defaultHttpProxy.setMethodProcessor(methodProcessor);
            defaultHttpProxy.execute(request, response);
            // true and HANDLE_FINISHED are set only after execute returns normally. Other paths
            // return false and leave the request untouched.
            finished = true;
            setHandleFinished(request);
        }
        return finished;
    }

    public void setHandleFinished(HttpServletRequest request) {
        request.setAttribute(HANDLE_FINISHED, "true");
    }

    public static String getPathInfo(HttpServletRequest request) {
       return  (String) request.getAttribute(REQUEST_PATH);
    }



    @Override
    public void dispose() {
    }

    @Override
    public List<ServiceMetaInfo> getAllServiceMetaInfos(String rootPath) {
        ServiceMetaInfo info = new ServiceMetaInfo();
        info.name = "distributedanalyst/rest";
        info.interfaceType = JaxrsServletForJersey.class.getName();
        info.componentType = "com.torrerio.processing.jobserver.ProcessingServer";
        info.url = rootPath + ProcessingService.ROOT_PATH;
        return Lists.newArrayList(info);
    }

    @Override
    public List<InstanceInfo> listInstanceInfos() {
        List<InstanceInfo> results = Lists.newArrayList();
        // rootPath is null here, but toInstanceInfo never reads url.
        List<ServiceMetaInfo> allServiceMetaInfos = getAllServiceMetaInfos(null);
        if (allServiceMetaInfos == null) {
            return results;
        }
        for (ServiceMetaInfo metaInfo : allServiceMetaInfos) {
            results.add(toInstanceInfo(metaInfo));
        }
        return results;
    }

    private InstanceInfo toInstanceInfo(ServiceMetaInfo metaInfo) {
        InstanceInfo info = new InstanceInfo();
        info.name = metaInfo.name;
        // Takes the second segment of the name, so distributedanalyst/rest gives rest; a name
        // without a slash would throw ArrayIndexOutOfBoundsException.
        info.interfaceName = metaInfo.name.split("/")[1];
        info.interfaceType = metaInfo.interfaceType;
        info.enabled = true;
        info.status = "OK";
        info.componentName = metaInfo.name;
        info.authorizeSetting = new AuthorizeSetting();
        return info;
    }


    interface DefaultHttpProxyFactory {
        DefaultHttpProxy newDefaultHttpProxy();
    }
    private DefaultHttpProxyFactory defaultHttpProxyFactory = new DefaultHttpProxyFactory() {

        @Override
        public DefaultHttpProxy newDefaultHttpProxy() {
            return new DefaultHttpProxy();
        }
    };

    /**
     * Replaces how proxies are built; it affects only requests served after the call.
     */
    public void setDefaultHttpProxyFactory(DefaultHttpProxyFactory defaultHttpProxyFactory) {
        this.defaultHttpProxyFactory = defaultHttpProxyFactory;
    }
}
