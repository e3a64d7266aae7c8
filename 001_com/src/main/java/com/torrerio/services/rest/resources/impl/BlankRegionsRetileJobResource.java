/*
 * Confirms the blank-region marks of a tile job, which yields a new retile job, and answers with
 * the URL path of that new job. It narrows the inherited operations to GET and HEAD, so the PUT
 * handling of its parent is not offered.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;

import org.apache.commons.lang.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class BlankRegionsRetileJobResource extends BlankRegionsResource {
    public BlankRegionsRetileJobResource(Context context, Request request, Response response) {
        super(context, request, response);
        this.setSupportedOperations(this.util.supportedOperations("GET", "HEAD"));
    }

    @Override
    public Object getResourceContent() {
        String newJobId = this.tileMaster.confirmBlanRegionInfos(this.jobId);
        if (newJobId == null) {
            throw new HttpException(500, "retile fail");
        } else {
            // Keeps the remaining URL up to the first "/tilejobs/" and appends the new id, so
            // "/x/tilejobs/7/blankregions" with new id 9 becomes "/x/tilejobs/9".
            String slashJobs = StringUtils.substringBefore(this.getRemainingURL(), "/tilejobs/");
            StringBuffer ret = new StringBuffer();
            ret.append(slashJobs);
            ret.append("/tilejobs/");
            ret.append(newJobId);
            return ret.toString();
        }
    }

    public boolean needParseQueryParameters() {
        return false;
    }
}
