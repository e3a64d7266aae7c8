/*
 * Sets up a realspace cache provider whose data is read from an object-storage bucket, using the
 * OssRealspaceProviderSetting found in the provider context. init builds the file operator and a
 * data reader from the setting's website, bucket, config path and key pair. It then chooses the
 * data type and scene info from the extension of the config file. A missing setting raises
 * IllegalArgumentException.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.RealspaceDataType;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.providers.util.OssFileOperater;
import com.torrerio.services.providers.util.OssRealspaceDataReader;

import java.util.ArrayList;

public class OssRealspaceProvider extends AbstractCacheRealspaceProvider {
    @Override
    protected void init(ProviderContext providerContext) {
        OssRealspaceProviderSetting tempSetting = providerContext.getConfig(OssRealspaceProviderSetting.class);
        if (tempSetting != null) {
            this.providerContext = providerContext;
            cacheKey = tempSetting.getCacheKey();
            fileOperater = new OssFileOperater();
            cacheRealspaceDataReader = new OssRealspaceDataReader(tempSetting.getOssWebsite(),
                    tempSetting.getBucketName(),
                    tempSetting.getConfigPath(),
                    tempSetting.getAccessKeyId(),
                    tempSetting.getAccessKeySecret());
            configFile = tempSetting.getConfigPath();
            // For "data/city/scene.sct" the extension is "sct" and layerName is "scene". Without
            // any "/", lastIndexOf gives -1, so layerName starts at index 0.
            String extion = configFile.substring(configFile.lastIndexOf(".") + 1, configFile.length());
            layerName = configFile.substring(configFile.lastIndexOf("/") + 1, configFile.lastIndexOf("."));
            sceneInfos = new ArrayList<>();
            // "scp" selects OSGB, "sct" selects DEM and any other extension selects IMG. Only the
            // DEM and IMG branches pass layer3d to the reader, after the scene info is built.
            if (extion.equals("scp")) {
                dataType = RealspaceDataType.OSGB;
                sceneInfos.add(initSceneInfo(configFile));
            } else if (extion.equals("sct")) {
                dataType = RealspaceDataType.DEM;
                sceneInfos.add(initSceneInfoForDEM(configFile));
                cacheRealspaceDataReader.setLayer(layer3d);
            } else {
                dataType = RealspaceDataType.IMG;
                sceneInfos.add(initSceneInfoForIMG(configFile));
                cacheRealspaceDataReader.setLayer(layer3d);
            }
        } else {
            throw new IllegalArgumentException("The tempsetting argument cannot be null");
        }
    }

    @Override
    protected String getDefaultScenceName() {
        return "default scene";
    }
}
