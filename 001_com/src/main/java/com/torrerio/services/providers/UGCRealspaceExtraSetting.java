/*
 * A serializable value object holding ten string settings, each naming an attribute field used for
 * extrusion height, bottom altitude, model path, rotation, scale or matrix. A new instance starts
 * with every name empty. The copy constructor and clone give a field-by-field copy, equals and
 * hashCode use the same ten fields, and toString renders them as a JSON-style object.
 */
package com.torrerio.services.providers;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class UGCRealspaceExtraSetting implements Serializable {
    private static final long serialVersionUID = 1L;

    public String extrudeHeightField;

    public String bottomAltitudeField;

    public String modelPathField;

    public String rotationXField;

    public String rotationYField;

    public String rotationZField;

    public String scaleXField;

    public String scaleYField;

    public String scaleZField;

    public String matrixField;

    /**
     * Every field starts as an empty string rather than null; toString calls isEmpty on each
     * field, so it expects non-null values.
     */
    public UGCRealspaceExtraSetting() {
        this.extrudeHeightField = "";
        this.bottomAltitudeField = "";
        this.modelPathField = "";
        this.rotationXField = "";
        this.rotationYField = "";
        this.rotationZField = "";
        this.scaleXField = "";
        this.scaleYField = "";
        this.scaleZField = "";
        this.matrixField = "";
    }

    /**
     * Copies all ten references; since Strings are immutable, later changes to either object's
     * fields do not affect the other.
     */
    public UGCRealspaceExtraSetting(UGCRealspaceExtraSetting obj) {
        this.extrudeHeightField = obj.extrudeHeightField;
        this.bottomAltitudeField = obj.bottomAltitudeField;
        this.modelPathField = obj.modelPathField;
        this.rotationXField = obj.rotationXField;
        this.rotationYField = obj.rotationYField;
        this.rotationZField = obj.rotationZField;
        this.scaleXField = obj.scaleXField;
        this.scaleYField = obj.scaleYField;
        this.scaleZField = obj.scaleZField;
        this.matrixField = obj.matrixField;
    }

    /**
     * Requires the exact same runtime class, so an instance of a subclass never equals this class.
     * EqualsBuilder compares each pair with equals and handles nulls, so "" and null count as
     * different.
     */
    @Override
    public boolean equals(Object other) {
        if (null == other) {
            return false;
        }
        if (other == this) {
            return true;
        }
        if (other.getClass() != getClass()) {
            return false;
        }
        UGCRealspaceExtraSetting b = (UGCRealspaceExtraSetting) other;
        return new EqualsBuilder()
                .append(this.extrudeHeightField, b.extrudeHeightField)
                .append(this.bottomAltitudeField, b.bottomAltitudeField)
                .append(this.modelPathField, b.modelPathField)
                .append(this.rotationXField, b.rotationXField)
                .append(this.rotationYField, b.rotationYField)
                .append(this.rotationZField, b.rotationZField)
                .append(this.scaleXField, b.scaleXField)
                .append(this.scaleYField, b.scaleYField)
                .append(this.scaleZField, b.scaleZField)
                .append(this.matrixField, b.matrixField).isEquals();
    }

    /**
     * Hashes the same ten fields that equals compares, so equal objects get equal hash codes.
     * HashCodeBuilder requires both seeds to be odd, which 3011 and 3033 are.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(3011, 3033);
        builder.append(this.extrudeHeightField).append(this.bottomAltitudeField)
                .append(this.modelPathField).append(this.rotationXField)
                .append(this.rotationYField).append(this.rotationZField)
                .append(this.scaleXField).append(this.scaleYField)
                .append(this.scaleZField).append(this.matrixField);
        return builder.toHashCode();
    }

    /**
     * Builds the copy through the copy constructor instead of Object.clone, so the class needs no
     * Cloneable support.
     */
    @Override
    public UGCRealspaceExtraSetting clone() {
        return new UGCRealspaceExtraSetting(this);
    }

    /**
     * Each value is wrapped in double quotes and inserted as is, and an empty field renders as "".
     * For example, extrudeHeightField "H" with all others empty gives
     * {"extrudeHeightField":"H","bottomAltitudeField":"",...,"matrixField":""}.
     */
    @Override
    public String toString() {
        String extrudeHeightFieldStr = extrudeHeightField.isEmpty() ? "\"\""
                                                                    : "\""
                        + extrudeHeightField + "\"";
        String bottomAltitudeFieldStr = bottomAltitudeField.isEmpty() ? "\"\""
                                                                      : "\""
                        + bottomAltitudeField + "\"";
        String modelPathFieldStr = modelPathField.isEmpty() ? "\"\"" : "\""
                + modelPathField + "\"";
        String rotationXFieldStr = rotationXField.isEmpty() ? "\"\"" : "\""
                + rotationXField + "\"";
        String rotationYFieldStr = rotationYField.isEmpty() ? "\"\"" : "\""
                + rotationYField + "\"";
        String rotationZFieldStr = rotationZField.isEmpty() ? "\"\"" : "\""
                + rotationZField + "\"";
        String scaleXFieldStr = scaleXField.isEmpty() ? "\"\"" : "\""
                + scaleXField + "\"";
        String scaleYFieldStr = scaleYField.isEmpty() ? "\"\"" : "\""
                + scaleYField + "\"";
        String scaleZFieldStr = scaleZField.isEmpty() ? "\"\"" : "\""
                + scaleZField + "\"";
        String matrixFieldStr = matrixField.isEmpty() ? "\"\"" : "\""
                + matrixField + "\"";
        return "{\"extrudeHeightField\":" + extrudeHeightFieldStr
                + ",\"bottomAltitudeField\":" + bottomAltitudeFieldStr
                + ",\"modelPathField\":" + modelPathFieldStr
                + ",\"rotationXField\":" + rotationXFieldStr
                + ",\"rotationYField\":" + rotationYFieldStr
                + ",\"rotationZField\":" + rotationZFieldStr
                + ",\"scaleXField\":" + scaleXFieldStr + ",\"scaleYField\":"
                + scaleYFieldStr + ",\"scaleZField\":" + scaleZFieldStr
                + ",\"matrixField\":" + matrixFieldStr + "}";
    }
}
