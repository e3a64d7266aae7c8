/*
 * Hosts the data catalog REST endpoint and keeps the catalog's data store providers in step with
 * change notifications. The constructor builds a provider registry, a catalog wired to that
 * registry, and a Jersey servlet that sees the catalog; service forwards matching requests to that
 * servlet. The listener callbacks wrap machine, file share, ML model and spatial data source
 * updates in UpdateInfo objects. They pass each update to a provider that is either found in the
 * shared registry or made by the provider factory and added to it. Relationship providers that
 * also listen for data source changes are fed through a lazily created observer, and dispose
 * releases the servlet, registry, catalog and observer.
 */
package com.torrerio.services.components.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.datacatalog.datastoreserver.BigDataFileShareListener;
import com.torrerio.datacatalog.datastoreserver.DataStoreMachineListener;
import com.torrerio.datacatalog.datastoreserver.MLModelListener;
import com.torrerio.datacatalog.datastoreserver.ProviderFactory;
import com.torrerio.datacatalog.datastoreserver.SpatialDataSourceListener;
import com.torrerio.datacatalog.datastoreserver.impl.DefaultProviderFactory;
import com.torrerio.server.commontypes.ServiceMetaInfo;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.host.webapp.BigDataServerApplication;
import com.torrerio.server.host.webapp.handlers.WebAppRequestDispatcher;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.DataCatalog;
import com.torrerio.services.components.DataCatalogContext;
import com.torrerio.services.components.DataCatalogService;
import com.torrerio.services.components.commontypes.BigDataFileShareDatasetInfo;
import com.torrerio.services.components.commontypes.DataStoreMachineInfo;
import com.torrerio.services.components.commontypes.DataStoreMachineState;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.MLModelDetailInfo;
import com.torrerio.services.components.commontypes.SpatialDataStoreInfo;
import com.torrerio.services.components.commontypes.UpdateInfo;
import com.torrerio.services.components.spi.BigDataProvider;
import com.torrerio.services.components.spi.DatasourcesObserver;
import com.torrerio.services.components.spi.DatasourcesUpdateListener;
import com.torrerio.services.components.spi.MLModelProvider;
import com.torrerio.services.components.spi.RelationshipBigDataProvider;
import com.torrerio.services.datastore.commontypes.DataStoreType;
import com.torrerio.services.providers.BigDataFileShareProvider;
import com.torrerio.services.providers.DefaultDatasourcesObserver;
import com.torrerio.services.providers.HBaseBigDataProvider;
import com.torrerio.services.providers.HDFSBigDataProvider;
import com.torrerio.services.providers.UGCRelationshipBigDataProvider;
import com.torrerio.services.rest.JaxrsServletForJersey;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DefaultDataCatalogService implements BigDataFileShareListener, DataStoreMachineListener, MLModelListener, SpatialDataSourceListener, DataCatalogService {

    /**
     * Lets a caller of the two-argument constructor supply the servlet in place of the default
     * built by createJaxrsServlet.
     */
    public interface JaxrsServletForJerseyFactory {
        JaxrsServletForJersey newServlet(DataCatalog dataCatalog, ServletConfig servletConfig) throws ServletException;
    }

    /**
     * Request attribute that service sets to "true" once it has forwarded a request.
     */
    public static final String HANDLE_FINISHED = "com.torrerio.server.host.webapp.handler.finished";
    /**
     * Request attribute holding the prefix that service puts before "/datacatalog/rest" when it
     * builds the dispatch path.
     */
    public static final String BASE_URI_KEY = "com.torrerio.server.host.webapp.baseuri";
    /**
     * Request attribute that getPathInfo reads to decide whether service handles the request.
     */
    public static final String REQUEST_PATH = "com.torrerio.server.host.webapp.request.path";
    private JaxrsServletForJersey jaxrsServlet;
    //大数据目录服务资源管理器
    private DataCatalog dataCatalog;
    private DataCatalogContext dataCatalogContext;
    //数据源观察者
    private DatasourcesObserver datasourcesObserver;
    //数据存储提供者工厂
    private ProviderFactory providerFactory = new DefaultProviderFactory();
    /**
     * Default dispatcher factory; setDispatcherFactory can replace it, so forwarding can be
     * swapped without a real dispatcher.
     */
    private WebAppRequestDispatcherFactory dispatcherFactory = new WebAppRequestDispatcherFactory() {
        @Override
        public WebAppRequestDispatcher newWebAppRequestDispatcher(String path, Servlet servlet) {
            return new WebAppRequestDispatcher(path, servlet);
        }
    };
    /**
     * Default source of the metadata object that getAllServiceMetaInfos fills; setInfoFactory can
     * replace it.
     */
    private ServiceInfoFactory infoFactory = new ServiceInfoFactory() {
        @Override
        public ServiceMetaInfo newServiceInfo() {
            return new ServiceMetaInfo();
        }
    };

    public DefaultDataCatalogService(ServletConfig servletConfig) throws ServletException {
        this(servletConfig, null);
    }

    /**
     * The registry is created and attached to the catalog before the servlet is built, because the
     * servlet is handed this catalog. A null servletFactory selects createJaxrsServlet.
     */
    public DefaultDataCatalogService(ServletConfig servletConfig, JaxrsServletForJerseyFactory servletFactory) throws ServletException {
        this.dataCatalogContext = new DefaultDataCatalogContext();
        DataCatalogImpl dataCatalogImpl= new DataCatalogImpl();
        dataCatalogImpl.setDataStoreContext(dataCatalogContext);
        this.dataCatalog = dataCatalogImpl;

        this.jaxrsServlet = servletFactory == null
                ? this.createJaxrsServlet(this.dataCatalog, servletConfig)
                : servletFactory.newServlet(this.dataCatalog, servletConfig);

    }

    /**
     * The servlet is initialised with the given config before its interface context and
     * application class are set.
     */
    private JaxrsServletForJersey createJaxrsServlet(DataCatalog dataCatalog, ServletConfig servletConfig) throws ServletException {
        JaxrsServletForJersey servlet = new JaxrsServletForJersey();
        servlet.init(servletConfig);
        servlet.setInterfaceContext(new InterfaceContext() {
            @Override
            public <T> T getConfig(Class<T> aClass) {
                return null;
            }

            @Override
            public <T> List<T> getComponents(Class<T> aClass) {
                // DataCatalog or any of its subtypes gets a one-element list holding the service's
                // catalog field, read at call time. Any other class gets null, and getConfig
                // returns null for every class.
                if (DataCatalog.class.isAssignableFrom(aClass)) {
                    return (List) Lists.newArrayList(DefaultDataCatalogService.this.dataCatalog);
                }
                return null;
            }
        });
        servlet.setJaxrsApplicationClass(BigDataServerApplication.class);
        return servlet;
    }


    @Override
    public boolean service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Example: a REQUEST_PATH of "/datacatalog/rest/x" with a base URI of "/svc" forwards to a
        // dispatcher for "/svc/datacatalog/rest". Any other path returns false and leaves the
        // request for other handlers.
        String pathInfo = getPathInfo(request);
        String baseUri = (String) request.getAttribute(BASE_URI_KEY);
        if (pathInfo.startsWith("/datacatalog/rest")) {
            dispatcherFactory.newWebAppRequestDispatcher(baseUri + "/datacatalog/rest", jaxrsServlet).forward(request, response);
            setHandleFinished(request);
            return true;
        }
        return false;
    }

    public void setHandleFinished(HttpServletRequest request) {
        request.setAttribute(HANDLE_FINISHED, "true");
    }

    public static String getPathInfo(HttpServletRequest request) {
        return (String) request.getAttribute(REQUEST_PATH);
    }

    @Override
    public void dispose() {
        if (jaxrsServlet != null) {
            jaxrsServlet.destroy();
        }
        if (dataCatalogContext != null) {
            dataCatalogContext.dispose();
        }
        if (dataCatalog != null) {
            dataCatalog.dispose();
            dataCatalog = null;
        }
        if(datasourcesObserver != null){
            datasourcesObserver.dispose();
            datasourcesObserver = null;
        }
    }

    @Override
    public List<ServiceMetaInfo> getAllServiceMetaInfos(String baseUrl) {
        ServiceMetaInfo info = infoFactory.newServiceInfo();
        info.name = "datacatalog/rest";
        info.interfaceType = jaxrsServlet.getClass().getCanonicalName();
        info.componentType = DataCatalogImpl.class.getCanonicalName();
        info.url = baseUrl + "/datacatalog/rest";

        return Lists.newArrayList(info);
    }

    @Override
    public void onDataStoreMachineInfoChanged(List<DataStoreMachineInfo> nowDsMachineInfos, List<DataStoreType> storeTypes) {
        // A null or empty machine list returns before any provider is touched, so the registered
        // providers stay as they were.
        Map<DataStoreType, List<DataStoreMachineInfo>> providerTypes = Maps.newConcurrentMap();
        if (nowDsMachineInfos == null || nowDsMachineInfos.isEmpty()) {
            return;
        }
        // Every store type is mapped to every machine whose state is not DEAD. Example: three
        // machines with one DEAD and types [A, B] give A and B two machines each. A type whose
        // machines are all DEAD gets no entry, so its providers are left in place.
        storeTypes.stream().forEach(dataStoreType -> {
            nowDsMachineInfos.stream()
                    .filter(dsMachineInfo -> dsMachineInfo.state != DataStoreMachineState.DEAD)
                    .forEach(dataStoreMachineInfo -> {
                        List<DataStoreMachineInfo> infos = providerTypes.get(dataStoreType);
                        if (infos == null) {
                            infos = Lists.newArrayList();
                            providerTypes.put(dataStoreType, infos);
                        }
                        infos.add(dataStoreMachineInfo);
                    });
        });

        providerTypes.keySet().stream().forEach(type -> {
            if (DataStoreType.RELATIONSHIP == type) {
                // The relationship branch passes a null engine type, which
                // updateRelationshipProvider treats like any engine other than HBASE or
                // GEOTRELLISHDFS.
                EngineType engineType = null;
                UpdateInfo<DataStoreMachineInfo> info = createUpdateInfo(providerTypes.get(type), DataStoreType.RELATIONSHIP);
                updateRelationshipProvider(info, engineType);
            } else {
                // The other types get a new provider for the current machines; the providers
                // registered before for that type are disposed and removed.
                BigDataProvider dataProvider = providerFactory.newDataStoreProvider(type, providerTypes.get(type));
                List<BigDataProvider> oldProviders = dataCatalogContext.getProviders(type);
                if (oldProviders != null) {
                    // Iterates over a copy because removeProvider changes the live list that
                    // getProviders returned. Each call removes one non-null provider of the
                    // matching class, so by the end every non-null old provider has been disposed.
                    for (BigDataProvider oldProvider : Lists.newArrayList(oldProviders)) {
                        if (oldProvider != null) {
                            dataCatalogContext.removeProvider(type, oldProvider);
                        }
                    }
                }
                dataCatalogContext.addProviders(type, Lists.newArrayList(dataProvider));
            }

        });

    }

    /**
     * Synchronized with syncDatasources on this instance, so relationship provider lookup,
     * creation and data source syncing do not interleave between callers.
     */
    private synchronized void updateRelationshipProvider(UpdateInfo<?> info, EngineType engineType) {
        List<BigDataProvider> dataStoreProviders = dataCatalogContext.getProviders(DataStoreType.RELATIONSHIP);
        BigDataProvider relationshipProvider = null;
        if (dataStoreProviders == null) {
            dataStoreProviders = Lists.newArrayList();
        }
        // Any engine type other than HBASE or GEOTRELLISHDFS, null included, selects the UGC
        // relationship provider.
        boolean isUgcServer = !(EngineType.HBASE.equals(engineType) || EngineType.GEOTRELLISHDFS.equals(engineType));
        // Picks the first non-null provider of the class the engine needs. HBASE selects an
        // HBaseBigDataProvider, GEOTRELLISHDFS selects an HDFSBigDataProvider, and any other
        // engine selects a UGCRelationshipBigDataProvider.
        for (BigDataProvider dataStoreProvider : dataStoreProviders) {
            if (dataStoreProvider == null) {
                continue;
            }
            //HBASE Engine
            if (EngineType.HBASE.equals(engineType) && dataStoreProvider instanceof HBaseBigDataProvider) {
                relationshipProvider = dataStoreProvider;
                break;
                //GeoTrellisHDFS Engine
            } else if (EngineType.GEOTRELLISHDFS.equals(engineType)) {
                if (dataStoreProvider instanceof HDFSBigDataProvider) {
                    relationshipProvider = dataStoreProvider;
                    break;
                }
                //UGCRelationShipServer engine
            } else if (isUgcServer && dataStoreProvider instanceof UGCRelationshipBigDataProvider) {
                relationshipProvider = dataStoreProvider;
                break;
            }
        }

        // When no provider matches, the factory creates one for the engine and it is registered. A
        // list substituted at the top for a missing entry is never stored; addProviders creates
        // the stored list itself.
        if (relationshipProvider == null) {
            relationshipProvider = providerFactory.newDataStoreProvider(DataStoreType.RELATIONSHIP, engineType);
            dataCatalogContext.addProviders(DataStoreType.RELATIONSHIP, Lists.newArrayList(relationshipProvider));
        }
        // The update goes to the found or new provider. Only a provider that is both a
        // RelationshipBigDataProvider and a DatasourcesUpdateListener is then synced with the
        // observer.
        relationshipProvider.updateInfo(info);
        //同时分发到数据源监听器
        if (relationshipProvider instanceof RelationshipBigDataProvider && relationshipProvider instanceof DatasourcesUpdateListener) {
            syncDatasources((RelationshipBigDataProvider) relationshipProvider);
        }
    }

    @Override
    public void onBigDataFileShareUpdataed(List<BigDataFileShareDatasetInfo> datasetInfos) {
        List<BigDataProvider> dataStoreProviders = dataCatalogContext.getProviders(DataStoreType.BIGDATAFILESHARE);
        // A null dataset list becomes an empty one, so the provider still receives an update, with
        // no datasets.
        if (datasetInfos == null) {
            datasetInfos = Lists.newArrayList();
        }
        if (dataStoreProviders == null) {
            dataStoreProviders = Lists.newArrayList();
        }

        BigDataProvider provider = null;
        // Reuses the first non-null BigDataFileShareProvider for the type.
        for (BigDataProvider dataStoreProvider : dataStoreProviders) {
            if (dataStoreProvider == null) {
                continue;
            }
            if (dataStoreProvider instanceof BigDataFileShareProvider) {
                provider = (BigDataFileShareProvider) dataStoreProvider;
                break;
            }
        }

        // A provider created here from the datasets also receives the updateInfo call below, as a
        // found provider does.
        if (provider == null) {
            provider = providerFactory.newDataStoreProvider(DataStoreType.BIGDATAFILESHARE, datasetInfos);
            dataCatalogContext.addProviders(DataStoreType.BIGDATAFILESHARE, Lists.newArrayList(provider));
        }
        provider.updateInfo(createUpdateInfo(datasetInfos, DataStoreType.BIGDATAFILESHARE));
    }

    @Override
    public void onMLModelListenerUpdataed(List<MLModelDetailInfo> mlModelDetailInfos) {
        List<BigDataProvider> dataStoreProviders = dataCatalogContext.getProviders(DataStoreType.MLMODEL);
        // Follows the same pattern as the file share callback: the first non-null MLModelProvider
        // is reused, otherwise one is created and registered, and either way it is then updated.
        if (mlModelDetailInfos == null) {
            mlModelDetailInfos = Lists.newArrayList();
        }
        if (dataStoreProviders == null) {
            dataStoreProviders = Lists.newArrayList();
        }

        BigDataProvider provider = null;
        for (BigDataProvider dataStoreProvider : dataStoreProviders) {
            if (dataStoreProvider == null) {
                continue;
            }
            if (dataStoreProvider instanceof MLModelProvider) {
                provider = (MLModelProvider) dataStoreProvider;
                break;
            }
        }

        if (provider == null) {
            provider = providerFactory.newDataStoreProvider(DataStoreType.MLMODEL, mlModelDetailInfos);
            dataCatalogContext.addProviders(DataStoreType.MLMODEL, Lists.newArrayList(provider));
        }
        provider.updateInfo(createUpdateInfo(mlModelDetailInfos, DataStoreType.BIGDATAFILESHARE));
    }

    /**
     * The observer is created once, and only the provider passed on that first call is registered
     * with it as a listener. Later calls, even with another provider, only replace the observer's
     * data source list with that provider's current list.
     */
    private synchronized void syncDatasources(RelationshipBigDataProvider provider) {
        List datasources = provider.getAllDatasources();
        if (datasourcesObserver == null) {
            datasourcesObserver = new DefaultDatasourcesObserver();
            datasourcesObserver.registerListener((DatasourcesUpdateListener) provider);
        }
        datasourcesObserver.setDatasources(datasources);
    }


    /**
     * Exposes the live registry, not a copy.
     */
    protected DataCatalogContext getDataContextContext() {
        return dataCatalogContext;
    }

    protected void setDispatcherFactory(WebAppRequestDispatcherFactory dispatcherFactory) {
        this.dispatcherFactory = dispatcherFactory;
    }

    protected void setInfoFactory(ServiceInfoFactory infoFactory) {
        this.infoFactory = infoFactory;
    }

    /**
     * Affects only providers created after the call; providers already registered are kept.
     */
    public void setProviderFactory(ProviderFactory providerFactory) {
        this.providerFactory = providerFactory;
    }

    public DataCatalog getBigdata() {
        return dataCatalog;
    }

    @Override
    public void onSpationDataSourceUpdataed(List<SpatialDataStoreInfo> dataStoreInfos, EngineType engineType) {
        // The spatial update carries the given engine type, unlike the machine-change path, which
        // always passes null.
        updateRelationshipProvider(createUpdateInfo(dataStoreInfos, DataStoreType.SPATIAL), engineType);
    }

    /**
     * Wraps the given list as it is, without copying it, so later changes to the list show in the
     * UpdateInfo.
     */
    private <T> UpdateInfo<T> createUpdateInfo(List<T> datastoreInfos, DataStoreType storeType) {
        UpdateInfo<T> info = new UpdateInfo<>();
        info.storeType = storeType;
        info.datastoreInfos = datastoreInfos;
        return info;
    }

    public List<InstanceInfo> listInstanceInfos() {
        return null;
    }

    /**
     * Hook for setDispatcherFactory.
     */
    interface WebAppRequestDispatcherFactory {
        WebAppRequestDispatcher newWebAppRequestDispatcher(String path, Servlet servlet);
    }

    /**
     * Hook for setInfoFactory.
     */
    interface ServiceInfoFactory {
        ServiceMetaInfo newServiceInfo();
    }

    interface JaxrsServletFactory {
        JaxrsServletForJersey newServlet(DataCatalog dataCatalog, ServletConfig servletConfig) throws ServletException;
    }
}
