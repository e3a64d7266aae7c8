/*
 * Serializable configuration for one image service provider: its identity, collection settings,
 * output location, and the datasource and tile store connections. The copy constructor fills
 * default connections when the source lacks them, and validate checks the license. equals and
 * hashCode cover every instance field, isModifiy included.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.ImageCollectionSetting;
import com.torrerio.services.components.TileStoreConnectInfo;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.server.config.ConfigValidatable;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.services.components.spi.Property;
import com.torrerio.services.resource.ImageServiceResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.Serializable;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class ImageProviderSetting implements ConfigValidatable, Serializable {
    private static ResourceManager resource = new ResourceManager(ImageServiceResource.class);
    private static final long serialVersionUID = -3581112936199174305L;
    private String id;
    private String title;
    private List<ImageCollectionSetting> collectionConfigs;
    private String description;
    /** 切片服务配置的连接信息对象 **/
    private TileStoreConnectInfo tileStoreConnectInfo;
    private DatasourceConnectionInfo datasourceConnectionInfo;
    /** 输出影像路径 **/
    private String outputPath;
    private String outputSite;
    private boolean isModifiy;

    public ImageProviderSetting() {
    }

    /**
     * Copies another setting and writes any missing default connection into the source setting
     * too, so both objects then share the same connection objects. The collection list is a new
     * list holding the same elements. isModifiy is not copied, so the copy starts with false.
     */
    public ImageProviderSetting(ImageProviderSetting setting) {
        if (setting.collectionConfigs != null) {
            this.collectionConfigs = new ArrayList<>(setting.collectionConfigs);
        }
        DatasourceConnectionInfo connInfo = setting.getDatasourceConnectionInfo();

        // A null connection or a blank server becomes a UDBX file named after the id in a fixed
        // folder under java.io.tmpdir, e.g. id "img1" gives a file "img1.udbx".
        if (null == connInfo || StringUtils.isBlank(connInfo.server)) {
            DatasourceConnectionInfo info = new DatasourceConnectionInfo();
            info.server = Paths.get(System.getProperty("java.io.tmpdir"), "iserver-imageservice", setting.getId() + ".udbx").toString();
            info.engineType = EngineType.UDBX;
            setting.setDatasourceConnectionInfo(info);
        }
        this.datasourceConnectionInfo = setting.datasourceConnectionInfo;

        // A missing tile store or a blank server becomes an ORIGINAL cache whose server is the
        // path Tool.getOutputPath derives from outputPath.
        if (null == setting.getTileStoreConnectInfo() || StringUtils.isBlank(setting.getTileStoreConnectInfo().getServer())) {
            TileStoreConnectInfo info = new TileStoreConnectInfo();
            info.setCacheType(TileStoreConnectInfo.CacheType.ORIGINAL);
            info.setServer(Tool.getOutputPath(setting.getOutputPath()));
            setting.setTileStoreConnectInfo(info);
        }
        this.tileStoreConnectInfo = setting.tileStoreConnectInfo;

        this.id = setting.id;
        this.title = setting.title;
        this.description = setting.description;
        this.outputPath = setting.getOutputPath();
        this.outputSite = setting.getOutputSite();
    }

    @Override
    public void validate() throws InvalidConfigException {
        //判断许可是否允许影像服务
        if (!LicenseChecker.isAllowed(Arrays.asList(LicenseType.ENTERPRISE, LicenseType.PROFESSIONAL), LicenseType.IMAGE_SERVICE)) {
            throw new InvalidConfigException(resource.getMessage(ImageServiceResource.LICENSE_CHECK_FAILED));
        }

    }

    public DatasourceConnectionInfo getDatasourceConnectionInfo() {
        return datasourceConnectionInfo;
    }

    public void setDatasourceConnectionInfo(DatasourceConnectionInfo datasourceConnectionInfo) {
        this.datasourceConnectionInfo = datasourceConnectionInfo;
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

    public List<ImageCollectionSetting> getCollectionConfigs() {
        // Returns a new list on every call, so callers can change it without touching this
        // setting; a null field gives an empty list.
        if (this.collectionConfigs == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(this.collectionConfigs);
    }

    public void setCollectionConfigs(List<ImageCollectionSetting> collectionConfigs) {
        // Stores a copy. A null argument throws NullPointerException from the ArrayList
        // constructor, so pass an empty list to clear the configs.
        this.collectionConfigs = new ArrayList<>(collectionConfigs);
    }

    public List<String> getCollections() {
        // Returns the ids in configuration order; when there are no configs the result is an
        // immutable empty list.
        if (this.collectionConfigs == null || this.collectionConfigs.isEmpty()) {
            return Collections.emptyList();
        }
        return this.collectionConfigs.stream().map(ImageCollectionSetting::getId).collect(Collectors.toList());
    }

    @Property(propertyName = "outputPath")
    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    @Property(propertyName = "outputSite")
    public String getOutputSite() {
        return outputSite;
    }

    public void setOutputSite(String outputSite) {
        this.outputSite = outputSite;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public TileStoreConnectInfo getTileStoreConnectInfo() {
        return tileStoreConnectInfo;
    }

    public void setTileStoreConnectInfo(TileStoreConnectInfo tileStoreConnectInfo) {
        this.tileStoreConnectInfo = tileStoreConnectInfo;
    }

    public boolean isModifiy() {
        return isModifiy;
    }

    public void setModifiy(boolean modifiy) {
        isModifiy = modifiy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ImageProviderSetting that = (ImageProviderSetting) o;
        // isModifiy takes part, so flipping it changes both equality and the hash. A setting used
        // as a hash key must not be changed in place.
        return Objects.equals(id, that.id) &&
                Objects.equals(title, that.title) &&
                Objects.equals(collectionConfigs, that.collectionConfigs) &&
                Objects.equals(description, that.description) &&
                Objects.equals(tileStoreConnectInfo, that.tileStoreConnectInfo) &&
                Objects.equals(datasourceConnectionInfo, that.datasourceConnectionInfo) &&
                Objects.equals(outputPath, that.outputPath) &&
                Objects.equals(outputSite, that.outputSite) &&
                Objects.equals(isModifiy, that.isModifiy);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, title, collectionConfigs, description, tileStoreConnectInfo, datasourceConnectionInfo, outputPath, outputSite, isModifiy);
    }
}
