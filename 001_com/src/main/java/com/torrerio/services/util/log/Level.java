package com.torrerio.services.util.log;

/**
 * Log levels, from none to all.
 */
public enum Level {
    OFF, FATAL, ERROR, WARN, INFO, DEBUG, TRACE, ALL;

    public String getName() {
        return name();
    }

    /**
     * The level of that name, in any case.
     *
     * @throws IllegalArgumentException when no level has that name
     */
    public static Level get(String name) {
        return valueOf(name.trim().toUpperCase());
    }
}
