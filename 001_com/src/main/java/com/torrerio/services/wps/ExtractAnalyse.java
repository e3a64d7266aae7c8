/*
 * Turns the data inputs of a WPS Execute request into settings for extracting isolines or
 * isoregions, and turns the analyst's dataset result back into a ProcessResult. Subclasses call
 * setAnalystParameter first. It fills the fields through the setters, applies defaults, checks
 * that a point source or a grid is present, and pads or cuts the Z values to match the points. The
 * subclasses then read the fields through the getters and pass them to a SpatialAnalyst. The
 * fields live on the instance, and the array and dataset setters skip empty input, so values from
 * an earlier call stay until they are replaced.
 */
package com.torrerio.services.wps;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.DataReturnMode;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.ExtractParameter;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.InterpolateType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.SmoothMethod;
import com.torrerio.services.utils.Utils;

import java.util.List;

import net.opengis.wps.v_1_0_0.Execute;
import net.opengis.wps.v_1_0_0.InputType;

import org.apache.commons.lang3.ArrayUtils;

public abstract class ExtractAnalyse extends Analyse{
	private Point2D[] points = null;
	private double[] zValues = null;
	/**
	 * Default interpolation resolution; the "resolution" input also passes 3000 as the fallback to
	 * Utils.getDouble.
	 */
	private double resolution = 3000;
	private ExtractParameter parameter = null;
	private DataReturnOption resultSetting = null;
	private InterpolateType terrainInterpolateType = null;
	private String pointDataset = null;
	private QueryParameter filterQueryParameter = null;
	private String zValueField = null;
	private String gridDataset = null;
	private String outputFormat = null;

	/**
	 * 获取用来提取等值线或等值区域的二维点，如果有点数据集参数就可不设置此参数
	 * @return 
	 */
	public Point2D[] getPoints() {
		// Returns a shallow copy, so changes to the returned array do not reach the stored one. An
		// unset field gives an empty array rather than null, which the ArrayUtils emptiness checks
		// in setAnalystParameter rely on.
		if (points != null) {
			return points.clone();
		} else {
			return new Point2D[0];
		}
	}

	/**
	 * 设置用来提取等值线或等值区域的二维点，如果有点数据集参数就可不设置此参数
	 * @param points 
	 */
	public void setPoints(Point2D[] points) {
		// Null or empty arrays are ignored rather than stored, so this setter cannot clear points
		// once they are set. A copy is stored, so later changes to the caller's array do not leak
		// in.
		if(points!=null &&points.length>0){
			this.points = points.clone();
		}
	}

	/**
	 * 获取点集合对应的Z值数组用来提取等值线或等值区域，如果有点数据集和栅格数据集参数就可不设置此参数
	 * @return 
	 */
	public double[] getzValues() {
		if (zValues != null) {
			return zValues.clone();
		} else {
			return new double[0];
		}
	}

	/**
	 * 设置点集合对应的Z值数组用来提取等值线或等值区域，如果有点数据集和栅格数据集参数就可不设置此参数
	 * @param zValues 
	 */
	public void setzValues(double[] zValues) {
		// Same rule as setPoints: empty input keeps the previous Z values, and a copy is stored.
		if(zValues!=null && zValues.length >0){
			this.zValues = zValues.clone();
		}
	}

	/**
	 * 获取内插的分辨率
	 * @return 
	 */
	public double getResolution() {
		return resolution;
	}

	/**
	 * 设置内插的分辨率
	 * @param resolution 
	 */
	public void setResolution(double resolution) {
		this.resolution = resolution;
	}

	/**
	 * 获取用于提取等值线或等值区域的参数
	 * @return
	 */
	public ExtractParameter getParameter() {
		return parameter;
	}

	/**
	 * 设置用于提取等值线或等值区域的参数
	 * @param parameter
	 */
	public void setParameter(ExtractParameter parameter) {
		this.parameter = parameter;
	}

	/**
	 * 获取用于提取等值线或等值区域的返回结果设置
	 * @return
	 */
	public DataReturnOption getResultSetting() {
		return resultSetting;
	}

	/**
	 * 设置用于提取等值线或等值区域的返回结果设置
	 * @param resultSetting
	 */
	public void setResultSetting(DataReturnOption resultSetting) {
		this.resultSetting = resultSetting;
	}

	/**
	 * 获取由点生成栅格的插值方法
	 * @return terrainInterpolateType
	 */
	public InterpolateType getTerrainInterpolateType() {
		return terrainInterpolateType;
	}

	/**
	 * 设置由点生成栅格的插值方法
	 * @param terrainInterpolateType
	 */
	public void setTerrainInterpolateType(
			InterpolateType terrainInterpolateType) {
		this.terrainInterpolateType = terrainInterpolateType;
	}

	/**
	 * 获取用于提取生成等值线/等值区域的点数据集，如果有点集合参数就可不设置此参数
	 * @return
	 */
	public String getPointDataset() {
		return pointDataset;
	}

	/**
	 * 设置用于提取生成等值线/等值区域的点数据集，如果有点集合参数就可不设置此参数
	 * @param pointDataset
	 */
	public void setPointDataset(String pointDataset) {
		// The argument must be non-null because isEmpty is called on it; an empty string keeps the
		// previous dataset name.
		if(!pointDataset.isEmpty()){
			this.pointDataset = pointDataset;
		}
	}

	/**
	 * 获取用于提取的数据集过滤的查询参数，可不设置
	 * @return
	 */
	public QueryParameter getFilterQueryParameter() {
		return filterQueryParameter;
	}

	/**
	 * 设置用于提取的数据集过滤的查询参数，可不设置
	 * @param filterQueryParameter
	 */
	public void setFilterQueryParameter(QueryParameter filterQueryParameter) {
		this.filterQueryParameter = filterQueryParameter;
	}

	/**
	 * 获取点数据集zValueField字段名称
	 * @return zValueField
	 */
	public String getzValueField() {
		return zValueField;
	}

	/**
	 * 设置点数据集zValueField字段名称
	 * @param zValueField
	 */
	public void setzValueField(String zValueField) {
		// Same rule as setPointDataset: non-null is required and an empty string is ignored.
		if(!zValueField.isEmpty()){
			this.zValueField = zValueField;
		}
	}
	/**
	 * 获取进行提取操作的栅格数据集
	 * @return 栅格数据集
	 */
	public String getGridDataset() {
		return gridDataset;
	}

	/**
	 * 提取操作的栅格数据集
	 * @param gridDataset 栅格数据集
	 */
	public void setGridDataset(String gridDataset) {
		// Same rule as setPointDataset: non-null is required and an empty string keeps the
		// previous grid name.
		if(!gridDataset.isEmpty()){
			this.gridDataset = gridDataset;
		}
	}
	/**
	 * 获取输出格式
	 * @return 输出格式
	 */
	public String getOutputFormat() {
		return outputFormat;
	}
	/**
	 * 设置输出格式
	 * @param outputformat 输出格式
	 */
	public void setOutputFormat(String outputformat) {
		this.outputFormat = outputformat;
	}
	/**
	 * 获取处理结果
	 * @param result 数据集空间分析结果
	 * @return
	 */
	public ProcessResult getProcessResult(DatasetSpatialAnalystResult result) {
		// A null analyst result maps to null rather than to an empty ProcessResult.
		if(result!=null){
			ProcessResult processResult = new ProcessResult();
			processResult.outputFormat = this.getOutputFormat();
			processResult.message = result.message;
			processResult.succeed = result.succeed;
			// Without a recordset, only outputFormat, message and succeed are carried over;
			// otherwise each feature's geometry is appended in recordset order.
			if(result.recordset!=null){
				for(int j = 0;j<result.recordset.getFeatures().length;j++){
					processResult.geometrys.add(result.recordset.getFeatures()[j].geometry);
				}
			}
			return processResult;
		}else{
			return null;
		}
	}
	/**
	 * 读取WPS请求中的分析参数
	 * @param execute WPS请求的Execute对象
	 */
	public void setAnalystParameter(Execute execute) throws OGCException{
		// A request without data inputs returns here before any default or check runs, so
		// parameter and resultSetting stay as they were, which is null on a fresh instance.
		if(!execute.isSetDataInputs()){
			return;
		}
		// Defaults are built first and then overwritten per input. For example, with no "interval"
		// input the interval stays 100 and the smooth method stays BSPLINE.
		ExtractParameter parameter = defaultParameter();
		// Reset to IDW on every call, so a "terrainInterpolateType" input from an earlier request
		// does not carry over unless it is sent again.
		setTerrainInterpolateType(InterpolateType.IDW); 
		DataReturnOption dataReturnOption = defaultResultSetting();
		List<InputType> inputs = execute.getDataInputs().getInput();
		for (InputType input : inputs) {
			// Identifiers match case-insensitively, so "Smoothness" and "smoothness" are the same
			// input. Unknown identifiers are skipped, and when an identifier repeats, the later
			// value wins.
			String parameterName = input.getIdentifier().getValue();
			String parameterValue = Utils.getValueByInput(input);
			if ("gridDataset".equalsIgnoreCase(parameterName)) {
				setGridDataset(parameterValue);
			}else if ("pointDataset".equalsIgnoreCase(parameterName)) {
				setPointDataset(parameterValue);
			}else if ("outputFormat".equalsIgnoreCase(parameterName)) {
				setOutputFormat(parameterValue);
			}else if ("zValueField".equalsIgnoreCase(parameterName)) {
				setzValueField(parameterValue);
			}else if("points".equalsIgnoreCase(parameterName)){
				// The "points" input is read as a geometry rather than from the plain string
				// value; if Utils.setGeometry returns null, the points stay unchanged.
				Geometry geometry = Utils.setGeometry(input,true);
				if(geometry!=null){
					setPoints(geometry.points);
				}
			}else if ("dataReturnMode".equalsIgnoreCase(parameterName)) {
				dataReturnOption.dataReturnMode = Utils.getDataReturnMode(parameterValue);
			}else if ("returnDataset".equalsIgnoreCase(parameterName)) {
				dataReturnOption.dataset = parameterValue;
			}else if ("deleteExistResultDataset".equalsIgnoreCase(parameterName)) {
				dataReturnOption.deleteExistResultDataset = Utils.getBoolean(parameterValue, false);
			}else if ("expectCount".equalsIgnoreCase(parameterName)) {
				dataReturnOption.expectCount = Utils.getInteger(parameterValue, 0);
			}else if("zValues".equalsIgnoreCase(parameterName)){
				setzValues(Utils.getArrayByInput(parameterValue));
			}else if("resolution".equalsIgnoreCase(parameterName)){
				setResolution(Utils.getDouble(parameterValue, 3000));
			}else if("interval".equalsIgnoreCase(parameterName)){
				parameter.interval = Utils.getDouble(parameterValue, 0);
			}else if ("expectedZValues".equalsIgnoreCase(parameterName)) {
				parameter.expectedZValues = Utils.getArrayByInput(parameterValue);
			}else if("datumValue".equalsIgnoreCase(parameterName)){
				parameter.datumValue = Utils.getDouble(parameterValue, 0);
			}else if("resampleTolerance".equalsIgnoreCase(parameterName)){
				parameter.resampleTolerance = Utils.getDouble(parameterValue, 0);
			}else if("smoothMethod".equalsIgnoreCase(parameterName)){
				parameter.smoothMethod = Utils.getSmoothMethod(parameterValue);
			}else if("Smoothness".equalsIgnoreCase(parameterName)){
				parameter.smoothness = Utils.getInteger(parameterValue, 0);
			}else if("terrainInterpolateType".equalsIgnoreCase(parameterName)){
				setTerrainInterpolateType(Utils.getInterpolateType(parameterValue));
			}
		}
//		必要参数
		if(ArrayUtils.isEmpty(getPoints())&&(getPointDataset()==null)&&(getGridDataset()==null)){
			throw new OGCException(false, WPS_RESOURCE.getMessage("WPSServlet.ParameterNotFound", "points/pointDataset/gridDataset"),
					"InvalidParameterValue", null);
		}
		// Inline points need Z values and a point dataset needs the name of its Z field; a grid
		// dataset alone needs neither.
		if(ArrayUtils.isNotEmpty(getPoints())&&ArrayUtils.isEmpty(getzValues())){
			throw new OGCException(false, WPS_RESOURCE.getMessage("WPSServlet.ParameterNotFound", "zvalues"),
					"InvalidParameterValue", null);
		}
		if((getPointDataset()!=null)&&(getzValueField()==null)){
			throw new OGCException(false, WPS_RESOURCE.getMessage("WPSServlet.ParameterNotFound", "zValueField"),
					"InvalidParameterValue", null);
		}
		
		// Runs only after the checks pass. Parameter and result setting are stored last, so a
		// rejected request leaves them unchanged, even though the dataset, point and format fields
		// may already have been updated.
		alignZValues();
		setParameter(parameter);
		setResultSetting(dataReturnOption);
		
	}
	
	/**
	 * Result defaults: return a recordset only, do not delete an existing result dataset, and set
	 * expectCount to 0. The dataset stays unset unless "returnDataset" is given.
	 */
	private DataReturnOption defaultResultSetting() {
		DataReturnOption dataReturnOption = new DataReturnOption();
		dataReturnOption.dataReturnMode = DataReturnMode.RECORDSET_ONLY;
		dataReturnOption.deleteExistResultDataset = false;
		dataReturnOption.expectCount = 0;
		return dataReturnOption;
	}

	/**
	 * Extraction defaults: interval 100, datum 0, resample tolerance 0, and B-spline smoothing
	 * with smoothness 0. expectedZValues stays unset unless it is given.
	 */
	private ExtractParameter defaultParameter() {
		ExtractParameter parameter = new ExtractParameter();
		parameter.interval = 100;
		parameter.datumValue = 0;
		parameter.resampleTolerance = 0;
		parameter.smoothMethod = SmoothMethod.BSPLINE;
		parameter.smoothness = 0;
		return parameter;
	}
	
	// Z值个数与点个数不一致时，按点个数截取或以0补齐
	private void alignZValues() {
		// Examples: 4 points with Z values [10, 20] become [10, 20, 0, 0], and 2 points with [5,
		// 6, 7] become [5, 6]. Equal lengths, or no points at all, leave the Z values as they are.
		if (ArrayUtils.isNotEmpty(getPoints())&& getPoints().length != getzValues().length) {
			double[] zValues = new double[getPoints().length];
			for (int i = 0; i < getPoints().length; i++) {
				if (i < getzValues().length) {
					zValues[i] = getzValues()[i];
				} else {
					zValues[i] = 0;
				}
			}
			// The new array has one entry per point and points are non-empty here, so setzValues
			// accepts it.
			setzValues(zValues);
		}
	}

}
