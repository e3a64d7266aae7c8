package com.torrerio.server.host.webapp.handlers;

import java.io.Serializable;

/**
 * A bean declared in handlers.xml: its name and the class it is built from. A plain BeanInfo
 * builds its bean through the public no-argument constructor of that class; see
 * {@link HandlerInfo} and {@link StandaloneBeanInfo} for handlers and separate Spring files.
 */
public class BeanInfo implements Serializable {

    private static final long serialVersionUID = 3271637254366532734L;

    private String name;

    private String type;

    /**
     * With the setters, this lets the name and type be filled one at a time.
     */
    public BeanInfo() {
    }

    public BeanInfo(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * A new instance of the type, or null when it cannot be built or its property requirements
     * do not match.
     */
    @SuppressWarnings("unchecked")
    public <T> T getBean() {
        // Each call builds a new instance; the cast is unchecked, so a wrong T fails only where
        // the caller assigns it.
        return (T) BeanFactory.createInstance(name, type);
    }
}
