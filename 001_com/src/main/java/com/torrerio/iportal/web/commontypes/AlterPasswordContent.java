/*
 * Request body carrying the current and the new password.
 */
package com.torrerio.iportal.web.commontypes;

public class AlterPasswordContent {
    /**
     * 原密码
     */
    public String originPassword;
    /**
     * 新密码
     */
    public String newPassword;
}
