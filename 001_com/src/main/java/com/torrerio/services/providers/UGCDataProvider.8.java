package com.torrerio.services.providers;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.Recordset;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.DomainInfo;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.spi.AttachmentCapabilities;
import com.torrerio.services.components.spi.BatchEditCapability;
import com.torrerio.services.components.spi.CoordTransferCapabilities;
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.FeatureMetadataCapabilities;
import com.torrerio.services.components.spi.GetFeatureSupportDynamicProj;
import com.torrerio.services.components.spi.GridValueCapabilities;
import com.torrerio.services.components.spi.MVTSupportedProvider;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.event.DatasetEditedListener;
import com.torrerio.services.event.EventUtils;
import com.torrerio.services.providers.resource.UGCDataProviderResource;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.providers.util.CoordinateConversionToolUseUGO;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

public class UGCDataProvider implements DataProvider, ProviderContextAware,
		Disposable, CoordTransferCapabilities, GetFeatureSupportDynamicProj,
		FeatureMetadataCapabilities, AttachmentCapabilities, BatchEditCapability,
		GridValueCapabilities ,WorkspaceRefreshable,MVTSupportedProvider{
	
	private static final ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.providers.UGCDataProviderResource");

	private static final LocLogger logger = LogUtil.getLocLogger(UGCDataProvider.class, resourceManager);


	private static final OperationResourceManager operationResourceManager = new OperationResourceManager(
			"com.torrerio.services.providers.UGCDataProviderResource");
	private static final LocLogger operationLogger = LogUtil.getOperationLocLogger(
			UGCDataProvider.class, operationResourceManager);

	private static final String providerName = "UGCDataProvider";

	private static final DatasetEditedListener datasetEditedListener = 
			(DatasetEditedListener) EventUtils.getDelegate(DatasetEditedListener.class);

	/**
	 * Shared by every provider instance; its entries are matched against time-zone tokens when
	 * parsing date values.
	 */
	private static List<String> datasetNameList = new ArrayList<String>();

	/**
	 * Lock objects per key, created concurrently across threads.
	 */
	private final ConcurrentHashMap<String, Object> lockObjects = new ConcurrentHashMap<String, Object>();

	private List<String> nameList = new ArrayList<String>();
	
    private static class InnerUGCDataProvider implements Disposable {

		private IWorkspace workspace;

		private String datasourceName;


		private Datasource datasource;

		/**
		 * Per-dataset caches keyed by dataset name; plain HashMaps, so concurrent use relies on
		 * rwLock.
		 */
		private Map<String, List<FieldInfo>> fieldInfosCache = new HashMap<String, List<FieldInfo>>();
		private Map<String, List<DomainInfo>> domainInfosCache = new HashMap<String, List<DomainInfo>>();

		private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
		private ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();

		private DatasourceInfo datasourceInfo;

		private int maxFeatures;
		
		/**
		 * Throws IllegalArgumentException for an unknown name and NotSupportedException for a
		 * dataset that is not a vector type.
		 */
		private DatasetVector getDatasetVector(String name) {
			if (!datasource.getDatasets().contains(name)) {
				throw new IllegalArgumentException(resourceManager.getMessage(
						UGCDataProviderResource.GETFEATURE_DATASETNAME_NOTEXIST.name(),
						name));
			}
			Dataset dataset = datasource.getDatasets().get(name);
			if (!isVectorDataset(dataset)) {
                throw new NotSupportedException(resourceManager.getMessage(
                						UGCDataProviderResource.GETFEATURE_DATASET_NOTVECTOR.name(),
                						name));
            }
			return (DatasetVector) dataset;
		}


		private GetFeatureResult getFeaturesBySpatialQuery(
				DatasetVector datasetVector, Geometry geometry,
				SpatialQueryMode spatialQueryMode, String attributeFilter,
				String[] fields, int maxFeatures, PrjCoordSys prjCoordSys, int start, int end, boolean returnContent, String orderBy) {
			if (datasetVector != null && geometry != null && spatialQueryMode != null) {
				Geometry projectedGeometry = projectGeometry(geometry, datasetVector.getPrjCoordSys());
				com.torrerio.data.QueryParameter queryParameter = new com.torrerio.data.QueryParameter();
				// Static cursor so the record count is available and records can be paged by
				// index.
				queryParameter.setCursorType(CursorType.STATIC);
				queryParameter.setSpatialQueryObject(CommontypesConversion.getUGOGeometry(projectedGeometry));
				queryParameter.setHasGeometry(returnContent);
				if (StringUtils.isNotEmpty(orderBy)) {
					queryParameter.setOrderBy(new String[]{orderBy});
				}
				queryParameter.setSpatialQueryMode((com.torrerio.data.SpatialQueryMode) com.torrerio.data.SpatialQueryMode.parse(
						com.torrerio.data.SpatialQueryMode.class, spatialQueryMode.name()));
				if (attributeFilter != null) {
					queryParameter.setAttributeFilter(attributeFilter);
				}
				// Rewrites the caller's fields array in place, removing table prefixes.
				if (fields != null) {
					for (int i = 0; i < fields.length; i++) {
						fields[i] = stripTablePrefix(fields[i]);
					}
					QueryHelper.setReturnFieldNames(null, fields,
							datasetVector, queryParameter);
				}
				Recordset recordset = datasetVector.query(queryParameter);
				// Total count is taken before paging, so it reflects every match, not only the
				// returned page.
				int totalCount = recordset.getRecordCount();
				com.torrerio.data.PrjCoordSys outputCoordSys = CommontypesConversion
						.getUGOPrjCoordSys(prjCoordSys);

				String[] excludeFields = getExcludedFields(datasetVector.getName());
				List<Feature> features = convertRecordsetToFeatures(
						outputCoordSys, recordset, start, end, fields, -1,
						resolveMaxFeatures(maxFeatures), excludeFields, returnContent);
				GetFeatureResult result = new GetFeatureResult(totalCount)
						.features(features);
				// Disposed only on success; the recordset is not disposed on this path.
				queryParameter.dispose();
				return result;
			} else {
				throw new IllegalArgumentException(
						resourceManager
								.getMessage(UGCDataProviderResource.GETFEATUREBYSPATIALQUERY_INPUT_NULL
										.name()));
			}
		}

		private int computeEndIndex(int start, int end, int maxFeatures) {
			// Caps the window at maxFeatures records past start, e.g. start 10, end 500, max 200
			// gives 210.
			return Math.min(maxFeatures, end - start) + start;
		}

		/**
		 * Reprojects geometry into the dataset's coordinate system; a geometry with no system, or
		 * a user-defined one with EPSG code 0 (a plain axis system), is returned unchanged.
		 */
		private Geometry projectGeometry(Geometry geometry,
				com.torrerio.data.PrjCoordSys prjCoordSys) {
			boolean hasCoordSys = geometry.prjCoordSys != null;
			boolean isAxis = hasCoordSys && geometry.prjCoordSys.epsgCode == 0
					&& geometry.prjCoordSys.type == PrjCoordSysType.PCS_USER_DEFINED;
			if (hasCoordSys && !isAxis) {
				PrjCoordSys outPrjCoordSys = CommontypesConversion
						.getPrjCoordSys(prjCoordSys);
				if (!outPrjCoordSys.equals(geometry.prjCoordSys)) {
					geometry = CoordinateConversionToolUseUGO.convert(geometry,
							geometry.prjCoordSys,
							outPrjCoordSys);
				}

			}
			return geometry;
		}

		private GetFeatureResult getFeaturesByBuffer(DatasetVector vector, Geometry geometry, double bufferDistance, String attributeFilter, String[] fields, int maxFeatures, int start, int end, PrjCoordSys prjCoordSys, boolean returnContent) {
			// Written as !(bufferDistance <= 0) so that NaN also passes the check.
			if (vector != null && geometry != null && !(bufferDistance <= 0)) {
				Geometry projectedGeometry = projectGeometry(geometry, vector.getPrjCoordSys());
				com.torrerio.data.Geometry geom2D = CommontypesConversion.getUGOGeometry(projectedGeometry);
				// Converts geographic coordinates to projected ones before the buffer query, so
				// the distance is applied in projected units.
				UGCProviderTool.convertGCSToPCS(geom2D, vector.getPrjCoordSys());
				Recordset recordset;
				if (attributeFilter == null) {
					recordset = vector.query(geom2D, bufferDistance, CursorType.STATIC);
				} else {
					recordset = vector.query(geom2D, bufferDistance,
							attributeFilter, CursorType.STATIC);
				}
				GetFeatureResult result = new GetFeatureResult(recordset.getRecordCount());
				String[] excludeFields = getExcludedFields(vector.getName());
				List<Feature> features = convertRecordsetToFeatures(
						CommontypesConversion.getUGOPrjCoordSys(prjCoordSys), recordset,
						start, end, fields, -1, resolveMaxFeatures(maxFeatures), excludeFields, returnContent);
				return result.features(features);
			} else {
				throw new IllegalArgumentException(
						resourceManager.getMessage(UGCDataProviderResource.GETFEATUREBYBUFFER_INPUT_NULL.name()));
			}
		}

		private GetFeatureResult getFeaturesByBounds(DatasetVector vector, PrjCoordSys boundsPrjCoordSys, Rectangle2D bounds, String attributeFilter, String[] fields, int maxFeatures, PrjCoordSys prjCoordSys, int start, int end, boolean returnContent) {
			// A network dataset's node child is queried with the same window and limit as the
			// edges, so the merged list can hold up to twice the limit.
			if (vector.getType().equals(com.torrerio.data.DatasetType.NETWORK) && vector.getChildDataset() != null) {
				GetFeatureResult resultPoint = queryFeaturesByBounds(vector.getChildDataset(), boundsPrjCoordSys, bounds, attributeFilter, fields, maxFeatures, prjCoordSys, start, end, returnContent);
				GetFeatureResult resultLine = queryFeaturesByBounds(vector, boundsPrjCoordSys, bounds, attributeFilter, fields, maxFeatures, prjCoordSys, start, end, returnContent);
				GetFeatureResult result = new GetFeatureResult(resultPoint.totalCount + resultLine.totalCount);
				List<Feature> list = new ArrayList<Feature>();
				list.addAll(resultPoint.features);
				list.addAll(resultLine.features);
				result.features(list);
				return result;
			}
			return queryFeaturesByBounds(vector, boundsPrjCoordSys, bounds, attributeFilter, fields, maxFeatures, prjCoordSys, start, end, returnContent);
		}

		private GetFeatureResult queryFeaturesByBounds(DatasetVector vector, PrjCoordSys boundsPrjCoordSys, Rectangle2D bounds, String attributeFilter, String[] fields, int maxFeatures, PrjCoordSys prjCoordSys, int start, int end, boolean returnContent) {
			if (bounds == null) {
				throw new IllegalArgumentException(
						resourceManager.getMessage(UGCDataProviderResource.GETFEATUREBYBOUNDS_BOUNDS_NULL.name()));
			}
			if (!bounds.isValid()) {
				throw new IllegalArgumentException(
						resourceManager.getMessage(UGCDataProviderResource.GETFEATUREBYBOUNDS_BOUNDS_INVALID.name()));
			}
			Geometry geometry = Geometry.fromRect2D(bounds);
			geometry.prjCoordSys = boundsPrjCoordSys;
			Geometry projectedGeometry = projectGeometry(geometry, vector.getPrjCoordSys());
			com.torrerio.data.Rectangle2D ugoRect2D = CommontypesConversion.getUGOGeometry(projectedGeometry).getBounds();

			Recordset recordset;
			if (attributeFilter == null) {
				recordset = vector.query(ugoRect2D, CursorType.STATIC);
			} else {
				recordset = vector.query(ugoRect2D, attributeFilter, CursorType.STATIC);
			}
			int maxFeatureCount = maxFeatures;
			// default limits when no maximum is given
			if (maxFeatures == 0) {
				if (vector.getType().equals(com.torrerio.data.DatasetType.POINT)) {
					maxFeatureCount = 2000;
				} else {
					maxFeatureCount = 200;
				}
			}
			GetFeatureResult result = new GetFeatureResult(recordset.getRecordCount())
					.features(convertRecordsetToFeatures(
							CommontypesConversion.getUGOPrjCoordSys(prjCoordSys), recordset,
							start, end, fields, -1, maxFeatureCount, getExcludedFields(vector.getName()), returnContent));
			return result;
		}

		private List<Feature> queryFeatures(DatasetVector datasetVector,
				QueryParameter parameters) {
			// -1 and a 0..0 window ask QueryHelper for all records with geometry.
			GetFeatureResult result = getFeaturesByParameter(datasetVector,
					parameters, -1, null, 0, 0, true);

			return result.features;
		}

		private GetFeatureResult getFeaturesByParameter(
				DatasetVector datasetVector, QueryParameter parameters, int maxFeatures,
				PrjCoordSys prjCoordSys, int start, int end, boolean returnContent) {
			Recordset recordset = queryRecordset(datasetVector, parameters,
					CursorType.STATIC);
			GetFeatureResult result = new GetFeatureResult(
					recordset.getRecordCount());

			// Runs after the query so that prefixed names have already been used for joins; only
			// join-free queries are stripped, for matching feature field names.
			stripFieldPrefixes(parameters);

			com.torrerio.data.PrjCoordSys outputCoordSys = CommontypesConversion
					.getUGOPrjCoordSys(prjCoordSys);
			String[] excludeFields = getExcludedFields(datasetVector.getName());
			result.features(convertRecordsetToFeatures(outputCoordSys,
					recordset, start, end, parameters.fields, -1,
					resolveMaxFeatures(maxFeatures), excludeFields, returnContent));
			return result;
		}

		private void disposeCoordSys(com.torrerio.data.PrjCoordSys prjCoordSys) {
			if (prjCoordSys != null) {
				prjCoordSys.dispose();
			}
		}

		private com.torrerio.data.PrjCoordSys toUgoCoordSys(
				PrjCoordSys prjCoordSys) {
			com.torrerio.data.PrjCoordSys ugoPrjCoord = CommontypesConversion
					.getUGOPrjCoordSys(prjCoordSys);
			if (ugoPrjCoord == null) {
				throw new IllegalArgumentException("prjCoordSys not valid ");
			}
			return ugoPrjCoord;
		}

		/**
		 * The UGO parameter is disposed in finally even on success; the recordset returned by
		 * query must outlive it.
		 */
		private Recordset queryRecordset(DatasetVector datasetVector,
				QueryParameter queryParam, CursorType cursorType) {
			checkNotNull(queryParam, "queryParam");

			com.torrerio.data.QueryParameter ugoQueryParam = QueryHelper
					.getQueryParameter(queryParam, datasetVector);
			Recordset recordset = null;
			try {
				// The cursor type is forced so later paging over the recordset behaves the same on
				// every path.
				if (ugoQueryParam.getCursorType() != cursorType) {
					ugoQueryParam.setCursorType(cursorType);
				}
				QueryHelper.setReturnFieldNames(queryParam.joinItems,
						queryParam.fields, datasetVector, ugoQueryParam);
				recordset = datasetVector.query(ugoQueryParam);
				return recordset;
			} finally {
				ugoQueryParam.dispose();
			}
		}

		private void stripFieldPrefixes(QueryParameter queryParam) {
			if (queryParam.joinItems == null || queryParam.joinItems.length == 0) {
				String[] fields = queryParam.fields;
				if (fields == null || fields.length == 0) {
					return;
				}
				for (int i = 0; i < fields.length; i++) {
					if (fields[i] != null && !fields[i].equals("") && fields[i].contains(".")) {
						int j = fields[i].indexOf('.');
						fields[i] = fields[i].substring(j + 1);
					}
				}
			}
		}

		/**
		 * Drops everything up to the first dot, e.g. "T.NAME" becomes "NAME"; names without a dot
		 * come back unchanged because indexOf returns -1.
		 */
		private String stripTablePrefix(String field) {
			if (field == null) {
				return null;
			}
			int index = field.indexOf('.');
			return field.substring(index + 1);
		}

		private GetFeatureResult getFeaturesByIds(
				DatasetVector datasetVector, int[] ids, String[] fields,
				int start, int end, PrjCoordSys prjCoordSys, boolean returnContent) {

			checkNotNull(datasetVector, "datasetVector");
			checkNotNull(ids, "ids");

			// Uses this provider's configured maxFeatures, not a per-call limit, unlike the other
			// query paths.
			Recordset recordset = datasetVector.query(ids, CursorType.STATIC);
			GetFeatureResult featureResult = new GetFeatureResult(recordset.getRecordCount());

			String[] excludeFields = getExcludedFields(datasetVector.getName());
			List<Feature> features = convertRecordsetToFeatures(
					CommontypesConversion.getUGOPrjCoordSys(prjCoordSys), recordset,
					start, end, fields, -1, maxFeatures, excludeFields, returnContent);
			recordset.dispose();

			return featureResult.features(features);
		}

		/**
		 * With no output system QueryHelper applies maxFeatures itself; with one, the end index
		 * carries the cap and limit is passed instead. The converted coordinate system is always
		 * disposed here, so callers must not reuse it.
		 */
		private List<Feature> convertRecordsetToFeatures(
				com.torrerio.data.PrjCoordSys outputCoordSys,
				Recordset recordset, int start, int end, String[] fields,
				int limit, int maxFeatures, String[] excludeFields, boolean returnContent) {
			List<Feature> features = null;
			try {
				features = outputCoordSys == null ?
						QueryHelper.getFeatures(recordset, start, end,
								fields, true, returnContent, maxFeatures, excludeFields):
						QueryHelper.getFeaturesEx(recordset, start,
								computeEndIndex(start, end, maxFeatures), fields, true,
								returnContent, limit, outputCoordSys,excludeFields);
			} finally {
				disposeCoordSys(outputCoordSys);
			}
			return features;
		}


		/**
		 * Null features, null geometries and geometries whose bounds throw leave a null slot in
		 * the array passed to Rectangle2D.union.
		 */
		private Rectangle2D unionBounds(List<Feature> features) {
			Rectangle2D[] rect2Ds = new Rectangle2D[features.size()];
			for (int i = 0; i < features.size(); i++) {
				if (features.get(i) != null && features.get(i).geometry != null) {
					try{
						rect2Ds[i] = features.get(i).geometry.getBounds();
					}catch (Exception e){
						logger.warn("Geometry.getBounds.nopoints");
					}

				}
			}
			return Rectangle2D.union(rect2Ds);
		}


		/**
		 * Copies client field values from feature into the current record of resultSet. Returns
		 * false on the first field that cannot be written, leaving earlier fields already set on
		 * the record.
		 */
		private boolean updateFeatureFields(Feature feature, Recordset resultSet) {
			if (feature == null || resultSet == null) {
				throw new IllegalArgumentException(resourceManager.getMessage(
						UGCDataProviderResource.UPDATEFIELDINFO_INPUT_NULL
								.name()));
			}
			FieldInfos infos = resultSet.getFieldInfos();
			if (infos == null) {
				logger.debug(resourceManager.getMessage(
						UGCDataProviderResource.UPDATEFIELDINFO_UGOFIELDINFOS_NULL
								.name()));
				return false;
			}
			// No values supplied means nothing to update, which counts as success.
			if (feature.fieldValues == null) {
				return true;
			}
			
			// fieldNames is indexed in step with fieldValues, so both arrays must be the same
			// length.
			if(feature.fieldValues.length!=feature.fieldNames.length)
			{
				throw new IllegalArgumentException("the number of \'fieldNames\' and \'fieldValues\' are not equal");
			}

			for (int i = 0; i < feature.fieldValues.length; i++) {
				String fieldName = feature.fieldNames[i];
				if (fieldName == null || fieldName.length() <= 0) {
					continue;
				}
				String lowerCase = fieldName.toLowerCase();
				// System fields prefixed "sm" are never written from client input, except
				// SmUserID.
				if (lowerCase.startsWith("sm")
						&& !lowerCase.equals("smuserid")) {
					continue;
				}

				String oldValue = feature.fieldValues[i];
				String newValue = null;
				if (infos.indexOf(fieldName) != -1) {
					Object newObj = resultSet.getFieldValue(fieldName);
					if (newObj != null) {
						newValue = newObj.toString();
					}
				} else {
					logger.debug(resourceManager
							.getMessage(
									UGCDataProviderResource.UPDATEFIELDINFO_UGOFIELDINFOS_FIELD_NOTEXIST
											.name(), fieldName));
				}
				com.torrerio.data.FieldInfo ugoFieldInfo = infos
						.get(fieldName);
				if (ugoFieldInfo == null) {
					continue;
				}

				if ((com.torrerio.data.FieldType.DATETIME.equals(ugoFieldInfo.getType()))) {
					if(null != newValue){
						// drop the time zone token before parsing
						String[] arraySpace = newValue.split(" ");
						// Assumes the value's toString has at least five space-separated tokens
						// with the zone as the fifth; fewer throws ArrayIndexOutOfBoundsException,
						// which the caller does not catch here.
						String temp = arraySpace[4];
						// Date.parse is deprecated and reads the default time zone, so the stored
						// instant is reformatted as local wall-clock time, which lets it compare
						// equal to a "yyyy-MM-dd HH:mm:ss" client value.
						long timeValue = Date.parse(newValue.replace(temp,""));
						Date checkInDate = new Date(timeValue);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						newValue = sdf.format(checkInDate);
					}
				}

				// Skip when both are null or the incoming value equals the stored one; a null
				// incoming value over a non-null stored one falls through and is treated as a
				// change.
				if (oldValue != null || newValue != null) {
					if (oldValue != null && oldValue.equals(newValue)) {
						continue;
					}
				} else {
					continue;
				}

				// A required field may not be cleared; the whole update is rejected rather than
				// skipping only this field.
				if (ugoFieldInfo.isRequired() && oldValue == null) {
					logger.debug(resourceManager
							.getMessage(
									UGCDataProviderResource.UPDATEFIELDINFO_UGOFIELDINFOS_REQUIREDFIELD_NOVALUE
											.name()));
					return false;
				}

				if (ugoFieldInfo.getType().equals(com.torrerio.data.FieldType.TEXT)
						&& !ugoFieldInfo.isZeroLengthAllowed() && oldValue != null && oldValue.length() == 0) {
					logger.debug(resourceManager
							.getMessage(
									UGCDataProviderResource.UPDATEFIELDINFO_UGOFIELDINFOS_FIELDLENGTH_ZERO
											.name()));
					return false;
				}

				try {
					boolean isSupportEmptyValue =
                            ugoFieldInfo.getType().equals(com.torrerio.data.FieldType.DOUBLE)
                            || ugoFieldInfo.getType().equals(com.torrerio.data.FieldType.INT16)
                            || ugoFieldInfo.getType().equals(com.torrerio.data.FieldType.INT32)
                            || ugoFieldInfo.getType().equals(com.torrerio.data.FieldType.INT64)
                            || ugoFieldInfo.getType().equals(com.torrerio.data.FieldType.TEXT);

					boolean res;
					// Labeled block so the custom-format date branch can leave with "break res"
					// once res is set; every other path falls out of the block with res assigned.
					res:{
						if (ugoFieldInfo.getType().equals(com.torrerio.data.FieldType.DATETIME)){
							if (oldValue == null || oldValue.equals("")){
								res = resultSet.setFieldValue(fieldName, null);
							}else{
								String tempDate ="";
								// With three or more tokens the fifth token is read as a zone
								// marker; with exactly three or four tokens the index 4 lookup
								// throws and the outer catch returns false.
								if(oldValue.split(" ").length>2)
                                {
                                    tempDate = oldValue.split(" ")[4];
                                }

								// A token in datasetNameList is stripped and parsed with
								// Date.parse; otherwise the pattern is built from the separators,
								// e.g. "2020/01/02 03:04:05" uses "yyyy/MM/dd HH:mm:ss".
								if (!datasetNameList.contains(tempDate)){
									StringBuilder dateFormatSB = new StringBuilder();
									if(oldValue.indexOf('/') != -1){
										dateFormatSB.append("yyyy/MM/dd");
									}else{
										dateFormatSB.append("yyyy-MM-dd");
									}
									if(oldValue.indexOf(':') != -1){
										dateFormatSB.append(" ");
										dateFormatSB.append("HH:mm:ss");
									}
                                    res = resultSet.setFieldValue(fieldName, new SimpleDateFormat(dateFormatSB.toString()).parse(oldValue));
                                    break res;
								}else{
									long timeValue = Date.parse(oldValue.replace(tempDate, ""));
									Date checkInDate = new Date(timeValue);
									res =resultSet.setFieldValue(fieldName,checkInDate );
								}

							}

						}else if (ugoFieldInfo.getType().equals(com.torrerio.data.FieldType.LONGBINARY) && oldValue != null){
							res = resultSet.setLongBinary(fieldName, oldValue.getBytes());
						}else if(isSupportEmptyValue && oldValue != null && "".equals(oldValue.trim())){    //专门处理double、int这些类型传空字符串
							res = resultSet.setFieldValue(fieldName, null);
						}else if(ugoFieldInfo.getType().equals(com.torrerio.data.FieldType.BOOLEAN)) {
							// Boolean.valueOf yields false for null or anything other than "true",
							// ignoring case.
							res = resultSet.setFieldValue(fieldName, Boolean.valueOf(oldValue));
						}else{
							try{
								res = resultSet.setFieldValue(fieldName, oldValue);
							}catch (Exception e){
								res = false;
							}
						}
					}

					if (!res) {
						logger.debug(resourceManager.getMessage(
								UGCDataProviderResource.UPDATEFIELDINFO_UPDATEFIELD_FAILED
										.name(), fieldName));
						return false;
					}
				} catch (Exception e) {
					logger.debug(e.getMessage(), e);
					return false;
				}
			}
			return true;
		}
		

		

		/**
		 * Tabular, CAD, network, model and 3D types count as vector here, since all are read as
		 * DatasetVector.
		 */
		private boolean isVectorDatasetType(com.torrerio.data.DatasetType type) {
			boolean isVectorDataset = false;
			if (ArrayUtils.contains(new com.torrerio.data.DatasetType[] { com.torrerio.data.DatasetType.POINT, com.torrerio.data.DatasetType.LINE,
					com.torrerio.data.DatasetType.REGION, com.torrerio.data.DatasetType.TEXT, com.torrerio.data.DatasetType.CAD,
					com.torrerio.data.DatasetType.TABULAR, com.torrerio.data.DatasetType.NETWORK, com.torrerio.data.DatasetType.POINTEPS, com.torrerio.data.DatasetType.LINEEPS,
					com.torrerio.data.DatasetType.REGIONEPS,com.torrerio.data.DatasetType.TEXTEPS,com.torrerio.data.DatasetType.MODEL,com.torrerio.data.DatasetType.REGION3D, 
					com.torrerio.data.DatasetType.POINT3D,com.torrerio.data.DatasetType.LINE3D}, type)) {
				isVectorDataset = true;
			}
			return isVectorDataset;
		}

	}


}
