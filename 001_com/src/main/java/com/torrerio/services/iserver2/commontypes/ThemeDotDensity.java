/*
 * Dot-density thematic rendering: a numeric value, a dot expression string and a dot style, on top
 * of the base type tag and string map. The no-argument constructor sets the DOTDENSITY tag, and
 * the copy constructor duplicates a source. equals and hashCode extend the Theme versions with the
 * three fields.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

class ThemeDotDensity extends Theme {

    private static final long serialVersionUID = 1L;

    private static ResourceManager resource = new ResourceManager("resource/IServer2");

    public double value;

    public String dotExpression;

    public Style style;

    public ThemeDotDensity() {
        this.themeType = ThemeType.DOTDENSITY;
    }

    /**
     * The no-argument constructor is not run here, so themeType starts null and is filled only
     * when the source carries the DOTDENSITY tag. A source with any other tag gives a copy whose
     * tag is null.
     */
    public ThemeDotDensity(ThemeDotDensity themeDotDensity) {

        // 参数非空判断。
        if (themeDotDensity == null) {
            throw new IllegalArgumentException(resource.getMessage(IServer2Resource.THEMEDOTDENSITY_CONSTRUCTOR_ARGUMENT_NULL));
        }

        this.value = themeDotDensity.value;
        this.dotExpression = themeDotDensity.dotExpression;
        if (themeDotDensity.style != null) {
            this.style = new Style(themeDotDensity.style);
        }
        // The map is rebuilt entry by entry into a new HashMap, so puts and removes on either map
        // leave the other unchanged. The string keys and values are shared by reference.
        if (themeDotDensity.memoryData != null) {
            this.memoryData = new HashMap<String, String>();
            Set<String> set = themeDotDensity.memoryData.keySet();
            for (String s : set) {
                String value = themeDotDensity.memoryData.get(s);
                this.memoryData.put(s, value);
            }
        }

        if (ThemeType.DOTDENSITY.equals(themeDotDensity.themeType)) {
            this.themeType = themeDotDensity.themeType;
        }

    }

    @Override
    public boolean equals(Object object) {

        if (object == null) {
            return false;
        }

        if (object == this) {
            return true;
        }

        if (!(object instanceof ThemeDotDensity)) {
            return false;
        }

        ThemeDotDensity themeDotDensity = (ThemeDotDensity) object;

        return new EqualsBuilder().appendSuper(super.equals(object)).append(this.dotExpression, themeDotDensity.dotExpression).append(this.value, themeDotDensity.value)
                .append(this.style, themeDotDensity.style).isEquals();

    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2821, 2823).append(super.hashCode()).append(this.value).append(this.dotExpression).append(this.style).append(this.themeType).toHashCode();

    }

}
