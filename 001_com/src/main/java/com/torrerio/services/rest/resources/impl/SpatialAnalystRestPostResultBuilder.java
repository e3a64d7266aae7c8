/*
 * Turns an analysis result into the MethodResult of a POST. A successful result is saved in the
 * temporary object repository and reported as a new child resource. A missing or failed result
 * becomes a 400 error. The repository name and hold time given at construction are used for every
 * save.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.SpatialAnalystResult;
import com.torrerio.services.rest.HttpError;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.PostResultType;
import com.torrerio.services.rest.TempObjRepository;

import javax.servlet.http.HttpServletRequest;

public class SpatialAnalystRestPostResultBuilder {

    private String repositoryName;
    private double resultHoldTime;

    public SpatialAnalystRestPostResultBuilder(String respositoryName, double resultHoldTime) {
        this.repositoryName = respositoryName;
        this.resultHoldTime = resultHoldTime;
    }

    public MethodResult buildMethodResult(HttpServletRequest request, SpatialAnalystResult result) {
        MethodResult methodResult = new MethodResult();
        // A null result is treated as a failure rather than dereferenced, and createHttpError
        // handles that null as well.
        if (result == null || !result.succeed) {
            methodResult.setSucceed(false);
            methodResult.setError(createHttpError(result));
        } else {
            methodResult.setSucceed(true);
            String url = request.getRequestURL().toString();
            // Saving happens only on success. The returned id forms the child location: request
            // URL .../overlay with id abc gives .../overlay/abc.
            String resourceID = TempObjRepository.getInstance().save(this.repositoryName, result, this.resultHoldTime);
            String newResourceLocation = url + '/' + resourceID;

            methodResult.setPostResultType(PostResultType.CreateChild);
            methodResult.setNewResourceID(resourceID);
            methodResult.setNewResourceLocation(newResourceLocation);
        }
        return methodResult;
    }

    public HttpError createHttpError(SpatialAnalystResult result) {
        int statusCode = 400;

        // Defaults to empty, so a null result or a null message still yields an error whose
        // message is not null.
        String message = "";
        if (result != null && result.message != null) {
            message = result.message;
        }

        return new HttpError(statusCode, message);
    }
}
