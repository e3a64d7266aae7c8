/*
 * Serves a JavaScript snippet that defines updateRes() from the localized scripts under ext/js.
 * The constructor reads the request's expected language. getResourceContent lists the scripts,
 * keeps those whose base name ends in zh_CN for zh-cn or in en_US for any other language, joins
 * them and wraps them in the function. A failed or empty listing yields an empty function body,
 * while a failed read becomes HTTP 500.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class IncludeJsResource extends ManagerResourceBase {
	
	  public IncludeJsResource(Context context, Request request,
	            Response response) {
	        super(context, request, response);
	        // filterResourcesByLanguage calls equalsIgnoreCase on this value, so it must not be
	        // null unless setBrowserLanguage replaces it first.
	        this.browserLanguage = HttpUtil.getExpectedLanguage(request);
	        buildBaseVariableMap();
	    }
	    private static final ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
	    private static final LocLogger logger = LogUtil.getLocLogger(IncludeJsResource.class, resourceManager);
	    private static final String jsDirectory = "ext/js";
	    private String browserLanguage;
	    
	    private void buildBaseVariableMap() {
	    	setSupportedOperations(util.supportedOperations("GET", "HEAD"));//设置支持的请求类型
	    }
	    //返回资源文本内容，该内容是按语言选出的js文件内容，实现资源国际化
	    @Override
	    public final Object getResourceContent() {
	        //获取ext/js下的所有js文件
	    	List<URL> resourcePaths;
	        try {
	            resourcePaths = Tool.listResource(jsDirectory);
	        } catch (IOException e) {
	            logger.warn(resourceManager.getMessage("IncludeJsResource.getResourceContent.notfindresources", jsDirectory), e);
	            return wrapAsFunction("");
	        }
	        String resJsStr = "";
	        StringBuilder everyJsStr = new StringBuilder();
	        // An empty listing returns before filtering; if scripts exist but none match the
	        // language, the loop never runs and the same empty function results.
	        if (resourcePaths.size() == 0) {
	            return wrapAsFunction("");
	        }
	        //遍历资源
	        for (URL url : filterResourcesByLanguage(resourcePaths)) {
	            try (InputStream inputStream = url.openStream()) {
	                try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
	                    String line = null;
	                    while ((line = reader.readLine()) != null) {
	                        // Lines from every file go into one shared builder separated by single
	                        // spaces, so the output is a single line: lines a=1; and b=2; give
	                        // a=1; b=2; with a trailing space.
	                        everyJsStr.append(line).append(" ");
	                    }
	                }
	            } catch (UnsupportedEncodingException e) {
	                throw new HttpException(Status.SERVER_ERROR_INTERNAL,
	                        resourceManager.getMessage("IncludeJsResource.getResourceContent.notSupportUTF8"), e);
	            } catch (IOException e) {
	                throw new HttpException(Status.SERVER_ERROR_INTERNAL,
	                        resourceManager.getMessage("IncludeJsResource.getResourceContent.file.IOFail", url.toString()), e);
	            }
	            // A snapshot is taken after each file, and only the one after the last file is
	            // used.
	            resJsStr = everyJsStr.toString();
	        }
	        return wrapAsFunction(resJsStr);
	    }
	    
	    //按浏览器语言筛选要返回的js文件
	    private List<URL> filterResourcesByLanguage(List<URL> resources) {
	        List<URL> result = new ArrayList<URL>();
	        for (URL url : resources) {
	            final String urlPath = url.getFile();
	            final String fileName = urlPath.substring(urlPath.lastIndexOf('/') + 1);
	            // The base name is the part before the last dot, so /x/ext/js/res_zh_CN.js gives
	            // res_zh_CN. Every listed file name needs a dot, because lastIndexOf otherwise
	            // returns -1 and substring throws.
	            final String fileNameWithoutSuffix = fileName.substring(0, fileName.lastIndexOf('.'));
	            //  根据浏览器语言判断要返回的js资源
	            if (browserLanguage.equalsIgnoreCase("zh-cn")) {
	                if (fileNameWithoutSuffix.endsWith("zh_CN")) {
	                    result.add(url);
	                }
	            } else {
	                if (fileNameWithoutSuffix.endsWith("en_US")) {
	                    result.add(url);
	                }
	            }
	        }
	        return result;
	    }
	    
	    //前后增加方法名
	    private String wrapAsFunction(String resJsStr) {
	        // An input of a=1; produces function updateRes(){ a=1; }.
	        String updateResFunction = "function updateRes(){ ";
	        updateResFunction += resJsStr;
	        updateResFunction += "}";
	        return updateResFunction;
	    }
	    
	    @Override
	    public boolean isUpdate() {
	        return false;
	    }

	    /**
	     * 资源始终存在，每次请求都返回内容。
	     */
	    @Override
	    public final boolean isResourceExist() {
	        return true;
	    }

	    public void setBrowserLanguage(String strings) {
	        this.browserLanguage = strings;
	    }

}
