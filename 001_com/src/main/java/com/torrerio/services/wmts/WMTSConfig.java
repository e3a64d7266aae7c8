/*
 * A serializable holder for WMTS service configuration: service identification and provider, the
 * list of EPSG codes that need their axes reversed, custom bounds, maps, tile matrix sets, older
 * scale and tile fields marked deprecated, and the verify mode. equals compares every field
 * through EqualsBuilder. hashCode uses a subset of those fields, so configs that are equal also
 * hash equally.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.ogc.ServiceIdentification;
import com.torrerio.services.ogc.ServiceProvider;
import com.torrerio.services.ogc.VerifyMode;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class WMTSConfig implements Serializable {

    private static final long serialVersionUID = -6665886352235231839L;

    /**
     * 
     * 表示整个服务的基本描述信息，包括名称、摘要、供应商信息、服务范围、关键字等。
     */
    public ServiceIdentification identification = null;

    /**
     * 表示关于提供服务的机构或个人的基本信息，如机构名称、网址、联系人信息等。
     */
    public ServiceProvider provider = null;

    /**
     * 需要颠倒坐标顺序的EPSG代码（逗号分隔），或 all
     */
    public String epsgsBoundingBoxReversed = null;

    /**
     * Stored as text with no parsing here; it takes part in both equals and hashCode.
     */
    public String customEntireBounds;

    public String maps = null;
    /**
     * Defaults to an empty array, so it is not null unless it is assigned null.
     */
    public TileMatrixSet[] tileMatrixSets = new TileMatrixSet[0];
    /**
     * The deprecated fields are still compared in equals; of them, only pixelSizes feeds hashCode.
     */
    @Deprecated
    public String pixelSizes = null;
    @Deprecated
    public String wellKnownScaleSet = null;
    @Deprecated
    public Double dpi;
    @Deprecated
    public Integer tileHeight;
    @Deprecated
    public Integer tileWidth;
    @Deprecated
    public String scales;

    /**
     * New configs start with VerifyMode.DEFAULT.
     */
    public VerifyMode verifyMode = VerifyMode.DEFAULT;

    @Override
    public final int hashCode() {
        // HashCodeBuilder appends arrays element by element, so tileMatrixSets contributes through
        // each TileMatrixSet's own hashCode; pixelSizes is appended twice, and
        // epsgsBoundingBoxReversed is not included.
        return new HashCodeBuilder(101, 103).append(maps).append(pixelSizes).append(identification)
                .append(provider).append(pixelSizes).append(tileMatrixSets)
                .append(customEntireBounds).append(verifyMode).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // The identity shortcut skips the field comparison when both references are the same
        // object.
        return (obj == this) || (preEqual(obj) && equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        // The superclass is Object, so this returns true and super.equals, which is reference
        // identity, is not reached.
        return (WMTSConfig.class.getSuperclass().equals(Object.class)) || (super.equals(obj));
    }

    private boolean equalTo(Object objToEqual) {
        // instanceof also rejects null and unrelated types, while subclasses pass this check.
        if (!(objToEqual instanceof WMTSConfig)) {
            return false;
        }
        WMTSConfig wmtsConfigCopy = (WMTSConfig)objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.identification, wmtsConfigCopy.identification);
        builder.append(this.provider, wmtsConfigCopy.provider);
        builder.append(this.customEntireBounds, wmtsConfigCopy.customEntireBounds);
        builder.append(this.maps, wmtsConfigCopy.maps);
        // EqualsBuilder compares arrays element by element, so two configs with distinct arrays
        // holding equal TileMatrixSet entries are equal.
        builder.append(this.tileMatrixSets, wmtsConfigCopy.tileMatrixSets);
        builder.append(this.pixelSizes, wmtsConfigCopy.pixelSizes);
        builder.append(this.wellKnownScaleSet, wmtsConfigCopy.wellKnownScaleSet);
        builder.append(this.dpi, wmtsConfigCopy.dpi);
        builder.append(this.tileHeight, wmtsConfigCopy.tileHeight);
        builder.append(this.tileWidth, wmtsConfigCopy.tileWidth);
        builder.append(this.scales, wmtsConfigCopy.scales);
        builder.append(this.verifyMode, wmtsConfigCopy.verifyMode);
        builder.append(this.epsgsBoundingBoxReversed, wmtsConfigCopy.epsgsBoundingBoxReversed);

        return builder.isEquals();
    }
}
