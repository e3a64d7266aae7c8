package com.torrerio.server.master;

import com.torrerio.server.api.InstancesSettingUpdater;
import com.torrerio.server.commontypes.InstancesSetting;
import com.torrerio.server.commontypes.InstancesSettingDifference;

/**
 * Turns full settings into a difference against the previous one. On the first call cur is null,
 * so the diff compares against null.
 */
public abstract class DiffDependsUpdater implements InstancesSettingUpdater {
    protected InstancesSetting cur;

    public void update(InstancesSetting newSetting) {
        InstancesSettingDifference diff = InstancesSettingDifference.diff(cur, newSetting);
        // The clone is stored before doUpdate runs; if doUpdate fails, the previous setting is
        // restored so the next diff still includes the unapplied changes.
        InstancesSetting prev = cur;
        cur = newSetting.clone();
        try {
            doUpdate(diff);
        } catch (RuntimeException | Error e) {
            cur = prev;
            throw e;
        }
    }

    protected abstract void doUpdate(InstancesSettingDifference diff);
}
