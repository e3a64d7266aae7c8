/*
 * Keeps one process-wide holder of the portal settings, reading them from and writing them back to
 * a ServerConfiguration that must be supplied first through setServerConfigs. Reads always reload
 * the setting from that configuration. Updates first reload the current setting, then fill every
 * null part of the incoming setting from it, and only then hand the merged object back to the
 * configuration. Some parts are copied whole, some field by field, and two string parts are merged
 * as key/value maps. Every public read or update throws IllegalStateException until a
 * configuration with a non-null setting has been supplied.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.server.config.IportalHttpHeaderSetting;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.ServerConfiguration;

import java.util.Map;

public class IportalSettingManager {
    /**
     * Shared instance, created lazily by getInstance or replaced outright by setInstance.
     */
    private static IportalSettingManager instance;
    /**
     * Source and sink of the setting; null until setServerConfigs runs, and every public call
     * checks this first.
     */
    private ServerConfiguration serverConfiguration;
    /**
     * Last setting read from the configuration; the merge step takes its defaults from here. After
     * an update it points at the caller's merged object.
     */
    private IportalSetting iportalSetting;

    /**
     * Synchronized so that two threads calling at the same time cannot each create an instance.
     */
    public static synchronized IportalSettingManager getInstance() {
        if (IportalSettingManager.instance == null) {
            IportalSettingManager.instance = new IportalSettingManager();
        }
        return IportalSettingManager.instance;
    }

    /**
     * Replaces the shared instance without synchronization; a later getInstance returns whatever
     * was set here, null included, and null makes the next getInstance build a fresh one.
     */
    public static void setInstance(final IportalSettingManager instance) {
        IportalSettingManager.instance = instance;
    }

    /**
     * The cached setting is seeded only on the first call, but updates and reads reload it anyway.
     * If the configuration returns null here, every later public call fails validation.
     */
    public void setServerConfigs(final ServerConfiguration serverConfiguration) {
        this.serverConfiguration = serverConfiguration;
        if (this.iportalSetting == null) {
            this.iportalSetting = serverConfiguration.getIportalSetting();
        }
    }

    /**
     * Order matters: validate, reload the current stored setting as the defaults, merge, then
     * persist. Always returns true; problems surface as exceptions instead.
     */
    public boolean updateIportalSetting(IportalSetting iportalSetting) {
        this.validateSettings();
        // Reloading before the merge makes the defaults the latest stored values, not a copy
        // cached at an earlier call.
        this.iportalSetting = this.serverConfiguration.getIportalSetting();
        this.iportalSetting = this.mergeWithDefaults(iportalSetting);
        // The fill steps change and return the same object they receive, so the object passed here
        // is the merged one that also sits in the cache.
        this.serverConfiguration.updateIportalSetting(iportalSetting);
        return true;
    }

    /**
     * Every call reloads from the configuration, so it reflects updates made through the
     * configuration directly.
     */
    public IportalSetting getIportalSetting() {
        this.validateSettings();
        this.iportalSetting = this.serverConfiguration.getIportalSetting();
        return this.iportalSetting;
    }

    /**
     * Checks only the cached reference, not the reloaded value. A setting that turns null in the
     * configuration is caught on the next call, not on this one.
     */
    private void validateSettings() {
        if (this.serverConfiguration == null) {
            throw new IllegalStateException("serverConfigs is empty");
        }
        if (this.iportalSetting == null) {
            throw new IllegalStateException("iportalSetting is empty");
        }
    }

    // Fills every unset part of the given setting from the current setting.
    private IportalSetting mergeWithDefaults(IportalSetting iportalSetting) {
        // The innermost call runs first: connection pool, upload, local map and so on, through to
        // the HTTP header setting. Each step fills a different part, so each step's result does
        // not depend on the others.
        return this.fillHttpHeaderSetting(this.fillDefaultInternetMapSetting(this.fillCustomDirectorySetting(
                this.fillServiceProxy(this.fillMapsSetting(this.fillMapViewerSetting(this.fillThumbnailSetting(
                        this.fillShareSetting(this.fillRegisterSetting(this.fillServiceCheckSetting(
                                this.fillDefaultLocalMapSetting(this.fillUploadSetting(
                                        this.fillDataSourceConnectionPoolInfo(iportalSetting)))))))))))));
    }

    /**
     * Copied whole: an incoming part that is not null is kept as it is, even if its own fields are
     * null.
     */
    private IportalSetting fillUploadSetting(IportalSetting iportalSetting) {
        if (iportalSetting.uploadSetting == null) {
            iportalSetting.uploadSetting = this.iportalSetting.uploadSetting;
        }
        return iportalSetting;
    }

    private IportalSetting fillRegisterSetting(IportalSetting iportalSetting) {
        if (iportalSetting.registerSetting == null) {
            iportalSetting.registerSetting = this.iportalSetting.registerSetting;
        }
        return iportalSetting;
    }

    private IportalSetting fillCustomDirectorySetting(IportalSetting iportalSetting) {
        if (iportalSetting.customDirectorySetting == null) {
            iportalSetting.customDirectorySetting = this.iportalSetting.customDirectorySetting;
        }
        // Runs after the part may have been replaced by the current one, so it also covers an
        // incoming part whose string is null.
        if (iportalSetting.customDirectorySetting.allowCustomDirectory == null) {
            iportalSetting.customDirectorySetting.allowCustomDirectory = this.iportalSetting.customDirectorySetting.allowCustomDirectory;
        }
        // Both strings are turned into maps. Incoming entries overwrite current ones and
        // current-only keys are kept, e.g. current {"a":1,"b":2} plus incoming {"b":3} gives
        // {"a":1,"b":3}.
        final Map<String, Object> fromHashMap = ListTool.buildMap(iportalSetting.customDirectorySetting.allowCustomDirectory);
        final Map<String, Object> toHashMap = ListTool.buildMap(this.iportalSetting.customDirectorySetting.allowCustomDirectory);
        for (final Map.Entry<String, Object> oneEntry : fromHashMap.entrySet()) {
            toHashMap.put(oneEntry.getKey(), oneEntry.getValue());
        }
        // Written back as a JSON string through fastjson, so the field keeps its string form.
        iportalSetting.customDirectorySetting.allowCustomDirectory = JSONObject.toJSONString(toHashMap);
        return iportalSetting;
    }

    private IportalSetting fillDefaultInternetMapSetting(IportalSetting iportalSetting) {
        if (iportalSetting.defaultInternetBuildinMapSetting == null) {
            iportalSetting.defaultInternetBuildinMapSetting = this.iportalSetting.defaultInternetBuildinMapSetting;
        }
        // The same key-level merge as for the custom directory part: incoming keys win and other
        // stored keys survive.
        if (iportalSetting.defaultInternetBuildinMapSetting.defaultInternetMap == null) {
            iportalSetting.defaultInternetBuildinMapSetting.defaultInternetMap = this.iportalSetting.defaultInternetBuildinMapSetting.defaultInternetMap;
        }
        final Map<String, Object> fromHashMap = ListTool.buildMap(iportalSetting.defaultInternetBuildinMapSetting.defaultInternetMap);
        final Map<String, Object> toHashMap = ListTool.buildMap(this.iportalSetting.defaultInternetBuildinMapSetting.defaultInternetMap);
        for (final Map.Entry<String, Object> oneEntry : fromHashMap.entrySet()) {
            toHashMap.put(oneEntry.getKey(), oneEntry.getValue());
        }
        iportalSetting.defaultInternetBuildinMapSetting.defaultInternetMap = JSONObject.toJSONString(toHashMap);
        return iportalSetting;
    }

    /**
     * Copied whole when absent; fields inside a given share part are never filled.
     */
    private IportalSetting fillShareSetting(IportalSetting iportalSetting) {
        if (iportalSetting.shareSetting == null) {
            iportalSetting.shareSetting = this.iportalSetting.shareSetting;
        }
        return iportalSetting;
    }

    private IportalSetting fillThumbnailSetting(IportalSetting iportalSetting) {
        if (iportalSetting.thumbnailSetting == null) {
            iportalSetting.thumbnailSetting = this.iportalSetting.thumbnailSetting;
        }
        return iportalSetting;
    }

    private IportalSetting fillMapViewerSetting(IportalSetting iportalSetting) {
        if (iportalSetting.mapViewerSetting == null) {
            iportalSetting.mapViewerSetting = this.iportalSetting.mapViewerSetting;
        }
        return iportalSetting;
    }

    /**
     * Unlike the whole-object copies, a given part keeps its own values and only its two null
     * intervals are taken from the current setting.
     */
    private IportalSetting fillServiceCheckSetting(IportalSetting iportalSetting) {
        if (iportalSetting.serviceCheckSetting == null) {
            iportalSetting.serviceCheckSetting = this.iportalSetting.serviceCheckSetting;
        } else {
            if (iportalSetting.serviceCheckSetting.batchCheckInterval == null) {
                iportalSetting.serviceCheckSetting.batchCheckInterval = this.iportalSetting.serviceCheckSetting.batchCheckInterval;
            }
            if (iportalSetting.serviceCheckSetting.singleCheckInterval == null) {
                iportalSetting.serviceCheckSetting.singleCheckInterval = this.iportalSetting.serviceCheckSetting.singleCheckInterval;
            }
        }
        return iportalSetting;
    }

    /**
     * Elements are matched by position: entry i of the incoming array is filled from entry i of
     * the current array. The same goes for style map j within entry i.
     */
    private IportalSetting fillDefaultLocalMapSetting(IportalSetting iportalSetting) {
        if (iportalSetting.defaultLocalBuildinMapSetting == null) {
            iportalSetting.defaultLocalBuildinMapSetting = this.iportalSetting.defaultLocalBuildinMapSetting;
        } else {
            for (int i = 0; i < iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos.length; ++i) {
                if (iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i] == null) {
                    iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i] = this.iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i];
                }
                // Also runs for an element just copied from the current setting, where it leaves
                // the style maps unchanged.
                if (iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i].defaultStyleMaps == null) {
                    iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i].defaultStyleMaps = this.iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i].defaultStyleMaps;
                } else {
                    for (int j = 0; j < iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i].defaultStyleMaps.length; ++j) {
                        if (iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i].defaultStyleMaps[j] == null) {
                            iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i].defaultStyleMaps[j] = this.iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i].defaultStyleMaps[j];
                        }
                    }
                }
            }
        }
        return iportalSetting;
    }

    /**
     * When a pool part is given, each null field, credentials included, is taken from the stored
     * pool. So a partial update such as only a new maxPoolSize keeps the stored URL, driver and
     * login.
     */
    private IportalSetting fillDataSourceConnectionPoolInfo(IportalSetting iportalSetting) {
        if (iportalSetting.dataSourceConnectionPoolInfo == null) {
            iportalSetting.dataSourceConnectionPoolInfo = this.iportalSetting.dataSourceConnectionPoolInfo;
        } else {
            if (iportalSetting.dataSourceConnectionPoolInfo.dbType == null) {
                iportalSetting.dataSourceConnectionPoolInfo.dbType = this.iportalSetting.dataSourceConnectionPoolInfo.dbType;
            }
            if (iportalSetting.dataSourceConnectionPoolInfo.driverClass == null) {
                iportalSetting.dataSourceConnectionPoolInfo.driverClass = this.iportalSetting.dataSourceConnectionPoolInfo.driverClass;
            }
            if (iportalSetting.dataSourceConnectionPoolInfo.initialPoolSize == null) {
                iportalSetting.dataSourceConnectionPoolInfo.initialPoolSize = this.iportalSetting.dataSourceConnectionPoolInfo.initialPoolSize;
            }
            if (iportalSetting.dataSourceConnectionPoolInfo.jdbcUrl == null) {
                iportalSetting.dataSourceConnectionPoolInfo.jdbcUrl = this.iportalSetting.dataSourceConnectionPoolInfo.jdbcUrl;
            }
            if (iportalSetting.dataSourceConnectionPoolInfo.maxIdleTime == null) {
                iportalSetting.dataSourceConnectionPoolInfo.maxIdleTime = this.iportalSetting.dataSourceConnectionPoolInfo.maxIdleTime;
            }
            if (iportalSetting.dataSourceConnectionPoolInfo.maxPoolSize == null) {
                iportalSetting.dataSourceConnectionPoolInfo.maxPoolSize = this.iportalSetting.dataSourceConnectionPoolInfo.maxPoolSize;
            }
            if (iportalSetting.dataSourceConnectionPoolInfo.maxWait == null) {
                iportalSetting.dataSourceConnectionPoolInfo.maxWait = this.iportalSetting.dataSourceConnectionPoolInfo.maxWait;
            }
            if (iportalSetting.dataSourceConnectionPoolInfo.minPoolSize == null) {
                iportalSetting.dataSourceConnectionPoolInfo.minPoolSize = this.iportalSetting.dataSourceConnectionPoolInfo.minPoolSize;
            }
            if (iportalSetting.dataSourceConnectionPoolInfo.username == null) {
                iportalSetting.dataSourceConnectionPoolInfo.username = this.iportalSetting.dataSourceConnectionPoolInfo.username;
            }
            if (iportalSetting.dataSourceConnectionPoolInfo.password == null) {
                iportalSetting.dataSourceConnectionPoolInfo.password = this.iportalSetting.dataSourceConnectionPoolInfo.password;
            }
        }
        return iportalSetting;
    }

    private IportalSetting fillMapsSetting(IportalSetting iportalSetting) {
        if (iportalSetting.mapsSetting == null) {
            iportalSetting.mapsSetting = this.iportalSetting.mapsSetting;
        }
        return iportalSetting;
    }

    private IportalSetting fillServiceProxy(IportalSetting iportalSetting) {
        if (iportalSetting.serviceProxy == null) {
            iportalSetting.serviceProxy = this.iportalSetting.serviceProxy;
        }
        return iportalSetting;
    }

    /**
     * The only fill with a fallback of its own: when neither setting has a header part, a fresh
     * default object is used, so the merged result never carries a null header setting.
     */
    private IportalSetting fillHttpHeaderSetting(IportalSetting iportalSetting) {
        if (iportalSetting.httpHeaderSetting == null) {
            iportalSetting.httpHeaderSetting = this.iportalSetting.httpHeaderSetting != null
                    ? this.iportalSetting.httpHeaderSetting : new IportalHttpHeaderSetting();
        }
        return iportalSetting;
    }
}
