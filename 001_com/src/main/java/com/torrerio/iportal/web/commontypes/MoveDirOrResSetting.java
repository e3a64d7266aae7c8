/*
 * Lists subdirectory and resource ids together with a directory resource type, level, parent
 * directory id, weight and update timestamp.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

/**
 * 资源移动设置传入参数
 *
 */
public class MoveDirOrResSetting {

    public List<Integer> subDirIds;

    public List<Integer> resourceIds;

    public BasicDirInfo.DirectoryResourceType type;

    public Integer dirLevel;

    public Integer parentDirId;

    public Integer weight;

    public Long updateTime;
}
