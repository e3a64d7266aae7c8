package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * The features a query returned from one dataset, with the names, captions and types of their fields.
 */
public class Recordset implements Serializable {

    private static final long serialVersionUID = 1L;

    public String datasetName;

    public String[] fields;

    public String[] fieldCaptions;

    public FieldType[] fieldTypes;

    public Feature[] features;

    public Recordset() {
    }

    /**
     * Makes a deep copy. The name and type arrays are cloned, and each feature is rebuilt through
     * its own copy constructor, with null entries kept null. A null source throws
     * NullPointerException.
     */
    public Recordset(Recordset recordset) {
        this.datasetName = recordset.datasetName;
        this.fields = recordset.fields == null ? null : recordset.fields.clone();
        this.fieldCaptions = recordset.fieldCaptions == null ? null : recordset.fieldCaptions.clone();
        this.fieldTypes = recordset.fieldTypes == null ? null : recordset.fieldTypes.clone();
        if (recordset.features != null) {
            this.features = new Feature[recordset.features.length];
            for (int i = 0; i < recordset.features.length; i++) {
                this.features[i] = recordset.features[i] == null ? null : new Feature(recordset.features[i]);
            }
        }
    }

    /**
     * Returns the array itself, not a copy, so changes made through it show in this recordset.
     */
    public Feature[] getFeatures() {
        return features;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Recordset)) {
            return false;
        }
        Recordset target = (Recordset) obj;
        // Features compare element by element through Feature.equals.
        return new EqualsBuilder().append(datasetName, target.datasetName).append(fields, target.fields)
                .append(fieldCaptions, target.fieldCaptions).append(fieldTypes, target.fieldTypes).append(features, target.features)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1153, 1155).append(datasetName).append(fields).append(fieldCaptions).append(fieldTypes)
                .append(features).toHashCode();
    }
}
