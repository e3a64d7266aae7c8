/*
 * Abstract Restlet resource that takes a POSTed parameter set, runs an algorithm on it, and then
 * either returns the result or keeps it in the shared TempObjRepository as a child resource.
 * getRequestEntityObject decodes the body into a Map, using the parameter-to-class mapping that
 * the subclass supplies. createChild then validates that map and follows one of three paths. With
 * asynchronousReturn=true it schedules an AsynchronizedTask and answers with a reserved ID at
 * once. Otherwise it runs runArithmetic inline and either returns the result object directly or
 * stores it under a generated key. getChildResourceStatus and the child listings later read those
 * stored entries back, and every repository call is keyed by getArithName.
 */
package com.torrerio.services.rest.resources;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.MediaTypeMappingInfo;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.Variant;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 
 * 空间分析中算法的资源类
 * 
 * 
 */
public abstract class AlgorithmResultSetResource extends ResourceBase implements ArithmeticExecuter {
    /**
     * The logger is static and shared by all instances, and it uses the default-locale message
     * conveyor. Its only use is the warning when the rest context is missing.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory=new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = locLoggerFactory.getLocLogger(AlgorithmResultSetResource.class);
    /**
     * Looks up localized text by key for every exception message raised in this class.
     */
    private ResourceManager resourceManager = new ResourceManager("resource/rest");
    /**
     * Raw request body text. It is filled in the constructor for PUT/POST requests and read again
     * in getRequestEntityObject before decoding.
     */
    private String entityText;

    public AlgorithmResultSetResource(Context context, Request request, Response response) {
        super(context, request, response);
        // POST is the only operation advertised, which matches create, update and doDelete all
        // refusing their methods.
        List<String> operations = new ArrayList<String>();
        operations.add("POST");
        addSupportedOperations(operations);
        // The body is read eagerly for PUT and POST, so a body that cannot be read fails the
        // request with 400 before any handler runs.
        if (request.getMethod().equals(Method.PUT) || request.getMethod().equals(Method.POST)) {
            try {
                entityText = getRequest().getEntityAsText();
            } catch (Exception e) {
                HttpException exception = new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
                throw exception;
            }
        }
    }

    /**
     * Repository namespace for this algorithm. It is used to reserve asynchronous IDs, store
     * results, list status keys and look results up again.
     */
    protected abstract String getArithName();

    @Override
    public abstract Object runArithmetic(Map inputArgs);

    /**
     * Maps each request parameter name to the class it decodes into. The same map drives body
     * decoding and is reported for POST in getRequestEntityParamInfo.
     */
    public abstract Map<String, Class> createArithParamClassMappings();

    /**
     * Chooses a decoder from the media type of the request variant and decodes the body text into
     * a parameter map. If no decoder fits, the request fails with 415 and the message names the
     * media type. A null or empty body returns null, which createChild then rejects with 400.
     */
    @Override
    public Object getRequestEntityObject() {
        Object entity = null;
        Variant variant = getRequestEntityVariant();
        Decoder decoder = getAdaptedDecoder(variant.getMediaType());
        if (decoder != null) {
            try {
                entityText = getRequest().getEntityAsText();
            } catch (Exception e) {
                HttpException exception = new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
                throw exception;
            }
            if (entityText != null && !entityText.equals("")) {
                Map<String, Class> classMappings = createArithParamClassMappings();
                entity = decoder.toMap(entityText, classMappings);
            }
        } else {
            HttpException exception = new HttpException(resourceManager.getMessage(
                    "AlgorithmResultSetResource.getRequestEntityObject.mediaType.notSupported",
                    variant.getMediaType().getName()));
            exception.setErrorStatus(Status.CLIENT_ERROR_UNSUPPORTED_MEDIA_TYPE);
            throw exception;
        }
        return entity;
    }

    /**
     * Runs the POST flow. A null entity gets 400, and an entity that is not a Map falls through to
     * return an empty PostResult. An HttpException thrown inside keeps its own status, while any
     * other exception becomes a 500 that wraps the original.
     */
    @Override
    public PostResult createChild(Object entity) throws HttpException {
        PostResult result = new PostResult();
        if (entity == null) {
            HttpException exception = new HttpException(resourceManager.getMessage("requestEntity.null"));
            exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exception;
        }
        if (entity instanceof Map) {
            try {
                Map inParameters = (Map) entity;
                checkRequestEntityObjectValid(inParameters);
                boolean isAsynchronizedReturn = isAsynchronousReturn();
                TempObjRepository tempObjRepository = getArithParamAndResultDepository();
                // The hold time for the stored entry comes from the configured default together
                // with the URL parameters, as worked out in HttpUtil.
                double timeLength = HttpUtil.getTempObjHoldTime(getRestContext().getRestConfig().getDefaultHoldTime(),
                        getURLParameter());
                if (isAsynchronizedReturn) {
                    // The ID is reserved before the algorithm runs, so the client can poll for it
                    // right away. For example, remaining URL ".../buffer" and ID "abc" give
                    // childUrl ".../buffer/abc".
                    String asynchronizedID = tempObjRepository.getAsynchronizedID(getArithName());
                    String remainingURL = getRemainingURL();

                    result.childUrl = remainingURL + "/" + asynchronizedID;
                    result.isAsynchronizedReturn = true;

                    AsynchronizedTask task = new AsynchronizedTask(tempObjRepository, getArithName(), inParameters,
                            asynchronizedID, timeLength, this);
                    // Each asynchronous request gets its own Timer. The task fires after 100 ms on
                    // that timer's thread and calls back into this resource's runArithmetic.
                    java.util.Timer timer = new java.util.Timer();
                    timer.schedule(task, 100);
                } else {
                    Object resultObject = runArithmetic(inParameters);
                    // When creatingResourceReturn() is true the result is placed in the response
                    // as is, and nothing is saved to the repository.
                    if (creatingResourceReturn()) {
                        result.childContent = resultObject;
                    } else {
                        // The returned key is both the child ID and the last path segment of the
                        // child URL, and getChildResourceStatus later recovers the same key from
                        // that segment.
                        String tempKey = tempObjRepository.saveParamResultEntity(getArithName(), inParameters,
                                resultObject, timeLength);
                        String remainingURL = getRemainingURL();
                        result.childUrl = remainingURL + "/" + tempKey;
                        result.childID = tempKey;
                        if (isReturnCustomResult()) {
                            result.customResult = getCustomResult(resultObject);
                        }
                    }
                }
            } catch (HttpException e) {
                throw e;
            } catch (Exception e) {
                HttpException exception = new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
                throw exception;
            }
        }
        return result;
    }

    /**
     * Hook for reshaping the response payload. The default returns the result unchanged, and it is
     * called only when returnCustomResult=true.
     */
    protected Object getCustomResult(Object result) {
        return result;
    }

    /**
     * True only when the returnCustomResult URL parameter equals "true" in any letter case. A
     * missing parameter map, an empty map or any other value gives false.
     */
    private boolean isReturnCustomResult() {
        boolean isReturnCustomResult = false;
        Map<String, String> urlParameter = getURLParameter();
        if (urlParameter != null && urlParameter.size() > 0) {
            // URL参数returnCustomResult为true时，才返回自定义结果
            String returnCustomResult = urlParameter.get("returnCustomResult");
            if (returnCustomResult != null && returnCustomResult.equalsIgnoreCase("true")) {
                isReturnCustomResult = true;
            }
        }
        return isReturnCustomResult;
    }

    /**
     * Returns the repository from the rest context. If there is no context it returns null and
     * logs a warning.
     */
    protected TempObjRepository getArithParamAndResultDepository() {
        RestContext appContext = null;
        TempObjRepository tempObjRepository = null;
        appContext = getRestContext();
        if (appContext == null) {
            logger.warn(resourceManager.getMessage("appContext.notInited"));
        } else {
            tempObjRepository = appContext.getTempObjRepository();
        }
        return tempObjRepository;
    }

    @Override
    public void addResourceContent(Object entityObject) {

    }

    /**
     * PUT is not supported here, so this answers with 405 and a message that names the resource
     * config ID. update does the same.
     */
    @Override
    public void create(Object rsInfo) throws HttpException {
        HttpException exception = new HttpException(resourceManager.getMessage("put.method.notAllowed",
                getResourceConfigID()));
        exception.setErrorStatus(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED);
        throw exception;
    }

    @Override
    public void doDelete() throws HttpException {
        HttpException exception = new HttpException(resourceManager.getMessage("delete.method.notAllowed",
                getResourceConfigID()));
        exception.setErrorStatus(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED);
        throw exception;
    }

    @Override
    public Object getChildResourceStatus(String childResourceUrl) {
        if (childResourceUrl == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("AlgorithmResultSetResource.getChildResourceStatus.argument.childResourceUrl.null"));
        }
        // 如果是Object的URL应该有/

        if (childResourceUrl.indexOf("http://") == -1 || childResourceUrl.indexOf('/') == -1) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("AlgorithmResultSetResource.getChildResourceStatus.argument.childResourceUrl.notValid"));
        }
        String key = childResourceUrl.substring(childResourceUrl.lastIndexOf('/') + 1);
        if (key.indexOf('.') != -1) {
            key = key.substring(0, key.lastIndexOf('.'));
        }
        return getArithParamAndResultDepository().getArithResult(getArithName(), key);
    }

    /**
     * This resource has no content of its own, which fits isResourceExist, isUpdate and
     * isAddContent all returning false.
     */
    @Override
    public Object getResourceContent() {
        Object result = null;

        return result;
    }

    @Override
    public boolean isAddContent() {
        return false;
    }

    @Override
    public boolean isResourceExist() {
        return false;
    }

    @Override
    public boolean isUpdate() {
        return false;
    }

    @Override
    public void update(Object rsInfo) throws HttpException {
        HttpException exception = new HttpException(resourceManager.getMessage("put.method.notAllowed",
                getResourceConfigID()));
        exception.setErrorStatus(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED);
        throw exception;
    }

    /**
     * Describes the expected body only for POST, as a field map from createArithParamClassMappings
     * with indiscerptible set to false. Any other method returns null, and a null method throws
     * IllegalArgumentException.
     */
    @Override
    public RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
        if (method == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("AlgorithmResultSetResource.getRequestEntityParamInfo.argument.method.null"));
        }
        if (method.equals(Method.POST)) {
            RequestEntityParamInfo requestEntityParamInfo = new RequestEntityParamInfo();
            requestEntityParamInfo.indiscerptible = false;
            requestEntityParamInfo.fieldMapping = createArithParamClassMappings();
            return requestEntityParamInfo;
        }
        return null;
    }

    /**
     * Only a case-insensitive "true" turns on asynchronous mode. A missing, empty or any other
     * value runs the algorithm synchronously.
     */
    protected boolean isAsynchronousReturn() {
        String asynchronizedStr = getURLParameter().get("asynchronousReturn");
        if (asynchronizedStr != null && !asynchronizedStr.equals("")) {
            if (asynchronizedStr.equalsIgnoreCase("true")) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Builds one listing entry for each status key stored under getArithName. When
     * resourceConfigID is null or empty, no entries are added. When the config cannot be found,
     * entries are still added but their fields stay unset. Each path has the form
     * remainingURL/key.postfix, for example ".../buffer/abc.json".
     */
    protected Object getChildResourceInfos(String resourceConfigID) {
        List<ChildResourceInfo> childResourceInfos = new ArrayList<ChildResourceInfo>();

        List<String> keys = getRestContext().getTempObjRepository().getAllStatusKeys(getArithName());
        for (Object object : keys) {
            ChildResourceInfo childResourceInfo = new ChildResourceInfo();
            String name = (String) object;
            String resourceConfigID2 = resourceConfigID;
            if (resourceConfigID2 != null && !resourceConfigID2.equals("")) {
                ResourceConfig resourceConfig = getResourceConfig(resourceConfigID2);
                if (resourceConfig != null) {
                    childResourceInfo.name = name;
                    childResourceInfo.path = getRemainingURL() + "/" + name + "." + getPreferredUrlPostfix();
                    childResourceInfo.supportedMediaTypes = getSupportedMediaTypes(getResourceConfig(resourceConfigID));
                    childResourceInfo.resourceType = resourceConfig.getResourceType();
                }
                childResourceInfos.add(childResourceInfo);
            }
        }
        return childResourceInfos;
    }

    /**
     * Same listing, but it iterates the keys of the repository's status-object map instead of the
     * status-key list.
     */
    protected Object getChildResourceInfos(String resourceConfigID, String ArithName, String ArithParam) {

        List<ChildResourceInfo> childResourceInfos = new ArrayList<ChildResourceInfo>();

        Map<String, Object> holder = getRestContext().getTempObjRepository().getAllStatusObject(getArithName());
        for (Map.Entry<String, Object> entry : holder.entrySet()) {
            ChildResourceInfo childResourceInfo = new ChildResourceInfo();

            String key = entry.getKey();
            String resourceConfigID2 = resourceConfigID;
            if (resourceConfigID2 != null && !resourceConfigID2.equals("")) {
                ResourceConfig resourceConfig = getResourceConfig(resourceConfigID2);
                if (resourceConfig != null) {
                    childResourceInfo.name = key;
                    childResourceInfo.path = getRemainingURL() + "/" + key + "." + getPreferredUrlPostfix();
                    childResourceInfo.supportedMediaTypes = getSupportedMediaTypes(getResourceConfig(resourceConfigID));
                    childResourceInfo.resourceType = resourceConfig.getResourceType();
                }
                childResourceInfos.add(childResourceInfo);
            }
        }
        return childResourceInfos;
    }

    /**
     * Matches the preferred variant's media type against the configured media-type mappings to get
     * a URL suffix. If several mappings match, the last one wins. With no match, or no preferred
     * media type, it returns "".
     */
    private String getPreferredUrlPostfix() {
        String postfix = "";
        Variant preferredVariant = getPreferredVariant();
        if (preferredVariant != null && preferredVariant.getMediaType() != null) {
            MediaType mediaType = preferredVariant.getMediaType();
            List<MediaTypeMappingInfo> mappingInfos = getRestContext().getRestConfig().getRelationInfos();
            if (mappingInfos != null && mappingInfos.size() > 0) {
                for (MediaTypeMappingInfo mappingInfo : mappingInfos) {
                    if (mappingInfo != null) {
                        if (mappingInfo.getMediaType() != null && mappingInfo.getMediaType().equals(mediaType)) {
                            postfix = mappingInfo.getUrlPostfix();
                        }
                    }
                }
            }
        }
        return postfix;
    }
}
