package com.torrerio.agent;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

/**
 * 这个类旨在判断iserver进程是否停止
 */
@SuppressWarnings("restriction")
class ConfirmStop implements Callable<Boolean> {

    /**
     * volatile, so a port set through setPort on another thread is seen by the next call.
     */
    private volatile int port;

    /**
     * @param port
     *            Iserver端口号
     */
    ConfirmStop(int port) {
        this.port = port;
    }

    @Override
    public Boolean call() throws IOException {
        // 首先尝试绑定端口，绑定失败说明端口仍被占用
        ServerSocket bindSocket = new ServerSocket();
        try {
            bindSocket.bind(new java.net.InetSocketAddress("127.0.0.1", this.port));
        } catch (IOException e) {
            return false;
        } finally {
            // Closed before connecting, so any answer must come from another process still
            // listening.
            bindSocket.close();
        }

        // 然后尝试连接，连接成功说明进程仍在运行
        Socket connectSocket = new Socket();
        try {
            connectSocket.connect(new java.net.InetSocketAddress("127.0.0.1", this.port), 3000);
            return false;
        } catch (IOException e) {
            return true;
        } finally {
            connectSocket.close();
        }

    }

    void setPort(int port) {
        this.port = port;
    }
}
