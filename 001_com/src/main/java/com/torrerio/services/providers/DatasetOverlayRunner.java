/*
 * Runs a vector overlay analysis (clip, erase, identity, intersect, union, update or xor) and
 * returns the result dataset, or null when the analysis reports failure. Callers get a runner from
 * one of two newInstance factories: one pairs a source dataset with an operate dataset, the other
 * pairs it with a geometry array, and each picks a nested runner by overlay type and by whether a
 * query parameter asks for filtering. Construction builds the OverlayAnalystParameter, creates the
 * result dataset from the source template and strips its non-system fields. The caller then calls
 * run(), which calls the subclass's runReturnBoolean() and deletes the result dataset if that
 * returns false. Filtered input is staged as a temporary dataset or as queried recordsets, and the
 * matching run() override releases it in a finally block.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.spatialanalyst.OverlayAnalystParameter;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.Geometry;
import com.torrerio.data.Recordset;
import com.torrerio.services.components.commontypes.DatasetOverlayResultSetting;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;

/**
 * The base class owns the manager, the analysis parameter and the result dataset, all set during
 * construction, so a concrete runner only has to implement runReturnBoolean() against those
 * getters.
 */
abstract class DatasetOverlayRunner {

	/**
	 * Used to create the result dataset, look up datasources, delete datasets on failure and get
	 * temporary dataset names; it is protected so the nested runners can reach it.
	 */
	protected SpatialAnalystWorkspaceManager manager;
	/**
	 * A single analyst is held statically and shared by every runner instance; each call hands it
	 * all of its inputs, the result dataset and the parameter.
	 */
	private static OverlayAnalyst overlayAnalyst = new OverlayAnalyst();
	/**
	 * Resolves exception messages by key; all runners share this instance.
	 */
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.SpatialAnalystProvider");

	/**
	 * Created in initialize from the source dataset's template; run() returns it when the analysis
	 * succeeds and deletes it when the analysis fails.
	 */
	private DatasetVector resultDataset;
	/**
	 * Built by applySetting before the result dataset is created, and passed unchanged to every
	 * overlay call.
	 */
	private OverlayAnalystParameter parameter;

	protected DatasetVector getResultDataset() {
		return resultDataset;
	}

	/**
	 * Returns the shared static analyst, not a per-runner instance.
	 */
	protected OverlayAnalyst getOverlayAnalyt() {
		return overlayAnalyst;
	}

	protected OverlayAnalystParameter getParameter() {
		return parameter;
	}

	/**
	 * Subclass constructors run their own checks only after this returns, so the result dataset
	 * already exists in the datasource by the time a subclass rejects its input.
	 */
	protected DatasetOverlayRunner(SpatialAnalystWorkspaceManager manager, DatasetOverlayResultSetting dataReturnOption,
	                            DatasetVector sourceDataset) {
		this.initialize(manager, dataReturnOption, sourceDataset);
	}

	/**
	 * Order matters: the parameter is built first, then the result dataset is created, then its
	 * fields are trimmed. Both dataReturnOption and its nested dataReturnOption must be non-null,
	 * because they are dereferenced here without checks.
	 */
	void initialize(SpatialAnalystWorkspaceManager manager, DatasetOverlayResultSetting dataReturnOption, DatasetVector sourceDataset) {
		this.manager = manager;
		this.applySetting(dataReturnOption);
		// The result dataset's name comes from the nested return option, not from the outer
		// setting.
		String resultDatasetName = dataReturnOption.dataReturnOption.dataset;
		// The result dataset is created with the source dataset as its template, so it starts with
		// the source's structure and fields.
		resultDataset = this.manager.createDatsetVectorFromTemplate(resultDatasetName, sourceDataset);
		// A failed creation stops construction here with an exception instead of leaving a runner
		// without an output dataset.
		if (resultDataset == null) {
			throw new IllegalStateException(resourceManager.getMessage("DatasetOverlayRunner.init.createResultDataset.failed"));
		} else {
			FieldInfos fieldInfos = resultDataset.getFieldInfos();
			// Iterates from the last index down because remove(i) shifts later fields left. With 5
			// fields where indices 3 and 1 are user fields, removing 3 and then 1 leaves indices
			// 0, 2 and 4 untouched. Counting upward after a removal would skip the field that
			// moved into the freed index.
			for (int i = fieldInfos.getCount() - 1; i >= 0; i--) {
				FieldInfo fieldInfo = fieldInfos.get(i);
				// Only system fields survive, so the result starts with no user attributes; the
				// retained fields set on the parameter decide which attributes the analysis
				// writes.
				if (!fieldInfo.isSystemField()) {
					fieldInfos.remove(i);
				}
			}
		}
	}

	/**
	 * A null field array leaves the parameter's own default for that side; a non-null array, even
	 * an empty one, is passed through as given.
	 */
	void applySetting(DatasetOverlayResultSetting dataReturnOption) {
		OverlayAnalystParameter parameter = this.createParameter();
		if (dataReturnOption.operateDatasetFields != null) {
			parameter.setOperationRetainedFields(dataReturnOption.operateDatasetFields);
		}
		if (dataReturnOption.sourceDatasetFields != null) {
			parameter.setSourceRetainedFields(dataReturnOption.sourceDatasetFields);
		}
		// Any tolerance that is not strictly positive becomes 0.0. For example, -1.5 and 0 both
		// become 0.0, 0.25 stays 0.25, and NaN also becomes 0.0 because NaN > 0 is false.
		parameter.setTolerance(dataReturnOption.tolerance > 0 ? dataReturnOption.tolerance : 0.0);
		// The field is assigned only after the parameter is fully configured.
		this.parameter = parameter;
	}

	/**
	 * A hook for a different parameter object. It runs during superclass construction, before any
	 * subclass field initializers or constructor body, so an override cannot rely on subclass
	 * state.
	 */
	OverlayAnalystParameter createParameter() {
		return new OverlayAnalystParameter();
	}

	/**
	 * Turns the subclass's boolean into either the result dataset or null. On false the result
	 * dataset is deleted, so the caller never receives a partially written output.
	 */
	public DatasetVector run() {
		if (runReturnBoolean()) {
			return getResultDataset();
		} else {
			manager.deleteDataset(this.getResultDataset());
			return null;
		}
	}

	/**
	 * Every abstract base in this class returns an empty array here; run() does not call it.
	 */
	protected abstract String[] getSourceFields();

	protected abstract String[] getOperateFields();

	/**
	 * Performs the overlay into getResultDataset() using getParameter(), and returns whether the
	 * analyst reported success; run() decides from that value whether to keep or delete the
	 * result.
	 */
	public abstract boolean runReturnBoolean();

	/**
	 * Chooses between two runner kinds for the seven overlay types. When neither query parameter
	 * needs a query, the whole datasets are overlaid; otherwise both sides go through recordsets.
	 */
	public static DatasetOverlayRunner newInstance(SpatialAnalystWorkspaceManager manager, DatasetVector sourceDataset,
									   QueryParameter sourceQueryParam, DatasetVector operateDataset,
									   QueryParameter operateQueryParam, DatasetOverlayResultSetting dataReturnOption,
									   OverlayAnalystType analystType) {
		DatasetOverlayRunner runner = null;
		// True if either side needs a query. For example, CLIP with a filtering source parameter
		// and a non-filtering operate parameter yields ClipRecordsetWithRecordsetRunner, where the
		// source recordset is queried and the operate recordset covers the whole dataset.
		boolean needTempDataset =
				UGCProviderTool.needToQuery(sourceQueryParam) || UGCProviderTool.needToQuery(operateQueryParam);
		// There is no default branch, so a type without a case returns null, and a null
		// analystType throws a NullPointerException from the enum switch.
		switch (analystType) {
			case CLIP:
				runner = !needTempDataset ? new ClipDatasetWithDatasetRunner(manager, sourceDataset, operateDataset, dataReturnOption)
						: new ClipRecordsetWithRecordsetRunner(manager, sourceDataset, sourceQueryParam, operateDataset,
						operateQueryParam, dataReturnOption);
				break;
			case ERASE:
				runner = !needTempDataset ? new EraseDatasetWithDatasetRunner(manager, sourceDataset, operateDataset, dataReturnOption)
						: new EraseRecordsetWithRecordsetRunner(manager, sourceDataset, sourceQueryParam, operateDataset,
						operateQueryParam, dataReturnOption);
				break;
			case IDENTITY:
				runner = !needTempDataset ? new IdentityDatasetWithDatasetRunner(manager, sourceDataset, operateDataset, dataReturnOption)
						: new IdentityRecordsetWithRecordsetRunner(manager, sourceDataset, sourceQueryParam, operateDataset,
						operateQueryParam, dataReturnOption);
				break;
			case INTERSECT:
				runner = !needTempDataset ? new IntersectDatasetWithDatasetRunner(manager, sourceDataset, operateDataset, dataReturnOption)
						: new IntersectRecordsetWithRecordsetRunner(manager, sourceDataset, sourceQueryParam, operateDataset,
						operateQueryParam, dataReturnOption);
				break;
			case UNION:
				runner = !needTempDataset ? new UnionDatasetWithDatasetRunner(manager, sourceDataset, operateDataset, dataReturnOption)
						: new UnionRecordsetWithRecordsetRunner(manager, sourceDataset, sourceQueryParam, operateDataset,
						operateQueryParam, dataReturnOption);
				break;
			case UPDATE:
				runner = !needTempDataset ? new UpdateDatasetWithDatasetRunner(manager, sourceDataset, operateDataset, dataReturnOption)
						: new UpdateRecordsetWithRecordsetRunner(manager, sourceDataset, sourceQueryParam, operateDataset,
						operateQueryParam, dataReturnOption);
				break;
			case XOR:
				runner = !needTempDataset ? new XorDatasetWithDatasetRunner(manager, sourceDataset, operateDataset, dataReturnOption)
						: new XorRecordsetWithRecordsetRunner(manager, sourceDataset, sourceQueryParam, operateDataset,
						operateQueryParam, dataReturnOption);
				break;
		}
		return runner;
	}

	/**
	 * The geometry variant always builds a GeometriesOverlayDatasetRunner subclass; source
	 * filtering is decided inside that constructor, not here.
	 */
	public static DatasetOverlayRunner newInstance(SpatialAnalystWorkspaceManager manager, DatasetVector sourceDataset,
												   QueryParameter sourceQueryParam, Geometry[] geometries,
												   DatasetOverlayResultSetting dataReturnOption,
												   OverlayAnalystType analystType) {
		// Stays null, and is returned as null, when analystType matches none of the cases.
		GeometriesOverlayDatasetRunner runner = null;
		switch (analystType) {
			case CLIP:
				runner = new ClipDatasetWithGeometriesRunner(manager, sourceDataset, sourceQueryParam, geometries, dataReturnOption);
				break;
			case ERASE:
				runner = new EraseDatasetWithGeometriesRunner(manager, sourceDataset, sourceQueryParam, geometries, dataReturnOption);
				break;
			case IDENTITY:
				runner = new IdentityDatasetWithGeometriesRunner(manager, sourceDataset, sourceQueryParam, geometries, dataReturnOption);
				break;
			case INTERSECT:
				runner = new IntersectDatasetWithGeometriesRunner(manager, sourceDataset, sourceQueryParam, geometries, dataReturnOption);
				break;
			case UNION:
				runner = new UnionDatasetWithGeometriesRunner(manager, sourceDataset, sourceQueryParam, geometries, dataReturnOption);
				break;
			case UPDATE:
				runner = new UpdateDatasetWithGeometriesRunner(manager, sourceDataset, sourceQueryParam, geometries, dataReturnOption);
				break;
			case XOR:
				runner = new XorDatasetWithGeometriesRunner(manager, sourceDataset, sourceQueryParam, geometries, dataReturnOption);
				break;
		}
		return runner;
	}

	/**********************************************************
	 *                 ** Geometries Overlay **               *
	 **********************************************************/

	/**
	 * 叠加分析对象为一个 Geometry 数组或者是一个数据集时的 Runner
	 */
	private static abstract class GeometriesOverlayDatasetRunner extends DatasetOverlayRunner {

		/**
		 * Non-null only when the source query parameter required filtering; run() deletes it
		 * afterwards.
		 */
		private DatasetVector tempDataset;
		/**
		 * The dataset passed to the analyst, either the caller's source dataset or tempDataset.
		 */
		private DatasetVector dataset;
		/**
		 * Never null: a null argument is stored as an empty array.
		 */
		private Geometry[] geometries;

		protected DatasetVector getDataset() {
			return dataset;
		}

		/**
		 * Returns a fresh array each call, so an analyst call cannot reorder the stored array; the
		 * Geometry objects themselves are shared, because Arrays.copyOf is shallow.
		 */
		protected Geometry[] getGeometries() {
			return Arrays.copyOf(geometries, geometries.length);
		}

		/**
		 * The super call creates the result dataset before any temporary dataset is built and
		 * before the record-count check.
		 */
		protected GeometriesOverlayDatasetRunner(SpatialAnalystWorkspaceManager manager, DatasetVector sourceDataset,
		                                         QueryParameter sourceQueryParam, Geometry[] geometries,
		                                         DatasetOverlayResultSetting dataReturnOption) {
			super(manager, dataReturnOption, sourceDataset);
			// Without a query the source dataset is used directly and no temporary dataset is
			// created.
			boolean needToQuery = UGCProviderTool.needToQuery(sourceQueryParam);
			if (!needToQuery) {
				dataset = sourceDataset;
			} else {
				//copy source dataset records attributes filtered by the queryOption to temp dataset.
				String tempDatasetWithDatasourceAlias = manager.getTmpDatasetSign();
				// The temporary sign is split at its first '@': the text before it is used as the
				// dataset name and the text after it as the datasource alias. The sign must
				// contain '@'; with none, indexOf returns -1 and substring(0, -1) throws.
				int pos = tempDatasetWithDatasourceAlias.indexOf('@');
				Datasource tempDatasetDatasource = manager.getDatasource(tempDatasetWithDatasourceAlias.substring(pos+1));
				tempDataset = createTempDataset(tempDatasetDatasource, tempDatasetWithDatasourceAlias.substring(0, pos),
						sourceDataset, sourceQueryParam);
				// A null result is turned into an IllegalStateException with a localized message.
				if (tempDataset == null) {
					throw new IllegalStateException(resourceManager.getMessage("DatasetOverlayRunner.createTempDataset.failed"));
				}
				dataset = tempDataset;
			}
			// The copy keeps later changes to the caller's array from affecting this runner.
			this.geometries = null == geometries ? new Geometry[0] : Arrays.copyOf(geometries, geometries.length);
			// An empty input is rejected. When the emptiness comes from a filtered copy, that copy
			// is deleted first and the message names the recordset; otherwise it names the
			// dataset.
			if (0 == dataset.getRecordCount()) {
				if (null != tempDataset) {
					manager.deleteDataset(tempDataset);
					throw new IllegalArgumentException(resourceManager.getMessage("DatasetOverlayRunner.firstRecordset.empty"));
				} else {
					throw new IllegalArgumentException(resourceManager.getMessage("DatasetOverlayRunner.firstDataset.empty"));
				}
			}
		}

		/**
		 * create a temp dataset in the datasource and copy the records in sourceDataset filtered by the queryParameter to it.
		 * @return the created temp dataset.
		 */
		private DatasetVector createTempDataset(Datasource datasource, String tempDatasetName, DatasetVector sourDataset,
		                                        QueryParameter queryParameter) {
			// The new dataset takes its encode type and geometry type from the source dataset, so
			// appended records keep the same geometry kind.
			DatasetVectorInfo info = new DatasetVectorInfo();
			info.setEncodeType(sourDataset.getEncodeType());
			info.setName(tempDatasetName);
			info.setType(sourDataset.getType());
			DatasetVector targetDataset = datasource.getDatasets().create(info);
			FieldInfos sourceFieldInfos = sourDataset.getFieldInfos();
			FieldInfos targetFieldInfos = targetDataset.getFieldInfos();
			// Copies each non-system source field that the new dataset lacks by name, so duplicate
			// names and system fields are skipped. The fields are added before the append, giving
			// the target columns for the source attributes.
			for (int i = 0; i < sourceFieldInfos.getCount(); i++) {
				FieldInfo info1 = sourceFieldInfos.get(i);
				if (!info1.isSystemField() && targetFieldInfos.get(info1.getName()) == null) {
					targetFieldInfos.add(info1);
				}
			}
			// Converts the service-level query parameter into the data-layer parameter for this
			// dataset; the conversion is disposed in the finally block below.
			com.torrerio.data.QueryParameter param = QueryHelper.getQueryParameter(queryParameter, sourDataset);
			Recordset sourceRecordset = sourDataset.query(param);
			try {
				// A false return from append becomes an IllegalStateException, raised after the
				// finally block has released the parameter and recordset.
				boolean success = targetDataset.append(sourceRecordset);
				if (!success) {
					throw new IllegalStateException(resourceManager.getMessage
							("GeometriesOverlayDatasetRunner.createTmpDataset.copyRecordToTempDataset.failed"));
				}
			} finally {
				// Runs on success and on failure, so the converted parameter and the queried
				// recordset are released in both cases.
				param.dispose();
				sourceRecordset.close();
				sourceRecordset.dispose();
			}
			return targetDataset;
		}


		/**
		 * The finally block deletes the temporary dataset whether the analysis succeeds, fails or
		 * throws; the returned result dataset is separate and is kept.
		 */
		@Override
		public DatasetVector run() {
			try {
				return super.run();
			} finally {
				if (null != tempDataset) {
					manager.deleteDataset(tempDataset);
				}
			}
		}

		@Override
		protected String[] getSourceFields() {
			// The geometry variant always returns an empty array here.
			return new String[0];
		}

		@Override
		protected String[] getOperateFields() {
			return new String[0];
		}
	}

	/**
	 * Clips the dataset's records with the geometry array.
	 */
	private static class ClipDatasetWithGeometriesRunner extends GeometriesOverlayDatasetRunner {

		protected ClipDatasetWithGeometriesRunner(SpatialAnalystWorkspaceManager manager, DatasetVector sourceDataset,
		                                          QueryParameter sourceQueryParam, Geometry[] geometries,
		                                          DatasetOverlayResultSetting dataReturnOption) {
			super(manager, sourceDataset, sourceQueryParam, geometries, dataReturnOption);
		}

		@Override
		public boolean runReturnBoolean() {
			// Passes a fresh copy of the geometries on each call; the returned boolean decides in
			// run() whether the result is kept.
			return getOverlayAnalyt().clip(this.getDataset(), this.getGeometries(), this.getResultDataset(),
					this.getParameter());
		}

	}

	/**
	 * Runs identity analysis of the dataset against the geometry array.
	 */
	private static class IdentityDatasetWithGeometriesRunner extends GeometriesOverlayDatasetRunner {

		protected IdentityDatasetWithGeometriesRunner(SpatialAnalystWorkspaceManager manager, DatasetVector sourceDataset,
		                                              QueryParameter sourceQueryParam, Geometry[] geometries,
		                                              DatasetOverlayResultSetting dataReturnOption) {
			super(manager, sourceDataset, sourceQueryParam, geometries, dataReturnOption);
		}

		@Override
		public boolean runReturnBoolean() {
			// Same argument order as every geometry runner: dataset, geometries, result,
			// parameter.
			return getOverlayAnalyt().identity(this.getDataset(), this.getGeometries(), this.getResultDataset(),
					this.getParameter());
		}
	}

	/**
	 * Intersects the dataset with the geometry array.
	 */
	private static class IntersectDatasetWithGeometriesRunner extends GeometriesOverlayDatasetRunner {

		protected IntersectDatasetWithGeometriesRunner(SpatialAnalystWorkspaceManager manager, DatasetVector sourceDataset,
		                                               QueryParameter sourceQueryParam, Geometry[] geometries,
		                                               DatasetOverlayResultSetting dataReturnOption) {
			super(manager, sourceDataset, sourceQueryParam, geometries, dataReturnOption);
		}

		@Override
		public boolean runReturnBoolean() {
			return getOverlayAnalyt().intersect(this.getDataset(), this.getGeometries(), this.getResultDataset(),
					this.getParameter());
		}
	}

	/**
	 * Erases the geometry areas from the dataset.
	 */
	private static class EraseDatasetWithGeometriesRunner extends GeometriesOverlayDatasetRunner {

		protected EraseDatasetWithGeometriesRunner(SpatialAnalystWorkspaceManager manager, DatasetVector sourceDataset,
		                                           QueryParameter sourceQueryParam, Geometry[] geometries,
		                                           DatasetOverlayResultSetting dataReturnOption) {
			super(manager, sourceDataset, sourceQueryParam, geometries, dataReturnOption);
		}

		@Override
		public boolean runReturnBoolean() {
			return getOverlayAnalyt().erase(this.getDataset(), this.getGeometries(), this.getResultDataset(),
					this.getParameter());
		}
	}

	/**
	 * Unions the dataset with the geometry array.
	 */
	private static class UnionDatasetWithGeometriesRunner extends GeometriesOverlayDatasetRunner {

		protected UnionDatasetWithGeometriesRunner(SpatialAnalystWorkspaceManager manager, DatasetVector sourceDataset,
		                                           QueryParameter sourceQueryParam, Geometry[] geometries,
		                                           DatasetOverlayResultSetting dataReturnOption) {
			super(manager, sourceDataset, sourceQueryParam, geometries, dataReturnOption);
		}

		@Override
		public boolean runReturnBoolean() {
			return getOverlayAnalyt().union(this.getDataset(), this.getGeometries(), this.getResultDataset(),
					this.getParameter());
		}

	}

	/**
	 * Updates the dataset with the geometry array.
	 */
	private static class UpdateDatasetWithGeometriesRunner extends GeometriesOverlayDatasetRunner {

		protected UpdateDatasetWithGeometriesRunner(SpatialAnalystWorkspaceManager manager, DatasetVector sourceDataset,
		                                            QueryParameter sourceQueryParam, Geometry[] geometries,
		                                            DatasetOverlayResultSetting dataReturnOption) {
			super(manager, sourceDataset, sourceQueryParam, geometries, dataReturnOption);
		}

		@Override
		public boolean runReturnBoolean() {
			return getOverlayAnalyt().update(this.getDataset(), this.getGeometries(), this.getResultDataset(),
					this.getParameter());
		}
	}

	/**
	 * Computes the symmetric difference of the dataset and the geometry array.
	 */
	private static class XorDatasetWithGeometriesRunner extends GeometriesOverlayDatasetRunner {

		protected XorDatasetWithGeometriesRunner(SpatialAnalystWorkspaceManager manager, DatasetVector sourceDataset,
		                                         QueryParameter sourceQueryParam, Geometry[] geometries,
		                                         DatasetOverlayResultSetting dataReturnOption) {
			super(manager, sourceDataset, sourceQueryParam, geometries, dataReturnOption);
		}

		@Override
		public boolean runReturnBoolean() {
			return getOverlayAnalyt().xor(this.getDataset(), this.getGeometries(), this.getResultDataset(),
					this.getParameter());
		}
	}

	/**********************************************************
	 *                  ** Dataset Overlay **                 *
	 **********************************************************/
	private static abstract class DatasetOverlayDatasetRunner extends DatasetOverlayRunner {

		/**
		 * The caller's source dataset, stored as given without a copy.
		 */
		private DatasetVector firstDataset;
		/**
		 * The caller's operate dataset, stored as given without a copy.
		 */
		private DatasetVector secondDataset;

		protected DatasetVector getFirstDataset() {
			return firstDataset;
		}

		protected DatasetVector getSecondDataset() {
			return secondDataset;
		}

		/**
		 * Rejects an empty first or second dataset with an IllegalArgumentException. The checks
		 * run after super has already created the result dataset.
		 */
		protected DatasetOverlayDatasetRunner(SpatialAnalystWorkspaceManager manager, DatasetVector sourceDataset,
		                                      DatasetVector operateDataset, DatasetOverlayResultSetting dataReturnOption) {
			super(manager, dataReturnOption, sourceDataset);
			this.firstDataset = sourceDataset;
			this.secondDataset = operateDataset;
			// The first dataset is checked before the second, so when both are empty the message
			// names the first.
			if (0 == this.firstDataset.getRecordCount()) {
				throw new IllegalArgumentException(resourceManager.getMessage("DatasetOverlayRunner.firstDataset.empty"));
			}
			if (0 == this.secondDataset.getRecordCount()) {
				throw new IllegalArgumentException(resourceManager.getMessage("DatasetOverlayRunner.secondDataset.empty"));
			}
		}

		@Override
		protected String[] getSourceFields() {
			return new String[0];
		}

		@Override
		protected String[] getOperateFields() {
			return new String[0];
		}
	}

	/**
	 * Clips the first dataset with the second.
	 */
	private static class ClipDatasetWithDatasetRunner extends DatasetOverlayDatasetRunner {

		protected ClipDatasetWithDatasetRunner(SpatialAnalystWorkspaceManager manager, DatasetVector sourceDataset,
		                                       DatasetVector operateDataset, DatasetOverlayResultSetting dataReturnOption) {
			super(manager, sourceDataset, operateDataset, dataReturnOption);
		}

		@Override
		public boolean runReturnBoolean() {
			// The first dataset is the source and the second is the operate dataset, in the order
			// newInstance passes them.
			return getOverlayAnalyt().clip(this.getFirstDataset(), this.getSecondDataset(), this.getResultDataset(),
					this.getParameter());
		}

	}

	/**
	 * Runs identity analysis of the first dataset against the second.
	 */
	private static class IdentityDatasetWithDatasetRunner extends DatasetOverlayDatasetRunner {

		protected IdentityDatasetWithDatasetRunner(SpatialAnalystWorkspaceManager manager, DatasetVector sourceDataset,
		                                           DatasetVector operateDataset, DatasetOverlayResultSetting dataReturnOption) {
			super(manager, sourceDataset, operateDataset, dataReturnOption);
		}

		@Override
		public boolean runReturnBoolean() {
			return getOverlayAnalyt().identity(this.getFirstDataset(), this.getSecondDataset(), this.getResultDataset(),
					this.getParameter());
		}
	}

	/**
	 * Intersects the two datasets.
	 */
	private static class IntersectDatasetWithDatasetRunner extends DatasetOverlayDatasetRunner {

		protected IntersectDatasetWithDatasetRunner(SpatialAnalystWorkspaceManager manager, DatasetVector sourceDataset,
		                                            DatasetVector operateDataset, DatasetOverlayResultSetting dataReturnOption) {
			super(manager, sourceDataset, operateDataset, dataReturnOption);
		}

		@Override
		public boolean runReturnBoolean() {
			return getOverlayAnalyt().intersect(this.getFirstDataset(), this.getSecondDataset(), this.getResultDataset(),
					this.getParameter());
		}
	}

	/**
	 * Erases the second dataset's areas from the first.
	 */
	private static class EraseDatasetWithDatasetRunner extends DatasetOverlayDatasetRunner {

		protected EraseDatasetWithDatasetRunner(SpatialAnalystWorkspaceManager manager, DatasetVector sourceDataset,
		                                        DatasetVector operateDataset, DatasetOverlayResultSetting dataReturnOption) {
			super(manager, sourceDataset, operateDataset, dataReturnOption);
		}

		@Override
		public boolean runReturnBoolean() {
			return getOverlayAnalyt().erase(this.getFirstDataset(), this.getSecondDataset(), this.getResultDataset(),
					this.getParameter());
		}
	}

	/**
	 * Unions the two datasets.
	 */
	private static class UnionDatasetWithDatasetRunner extends DatasetOverlayDatasetRunner {

		protected UnionDatasetWithDatasetRunner(SpatialAnalystWorkspaceManager manager, DatasetVector sourceDataset,
		                                        DatasetVector operateDataset, DatasetOverlayResultSetting dataReturnOption) {
			super(manager, sourceDataset, operateDataset, dataReturnOption);
		}

		@Override
		public boolean runReturnBoolean() {
			return getOverlayAnalyt().union(this.getFirstDataset(), this.getSecondDataset(), this.getResultDataset(),
					this.getParameter());
		}

	}

	/**
	 * Updates the first dataset with the second.
	 */
	private static class UpdateDatasetWithDatasetRunner extends DatasetOverlayDatasetRunner {

		protected UpdateDatasetWithDatasetRunner(SpatialAnalystWorkspaceManager manager, DatasetVector sourceDataset,
		                                         DatasetVector operateDataset, DatasetOverlayResultSetting dataReturnOption) {
			super(manager, sourceDataset, operateDataset, dataReturnOption);
		}

		@Override
		public boolean runReturnBoolean() {
			return getOverlayAnalyt().update(this.getFirstDataset(), this.getSecondDataset(), this.getResultDataset(),
					this.getParameter());
		}
	}

	/**
	 * Computes the symmetric difference of the two datasets.
	 */
	private static class XorDatasetWithDatasetRunner extends DatasetOverlayDatasetRunner {

		protected XorDatasetWithDatasetRunner(SpatialAnalystWorkspaceManager manager, DatasetVector sourceDataset,
		                                      DatasetVector operateDataset, DatasetOverlayResultSetting dataReturnOption) {
			super(manager, sourceDataset, operateDataset, dataReturnOption);
		}

		@Override
		public boolean runReturnBoolean() {
			return getOverlayAnalyt().xor(this.getFirstDataset(), this.getSecondDataset(), this.getResultDataset(),
					this.getParameter());
		}
	}

	/**********************************************************
	 *              ** Recordset Overlay **                   *
	 **********************************************************/
	private static abstract class RecordsetOverlayRecordsetRunner extends DatasetOverlayRunner {

		/**
		 * Opened in the constructor and reopened by run() when missing; each run() closes it and
		 * sets it to null afterwards.
		 */
		private Recordset firstRecordset;
		private Recordset secondRecordset;
		/**
		 * The datasets and query parameters are kept so that run() can query the recordsets again
		 * after a previous run has closed them.
		 */
		private DatasetVector sourceDataset;
		private QueryParameter sourceQueryParam;
		private DatasetVector operateDataset;
		private QueryParameter operateQueryParam;

		/**
		 * Both recordsets are queried during construction. Unlike the dataset variant, no
		 * empty-input check is made here.
		 */
		protected RecordsetOverlayRecordsetRunner(SpatialAnalystWorkspaceManager manager, DatasetVector sourceDataset,
		                                          QueryParameter sourceQueryParam, DatasetVector operateDataset,
		                                          QueryParameter operateQueryParam,
		                                          DatasetOverlayResultSetting dataReturnOption) {
			super(manager, dataReturnOption, sourceDataset);
			this.sourceDataset = sourceDataset;
			this.sourceQueryParam = sourceQueryParam;
			this.operateDataset = operateDataset;
			this.operateQueryParam = operateQueryParam;
			firstRecordset = queryRecordset(sourceDataset, sourceQueryParam);
			secondRecordset = queryRecordset(operateDataset, operateQueryParam);
		}

		/**
		 * A runner can be run more than once. The first run uses the constructor's recordsets; its
		 * finally block nulls them, so a later run sees null here and queries both again.
		 */
		@Override
		public DatasetVector run() {
			// If either recordset is missing, both are closed and queried again, so the two sides
			// always come from the same round of queries.
			if (firstRecordset == null || secondRecordset == null) {
				closeRecordset(firstRecordset);
				closeRecordset(secondRecordset);
				firstRecordset = queryRecordset(sourceDataset, sourceQueryParam);
				secondRecordset = queryRecordset(operateDataset, operateQueryParam);
			}
			// The finally block releases both recordsets even when the analysis throws, and the
			// result dataset is kept or deleted by super.run().
			try {
				return super.run();
			} finally {
				closeRecordset(firstRecordset);
				closeRecordset(secondRecordset);
				firstRecordset = null;
				secondRecordset = null;
			}
		}

		/**
		 * Ignores null; otherwise closes and then disposes the recordset.
		 */
		private static void closeRecordset(Recordset recordset) {
			if (recordset != null) {
				recordset.close();
				recordset.dispose();
			}
		}

		/**
		 * With a filtering parameter the dataset is queried through the converted parameter;
		 * otherwise all records are read through a static cursor.
		 */
		private Recordset queryRecordset(DatasetVector dataset, QueryParameter parameter) {
			Recordset recordset = null;
			if (UGCProviderTool.needToQuery(parameter)) {
				com.torrerio.data.QueryParameter mapQueryParam = QueryHelper.getQueryParameter(parameter, dataset);
				recordset = dataset.query(mapQueryParam);
			} else {
				// The false argument and STATIC cursor type are passed as-is to getRecordset for
				// an unfiltered read of the whole dataset.
				recordset = dataset.getRecordset(false, CursorType.STATIC);
			}
			return recordset;
		}

		/**
		 * The recordset variant always returns an empty array here.
		 */
		@Override
		protected String[] getSourceFields() {
			return new String[0];
		}

		@Override
		protected String[] getOperateFields() {
			return new String[0];
		}

		/**
		 * Returns null outside of run() once a previous run has finished and released the
		 * recordsets.
		 */
		protected Recordset getFirstRecordset() {
			return firstRecordset;
		}

		protected Recordset getSecondRecordset() {
			return secondRecordset;
		}
	}

	/**
	 * Clips the source recordset with the operate recordset.
	 */
	private static class ClipRecordsetWithRecordsetRunner extends RecordsetOverlayRecordsetRunner {

		protected ClipRecordsetWithRecordsetRunner(SpatialAnalystWorkspaceManager manager, DatasetVector sourceDataset,
		                                           QueryParameter sourceQueryParam, DatasetVector operateDataset,
		                                           QueryParameter operateQueryParam, DatasetOverlayResultSetting dataReturnOption) {
			super(manager, sourceDataset, sourceQueryParam, operateDataset, operateQueryParam, dataReturnOption);
		}

		@Override
		public boolean runReturnBoolean() {
			// Reads the recordsets through the getters, so it sees the recordsets run() has just
			// made sure are open.
			return getOverlayAnalyt().clip(this.getFirstRecordset(), this.getSecondRecordset(), this.getResultDataset(),
					this.getParameter());
		}
	}

	/**
	 * Runs identity analysis of the source recordset against the operate recordset.
	 */
	private static class IdentityRecordsetWithRecordsetRunner extends RecordsetOverlayRecordsetRunner {

		protected IdentityRecordsetWithRecordsetRunner(SpatialAnalystWorkspaceManager manager, DatasetVector sourceDataset,
		                                               QueryParameter sourceQueryParam, DatasetVector operateDataset,
		                                               QueryParameter operateQueryParam, DatasetOverlayResultSetting dataReturnOption) {
			super(manager, sourceDataset, sourceQueryParam, operateDataset, operateQueryParam, dataReturnOption);
		}

		@Override
		public boolean runReturnBoolean() {
			return getOverlayAnalyt().identity(this.getFirstRecordset(), this.getSecondRecordset(),
					this.getResultDataset(), this.getParameter());
		}
	}

	/**
	 * Intersects the two recordsets.
	 */
	private static class IntersectRecordsetWithRecordsetRunner extends RecordsetOverlayRecordsetRunner {

		protected IntersectRecordsetWithRecordsetRunner(SpatialAnalystWorkspaceManager manager, DatasetVector sourceDataset,
		                                                QueryParameter sourceQueryParam, DatasetVector operateDataset,
		                                                QueryParameter operateQueryParam, DatasetOverlayResultSetting dataReturnOption) {
			super(manager, sourceDataset, sourceQueryParam, operateDataset, operateQueryParam, dataReturnOption);
		}

		@Override
		public boolean runReturnBoolean() {
			return getOverlayAnalyt().intersect(this.getFirstRecordset(), this.getSecondRecordset(),
					this.getResultDataset(), this.getParameter());
		}
	}

	/**
	 * Erases the operate recordset's areas from the source recordset.
	 */
	private static class EraseRecordsetWithRecordsetRunner extends RecordsetOverlayRecordsetRunner {

		protected EraseRecordsetWithRecordsetRunner(SpatialAnalystWorkspaceManager manager, DatasetVector sourceDataset,
		                                            QueryParameter sourceQueryParam, DatasetVector operateDataset,
		                                            QueryParameter operateQueryParam, DatasetOverlayResultSetting dataReturnOption) {
			super(manager, sourceDataset, sourceQueryParam, operateDataset, operateQueryParam, dataReturnOption);
		}

		@Override
		public boolean runReturnBoolean() {
			return getOverlayAnalyt().erase(this.getFirstRecordset(), this.getSecondRecordset(), this.getResultDataset(),
					this.getParameter());
		}
	}

	/**
	 * Unions the two recordsets.
	 */
	private static class UnionRecordsetWithRecordsetRunner extends RecordsetOverlayRecordsetRunner {

		protected UnionRecordsetWithRecordsetRunner(SpatialAnalystWorkspaceManager manager, DatasetVector sourceDataset,
		                                            QueryParameter sourceQueryParam, DatasetVector operateDataset,
		                                            QueryParameter operateQueryParam, DatasetOverlayResultSetting dataReturnOption) {
			super(manager, sourceDataset, sourceQueryParam, operateDataset, operateQueryParam, dataReturnOption);
		}

		@Override
		public boolean runReturnBoolean() {
			return getOverlayAnalyt().union(this.getFirstRecordset(), this.getSecondRecordset(), this.getResultDataset(),
					this.getParameter());
		}

	}

	/**
	 * Updates the source recordset with the operate recordset.
	 */
	private static class UpdateRecordsetWithRecordsetRunner extends RecordsetOverlayRecordsetRunner {

		protected UpdateRecordsetWithRecordsetRunner(SpatialAnalystWorkspaceManager manager, DatasetVector sourceDataset,
		                                             QueryParameter sourceQueryParam, DatasetVector operateDataset,
		                                             QueryParameter operateQueryParam, DatasetOverlayResultSetting dataReturnOption) {
			super(manager, sourceDataset, sourceQueryParam, operateDataset, operateQueryParam, dataReturnOption);
		}

		@Override
		public boolean runReturnBoolean() {
			return getOverlayAnalyt().update(this.getFirstRecordset(), this.getSecondRecordset(), this.getResultDataset(),
					this.getParameter());
		}
	}

	/**
	 * Computes the symmetric difference of the two recordsets.
	 */
	private static class XorRecordsetWithRecordsetRunner extends RecordsetOverlayRecordsetRunner {

		protected XorRecordsetWithRecordsetRunner(SpatialAnalystWorkspaceManager manager, DatasetVector sourceDataset,
		                                          QueryParameter sourceQueryParam, DatasetVector operateDataset,
		                                          QueryParameter operateQueryParam, DatasetOverlayResultSetting dataReturnOption) {
			super(manager, sourceDataset, sourceQueryParam, operateDataset, operateQueryParam, dataReturnOption);
		}

		@Override
		public boolean runReturnBoolean() {
			return getOverlayAnalyt().xor(this.getFirstRecordset(), this.getSecondRecordset(), this.getResultDataset(),
					this.getParameter());
		}
	}
}
