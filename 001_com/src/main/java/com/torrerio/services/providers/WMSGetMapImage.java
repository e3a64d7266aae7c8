/*
 * The common shape of the ways a WMS map image is produced. An instance receives the WMS client,
 * map parameters, output options, version, capabilities, cache helper, logging and a layer-order
 * flag through its setters, and getMapImage returns the image. WMSGetMapImageFactory picks the
 * implementation.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.components.spi.ogc.WMSClient;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.cache.ImageCacheHelper;

import org.slf4j.cal10n.LocLogger;

/**
 * 封装获取image操作
 */
interface WMSGetMapImage {

	MapImage getMapImage();

	void setWMSClient(WMSClient wmsClient);

	void setMapParameter(MapParameter mapParameter);

	void setImageOutputOption(ImageOutputOption imageOutputOption);

	void setVersion(String version);

	void setCapabilities(WMSCapabilities capabilities);

	void setCacheHelper(ImageCacheHelper imageCacheHealper);

	void setLogger(LocLogger logger);

	void setResource(ResourceManager resource);

	void setReverseLayerOrder(boolean reverseLayerOrder);
}
