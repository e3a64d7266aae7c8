package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * How an image service renders its images: which bands are shown and how, the no-data and
 * background values and their colors, brightness and contrast, the colors of single-band images,
 * the grid functions and the stretch.
 */
public class RenderingRule implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * One band stretched over a color scheme or table, or three bands composed as red, green and
     * blue.
     */
    public enum DisplayMode {
        STRETCHED, COMPOSITE
    }

    public DisplayMode displayMode;

    /**
     * Indexes of the bands shown, separated by commas, e.g. "0" or "0,1,2".
     */
    public String displayBands;

    /**
     * The no-data value (one per shown band, separated by commas), its color, and whether it is
     * shown transparent or replaced by the color.
     */
    public String noData;
    public String noDataColor;
    public boolean noDataTransparent;
    public boolean noDataReplace;

    /**
     * The background value, its color, and whether it is shown transparent or replaced by the
     * color.
     */
    public String backgroundValue;
    public String backgroundColor;
    public boolean backgroundTransparent;
    public boolean backgroundReplace;

    public int brightness;
    public int contrast;

    /**
     * Colors a single band is stretched over.
     */
    public List<String> colorScheme;

    /**
     * Entries "value:r,g,b[,a]" giving the color of a value.
     */
    public List<String> colorTable;

    public GridFuncOption[] gridFuncOptions;

    public StretchOption stretchOption;

    public ImageInterpolationMode interpolationMode;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RenderingRule)) {
            return false;
        }
        RenderingRule that = (RenderingRule) obj;
        // colorScheme and colorTable compare with List.equals, so entry order matters.
        // gridFuncOptions compares element by element.
        return new EqualsBuilder().append(displayMode, that.displayMode).append(displayBands, that.displayBands)
                .append(noData, that.noData).append(noDataColor, that.noDataColor)
                .append(noDataTransparent, that.noDataTransparent).append(noDataReplace, that.noDataReplace)
                .append(backgroundValue, that.backgroundValue).append(backgroundColor, that.backgroundColor)
                .append(backgroundTransparent, that.backgroundTransparent)
                .append(backgroundReplace, that.backgroundReplace).append(brightness, that.brightness)
                .append(contrast, that.contrast).append(colorScheme, that.colorScheme)
                .append(colorTable, that.colorTable).append(gridFuncOptions, that.gridFuncOptions)
                .append(stretchOption, that.stretchOption).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, in the same order. A field added to one
        // must be added to the other.
        return new HashCodeBuilder(1301, 1303).append(displayMode).append(displayBands).append(noData)
                .append(noDataColor).append(noDataTransparent).append(noDataReplace).append(backgroundValue)
                .append(backgroundColor).append(backgroundTransparent).append(backgroundReplace)
                .append(brightness).append(contrast).append(colorScheme).append(colorTable)
                .append(gridFuncOptions).append(stretchOption).toHashCode();
    }
}
