/*
 * Points the static reader's configuration at the layer's data configuration path, whatever
 * compression type is requested.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.CompressType;

import java.io.File;

abstract class AbstractStaticRealspaceReader  extends UGOAbstractRealspaceDataReader {

    @Override
    public File getConfig(CompressType compressType) {
        return new File(layer.dataConfigPath);
    }
}
