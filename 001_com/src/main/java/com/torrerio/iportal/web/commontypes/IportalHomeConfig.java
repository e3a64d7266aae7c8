package com.torrerio.iportal.web.commontypes;

/**
 * 首页定制配置（homeconfigs 表的一行）：生成首页用的 js、css 内容，active 表示已发布
 */
public class IportalHomeConfig {

    /**
     * Integer rather than int, so an unsaved configuration has a null id.
     */
    private Integer id;

    private String userName;

    private String jsContent;

    private String cssContent;

    /**
     * True once the configuration is published; a new object starts as false.
     */
    private boolean active;

    /**
     * Primitive long, so an unset time reads as 0, not null.
     */
    private long createTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getJsContent() {
        return jsContent;
    }

    public void setJsContent(String jsContent) {
        this.jsContent = jsContent;
    }

    public String getCssContent() {
        return cssContent;
    }

    public void setCssContent(String cssContent) {
        this.cssContent = cssContent;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
