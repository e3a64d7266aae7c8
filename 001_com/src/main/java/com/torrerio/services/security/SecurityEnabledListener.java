/*
 * Callback interface whose one method receives the new security enabled flag.
 */
package com.torrerio.services.security;

public interface SecurityEnabledListener {

    void onEnabledModified(boolean enabled);
}
