/*
 * Stand-in for the FastDHT Java client (org.csource.fastdht), which no registry serves.
 * Written from the server's callers (tilesource.impl.FastDFSHelper, KeyValueStore): only the
 * members they use.
 */
package org.csource.fastdht;

public class ClientGlobal {
	public static String g_charset = "ISO8859-1";
	public static int g_connect_timeout = 5000;
	public static int g_network_timeout = 30000;
}
