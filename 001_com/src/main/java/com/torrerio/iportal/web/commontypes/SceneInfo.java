/*
 * Describes one scene: id, name, URL, owner, nickname, description, thumbnail, tags, authorization
 * entries and timestamps.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class SceneInfo {

    public Integer id;

    public String name;

    public String url;

    public String userName;

    public String nickname;

    public String description;

    public String thumbnail;

    /**
     * Starts at 0, not null.
     */
    public Integer visitCount = 0;

    public List<String> tags;

    public List<IportalAuthorizeEntity> authorizeSetting;

    public Long createTime;

    public Long updateTime;

}
