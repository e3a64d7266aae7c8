/*
 * Holds the settings for enhancing raster display by stretching: the stretch method, the standard
 * deviation and Gaussian factors, the percent clip bounds per band, and per-band standard
 * histograms for histogram specification. An instance works in one of two modes fixed at
 * construction. In the free-standing mode every getter and setter touches only Java fields. In the
 * user-layer mode the object is bound to a Layer: getters read straight from the native layer
 * through LayerNative, and setters write there before also updating the field. In user-layer mode
 * every call first fetches the layer's handle and throws IllegalStateException when it is zero, so
 * the layer must still be alive for any call.
 */
package com.torrerio.mapping;

import com.torrerio.data.DatasetImage;

import java.util.ArrayList;

/**
 * @Description 影像数据显示风格对象类。
 *              <p>
 *              影像数据显示风格对象类，设置该类的选项后，支持影像的多种增强显示。SuperMap iMobile for
 *              Android提供了最小最大值拉伸、标准差拉伸、直方图均衡拉伸、直方图规定化拉伸、高斯拉伸与百分比剪裁拉伸六种拉伸方式。
 *              </p>
 */
public class ImageStretchOption {
	/**
	 * Layer whose native settings back this object; set only by the package-private constructor or
	 * copied from another user-layer option, and null in free-standing mode.
	 */
	private Layer m_layer = null;
	/**
	 * Layer collection given together with m_layer and handed on unchanged to copies of a
	 * user-layer option.
	 */
	private Layers m_layers = null;
	/**
	 * Selects the mode: when true, every getter and setter below goes through the native handle of
	 * m_layer instead of answering from the fields.
	 */
	private boolean isUserLayer=false;

	/**
	 * Cached stretch method; in free-standing mode this is exactly what getStretchType returns.
	 */
	ImageStretchType m_imageStretchType;// 拉伸方式
	// Stretch Options
	double m_standardDeviationStretchFactor;// 标准差拉伸中，拉伸系数
	double m_gaussianStretchRatioFactor; // 高斯拉伸中，高斯拉伸比例因子，默认为2.0
	boolean m_gaussianStretchIsMidFactor;// 高斯拉伸中，是否依中间值拉伸，默认为true

	double m_percentClipStretchMaxPercent; // 百分比剪裁拉伸中，最大值百分比,默认为0
	double m_percentClipStretchMinPercent; // 百分比剪裁拉伸中，最小值百分比,默认为0
	/**
	 * The six band bounds start at plus or minus Float.MAX_VALUE, the widest range a float holds,
	 * stored here as doubles.
	 */
	double m_percentClipRedBandMaxValue;// 百分比剪裁拉伸中，波段最大值采样率
	double m_percentClipRedBandMinValue;
	double m_percentClipGreenBandMaxValue;
	double m_percentClipGreenBandMinValue;
	double m_percentClipBlueBandMaxValue;
	double m_percentClipBlueBandMinValue;

	// 标准数据集，用于直方图规定化拉伸
	ArrayList<ArrayList<Integer>> m_arrHistogramStandard;

	/**
	 * @Description ImageStretchOption 构造方法
	 */
	public ImageStretchOption() {
		// Free-standing defaults: minimum-maximum stretch, factor 2.0 for both standard deviation
		// and Gaussian, Gaussian by middle value, zero clip percents, the widest band range and no
		// histograms; no layer is bound, so nothing reaches native code.
		isUserLayer=false;
		m_imageStretchType = ImageStretchType.MINIMUMMAXIMUM;
		m_standardDeviationStretchFactor = 2.0;
		m_gaussianStretchRatioFactor = 2.0;
		m_gaussianStretchIsMidFactor = true;
		m_percentClipStretchMaxPercent = 0.0;
		m_percentClipStretchMinPercent = 0.0;
		m_percentClipRedBandMaxValue = Float.MAX_VALUE;
		m_percentClipRedBandMinValue = -Float.MAX_VALUE;
		m_percentClipGreenBandMaxValue = Float.MAX_VALUE;
		m_percentClipGreenBandMinValue = -Float.MAX_VALUE;
		m_percentClipBlueBandMaxValue = Float.MAX_VALUE;
		m_percentClipBlueBandMinValue = -Float.MAX_VALUE;
		m_arrHistogramStandard = new ArrayList<ArrayList<Integer>>();
	}
	/**
	 * ImageStretchOption 构造方法
	 * @param layer
	 * @param layers
	 */
	ImageStretchOption(Layer layer,Layers layers) {
		// 直接从内核data获取属性，仅用于内部初始化用户图层风格
		m_layer = layer;
		m_layers=layers;
		// Binding to a layer switches every accessor to native calls; the factor, percent and band
		// fields below are only seeded with the same defaults the public constructor uses.
		isUserLayer = true;
		m_standardDeviationStretchFactor = 2.0;
		m_gaussianStretchRatioFactor = 2.0;
		m_gaussianStretchIsMidFactor = true;
		m_percentClipStretchMaxPercent = 0.0;
		m_percentClipStretchMinPercent = 0.0;
		m_percentClipRedBandMaxValue = Float.MAX_VALUE;
		m_percentClipRedBandMinValue = -Float.MAX_VALUE;
		m_percentClipGreenBandMaxValue = Float.MAX_VALUE;
		m_percentClipGreenBandMinValue = -Float.MAX_VALUE;
		m_percentClipBlueBandMaxValue = Float.MAX_VALUE;
		m_percentClipBlueBandMinValue = -Float.MAX_VALUE;
		m_arrHistogramStandard = new ArrayList<ArrayList<Integer>>();
	}
	
	public ImageStretchOption(ImageStretchOption ImageStretchOption) {
		// A null source throws IllegalArgumentException with the message loaded from the mapping
		// resources.
		if (ImageStretchOption == null) {
			// 参数不能为空！
			String info = InternalResource.loadString("imageStretchOption",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(info);
		}

		// A user-layer source yields a copy bound to the same layer, so both objects read and
		// write one set of native settings; none of the cached values are copied, and the
		// histogram list starts empty.
		if (ImageStretchOption.isUserLayer) {// 初始化为用户图层风格
			m_layer = ImageStretchOption.m_layer;
			m_layers=ImageStretchOption.m_layers;
			isUserLayer = true;
			m_arrHistogramStandard = new ArrayList<ArrayList<Integer>>();

		} else {// 初始化为默认风格
			// A free-standing source has every cached value copied, so the two objects are
			// independent from here on.
			m_imageStretchType = ImageStretchOption.m_imageStretchType;
			m_standardDeviationStretchFactor = ImageStretchOption.m_standardDeviationStretchFactor;
			m_gaussianStretchRatioFactor = ImageStretchOption.m_gaussianStretchRatioFactor;
			m_gaussianStretchIsMidFactor = ImageStretchOption.m_gaussianStretchIsMidFactor;

			m_percentClipStretchMaxPercent = ImageStretchOption.m_percentClipStretchMaxPercent;
			m_percentClipStretchMinPercent = ImageStretchOption.m_percentClipStretchMinPercent;
			m_percentClipRedBandMaxValue = ImageStretchOption.m_percentClipRedBandMaxValue;
			m_percentClipRedBandMinValue = ImageStretchOption.m_percentClipRedBandMinValue;
			m_percentClipGreenBandMaxValue = ImageStretchOption.m_percentClipGreenBandMaxValue;
			m_percentClipGreenBandMinValue = ImageStretchOption.m_percentClipGreenBandMinValue;
			m_percentClipBlueBandMaxValue = ImageStretchOption.m_percentClipBlueBandMaxValue;
			m_percentClipBlueBandMinValue = ImageStretchOption.m_percentClipBlueBandMinValue;

			// The histogram lists are rebuilt band by band, so later edits to the source's outer
			// or inner lists do not reach the copy; a source holding 3 bands of 256 counts gives 3
			// new lists of 256 entries each.
			int nItemCount = ImageStretchOption.m_arrHistogramStandard.size();
			m_arrHistogramStandard = new ArrayList<ArrayList<Integer>>(
					nItemCount);
			for (int i = 0; i < nItemCount; i++) {
				ArrayList<Integer> arrStandard = ImageStretchOption.m_arrHistogramStandard
						.get(i);
				int nCount = arrStandard.size();
				ArrayList<Integer> newArr = new ArrayList<Integer>(nCount);
				for (int k = 0; k < nCount; k++) {
					newArr.add(arrStandard.get(k));
				}
				m_arrHistogramStandard.add(newArr);
			}
		}

	}
	
	/**
	 * @Description 获取或者设置影像的拉伸方式。
	 *              <p>
	 *              新建对象的默认值是 MINIMUMMAXIMUM，即最小最大值拉伸。
	 *              </p>
	 */

	/**
	* @return 影像的拉伸方式。
	*/
	public ImageStretchType getStretchType() {
		// In user-layer mode the result comes from the native code, not from the cached field; in
		// free-standing mode it is m_imageStretchType, MINIMUMMAXIMUM for a new object.
		if (isUserLayer) {
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0) {
				// 该操作失败，ImageLayer已被删除！
				String info = InternalResource.loadString("getStretchType()",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(info);
			}

			// Codes 0 to 6 map in order to NONE, STANDARDDEVIATION, MINIMUMMAXIMUM,
			// HISTOGRAMEQUALIZATION, HISTOGRAMSPECIFICATION, GAUSSIAN and PERCENTCLIP; for example
			// a code of 5 gives GAUSSIAN. Any other code throws IllegalStateException instead of
			// falling back to a default.
			int nStretchType = LayerNative.jni_GetImageStretchType(handle);
			ImageStretchType type=ImageStretchType.NONE;
			switch (nStretchType) {
			case 0:
				type= ImageStretchType.NONE;
				break;
			case 1:
				type= ImageStretchType.STANDARDDEVIATION;
				break;
			case 2:
				type= ImageStretchType.MINIMUMMAXIMUM;
				break;
			case 3:
				type= ImageStretchType.HISTOGRAMEQUALIZATION;
				break;
			case 4:
				type= ImageStretchType.HISTOGRAMSPECIFICATION;
				break;
			case 5:
				type= ImageStretchType.GAUSSIAN;
				break;
			case 6:
				type= ImageStretchType.PERCENTCLIP;
				break;
			default:
				// 变量的值超出预期范围!
				String info = InternalResource.loadString("getStretchType()",
						"GlobalArgument_OutOfBounds",
						"mapping_resources");
				throw new IllegalStateException(info);
			}
			return type;
		}
		return m_imageStretchType;
	}
	
	/**
	* @param stretchType 影像的拉伸方式。
	*/
	public void setStretchType(ImageStretchType stretchType) {
		if (isUserLayer) {
			// A zero handle means the layer's native object is gone, per the message key, and
			// every user-layer accessor in this class stops with IllegalStateException in that
			// case.
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0) {
				// 该操作失败，ImageLayer已被删除！
				String info = InternalResource.loadString(
						"setStretchType(ImageStretchType stretchType)",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(info);
			}

			// Before anything is written the layer must hold raster data: a mosaic sublayer needs
			// a mosaic dataset with at least one band, and any other layer needs a DatasetImage;
			// otherwise IllegalStateException is thrown.
			if (m_layer.getSubLayerType() == LayerType.SUBLAYER_MOSAIC) {
				if (((LayerMosaic) m_layer).getDatasetMosaic().getBandCount() <= 0) {
					String info = InternalResource.loadString(
							"setDisplayBandIndexes(int[] bandIndexes)",
							"LayerSettingImage_ThisOperationIsAvailableForMultibandsDataOnly",
							"mapping_resources");
					throw new IllegalStateException(info);
				}
			} else {
				if (!(m_layer.getDataset() instanceof DatasetImage)) {
					String info = InternalResource.loadString(
							"setDisplayBandIndexes(int[] bandIndexes)",
							"LayerSettingImage_ThisOperationIsAvailableForMultibandsDataOnly",
							"mapping_resources");
					throw new IllegalStateException(info);
				}
			}

			// The constant is turned into the same 0 to 6 code that getStretchType decodes; an
			// argument matching none of the seven, null included, leaves the code at 0, the code
			// for NONE.
			int nStretchType = 0;

			if (stretchType==ImageStretchType.NONE) {
				nStretchType = 0;
			} else if (stretchType==ImageStretchType.STANDARDDEVIATION) {
				nStretchType = 1;
			} else if (stretchType==ImageStretchType.MINIMUMMAXIMUM) {
				nStretchType = 2;
			} else if (stretchType==ImageStretchType.HISTOGRAMEQUALIZATION) {
				nStretchType = 3;
			} else if (stretchType==ImageStretchType.HISTOGRAMSPECIFICATION) {
				nStretchType = 4;
			} else if (stretchType==ImageStretchType.GAUSSIAN) {
				nStretchType = 5;
			} else if (stretchType==ImageStretchType.PERCENTCLIP) {
				nStretchType = 6;
			}
			LayerNative.jni_SetImageStretchType(handle, nStretchType);
		}
		// The field is set in both modes and only after the native write, so any exception above
		// leaves it unchanged.
		m_imageStretchType = stretchType;
	}
	
	/**
	* @return 标准差拉伸的拉伸系数。
	*/
	public double getStandardDeviationStretchFactor() {
		// Bound to a layer, the factor is read from native code each time; otherwise the cached
		// field is returned, 2.0 by default.
		if (isUserLayer) {
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0) {
				// 该操作失败，ImageLayer已被删除！
				String info = InternalResource.loadString(
						"getStandardDeviationStretchFactor()",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(info);
			}

			return LayerNative
					.jni_GetStandardDeviationStretchFactor(handle);
		}
		return m_standardDeviationStretchFactor;
	}
	
	/**
	* @param standardDeviationStretchFactor 标准差拉伸的拉伸系数。
	注:可设定的值不能小于0。
	*/
	public void setStandardDeviationStretchFactor(
			double standardDeviationStretchFactor) {
		// Negative values throw IllegalStateException before the handle is checked, so a bad value
		// is reported even for a disposed layer; 0 itself is accepted.
		if (standardDeviationStretchFactor < 0) {
			// 范围得有效性必须大于等于零
			String info = InternalResource
					.loadString(
							"setStandardDeviationStretchFactor(double value)",
							"Global_ArgumentShouldMoreThanZero",
							"mapping_resources");
			throw new IllegalStateException(info);
		}

		if (isUserLayer) {
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0) {
				// 该操作失败，ImageLayer已被删除！
				String info = InternalResource
						.loadString(
								"setStandardDeviationStretchFactor(double value)",
								"Handle_ObjectHasBeenDisposed",
								"mapping_resources");
				throw new IllegalStateException(info);
			}
			LayerNative
			.jni_SetStandardDeviationStretchFactor(handle,
					standardDeviationStretchFactor);
		}
		m_standardDeviationStretchFactor = standardDeviationStretchFactor;
	}
	
    /**
	* @param gaussianStretchRatioFactor 高斯拉伸的拉伸系数
	注:可设定的值不能小于0。
	*/
	public void setGaussianStretchRatioFactor(
			double gaussianStretchRatioFactor) {
		// Same rule as the standard deviation factor: -0.5 is refused, while 0 and anything above
		// it are stored.
		if (gaussianStretchRatioFactor < 0) {
			// 范围得有效性必须大于等于零
			String info = InternalResource
					.loadString(
							"setGaussianStretchRatioFactor(double value)",
							"Global_ArgumentShouldMoreThanZero",
							"mapping_resources");
			throw new IllegalStateException(info);
		}

		if (isUserLayer) {
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0) {
				// 该操作失败，ImageLayer已被删除！
				String info = InternalResource.loadString(
						"setGaussianStretchRatioFactor(double value)",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(info);
			}
			LayerNative.jni_SetGaussianStretchRatioFactor(handle,
					gaussianStretchRatioFactor);
		}
		m_gaussianStretchRatioFactor = gaussianStretchRatioFactor;
	}
	
	/**
	* @param isMiddle 高斯拉伸是否依中间值拉伸
	*/
	public void setGaussianStretchMiddleFactor(boolean isMiddle) {
		// Any boolean is accepted; in user-layer mode the flag goes to native code first and the
		// field is updated afterwards.
		if (isUserLayer) {
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0) {
				// 该操作失败，ImageLayer已被删除！
				String info = InternalResource.loadString(
						"setGaussianStretchIsMidFactor(double value)",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(info);
			}
			LayerNative.jni_SetGaussianStretchIsMidFactor(handle,
					isMiddle);
		}
		m_gaussianStretchIsMidFactor = isMiddle;
	}
	
	/**
	 * @Description 高斯拉伸的拉伸系数
	 * @return  高斯拉伸的拉伸系数
	 */
	public double getGaussianStretchRatioFactor() {
		// Returns the native factor for a bound layer, otherwise the cached field, 2.0 by default.
		if (isUserLayer) {
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0) {
				// 该操作失败，ImageLayer已被删除！
				String info = InternalResource.loadString(
						"getGaussianStretchRatioFactor()",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(info);
			}

			return LayerNative.jni_GetGaussianStretchRatioFactor(handle);
		}
		return m_gaussianStretchRatioFactor;
	}
	
	/**
	* @return 高斯拉伸的是否依中间值拉伸
	*/
	public boolean isGaussianStretchMiddleFactor() {
		// Returns the native flag for a bound layer, otherwise the cached field, true by default.
		if (isUserLayer) {
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0) {
				// 该操作失败，ImageLayer已被删除！
				String info = InternalResource.loadString(
						"getGaussianStretchIsMidFactor()",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(info);
			}
			return LayerNative.jni_GetGaussianStretchIsMidFactor(handle);
		}
		return m_gaussianStretchIsMidFactor;
	}
	
	/**
	 * @Description 标准数据
	 *              <p>
	 *              标准数据，用于数据“直方图规定化”拉伸。
	 *              </p>
	 */

	/**
	 * @param arrHistogramStandard 标准直方图数据。
	 */
	public void setStandardHistograms(
			ArrayList<ArrayList<Integer>> arrHistogramStandard){	
		// A null outer list throws IllegalStateException; the outer list holds one inner list per
		// band, so its size is the band count.
		if(arrHistogramStandard==null){
		// 参数不能为空!
			String info = InternalResource.loadString(
					"setStandardHistograms(ArrayList<ArrayList<Integer>> value)",
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalStateException(info);
		}
		int nBandCount =arrHistogramStandard.size();
			
		if (isUserLayer) {
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0) {
				// 该操作失败， ImageLayer 已被删除！
				String info = InternalResource
						.loadString(
								"setStandardHistograms(ArrayList<ArrayList<Integer>> value)",
								"Handle_ObjectHasBeenDisposed",
								"mapping_resources");
				throw new IllegalStateException(info);
			}

			// The band count goes to native code before any band's counts, which then follow by
			// band index 0, 1, 2 and so on; an empty outer list sends only the count 0.
			LayerNative.jni_SetStandardHistSize(handle, nBandCount);

			ArrayList<Integer> arrStandard = new ArrayList<Integer>();
			for (int i = 0; i < nBandCount; i++) {
				arrStandard = arrHistogramStandard.get(i);
				int nCount = arrStandard.size();
				// Each band is unboxed into an int array, so a null inner list or a null element
				// throws NullPointerException here; a band holding 0, 5 and 12 is sent as the
				// array {0, 5, 12} under its index.
				int[] arr = new int[nCount];
				for (int k = 0; k < nCount; k++) {
					arr[k] = arrStandard.get(k);
				}
				LayerNative.jni_SetStandardHistCount(handle, i, arr);
			}
		}
		// The caller's list itself is kept, not a copy, so later changes the caller makes to it
		// show up through getStandardHistograms in free-standing mode.
		m_arrHistogramStandard = arrHistogramStandard;
		
	}

	/**
     * @Description 标准数据集
	 * 		<p>
	* 		标准数据集，即各波段的标准直方图。
	* 		</p>
	* @return 标准直方图数据
	*/	
	public ArrayList<ArrayList<Integer>> getStandardHistograms() {
		if (isUserLayer) {
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0) {
				// 该操作失败， ImageLayer 已被删除！
				String info = InternalResource.loadString(
						"getArrStandardHistogram()",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(info);
			}
			// In user-layer mode the held list is cleared and refilled from native code on each
			// call, one inner list per band; the same list object is returned every time, so a
			// list obtained earlier changes when this runs again.
			m_arrHistogramStandard.clear();
			int nCount = LayerNative.jni_GetStandardHistSize(handle);

			for (int i = 0; i < nCount; i++) {
				ArrayList<Integer> arrStandard = new ArrayList<Integer>();
				int[] arr = LayerNative.jni_GetStandardHistCount(
						handle, i);
				for (int val : arr) {
					arrStandard.add(val);
				}
				m_arrHistogramStandard.add(arrStandard);
			}
			return m_arrHistogramStandard;
		}
		return m_arrHistogramStandard;
	}
	
	/**
	 * 
	 * @Description 百分比剪裁拉伸中，最大值百分比
	 * <p>
	* 百分比剪裁拉伸中，最大值百分比，默认为 0。
	* </p>

	 * @return 百分比剪裁拉伸中，最大值百分比
	 */

	public double getPercentClipStretchMaxPercent() {
		// Returns the native maximum percent for a bound layer, otherwise the cached field, 0 by
		// default.
		if (isUserLayer) {
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0) {
				// 该操作失败，ImageLayer已被删除！
				String info = InternalResource.loadString(
						"getPercentClipStretchMaxPercent()",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(info);
			}

			return LayerNative
					.jni_GetPercentClipStretchMaxPercent(handle);
		}
		return m_percentClipStretchMaxPercent;
	}
		
	/**
	* @param percentClipStretchMaxPercent 百分比剪裁拉伸中，最大值百分比
	* 默认为 0。
	* 注:最大值百分比的取值范围是[0，1]。
	*/

	public void setPercentClipStretchMaxPercent(
			double percentClipStretchMaxPercent) {
		// The range is inclusive at both ends: 0 and 1 are accepted, while 1.5 or -0.1 throws
		// IllegalStateException before the handle is checked.
		if (percentClipStretchMaxPercent < 0
				|| percentClipStretchMaxPercent > 1) {
			// 该操作失败，最大值百分比的取值范围是[0，1]！
			String info = InternalResource
					.loadString(
							"setPercentClipStretchMaxPercent(double value)",
							"GlobalArgument_OutOfBounds",
							"mapping_resources");
			throw new IllegalStateException(info);
		}

		if (isUserLayer) {
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0) {
				// 该操作失败，ImageLayer已被删除！
				String info = InternalResource
						.loadString(
								"setPercentClipStretchMaxPercent(double value)",
								"Handle_ObjectHasBeenDisposed",
								"mapping_resources");
				throw new IllegalStateException(info);
			}
			LayerNative
			.jni_SetPercentClipStretchMaxPercent(handle,
					percentClipStretchMaxPercent);
		}
		m_percentClipStretchMaxPercent = percentClipStretchMaxPercent;
	}
	
	/**
	 * 
	 * @Description 百分比剪裁拉伸中，最小值百分比
	 * <p>
	* 百分比剪裁拉伸中，默认为 0。
	* </p>
	 * @return 百分比剪裁拉伸中，最小值百分比
	 */
	public double getPercentClipStretchMinPercent() {
		// Returns the native minimum percent for a bound layer, otherwise the cached field, 0 by
		// default.
		if (isUserLayer) {
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0) {
				// 该操作失败，ImageLayer已被删除！
				String info = InternalResource.loadString(
						"getPercentClipStretchMinPercent()",
						"Handle_ObjectHasBeenDisposed",
						"mapping_resources");
				throw new IllegalStateException(info);
			}

			return LayerNative
					.jni_GetPercentClipStretchMinPercent(handle);
		}
		return m_percentClipStretchMinPercent;
	}
	
	/**
	* @param percentClipStretchMinPercent 百分比剪裁拉伸中，最小值百分比。
	* 默认为 0。
	* 注:最小值百分比的取值范围是[0，1]。
	*/
	public void setPercentClipStretchMinPercent(
			double percentClipStretchMinPercent) {
		// Same inclusive [0, 1] check as the maximum percent; the two percents are not compared
		// with each other.
		if (percentClipStretchMinPercent < 0
				|| percentClipStretchMinPercent > 1) {
			// 该操作失败，最小值百分比的取值范围是[0，1]！
			String info = InternalResource
					.loadString(
							"setPercentClipStretchMinPercent(double value)",
							"GlobalArgument_OutOfBounds",
							"mapping_resources");
			throw new IllegalStateException(info);
		}

		if (isUserLayer) {
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0) {
				// 该操作失败，ImageLayer已被删除！
				String info = InternalResource
						.loadString(
								"setPercentClipStretchMinPercent(double value)",
								"Handle_ObjectHasBeenDisposed",
								"mapping_resources");
				throw new IllegalStateException(info);
			}
			LayerNative
			.jni_SetPercentClipStretchMinPercent(handle,
					percentClipStretchMinPercent);
		}
		m_percentClipStretchMinPercent = percentClipStretchMinPercent;
	}
	
	/**
	 * 
	 * @Description 百分比剪裁拉伸中，波段1最大值
	 * <p>
	*百分比剪裁拉伸中，波段 1 最大值采样率。
	* </p>
	 * @return 波段最大值采样率
	 */

	public double getPercentClipRedBandMaxValue() {
		// Band 1 maximum comes from native code in user-layer mode; otherwise it is the cached
		// field, Float.MAX_VALUE by default.
		if (isUserLayer) {
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0) {
				// 该操作失败，ImageLayer已被删除！
				String info = InternalResource
						.loadString(
								"getPercentClipRedBandMaxValue()",
								"Handle_ObjectHasBeenDisposed",
								"mapping_resources");
				throw new IllegalStateException(info);
			}

			return LayerNative.jni_GetPercentClipRedBandMaxValue(handle);
		}
		return m_percentClipRedBandMaxValue;
	}

	/**
	* @param value 百分比剪裁拉伸中，波段 1 最大值采样率
	*/
	public void setPercentClipRedBandMaxValue(double value) {
		// Band bounds accept any double, with no range check and no comparison with the matching
		// minimum; only the handle is checked before the native write.
		if (isUserLayer) {
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0) {
				// 该操作失败，ImageLayer已被删除！
				String info = InternalResource
						.loadString(
								"setPercentClipRedBandMaxPercent(double value)",
								"Handle_ObjectHasBeenDisposed",
								"mapping_resources");
				throw new IllegalStateException(info);
			}
			LayerNative.jni_SetPercentClipRedBandMaxValue(handle,
					value);
		}
		m_percentClipRedBandMaxValue = value;
	}
	
	/**
	 * 
	 * @Description 百分比剪裁拉伸中，波段1最小值
	 * <p>
	*百分比剪裁拉伸中，波段 1 最小值采样率。
	* </p>
	 * @return 波段最小值采样率
	 */
	public double getPercentClipRedBandMinValue() {
		// Band 1 minimum comes from native code in user-layer mode; otherwise it is the cached
		// field, -Float.MAX_VALUE by default.
		if (isUserLayer) {
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0) {
				// 该操作失败，ImageLayer已被删除！
				String info = InternalResource
						.loadString(
								"getPercentClipRedBandMinValue()",
								"Handle_ObjectHasBeenDisposed",
								"mapping_resources");
				throw new IllegalStateException(info);
			}
			return LayerNative.jni_GetPercentClipRedBandMinValue(handle);
		}
		return m_percentClipRedBandMinValue;
	}

	/**
	* @param value 百分比剪裁拉伸中，波段 1 最小值采样率
	*/

	public void setPercentClipRedBandMinValue(double value) {
		// Like the band 1 maximum, any value is accepted and written to native code before the
		// field.
		if (isUserLayer) {
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0) {
				// 该操作失败，ImageLayer已被删除！
				String info = InternalResource
						.loadString(
								"setPercentClipRedBandMinValue(double value)",
								"Handle_ObjectHasBeenDisposed",
								"mapping_resources");
				throw new IllegalStateException(info);
			}
			LayerNative.jni_SetPercentClipRedBandMinValue(handle,
					value);
		}
		m_percentClipRedBandMinValue = value;
	}
	
	/**
	 * 
	 * @Description 百分比剪裁拉伸中，波段2最大值
	 * <p>
	*百分比剪裁拉伸中，波段 2 最大值采样率。
	* </p>
	 * @return 波段最大值采样率
	 */
	public double getPercentClipGreenBandMaxValue() {
		// Band 2 maximum follows the same pattern: native value when bound, else the cached field
		// with Float.MAX_VALUE as default.
		if (isUserLayer) {
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0) {
				// 该操作失败，ImageLayer已被删除！
				String info = InternalResource
						.loadString(
								"getPercentClipGreenBandMaxValue()",
								"Handle_ObjectHasBeenDisposed",
								"mapping_resources");
				throw new IllegalStateException(info);
			}
			return LayerNative.jni_GetPercentClipGreenBandMaxValue(handle);
		}
		return m_percentClipGreenBandMaxValue;
	}

	/**
	* @param value 百分比剪裁拉伸中，波段 2 最大值采样率
	*/
	public void setPercentClipGreenBandMaxValue(double value) {
		// No range check; the value reaches native code first, then the cache.
		if (isUserLayer) {
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0) {
				// 该操作失败，ImageLayer已被删除！
				String info = InternalResource
						.loadString(
								"setPercentClipGreenBandMaxValue(double value)",
								"Handle_ObjectHasBeenDisposed",
								"mapping_resources");
				throw new IllegalStateException(info);
			}
			LayerNative.jni_SetPercentClipGreenBandMaxValue(handle,
					value);
		}
		m_percentClipGreenBandMaxValue = value;
	}
	
	/**
	 * 
	 * @Description 百分比剪裁拉伸中，波段2最小值
	 * <p>
	*百分比剪裁拉伸中，波段 2 最小值采样率。
	* </p>
	 * @return 波段最小值采样率
	 */

	public double getPercentClipGreenBandMinValue() {
		// Band 2 minimum: native value when bound, else the cached field with -Float.MAX_VALUE as
		// default.
		if (isUserLayer) {
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0) {
				// 该操作失败，ImageLayer已被删除！
				String info = InternalResource
						.loadString(
								"getPercentClipGreenBandMinValue()",
								"Handle_ObjectHasBeenDisposed",
								"mapping_resources");
				throw new IllegalStateException(info);
			}
			return LayerNative.jni_GetPercentClipGreenBandMinValue(handle);
		}
		return m_percentClipGreenBandMinValue;
	}
	
	/**
	* @param value 百分比剪裁拉伸中，波段 2 最小值采样率
	*/
	public void setPercentClipGreenBandMinValue(double value) {
		// Any value is accepted; only a live handle is required in user-layer mode.
		if (isUserLayer) {
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0) {
				// 该操作失败，ImageLayer已被删除！
				String info = InternalResource
						.loadString(
								"setPercentClipGreenBandMinValue(double value)",
								"Handle_ObjectHasBeenDisposed",
								"mapping_resources");
				throw new IllegalStateException(info);
			}
			LayerNative.jni_SetPercentClipGreenBandMinValue(handle,
					value);
		}
		m_percentClipGreenBandMinValue = value;
	}

	/**
	 * 
	 * @Description   百分比剪裁拉伸中，波段3最大值
	 * <p>
	*百分比剪裁拉伸中，波段 3 最大值采样率。
	* </p>
	 * @return 波段最大值采样率
	 */

	public double getPercentClipBlueBandMaxValue() {
		// Band 3 maximum: native value when bound, else the cached field with Float.MAX_VALUE as
		// default.
		if (isUserLayer) {
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0) {
				// 该操作失败，ImageLayer已被删除！
				String info = InternalResource
						.loadString(
								"getPercentClipBlueBandMaxValue()",
								"Handle_ObjectHasBeenDisposed",
								"mapping_resources");
				throw new IllegalStateException(info);
			}

			return LayerNative.jni_GetPercentClipBlueBandMaxValue(handle);
		}
		return m_percentClipBlueBandMaxValue;
	}
	
	/**
	* @param value 百分比剪裁拉伸中，波段 3 最大值采样率
	*/
	public void setPercentClipBlueBandMaxValue(double value) {
		// Written to native code before the field, so a disposed layer leaves the cache untouched.
		if (isUserLayer) {
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0) {
				// 该操作失败，ImageLayer已被删除！
				String info = InternalResource
						.loadString(
								"setPercentClipBlueBandMaxValue(double value)",
								"Handle_ObjectHasBeenDisposed",
								"mapping_resources");
				throw new IllegalStateException(info);
			}
			LayerNative.jni_SetPercentClipBlueBandMaxValue(handle,
					value);
		}
		m_percentClipBlueBandMaxValue = value;
	}

	/**
	 * 
	 * @Description 百分比剪裁拉伸中，波段3最小值
	 * <p>
	*百分比剪裁拉伸中，波段 3 最小值采样率。
	* </p>
	 * @return 波段最小值采样率
	 */

	public double getPercentClipBlueBandMinValue() {
		// Band 3 minimum: native value when bound, else the cached field with -Float.MAX_VALUE as
		// default.
		if (isUserLayer) {
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0) {
				// 该操作失败，ImageLayer已被删除！
				String info = InternalResource
						.loadString(
								"getPercentClipBlueBandMinValue()",
								"Handle_ObjectHasBeenDisposed",
								"mapping_resources");
				throw new IllegalStateException(info);
			}
			return LayerNative.jni_GetPercentClipBlueBandMinValue(handle);
		}
		return m_percentClipBlueBandMinValue;
	}

	/**
	 * 
	 * @Description 百分比剪裁拉伸中，波段3最小值
	 * <p>
	*百分比剪裁拉伸中，波段 3 最小值采样率。
	* </p>
	 * @param  value 最小值采样率
	 */
	public void setPercentClipBlueBandMinValue(double value) {
		if (isUserLayer) {
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0) {
				// 该操作失败，ImageLayer已被删除！
				String info = InternalResource
						.loadString(
								"setPercentClipBlueBandMinPercent(double value)",
								"Handle_ObjectHasBeenDisposed",
								"mapping_resources");
				throw new IllegalStateException(info);
			}
			LayerNative.jni_SetPercentClipBlueBandMinValue(handle,
					value);
		}
		// Cached only after the native write succeeds, like every setter in this class.
		m_percentClipBlueBandMinValue = value;
	}
}
