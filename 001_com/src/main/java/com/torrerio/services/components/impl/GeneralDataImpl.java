/*
 * Serves common feature and metadata queries across several data providers. Each per-datasource
 * call builds a selector that matches a GeneralDataProvider listing a datasource of that exact
 * name, asks the component context for a provider, and forwards the call to it. getDatasourceInfos
 * instead walks every provider and merges their datasource lists. The component context must be
 * set through setComponentContext before use. Without it, getProvider returns null, and
 * getDatasourceInfos returns an empty list.
 */
package com.torrerio.services.components.impl;

import com.torrerio.data.Dataset;
import com.torrerio.data.Workspace;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.GeneralComponent;
import com.torrerio.services.components.GeneralData;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.providers.GeneralDataProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Component Bean 的接口实现（多源通用数据）
 *
 */
@GeneralComponent(
        capability = "commonsData",
        bizComponentClasses = {"com.torrerio.services.components.Map"},
        providerClz = "com.torrerio.services.providers.GeneralDataProvider",
        interfaceClasses = {"com.torrerio.services.wcs.WCSServlet", "com.torrerio.services.wfs.WFSServlet"})
public class GeneralDataImpl implements GeneralData {
    // Set once by the component framework; every provider lookup goes through it.
    private ComponentContext componentContext = null;

    public void setComponentContext(ComponentContext context) {
        this.componentContext = context;

    }

    public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields) {
        GeneralDataProvider provider = this.getProvider(datasourceName);
        // The provider receives a copy, so anything it does to the id array cannot change the
        // caller's array. ids must not be null.
        int[] cloneIds = new int[ids.length];
        System.arraycopy(ids, 0, cloneIds, 0, ids.length);
        return provider.getFeature(datasourceName, datasetName, cloneIds, fields);
    }


    // Returns null when no context has been set, or when the context finds no provider for the
    // name. Most callers below dereference the result directly.
    protected GeneralDataProvider getProvider(String datasourceName) {
        GeneralDataProvider provider = null;
        if (this.componentContext != null) {
            ProviderSelector selector = new DatasourceNameSelector(datasourceName);

            List<ProviderSelector> selectors = new ArrayList<ProviderSelector>();
            selectors.add(selector);

            provider = this.componentContext.getProvider(GeneralDataProvider.class, selectors);
        }

        return provider;
    }

    private static class DatasourceNameSelector implements ProviderSelector {
        private String datasourceName;

        public DatasourceNameSelector(String pDatasourceName) {
            this.datasourceName = pDatasourceName;
        }

        public boolean select(Object providerObj) {
            boolean matchedStatus = false;
            // A null datasource name never matches, so the context gets no provider from this
            // selector.
            if (this.datasourceName != null) {

                if (providerObj instanceof GeneralDataProvider) {
                    GeneralDataProvider provider = (GeneralDataProvider) providerObj;
                    List<DatasourceInfo> datasourceInfos = provider.getDatasourceInfos();

                    for (DatasourceInfo datasourceInfo : datasourceInfos) {

                        // An exact, case-sensitive comparison; the first matching datasource ends
                        // the scan.
                        if (this.datasourceName.equals(datasourceInfo.name)) {
                            matchedStatus = true;
                            break;
                        }
                    }
                }


            }

            return matchedStatus;
        }
    }

    public Dataset getDataset(String datasourceName, String datasetName) {
        // Looks up the provider by datasource name, then passes both names on to it.
        return this.getProvider(datasourceName).getDataset(datasourceName, datasetName);
    }

    @Override
    public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) {
        return this.getProvider(datasourceName).getDatasetInfo(datasourceName, datasetName);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, SpatialQueryMode mode, String attributeFilter, String[] fields) {
        return this.getProvider(datasourceName).getFeature(datasourceName, datasetName, geometry, mode, attributeFilter, fields);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, QueryParameter queryParam, int maxFeatures) {
        return this.getProvider(datasourceName).getFeature(datasourceName, queryParam, maxFeatures);
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D bbox, String attributeFilter, String[] fields) {
        return this.getProvider(datasourceName).getFeature(datasourceName, datasetName, bbox, attributeFilter, fields);
    }

    @Override
    public List<DatasourceInfo> getDatasourceInfos() {
        List<DatasourceInfo> dataInfos = new ArrayList<>();

        if(this.componentContext != null) {
            // Every registered GeneralDataProvider is consulted, not only those a selector would
            // pick. Null entries in the list are skipped below.
            List<?> providers = this.componentContext.getProviders(GeneralDataProvider.class);
            int size = providers.size();
            List<String> datasourceNames = new ArrayList<String>();


            for (int i = 0; i < size; i++) {
                GeneralDataProvider provider = (GeneralDataProvider) providers.get(i);

                if (provider != null) {
                    List<DatasourceInfo> providerDatasourceInfos = provider.getDatasourceInfos();

                    for (DatasourceInfo info : providerDatasourceInfos) {

                        // 去掉重复的数据源
                        if (!datasourceNames.contains(info.name)) {
                            dataInfos.add(info);
                            datasourceNames.add(info.name);
                        }
                    }
                }
            }
        }

        return dataInfos;
    }

    @Override
    public List<DatasetInfo> getDatasetInfos(String datasourceName) {
        // Stays null, not an empty list, when no provider serves the datasource.
        List<DatasetInfo> dataInfos = null;
        GeneralDataProvider provider = this.getProvider(datasourceName);

        if (provider != null) {
            dataInfos = provider.getDatasetInfos(datasourceName);
        }

        return dataInfos;
    }

    @Override
    public List<FieldInfo> getFieldInfos(String datasourceName, String datasetName) {
        return this.getProvider(datasourceName).getFieldInfos(datasourceName, datasetName);
    }

    @Override
    public String getOutputSite(String datasourceName) {
        // The output site and output folder are per provider, so they are chosen by whichever
        // provider serves the datasource.
        return this.getProvider(datasourceName).getOutputSite();
    }

    @Override
    public String getOutputFolder(String datasourceName) {
        return this.getProvider(datasourceName).getOutputFolder();
    }

    @Override
    public Workspace getWorkspace(String datasourceName) {
        return this.getProvider(datasourceName).getWorkspace();
    }
}
