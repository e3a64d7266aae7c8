/*
 * Describes a map service to be watched, including its heartbeat period, and converts itself into
 * a ServiceInfo.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 该类表示要监听的地图服务信息。
 * 
 */
public class ListenerInfo implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * 心跳包的发送周期
   */
  public long period;
  /**
   * 地图服务名称
   */
  public String name;
  /**
   * 地图服务类型
   */
  public String type;
  /**
   * 地图服务的地址
   */
  public String address;
  /**
   * 地图服务支持的访问协议，如HTTP、RMI等
   */
  public String protocol;
  /**
   * 服务的负载的量化描述。
   */
  public long load;
  /**
   * 服务的权重的量化描述。
   */
  public double weight;
  /**
   * 服务的优先级排名的量化描述。
   */
  public long rank;
  /**
   * 服务是否提供访问的状态，true表示服务可用，false表示停用。
   */
  public boolean enabled = true;
  /**
   * 地图服务的用户名、密码。
   */
  public String username, password;
  /**
   * 扩展字段，多个值以分号分隔。
   */
  public String addition;

  /**
   * 转换相关参数为ServiceInfo对象.
   * 
   * @return ServiceInfo
   */
  public ServiceInfo toServiceInfo() {
    ServiceInfo info = new ServiceInfo();
    List<String> additions = new ArrayList<String>();
    // addition is split on semicolons. For example, "a;b;" gives [a, b], because String.split
    // drops trailing empty strings, and "" gives one empty string. A null addition gives an empty
    // array.
    if (null != addition) {
      String[] de = addition.split(";");
      for (String s : de) {
        additions.add(s);
      }
    }
    info.additions = additions.toArray(new String[additions.size()]);
    // Only the fields assigned below are set on the result; period and enabled are not carried
    // over.
    info.address = this.address;
    info.load = this.load;
    info.name = this.name;
    info.password = this.password;
    info.protocol = this.protocol;
    info.rank = this.rank;
    info.type = this.type;
    info.username = this.username;
    info.weight = this.weight;
    return info;
  }
}
