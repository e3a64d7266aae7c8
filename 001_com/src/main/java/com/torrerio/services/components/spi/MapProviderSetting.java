/*
 * Serializable bean for the settings of one map provider: a name, a cache mode, a cache version,
 * an output path and an output site, each held in a private field behind a setter and getter pair.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.util.Tool;

import java.io.Serializable;

public class MapProviderSetting implements Serializable {
    private static final long serialVersionUID = 1;
    private static final String DEFAULT_CACHE_VERSION = "4.0";

    private String cacheMode;
    /**
     * 地图服务的名称
     */
    private String name;
    /**
     * 用于生成缓存的分块文件的版本，默认为4.0
     */
    private String cacheVersion;
    private String outputPath;
    private String outputSite;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setCacheMode(String cacheMode) {
        this.cacheMode = cacheMode;
    }

    public String getCacheMode() {
        return this.cacheMode;
    }

    public void setCacheVersion(String cacheVersion) {
        this.cacheVersion = cacheVersion;
    }

    public String getCacheVersion() {
        // A null version reads as "4.0", so this getter never returns null, and setting null again
        // brings that default back.
        if (this.cacheVersion == null) {
            return DEFAULT_CACHE_VERSION;
        }
        return this.cacheVersion;
    }

    public void setOutputPath(String materialidPath) {
        // Stores what Tool.getOutputPath returns for the argument, so getOutputPath may not give
        // back the value that was passed in.
        this.outputPath = Tool.getOutputPath(materialidPath);
    }

    @Property(propertyName = "outputPath")
    public String getOutputPath() {
        return this.outputPath;
    }

    public void setOutputSite(String outputSite) {
        this.outputSite = outputSite;
    }

    @Property(propertyName = "outputSite")
    public String getOutputSite() {
        return this.outputSite;
    }
}
