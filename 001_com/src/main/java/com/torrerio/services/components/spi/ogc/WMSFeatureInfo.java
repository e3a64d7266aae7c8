/*
 * Serializable holder for one feature-info record: a version, a namespace URI and arrays of field
 * names and field values. The copy constructor gives fresh arrays, and equals and hashCode both
 * cover all four fields.
 */
package com.torrerio.services.components.spi.ogc;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * GetFeatureInfo 参数类.
 */
public class WMSFeatureInfo implements Serializable {
    private static final long serialVersionUID = -9092138391599116533L;

    public String version;

    public String nameSpaceURI;

    public String[] fieldNames;

    public String[] fieldValues;

    public WMSFeatureInfo() {
    }

    public WMSFeatureInfo(WMSFeatureInfo featureInfo) {
        if (featureInfo == null) {
            // A null source is refused with a localised message taken from ResourceManager's
            // commontypes messages.
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
                    "CommonUtil.checkArgument.null", "wmsfeatureInfo"));
        }
        this.version = featureInfo.version;
        this.nameSpaceURI = featureInfo.nameSpaceURI;
        if (featureInfo.fieldNames != null) {
            // Arrays.copyOf with the full length gives an independent array with the same
            // elements; a null array is left null.
            this.fieldNames = Arrays.copyOf(featureInfo.fieldNames, featureInfo.fieldNames.length);
        }
        if (featureInfo.fieldValues != null) {
            this.fieldValues = Arrays.copyOf(featureInfo.fieldValues, featureInfo.fieldValues.length);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || this.preEqual(obj) && this.equalTo(obj);

    }

    private boolean preEqual(Object obj) {
        // Always true, because the direct superclass is Object.
        return WMSFeatureInfo.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object obj) {
        WMSFeatureInfo wmsFeatureInfo = null;
        if (obj instanceof WMSFeatureInfo) {
            wmsFeatureInfo = (WMSFeatureInfo) obj;
        } else {
            return false;
        }
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.version, wmsFeatureInfo.version);
        equalsBuilder.append(this.nameSpaceURI, wmsFeatureInfo.nameSpaceURI);
        // Arrays compare element by element, so the same names in a different order make the
        // objects unequal.
        equalsBuilder.append(this.fieldNames, wmsFeatureInfo.fieldNames);
        equalsBuilder.append(this.fieldValues, wmsFeatureInfo.fieldValues);

        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs both seeds odd; the fields match those in equalTo, so equal
        // objects hash the same.
        HashCodeBuilder builder = new HashCodeBuilder(1197, 1199);
        builder.append(this.version);
        builder.append(this.nameSpaceURI);
        builder.append(this.fieldNames);
        builder.append(this.fieldValues);
        return builder.toHashCode();
    }
}
