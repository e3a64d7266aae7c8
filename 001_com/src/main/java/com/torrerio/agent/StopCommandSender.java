package com.torrerio.agent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

class StopCommandSender {
    private int port;

    public StopCommandSender(final int port) {
        this.port = port;
    }

    /**
     * Connects to the same getLocalHost address the receiver binds, so both sides meet there.
     */
    public void sendStopCommand() throws IOException {
        // connecting to the receiver is the stop command itself
        try (Socket socket = new Socket(InetAddress.getLocalHost(), port)) {

        }
    }
}
