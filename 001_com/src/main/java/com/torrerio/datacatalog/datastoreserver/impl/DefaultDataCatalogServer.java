/*
 * Builds the data catalog's components from an XML config at configPath and a servlet config, then
 * hands them out through getters. initComponents reads the config and creates the
 * DataCatalogService. It then creates the machine, big data file share, spatial data source and
 * model managers, giving each the config writer, its list from the config and the service as
 * listener. A replaceable factory makes each component, and the setters must run before
 * initComponents to take effect. Getters return null until initComponents has run.
 */
package com.torrerio.datacatalog.datastoreserver.impl;

import com.google.common.collect.Lists;
import com.torrerio.datacatalog.datastoreserver.BigDataFileShareListener;
import com.torrerio.datacatalog.datastoreserver.BigDataFileShareManager;
import com.torrerio.datacatalog.datastoreserver.DataCatalogServer;
import com.torrerio.datacatalog.datastoreserver.DataStoreMachineListener;
import com.torrerio.datacatalog.datastoreserver.DataStoreMachineManager;
import com.torrerio.datacatalog.datastoreserver.MLModelListener;
import com.torrerio.datacatalog.datastoreserver.MLModelManager;
import com.torrerio.datacatalog.datastoreserver.SpatialDataSourceListener;
import com.torrerio.datacatalog.datastoreserver.SpatialDataSourceManager;
import com.torrerio.datacatalog.datastoreserver.config.DataStoreConfig;
import com.torrerio.datacatalog.datastoreserver.config.DataStoreConfigWriter;
import com.torrerio.datacatalog.datastoreserver.config.impl.XMLDatastoreConfigImpl;
import com.torrerio.server.commontypes.ServiceMetaInfo;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.services.components.DataCatalogService;
import com.torrerio.services.components.commontypes.BigDataFileShareInfo;
import com.torrerio.services.components.commontypes.DataStoreMachine;
import com.torrerio.services.components.commontypes.MLModelFileShareInfo;
import com.torrerio.services.components.commontypes.SpatialDataStoreInfo;
import com.torrerio.services.components.impl.DefaultDataCatalogService;
import com.torrerio.server.config.InvalidConfigException;

import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * 默认数据服务上下文
 */
public class DefaultDataCatalogServer implements DataCatalogServer {
    private ServletConfig servletConfig;
    private DataCatalogService dataCatalogService;
    private DataStoreMachineManager dataStoreMachineManager;
    private BigDataFileShareManager bigDataFileShareManager;
    private MLModelManager mlModelManager;
    private DataStoreConfig dataStoreConfig;
    private String configPath;
    private List<DataStoreMachine> dataStoreMachines;
    private DataStoreConfigWriter configWriter;
    /**
     * These default factories construct the concrete Default classes, and the setters below
     * replace them so that a different implementation or a stub is built in their place.
     */
    private DatastoresConfigFactory datastoresConfigFactory = new DatastoresConfigFactoryImpl();
    private DataStoreServiceFactory dataStoreServiceFactory = new DataStoreServiceFactoryImpl();
    private DataStoreMachineManagerFactory dataStoreMachineManagerFactory = new DataStoreMachineManagerFactoryImpl();
    private MLModelManagerFactory mlModelManagerFactory = new MLModelManagerFactoryImpl();
    private BigDataFileShareManagerFactory bigDataFileShareManagerFactory = new BigDataFileShareManagerFactoryImpl();
    private SpatialDataSourceManager spatialDataSourceManager;
    private SpatialDataSourceManagerFactory spatialDataSourceManagerFactory = new SpatialDataSourceManagerFactoryImpl();

    /**
     * The constructor only stores its arguments; nothing is read or created until initComponents.
     */
    public DefaultDataCatalogServer(ServletConfig servletConfig, String configPath) {
        this.servletConfig = servletConfig;
        this.configPath = configPath;
    }

    /**
     * This interface is public, unlike the three factory interfaces declared at the end of this
     * class, so setDataStoreServiceFactory can take an implementation from outside the package.
     */
    public interface DataStoreServiceFactory {
        DataCatalogService newDefaultDataStoreServie(ServletConfig servletConfig);
    }

    /**
     * 初始化数据服务内部组件如：数据服务、数据租户管理类、大数据文件服务器管理类、机器学习模型管理类
     */
    @Override
    public void initComponents() {
        // Config is read first because the writer and every manager's stored entries come from it;
        // a config error is printed and rethrown as an IllegalStateException carrying its cause.
        dataStoreConfig = datastoresConfigFactory.newXMLDatastoreConfigImpl();
        // The same writer is passed to every manager, so all of them persist changes through one
        // config.
        configWriter = dataStoreConfig.getWriter();
        dataStoreMachines = dataStoreConfig.getDataStoreMachines();
        // The service is created before any manager because it is the listener each manager
        // receives.
        dataCatalogService = dataStoreServiceFactory.newDefaultDataStoreServie(servletConfig);
        // The one service object is cast to DataStoreMachineListener here and to three other
        // listener types below. Whatever the service factory returns must implement all four, or a
        // ClassCastException is thrown.
        dataStoreMachineManager = dataStoreMachineManagerFactory.defaultDataStoreMachineManager(dataStoreMachines, configWriter, Lists.newArrayList((DataStoreMachineListener) dataCatalogService));
        // Only the machine manager is initialized explicitly; the other managers are used as their
        // constructors leave them. A null from the machine manager factory fails here with
        // NullPointerException.
        dataStoreMachineManager.init();
        List<BigDataFileShareInfo> bigDataFileShareInfos = dataStoreConfig.getBigDataFileShareInfos();
        // The file share and machine managers take a list of listeners, while the spatial and
        // model managers each take a single one.
        bigDataFileShareManager = bigDataFileShareManagerFactory.defaultBigDataFileShareManager(configWriter, bigDataFileShareInfos, Lists.newArrayList((BigDataFileShareListener) dataCatalogService));
        List<SpatialDataStoreInfo> spatialDataStoreInfos = dataStoreConfig.getSpatialDataStoreInfos();
        spatialDataSourceManager = spatialDataSourceManagerFactory.defaultSpatialDataSourceManager(configWriter, spatialDataStoreInfos, (SpatialDataSourceListener) dataCatalogService);
        List<MLModelFileShareInfo> mlModelFileShareInfos = dataStoreConfig.getMlModelFileShareInfos();
        // The model manager is created last, so an exception from the config or service factory
        // leaves this and every other manager field as it was before the call.
        mlModelManager = mlModelManagerFactory.defaultMLModelManager(mlModelFileShareInfos, configWriter, (MLModelListener) dataCatalogService);
    }

    /**
     * 获取数据目录服务
     *
     * @return {@link DataCatalogService}
     */
    @Override
    public DataCatalogService getDataStoreService() {
        return this.dataCatalogService;
    }

    /**
     * 获DataStore机器管理类
     *
     * @return {@link DataStoreMachineManager}
     */
    @Override
    public DataStoreMachineManager getDataStoreMachineManager() {
        // This is null before initComponents, or when its factory printed a construction error and
        // returned null.
        return this.dataStoreMachineManager;
    }

    /**
     * 获取大数据文件共享管理类
     *
     * @return {@link BigDataFileShareManager}
     */
    @Override
    public BigDataFileShareManager getBigDataFileShareManager() {
        return this.bigDataFileShareManager;
    }

    @Override
    public MLModelManager getMLModelManager() {
        return this.mlModelManager;
    }

    /**
     * 释放数据服务资源
     */
    @Override
    public void dispose() {
        // Only the machine manager is null-checked; calling dispose before initComponents, or
        // after a failed file share manager creation, throws NullPointerException. The
        // spatial and model managers are not disposed here.
        if (dataStoreMachineManager != null)
            dataStoreMachineManager.dispose();
        dataCatalogService.dispose();
        bigDataFileShareManager.dispose();
    }


    public List<ServiceMetaInfo> getAllServiceMetaInfos(String root) {

        // Returns null before initComponents.
        return this.dataCatalogService != null ? dataCatalogService.getAllServiceMetaInfos(root) : null;
    }

    /**
     * The class is non-static because it reads configPath from the enclosing server, so it builds
     * the config only for the instance that created it.
     */
    class DatastoresConfigFactoryImpl implements DatastoresConfigFactory {
        public DataStoreConfig newXMLDatastoreConfigImpl() {

            DataStoreConfig dataStoreConfig = null;
            try {
                dataStoreConfig = new XMLDatastoreConfigImpl(configPath);
            } catch (InvalidConfigException e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            }
            return dataStoreConfig;
        }
    }

    /**
     * A ServletException from the service constructor is printed and rethrown as
     * IllegalStateException, which stops initComponents before any manager is built.
     */
    static class DataStoreServiceFactoryImpl implements DataStoreServiceFactory {

        public DataCatalogService newDefaultDataStoreServie(ServletConfig servletConfig) {

            DataCatalogService dataCatalogService = null;
            try {
                dataCatalogService = new DefaultDataCatalogService(servletConfig);
            } catch (ServletException e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            }
            return dataCatalogService;
        }
    }

    /**
     * Unlike the config and service factories, this one and the three below print any construction
     * exception and return null, so initComponents carries on with a null manager.
     */
    static class DataStoreMachineManagerFactoryImpl implements DataStoreMachineManagerFactory {

        public DataStoreMachineManager defaultDataStoreMachineManager(List<DataStoreMachine> dataStoreMachines, DataStoreConfigWriter writer, List<DataStoreMachineListener> listeners) {

            DataStoreMachineManager dataStoreMachineManager = null;
            try {
                dataStoreMachineManager = new DefaultDataStoreMachineManager(dataStoreMachines, writer, listeners);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return dataStoreMachineManager;
        }
    }

    static class BigDataFileShareManagerFactoryImpl implements BigDataFileShareManagerFactory {

        public BigDataFileShareManager defaultBigDataFileShareManager(DataStoreConfigWriter configWriter, List<BigDataFileShareInfo> bigDataFileShareInfos, List<BigDataFileShareListener> managerListeners) {

            BigDataFileShareManager bigDataFileShareManager = null;
            try {
                bigDataFileShareManager = new DefaultBigDataFileShareManager(configWriter, bigDataFileShareInfos, managerListeners);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bigDataFileShareManager;
        }
    }

    /**
     * This factory receives the service as a single listener rather than a list.
     */
    static class SpatialDataSourceManagerFactoryImpl implements SpatialDataSourceManagerFactory {

        public SpatialDataSourceManager defaultSpatialDataSourceManager(DataStoreConfigWriter configWriter, List<SpatialDataStoreInfo> dataStoreInfos, SpatialDataSourceListener dataStoreService) {

            SpatialDataSourceManager spatialDataSourceManager = null;
            try {
                spatialDataSourceManager = new DefaultSpatialDataSourceManager(configWriter, dataStoreInfos, dataStoreService);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return spatialDataSourceManager;
        }
    }

    static class MLModelManagerFactoryImpl implements MLModelManagerFactory {

        public MLModelManager defaultMLModelManager(List<MLModelFileShareInfo> dataStoreMachines, DataStoreConfigWriter writer, MLModelListener dataStoreService) {

            MLModelManager mlModelManager = null;
            try {
                mlModelManager = new DefaultMLModelManager(dataStoreMachines, writer, dataStoreService);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mlModelManager;
        }
    }


    /**
     * If called before initComponents, the value is overwritten there. If called after, dispose
     * releases this injected manager instead of the one initComponents built.
     */
    public void setBigDataFileShareManager(BigDataFileShareManager bigDataFileShareManager) {
        this.bigDataFileShareManager = bigDataFileShareManager;
    }

    /**
     * Replaces the factory that initComponents uses to read the XML config; a config that is
     * already loaded is kept.
     */
    public void setDataStoreServerFactory(DatastoresConfigFactory dataStoreServerFactory) {
        this.datastoresConfigFactory = dataStoreServerFactory;
    }

    public void setDataStoreMachineManagerFactory(DataStoreMachineManagerFactory dataStoreMachineManagerFactory) {
        this.dataStoreMachineManagerFactory = dataStoreMachineManagerFactory;
    }

    public void setBigDataFileShareManagerFactory(BigDataFileShareManagerFactory bigDataFileShareManagerFactory) {
        this.bigDataFileShareManagerFactory = bigDataFileShareManagerFactory;
    }

    public void setMLModelManagerFactory(MLModelManagerFactory mlModelManagerFactory) {
        this.mlModelManagerFactory = mlModelManagerFactory;
    }

    /**
     * The new factory takes effect only on the next initComponents call, and the current service
     * is kept until then.
     */
    public void setDataStoreServiceFactory(DataStoreServiceFactory dataStoreServiceFactory) {
        this.dataStoreServiceFactory = dataStoreServiceFactory;
    }

    @Override
    public SpatialDataSourceManager getSpatialDataSourceManager() {
        // This is null if initComponents has not run, or if its factory returned null.
        return this.spatialDataSourceManager;
    }


    /**
     * These package-private factory interfaces are what the matching setters take to change how
     * each manager is constructed.
     */
    interface DataStoreMachineManagerFactory {
        DataStoreMachineManager defaultDataStoreMachineManager(List<DataStoreMachine> dataStoreMachines, DataStoreConfigWriter writer, List<DataStoreMachineListener> listeners);
    }

    interface BigDataFileShareManagerFactory {
        BigDataFileShareManager defaultBigDataFileShareManager(DataStoreConfigWriter configWriter, List<BigDataFileShareInfo> bigDataFileShareInfos, List<BigDataFileShareListener> managerListeners);
    }

    interface SpatialDataSourceManagerFactory {
        SpatialDataSourceManager defaultSpatialDataSourceManager(DataStoreConfigWriter configWriter, List<SpatialDataStoreInfo> dataStoreInfos, SpatialDataSourceListener dataStoreService);
    }

    interface MLModelManagerFactory {
        MLModelManager defaultMLModelManager(List<MLModelFileShareInfo> dataStoreMachines, DataStoreConfigWriter writer, MLModelListener dataStoreService);
    }

    /**
     * Always returns null; this class keeps no instance list.
     */
    public List<InstanceInfo> listInstanceInfos() {
        return null;
    }
}
