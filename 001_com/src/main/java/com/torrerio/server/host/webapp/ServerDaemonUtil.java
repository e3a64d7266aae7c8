/*
 * Holds the command byte codes and environment-variable names used for daemon communication, and
 * reads the daemon ports and the scheduled-restart flag from the process environment. Each reader
 * falls back to a sentinel value instead of throwing, so callers only need to check the result.
 */
package com.torrerio.server.host.webapp;

public class ServerDaemonUtil {
    /**
     * 心跳包命令
     */
    public static final byte COMMAND_HEARTBEAT = 0;
    /**
     * 退出
     */
    public static final byte COMMAND_QUIT = 1;
    /**
     * 更新端口
     */
    public static final byte COMMAND_UPDATE_PORT = 2;

    /**
     * 计划重启
     */
    public static final byte COMMAND_SCHEDULED_RESTART = 3;
    /**
     * 核心服务启动成功
     */
    public static final byte COMMAND_STARTING_SUCCESS = 4;
    /**
     * 核心服务启动失败
     */
    public static final byte COMMAND_STARTING_FAILED = 5;

    public static final String ISERVER_RESTART = "Restart";
    public static final String ENV_SCHEDULEDRESTART_KEY = "com.torrerio.server.scheduledRestart";
    public static final String ENV_DAEMONPORT_KEY = "com.torrerio.server.daemonport";
    /**
     * The port the daemon process itself listens on (the agent's ServerDaemon); unset, it takes a
     * free one.
     */
    public static final String ENV_DAEMONPROCESSPORT_KEY = "com.torrerio.server.daemonprocessport";

    /**
     * Reads the daemon port from the environment. An unset, non-numeric, zero or negative value
     * yields -1; for example "8090" gives 8090, while "0" or "abc" give -1.
     */
    public static int getLiteningPortFromEnv() {
        String port = System.getenv(ENV_DAEMONPORT_KEY);
        if (port == null) {
            return -1;
        }

        try {
            int parseInt = Integer.parseInt(port);
            return parseInt > 0 ? parseInt : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Uses the same parsing rules as getLiteningPortFromEnv but reads the process port key, so -1
     * means no usable port was configured.
     */
    public static int getDemonProcessPortFromEnv() {
        String port = System.getenv(ENV_DAEMONPROCESSPORT_KEY);
        if (port == null) {
            return -1;
        }

        try {
            int parseInt = Integer.parseInt(port);
            return parseInt > 0 ? parseInt : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Only the text "true", in any letter case, makes this return true; an unset variable or other
     * text such as "yes" or "1" gives false.
     */
    public static boolean isScheduledRestart() {
        String sctdRestart = System.getenv(ENV_SCHEDULEDRESTART_KEY);
        if (sctdRestart == null) {
            return false;
        }

        return Boolean.parseBoolean(sctdRestart);
    }
}
