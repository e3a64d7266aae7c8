/*
 * Runs isoline extraction for a WPS request. Inputs are parsed and checked through the inherited
 * setAnalystParameter, then one data source is chosen and the result goes through
 * getProcessResult. A grid dataset wins over a point dataset, which wins over inline points with
 * their Z values.
 */
package com.torrerio.services.wps;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;

import net.opengis.wps.v_1_0_0.Execute;

public class ExtractIsoline extends ExtractAnalyse {

	@Override
	public ProcessResult execute(SpatialAnalyst spatialAnalystImpl, Execute execute) throws OGCException {

		// Parsing and its checks run before the analyst is tested, so a request with bad inputs
		// fails the same way whether or not an analyst is supplied.
		super.setAnalystParameter(execute);
		if(spatialAnalystImpl!=null){
			DatasetSpatialAnalystResult result = null;
			if(super.getGridDataset()!=null){
				result = spatialAnalystImpl.extractIsoline(super.getGridDataset(), super.getParameter(), super.getResultSetting());
			}else{
				if(super.getPointDataset()!=null){
					// The filter query is not set by setAnalystParameter, so it is whatever was
					// given through its setter, null by default.
					result = spatialAnalystImpl.extractIsoline(super.getPointDataset(), super.getFilterQueryParameter(), super.getzValueField(),
							super.getResolution(), super.getParameter(), super.getResultSetting(), super.getTerrainInterpolateType());
				}else{
					result = spatialAnalystImpl.extractIsoline(super.getPoints(), super.getzValues(), super.getResolution(), super.getParameter(), 
							super.getResultSetting(), super.getTerrainInterpolateType());
				}
			}
			return this.getProcessResult(result);
		}else{
			throw new OGCException(false,
					WPS_RESOURCE.getMessage("WPSServlet.Component.null", "SpatialAnalyst"),
					"InvalidParameterValue", null);
		}
	}

}
