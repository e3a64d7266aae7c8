/*
 * Holds the configuration a GeoTrellis terrain provider reads when its context is set: connection
 * info, per-layer settings, the tile cache output path, the grid data type and a cache-disabled
 * flag. equals and hashCode are value-based over all five fields.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.spi.RealspaceProviderSetting;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * GeoTrellis 地形服务提供者的配置
 */
public class GeoTrellisTerrainProviderSetting extends RealspaceProviderSetting implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Defaults to false when no value is set.
   */
  private boolean cacheDisabled = false;
  private DatasourceConnectionInfo connInfo;
  private GeoTrellisTerrainSetting[] settings;
  private String outputPath; // 缓存目录
  private GridDataType dataType; // 数据类型

  /**
   * The provider maps this enum to its own processing type: DEM, SLOPE and ASPECT map directly,
   * and ATTRIBUTE becomes DEM.
   */
  public enum GridDataType {
    /**
     * 高程数据
     */
    DEM,
    /**
     * 属性数据
     */
    ATTRIBUTE,
    /**
     * 坡度数据
     */
    SLOPE,
    /**
     * 坡向数据
     */
    ASPECT,
  }

  public void setOutputPath(String outputPath) {
    this.outputPath = outputPath;
  }

  public String getOutputPath() {
    return this.outputPath;
  }

  public void setDataType(GridDataType dataType) {
    this.dataType = dataType;
  }

  public GridDataType getDataType() {
    return this.dataType;
  }

  public boolean isCacheDisabled() {
    return this.cacheDisabled;
  }

  public void setCacheDisabled(boolean cacheDisabled) {
    this.cacheDisabled = cacheDisabled;
  }

  public DatasourceConnectionInfo getConnInfo() {
    return this.connInfo;
  }

  public void setConnInfo(DatasourceConnectionInfo connInfo) {
    this.connInfo = connInfo;
  }

  public GeoTrellisTerrainSetting[] getSettings() {
    return this.settings;
  }

  public void setSettings(GeoTrellisTerrainSetting[] settings) {
    this.settings = settings;
  }

  /**
   * Compares all five fields. EqualsBuilder compares the settings arrays element by element, so
   * two settings whose arrays hold equal entries are equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null) return false;
    if (obj == this) return true;
    if (!(obj instanceof GeoTrellisTerrainProviderSetting)) return false;
    GeoTrellisTerrainProviderSetting providerSetting = (GeoTrellisTerrainProviderSetting) obj;
    return new EqualsBuilder()
        .append(this.outputPath, providerSetting.outputPath)
        .append(this.dataType, providerSetting.dataType)
        .append(this.connInfo, providerSetting.connInfo)
        .append(this.cacheDisabled, providerSetting.cacheDisabled)
        .append(this.settings, providerSetting.settings)
        .isEquals();
  }

  /**
   * Hashes the same five fields as equals, which keeps the two consistent; the settings array is
   * hashed by its elements.
   */
  @Override
  public int hashCode() {
    return new HashCodeBuilder()
        .append(this.outputPath)
        .append(this.dataType)
        .append(this.connInfo)
        .append(this.cacheDisabled)
        .append(this.settings)
        .hashCode();
  }

}
