/*
 * A worker settings updater that can also resend its settings through reUpdate.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.WorkerInstanceSettingUpdater;

interface WorkerInstanceSettingReupdatableUpdater extends WorkerInstanceSettingUpdater {
	void reUpdate();
}
