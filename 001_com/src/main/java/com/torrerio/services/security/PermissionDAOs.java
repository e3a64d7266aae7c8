/*
 * Keeps a set of PermissionDAO instances and funnels their permission-change events to listeners
 * registered in one place. Each DAO passed to setPermissionDAO or addPermissionDAO gets the shared
 * forwardingListener, which hands every event to listenerDelegate, built by SimpleEventHelper.
 */
package com.torrerio.services.security;

import com.torrerio.services.event.SimpleEventHelper;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public class PermissionDAOs {
	/**
	 * The array is always replaced whole and never changed in place, so readers see a complete
	 * array.
	 */
	private volatile PermissionDAO[] daos = new PermissionDAO[0];
	private PermissionDAO.PermissionModifiedListener listenerDelegate = SimpleEventHelper
			.createDelegate(PermissionDAO.PermissionModifiedListener.class);
	private PermissionDAO.PermissionModifiedListener forwardingListener = new PermissionDAO.PermissionModifiedListener() {
		@Override
		public void permissionModified(String[] users, String[] groups, String[] roles) {
			listenerDelegate.permissionModified(users, groups, roles);
		}

		@Override
		public void permissionModified(String[] resourceIds) {
			listenerDelegate.permissionModified(resourceIds);
		}
	};

	public PermissionDAO[] getPermissionDAO() {
		// A copy is returned so callers cannot change the held array.
		return daos.clone();
	}

	public void addPermissionDAO(PermissionDAO value) {
		// Goes through setPermissionDAO, which registers forwardingListener again on every DAO
		// already held, not just the new one.
		setPermissionDAO(ArrayUtils.add(getPermissionDAO(), value));
	}

	public void setPermissionDAO(PermissionDAO[] value) {
		// A null argument gives an empty array; copying keeps later changes to the caller's array
		// from reaching daos.
		daos = value == null ? new PermissionDAO[0] : Arrays.copyOf(value, value.length);
		for (PermissionDAO dao : daos) {
			dao.addPermissionModifiedListener(forwardingListener);
		}
	}

	/**
	 * Listeners join the delegate rather than individual DAOs, so they also receive events from
	 * DAOs added later.
	 */
	public void addPermissionModiedLIstener(PermissionDAO.PermissionModifiedListener listener) {
		SimpleEventHelper.addListener(listenerDelegate, listener);
	}
}
