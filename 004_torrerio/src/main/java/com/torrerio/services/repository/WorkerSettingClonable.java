package com.torrerio.services.repository;

/**
 * 支持克隆用于 WorkerSetting 的 RepositorySetting
 *
 */
public interface WorkerSettingClonable {

    /**
     * Returns a RepositorySetting to be used in a WorkerSetting.
     */
    public RepositorySetting cloneForWorkerSetting();

}
