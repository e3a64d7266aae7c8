/*
 * Holds the drawing settings of one map layer: its dataset, style, thematic rendering, joins and
 * raster display values such as opacity, contrast, brightness and transparency colors. Two
 * constructors build copies. One copies everything, including the theme, and picks the theme's
 * concrete copy constructor from its type tag. The other copies everything except the theme and
 * installs a theme supplied by the caller. The theme field is private, is read through getTheme
 * and is assigned only by these constructors. equals and hashCode build on the LayerSetting
 * versions and cover every field of this class.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

class SuperMapLayerSetting extends LayerSetting {

    private static final long serialVersionUID = 1L;

    private static ResourceManager resource = new ResourceManager("resource/IServer2");

    public SuperMapLayerType superMapLayerType;

    public DatasetInfo datasetInfo;

    public Style style;

    private Theme theme;

    public JoinItem[] joinItems;

    /**
     * Field initializers run in every constructor, so a setting built from a null source by the
     * theme constructor still starts at 100.
     */
    public int opaqueRate = 100;

    public int contrast;

    public int brightness;

    public boolean specialValueTransparent;

    public Color specialValueColor;

    public boolean transparent;

    public Color transparentColor;

    public SuperMapLayerSetting() {
        layerSettingType = LayerSettingType.SUPERMAP;
    }

    /**
     * Nested objects (dataset info, style, theme, join items and both colors) are rebuilt through
     * their own copy constructors instead of being shared with the source. Null members stay null.
     */
    public SuperMapLayerSetting(SuperMapLayerSetting other) {

        // 参数非空判断。
        if (other == null) {
            throw new IllegalArgumentException(resource.getMessage(IServer2Resource.SUPERMAPLAYERSETTING_CONSTRUCTOR_ARGUMENT_NULL));
        }

        this.layerSettingType = other.layerSettingType;

        if (other.datasetInfo != null) {
            this.datasetInfo = new DatasetInfo(other.datasetInfo);
        }

        this.superMapLayerType = other.superMapLayerType;

        if (other.style != null) {
            this.style = new Style(other.style);
        }

        // This local variable shadows the field, which is why the branches below assign through
        // this.theme.
        Theme theme = other.getTheme();

        if (theme != null) {

            // A branch is taken only when the type tag and the runtime class agree. For example, a
            // ThemeRange whose themeType is LABEL fails the LABEL test on its class and the RANGE
            // test on its tag. It therefore reaches the exception below, as does a plain Theme or
            // any type not listed here.
            if (ThemeType.LABEL.equals(theme.themeType) && theme instanceof ThemeLabel) {
                this.theme = new ThemeLabel((ThemeLabel) theme);
            } else if (ThemeType.RANGE.equals(theme.themeType) && theme instanceof ThemeRange) {
                this.theme = new ThemeRange((ThemeRange) theme);
            } else if (ThemeType.UNIQUE.equals(theme.themeType) && theme instanceof ThemeUnique) {
                this.theme = new ThemeUnique((ThemeUnique) theme);
            } else if (ThemeType.DOTDENSITY.equals(theme.themeType) && theme instanceof ThemeDotDensity) {
                this.theme = new ThemeDotDensity((ThemeDotDensity) theme);
            } else if (ThemeType.GRAPH.equals(theme.themeType) && theme instanceof ThemeGraph) {
                this.theme = new ThemeGraph((ThemeGraph) theme);
            } else if (ThemeType.GRADUATEDSYMBOL.equals(theme.themeType) && theme instanceof ThemeGraduatedSymbol) {
                this.theme = new ThemeGraduatedSymbol((ThemeGraduatedSymbol) theme);
            } else if (ThemeType.GRIDRANGE.equals(theme.themeType) && theme instanceof ThemeGridRange) {
                this.theme = new ThemeGridRange((ThemeGridRange) theme);
            } else {
                throw new UnsupportedOperationException(resource.getMessage(IServer2Resource.SUPERMAPLAYERSETTING_CONSTRUCTOR_ARGUMENT_THEMETYPE_NOTSUPPORTED));
            }

        }

        // Each element is copied into a new array of the same length, so replacing elements in
        // either array does not affect the other.
        if (other.joinItems != null) {
            this.joinItems = new JoinItem[other.joinItems.length];
            for (int i = 0; i < other.joinItems.length; i++) {
                this.joinItems[i] = new JoinItem(other.joinItems[i]);
            }
        }

        this.brightness = other.brightness;

        this.contrast = other.contrast;

        this.opaqueRate = other.opaqueRate;

        this.specialValueTransparent = other.specialValueTransparent;

        if (other.specialValueColor != null) {
            this.specialValueColor = new Color(other.specialValueColor);
        }

        this.transparent = other.transparent;

        if (other.transparentColor != null) {
            this.transparentColor = new Color(other.transparentColor);
        }

    }

    /**
     * Requires the theme, while the source is optional and only supplies the non-theme fields. The
     * theme is stored as given, not copied, so the caller and this setting share it. Any theme
     * held by the source is ignored.
     */
    public SuperMapLayerSetting(Theme theme, SuperMapLayerSetting other) {

        // theme 非空判断
        if (theme == null) {
            throw new IllegalArgumentException(resource.getMessage(IServer2Resource.SUPERMAPLAYERSETTING_CONSTRUCTORBYSUPERMAPLAYERSETTING_ARGUMENT_THEME_NULL));
        }

        // 当other非空时，给除Theme以外的其他属性赋值
        if (other != null) {

            this.layerSettingType = other.layerSettingType;

            if (other.datasetInfo != null) {
                this.datasetInfo = new DatasetInfo(other.datasetInfo);
            }

            this.superMapLayerType = other.superMapLayerType;

            if (other.style != null) {
                this.style = new Style(other.style);
            }

            if (other.joinItems != null) {
                this.joinItems = new JoinItem[other.joinItems.length];
                for (int i = 0; i < other.joinItems.length; i++) {
                    this.joinItems[i] = new JoinItem(other.joinItems[i]);
                }
            }

            this.brightness = other.brightness;

            this.contrast = other.contrast;

            this.opaqueRate = other.opaqueRate;

            this.specialValueTransparent = other.specialValueTransparent;

            if (other.specialValueColor != null) {
                this.specialValueColor = new Color(other.specialValueColor);
            }

            this.transparent = other.transparent;

            if (other.transparentColor != null) {
                this.transparentColor = new Color(other.transparentColor);
            }
        } else {

            // Without a source there is no tag to copy, so it is set the same way the no-argument
            // constructor sets it. Every other field keeps its default.
            this.layerSettingType = LayerSettingType.SUPERMAP;

        }

        this.theme = theme;

    }

    public Theme getTheme() {
        return this.theme;
    }

    @Override
    public boolean equals(Object object) {

        if (object == null) {
            return false;
        }

        if (object == this) {
            return true;
        }

        if (!(object instanceof SuperMapLayerSetting)) {
            return false;
        }

        SuperMapLayerSetting sls = (SuperMapLayerSetting) object;

        // EqualsBuilder compares the join item arrays element by element and the int and boolean
        // fields by value, after the LayerSetting comparison.
        return new EqualsBuilder().appendSuper(super.equals(object)).append(this.superMapLayerType, sls.superMapLayerType).append(this.datasetInfo, sls.datasetInfo)
                .append(this.style, sls.style).append(this.theme, sls.theme).append(this.joinItems, sls.joinItems).append(this.brightness, sls.brightness)
                .append(this.contrast, sls.contrast).append(this.opaqueRate, sls.opaqueRate).append(this.specialValueTransparent, sls.specialValueTransparent)
                .append(this.specialValueColor, sls.specialValueColor).append(this.transparent, sls.transparent).append(this.transparentColor, sls.transparentColor)
                .isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder(2835, 2837).append(super.hashCode()).append(this.datasetInfo).append(this.style).append(this.theme)
                .append(this.joinItems).append(this.opaqueRate).append(this.contrast).append(this.brightness).append(this.specialValueTransparent)
                .append(this.specialValueColor).append(this.transparent).append(this.transparentColor);

        // A null layer type adds nothing to the hash instead of failing on getName.
        if (this.superMapLayerType != null) {
            hcb.append(this.superMapLayerType.getName());
        }

        return hcb.toHashCode();

    }

}
