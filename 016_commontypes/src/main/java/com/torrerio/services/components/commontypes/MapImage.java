/*
 * Carries one rendered map result: the MapParameter it was drawn for, and the picture as a URL, a
 * byte array or an in-memory BufferedImage, plus a service-specific response string and a
 * last-modified time. The copy constructor rebuilds the parameter object and the byte array but
 * keeps the same BufferedImage reference. Equality and hashing cover every field except image, and
 * imageData is compared and hashed element by element.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class MapImage implements Serializable {

	private static final long serialVersionUID = -3043077803433525459L;

	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	/**
	 * 图片对应的地图参数对象。
	 */
	public MapParameter mapParam; // 地图参数对象

	/**
	 * 图片资源的URL（用于地图返回类型设置为URL的情况）。
	 */
	public String imageUrl; // 图片资源的URL

	/**
	 * 地图的二进制数据。如果返回类型指定为 MapReturnType.BYTES 将返回地图的二进制数据。
	 */
	public byte[] imageData;

	/**
	 * 地图 BufferedImage。
	 */
	public BufferedImage image;

	/**
	 * 自定义响应，存储地图图片操作中特定服务的特有反馈信息的字符串。
	 */
	public String customResponse;

	/**
	 * 地图图片最后的修改时间。
	 */
	public long lastModified;

	/**
	 * 构造函数。构造一个空的 MapImage 对象。
	 */
	public MapImage() {
	}

	/**
	 * 复制构造函数。
	 * @param mapImage MapImage 对象。
	 * @throws IllegalArgumentException
	 */
	public MapImage(MapImage mapImage) {
		if (mapImage == null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", MapImage.class.getName()));
		}

		// A null mapParam stays null in the copy; otherwise a new MapParameter is built through
		// its copy constructor rather than sharing the source's.
		if (mapImage.mapParam != null) {
			this.mapParam = new MapParameter(mapImage.mapParam);
		}

		this.imageUrl = mapImage.imageUrl;
		this.lastModified = mapImage.lastModified;
		this.customResponse = mapImage.customResponse;
		// The BufferedImage reference is shared, not cloned, so drawing on either object's image
		// changes both.
		this.image = mapImage.image;

		// An empty array is not copied, which leaves imageData null in the new object.
		if (mapImage.imageData != null && mapImage.imageData.length > 0) {
			this.imageData = Arrays.copyOf(mapImage.imageData, mapImage.imageData.length);
		}
	}

	/**
	 * 构造函数。
	 * @param param 地图参数对象。
	 */
	public MapImage(MapParameter param) {
		// The given parameter is stored as it is, so later changes to it show through this image.
		this.mapParam = param;
	}


	@Override
	public int hashCode() {
		return new HashCodeBuilder(59, 61)
				.append(this.customResponse)
				.append(this.imageUrl)
				.append(this.imageData)
				.append(this.lastModified)
				.append(this.mapParam)
				.toHashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}

		if (other == this) {
			return true;
		}

		if (!(other instanceof MapImage)) {
			return false;
		}

		MapImage otherMapResult = (MapImage) other;

		return new EqualsBuilder()
				.append(this.customResponse, otherMapResult.customResponse)
				.append(this.imageUrl, otherMapResult.imageUrl)
				.append(this.lastModified, otherMapResult.lastModified)
				.append(this.imageData, otherMapResult.imageData)
				.append(this.mapParam, otherMapResult.mapParam)
				.isEquals();
	}

}
