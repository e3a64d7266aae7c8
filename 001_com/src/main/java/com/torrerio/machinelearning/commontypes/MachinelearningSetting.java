/*
 * Bundles one job's input location, its result location and a type string that
 * DefaultWorkspaceCreater uses to pick the map theme.
 */
package com.torrerio.machinelearning.commontypes;

public class MachinelearningSetting {

    public FileSystemOutputSetting source;

    public FileSystemOutputSetting resultSource;

    public String type;


    public MachinelearningSetting(FileSystemOutputSetting source, FileSystemOutputSetting resultSource, String type){
        this.source = source;
        this.resultSource = resultSource;
        this.type = type;
    }

}
