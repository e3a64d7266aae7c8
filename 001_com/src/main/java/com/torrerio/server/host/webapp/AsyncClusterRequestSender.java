/*
 * Forwards a cluster request to another node using the Apache async HTTP client, and completes the
 * servlet response through AsyncRequestCallBack inside a servlet async context. When the request
 * does not support async, it falls back to the blocking SyncClusterRequestSender. The outgoing
 * request is built from the Restlet request: its method, its URL without the redirect parameter,
 * copied headers, the body stream and three cluster cookies taken from hostInfoMap. dispose closes
 * the shared client.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.server.master.AsyncRequestCallBack;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.restlet.Request;
import org.slf4j.cal10n.LocLogger;

public class AsyncClusterRequestSender implements ClusterRequestSender,Disposable {
    private static ResourceManager  resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
    private static LocLogger        logger          = LogUtil.getLocLogger(AsyncClusterRequestSender.class,
                                                            resourceManager);
    
    private SyncClusterRequestSender syncRequestSender = new SyncClusterRequestSender();

    /**
     * Client supplied by the constructor and shared across calls; dispose closes it.
     */
    CloseableHttpAsyncClient  asyncClient;

    public AsyncClusterRequestSender(CloseableHttpAsyncClient asyncClient){
    	this.asyncClient = asyncClient;
    }

    @Override
    public void sendRequest(ClusterRequestSenderParam params, Map<String, Object> hostInfoMap) throws IOException {
        HttpServletRequest servletRequest = params.servletRequest;
        // Containers or filters without async support cannot call startAsync, so the blocking
        // sender is used instead.
        if(!servletRequest.isAsyncSupported()){
        	sendRequestWithSyncClusterRequestSender(params,hostInfoMap);
        	return;
        }
        
        HttpServletResponse servletResponse = params.servletResponse;
        AsyncContext asyncContext = null;
        // An already-started async context is reused rather than starting a second one for the
        // same request.
        if( servletRequest.isAsyncStarted()){//servlet3.0规范，异步处理由AsyncContext来进行
        	asyncContext = servletRequest.getAsyncContext();
        }else{
        	asyncContext = servletRequest.startAsync();//不要在filter异步调用,servlet2.5规范不支持startAsync方法，会报错.如果要在filter异步调用，设置web.xml异步支持：<async-supported>true</async-supported>
        }
        AsyncRequestCallBack callBack = new AsyncRequestCallBack(asyncContext,servletRequest, servletResponse);
        // Example: connectTimeout 5000 plus readTimeout 30000 gives 35000, in whatever units
        // params uses.
        callBack.setTimeout(params.connectTimeout + params.readTimeout);

        HttpUriRequest request = generateAsyncRequest(params, hostInfoMap);
        // In HttpClient, POST and PUT are entity-enclosing, so the Restlet body stream is
        // forwarded. The stream is closed here only if attaching it fails.
        if (request instanceof HttpEntityEnclosingRequest) {
            InputStream inputStream = params.restletRequest.getEntity().getStream();
            try{
            	InputStreamEntity entity = new InputStreamEntity(inputStream);
				((HttpEntityEnclosingRequest) request).setEntity(entity);
            }catch(RuntimeException e){
            	IOUtils.closeQuietly(inputStream);
            	throw e;
            }
        }

        // Returns at once; the callback writes the response when the forwarded call completes or
        // times out.
        asyncClient.execute(request, callBack);
    }
    
    /**
     * servlet2.5 版本不支持startAsync方法，用 sendRequestWithSyncClusterRequestSender 替代
     * @throws IOException 
     */
    @SuppressWarnings("deprecation")
	public void sendRequestWithSyncClusterRequestSender(ClusterRequestSenderParam params, Map<String, Object> hostInfoMap) throws IOException{
    	syncRequestSender.sendRequest(params, hostInfoMap);    	
    }
    
    public HttpUriRequest generateAsyncRequest(ClusterRequestSenderParam params, Map<String, Object> hostInfoMap)  {
        HttpRequestBase httpUriRequest = createHttpRequestBase(params.restletRequest);
        httpUriRequest.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        
        httpUriRequest.addHeader("referer", "http://iserver_cluster");
 
         //begin  添加头信息

        // 添加请求头
        @SuppressWarnings("unchecked")
        Map<String, String> headerMap = (Map<String, String>)(params.restletRequest.getAttributes().get("http headers"));

        if (headerMap != null) {
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                String HeadName = entry.getKey();
                String HeadValue = entry.getValue();
                
                // Framing headers are dropped because HttpClient derives Content-Length or
                // Transfer-Encoding from the attached entity itself.
                if("Content-Length".equalsIgnoreCase(HeadName)) {
                	continue;
                }

                if("Transfer-Encoding".equalsIgnoreCase(HeadName)) {
                	continue;
                }

                logger.debug("HeadName:" + HeadName);
                logger.debug("HeadValue:" + HeadValue);

                if("Content-Type".equalsIgnoreCase(HeadName)) {
                	httpUriRequest.setHeader(HeadName, HeadValue);
                } else {
                	httpUriRequest.addHeader(HeadName, HeadValue);
                }
            }
        }
        
        //end 添加头信息

        httpUriRequest.addHeader("Cookie", "_clusterhost=" + ClusterRequestDispatcher.urlEncode(hostInfoMap.get("_clusterhost")));
        // Target host, context and servlet path travel as three separate URL-encoded Cookie
        // headers.
        httpUriRequest.addHeader("Cookie", "_clustercontext=" + ClusterRequestDispatcher.urlEncode(hostInfoMap.get("_clustercontext")));
        httpUriRequest.addHeader("Cookie",
                "_clusterservletpath=" + ClusterRequestDispatcher.urlEncode(hostInfoMap.get("_clusterservletpath")));

        return httpUriRequest;
    }
    
    public HttpRequestBase createHttpRequestBase(Request restletRequest) {
        String method = restletRequest.getMethod().getName();

        if (StringUtils.isEmpty(method)){
        	return null;
        }

        // The resource URL has its redirect parameter removed and is then UTF-8 encoded.
        String httpHostUrl = Tool.encodeURLWithUTF8(ClusterRequestDispatcher.removeRedirectParam(restletRequest.getResourceRef().toString()));
        HttpRequestBase httpRequestBase = null;
        if (StringUtils.equalsIgnoreCase("GET", method)) {
            httpRequestBase = new HttpGet(httpHostUrl);
        } else if (StringUtils.equalsIgnoreCase("POST", method)) {
            httpRequestBase = new HttpPost(httpHostUrl);
        } else if (StringUtils.equalsIgnoreCase("PUT", method)) {
            httpRequestBase = new HttpPut(httpHostUrl);
        } else if (StringUtils.equalsIgnoreCase("DELETE", method)) {
            httpRequestBase = new HttpDelete(httpHostUrl);
        } else {
            // Any other method, such as OPTIONS or PATCH, is sent as HEAD.
            httpRequestBase = new HttpHead(httpHostUrl);
        }
        return httpRequestBase;
    }
    
	@Override
	public void dispose() {
		// A failure to close is logged as a warning, not thrown.
		if (asyncClient!=null) {
			try {
				asyncClient.close();
			} catch (IOException e) {
				logger.warn("AsyncClient close failed !",e);
			}
		}
	}

}
