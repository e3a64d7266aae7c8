/*
 * Builds Windows launchers: each call returns a new AbstractLauncher on the stored daemon port
 * that runs startup.bat, with cmd /c prefixed to the command list so the batch file runs through
 * the Windows command interpreter.
 */
package com.torrerio.agent;

import java.io.IOException;
import java.util.List;

class WindowsLauncherFactory implements IServerLauncherFactory {
    private int daemonPort;

    WindowsLauncherFactory(int daemonPort){
        this.daemonPort=daemonPort;
    }

    @Override
    public IServerLauncher newLauncher() {
        return new AbstractLauncher(daemonPort) {
            @Override
            protected String getStartFileName() throws IOException {
                return "startup.bat";
            }

            @Override
            protected void addShellCommand(List<String> cmds) {
                cmds.add("cmd");
                cmds.add("/c");
            }
        };
    }
}
