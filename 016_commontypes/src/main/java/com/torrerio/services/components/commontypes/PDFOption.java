package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Options of a PDF map output.
 */
public class PDFOption implements Serializable {

    private static final long serialVersionUID = 1L;

    public PDFOption() {
    }

    public PDFOption(PDFOption source) {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PDFOption)) {
            return false;
        }
        PDFOption target = (PDFOption) obj;
        // No fields are compared, so any two PDFOption objects are equal.
        return new EqualsBuilder().isEquals();
    }

    @Override
    public int hashCode() {
        // With nothing appended, every PDFOption gets the same hash code.
        return new HashCodeBuilder(1213, 1215).toHashCode();
    }
}
