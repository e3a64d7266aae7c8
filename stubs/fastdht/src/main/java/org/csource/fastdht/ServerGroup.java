/*
 * Stand-in for the FastDHT Java client (org.csource.fastdht), which no registry serves:
 * the DHT servers, split into groups; a key goes to the group its hash code selects.
 */
package org.csource.fastdht;

import java.io.IOException;
import java.util.Comparator;

public class ServerGroup implements Cloneable {
	private ServerInfo[] servers;
	private ServerInfo[][] groups;

	public ServerGroup(ServerInfo[] servers, ServerInfo[][] groups, boolean testConnect) {
		this.servers = servers == null ? new ServerInfo[0] : servers;
		this.groups = groups == null ? new ServerInfo[0][] : groups;
		if (testConnect) {
			for (ServerInfo server : this.servers) {
				connectServer(server);
			}
		}
	}

	public int getServerCount() {
		return servers.length;
	}

	public int getGroupCount() {
		int count = 0;
		for (ServerInfo[] group : groups) {
			if (group != null && group.length > 0) {
				count++;
			}
		}
		return count;
	}

	public boolean connectServer(ServerInfo server) {
		try {
			server.connect();
			return true;
		} catch (IOException e) {
			server.close();
			return false;
		}
	}

	public void closeAll() {
		for (ServerInfo server : servers) {
			server.close();
		}
	}

	ServerInfo serverFor(int keyHashCode) throws IOException {
		int count = getGroupCount();
		if (count == 0) {
			throw new IOException("no FastDHT server");
		}
		ServerInfo[] group = null;
		int index = Math.floorMod(keyHashCode, count);
		for (ServerInfo[] candidate : groups) {
			if (candidate != null && candidate.length > 0 && index-- == 0) {
				group = candidate;
				break;
			}
		}
		IOException last = null;
		for (ServerInfo server : group) {
			try {
				server.connect();
				return server;
			} catch (IOException e) {
				server.close();
				last = e;
			}
		}
		throw last;
	}

	@Override
	public Object clone() {
		ServerInfo[] serversCopy = new ServerInfo[servers.length];
		for (int i = 0; i < servers.length; i++) {
			serversCopy[i] = new ServerInfo(servers[i].getAddress());
		}
		Comparator<ServerInfo> comparator = new ServerComparator();
		ServerInfo[][] groupsCopy = new ServerInfo[groups.length][];
		for (int i = 0; i < groups.length; i++) {
			if (groups[i] == null) {
				continue;
			}
			groupsCopy[i] = new ServerInfo[groups[i].length];
			for (int j = 0; j < groups[i].length; j++) {
				int found = java.util.Arrays.binarySearch(serversCopy, groups[i][j], comparator);
				groupsCopy[i][j] = found >= 0 ? serversCopy[found] : new ServerInfo(groups[i][j].getAddress());
			}
		}
		return new ServerGroup(serversCopy, groupsCopy, false);
	}

	public static class ServerComparator implements Comparator<ServerInfo> {
		@Override
		public int compare(ServerInfo a, ServerInfo b) {
			return a.key().compareTo(b.key());
		}
	}
}
