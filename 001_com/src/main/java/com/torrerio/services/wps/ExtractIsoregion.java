package com.torrerio.services.wps;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;

import net.opengis.wps.v_1_0_0.Execute;

public class ExtractIsoregion extends ExtractAnalyse {

	@Override
	public ProcessResult execute(SpatialAnalyst spatialAnalystImpl, Execute execute) throws OGCException {

		// Parsing and its checks run before the analyst null test, so missing inputs are reported
		// even when no analyst is supplied.
		super.setAnalystParameter(execute);
		if(spatialAnalystImpl!=null){
			DatasetSpatialAnalystResult result = null;
			// Source priority is grid dataset first, then point dataset, then inline points with Z
			// values, the same order as isoline extraction.
			if(super.getGridDataset()!=null){
				result = spatialAnalystImpl.extractIsoregion(super.getGridDataset(), super.getParameter(), super.getResultSetting());
			}else{
				if(super.getPointDataset()!=null){
					result = spatialAnalystImpl.extractIsoregion(super.getPointDataset(), super.getFilterQueryParameter(), super.getzValueField(),
							super.getResolution(), super.getParameter(), super.getResultSetting(), super.getTerrainInterpolateType());
				}else{
					result = spatialAnalystImpl.extractIsoregion(super.getPoints(), super.getzValues(), super.getResolution(), super.getParameter(), 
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
