package com.torrerio.services.components.spi;

import java.io.Serializable;

/**
 * One data path of a provider setting, marked {@link DataPath}: a public field, or a getter and
 * setter pair, read and written on the setting it is given. It holds only the member names, so it
 * travels with the setting's exported data to a tile worker.
 */
public class DataPathItem implements Serializable {
    /**
     * A fixed version lets a worker read items written by another build of an unchanged class.
     */
    private static final long serialVersionUID = 1L;

    public String fieldName;

    public String getterName;

    public String setterName;

    /**
     * A field name takes precedence; otherwise the getter is called. The value must be a String or
     * the cast throws.
     */
    public String getValue(Object config) {
        try {
            if (fieldName != null) {
                return (String) DataPathHelper.a(config.getClass().getField(fieldName), config);
            }
            return (String) DataPathHelper.a(config.getClass().getMethod(getterName), config);
        } catch (NoSuchFieldException | NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setValue(Object config, String value) {
        try {
            if (fieldName != null) {
                config.getClass().getField(fieldName).set(config, value);
            } else {
                // The setter is looked up with a single String parameter.
                config.getClass().getMethod(setterName, String.class).invoke(config, value);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
