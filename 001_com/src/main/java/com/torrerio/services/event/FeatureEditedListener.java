package com.torrerio.services.event;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.UserInfo;

import java.util.List;

/**
 * 要素编辑监听器：数据服务添加、删除、更新或清空数据集的要素后，通知关注该数据集的其他部分（附件、要素元数据、三维缓存）。
 * 通过 EventUtils 的代理分发，参数依次为数据连接的标识、数据源名、数据集名、被编辑的要素和编辑的用户。
 */
public interface FeatureEditedListener {

    /**
     * hashCode identifies the data connection; it is not an object's Java hash code.
     */
    void notifyAdded(String hashCode, String dataSourceName, String datasetName, List<Feature> features, UserInfo userInfo);

    void notifyDeleted(String hashCode, String dataSourceName, String datasetName, List<Feature> features, UserInfo userInfo);

    void notifyUpdated(String hashCode, String dataSourceName, String datasetName, List<FeatureEditedItem> features,
            UserInfo userInfo);

    void notifyCleared(String hashCode, String dataSourceName, String datasetName, UserInfo userInfo);

    /**
     * 一个被更新的要素：更新前后的要素，以及几何、属性是否被修改。
     */
    class FeatureEditedItem {
        public Feature sourceFeature;

        public Feature targetFeature;

        /**
         * The two flags say which side changed; both may be true for one feature.
         */
        public boolean geometryEdited;

        public boolean attributeEdited;
    }
}
