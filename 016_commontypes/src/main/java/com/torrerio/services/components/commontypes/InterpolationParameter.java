/*
 * Abstract base of the interpolation parameter types. It holds the input source (datasource and
 * dataset names or a point array, plus an optional query filter), the Z field and its scale, and
 * the output raster settings: names, pixel format, bounds, resolution, search settings and clip
 * parameters. The copy constructor gives the new instance its own point array and rebuilt query,
 * bounds and clip objects, and assigns the rest directly. equals and hashCode cover all of these
 * fields, and the subclass equals methods reach this one through super.equals before comparing
 * their own fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * InterpolationParameter 插值参数。
 * <p>
 * InterpolationParameter 是插值参数基类，主要定义插值操作依据的一些基本参数信息，派生类专用于扩展各插值
 * 方法需要的特定参数。
 * </p>	 
 */
public abstract class InterpolationParameter implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Used only to build the null-argument error text in the copy constructor.
	 */
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	/** 待插值数据所在的数据源名称。*/
	public String inputDatasourceName;

	/** 待插值数据所在的数据集名称。*/
	public String inputDatasetName;

	/**
	 * 参与插值计算的点集。
	 * @see Point3D 
	 */
	public Point3D[] inputPoints;

	/**
	 * 对数据集进行查询操作定义的查询语句及其作用范围。
	 */
	public QueryParameter filterQueryParameter;

	/** 待插值字段的名称。*/
	public String zValueFieldName;

	/**
	 * 指定 Z 缩放系数。正常情况下，Z 值不需要经过缩放。
	 * 当待插值的各点 Z 值远大于 X，Y 值时可对 Z 值进行缩放，以达到更好的插值结果。缩放是指将 Z
	 * 值缩小到原来的缩放系数倍。
	 */
	public double zValueScale;

	/** 插值结果所在数据源名称。*/
	public String outputDatasourceName;

	/** 插值结果所在数据集名称。*/
	public String outputDatasetName;

	/** 插值结果的像素格式。*/
	public PixelFormat pixelFormat;

	/** 插值操作的范围。至少小于等于数据集范围。*/
	public Rectangle2D bounds;

	/** 插值结果栅格图分辨率。*/
	public double resolution;

	/** 数据检索方式。*/
	public SearchMode searchMode;

	/** 搜索记录时的半径。*/
	public double searchRadius;

	/** 搜索时期望的点数。*/
	public int expectedCount;

	/** 插值计算使用原始数据点的最大数量。*/
	public int maxPointCountForInterpolation;

	/** 节点存储数据点的最大数量。*/
	public int maxPointCountInNode;

	/** 裁剪栅格数据集。*/
	public ClipParameter clipParam;

	/**
	 * InterpolationParameter 构造函数。
	 */
	public InterpolationParameter() {
	}

	/**
	 * InterpolationParameter 拷贝构造函数。
	 *
	 * @param param  InterpolationParameter
	 */
	public InterpolationParameter(InterpolationParameter param) {
		// A null source fails fast with IllegalArgumentException, whose message comes from the
		// "constructor.argument.null" key with this class's name passed in.
		if (param == null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
					InterpolationParameter.class.getName()));
		}

		inputDatasourceName = param.inputDatasourceName;
		inputDatasetName = param.inputDatasetName;
		// A null point array stays null. Otherwise the copy has the same length, each non-null
		// element is rebuilt through Point3D's copy constructor rather than shared, and null slots
		// stay null.
		if (param.inputPoints != null) {
			inputPoints = new Point3D[param.inputPoints.length];
			for (int i = 0; i < param.inputPoints.length; i++) {
				if (param.inputPoints[i] != null) {
					inputPoints[i] = new Point3D(param.inputPoints[i]);
				}
			}
		}
		// The query, bounds and clip objects are rebuilt through their copy constructors only when
		// present; a null one stays null.
		if (param.filterQueryParameter != null) {
			filterQueryParameter = new QueryParameter(param.filterQueryParameter);
		}
		zValueFieldName = param.zValueFieldName;
		zValueScale = param.zValueScale;
		outputDatasourceName = param.outputDatasourceName;
		outputDatasetName = param.outputDatasetName;
		// Pixel format and search mode are assigned by reference.
		pixelFormat = param.pixelFormat;
		if (param.bounds != null) {
			bounds = new Rectangle2D(param.bounds);
		}
		resolution = param.resolution;
		searchMode = param.searchMode;
		searchRadius = param.searchRadius;
		expectedCount = param.expectedCount;
		maxPointCountForInterpolation = param.maxPointCountForInterpolation;
		maxPointCountInNode = param.maxPointCountInNode;
		if (param.clipParam != null) {
			clipParam = new ClipParameter(param.clipParam);
		}
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this || preEqual(obj) && equalTo(obj);
	}

	private boolean preEqual(Object obj) {
		// The superclass here is Object, so this is always true and skips Object.equals, which
		// would demand the same instance.
		return InterpolationParameter.class.getSuperclass().equals(Object.class)
				|| super.equals(obj);
	}

	private boolean equalTo(Object obj) {
		InterpolationParameter other = null;
		if (!(obj instanceof InterpolationParameter)) {
			return false;
		}

		other = (InterpolationParameter) obj;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(inputDatasourceName, other.inputDatasourceName);
		builder.append(inputDatasetName, other.inputDatasetName);
		// For arrays, EqualsBuilder compares the length and then each element in order with
		// equals, so two separately built arrays of equal points match.
		builder.append(inputPoints, other.inputPoints);
		builder.append(filterQueryParameter, other.filterQueryParameter);
		builder.append(zValueFieldName, other.zValueFieldName);
		// Doubles compare by bit pattern: NaN matches NaN, but 0.0 does not match -0.0.
		builder.append(zValueScale, other.zValueScale);
		builder.append(outputDatasourceName, other.outputDatasourceName);
		builder.append(outputDatasetName, other.outputDatasetName);
		builder.append(pixelFormat, other.pixelFormat);
		builder.append(bounds, other.bounds);
		builder.append(resolution, other.resolution);
		builder.append(searchMode, other.searchMode);
		builder.append(searchRadius, other.searchRadius);
		builder.append(expectedCount, other.expectedCount);
		builder.append(maxPointCountForInterpolation, other.maxPointCountForInterpolation);
		builder.append(maxPointCountInNode, other.maxPointCountInNode);
		builder.append(clipParam, other.clipParam);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		// Appends the same 17 fields as equalTo, so equal parameters hash alike. The total starts
		// at 1241 and is multiplied by 1243 per field; a null field adds nothing after the
		// multiply, and the array is hashed element by element.
		HashCodeBuilder builder = new HashCodeBuilder(1241, 1243);

		builder.append(inputDatasourceName);
		builder.append(inputDatasetName);
		builder.append(inputPoints);
		builder.append(filterQueryParameter);
		builder.append(zValueFieldName);
		builder.append(zValueScale);
		builder.append(outputDatasourceName);
		builder.append(outputDatasetName);
		builder.append(pixelFormat);
		builder.append(bounds);
		builder.append(resolution);
		builder.append(searchMode);
		builder.append(searchRadius);
		builder.append(expectedCount);
		builder.append(maxPointCountForInterpolation);
		builder.append(maxPointCountInNode);
		builder.append(clipParam);

		return builder.toHashCode();
	}
}
