/*
 * Background daemon thread that drains an input stream one byte at a time and discards the data.
 * When no bytes are available it polls once per second. It stops on interrupt or on a read error
 * and always closes the stream.
 */
package com.torrerio.server.host.webapp;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class ReadInputThread extends Thread {
    protected InputStream inputStream;

    public ReadInputThread(InputStream inputStream, String name) {
        super(name);
        // As a daemon thread, it never keeps the JVM alive by itself.
        setDaemon(true);
        this.inputStream = inputStream;
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                try {
                    if (inputStream.available() <= 0) {
                        Thread.sleep(1000);
                    } else {
                        inputStream.read();
                    }
                } catch (IOException e) {
                    break;
                } catch (InterruptedException e) {
                    // Restores the interrupt flag cleared by sleep before leaving the loop.
                    currentThread().interrupt();
                    break;
                }
            }
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }
}
