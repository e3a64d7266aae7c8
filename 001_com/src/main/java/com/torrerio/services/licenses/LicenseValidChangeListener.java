/*
 * Callback told whether the license is now valid.
 */
package com.torrerio.services.licenses;

public interface LicenseValidChangeListener {
    public void change(boolean isValid);
}
