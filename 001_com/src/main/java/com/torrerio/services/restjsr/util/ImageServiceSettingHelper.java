/*
 * Removes the image collection with a given id from the settings of every enabled provider of an
 * enabled component, and writes each changed provider setting back. A disabled component or
 * provider is skipped.
 */
package com.torrerio.services.restjsr.util;

import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.components.ImageCollectionSetting;
import com.torrerio.services.providers.ImageProviderSetting;

import java.util.List;

/**
 * 单图服务配置信息帮助类
 */
public class ImageServiceSettingHelper {

    private ImageServiceSettingHelper() {
    }

    /**
     * 删除图片集合配置信息
     */
    public static void removeCollectionConfig(String componentName, String collectionName) throws InvalidConfigException {
        Config config = ServerContainer.getCurrent().getConfig();
        ComponentSetting componentSetting = config.getComponentSetting(componentName);

        if (componentSetting.enabled) {
            String providerNames = componentSetting.providers;
            // Provider names are split on commas with no trimming, so each name must match
            // exactly; an unknown name throws.
            for (String providerName : providerNames.split(",")) {
                ProviderSetting providerSetting = config.getProviderSetting(providerName);
                if (providerSetting == null) {
                    throw new IllegalStateException("Provider " + providerName + " does not exist.");
                }
                if (providerSetting.enabled) {
                    // Changes go to a copy, so the loaded setting is not edited directly; every
                    // collection whose id equals collectionName is removed.
                    ProviderSetting providerCopy = providerSetting.copy();
                    ImageProviderSetting imageProviderCopy = (ImageProviderSetting) providerCopy.config;
                    List<ImageCollectionSetting> collectionConfigs = imageProviderCopy.getCollectionConfigs();
                    collectionConfigs.removeIf(p -> p.getId().equals(collectionName));
                    imageProviderCopy.setCollectionConfigs(collectionConfigs);
                    // The writer is obtained before the reload and then used to store the copy; a
                    // false result throws and stops any remaining providers.
                    ConfigWriter writer = config.getWriter();
                    config.reload();
                    providerCopy.config = imageProviderCopy;
                    boolean updateResult = writer.updateProviderSetting(providerName, providerCopy);
                    if (!updateResult) {
                        throw new IllegalStateException("updateProviderSetting returns false: " + providerName);
                    }
                }
            }
        }
    }
}
