/*
 * Makes SnapSetting's creatInstance and clearHandle reachable from this package through static
 * forwarding methods; its private constructor prevents instances.
 */
package com.torrerio.ui;

import com.torrerio.mapping.SnapSetting;

class InternalSnapSetting extends SnapSetting {
	private InternalSnapSetting() {
		super();
	}

	public static final SnapSetting createInstance(long handle) {
		return SnapSetting.creatInstance(handle);
	}

	public static final void clearHandle(SnapSetting snapsetting) {
		SnapSetting.clearHandle(snapsetting);
	}
}
