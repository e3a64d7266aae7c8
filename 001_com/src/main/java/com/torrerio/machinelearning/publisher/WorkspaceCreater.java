/*
 * Contract for turning a job setting into a saved map workspace and returning its path.
 */
package com.torrerio.machinelearning.publisher;

import com.torrerio.machinelearning.commontypes.MachinelearningSetting;

public interface WorkspaceCreater {

    String createMapAndSaveToWs(MachinelearningSetting jobSetting) throws Exception;

}
