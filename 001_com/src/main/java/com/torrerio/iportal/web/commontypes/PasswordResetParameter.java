/*
 * Pairs a password question object with the new password string.
 */
package com.torrerio.iportal.web.commontypes;

public class PasswordResetParameter {
	public IportalPasswordQuestion passwordQuestion;
	public String newPassword;
}
