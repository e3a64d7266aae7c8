/*
 * Jar-name prefixes; CORE_JAR_NAME selects which iObjectsForSpark jars join the worker class path.
 */
package com.torrerio.server.host.webapp.handlers.distributeanalyst;

public class BDTJarNames {
    public static final String CORE_JAR_NAME = "bdt-all-runtime";

    public static final String STREAMING_JAR_NAME = "bdt-streaming";
}
