/*
 * Routes spatial-analysis requests to one of the providers held by a component context and returns
 * the provider's result. The outer class's SpatialAnalyst methods forward to a dynamic proxy. The
 * proxy's handler calls the same method on an InnerImpl and turns a thrown failure into a failed
 * result object for three result types, rethrowing it for the rest. InnerImpl picks the provider
 * in one of several ways: from a "dataset@datasource" sign matched against each provider's
 * datasource and dataset lists, from a datasource name, from whatever the context returns for an
 * accept-everything selector, or, for point-based contour extraction, from where the result
 * dataset can be written. Operations on two datasets require both to resolve to the same provider
 * instance. 3D operations also require that provider to implement SpatialAnalyst3DProvider. The
 * context must be set before any call that looks up providers, because InnerImpl reads it on every
 * lookup.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.SpatialAnalystNameMapping;
import com.torrerio.services.components.commontypes.BooleanOperator3DMode;
import com.torrerio.services.components.commontypes.BorderType;
import com.torrerio.services.components.commontypes.BufferAnalyst3DParameter;
import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.BufferResultSetting;
import com.torrerio.services.components.commontypes.ClipType;
import com.torrerio.services.components.commontypes.ComputeDistanceResult;
import com.torrerio.services.components.commontypes.ComputeMinDistanceParameterForDatasetInput;
import com.torrerio.services.components.commontypes.ComputeMinDistanceParameterForGeometriesInput;
import com.torrerio.services.components.commontypes.ConstraintType;
import com.torrerio.services.components.commontypes.CostPathLineResult;
import com.torrerio.services.components.commontypes.CutFillResult;
import com.torrerio.services.components.commontypes.DataReturnMode;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetOverlayResultSetting;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalyst3DResultSetting;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.DatasetSpatialQuery3DResultSetting;
import com.torrerio.services.components.commontypes.DensityAnalystParameterInput;
import com.torrerio.services.components.commontypes.ExtractParameter;
import com.torrerio.services.components.commontypes.GenerateSpatialDataParameter;
import com.torrerio.services.components.commontypes.GeoLine3D;
import com.torrerio.services.components.commontypes.GeoModel3D;
import com.torrerio.services.components.commontypes.GeoRelationParameter;
import com.torrerio.services.components.commontypes.GeoRelationResult;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Geometry3D;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.GeometryWithPrjCoordSys;
import com.torrerio.services.components.commontypes.InterpolateType;
import com.torrerio.services.components.commontypes.InterpolationParameter;
import com.torrerio.services.components.commontypes.InterpolationResult;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.Point3Ds;
import com.torrerio.services.components.commontypes.PositionMode;
import com.torrerio.services.components.commontypes.ProfileResult;
import com.torrerio.services.components.commontypes.ProximityAnalystParameterForDatasetInput;
import com.torrerio.services.components.commontypes.ProximityAnalystParameterForPointsInput;
import com.torrerio.services.components.commontypes.ProximityAnalystResult;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Route;
import com.torrerio.services.components.commontypes.RouteCalculateMeasureResult;
import com.torrerio.services.components.commontypes.ShadowVolumeParameter;
import com.torrerio.services.components.commontypes.SlopeType;
import com.torrerio.services.components.commontypes.SmoothMethod;
import com.torrerio.services.components.commontypes.SpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.SpatialQuery3DResult;
import com.torrerio.services.components.commontypes.SunlightParameter;
import com.torrerio.services.components.commontypes.TerrainAnalystSetting;
import com.torrerio.services.components.commontypes.ViewShedType;
import com.torrerio.services.components.resource.SpatialAnalystResource;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.components.spi.SpatialAnalyst3DProvider;
import com.torrerio.services.components.spi.SpatialAnalystProvider;
import com.torrerio.services.util.ResourceManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p>空间分析组件的实现</p>
 * 
 */
@Component(providerTypes = SpatialAnalystProvider.class, nameMapping = SpatialAnalystNameMapping.class, type = "SpatialAnalyst")
public class SpatialAnalystImpl implements ComponentContextAware, SpatialAnalyst, Disposable {

	/**
	 * Holds the routing and argument checking. Its only state is the component context. The
	 * provider list is not cached, so each lookup asks the context again and later changes to the
	 * context's providers are seen at once.
	 */
	static class InnerImpl implements ComponentContextAware, SpatialAnalyst, Disposable {
		/**
		 * Shared by all instances. It builds the exception messages thrown here from
		 * SpatialAnalystResource keys, some with an argument such as "dataset@datasource" filled
		 * in.
		 */
		private static final ResourceManager resourceManager = new ResourceManager(
				"com.torrerio.services.components.SpatialAnalystImplResource");
		/**
		 * Null until setComponentContext runs. getProviders, findProviderBySelectors and
		 * interpolate dereference it directly, so it is a precondition for every lookup.
		 */
		private ComponentContext componentContext;

		public InnerImpl() {
		}

		@Override
		public void setComponentContext(ComponentContext context) {
			// Rejecting null here keeps the field's precondition. This throws
			// IllegalStateException, while the argument checks elsewhere in the class throw
			// IllegalArgumentException.
			if (context == null) {
				throw new IllegalStateException(
						resourceManager.getMessage(SpatialAnalystResource.NULL_COMPONENT_CONTEXT));
			}
			this.componentContext = context;
		}

		/**
		 * InnerImpl holds no resource of its own to release, so the outer dispose has nothing to
		 * pass on.
		 */
		@Override
		public void dispose() {
			// do nothing
		}

		/**
		 * Builds the union of every provider's datasource names in first-seen order without
		 * duplicates. Example: provider A lists [a, b] and provider B lists [b, c], giving [a, b,
		 * c]. A provider that returns null is skipped, and with no providers the list is empty.
		 * The duplicate test uses List.contains, so the cost grows with the square of the name
		 * count.
		 */
		@Override
		public List<String> getDatasourceNames() {
			List<String> datastoreNames = new ArrayList<String>();
			// getProviders is called on each pass and for each get, so every call re-reads the
			// context rather than a local copy.
			for (int i = 0; i < getProviders().size(); i++) {
				SpatialAnalystProvider provider = getProviders().get(i);
				List<String> curDSNames = provider.getDatasourceNames();
				if (curDSNames != null) {
					for (String s : curDSNames) {
						if (datastoreNames.contains(s)) {
							continue;
						}
						datastoreNames.add(s);
					}
				}
			}

			return datastoreNames;
		}

		/**
		 * Same merge as getDatasourceNames, but only providers that list datasourceName are asked
		 * for dataset names. Example: A holds ds1 with [r1, r2], B holds ds1 with [r2, r3], and C
		 * lacks ds1; the result is [r1, r2, r3]. It is empty when no provider holds the
		 * datasource.
		 */
		@Override
		public List<String> getDatasetNames(String datasourceName) {
			List<String> datasetNames = new ArrayList<String>();
			for (int i = 0; i < getProviders().size(); i++) {
				SpatialAnalystProvider provider = getProviders().get(i);
				List<String> curDatasetNames = null;
				// For a provider without the datasource, curDatasetNames stays null and the merge
				// below skips it.
				if (provider.getDatasourceNames().contains(datasourceName)) {
					curDatasetNames = provider.getDatasetNames(datasourceName);
				}

				if (curDatasetNames != null) {
					for (String s : curDatasetNames) {
						if (datasetNames.contains(s)) {
							continue;
						}
						datasetNames.add(s);
					}
				}
			}

			return datasetNames;
		}

		/**
		 * Delegates to the first provider holding the dataset. findProvider throws
		 * IllegalArgumentException for a null name or an unknown dataset, so that exception
		 * reaches the caller (through the proxy) instead of a null result.
		 */
		@Override
		public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) {
			SpatialAnalystProvider provider = findProvider(datasourceName, datasetName);
			return provider == null ? null : provider.getDatasetInfo(datasourceName, datasetName);
		}

		/**
		 * Treats a dataset that no provider holds as already deleted and returns true without
		 * calling any provider. Only the provider that holds the dataset is asked to delete it.
		 */
		@Override
		public boolean deleteDataset(String datasourceName, String datasetName) {
			SpatialAnalystProvider provider = null;
			// A null datasourceName or datasetName also makes findProvider throw
			// IllegalArgumentException, so those inputs take the same return-true path.
			try {
				provider = findProvider(datasourceName, datasetName);
			} catch (IllegalArgumentException e) {
				// 数据集不存在时，认为删除成功
				return true;
			}
			return provider == null ? false : provider.deleteDataset(datasourceName, datasetName);
		}

		/**
		 * Returns the first provider, in context order, whose datasource list contains
		 * datasourceName and whose dataset list for that datasource contains datasetName. It never
		 * returns null. Null names and a missing dataset both end in IllegalArgumentException.
		 */
		private SpatialAnalystProvider findProvider(String datasourceName, String datasetName) {
			// Both names are checked before the scan, so a null name fails with its own message
			// rather than with "not found".
			checkNotNull(datasourceName, resourceManager.getMessage(SpatialAnalystResource.NULL_DATASOURCE_NAME));
			checkNotNull(datasetName, resourceManager.getMessage(SpatialAnalystResource.NULL_DATASET_NAME));
			SpatialAnalystProvider provider = null;
			// i starts at -1 and is pre-incremented in the test, so the first pass uses index 0.
			// The loop stops at the first match because provider is no longer null. Example: with
			// [P0, P1, P2] and a match at P1, i=0 fails, i=1 matches, and the test fails before P2
			// is asked.
			for (int i = -1; ++i < getProviders().size() && provider == null;) {
				SpatialAnalystProvider curProvider = getProviders().get(i);
				// The dataset list is read only when the datasource is present, since the second
				// operand of && runs only when the first is true.
				if (curProvider.getDatasourceNames().contains(datasourceName)
						&& curProvider.getDatasetNames(datasourceName).contains(datasetName)) {
					provider = curProvider;
				}
			}
			// The message names the dataset in the same "dataset@datasource" form that dataset
			// signs use, e.g. "roads@world".
			checkNotNull(provider,
					resourceManager.getMessage(SpatialAnalystResource.DATASET_NOT_EXIST, datasetName + "@"
							+ datasourceName));
			return provider;
		}

		/**
		 * A plain geometry buffer needs no dataset, so the provider comes from the context with a
		 * selector that accepts every provider.
		 */
		@Override
		public GeometrySpatialAnalystResult buffer(Geometry region, BufferAnalystParameter parameter,
				GeometrySpatialAnalystResultSetting returnOption) {
			// NullProviderSelector accepts everything, so which provider is used is left wholly to
			// the context's getProvider.
			SpatialAnalystProvider provider = findProviderBySelectors(NullProviderSelector
					.getNullProviderSelectorList());
			return provider.buffer(region, parameter, returnOption);
		}

		/**
		 * Same routing as the plain-geometry overload. The projected coordinate system travels
		 * inside the argument and has no effect on provider choice.
		 */
		@Override
		public GeometrySpatialAnalystResult buffer(GeometryWithPrjCoordSys region, BufferAnalystParameter parameter,
				GeometrySpatialAnalystResultSetting returnOption) {
			SpatialAnalystProvider provider = findProviderBySelectors(NullProviderSelector
					.getNullProviderSelectorList());
			return provider.buffer(region, parameter, returnOption);
		}

		/**
		 * Resolves the provider from the source sign, then checks the result datasource against it
		 * before the provider runs, so a mismatch fails early without touching any data.
		 */
		@Override
		public DatasetSpatialAnalystResult buffer(String datasetSign, QueryParameter queryParameter,
				BufferAnalystParameter parameter, BufferResultSetting returnOption) {
			// findProviderBySign throws for a null, malformed or unknown sign, so provider is
			// non-null past this line.
			SpatialAnalystProvider provider = findProviderBySign(datasetSign);
			// 检查数据集是否在同一个工作空间
			checkDataReturnOption(provider, returnOption == null ? null : returnOption.dataReturnOption);
			return provider == null ? null : provider.buffer(datasetSign, queryParameter, parameter, returnOption);
		}

		private void checkDataReturnOption(SpatialAnalystProvider provider, DataReturnOption dataReturnOption) {
			// A null option means the caller requested no dataset output to check.
			if (dataReturnOption == null) {
				return;
			}

			// Record-only modes create no dataset, so there is no datasource to compare.
			if (!isDatasetReturnMode(dataReturnOption.dataReturnMode)) {
				return;
			}

			// A blank name leaves the result location to the provider, so there is nothing to
			// check here.
			if (isEmptyString(dataReturnOption.dataset)) {
				return;
			}

			// Trimming keeps surrounding spaces out of the datasource name. Example: "r@ds1 "
			// becomes "r@ds1" and yields "ds1".
			String dataset = dataReturnOption.dataset.trim();

			// 检查指定结果数据集中保存的数据源是否存在
			int index = dataset.lastIndexOf('@');
			// lastIndexOf means the text after the last '@' is the datasource. The test needs an
			// '@' that is not the final character. Example: "r@" has index 1 equal to length-1 and
			// is skipped, while "a@b@c" checks datasource "c".
			if ((0 <= index) && (index < dataset.length() - 1)) {
				String datastore = dataset.substring(index + 1);
				// The datasource must belong to the same provider that holds the source dataset.
				// Otherwise the resource message for related data in a different provider is
				// thrown.
				if (!provider.getDatasourceNames().contains(datastore)) {
					throw new IllegalArgumentException(
							resourceManager
									.getMessage(SpatialAnalystResource.SPATIALANALYSTIMPL_RELATEDDATAINDIFFERPROVIDER));
				}
			}
		}

		/**
		 * Whitespace-only counts as empty, e.g. "  " returns true.
		 */
		private boolean isEmptyString(String value) {
			return value == null || value.trim().length() == 0;
		}

		/**
		 * Only these two modes write a result dataset, so only they trigger the datasource check
		 * above.
		 */
		private boolean isDatasetReturnMode(DataReturnMode dataReturnMode) {
			return DataReturnMode.DATASET_AND_RECORDSET.equals(dataReturnMode)
					|| DataReturnMode.DATASET_ONLY.equals(dataReturnMode);
		}

		/**
		 * Parses a sign of the form "dataset@datasource" and returns the provider that holds it. A
		 * null sign throws IllegalArgumentException with NULL_DATASET_SIGN. A sign that does not
		 * split into exactly two parts throws INVALID_DATASET_SIGN.
		 */
		private SpatialAnalystProvider findProviderBySign(String datasetSign) {
			if (datasetSign == null) {
				throw new IllegalArgumentException(resourceManager.getMessage(SpatialAnalystResource.NULL_DATASET_SIGN));
			}
			// String.split drops trailing empty strings. Example: "roads@world" gives [roads,
			// world], "roads@" gives [roads], "@world" gives ["", world], and "a@b@c" gives three
			// parts.
			String[] datasetAndDatasource = datasetSign.split("@");
			// Exactly two parts are needed, so "roads@" and "a@b@c" are rejected here. "@world"
			// passes and goes on to a search for an empty dataset name.
			if (datasetAndDatasource.length != 2) {
				throw new IllegalArgumentException(resourceManager.getMessage(
						SpatialAnalystResource.INVALID_DATASET_SIGN, datasetSign));
			}

			// findProvider takes the datasource first, so the two parts are passed in reverse
			// order. "roads@world" becomes findProvider("world", "roads").
			return findProvider(datasetAndDatasource[1], datasetAndDatasource[0]);
		}

		/**
		 * Resolves every sign and returns the shared provider. Each sign must resolve, or
		 * findProviderBySign throws. Neighbouring signs must give the same provider instance, or
		 * DATASETS_IN_DIFFERENT_WORKSPACES is thrown. Example: two signs both in P1 return P1, and
		 * one in P1 with one in P2 throws.
		 */
		private SpatialAnalystProvider findProviderForDatasets(String[] datasetSigns) {

			SpatialAnalystProvider[] providers = new SpatialAnalystProvider[datasetSigns.length];

			if (providers.length == 0) {
				return providers[0];
			}

			// The first sign is resolved outside the loop so that each later one can be compared
			// with its predecessor.
			providers[0] = findProviderBySign(datasetSigns[0]);
			for (int i = 1; i < datasetSigns.length; i++) {
				providers[i] = findProviderBySign(datasetSigns[i]);
				// The test uses reference inequality, not equals. Because each neighbour must
				// match, a match across the whole chain makes every entry the same instance as
				// providers[0].
				if (providers[i] != providers[i - 1] || providers[i] == null) {
					throw new IllegalArgumentException(
							resourceManager.getMessage(SpatialAnalystResource.DATASETS_IN_DIFFERENT_WORKSPACES));
				}
			}

			return providers[0];
		}

		/**
		 * Both datasets must be held by one provider, because a single provider call receives both
		 * signs.
		 */
		@Override
		public DatasetSpatialAnalystResult clip(String sourceDataset, QueryParameter sourceDatasetFilter,
				String operateDataset, QueryParameter operateDatasetFilter, DatasetOverlayResultSetting resultSetting) {
			// The source and operate signs are checked in that order, so an unknown source dataset
			// is reported before the operate dataset is looked at.
			SpatialAnalystProvider provider = findProviderForDatasets(new String[] { sourceDataset, operateDataset });
			return provider.clip(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
					resultSetting);
		}

		/**
		 * The dataset-versus-dataset 3D query first applies the same-provider rule and then
		 * requires 3D support from that provider.
		 */
		@Override
		public SpatialQuery3DResult getRelativePosition3D(String sourceDataset, QueryParameter sourceDatasetFilter,
				String operateDataset, QueryParameter operateDatasetFilter,
				DatasetSpatialQuery3DResultSetting resultSetting) {
			// Provider resolution runs before the 3D check, so an unknown dataset is reported
			// instead of the 3D-support message.
			SpatialAnalystProvider provider = findProviderForDatasets(new String[] { sourceDataset, operateDataset });
			// Past this check the cast to SpatialAnalyst3DProvider on the next line cannot fail.
			check3DProvider(provider);
			return ((SpatialAnalyst3DProvider) provider).getRelativePosition3D(sourceDataset, sourceDatasetFilter,
					operateDataset, operateDatasetFilter, resultSetting);
		}

		/**
		 * Wraps the single geometry in an array so the shared overlay validation can run. That
		 * validation requires a non-null geometry with at least three points.
		 */
		@Override
		public SpatialQuery3DResult getRelativePosition3D(String sourceDataset, QueryParameter sourceDatasetFilter,
				Geometry operateGeometry, double bottomAltitude, double extendedHeight,
				DatasetSpatialQuery3DResultSetting resultSetting) {
			// operateRegions[0] is the same object as operateGeometry, so the provider receives
			// whatever validateRegion set on it.
			Geometry[] operateRegions = new Geometry[] { operateGeometry };
			// validateRegion may fill in parts on the caller's geometry. Example: 4 points with
			// null parts leave it holding parts = {4}.
			validateOverlayRegions(operateRegions);
			SpatialAnalystProvider provider = findProviderBySign(sourceDataset);
			check3DProvider(provider);
			return ((SpatialAnalyst3DProvider) provider).getRelativePosition3D(sourceDataset, sourceDatasetFilter,
					operateRegions[0], bottomAltitude, extendedHeight, resultSetting);
		}

		/**
		 * A null provider also fails instanceof, so it gets this exception too. The message is
		 * fixed text and does not come from resourceManager.
		 */
		private void check3DProvider(SpatialAnalystProvider provider) {
			if (!(provider instanceof SpatialAnalyst3DProvider)) {
				throw new IllegalArgumentException("spatial anlyst 3D is not supported ");
			}
		}

		/**
		 * No dataset is involved, so the provider comes from the context. Both solids must be
		 * non-null, but unlike the 2D overlay checks their point counts are not examined.
		 */
		@Override
		public GeometrySpatialAnalyst3DResult booleanOperator3D(Geometry3D sourceGeometry, Geometry3D operateGeometry,
				BooleanOperator3DMode mode, GeometrySpatialAnalystResultSetting resultSetting) {
			Geometry[] operateRegions = new Geometry[] { sourceGeometry, operateGeometry };
			// Validation runs before any provider lookup, so a null solid fails even when no 3D
			// provider exists.
			validateOverlayElements(operateRegions);
			SpatialAnalystProvider provider = findProviderBySelectors(NullProviderSelector
					.getNullProviderSelectorList());

			check3DProvider(provider);
			return ((SpatialAnalyst3DProvider) provider).booleanOperator3D(sourceGeometry, operateGeometry, mode,
					resultSetting);
		}

		/**
		 * The loft region and the loft path line are both checked for null. isCrossExtent is a
		 * Boolean object and is passed on as given, null included.
		 */
		@Override
		public GeometrySpatialAnalyst3DResult loft(Geometry loftRegion, GeoLine3D loftLine, Boolean isCrossExtent,
				int snapCoefficient, GeometrySpatialAnalystResultSetting resultSetting) {
			Geometry[] operateRegions = new Geometry[] { loftRegion, loftLine };
			validateOverlayElements(operateRegions);
			SpatialAnalystProvider provider = findProviderBySelectors(NullProviderSelector
					.getNullProviderSelectorList());

			check3DProvider(provider);
			return ((SpatialAnalyst3DProvider) provider).loft(loftRegion, loftLine, isCrossExtent, snapCoefficient,
					resultSetting);
		}

		/**
		 * The model is not validated here, and the provider only has to support 3D.
		 */
		@Override
		public GeometrySpatialAnalyst3DResult convexHull(GeoModel3D model, GeometrySpatialAnalystResultSetting result) {
			SpatialAnalystProvider provider = findProviderBySelectors(NullProviderSelector
					.getNullProviderSelectorList());

			check3DProvider(provider);
			return ((SpatialAnalyst3DProvider) provider).convexHull(model, result);
		}

		/**
		 * Uses the same two-dataset routing and 3D check as the dataset form of
		 * getRelativePosition3D, and also passes positionMode through.
		 */
		@Override
		public SpatialQuery3DResult spatialQuery3D(String sourceDataset, QueryParameter sourceDatasetFilter,
				String operateDataset, QueryParameter operateDatasetFilter, PositionMode positionMode,
				DatasetSpatialQuery3DResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderForDatasets(new String[] { sourceDataset, operateDataset });
			check3DProvider(provider);
			return ((SpatialAnalyst3DProvider) provider).spatialQuery3D(sourceDataset, sourceDatasetFilter,
					operateDataset, operateDatasetFilter, positionMode, resultSetting);
		}

		/**
		 * Unlike the geometry form of getRelativePosition3D, this overload checks only that the
		 * region is non-null. It applies no three-point minimum and does not fill parts.
		 */
		@Override
		public SpatialQuery3DResult spatialQuery3D(String sourceDataset, QueryParameter sourceDatasetFilter,
				Geometry operateRegion, double bottomAltitude, double extendedHeight, PositionMode positionMode,
				DatasetSpatialQuery3DResultSetting resultSetting) {
			// The array wrapper exists only to reuse validateOverlayElements; element 0 is passed
			// on unchanged.
			Geometry[] operateRegions = new Geometry[] { operateRegion };
			validateOverlayElements(operateRegions);
			SpatialAnalystProvider provider = findProviderBySign(sourceDataset);
			check3DProvider(provider);
			return ((SpatialAnalyst3DProvider) provider).spatialQuery3D(sourceDataset, sourceDatasetFilter,
					operateRegions[0], bottomAltitude, extendedHeight, positionMode, resultSetting);
		}

		/**
		 * The provider is chosen from the source sign alone, and the plane geometries go to it
		 * unchecked.
		 */
		@Override
		public SpatialAnalyst3DResult getSection(String sourceDataset, QueryParameter sourceDatasetFilter,
				Geometry3D[] plane, DatasetSpatialAnalyst3DResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderBySign(sourceDataset);
			check3DProvider(provider);
			return ((SpatialAnalyst3DProvider) provider).getSection(sourceDataset, sourceDatasetFilter, plane,
					resultSetting);
		}

		/**
		 * Same routing as getSection: the source sign picks the provider, which must support 3D.
		 */
		@Override
		public SpatialAnalyst3DResult planeProjection(String sourceDataset, QueryParameter sourceDatasetFilter,
				Geometry3D plane, DatasetSpatialAnalyst3DResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderBySign(sourceDataset);
			check3DProvider(provider);
			return ((SpatialAnalyst3DProvider) provider).planeProjection(sourceDataset, sourceDatasetFilter, plane,
					resultSetting);
		}

		/**
		 * Sign-based routing with a 3D check; param is passed through without inspection.
		 */
		@Override
		public SpatialAnalyst3DResult shadowVolume(String sourceDataset, QueryParameter sourceDatasetFilter,
				ShadowVolumeParameter param, DatasetSpatialAnalyst3DResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderBySign(sourceDataset);
			check3DProvider(provider);
			return ((SpatialAnalyst3DProvider) provider).shadowVolume(sourceDataset, sourceDatasetFilter, param,
					resultSetting);
		}

		/**
		 * The profile line is the only geometry checked, and only for null. Observer point and
		 * range are passed on as given.
		 */
		@Override
		public GeometrySpatialAnalyst3DResult getSkylineSectorBody(GeoLine3D sectorProfile, Point3D observerPoint,
				double visibleRange, boolean hasBottomFace, GeometrySpatialAnalystResultSetting resultSetting) {
			Geometry[] operateRegions = new Geometry[] { sectorProfile };
			validateOverlayElements(operateRegions);
			SpatialAnalystProvider provider = findProviderBySelectors(NullProviderSelector
					.getNullProviderSelectorList());
			check3DProvider(provider);
			return ((SpatialAnalyst3DProvider) provider).getSkylineSectorBody(sectorProfile, observerPoint,
					visibleRange, hasBottomFace, resultSetting);
		}

		/**
		 * No inputs are checked here. The provider comes from the accept-everything selector and
		 * must support 3D.
		 */
		@Override
		public GeometrySpatialAnalyst3DResult getViewShedBody(ArrayList<Point3Ds> line3Ds, Point3D observerPoint,
				double observerHeight, ViewShedType vst, boolean isAnalystAll,
				GeometrySpatialAnalystResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderBySelectors(NullProviderSelector
					.getNullProviderSelectorList());
			check3DProvider(provider);
			return ((SpatialAnalyst3DProvider) provider).getViewShedBody(line3Ds, observerPoint, observerHeight, vst,
					isAnalystAll, resultSetting);
		}

		/**
		 * The geometry-input 3D buffer has no dataset, so the provider comes from the selector.
		 * The dataset overload below routes by sign instead.
		 */
		@Override
		public GeometrySpatialAnalyst3DResult buffer3D(Geometry3D geometry, BufferAnalyst3DParameter param,
				GeometrySpatialAnalystResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderBySelectors(NullProviderSelector
					.getNullProviderSelectorList());
			check3DProvider(provider);
			return ((SpatialAnalyst3DProvider) provider).buffer3D(geometry, param, resultSetting);
		}

		/**
		 * Routing depends only on the source sign. The sunlight parameters are the provider's
		 * concern.
		 */
		@Override
		public SpatialAnalyst3DResult sunlightAnalysis(String sourceDataset, QueryParameter sourceDatasetFilter,
				SunlightParameter param, DatasetSpatialAnalyst3DResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderBySign(sourceDataset);
			check3DProvider(provider);
			return ((SpatialAnalyst3DProvider) provider).sunlightAnalysis(sourceDataset, sourceDatasetFilter, param,
					resultSetting);
		}

		/**
		 * Only the source sign picks the provider. otherDatasetSigns are passed on as given and
		 * play no part in provider choice or the same-provider rule.
		 */
		@Override
		public SpatialAnalyst3DResult buildGeoBody(String sourceDataset, QueryParameter sourceDatasetFilter,
				Geometry clipRegion, String[] otherDatasetSigns, boolean isCutSource,
				DatasetSpatialAnalyst3DResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderBySign(sourceDataset);
			check3DProvider(provider);
			return ((SpatialAnalyst3DProvider) provider).buildGeoBody(sourceDataset, sourceDatasetFilter, clipRegion,
					otherDatasetSigns, isCutSource, resultSetting);
		}

		/**
		 * The dataset form of the 3D buffer resolves its provider from the source sign, unlike the
		 * geometry overload above.
		 */
		@Override
		public SpatialAnalyst3DResult buffer3D(String sourceDataset, QueryParameter sourceDatasetFilter,
				BufferAnalyst3DParameter param, DatasetSpatialAnalyst3DResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderBySign(sourceDataset);
			check3DProvider(provider);
			return ((SpatialAnalyst3DProvider) provider).buffer3D(sourceDataset, sourceDatasetFilter, param,
					resultSetting);
		}

		/**
		 * Sign-based routing with a 3D check and no other argument checks.
		 */
		@Override
		public SpatialAnalyst3DResult extractBorder(String sourceDataset, QueryParameter sourceDatasetFilter,
				BorderType borderType, DatasetSpatialAnalyst3DResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderBySign(sourceDataset);
			check3DProvider(provider);
			return ((SpatialAnalyst3DProvider) provider).extractBorder(sourceDataset, sourceDatasetFilter, borderType,
					resultSetting);
		}

		/**
		 * The scene and layer names are plain strings passed to the provider. They do not affect
		 * which provider is used.
		 */
		@Override
		public SpatialAnalyst3DResult extractVector3D(String sourceDataset, QueryParameter sourceDatasetFilter,
				String szScene, String szLayer3D, double dInterpolationDis,
				DatasetSpatialAnalyst3DResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderBySign(sourceDataset);
			check3DProvider(provider);
			return ((SpatialAnalyst3DProvider) provider).extractVector3D(sourceDataset, sourceDatasetFilter, szScene,
					szLayer3D, dInterpolationDis, resultSetting);
		}

		/**
		 * With geometry input there is no sign to route by, so the selector picks the provider.
		 * The array is not checked for null or empty.
		 */
		@Override
		public GeometrySpatialAnalyst3DResult extractVector3D(Geometry[] sourceGeometry3Ds, String szScene,
				String szLayer3D, double dInterpolationDis, GeometrySpatialAnalystResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderBySelectors(NullProviderSelector
					.getNullProviderSelectorList());
			check3DProvider(provider);
			return ((SpatialAnalyst3DProvider) provider).extractVector3D(sourceGeometry3Ds, szScene, szLayer3D,
					dInterpolationDis, resultSetting);
		}

		/**
		 * The geometries and height are passed through without checks.
		 */
		@Override
		public GeometrySpatialAnalyst3DResult envelop(Geometry3D[] sourceGeometry3Ds, double envelopHeight,
				GeometrySpatialAnalystResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderBySelectors(NullProviderSelector
					.getNullProviderSelectorList());
			check3DProvider(provider);
			return ((SpatialAnalyst3DProvider) provider).envelop(sourceGeometry3Ds, envelopHeight, resultSetting);
		}

		/**
		 * clipRegions go to the provider without the overlay validation that the 2D clip overloads
		 * apply.
		 */
		@Override
		public SpatialAnalyst3DResult modelClip(String sourceDataset, QueryParameter sourceDatasetFilter,
				Geometry[] clipRegions, ClipType clipType, ConstraintType constraintType,
				DatasetSpatialAnalyst3DResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderBySign(sourceDataset);
			check3DProvider(provider);
			return ((SpatialAnalyst3DProvider) provider).modelClip(sourceDataset, sourceDatasetFilter, clipRegions,
					clipType, constraintType, resultSetting);
		}

		/**
		 * Selector-chosen 3D provider; the geometries are not checked here.
		 */
		@Override
		public GeometrySpatialAnalyst3DResult getGeometry3DInfo(Geometry3D[] sourceGeos, boolean isE80,
				GeometrySpatialAnalystResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderBySelectors(NullProviderSelector
					.getNullProviderSelectorList());
			check3DProvider(provider);
			return ((SpatialAnalyst3DProvider) provider).getGeometry3DInfo(sourceGeos, isE80, resultSetting);
		}

		/**
		 * Compares two free geometries, so no dataset is involved and the selector chooses the 3D
		 * provider.
		 */
		@Override
		public SpatialQuery3DResult getRelativePosition3D(Geometry operateGeometry, double bottomAltitude,
				double extendedHeight, Geometry operateGeometryOther, double bottomAltitudeOther,
				double extendedHeightOther, GeometrySpatialAnalystResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderBySelectors(NullProviderSelector
					.getNullProviderSelectorList());
			check3DProvider(provider);
			return ((SpatialAnalyst3DProvider) provider).getRelativePosition3D(operateGeometry, bottomAltitude,
					extendedHeight, operateGeometryOther, bottomAltitudeOther, extendedHeightOther, resultSetting);
		}

		// 2D
		@Override
		public DatasetSpatialAnalystResult clip(String sourceDatasetSign, QueryParameter sourceDatasetFilter,
				Geometry[] operateRegions, DatasetOverlayResultSetting resultSetting) {
			// Validation comes before provider lookup, so a null, empty or under-three-point
			// region array fails before any provider is searched.
			validateOverlayRegions(operateRegions);
			SpatialAnalystProvider provider = findProviderBySign(sourceDatasetSign);
			return provider == null ? null : provider.clip(sourceDatasetSign, sourceDatasetFilter, operateRegions,
					resultSetting);
		}

		/**
		 * Geometry-only clip with no validation of either region; the selector picks the provider.
		 */
		@Override
		public GeometrySpatialAnalystResult clip(Geometry sourceRegion, Geometry operateRegion,
				GeometrySpatialAnalystResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderBySelectors(NullProviderSelector
					.getNullProviderSelectorList());
			return provider.clip(sourceRegion, operateRegion, resultSetting);
		}

		/**
		 * Erasing one dataset by another requires both in one provider.
		 */
		@Override
		public DatasetSpatialAnalystResult erase(String sourceDataset, QueryParameter sourceDatasetFilter,
				String operateDataset, QueryParameter operateDatasetFilter, DatasetOverlayResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderForDatasets(new String[] { sourceDataset, operateDataset });
			return provider.erase(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
					resultSetting);
		}

		@Override
		public DatasetSpatialAnalystResult erase(String sourceDataset, QueryParameter sourceDatasetFilter,
				Geometry[] operateRegions, DatasetOverlayResultSetting resultSetting) {
			// Same order as clip: regions are validated and parts filled, then the source sign is
			// resolved.
			validateOverlayRegions(operateRegions);
			SpatialAnalystProvider provider = findProviderBySign(sourceDataset);
			return provider == null ? null : provider.erase(sourceDataset, sourceDatasetFilter, operateRegions,
					resultSetting);
		}

		/**
		 * Neither geometry is validated; the selector picks the provider.
		 */
		@Override
		public GeometrySpatialAnalystResult erase(Geometry sourceRegion, Geometry operateRegion,
				GeometrySpatialAnalystResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderBySelectors(NullProviderSelector
					.getNullProviderSelectorList());
			return provider.erase(sourceRegion, operateRegion, resultSetting);
		}

		/**
		 * Same-provider rule as the other two-dataset overlays.
		 */
		@Override
		public DatasetSpatialAnalystResult identity(String sourceDataset, QueryParameter sourceDatasetFilter,
				String operateDataset, QueryParameter operateDatasetFilter, DatasetOverlayResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderForDatasets(new String[] { sourceDataset, operateDataset });
			return provider == null ? null : provider.identity(sourceDataset, sourceDatasetFilter, operateDataset,
					operateDatasetFilter, resultSetting);
		}

		@Override
		public DatasetSpatialAnalystResult identity(String sourceDatasetSign, QueryParameter sourceDatasetFilter,
				Geometry[] operateRegions, DatasetOverlayResultSetting resultSetting) {
			// Regions are validated and parts filled before routing.
			validateOverlayRegions(operateRegions);
			SpatialAnalystProvider provider = findProviderBySign(sourceDatasetSign);
			// findProviderBySign either returns a provider or throws, so the call is made
			// directly.
			return provider.identity(sourceDatasetSign, sourceDatasetFilter, operateRegions, resultSetting);
		}

		@Override
		public GeometrySpatialAnalystResult identity(Geometry sourceRegion, Geometry operateRegion,
				GeometrySpatialAnalystResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderBySelectors(NullProviderSelector
					.getNullProviderSelectorList());
			return provider.identity(sourceRegion, operateRegion, resultSetting);
		}

		/**
		 * Intersection of two datasets, routed through the shared same-provider lookup.
		 */
		@Override
		public DatasetSpatialAnalystResult intersect(String sourceDataset, QueryParameter sourceDatasetFilter,
				String operateDataset, QueryParameter operateDatasetFilter, DatasetOverlayResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderForDatasets(new String[] { sourceDataset, operateDataset });
			return provider.intersect(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
					resultSetting);
		}

		@Override
		public DatasetSpatialAnalystResult intersect(String sourceDatasetSign, QueryParameter sourceDatasetFilter,
				Geometry[] operateRegions, DatasetOverlayResultSetting resultSetting) {
			// Regions are checked in array order, and the first bad one ends the call with its
			// exception.
			validateOverlayRegions(operateRegions);
			SpatialAnalystProvider provider = findProviderBySign(sourceDatasetSign);
			return provider == null ? null : provider.intersect(sourceDatasetSign, sourceDatasetFilter, operateRegions,
					resultSetting);
		}

		@Override
		public GeometrySpatialAnalystResult intersect(Geometry sourceRegion, Geometry operateRegion,
				GeometrySpatialAnalystResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderBySelectors(NullProviderSelector
					.getNullProviderSelectorList());
			return provider.intersect(sourceRegion, operateRegion, resultSetting);
		}

		/**
		 * Union of two datasets, again requiring one provider for both.
		 */
		@Override
		public DatasetSpatialAnalystResult union(String sourceDataset, QueryParameter sourceDatasetFilter,
				String operateDataset, QueryParameter operateDatasetFilter, DatasetOverlayResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderForDatasets(new String[] { sourceDataset, operateDataset });
			return provider.union(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
					resultSetting);
		}

		@Override
		public DatasetSpatialAnalystResult union(String sourceDatasetSign, QueryParameter sourceDatasetFilter,
				Geometry[] operateRegions, DatasetOverlayResultSetting resultSetting) {
			// Region validation, then sign routing; parts may be filled in place on the caller's
			// geometries.
			validateOverlayRegions(operateRegions);
			SpatialAnalystProvider provider = findProviderBySign(sourceDatasetSign);
			return provider == null ? null : provider.union(sourceDatasetSign, sourceDatasetFilter, operateRegions,
					resultSetting);
		}

		@Override
		public GeometrySpatialAnalystResult union(Geometry sourceRegion, Geometry operateRegion,
				GeometrySpatialAnalystResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderBySelectors(NullProviderSelector
					.getNullProviderSelectorList());
			return provider.union(sourceRegion, operateRegion, resultSetting);
		}

		/**
		 * Update of one dataset by another uses the same two-dataset routing.
		 */
		@Override
		public DatasetSpatialAnalystResult update(String sourceDataset, QueryParameter sourceDatasetFilter,
				String operateDataset, QueryParameter operateDatasetFilter, DatasetOverlayResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderForDatasets(new String[] { sourceDataset, operateDataset });
			return provider.update(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
					resultSetting);
		}

		@Override
		public DatasetSpatialAnalystResult update(String sourceDatasetSign, QueryParameter sourceDatasetFilter,
				Geometry[] operateRegions, DatasetOverlayResultSetting resultSetting) {
			validateOverlayRegions(operateRegions);
			SpatialAnalystProvider provider = findProviderBySign(sourceDatasetSign);
			return provider == null ? null : provider.update(sourceDatasetSign, sourceDatasetFilter, operateRegions,
					resultSetting);
		}

		@Override
		public GeometrySpatialAnalystResult update(Geometry sourceRegion, Geometry operateRegion,
				GeometrySpatialAnalystResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderBySelectors(NullProviderSelector
					.getNullProviderSelectorList());
			return provider.update(sourceRegion, operateRegion, resultSetting);
		}

		/**
		 * Symmetric difference of two datasets under the same-provider rule.
		 */
		@Override
		public DatasetSpatialAnalystResult xor(String sourceDataset, QueryParameter sourceDatasetFilter,
				String operateDataset, QueryParameter operateDatasetFilter, DatasetOverlayResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderForDatasets(new String[] { sourceDataset, operateDataset });
			return provider.xor(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter, resultSetting);
		}

		@Override
		public DatasetSpatialAnalystResult xor(String sourceDatasetSign, QueryParameter sourceDatasetFilter,
				Geometry[] operRegions, DatasetOverlayResultSetting resultSetting) {
			validateOverlayRegions(operRegions);
			SpatialAnalystProvider provider = findProviderBySign(sourceDatasetSign);
			return provider == null ? null : provider.xor(sourceDatasetSign, sourceDatasetFilter, operRegions,
					resultSetting);
		}

		@Override
		public GeometrySpatialAnalystResult xor(Geometry sourceRegion, Geometry operRegion,
				GeometrySpatialAnalystResultSetting resultSetting) {
			SpatialAnalystProvider provider = findProviderBySelectors(NullProviderSelector
					.getNullProviderSelectorList());
			return provider.xor(sourceRegion, operRegion, resultSetting);
		}

		/**
		 * A selector that accepts every provider, so getProvider is constrained by nothing but the
		 * provider type.
		 */
		private static class NullProviderSelector implements ProviderSelector {
			/**
			 * The selector keeps no state, so one shared instance serves every call.
			 */
			private static final NullProviderSelector instance = new NullProviderSelector();

			/**
			 * Ignores its argument, so even a null provider passes this selector.
			 */
			@Override
			public boolean select(Object provider) {
				return true;
			}

			/**
			 * Arrays.asList gives a fixed-size single-element list. Each call builds a new list
			 * around the shared instance.
			 */
			public static List<ProviderSelector> getNullProviderSelectorList() {
				return Arrays.asList((ProviderSelector) instance);
			}

		}

		/**
		 * Works on a new parameter object built by the copy constructor from param. The provider
		 * is the one holding the input dataset named in it.
		 */
		@Override
		public com.torrerio.services.components.commontypes.ProximityAnalystResult createThiessenPolygon(
				ProximityAnalystParameterForDatasetInput param) {
			param = new ProximityAnalystParameterForDatasetInput(param);
			// Throws IllegalArgumentException if either input name is null or the dataset is not
			// found.
			SpatialAnalystProvider provider = findProvider(param.inputDatasourceName, param.inputDatasetName);
			return provider == null ? null : provider.createThiessenPolygon(param);
		}

		/**
		 * When a result dataset is wanted, the first provider listing resultDatasourceName runs
		 * the analysis. Otherwise, or when none lists it, providers are tried in order. Example:
		 * P0 lists [ds1] and P1 lists [ds2], so with resultDatasourceName "ds2" P1 is used.
		 */
		@Override
		public ProximityAnalystResult createThiessenPolygon(ProximityAnalystParameterForPointsInput param) {
			ProximityAnalystParameterForPointsInput input = new ProximityAnalystParameterForPointsInput(param);
			// The flag and the datasource name are read from the caller's param, while the
			// provider receives the copy named input.
			if (param.createResultDataset) {
				for (int i = 0; i < getProviders().size(); i++) {
					List<String> datasourceNames = getProviders().get(i).getDatasourceNames();
					// The first matching provider's result is returned as is, even when it is
					// null, and no other provider is tried.
					if (datasourceNames.contains(param.resultDatasourceName)) {
						return getProviders().get(i).createThiessenPolygon(input);
					}
				}
				// No provider holds the result datasource, so the call falls back to trying
				// providers in order.
				return createThiessenPolygonAnyProvider(input);

			} else {
				// Without a result dataset, any provider able to compute the polygons is
				// acceptable.
				return createThiessenPolygonAnyProvider(input);
			}
		}

		/**
		 * Asks providers in context order until one returns a non-null result. Exceptions are
		 * caught and only the last one is kept. Example: P0 throws, P1 returns null and P2 returns
		 * R, giving R. If every provider fails, an IllegalArgumentException is thrown.
		 */
		private ProximityAnalystResult createThiessenPolygonAnyProvider(
				ProximityAnalystParameterForPointsInput inputParam) {
			ProximityAnalystResult split1 = null;
			String message = null;
			Exception causeException = null;
			// Same pre-increment loop as findProvider: it starts at index 0 and stops once split1
			// is non-null.
			for (int i = -1; ++i < getProviders().size() && split1 == null;) {
				// 从现有的数据源中找到一个可用的数据源后进行分析，
				// 不保证每个数据源都将进行尝试
				try {
					split1 = getProviders().get(i).createThiessenPolygon(inputParam);
				} catch (Exception e) {
					// A later failure overwrites an earlier one, and a later null return leaves
					// the earlier exception in place.
					message = e.getMessage();
					causeException = e;
				}
			}

			// A non-null result means some provider succeeded, and any exceptions caught before it
			// are dropped.
			if (split1 != null) {
				return split1;
			}
			// If every provider returned null without throwing, message and cause are both null in
			// the thrown exception.
			throw new IllegalArgumentException(message, causeException);
		}

		/**
		 * The provider is the one holding the input dataset. A missing dataset raises
		 * IllegalArgumentException.
		 */
		@Override
		public ComputeDistanceResult computeMinDistance(ComputeMinDistanceParameterForDatasetInput minDistanceParam) {
			SpatialAnalystProvider provider = findProvider(minDistanceParam.inputDatasourceName,
					minDistanceParam.inputDatasetName);
			return provider != null ? provider.computeMinDistance(minDistanceParam) : null;
		}

		/**
		 * Routing uses the reference dataset, not the input geometries.
		 */
		@Override
		public ComputeDistanceResult computeMinDistance(ComputeMinDistanceParameterForGeometriesInput minDistanceParam) {
			SpatialAnalystProvider provider = findProvider(minDistanceParam.referenceDatasourceName,
					minDistanceParam.referenceDatasetName);
			return provider != null ? provider.computeMinDistance(minDistanceParam) : null;
		}

		/**
		 * Package-private helper used for every null check here. It throws
		 * IllegalArgumentException with the given message.
		 */
		void checkNotNull(Object obj, String message) {
			if (obj == null) {
				throw new IllegalArgumentException(message);
			}
		}

		/**
		 * Checks, in this order: the array is non-null, non-empty, each element is non-null, and
		 * each element passes validateRegion. The first failure throws. Passing elements may have
		 * parts filled in.
		 */
		void validateOverlayRegions(Geometry[] operateRegions) {
			checkNotNull(operateRegions, resourceManager.getMessage(SpatialAnalystResource.NULL_OVERLAY_REGIONS));
			// An empty array fails with EMPTY_OVERLAY_REGIONS, which is a different message from
			// the null-array case.
			if (operateRegions.length == 0) {
				throw new IllegalArgumentException(resourceManager.getMessage(SpatialAnalystResource.EMPTY_OVERLAY_REGIONS));
			}
			// An earlier element can already have had parts set before a later element fails.
			for (Geometry curRegion : operateRegions) {
				checkNotNull(curRegion, resourceManager.getMessage(SpatialAnalystResource.NULL_ELEMENT_OVERLAY_REGIONS));
				validateRegion(curRegion);
			}
		}

		/**
		 * Same null and empty checks as validateOverlayRegions but without validateRegion, so it
		 * neither counts points nor changes any element.
		 */
		void validateOverlayElements(Geometry[] operateRegions) {
			checkNotNull(operateRegions, resourceManager.getMessage(SpatialAnalystResource.NULL_OVERLAY_REGIONS));
			if (operateRegions.length == 0) {
				throw new IllegalArgumentException(resourceManager.getMessage(SpatialAnalystResource.EMPTY_OVERLAY_REGIONS));
			}
			for (Geometry curRegion : operateRegions) {
				checkNotNull(curRegion, resourceManager.getMessage(SpatialAnalystResource.NULL_ELEMENT_OVERLAY_REGIONS));
			}
		}

		/**
		 * A null parameter throws. When either input name is null, the first non-null provider
		 * from the context is used. When both names are given, the provider that holds that
		 * dataset is used.
		 */
		@Override
		public InterpolationResult interpolate(InterpolationParameter interpolateParam) {
			if (interpolateParam == null) {
				throw new IllegalArgumentException(resourceManager.getMessage(SpatialAnalystResource.NULL_ARGUMENT));
			}

			// Stays null when neither branch finds a provider, which leads to a null result below.
			SpatialAnalystProvider provider = null;
			// 如果存在数据集名称和数据源名称，则通过专用的方法找到可用的provider
			if (interpolateParam.inputDatasourceName == null || interpolateParam.inputDatasetName == null) {
				// 如果没有指定数据集，则返回一个provider。因为provider
				// 只是用来获取一个结果数据集的，这个动作和哪一个provider都没有强依赖关系，所以哪一个都行
				for (SpatialAnalystProvider currentProvider : getComponentContext().getProviders(
						SpatialAnalystProvider.class)) {
					// Null entries in the context's list are skipped.
					if (currentProvider != null) {
						provider = currentProvider;
						break;
					}
				}
			} else {
				// With both names present, an unknown dataset throws instead of falling back to
				// another provider.
				provider = findProvider(interpolateParam.inputDatasourceName, interpolateParam.inputDatasetName);
			}
			// A null return happens only on the no-dataset path, when the context offers no
			// non-null provider.
			return provider == null ? null : provider.interpolate(interpolateParam);
		}

		/**
		 * The dataset overload without an interpolation type uses InterpolateType.IDW.
		 */
		@Override
		public DatasetSpatialAnalystResult extractIsoline(final String pointsDfs, QueryParameter pointsQuery,
				String expressField, double clearDistance, ExtractParameter extractParameter,
				DataReturnOption dataReturnOption) {
			return extractFromDataset(pointsDfs, pointsQuery, expressField, clearDistance, extractParameter,
					dataReturnOption, ExtractType.ISOLINE, InterpolateType.IDW);
		}

		/**
		 * Same as above with the interpolation type chosen by the caller.
		 */
		@Override
		public DatasetSpatialAnalystResult extractIsoline(String pointsDfs, QueryParameter pointsQuery,
				String expressField, double clearDistance, ExtractParameter extractParameter,
				DataReturnOption dataReturnOption, InterpolateType interpolateType) {
			return extractFromDataset(pointsDfs, pointsQuery, expressField, clearDistance, extractParameter,
					dataReturnOption, ExtractType.ISOLINE, interpolateType);
		}

		/**
		 * Shared by the dataset-based isoline and isoregion overloads. The steps are: resolve the
		 * provider from the points sign, check the result datasource, copy the extraction
		 * parameter, and dispatch by type.
		 */
		DatasetSpatialAnalystResult extractFromDataset(final String pointsDfs, QueryParameter pointsQuery,
				String expressField, double clearDistance, ExtractParameter extractParameter,
				DataReturnOption dataReturnOption, ExtractType type, InterpolateType interpolateType) {

			// An unknown or malformed sign fails here, before the extraction parameter is checked.
			SpatialAnalystProvider providerToUse = findProviderBySign(pointsDfs);
			// Ensures a dataset result named for another provider's datasource is rejected before
			// any work starts.
			checkDataReturnOption(providerToUse, dataReturnOption);
			// A null extractParameter throws NULL_ARGUMENT here. The provider receives the new
			// object, not the caller's.
			ExtractParameter extractParameterCopy = copyExtractParameter(extractParameter);
			// ISOLINE selects extractIsoline. Any other value, including ISOREGION, selects
			// extractIsoregion.
			return ExtractType.ISOLINE.equals(type) ? (providerToUse == null ? null : providerToUse.extractIsoline(
					pointsDfs, pointsQuery, expressField, clearDistance, extractParameterCopy, dataReturnOption,
					interpolateType)) : (providerToUse == null ? null : providerToUse.extractIsoregion(pointsDfs,
					pointsQuery, expressField, clearDistance, extractParameterCopy, dataReturnOption, interpolateType));
		}

		/**
		 * Null throws IllegalArgumentException with NULL_ARGUMENT. Otherwise a new object is built
		 * through the copy constructor.
		 */
		ExtractParameter copyExtractParameter(ExtractParameter extractParameter) {
			if (extractParameter == null) {
				throw new IllegalArgumentException(resourceManager.getMessage(SpatialAnalystResource.NULL_ARGUMENT));
			}
			return new ExtractParameter(extractParameter);
		}

		/**
		 * Grid-based isolines: provider from the grid sign, datasource check, then the copied
		 * parameter.
		 */
		@Override
		public DatasetSpatialAnalystResult extractIsoline(final String gridDatasetSign, ExtractParameter parameter,
				DataReturnOption returnOption) {
			SpatialAnalystProvider providerToUse = findProviderBySign(gridDatasetSign);
			checkDataReturnOption(providerToUse, returnOption);
			ExtractParameter parameterCopy = copyExtractParameter(parameter);
			return providerToUse == null ? null : providerToUse.extractIsoline(gridDatasetSign, parameterCopy,
					returnOption);
		}

		/**
		 * Builds 30 characters drawn from the 26 lowercase letters, giving 26^30 possible names.
		 */
		private String randomDatasetName() {
			return RandomStringUtils.random(30, "abcdefghijklmnopqrstuvwxyz");
		}

		/**
		 * Point-based isolines with a caller-chosen interpolation type. Provider choice is driven
		 * by where the result dataset can be written.
		 */
		@Override
		public DatasetSpatialAnalystResult extractIsoline(Point2D[] controlPoints, double[] controlPointsZValues,
				double distEpsilon, ExtractParameter parameter, DataReturnOption returnOption,
				InterpolateType interpolateType) {
			return extractFromPoints(controlPoints, controlPointsZValues, distEpsilon, parameter, returnOption,
					ExtractType.ISOLINE, interpolateType);
		}

		/**
		 * Point-based isolines with IDW as the default interpolation type.
		 */
		@Override
		public DatasetSpatialAnalystResult extractIsoline(Point2D[] controlPoints, double[] controlPointsZValues,
				double distEpsilon, ExtractParameter parameter, DataReturnOption returnOption) {
			return extractFromPoints(controlPoints, controlPointsZValues, distEpsilon, parameter, returnOption,
					ExtractType.ISOLINE, InterpolateType.IDW);
		}

		/**
		 * The extraction parameter and return option are both replaced by new objects.
		 * selectResultProvider then fills in or rewrites the dataset name on the new option, and
		 * that edited option is what the provider receives.
		 */
		DatasetSpatialAnalystResult extractFromPoints(final Point2D[] controlPoints, final double[] controlPointsZValues,
				double clearDistance, ExtractParameter extractParameter, DataReturnOption dataReturnOption,
				ExtractType type, InterpolateType interpolateType) {

			// The copy rejects a null parameter before any provider is chosen.
			ExtractParameter extractParameterCopy = copyExtractParameter(extractParameter);
			// A null option becomes a default DataReturnOption, and its dataset field then drives
			// the blank-name branch of selectResultProvider.
			DataReturnOption returnOptionToUse = dataReturnOption == null ? new DataReturnOption()
					: new DataReturnOption(dataReturnOption);
			// This may change returnOptionToUse.dataset, for example from "result" to "result@ds2"
			// or to a random name.
			SpatialAnalystProvider providerToUse = selectResultProvider(returnOptionToUse);
			return extractFromPointsWithProvider(controlPoints, controlPointsZValues, clearDistance,
					extractParameterCopy, returnOptionToUse, type, providerToUse, interpolateType);
		}

		// package
		DatasetSpatialAnalystResult extractFromPointsWithProvider(Point2D[] controlPoints,
				double[] controlPointsZValues, double clearDistance, ExtractParameter extractParameter,
				DataReturnOption dataReturnOption, ExtractType type, SpatialAnalystProvider providerToUse,
				InterpolateType interpolateType) {
			// Takes the provider as an argument and does no lookup. ISOLINE goes to
			// extractIsoline, and every other type goes to extractIsoregion.
			return ExtractType.ISOLINE.equals(type) ? providerToUse.extractIsoline(controlPoints, controlPointsZValues,
					clearDistance, extractParameter, dataReturnOption, interpolateType) : providerToUse.extractIsoregion(
					controlPoints, controlPointsZValues, clearDistance, extractParameter, dataReturnOption,
					interpolateType);
		}

		/**
		 * Grid-based isoregions follow the same sign, datasource-check and copy steps as grid
		 * isolines.
		 */
		@Override
		public DatasetSpatialAnalystResult extractIsoregion(final String gridDatasetSign,
				ExtractParameter extractParameter, DataReturnOption returnOption) {
			SpatialAnalystProvider providerToUse = findProviderBySign(gridDatasetSign);
			checkDataReturnOption(providerToUse, returnOption);
			ExtractParameter extractParameterCopy = copyExtractParameter(extractParameter);
			return providerToUse == null ? null : providerToUse.extractIsoregion(gridDatasetSign, extractParameterCopy,
					returnOption);
		}

		/**
		 * Point-based isoregions with a chosen interpolation type, through extractFromPoints.
		 */
		@Override
		public DatasetSpatialAnalystResult extractIsoregion(Point2D[] controlPoints, double[] controlPointsZValues,
				double distEpsilon, ExtractParameter parameter, DataReturnOption returnOption,
				InterpolateType interpolateType) {
			return extractFromPoints(controlPoints, controlPointsZValues, distEpsilon, parameter, returnOption,
					ExtractType.ISOREGION, interpolateType);
		}

		@Override
		public DatasetSpatialAnalystResult extractIsoregion(Point2D[] controlPoints, double[] controlPointsZValues,
				double distEpsilon, ExtractParameter parameter, DataReturnOption returnOption) {
			return extractFromPoints(controlPoints, controlPointsZValues, distEpsilon, parameter, returnOption,
					ExtractType.ISOREGION, InterpolateType.IDW);
		}

		/**
		 * Dataset-based isoregions default to IDW.
		 */
		@Override
		public DatasetSpatialAnalystResult extractIsoregion(String pointsDfs, QueryParameter pointsQuery,
				String expressField, double clearDistance, ExtractParameter extractParameter,
				DataReturnOption dataReturnOption) {
			return extractFromDataset(pointsDfs, pointsQuery, expressField, clearDistance, extractParameter,
					dataReturnOption, ExtractType.ISOREGION, InterpolateType.IDW);
		}

		@Override
		public DatasetSpatialAnalystResult extractIsoregion(String pointsDfs, QueryParameter pointsQuery,
				String expressField, double clearDistance, ExtractParameter extractParameter,
				DataReturnOption dataReturnOption, InterpolateType interpolateType) {
			return extractFromDataset(pointsDfs, pointsQuery, expressField, clearDistance, extractParameter,
					dataReturnOption, ExtractType.ISOREGION, interpolateType);
		}

		/**
		 * A null parameter throws NULL_ARGUMENT. The provider is the one holding
		 * param.routeDataset, read as a "dataset@datasource" sign.
		 */
		@Override
		public DatasetSpatialAnalystResult generateSpatialData(GenerateSpatialDataParameter param,
				DataReturnOption returnOption) {
			if (null == param) {
				throw new IllegalArgumentException(resourceManager.getMessage(SpatialAnalystResource.NULL_ARGUMENT));
			}
			// A null routeDataset throws NULL_DATASET_SIGN from findProviderBySign.
			SpatialAnalystProvider provider = findProviderBySign(param.routeDataset);
			checkDataReturnOption(provider, returnOption);
			return provider == null ? null : provider.generateSpatialData(param, returnOption);
		}

		/**
		 * A null parameter or a null source filter throws NULL_ARGUMENT. With a non-blank
		 * reference filter name, both datasets must belong to one provider. Otherwise only the
		 * source decides.
		 */
		@Override
		public GeoRelationResult<?>[] geoRelation(GeoRelationParameter param) {
			if (null == param) {
				throw new IllegalArgumentException(resourceManager.getMessage(SpatialAnalystResource.NULL_ARGUMENT));
			}
			// The source filter's name is the sign used for routing, so the filter itself must be
			// present.
			if (null == param.sourceFilter) {
				throw new IllegalArgumentException(resourceManager.getMessage(SpatialAnalystResource.NULL_ARGUMENT));
			}
			SpatialAnalystProvider provider;
			// isNotBlank treats null, empty and whitespace-only names alike, so a reference filter
			// with such a name is ignored for routing.
			if (param.referenceFilter != null && StringUtils.isNotBlank(param.referenceFilter.name)) {
				provider = findProviderForDatasets(new String[] { param.sourceFilter.name, param.referenceFilter.name });
			} else {
				// Only the source sign is resolved here, and any reference filter left over is
				// passed to the provider unchanged.
				provider = findProviderBySign(param.sourceFilter.name);
			}
			if (null == provider) {
				throw new IllegalArgumentException(
						resourceManager.getMessage(SpatialAnalystResource.DATASET_NOT_EXIST.name(), " "));
			}
			return provider.geoRelation(param);
		}

		/**
		 * Aspect, curvature and slope all route by the source grid sign. The explicit null check
		 * gives the same NULL_DATASET_SIGN message that findProviderBySign would.
		 */
		@Override
		public DatasetSpatialAnalystResult calculateAspect(String gridDatasetSign,
				TerrainAnalystSetting terrainAnalystSetting, DataReturnOption returnOption) {
			checkNotNull(gridDatasetSign, resourceManager.getMessage(SpatialAnalystResource.NULL_DATASET_SIGN));
			SpatialAnalystProvider provider = findProviderBySign(gridDatasetSign);
			return provider == null ? null : provider.calculateAspect(gridDatasetSign, terrainAnalystSetting,
					returnOption);
		}

		/**
		 * Returns the provider's list of results. The two output names are passed through and are
		 * not checked against any datasource.
		 */
		@Override
		public List<DatasetSpatialAnalystResult> calculateCurvature(String srcGrid, double zFactor,
				String profileCurvatureResult, String planCurvatureResult, DataReturnOption returnOption) {
			checkNotNull(srcGrid, resourceManager.getMessage(SpatialAnalystResource.NULL_DATASET_SIGN));
			SpatialAnalystProvider provider = findProviderBySign(srcGrid);
			return provider == null ? null : provider.calculateCurvature(srcGrid, zFactor, profileCurvatureResult,
					planCurvatureResult, returnOption);
		}

		/**
		 * Slope type and coefficient go straight to the provider; routing uses srcGrid only.
		 */
		@Override
		public DatasetSpatialAnalystResult calculateSlope(String srcGrid, TerrainAnalystSetting terrainAnalystSetting,
				SlopeType slopeType, double calcuCoef, DataReturnOption returnOption) {
			checkNotNull(srcGrid, resourceManager.getMessage(SpatialAnalystResource.NULL_DATASET_SIGN));
			SpatialAnalystProvider provider = findProviderBySign(srcGrid);
			return provider == null ? null : provider.calculateSlope(srcGrid, terrainAnalystSetting, slopeType,
					calcuCoef, returnOption);
		}

		/**
		 * A region needs at least three points; validateRegion enforces this.
		 */
		private static final int MIN_COUNT_REGION_POINTS = 3;

		/**
		 * Requires non-null points and at least three of them. When parts is null it is set to one
		 * part covering every point. Example: 5 points with null parts become parts = {5}. This
		 * changes the caller's geometry.
		 */
		void validateRegion(Geometry region) {
			checkNotNull(region.points, resourceManager.getMessage(SpatialAnalystResource.INVALID_REGION_NULL_POINTS));
			// Two points fail here with INVALID_REGION_COUNT_OF_POINTS_LESS_THAN_THREE, while
			// three pass.
			if (region.points.length < MIN_COUNT_REGION_POINTS) {
				throw new IllegalArgumentException(
						resourceManager.getMessage(SpatialAnalystResource.INVALID_REGION_COUNT_OF_POINTS_LESS_THAN_THREE));
			}
			// An existing parts array is kept as is, even if its counts do not add up to the
			// number of points.
			if (region.parts == null) {
				region.parts = new int[] { region.points.length };
			}
		}

		/**
		 * Picks the provider that will hold a point-based extraction result and settles
		 * returnOption.dataset to a full "name@datasource" form. The branch depends on whether the
		 * name is blank, has no '@', starts with '@', or has "name@datasource".
		 */
		SpatialAnalystProvider selectResultProvider(DataReturnOption returnOption) {
			// Works on a copy so that removing null entries leaves the context's list alone.
			List<SpatialAnalystProvider> providersCopy = new ArrayList<SpatialAnalystProvider>(getProviders());
			// Iterating from the end means removing index i-1 shifts only entries already visited.
			// Example: [P0, null, P2] removes index 1 and leaves [P0, P2].
			for (int i = providersCopy.size(); i > 0; i--) {
				if (providersCopy.get(i - 1) == null) {
					providersCopy.remove(i - 1);
				}
			}
			// 根据默认数据集依次选择工作空间
			if (returnOption.dataset == null || returnOption.dataset.trim().length() == 0) {
				// A blank name gets a random name in the first datasource of the first provider
				// that has one.
				return selectNewResultProvider(returnOption, providersCopy);
			}

			// indexOf finds the first '@', so "a@b@c" is read as name "a" and datasource "b@c".
			int location = returnOption.dataset.indexOf('@');

			// 如果没有指定数据源
			if (location == -1) {
				// Tries every datasource of every provider in order and takes the first where the
				// name is free or overwriting is allowed.
				for (SpatialAnalystProvider curProvider : providersCopy) {
					for (String curDs : curProvider.getDatasourceNames()) {
						List<String> existDatasetNames = curProvider.getDatasetNames(curDs);
						// Example: P0 has ds1 containing "result", P1 has ds2 without it, and
						// deleteExistResultDataset is false. ds1 is skipped, ds2 is chosen, and
						// the name becomes "result@ds2".
						if (!existDatasetNames.contains(returnOption.dataset) || returnOption.deleteExistResultDataset) {
							// The char '@' concatenates with the String to give "@" + curDs, which
							// is appended to the bare name.
							returnOption.dataset += '@' + curDs;
							return curProvider;
						}
					}
				}

				// Every datasource already holds the name and overwriting is off, so the requested
				// name is dropped for a random one.
				return selectNewResultProvider(returnOption, providersCopy);
			}

			// 数据源在返回设置中为第一个字符
			if (location == 0) {
				// After a leading '@' the rest is the datasource, e.g. "@ds2" gives "ds2".
				String datastore = returnOption.dataset.substring(1);
				// The first provider listing that datasource is taken. A random name is used
				// because none was given.
				for (SpatialAnalystProvider curProvider : providersCopy) {
					if (curProvider.getDatasourceNames().contains(datastore)) {
						// 如果数据集名字定义为空，则使用一个随机的数据集名字
						returnOption.dataset = randomDatasetName() + '@' + datastore;
						return curProvider;
					}
				}
				// No provider has the requested datasource, so both name and datasource are
				// replaced by the new-result fallback.
				return selectNewResultProvider(returnOption, providersCopy);
			}

			// 从返回设置中获取数据源
			String datastore = returnOption.dataset.substring(location + 1);
			// The name part before the '@'. The datasource part is the text after it.
			String existDataset = returnOption.dataset.substring(0, location);
			// Remembers a provider where the name is free but overwriting was requested. It is
			// used only if no better match appears, and a later such provider replaces an earlier
			// one.
			SpatialAnalystProvider providerTemp = null;
			for (SpatialAnalystProvider curProvider : providersCopy) {
				List<String> datasourceNames = curProvider.getDatasourceNames();
				// The null check skips providers that return no datasource list.
				if (datasourceNames != null && datasourceNames.contains(datastore)) {
					List<String> datasetNames = curProvider.getDatasetNames(datastore);
					// A free name with overwriting off is an exact fit and is returned at once.
					if (!datasetNames.contains(existDataset) && !returnOption.deleteExistResultDataset) {
						return curProvider;
					} else if (datasetNames.contains(existDataset) && returnOption.deleteExistResultDataset) {
						// An existing name with overwriting on is also an exact fit, since the
						// result can replace it.
						return curProvider;
					} else if (!datasetNames.contains(existDataset) && returnOption.deleteExistResultDataset) {
						// An existing name with overwriting off is not handled by any branch, so
						// that provider is passed over.
						providerTemp = curProvider;
					}
				}
			}

			// Example: "result@ds1" where ds1 already holds "result" and overwriting is off. No
			// branch matches, and the name becomes random in the first datasource of the first
			// provider.
			return providerTemp != null ? providerTemp : selectNewResultProvider(returnOption, providersCopy);
		}

		/**
		 * Returns the first provider with a non-empty datasource list and sets the dataset to a
		 * random name in that provider's first datasource. Any name the caller asked for is
		 * discarded.
		 */
		private SpatialAnalystProvider selectNewResultProvider(DataReturnOption returnOption,
				List<SpatialAnalystProvider> providersCopy) {
			for (SpatialAnalystProvider curProvider : providersCopy) {
				List<String> datasources = curProvider.getDatasourceNames();
				// Providers that return null or an empty list cannot hold a result and are
				// skipped.
				if (datasources != null && !datasources.isEmpty()) {
					// Example: first usable provider lists [ds1, ds2], giving a value of the form
					// "<30 random letters>@ds1".
					returnOption.dataset = randomDatasetName() + "@" + datasources.get(0);
					return curProvider;
				}
			}

			// Thrown when no provider has any datasource. As an IllegalStateException it is not
			// one of the argument errors thrown elsewhere.
			throw new IllegalStateException(resourceManager.getMessage(SpatialAnalystResource.NO_PROVIDER_CONTAIN_DATASOURCE));
		}

		/**
		 * Never returns null; a null list from the context becomes an immutable empty list, so
		 * loops over it simply do nothing.
		 */
		List<SpatialAnalystProvider> getProviders() {
			List<SpatialAnalystProvider> providers = getComponentContext().getProviders(SpatialAnalystProvider.class);
			// Collections.emptyList is immutable, which is why selectResultProvider copies before
			// removing entries.
			return providers == null ? Collections.<SpatialAnalystProvider> emptyList() : providers;
		}

		/**
		 * Returns the raw field, which stays null until setComponentContext has run.
		 */
		private ComponentContext getComponentContext() {
			return componentContext;
		}

		/**
		 * Passes the selector list to the context's getProvider. Which provider results, or
		 * whether one is found, is decided by the context.
		 */
		private SpatialAnalystProvider findProviderBySelectors(List<ProviderSelector> selectors) {
			return getComponentContext().getProvider(SpatialAnalystProvider.class, selectors);
		}

		/**
		 * The region is passed through unchecked; routing uses the grid sign only.
		 */
		@Override
		public double computeSurfaceArea(String gridDatasetSign, Geometry region) {
			checkNotNull(gridDatasetSign, resourceManager.getMessage(SpatialAnalystResource.NULL_DATASET_SIGN));
			SpatialAnalystProvider provider = findProviderBySign(gridDatasetSign);
			return provider == null ? null : provider.computeSurfaceArea(gridDatasetSign, region);
		}

		/**
		 * Surface distance along a line over the grid held by the sign's provider.
		 */
		@Override
		public double computeSurfaceDistance(String gridDatasetSign, Geometry line) {
			checkNotNull(gridDatasetSign, resourceManager.getMessage(SpatialAnalystResource.NULL_DATASET_SIGN));
			SpatialAnalystProvider provider = findProviderBySign(gridDatasetSign);
			return provider == null ? null : provider.computeSurfaceDistance(gridDatasetSign, line);
		}

		/**
		 * Profile along a line geometry, from the provider holding the grid.
		 */
		@Override
		public ProfileResult calculateProfile(String gridDatasetSign, Geometry line, double sampleRate) {
			checkNotNull(gridDatasetSign, resourceManager.getMessage(SpatialAnalystResource.NULL_DATASET_SIGN));
			SpatialAnalystProvider provider = findProviderBySign(gridDatasetSign);
			return provider == null ? null : provider.calculateProfile(gridDatasetSign, line, sampleRate);
		}

		/**
		 * The line is given as a dataset name, but only the grid sign decides the provider.
		 */
		@Override
		public ProfileResult calculateProfile(String gridDatasetSign, String lineDatadet, double sampleRate) {
			checkNotNull(gridDatasetSign, resourceManager.getMessage(SpatialAnalystResource.NULL_DATASET_SIGN));
			SpatialAnalystProvider provider = findProviderBySign(gridDatasetSign);
			return provider == null ? null : provider.calculateProfile(gridDatasetSign, lineDatadet, sampleRate);
		}

		/**
		 * Needs a non-empty surfaceGrid or a non-empty modelDatasets. When surfaceGrid is not null
		 * it picks the provider, otherwise the first model dataset does. Later model datasets take
		 * no part in the choice.
		 */
		@Override
		public DatasetSpatialAnalystResult calculatePlumbProfile(Point2D startPoint, Point2D endPoint,
				String[] modelDatasets, String surfaceGrid, boolean returnRecordsetOrDataset) {
			// Both inputs missing fails with fixed text rather than a resource message.
			if (StringUtils.isEmpty(surfaceGrid) && ArrayUtils.isEmpty(modelDatasets)) {
				throw new IllegalArgumentException("modelDatasets or surfaceGrid is necessary ");
			}
			SpatialAnalystProvider provider = null;
			// The test is != null, not emptiness, so any non-null surfaceGrid is used as the sign.
			if (surfaceGrid != null) {
				provider = findProviderBySign(surfaceGrid);
			} else {
				provider = findProviderBySign(modelDatasets[0]);
			}
			return provider == null ? null : provider.calculatePlumbProfile(startPoint, endPoint, modelDatasets,
					surfaceGrid, returnRecordsetOrDataset);
		}

		/**
		 * The grid sign picks the provider. The points, weights, angles and return option are
		 * passed as given.
		 */
		@Override
		public CostPathLineResult costPathLine(String gridDatasetSign, Point2D pnt1, Point2D pnt2,
				SmoothMethod smoothMethod, int weight, DataReturnOption returnOption, double resistanceAngle,
				double conductanceAngle) {
			checkNotNull(gridDatasetSign, resourceManager.getMessage(SpatialAnalystResource.NULL_DATASET_SIGN));
			SpatialAnalystProvider provider = findProviderBySign(gridDatasetSign);
			return provider == null ? null : provider.costPathLine(gridDatasetSign, pnt1, pnt2, smoothMethod, weight,
					returnOption, resistanceAngle, conductanceAngle);
		}

		/**
		 * Only midGrid decides the provider. bottomGrid and resultGrid are passed through without
		 * a same-provider check.
		 */
		@Override
		public CutFillResult cutFill(String midGrid, String bottomGrid, String resultGrid,
				boolean deleteExistResultDataset, boolean buildPyramid) {
			checkNotNull(midGrid, resourceManager.getMessage(SpatialAnalystResource.NULL_DATASET_SIGN));
			// The null check above and this lookup both key on midGrid.
			SpatialAnalystProvider provider = findProviderBySign(midGrid);
			return provider == null ? null : provider.cutFill(midGrid, bottomGrid, resultGrid,
					deleteExistResultDataset, buildPyramid);
		}

		/**
		 * Region-based cut and fill against one grid, routed by that grid's sign.
		 */
		@Override
		public CutFillResult cutFill(String gridDatasetSign, Geometry region, double fillAltitude, String resultGrid,
				boolean deleteExistResultDataset, boolean buildPyramid) {
			checkNotNull(gridDatasetSign, resourceManager.getMessage(SpatialAnalystResource.NULL_DATASET_SIGN));
			SpatialAnalystProvider provider = findProviderBySign(gridDatasetSign);
			return provider == null ? null : provider.cutFill(gridDatasetSign, region, fillAltitude, resultGrid,
					deleteExistResultDataset, buildPyramid);
		}

		/**
		 * Line-based cut and fill. The line and distance are the provider's concern.
		 */
		@Override
		public CutFillResult cutFill(String gridDatasetSign, Geometry line3D, double distance, boolean isFill,
				String resultGrid, boolean deleteExistResultDataset, boolean buildPyramid) {
			checkNotNull(gridDatasetSign, resourceManager.getMessage(SpatialAnalystResource.NULL_DATASET_SIGN));
			SpatialAnalystProvider provider = findProviderBySign(gridDatasetSign);
			return provider == null ? null : provider.cutFill(gridDatasetSign, line3D, distance, isFill, resultGrid,
					deleteExistResultDataset, buildPyramid);
		}

		/**
		 * Flood analysis on the grid held by the sign's provider.
		 */
		@Override
		public GeometrySpatialAnalystResult flood(String gridDatasetSign, double waterLevel, Geometry maxVisibleRegion) {
			checkNotNull(gridDatasetSign, resourceManager.getMessage(SpatialAnalystResource.NULL_DATASET_SIGN));
			SpatialAnalystProvider provider = findProviderBySign(gridDatasetSign);
			return provider == null ? null : provider.flood(gridDatasetSign, waterLevel, maxVisibleRegion);
		}

		/**
		 * Both the grid sign and the result dataset name must be non-null. resultDatasource is not
		 * checked here.
		 */
		@Override
		public DatasetSpatialAnalystResult extractValleyLine(String srcGrid, Geometry searchRegion,
				String resultDatasource, String resultDataset, boolean deleteExistResultDataset) {
			checkNotNull(srcGrid, resourceManager.getMessage(SpatialAnalystResource.NULL_DATASET_SIGN));
			// This null check uses a literal message string rather than a resource key.
			checkNotNull(resultDataset, "结果数据集不能为空");
			SpatialAnalystProvider provider = findProviderBySign(srcGrid);
			return provider == null ? null : provider.extractValleyLine(srcGrid, searchRegion, resultDatasource,
					resultDataset, deleteExistResultDataset);
		}

		/**
		 * Same checks and routing as extractValleyLine.
		 */
		@Override
		public DatasetSpatialAnalystResult extractRidgeLine(String srcGrid, Geometry searchRegion,
				String resultDatasource, String resultDataset, boolean deleteExistResultDataset) {
			checkNotNull(srcGrid, resourceManager.getMessage(SpatialAnalystResource.NULL_DATASET_SIGN));
			checkNotNull(resultDataset, "结果数据集不能为空");
			SpatialAnalystProvider provider = findProviderBySign(srcGrid);
			return provider == null ? null : provider.extractRidgeLine(srcGrid, searchRegion, resultDatasource,
					resultDataset, deleteExistResultDataset);
		}

		/**
		 * Returns a primitive double. Routing is by the grid sign as in the other cut-and-fill
		 * overloads.
		 */
		@Override
		public double cutFill(String gridDatasetSign, double amount, boolean isExcavation, Geometry maxVisibleRegion) {
			checkNotNull(gridDatasetSign, resourceManager.getMessage(SpatialAnalystResource.NULL_DATASET_SIGN));
			SpatialAnalystProvider provider = findProviderBySign(gridDatasetSign);
			return provider == null ? null : provider.cutFill(gridDatasetSign, amount, isExcavation, maxVisibleRegion);
		}

		// 点线关系构建的服务方法
		@Override
		public GeometrySpatialAnalystResult locatePoint(Route route, double measureValue, double offset,
				boolean outsideEndIsValid) {
			// The route is passed in directly, so no dataset needs resolving and the selector
			// picks the provider.
			SpatialAnalystProvider provider = findProviderBySelectors(NullProviderSelector
					.getNullProviderSelectorList());
			return provider.locatePoint(route, measureValue, offset, outsideEndIsValid);
		}

		@Override
		public GeometrySpatialAnalystResult locatePoint(String datasetName, String routeIDField, String routeID,
				double measureValue, double offset, boolean outsideEndIsValid) {
			// Although a dataset name is given, it is not resolved to a provider here; the
			// selector chooses one.
			SpatialAnalystProvider provider = findProviderBySelectors(NullProviderSelector
					.getNullProviderSelectorList());
			return provider.locatePoint(datasetName, routeIDField, routeID, measureValue, offset, outsideEndIsValid);
		}

		/**
		 * Locates a line section on a given route; any provider the selector returns is used.
		 */
		@Override
		public GeometrySpatialAnalystResult locateLine(Route route, double fromMeasure, double toMeasure) {
			SpatialAnalystProvider provider = findProviderBySelectors(NullProviderSelector
					.getNullProviderSelectorList());
			return provider.locateLine(route, fromMeasure, toMeasure);
		}

		/**
		 * As in the dataset form of locatePoint, the route dataset name does not affect provider
		 * choice.
		 */
		@Override
		public GeometrySpatialAnalystResult locateLine(String datasetName, String routeIDField, String routeID,
				double fromMeasure, double toMeasure) {
			SpatialAnalystProvider provider = findProviderBySelectors(NullProviderSelector
					.getNullProviderSelectorList());
			return provider.locateLine(datasetName, routeIDField, routeID, fromMeasure, toMeasure);
		}

		/**
		 * Measure at a point on a given route, through the selector-chosen provider.
		 */
		@Override
		public RouteCalculateMeasureResult calculateMeasureAtPoint(Route route, Point2D point, double searchRadius,
				boolean ignore) {
			SpatialAnalystProvider provider = findProviderBySelectors(NullProviderSelector
					.getNullProviderSelectorList());
			return provider.calculateMeasureAtPoint(route, point, searchRadius, ignore);
		}

		/**
		 * The provider is the one owning the result datasource. The expression is passed through
		 * without being parsed here.
		 */
		@Override
		public DatasetSpatialAnalystResult executeMathAnalystExpression(String expression, Geometry clipRegion,
				boolean isInteger, boolean estimate, String resultDatasource, String resultDatasetName,
				boolean deleteExistResultDataset) {
			// Throws IllegalArgumentException when no provider lists resultDatasource.
			SpatialAnalystProvider providerToUse = findProviderByDatasource(resultDatasource);

			return providerToUse == null ? null : providerToUse.executeMathAnalystExpression(expression, clipRegion,
					isInteger, estimate, resultDatasource, resultDatasetName, deleteExistResultDataset);
		}

		/**
		 * Returns the first provider whose datasource list contains the name, skipping null lists.
		 * It throws NO_PROVIDER_CONTAIN_DATASOURCE with the name when none does. Example: P0 lists
		 * [a] and P1 lists [b, c], so "c" gives P1.
		 */
		private SpatialAnalystProvider findProviderByDatasource(String datasource) {
			List<SpatialAnalystProvider> providers = getProviders();
			SpatialAnalystProvider providerToUse = null;
			for (int i = 0; i < providers.size(); i++) {
				SpatialAnalystProvider provider = getProviders().get(i);
				List<String> datasourceNames = provider.getDatasourceNames();
				// The null test comes first, so a provider returning null is skipped instead of
				// being asked contains.
				if (null != datasourceNames && datasourceNames.contains(datasource)) {
					providerToUse = provider;
					break;
				}
			}

			// With an empty provider list the loop never runs and this throws.
			checkNotNull(providerToUse,
					resourceManager.getMessage(SpatialAnalystResource.NO_PROVIDER_CONTAIN_DATASOURCE, datasource));
			return providerToUse;
		}

		/**
		 * The source dataset sign picks the provider. targetDatasource is passed through without
		 * checking that this provider holds it.
		 */
		@Override
		public DatasetSpatialAnalystResult kernelDensity(DensityAnalystParameterInput inputParam,
				String sourceDatasetTag, String fieldName, String targetDatasource,
				String resultGridName, boolean deleteExistResultDataset) {
			// sourceDatasetTag uses the same "dataset@datasource" format as other signs and fails
			// the same ways.
			SpatialAnalystProvider provider = findProviderBySign(sourceDatasetTag);
			return provider == null ? null : provider.kernelDensity(inputParam, sourceDatasetTag, fieldName,
					targetDatasource, resultGridName, deleteExistResultDataset);
		}

		/**
		 * 3D-region cut and fill, routed by the grid sign like the other cut-and-fill overloads.
		 */
		@Override
		public CutFillResult cutFill(final String gridDatasetSign, final Geometry3D region3D,
				final String resultDataset, final boolean deleteExistResultDataset, final boolean buildPyramid) {
			checkNotNull(gridDatasetSign, resourceManager.getMessage(SpatialAnalystResource.NULL_DATASET_SIGN));
			SpatialAnalystProvider provider = findProviderBySign(gridDatasetSign);
			return provider == null ? null : provider.cutFill(gridDatasetSign, region3D, resultDataset,
					deleteExistResultDataset, buildPyramid);
		}
	}

	/**
	 * Invocation handler behind the proxy. It calls the same method on its target InnerImpl. If
	 * that method throws, it returns a failed result for three declared return types and rethrows
	 * the underlying exception for any other. Example: buffer throwing
	 * IllegalArgumentException("x") gives a GeometrySpatialAnalystResult with succeed=false and
	 * message "x".
	 */
	private static class CatchAllExceptionHandler implements InvocationHandler {

		/**
		 * Not final, so replaceInnerImpl can redirect all later proxied calls to a different
		 * InnerImpl.
		 */
		private InnerImpl target;

		/**
		 * The target is taken at construction; the outer class passes its innerImpl field, already
		 * set by then.
		 */
		public CatchAllExceptionHandler(InnerImpl target) {
			this.target = target;
		}

		/**
		 * Runs for every SpatialAnalyst method called on the proxy. The proxy implements only that
		 * interface, so setComponentContext and dispose never pass through here.
		 */
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			try {
				// Reflection wraps any exception from the target in InvocationTargetException.
				// Reflection errors such as IllegalAccessException are not caught and propagate as
				// thrown.
				return method.invoke(target, args);
			} catch (InvocationTargetException e) {
				// The interface method's declared return type decides whether the failure becomes
				// a result object.
				Class<?> returnType = method.getReturnType();
				Throwable cause = e.getTargetException();
				// The message comes from the original exception, so the failed result carries, for
				// example, the resource text for an unknown dataset.
				String errMsg = cause == null ? null : cause.getMessage();
				// Compared with equals on Class, so only these exact declared types are converted.
				// SpatialAnalyst3DResult, SpatialQuery3DResult, CutFillResult, ProfileResult,
				// lists, arrays and primitives fall through to the rethrow.
				if (GeometrySpatialAnalystResult.class.equals(returnType)) {
					GeometrySpatialAnalystResult r = new GeometrySpatialAnalystResult();
					r.succeed = false;
					r.message = errMsg;
					return r;
				}
				// Dataset overlay, buffer and extraction methods declared to return this type get
				// a failed result instead of an exception.
				if (DatasetSpatialAnalystResult.class.equals(returnType)) {
					DatasetSpatialAnalystResult r = new DatasetSpatialAnalystResult();
					r.succeed = false;
					r.message = errMsg;
					return r;
				}
				// Geometry-based 3D operations declared with this type are converted as well.
				if (GeometrySpatialAnalyst3DResult.class.equals(returnType)) {
					GeometrySpatialAnalyst3DResult r = new GeometrySpatialAnalyst3DResult();
					r.succeed = false;
					r.message = errMsg;
					return r;
				}
				// Rethrowing the cause lets callers see the original exception type. A checked
				// exception not declared by the interface method reaches the caller wrapped by the
				// proxy in UndeclaredThrowableException.
				throw cause == null ? e : cause;
			}
		}

	}

	/**
	 * Tells the shared extraction helpers whether to call the provider's isoline or isoregion
	 * method.
	 */
	enum ExtractType {
		ISOLINE,
		ISOREGION
	}

	/**
	 * Initialised before handler because field initialisers run in source order, so the handler
	 * receives a non-null target.
	 */
	protected InnerImpl innerImpl = new InnerImpl();

	/**
	 * Builds the proxy through the no-argument constructor first and then hands the context to the
	 * inner implementation.
	 */
	public SpatialAnalystImpl(ComponentContext componentContext) {
		// this() runs the field initialisers and creates the proxy, so innerImpl exists when
		// setComponentContext is called next.
		this();
		// Goes straight to innerImpl, so a null context throws IllegalStateException to the caller
		// and is never converted into a result.
		setComponentContext(componentContext);
	}

	/**
	 * All field initialisers run before this body, so handler and innerImpl are set when the proxy
	 * is created.
	 */
	public SpatialAnalystImpl(){
		// The proxy class is defined in the current thread's context class loader, which must be
		// able to see SpatialAnalyst.
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		// Only SpatialAnalyst is proxied; the lifecycle interfaces are handled directly by this
		// class.
		Class<?>[] interfaces = new Class<?>[] {SpatialAnalyst.class};
		// Every call on the proxy goes to handler.invoke with the called Method and its arguments.
		proxyInstance = Proxy.newProxyInstance(cl, interfaces, handler);
		// The same object as proxyInstance, held under the interface type so the forwarding
		// methods can call it directly.
		this.spatialAnalyst = (SpatialAnalyst) proxyInstance;
	}
	
	/**
	 * Set once in the constructor and not read elsewhere in this class.
	 */
	private Object proxyInstance;
	/**
	 * Each public SpatialAnalyst method below calls through this proxy, so their failures pass
	 * through CatchAllExceptionHandler.
	 */
	private SpatialAnalyst spatialAnalyst;
	/**
	 * Built from the innerImpl field during initialisation; replaceInnerImpl later swaps its
	 * target.
	 */
	private CatchAllExceptionHandler handler = new CatchAllExceptionHandler(innerImpl);

	/*package*/void replaceInnerImpl(InnerImpl impl) { 
		// Both references are updated so proxied calls and the direct setComponentContext and
		// dispose calls reach the same object. The new InnerImpl carries its own context, which
		// must be set on it for lookups to work.
		handler.target = impl;
		innerImpl = impl;
	}
	
	/**
	 * Sets the context only on the current innerImpl. An InnerImpl installed later by
	 * replaceInnerImpl does not receive it.
	 */
	@Override
	public void setComponentContext(ComponentContext componentContext) {
		this.innerImpl.setComponentContext(componentContext);
	}

	/**
	 * Calls the inner implementation directly rather than through the proxy.
	 */
	@Override
	public void dispose() {
		innerImpl.dispose();
	}



	/**
	 * List return type, so an exception from the inner call is rethrown rather than converted.
	 */
	@Override
	public List<String> getDatasourceNames() {
		return spatialAnalyst.getDatasourceNames();
	}

	@Override
	public List<String> getDatasetNames(String datasourceName) {
		return spatialAnalyst.getDatasetNames(datasourceName);
	}

	/**
	 * DatasetInfo is not among the converted types, so an unknown dataset surfaces as
	 * IllegalArgumentException.
	 */
	@Override
	public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) {
		return spatialAnalyst.getDatasetInfo(datasourceName, datasetName);
	}

	/**
	 * A primitive boolean return, so exceptions pass through. A missing dataset returns true
	 * rather than throwing.
	 */
	@Override
	public boolean deleteDataset(String datasourceName, String datasetName) {
		return spatialAnalyst.deleteDataset(datasourceName, datasetName);

	}

	/**
	 * GeometrySpatialAnalystResult is converted, so a failed geometry buffer returns succeed=false
	 * with the message instead of throwing.
	 */
	@Override
	public GeometrySpatialAnalystResult buffer(Geometry region, BufferAnalystParameter parameter,
			GeometrySpatialAnalystResultSetting returnOption) {
		return spatialAnalyst.buffer(region, parameter, returnOption);
	}

	@Override
	public GeometrySpatialAnalystResult buffer(GeometryWithPrjCoordSys region, BufferAnalystParameter parameter,
			GeometrySpatialAnalystResultSetting returnOption) {
		return spatialAnalyst.buffer(region, parameter, returnOption);
	}

	/**
	 * A DatasetSpatialAnalystResult return, so a bad sign or a mismatched result datasource comes
	 * back as a failed result.
	 */
	@Override
	public DatasetSpatialAnalystResult buffer(String datasetSign, QueryParameter queryParameter,
			BufferAnalystParameter parameter, BufferResultSetting returnOption) {
		return spatialAnalyst.buffer(datasetSign, queryParameter, parameter, returnOption);
	}

	/**
	 * Overlay calls returning DatasetSpatialAnalystResult report a different-provider failure as a
	 * failed result.
	 */
	@Override
	public DatasetSpatialAnalystResult erase(String sourceDataset, QueryParameter sourceDatasetFilter,
			String operateDataset, QueryParameter operateDatasetFilter, DatasetOverlayResultSetting resultSetting) {
		return spatialAnalyst.erase(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
				resultSetting);
	}

	@Override
	public DatasetSpatialAnalystResult erase(String sourceDataset, QueryParameter sourceDatasetFilter,
			Geometry[] operateGeometry, DatasetOverlayResultSetting resultSetting) {
		return spatialAnalyst.erase(sourceDataset, sourceDatasetFilter, operateGeometry, resultSetting);
	}

	@Override
	public GeometrySpatialAnalystResult erase(Geometry sourceGeometry, Geometry operateGeometry,
			GeometrySpatialAnalystResultSetting resultSetting) {
		return spatialAnalyst.erase(sourceGeometry, operateGeometry, resultSetting);
	}

	@Override
	public DatasetSpatialAnalystResult identity(String sourceDataset, QueryParameter sourceDatasetFilter,
			String operateDataset, QueryParameter operateDatasetFilter, DatasetOverlayResultSetting resultSetting) {
		return spatialAnalyst.identity(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
				resultSetting);
	}

	@Override
	public DatasetSpatialAnalystResult identity(String sourceDataSet, QueryParameter sourceDatasetFilter,
			Geometry[] operateGeometry, DatasetOverlayResultSetting resultSetting) {
		return spatialAnalyst.identity(sourceDataSet, sourceDatasetFilter, operateGeometry, resultSetting);
	}

	@Override
	public GeometrySpatialAnalystResult identity(Geometry sourceGeometry, Geometry operateGeometry,
			GeometrySpatialAnalystResultSetting resultSetting) {
		return spatialAnalyst.identity(sourceGeometry, operateGeometry, resultSetting);
	}

	@Override
	public DatasetSpatialAnalystResult intersect(String sourceDataset, QueryParameter sourceDatasetFilter,
			String operateDataset, QueryParameter operateDatasetFilter, DatasetOverlayResultSetting resultSetting) {
		return spatialAnalyst.intersect(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
				resultSetting);

	}

	@Override
	public DatasetSpatialAnalystResult intersect(String sourceDataSet, QueryParameter sourceDatasetFilter,
			Geometry[] operateGeometry, DatasetOverlayResultSetting resultSetting) {
		return spatialAnalyst.intersect(sourceDataSet, sourceDatasetFilter, operateGeometry, resultSetting);
	}

	@Override
	public GeometrySpatialAnalystResult intersect(Geometry sourceGeometry, Geometry operateGeometry,
			GeometrySpatialAnalystResultSetting resultSetting) {
		return spatialAnalyst.intersect(sourceGeometry, operateGeometry, resultSetting);
	}

	@Override
	public DatasetSpatialAnalystResult union(String sourceDataset, QueryParameter sourceDatasetFilter,
			String operateDataset, QueryParameter operateDatasetFilter, DatasetOverlayResultSetting resultSetting) {
		return spatialAnalyst.union(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
				resultSetting);
	}

	@Override
	public DatasetSpatialAnalystResult union(String sourceDataSet, QueryParameter sourceDatasetFilter,
			Geometry[] operateGeometry, DatasetOverlayResultSetting resultSetting) {
		return spatialAnalyst.union(sourceDataSet, sourceDatasetFilter, operateGeometry, resultSetting);
	}

	@Override
	public GeometrySpatialAnalystResult union(Geometry sourceGeometry, Geometry operateGeometry,
			GeometrySpatialAnalystResultSetting resultSetting) {
		return spatialAnalyst.union(sourceGeometry, operateGeometry, resultSetting);
	}

	@Override
	public DatasetSpatialAnalystResult update(String sourceDataset, QueryParameter sourceDatasetFilter,
			String operateDataset, QueryParameter operateDatasetFilter, DatasetOverlayResultSetting resultSetting) {
		return spatialAnalyst.update(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
				resultSetting);
	}

	@Override
	public DatasetSpatialAnalystResult update(String sourceDataSet, QueryParameter sourceDatasetFilter,
			Geometry[] operateGeometry, DatasetOverlayResultSetting resultSetting) {
		return spatialAnalyst.update(sourceDataSet, sourceDatasetFilter, operateGeometry, resultSetting);
	}

	@Override
	public GeometrySpatialAnalystResult update(Geometry sourceGeometry, Geometry operateGeometry,
			GeometrySpatialAnalystResultSetting resultSetting) {
		return spatialAnalyst.update(sourceGeometry, operateGeometry, resultSetting);
	}

	@Override
	public DatasetSpatialAnalystResult clip(String sourceDataset, QueryParameter sourceDatasetFilter,
			String operateDataset, QueryParameter operateDatasetFilter, DatasetOverlayResultSetting resultSetting) {
		return spatialAnalyst.clip(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
				resultSetting);
	}

	/**
	 * SpatialQuery3DResult is not converted, so an unsupported 3D provider or unknown dataset
	 * reaches the caller as an exception.
	 */
	@Override
	public SpatialQuery3DResult getRelativePosition3D(String sourceDataset, QueryParameter sourceDatasetFilter,
			String operateDataset, QueryParameter operateDatasetFilter,
			DatasetSpatialQuery3DResultSetting resultSetting) {
		return spatialAnalyst.getRelativePosition3D(sourceDataset, sourceDatasetFilter, operateDataset,
				operateDatasetFilter, resultSetting);
	}

	@Override
	public SpatialQuery3DResult getRelativePosition3D(String sourceDataset, QueryParameter sourceDatasetFilter,
			Geometry operateGeometry, double bottomAltitude, double extendedHeight,
			DatasetSpatialQuery3DResultSetting resultSetting) {
		return spatialAnalyst.getRelativePosition3D(sourceDataset, sourceDatasetFilter, operateGeometry,
				bottomAltitude, extendedHeight, resultSetting);
	}

	@Override
	public SpatialQuery3DResult spatialQuery3D(String sourceDataset, QueryParameter sourceDatasetFilter,
			String operateDataset, QueryParameter operateDatasetFilter, PositionMode positionMode,
			DatasetSpatialQuery3DResultSetting resultSetting) {
		return spatialAnalyst.spatialQuery3D(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
				positionMode, resultSetting);
	}

	@Override
	public SpatialQuery3DResult spatialQuery3D(String sourceDataset, QueryParameter sourceDatasetFilter,
			Geometry operateGeometry, double bottomAltitude, double extendedHeight, PositionMode positionMode,
			DatasetSpatialQuery3DResultSetting resultSetting) {
		return spatialAnalyst.spatialQuery3D(sourceDataset, sourceDatasetFilter, operateGeometry, bottomAltitude,
				extendedHeight, positionMode, resultSetting);
	}

	/**
	 * SpatialAnalyst3DResult is not among the converted types, so dataset-based 3D failures are
	 * rethrown.
	 */
	@Override
	public SpatialAnalyst3DResult getSection(String sourceDataset, QueryParameter sourceDatasetFilter,
			Geometry3D[] plane, DatasetSpatialAnalyst3DResultSetting resultSetting) {
		return spatialAnalyst.getSection(sourceDataset, sourceDatasetFilter, plane, resultSetting);
	}

	@Override
	public SpatialAnalyst3DResult planeProjection(String sourceDataset, QueryParameter sourceDatasetFilter,
			Geometry3D plane, DatasetSpatialAnalyst3DResultSetting resultSetting) {
		return spatialAnalyst.planeProjection(sourceDataset, sourceDatasetFilter, plane, resultSetting);
	}

	@Override
	public SpatialAnalyst3DResult shadowVolume(String sourceDataset, QueryParameter sourceDatasetFilter,
			ShadowVolumeParameter param, DatasetSpatialAnalyst3DResultSetting resultSetting) {
		return spatialAnalyst.shadowVolume(sourceDataset, sourceDatasetFilter, param, resultSetting);
	}

	@Override
	public GeometrySpatialAnalyst3DResult getSkylineSectorBody(GeoLine3D sectorProfile, Point3D observerPoint,
			double visibleRange, boolean hasBottomFace, GeometrySpatialAnalystResultSetting resultSetting) {
		return spatialAnalyst.getSkylineSectorBody(sectorProfile, observerPoint, visibleRange, hasBottomFace,
				resultSetting);
	}

	@Override
	public GeometrySpatialAnalyst3DResult getViewShedBody(ArrayList<Point3Ds> line3Ds, Point3D observerPoint,
			double observerHeight, ViewShedType vst, boolean isAnalystAll,
			GeometrySpatialAnalystResultSetting resultSetting) {
		return spatialAnalyst.getViewShedBody(line3Ds, observerPoint, observerHeight, vst, isAnalystAll, resultSetting);
	}

	/**
	 * GeometrySpatialAnalyst3DResult is converted, so a provider without 3D support yields
	 * succeed=false with the fixed 3D-support message.
	 */
	@Override
	public GeometrySpatialAnalyst3DResult buffer3D(Geometry3D geometry, BufferAnalyst3DParameter param,
			GeometrySpatialAnalystResultSetting resultSetting) {
		return spatialAnalyst.buffer3D(geometry, param, resultSetting);
	}

	@Override
	public SpatialAnalyst3DResult sunlightAnalysis(String sourceDataset, QueryParameter sourceDatasetFilter,
			SunlightParameter param, DatasetSpatialAnalyst3DResultSetting resultSetting) {
		return spatialAnalyst.sunlightAnalysis(sourceDataset, sourceDatasetFilter, param, resultSetting);
	}

	@Override
	public SpatialAnalyst3DResult buildGeoBody(String sourceDataset, QueryParameter sourceDatasetFilter,
			Geometry clipRegion, String[] otherDatasetSigns, boolean isCutSource,
			DatasetSpatialAnalyst3DResultSetting resultSetting) {
		return spatialAnalyst.buildGeoBody(sourceDataset, sourceDatasetFilter, clipRegion, otherDatasetSigns,
				isCutSource, resultSetting);
	}

	@Override
	public SpatialQuery3DResult getRelativePosition3D(Geometry operateGeometry, double bottomAltitude,
			double extendedHeight, Geometry operateGeometryOther, double bottomAltitudeOther,
			double extendedHeightOther, GeometrySpatialAnalystResultSetting resultSetting) {
		return spatialAnalyst.getRelativePosition3D(operateGeometry, bottomAltitude, extendedHeight,
				operateGeometryOther, bottomAltitudeOther, extendedHeightOther, resultSetting);
	}

	@Override
	public SpatialAnalyst3DResult buffer3D(String sourceDataset, QueryParameter sourceDatasetFilter,
			BufferAnalyst3DParameter param, DatasetSpatialAnalyst3DResultSetting resultSetting) {
		return spatialAnalyst.buffer3D(sourceDataset, sourceDatasetFilter, param, resultSetting);
	}

	@Override
	public SpatialAnalyst3DResult extractBorder(String sourceDataset, QueryParameter sourceDatasetFilter,
			BorderType borderType, DatasetSpatialAnalyst3DResultSetting resultSetting) {
		return spatialAnalyst.extractBorder(sourceDataset, sourceDatasetFilter, borderType, resultSetting);
	}

	@Override
	public SpatialAnalyst3DResult extractVector3D(String sourceDataset, QueryParameter sourceDatasetFilter,
			String szScene, String szLayer3D, double dInterpolationDis,
			DatasetSpatialAnalyst3DResultSetting resultSetting) {
		return spatialAnalyst
				.extractVector3D(sourceDataset, sourceDatasetFilter, szScene, szLayer3D, dInterpolationDis,
						resultSetting);
	}

	@Override
	public GeometrySpatialAnalyst3DResult extractVector3D(Geometry[] sourceGeometry3Ds, String szScene,
			String szLayer3D, double dInterpolationDis, GeometrySpatialAnalystResultSetting resultSetting) {
		return spatialAnalyst.extractVector3D(sourceGeometry3Ds, szScene, szLayer3D, dInterpolationDis, resultSetting);
	}

	@Override
	public GeometrySpatialAnalyst3DResult envelop(Geometry3D[] sourceGeometry3Ds, double envelopHeight,
			GeometrySpatialAnalystResultSetting resultSetting) {
		return spatialAnalyst.envelop(sourceGeometry3Ds, envelopHeight, resultSetting);
	}

	@Override
	public SpatialAnalyst3DResult modelClip(String sourceDataset, QueryParameter sourceDatasetFilter,
			Geometry[] clipRegions, ClipType clipType, ConstraintType constraintType,
			DatasetSpatialAnalyst3DResultSetting resultSetting) {
		return spatialAnalyst.modelClip(sourceDataset, sourceDatasetFilter, clipRegions, clipType, constraintType,
				resultSetting);
	}

	@Override
	public GeometrySpatialAnalyst3DResult getGeometry3DInfo(Geometry3D[] sourceGeos, boolean isE80,
			GeometrySpatialAnalystResultSetting resultSetting) {
		return spatialAnalyst.getGeometry3DInfo(sourceGeos, isE80, resultSetting);
	}

	@Override
	public GeometrySpatialAnalyst3DResult booleanOperator3D(Geometry3D sourceGeometry, Geometry3D operateGeometrySource,
			BooleanOperator3DMode mode, GeometrySpatialAnalystResultSetting resultSetting) {
		return spatialAnalyst.booleanOperator3D(sourceGeometry, operateGeometrySource, mode, resultSetting);
	}

	@Override
	public GeometrySpatialAnalyst3DResult loft(Geometry region, GeoLine3D geoLine, Boolean isCrossExtent,
			int snapCoefficient, GeometrySpatialAnalystResultSetting resultSetting) {
		return spatialAnalyst.loft(region, geoLine, isCrossExtent, snapCoefficient, resultSetting);
	}

	@Override
	public GeometrySpatialAnalyst3DResult convexHull(GeoModel3D model, GeometrySpatialAnalystResultSetting result) {
		return spatialAnalyst.convexHull(model, result);
	}

	@Override
	public DatasetSpatialAnalystResult clip(String sourceDataSet, QueryParameter sourceDatasetFilter,
			Geometry[] operateGeometry, DatasetOverlayResultSetting resultSetting) {
		return spatialAnalyst.clip(sourceDataSet, sourceDatasetFilter, operateGeometry, resultSetting);
	}

	@Override
	public GeometrySpatialAnalystResult clip(Geometry sourceGeometry, Geometry operateGeometry,
			GeometrySpatialAnalystResultSetting resultSetting) {
		return spatialAnalyst.clip(sourceGeometry, operateGeometry, resultSetting);
	}

	@Override
	public DatasetSpatialAnalystResult xor(String sourceDataset, QueryParameter sourceDatasetFilter,
			String operateDataset, QueryParameter operateDatasetFilter, DatasetOverlayResultSetting resultSetting) {
		return spatialAnalyst.xor(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
				resultSetting);
	}

	@Override
	public DatasetSpatialAnalystResult xor(String sourceDataSet, QueryParameter sourceDatasetFilter,
			Geometry[] operateGeometry, DatasetOverlayResultSetting resultSetting) {
		return spatialAnalyst.xor(sourceDataSet, sourceDatasetFilter, operateGeometry, resultSetting);
	}

	@Override
	public GeometrySpatialAnalystResult xor(Geometry sourceGeometry, Geometry operateGeometry,
			GeometrySpatialAnalystResultSetting resultSetting) {
		return spatialAnalyst.xor(sourceGeometry, operateGeometry, resultSetting);
	}

	/**
	 * ProximityAnalystResult is not converted, so the exception from trying every provider reaches
	 * the caller.
	 */
	@Override
	public ProximityAnalystResult createThiessenPolygon(ProximityAnalystParameterForDatasetInput param) {
		return spatialAnalyst.createThiessenPolygon(param);
	}

	@Override
	public ProximityAnalystResult createThiessenPolygon(ProximityAnalystParameterForPointsInput param) {
		return spatialAnalyst.createThiessenPolygon(param);
	}

	/**
	 * ComputeDistanceResult failures, such as an unknown input dataset, are rethrown.
	 */
	@Override
	public ComputeDistanceResult computeMinDistance(ComputeMinDistanceParameterForDatasetInput distanceParam) {
		return spatialAnalyst.computeMinDistance(distanceParam);
	}

	@Override
	public ComputeDistanceResult computeMinDistance(ComputeMinDistanceParameterForGeometriesInput distanceParam) {
		return spatialAnalyst.computeMinDistance(distanceParam);
	}

	/**
	 * Extraction methods declared to return DatasetSpatialAnalystResult turn a null parameter or
	 * unknown sign into a failed result.
	 */
	@Override
	public DatasetSpatialAnalystResult extractIsoregion(String pointsDfs, QueryParameter pointsQuery,
			String expressField, double clearDistance, ExtractParameter extractParameter,
			DataReturnOption dataReturnOption) {
		return spatialAnalyst.extractIsoregion(pointsDfs, pointsQuery, expressField, clearDistance, extractParameter,
				dataReturnOption);
	}

	@Override
	public DatasetSpatialAnalystResult extractIsoregion(String pointsDfs, QueryParameter pointsQuery,
			String expressField, double clearDistance, ExtractParameter extractParameter,
			DataReturnOption dataReturnOption, InterpolateType interpolateType) {
		return spatialAnalyst.extractIsoregion(pointsDfs, pointsQuery, expressField, clearDistance, extractParameter,
				dataReturnOption, interpolateType);
	}

	@Override
	public DatasetSpatialAnalystResult extractIsoline(String pointsDfs, QueryParameter pointsQuery,
			String expressField, double clearDistance, ExtractParameter extractParameter,
			DataReturnOption dataReturnOption, InterpolateType interpolateType) {
		return spatialAnalyst.extractIsoline(pointsDfs, pointsQuery, expressField, clearDistance, extractParameter,
				dataReturnOption, interpolateType);
	}

	@Override
	public DatasetSpatialAnalystResult extractIsoregion(String gridSign, ExtractParameter extractParameter,
			DataReturnOption dataReturnOption) {
		return spatialAnalyst.extractIsoregion(gridSign, extractParameter, dataReturnOption);
	}

	@Override
	public DatasetSpatialAnalystResult extractIsoregion(Point2D[] controlPoints, double[] controlPointsZValues,
			double distEpsilon, ExtractParameter parameter, DataReturnOption returnOption) {
		return spatialAnalyst.extractIsoregion(controlPoints, controlPointsZValues, distEpsilon, parameter,
				returnOption);
	}

	@Override
	public DatasetSpatialAnalystResult extractIsoregion(Point2D[] controlPoints, double[] controlPointsZValues,
			double distEpsilon, ExtractParameter parameter, DataReturnOption returnOption, InterpolateType type) {
		return spatialAnalyst.extractIsoregion(controlPoints, controlPointsZValues, distEpsilon, parameter,
				returnOption, type);
	}

	@Override
	public DatasetSpatialAnalystResult extractIsoline(String pointsDfs, QueryParameter pointsQuery,
			String expressField, double clearDistance, ExtractParameter extractParameter,
			DataReturnOption dataReturnOption) {
		return spatialAnalyst.extractIsoline(pointsDfs, pointsQuery, expressField, clearDistance, extractParameter,
				dataReturnOption);
	}

	@Override
	public DatasetSpatialAnalystResult extractIsoline(String gridSign, ExtractParameter extractParameter,
			DataReturnOption dataReturnOption) {
		return spatialAnalyst.extractIsoline(gridSign, extractParameter, dataReturnOption);
	}

	@Override
	public DatasetSpatialAnalystResult extractIsoline(Point2D[] controlPoints, double[] controlPointsZValues,
			double distEpsilon, ExtractParameter parameter, DataReturnOption returnOption, InterpolateType interType) {
		return spatialAnalyst.extractIsoline(controlPoints, controlPointsZValues, distEpsilon, parameter,
				returnOption, interType);
	}

	@Override
	public DatasetSpatialAnalystResult extractIsoline(Point2D[] controlPoints, double[] controlPointsZValues,
			double distEpsilon, ExtractParameter parameter, DataReturnOption returnOption) {
		return spatialAnalyst.extractIsoline(controlPoints, controlPointsZValues, distEpsilon, parameter,
				returnOption);
	}

	/**
	 * InterpolationResult is not converted, so a null parameter surfaces as
	 * IllegalArgumentException.
	 */
	@Override
	public InterpolationResult interpolate(InterpolationParameter interpolateParam) {
		return spatialAnalyst.interpolate(interpolateParam);
	}

	@Override
	public DatasetSpatialAnalystResult generateSpatialData(GenerateSpatialDataParameter param,
			DataReturnOption returnOption) {
		return spatialAnalyst.generateSpatialData(param, returnOption);
	}

	/**
	 * An array return type, so a null parameter, a null source filter or a different-provider
	 * error is rethrown.
	 */
	@Override
	public GeoRelationResult<?>[] geoRelation(GeoRelationParameter param) {
		return spatialAnalyst.geoRelation(param);
	}

	@Override
	public DatasetSpatialAnalystResult calculateAspect(String gridDatasetSign,
			TerrainAnalystSetting terrainAnalystSetting, DataReturnOption returnOption) {
		return spatialAnalyst.calculateAspect(gridDatasetSign, terrainAnalystSetting, returnOption);
	}

	@Override
	public List<DatasetSpatialAnalystResult> calculateCurvature(String srcGrid, double zFactor,
			String profileCurvatureResult, String planCurvatureResult, DataReturnOption returnOption) {
		return spatialAnalyst.calculateCurvature(srcGrid, zFactor, profileCurvatureResult, planCurvatureResult,
				returnOption);
	}

	@Override
	public DatasetSpatialAnalystResult calculateSlope(String srcGrid, TerrainAnalystSetting terrainAnalystSetting,
			SlopeType slopeType, double calcuCoef, DataReturnOption returnOption) {
		return spatialAnalyst.calculateSlope(srcGrid, terrainAnalystSetting, slopeType, calcuCoef, returnOption);
	}

	/**
	 * Primitive double return, so every failure is rethrown by the handler.
	 */
	@Override
	public double computeSurfaceArea(String gridDatasetSign, Geometry region) {
		return spatialAnalyst.computeSurfaceArea(gridDatasetSign, region);
	}

	@Override
	public double computeSurfaceDistance(String gridDatasetSign, Geometry line) {
		return spatialAnalyst.computeSurfaceDistance(gridDatasetSign, line);
	}

	/**
	 * ProfileResult is not among the converted types; failures propagate as exceptions.
	 */
	@Override
	public ProfileResult calculateProfile(String gridDatasetSign, Geometry line, double sampleRate) {
		return spatialAnalyst.calculateProfile(gridDatasetSign, line, sampleRate);
	}

	@Override
	public ProfileResult calculateProfile(String gridDatasetSign, String lineDatadet, double sampleRate) {
		return spatialAnalyst.calculateProfile(gridDatasetSign, lineDatadet, sampleRate);
	}

	@Override
	public DatasetSpatialAnalystResult calculatePlumbProfile(Point2D startPoint, Point2D endPoint,
			String[] modelDatasets, String surfaceGrid, boolean returnRecordsetOrDataset) {
		return spatialAnalyst.calculatePlumbProfile(startPoint, endPoint, modelDatasets, surfaceGrid,
				returnRecordsetOrDataset);
	}

	@Override
	public CostPathLineResult costPathLine(String gridDatasetSign, Point2D pnt1, Point2D pnt2,
			SmoothMethod smoothMethod, int weight, DataReturnOption returnOption, double resistanceAngle,
			double conductanceAngle) {
		return spatialAnalyst.costPathLine(gridDatasetSign, pnt1, pnt2, smoothMethod, weight, returnOption,
				resistanceAngle, conductanceAngle);
	}

	/**
	 * CutFillResult is not converted, so a null or unknown grid sign is thrown to the caller.
	 */
	@Override
	public CutFillResult cutFill(String midGrid, String bottomGrid, String resultGrid,
			boolean deleteExistResultDataset, boolean buildPyramid) {
		return spatialAnalyst.cutFill(midGrid, bottomGrid, resultGrid, deleteExistResultDataset, buildPyramid);
	}

	@Override
	public CutFillResult cutFill(String gridDatasetSign, Geometry region, double fillAltitude, String resultGrid,
			boolean deleteExistResultDataset, boolean buildPyramid) {
		return spatialAnalyst.cutFill(gridDatasetSign, region, fillAltitude, resultGrid, deleteExistResultDataset,
				buildPyramid);
	}

	@Override
	public CutFillResult cutFill(String gridDatasetSign, Geometry line3D, double distance, boolean isFill,
			String resultGrid, boolean deleteExistResultDataset, boolean buildPyramid) {
		return spatialAnalyst.cutFill(gridDatasetSign, line3D, distance, isFill, resultGrid, deleteExistResultDataset,
				buildPyramid);
	}

	@Override
	public GeometrySpatialAnalystResult flood(String gridDatasetSign, double waterLevel, Geometry maxVisibleRegion) {
		return spatialAnalyst.flood(gridDatasetSign, waterLevel, maxVisibleRegion);
	}

	@Override
	public DatasetSpatialAnalystResult extractValleyLine(String gridDatasetSign, Geometry searchRegion,
			String resultDatasource, String resultDataset, boolean deleteExistResultDataset) {
		return spatialAnalyst.extractValleyLine(gridDatasetSign, searchRegion, resultDatasource, resultDataset,
				deleteExistResultDataset);
	}

	@Override
	public DatasetSpatialAnalystResult extractRidgeLine(String gridDatasetSign, Geometry searchRegion,
			String resultDatasource, String resultDataset, boolean deleteExistResultDataset) {
		return spatialAnalyst.extractRidgeLine(gridDatasetSign, searchRegion, resultDatasource, resultDataset,
				deleteExistResultDataset);
	}

	@Override
	public double cutFill(String gridDatasetSign, double amount, boolean isExcavation, Geometry maxVisibleRegion) {
		return spatialAnalyst.cutFill(gridDatasetSign, amount, isExcavation, maxVisibleRegion);
	}

	/**
	 * Route methods return GeometrySpatialAnalystResult, so a provider failure arrives as
	 * succeed=false with its message.
	 */
	@Override
	public GeometrySpatialAnalystResult locatePoint(Route route, double measureValue, double offset,
			boolean outsideEndIsValid) {
		return spatialAnalyst.locatePoint(route, measureValue, offset, outsideEndIsValid);
	}

	@Override
	public GeometrySpatialAnalystResult locatePoint(String datasetName, String routeIDField, String routeID,
			double measureValue, double offset, boolean outsideEndIsValid) {
		return spatialAnalyst.locatePoint(datasetName, routeIDField, routeID, measureValue, offset, outsideEndIsValid);
	}

	@Override
	public GeometrySpatialAnalystResult locateLine(Route route, double fromMeasure, double toMeasure) {
		return spatialAnalyst.locateLine(route, fromMeasure, toMeasure);
	}

	@Override
	public GeometrySpatialAnalystResult locateLine(String datasetName, String routeIDField, String routeID,
			double fromMeasure, double toMeasure) {
		return spatialAnalyst.locateLine(datasetName, routeIDField, routeID, fromMeasure, toMeasure);
	}

	@Override
	public RouteCalculateMeasureResult calculateMeasureAtPoint(Route route, Point2D point, double searchRadius,
			boolean ignore) {
		return spatialAnalyst.calculateMeasureAtPoint(route, point, searchRadius, ignore);
	}

	/**
	 * A missing result datasource becomes a failed DatasetSpatialAnalystResult carrying the
	 * NO_PROVIDER_CONTAIN_DATASOURCE message.
	 */
	@Override
	public DatasetSpatialAnalystResult executeMathAnalystExpression(String expression, Geometry clipRegion,
			boolean isInteger, boolean estimate, String resultDatasource, String resultDatasetName,
			boolean deleteExistResultDataset) {
		return spatialAnalyst.executeMathAnalystExpression(expression, clipRegion, isInteger, estimate,
				resultDatasource, resultDatasetName, deleteExistResultDataset);
	}

	@Override
	public DatasetSpatialAnalystResult kernelDensity(DensityAnalystParameterInput inputParam,
			String sourceDatasetTag, String fieldName, String targetDatasource,
			String resultGridName, boolean deleteExistResultDataset) {
		return spatialAnalyst.kernelDensity(inputParam, sourceDatasetTag, fieldName, targetDatasource,
				resultGridName, deleteExistResultDataset);
	}

	/**
	 * The 3D-region cut and fill returns CutFillResult, so its failures are rethrown like the
	 * other cut-and-fill overloads.
	 */
	@Override
	public CutFillResult cutFill(String originalGrid, Geometry3D cutRegion3D, String resultDataset,
			boolean deleteExistResultDataset, boolean buildPyramid) {
		return spatialAnalyst.cutFill(originalGrid, cutRegion3D, resultDataset, deleteExistResultDataset, buildPyramid);
	}
}
