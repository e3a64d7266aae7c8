/*
 * Returns a generated image as a URL string and raw bytes, together with the parameters it was
 * computed from. The copy constructor rebuilds the parameters through ImageParameter's copy
 * constructor and gives the byte data its own array. Equals and hashCode compare the bytes by
 * content.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 返回的图片信息类
 *
 */
public class ImageResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * 图片的起算参数
     */
    public ImageParameter imageParameter;
    /**
     * 图像服务地址的字符串形式
     */
    public String imageURL;
    /**
     * 图像的字节流形式
     */
    public byte[] imageData;

    public ImageResult() {
    }

    /**
     * A null source throws IllegalArgumentException; the URL string is shared, since strings are
     * immutable.
     */
    public ImageResult(ImageResult imageResult) {
        if (imageResult == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    ImageResult.class.getName()));
        }
        if (imageResult.imageParameter != null) {
            this.imageParameter = new ImageParameter(imageResult.imageParameter);
        }
        this.imageURL = imageResult.imageURL;
        if (imageResult.imageData != null) {
            // A fresh array of the same length receives every byte, so later writes to either
            // array do not show in the other; an empty source array gives an empty copy.
            this.imageData = new byte[imageResult.imageData.length];
            System.arraycopy(imageResult.imageData, 0, this.imageData, 0, this.imageData.length);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || (preEqual(obj) && equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        // ImageResult extends Object directly, so this is true and equality rests on equalTo
        // alone.
        return ImageResult.class.getSuperclass().equals(Object.class)
                || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        if (!(objToEqual instanceof ImageResult)) {
            return false;
        }
        ImageResult other = (ImageResult) objToEqual;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.imageParameter, other.imageParameter);
        equalsBuilder.append(this.imageURL, other.imageURL);
        // The byte[] overload compares arrays element by element, so results holding equal bytes
        // in separate arrays are equal; hashCode also hashes the contents.
        equalsBuilder.append(this.imageData, other.imageData);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1407, 1409);
        hashCodeBuilder.append(imageParameter);
        hashCodeBuilder.append(imageURL);
        hashCodeBuilder.append(imageData);
        return hashCodeBuilder.toHashCode();
    }

}
