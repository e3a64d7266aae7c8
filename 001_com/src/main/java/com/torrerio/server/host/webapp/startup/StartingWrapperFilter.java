/*
 * Wraps a servlet filter named by an init parameter and, while that filter initializes on a
 * background thread, answers requests with a Jersey startup page. Every outer call goes to
 * delegate, which starts as an InitingFilter. It is swapped to the wrapped filter once that
 * filter's init succeeds, or to the startup container if the init fails. InitingFilter.init builds
 * the wrapped filter, the startup component and container, then starts the init thread. Its
 * doFilter waits briefly for that thread before falling back to the startup page. The
 * thread-factory and container-factory setters only matter when called before init.
 */
package com.torrerio.server.host.webapp.startup;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.torrerio.services.rest.JaxrsApplication;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.glassfish.jersey.servlet.ServletContainer;
import org.slf4j.cal10n.LocLogger;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * StartingWrapper过滤器,用于包装已有的Filter
 * 传入initParam: com.torrerio.server.host.webapp.startup.StartingWrapperFilter.wrappingfilter
 * 作为被包装的Filter类名
 * <p>
 */
public class StartingWrapperFilter implements Filter {

    private static final String className = StartingWrapperFilter.class.getName();
    private static final String startupTag = "startup";
    /**
     * Names the init thread; a blank or absent value falls back to 'startup'.
     */
    private static final String threadParamName = className + ".thread";
    private final static String wrappingFilterParamName = className + ".wrappingfilter";
    /**
     * Default Spring XML that must define a 'logFilters' list bean; it is used when the '.filters'
     * parameter is blank.
     */
    private static final String logFiltersConfigPath = "classpath:com/torrerio/server/host/webapp/startup/log_filters.xml";
    private static final String filtersParamName = className + ".filters";
    private static final String productDescriptionParamName = className + ".productDescription";
    private static final String logoParamName = className + ".logoResource";
    private static final ResourceManager resourceManager = ResourceManager.getCommontypesResource();
    private static final LocLogger logger = LogUtil.getLocLogger(StartingWrapperFilter.class, resourceManager);
    /**
     * The default makes a plain thread. InitingFilter.init uses whatever factory is set at that
     * moment, so setThreadFactory has to be called first.
     */
    private ThreadFactory threadFactory = new ThreadFactory() {

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r);
        }
    };

    private Filter delegate = new InitingFilter();

    public Filter getFilter(){
        return delegate;
    }

    public void setServletContainerFactory(ServletContainerFactory servletContainerFactory) {
        // Once delegate is no longer the InitingFilter, the factory is ignored. InitingFilter.init
        // reads it when building the startup container.
        if(delegate instanceof  InitingFilter){
            ((InitingFilter) delegate).setServletContainerFactory(servletContainerFactory);
        }
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        delegate.init(filterConfig);
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        delegate.doFilter(request, response, chain);
    }

    @Override
    public void destroy() {
        // After init, this reaches the wrapped filter on success or the startup container on
        // failure; InitingFilter's own destroy does nothing.
        delegate.destroy();
    }

    public void setThreadFactory(ThreadFactory threadFactory) {
        this.threadFactory = threadFactory;
    }

    /**
     * Acts as the delegate during startup, and is also the Runnable that initTask executes on the
     * init thread.
     */
    public class InitingFilter extends HttpFilter implements Runnable {

        private FilterConfig filterConfig;
        /**
         * Completes with targetFilter as its result, so get() hands requests straight to the
         * wrapped filter.
         */
        private FutureTask<Filter> initTask;
        private ServletContainer servletContainer = new ServletContainer();
        private StartingComponent startingComponent = new StartingComponentImpl();
        private Filter targetFilter;
        /**
         * Becomes true only after the wrapped filter's init returns, and it alone decides whether
         * the startup container and component are disposed.
         */
        private boolean initialized = false;
        private Lock lock = new ReentrantLock();
        private ServletContainerFactory containerFactory = new ServletContainerFactory() {
            @Override
            public ServletContainer newServletContainer(ConfigurableApplication application) {
                return new ServletContainer(JaxrsApplication.toJerseryResourceConfig(application));
            }
        };

        public void setServletContainerFactory(ServletContainerFactory servletContainerFactory){
            this.containerFactory = servletContainerFactory;
        }

        @Override
        public void init(FilterConfig filterConfig) throws ServletException {
            this.filterConfig = filterConfig;
            String filterClassName = filterConfig.getInitParameter(wrappingFilterParamName);
            Preconditions.checkState(StringUtils.isNoneBlank(filterClassName),
                    "init param:{}, expected to be a filter class name.", wrappingFilterParamName);
            Class<?> filterClass;
            try {
                filterClass = Class.forName(filterClassName);
            } catch (ClassNotFoundException e) {
                filterClass = null;
            }
            // A missing class becomes null here, so checkNotNull reports it with a
            // NullPointerException instead of the ClassNotFoundException.
            Preconditions.checkNotNull(filterClass, "class {} not found.", filterClassName);
            Preconditions.checkState(Filter.class.isAssignableFrom(filterClass),
                    "class {}, expected to be subclass of javax.servlet.Filter.");

            Class<Object> clazz = (Class<Object>) filterClass;
            Object instance;
            try {
                // Needs an accessible no-argument constructor; instantiation failures are rethrown
                // as ServletException.
                instance = clazz.newInstance();
            } catch (InstantiationException e) {
                throw new ServletException(e);
            } catch (IllegalAccessException e) {
                throw new ServletException(e);
            }
            Preconditions.checkState(instance instanceof Filter, "{} is not instance of javax.servlet.Filter.",
                    clazz.getName());
            targetFilter = (Filter) instance;

            String logFiltersFile = getInitParamOrDefault(filterConfig, filtersParamName, logFiltersConfigPath);
            // The context is opened only to fetch the list and is closed right away; the list
            // object is kept and used after the close.
            FileSystemXmlApplicationContext applicationContext = new FileSystemXmlApplicationContext(logFiltersFile);
            List logFilters = (List) applicationContext.getBean("logFilters");
            IOUtils.closeQuietly(applicationContext);

            startingComponent.setLogFilters(logFilters);


            String productDescription = getInitParamOrDefault(filterConfig, productDescriptionParamName,
                    ProductTypeUtil.getProductType().name());
            startingComponent.setProductDescription(productDescription);

            // With no logo parameter, the lower-cased product description picks a bundled image,
            // so 'IPORTAL' gives the iPortal logo. Any unknown description gets the generic
            // logo.png.
            String logoResource = filterConfig.getInitParameter(logoParamName);
            if(StringUtils.isEmpty(logoResource)){
                Map<String, String> productLogos = new HashMap<>();
                productLogos.put("iserver", "staticFiles/startupstatic/img/logo_with_text.png");
                productLogos.put("iportal", "staticFiles/startupstatic/img/iPortal_logowhite.png");
                productLogos.put("iexpress", "staticFiles/startupstatic/img/iExpress_logowhite.png");

                String logoResrouce = productLogos.get(productDescription.toLowerCase());
                logoResource = StringUtils.isNotEmpty(logoResrouce) ?
                        logoResrouce : "staticFiles/startupstatic/img/logo.png";
            }
            startingComponent.setLogoResource(logoResource);

            // The startup app serves RootStartingResource with the HTML and JSON writers. It is
            // built and initialized before the thread starts, so requests arriving during init
            // already have a page.
            ConfigurableApplication startApp = new ConfigurableApplication();
            startApp.setSingletons(
                    Sets.newHashSet(new RootStartingResource(startingComponent), new HtmlWriter(),new JsonEncoder()));
            startApp.setClasses(RootStartingResource.class);

            servletContainer = containerFactory.newServletContainer(startApp);
            servletContainer.init(filterConfig);
            String threadName = getInitParamOrDefault(filterConfig, threadParamName, startupTag);
            // On any exception from run, the reason is kept for the startup page and delegate
            // switches to the startup container, so later requests all see that page. The failure
            // is then logged before the future completes exceptionally.
            initTask = new FutureTask<Filter>(this, targetFilter) {
                @Override
                protected void setException(Throwable t) {
                    startingComponent.setInitFailedReason(t);
                    delegate = servletContainer;
                    startingComponent.setInitFailedReason(t);
                    logger.error(targetFilter.getClass().getName() + " init failed!", t);
                    super.setException(t);
                }
            };
            // The thread starts last, after every field that run and doFilter read has been set.
            Thread initThread = threadFactory.newThread(initTask);
            initThread.setName(threadName);
            initThread.start();
        }

        @Override
        public void destroy() {
        }

        @Override
        protected void doFilter(HttpServletRequest request, HttpServletResponse response,
                                FilterChain chain) throws IOException, ServletException {
            // Requests whose URI contains /start/ always go to the startup page; all others wait
            // up to 3 seconds for the wrapped filter.
            if (!StringUtils.contains(request.getRequestURI(), "/start/")) {
                try {
                    initTask.get(3L, TimeUnit.SECONDS).doFilter(request, response, chain);
                    return;
                } catch (InterruptedException e) {
                    // Interruption, failed init and timeout all fall through to the startup page
                    // instead of waiting longer.
                    logger.debug("", e);
                } catch (ExecutionException e) {
                    logger.debug("", e);
                }catch (TimeoutException e) {
                    logger.debug("", e);
                }

            }
            // The wrapper rewrites the paths so Jersey matches the request against the startup
            // resources from the root.
            servletContainer.service(new InnerHttpServletRequestWrapper(request), response);
        }

        private Filter initTargetFilter() throws ServletException {
            targetFilter.init(filterConfig);
            // From here on, outer filter calls go straight to the wrapped filter instead of
            // passing through InitingFilter.
            delegate = targetFilter;
            return targetFilter;
        }

        @Override
        public void run() {
            // An exception thrown here also ends run and reaches setException, like a failed
            // target init.
            startingComponent.init();
            lock.lock();
            try {
                initTargetFilter();
                initialized = true;
            } catch (ServletException e) {
                // Logged, with the reason kept for the startup page, by the task's setException.
                throw new RuntimeException(e);
            } finally {
                // On failure the container and component are kept, since they go on serving the
                // startup page with the failure reason.
                if (initialized) {
                    disposeResources();
                }
                lock.unlock();
            }
        }

        private void disposeResources() {
            servletContainer.destroy();
            if (startingComponent != null) {
                startingComponent.dispose();
            }
        }
    }

    private static String getInitParamOrDefault(FilterConfig filterConfig, String name, String defaultValue) {
        // Blank values count as absent, so an empty parameter also yields the default.
        return StringUtils.defaultIfBlank(filterConfig.getInitParameter(name), defaultValue);
    }

    private static class InnerHttpServletRequestWrapper extends HttpServletRequestWrapper {
        private String requestUri = "";
        private String pathInfo = "";

        /**
         * With context path '/app' and URI '/app/start/log', the path info becomes '/start/log'
         * and the servlet path is '/', so Jersey routes the request relative to the context. The
         * request URI gets an extra leading '/'.
         */
        public InnerHttpServletRequestWrapper(HttpServletRequest request) {
            super(request);
            String uri = super.getRequestURI();
            String contextPath = getContextPath();
            // A context path of exactly '/' keeps the raw URI as both the request URI and the path
            // info.
            if ("/".equals(contextPath)) {
                this.requestUri = uri;
                this.pathInfo = uri;
            } else {
                this.requestUri = "/" + uri;
                this.pathInfo = uri.substring(contextPath.length());
            }

        }

        @Override
        public String getServletPath() {
            return "/";
        }

        @Override
        public String getRequestURI() {
            return requestUri;
        }

        @Override
        public String getPathInfo() {
            return pathInfo;
        }
    }
}
