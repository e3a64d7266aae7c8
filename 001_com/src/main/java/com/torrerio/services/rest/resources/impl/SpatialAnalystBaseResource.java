/*
 * Abstract base for analysis resources that checks a dataset's type when the resource is built.
 * The first constructor requires a GRID dataset and fills gridDataset and datasetGrid with
 * "name@datasource", but it leaves info unset. The second accepts any type in a caller-given list
 * and stores info, but it leaves both name strings unset. A subclass must pick the constructor
 * whose fields it later reads.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.ResourceManager;

import java.util.List;

public abstract class SpatialAnalystBaseResource extends JaxrsResourceBase {
	protected String gridDataset;
	protected SpatialAnalyst analyst;
	protected DatasetInfo info;
	protected String datasetGrid;
	private static ResourceManager resourceManager = new ResourceManager("resource.SpatialAnalystRestResource");

	public SpatialAnalystBaseResource(SpatialAnalyst analyst, DatasetInfo info) {
		if (!DatasetType.GRID.equals(info.type)) {
			// The message is formatted with the rejected type, so the error names the actual
			// dataset type.
			throw new IllegalArgumentException(resourceManager.getMessage(
					SpatialAnalystRestResource.SPATIALANALYSTRESOURCE_NOTSUPPORTDATASETTYLE, info.type.toString()));
		}
		this.analyst = analyst;
		// Example: dataset "dem" in datasource "world" gives "dem@world"; the next line stores the
		// same value in the second field.
		this.datasetGrid = info.name + "@" + info.dataSourceName;
		this.gridDataset = info.name + "@" + info.dataSourceName;
	}

	public SpatialAnalystBaseResource(SpatialAnalyst analyst, DatasetInfo info, List<DatasetType> types,
			String errorMsg) {
		if (!types.contains(info.type)) {
			// errorMsg is a message key, not text; the resource manager formats it with the
			// rejected type.
			throw new IllegalArgumentException(resourceManager.getMessage(errorMsg, info.type.toString()));
		}
		this.analyst = analyst;
		this.info = info;
	}

}
