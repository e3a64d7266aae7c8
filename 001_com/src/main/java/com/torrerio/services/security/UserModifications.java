/*
 * Collects pending changes to a user: role and group names to add or remove, and an optional old
 * and new password pair. The add and remove methods append to the matching list and return this,
 * so calls can be chained.
 */
package com.torrerio.services.security;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class UserModifications {

	public static class PasswordModification {

		public final String oldPassword;

		public final String newPassword;

		public PasswordModification(String oldPassword, String newPassword) {
			this.oldPassword = oldPassword;
			this.newPassword = newPassword;
		}
	}

	public final List<String> roleToAdd = new LinkedList<String>();
	public final List<String> roleToRemove = new LinkedList<String>();
	public final List<String> groupToAdd = new LinkedList<String>();
	public final List<String> groupToRemove = new LinkedList<String>();
	/**
	 * Left null unless the caller assigns it; no setter exists.
	 */
	public PasswordModification passwordModification;

	/**
	 * Duplicates are kept, and a null array makes Arrays.asList throw NullPointerException.
	 */
	public UserModifications addRole(String[] role) {
		roleToAdd.addAll(Arrays.asList(role));
		return this;
	}

	public UserModifications removeRole(String[] role) {
		roleToRemove.addAll(Arrays.asList(role));
		return this;
	}

	public UserModifications addGroup(String[] group) {
		groupToAdd.addAll(Arrays.asList(group));
		return this;
	}

	public UserModifications removeGroup(String[] group) {
		groupToRemove.addAll(Arrays.asList(group));
		return this;
	}
}
