/*
 * Gives JAX-RS resources a shared base for reading the request's servlet setup, handling POST
 * requests that create child resources, and listing the HTTP methods and URL postfixes a resource
 * supports. Post reads the asynchronousReturn and returnContent query flags and a hold time, then
 * either runs createChild on the request thread or hands it to a shared thread pool. The result is
 * kept in the TempObjRepository, and the caller gets back a location built from the request URL
 * and the new id. The servlet config is injected per request into both a field and a thread-local,
 * and clearThreadLocal must run when the thread is done with it. Supported postfixes come from
 * matching this resource's @Produces types against the types produced by the @Provider classes
 * registered with the servlet's JaxrsApplication.
 */
package com.torrerio.services.rest.resources;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.rest.HttpError;
import com.torrerio.services.rest.JaxrsApplication;
import com.torrerio.services.rest.JaxrsConfigForJersey;
import com.torrerio.services.rest.JaxrsResponseBuilder;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.PostResultType;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.encoders.TemplateEnabledResource;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.UrlpostfixMapping;
import com.torrerio.services.util.ResourceManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HEAD;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

@Produces("*/*")
@Consumes("*/*")
public abstract class JaxrsResourceBase extends TemplateEnabledResource {

    /**
     * The static conveyor and logger factory use the JVM's default locale, read once when the
     * class loads, so every instance logs with the same localized messages.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(
            messageConveyor);
	private static LocLogger logger = locLoggerFactory
                        .getLocLogger(JaxrsResourceBase.class);
    /**
     * Looks up localized message texts by key for log lines and exception messages. Each instance
     * builds its own copy.
     */
    private ResourceManager resourceManager = new ResourceManager(
            "resource/rest");
    private TempObjRepository tempObjRepository = TempObjRepository
            .getInstance();
    private ServletConfig servletConfig;
    /**
     * Holds the ServletConfig injected on the current thread, so getServletConfig still finds it
     * when the instance field is not set. clearThreadLocal removes it.
     */
    protected final static ThreadLocal<ServletConfig> currentServletConfig = new ThreadLocal<ServletConfig>();
    /**
     * One pool shared by all resources for asynchronous POSTs. A fixed pool queues extra tasks, so
     * at most 10 createChild calls run at once.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(10);
    /**
     * Query parameters are parsed once and cached for the life of this instance. Later calls
     * return this map whatever request they are given.
     */
    private Map<String, String> urlParameters;

    @Override
    public void clearThreadLocal() {
        // Removes this thread's ServletConfig so the next request run on the same thread cannot
        // see it, then lets the superclass clear its own thread-locals.
        currentServletConfig.remove();
        super.clearThreadLocal();
    }

    public JaxrsResourceBase() {
        setCurrent(this);
    }

    @Override
    public Map<String, Object> getCustomVariables() {
    	// Returns a new empty map on each call. Subclasses override this to add their own template
    	// variables.
    	return new HashMap<String,Object>();
    }

    protected String getResourceURL(HttpServletRequest httpServletRequest) {
        String resourceURL = null;
        if (httpServletRequest != null) {
            resourceURL = httpServletRequest.getRequestURL().toString();
            if (!resourceURL.endsWith("/")) {
                resourceURL += "/";
            }
        }
        return resourceURL;
    }

    /**
     * 子资源列表：每个子资源名称对应当前资源URL下的同名路径
     *
     * @param httpServletRequest 当前请求
     * @param childResourceNames 子资源名称
     * @return 子资源信息列表
     */
    protected List<ChildResourceInfo> getChildResources(HttpServletRequest httpServletRequest, String[] childResourceNames) {
        return getChildResources(getResourceURL(httpServletRequest), childResourceNames);
    }

    /**
     * 子资源列表：每个子资源名称对应resourceURL（以/结尾）下的同名路径
     *
     * @param resourceURL 当前资源URL，如getResourceURL所得
     * @param childResourceNames 子资源名称
     * @return 子资源信息列表
     */
    protected List<ChildResourceInfo> getChildResources(String resourceURL, String[] childResourceNames) {
        List<ChildResourceInfo> childResources = new ArrayList<ChildResourceInfo>();
        for (String childResourceName : childResourceNames) {
            ChildResourceInfo childResource = new ChildResourceInfo();
            childResource.name = childResourceName;
            childResource.path = resourceURL + childResourceName;
            childResources.add(childResource);
        }
        return childResources;
    }

    @Override
    public List<String> getSupportedMethods() {
        List<String> result = new ArrayList<String>();
        // getMethods includes public inherited methods. Only those that getHttpMethod maps to a
        // verb are counted, so @Path sub-resource methods are left out.
        Method[] methods = this.getClass().getMethods();
        for (Method method : methods) {
            String httpMethodName = getHttpMethod(method);
            if (httpMethodName != null) {
                result.add(httpMethodName);
            }
        }

        // HEAD is always appended. A class that also has a @HEAD method without @Path therefore
        // lists HEAD twice.
        result.add("HEAD");
        return result;
    }

    @Override
    public List<String> getSuppportedUrlPostfixForGet(ServletConfig servletConfig) {
        // Returns null when the resource declares no @Produces or when no provider declares any
        // type. Otherwise it crosses each provider type with each resource pattern.
        String[] suppportedMediaType = getResouceSuppportedUrlPostfix();
        if (suppportedMediaType == null) {
            return null;
        }
        List<String> systemEncoderClassesSuppportedMediaType = getSystemEncoderClassesSuppportedUrlPostfix(servletConfig);
        if (systemEncoderClassesSuppportedMediaType.size() == 0) {
            return null;
        }

        List<String> availableMediaTypes = new ArrayList<String>();
        for (String mediaType : systemEncoderClassesSuppportedMediaType) {
            for (String supportedMT : suppportedMediaType) {
                if (supportedMT.contains("*/")) {
                    String postfix = supportedMT.substring(supportedMT.indexOf("/") + 1, supportedMT.length());
                    if (postfix.contains("*")) {
                        availableMediaTypes.add(mediaType);
                    } else {
                        if (mediaType.contains(postfix)) {
                            availableMediaTypes.add(mediaType);
                        }
                    }
                } else {
                    if (supportedMT.equals(mediaType)) {
                        availableMediaTypes.add(mediaType);
                    }
                }
            }
        }

        List<String> result = new ArrayList<String>();
        for (String mediaType : availableMediaTypes) {
			// text/plain 作为特殊情况，对应 rjson 后缀
			if (mediaType.equals("text/plain")) {
				result.add("rjson");
				continue;
			}

			// Only the first mapped postfix of each media type is used. A type with a slash but no
			// mapping is logged at debug level and dropped.
			List<String> postfixs = UrlpostfixMapping.getPostfixs(mediaType);
			if (postfixs != null && postfixs.size() != 0) {
				result.add(postfixs.get(0));
			} else {
				if (mediaType.contains("/")) {
					logger.debug(resourceManager.getMessage(
                            "JaxrsResourceBase.getSuppportedUrlPostfixForGet.mappingMediaType.failed", mediaType));
				} else {
					// This branch only runs when there is no '/', so lastIndexOf gives -1 and the
					// whole string is added unchanged.
					result.add(mediaType.substring(
							mediaType.lastIndexOf('/') + 1, mediaType.length()));
				}
			}
		}

        return result;
    }

    /**
     * 获取方法的 HttpMethod；如果带有 Path 注解或不存在 HttpMethod 注解，则返回 null
     */
    protected String getHttpMethod(Method method) {
        String result = null;
        // A @Path method serves a sub-resource, not this resource, so it gets no verb here even
        // when it also carries @GET.
        if (method.getAnnotation(Path.class) != null) {
            return result;
        }
        if (method.getAnnotation(GET.class) != null) {
            result = "GET";
        } else if (method.getAnnotation(POST.class) != null) {
            result = "POST";
        } else if (method.getAnnotation(PUT.class) != null) {
            result = "PUT";
        } else if (method.getAnnotation(DELETE.class) != null) {
            result = "DELETE";
        } else if (method.getAnnotation(HEAD.class) != null) {
            result = "HEAD";
        }
        return result;
    }

    /**
     * 获取不带 Path 注解的 GET 方法
     */
    private Method findGetMethod(Class clazz) {
        // Returns the first match in getMethods order. The JVM does not define that order, so a
        // class with several @GET methods without @Path may give any one of them.
        Method[] methods = clazz.getMethods();
        for (Method m : methods) {
            if ((m.getAnnotation(GET.class) != null)
                    && (m.getAnnotation(Path.class) == null)) {
                return m;
            }
        }
        return null;
    }

    public LocLogger getLocLogger() {
        return logger;
    }

    public static ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     * 判断是否是异步方式提交请求
     */
    protected boolean isAsynchronizedReturn(HttpServletRequest httpServletRequest) {
    	// Returns true only when the query contains asynchronousReturn with the value "true" in
    	// any letter case. A missing parameter, another value or an empty value gives false.
    	Map<String, String> urlParameters = getUrlParameters(httpServletRequest);
        if (urlParameters.containsKey("asynchronousReturn")) {
            String value = urlParameters
                    .get("asynchronousReturn");
            if (value != null && value.equalsIgnoreCase("true")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否不是跳转到新创建的资源，而是直接获取该资源中的内容
     */
    protected boolean returnContent(HttpServletRequest httpServletRequest) {
    	// Same test as isAsynchronizedReturn, but for the returnContent parameter. It is only read
    	// on the synchronous path of Post.
    	Map<String, String> urlParameters = getUrlParameters(httpServletRequest);
        if (urlParameters.containsKey("returnContent")) {
            String value = urlParameters.get("returnContent");
            if (value != null && value.equalsIgnoreCase("true")) {
                return true;
            }
        }
        return false;
    }

    protected Map<String, String> getUrlParameters(HttpServletRequest httpServletRequest) {

    	if(this.urlParameters != null){
    		return urlParameters;
    	}

    	// The request must not be null when the cache is empty.
    	this.urlParameters = HttpUtil.getURLParameters(httpServletRequest.getQueryString());
        return this.urlParameters;
    }

    public Response Post(@Context HttpServletRequest httpServletRequest,
                         final Map<String, Object> params, final String childId) {
        Response response = null;
        // These values are read before the branch and kept in final locals, because the
        // asynchronous Runnable captures them and runs after the request thread has moved on.
        final TempObjRepository repository = getRepository();
        final String currentResourceUrl = httpServletRequest.getRequestURL()
                .toString();
        boolean isAsynchronizedReturn = isAsynchronizedReturn(httpServletRequest);
        // The hold time depends on the interface context's config and on the URL parameters, and
        // it is passed with every save to the repository.
        final double holdTime = getTempResourceHoldTime(httpServletRequest,
                getInterfaceContext());

        if (isAsynchronizedReturn) {//异步执行
            MethodResult postResult = new MethodResult();
            postResult.setSucceed(true);
            postResult.setPostResultType(PostResultType.createAsynchronizedResource);
            final String newResourceId = repository.getAsynchronizedID(childId);
            postResult.setNewResourceID(newResourceId);
            postResult.setNewResourceLocation(createChildResourceLocation(
                    "POST", currentResourceUrl, newResourceId));
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // On success the repository keeps the returned object. On failure it keeps
                        // the exception under the same id.
                        Object result = createChild(params);
                        repository.saveSynchronizedItem(childId, params,
                                result, holdTime, newResourceId);

                    } catch (IllegalArgumentException e) {
                        repository.saveSynchronizedItem(childId, params, e,
                                holdTime, newResourceId);

                    } catch (IllegalStateException e) {
                        // failedResult is built but never stored; only the exception is saved for
                        // this item.
                        MethodResult failedResult = new MethodResult();
                        failedResult.setSucceed(false);
                        HttpError httpError = new HttpError(
                                500,
                                e.getMessage());
                        failedResult.setError(httpError);
                        failedResult.setPostResultType(PostResultType.CreateChild);
                        failedResult.setNewResourceID(newResourceId);
                        failedResult.setNewResourceLocation(currentResourceUrl
                                + "/" + newResourceId);

                        repository.saveSynchronizedItem(childId, params, e,
                                holdTime, newResourceId);
                    } catch(Exception e) {
                        // Exceptions other than IllegalArgumentException and IllegalStateException
                        // are wrapped in an IllegalStateException, keeping the original as the
                        // cause, before they are saved.
                        repository.saveSynchronizedItem(childId, params,
                                new IllegalStateException(e.getMessage(), e),
                                holdTime, newResourceId);
                    }
                }
            };

            // The response does not wait for the task. It carries only the reserved id and
            // location, and the outcome is read later from the repository.
            executorService.submit(runnable);
            response = getResponseBuilder().newResponse(postResult);
        } else {//同步执行

            MethodResult postResult = new MethodResult();
            postResult.setSucceed(true);
            postResult.setPostResultType(PostResultType.CreateChild);
            // createChild runs on the request thread here, so any exception it throws leaves Post
            // before anything is stored.
            Object result = createChild(params);
            boolean returnContent = returnContent(httpServletRequest);
            if (returnContent) {
                // With returnContent the result goes straight back with status 201 and nothing is
                // put in the repository.
                response = getResponseBuilder().newResponse(result,
                        201);
            } else {// 返回新创建资源的位置
                // The repository generates the id. The client then gets its location instead of
                // the content.
                String newResourceId = repository.saveParamResultEntity(childId,
                        params, result, holdTime);
                postResult.setNewResourceID(newResourceId);
                postResult
                        .setNewResourceLocation(createChildResourceLocation(
                                "POST", currentResourceUrl,
                                newResourceId));

                response = getResponseBuilder().newResponse(postResult);
            }
        }
        return response;
    }

    /**
     * 创建 JaxrsResponseBuilder 实例，可被子类重写
     */
    public JaxrsResponseBuilder getResponseBuilder() {
        // A new builder is made on each call.
        return new JaxrsResponseBuilder();
    }

    /**
     * POST 请求时创建子资源，默认返回 null，可被子类重写
     */
    public Object createChild(Map<String, Object> params) {

        // Returning null here still lets Post run: the synchronous path then stores or returns
        // null.
        return null;
    }

    protected TempObjRepository getRepository() {
        return tempObjRepository;
    }

    /**
     * Keeps a POST result in the repository under the algorithm name, as the synchronous POST does,
     * and gives the new resource's id.
     */
    protected String saveTempObj(String algorithmName, Map<String, Object> params, Object result, double holdTime) {
        return getRepository().saveParamResultEntity(algorithmName, params, result, holdTime);
    }

    /**
     * httpMethod is not used here, and the location is always parent URL + "/" + id. The parent
     * URL is not given a trailing slash first, so a request URL ending in "/" yields a double
     * slash.
     */
    protected String createChildResourceLocation(String httpMethod,
                                                 String parentResourceURL, String childId) {
        return new StringBuilder(parentResourceURL).append("/").append(childId)
                .toString();
    }

    public InterfaceContext getInterfaceContext() {
        ServletConfig servletConfig = getServletConfig();
        InterfaceContext result = null;
        // Errors from the lookup are logged as warnings and give null. Callers such as
        // getTempResourceHoldTime must accept a missing context.
        try {
            result = getInterfaceContext(servletConfig);
        } catch (Exception ex) {
        	logger.warn(ex.getMessage());
        }

        return result;
    }

    /**
     * 获取配置信息
     */
    public InterfaceContext getInterfaceContext(ServletConfig servletConfig) {

        // A null config or servlet name throws IllegalStateException. A null servlet context, or
        // an attribute that is missing or not an InterfaceContext, throws
        // IllegalArgumentException.
        if (servletConfig == null) {
            throw new IllegalStateException(
                    resourceManager.getMessage(
                            "JaxrsResourceBase.getInterfaceContext.argument.servletConfig.null",
                            getClass().getCanonicalName()));
        }

        String servletName = servletConfig.getServletName();
        if (servletName == null) {
            throw new IllegalStateException(
                    resourceManager.getMessage(
                            "JaxrsResourceBase.getInterfaceContext.getServletName.null",
                            getClass().getCanonicalName()));
        }

        // The context is stored per servlet under its name plus a fixed suffix. A servlet named
        // "rest" reads the attribute "restInterfaceContext".
        String key = servletName + "InterfaceContext";
        ServletContext context = servletConfig.getServletContext();
        if (context == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage(
                            "JaxrsResourceBase.getInterfaceContext.getServletContext.null",
                            getClass().getCanonicalName()));
        }

        Object result = context.getAttribute(key);
        if (result == null || !(result instanceof InterfaceContext)) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage(
                            "JaxrsResourceBase.getInterfaceContext.notInterfaceContext",
                            getClass().getCanonicalName(), key));
        }

        return (InterfaceContext) result;
    }

    /**
     * 获取系统 Jaxrs Provider 支持的媒体类型
     */
    protected List<String> getSystemEncoderClassesSuppportedUrlPostfix(
            ServletConfig servletConfig) {
        List<String> systemEncoderClassesSuppportedMediaType = new ArrayList<String>();

        // Expects the servlet context to hold the JaxrsApplication under the servlet name plus
        // "jaxrsApplicationObject". Without it, getClasses is called on null.
        String key = servletConfig.getServletName() + "jaxrsApplicationObject";
		JaxrsApplication jaxrsApplicationObject = (JaxrsApplication) servletConfig.getServletContext().getAttribute(key);

		Set<Class<?>> classes = jaxrsApplicationObject.getClasses();
		for (Class<?> clazz : classes) {
			String[] suppportedMediaType = null;

			Provider providerAnnotated = clazz.getAnnotation(Provider.class);
			Produces produces = clazz.getAnnotation(Produces.class);
			// A class counts only if it has both @Provider and a class-level @Produces.
			if (providerAnnotated != null && produces != null) {
				suppportedMediaType = produces.value();
			}

			Method method = findGetMethod(clazz);
			// For such a class, a @Produces on its GET method (without @Path) replaces the
			// class-level types. The replaced value is not merged with them.
			if (providerAnnotated != null && produces != null && method != null) {
				produces = method.getAnnotation(Produces.class);
				if (produces != null) {
					suppportedMediaType = produces.value();
				}
			}

			if (suppportedMediaType == null) {
				continue;
			}

			for (int i = 0; i < suppportedMediaType.length; i++) {
				systemEncoderClassesSuppportedMediaType
						.add(suppportedMediaType[i]);
			}
		}

        return systemEncoderClassesSuppportedMediaType;
    }

    /**
     * 获取 Rest 服务支持的媒体类型
     */
    protected String[] getResouceSuppportedUrlPostfix() {
        String[] suppportedMediaType = null;
        // The GET method's @Produces, when present, overrides the class-level value in the same
        // way as for providers. The result is null when neither exists.
        Produces produces = getClass().getAnnotation(Produces.class);
        if (produces != null) {
            suppportedMediaType = produces.value();
        }
        Method method = findGetMethod(getClass());
        if (method != null) {
            produces = method.getAnnotation(Produces.class);
            if (produces != null) {
                suppportedMediaType = produces.value();
            }
        }
        return suppportedMediaType;
    }

    /**
     * 获取临时资源保留的时长
     */
    protected double getTempResourceHoldTime(
            HttpServletRequest httpServletRequest,
            InterfaceContext interfaceContext) {
        // The default is 7*24*60 = 10080. A configured defaultHoldTime replaces it unless it is
        // 0.0, which counts as unset. HttpUtil then applies any value given in the URL parameters.
        double defaultValue = 7 * 24 * 60;
        if (interfaceContext != null) {
            JaxrsConfigForJersey jaxrsConfig = interfaceContext
                    .getConfig(JaxrsConfigForJersey.class);
            if (jaxrsConfig != null
                    && jaxrsConfig.defaultHoldTime != 0.0) {
                defaultValue = jaxrsConfig.defaultHoldTime;
            }
        }
        return HttpUtil.getTempObjHoldTime(defaultValue,
                getUrlParameters(httpServletRequest));
    }

    /**
     * Stores the config on the instance and on the thread, so getServletConfig works whichever of
     * the two is visible to the caller.
     */
    @Context
    public void setServletConfig(@Context ServletConfig servletConfig) {
        this.servletConfig = servletConfig;
        currentServletConfig.set(servletConfig);
    }

    /**
     * 设置跨域访问响应头
     */
    @Context
    public void setHttpServletResponse(
            @Context HttpServletResponse httpServletResponse) {
        // Permits cross-origin calls from any origin with the listed methods. The header is set on
        // each response this resource receives.
        httpServletResponse.setHeader("Access-Control-Allow-Origin", "*");
        httpServletResponse.setHeader("Access-Control-Allow-Methods",
                "GET,HEAD,POST,PUT,DELETE,OPTIONS");
    }

    public ServletConfig getServletConfig() {
        ServletConfig servletConfig = this.servletConfig;
        if (servletConfig == null) {
            // Falls back to the thread-local when the field was not injected. Both may be null,
            // which makes getInterfaceContext() log a warning and return null.
            servletConfig = currentServletConfig.get();
        }
        return servletConfig;
    }
}
