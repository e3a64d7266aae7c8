/*
 * Describes a registered web or mobile application with its owner, address, thumbnail, tags and
 * creation time.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

/**
 * iPortal 应用实体对象
 *
 */
public class IportalApp {

    public Integer id;
    public String userName;
    public String nickname;
    public String appName;
    public String thumbnail;
    public String address;
    public String description;
    public AppType type;
    public List<String> tags;
    public Long createTime;

    public static enum AppType {
        WEBAPP, MOBILEAPP
    }

}
