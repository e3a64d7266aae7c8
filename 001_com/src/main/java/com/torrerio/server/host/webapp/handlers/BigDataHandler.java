/*
 * Builds the data catalog server when the filter starts and hands each request to that server's
 * data store service. When distributed analysis is enabled, it also initializes the server's
 * components and publishes the server in the servlet context. The server is disposed on destroy.
 * The factory field decides how the server is created, so setDataStoreServerFactory must be called
 * before init to take effect.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.datacatalog.datastoreserver.DataCatalogServer;
import com.torrerio.datacatalog.datastoreserver.impl.DefaultDataCatalogServer;
import com.torrerio.server.common.MetaInfoContainer;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.impl.XMLConfigImpl;
import com.torrerio.services.util.ServletContextUtils;
import com.torrerio.services.util.Tool;

import java.io.IOException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * DataStore 相关的请求组建自定义 Handler
 */
public class BigDataHandler extends AbstractHandler {
    /**
     * Set in init and cleared in destroy; handle relies on init having run first.
     */
    private DataCatalogServer dataCatalogServer;

    /**
     * Defaults to DataStoreServerFactoryImpl and can be replaced through
     * setDataStoreServerFactory.
     */
    private DataStoreServerFactory dataStoreServerFactory;

    /**
     * 构造方法
     */
    public BigDataHandler() {
        super();
        this.dataStoreServerFactory = new DataStoreServerFactoryImpl();
    }

    /**
     * 获取 dataStoreServer 对象
     *
     * @return DataCatalogServer
     */
    public DataCatalogServer getDataStoreServer() {
        return dataCatalogServer;
    }

    @Override
    public void init(FilterConfig filterConfig) {
        ServletConfig servletConfig = getServletConfig(filterConfig);
        String configPath = Tool.getConfigPath(filterConfig.getServletContext());
        // The config folder path taken from the servlet context becomes the server's admin config
        // folder.
        dataCatalogServer = dataStoreServerFactory.newDefaultDataStoreServer(servletConfig, configPath);
        // The server is created in every case, but initComponents and publishing happen only when
        // the MetaInfoContainer stored in the servlet context lists the DistributeAnalysis
        // capability.
        if (((MetaInfoContainer) ServletContextUtils.getAttribute(filterConfig.getServletContext(),
                "com.torrerio.server.common.MetaInfoContainer.MetaInfoContainer")).getMetaCapabilities().contains(
                MetaInfoContainer.MetaCapability.DistributeAnalysis)) {
            if (dataCatalogServer != null) {
                dataCatalogServer.initComponents();
            }
            filterConfig.getServletContext().setAttribute("com.torrerio.bigdata.datastoreserver.BigDataServer", dataCatalogServer);
        }
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        boolean handled = false;
        // The request counts as handled only when the data store service exists and its service
        // method returns true; otherwise setHandleFinished is not called.
        if (dataCatalogServer.getDataStoreService() != null) {
            handled = dataCatalogServer.getDataStoreService().service(request, response);
        }
        if (handled) {
            setHandleFinished(request);
        }
    }

    /**
     * 设置 {@link DataStoreServerFactory} 对象，通过此对象生成 {@link DataCatalogServer}
     *
     * @param factory 工厂对象
     */
    public void setDataStoreServerFactory(DataStoreServerFactory factory) {
        this.dataStoreServerFactory = factory;
    }

    /**
     * 获取 ConfigWriter 对象
     *
     * @param config 服务器配置
     * @return ConfigWriter
     */
    protected ConfigWriter getConfigWriter(Config config) {
        // Only an XMLConfigImpl supplies a writer; any other config, including null, yields null.
        if (config instanceof XMLConfigImpl) {
            return ((XMLConfigImpl) config).getWriter();
        } else {
            return null;
        }
    }

    @Override
    public void destroy() {
        // Disposes the server and nulls the field, so a repeated destroy skips dispose.
        super.destroy();
        if (dataCatalogServer != null) {
            dataCatalogServer.dispose();
            dataCatalogServer = null;
        }
    }

    /**
     * 创建 DefaultDataCatalogServer 的工厂接口定义
     */
    interface DataStoreServerFactory {
        /**
         * Creates the catalog server from the servlet config and the admin config folder; an
         * implementation can be injected in place of the default one.
         */
        DefaultDataCatalogServer newDefaultDataStoreServer(ServletConfig servletConfig, String adminConfigFolder);
    }

    /**
     * 创建 DefaultDataCatalogServer 的工厂
     */
    static class DataStoreServerFactoryImpl implements DataStoreServerFactory {
        @Override
        public DefaultDataCatalogServer newDefaultDataStoreServer(ServletConfig servletConfig, String adminConfigFolder) {
            return new DefaultDataCatalogServer(servletConfig, adminConfigFolder);
        }
    }

}
