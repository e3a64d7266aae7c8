/*
 * Bundles the settings for one map picture request as public fields: extent, center, scale and its
 * limits, pixel size, layers, projection, display options and return form. standardize fills only
 * the blank fields of this object from another parameter. rectify then recomputes center,
 * viewBounds and scale against a reference parameter whose extent, pixel size and scale fix the
 * units per pixel, and finally clamps scale into minScale and maxScale. The copy constructor
 * rebuilds most nested objects, equals and hashCode cover the same field set, and
 * toMapStatusHashCode hashes only display settings and layers.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class MapParameter implements Serializable {

	private static final long serialVersionUID = 8603980644085238039L;
	/**
	 * Supplies the localized text for the IllegalArgumentException thrown by the copy constructor
	 * and by rectify.
	 */
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();
	/**
	 * 地图当前的最小比例尺（可视化参数）。
	 */
	public double minScale; // 地图当前的最小比例尺（可视化参数）
	/**
	 * 地图当前比例尺。  <br>
	 * scale可理解为显示的地图的长度（厘米）与代表的该地图的实际长度（米）的比值。  <br>
	 * 如指定1:10000的比例尺，其值为0.0001。  <br>
	 * 在rectify方法中scale参与计算，若没有设置返回图片的时候直接使用mapParameter中的scale，不参与计算。
	 */
	public double scale; // 地图当前比例尺（可视化参数）

	/**
	 * 地图当前的最大比例尺（可视化参数）。  <br>
	 * maxScale可理解为显示的地图的长度（厘米）与代表的该地图的实际长度（米）的比值。  <br>
	 * 如指定1:10000的比例尺，其值为0.0001。  <br>
	 */
	public double maxScale; // 地图当前的最大比例尺（可视化参数）

	/**
	 * 地图名称（可视化参数）。
	 */
	public String name; // 地图名称（可视化参数）
	/**
	 * 地图中心点（可视化参数）。
	 */
	public Point2D center; // 地图中心点（可视化参数）

	/**
	 * 地图可视范围。
	 */
	public Rectangle2D viewBounds; // 地图可视范围

	/**
	 * 地图类型。<br>
	 * URL：地图对应的地址。<br>
	 * BYTES：地图对应的字节数组。<br>
	 * IMAGEDECODER:地图对应的图片编码器。<br>
	 */
	public ReturnType returnType; // 地图类型

	/**
	 * 地图范围（可视化参数）。
	 */
	public Rectangle2D bounds; // 地图范围（可视化参数）
	/**
	 * 地图尺寸。
	 */
	public Rectangle viewer; // 地图尺寸
	/**
	 * 如果返回类型为 MapReturnType.BYTES，则值为 true，表示将返回地图的二进制数据（可视化参数）。  <br>
	 * 获取地图的二进制数据后，可以将其空间数据库，实现地图二进制数据的快速存取（可视化参数）。
	 */
	public boolean returnImage; // 返回地图二进制数据（可视化参数）
	/**
	 * 图层集合。对图层名称及可视范围加以限定。  <br>
	 * 可视化参数。
	 */
	public List<Layer> layers; // 图层集合 （可视化参数）

	/**
	 * 跟踪图层。
	 */
	public TrackingLayer trackingLayer; // 跟踪图层

	/**
	 * 定义地图投影方式。
	 */
	public PrjCoordSys prjCoordSys; // 定义地图投影方式

	/**
	 * Starts null, is copied by reference and takes part in both equals and hashCode.
	 */
	public PrjCoordSysType customPrjCoordSysType = null;

	/**
	 * 选择地图画图时是否使用缓存图片。
	 */
	public boolean cacheEnabled; // 选择地图画图时是否使用缓存图片

	/**
	 * 定义绘制地图的自定义参数（可视化参数）。
	 */
	public String customParams; // 定义绘制地图的自定义参数（可视化参数）

	/**
	 * 用户信息。
	 */
	public UserInfo userToken;

	/**
	 * 对范围重心、中心点、比例尺进行矫正的类型。
	 */
	public RectifyType rectifyType;

	/**
	 * 裁剪地图范围（可视化参数）
	 */
	public Geometry clipRegion;


	/**
	 * 开启范围裁剪功能
	 */
	public boolean clipRegionEnabled;


	/**
	 * 自定义地图整幅范围（可视参数）。 <br>
	 * 如果未设置地图整幅范围，则之间取目标地图的范围作为整幅范围。  <br>
	 * 如果设置了该整幅范围，则采用用户的设置范围。
	 */
	public Rectangle2D customEntireBounds;


	/**
	 * 启用自定义地图的整幅范围功能
	 */
	public boolean customEntireBoundsEnabled;


	/*
	 * >>>>>>>>>>>>>下面是二级参数参数>>>>>>>>>>>>>>>>>>>>>>>>>>
	 * 这里的二级参数是指可以使用默认值，且不用经常修改或不经常使用的参数。
	 * ***********************************************************************
	 */

	/**
	 * 地图角度。 <p> 地图显示的角度，顺时针旋转，取值范围为 0~360。
	 */
	public double angle; // 地图角度

	/**
	 * 是否使用抗锯齿处理。
	 */
	public boolean antialias; // 是否使用抗锯齿处理

	

	/**
	 * 背景风格
	 */
	public Style backgroundStyle;
	
	
	/**
	 * 地图颜色模式。
	 */
	public MapColorMode colorMode; // 地图颜色模式

	/**
	 * 坐标单位。
	 */
	public Unit coordUnit; // 坐标单位

	/**
	 * 距离单位。
	 */
	public Unit distanceUnit; // 距离单位
	/**
	 * 地图描述信息。
	 */
	public String description; // 地图描述信息
	/**
	 * 是否使用动态投影。若为 true，则允许使用不同地图投影方式的图层进行叠加显示；
	 */
	public boolean dynamicProjection; // 是否使用动态投影
	/**
	 * 标注点的方向是否固定，默认值为 false。 <br>
	 * 若设置为 true，则地图标注点的方向与图层一致，即不随地图旋转而改变，其位置点不变。
	 */
	public boolean markerAngleFixed; // 标注点的方向是否固定
	
	/**
	 * 地图最大可见文本。<br>
	 * 提醒地图当前页面上的文本大小若大于该地图所设置的最大可见文本值，则文本标记不被输出。<br>
	 * maxVisibleTextSize 对标签有效。<br>
	 */
	public double maxVisibleTextSize; // 地图最大可见文本

	/**
	 * 最大可见点串。
	 */
	public int maxVisibleVertex; // 最大可见点串

	/**
	 * 地图最小可见文本。 <br>
	 * 提醒地图当前页面上的文本大小，若小于该地图所设置的最小可见文本值，则文本标记不被输出。 <br>
	 * minVisibleTextSize 对标签有效。 <br>
	 */
	public double minVisibleTextSize; // 地图最小可见文本

	/**
	 * 是否使用避让引擎。
	 */
	public boolean autoAvoidEffectEnabled = true;

	/**
	 * 是否避让图层内标签的重叠文本。<br>
	 * 当值为 true 时，图层内标签的重叠文本不避让，为 false 时，图层内标签的重叠文本避让。 <br>
	 */
	public boolean overlapDisplayed; // 是否避让图层内标签的重叠文本
	/**
	 * 矢量标注的同名避让属性。
	 */
	public OverlapDisplayedOptions overlapDisplayedOptions; // 矢量标注的同名避让属性

	/**
	 * 是否绘制地图背景。
	 */
	public boolean paintBackground; // 是否绘制地图背景
	/**
	 * 标签角度是否固定。<br>
	 * 若该字段设置为 true，则默认为所有的标签角度都固定旋转的角度。<br>
	 * 只有当字段 angleFixed 设置为 false 时，该字段才有效。
	 */
	public boolean textAngleFixed; // 标签角度是否固定
	/**
	 * 标签方向是否固定。 <br>
	 * 若该字段设置为 true，则只以水平或者垂直方式进行显示。<br>
	 * 只有当字段 angleFixed 设置为 false 时，该字段才有效。<br>
	 */
	public boolean textOrientationFixed; // 标签方向是否固定

	/**
	 * 可视比例尺集合，默认为空。<br>
	 * 若设置该字段，则地图当前比例尺与地图支持的比例尺集合进行匹配，<br>
	 * 若最接近的比例尺小于 prevScale，则以该比例尺作为地图当前比例尺。<br>
	 */
	public double[] visibleScales; // 可视比例尺集合

	/**
	 * 是否开启可视比例尺设置。 <br>
	 * 若设置该字段，则地图当前比例尺与地图支持的比例尺集合进行匹配，<br>
	 * 若最接近的比例尺小于 prevScale，则以该比例尺作为地图当前比例尺。 <br>
	 */
	public boolean visibleScalesEnabled; // 是否开启可视比例尺设置


	/**
	 * Not set by the no-argument constructor, so it starts null; it is compared in equals and
	 * hashCode.
	 */
	public String tileversion;

	/**
	 * Copied by the copy constructor but left out of equals, hashCode and toMapStatusHashCode, so
	 * two parameters that differ only here compare equal.
	 */
	public double dpi; // 地图的 DPI

	/**
	 * The copy constructor assigns this by reference, and it is left out of equals and hashCode.
	 */
	public RasterFunctionParameter rasterfunction;


	/**
	 * <p>
	 * Title:constructor
	 * </p>
	 * <p>
	 * Description: （默认的）构造函数 。
	 * </p>
	 */
	public MapParameter() {
        this.name = "";
		this.center = new Point2D();
		this.viewBounds = new Rectangle2D();
		this.bounds = new Rectangle2D();
		this.trackingLayer = new TrackingLayer();
		this.returnImage = true;
		this.cacheEnabled = true;
		// A null prjCoordSys makes rectify go ahead whatever coordinate system the target has.
		this.prjCoordSys = null;
		this.customParams = "";

		// A scale of 0 counts as unset: standardize replaces any scale <= 0, and rectify by center
		// and scale rejects it.
		this.scale = 0.0;

		this.maxScale = 0.0;

		// With minScale and maxScale both 0, rectify clamps nothing, since each limit acts only
		// when it is positive.
		this.minScale = 0.0;

        // The default 256 by 256 viewer keeps both sizes nonzero, which rectify needs because it
        // divides by viewer width and height.
        this.viewer = new Rectangle(0, 0, 256, 256);

        this.userToken = new UserInfo();

        // An empty list rather than null; standardize treats both alike and may replace it with
        // the target's list.
        this.layers = new ArrayList<>();

        // rectify takes its type as an argument and does not read this field; the one-argument
        // overload always uses BYCENTERANDMAPSCALE.
        this.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
        this.returnType = ReturnType.URL;
	}

	/**
	 * <p>
	 * Title:constructor
	 * </p>
	 * <p>
	 * Description: 构造函数。
	 * </p>
	 *
	 * @param mapName
	 *            地图名称
	 */
	public MapParameter(String mapName) {
		// All defaults are applied first, then only the name is overridden.
		this();
		this.name = mapName;
	}

	/**
	 * This constructor does not call this(), so any field that is null in the source stays null
	 * here instead of getting a default.
	 */
	public MapParameter(MapParameter srcParam) {
		// A null source is rejected with a localized IllegalArgumentException before any field is
		// touched.
		if (srcParam == null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", MapParameter.class.getName()));
		}

		this.minScale = srcParam.minScale;
		this.scale = srcParam.scale;
		this.maxScale = srcParam.maxScale;

		this.name = srcParam.name;
		if (srcParam.center != null) {
			// Nested geometry, layer, user and style objects are built through their own copy
			// constructors rather than shared by reference.
			this.center = new Point2D(srcParam.center);
		}

		if (srcParam.viewBounds != null) {
			this.viewBounds = new Rectangle2D(srcParam.viewBounds);
		}

		if (srcParam.bounds != null) {
			this.bounds = new Rectangle2D(srcParam.bounds);
		}

		if (srcParam.viewer != null) {
			this.viewer = new Rectangle(srcParam.viewer);
		}

		this.returnImage = srcParam.returnImage;

		if (srcParam.trackingLayer != null) {
			this.trackingLayer = new TrackingLayer(srcParam.trackingLayer);
		}

		if (srcParam.prjCoordSys != null) {
			this.prjCoordSys = new PrjCoordSys(srcParam.prjCoordSys);
		}

		this.cacheEnabled = srcParam.cacheEnabled;
		this.customParams = srcParam.customParams;

		if (srcParam.userToken != null) {
			this.userToken = new UserInfo(srcParam.userToken);
		}

		this.rectifyType = srcParam.rectifyType;

		if (srcParam.clipRegion != null) {
			this.clipRegion = new Geometry(srcParam.clipRegion);
		}

		this.clipRegionEnabled = srcParam.clipRegionEnabled;

		if (srcParam.customEntireBounds != null) {
			this.customEntireBounds = new Rectangle2D(srcParam.customEntireBounds);
		}

		this.customEntireBoundsEnabled = srcParam.customEntireBoundsEnabled;
		this.angle = srcParam.angle;
		this.antialias = srcParam.antialias;
		if (srcParam.backgroundStyle != null) {
            this.backgroundStyle = new Style(srcParam.backgroundStyle);
		}

		this.colorMode = srcParam.colorMode;
		this.coordUnit = srcParam.coordUnit;
		this.distanceUnit = srcParam.distanceUnit;
		this.description = srcParam.description;
		this.dynamicProjection = srcParam.dynamicProjection;
		this.markerAngleFixed = srcParam.markerAngleFixed;
		this.maxVisibleTextSize = srcParam.maxVisibleTextSize;
		this.maxVisibleVertex = srcParam.maxVisibleVertex;
		this.minVisibleTextSize = srcParam.minVisibleTextSize;
		this.overlapDisplayed = srcParam.overlapDisplayed;
		if (srcParam.overlapDisplayedOptions != null) {
			this.overlapDisplayedOptions = new OverlapDisplayedOptions(srcParam.overlapDisplayedOptions);
		}
		this.paintBackground = srcParam.paintBackground;
		this.textAngleFixed = srcParam.textAngleFixed;
		this.textOrientationFixed = srcParam.textOrientationFixed;
		this.tileversion = srcParam.tileversion;
		this.dpi = srcParam.dpi;
		// rasterfunction is assigned by reference, so the source and the copy share one object.
		this.rasterfunction = srcParam.rasterfunction;

		// Each layer is duplicated through Layer.copy(), and null entries are kept as nulls at the
		// same index, so positions still match the source index by index.
		if (srcParam.layers != null) {
			this.layers = new ArrayList<>();
			for (int i = 0; srcParam.layers != null && i < srcParam.layers.size(); i++) {
				Layer layer = srcParam.layers.get(i);
				if (layer != null) {
					this.layers.add(layer.copy());
				} else {
					this.layers.add(null);
				}
			}
		}

		this.returnType = srcParam.returnType;

		this.visibleScalesEnabled = srcParam.visibleScalesEnabled;
		// The visibleScales array itself is shared with the source, not cloned.
		this.visibleScales = srcParam.visibleScales;
		this.autoAvoidEffectEnabled = srcParam.autoAvoidEffectEnabled;
		this.customPrjCoordSysType = srcParam.customPrjCoordSysType;
	}

	/**
	 * Covers the same fields as equals, so a field added to one must be added to the other to keep
	 * equal objects hashing alike.
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(321, 323)
				.append(minScale)
				.append(scale)
				.append(maxScale)
				.append(name)
				.append(center)
				.append(viewBounds)
				.append(bounds)
				.append(viewer)
				.append(returnImage)
				.append(layers)
				.append(trackingLayer)
				.append(prjCoordSys)
				.append(cacheEnabled)
				.append(customParams)
				.append(userToken)
				.append(clipRegion)
				.append(clipRegionEnabled)
				.append(customEntireBounds)
				.append(customEntireBoundsEnabled)
				.append(angle)
				.append(antialias)
				.append(backgroundStyle)
				.append(description)
				.append(dynamicProjection)
				.append(markerAngleFixed)
				.append(maxVisibleTextSize)
				.append(maxVisibleVertex)
				.append(minVisibleTextSize)
				.append(overlapDisplayed)
				.append(overlapDisplayedOptions)
				.append(paintBackground)
				.append(textAngleFixed)
				.append(textOrientationFixed)
				.append(visibleScales)
				.append(visibleScalesEnabled)
				.append(tileversion)
				.append(autoAvoidEffectEnabled)
				.append(this.customPrjCoordSysType);

		// Enum fields are hashed by name() because Enum.hashCode is identity-based and can change
		// between JVM runs; a null enum field is skipped.
		if (this.colorMode != null) {
			builder.append(this.colorMode.name());
		}

		if (this.rectifyType != null) {
			builder.append(this.rectifyType.name());
		}

		if (this.returnType != null) {
			builder.append(this.returnType.name());
		}


		if (this.coordUnit != null) {
			builder.append(this.coordUnit.name());
		}

		if (this.distanceUnit != null) {
			builder.append(this.distanceUnit.name());
		}

		return builder.toHashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}

		if (other == this) {
			return true;
		}

		if (!(other instanceof MapParameter)) {
			return false;
		}

		MapParameter otherMapParam = (MapParameter) other;
		// EqualsBuilder compares visibleScales element by element and compares layers through
		// List.equals; enum fields are compared directly, which matches hashing them by name.
		return new EqualsBuilder()
				.append(this.minScale, otherMapParam.minScale)
				.append(this.scale, otherMapParam.scale)
				.append(this.maxScale, otherMapParam.maxScale)
				.append(this.name, otherMapParam.name)
				.append(this.center, otherMapParam.center)
				.append(this.viewBounds, otherMapParam.viewBounds)
				.append(this.bounds, otherMapParam.bounds)
				.append(this.viewer, otherMapParam.viewer)
				.append(this.returnImage, otherMapParam.returnImage)
				.append(this.layers, otherMapParam.layers)
				.append(this.trackingLayer, otherMapParam.trackingLayer)
				.append(this.prjCoordSys, otherMapParam.prjCoordSys)
				.append(this.cacheEnabled, otherMapParam.cacheEnabled)
				.append(this.customParams, otherMapParam.customParams)
				.append(this.userToken, otherMapParam.userToken)
				.append(this.rectifyType, otherMapParam.rectifyType)
				.append(this.clipRegion, otherMapParam.clipRegion)
				.append(this.clipRegionEnabled, otherMapParam.clipRegionEnabled)
				.append(this.customEntireBounds, otherMapParam.customEntireBounds)
				.append(this.customEntireBoundsEnabled, otherMapParam.customEntireBoundsEnabled)
				.append(this.angle, otherMapParam.angle)
				.append(this.antialias, otherMapParam.antialias)
				.append(this.backgroundStyle, otherMapParam.backgroundStyle)
				.append(this.colorMode, otherMapParam.colorMode)
				.append(this.coordUnit, otherMapParam.coordUnit)
				.append(this.distanceUnit, otherMapParam.distanceUnit)
				.append(this.description, otherMapParam.description)
				.append(this.dynamicProjection, otherMapParam.dynamicProjection)
				.append(this.markerAngleFixed, otherMapParam.markerAngleFixed)
				.append(this.maxVisibleTextSize, otherMapParam.maxVisibleTextSize)
				.append(this.maxVisibleVertex, otherMapParam.maxVisibleVertex)
				.append(this.minVisibleTextSize, otherMapParam.minVisibleTextSize)
				.append(this.overlapDisplayed, otherMapParam.overlapDisplayed)
				.append(this.overlapDisplayedOptions, otherMapParam.overlapDisplayedOptions)
				.append(this.paintBackground, otherMapParam.paintBackground)
				.append(this.textAngleFixed, otherMapParam.textAngleFixed)
				.append(this.textOrientationFixed, otherMapParam.textOrientationFixed)
				.append(this.returnType, otherMapParam.returnType)
				.append(this.visibleScales, otherMapParam.visibleScales)
				.append(this.visibleScalesEnabled, otherMapParam.visibleScalesEnabled)
				.append(this.tileversion, otherMapParam.tileversion)
				.append(this.autoAvoidEffectEnabled,otherMapParam.autoAvoidEffectEnabled)
				.append(this.customPrjCoordSysType, otherMapParam.customPrjCoordSysType)
				.isEquals();
	}

	@Override
	public String toString() {
		// Reflection lists every field, including the whole layer list and nested objects through
		// their own toString.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}

	public String toStringSimple() {
		// Works on a copy so that clearing layers leaves this object as it was; the text then
		// shows layers as null.
		MapParameter mapParameter = new MapParameter(this);
		mapParameter.layers = null;
		return mapParameter.toString();
	}

	/**
	 * 判断图层的 queryable 属性是否全部相等。
	 *
	 * @param listQueryable
	 *            图层属性
	 * @return 图层属性相等，返回 true，否则返回 false
	 */
	public boolean compareLayerQueryable(List<Layer> listQueryable) {
		// True only when both lists are non-null, have the same non-zero size and match at every
		// index; two empty lists give false. Example: two lists of 3 with a mismatch at index 1
		// stop the loop there and return false. A null element in either list throws
		// NullPointerException.
		boolean result = true;
		if (listQueryable != null && this.layers != null
				&& this.layers.size() == listQueryable.size()
				&& this.layers.size() != 0) {
			
			int size = listQueryable.size();
			
			for (int i = 0; i < size; i++) {
				if (listQueryable.get(i).queryable != this.layers.get(i).queryable) {
					result = false;
					break;
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 判断图层的 visible 属性是否全部相等。
	 * @param listVisible 图层属性
	 * @return 图层属性相等，返回 true，否则返回 false。
	 */
	public boolean compareLayerVisible(List<Layer> listVisible) {
		// Same rules as compareLayerQueryable, applied to the visible flag: a null or empty list
		// on either side gives false, and the first mismatch ends the loop.
		boolean result = true;
		
		if (listVisible != null && this.layers != null
				&& this.layers.size() == listVisible.size()
				&& this.layers.size() != 0) {
			
			int size = listVisible.size();
			
			for (int i = 0; i < size; i++) {
				if (listVisible.get(i).visible != this.layers.get(i).visible) {
					result = false;
					break;
				}
			}
		} else {
			result = false;
		}
		
		return result;
	}

	/**
	 * <p>
	 * Title:standardize
	 * </p>
	 * <p>
	 * Description: 对地图缓存参数和客户端地图参数进行参数标准化，并采用两者参数中部分默认参数。
	 * </p>
	 *
	 * @param targetParams
	 *            客户端传递过来的地图参数
	 */
	public void standardize(MapParameter targetParams) {
		// name

		if (this.checkName()) {
			// Each step copies one value from targetParams only when this object's own value is
			// blank, so any value already set here wins; targetParams must be non-null as soon as
			// any step is taken.
			this.name = targetParams.name;
		}

		// viewer
		if (this.checkViewer()) {
			// viewer, bounds and viewBounds are taken as new objects built from the target's, so
			// this object does not hold the target's references; a zero width or height counts as
			// blank just like null.
			this.viewer = new Rectangle(targetParams.viewer);
		}
		// bounds
		if (this.checkBounds()) {
			this.bounds = new Rectangle2D(targetParams.bounds);
		}
		// viewBounds
		if (this.checkViewBounds()) {
			this.viewBounds = new Rectangle2D(targetParams.viewBounds);
		}
		// scale
		if (this.scale <= 0) {
			// Any scale <= 0, including the default 0, is replaced by the target's scale.
			this.scale = targetParams.scale;
		}
		// layers
		if (this.checkLaters()) {
			// Layers are taken only when this has no layers and the tracking layer has no
			// highlight targets; the target's list itself is assigned, so both objects then share
			// one list.
			if (this.checkTrackingLayer()) {
				this.layers = targetParams.layers;
			}
		}
	}

	/**
	 * 根据 viewBounds, center, viewer 来矫正 bounds, viewBounds, scale。
	 * @param targetParams 需要矫正的地图参数
	 */
	public void rectify(MapParameter targetParams) {
		// Always rectifies by center and scale, whatever this.rectifyType holds.
		rectify(targetParams, RectifyType.BYCENTERANDMAPSCALE);
	}

	/**
	 * 对地图参数进行矫正。 <br>
	 * 若 rectifyType 为 RectifyType.BYCENTERANDMAPSCALE，则根据 scale,center,viewer 来矫正 bounds, viewBounds; <br>
	 * 若 rectifyType 为 RectifyType.BYVIEWBOUNDS，则根据viewBounds,viewer 来矫正 bounds,center,scale;  <br>
	 *
	 * @param targetParams 需要矫正的地图参数
	 * @param rectifyType 矫正类型
	 */
	public void rectify(MapParameter targetParams, RectifyType rectifyType) {
		// A null target leaves this object unchanged.
		if (targetParams == null) {
			return;
		}

		// 本对象坐标系为null或与目标坐标系相同时采取矫正；坐标系不同时，直接返回不做矫正
		boolean prjCoordSysDiffers = this.prjCoordSys != null && !this.prjCoordSys.equals(targetParams.prjCoordSys);
		// It is true when this has a coordinate system unequal to the target's; nothing is
		// then changed.
		if (prjCoordSysDiffers) {
			return;
		}

		// These are the pixel-size ratios between this viewer and the target's. Example: 512 by
		// 256 here against 256 by 256 there gives 2 and 1, so at the same scale this view spans
		// twice the target's map width. The target viewer must have nonzero width and height.
		double viewBoundRatioWidth = (double) this.viewer.getWidth() / targetParams.viewer.getWidth();
		double viewBoundRatioHeight = (double) this.viewer.getHeight() / targetParams.viewer.getHeight();
		// With no center, the middle of bounds is used and stored into this object's center field,
		// so this call changes center too; bounds must then be non-null.
		if (center == null) {
			center = this.bounds.center();
		}
		// BYVIEWBOUNDS derives center from viewBounds and sets scale to 0 so the fitting branch
		// below runs; a null or other type does no check here and uses scale as it stands.
		if (RectifyType.BYVIEWBOUNDS.equals(rectifyType)) {
			if (this.viewBounds == null || this.viewBounds.width() <= 0 || this.viewBounds.height() <= 0) {
				throw new IllegalArgumentException(resource.getMessage("MapParameter.rectify.viewbounds.illegal"));
			}

			this.center.x = (this.viewBounds.leftBottom.x + this.viewBounds.rightTop.x) / 2;
			this.center.y = (this.viewBounds.leftBottom.y + this.viewBounds.rightTop.y) / 2;

			this.scale = 0;
		} else if (RectifyType.BYCENTERANDMAPSCALE.equals(rectifyType)) {
			// Only a positive scale takes the center-and-scale branch below, so this type rejects
			// anything else.
			if (this.scale <= 0) {
				throw new IllegalArgumentException(resource.getMessage("MapParameter.rectify.scale.illegal"));
			}
		}

		// Sizes viewBounds from the target's extent, the pixel ratios and the zoom ratio, then
		// centers it on center. Example: the target has scale 0.0001 and viewBounds 1000 wide on
		// 256 px; here scale 0.0002 on 512 px gives ratio 2, zoomRatio 2 and a width of 2 * 1000 /
		// 2 = 1000.
		if (this.scale > 0) {
			// targetParams.scale must be positive; at 0 the zoom ratio is infinite and the sizes
			// below become 0.
			double zoomRatio = this.scale / targetParams.scale;
			double viewBoundWidth = viewBoundRatioWidth * targetParams.viewBounds.width();
			viewBoundWidth = viewBoundWidth / zoomRatio;
			double viewBoundHeight = viewBoundRatioHeight * targetParams.viewBounds.height();
			viewBoundHeight = viewBoundHeight / zoomRatio;

			// The corners are written in place, so this.viewBounds and its corner points must
			// already exist.
			this.viewBounds.leftBottom.x = center.x - viewBoundWidth / 2;
			this.viewBounds.leftBottom.y = center.y - viewBoundHeight / 2;
			this.viewBounds.rightTop.x = center.x + viewBoundWidth / 2;
			this.viewBounds.rightTop.y = center.y + viewBoundHeight / 2;
		} else {
			// 按照表格的宽高比例缩放边界，尽可能让新边界包含原来的边界。
			double fittedLength = this.viewBounds.width() * this.viewer.getHeight() / this.viewer.getWidth();
			// fittedLength is the height that matches the viewer's aspect ratio. Example: viewBounds 100
			// by 20 on a 200 by 100 viewer gives 50 > 20, so the height grows to 50. Bounds only
			// grow, so the old extent stays inside.
			if (fittedLength > this.viewBounds.height()) {
				this.viewBounds.leftBottom.y = this.center.y - fittedLength / 2;
				this.viewBounds.rightTop.y = this.center.y + fittedLength / 2;
			} else {
				// Otherwise the viewer is relatively taller than viewBounds, so the width grows
				// instead. Example: viewBounds 100 by 80 on a 200 by 100 viewer gives a
				// fittedLength of 50, which is not above 80, so the width becomes 80 * 200 / 100 =
				// 160.
				fittedLength = this.viewBounds.height() * this.viewer.getWidth() / this.viewer.getHeight();
				this.viewBounds.leftBottom.x = this.center.x - fittedLength / 2;
				this.viewBounds.rightTop.x = this.center.x + fittedLength / 2;
			}
			// 保证边界中心与 center 重合。
			this.viewBounds.moveToCenter(this.center);
			// 按照目标地图配置的边界来得到 scale。
			double tempRatio = targetParams.viewBounds.width() * this.viewer.getWidth() / (this.viewBounds.width() * targetParams.viewer.getWidth());
			// tempRatio compares the target's map units per pixel with this view's. Example:
			// target viewBounds 1000 wide on 256 px at scale 0.0001, and this viewBounds 500 wide
			// on 512 px, give tempRatio = 1000 * 512 / (500 * 256) = 4, so scale becomes 0.0004.
			this.scale = targetParams.scale * tempRatio;
		}

		// Each limit applies only when it is positive, and neither applies when maxScale <
		// minScale; for example minScale 0.001 with maxScale 0 clamps nothing. Example: maxScale
		// 0.001 with a computed scale of 0.004 sets scale to 0.001.
		boolean scaleClamped = false;
		if (this.maxScale < this.minScale) {
			//maxSacle未设置， 不校验
		} else {
			// maxSacle设置合法，如果当前的 scale 大于最大 scale 或者小于最小 scale，需要计算新的 ViewBounds
			if (this.maxScale > 0 && this.scale > this.maxScale) {
				scaleClamped = true;
				this.scale = this.maxScale;
			} else if (this.minScale > 0 && this.scale < this.minScale) {
				scaleClamped = true;
				this.scale = this.minScale;
			}
		}
		// After clamping, viewBounds is rebuilt around center with the same formula as the scale
		// branch, so the extent matches the clamped scale.
		if (scaleClamped) {
			// 如果scale超过最值，则重新计算ViewerBounds
			double zoomRatio = this.scale / targetParams.scale;
			double viewBoundWidth = viewBoundRatioWidth * targetParams.viewBounds.width() / zoomRatio;
			double viewBoundHeight = viewBoundRatioHeight * targetParams.viewBounds.height() / zoomRatio;

			this.viewBounds.leftBottom.x = center.x - viewBoundWidth / 2;
			this.viewBounds.leftBottom.y = center.y - viewBoundHeight / 2;
			this.viewBounds.rightTop.x = center.x + viewBoundWidth / 2;
			this.viewBounds.rightTop.y = center.y + viewBoundHeight / 2;
		}
	}

	/**
	 * 获取 MapParameter 对地图状态相关属性的哈希值。
	 * @return 对地图状态相关属性的哈希值
	 */
	public int toMapStatusHashCode() {
		// Hashes only display-style settings and the layers. Center, scale, the extents, viewer
		// size, name and return type are left out, so parameters that differ only in view position
		// or zoom give the same value.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(321, 323);

		hashCodeBuilder.append(this.angle);
		hashCodeBuilder.append(this.antialias);
		hashCodeBuilder.append(this.backgroundStyle);
		if (this.colorMode != null) {
			hashCodeBuilder.append(this.colorMode.name());
		}
		hashCodeBuilder.append(this.customEntireBoundsEnabled);
		hashCodeBuilder.append(this.customEntireBounds);

		hashCodeBuilder.append(this.markerAngleFixed);
		hashCodeBuilder.append(this.maxVisibleTextSize);
		hashCodeBuilder.append(this.maxVisibleVertex);
		hashCodeBuilder.append(this.minVisibleTextSize);

		hashCodeBuilder.append(this.overlapDisplayed);
		hashCodeBuilder.append(this.overlapDisplayedOptions);
		hashCodeBuilder.append(this.paintBackground);
		hashCodeBuilder.append(this.textAngleFixed);
		hashCodeBuilder.append(this.textOrientationFixed);

		hashCodeBuilder.append(this.layers);

		return hashCodeBuilder.toHashCode();
	}


	/******************************************************************************
	 * >>>>>>>>>>>>>>>>>>>>>>>>>>>>相关检查函数>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> **
	 * **
	 ******************************************************************************/
	private boolean checkTrackingLayer() {
		// True when nothing is highlighted: there is no tracking layer, no target list, or an
		// empty one; only then does standardize replace the layers.
		return this.trackingLayer == null || this.trackingLayer.highlightTargets == null || this.trackingLayer.highlightTargets.size() == 0;
	}

	private boolean checkLaters() {
		return this.layers == null || this.layers.size() == 0;
	}

	private boolean checkViewBounds() {
		// viewBounds counts as blank when it is missing or has zero width or height; checkBounds
		// and checkViewer apply the same test to bounds and viewer.
		return this.viewBounds == null || this.viewBounds.width() == 0 || this.viewBounds.height() == 0;
	}

	private boolean checkBounds() {
		return this.bounds == null || this.bounds.width() == 0 || this.bounds.height() == 0;
	}

	private boolean checkViewer() {
		return this.viewer == null || this.viewer.getWidth() == 0 || this.viewer.getHeight() == 0;
	}

	private boolean checkName() {
		return this.name == null || this.name.length() == 0;
	}

}
