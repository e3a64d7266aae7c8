/*
 * Contract for registering security DAOs and listeners, taking an untyped factory object for
 * beans, and wrapping targets behind an interface, optionally with an invocation watcher.
 */
package com.torrerio.services.security;

/**
 * 安全环境
 */
public interface SecurityEnviroment {

  public void addPermissionDAO(PermissionDAO permissionDAO);

  public void setSecurityBeans(Object shiroFactory);

  public void addSecurityInfoListener(SecurityInfoListener securityInfoListener);

  public <T> T wrap(Class<T> interfaceClass, T target);
  
  public <T> T wrap(Class<T> interfaceClass, T target, InvokeMethodControlListener watcher);

  public void addUsernamePasswordRealmListener(UsernamePasswordRealmListener util);
}
