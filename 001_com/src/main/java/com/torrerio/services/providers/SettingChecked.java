/*
 * Extends the transportation analysis setting with a vector dataset, a turn dataset and a
 * workspace, held as public fields.
 */
package com.torrerio.services.providers;

import com.torrerio.data.DatasetVector;
import com.torrerio.data.Workspace;

/**
 * <p>附带数据集与工作空间的 TransportationAnalystSetting。</p>
 */
class SettingChecked extends TransportationAnalystSetting {
    private static final long serialVersionUID = -7052203378883245430L;

    public DatasetVector dataset;
    public DatasetVector turnDataset;
    public Workspace workspace;
}
