/*
 * Stand-in for the FastDHT Java client (org.csource.fastdht), which no registry serves:
 * one DHT server's address and its open socket.
 */
package org.csource.fastdht;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ServerInfo {
	private final InetSocketAddress address;
	private Socket socket;

	public ServerInfo(InetSocketAddress address) {
		this.address = address;
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	public Socket getSocket() {
		return socket;
	}

	Socket connect() throws IOException {
		if (socket == null || socket.isClosed()) {
			Socket s = new Socket();
			s.setSoTimeout(ClientGlobal.g_network_timeout);
			s.connect(address, ClientGlobal.g_connect_timeout);
			socket = s;
		}
		return socket;
	}

	void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// closing anyway
			}
			socket = null;
		}
	}

	String key() {
		return address.getHostString() + ":" + address.getPort();
	}
}
