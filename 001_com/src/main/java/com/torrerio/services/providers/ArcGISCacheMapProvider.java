/*
 * Finds an ArcGIS cache directory from the setting's config file and gives the map a name.
 * getRootPath returns the folder that holds the config file. The base loadMetadata stores that
 * folder in rootPath before it calls getMapName. So the name falls back to the folder's own name
 * when neither the mapName field nor the setting's mapName is filled.
 */
package com.torrerio.services.providers;

import com.torrerio.services.util.Tool;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;

/**
 * 根据配置文件所在目录定位ArcGIS缓存根目录，并提供地图名
 */
public class ArcGISCacheMapProvider extends ArcGISCacheV1ProviderBase {

    public ArcGISCacheMapProvider(ArcGISCacheMapProviderSetting mapProviderSetting) {
        super(mapProviderSetting);
    }

    public ArcGISCacheMapProvider() {
        super();
    }

    @Override
    public Path getRootPath() {
        // Once loadMetadata has stored rootPath, that value is returned and the setting is not
        // read again.
        if (rootPath != null) {
            return rootPath;
        }
        ArcGISCacheMapProviderSetting setting = (ArcGISCacheMapProviderSetting) getMapProviderSetting();
        if (StringUtils.isBlank(setting.getConfigFile())) {
            return null;
        }
        // The regex "\\\\" matches one backslash. For example, "D:\cache\conf.xml" becomes
        // "D:/cache/conf.xml", whose parent is "D:/cache".
        String filePath = Tool.getApplicationPath(setting.getConfigFile()).replaceAll("\\\\", "/");
        return Paths.get(new File(filePath).getParent());
    }

    @Override
    public String getMapName() {
        if (StringUtils.isNoneBlank(mapName)) {
            return mapName;
        }
        ArcGISCacheMapProviderSetting setting = (ArcGISCacheMapProviderSetting) getMapProviderSetting();
        if (StringUtils.isNoneBlank(setting.getMapName())) {
            return setting.getMapName();
        }
        if (rootPath == null) {
            return "";
        }
        return rootPath.toFile().getName();
    }

    @Override
    protected String[] getDefaultCachePath() {
        // Uses the cache folder's own name as the relative cache path. loadMetadata sets rootPath
        // before it calls this.
        return new String[]{rootPath.toFile().getName()};
    }

}
