/*
 * Holds every parameter of one map image request: the scale range and current scale, the center,
 * the map and view extents, the viewer size, the layers, the tracking layer, the projection and
 * many drawing switches. The copy constructor gives the new object its own instances of the
 * geometry, style and layer members. It hands scalar, string, enum and a few other members over by
 * reference. standardize fills empty or zero-sized members from a default parameter, and rectify
 * then makes viewBounds and scale agree with each other against a reference parameter. hashCode
 * folds getImageStatusHashCode into a hash over the view-related fields, so every field that
 * equals compares also feeds one of the two hashes.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ImageServiceParameter implements Serializable {


    private static final long serialVersionUID = 8603980644085238039L;
    /**
     * Supplies the localized, key-based messages used in the IllegalArgumentException texts thrown
     * by the copy constructor and by rectify.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * 最小比例尺
     */
    public double minScale;

    /**
     * 当前比例尺
     */
    public double scale;

    /**
     * 最大比例尺
     */
    public double maxScale;


    /**
     * 地图名字
     */
    public String name;

    public String datasetName;
    /**
     * 中心点
     */
    public Point2D center;

    /**
     * 视图范围
     */
    public Rectangle2D viewBounds;
    /**
     * 地图范围
     */
    public Rectangle2D bounds;

    /**
     * 视图的宽度和高度
     */
    public Rectangle viewer;
    /**
     * 是否返回图片
     */
    public boolean returnImage;

    /**
     * 地图上跟踪图层信息
     */
    public TrackingLayer trackingLayer;

    /**
     * 要创建地图的坐标系统
     */
    public PrjCoordSys prjCoordSys;

    /**
     * 标识在使用地图的坐标系统转换功能时是否启用缓冲区，默认不启用
     */
    public boolean cacheEnabled;

    public String customParams;


    /**
     * 地图上图层信息 Layer
     */
    public List<Layer> layers;

    /**
     * IServer请求身份信息对象
     */
    public UserInfo userToken;

    /**
     * 构造函数
     */
    public ImageServiceParameter() {
        // Only the fields set here get defaults. The rest keep Java defaults, so cacheEnabled is
        // false and datasetName, clipRegion, backgroundStyle and the unit enums are null. Fields
        // with their own initializers keep those values, so dpi starts at 96 and
        // autoAvoidEffectEnabled at true.
        name = "";
        center = new Point2D();
        viewBounds = new Rectangle2D();
        bounds = new Rectangle2D();
        trackingLayer = new TrackingLayer();
        returnImage = true;
        prjCoordSys = null;
        customParams = "";
        scale = 0;
        maxScale = 0;
        minScale = 0;
        viewer = new Rectangle(0, 0, 256, 256);
        userToken = new UserInfo();
        layers = new ArrayList<>();
        // rectifyType defaults to center-and-scale mode, but the one-argument rectify never reads
        // this field; it always passes that mode itself.
        rectifyType = RectifyType.BYCENTERANDMAPSCALE;
        returnType = ReturnType.URL;
    }

    /**
     * 构造函数
     *
     * @param name 地图名称
     */
    public ImageServiceParameter(String name) {
        // this() runs first so that every default is in place before the name is replaced; a null
        // name is stored as given, and standardize later treats it like an empty one.
        this();
        this.name = name;
    }

    /**
     * Does not call this(), so the no-argument defaults are not applied. A member that is null in
     * src stays null here; for example, a null src.viewer leaves viewer null rather than at the
     * default size. A null src is rejected with an IllegalArgumentException.
     */
    public ImageServiceParameter(ImageServiceParameter src) {
        if (null == src) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", ImageServiceParameter.class.getName()));
        }

        this.minScale = src.minScale;
        this.scale = src.scale;
        this.maxScale = src.maxScale;
        this.name = src.name;
        this.datasetName = src.datasetName;
        // Each non-null member object gets a new instance through its own copy constructor, so
        // assigning a new center or bounds object to one parameter never replaces it in the other.
        if (null != src.center) {
            this.center = new Point2D(src.center);
        }
        if (null != src.viewBounds) {
            this.viewBounds = new Rectangle2D(src.viewBounds);
        }
        if (null != src.bounds) {
            this.bounds = new Rectangle2D(src.bounds);
        }
        if (null != src.viewer) {
            this.viewer = new Rectangle(src.viewer);
        }
        this.returnImage = src.returnImage;
        if (null != src.trackingLayer) {
            this.trackingLayer = new TrackingLayer(src.trackingLayer);
        }
        if (null != src.prjCoordSys) {
            this.prjCoordSys = new PrjCoordSys(src.prjCoordSys);
        }
        this.cacheEnabled = src.cacheEnabled;

        this.customParams = src.customParams;
        if (null != src.userToken) {
            this.userToken = new UserInfo(src.userToken);
        }
        this.rectifyType = src.rectifyType;
        if (null != src.clipRegion) {
            this.clipRegion = new Geometry(src.clipRegion);
        }
        this.clipRegionEnabled = src.clipRegionEnabled;

        if (null != src.customEntireBounds) {
            this.customEntireBounds = new Rectangle2D(src.customEntireBounds);
        }
        this.customEntireBoundsEnabled = src.customEntireBoundsEnabled;
        this.angle = src.angle;
        this.antialias = src.antialias;
        if (null != src.backgroundStyle) {
            this.backgroundStyle = new Style(src.backgroundStyle);
        }

        this.colorMode = src.colorMode;
        this.coordUnit = src.coordUnit;
        this.distanceUnit = src.distanceUnit;
        this.description = src.description;
        this.dynamicProjection = src.dynamicProjection;
        this.displayFilter = src.displayFilter;
        this.markerAngleFixed = src.markerAngleFixed;
        this.maxVisibleTextSize = src.maxVisibleTextSize;
        this.maxVisibleVertex = src.maxVisibleVertex;
        this.minVisibleTextSize = src.minVisibleTextSize;
        this.overlapDisplayed = src.overlapDisplayed;
        if (null != src.overlapDisplayedOptions) {
            this.overlapDisplayedOptions = new OverlapDisplayedOptions(src.overlapDisplayedOptions);
        }
        this.paintBackground = src.paintBackground;
        this.textAngleFixed = src.textAngleFixed;
        this.textOrientationFixed = src.textOrientationFixed;
        // Each layer is duplicated with copy(), and null entries are kept as null so that list
        // positions match src; a null src.layers leaves layers null.
        if (null != src.layers) {
            this.layers = new ArrayList<>();
            for (int i = 0; src.layers != null && i < src.layers.size(); i++) {
                Layer target = src.layers.get(i);
                if (null != target) {
                    this.layers.add(target.copy());
                } else {
                    this.layers.add(null);
                }
            }
        }

        // These values are assigned by reference. The copy and src therefore share the same
        // visibleScales array and the same rasterfunction, imageRenderingRule, customBounds and
        // customPrjCoordSysType objects.
        this.returnType = src.returnType;
        this.visibleScalesEnabled = src.visibleScalesEnabled;
        this.visibleScales = src.visibleScales;
        this.autoAvoidEffectEnabled = src.autoAvoidEffectEnabled;
        this.customPrjCoordSysType = src.customPrjCoordSysType;
        this.dpi = src.dpi;
        this.rasterfunction = src.rasterfunction;
        this.imageRenderingRule = src.imageRenderingRule;
        this.viewEntireParams = src.viewEntireParams;
        this.customBounds = src.customBounds;
    }

    /**
     * 重写hashCode
     *
     * @return hashCode
     */
    @Override
    public int hashCode() {

        // appendSuper mixes in the map-status hash of the remaining fields, using the same seeds
        // 321 and 323. Each field compared in equals is thus covered by one of the two hashes,
        // which keeps equal objects at equal hash codes.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(321, 323).appendSuper(this.getImageStatusHashCode())
                .append(scale)
                .append(this.center)
                .append(viewBounds)
                .append(viewer)
                .append(returnImage)
                .append(layers)
                .append(trackingLayer)
                .append(cacheEnabled)
                .append(customParams)
                .append(userToken)
                .append(description)
                .append(customPrjCoordSysType)
                .append(dpi)
                .append(rasterfunction)
                .append(displayFilter)
                .append(imageRenderingRule)
                .append(viewEntireParams)
                .append(customBounds);

        // Enums are hashed by name() only when they are non-null. The name is used because
        // Enum.hashCode is identity-based and can differ between JVM runs, while the name is
        // stable.
        if (null != returnType) {
            hashCodeBuilder.append(returnType.name());
        }

        if (null != rectifyType) {
            hashCodeBuilder.append(rectifyType.name());
        }
        return hashCodeBuilder.toHashCode();
    }

    /**
     * 重写equals 方法
     *
     * @param obj {@link ImageServiceParameter }的实例
     * @return 如果相同返回true, 否则返回false
     */
    @Override
    public boolean equals(Object obj) {

        // Uses instanceof, so a subclass instance can compare equal. EqualsBuilder compares double
        // values by their bit patterns, so two NaN scales count as equal, and it compares the
        // visibleScales array element by element.
        if (null == obj) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ImageServiceParameter)) {
            return false;
        }

        ImageServiceParameter unifiedServiceParam = (ImageServiceParameter) obj;
        return new EqualsBuilder()
                .append(this.minScale, unifiedServiceParam.minScale)
                .append(this.scale, unifiedServiceParam.scale)
                .append(this.maxScale, unifiedServiceParam.maxScale)
                .append(this.name, unifiedServiceParam.name)
                .append(this.datasetName, unifiedServiceParam.datasetName)
                .append(this.center, unifiedServiceParam.center)
                .append(this.viewBounds, unifiedServiceParam.viewBounds)
                .append(this.bounds, unifiedServiceParam.bounds)
                .append(this.viewer, unifiedServiceParam.viewer)
                .append(this.returnImage, unifiedServiceParam.returnImage)
                .append(this.layers, unifiedServiceParam.layers)
                .append(this.trackingLayer, unifiedServiceParam.trackingLayer)
                .append(this.prjCoordSys, unifiedServiceParam.prjCoordSys)
                .append(this.cacheEnabled, unifiedServiceParam.cacheEnabled)
                .append(this.customParams, unifiedServiceParam.customParams)
                .append(this.userToken, unifiedServiceParam.userToken)
                .append(this.rectifyType, unifiedServiceParam.rectifyType)
                .append(this.clipRegion, unifiedServiceParam.clipRegion)
                .append(this.clipRegionEnabled, unifiedServiceParam.clipRegionEnabled)
                .append(this.customEntireBounds, unifiedServiceParam.customEntireBounds)
                .append(this.customEntireBoundsEnabled, unifiedServiceParam.customEntireBoundsEnabled)
                .append(this.angle, unifiedServiceParam.angle)
                .append(this.antialias, unifiedServiceParam.antialias)
                .append(this.backgroundStyle, unifiedServiceParam.backgroundStyle)
                .append(this.colorMode, unifiedServiceParam.colorMode)
                .append(this.coordUnit, unifiedServiceParam.coordUnit)
                .append(this.distanceUnit, unifiedServiceParam.distanceUnit)
                .append(this.description, unifiedServiceParam.description)
                .append(this.dynamicProjection, unifiedServiceParam.dynamicProjection)
                .append(this.markerAngleFixed, unifiedServiceParam.markerAngleFixed)
                .append(this.maxVisibleTextSize, unifiedServiceParam.maxVisibleTextSize)
                .append(this.maxVisibleVertex, unifiedServiceParam.maxVisibleVertex)
                .append(this.minVisibleTextSize, unifiedServiceParam.minVisibleTextSize)
                .append(this.overlapDisplayed, unifiedServiceParam.overlapDisplayed)
                .append(this.overlapDisplayedOptions, unifiedServiceParam.overlapDisplayedOptions)
                .append(this.paintBackground, unifiedServiceParam.paintBackground)
                .append(this.textAngleFixed, unifiedServiceParam.textAngleFixed)
                .append(this.textOrientationFixed, unifiedServiceParam.textOrientationFixed)
                .append(this.returnType, unifiedServiceParam.returnType)
                .append(this.visibleScales, unifiedServiceParam.visibleScales)
                .append(this.visibleScalesEnabled, unifiedServiceParam.visibleScalesEnabled)
                .append(this.autoAvoidEffectEnabled, unifiedServiceParam.autoAvoidEffectEnabled)
                .append(this.customPrjCoordSysType, unifiedServiceParam.customPrjCoordSysType)
                .append(this.dpi, unifiedServiceParam.dpi)
                .append(this.rasterfunction, unifiedServiceParam.rasterfunction)
                .append(this.displayFilter, unifiedServiceParam.displayFilter)
                .append(this.imageRenderingRule, unifiedServiceParam.imageRenderingRule)
                .append(this.viewEntireParams, unifiedServiceParam.viewEntireParams)
                .append(this.customBounds, unifiedServiceParam.customBounds)
                .isEquals();
    }

    /**
     * 重写toString 方法
     *
     * @return 当前对象属性的字符串
     */
    @Override
    public String toString() {
        // Builds a string through reflection over the instance fields, using the simple class name
        // as prefix, so newly added fields appear without any change here.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    /**
     * Fills in whatever this request leaves empty or unusable with values from defaultParam, which
     * must not be null because it is read unconditionally. Members that are already usable are
     * left as they are.
     */
    public void standardize(ImageServiceParameter defaultParam) {
        if (null == this.name || this.name.length() == 0) {
            this.name = defaultParam.name;
        }

        // A zero width or height counts as missing as well as null. For example, a viewer of 0 by
        // 300 is replaced entirely with a new Rectangle built from the default viewer.
        if (null == this.viewer || this.viewer.getWidth() == 0 || this.viewer.getHeight() == 0) {
            this.viewer = new Rectangle(defaultParam.viewer);
        }

        if (null == this.bounds || this.bounds.width() == 0 || this.bounds.height() == 0) {
            this.bounds = new Rectangle2D(defaultParam.bounds);
        }

        if (null == this.viewBounds || this.viewBounds.width() == 0 || this.viewBounds.height() == 0) {
            this.viewBounds = new Rectangle2D(defaultParam.viewBounds);
        }

        // A zero or negative scale takes the default scale; minScale and maxScale are not checked.
        if (this.scale <= 0) {
            this.scale = defaultParam.scale;
        }

        // The default layers are adopted only when this request has no layers and also no
        // tracking-layer highlight targets. Highlights alone therefore keep an empty layer list.
        // The default's list object itself is assigned, not copied, so later changes to
        // this.layers also change defaultParam.layers.
        this.layers = ((this.layers == null) || this.layers.isEmpty()) && (this.trackingLayer == null || this.trackingLayer.highlightTargets == null || this.trackingLayer.highlightTargets.isEmpty())
                ? defaultParam.layers
                : this.layers;
    }

    /**
     * 修正地图视图范围或比例尺
     * <p>以一个标准地图参数referMapParam，按中心点和比例尺方式调整当前地图的视图范围或比例尺</p>
     *
     * @param referMapParam 标准地图参数
     */
    public void rectify(ImageServiceParameter referMapParam) {
        // Always uses center-and-scale mode, whatever the rectifyType field holds; a scale of zero
        // or less therefore throws IllegalArgumentException.
        rectify(referMapParam, RectifyType.BYCENTERANDMAPSCALE);
    }

    /**
     * 修正地图视图范围或比例尺。
     * <p>以一个标准地图参数referMapParam调整当前地图的视图范围或比例尺。以视图范围方式调整时，
     * 根据viewBounds确定中心点并重新计算比例尺；否则，比例尺大于0时根据center和scale计算视图范围。</p>
     *
     * @param referMapParam 标准地图参数
     * @param type          调整视图的方式
     */
    public void rectify(ImageServiceParameter referMapParam, RectifyType type) {
        // A null reference leaves this object unchanged.
        if (null == referMapParam) {
            return;
        }
        // When this object has no projection, the check is skipped. Otherwise rectify returns
        // unchanged unless the two projections are equal or both have the same epsgCode.
        if (null != prjCoordSys){
            if (!prjCoordSys.equals(referMapParam.prjCoordSys) && (null == referMapParam.prjCoordSys || prjCoordSys.epsgCode != referMapParam.prjCoordSys.epsgCode)) {
                //坐标系不一致，则无法修正
                return;
            }
        }

        double zero = 0d;
        // These ratios scale the reference extent to this viewer. For example, this viewer 512
        // wide against a reference 256 wide gives modifyRectifyX = 2. The division is in double,
        // so a zero-sized reference viewer yields Infinity or NaN rather than an exception.
        double xdifference = referMapParam.viewer.getWidth();
        double ydifference = referMapParam.viewer.getHeight();
        double modifyRectifyX = (double) viewer.getWidth() / xdifference;
        double modifyRectifyY = (double) viewer.getHeight() / ydifference;

        // A missing center falls back to the middle of bounds, so bounds must be non-null in that
        // case.
        if (null == center) {
            center = bounds.center();
        }
        //根据当前地图的修正类型与修正信息确定修正后的视图范围或比例尺
        if (RectifyType.BYVIEWBOUNDS.equals(type)) {
            // View-bounds mode needs a view extent with positive width and height and throws
            // IllegalArgumentException otherwise.
            if (null == viewBounds || viewBounds.width() <= zero || viewBounds.height() <= zero) {
                throw new IllegalArgumentException(resource.getMessage("imageServiceParameter.rectify.viewbounds.illegal"));
            }
            // The center is moved in place to the midpoint of viewBounds. Setting scale to zero
            // sends control to the branch below that derives scale from the extent.
            center.x = (viewBounds.leftBottom.x + viewBounds.rightTop.x) / 2;
            center.y = (viewBounds.leftBottom.y + viewBounds.rightTop.y) / 2;
            scale = zero;
        } else if (RectifyType.BYCENTERANDMAPSCALE.equals(type)) {
            // Center-and-scale mode needs a positive scale. Any other type, or null, skips both
            // checks and lets the current scale pick the branch.
            if (scale <= zero) {
                throw new IllegalArgumentException(resource.getMessage("imageServiceParameter.rectify.scale.illegal"));
            }
        }

        //按中心点和比例尺计算视图范围
        if (scale > zero) {
            // The reference extent is scaled by the scale ratio and the viewer ratio. For example,
            // a reference scale of 0.001 with viewBounds 1000 wide and a 256-pixel viewer, set
            // against this scale of 0.002 and a 512-pixel viewer, gives realScale = 2 and
            // realWidth = 2 × 1000 / 2 = 1000.
            double realScale = scale / referMapParam.scale;
            double realWidth = modifyRectifyX * referMapParam.viewBounds.width() / realScale;
            double realHeight = modifyRectifyY * referMapParam.viewBounds.height() / realScale;

            // The corners of viewBounds are overwritten in place around center, so viewBounds must
            // already be non-null; its previous size is discarded.
            viewBounds.leftBottom.x = center.x - realWidth / 2;
            viewBounds.leftBottom.y = center.y - realHeight / 2;

            viewBounds.rightTop.x = center.x + realWidth / 2;
            viewBounds.rightTop.y = center.y + realHeight / 2;
        } else {
            //按视图宽高比，由视图范围的宽度求出所需的高度
            double thisHeight = viewBounds.width() * viewer.getHeight() / viewer.getWidth();
            // The extent is widened to the viewer's aspect ratio, only ever enlarging one side.
            // For example, viewBounds of 100 by 100 with a 512 by 256 viewer gives thisHeight =
            // 50, which is not above 100, so the width becomes 100 × 512 / 256 = 200.
            if (thisHeight > viewBounds.height()) {
                //所需高度大于已有的viewBounds高度，扩展高度
                viewBounds.leftBottom.y = center.y - thisHeight / 2;
                viewBounds.rightTop.y = center.y + thisHeight / 2;
            } else {
                double thisWidth = viewBounds.height() * viewer.getWidth() / viewer.getHeight();
                viewBounds.leftBottom.x = center.x - thisWidth / 2;
                viewBounds.rightTop.x = center.x + thisWidth / 2;
            }

            viewBounds.moveToCenter(center);
            // This is the inverse of the formula in the center-and-scale branch. With a reference
            // extent 1000 wide, a reference viewer of 256 and a reference scale of 0.001, this
            // extent 200 wide on a 512 viewer gives realScale = 1000 × 512 / (200 × 256) = 10.
            // Scale becomes 0.01, and running the center-and-scale branch again rebuilds the same
            // width of 200.
            double realScale = referMapParam.viewBounds.width() * viewer.getWidth() / (viewBounds.width() * referMapParam.viewer.getWidth());
            scale = referMapParam.scale * realScale;
        }
    }


    /**
     * Hashes every field that hashCode does not append itself, including the scale limits, name,
     * bounds, projection, clipping and display switches. It leaves out center, scale, viewBounds,
     * viewer and layers, so two requests that differ only in those get the same value here.
     */
    public int getImageStatusHashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(321, 323)
                .append(minScale)
                .append(maxScale)
                .append(name)
                .append(datasetName)
                .append(bounds)
                .append(prjCoordSys)
                .append(clipRegion)
                .append(clipRegionEnabled)
                .append(customEntireBounds)
                .append(customEntireBoundsEnabled)
                .append(angle)
                .append(antialias)
                .append(backgroundStyle)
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
                .append(autoAvoidEffectEnabled);
        // The unit and color-mode enums are appended by name only when they are non-null, for the
        // same cross-run stability as in hashCode.
        if (null != distanceUnit) {
            hashCodeBuilder.append(distanceUnit.name());
        }
        if (null != colorMode) {
            hashCodeBuilder.append(colorMode.name());
        }
        if (null != coordUnit) {
            hashCodeBuilder.append(coordUnit.name());
        }
        return hashCodeBuilder.toHashCode();
    }

    /**
     * 返回地图视图范围类型
     */
    public ReturnType returnType;

    /**
     * 地图的显示分辨率(每英寸点数)
     */
    public double dpi = 96.0f;

    /**
     * 地图拉伸方式，只有当视图范围的宽高分别和viewer的宽高呈比例时才拉伸到指定范围，否则不拉伸。如果该属性值为空，地图以比例尺和中心点为标准拉伸视图。
     */
    public RectifyType rectifyType;

    /**
     * 获取或设置地图的剪切条件。要获取的地图为带有该剪切条件的地图。
     */
    public Geometry clipRegion;

    /**
     * 地图的裁剪可见区域与地图的裁剪状态设置（裁剪开关），默认为不裁剪。UGC中不支持。
     */
    public boolean clipRegionEnabled;

    /**
     * 设置用于替换地图中 bounds 属性的自定义地图范围。
     */
    public Rectangle2D customEntireBounds;

    /**
     * 地图的自定义范围开关（设置客户端地图范围与地图的自定义范围）
     */
    public boolean customEntireBoundsEnabled;

    /**
     * 逆时针旋转角度。单位为度。
     */
    public double angle;

    /**
     * 地图的反走样设置。true表示开启地图反走样；false表示关闭地图反走样。
     */
    public boolean antialias;

    /**
     * 地图的背景色
     */
    public Style backgroundStyle;

    /**
     * 获取一个值，该值返回一个{@link MapColorMode }对象。设置图片的颜色模型
     */
    public MapColorMode colorMode;

    /**
     * 获取或设置地图的显示过滤，UGC不支持。表达式的格式为["字段名称 比较运算符 值 [逻辑运算符 [NOT] 字段名称 比较运算符 值 …]]，如
     * STATE_FIPS_CODE = 25 OR STATE_FIPS_CODE = 53。
     */

    public String displayFilter;

    /**
     * 地图的坐标单位
     */
    public Unit coordUnit;

    /**
     * 地图的距离单位
     */
    public Unit distanceUnit;

    /**
     * 设置一个值，以表示地图所描述的内容。
     */
    public String description;

    /**
     * 地图在图形渲染过程中动态投影状态设置（开/关），UGC中不支持。true表示地图在渲染过程中进行动态投影转换；false表示地图不进行动态投影转换。
     */
    public boolean dynamicProjection;

    /**
     * 地图中标签和点文本不随地图按比例渲染时的最大注记大小，单位为毫米。默认为0，表示不限制最大注记大小。
     */
    public double maxVisibleTextSize;

    /**
     * 矢量对象的最大可见节点数。当矢量对象的节点数超过这个值时，不显示对象。该值为 0 时，显示所有对象。
     */
    public int maxVisibleVertex;

    /**
     * 地图中标签和点文本不随地图按比例渲染时的最小注记大小，单位为毫米。默认为0，表示不限制最小注记大小
     */
    public double minVisibleTextSize;

    /**
     * 地图的标签是否允许压盖。允许压盖则为 True，否则为 False。
     */
    public boolean overlapDisplayed;

    /**
     * 地图的避免标签压盖和空间查询类型。如果显示空间查询结果，应当设置其值。
     */
    public OverlapDisplayedOptions overlapDisplayedOptions;

    /**
     * 地图中标记点是否自动旋转，默认为false自动旋转标记。
     */
    public boolean markerAngleFixed;
    /**
     * 地图是否绘制背景色。
     */
    public boolean paintBackground;
    /**
     * 地图中文本角度是否固定，默认为false
     */
    public boolean textAngleFixed;
    /**
     * 地图中文本风格是否固定，设定所有文字为从右往左方向，默认为false。
     */
    public boolean textOrientationFixed;
    /**
     * 是否启动控制地图范围显示比例尺
     */
    public boolean visibleScalesEnabled;
    /**
     * 存储地图显示比例尺
     */
    public double[] visibleScales;
    /**
     * 文字标签遮盖不可见时，是否自动过滤避免遮盖查询，false 表示不进行自动遮盖查询过程。
     */
    public boolean autoAvoidEffectEnabled = true;

    /**
     * Passed on by reference in the copy constructor, and compared and hashed through the type's
     * own equals and hashCode.
     */
    public PrjCoordSysType customPrjCoordSysType;

    //栅格数据库叠加
    public RasterFunctionParameter rasterfunction;

    //栅格服务影像等新的rendering rule
    public RenderingRule imageRenderingRule;
    public String viewEntireParams;
    /**
     * Unlike bounds and customEntireBounds, this extent is not rebuilt in the copy constructor, so
     * a copy shares the same object with its source.
     */
    public Rectangle2D customBounds;
}
