/*
 * Describes one input of a process: identity and text, a data type, required and collection flags,
 * a default value, enumerated items held as a single string, and a string-to-string meta map.
 * Equality and hash cover all nine fields, so two inputs are equal only when every field matches.
 */
package com.torrerio.services.rest.commontypes.description;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Geoprocessing Process Input Description
 */
public class InputDescription implements Serializable {
    private static final long serialVersionUID = -976132188338386356L;

    public String id;

    public String title;

    public String description;

    public String dataType;

    public Boolean isRequired;

    public Boolean isCollection;

    public String defaultValue;

    public String enumItems;

    public Map<String, String> meta;

    /**
     * isRequired is left null here while isCollection starts as false, so a default instance
     * compares unequal to one whose isRequired was set to false.
     */
    public InputDescription() {
        id = StringUtils.EMPTY;
        title = StringUtils.EMPTY;
        description = StringUtils.EMPTY;
        dataType = StringUtils.EMPTY;
        isCollection = false;
        defaultValue = StringUtils.EMPTY;
        meta = new HashMap<>();
        enumItems = StringUtils.EMPTY;
    }

    /**
     * Strings and flags are shared as they are. meta gets its own HashMap filled with the source's
     * entries, so later puts on one instance's map do not show in the other.
     */
    public InputDescription(InputDescription inputDescription) {
        id = inputDescription.id;
        title = inputDescription.title;
        description = inputDescription.description;
        dataType = inputDescription.dataType;
        isRequired = inputDescription.isRequired;
        isCollection = inputDescription.isCollection;
        defaultValue = inputDescription.defaultValue;
        enumItems = inputDescription.enumItems;
        meta = new HashMap<>();
        meta.putAll(inputDescription.meta);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        InputDescription that = (InputDescription) o;
        return Objects.equals(id, that.id) &&
               Objects.equals(title, that.title) &&
               Objects.equals(description, that.description) &&
               Objects.equals(dataType, that.dataType) &&
               Objects.equals(isRequired, that.isRequired) &&
               Objects.equals(isCollection, that.isCollection) &&
               Objects.equals(defaultValue, that.defaultValue) &&
               Objects.equals(meta, that.meta) &&
               Objects.equals(enumItems, that.enumItems);
    }

    /**
     * Hashes the same fields that equals compares, so equal objects always get equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, title, description, dataType, isRequired, isCollection, defaultValue, meta, enumItems);
    }
}
