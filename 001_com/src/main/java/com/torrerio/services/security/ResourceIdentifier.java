/*
 * Implemented by permissions that name the resource they apply to; several ids are separated by
 * commas.
 */
package com.torrerio.services.security;

public interface ResourceIdentifier {

  /**
   * 若有多个主键,用',' 分隔
   */
  String getResourceId();

}
