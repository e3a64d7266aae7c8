/*
 * Stand-in for the FastDHT Java client (org.csource.fastdht), which no registry serves: set, get
 * and delete of a key's value on the DHT server its key hash selects, over the ProtoCommon
 * package format. The body holds each of namespace, object id, key (and value on set) as a 4-byte
 * length and its bytes; a reply's status 0 is success, its body the value on get.
 */
package org.csource.fastdht;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.csource.common.MyException;

public class FastDHTClient {
	private static final int NOT_FOUND = 2;
	private final ServerGroup serverGroup;

	public FastDHTClient(ServerGroup serverGroup) {
		this.serverGroup = serverGroup;
	}

	public int set(KeyInfo keyInfo, String value) throws UnsupportedEncodingException, MyException {
		return set(keyInfo, value.getBytes(ClientGlobal.g_charset));
	}

	public int set(KeyInfo keyInfo, byte[] value) throws UnsupportedEncodingException, MyException {
		return send(keyInfo, ProtoCommon.CMD_SET, value).header.status;
	}

	public String get(KeyInfo keyInfo) throws UnsupportedEncodingException, MyException {
		byte[] bytes = getBytes(keyInfo);
		return bytes == null ? null : new String(bytes, ClientGlobal.g_charset);
	}

	public byte[] getBytes(KeyInfo keyInfo) throws UnsupportedEncodingException, MyException {
		ProtoCommon.RecvPackageInfo reply = send(keyInfo, ProtoCommon.CMD_GET, null);
		if (reply.header.status == NOT_FOUND) {
			return null;
		}
		if (reply.header.status != 0) {
			throw new MyException("get failed, status " + reply.header.status);
		}
		return reply.body;
	}

	public int delete(KeyInfo keyInfo) throws UnsupportedEncodingException, MyException {
		return send(keyInfo, ProtoCommon.CMD_DELETE, null).header.status;
	}

	private ProtoCommon.RecvPackageInfo send(KeyInfo keyInfo, byte cmd, byte[] value) throws MyException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		writePart(body, keyInfo.getNamespace());
		writePart(body, keyInfo.getObjectId());
		writePart(body, keyInfo.getKey());
		if (value != null) {
			writePart(body, value);
		}
		ProtoCommon.PkgHeader header = new ProtoCommon.PkgHeader();
		header.key_hash_code = keyInfo.getHashCode();
		header.timestamp = (int) (System.currentTimeMillis() / 1000);
		header.body_len = body.size();
		header.cmd = cmd;
		header.keep_alive = 1;
		byte[] headerBytes = new byte[ProtoCommon.HEADER_LENGTH];
		ProtoCommon.packHeader(header, headerBytes);
		ServerInfo server = null;
		try {
			server = serverGroup.serverFor(keyInfo.getHashCode());
			OutputStream out = server.getSocket().getOutputStream();
			out.write(headerBytes);
			body.writeTo(out);
			out.flush();
			return ProtoCommon.recvPackage(server.getSocket().getInputStream(), ProtoCommon.CMD_RESP, -1L);
		} catch (IOException e) {
			if (server != null) {
				server.close();
			}
			throw new MyException(e.getMessage());
		}
	}

	private static void writePart(ByteArrayOutputStream out, byte[] part) {
		out.write(ByteBuffer.allocate(4).putInt(part.length).array(), 0, 4);
		out.write(part, 0, part.length);
	}
}
