/*
 * Groups a mixed list of service components by type and exposes the first of each kind as the
 * source for dataset metadata and map output. Data components take priority over GeneralData for
 * metadata queries, and GeneralMap over GeneralData for map output; when only GeneralData exists,
 * map output goes through a freshly configured GeneralMapProvider. Map output calls are serialized
 * through one lock per instance, while metadata calls take no lock.
 */
package com.torrerio.services.general;

import com.torrerio.data.Workspace;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.GeneralData;
import com.torrerio.services.components.GeneralMap;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.SimpleMapParameter;
import com.torrerio.services.providers.GeneralMapProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class ComponentsWrapper {
    private List<Data> dataComponents = new ArrayList<>();
    private List<GeneralMap> mapComponents = new ArrayList<>();
    private List<GeneralData> generalDataComponents = new ArrayList<>();
    /**
     * Guards outputURL and outputImage so only one map output runs at a time per wrapper; metadata
     * reads do not take it.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Sorted once here. The checks run in order, so an object implementing both Data and
     * GeneralData lands only in dataComponents, one implementing GeneralData and GeneralMap lands
     * only in generalDataComponents, and objects of any other type are dropped.
     */
    public ComponentsWrapper(List<Object> components) {
        for (Object component : components) {
            if (component instanceof Data) {
                dataComponents.add((Data) component);
            } else if (component instanceof GeneralData) {
                generalDataComponents.add((GeneralData) component);
            } else if (component instanceof GeneralMap) {
                mapComponents.add((GeneralMap) component);
            }
        }
    }

    /**
     * Returns the first Data component in list order, or null when none was supplied.
     */
    public Data getData() {
        if (dataComponents != null && dataComponents.size() > 0) {
            return dataComponents.get(0);
        }
        return null;
    }

    /**
     * Returns the first GeneralData component in list order, or null when none was supplied.
     */
    public GeneralData getGeneralData(){
        if (generalDataComponents != null && generalDataComponents.size() > 0) {
            return generalDataComponents.get(0);
        }
        return null;
    }

    /**
     * Asks the first Data component, falling back to the first GeneralData; null when neither
     * exists, and component errors propagate as DataException.
     */
    public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) throws DataException {
        if (dataComponents != null && dataComponents.size() > 0) {
            return dataComponents.get(0).getDatasetInfo(datasourceName, datasetName);
        }
        if (generalDataComponents != null && generalDataComponents.size() > 0) {
            return generalDataComponents.get(0).getDatasetInfo(datasourceName, datasetName);
        }
        return null;
    }

    /**
     * Same Data-then-GeneralData fallback, returning null when neither kind was supplied.
     */
    public List<FieldInfo> getFieldInfos(String datasourceName, String datasetName) throws DataException {
        if (dataComponents != null && dataComponents.size() > 0) {
            return dataComponents.get(0).getFieldInfos(datasourceName, datasetName);
        }
        if (generalDataComponents != null && generalDataComponents.size() > 0) {
            return generalDataComponents.get(0).getFieldInfos(datasourceName, datasetName);
        }
        return null;
    }

    /**
     * Unlike the sibling queries, having no component yields an empty list rather than null.
     */
    public List<DatasourceInfo> getDatasourceInfos() throws DataException {
        if (dataComponents != null && dataComponents.size() > 0) {
            return dataComponents.get(0).getDatasourceInfos();
        }
        if (generalDataComponents != null && generalDataComponents.size() > 0) {
            return generalDataComponents.get(0).getDatasourceInfos();
        }
        return new ArrayList<>();
    }

    /**
     * Same fallback order; null when no data component of either kind exists.
     */
    public List<DatasetInfo> getDatasetInfos(String datasourceName) throws DataException {
        if (dataComponents != null && dataComponents.size() > 0) {
            return dataComponents.get(0).getDatasetInfos(datasourceName);
        }
        if (generalDataComponents != null && generalDataComponents.size() > 0) {
            return generalDataComponents.get(0).getDatasetInfos(datasourceName);
        }
        return null;
    }

    /**
     * A GeneralMap renders directly; otherwise a provider is built from the first GeneralData and
     * pointed at the workspace, output folder and output site of the requested datasource. Returns
     * null when neither kind exists.
     */
    public String outputURL(SimpleMapParameter simpleMapParameter) {
        try {
            lock.lock();
            if (mapComponents != null && mapComponents.size() > 0) {
                return mapComponents.get(0).outputURL(simpleMapParameter);
            }
            if (generalDataComponents != null && generalDataComponents.size() > 0) {
                GeneralData generalData =  generalDataComponents.get(0);
                // A new provider on each call, configured through setInfo before the output call,
                // so no provider state carries over between requests.
                GeneralMapProvider provider = new GeneralMapProvider();
                Workspace workspace = generalData.getWorkspace(simpleMapParameter.datasourceName);
                provider.setInfo(workspace, generalData.getOutputFolder(simpleMapParameter.datasourceName), generalData.getOutputSite(simpleMapParameter.datasourceName));
                return  provider.outputURL(simpleMapParameter);
            }
        }finally {
            // Released on every exit path, including the early returns inside the try.
            lock.unlock();
        }
        return null;
    }


    /**
     * Same selection and locking as outputURL but returns image bytes; an empty array, not null,
     * signals that no map-capable component exists.
     */
    public byte[] outputImage(SimpleMapParameter simpleMapParameter) {
        try {
            lock.lock();
            if (mapComponents != null && mapComponents.size() > 0) {
                return mapComponents.get(0).outputImage(simpleMapParameter);
            }
            if (generalDataComponents != null && generalDataComponents.size() > 0) {
                GeneralData generalData =  generalDataComponents.get(0);
                GeneralMapProvider provider = new GeneralMapProvider();
                Workspace workspace = generalData.getWorkspace(simpleMapParameter.datasourceName);
                provider.setInfo(workspace, generalData.getOutputFolder(simpleMapParameter.datasourceName), generalData.getOutputSite(simpleMapParameter.datasourceName));
                return provider.outputImage(simpleMapParameter);
            }
        }finally {
            lock.unlock();
        }
        return new byte[0];
    }

}
