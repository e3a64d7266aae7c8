/*
 * Plain holder for one provider description as strings; each field is set by its property name,
 * which is how ProviderInfoResolver fills it from key=value lines through BeanUtils.
 */
package com.torrerio.services.components.spi;

public class ProviderInfo {

  private String type;// 服务的类型，比如 Map 服务的类型为 Map 和 MapProvider

  private String componentType;

  private String implementation;// 对应扩展服务的实现类的完整路径

  private String paramType;// 服务提供者构造函数参数类的型的全名

  /**
   * ProviderInfoResolver keeps an instance only if this or type was set.
   */
  private String alias;

  public void setType(String type) {
    this.type = type;
  }

  public String getType() {
    return type;
  }

  public void setComponentType(String componentType) {
    this.componentType = componentType;
  }

  public String getComponentType() {
    return componentType;
  }

  public void setImplementation(String implementation) {
    this.implementation = implementation;
  }

  public String getImplementation() {
    return implementation;
  }

  public void setParamType(String paramType) {
    this.paramType = paramType;
  }

  public String getParamType() {
    return paramType;
  }

  public String getAlias() {
    return alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

}
