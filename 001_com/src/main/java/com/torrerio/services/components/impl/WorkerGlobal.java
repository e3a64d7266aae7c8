/*
 * Process-wide worker flags, read once from system properties.
 */
package com.torrerio.services.components.impl;

class WorkerGlobal {
    public static boolean analystBlank = Boolean.valueOf(System.getProperty("tileworkeranalystblank", "true"));
    public static boolean createWhiteTileForTest = Boolean.valueOf(System.getProperty("createWhiteTileForTest", "false"));

    static void setAnalystBlank(String jobId) {
        // Blank analysis is off when the job id contains "(analystblankfalse)", otherwise on.
        analystBlank = jobId == null || !jobId.contains("(analystblankfalse)");
    }
}
