/*
 * Turns a query on one dataset into Mapbox vector tile layers. getMVTLayer builds an
 * MVTLayerConverter through the factory, gives it the thread pool held since construction, and
 * passes it to the GeoToolsQueryHelper that a subclass returns from getQueryHelper. The helper's
 * list is returned unchanged.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.BoundsWithPrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.wdtinc.mapbox_vector_tile.VectorTile;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public abstract class AbstractGeoToolsMVTLayerQuery implements MVTLayerQuery{

	protected AbstractMVTByGeoToolsGenerator.MVTLayerConverterFactory mvtLayerConverterFactory;
	private ExecutorService threadPool;

	public AbstractGeoToolsMVTLayerQuery(ExecutorService threadPool) {
		this.threadPool = threadPool;
		// Default factory: every call builds a plain MVTLayerConverter from the same six
		// arguments.
		mvtLayerConverterFactory = (normalDatasetNames, regionLabelDatasetNames, expectPixelWidth, clipedBounds, dataSourceName, prjCoordSys) ->
				new MVTLayerConverter(normalDatasetNames, regionLabelDatasetNames, expectPixelWidth, clipedBounds, dataSourceName, prjCoordSys);
	}

	/**
	 * Takes a caller-supplied factory in place of the default; the pool is still set on each
	 * converter it returns.
	 */
	public AbstractGeoToolsMVTLayerQuery(ExecutorService threadPool,
			AbstractMVTByGeoToolsGenerator.MVTLayerConverterFactory mvtLayerConverterFactory) {
		this.threadPool = threadPool;
		this.mvtLayerConverterFactory =mvtLayerConverterFactory;

	}
	public List<VectorTile.Tile.Layer> getMVTLayer(Set<String> normalDatasetNames, Set<String> regionLabelDatasetNames,
												   Rectangle2D clipBounds,String queryDatasetName,PrjCoordSys bottomLeftPrjCoordSys,
												   int expectPixelWidth, QueryParameterSet queryParameterSet,String targetDatasetName,PrjCoordSys targetPrjCoordSys,
												   QueryParameter queryParameter,String dataSourceName) throws Exception {
		// The clip rectangle is tagged with bottomLeftPrjCoordSys; a null clipBounds gives null
		// bounds to both the converter and the helper.
		BoundsWithPrjCoordSys clipedBounds = null;
		if (null != clipBounds) {
			clipedBounds = new BoundsWithPrjCoordSys(clipBounds, bottomLeftPrjCoordSys);
		}
		// queryDatasetName fills the factory's dataSourceName slot and bottomLeftPrjCoordSys is
		// the converter's system, while targetPrjCoordSys goes only to the helper.
		MVTLayerConverter mvtLayerConverter = this.mvtLayerConverterFactory.newConverter(normalDatasetNames,
				regionLabelDatasetNames, expectPixelWidth, clipedBounds, queryDatasetName, bottomLeftPrjCoordSys);
		mvtLayerConverter.setThreadPool(this.threadPool);
		// The helper is picked from the dataset name alone with sub-datasets included, but the
		// filter it runs is the caller's queryParameter; option and paging come from
		// queryParameterSet, which must not be null.
		List<VectorTile.Tile.Layer> layers = getQueryHelper(new QueryParameter(queryDatasetName),true).handlerQueryResult(mvtLayerConverter, clipedBounds, queryParameter, queryParameterSet.queryOption,
				queryParameterSet.startRecord, queryParameterSet.expectCount, targetPrjCoordSys);
		return layers;
	}

	protected static final String REGION_THEME_LABEL_POSTFIX = "_ip";

	public abstract GeoToolsQueryHelper getQueryHelper(QueryParameter queryParam, boolean querySubDataset);
}
