/*
 * A subset of SceneInfo's fields: id, name, tags, description, thumbnail and update time.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class SceneInfoAttributes {

    public Integer id;

    public String name;

    public List<String> tags;

    public String description;

    public String thumbnail;

    public Long updateTime;
}
