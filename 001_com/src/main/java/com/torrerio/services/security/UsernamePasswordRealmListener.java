package com.torrerio.services.security;

/**
 * Notified when a user from extended storage is authenticated for the first time in a login flow.
 */
public interface UsernamePasswordRealmListener {

    /**
     * 外部用户保存到本地的事件
     * @param identification
     * {@link ExtendedUserStorageIdentification#value}
     * @param username
     * @param extendedUserInfo
     */
    void extendedUserAdded(String identification, String username,
	    ExtendedUserInfo extendedUserInfo);

}
