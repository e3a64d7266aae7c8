package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.util.Tool;

import java.io.Serializable;

/**
 * map服务设置提供者
 */
public class MapProviderSetting implements Serializable  {
  private static final long serialVersionUID = 1L;

  /**
   * Fallback returned by getCacheVersion while cacheVersion is null.
   */
  private static final String DEFAULT_CACHE_VERSION = "4.0";

  private String name;

  /**
   * 缓存模式。
   * 
   * <p>
   * 如果需要使用缓存，并且需要设置缓存模式，则将其设置为“UGCACHE”，即九类缓存。 如果需要使用缓存，但并不在意缓存模式具体是什么，则设置为null 注意，大小写敏感。
   * </p>
   */
  private String cacheMode;

  /**
   * 缓存版本。
   * 
   * <p>
   * 如果需要使用缓存，并且需要设置缓存为四类缓存，则将其设置为“4.0”,SampleServices召唤四类缓存。
   * </p>
   * <p>
   * 如果需要使用缓存，并且需要设置缓存为九类缓存，则将其设置为“6.0”，SampleServices召唤九类缓存。
   * </p>
   * <p>
   * 注意，大小写敏感。
   * </p>
   */
  private String cacheVersion;

  /**
   * 插件出图结果文件输出路径。
   * <p>
   * 配置文件中可以配置出图结果输出路径。当参数 OutputType 为文件输出时， 可以将出图结果写到配置文件配置的目录下。
   * 如果绝对路径获取失败，则会把地图图片输出到 SampleServices WEB 运行目录 output 文件夹中。
   * </p>
   */
  private String outputPath;

  /**
   * 插件输出结果URL。
   * <p>
   * 配置文件中可以配置出图结果输出的URL访问路径。SampleServices会将出图结果访问的URL地址设置为{@code outputSite}+ 
   * SampleServices输出文件名（不包含输出路径）的组合。注意！！！outputSite 应该为 url路径 http://host:port/output。
   * </p>
   */
  private String outputSite;

  /**
   * 通过数据文件获取数据时，指定数据的坐标系
   */
  public PrjCoordSysType dataPrjCoordSysType;

  /**
   * Map服务名字
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Map服务名字
   */
  public String getName() {
    return this.name;
  }

  /**
   * 设置缓存模式。
   * 
   * <p>
   * 如果需要使用缓存，并且需要设置缓存模式，则将其设置为“UGCACHE”，即九类缓存。 如果需要使用缓存，但并不在意缓存模式具体是什么，则设置为null 注意，大小写敏感。
   * </p>
   */
  public void setCacheMode(String cacheMode) {
    this.cacheMode = cacheMode;
  }

  /**
   * 获取缓存模式
   */
  public String getCacheMode() {
    return cacheMode;
  }

  /**
   * 设置缓存版本。
   * 
   * <p>
   * 如果需要使用缓存，并且需要设置缓存为四类缓存，则将其设置为“4.0”,SampleServices召唤四类缓存。
   * </p>
   * <p>
   * 如果需要使用缓存，并且需要设置缓存为九类缓存，则将其设置为“6.0”，SampleServices召唤九类缓存。
   * </p>
   * <p>
   * 注意，大小写敏感。
   * </p>
   */
  public void setCacheVersion(String cacheVersion) {
    this.cacheVersion = cacheVersion;
  }

  /**
   * 获取缓存版本，未设置时返回“4.0”。
   */
  public String getCacheVersion() {
    // Only null falls back to the default; an empty string set by the caller is returned
    // unchanged.
    if (this.cacheVersion == null) {
      return DEFAULT_CACHE_VERSION;
    }
    return this.cacheVersion;
  }

  public void setOutputPath(String outputPath) {
    // The field holds whatever Tool.getOutputPath makes of the argument, so the getter may return
    // a different path than the one passed in.
    this.outputPath = Tool.getOutputPath(outputPath);
  }

  /**
   * Exposes this getter under the property name "outputPath", readable by reflection at runtime.
   */
  @Property(propertyName = "outputPath")
  public String getOutputPath() {
    return outputPath;
  }

  public void setOutputSite(String outputSite) {
    this.outputSite = outputSite;
  }

  /**
   * Same mapping for "outputSite", whose value is stored as given.
   */
  @Property(propertyName = "outputSite")
  public String getOutputSite() {
    return outputSite;
  }

  private WaterMarkSetting watermark;

  public WaterMarkSetting getWatermark() {
    return watermark;
  }

  public void setWatermark(WaterMarkSetting watermark) {
    this.watermark = watermark;
  }
}
