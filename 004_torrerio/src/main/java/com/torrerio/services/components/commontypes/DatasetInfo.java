/*
 * Describes a dataset in a datasource: its name inherited from Named, type, table, schema, extent,
 * projection, encoding, read-only flag and connection details. The grid and image subclasses build
 * on its copy constructor, equals and hashCode. copy() lets callers duplicate an instance through
 * this type, and the subclasses that override it keep their runtime type.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.server.config.Named;
import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p> 数据集信息类。用于获取数据集保存的地址、数据集名称、类型、空间参考坐标系、 描述以及编码信息等。 </p>
 */
public class DatasetInfo extends Named {

  private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

  private static final long serialVersionUID = 1L;

  // ~ Instance fields
  // --------------------------------------------------------

  /**
   * 数据集的描述
   */
  public String description;

  /**
   * 数据集的投影坐标系统，用于表明数据集的投影坐标系信息
   */
  public PrjCoordSys prjCoordSys;

  /**
   * 数据集是否只读。
   */
  public boolean isReadOnly;

  /**
   * 指示数据集的数据表的名称。
   */
  public String tableName;

  /**
   * 数据集的编码方式。
   */
  public EncodeType encodeType;

  /**
   * 数据集的类型。
   */
  public DatasetType type;

  /**
   * 数据集所在数据源名称。
   */
  public String dataSourceName;

  /**
   * 数据集的范围。
   */
  public Rectangle2D bounds;

  /**
   * 返回数据集对应的数据引擎连接信息。
   */
  public DatasourceConnectionInfo datasourceConnectionInfo;

  /**
   * 数据集架构名称.
   */
  public String schema;

  // ~ Constructors
  // -----------------------------------------------------------

  /**
   * 默认构造函数，一般用于序列化，初始不分配内存空间。
   */
  public DatasetInfo() {
    // A fresh instance reports UNDEFINED rather than a null type.
    this.type = DatasetType.UNDEFINED;
  }

  /**
   * 通过传进该参数为已存在的 DatasetInfo 实例来初始化新创建的 DatasetInfo 实例，新创建的实例称为对原来的实例的副本。
   * 
   * @param datasetInfo
   *            已存在的 DatasetInfo 实例。
   */
  public DatasetInfo(DatasetInfo datasetInfo) {
    // A null source is reported with a localized message from the commontypes resource.
    if (datasetInfo == null) {
      throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", DatasetInfo.class.getName()));
    }
    this.name = datasetInfo.name;
    this.type = datasetInfo.type;
    this.dataSourceName = datasetInfo.dataSourceName;
    // bounds and prjCoordSys get new objects from their copy constructors.
    // datasourceConnectionInfo, by contrast, is the same reference in both instances.
    if (datasetInfo.bounds != null) {
      this.bounds = new Rectangle2D(datasetInfo.bounds);
    }
    this.datasourceConnectionInfo = datasetInfo.datasourceConnectionInfo;
    this.description = datasetInfo.description;
    this.encodeType = datasetInfo.encodeType;
    this.isReadOnly = datasetInfo.isReadOnly;
    if (datasetInfo.prjCoordSys != null) {
      this.prjCoordSys = new PrjCoordSys(datasetInfo.prjCoordSys);
    }
    this.tableName = datasetInfo.tableName;
    this.schema = datasetInfo.schema;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    // instanceof admits subclasses, so this comparison covers only the fields declared in this
    // class and in Named.
    if (!(obj instanceof DatasetInfo)) {
      return false;
    }
    DatasetInfo info = (DatasetInfo) obj;
    EqualsBuilder builder = new EqualsBuilder();
    builder.append(this.name, info.name).append(this.type, info.type).append(this.dataSourceName, info.dataSourceName)
        .append(this.bounds, info.bounds).append(this.description, info.description)
        .append(this.encodeType, info.encodeType).append(this.isReadOnly, info.isReadOnly)
        .append(this.prjCoordSys, info.prjCoordSys).append(this.tableName, info.tableName)
        .append(this.datasourceConnectionInfo, info.datasourceConnectionInfo).append(this.schema, info.schema);
    return builder.isEquals();
  }

  @Override
  public int hashCode() {
    // Both seeds are odd, as HashCodeBuilder requires.
    HashCodeBuilder builder = new HashCodeBuilder(3, 5);
    builder.append(this.name).append(this.dataSourceName).append(this.bounds);
    // Enums are hashed through name(), which stays stable across runs, unlike the identity hash of
    // an enum constant. The text "null" stands in for a null type, encoding or projection.
    if (this.type != null) {
      builder.append(this.type.name());
    } else {
      builder.append("null");
    }
    builder.append(this.description);
    if (this.encodeType != null) {
      builder.append(this.encodeType.name());
    } else {
      builder.append("null");
    }
    builder.append(this.isReadOnly);
    if (this.prjCoordSys != null) {
      builder.append(this.prjCoordSys.hashCode());
    } else {
      builder.append("null");
    }
    builder.append(this.description);
    builder.append(this.datasourceConnectionInfo);
    builder.append(this.tableName);
    builder.append(this.schema);
    return builder.toHashCode();
  }

  /**
   * 创建当前DatasetInfo的副本
   * 
   * @return 拷贝的DatasetInfo
   */
  public DatasetInfo copy() {
    // Returns a plain DatasetInfo built by the copy constructor; subclasses override this to keep
    // their own type.
    return new DatasetInfo(this);
  }
}
