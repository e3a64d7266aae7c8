/*
 * Serves one client connection at a time on a server channel, registering accept and read interest
 * with a shared selected-keys handler. The accept task resets the accept state and registers for
 * OP_ACCEPT. When a connection arrives, the old socket key is dropped, the new channel is
 * registered for reads, and the accept key is cancelled, so only one connection is taken per
 * registration. Read data goes to the Handler as copies, and writes go out only while connected. A
 * read or write failure marks the link down, notifies the Handler and registers for accepts again.
 */
package com.torrerio.agent;

import com.torrerio.services.util.DefaultSelectedKeysHandler;
import com.torrerio.services.util.DelegatingErrorHandlingCallable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

class ServerDaemonCommunication {
    private ServerSocketChannel serverChannel;
    private DefaultSelectedKeysHandler keysHandler;
    private AcceptHandler acceptHandler;
    private volatile SelectionKey acceptKey;
    private Handler handler;
    private volatile SocketHandler socketHandler;
    private volatile SelectionKey socketKey;
    private SocketChannel socketChannel;

    /**
     * The reset must come before registering, so the accept handler is ready to take the next
     * connection. The key is stored so the handler can cancel it once a connection is taken.
     */
    private Callable<Void> acceptTask = new Callable<Void>() {
        public Void call() throws Exception {
            acceptHandler.resetAccept();
            acceptKey = keysHandler.register(serverChannel, SelectionKey.OP_ACCEPT, null, acceptHandler);
            return null;
        }
    };

    private DelegatingErrorHandlingCallable.ErrorHandler acceptErrorHandler = new DelegatingErrorHandlingCallable.ErrorHandler() {

        public void handleError(Throwable t) {
            handler.onAcceptFailed(t);
        }
    };

    /**
     * Read and write failures both use this handler. It clears connected before notifying, so
     * sendData drops data until a new connection is accepted.
     */
    private DelegatingErrorHandlingCallable.ErrorHandler communicationErrorHandler = new DelegatingErrorHandlingCallable.ErrorHandler() {

        public void handleError(Throwable t) {
            connected = false;
            handler.onCommunicationException(t);
            startAccepting();
        }
    };
    private volatile boolean connected;

    ServerDaemonCommunication(ServerSocketChannel serverSocketChannel, DefaultSelectedKeysHandler defaultKeysHandler, Handler serverDaemonCommunicationHandler) throws ClosedChannelException {
        serverChannel = serverSocketChannel;
        keysHandler = defaultKeysHandler;
        acceptHandler = new AcceptHandler();
        handler = serverDaemonCommunicationHandler;
        startAccepting();
    }

    private void startAccepting() {
        DelegatingErrorHandlingCallable.invokeQuietly(acceptTask, acceptErrorHandler);
    }

    /**
     * The previous socket key is cancelled before the fields are replaced. connected is set only
     * after onAccepted has run.
     */
    private void acceptSocket(SocketChannel channel) throws IOException {
        closeSocket();
        socketHandler = new SocketHandler();
        this.socketChannel = channel;
        this.socketChannel.configureBlocking(false);
        socketKey = keysHandler.register(channel, SelectionKey.OP_READ, null, socketHandler);
        handler.onAccepted();
        connected = true;
    }

    void awaitAccept(long timeout) throws TimeoutException{
        acceptHandler.awaitAccepted(timeout);
    }

    private void closeSocket() {
        // socketHandler stays null until the first accept, and socketKey is still null then too.
        if (socketHandler != null) {
            socketKey.cancel();
            keysHandler.removeKey(socketKey);
        }
    }

    void sendData(final byte[] data) {
        // Data sent with no client connected is dropped without an error. Write failures go
        // through communicationErrorHandler, which also restarts accepting.
        if (!connected) {
            return;
        }
        DelegatingErrorHandlingCallable.invokeQuietly(new Callable<Void>() {
            public Void call() throws Exception {
                socketChannel.write(ByteBuffer.wrap(data));
                return null;
            }
        }, communicationErrorHandler);
    }

    private class SocketHandler implements DefaultSelectedKeysHandler.SelectedKeyHandler {
        /**
         * One 256-byte buffer is reused for every read, so a single read delivers at most 256
         * bytes.
         */
        private ByteBuffer buffer = ByteBuffer.wrap(new byte[256]);
        private Callable<Integer> readTask = new Callable<Integer>() {
            public Integer call() throws Exception {
                buffer.clear();
                int read = socketChannel.read(buffer);
                // A return of -1 means the peer closed the stream. Throwing sends that case down
                // the communication error path.
                if (read == -1) {
                    throw new IllegalStateException("communication discontinued");
                }
                return read;
            }
        };

        public boolean handle(SelectionKey key) {
            boolean result = false;
            if (key.isReadable()) {
                boolean completed = false;
                try {
                    // If this call throws, completed stays false, and the finally block cancels
                    // the key before the throwable leaves handle.
                    Integer count = DelegatingErrorHandlingCallable.invokeQuietly(readTask, communicationErrorHandler, true);
                    completed = true;
                    byte[] bytes = buffer.array();
                    // The copy is trimmed to the bytes read. For example, a 10-byte read yields a
                    // fresh 10-byte array that later reads into the shared buffer cannot
                    // overwrite.
                    handler.onReceiveData(Arrays.copyOf(bytes, count));
                } finally {
                    if (!completed) {
                        key.cancel();
                        result = true;
                    }
                }
            }
            return result;
        }
    }

    private class AcceptHandler implements DefaultSelectedKeysHandler.SelectedKeyHandler {
        private final Object lock = new Object();
        private volatile boolean accepted = false;
        private volatile boolean acceptFailed = false;

        /**
         * acceptFailed works as an "armed" flag: resetAccept or a failed accept sets it, and this
         * method clears it before accepting. Acceptable events that arrive while it is clear
         * return true without taking a connection.
         */
        public boolean handle(SelectionKey key) {
            if (key.isAcceptable()) {
                synchronized (lock) {
                    if (acceptFailed) {
                        acceptFailed = false;
                    } else {
                        return true;
                    }
                }
                DelegatingErrorHandlingCallable.invokeQuietly(new Callable<Void>() {
                    @Override
                    public Void call() throws IOException {
                        acceptSocket(serverChannel.accept());
                        // The accept key is cancelled once a connection is taken, so only one is
                        // taken per registration; a new registration comes only through
                        // startAccepting.
                        acceptKey.cancel();
                        synchronized (lock) {
                            accepted = true;
                            acceptFailed = false;
                            lock.notifyAll();
                        }
                        return null;
                    }
                }, new DelegatingErrorHandlingCallable.ErrorHandler() {
                    @Override
                    public void handleError(Throwable e) {
                        // Setting the flag again lets the next acceptable event retry without
                        // registering again.
                        acceptFailed = true;
                        handler.onAcceptFailed(e);
                    }
                });
            }
            // This is true only after a successful accept since the last resetAccept.
            return accepted;
        }

        void resetAccept() {
            synchronized (lock) {
                acceptFailed = true;
                accepted = false;
            }
        }

        /**
         * Elapsed time is checked only after each wait of up to one second. For example, with a
         * timeout of 2500 and no accept, the TimeoutException comes after about three seconds. If
         * a connection was already accepted, this returns at once.
         */
        void awaitAccepted(long timeout) throws TimeoutException {
            synchronized (lock) {
                long currentTimeMillis = System.currentTimeMillis();
                while (!accepted) {
                    try {
                        lock.wait(1000);
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored before the unchecked exception leaves.
                        Thread.currentThread().interrupt();
                        throw new IllegalStateException(e);
                    }
                    if (System.currentTimeMillis() - currentTimeMillis > timeout) {
                        throw new TimeoutException();
                    }
                }
            }
        }
    }
    /**
     * onAccepted runs before connected becomes true, and onCommunicationException runs before
     * accepting restarts.
     */
    interface Handler {
        void onAcceptFailed(Throwable throwable);
        void onCommunicationException(Throwable throwable);
        void onReceiveData(byte[] bytes);
        void onAccepted();
    }
}
