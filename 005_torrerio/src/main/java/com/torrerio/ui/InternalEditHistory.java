/*
 * Re-exposes EditHistory.createInstance(handle) to this package; the private constructor prevents
 * instances.
 */
package com.torrerio.ui;

import com.torrerio.data.EditHistory;

class InternalEditHistory extends EditHistory {
	private InternalEditHistory() {
		super();
	}

	public static final EditHistory createInstance(long handle) {
		return EditHistory.createInstance(handle);
	}
}
