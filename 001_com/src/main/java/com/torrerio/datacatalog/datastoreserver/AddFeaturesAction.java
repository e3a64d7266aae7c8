/*
 * Callback contract for writing a list of Feature objects into the named dataset of an open
 * Datasource.
 */
package com.torrerio.datacatalog.datastoreserver;

import com.torrerio.data.Datasource;
import com.torrerio.services.components.commontypes.Feature;

import java.util.List;

/**
 * 属性信息归档，插入或修改UDB数据集的属性
 *
 */
public interface AddFeaturesAction {
    void action(Datasource datasource, String datasetName, List<Feature> features);
}
