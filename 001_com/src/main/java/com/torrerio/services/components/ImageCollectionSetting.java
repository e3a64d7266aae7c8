package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.RenderingRule;
import com.torrerio.services.providers.ImageCollectionProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 影像集合配置：一个影像集合的标识、数据来源、渲染规则、切片方案与发布选项。
 * ImageProviderSetting 的 collectionConfigs 中每项一个。
 */
public class ImageCollectionSetting implements Serializable {
    private static final long serialVersionUID = 2386254473620561245L;
    private String id;
    private String title;
    /** 坐标系，形如 "EPSG:4326"，未配置时由镶嵌数据集的投影写回 **/
    private String crs;
    private String keywords;
    private String license;
    /**
     * Its equals includes the connection password, and that feeds into this class's equals.
     */
    private DataConnectionInfo dataConnectionInfo;
    private RenderingRule renderingRule;
    private TileSchema tileSchema;
    private TilingTaskSetting tilingTaskSetting;
    private OptimizingSetting optimizingSetting;
    private List<AssetHref> assetHrefMap;
    /**
     * Held as given; unlike assetHrefMap, its getter can return null.
     */
    private List<ImageCollectionProvider> collectionProviders;
    /**
     * The three flags are primitives and read false until set; ImageConfig carries editable and
     * downloadable as well.
     */
    private boolean cacheEnable;
    private boolean downloadable;
    private boolean editable;

    public ImageCollectionSetting() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCrs() {
        return crs;
    }

    public void setCrs(String crs) {
        this.crs = crs;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public DataConnectionInfo getDataConnectionInfo() {
        return dataConnectionInfo;
    }

    public void setDataConnectionInfo(DataConnectionInfo dataConnectionInfo) {
        this.dataConnectionInfo = dataConnectionInfo;
    }

    public RenderingRule getRenderingRule() {
        return renderingRule;
    }

    public void setRenderingRule(RenderingRule renderingRule) {
        this.renderingRule = renderingRule;
    }

    public TileSchema getTileSchema() {
        return tileSchema;
    }

    public void setTileSchema(TileSchema tileSchema) {
        this.tileSchema = tileSchema;
    }

    public TilingTaskSetting getTilingTaskSetting() {
        return tilingTaskSetting;
    }

    public void setTilingTaskSetting(TilingTaskSetting tilingTaskSetting) {
        this.tilingTaskSetting = tilingTaskSetting;
    }

    public OptimizingSetting getOptimizingSetting() {
        return optimizingSetting;
    }

    public void setOptimizingSetting(OptimizingSetting optimizingSetting) {
        this.optimizingSetting = optimizingSetting;
    }

    /**
     * 影像文件本地根目录与其下载地址的对应，未配置时为空列表
     */
    public List<AssetHref> getAssetHrefMap() {
        // A new empty list is returned when none is set, so items added to it are not kept; call
        // setAssetHrefMap to store a list.
        return assetHrefMap == null ? new ArrayList<>() : assetHrefMap;
    }

    public void setAssetHrefMap(List<AssetHref> assetHrefMap) {
        this.assetHrefMap = assetHrefMap;
    }

    public List<ImageCollectionProvider> getCollectionProviders() {
        return collectionProviders;
    }

    public void setCollectionProviders(List<ImageCollectionProvider> collectionProviders) {
        this.collectionProviders = collectionProviders;
    }

    public boolean isCacheEnable() {
        return cacheEnable;
    }

    public void setCacheEnable(boolean cacheEnable) {
        this.cacheEnable = cacheEnable;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ImageCollectionSetting that = (ImageCollectionSetting) o;
        // Compares every field except renderingRule and optimizingSetting, so settings that differ
        // only in those two count as equal. assetHrefMap is compared as stored, so a null list and
        // an empty list differ even though both read back as empty, and List.equals makes order
        // count.
        return cacheEnable == that.cacheEnable && downloadable == that.downloadable && editable == that.editable
                && Objects.equals(id, that.id) && Objects.equals(title, that.title) && Objects.equals(crs, that.crs)
                && Objects.equals(keywords, that.keywords) && Objects.equals(license, that.license)
                && Objects.equals(dataConnectionInfo, that.dataConnectionInfo)
                && Objects.equals(tileSchema, that.tileSchema) && Objects.equals(tilingTaskSetting, that.tilingTaskSetting)
                && Objects.equals(assetHrefMap, that.assetHrefMap)
                && Objects.equals(collectionProviders, that.collectionProviders);
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields that equals compares, which keeps equal settings hashing
        // alike.
        return Objects.hash(id, title, crs, keywords, license, dataConnectionInfo, tileSchema, tilingTaskSetting);
    }
}
