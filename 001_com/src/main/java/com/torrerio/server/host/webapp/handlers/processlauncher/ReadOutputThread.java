/*
 * Background thread that drains a child process's output stream until it is interrupted, keeping
 * the bytes in memory while saving is on. stopSave turns keeping off but reading goes on, and
 * savedToString decodes whatever was kept.
 */
package com.torrerio.server.host.webapp.handlers.processlauncher;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * 读取子进程输出
 */
public class ReadOutputThread extends Thread implements Closeable {
    private InputStream           input;
    private volatile boolean      saving     = true;
    private ByteArrayOutputStream savedOutput = new ByteArrayOutputStream();


    public ReadOutputThread(InputStream is) {
        this.input = is;
    }

    @Override
    public void run() {
        try {

            // Polls available() and yields instead of blocking in read, so an interrupt from close
            // is seen at the next loop check.
            while (!currentThread().isInterrupted()) {
                //线程未被中断时，一直尝试读取
                int available = input.available();
                if (available == 0) {
                    Thread.yield();
                    continue;
                }
                byte[] bytes = new byte[available];
                input.read(bytes);
                // Bytes read after stopSave are dropped, so the stream keeps being drained without
                // growing memory.
                if (saving) {
                    this.savedOutput.write(bytes);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void stopSave() {
        this.saving = false;
    }

    public String savedToString(Charset charset) {
        return new String(savedOutput.toByteArray(), charset);
    }

    @Override
    public void close() throws IOException {
        interrupt();
    }
}
