/*
 * Adapts common-type surface extraction input to the analyst SurfaceExtractParameter and builds
 * clip regions from common-type geometries. rectifyExtractParameterRange rewrites a parameter's
 * datum and interval series, together with its expected values, as an explicit sorted list of Z
 * values inside a target range. It uses computeAlignedStart to place the first value of the series
 * next to the range.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.spatialanalyst.SmoothMethod;
import com.torrerio.analyst.spatialanalyst.SurfaceExtractParameter;
import com.torrerio.data.GeoRegion;
import com.torrerio.services.components.commontypes.ExtractParameter;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

class SpatialAnalystTool {

	/**
	 * Messages are loaded from the bundle named for SpatialAnalystProvider.
	 */
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.SpatialAnalystProvider");

	/**
	 * 将公用类型的参数转换成相应的 udb 的参数
	 * 
	 * @param param
	 *            提取点的参数
	 */
	public SurfaceExtractParameter convertSurfaceExtractParameter(ExtractParameter param) {
		SurfaceExtractParameter ugoParam = new SurfaceExtractParameter();
		ugoParam.setDatumValue(param.datumValue);
		// Copies the array, so later changes to the caller's values do not reach the result. Null
		// stays null.
		ugoParam.setExpectedZValues(param.expectedZValues == null ? null : Arrays.copyOf(param.expectedZValues,
				param.expectedZValues.length));
		ugoParam.setInterval(param.interval);
		ugoParam.setResampleTolerance(param.resampleTolerance);
		ugoParam.setSmoothMethod(toSmoothMethod(param.smoothMethod));
		ugoParam.setSmoothness(param.smoothness);
		return ugoParam;
	}

	public GeoRegion getClipRegion(Geometry geometryToConvert) {
		if (geometryToConvert == null) {
			return null;
		}
		Geometry clonedGeometry = new Geometry(geometryToConvert);
		// Without parts, all points form one part: five points give parts {5}.
		if (clonedGeometry.parts == null) {
			clonedGeometry.parts = new int[] { clonedGeometry.points.length };
		}
		// The converted geometry is cast to GeoRegion, so the input must describe a region.
		return (GeoRegion) CommontypesConversion.getUGOGeometry(clonedGeometry);
	}

	private SmoothMethod toSmoothMethod(com.torrerio.services.components.commontypes.SmoothMethod method) {
		// Only POLISH maps to POLISH; every other value, including null, becomes BSPLINE.
		if (com.torrerio.services.components.commontypes.SmoothMethod.POLISH.equals(method)) {
			return SmoothMethod.POLISH;
		} else {
			return SmoothMethod.BSPLINE;
		}
	}

	/**
	 * 修正区域值提取的参数：保留落在范围内的期望值，并按基准值和间隔生成范围内的值，
	 * 结果写回期望值列表，同时将间隔和基准值置为0。
	 * 间隔为正且没有期望值时，只检查范围内是否有值，参数保持不变。
	 * 范围内没有可提取的值时抛出异常。
	 * 
	 * @param ugoParam
	 *            区域值提取参数
	 * @param extractRange
	 *            区域范围值
	 */
	public void rectifyExtractParameterRange(SurfaceExtractParameter ugoParam, ExtractTargetRange extractRange) {
		// A set, so a value that is both expected and produced by the series is kept once.
		Set<Double> zSet = new HashSet<Double>();
		double minZ = extractRange.min;
		double maxZ = extractRange.max;
		// 提取目标的筛选，保要满足范围内的点
		boolean isSpecialZ = ugoParam.getExpectedZValues() != null;

		if (isSpecialZ) {
			for (double z : ugoParam.getExpectedZValues()) {
				if (z >= minZ && z <= maxZ) {
					zSet.add(z);
				}
			}
		}
		// 通过区域的范围提取特殊的值
		if (ugoParam.getInterval() != 0) {
			double nodeZ;
			boolean valid = false;
			boolean hasSpecial = false;
			// Example: range 10..50, datum 0, interval 15 gives a start of 0. The loop then adds
			// 15, 30 and 45, and together with expected values {5, 20} the result is [15, 20, 30,
			// 45].
			nodeZ = computeAlignedStart(ugoParam.getDatumValue(), ugoParam.getInterval(), minZ, maxZ);

			// 同一个点，间隔为正值时的处理，间隔为负值时的处理
			if (ugoParam.getInterval() > 0) {
				while (nodeZ <= extractRange.max) {
					if (nodeZ >= minZ) {
						valid = true;
						zSet.add(nodeZ);
					}
					nodeZ = nodeZ + ugoParam.getInterval();
				}
				// 当存在特殊值时，不管是否符合范围条件，都不抛出异常
				if (!isSpecialZ && !valid) {
					throw new IllegalArgumentException(
							resourceManager.getMessage("SpatialAnalystTool.rectifyExtractParameterRange.range.illegal"));
				}
			} else if (ugoParam.getInterval() < 0) {
				// With a negative interval, the series always goes on to the rewrite below.
				// Example: range 10..50, datum 100, interval -15 starts at 55 and adds 40, 25 and
				// 10.
				hasSpecial = true;
				while (nodeZ >= extractRange.min) {
					if (nodeZ <= maxZ) {
						valid = true;
						zSet.add(nodeZ);
					}
					nodeZ = nodeZ + ugoParam.getInterval();
				}
			}
			// A positive interval with no expected values only checks that the series touches the
			// range. The parameter then keeps its datum and interval.
			if (!isSpecialZ && !hasSpecial) {
				if (!valid) {
					throw new IllegalArgumentException(
							resourceManager.getMessage("SpatialAnalystTool.rectifyExtractParameterRange.range.illegal"));
				}
				return;
			}
		}

		// Reached with a zero interval, a negative interval, or expected values present. If
		// nothing falls inside the range, it throws.
		if (zSet.size() == 0) {
			throw new IllegalArgumentException(
					resourceManager.getMessage("SpatialAnalystTool.rectifyExtractParameterRange.range.illegal"));
		}
		int i = 0;
		double[] expectedZValues = new double[zSet.size()];
		for (double item : zSet) {
			expectedZValues[i++] = item;
		}
		Arrays.sort(expectedZValues);
		ugoParam.setExpectedZValues(expectedZValues);

		// The values are now listed explicitly, so the series is cleared.
		ugoParam.setInterval(0);
		ugoParam.setDatumValue(0);
	}

	/**
	 * 计算起始值：基准值在范围内时直接返回基准值，否则按间隔整数倍移向范围边界
	 * （间隔为正时朝最小值，间隔为负时朝最大值）。
	 * 
	 * @param datumValue
	 *            起始值
	 * @param interval
	 *            间隔值
	 * @param min
	 *            最小范围的值
	 * @param max
	 *            最大范围的值
	 */
	private double computeAlignedStart(double datumValue, double interval, double min, double max) {
		double block = 0.0;
		// A datum already inside the range is used unchanged.
		if (datumValue >= min && datumValue <= max) {
			return datumValue;
		}
		if (interval > 0) {
			// The quotient is cut toward zero, so the start stops at or just outside the near
			// edge. For datum 100, min 10, interval 15: (10-100)/15 = -6, and the start is 100 -
			// 90 = 10.
			block = (long) ((min - datumValue) / interval);
		} else {
			// For datum 100, max 50, interval -15: (50-100)/-15 = 3.33, which becomes 3, so the
			// start is 55, and the descending loop takes values from 40 down.
			block = (long) ((max - datumValue) / interval);
		}
		double nodeValue = datumValue + interval * block;
		return nodeValue;
	}
}
