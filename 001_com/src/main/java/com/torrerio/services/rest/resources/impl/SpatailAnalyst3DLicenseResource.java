/*
 * Reports as a plain boolean whether the license allows this feature. The check runs once when the
 * class is initialised, passing LicenseChecker the standard, professional and enterprise types
 * plus the SPACE type. Every instance then returns that stored result.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;

import java.util.Arrays;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class SpatailAnalyst3DLicenseResource extends SimpleResource {

    /**
     * Set only by the static initializer below; constructors do not recompute it.
     */
    static boolean licenseAllowed = false;

    static {
        licenseAllowed = LicenseChecker.isAllowed(Arrays.asList(LicenseType.STANDARD, LicenseType.PROFESSIONAL,
            LicenseType.ENTERPRISE), LicenseType.SPACE);
    }

    public SpatailAnalyst3DLicenseResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    public Object getResourceContent() {
        return licenseAllowed;

    }

    @Override
    public boolean isResourceExist() {
        // Returning true means the resource is treated as present, so a false license result is
        // still delivered as content.
        return true;
    }

}
