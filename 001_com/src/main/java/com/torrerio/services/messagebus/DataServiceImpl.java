/*
 * Adapts a Data component to DataProxyService. Each method forwards its arguments unchanged to the
 * component method of the same name. Each DataException becomes a printed stack trace plus a
 * default result, so callers never see a failure as an exception; they see a fresh EditResult,
 * false, or no effect.
 */
package com.torrerio.services.messagebus;

import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;

import java.util.List;

public class DataServiceImpl implements DataProxyService {

    /**
     * Set through setComponent. While it is null every edit is skipped and the default result is
     * returned, so the proxy must be wired before use.
     */
    private Data component = null;
    private String name = null;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setComponent(Data component) {
        this.component = component;
    }

    public EditResult deleteFeatures(String datasourceName, String datasetName, int[] ids) {
        // Starts as a fresh EditResult so that a missing component or a DataException still yields
        // a non-null result; addFeatures and updateFeatures use the same pattern.
        EditResult editResult = new EditResult();
        if (component != null) {
            try {
                editResult = component.deleteFeatures(datasourceName, datasetName, ids);
            } catch (DataException e) {
                e.printStackTrace();
            }
        }
        return editResult;
    }

    public EditResult addFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures) {
        EditResult editResult = new EditResult();
        if (component != null) {
            try {
                editResult = component.addFeatures(datasourceName, datasetName, targetFeatures);
            } catch (DataException e) {
                e.printStackTrace();
            }
        }
        return editResult;
    }

    public EditResult updateFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures) {
        EditResult editResult = new EditResult();
        if (component != null) {
            try {
                editResult = component.updateFeatures(datasourceName, datasetName, targetFeatures);
            } catch (DataException e) {
                e.printStackTrace();
            }
        }
        return editResult;
    }

    public boolean clearFeatures(String datasourceName, String datasetName) {
        // false comes back both when no component is set and when clearing throws, so callers
        // cannot tell these apart from a refused clear.
        boolean result = false;
        if (component != null) {
            try {
                result = component.clearFeatures(datasourceName, datasetName);
            } catch (DataException e) {
                e.printStackTrace();
            }
        }
        return result;

    }

    /**
     * Returns nothing, so a caller cannot tell success from a swallowed DataException or a missing
     * component.
     */
    public void batchAddFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures) {
        if (component != null) {
            try {
                component.batchAddFeatures(datasourceName, datasetName, targetFeatures);
            } catch (DataException e) {
                e.printStackTrace();
            }
        }

    }

}
