/*
 * Base for JAX-RS result resources that hold the analyst component and the dataset description for
 * subclasses to use. Construction rejects any dataset whose type is not GRID.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.util.ResourceManager;

public abstract class SpatialAnalystJaxrsResultsResource extends JaxrsResultsResource<DatasetSpatialAnalystResult> {
	protected SpatialAnalyst analyst;
	protected DatasetInfo info;
	protected static final ResourceManager message = new ResourceManager("resource.SpatialAnalystRestResource");
	
	protected SpatialAnalystJaxrsResultsResource(String respositoryName, SpatialAnalyst spatialAnalyst, DatasetInfo datasetInfo) {
		super(respositoryName);
		// The type check runs before any field is set, so a non-grid dataset fails with an
		// IllegalArgumentException whose localized message names the rejected type. A null type is
		// not equal to GRID and then fails with a NullPointerException at toString.
		if (!DatasetType.GRID.equals(datasetInfo.type)) {
			throw new IllegalArgumentException(message.getMessage(SpatialAnalystRestResource.SPATIALANALYSTRESOURCE_NOTSUPPORTDATASETTYLE, datasetInfo.type.toString()));
		}
		
		this.analyst = spatialAnalyst;
		this.info = datasetInfo;
	}

}
