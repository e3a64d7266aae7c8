package com.torrerio.services.cluster.api;

import java.util.List;

import com.torrerio.services.components.commontypes.JarInfo;

/**
 * The jars a Spark application is submitted with, the primary one first among them.
 */
public interface JarManager {

    List<JarInfo> jarInfos(String appName);
}
