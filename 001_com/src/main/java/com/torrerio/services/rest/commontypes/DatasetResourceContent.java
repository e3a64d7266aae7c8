/*
 * Serializable holder for a dataset resource: its name, its path, its dataset info and the child
 * resources under it.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.DatasetInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DatasetResourceContent implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;

    public String path;

    public DatasetInfo datasetInfo;

    /**
     * Starts empty rather than null, so callers can append directly.
     */
    public List<ChildResourceInfo> childResourceInfos = new ArrayList<ChildResourceInfo>();
}
