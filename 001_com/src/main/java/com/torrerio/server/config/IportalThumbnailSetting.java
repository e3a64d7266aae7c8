/*
 * Holds the filesystem path of the ImageMagick tool used for screenshot settings; copying,
 * equality and hashing use only that path.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalThumbnailSetting {

    public String imageMagickPath;

    public IportalThumbnailSetting() {
    }

    /**
     * A null source leaves the path null.
     */
    public IportalThumbnailSetting(IportalThumbnailSetting other) {
        if (other != null) {
            this.imageMagickPath = other.imageMagickPath;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof IportalThumbnailSetting)) {
            return false;
        }
        IportalThumbnailSetting temp = (IportalThumbnailSetting) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.imageMagickPath, temp.imageMagickPath);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the default seeds 17 and 37; a null path hashes to 17 * 37 = 629.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(imageMagickPath);
        return builder.toHashCode();
    }
}
