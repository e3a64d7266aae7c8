package com.torrerio.server.api;

import java.io.IOException;
import java.util.List;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The instance wraps one servlet interface and its components, and its lifecycle is INITIALIZING,
 * then OK or FAILED.
 */
public interface ServiceInstance {

    public enum State {
        //服务正在初始化
        INITIALIZING,
        //服务已经加载完成且初始化完成
        OK,
        //服务初始化失败
        FAILED
    }
    
    /**
     * Common components are set separately from the instance's own components.
     */
    public void setCommonComponents(List<Object> components);
    
	/**
     * 设置 ServiceComponent 所使用的组件。
     * 
     *
	 */
    public void setComponents(List<Object> components);

    /**
     * 返回该服务所有组件内容的名称（不是类型名称）列表。可用于判断当前配置是否发生了更新。
     * @return 返回该服务所有组件内容的名称列表。
     */
    public List<String> getComponentContentNames();
    
    /**
     * 获取当前服务实例下被 services 加载过的所有组件内容摘要信息
     * 
     *
     * @param componentContentNames
     * @return
     */
    public String[] getComponentContentDigests(List<String> componentContentNames);
    
    /**
     * 此 servletInterface 的 servlet 对象中处理请求的方法
     *
     * @param request
     * @param response
     * @throws IOException
     * @throws ServletException
     */
    public void service(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException;

    /**
     * 返回该 servletInterface 对象的名字
     *
     * @return
     */
    public String getName();

    /**
     * 返回在服务上线前作初始化操作的 servlet 对象
     *
     * @return
     */
    public Servlet getServlet();

    /**
     * 设置该 servletInterface 实例是否能被访问
     *
     * @param enabled
     */
    public void setEnabled(boolean enabled);

    /**
     * 返回该 servletInterface 实例能否被访问
     *
     * @return
     */
    public boolean isEnabled();

    /**
     * 设置该 servletInterface 对象
     *
     * @param serviceInterface
     */
    public void setServiceInterface(ServiceInterface serviceInterface);

    /**
     * 释放所释放的 Component
     */
    public void dispose();

    /**
     * The interface and component types are kept as strings for rebuilding from the setting.
     */
    String getInterfaceType();
    void setInterfaceType(String type);
    String getComponentType();
    void setComponentType(String type);
    /**
     * 返回服务实例的类型，用于创建
     * @return
     */
    String getType() ;

    
    /**
     * 设定服务的类型
     * @param type
     */
    void setType(String type);
    
   /**
    * 获取所属服务的支持的服务协议：REST,WMTS,WFS,WMS,WCS,WMS130,WPS
    * @return
    */
   String[] getProtocol();
   
   /**
    * 设置所属服务的支持的服务协议：REST,WMTS,WFS,WMS,WCS,WMS130,WPS
    * @param protocol
    */
   public void setProtocol(String[] protocol);
	
	/**
	 * getComponent is meaningful only where isComponent returns true.
	 */
	Object getComponent();
	
	boolean isComponent();
	
	/**
	 * The name parts below are derived from the instance name.
	 */
	public String firstPartOfName();
	
	public String interfaceName();
	
	public String interfaceType();
	
	public String componentType();
	
	/**
	 * 对ServiceInstance的释放操作需要标记 valid = false， 表明不会再支持 componentContentNames 更新自己，但仍可以执行其他方法
	 * 
	 *
	 * @return
	 */
	public boolean isValied();
	
	 /**
     * 当前加载的状态
     *
     * @return
     */
    public State status();
    
    /**
     * 当初始化失败时，服务被禁用
     */
    public void setStatusTOFailed();
    
    /**
     * 初始化所属的 servletInterface 
     *
     * @return
     */
    boolean init(ServletConfig servletConfig);
}
