/*
 * Message keys for the block-chain data provider, loaded through cal10n from the zh_CN bundle
 * named by @BaseName.
 */
package com.torrerio.services.providers.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.services.providers.BlockChainDataProviderResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum BlockChainDataProviderResource {
    // cal10n matches keys by exact constant name, so each spelling here must appear unchanged in
    // every locale's bundle.
    BLOCKCHAINDATAPROVIDER_TIME_EARLY,
    BLOCKCHAINDATAPROVIDER_DATA_NOT_EXIST,
    BLOCKCHAINDATAPROVIDER_CREATE_DATASET_FAIL,
    BLOCKCHAINDATAPROVIDER_UPDATA_FEATURE_FAIL,
    BLOCKCHAINDATAPROVIDER_SETTING_NULL,
    BLOCKCHAINDATAPROVIDER_USERNAME_NULL,
    BLOCKCHAINDATAPROVIDER_DATABASE_NULL,
    BLOCKCHAINDATAPROVIDER_IP_NULL,
    BLOCKCHAINDATAPROVIDER_LICENSE_CHECK_FAILED;
}
