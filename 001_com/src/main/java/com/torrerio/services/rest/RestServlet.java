/*
 * Serves every request of this servlet through a Restlet ServletAdapter built on first use from
 * the REST Spring configuration and the interface context's components. init installs an
 * AdapterProxy and a blank RestConfig. service hands each request to the proxy, whose first
 * successful get builds the RestContext, RestApplication and adapter, and afterwards clears the
 * per-thread root path the proxy set. Shared objects live in ServletContext attributes named with
 * a random per-instance prefix, so servlet instances sharing one ServletContext keep their entries
 * apart.
 */
package com.torrerio.services.rest;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.InterfaceContextAware;
import com.torrerio.services.interfaces.Protocol;
import com.torrerio.services.rest.util.BracketFilter;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.concurrent.LazyInitializer;
import org.apache.commons.lang3.concurrent.ConcurrentException;
import org.restlet.Context;
import org.restlet.data.Status;
import org.restlet.ext.servlet.ServletAdapter;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

@Protocol(names = "Rest")
public class RestServlet extends HttpServlet implements InterfaceContextAware {
  private static final String RESTAPPLICATION = "RestApplication";
  private final static String DEFAULTAPPCONTEXTPATH = "/WEB-INF/iserver-rest-appContext.xml";
  private static final long serialVersionUID = 1L;

  private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
  private static LocLoggerFactory llFactoryzhCN = new LocLoggerFactory(messageConveyor);

  private static LocLogger locLogger = llFactoryzhCN.getLocLogger(RestServlet.class);
  private com.torrerio.services.util.ResourceManager message = new com.torrerio.services.util.ResourceManager("resource/rest");
  /**
   * Prefix of every attribute name this servlet stores in the ServletContext.
   */
  private volatile String id = String.valueOf(Tool.getRandom());


  @Override
  public void init(ServletConfig servletConfig) throws ServletException {
    // super.init must run first because the setters store into getServletContext; the blank
    // RestConfig lets service clear the root path even when building the adapter fails before the
    // real configuration is stored.
    super.init(servletConfig);
    setServletAdapter(new AdapterProxy());
    setRestConfig(new RestConfig());
  }

  /**
   * The per-thread root path is removed in finally, so the next request on the same thread cannot
   * see it; the request is logged only when the adapter call returned normally.
   */
  public void service(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
    AdapterProxy adapter = getServletAdapter();
    try {
      adapter.service(httpServletRequest, httpServletResponse);
    } finally {
      getRestConfig().removeCurrentThreadRootPath();
    }
    // 记录客户端请求的路径和方法，此RestServlet的service方法被所有请求调用，所以记录的是所有请求。
    String requestPath = httpServletRequest.getRequestURI();
    if (null != httpServletRequest.getQueryString()) {
      requestPath = requestPath + "?" + httpServletRequest.getQueryString();
    }
    Object[] logContent = new Object[]{requestPath, httpServletRequest.getMethod()};
    locLogger.debug(message.getMessage("requestEntity", logContent));
  }

  protected ServletAdapter createServletAdapter(HttpServletRequest httpServletRequest) throws MalformedURLException {
    String thisURI = httpServletRequest.getRequestURL().toString();
    String rootPath;
    String appContextPath = RestContext.DEFAULT_CONTEXT_JARPATH;
    boolean classPath = true;
    // A real file at /WEB-INF/iserver-rest-appContext.xml replaces the class-path default and is
    // then loaded as a file.
    String tempStr = Tool.getRealPathFromServletContext(getServletContext(), DEFAULTAPPCONTEXTPATH);
    if (tempStr != null && new File(tempStr).exists()) {
      appContextPath = tempStr;
      classPath = false;
    }

    //如果获取不了InterfaceContext，则根据config、configPath、rootPath构造InterfaceContext
    if (getInterfaceContext() == null) {
      // Without an injected interface context, the class named by interfaceContextClass is created
      // through the first constructor getConstructors returns, with configPath and the request
      // URL; failures are only logged, and a still-missing context ends in a 500 HttpException.
      String interfaceContextImpl = this.getInitParameter("interfaceContextClass");
      String configPath = this.getInitParameter("configPath");
      rootPath = this.getInitParameter("rootPath");

      URL url = new URL(thisURI);

      Class icClass = null;
      if (interfaceContextImpl != null) {
        try {
          icClass = Class.forName(interfaceContextImpl);
        } catch (ClassNotFoundException e) {
          locLogger.warn(message.getMessage("RestServlet.service.interfaceContextImpl.notFound", interfaceContextImpl));
        }
        if (icClass != null) {
          Constructor constructor = icClass.getConstructors()[0];
          try {
            setInterfaceContext((InterfaceContext) constructor.newInstance(configPath, url));
          } catch (Exception e) {
            locLogger.warn(e.getMessage(), e.getCause());
          }
        }
      }
      //根据config和rootPath未获取到InterfaceContext，则无法初始化服务。
      if (getInterfaceContext() == null) {
        throw new HttpException(Status.SERVER_ERROR_INTERNAL, message.getMessage("RestServlet.service.interfaceContextImpl.initFailed"));
      }
    } else {
      // With an injected context the root path is the context path plus the servlet path, e.g.
      // /app and /rest give /app/rest.
      String contextPath = getServletContext().getContextPath();
      String servletPath = httpServletRequest.getServletPath();
      rootPath = contextPath + servletPath;

    }
    return createServletAdapter(rootPath, appContextPath, classPath);
  }


  private ServletAdapter createServletAdapter(String rootPath, String appContextPath, boolean classPath) {
    // A fresh Restlet Context named REST is made current for this thread before the application is
    // built; any failure while building or starting becomes a 500 HttpException.
    Context.setCurrent(new org.restlet.Context("REST"));
    ServletAdapter adapter = null;
    try {
      adapter = new ServletAdapter(getServletContext());

      RestApplication restApplication = createRestApplication(rootPath, appContextPath, classPath);

      restApplication.start();

      adapter.setNext(restApplication);
      setRestApplication(restApplication);
      return adapter;
    } catch (Exception e) {
      throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
    }
  }

  private RestApplication createRestApplication(String rootPath, String appContextPath, boolean classPath) {
    InterfaceContext interfaceContext = getInterfaceContext();
    // These components feed the RestContext's plugin loading and component resource lookup.
    List<Object> components = interfaceContext.getComponents(Object.class);
    RestContext restContext;
    if (appContextPath == null) {//不指定appContext
      restContext = new RestContext(components);
    } else {//外部可指定appContext
      if (classPath) {
        restContext = new RestContext(appContextPath, interfaceContext.getComponents(Object.class));
      } else {
        File file = new File(appContextPath);
        restContext = new RestContext(file, interfaceContext.getComponents(Object.class));
      }
    }
    // An explicit root path overrides the configured one; the configuration is then stored in
    // place of the blank one from init, so service and AdapterProxy use it.
    if (rootPath != null) {
      restContext.getRestConfig().setRootPath(rootPath);
    }
    setRestConfig(restContext.getRestConfig());

    RestConfig interfaceRestConfig = null;
    //获取到了InterfaceContext，尝试从初始化好的InterfaceContext中获取RestConfig
    if (getInterfaceContext() != null) {
      interfaceRestConfig = interfaceContext.getConfig(RestConfig.class);
    }

    // Values from the interface context's RestConfig override only when given: a non-null allowed
    // origin and a hold time above zero.
    if (interfaceRestConfig != null) {
      if (interfaceRestConfig.getAccessControlAllowOrigin() != null) {
        restContext.getRestConfig().setAccessControlAllowOrigin(interfaceRestConfig.getAccessControlAllowOrigin());
      }
      if (interfaceRestConfig.getDefaultHoldTime() > 0) {
        restContext.getRestConfig().setDefaultHoldTime(interfaceRestConfig.getDefaultHoldTime());
      }
    }

    //把实际使用的interfaceContext传入restApplication中，便于restApplication中用到(包括全局的属性信息)
    restContext.setInterfaceContext(interfaceContext);

    RestApplication restApplication = new RestApplication(restContext);

    // With security control on, the plugin-supplied verifier is used when one exists, otherwise
    // HttpBasicAuthorizer.
    if (restApplication.getRestContext().getRestConfig().isSecurityControlEnable()) {

      SecurityControl securityControl = new SecurityControl(restApplication.getContext());
      if (restContext.getVerifier() != null) {
        securityControl.addVerifier(restContext.getVerifier());
      } else {
        securityControl.addVerifier(new HttpBasicAuthorizer());
      }
      restApplication.addFilter(securityControl);
    }
    restApplication.setStatusService(new StatusHandler(restContext));

    //把SDK中的Filter转移到Application上来
    restApplication.addFilter(new BracketFilter(new org.restlet.Context()));


    return restApplication;
  }

  private void setRestConfig(RestConfig interfaceRestConfig) {
    getServletContext().setAttribute(id + "RestConfig", interfaceRestConfig);
  }

  private RestConfig getRestConfig() {
    return (RestConfig) getServletContext().getAttribute(id + "RestConfig");
  }


  public InterfaceContext getInterfaceContext() {
    return (InterfaceContext) getServletContext().getAttribute(id + "InterfaceContext");
  }

  @Override
  public void setInterfaceContext(InterfaceContext config) {
    getServletContext().setAttribute(id + "InterfaceContext", config);
  }


  public AdapterProxy getServletAdapter() {
    return (AdapterProxy) getServletContext().getAttribute(id + "ServletAdapter");
  }

  public void setServletAdapter(AdapterProxy adapter) {
    getServletContext().setAttribute(id + "ServletAdapter", adapter);
  }

  protected void setRestApplication(RestApplication restApplication) {
    getServletContext().setAttribute(id + RESTAPPLICATION, restApplication);
  }

  /**
   * Builds the ServletAdapter once through commons-lang LazyInitializer and forwards every request
   * to it.
   */
  public class AdapterProxy extends LazyInitializer<ServletAdapter> {
    private HttpServletRequest request;

    public void service(HttpServletRequest request, HttpServletResponse response) {
      // Only the first request is kept, because initialize reads its URL and servlet path.
      if (this.request == null) {
        this.request = request;
      }
      try {
        // In a cluster the root path comes from the _clustercontext and _clusterservletpath
        // request attributes, otherwise from context path plus servlet path; it is set for this
        // thread before forwarding and removed by service afterwards.
        ServletAdapter adapter = get();
        //集群下
        if (request.getAttribute("_clustercontext") != null) {
          getRestConfig().setCurrentThreadRootPath(request.getAttribute("_clustercontext").toString() + request.getAttribute("_clusterservletpath"));
        }
        //单机上
        else {
          getRestConfig().setCurrentThreadRootPath(request.getContextPath() + request.getServletPath());
        }

        adapter.service(request, response);
      } catch (ConcurrentException e) {
        // A MalformedURLException wrapped by initialize surfaces here as IllegalStateException.
        throw new IllegalStateException(e);
      }


    }


    @Override
    protected ServletAdapter initialize() throws ConcurrentException {
      // On failure a fresh proxy with no stored request replaces this one in the ServletContext,
      // so the next request starts initialization again with its own URL.
      try {
        return createServletAdapter(request);
      } catch (MalformedURLException e) {
        setServletAdapter(new AdapterProxy());
        throw new ConcurrentException(e);
      } catch (RuntimeException e) {
        setServletAdapter(new AdapterProxy());
        throw e;
      }
    }
  }
}
