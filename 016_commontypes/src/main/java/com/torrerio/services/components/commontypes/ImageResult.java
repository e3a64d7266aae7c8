/*
 * Holds a rendered image as its parameters plus a URL and raw bytes. The copy constructor gives
 * the copy its own ImageParameter and byte array. equals and hashCode compare the parameters, the
 * URL and the bytes by content.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 输出影像。
 */
public class ImageResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final static ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * @brief 生成当前影像的影像参数。    
     * 
     * 获取或设置生成当前影像的影像参数。 
     */
    public ImageParameter imageParameter;

    /**
     * @brief 地图的影像 URL 地址。    
     * 
     * 返回或设置地图的影像，以 URL 形式表示。 
     */
    public String imageURL;

    /**
     * @brief 地图的影像字节数组。    
     * 
     * 返回或设置 Server 服务输出的地图实例的字节数组，即通过服务器地图实例输出的地图影像。 
     */
    public byte[] imageData;
    
    
    /**
     * 默认构造函数。
     */
    public ImageResult() {
    }

    /**
     * 复制构造函数。
     * 
     * @param result 复制源。
     * @exception IllegalArgumentException 当复制源为<code>null</code>时，抛出。
     */
    public ImageResult(ImageResult result) {
        if (result == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    ImageResult.class.getName()));
        }
        if (result.imageParameter != null) {
            // Copied through the ImageParameter copy constructor, which builds new member objects,
            // so changes to the copy's parameters stay out of the source.
            this.imageParameter = new ImageParameter(result.imageParameter);
        }
        this.imageURL = result.imageURL;
        if (result.imageData != null) {
            this.imageData = new byte[result.imageData.length];
            // A fresh array of the same length receives every byte, so the two results do not
            // share image data; a null array stays null.
            System.arraycopy(result.imageData, 0, this.imageData, 0, imageData.length);
        }
    }

    /**
     * 重写的 equals 方法。
     * 
     * @param o 待比较的对象。
     * @return 如果相等，返回 true，否则返回 false。
     */
    @Override
    public boolean equals(Object o) {
        return o == this || preEqual(o) && equalTo(o);
    }

    private boolean preEqual(Object o) {
        // Object is the superclass, so this is always true and the outcome depends only on
        // equalTo.
        return ImageResult.class.getSuperclass().equals(Object.class) || super.equals(o);
    }

    private boolean equalTo(Object o) {
        ImageResult settings = null;
        if (!(o instanceof ImageResult)) {
            return false;
        }
        settings = (ImageResult) o;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.imageParameter, settings.imageParameter);
        builder.append(this.imageURL, settings.imageURL);
        // Byte arrays are compared element by element, so identical bytes held in separate arrays
        // are equal.
        builder.append(this.imageData, settings.imageData);
        return builder.isEquals();
    }

    /**
     * 重写的 hashCode 方法。
     * 
     * @return 对象的散列值。
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1407, 1409);
        builder.append(this.imageParameter);
        builder.append(this.imageURL);
        // The bytes are hashed by content, matching how equalTo compares them.
        builder.append(this.imageData);
        return builder.toHashCode();
    }
}
