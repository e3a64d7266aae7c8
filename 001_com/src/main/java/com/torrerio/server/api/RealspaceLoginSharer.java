package com.torrerio.server.api;

/**
 * Shares the random number handed out for each realspace login session, by session id, between
 * the processes that serve the login.
 */
public interface RealspaceLoginSharer {
    void put(String sessionId, Integer random);

    /**
     * Both implementations give null for a session id with no number.
     */
    Integer get(String sessionId);
}
