/*
 * Same shape as MoveDirOrResSetting minus resourceIds and weight: subdirectory ids, type, level,
 * parent id and timestamp.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class MoveDirectorySetting {

    public List<Integer> subDirIds;

    public BasicDirInfo.DirectoryResourceType type;

    public Integer dirLevel;

    public Integer parentDirId;

    public Long updateTime;
}
