/*
 * Starts a process and exposes its ProcessBuilder; disposal comes from Disposable.
 */
package com.torrerio.agent;

import com.torrerio.services.components.spi.Disposable;

import java.io.IOException;

interface IServerLauncher extends Disposable {

    void start() throws IOException;

    ProcessBuilder builder();

}
