/*
 * Gives other components a plain facade over GeneralDataProvider instances, picking for each call
 * the provider whose datasource list contains the requested name. Providers are obtained from the
 * ComponentContext, so setComponentContext must be called before any lookup can succeed; until
 * then getProvider returns null. Most methods forward directly to the chosen provider, and
 * getDatasourceInfos merges the datasource lists of all providers by name.
 */
package com.torrerio.services.components.impl;

import com.torrerio.data.Dataset;
import com.torrerio.data.Workspace;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.GeneralComponent;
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
 * Declared as a general component with the commonsData capability, backed by GeneralDataProvider
 * and associated with the Map component and the WCS and WFS servlets.
 */
@GeneralComponent(capability = "commonsData", providerClz = "com.torrerio.services.providers.GeneralDataProvider",
    bizComponentClasses = "com.torrerio.services.components.Map", interfaceClasses = {
        "com.torrerio.services.wcs.WCSServlet", "com.torrerio.services.wfs.WFSServlet" })
public class GeneralData implements ComponentContextAware {

    // Null until setComponentContext is called; while null, every provider lookup returns null and
    // getDatasourceInfos returns an empty list.
    private ComponentContext componentContext = null;

    @Override
    public void setComponentContext(ComponentContext componentContext) {
        this.componentContext = componentContext;

    }

    // Accepts a provider only if it is a GeneralDataProvider that reports a datasource whose name
    // equals the requested one; a null requested name never matches.
    private static class DatasourceNameSelector implements ProviderSelector {
        private String datasourceName;

        public DatasourceNameSelector(String datasourceName) {
            this.datasourceName = datasourceName;
        }

        @Override
        public boolean select(Object provider) {
            if (datasourceName != null && (provider instanceof GeneralDataProvider)) {
                List<DatasourceInfo> dsInfos = ((GeneralDataProvider) provider).getDatasourceInfos();
                for (DatasourceInfo info : dsInfos) {
                    if (datasourceName.equals(info.name)) {
                        return true;
                    }
                }
            }

            return false;
        }

    }

    public Dataset getDataset(String datasourceName, String datasetName) {
        return getProvider(datasourceName).getDataset(datasourceName, datasetName);
    }

    public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) {
        return getProvider(datasourceName).getDatasetInfo(datasourceName, datasetName);
    }

    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry queryGeometry,
            SpatialQueryMode spatialQueryMode, String whereClause, String[] queryFields) {
        GeneralDataProvider dataProvider = getProvider(datasourceName);
        return dataProvider.getFeature(datasourceName, datasetName, queryGeometry, spatialQueryMode, whereClause,
                queryFields);
    }

    public List<Feature> getFeature(String datasourceName, QueryParameter options, int expectedCount) {
        GeneralDataProvider dataProvider = getProvider(datasourceName);
        return dataProvider.getFeature(datasourceName, options, expectedCount);
    }

    public List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D rectangle,
            String whereClause, String[] fields) {
        GeneralDataProvider dataProvider = getProvider(datasourceName);
        return dataProvider.getFeature(datasourceName, datasetName, rectangle, whereClause, fields);
    }

    public List<DatasourceInfo> getDatasourceInfos() {

        // The first provider to report a name keeps it, and later datasources with the same name
        // are dropped. Example: providers reporting [A, B] and [B, C] yield A and B from the first
        // and only C from the second.
        List<DatasourceInfo> result = new ArrayList<DatasourceInfo>();
        if (componentContext != null) {
            List<GeneralDataProvider> localProviders = componentContext.getProviders(GeneralDataProvider.class);
            int size = localProviders.size();
            List<String> resultNames = new ArrayList<String>();

            for (int i = 0; i < size; i++) {
                GeneralDataProvider provider = localProviders.get(i);
                if (provider == null) {
                    continue;
                }
                List<DatasourceInfo> infos = provider.getDatasourceInfos();
                for (DatasourceInfo info : infos) {
                    if (!resultNames.contains(info.name)) {
                        result.add(info);
                        resultNames.add(info.name);
                    }
                }
            }
        }
        return result;
    }

    public List<DatasetInfo> getDatasetInfos(String datasourceName) {
        GeneralDataProvider provider = getProvider(datasourceName);
        // The only method here that checks for a missing provider; it returns null instead of a
        // list in that case.
        if (provider != null) {
            return provider.getDatasetInfos(datasourceName);
        }
        return null;
    }

    public List<FieldInfo> getFieldInfos(String datasourceName, String datasetName) {
        GeneralDataProvider dataProvider = getProvider(datasourceName);
        return dataProvider.getFieldInfos(datasourceName, datasetName);
    }

    // Returns null when there is no context or no provider matches; it never throws on its own.
    // Being protected, subclasses can replace the lookup.
    protected GeneralDataProvider getProvider(String datasourceName) {
        GeneralDataProvider provider = null;
        if (componentContext != null) {
            ProviderSelector selector = new DatasourceNameSelector(datasourceName);
            List<ProviderSelector> selectors = new ArrayList<ProviderSelector>();
            selectors.add(selector);
            provider = componentContext.getProvider(GeneralDataProvider.class, selectors);
        }

        return provider;
    }

    public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields) {
        GeneralDataProvider dataProvider = getProvider(datasourceName);
        // Copies ids before handing them on, so changes the provider makes stay out of the
        // caller's array.
        int[] idsCopy = new int[ids.length];
        System.arraycopy(ids, 0, idsCopy, 0, ids.length);
        return dataProvider.getFeature(datasourceName, datasetName, idsCopy, fields);
    }

    // The datasource name only chooses the provider; the output site, output folder and workspace
    // calls take no datasource argument.
    public String getOutputSite(String datasourceName) {
        return getProvider(datasourceName).getOutputSite();
    }

    public String getOutputFolder(String datasourceName) {
        return getProvider(datasourceName).getOutputFolder();
    }

    public Workspace getWorkspace(String datasourceName) {
        return getProvider(datasourceName).getWorkspace();
    }
}
