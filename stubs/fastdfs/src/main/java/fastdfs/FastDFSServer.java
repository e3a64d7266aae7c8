// Stand-in for a FastDFS tracker and storage server and a FastDHT server (C servers that no registry serves), for the
// server's FastDFS tile storage.
package fastdfs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One group ({@code group1}) of one storage server, its tracker and one FastDHT server, on loopback, holding files and
 * values in memory. Written from the server's callers (tilesource.impl.FastDFSConnectionPool, FastDFSHelper,
 * KeyValueStore) as the served FastDFS Java client 1.27 and stubs/fastdht's client send their calls:
 * <ul>
 * <li>FastDFS packages: a 10-byte header (8-byte body length, command, status), then the body; answers with command
 * 100. The tracker answers the active test, the group and storage lists (the storage ACTIVE) and the queries for a
 * storage to store to, fetch from and update (this storage); the storage keeps uploaded files under names it makes
 * ({@code M00/00/00/...}), gives them back (offset and length) and deletes them.</li>
 * <li>FastDHT packages: a 19-byte header (key hash, timestamp, expires, 4-byte body length, command, keep-alive,
 * status), the body as length-prefixed parts (namespace, object id, key, value); answers with command 40. Set, get
 * (status 2 when the key has no value), delete, and the availability probe (command 18).</li>
 * </ul>
 * Start by hand: {@code java FastDFSServer.java TRACKER_PORT STORAGE_PORT DHT_PORT}.
 */
public class FastDFSServer {
    static final String GROUP = "group1";
    static final String HOST = "127.0.0.1";

    private static final byte FDFS_RESP = 100;
    private static final byte FDFS_QUIT = 82;
    private static final byte FDFS_ACTIVE_TEST = 111;
    private static final byte TRACKER_LIST_GROUP = 91;
    private static final byte TRACKER_LIST_STORAGE = 92;
    private static final byte TRACKER_QUERY_STORE = 101;
    private static final byte TRACKER_QUERY_FETCH = 102;
    private static final byte TRACKER_QUERY_UPDATE = 103;
    private static final byte STORAGE_UPLOAD = 11;
    private static final byte STORAGE_DELETE = 12;
    private static final byte STORAGE_DOWNLOAD = 14;
    private static final byte STORAGE_STATUS_ACTIVE = 7;
    private static final int GROUP_NAME_LENGTH = 16;
    private static final int IP_LENGTH = 15;
    private static final int GROUP_STAT_SIZE = 105;
    private static final int STORAGE_STAT_SIZE = 612;

    private static final byte DHT_RESP = 40;
    private static final byte DHT_SET = 11;
    private static final byte DHT_GET = 12;
    private static final byte DHT_DELETE = 13;
    private static final byte DHT_PROBE = 18;

    private static final byte ENOENT = 2;
    private static final byte EINVAL = 22;

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, byte[]> values = new ConcurrentHashMap<>();
    private final AtomicLong fileNumber = new AtomicLong();
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
    private ServerSocket tracker;
    private ServerSocket storage;
    private ServerSocket dht;

    /** Listens on the ports of loopback (0: a free one). */
    public void start(int trackerPort, int storagePort, int dhtPort) throws IOException {
        storage = listen(storagePort, false);
        tracker = listen(trackerPort, false);
        dht = listen(dhtPort, true);
    }

    public int trackerPort() {
        return tracker.getLocalPort();
    }

    public int dhtPort() {
        return dht.getLocalPort();
    }

    public void stop() {
        for (ServerSocket socket : new ServerSocket[] { tracker, storage, dht }) {
            close(socket);
        }
        for (Socket socket : connections) {
            close(socket);
        }
    }

    private ServerSocket listen(int port, boolean isDht) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(HOST), port));
        Thread accepting = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    connections.add(socket);
                    Thread serving = new Thread(() -> serve(socket, isDht));
                    serving.setDaemon(true);
                    serving.start();
                } catch (IOException e) {
                    // closed
                }
            }
        });
        accepting.setDaemon(true);
        accepting.start();
        return server;
    }

    private void serve(Socket socket, boolean isDht) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (isDht ? answerDht(in, out) : answerFastDFS(in, out)) {
                out.flush();
            }
        } catch (EOFException e) {
            // the client closed the connection
        } catch (IOException e) {
            // the connection broke
        } finally {
            connections.remove(socket);
            close(socket);
        }
    }

    /** One FastDFS package read and answered; false on the client's quit. */
    private boolean answerFastDFS(DataInputStream in, OutputStream out) throws IOException {
        long length = in.readLong();
        byte cmd = in.readByte();
        in.readByte();
        byte[] body = new byte[(int) length];
        in.readFully(body);
        ByteBuffer request = ByteBuffer.wrap(body);
        switch (cmd) {
        case FDFS_QUIT:
            return false;
        case FDFS_ACTIVE_TEST:
            reply(out, (byte) 0, new byte[0]);
            return true;
        case TRACKER_LIST_GROUP:
            ByteBuffer group = ByteBuffer.allocate(GROUP_STAT_SIZE);
            group.put(fixed(GROUP, GROUP_NAME_LENGTH + 1));
            // total and free MB, trunk free MB, storage count, storage port, HTTP port, active count,
            // current write server, store path count, sub-directories per path, current trunk file
            long[] stat = { 1024, 1024, 0, 1, storage.getLocalPort(), 0, 1, 0, 1, 256, 0 };
            for (long value : stat) {
                group.putLong(value);
            }
            reply(out, (byte) 0, group.array());
            return true;
        case TRACKER_LIST_STORAGE:
            if (!GROUP.equals(string(request, GROUP_NAME_LENGTH))) {
                reply(out, ENOENT, new byte[0]);
                return true;
            }
            ByteBuffer server = ByteBuffer.allocate(STORAGE_STAT_SIZE);
            // status, id (16), IP address (16), domain name (128), source IP (16), version (6), join and up time,
            // total and free MB, upload priority, store path count, sub-directories per path, current write path,
            // then the storage port
            server.put(STORAGE_STATUS_ACTIVE).put(fixed(HOST, 16)).put(fixed(HOST, 16));
            server.position(1 + 16 + 16 + 128 + 16 + 6 + 8 * 8);
            server.putLong(storage.getLocalPort());
            reply(out, (byte) 0, server.array());
            return true;
        case TRACKER_QUERY_STORE:
            reply(out, (byte) 0, storageAddress(true));
            return true;
        case TRACKER_QUERY_FETCH:
        case TRACKER_QUERY_UPDATE:
            boolean known = GROUP.equals(string(request, GROUP_NAME_LENGTH));
            reply(out, known ? 0 : ENOENT, known ? storageAddress(false) : new byte[0]);
            return true;
        case STORAGE_UPLOAD:
            request.get();
            byte[] data = new byte[(int) request.getLong()];
            String extension = string(request, 6);
            request.get(data);
            // Names come from a hex counter here, unlike FastDFS, whose names are encoded from the
            // storage and the file, so a name is only usable as this server returned it.
            String name = String.format("M00/00/00/%016X%s", fileNumber.incrementAndGet(),
                    extension.isEmpty() ? "" : "." + extension);
            files.put(name, data);
            ByteArrayOutputStream uploaded = new ByteArrayOutputStream();
            uploaded.write(fixed(GROUP, GROUP_NAME_LENGTH));
            uploaded.write(name.getBytes(StandardCharsets.UTF_8));
            reply(out, (byte) 0, uploaded.toByteArray());
            return true;
        case STORAGE_DOWNLOAD:
            long offset = request.getLong();
            long count = request.getLong();
            String wanted = fileName(request);
            byte[] file = wanted == null ? null : files.get(wanted);
            if (file == null || offset > file.length) {
                reply(out, ENOENT, new byte[0]);
                return true;
            }
            int end = count == 0 ? file.length : (int) Math.min(file.length, offset + count);
            reply(out, (byte) 0, Arrays.copyOfRange(file, (int) offset, end));
            return true;
        case STORAGE_DELETE:
            String deleted = fileName(request);
            byte[] removed = deleted == null ? null : files.remove(deleted);
            reply(out, removed == null ? ENOENT : 0, new byte[0]);
            return true;
        default:
            reply(out, EINVAL, new byte[0]);
            return true;
        }
    }

    /** The group, this storage's IP address and port (and its store path index, for a store). */
    private byte[] storageAddress(boolean toStore) {
        ByteBuffer address = ByteBuffer.allocate(GROUP_NAME_LENGTH + IP_LENGTH + 8 + (toStore ? 1 : 0));
        address.put(fixed(GROUP, GROUP_NAME_LENGTH)).put(fixed(HOST, IP_LENGTH)).putLong(storage.getLocalPort());
        return address.array();
    }

    /** The group and file name of a request, the name if the group is this one. */
    private static String fileName(ByteBuffer request) {
        return GROUP.equals(string(request, GROUP_NAME_LENGTH)) ? string(request, request.remaining()) : null;
    }

    private static void reply(OutputStream out, byte status, byte[] body) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(10 + body.length);
        header.putLong(body.length).put(FDFS_RESP).put(status).put(body);
        out.write(header.array());
    }

    /** One FastDHT package read and answered. */
    private boolean answerDht(DataInputStream in, OutputStream out) throws IOException {
        byte[] header = new byte[19];
        in.readFully(header);
        ByteBuffer head = ByteBuffer.wrap(header);
        head.position(12);
        byte[] body = new byte[head.getInt()];
        byte cmd = head.get();
        in.readFully(body);
        ByteBuffer request = ByteBuffer.wrap(body);
        byte status = 0;
        byte[] answer = new byte[0];
        if (cmd == DHT_SET || cmd == DHT_GET || cmd == DHT_DELETE) {
            String key = new String(part(request), StandardCharsets.ISO_8859_1) + '\0'
                    + new String(part(request), StandardCharsets.ISO_8859_1) + '\0'
                    + new String(part(request), StandardCharsets.ISO_8859_1);
            if (cmd == DHT_SET) {
                // The header's expires field is never read, so a value stays until it is deleted,
                // unlike FastDHT, where a value set with an expiry lapses.
                values.put(key, part(request));
            } else {
                byte[] value = cmd == DHT_GET ? values.get(key) : values.remove(key);
                if (value == null) {
                    status = ENOENT;
                } else if (cmd == DHT_GET) {
                    answer = value;
                }
            }
        } else if (cmd != DHT_PROBE) {
            status = EINVAL;
        }
        ByteBuffer reply = ByteBuffer.allocate(19 + answer.length);
        reply.putInt(0).putInt((int) (System.currentTimeMillis() / 1000)).putInt(0).putInt(answer.length);
        reply.put(DHT_RESP).put((byte) 1).put(status).put(answer);
        out.write(reply.array());
        return true;
    }

    private static byte[] part(ByteBuffer request) {
        byte[] part = new byte[request.getInt()];
        request.get(part);
        return part;
    }

    /** The text padded with zero bytes (or cut) to the length. */
    private static byte[] fixed(String text, int length) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), length);
    }

    /** The next field of that length, less its zero padding. */
    private static String string(ByteBuffer request, int length) {
        byte[] field = new byte[Math.min(length, request.remaining())];
        request.get(field);
        return new String(field, StandardCharsets.UTF_8).trim();
    }

    private static void close(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: java FastDFSServer.java TRACKER_PORT STORAGE_PORT DHT_PORT");
            System.exit(2);
        }
        FastDFSServer server = new FastDFSServer();
        server.start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        System.out.println("FastDFS tracker on " + HOST + ":" + server.trackerPort() + ", storage on " + HOST + ":"
                + server.storage.getLocalPort() + " (" + GROUP + "), FastDHT on " + HOST + ":" + server.dhtPort());
        Thread.currentThread().join();
    }
}
