/*
 * Holds one viewer map: its identity, owner, title, view settings (center, level, resolution,
 * extent, projection and units), layers, tags, sharing settings and timestamps in epoch
 * milliseconds. Fields are public and are also reachable through bean getters and setters. equals
 * and hashCode compare the same eighteen fields and leave out userName, nickname, resolution and
 * controls. center, extent and controls can also be read and written as JSON text through
 * JsonConverter, and the two timestamps can be read as Date objects.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.util.JsonConverter;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.json.JSONException;

public class ViewerMap {
	public enum MapUnit {
		degrees, m, ft, km, mi, inches
	}

	// 地图ID
	public Integer id;
	// 用户名
	public String userName;

	/**用户昵称*/
	public String nickname;

	// 地图标题
	public String title;
	// 地图描述
	public String description;
	// 缩略图
	public String thumbnail;
	// 中心点坐标
	public Point2D center;
	// 中心点级别
	public Integer level;
	// 分辨率
	public double resolution;
	// 地图初始范围
	public Rectangle2D extent;
	// 地图工具条展示的控件端列表
	public List<String> controls;
	// 地图被访问的次数
	public Integer visitCount = 0;
	// 图层列表
	public List<Layer> layers;
	// 地图投影
	public Integer epsgCode;
	// 地图类型
	public SourceType sourceType;
	// 是否是底层地图
	public Boolean isDefaultBottomMap = false;
	// 发布状态
	@Deprecated
	public MapSearchParameter.ViewerMapStatus status;
	/** 该地图分配的标签*/
	public List<String> tags;
	/** 坐标系单位*/
	public MapUnit units;

	/** 授权信息*/
	public List<IportalAuthorizeEntity> authorizeSetting;

	/** 创建时间*/
	public Long createTime;

	/** 更新时间*/
	public Long updateTime;

	/**
	 * Appends the same fields in the same order as equals, so equal maps get equal hashes. A field
	 * added to one method but not the other breaks HashMap and HashSet lookups. Changing any
	 * included field after the map is inserted into a hash-based collection can make it
	 * unreachable there.
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder();
		builder.append(id);
		builder.append(title);
		builder.append(description);
		builder.append(thumbnail);
		builder.append(center);
		builder.append(level);
		builder.append(extent);
		builder.append(layers);
		builder.append(epsgCode);
		builder.append(sourceType);
		builder.append(isDefaultBottomMap);
		builder.append(visitCount);
		builder.append(status);
		builder.append(tags);
		builder.append(units);
		builder.append(authorizeSetting);
		builder.append(createTime);
		builder.append(updateTime);
		return builder.toHashCode();
	}

	/**
	 * Two maps that differ only in userName, nickname, resolution or controls compare equal, so
	 * the same map with two different userName values counts as equal when every listed field
	 * matches.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// The instanceof test also accepts subclasses, so a subclass instance can equal a plain
		// ViewerMap.
		if (!(obj instanceof ViewerMap)) {
			return false;
		}
		ViewerMap rhs = (ViewerMap) obj;
		EqualsBuilder equalBuilder = new EqualsBuilder();
		// EqualsBuilder treats two nulls as equal and otherwise calls equals on the pair, so the
		// lists are compared by their own equals.
		equalBuilder.append(id, rhs.id);
		equalBuilder.append(title, rhs.title);
		equalBuilder.append(description, rhs.description);
		equalBuilder.append(thumbnail, rhs.thumbnail);
		equalBuilder.append(center, rhs.center);
		equalBuilder.append(level, rhs.level);
		equalBuilder.append(extent, rhs.extent);
		equalBuilder.append(layers, rhs.layers);
		equalBuilder.append(epsgCode, rhs.epsgCode);
		equalBuilder.append(sourceType, rhs.sourceType);
		equalBuilder.append(isDefaultBottomMap, rhs.isDefaultBottomMap);
		equalBuilder.append(visitCount, rhs.visitCount);
		// The deprecated status field still takes part in equality.
		equalBuilder.append(status, rhs.status);
		equalBuilder.append(tags, rhs.tags);
		equalBuilder.append(units, rhs.units);
		equalBuilder.append(authorizeSetting, rhs.authorizeSetting);
		equalBuilder.append(createTime, rhs.createTime);
		equalBuilder.append(updateTime, rhs.updateTime);
		return equalBuilder.isEquals();
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public Point2D getCenter() {
		return center;
	}

	public void setCenter(Point2D center) {
		this.center = center;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Rectangle2D getExtent() {
		return extent;
	}

	public void setExtent(Rectangle2D extent) {
		this.extent = extent;
	}

	public List<String> getControls() {
		return controls;
	}

	public void setControls(List<String> controls) {
		this.controls = controls;
	}

	/**
	 * Returns the stored list itself, so a caller's edits change this map's layers and its hash
	 * code.
	 */
	public List<Layer> getLayers() {
		return layers;
	}

	public void setLayers(List<Layer> laypers) {
		this.layers = laypers;
	}

	public Integer getEpsgCode() {
		return epsgCode;
	}

	public void setEpsgCode(Integer epsgCode) {
		this.epsgCode = epsgCode;
	}

	public SourceType getSourceType() {
		return sourceType;
	}

	public void setSourceType(SourceType sourceType) {
		this.sourceType = sourceType;
	}

	public Boolean getIsDefaultBottomMap() {
		return isDefaultBottomMap;
	}

	public void setIsDefaultBottomMap(Boolean isDefaultBottomMap) {
		this.isDefaultBottomMap = isDefaultBottomMap;
	}

	public Integer getVisitCount() {
		return visitCount;
	}

	public void setVisitCount(Integer visitCount) {
		this.visitCount = visitCount;
	}

	public MapSearchParameter.ViewerMapStatus getStatus() {
		return status;
	}

	public void setStatus(MapSearchParameter.ViewerMapStatus status) {
		this.status = status;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public MapUnit getUnits() {
		return units;
	}

	public void setUnits(MapUnit units) {
		this.units = units;
	}

	public List<IportalAuthorizeEntity> getAuthorizeSetting() {
		return authorizeSetting;
	}

	public void setAuthorizeSetting(List<IportalAuthorizeEntity> authorizeSetting) {
		this.authorizeSetting = authorizeSetting;
	}

	public Long getCreateTime() {
		return createTime;
	}

	/**
	 * The null check avoids unboxing a null Long, which would throw NullPointerException, and
	 * returns null instead. For example, createTime 60000 gives a Date one minute after the epoch.
	 */
	public Date getCreateDate() {
		Date date = null;
		if (createTime != null) {
			date = new Date(createTime);
		}
		return date;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	/**
	 * Same conversion for updateTime, where null also maps to null.
	 */
	public Date getUpdateDate() {
		Date date = null;
		if (updateTime != null) {
			date = new Date(updateTime);
		}
		return date;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Serializes center with JsonConverter; a null center gives an empty string instead of null.
	 */
	public String getCenterString() {
		String result = "";
		if (center != null) {
			result = JsonConverter.toJson(center);
		}
		return result;
	}

	/**
	 * Same pattern for extent.
	 */
	public String getExtentString() {
		String result = "";
		if (extent != null) {
			result = JsonConverter.toJson(extent);
		}
		return result;
	}

	/**
	 * Same pattern for the controls list.
	 */
	public String getControlsString() {
		String result = "";
		if (controls != null) {
			result = JsonConverter.toJson(controls);
		}
		return result;
	}

	/**
	 * Inverse of getCenterString: it parses the JSON text into a new Point2D that replaces the
	 * field.
	 */
	public void setCenterString(String center) throws JSONException {
		this.center = JsonConverter.parseJson(center, Point2D.class);
	}

	public void setExtentString(String extent) throws JSONException {
		this.extent = JsonConverter.parseJson(extent, Rectangle2D.class);
	}

	/**
	 * Inverse of getControlsString: it parses the JSON text into a List.
	 */
	public void setControlsString(String controls) throws JSONException {
		this.controls = JsonConverter.parseJson(controls, List.class);
	}

}
