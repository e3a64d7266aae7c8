package com.torrerio.agent;

import static org.junit.Assert.assertTrue;

import com.torrerio.services.util.DefaultSelectedKeysHandler;
import com.torrerio.services.util.SelectionKeyDispatcher;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * The daemon's end of the connection from the server, on a loopback channel and selector as
 * ServerDaemon sets them up.
 */
public class ServerDaemonCommunicationTest {

    @Test
    public void aClientIsAcceptedAfterAFailedAccept() throws Exception {
        try (ServerSocketChannel channel = ServerSocketChannel.open(); Selector selector = Selector.open()) {
            channel.configureBlocking(false);
            channel.socket().bind(new InetSocketAddress("127.0.0.1", 0));
            DefaultSelectedKeysHandler keysHandler = new DefaultSelectedKeysHandler(selector);
            final CountDownLatch failed = new CountDownLatch(1);
            final AtomicInteger accepts = new AtomicInteger();
            ServerDaemonCommunication communication = new ServerDaemonCommunication(channel, keysHandler, new ServerDaemonCommunication.Handler() {
                public void onAcceptFailed(Throwable throwable) {
                    failed.countDown();
                }

                public void onCommunicationException(Throwable throwable) {
                }

                public void onReceiveData(byte[] bytes) {
                }

                public void onAccepted() {
                    if (accepts.incrementAndGet() == 1) {
                        throw new UncheckedIOException(new IOException("the first accept fails"));
                    }
                }
            });
            SelectionKeyDispatcher<DefaultSelectedKeysHandler> dispatcher = new SelectionKeyDispatcher<DefaultSelectedKeysHandler>(selector, keysHandler, "test");
            dispatcher.start();
            try (Socket first = new Socket("127.0.0.1", channel.socket().getLocalPort())) {
                assertTrue(failed.await(60, TimeUnit.SECONDS));
                try (Socket second = new Socket("127.0.0.1", channel.socket().getLocalPort())) {
                    communication.awaitAccept(60000);
                }
            } finally {
                dispatcher.stop();
            }
        }
    }
}
