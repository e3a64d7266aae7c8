/*
 * Declares the single operation addMian, implemented by GisEditServiceImpl.
 */
package com.valdanix.hs.supermap.service;

public interface GisEditService {

    void addMian();
}
