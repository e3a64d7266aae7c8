/*
 * Holds what is needed to open a datasource: alias, server, user, password, database, driver,
 * engine type and several open flags. The copy constructor and copy() produce a field-by-field
 * copy. equals compares all eleven fields, and hashCode hashes the same fields, taking the engine
 * type only when it is set.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class DatasourceConnectionInfo
  implements Serializable
{
  private static final long serialVersionUID = 2303360883219770388L;

  private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();
  public String alias;
  public String server;
  public String user;
  public String password;
  public String dataBase;
  public boolean connect;
  public String driver;
  public EngineType engineType;
  public boolean readOnly;
  public boolean exclusive;
  public boolean openLinkTable;

  public DatasourceConnectionInfo()
  {
  }

  public DatasourceConnectionInfo(DatasourceConnectionInfo otherData)
  {
    // A null source fails at once with the message stored under the key constructor.argument.null,
    // given this class's name.
    if (otherData == null) {
      throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", DatasourceConnectionInfo.class.getName()));
    }

    // Every field is a plain assignment; strings, booleans and the enum cannot be changed in
    // place, so the copy does not change when the source is reassigned.
    this.alias = otherData.alias;
    this.connect = otherData.connect;
    this.dataBase = otherData.dataBase;
    this.driver = otherData.driver;
    if (otherData.engineType != null) {
      this.engineType = otherData.engineType;
    }
    this.exclusive = otherData.exclusive;
    this.openLinkTable = otherData.openLinkTable;
    this.password = otherData.password;
    this.readOnly = otherData.readOnly;
    this.server = otherData.server;
    this.user = otherData.user;
  }

  /**
   * Same as passing this object to the copy constructor.
   */
  public DatasourceConnectionInfo copy()
  {
    return new DatasourceConnectionInfo(this);
  }

  public int hashCode()
  {
    // Each field hashed here is also compared in equals, so equal objects get equal hashes.
    HashCodeBuilder builder = new HashCodeBuilder(7, 9).append(this.alias).append(this.dataBase).append(this.driver).append(this.password).append(this.server).append(this.user).append(this.connect).append(this.exclusive).append(this.openLinkTable).append(this.readOnly);

    // The engine type enters by name(), whose String hash is the same in every JVM run, unlike the
    // identity-based enum hash; a null engine type adds no term.
    if (this.engineType != null)
    {
      builder.append(this.engineType.name());
    }
    return builder.toHashCode();
  }

  public boolean equals(Object obj)
  {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof DatasourceConnectionInfo)) {
      return false;
    }
    DatasourceConnectionInfo other = (DatasourceConnectionInfo)obj;
    EqualsBuilder eb = new EqualsBuilder();
    eb.append(this.alias, other.alias);
    eb.append(this.dataBase, other.dataBase);
    eb.append(this.driver, other.driver);
    // EqualsBuilder treats two null engine types as equal and otherwise compares the constants
    // with equals.
    eb.append(this.engineType, other.engineType);
    eb.append(this.password, other.password);
    eb.append(this.server, other.server);
    eb.append(this.user, other.user);
    eb.append(this.connect, other.connect);
    eb.append(this.exclusive, other.exclusive);
    eb.append(this.openLinkTable, other.openLinkTable);
    eb.append(this.readOnly, other.readOnly);

    return eb.isEquals();
  }
}
