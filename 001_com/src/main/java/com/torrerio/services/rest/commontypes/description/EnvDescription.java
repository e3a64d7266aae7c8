/*
 * Holds one environment entry of a process description as four public fields. Equality and hashing
 * cover all four fields, so instances compare by content in lists and hash sets.
 */
package com.torrerio.services.rest.commontypes.description;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Geoprocessing Process Environment Description
 */
public class EnvDescription implements Serializable {
    private static final long serialVersionUID = -9032546443556171818L;

    public String type;

    public String master;

    public String appName;

    public List<String> settings;

    /**
     * Starts with empty strings and an empty list, but type stays null.
     */
    public EnvDescription() {
        master = StringUtils.EMPTY;
        appName = StringUtils.EMPTY;
        settings = new ArrayList<>();
    }

    /**
     * Copies field by field. settings refers to the same list object as the source, so adding to
     * either instance's settings shows in both.
     */
    public EnvDescription(EnvDescription envDescription) {
        this.type = envDescription.type;
        master = envDescription.master;
        appName = envDescription.appName;
        settings = envDescription.settings;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        EnvDescription that = (EnvDescription) o;
        return Objects.equals(type, that.type) &&
               Objects.equals(master, that.master) &&
               Objects.equals(appName, that.appName) &&
               Objects.equals(settings, that.settings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, master, appName, settings);
    }
}
