/*
 * Static helpers that store shared objects as ServletContext attributes under fixed names and read
 * them back. Install methods ignore a null object and reject a null context. The getters reject a
 * null context and, when given a class, return null for a missing attribute or one of another type
 * rather than throwing.
 */
package com.torrerio.server.host.webapp.handlers;

import javax.servlet.ServletContext;

public class HandlerTools {


    //TileMaster在ServletContext里的属性名称
    public static final String TILEMASTER_SERVLETCONTEXT_KEY = "tileMaster";

    /**
     *  ClusterRequestResolver在ServletContext里的属性名称
     */
    public static final String CLUSTERREQUESTRESOLVER_ATTRNAME="clusterRequestResolver";

    /**
     * 实例化的 MapComponentHelper 在servletContext中的key
     */
    public static final String MapComponentHelper_SERVLETCONTEXT_KEY = "mapComponentHelper";

    /**
     * Attribute name used both by InstallServerSecurityHelper and by getServerSecurityHelper.
     */
    public static final String SERVERSECURITYHELPER_ATTRNAME="serverSecurityHelper";

    /**
     * 安装TileMaster到ServletContext
     * @param tileMaster 待安装的TileMaster，为null时不做任何处理。
     * @param servletContext 用于安装的ServletContext，注意：该参数不能为null。
     * @throws IllegalArgumentException 当tileMaster不为null而servletContext为null时，抛出该异常。
     */
    public static void installTileMasterToServletContext(Object tileMaster, ServletContext servletContext) {
        // A null object is ignored, so this method cannot be used to clear an installed
        // TileMaster; the previous attribute stays.
        if(null == tileMaster) {
            return;
        }
        if(null == servletContext) {
            throw new IllegalArgumentException();
        }
        // Replaces any object already stored under the same name.
        servletContext.setAttribute(TILEMASTER_SERVLETCONTEXT_KEY, tileMaster);
    }

    /**
     * 安装MapComponentHelper到ServletContext
     * @param mapComponentHelper 待安装的MapComponentHelper，为null时不做任何处理。
     * @param context 用于安装的ServletContext实例，注意：该参数不能为null
     * @throws IllegalArgumentException 当MapComponentHelper不为null而servletContext为null时，抛出该异常。
     */
    public static void installMapComponentHelperToServletContext(Object mapComponentHelper, ServletContext context) {
        if(null == mapComponentHelper) {
            return;
        }
        if(null == context) {
            throw new IllegalArgumentException();
        }
        context.setAttribute(MapComponentHelper_SERVLETCONTEXT_KEY, mapComponentHelper);
    }
    /**
     * 获取ServletContext中挂载的TileMaster
     * @param servletContext 用于获取TileMaster的ServletContext对象，注意：该参数不能为null
     * @param tileMasterClass TileMaster的类型，该参数可以为null，表示不强制判断类型。该参数不为null时，强制要求TileMaster为指定类型，
     *                        若不属于该类型则函数返回null。
     * @return ServletContext中挂载的TileMaster，如果tileMasterClass为null，那么直接返回挂载的对象。
     */
    @SuppressWarnings("unchecked")
    public static <T> T getTileMasterFromServletContext(ServletContext servletContext, Class<T> tileMasterClass) {
        if(null == servletContext) {
            throw new IllegalArgumentException();
        }
        Object retObj = servletContext.getAttribute(TILEMASTER_SERVLETCONTEXT_KEY);
        // With no class given, the stored object is returned unchecked, which is null when nothing
        // was installed.
        if(null == tileMasterClass) {
            return (T) retObj;
        }
        // isInstance is false for null, so a missing attribute and one of the wrong type both give
        // null instead of a ClassCastException.
        if(tileMasterClass.isInstance(retObj)) {
            return (T) retObj;
        } else {
            return null;
        }
    }

    /**
     * 获取ServletContext中挂载的MapComponentHelper
     * @param servletContext 用于获取MapComponentHelper的ServletContext对象，注意：该参数不能为null
     * @param mapComponentHelperClass MapComponentHelper的类型，该参数可以为null，表示不强制判断类型。该参数不为null时，
     *                                强制要求MapComponentHelper为指定类型，若不属于该类型则函数返回null。
     * @return ServletContext中挂载的MapComponentHelper
     */
    @SuppressWarnings("unchecked")
    public static <T> T getMapComponentHelperFromServletContext(ServletContext servletContext, Class<T> mapComponentHelperClass) {
        if(null == servletContext) {
            throw new IllegalArgumentException();
        }
        Object retObj=servletContext.getAttribute(MapComponentHelper_SERVLETCONTEXT_KEY);
        // Same rules as the TileMaster getter: a null class returns the raw attribute, and
        // otherwise only an instance of that class is returned.
        if(null==mapComponentHelperClass){
            return (T)retObj;
        }
        if(mapComponentHelperClass.isInstance(retObj)){
            return (T)retObj;
        }else{
            return null;
        }
    }

    /**
     * Unlike the other installers, it does not check its arguments; by the servlet API, a null
     * helper makes setAttribute act like removeAttribute.
     */
    public static void InstallServerSecurityHelper(ServletContext servletContext,ServerSecurityHelper helper){
        servletContext.setAttribute(SERVERSECURITYHELPER_ATTRNAME,helper);
    }

    public static ServerSecurityHelper getServerSecurityHelper(ServletContext servletContex){
        if(servletContex==null){
            throw new IllegalArgumentException();
        }
        Object retObj=servletContex.getAttribute(SERVERSECURITYHELPER_ATTRNAME);
        // instanceof is false for null, so a missing or foreign attribute returns null.
        if(retObj instanceof ServerSecurityHelper){
            return (ServerSecurityHelper)retObj;
        }else{
            return null;
        }
    }

}
