/*
 * Forwards start, builder and dispose unchanged to the launcher given to the constructor, which
 * must be non-null because each call dereferences it.
 */
package com.torrerio.agent;

import java.io.IOException;

class IServerLauncherWrapper implements IServerLauncher {

    private IServerLauncher launcher;

    IServerLauncherWrapper(IServerLauncher toWrap) {
        this.launcher = toWrap;
    }

    @Override
    public void dispose() {
        this.launcher.dispose();
    }

    @Override
    public void start() throws IOException {
        this.launcher.start();
    }

    @Override
    public ProcessBuilder builder() {
        return this.launcher.builder();
    }

}
