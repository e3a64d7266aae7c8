package com.torrerio.services.components.commontypes;

/**
 * 地图导出工作空间、UDB、SHP 设置信息
 */
public class ExportSetting {
  /**
   * 导出的数据ID
   */
  public String dataId;
  /**
   * 导出的文件类型
   **/
  public ExportedFileType fileType;
}
