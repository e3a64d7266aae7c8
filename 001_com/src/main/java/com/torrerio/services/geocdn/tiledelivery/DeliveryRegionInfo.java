/*
 * Describes the region a tile delivery covers: a base class carrying a DeliveryRegionType and four
 * nested subclasses for a rectangle or for KML, XML or JSON region files. Each subclass pins its
 * type, since getType returns a fixed constant and setType ignores its argument, while equals and
 * hashCode combine that type with the subclass's data. XMLFileInfo and JSONFileInfo reuse
 * KMLFileInfo's file path and differ from it only in type.
 */
package com.torrerio.services.geocdn.tiledelivery;

import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/*
 * CH：推送区域信息
 */
public class DeliveryRegionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum DeliveryRegionType {
		// CH: 矩形
		Rectangle,
		// CH: KML文件
		KMLFile,
		// CH: XML文件
		XMLFile,
		// CH: JSON文件
		JSONFile
	}

	/**
	 * Read directly only by the base getType and hashCode; subclasses report their own constant
	 * from getType whatever this field holds.
	 */
	private DeliveryRegionType type;

	public DeliveryRegionInfo() {
	}

	public DeliveryRegionInfo(DeliveryRegionInfo obj) {
		// Copies via getType, so copying from a subclass takes that subclass's fixed type.
		this.type = obj.getType();
	}

	public DeliveryRegionType getType() {
		return type;
	}

	public void setType(DeliveryRegionType value) {
		this.type = value;
	}

	@Override
	public int hashCode() {
		// HashCodeBuilder requires both seeds to be odd; String.valueOf turns a null type into
		// "null" instead of failing.
		HashCodeBuilder builder = new HashCodeBuilder(111, 113);
		builder.append(String.valueOf(type));
		return builder.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DeliveryRegionInfo)) {
			return false;
		}
		DeliveryRegionInfo info = (DeliveryRegionInfo) obj;
		// Compares getType results, so subclasses are compared by their fixed type, not by the
		// stored field.
		return new EqualsBuilder().append(this.getType(), info.getType()).isEquals();
	}

	/*
	 * CH: 矩形区域信息
	 */
	public static class RectangleInfo extends DeliveryRegionInfo {
		private static final long serialVersionUID = 1L;
		private Rectangle2D bounds;

		public RectangleInfo() {
		}

		public RectangleInfo(RectangleInfo info) {
			super(info);
			this.bounds = info.bounds;
		}

		@Override
		public void setType(DeliveryRegionType value) {
			// The argument is ignored, keeping the stored type Rectangle whatever a caller or
			// deserializer passes.
			super.setType(DeliveryRegionType.Rectangle);
		}

		@Override
		public DeliveryRegionType getType() {
			return DeliveryRegionType.Rectangle;
		}

		public Rectangle2D getBounds() {
			return bounds;
		}

		public void setBounds(Rectangle2D bounds) {
			this.bounds = bounds;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof RectangleInfo)) {
				return false;
			}
			RectangleInfo info = (RectangleInfo) obj;
			// Base equality on type plus bounds equality, which depends on how Rectangle2D
			// implements equals.
			return new EqualsBuilder().appendSuper(super.equals(info)).append(this.bounds, info.bounds).isEquals();
		}

		@Override
		public int hashCode() {
			HashCodeBuilder builder = new HashCodeBuilder(111, 113);
			// Uses getType rather than the field, so the hash matches what equals compares.
			builder.append(String.valueOf(this.getType())).append(bounds);
			return builder.toHashCode();
		}
	}

	/*
	 * CH: KML文件区域信息
	 */
	public static class KMLFileInfo extends DeliveryRegionInfo {
		private static final long serialVersionUID = 1L;
		private String filePath;

		public KMLFileInfo() {
		}

		public KMLFileInfo(KMLFileInfo info) {
			super(info);
			this.filePath = info.filePath;
		}

		@Override
		public void setType(DeliveryRegionType value) {
			// The argument is ignored so the stored type stays KMLFile.
			super.setType(DeliveryRegionType.KMLFile);
		}

		@Override
		public DeliveryRegionType getType() {
			return DeliveryRegionType.KMLFile;
		}

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof KMLFileInfo)) {
				return false;
			}
			KMLFileInfo info = (KMLFileInfo) obj;
			// StringUtils.equals is null-safe: two null paths count as equal. A KMLFileInfo and an
			// XMLFileInfo with the same path are unequal, because the base check compares KMLFile
			// with XMLFile.
			return super.equals(info) && StringUtils.equals(this.filePath, info.filePath);
		}

		@Override
		public int hashCode() {
			HashCodeBuilder builder = new HashCodeBuilder(111, 113);
			builder.append(String.valueOf(this.getType())).append(filePath);
			return builder.toHashCode();
		}
	}

	/*
	 * CH: XML文件区域信息
	 */
	public static class XMLFileInfo extends KMLFileInfo {
		private static final long serialVersionUID = 1L;

		public XMLFileInfo() {
		}

		public XMLFileInfo(XMLFileInfo info) {
			super(info);
			// Goes through the accessor because filePath is private to KMLFileInfo.
			this.setFilePath(info.getFilePath());
		}

		@Override
		public DeliveryRegionType getType() {
			return DeliveryRegionType.XMLFile;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof XMLFileInfo)) {
				return false;
			}
			XMLFileInfo info = (XMLFileInfo) obj;
			// super.equals already compares type and path through KMLFileInfo; this adds the check
			// that the other object is also an XMLFileInfo.
			return super.equals(info) && StringUtils.equals(this.getFilePath(), info.getFilePath());
		}

		@Override
		public void setType(DeliveryRegionType value) {
			// Overrides the KMLFileInfo override so the stored type becomes XMLFile, not KMLFile.
			super.setType(DeliveryRegionType.XMLFile);
		}

		@Override
		public int hashCode() {
			HashCodeBuilder builder = new HashCodeBuilder(111, 113);
			builder.append(String.valueOf(this.getType())).append(this.getFilePath());
			return builder.toHashCode();
		}
	}

	/*
	 * CH: JSON文件区域信息
	 */
	public static class JSONFileInfo extends KMLFileInfo {
		private static final long serialVersionUID = 1L;

		public JSONFileInfo() {
		}

		public JSONFileInfo(JSONFileInfo info) {
			super(info);
			this.setFilePath(info.getFilePath());
		}

		@Override
		public DeliveryRegionType getType() {
			// Overrides KMLFileInfo's constant so JSON and KML regions with the same path compare
			// and hash differently.
			return DeliveryRegionType.JSONFile;
		}

		@Override
		public void setType(DeliveryRegionType value) {
			super.setType(DeliveryRegionType.JSONFile);
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof JSONFileInfo)) {
				return false;
			}
			JSONFileInfo info = (JSONFileInfo) obj;
			return super.equals(info) && StringUtils.equals(this.getFilePath(), info.getFilePath());
		}

		@Override
		public int hashCode() {
			// Built as in KMLFileInfo, but the JSONFile type name makes the hash differ from a KML
			// region with the same path.
			HashCodeBuilder builder = new HashCodeBuilder(111, 113);
			builder.append(String.valueOf(this.getType())).append(this.getFilePath());
			return builder.toHashCode();
		}
	}
}
