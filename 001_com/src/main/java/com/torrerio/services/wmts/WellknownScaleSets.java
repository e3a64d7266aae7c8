/*
 * Holds the scale denominator and pixel size of every level for each OGC-style well-known scale
 * set, plus an optional custom set, and maps a set to its coordinate system and extent. The
 * constructor fills every standard list. The static getWellknownScale turns a set name from the
 * capabilities into the enum, which then selects a list in the size, list and member lookups, or a
 * system and bounds in getWellknownScaleInfo. A member's list index is used as the tile matrix
 * level, so lists run from coarsest to finest. The custom list exists only after
 * fillCustomScaleMembers.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用固定比例尺集合
 */
public class WellknownScaleSets {

	// 几个标准的Scales
	private List<ScaleMember> globalCRS84ScaleMembers;
	private List<ScaleMember> globalCRS84PixelMembers;
	private List<ScaleMember> googleCRS84QuadMembers;
	private List<ScaleMember> googleMapsCompatibleMembers;
	/**
	 * Null until fillCustomScaleMembers is called; the size and member lookups check for that, and
	 * getScaleMemberList returns the null as is.
	 */
	private List<ScaleMember> customMembers;
	private List<ScaleMember> chinaPublicServicesMembers;
	// 新增主流投影 CGCS2000 支持
	private List<ScaleMember> chinaPublicServicesCGCS2000Members;

	/**
	 * <p>
	 * 创建一个表示固定比例尺集的列表
	 * </p>
	 */
	public WellknownScaleSets() {
		// customMembers is not built here, so a new instance has no custom levels.
		initGlobalCRS84ScaleMembers();
		initGlobalCRS84PixelMembers();
		initGoogleCRS84QuadMembers();
		initGoogleMapsCompatibleMembers();
		initChinaPublicServicesMembers();
		initChinaPublicServicesCGCS2000Members();
	}

	/**
	 * <p>
	 * Method description:根据WellKnownScaleSet的唯一标识符后去该标识符对应的WellKnownScaleSet
	 * </p>
	 * 
	 * @param wkssString
	 *            wellkown scale 的字符标识
	 * @return 对应的WellKnownScaleSet.如果找不到对应的返回自定义的。
	 */
	public static WellknownScale getWellknownScale(String wkssString) {
		// Matching ignores case. Any name not listed, as well as "custom", yields CUSTOM. A null
		// name throws NullPointerException.
		if (wkssString.equalsIgnoreCase(WellknownScale.GlobalCRS84Scale.name())) {
			return WellknownScale.GlobalCRS84Scale;
		} else if (wkssString.equalsIgnoreCase(WellknownScale.GlobalCRS84Pixel.name())) {
			return WellknownScale.GlobalCRS84Pixel;
		} else if (wkssString.equalsIgnoreCase(WellknownScale.GoogleCRS84Quad.name())) {
			return WellknownScale.GoogleCRS84Quad;
		} else if (wkssString.equalsIgnoreCase(WellknownScale.GoogleMapsCompatible.name())) {
			return WellknownScale.GoogleMapsCompatible;
		} else if (wkssString.equalsIgnoreCase("custom")) {
			return WellknownScale.CUSTOM;
		} else if (wkssString.equalsIgnoreCase(WellknownScale.ChinaPublicServices.name())) {
			return WellknownScale.ChinaPublicServices;
		} else if (wkssString.equalsIgnoreCase(WellknownScale.ChinaPublicServicesCGCS2000.name())) {
			return WellknownScale.ChinaPublicServicesCGCS2000;
		}
		return WellknownScale.CUSTOM;
	}

	/**
	 * <p>
	 * 获取该 wellknownScale 的 tileMatrixs 的个数
	 * </p>
	 * 
	 * @param wellknownScale
	 *            WellKnownScaleSet 标准的 WellknownScale 或自定义的 WellknownScale
	 * @return
	 */
	public final int getScaleMemberSize(WellknownScale wellknownScale) {
		// For CUSTOM the size stays 0 until custom members are filled.
		int scales = 0;
		switch (wellknownScale) {
		case GlobalCRS84Scale:
			scales = globalCRS84ScaleMembers.size();
			break;
		case GlobalCRS84Pixel:
			scales = globalCRS84PixelMembers.size();
			break;
		case GoogleCRS84Quad:
			scales = googleCRS84QuadMembers.size();
			break;
		case GoogleMapsCompatible:
			scales = googleMapsCompatibleMembers.size();
			break;
		case ChinaPublicServices:
			scales = chinaPublicServicesMembers.size();
			break;
		case ChinaPublicServicesCGCS2000:
			scales = chinaPublicServicesCGCS2000Members.size();
			break;
		case CUSTOM:
			if (customMembers != null) {
				scales = customMembers.size();
			}
			break;
		default:
			break;
		}
		return scales;
	}

	/**
	 * <p>
	 * 返回固定比例尺的地图投影和范围
	 * </p>
	 * 
	 * @param wellknownScale
	 *            WellKnownScaleSet 标准的 WellknownScale.
	 * @return
	 */
	public static WellknownScaleInfo getWellknownScaleInfo(WellknownScale wellknownScale) {
		// CUSTOM reaches the default branch and gets an info whose system and bounds are both
		// null, which WMTSUtil reads as keeping the layer's own system.
		PrjCoordSys prj = null;
		Rectangle2D bounds = null;
		switch (wellknownScale) {
        case GlobalCRS84Scale:
        case GlobalCRS84Pixel:
        case GoogleCRS84Quad:
        case ChinaPublicServices:
			// ChinaPublicServices shares the 4326 system and the whole-world extent of the CRS84
			// sets.
			prj = PrjCoordSysConversionTool.getPrjCoordSys(4326);
			bounds = new Rectangle2D(-180.0, -90.0, 180.0, 90.0);
			break;
			
		case GoogleMapsCompatible:
			prj = PrjCoordSysConversionTool.getPrjCoordSys(3857);
			// The 3857 extent is a square reaching 20037508.342787 on each side of the origin.
			bounds = new Rectangle2D(-20037508.342787, -20037508.342787, 20037508.342787, 20037508.342787);
			break;
        case ChinaPublicServicesCGCS2000:
            prj = PrjCoordSysConversionTool.getPrjCoordSys(4490);
            bounds = new Rectangle2D(-180.0, -90.0, 180.0, 90.0);
            break;
		default:
			break;
		}
		return new WellknownScaleInfo(prj, bounds);
	}

	/**
	 * <p>
	 * 根据固定比例尺类型得到对应的固定比例尺列表
	 * </p>
	 * 
	 * @param wellknownScale
	 *            WellKnownScaleSet 标准的 WellknownScale.
	 * @return 一个ScaleMember列表
	 */
	public final List<ScaleMember> getScaleMemberList(WellknownScale wellknownScale) {
		// Returns the instance's own list, not a copy, so changes a caller makes show in later
		// lookups on this instance.
		switch (wellknownScale) {
		case GlobalCRS84Scale:
			return globalCRS84ScaleMembers;
		case GlobalCRS84Pixel:
			return globalCRS84PixelMembers;
		case GoogleCRS84Quad:
			return googleCRS84QuadMembers;
		case GoogleMapsCompatible:
			return googleMapsCompatibleMembers;
		case CUSTOM:
			return customMembers;
		case ChinaPublicServices:
			return chinaPublicServicesMembers;
		case ChinaPublicServicesCGCS2000:
            return chinaPublicServicesCGCS2000Members;
		default:
			return null;
		}
	}

	/**
	 * <p>
	 * 获取对应比例尺
	 * </p>
	 * 
	 * @param wellknownScale
	 *            WellKnownScaleSet 标准的 WellknownScale.
	 * @param scaleDenominatorIndex
	 *            比例尺索引
	 * @return 该比例尺索引下对应的ScaleMember
	 */
	public ScaleMember getScaleMember(WellknownScale wellknownScale, int scaleDenominatorIndex) {
		// An index at or past the list size, or a missing list, yields null rather than an
		// exception; WMTSUtil relies on that null to fall back to a dpi-based resolution. A
		// negative index throws from List.get.
		ScaleMember scaleMember = null;
		switch (wellknownScale) {
		case GlobalCRS84Scale:
			if (globalCRS84ScaleMembers != null && globalCRS84ScaleMembers.size() > scaleDenominatorIndex) {
				scaleMember = globalCRS84ScaleMembers.get(scaleDenominatorIndex);
			}
			break;
		case GlobalCRS84Pixel:
			if (globalCRS84PixelMembers != null && globalCRS84PixelMembers.size() > scaleDenominatorIndex) {
				scaleMember = globalCRS84PixelMembers.get(scaleDenominatorIndex);
			}
			break;
		case GoogleCRS84Quad:
			if (googleCRS84QuadMembers != null && googleCRS84QuadMembers.size() > scaleDenominatorIndex) {
				scaleMember = googleCRS84QuadMembers.get(scaleDenominatorIndex);
			}
			break;
		case GoogleMapsCompatible:
			if (googleMapsCompatibleMembers != null && googleMapsCompatibleMembers.size() > scaleDenominatorIndex) {
				scaleMember = googleMapsCompatibleMembers.get(scaleDenominatorIndex);
			}
			break;
		case ChinaPublicServices:
			if (chinaPublicServicesMembers != null && chinaPublicServicesMembers.size() > scaleDenominatorIndex) {
				scaleMember = chinaPublicServicesMembers.get(scaleDenominatorIndex);
			}
			break;
		case ChinaPublicServicesCGCS2000:
            if (chinaPublicServicesCGCS2000Members != null && chinaPublicServicesCGCS2000Members.size() > scaleDenominatorIndex) {
                scaleMember = chinaPublicServicesCGCS2000Members.get(scaleDenominatorIndex);
            }
        default:
			break;
		}
		return scaleMember;
	}

	/**
	 * 19 levels, halving both values each step: level 18 has a pixel size of 156543.033928041 /
	 * 2^18 ≈ 0.597 and a denominator of about 2132.7.
	 */
	private void initGoogleMapsCompatibleMembers() {
		googleMapsCompatibleMembers = new ArrayList<ScaleMember>();
		double currentScaleDenominator = 559082264.0287178;// 最高级别时的比例尺为5.59082264e8
		// (=1/(0.0254/90.71/0.00028)) 大约是1:5亿
		double currentPixelSize = 156543.033928041;
		// web地图常用的瓦片大小都是256*256的
		for (int i = 0; i < 19; i++) {
			googleMapsCompatibleMembers.add(new ScaleMember(currentScaleDenominator, currentPixelSize));
			currentScaleDenominator /= 2;
			currentPixelSize /= 2;
		}
	}


    /**
     * 20 levels starting at 0.703125 per pixel, so a 256-pixel tile spans 180 units at level 0;
     * the finest level is 0.703125 / 2^19 ≈ 1.34e-6.
     */
    private void initChinaPublicServicesMembers() {
    	chinaPublicServicesMembers = new ArrayList<ScaleMember>();
        double currentScaleDenominator = 295829355.45;
        double currentPixelSize = 0.703125;
        for (int i = 0; i < 20; i++) {
        	chinaPublicServicesMembers.add(new ScaleMember(currentScaleDenominator, currentPixelSize));
            currentScaleDenominator /= 2;
            currentPixelSize /= 2;
        }
    }

	/**
	 * Same start as ChinaPublicServices with a more precise denominator, but 21 levels, ending at
	 * 0.703125 / 2^20 ≈ 6.7e-7.
	 */
	private void initChinaPublicServicesCGCS2000Members() {
        chinaPublicServicesCGCS2000Members = new ArrayList<ScaleMember>();
        double currentScaleDenominator = 295829355.4545660;
        double currentPixelSize = 0.703125;
        for (int i = 0; i < 21; i++) {
        	chinaPublicServicesCGCS2000Members.add(new ScaleMember(currentScaleDenominator, currentPixelSize));
            currentScaleDenominator /= 2;
            currentPixelSize /= 2;
		}
	}

	/**
	 * Starts at 1.40625 per pixel, so one 256-pixel tile covers 360 units at level 0; after 19
	 * levels the finest is 1.40625 / 2^18 ≈ 5.36e-6.
	 */
	private void initGoogleCRS84QuadMembers() {
		googleCRS84QuadMembers = new ArrayList<ScaleMember>();
		double currentScaleDenominator = 559082264.0287178;// 最高级别时的比例尺为5.59082264e8
		// (=1/(0.0254/90.71/0.00028)) 大约是1:5亿
		double currentPixelSize = 1.40625;
		// web地图常用的瓦片大小都是256*256的
		for (int i = 0; i < 19; i++) {
			googleCRS84QuadMembers.add(new ScaleMember(currentScaleDenominator, currentPixelSize));
			currentScaleDenominator /= 2;
			currentPixelSize /= 2;
		}
	}

	/**
	 * 18 levels given as parallel arrays: entry i of scales pairs with entry i of pixels.
	 */
	private void initGlobalCRS84PixelMembers() {
		double[] scales = new double[] { 7.951392199519541E08, 3.975696099759771E08, 1.987848049879885E08, 1.325232033253257E08, 6.626160166266284E07, 3.313080083133142E07, 1.325232033253257E07,
				6.626160166266284E06, 3.313080083133142E06, 1.656540041566571E06, 552180.0138555235, 331308.0083133142, 110436.0027711047, 55218.00138555237, 33130.80083133142,
				11043.60027711047, 3313.080083133142, 1104.360027711047 };// 比例尺
		double[] pixels = new double[] { 2.0, 1.0, 0.5, 0.333333333333333, 0.166666666666667, 0.08333333333333333, 0.03333333333333333, 0.01666666666666667, 0.008333333333333333,
				0.004166666666666667, 0.001388888888888889, 0.0008333333333333333, 0.0002777777777777778, 0.0001388888888888889, 8.333333333333333e-05, 2.777777777777778e-05, 8.333333333333334e-06,
				2.777777777777778e-06 };// 像素大小

		globalCRS84PixelMembers = createScaleMembers(scales, pixels);
	}

	private void initGlobalCRS84ScaleMembers() {
		// 21 levels whose denominators shrink in steps of 2, 2.5 and 2 in turn, e.g. 500000000,
		// 250000000, 100000000, 50000000.
		double[] scales = new double[] { 500000000.0, // 0
				250000000.0, // 1
				100000000.0, // 2
				50000000.0, // 3
				25000000.0, // 4
				10000000.0, // 5
				5000000.0, // 6
				2500000.0, // 7
				1000000.0, // 8
				500000.0, // 9
				250000.0, // 10
				100000.0, // 11
				50000.0, // 12
				25000.0, // 13
				10000.0, // 14
				5000.0, // 15
				2500.0, // 16
				1000.0, // 17
				500.0, // 18
				250.0, // 19
				100.0, // 20
		};// 数组0的值为最大级别时的比例尺

		// Pixel sizes follow the same ratios as the denominators, e.g. 1.25764139776733 / 2 =
		// 0.628820698883665 and that / 2.5 = 0.251528279553466.
		double[] pixelSizes = new double[] { 1.25764139776733, // 0
				0.628820698883665, // 1
				0.251528279553466, // 2
				0.125764139776733, // 3
				0.0628820698883665, // 4
				0.0251528279553466, // 5
				0.0125764139776733, // 6
				0.00628820698883665, // 7
				0.00251528279553466, // 8
				0.00125764139776733, // 9
				0.000628820698883665, // 10
				0.000251528279553466, // 11
				0.000125764139776733, // 12
				0.0000628820698883665, // 13
				0.0000251528279553466, // 14
				0.0000125764139776733, // 15
				0.00000628820698883665, // 16
				0.00000251528279553466, // 17
				0.00000125764139776733, // 18
				0.000000628820698883665, // 19
				0.000000251528279553466, // 20
		};// 数组0的值为最大级别时的地图单位对应的像素大小

		globalCRS84ScaleMembers = createScaleMembers(scales, pixelSizes);
	}

	/**
	 * Replaces any earlier custom list; both arrays are required.
	 */
	public final void fillCustomScaleMembers(double[] scales, double[] pixels) {
		customMembers = createScaleMembers(scales, pixels);
	}

	/**
	 * Each scales entry is paired with the pixels entry at the same index, so pixels must be at
	 * least as long as scales. Extra pixels entries are ignored, and an empty scales array gives
	 * an empty list.
	 */
	private List<ScaleMember> createScaleMembers(double[] scales, double[] pixels) {
		if (scales == null) {
			throw new IllegalArgumentException("scales can not null");
		}
		if (pixels == null) {
			throw new IllegalArgumentException("pixelSizes can not null");
		}
		List<ScaleMember> scaleMembers = new ArrayList<ScaleMember>();
		for (int i = 0; i < scales.length; i++) {
			ScaleMember member = new ScaleMember(scales[i], pixels[i]);
			scaleMembers.add(member);
		}
		return scaleMembers;
	}

	/**
	 * ogc标准的 wellknown scale 信息 (PrjCoordSys 坐标系统和 PrjEnv 范围)
	 *	prjCoordSys==null 时 不是ogc规定的标准 wellknown scale,例如 custom.
	 * 
	 */
	public static class WellknownScaleInfo {
		/**
		 * 地图投影 <br>
		 */
		public PrjCoordSys prjCoordSys = null;
		/**
		 * 固定比例尺集的范围
		 */
		public Rectangle2D bounds = null;

		/**
		 * <p>
		 * 一个表示 WellknownScale 的地图投影和范围的对象
		 * </p>
		 * 
		 * @param prjCoordSys
		 *            地图投影
		 * @param env
		 *            地图范围
		 */
		public WellknownScaleInfo(PrjCoordSys prjCoordSys, Rectangle2D env) {
			// Both fields are null for CUSTOM, which tells callers the set fixes no system or
			// extent.
			this.prjCoordSys = prjCoordSys;
			this.bounds = env;
		}
	}
}
