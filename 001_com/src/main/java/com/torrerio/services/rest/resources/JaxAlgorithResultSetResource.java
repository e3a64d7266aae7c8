/*
 * JAX-RS variant of the algorithm resource. A POSTed entity of type T is run through
 * runArithmetic, either inline or on the shared executor service. The result is returned directly
 * or kept in the TempObjRepository under a key that becomes the new resource's ID and location.
 * getAlgorithmName is the repository namespace for each of these steps.
 */
package com.torrerio.services.rest.resources;

import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.PostResultType;
import com.torrerio.services.rest.TempObjRepository;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * 空间分析中算法的资源类
 */
public abstract class JaxAlgorithResultSetResource<T> extends JaxrsResourceBase {

    @POST
    public Response Post(@Context HttpServletRequest request, final T entity) {
        final TempObjRepository repository = this.getRepository();
        String requestUrl = request.getRequestURL().toString();
        final String algorithmName = getAlgorithmName();

        if (isAsynchronizedReturn(request)) {
            MethodResult result = new MethodResult();
            result.setSucceed(true);
            result.setPostResultType(PostResultType.createAsynchronizedResource);
            final String asynchronizedID = repository.getAsynchronizedID(algorithmName);
            result.setNewResourceID(asynchronizedID);
            result.setNewResourceLocation(createChildResourceLocation("POST", requestUrl, asynchronizedID));
            getExecutorService().submit(new Runnable() {

                @Override
                public void run() {
                    Object resultObject;
                    try {
                        resultObject = runArithmetic(entity);
                    } catch (RuntimeException e) {
                        MethodResult failedResult = new MethodResult();
                        failedResult.setSucceed(false);
                        resultObject = failedResult;
                    }
                    repository.saveSynchronizedItem(algorithmName, entity, resultObject, 15d, asynchronizedID);
                }

            });

            return getResponseBuilder().newResponse(result);
        } else {
            MethodResult result = new MethodResult();
            result.setSucceed(true);
            result.setPostResultType(PostResultType.CreateChild);

            Object resultObject = runArithmetic(entity);

            // 如果设置了直接返回内容，则直接返回
            if (returnContent(request)) {
                return getResponseBuilder().newResponse(resultObject, Response.Status.CREATED.getStatusCode());
            }
            String tempKey = repository.saveParamResultEntity(algorithmName, entity, resultObject, 15d);
            result.setNewResourceID(tempKey);
            result.setNewResourceLocation(createChildResourceLocation("POST", requestUrl, tempKey));

            return getResponseBuilder().newResponse(result);
        }
    }

    protected abstract String getAlgorithmName();

    protected abstract Object runArithmetic(T entity);
}
