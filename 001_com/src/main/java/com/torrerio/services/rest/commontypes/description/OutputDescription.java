/*
 * Describes one output of a process by id, title, description, data type and a collection flag.
 * Equality and hashing cover all five fields, so outputs compare by content.
 */
package com.torrerio.services.rest.commontypes.description;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Geoprocessing Process Output Description
 */
public class OutputDescription implements Serializable {
    private static final long serialVersionUID = -4591761843542769873L;

    public String id;

    public String title;

    public String description;

    public String dataType;

    public Boolean isCollection;

    /**
     * All four strings start empty rather than null and isCollection starts as false, so two
     * freshly built instances are equal.
     */
    public OutputDescription() {
        id = StringUtils.EMPTY;
        title = StringUtils.EMPTY;
        description = StringUtils.EMPTY;
        dataType = StringUtils.EMPTY;
        isCollection = false;
    }

    /**
     * Every field is a String or Boolean reference, and both types are immutable, so sharing them
     * gives a copy that changes on neither side can reach.
     */
    public OutputDescription(OutputDescription outputDescription) {
        id = outputDescription.id;
        title = outputDescription.title;
        description = outputDescription.description;
        dataType = outputDescription.dataType;
        isCollection = outputDescription.isCollection;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OutputDescription that = (OutputDescription) o;
        return Objects.equals(id, that.id) &&
               Objects.equals(title, that.title) &&
               Objects.equals(description, that.description) &&
               Objects.equals(dataType, that.dataType) &&
               Objects.equals(isCollection, that.isCollection);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, title, description, dataType, isCollection);
    }
}
