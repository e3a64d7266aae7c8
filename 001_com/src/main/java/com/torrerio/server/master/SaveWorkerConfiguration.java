/*
 * Keeps the current multi-worker setting in memory. updateMultiWorkerSetting stores it and then
 * persists it through the config writer, returning the writer's result; the memory copy changes
 * even when that result is false. handleChange takes new values from config changes.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.MultiWorkerConfiguration;
import com.torrerio.server.common.MultiInstanceInfoContainerImpl;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.MultiWorkerSetting;

public class SaveWorkerConfiguration extends MultiInstanceInfoContainerImpl implements MultiWorkerConfiguration {

	private MultiWorkerSetting multiWorkerSetting;
	private ConfigWriter configWriter;

	@Override
	public boolean updateMultiWorkerSetting(MultiWorkerSetting setting) {
		multiWorkerSetting = setting;
		return configWriter.updateMultiWorkerSetting(setting);
	}

	@Override
	public MultiWorkerSetting getMultiWorkerSetting() {
		return multiWorkerSetting;
	}

	public void setConfigWriter(ConfigWriter configWriter) {
		this.configWriter = configWriter;
	}

	public void setOriginalMultiWorkerSetting(MultiWorkerSetting setting) {
		this.multiWorkerSetting = setting;
	}

	@Override
	public void handleChange(Config config) {
		// A null config means nothing changed.
		if (config == null) {
			return;
		}
		MultiWorkerSetting newSetting = config.getMultiWorkerSetting();
		// Needs an initial setting from setOriginalMultiWorkerSetting, since multiWorkerSetting is
		// dereferenced here.
		if (multiWorkerSetting.equals(newSetting)) {
			return;
		}
		// A config without a setting falls back to the default rather than storing null.
		multiWorkerSetting = newSetting == null ? MultiWorkerSetting.defaultSetting() : newSetting;
	}

}
