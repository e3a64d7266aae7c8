/*
 * Serializable holder of a profile's name, description, roles, access and manage permission lists,
 * and an inner-user flag. Both copying constructors clone the arrays with ArrayUtils.clone, so
 * later changes to the source arrays do not show in the copy, and a null array stays null.
 */
package com.torrerio.services.security;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

public class ProfileContent implements Serializable {
  private static final long serialVersionUID = 5008908075957483297L;

  public String name;
  public String description;

  public String roles[];
  public String accessPermitted[];
  public String managePermitted[];

  /**
   * Only the no-argument constructor relies on this default of true; the others set it explicitly.
   */
  public boolean isInnerUser = true;

  public ProfileContent() {
  }


  public ProfileContent(ProfileContent user) {
    if (user == null) {
      throw new IllegalArgumentException("user null");
    }
    this.name = user.name;
    this.description = user.description;
    this.roles = ArrayUtils.clone(user.roles);
    this.accessPermitted = ArrayUtils.clone(user.accessPermitted);
    this.managePermitted = ArrayUtils.clone(user.managePermitted);
    this.isInnerUser = user.isInnerUser;

  }

  /**
   * Takes name, description and roles from the user, but the permission lists and the flag from
   * the arguments.
   */
  public ProfileContent(User user, String[] accessPermitted, String[] managePermitted, boolean isInnerUser) {
    if (user == null) {
      throw new IllegalArgumentException("user null");
    }
    this.name = user.name;
    this.description = user.description;
    this.roles = ArrayUtils.clone(user.roles);
    this.accessPermitted = ArrayUtils.clone(accessPermitted);
    this.managePermitted = ArrayUtils.clone(managePermitted);
    this.isInnerUser = isInnerUser;
  }
}
