/*
 * Holds what an image map service returned for one request: the response type, the service
 * address, the raw bytes, a decoded image, a last-modified time and the service parameters used.
 * The copy constructor copies the parameters and any non-empty byte data into new objects but
 * shares the decoded image. Equals and hashCode cover all six fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 在 ImageServiceResult 中包含的图片信息。
 * 
 *
 */

public class ImageServiceImage implements Serializable {
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	private static final long serialVersionUID = 3142585663514448900L;

	/**
	 * 响应类型。
	 */
	public String customResponse;
	/**
	 * REST 图片地图服务的地址。
	 */
	public String imageUrl;
	/**
	 * REST 图片地图服务响应的字节流
	 */
	public byte[] imageData;
	/**
	 * REST 图片地图服务响应的图片对象。
	 */
	public BufferedImage image;
	/**
	 * 图片最后一次修改时间
	 */
	public long lastModified;
	/**
	 * 图片服务参数设置。
	 */
	public ImageServiceParameter imageServiceParameter;

	public ImageServiceImage() {
	}

	public ImageServiceImage(ImageServiceImage mapImage) {
		if (mapImage == null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
					ImageServiceImage.class.getName()));
		}
		if (mapImage.imageServiceParameter != null) {
			this.imageServiceParameter = new ImageServiceParameter(mapImage.imageServiceParameter);
		}
		imageUrl = mapImage.imageUrl;
		lastModified = mapImage.lastModified;
		customResponse = mapImage.customResponse;
		// Only a non-empty array is copied; an empty array in the source leaves imageData null in
		// the copy.
		if (mapImage.imageData != null && mapImage.imageData.length > 0) {
			imageData = Arrays.copyOf(mapImage.imageData, mapImage.imageData.length);
		}

		// The BufferedImage is shared, not copied, so drawing on it changes both objects; since
		// BufferedImage keeps Object's equals, a copy still compares equal because it holds the
		// same instance.
		image = mapImage.image;
	}

    /**
     * The given parameter object is kept as is, without a copy, and every other field keeps its
     * default.
     */
    public ImageServiceImage(ImageServiceParameter mapParam) {
        this.imageServiceParameter = mapParam;
    }

    @Override
	public int hashCode() {
		return new HashCodeBuilder(59, 61).append(this.customResponse)
				.append(this.imageUrl)
				.append(this.imageData)
				.append(this.image)
				.append(this.lastModified)
				.append(this.imageServiceParameter)
				.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == null) {
			return false;
		} else if(obj == this) {
			return true;
		} else if(!(obj instanceof ImageServiceImage)) {
			return false;
		}
		ImageServiceImage mapImage = (ImageServiceImage)obj;
		return new EqualsBuilder().append(this.customResponse, mapImage.customResponse)
				.append(this.imageUrl, mapImage.imageUrl)
			    .append(this.lastModified, mapImage.lastModified)
				.append(this.imageData, mapImage.imageData)
				.append(this.image, mapImage.image)
				.append(this.imageServiceParameter, mapImage.imageServiceParameter)
				.isEquals();
	}
}
