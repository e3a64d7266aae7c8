/*
 * A serializable record of one imported data item: its ID, data type, the creation time of its
 * data service and the services that serve it.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ImportDataInfo implements Serializable{

  private static final long  serialVersionUID = -6993328012629278712L;
  /**
   * 导入的数据ID
   */
  public String              dataId;
  /**
   * 导入的数据类型
   */
  public DataType            type;

  /**
   * 导入的数据服务创建时间
   */
  public Date                createTime;

  /**
   * 导入的数据服务地址
   */
  public List<TargetServiceInfo> targetServiceInfos;
 
}
