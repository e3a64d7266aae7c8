/*
 * Holds the configuration of a map provider that reads from a workspace or from filtered data
 * sources, and checks it through validate, which needs at least one of the two. Per-map highlight
 * point, line and region styles live in a list of UGCMapSetting entries and are found by a linear
 * search on map name. The copy constructor copies the fields one by one and is what clone uses, so
 * a new field must be added there as well as to equals and hashCode. The getters for the PNG type
 * and the query count substitute defaults, and equality and hashing read values through those
 * getters.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.server.config.ConfigValidatable;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.services.components.spi.DataPath;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.components.spi.MultiInstanceSupported;
import com.torrerio.services.components.spi.Property;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.StringUtils;

/**
 * UGC MapProvider 的配置。
 */
public class UGCMapProviderSetting extends MapProviderSetting implements ConfigValidatable,
        MultiInstanceSupported, com.torrerio.services.util.Cloneable<UGCMapProviderSetting>, Serializable {
    // region UGCMapProviderSetting_Fields
    private static final long serialVersionUID = 1L;

    /**
     * Fallback query count. It is the initial value, and getQueryExpectCount returns it whenever
     * the stored count is zero or negative.
     */
    private static final int DEFUALT_EXPECT_COUNT = 1000;
    /**
     * Returned by getPreferedPNGType while no non-blank type has been set.
     */
    private static final String DEFAULT_PREFERED_PNG_TYPE = "PNG";

    // 资源文件名
    private static ResourceManager resource = new ResourceManager(
            "com.torrerio.services.providers.UGCMapProviderResource");

    /**
     * validate accepts a blank value here only when datasourceInfos has at least one entry.
     */
    private String workspacePath;

    private FilteredDatasourceInfo[] datasourceInfos;// 过滤出的当前服务接的数据源
    private int layerCountPerDataType;// 每种数据类型的图层个数

    private String maps;

    /**
     * Defaults to true, and is copied, hashed and compared along with poolSize.
     */
    private boolean multiThread = true;

    /**
     * Zero until set, and no range check is done on it here.
     */
    private int poolSize = 0;

    // 首选的PNG数据类型
    private String preferedPNGType = null;

    /**
     * Starts as an empty list so the highlight-style lookups can iterate without a null check. The
     * setter stores whatever list it is given, and passing null would make those lookups throw
     * when they call size().
     */
    private List<UGCMapSetting> ugcMapSettings = new ArrayList<UGCMapSetting>();

    // 是否使用紧凑缓存
    private boolean useCompactCache;

    // 是否将缓存提取到文件
    private boolean extractCacheToFile = true;

    // 查询时的期望数量
    private int queryExpectCount = DEFUALT_EXPECT_COUNT;

    // 是否忽略数据的HashCode更新缓存
    private boolean ignoreHashcodeWhenUseCache;

    /**
     * Optional. The copy constructor gives the copy a new Point2D built from this one, rather than
     * sharing the instance.
     */
    private Point2D leftTopCorner;

    // 是否禁用缓存
    private boolean cacheDisabled;

    private boolean isMultiInstance = false;

    /**
     * Per-map lists of excluded fields, searched by getMapFieldExcluded. A null value means no map
     * has exclusions.
     */
    private ExcludedFieldsInMap[] excludedFieldsInMaps;

    private boolean inflatDisabled;

    private boolean mapEditable;

    /**
     * 地图渲染的 DPI，默认为 96.0。
     */
    private double dpi = 96.0;

    // endregion

    // region UGCMapProviderSetting_Setter_Getter

    public FilteredDatasourceInfo[] getDatasourceInfos() {
        return datasourceInfos;
    }

    public void setDatasourceInfos(FilteredDatasourceInfo[] datasourceInfos) {
        this.datasourceInfos = datasourceInfos;
    }

    public int getLayerCountPerDataType() {
        return layerCountPerDataType;
    }

    public void setLayerCountPerDataType(int layerCountPerDataType) {
        this.layerCountPerDataType = layerCountPerDataType;
    }

    public Point2D getLeftTopCorner() {
        return leftTopCorner;
    }

    public void setLeftTopCorner(Point2D leftTopCorner) {
        this.leftTopCorner = leftTopCorner;
    }

    public boolean isMapEditable() {
        return mapEditable;
    }

    public void setMapEditable(boolean mapEditable) {
        this.mapEditable = mapEditable;
    }

    @Deprecated
    public boolean isInflatDisabled() {
        return inflatDisabled;
    }

    @Deprecated
    public void setInflatDisabled(boolean inflatDisabled) {
        this.inflatDisabled = inflatDisabled;
    }

    /**
     * UGC Workspace数据的路径
     *
     * @return the dataPath
     */
    @DataPath
    @Property(propertyName = "workspacePath")
    public String getWorkspacePath() {
        return workspacePath;
    }

    /**
     * @param dataPath the dataPath to set
     */
    @DataPath
    public void setWorkspacePath(String dataPath) {
        this.workspacePath = dataPath;
    }

    /**
     * Returns the point style of the first entry whose map name equals mapName, or null when none
     * matches. mapName must not be null, because equals is called on it. Example: with entries for
     * "a" and "b", asking for "b" scans both and returns b's style, and asking for "c" returns
     * null.
     */
    public Style getHighlightPointStyle(String mapName) {
        UGCMapSetting ugcMapSetting = null;
        Style result = null;
        for (int i = 0; i < ugcMapSettings.size(); i++) {
            ugcMapSetting = ugcMapSettings.get(i);
            if (mapName.equals(ugcMapSetting.getMapName())) {
                result = ugcMapSetting.getPointStyle();
                break;
            }
        }
        return result;
    }

    /**
     * Updates only the first entry with a matching name. When none matches, the style is dropped
     * silently and no entry is added, so an entry for the map must already exist.
     */
    public void setHighlightPointStyle(String mapName, Style pointStyle) {
        UGCMapSetting ugcMapSetting = null;
        for (int i = 0; i < ugcMapSettings.size(); i++) {
            ugcMapSetting = ugcMapSettings.get(i);
            if (mapName.equals(ugcMapSetting.getMapName())) {
                ugcMapSetting.setPointStyle(pointStyle);
                break;
            }
        }
    }

    /**
     * Same first-match lookup as getHighlightPointStyle, but returns the line style.
     */
    public Style getHighlightLineStyle(String mapName) {
        UGCMapSetting ugcMapSetting = null;
        Style result = null;
        for (int i = 0; i < ugcMapSettings.size(); i++) {
            ugcMapSetting = ugcMapSettings.get(i);
            if (mapName.equals(ugcMapSetting.getMapName())) {
                result = ugcMapSetting.getLineStyle();
                break;
            }
        }
        return result;
    }

    /**
     * Same first-match update as setHighlightPointStyle, applied to the line style.
     */
    public void setHighlightLineStyle(String mapName, Style lineStyle) {
        UGCMapSetting ugcMapSetting = null;
        for (int i = 0; i < ugcMapSettings.size(); i++) {
            ugcMapSetting = ugcMapSettings.get(i);
            if (mapName.equals(ugcMapSetting.getMapName())) {
                ugcMapSetting.setLineStyle(lineStyle);
                break;
            }
        }
    }

    /**
     * Same first-match lookup as getHighlightPointStyle, but returns the region style.
     */
    public Style getHighlightRegionStyle(String mapName) {
        UGCMapSetting ugcMapSetting = null;
        Style result = null;
        for (int i = 0; i < ugcMapSettings.size(); i++) {
            ugcMapSetting = ugcMapSettings.get(i);
            if (mapName.equals(ugcMapSetting.getMapName())) {
                result = ugcMapSetting.getRegionStyle();
                break;
            }
        }
        return result;
    }

    /**
     * Same first-match update as setHighlightPointStyle, applied to the region style.
     */
    public void setHighlightRegionStyle(String mapName, Style regionStyle) {
        UGCMapSetting ugcMapSetting = null;
        for (int i = 0; i < ugcMapSettings.size(); i++) {
            ugcMapSetting = ugcMapSettings.get(i);
            if (mapName.equals(ugcMapSetting.getMapName())) {
                ugcMapSetting.setRegionStyle(regionStyle);
                break;
            }
        }
    }

    public String getMaps() {
        return maps;
    }

    public void setMaps(String maps) {
        this.maps = maps;
    }

    /**
     * Splits the comma-separated maps string without trimming, so "a, b" gives "a" and " b". A
     * null maps gives an empty list, and String.split drops trailing empty pieces, so "a,b," gives
     * two names. A new list is built on each call, so changing it leaves maps untouched.
     */
    public List<String> getMapNames() {
        List<String> result = new ArrayList<String>();
        if (null != maps) {
            String[] temps = maps.split(",");
            for (String temp : temps) {
                result.add(temp);
            }
        }

        return result;
    }

    public List<UGCMapSetting> getUgcMapSettings() {
        return ugcMapSettings;
    }

    public void setUgcMapSettings(List<UGCMapSetting> ugcMapSettings) {
        this.ugcMapSettings = ugcMapSettings;
    }

    /**
     * 获取当前地图的 DPI
     *
     * @return double 当前地图的 DPI
     */
    public double getDpi() {
        return dpi;
    }

    /**
     * 设置当前地图的 DPI
     *
     * @param dpi 当前地图的 DPI
     */
    public void setDpi(double dpi) {
        this.dpi = dpi;
    }

    // endregion

    // region UGCMapProviderSetting_Constructor

    public UGCMapProviderSetting() {
    }

    /**
     * 拷贝构造函数
     */
    public UGCMapProviderSetting(UGCMapProviderSetting mapProviderSetting) {
        // 注意：MapProvider 属性
        this.workspacePath = mapProviderSetting.getWorkspacePath();
        // The list reference is shared, not copied, so highlight-style changes made through either
        // instance are visible in both.
        if (null != mapProviderSetting.ugcMapSettings) {
            this.ugcMapSettings = mapProviderSetting.ugcMapSettings;
        }
        // A null output path, site, maps or corner is skipped, which leaves the new instance's own
        // value in place.
        if (null != mapProviderSetting.getOutputPath()) {
            this.setOutputPath(mapProviderSetting.getOutputPath());
        }
        if (null != mapProviderSetting.getOutputSite()) {
            this.setOutputSite(mapProviderSetting.getOutputSite());
        }
        if (null != mapProviderSetting.getMaps()) {
            this.maps = mapProviderSetting.getMaps();
        }
        if (null != mapProviderSetting.getLeftTopCorner()) {
            this.setLeftTopCorner(new Point2D(mapProviderSetting.getLeftTopCorner()));
        }
        this.useCompactCache = mapProviderSetting.useCompactCache;
        this.extractCacheToFile = mapProviderSetting.extractCacheToFile;
        // The raw field is copied rather than the getter result. A stored zero therefore stays
        // zero in the copy and still reads back as the default.
        this.queryExpectCount = mapProviderSetting.queryExpectCount;
        // The raw field is copied as well, so a type that was never set stays null in the copy and
        // still reads back as "PNG".
        this.preferedPNGType = mapProviderSetting.preferedPNGType;
        this.ignoreHashcodeWhenUseCache = mapProviderSetting.ignoreHashcodeWhenUseCache;
        this.setInflatDisabled(mapProviderSetting.isInflatDisabled());
        this.setMapEditable(mapProviderSetting.isMapEditable());
        // 注意：mapSetting属性
        this.setName(mapProviderSetting.getName());
        this.setCacheMode(mapProviderSetting.getCacheMode());
        this.setCacheVersion(mapProviderSetting.getCacheVersion());
        this.setCacheDisabled(mapProviderSetting.isCacheDisabled());
        // This field is inherited from MapProviderSetting and is accessed directly.
        this.dataPrjCoordSysType = mapProviderSetting.dataPrjCoordSysType;

        this.isMultiInstance = mapProviderSetting.isMultiInstance;

        this.multiThread = mapProviderSetting.multiThread;
        this.poolSize = mapProviderSetting.poolSize;

        // The array clone is shallow. The copy gets its own array but the same ExcludedFieldsInMap
        // elements, so replacing a slot in one array does not touch the other.
        if (null != mapProviderSetting.excludedFieldsInMaps) {
            this.excludedFieldsInMaps = mapProviderSetting.excludedFieldsInMaps.clone();
        } else {
            this.excludedFieldsInMaps = null;
        }

        if (null != mapProviderSetting.datasourceInfos) {
            // Same shallow array copy, applied to the data source list.
            this.datasourceInfos = mapProviderSetting.datasourceInfos.clone();
        } else {
            this.datasourceInfos = null;
        }

        this.layerCountPerDataType = mapProviderSetting.layerCountPerDataType;

        this.dpi = mapProviderSetting.dpi;
    }

    // endregion

    // region UGCMapProviderSetting_Method

    @Override
    public int hashCode() {
        // Built from the same values that equals compares, read through the same defaulting
        // getters. Arrays are hashed element by element, and ugcMapSettings is not included.
        return new HashCodeBuilder(2013321, 2013323).append(poolSize).append(workspacePath).append(maps)
                .append(getOutputPath()).append(getOutputSite()).append(getCacheMode()).append(getQueryExpectCount())
                .append(getCacheVersion()).append(getName()).append(isMultiThread()).append(isUseCompactCache())
                .append(getPreferedPNGType()).append(isIgnoreHashcodeWhenUseCache()).append(getLeftTopCorner())
                .append(isCacheDisabled()).append(isExtractCacheToFile()).append(dataPrjCoordSysType)
                .append(isMultiInstance)
                .append(excludedFieldsInMaps)
                .append(isInflatDisabled())
                .append(isMapEditable())
                .append(getDatasourceInfos())
                .append(getLayerCountPerDataType())
                .append(dpi)
                .toHashCode();
    }

    /**
     * Compares fields through the getters, so a stored query count of 0 equals one of 1000, since
     * both read as 1000. Likewise, an unset PNG type equals "PNG". Arrays are compared element by
     * element, and the highlight styles in ugcMapSettings are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Because this is an instanceof check, a subclass instance can compare equal when the
        // fields match.
        if (!(obj instanceof UGCMapProviderSetting)) {
            return false;
        }

        UGCMapProviderSetting setting = (UGCMapProviderSetting) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(poolSize, setting.poolSize).append(workspacePath, setting.workspacePath)
                .append(maps, setting.maps).append(getOutputPath(), setting.getOutputPath())
                .append(getOutputSite(), setting.getOutputSite()).append(getCacheMode(), setting.getCacheMode())
                .append(getQueryExpectCount(), setting.getQueryExpectCount())
                .append(getCacheVersion(), setting.getCacheVersion())
                .append(getName(), setting.getName())
                .append(isMultiThread(), setting.isMultiThread())
                .append(isUseCompactCache(), setting.isUseCompactCache())
                .append(getPreferedPNGType(), setting.getPreferedPNGType())
                .append(isIgnoreHashcodeWhenUseCache(), setting.isIgnoreHashcodeWhenUseCache())
                .append(getLeftTopCorner(), setting.getLeftTopCorner());
        builder.append(isCacheDisabled(), setting.isCacheDisabled())
                .append(isExtractCacheToFile(), setting.isExtractCacheToFile())
                .append(dataPrjCoordSysType, setting.dataPrjCoordSysType)
                .append(isMultiInstance, setting.isMultiInstance)
                .append(excludedFieldsInMaps, setting.excludedFieldsInMaps)
                .append(isInflatDisabled(), setting.isInflatDisabled())
                .append(isMapEditable(), setting.isMapEditable())
                .append(getDatasourceInfos(), setting.getDatasourceInfos())
                .append(getLayerCountPerDataType(), setting.getLayerCountPerDataType())
                .append(dpi, setting.dpi);

        if (isMultiThread() || setting.isMultiThread()) {
            builder.append(getPoolSize(), setting.getPoolSize());
        }
        boolean reuslt = builder.isEquals();

        return reuslt;
    }

    public boolean isMultiThread() {
        return multiThread;
    }

    public void setMultiThread(boolean multiThread) {
        this.multiThread = multiThread;
    }

    public int getPoolSize() {
        return poolSize;
    }

    public void setPoolSize(int poolSize) {
        this.poolSize = poolSize;
    }

    public String getPreferedPNGType() {
        // Example: if the type was never set, this returns "PNG". After setPreferedPNGType(" jpg
        // "), it returns "jpg".
        return null == preferedPNGType ? DEFAULT_PREFERED_PNG_TYPE : preferedPNGType;
    }

    public void setPreferedPNGType(String preferedPNGType) {
        // Null or blank input is ignored and the previous value is kept, so once a type is set
        // this setter cannot clear it back to the default.
        if (null != preferedPNGType && preferedPNGType.trim().length() > 0) {
            this.preferedPNGType = preferedPNGType.trim();
        }
    }

    public int getQueryExpectCount() {
        // Example: a stored 0 or -5 both read as 1000, while a stored 200 reads as 200.
        if (queryExpectCount <= 0) {
            return DEFUALT_EXPECT_COUNT;
        }
        return queryExpectCount;
    }

    /**
     * @param queryExpectCount the queryExpectCount to set
     */
    public void setQueryExpectCount(int queryExpectCount) {
        // Stores any value, including non-positive ones, which getQueryExpectCount replaces with
        // the default on read.
        this.queryExpectCount = queryExpectCount;
    }

    public boolean isUseCompactCache() {
        return useCompactCache;
    }

    public void setUseCompactCache(boolean useCompactCache) {
        this.useCompactCache = useCompactCache;
    }

    public boolean isExtractCacheToFile() {
        return extractCacheToFile;
    }

    public void setExtractCacheToFile(boolean extracCacheToFile) {
        this.extractCacheToFile = extracCacheToFile;
    }

    public boolean isIgnoreHashcodeWhenUseCache() {
        return ignoreHashcodeWhenUseCache;
    }

    public void setIgnoreHashcodeWhenUseCache(boolean ignoreHashcodeWhenUseCache) {
        this.ignoreHashcodeWhenUseCache = ignoreHashcodeWhenUseCache;
    }

    public boolean isCacheDisabled() {
        return cacheDisabled;
    }

    public void setCacheDisabled(boolean cacheDisabled) {
        this.cacheDisabled = cacheDisabled;
    }

    /**
     * Either source is enough. A datasourceInfos array with one or more entries passes even with a
     * blank path, and a non-blank path passes with no data sources. Example: an empty array
     * together with a path of only spaces throws InvalidConfigException.
     */
    public void validate() throws InvalidConfigException {
        // datasourceInfos 与 workspacePath 至少须配置一个
        if((datasourceInfos == null || datasourceInfos.length == 0) && StringUtils.isBlank(workspacePath)){
            throw new InvalidConfigException("workspace path null");
        }
    }

    public boolean isMultiInstance() {
        return isMultiInstance;
    }

    public void setMultiInstance(boolean isMultiInstance) {
        this.isMultiInstance = isMultiInstance;
    }

    /**
     * Returns the first entry whose mapName equals the given name, and StringUtils.equals handles
     * a null name in an entry. A null array or a blank name returns null without scanning.
     */
    public ExcludedFieldsInMap getMapFieldExcluded(String mapName) {
        if (null == excludedFieldsInMaps || StringUtils.isBlank(mapName)) {
            return null;
        }
        for (ExcludedFieldsInMap fieldsInMap : excludedFieldsInMaps) {
            if (StringUtils.equals(fieldsInMap.mapName, mapName)) {
                return fieldsInMap;
            }
        }
        return null;
    }

    public ExcludedFieldsInMap[] getExcludedFieldsInMaps() {
        return this.excludedFieldsInMaps;
    }

    /**
     * Stores the array reference as given, so later changes to the caller's array show up in this
     * setting.
     */
    public void setExcludedFieldsInMaps(ExcludedFieldsInMap[] excludedFieldsInMaps) {
        if (null == excludedFieldsInMaps) {
            this.excludedFieldsInMaps = null;
        } else {
            this.excludedFieldsInMaps = excludedFieldsInMaps;
        }
    }

    @Override
    public UGCMapProviderSetting clone() {
        // Delegates to the copy constructor. The clone therefore shares ugcMapSettings and the
        // array elements with this instance, but has its own arrays and corner point.
        return new UGCMapProviderSetting(this);
    }
    // endregion
}
