/*
 * Returns a new AbstractLauncher on each call, built with the daemon port, whose start file is
 * startup.sh and whose command begins with sh.
 */
package com.torrerio.agent;

import java.io.IOException;
import java.util.List;

class NotWindowsLauncherFactory implements IServerLauncherFactory {
    private int daemonPort;

    NotWindowsLauncherFactory(int daemonPort) {
        this.daemonPort = daemonPort;
    }

    @Override
    public IServerLauncher newLauncher() {
        return new AbstractLauncher(this.daemonPort) {

            @Override
            protected String getStartFileName() throws IOException {
                return "startup.sh";
            }

            @Override
            protected void addShellCommand(List<String> command) {
                command.add("sh");
            }
        };
    }
}
