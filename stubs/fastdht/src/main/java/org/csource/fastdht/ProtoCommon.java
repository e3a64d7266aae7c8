/*
 * Stand-in for the FastDHT Java client (org.csource.fastdht), which no registry serves: the
 * package header of its TCP protocol, 19 bytes as the server's availability probe sends it
 * (key hash code, timestamp, expires, body length, command, keep-alive, status).
 */
package org.csource.fastdht;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class ProtoCommon {
	public static final int HEADER_LENGTH = 19;
	public static final byte CMD_SET = 11;
	public static final byte CMD_GET = 12;
	public static final byte CMD_DELETE = 13;
	public static final byte CMD_RESP = 40;

	public static class PkgHeader {
		public int key_hash_code;
		public int timestamp;
		public int expires;
		public long body_len;
		public byte cmd;
		public byte keep_alive;
		public byte status;
	}

	public static class RecvPackageInfo {
		public PkgHeader header;
		public byte[] body;
	}

	public static void packHeader(PkgHeader header, byte[] buff) {
		ByteBuffer buffer = ByteBuffer.wrap(buff, 0, HEADER_LENGTH);
		buffer.putInt(header.key_hash_code);
		buffer.putInt(header.timestamp);
		buffer.putInt(header.expires);
		buffer.putInt((int) header.body_len);
		buffer.put(header.cmd);
		buffer.put(header.keep_alive);
		buffer.put(header.status);
	}

	public static RecvPackageInfo recvPackage(InputStream in, byte expectCmd, long expectBodyLen) throws IOException {
		byte[] buff = readFully(in, HEADER_LENGTH);
		ByteBuffer buffer = ByteBuffer.wrap(buff);
		PkgHeader header = new PkgHeader();
		header.key_hash_code = buffer.getInt();
		header.timestamp = buffer.getInt();
		header.expires = buffer.getInt();
		header.body_len = buffer.getInt() & 0xFFFFFFFFL;
		header.cmd = buffer.get();
		header.keep_alive = buffer.get();
		header.status = buffer.get();
		if (header.cmd != expectCmd) {
			throw new IOException("recv cmd " + header.cmd + " is not correct, expect cmd " + expectCmd);
		}
		if (expectBodyLen >= 0 && header.body_len != expectBodyLen) {
			throw new IOException("recv body length " + header.body_len + " is not correct, expect " + expectBodyLen);
		}
		RecvPackageInfo info = new RecvPackageInfo();
		info.header = header;
		info.body = readFully(in, (int) header.body_len);
		return info;
	}

	static byte[] readFully(InputStream in, int length) throws IOException {
		byte[] buff = new byte[length];
		int done = 0;
		while (done < length) {
			int n = in.read(buff, done, length - done);
			if (n < 0) {
				throw new IOException("connection closed after " + done + " of " + length + " bytes");
			}
			done += n;
		}
		return buff;
	}
}
