package com.torrerio.server.common;

import com.torrerio.server.api.RealspaceLoginSharer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the random number of each realspace login session by session id. The master binds one for
 * its workers; the sharer this process uses is set with setInstance (a worker sets the master's),
 * and the do-nothing sharer stands in while none is set.
 */
public class RealspaceLoginSharerImpl implements RealspaceLoginSharer {
    /**
     * Null until setInstance is called. volatile makes a sharer set by one thread visible to the
     * others.
     */
    private static volatile RealspaceLoginSharer instance;

    private static final RealspaceLoginSharer DO_NOTHING_SHARER = new RealspaceLoginSharer() {
        @Override
        public void put(String sessionId, Integer random) {
        }

        @Override
        public Integer get(String sessionId) {
            return null;
        }
    };

    /**
     * ConcurrentHashMap throws NullPointerException for a null session id, and put also throws for
     * a null number.
     */
    private Map<String, Integer> randoms = new ConcurrentHashMap<String, Integer>();

    @Override
    public void put(String sessionId, Integer random) {
        randoms.put(sessionId, random);
    }

    @Override
    public Integer get(String sessionId) {
        return randoms.get(sessionId);
    }

    public static RealspaceLoginSharer getInstance() {
        return instance;
    }

    /**
     * A worker passes the master's sharer here.
     */
    public static void setInstance(RealspaceLoginSharer sharer) {
        instance = sharer;
    }

    public static RealspaceLoginSharer getDoNothingSharer() {
        return DO_NOTHING_SHARER;
    }
}
