/*
 * Stand-in for the FastDHT Java client (org.csource.fastdht), which no registry serves:
 * a key (namespace, object id, key name) encoded in ClientGlobal.g_charset.
 */
package org.csource.fastdht;

import java.io.UnsupportedEncodingException;

import org.csource.common.MyException;

public class KeyInfo {
	public static final int MAX_PART_LENGTH = 64;

	private final byte[] namespace;
	private final byte[] objectId;
	private final byte[] key;
	private final int hashCode;

	public KeyInfo(String namespace, String objectId, String key) throws UnsupportedEncodingException, MyException {
		this.namespace = encode("namespace", namespace);
		this.objectId = encode("object id", objectId);
		this.key = encode("key", key);
		if (this.key.length == 0) {
			throw new MyException("key is empty");
		}
		int hash = 0;
		for (byte[] part : new byte[][] { this.namespace, this.objectId }) {
			for (byte b : part) {
				hash = 31 * hash + b;
			}
		}
		this.hashCode = hash;
	}

	private static byte[] encode(String what, String value) throws UnsupportedEncodingException, MyException {
		byte[] bytes = value == null ? new byte[0] : value.getBytes(ClientGlobal.g_charset);
		if (bytes.length > MAX_PART_LENGTH) {
			throw new MyException(what + " is longer than " + MAX_PART_LENGTH + " bytes");
		}
		return bytes;
	}

	public byte[] getNamespace() {
		return namespace;
	}

	public byte[] getObjectId() {
		return objectId;
	}

	public byte[] getKey() {
		return key;
	}

	public int getHashCode() {
		return hashCode;
	}
}
