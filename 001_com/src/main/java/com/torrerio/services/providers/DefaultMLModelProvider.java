/*
 * Serves machine-learning model infos from a list it keeps by reference, with lookup by name and
 * replacement of the whole list through updateInfo. It reports no datastore, no data ids and no
 * published services.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.components.commontypes.MLModelDetailInfo;
import com.torrerio.server.config.Named;
import com.torrerio.services.components.commontypes.TargetServiceInfo;
import com.torrerio.services.components.commontypes.UpdateInfo;
import com.torrerio.services.components.spi.MLModelProvider;
import com.torrerio.services.datastore.commontypes.DataStoreType;

import java.util.List;

public class DefaultMLModelProvider implements MLModelProvider {

    List<MLModelDetailInfo> modelInfos;

    public DefaultMLModelProvider(List<MLModelDetailInfo> modelInfos) {
        this.modelInfos = modelInfos;
    }

    @Override
    public List<? extends Named> getModelInfos() {
        return this.modelInfos;
    }

    @Override
    public Named getModelInfo(String name) {
        // Linear search returning the first entry whose name equals the given one; null entries
        // and unnamed entries are skipped, and a null name never matches.
        for (MLModelDetailInfo modelDetailInfo : modelInfos) {
            if (modelDetailInfo != null && modelDetailInfo.name != null) {
                if (modelDetailInfo.name.equals(name)) {
                    return modelDetailInfo;
                }
            }
        }
        return null;
    }

    @Override
    public boolean containsModel(String name) {
        return getModelInfo(name) != null;
    }


    @Override
    public boolean isDatastoreAvailable(DataStoreType dataStoreType) {
        return false;
    }

    @Override
    public <T> void updateInfo(UpdateInfo<T> updateInfo) {
        // Unchecked cast: the update's datastoreInfos list becomes the model list as is, and a
        // wrong element type shows up only when an entry is read.
        this.modelInfos = (List<MLModelDetailInfo>) updateInfo.datastoreInfos;
    }

    @Override
    public boolean addPublishedServices(String dataId, List<TargetServiceInfo> publishedServices) throws DataIdNotExistsException {
        return false;
    }

    @Override
    public List<String> getDataIds(int startIndex, int endIndex) {
        return null;
    }

    @Override
    public int getDataIdsCount() {
        return 0;
    }

    @Override
    public void dispose() {
        // Clears the same list object given to the constructor or the last updateInfo, since the
        // field holds that reference; after this every lookup throws NullPointerException.
        this.modelInfos.clear();
        this.modelInfos = null;
    }
}
