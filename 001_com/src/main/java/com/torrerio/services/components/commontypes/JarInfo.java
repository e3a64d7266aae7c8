package com.torrerio.services.components.commontypes;

/**
 * A jar of a Spark application: its path, and whether it is the application's own (primary) jar.
 */
public class JarInfo {

    public String path;

    public boolean primary;

    public JarInfo() {
    }

    /**
     * Stores the path as given, with no checks; primary marks the application's own jar.
     */
    public JarInfo(String path, boolean primary) {
        this.path = path;
        this.primary = primary;
    }
}
