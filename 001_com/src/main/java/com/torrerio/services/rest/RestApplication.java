/*
 * Restlet Application that builds the request router from two registries: URL templates mapped to
 * ServerResource classes, and paths mapped to ready Restlet instances. The class registry is
 * filled from the RestContext's ResourceManager bindings and from addResourceBinding, while attach
 * fills the Restlet registry. createInboundRoot reads both when it runs, attaches resource classes
 * first, and puts the router behind the addFilter chain if any filter was added. The RestContext
 * travels as a Context attribute under RESTCONTEXTNAME.
 */
package com.torrerio.services.rest;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.rest.commontypes.URLBindingInfo;
import com.torrerio.services.util.Tool;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.restlet.Application;
import org.restlet.Context;
import org.restlet.Restlet;
import org.restlet.resource.ServerResource;
import org.restlet.routing.Filter;
import org.restlet.routing.Router;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 
 * 类名：RestApplication 功能：挂载所有服务入口
 */
public class RestApplication extends Application {
    /** 处理国际化的消息工厂 */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    /** 用于国际化的日志工厂 */
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    /** 用户处理国际化的日志输出的静态对象 */
    static LocLogger logger = locLoggerFactory.getLocLogger(RestApplication.class);
    /**
     * Message lookup built over "resource/rest" for the debug and warning texts below.
     */
    private com.torrerio.services.util.ResourceManager resourceManager = new com.torrerio.services.util.ResourceManager(
            "resource/rest");

    /**
     * Head and tail of a singly linked filter chain; both stay null until addFilter receives a
     * filter and are set together on the first one.
     */
    private Filter firstFilter;

    private Filter lastFilter;

    /**
     * Restlets registered through attach, keyed by path; as a HashMap, their attach order is
     * unspecified.
     */
    private Map<String, Restlet> restlets = new HashMap<String, Restlet>();

    public static final String RESTCONTEXTNAME = "org.supermap.rest.restContext";

    /**
     * LinkedHashMap keeps templates in registration order, which is the order createInboundRoot
     * attaches them; a later put for the same template replaces the earlier class.
     */
    private Map<String, Class<? extends ServerResource>> resourceClasses = new LinkedHashMap<String, Class<? extends ServerResource>>();

    /**
     * Set by initBindings, so createInboundRoot only loads bindings when the RestContext
     * constructor has not already done so.
     */
    private boolean initialized = false;

    public RestApplication(RestContext context) {
        // The Context must exist before setRestContext stores the RestContext in it, because
        // initBindings reads the RestContext back from there.
        setContext(new Context());
        setRestContext(context);
        initBindings();
    }

    /**
     * 构造方法，初始化RestApplication的实例。
     * 
     */
    public RestApplication() {
        setContext(new Context());
    }

    public void setRestContext(RestContext restContext) {
        // Installs a fresh attribute map holding only the RestContext, replacing any attributes
        // set earlier. A null restContext throws NullPointerException, since ConcurrentHashMap
        // rejects null values.
        ConcurrentHashMap<String, Object> attributes = new ConcurrentHashMap<String, Object>();
        attributes.put(RESTCONTEXTNAME, restContext);
        if (getContext() == null) {
            setContext(new Context());
        }
        this.getContext().setAttributes(attributes);

    }

    public RestContext getRestContext() {
        RestContext restContext = null;
        if (getContext() != null) {
            // Null when there is no Context or no RestContext was stored.
            restContext = (RestContext)this.getContext().getAttributes().get(RESTCONTEXTNAME);
        }
        return restContext;
    }

    @Override
    public Restlet createInboundRoot() {
        Router router = new Router(getContext());
        // Routes create resources through the Finder class of this package, since no other Finder
        // is imported.
        router.setFinderClass(Finder.class);
        router.setDefaultMatchingMode(1);
        router.setRoutingMode(1);

        try {
            // Bindings load here after the no-argument constructor; that path needs setRestContext
            // called first, because initBindings reads the ResourceManager from the RestContext.
            if (!initialized) {
                initBindings();
            }
            if (resourceClasses != null && resourceClasses.size() > 0) {
                Set<String> urlTemplates = resourceClasses.keySet();
                for (String urlTemplate : urlTemplates) {
                    Class<? extends ServerResource> resourceClass = resourceClasses.get(urlTemplate);
                    // The template "/" becomes the router's default route, used when no other
                    // route matches, instead of a normal attachment.
                    if (null != urlTemplate && urlTemplate.equals("/")) {
                        router.attachDefault(resourceClass);
                    } else {
                        router.attach(urlTemplate, resourceClass);
                    }
                    logger.debug(resourceManager.getMessage("RestApplication.createInboundRoot.loadResourceClass.succed",
                            resourceClass.getName()));
                }
            }
            if (restlets != null && restlets.size() != 0) {
                Set<String> vURI = restlets.keySet();
                for (String u : vURI) {
                    Restlet restlet = restlets.get(u);
                    if (null != u && u.equals("/")) {
                        router.attachDefault(restlet);
                    } else {
                        router.attach(u, restlet);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged, and the router is still returned with whatever routes were
            // attached before it.
            String msg = Tool.getExceptionMsg(resourceManager.getMessage("ERROR"), e);
            logger.warn(msg);

        }
        // With filters present, requests enter at firstFilter, pass through the chain in order and
        // reach the router last.
        if (firstFilter != null) {
            lastFilter.setNext(router);
            return firstFilter;
        }

        return router;
    }

    /**
     * Filters are appended in call order, each new one becoming the next of the previous tail;
     * null is ignored.
     */
    public void addFilter(Filter filter) {
        if (filter == null) {
            return;
        }
        if (lastFilter != null) {
            lastFilter.setNext(filter);
            lastFilter = filter;
        } else {
            firstFilter = filter;
            lastFilter = filter;
        }
    }

    /**
     * Entries take effect when createInboundRoot next reads resourceClasses; a template already
     * present is overwritten with the new class.
     */
    public void addResourceBinding(Map<String, Class<? extends ServerResource>> bindingInfos) {
        if (bindingInfos != null && bindingInfos.size() > 0) {
            Set<Entry<String, Class<? extends ServerResource>>> entrys = bindingInfos.entrySet();
            for (Entry<String, Class<? extends ServerResource>> entry : entrys) {
                String urlTemplate = entry.getKey();
                Class<? extends ServerResource> resourceClass = entry.getValue();
                resourceClasses.put(urlTemplate, resourceClass);
            }
        }
    }

    private void initBindings() {
        // Requires a stored RestContext; the binding list comes from its ResourceManager's merged
        // configs.
        List<URLBindingInfo> urlBindingInfos = getRestContext().getResourceManager().getAllURLBindingInfo();
        attachBindings(urlBindingInfos);
        initialized = true;
    }

    private void attachBindings(List<URLBindingInfo> urlBindingInfos) {
        if (urlBindingInfos == null || urlBindingInfos.size() == 0) {
            return;
        }
        for (int i = 0; i < urlBindingInfos.size(); i++) {
            Object obj = urlBindingInfos.get(i);
            if (obj instanceof URLBindingInfo) {
                URLBindingInfo urlBindingInfo = (URLBindingInfo)obj;
                if (StringUtils.isEmpty(urlBindingInfo.getResourceImplName())
                        || urlBindingInfo.getURLTemplates() == null || urlBindingInfo.getURLTemplates().size() == 0) {
                    // 没有资源实现类名或没有url模板时跳过
                    continue;
                }
                String resourceImp = urlBindingInfo.getResourceImplName();
                Class<?> resourceClass = null;
                try {
                    // A null result or a class that is not a ServerResource adds nothing.
                    // Otherwise every template of the binding maps to that class, overwriting any
                    // earlier class for the same template.
                    resourceClass = Tool.safeClassForName(resourceImp);
                    if (resourceClass != null && ServerResource.class.isAssignableFrom(resourceClass)) {
                        for (String templateUrl : urlBindingInfo.getURLTemplates()) {
                            resourceClasses.put(templateUrl, (Class<? extends ServerResource>)resourceClass);
                        }
                    }
                } catch (Exception e) {

                    // A failure affects only this binding; the loop goes on with the rest.
                    String msg = resourceManager
                            .getMessage("RestApplication.attach.loadResourceImp.failed", resourceImp);
                    logger.warn(msg);
                }
            }
        }
    }

    /**
     * Returns false and stores nothing when either argument is null; a path already present gets
     * the new Restlet.
     */
    public boolean attach(String vURI, Restlet restlet) {
        if (vURI == null || restlet == null) {
            return false;
        }
        restlets.put(vURI, restlet);
        return true;
    }

    public Filter getFirstFilter() {
        return firstFilter;
    }
}
