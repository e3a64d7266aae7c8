/*
 * Configuration bean for a handler that adds a priority, the names of its direct child handlers
 * and a standalone flag to BeanInfo. Name and type are written both to the parent class and to an
 * inner StandaloneBeanInfo, file and class paths go only to the inner object, and getBean is
 * answered by the inner object.
 */
package com.torrerio.server.host.webapp.handlers;

import java.util.List;

/**
 * 处理器的配置实体类，继承配置信息类{@link BeanInfo}，扩展了优先级和直接下级子处理器集合两个配置属性。
 */
public class HandlerInfo extends BeanInfo {
    private static final long serialVersionUID = -8591382261863362121L;

    /**
     * 优先级
     */
    private int priority;

    /**
     * 直接下级子处理器集合
     */
    private List<String> childs;
    /**
     * 是否是独立处理器,默认为false
     */
    private boolean standalone = false;

    /**
     * Receives name, type, file path and class path; because getBean delegates here, bean creation
     * uses these values and not the parent's copies.
     */
    private StandaloneBeanInfo standaloneInfo = new StandaloneBeanInfo();

    /**
     * The file path is kept only in standaloneInfo; HandlerInfo itself has no getter for it.
     */
    public void setFilePath(String filePath) {
        standaloneInfo.setFilePath(filePath);
    }

    public void setClassPath(String classPath) {
        standaloneInfo.setClassPath(classPath);
    }

    public HandlerInfo() {
    }

    /**
     * @param name 处理器名称
     * @param type 处理器类型
     * @param priority 优先级
     * @param childs 直接下级子处理器集合
     */
    public HandlerInfo(String name, String type, int priority, List<String> childs) {
        super(name, type);
        standaloneInfo.setName(name);
        standaloneInfo.setType(type);
        this.priority = priority;
        this.childs = childs;
    }

    @Override
    public void setName(String name) {
        // Sets both copies, so the name seen through BeanInfo and the one used by getBean always
        // match.
        standaloneInfo.setName(name);
        super.setName(name);
    }

    @Override
    public void setType(String type) {
        standaloneInfo.setType(type);
        super.setType(type);
    }

    /**
     * @return 处理器优先级
     */
    public int getPriority() {
        return priority;
    }

    /**
     * 设置处理器优先级
     *
     * @param priority
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * @return 直接下级子处理器集合
     */
    public List<String> getChilds() {
        return childs;
    }

    /**
     * 直接下级子处理器集合
     *
     * @param childs
     */
    public void setChilds(List<String> childs) {
        this.childs = childs;
    }

    public boolean isStandalone() {
        return standalone;
    }

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    @Override
    public <T> T getBean() {
        return standaloneInfo.getBean();
    }
}
