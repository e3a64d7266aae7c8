/*
 * Holds a pair of x and y column names; isValid is true only when both are non-null and contain a
 * non-whitespace character. There is no equals or hashCode override, so instances compare by
 * identity.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class TitleGeoField {
    private String xField;
    private String yField;

    public TitleGeoField() {
    }

    public TitleGeoField(String xField, String yField) {
        this();
        this.setX(xField);
        this.setY(yField);
    }

    public String getX() {
        return xField;
    }

    public void setX(String xField) {
        this.xField = xField;
    }

    public String getY() {
        return yField;
    }

    public void setY(String yField) {
        this.yField = yField;
    }

    public boolean isValid() {
        return StringUtils.isNotBlank(this.xField) && StringUtils.isNotBlank(this.yField);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
