package com.torrerio.services.util.log;

/**
 * Log levels, from none to all.
 */
public enum Level {
    /**
     * Declared from OFF to ALL like log4j's levels, but getPriority does not use the ordinal.
     */
    OFF, FATAL, ERROR, WARN, INFO, DEBUG, TRACE, ALL;

    public String getName() {
        return name();
    }

    /**
     * The level's priority as the server's log4j orders levels (a higher level, a higher priority).
     */
    public int getPriority() {
        // Every constant's name is a log4j level name. In log4j, OFF has the highest value and ALL
        // the lowest.
        return org.apache.log4j.Level.toLevel(name()).toInt();
    }

    /**
     * The level of that name, in any case.
     *
     * @throws IllegalArgumentException when no level has that name
     */
    public static Level get(String name) {
        // Trimmed and upper-cased, so " warn " gives WARN.
        return valueOf(name.trim().toUpperCase());
    }
}
