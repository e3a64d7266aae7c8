/*
 * Creates an empty vector dataset in a target datasource from map entries, with each subclass
 * supplying the dataset type through getDatasetType.
 */
package com.torrerio.annotation;

import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;

import java.util.Map;

public abstract class DatasetVectorBuilder implements IParameterBuilder {

    protected abstract DatasetType getDatasetType();

    @Override
    public Object build(Map<String, Object> parameterMap) {
        Object resultDatasetNameObj = parameterMap.get("resultDatasetName");
        Object resultDatasourceObj = parameterMap.get("resultDatasource");
        // Both entries must be present with the right types; otherwise nothing is created and null
        // is returned.
        if (resultDatasetNameObj instanceof String && resultDatasourceObj instanceof Datasource) {
            String resultDatasetName = (String) resultDatasetNameObj;
            Datasource resultDatasource = (Datasource) resultDatasourceObj;
            // The requested name is replaced by the one the datasource's dataset collection
            // reports as available.
            resultDatasetName = resultDatasource.getDatasets().getAvailableDatasetName(resultDatasetName);
            DatasetVectorInfo dvi = new DatasetVectorInfo();
            dvi.setName(resultDatasetName);
            dvi.setType(getDatasetType());
            return resultDatasource.getDatasets().create(dvi);
        }
        return null;
    }
}
