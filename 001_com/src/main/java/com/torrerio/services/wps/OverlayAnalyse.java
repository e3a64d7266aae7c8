/*
 * Holds the parameters shared by overlay analyses and parses them from WPS Execute inputs. A
 * subclass calls setAnalystParameter, which builds default filters and a dataset result setting.
 * setParam then matches each input identifier and fills fields, the presence of a source geometry
 * or source dataset is checked, and the settings are stored. The subclass reads the results
 * through the getters to pick a SpatialAnalyst call. setBufferParam fills a separate group of
 * buffer fields, plus a caller-supplied filter and setting, in the same way. All parsed values
 * live in instance fields, so they persist between calls on the same object.
 */
package com.torrerio.services.wps;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.BufferRadiusUnit;
import com.torrerio.services.components.commontypes.BufferResultSetting;
import com.torrerio.services.components.commontypes.DataReturnMode;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.DatasetOverlayResultSetting;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.utils.Utils;

import java.util.List;

import net.opengis.wps.v_1_0_0.Execute;
import net.opengis.wps.v_1_0_0.InputType;

public abstract class OverlayAnalyse extends Analyse {
	/**
	 * Input identifiers that callers pass to setAnalystParameter as the source and operate
	 * geometry names; the overlay subclasses shown pass SOURCE_POLYGON and OPERATE_POLYGON.
	 */
	public final static String SOURCE_GEOMETRY = "sourceGeometry";
	public final static String SOURCE_POLYGON = "sourcePolygon";
	public final static String OPERATE_POLYGON = "operatePolygon";

	/**
	 * Empty means not given: the subclasses test isEmpty on these to choose the dataset branches,
	 * and the setters never store an empty string.
	 */
	private String sourceDatasetName = "";
	private String operateDatasetName = "";

	private QueryParameter sourceDatasetFilter = null;
	private QueryParameter operateDatasetFilter = null;
	/**
	 * Stays null until a non-empty array is set; the getter turns null into an empty array.
	 */
	private Geometry[] operateGeometries = null;
	private Geometry sourceGeometry = null;
	private Geometry operateGeometry = null;
	/**
	 * Built with defaults on first read if still null.
	 */
	private GeometrySpatialAnalystResultSetting geometryResultSetting = null;
	/**
	 * Null until setAnalystParameter succeeds on a request with data inputs, or a caller sets it.
	 */
	private DatasetOverlayResultSetting dataSetResultSetting = null;

	/**
	 * The fields from geometry down to dataset are filled only by setBufferParam; their initial
	 * values 100, METER and 4 stay when the request omits them.
	 */
	private Geometry geometry = null;
	private double bufferDistance = 100;
	private BufferRadiusUnit radiusUnit = BufferRadiusUnit.METER;
	private int semicircleLineSegment = 4;
	private String dataset = "";

	/**
	 * setOutputFormat accepts only GML321, JSON and PNG, so once one of those is set this value
	 * cannot return to GML212 on the same instance.
	 */
	private String outputFormat = "GML212";

	public Geometry getSourceGeometry() {

		return sourceGeometry;
	}

	public void setSourceGeometry(Geometry sourceGeometry) {

		this.sourceGeometry = sourceGeometry;
	}

	public Geometry getOperateGeometry() {

		return operateGeometry;
	}

	public void setOperateGeometry(Geometry operateGeometry) {

		this.operateGeometry = operateGeometry;
	}

	public String getSourceDataset() {

		return sourceDatasetName;
	}

	/**
	 * An empty name is ignored so any earlier value stays; the argument must be non-null because
	 * isEmpty is called on it.
	 */
	public void setSourceDataset(String sourceDataset) {
		if (!sourceDataset.isEmpty()) {
			this.sourceDatasetName = sourceDataset;
		}
	}

	public String getOperateDataset() {

		return operateDatasetName;
	}

	/**
	 * Same rule as setSourceDataset: empty input keeps the current name.
	 */
	public void setOperateDataset(String operateDataset) {
		if (!operateDataset.isEmpty()) {
			this.operateDatasetName = operateDataset;
		}
	}

	public QueryParameter getSourceDatasetFilter() {

		return sourceDatasetFilter;
	}

	public void setSourceDatasetFilter(QueryParameter sourceDatasetFilter) {

		this.sourceDatasetFilter = sourceDatasetFilter;
	}

	public QueryParameter getOperateDatasetFilter() {

		return operateDatasetFilter;
	}

	public void setOperateDatasetFilter(QueryParameter operateDatasetFilter) {

		this.operateDatasetFilter = operateDatasetFilter;
	}

	/**
	 * Returns a copy of the array, so callers cannot replace the elements held here, though the
	 * Geometry objects are shared. It never returns null, which lets the subclasses pass the
	 * result straight to ArrayUtils.isNotEmpty.
	 */
	public Geometry[] getOperateGeometries() {

		if (operateGeometries != null) {
			return operateGeometries.clone();
		}
		return new Geometry[0];
	}

	public void setOperateGeometries(Geometry[] operateGeometries) {

		// Null or zero-length input is ignored, leaving any earlier array in place; otherwise a
		// copy is stored.
		if (operateGeometries != null && operateGeometries.length > 0) {
			this.operateGeometries = operateGeometries.clone();
		}
	}

	public GeometrySpatialAnalystResultSetting getGeometryResultSetting() {

		// Lazily builds a setting that asks for geometry and no image and caches it, so later
		// calls return the same object with any changes made to it.
		if (geometryResultSetting == null) {
			geometryResultSetting = new GeometrySpatialAnalystResultSetting();
			geometryResultSetting.returnImage = false;
			geometryResultSetting.returnGeometry = true;
		}
		return geometryResultSetting;
	}

	public void setGeometryResultSetting(GeometrySpatialAnalystResultSetting geometryResultSetting) {

		this.geometryResultSetting = geometryResultSetting;
	}

	public DatasetOverlayResultSetting getDataSetResultSetting() {

		return dataSetResultSetting;
	}

	public void setDataSetResultSetting(DatasetOverlayResultSetting dataSetResultSetting) {

		this.dataSetResultSetting = dataSetResultSetting;
	}

	public String getOutputFormat() {

		return outputFormat;
	}

	public void setOutputFormat(String outputFormat) {

		// Matching ignores case and stores the upper-case spelling, so "json" becomes "JSON"; any
		// other text, such as "xml" or "GML212", leaves the current value. The argument must be
		// non-null.
		if (outputFormat.equalsIgnoreCase("GML321")) {
			this.outputFormat = "GML321";
		} else if (outputFormat.equalsIgnoreCase("JSON")) {
			this.outputFormat = "JSON";
		} else if (outputFormat.equalsIgnoreCase("PNG")) {
			this.outputFormat = "PNG";
		}
	}

	public Geometry getGeometry() {

		return geometry;
	}

	public void setGeometry(Geometry geometry) {

		this.geometry = geometry;
	}

	public double getBufferDistance() {

		return bufferDistance;
	}

	public void setBufferDistance(double bufferDistance) {

		this.bufferDistance = bufferDistance;
	}

	public BufferRadiusUnit getRadiusUnit() {

		return radiusUnit;
	}

	public void setRadiusUnit(BufferRadiusUnit unit) {

		this.radiusUnit = unit;
	}

	public int getSemicircleLineSegment() {

		return semicircleLineSegment;
	}

	public void setSemicircleLineSegment(int semicircleLineSegment) {

		this.semicircleLineSegment = semicircleLineSegment;
	}

	public String getDataset() {

		return dataset;
	}

	public void setDataset(String dataset) {

		// Empty input keeps the current name, as with the dataset-name setters.
		if (!dataset.isEmpty()) {
			this.dataset = dataset;
		}
	}

	public void setAnalystParameter(Execute execute, String source, String operate) throws OGCException {

		// Without data inputs nothing is parsed or checked, and every field keeps its previous
		// value.
		if (execute.isSetDataInputs()) {
			// Fresh filters and option are made on each call, so filter values from an earlier
			// request are not carried over. The option starts as recordset-only, no deletion of an
			// existing result dataset and expectCount 0, with tolerance 0; setParam may override
			// the option fields.
			QueryParameter sourceParameter = new QueryParameter();
			QueryParameter operateParameter = new QueryParameter();
			DatasetOverlayResultSetting setting = new DatasetOverlayResultSetting();
			DataReturnOption option = new DataReturnOption();

			option.dataReturnMode = DataReturnMode.RECORDSET_ONLY;
			option.deleteExistResultDataset = false;
			option.expectCount = 0;
			setting.tolerance = 0;
			List<InputType> input = execute.getDataInputs().getInput();
			this.setParam(input, source, operate, option, sourceParameter, operateParameter);
			// Checked after all inputs are read. On failure the exception leaves before the result
			// setting and filters are stored, though geometries and names already parsed by
			// setParam remain in the fields.
			if (this.getSourceGeometry() == null && this.getSourceDataset().isEmpty()) {
				throw new OGCException(false,
						WPS_RESOURCE.getMessage("WPSServlet.ParameterNotFound", "sourceGeometry/sourceDataset"),
						"InvalidParameterValue", null);
			}
			// The option that setParam filled is attached here, so the stored setting carries any
			// overrides from the request.
			setting.dataReturnOption = option;
			this.setDataSetResultSetting(setting);
			this.setOperateDatasetFilter(operateParameter);
			this.setSourceDatasetFilter(sourceParameter);
		}
	}

	/**
	 * source and operate are the identifier names for the two geometries; the option and both
	 * filter objects are filled in place.
	 */
	public void setParam(List<InputType> input, String source, String operate, DataReturnOption dataReturnOption,
						 QueryParameter sourceDatasetFilter, QueryParameter operateDatasetFilter) throws OGCException {

		for (InputType inputType : input) {

			// Identifiers are trimmed and compared ignoring case, so " SourceDataset " matches
			// sourceDataset.
			String inputValue = inputType.getIdentifier().getValue().trim();
			// The text value is read for every input, including geometry inputs that are parsed
			// from the input itself.
			String value = Utils.getValueByInput(inputType);
			// The caller-chosen names are tested before the fixed ones, and within the chain the
			// first match wins. A repeated identifier later in the list overwrites the earlier
			// value, except where a setter ignores empty input.
			if (source.equalsIgnoreCase(inputValue)) {
				setSourceGeometry(Utils.setGeometry(inputType, false));
			} else if (operate.equalsIgnoreCase(inputValue)) {
				setOperateGeometry(Utils.setGeometry(inputType, false));
			} else if ("outputFormat".equalsIgnoreCase(inputValue)) {
				setOutputFormat(value);
			} else if ("sourceDataset".equalsIgnoreCase(inputValue)) {
				setSourceDataset(value);
			} else if ("operateDataset".equalsIgnoreCase(inputValue)) {
				setOperateDataset(value);
			} else if ("operateGeometries".equalsIgnoreCase(inputValue)) {
				setOperateGeometries(Utils.setGeometrys(inputType));
			} else if ("dataReturnMode".equalsIgnoreCase(inputValue)) {
				// These return-option inputs override the defaults set in setAnalystParameter.
				dataReturnOption.dataReturnMode = Utils.getDataReturnMode(value);
			} else if ("returndataset".equalsIgnoreCase(inputValue)) {
				dataReturnOption.dataset = value;
			} else if ("deleteExistResultDataset".equalsIgnoreCase(inputValue)) {
				dataReturnOption.deleteExistResultDataset = Utils.getBoolean(value, false);
			} else if ("expectCount".equalsIgnoreCase(inputValue)) {
				dataReturnOption.expectCount = Utils.getInteger(value, 0);
			} else if ("sourceDatasetFilter_name".equalsIgnoreCase(inputValue)) {
				sourceDatasetFilter.name = value;
			} else if ("sourceDatasetFilter_fields".equalsIgnoreCase(inputValue)) {
				sourceDatasetFilter.fields = Utils.getStringArrayByInput(value);
			} else if ("sourceDatasetFilter_attributeFilter".equalsIgnoreCase(inputValue)) {
				sourceDatasetFilter.attributeFilter = value;
			} else if ("sourceDatasetFilter_groupBy".equalsIgnoreCase(inputValue)) {
				sourceDatasetFilter.groupBy = value;
			} else if ("sourceDatasetFilter_ids".equalsIgnoreCase(inputValue)) {
				sourceDatasetFilter.ids = Utils.getIntArrayByInput(value);
			} else if ("sourceDatasetFilter_orderBy".equalsIgnoreCase(inputValue)) {
				sourceDatasetFilter.orderBy = value;
			} else if ("operateDatasetFilter_name".equalsIgnoreCase(inputValue)) {
				operateDatasetFilter.name = value;
			} else if ("operateDatasetFilter_fields".equalsIgnoreCase(inputValue)) {
				operateDatasetFilter.fields = Utils.getStringArrayByInput(value);
			} else if ("operateDatasetFilter_attributeFilter".equalsIgnoreCase(inputValue)) {
				operateDatasetFilter.attributeFilter = value;
			} else if ("operateDatasetFilter_groupBy".equalsIgnoreCase(inputValue)) {
				operateDatasetFilter.groupBy = value;
			} else if ("operateDatasetFilter_ids".equalsIgnoreCase(inputValue)) {
				operateDatasetFilter.ids = Utils.getIntArrayByInput(value);
			} else if ("operateDatasetFilter_orderBy".equalsIgnoreCase(inputValue)) {
				operateDatasetFilter.orderBy = value;
			}
		}
	}

	/**
	 * Parses buffer inputs into this object's buffer fields, the given filter and the given
	 * setting. bufferResultSetting.dataReturnOption must be non-null whenever a return-option
	 * identifier appears, since it is dereferenced directly.
	 */
	public void setBufferParam(List<InputType> input, QueryParameter filterQueryParameter,
			BufferResultSetting bufferResultSetting) throws OGCException {

		for (InputType inputType : input) {

			// Unlike setParam, the identifier is not trimmed, so surrounding spaces prevent a
			// match.
			String inputValue = inputType.getIdentifier().getValue();
			String value = Utils.getValueByInput(inputType);
			if ("InputGeometry".equalsIgnoreCase(inputValue)) {
				this.setGeometry((Utils.setGeometry(inputType, false)));
			} else if ("BufferDistance".equalsIgnoreCase(inputValue)) {
				// Distance and unit come from the same input: its value sets the distance, with
				// 100, the field's initial value, passed to Utils.getDouble, and its unit of
				// measure sets radiusUnit.
				this.setBufferDistance(Utils.getDouble(value, 100));
				this.setRadiusUnit(Utils.getUomByInput(inputType));
			} else if ("semicircleLineSegment".equalsIgnoreCase(inputValue)) {
				this.setSemicircleLineSegment(Utils.getInteger(value, 4));
			} else if ("outputFormat".equalsIgnoreCase(inputValue)) {
				this.setOutputFormat(value);
			} else if ("dataReturnMode".equalsIgnoreCase(inputValue)) {
				bufferResultSetting.dataReturnOption.dataReturnMode = Utils.getDataReturnMode(value);
			} else if ("returndataset".equalsIgnoreCase(inputValue)) {
				bufferResultSetting.dataReturnOption.dataset = value;
			} else if ("deleteExistResultDataset".equalsIgnoreCase(inputValue)) {
				bufferResultSetting.dataReturnOption.deleteExistResultDataset = Utils.getBoolean(value, false);
			} else if ("expectCount".equalsIgnoreCase(inputValue)) {
				bufferResultSetting.dataReturnOption.expectCount = Utils.getInteger(value, 0);
			} else if ("dataset".equalsIgnoreCase(inputValue)) {
				this.setDataset(value);
			} else if ("name".equalsIgnoreCase(inputValue)) {
				// Unprefixed names fill the single caller-supplied filter, unlike the prefixed
				// filter names in setParam.
				filterQueryParameter.name = value;
			} else if ("fields".equalsIgnoreCase(inputValue)) {
				filterQueryParameter.fields = Utils.getStringArrayByInput(value);
			} else if ("attributeFilter".equalsIgnoreCase(inputValue)) {
				filterQueryParameter.attributeFilter = value;
			} else if ("groupBy".equalsIgnoreCase(inputValue)) {
				filterQueryParameter.groupBy = value;
			} else if ("ids".equalsIgnoreCase(inputValue)) {
				filterQueryParameter.ids = Utils.getIntArrayByInput(value);
			} else if ("orderBy".equalsIgnoreCase(inputValue)) {
				filterQueryParameter.orderBy = value;
			} else if ("isUnion".equalsIgnoreCase(inputValue)) {
				// isUnion and isAttributeRetained go straight onto the buffer setting.
				bufferResultSetting.isUnion = Utils.getBoolean(value, false);
			} else if ("isAttributeRetained".equalsIgnoreCase(inputValue)) {
				bufferResultSetting.isAttributeRetained = Utils.getBoolean(value, false);
			}
		}
	}
}
