package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.List;

/**
 * A serializable pairing of one datasource's connection details with its datasets; RsDataInfo
 * keeps a list of these.
 */
public class RsDatasourceInfo implements Serializable{

  private static final long     serialVersionUID = -4249861328218047491L;

  /**
   * 数据源连接信息
   */
  public DatasourceConnectionInfo connInfo;

  /**
   * 数据集信息
   */
  public List<DatasetInfo>        datasetInfos;
}
