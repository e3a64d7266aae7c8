/*
 * Describes a feature service built from one datasource in ArcGIS REST form. Field initializers
 * resolve the datasource name, data component and datasource info from the request, and the
 * resource exists whenever that info is found. getResourceContent fills a FeatureServerInfo with a
 * fixed version, capabilities and record limit. It lists the datasource's feature-layer datasets
 * as layers and derives the full extent and spatial reference from their bounds and the
 * datasource's projection.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.ArcGISCapabilities;
import com.torrerio.services.agsrest.commontypes.FeatureLayerInfo;
import com.torrerio.services.agsrest.commontypes.FeatureServerInfo;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.ArcGISMapExtend;
import com.torrerio.services.components.commontypes.ArcGISSpatialReference;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.AGSResource;
import com.torrerio.services.rest.util.ArcGISDataUtil;
import com.torrerio.services.rest.util.DataUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class ArcGISFeatureServerResource extends ArcGISServiceResourceBase {

	private DataUtil dataUtil = new DataUtil(this);

	private String datasourceName = dataUtil.getDatasourceName(getRequest());

	private Data data = dataUtil.getDataComponent(datasourceName);

	private DatasourceInfo datasourceInfo = data.getDatasourceInfo(datasourceName);

	public ArcGISFeatureServerResource(Context context, Request request, Response response) throws DataException {
		super(context, request, response);
	}

	@Override
	public boolean isResourceExist() {
		return this.datasourceInfo != null;
	}

	@Override
	public Object getResourceContent() {

		FeatureServerInfo featureServerInfo = new FeatureServerInfo();
		featureServerInfo.currentVersion = "10.3";

		featureServerInfo.allowGeometryUpdates = true;
		if (featureServerInfo.allowGeometryUpdates) {
			// With geometry updates allowed, the editing and query capabilities are joined into
			// one comma-separated string.
			featureServerInfo.capabilities = StringUtils.join(new ArcGISCapabilities[] { ArcGISCapabilities.Create,
					ArcGISCapabilities.Delete, ArcGISCapabilities.Query, ArcGISCapabilities.Update,
					ArcGISCapabilities.Uploads, ArcGISCapabilities.Editing }, ",");
		} else {
			featureServerInfo.capabilities = ArcGISCapabilities.Query.name();
		}

		try {
			List<DatasetInfo> datasetInfos = this.data.getDatasetInfos(this.datasourceName);
			List<Rectangle2D> bounds = new ArrayList<Rectangle2D>();
			List<FeatureLayerInfo> features = new ArrayList<FeatureLayerInfo>();
			// layer ids are the dataset indexes in the datasource
			for (int i = 0; i < datasetInfos.size(); i++) {
				DatasetInfo datasetInfo = datasetInfos.get(i);
				// Skipped datasets still use up an index, so layer ids can have gaps: datasets
				// [point, raster, line] give layers 0 and 2. This matches the index lookup that
				// ArcGISFeatureResource uses for single features.
				if (ArcGISDataUtil.isFeatureLayer(datasetInfo.type)) {
					// Only feature-layer bounds enter the union that becomes the full extent.
					bounds.add(datasetInfo.bounds);
					FeatureLayerInfo layerInfo = new FeatureLayerInfo();
					layerInfo.id = i;
					layerInfo.name = datasetInfo.name;
					features.add(layerInfo);
				}
			}

			Rectangle2D unionBounds = Rectangle2D.union(bounds.toArray(new Rectangle2D[bounds.size()]));
			// One spatial reference is built from the datasource's EPSG code and its WKT without
			// the EPSG authority, and it is shared by the full extent and the service itself.
			ArcGISSpatialReference spatialReference = new ArcGISSpatialReference(this.datasourceInfo.prjCoordSys.epsgCode,
					PrjCoordSysConversionTool.toWKTWithoutEPSGAuthority(this.datasourceInfo.prjCoordSys));
			featureServerInfo.fullExtent = new ArcGISMapExtend(unionBounds, spatialReference);
			featureServerInfo.maxRecordCount = 1000L;
			featureServerInfo.spatialReference = spatialReference;
			featureServerInfo.layers = features.toArray(new FeatureLayerInfo[features.size()]);
		} catch (DataException e) {
			// Failures while reading the dataset list become an HTTP 500 labelled as a Query
			// operation, carrying the cause's message.
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, resource.getMessage(
					AGSResource.AGSRESOURCE_OPERATE_FAILED, new Object[] { "Query", e.getMessage() }), e);
		}

		return featureServerInfo;
	}

}
