/*
 * Serves read-only results computed from URL query parameters: each subclass names its parameters
 * and their types, checks the decoded values and runs the computation. A GET request first passes
 * doEnsureInputSafe, which validates the raw strings against the declared types.
 * getResourceContent then decodes each parameter with the decoder for the URL parameters' media
 * type, calls checkUrlParamValid and returns runArithMetic's result. Every write operation answers
 * 405, and the constructor registers only GET and HEAD.
 */
package com.torrerio.services.rest.resources;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.PreInputValidater;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.Variant;

/**
 * 简单的算法结果获取资源基类。
 * 该资源只用来获取结果，通过传入的简单 URL 参数来计算。
 * 不支持增加内容，不支持创建子资源，不支持删除内容，不支持入参。只支持 GET 和 HEAD 方法。
 * 具体的参数名称和类型映射、参数校验以及算法执行，由各子类自己实现。
 */
public abstract class SimpleAlgorithmResultResourceBase extends ResourceBase {
    private ResourceManager resourceManager = new ResourceManager(
            "resource/rest");

    public SimpleAlgorithmResultResourceBase(Context context, Request request,
                                             Response response) {
        super(context, request, response);
        List<String> supportedOperations = new ArrayList<String>();
        supportedOperations.add("GET");
        supportedOperations.add("HEAD");
        // Registers GET and HEAD as the only operations, on top of anything ResourceBase already
        // registered.
        addSupportedOperations(supportedOperations);
    }

    @Override
    protected boolean doEnsureInputSafe() {
        try {
            // The raw URL strings are checked against the subclass's name-to-type map. A
            // validation failure gives false, not an exception.
            new PreInputValidater().check(createArithParamClassMappings(),
                    getURLParameter());
            return true;
        } catch (PreInputValidater.PreInputValidateFailedException ex) {
            return false;
        }
    }

    @SuppressWarnings("rawtypes")
    protected Map<String, Object> getUrlParamObject() throws Exception {
        Map<String, Object> mapParamObj = new HashMap<String, Object>();
        Map<String, String> params = getURLParameter();
        // With no query parameters the map stays empty, even when the subclass declares
        // parameters. checkUrlParamValid must then reject missing values.
        if (params != null && params.size() > 0) {
            Variant urlParamsVariant = getUrlParamsVariant();
            Decoder decoder = getAdaptedDecoder(urlParamsVariant
                    .getMediaType());
            // Fails with 406 when no decoder fits the media type of the URL parameters.
            if (decoder == null) {
                throw new HttpException(
                        Status.CLIENT_ERROR_NOT_ACCEPTABLE,
                        resourceManager
                                .getMessage(
                                        "SimpleAlgorithmResultResourceBase.getUrlParamObject.mediaType.notSupported",
                                        urlParamsVariant.getMediaType().getName()));
            }
            Map<String, Class> mapParamType = createArithParamClassMappings();
            if (mapParamType != null) {
                Iterator<Map.Entry<String, Class>> iter = mapParamType
                        .entrySet().iterator();
                if (iter != null && iter.hasNext()) {
                    while (iter.hasNext()) {
                        Map.Entry<String, Class> entry = iter.next();
                        String key = entry.getKey();
                        Class paramClass = entry.getValue();
                        // Only declared names are read, so unknown query parameters are ignored. A
                        // declared name absent from the query is put in the map with the value
                        // null.
                        String value = params.get(key);
                        if (value == null) {
                            mapParamObj.put(key, null);
                        } else {
                            Object paramObj = decoder.toObject(value,
                                    paramClass);
                            mapParamObj.put(key, paramObj);
                        }

                    }
                }
            }
        }
        return mapParamObj;
    }

    /**
     * 执行算法的方法，由子类实现。
     */
    protected abstract Object runArithMetic(Map<String, Object> mapParamObj);

    /**
     * 算法需要的参数名称和类型的键值对。子类实现。
     */
    @SuppressWarnings("rawtypes")
    protected abstract Map<String, Class> createArithParamClassMappings();

    @Override
    public Object getResourceContent() {
        try {
            Map<String, Object> mapParamObj = getUrlParamObject();
            checkUrlParamValid(mapParamObj);
            // A HttpException thrown by checkUrlParamValid is also caught below, so whatever
            // status it carried, the client gets 400.
            return runArithMetic(mapParamObj);
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    e.getMessage(), e);
        }
    }

    /**
     * 应该有的参数没有参数，或者参数值不合法等等，此时应抛出HttpException，不应该返回null
     * @param mapParamObj
     */
    protected abstract void checkUrlParamValid(Map mapParamObj);

    @Override
    public Object getChildResourceStatus(String childId) {
        return null;
    }

    @Override
    public void addResourceContent(Object value) {
        // The write operations below all answer 405. addResourceContent and createChild use the
        // POST message key, create and update use the PUT key, and doDelete uses the DELETE key.
        // Each message is filled in with the resource's config ID.
        throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
                resourceManager.getMessage("post.method.notAllowed",
                        getResourceConfigID()));
    }

    @Override
    public void create(Object value) throws HttpException {
        throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
                resourceManager.getMessage("put.method.notAllowed",
                        getResourceConfigID()));

    }

    @Override
    public PostResult createChild(Object value) throws HttpException {
        throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
                resourceManager.getMessage("post.method.notAllowed",
                        getResourceConfigID()));
    }

    @Override
    public void doDelete() throws HttpException {
        throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
                resourceManager.getMessage("delete.method.notAllowed",
                        getResourceConfigID()));

    }

    @Override
    public Object getRequestEntityObject() throws HttpException {
        return null;
    }

    @Override
    public RequestEntityParamInfo getRequestEntityParamInfo(
            Method method) {
        return null;
    }

    @Override
    public abstract boolean isResourceExist();//资源是否存在，由子类实现。

    @Override
    public boolean isUpdate() {
        return true;
    }

    @Override
    public void update(Object value) throws HttpException {
        throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
                resourceManager.getMessage("put.method.notAllowed",
                        getResourceConfigID()));
    }

    @Override
    public boolean isAddContent() {
        return false;
    }

}
