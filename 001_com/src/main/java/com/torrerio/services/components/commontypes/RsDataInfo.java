/*
 * Extends the import record with a workspace connection and, for each datasource, its connection
 * and datasets.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.providers.WorkspaceConnectionInfo;

import java.util.List;

public class RsDataInfo extends ImportDataInfo {

  private static final long serialVersionUID = 2760048307474586427L;

  /**
   * 工作空间连接信息
   */
  public WorkspaceConnectionInfo workspaceConnInfo;

  /**
   * 数据源信息
   */
  public List<RsDatasourceInfo>  datasoruceInfos;

}
