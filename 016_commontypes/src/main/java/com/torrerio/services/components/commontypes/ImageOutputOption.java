/*
 * Holds the colours, format, transparency and PDF options for rendered map images. The two plain
 * constructors set a white background, a format and a fresh PDFOption. The copy constructor
 * duplicates each non-null member. equals and hashCode cover all five fields, and toString prints
 * them by reflection.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 地图服务以影像形式输出结果的设置。 
 * 包括地图输出 Server 服务器的影像参数、输出影像的背景色、文字色，以及 PDF 输出选项等。
 */
public class ImageOutputOption implements Serializable {

    private static final long serialVersionUID = -4932978795022167519L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    
    /**
     * @brief 用于输出影像的背景颜色，默认为<code>new Color(255, 255, 255)</code>，表示白色。 
     * 
     * 获取或设置 Server 服务输出地图影像的背景颜色。
     * 该属性只在 {@link ImageType#PNG} 类型的地图请求中有效。在执行地图渲染操作时，在生成的影像中，
     * 该色为影像中显示内容之外的区域的颜色。
     */
    public Color backColor;
    
    /**
     * @brief 地图输出 Server 服务的前背景颜色。默认为 null。 
     * 
     * 获取或设置 Server 服务输出地图的前背景颜色。 
     */
    public Color foreColor;
    
    /**
     * @brief 地图输出 Server服务的影像格式。默认为 {@link OutputFormat#DEFAULT}。 
     * 
     * 获取或设置 SuperMap 地图服务输出地图的影像格式。包括 GIF、JPG、PNG 和 SVG 等。
     */
    public OutputFormat format;
    
    /**
     * @brief 地图输出 Server服务的影像是否透明。默认为 false。      
     * 
     * 获取或设置 Server服务输出地图时，输出的影像是否透明。 
     */
    public boolean transparent;
        
    /**
     * 导出成PDF的选项，默认为空。
     */
    public PDFOption pdfOption;
    
    
    /**
     * 默认构造函数。 <br />
     * 默认 backColor 为 new Color(255, 255, 255)，format 为 OutputFormat.DEFAULT。
     */
    public ImageOutputOption() {
        this.backColor = new Color(255, 255, 255);
        this.format = OutputFormat.DEFAULT;
        // Creating the PDFOption here means an object from this constructor starts with a non-null
        // pdfOption.
        this.pdfOption = new PDFOption();
    }
    
    /**
     * 只指定 <code>format</code> 的构造函数。
     * 
     * @param format 输出图片格式。
     */
    public ImageOutputOption(OutputFormat format) {
        // format is taken as given, including null; foreColor stays null, as in the default
        // constructor.
        this.format = format;
        this.backColor = new Color(255, 255, 255);
        this.pdfOption = new PDFOption();
    }
    
    /**
     * 复制构造函数。
     * 
     * @param other 复制源。
     * @exception IllegalArgumentException 当复制源为<code>null</code>时，抛出。
     */
    public ImageOutputOption(ImageOutputOption other) {
        if (other == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    ImageOutputOption.class.getName()));
        }
        // This constructor applies no defaults, so a source with a null backColor or pdfOption
        // yields a copy with null ones, not white or a fresh PDFOption.
        if (other.backColor != null) {
            this.backColor = new Color(other.backColor);
        }
        if (other.foreColor != null) {
            this.foreColor = new Color(other.foreColor);
        }
        this.transparent = other.transparent;
        // The enum constant is shared directly, since each enum value is a single instance.
        this.format = other.format;
        if (other.pdfOption != null) {
            this.pdfOption = new PDFOption(other.pdfOption);
        }
    }
    
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(27, 29)
            .append(this.backColor)
            .append(this.foreColor)
            .append(this.transparent)
            .append(this.pdfOption);
        // Hashing the name gives a value that is stable between runs; a null format adds nothing.
        if (this.format !=null) {
            builder.append(this.format.name());
        }
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ImageOutputOption)) {
            return false;
        }
        ImageOutputOption option = (ImageOutputOption) obj;
        // format is compared with the enum's equals, which agrees with hashing its name, because
        // equal constants have equal names.
        return new EqualsBuilder().append(this.backColor, option.backColor)
                .append(this.foreColor, option.foreColor).append(this.format, option.format)
                .append(this.transparent, option.transparent)
                .append(this.pdfOption, option.pdfOption)
                .isEquals();
    }

    @Override
    public String toString() {
        // Reflection output such as ImageOutputOption[backColor=...,format=...] lists the instance
        // fields; static fields like serialVersionUID are left out.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
    
}
