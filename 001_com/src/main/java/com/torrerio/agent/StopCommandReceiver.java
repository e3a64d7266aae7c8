/*
 * Blocks the calling thread until a TCP connection to the given port arrives from this machine.
 * Either a loopback address or the local host address counts, and that connection itself is the
 * stop signal.
 */
package com.torrerio.agent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

class StopCommandReceiver {
    private int port;

    public StopCommandReceiver(final int port) {
        this.port = port;
    }

    public void waitForStopCommand() {
        InetAddress localHost = null;
        try {
            // Failing to resolve the local host is rethrown unchecked, as is any socket error
            // below.
            localHost = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }

        // The listener binds to the local host address rather than loopback, on the port given to
        // the constructor.
        try (ServerSocket serverSocket = new ServerSocket(this.port, 0, localHost)) {
            // an incoming connection from this host counts as the stop command
            while (true) {
                try (Socket client = serverSocket.accept()) {
                    InetAddress peer = client.getInetAddress();
                    // Connections from other hosts are closed by the try-with-resources and
                    // ignored, and the loop keeps waiting.
                    if (peer.isLoopbackAddress() || peer.equals(localHost)) {
                        break;
                    }
                }
            }
        } catch (IOException ioe) {
            throw new IllegalStateException(ioe);
        }
    }
}
