/*
 * Sends the local port number over a non-blocking socket channel driven by a selector loop, and
 * lets another thread wait for the outcome. handle passes each selected key to the current step:
 * ConnectHandler finishes the connect and switches interest to write, WriteHandler writes the port
 * once and closes the channel, and CancleHandler takes over after that. Outcomes are published
 * under lock for awaitCompletion.
 */
package com.torrerio.agent;

import com.torrerio.services.util.DefaultSelectedKeysHandler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SerializationUtils;

class WriteLocalPortHandler implements DefaultSelectedKeysHandler.SelectedKeyHandler {

    private SocketChannel channel;
    /**
     * The current step; ConnectHandler replaces it with WriteHandler, and WriteHandler or close
     * replaces it with CancleHandler.
     */
    private DefaultSelectedKeysHandler.SelectedKeyHandler handler;
    private int localPort;

    /**
     * Must be set through setSelectionKey before close is called, because close cancels it
     * directly.
     */
    private SelectionKey selectionKey;

    private boolean connected = false;
    private boolean failed = false;
    private final Object lock = new Object();

    private Throwable error;

    public WriteLocalPortHandler(SocketChannel channel, int localPort) {
        this.handler = new ConnectHandler();
        this.channel = channel;
        this.localPort = localPort;
    }

    void close() {
        selectionKey.cancel();
        this.handler = CancleHandler.instance;
        IOUtils.closeQuietly(channel);
    }

    /**
     * Waits in 1 s steps and checks the timeout only when a wait returns: with timeoutMillis 2500
     * and no result, TimeoutException comes after about 3000 ms. A notify from a step ends the
     * wait early.
     */
    void awaitCompletion(long timeoutMillis) throws InterruptedException, IOException, TimeoutException {
        long start = System.currentTimeMillis();
        synchronized (lock) {
            while (!connected && !failed && error == null) {
                lock.wait(1000);
                if ((System.currentTimeMillis() - start) >= timeoutMillis) {
                    throw new TimeoutException();
                }
            }
            // Success is checked first, so a completed write wins over a recorded error.
            if (connected) {
                return;
            }
            if (error != null) {
                if (error instanceof IOException) {
                    throw (IOException) error;
                } else if (error instanceof RuntimeException) {
                    throw (RuntimeException) error;
                } else {
                    throw new IllegalStateException(error);
                }
            }
            // failed without an error means a step threw something other than a RuntimeException.
            if (failed) {
                throw new IllegalStateException("failed");
            }
        }
    }

    void setSelectionKey(SelectionKey selectionKey) {
        this.selectionKey = selectionKey;
    }

    SelectionKey getSelectionKey() {
        return selectionKey;
    }

    @Override
    public boolean handle(SelectionKey selectionKey) {
        boolean completed = false;
        try {
            boolean handled = this.handler.handle(selectionKey);
            completed = true;
            return handled;
        } catch (RuntimeException e) {
            setError(e);
            throw e;
        } finally {
            // Any throwable from a step, including an Error that the catch above does not record,
            // cancels the key, closes the channel and marks the handler failed.
            if (!completed) {
                failed = true;
                selectionKey.cancel();
                IOUtils.closeQuietly(channel);
            }
        }
    }

    private class ConnectHandler implements DefaultSelectedKeysHandler.SelectedKeyHandler {
        @Override
        public boolean handle(SelectionKey sk) {
            if (sk.isConnectable()) {
                try {
                    // If the connect is still pending, this step stays in place and tries again on
                    // the next connectable event.
                    if (channel.finishConnect()) {
                        sk.interestOps(SelectionKey.OP_WRITE);
                        handler = new WriteHandler();
                    }
                } catch (IOException e) {
                    // The IOException is recorded before it is wrapped, so the wrapper that handle
                    // then records is ignored and awaitCompletion throws the original IOException.
                    setError(e);
                    throw new IllegalStateException(e);
                }
            }
            return false;
        }
    }

    private class WriteHandler implements DefaultSelectedKeysHandler.SelectedKeyHandler {
        @Override
        public boolean handle(SelectionKey sk) {
            if (sk.isWritable()) {
                // Switched before writing, so the port is sent only once whatever events arrive
                // later.
                handler = CancleHandler.instance;
                // Java serialization of an Integer, so the receiver must deserialize it rather
                // than read raw int bytes.
                byte[] bytes = SerializationUtils.serialize(Integer.valueOf(localPort));
                ByteBuffer bb = ByteBuffer.wrap(bytes);
                try {
                    channel.write(bb);
                    synchronized (lock) {
                        connected = true;
                        lock.notifyAll();
                    }
                } catch (IOException e) {
                    setError(e);
                    throw new IllegalStateException(e);
                } finally {
                    // The key and the channel are released whether or not the write succeeded.
                    sk.cancel();
                    IOUtils.closeQuietly(channel);
                    IOUtils.closeQuietly(channel.socket());
                }
            }
            return true;
        }
    }

    /**
     * The first failure wins and wakes any waiter; later ones are dropped.
     */
    private void setError(Throwable e) {
        synchronized (lock) {
            if (error != null) {
                return;
            }
            error = e;
            lock.notifyAll();
        }
    }
}
