/*
 * Holds settings for a 3D realspace provider: a config file, a scenes directory, a cache key, clip
 * regions and a multi-instance switch. Cloning goes through the copy constructor, which clones the
 * clip region array but shares its elements. The path-valued getters and setters are annotated
 * with DataPath, and the getters also carry Property names. Equality is limited to the exact same
 * class and covers all five fields.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.GeoRegion3D;
import com.torrerio.services.components.spi.DataPath;
import com.torrerio.services.components.spi.MultiInstanceSupported;
import com.torrerio.services.components.spi.Property;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 封装三维服务 RealspaceProvider 的设置。
 *
 */
public class LocalRealspaceProviderSetting implements MultiInstanceSupported,
        com.torrerio.services.util.Cloneable<LocalRealspaceProviderSetting>, Serializable {

    private static final long serialVersionUID = 1L;

    private boolean isMultiInstance = false;
    private String configFile;

    private String cacheKey;

    private GeoRegion3D[] clipRegions;

    /**
     * 由多个场景文件组成的文件目录路径
     */
    private String scenesPath;

    public LocalRealspaceProviderSetting() {
    }

    /**
     * The null checks on cacheKey and scenesPath only guard assignments that would otherwise also
     * leave null. The clip region array is cloned, so replacing an entry in the copy leaves the
     * source's array intact, while the GeoRegion3D objects themselves are shared.
     */
    public LocalRealspaceProviderSetting(LocalRealspaceProviderSetting setting) {
        this.configFile = setting.configFile;
        this.isMultiInstance = setting.isMultiInstance;
        if (setting.cacheKey != null) {
            this.cacheKey = setting.cacheKey;
        }
        if (setting.clipRegions != null) {
            this.clipRegions = setting.clipRegions.clone();
        }
        if (setting.scenesPath != null) {
            this.scenesPath = setting.scenesPath;
        }

    }

    /**
     * 获取三维服务配置文件。
     * @return 三维服务配置文件。
     */
    @DataPath
    @Property(propertyName = "configFile")
    public String getConfigFile() {
        return this.configFile;
    }

    /**
     * 设置三维服务配置文件。
     * @param configFile 三维服务配置文件。
     */
    @DataPath
    public void setConfigFile(String configFile) {
        this.configFile = configFile;
    }


    /**
     * Returns the stored array itself, and the setter stores the caller's array as given, so edits
     * to either array show in this setting.
     */
    @DataPath
    @Property(propertyName = "clipRegions")
    public GeoRegion3D[] getClipRegion() {
        return this.clipRegions;
    }

    @DataPath
    public void setClipRegion(GeoRegion3D[] clipRegions) {
        this.clipRegions = clipRegions;
    }

    @DataPath
    @Property(propertyName = "scenesPath")
    public String getScenesPath() {
        return this.scenesPath;
    }

    @DataPath
    public void setScenesPath(String scenesPath) {
        this.scenesPath = scenesPath;
    }

    /**
     * 缓存键
     * @return 缓存键
     */
    @Property(propertyName = "cacheKey")
    public String getCacheKey() {
        return cacheKey;
    }

    /**
     * 缓存键，一般用于 RealspaceProvider 进行缓存目录、缓存文件的初始化
     * @param cacheKey 缓存键
     */
    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        // Compares runtime classes rather than using instanceof, so an instance of a subclass
        // never equals a plain LocalRealspaceProviderSetting.
        if (other.getClass() != getClass()) {
            return false;
        }
        LocalRealspaceProviderSetting rhs = (LocalRealspaceProviderSetting) other;
        return new EqualsBuilder().append(getConfigFile(), rhs.getConfigFile())
                .append(getCacheKey(), rhs.getCacheKey())
                .append(isMultiInstance, rhs.isMultiInstance)
                .append(getClipRegion(), rhs.getClipRegion())
                .append(getScenesPath(), rhs.getScenesPath())
                .isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires both seed numbers to be odd and rejects even ones with an
        // IllegalArgumentException; hashing uses the same five fields as equals, with arrays taken
        // element by element.
        HashCodeBuilder hcb = new HashCodeBuilder(3011, 3033);
        hcb.append(getConfigFile())
                .append(isMultiInstance)
                .append(getCacheKey())
                .append(getClipRegion())
                .append(getScenesPath());
        return hcb.toHashCode();
    }

    @Override
    public boolean isMultiInstance() {
        return isMultiInstance;
    }

    @Override
    public void setMultiInstance(boolean isEnable) {
        this.isMultiInstance = isEnable;
    }

    /**
     * Returns a new instance from the copy constructor instead of Object.clone, so the copy gets
     * its own clip region array.
     */
    @Override
    public LocalRealspaceProviderSetting clone() {
        return new LocalRealspaceProviderSetting(this);
    }

}
