/*
 * Serves the CAS attribute rules over REST: GET returns the rules held by Manager, POST adds one
 * CasRule, and PUT either deletes rules by attribute value or applies a CasRuleUpdateParameter.
 * getRequestEntityObject decodes the body, checkRequestEntityObjectValid checks its type, and
 * createChild or update act on it. All three branch on the same HTTP method and isDelete test, so
 * a change to one branch must be matched in the others. The CAS realm fetched at construction
 * decides whether the resource exists, and so whether PUT is treated as an update.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.security.CasRealm;
import com.torrerio.services.security.CasRule;
import com.torrerio.services.security.CasRuleUpdateParameter;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 管理Cas规则的Resource类
 */
public class CasRulesResource extends ResourceBaseAdapter {
    private static final ResourceManager resourceManager = new ResourceManager("resource.securityManageResources");
    private static final LocLogger logger = LogUtil.getLocLogger(CasConfigResource.class, resourceManager);

    /**
     * Read once in the constructor; null makes isResourceExist, and so isUpdate, return false.
     */
    private CasRealm casRealm = null;

    public CasRulesResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(Arrays.asList("GET", "POST", "PUT"));
        casRealm = ShiroUtil.getCasRealm();
    }

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        // HTML is removed so this resource is not offered as an HTML page; a null list from the
        // base class is returned unchanged.
        List list = super.getSupportedMediaTypes();
        if (list != null) {
            list.remove(MediaType.TEXT_HTML);
        }

        return list;
    }

    @Override
    public Object getResourceContent() {
        return Manager.getInstance().getCasRules();
    }

    @Override
    public Object getRequestEntityObject() {
        Method method = getMethod();
        Object result = null;

        // The decoder follows the request entity's media type; for GET or any other method no
        // decoding happens and null is returned.
        Decoder decoder = getAdaptedDecoder(this.getRequestEntityVariant().getMediaType());
        try {
            if (Method.PUT.equals(method)) {
                // With isDelete=true the body must be an array of attribute values, for example
                // ["a","b"]; otherwise it is read as an update parameter.
                if (isDeleteRequest()) {
                    result = decoder.toObject(getRequest().getEntityAsText(), String[].class);
                } else {
                    result = decoder.toObject(getRequest().getEntityAsText(), CasRuleUpdateParameter.class);
                }
            } else if (Method.POST.equals(method)) {
                result = decoder.toObject(getRequest().getEntityAsText(), CasRule.class);
            }

        } catch (Exception e) {
            // Any decoding failure is reported to the client as 400 Bad Request, carrying the
            // exception message.
            logger.debug(e.getMessage(), e);
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }

        return result;
    }

    /**
     * Only a value Boolean.parseBoolean accepts as true (case-insensitive "true") gives a delete;
     * a missing parameter, an empty map or "yes" all give false.
     */
    private boolean isDeleteRequest() {
        Map urlParam = this.getURLParameter();
        if (urlParam != null && urlParam.size() > 0 && urlParam.containsKey("isDelete")) {
            return Boolean.parseBoolean((String) urlParam.get("isDelete"));
        }
        return false;
    }

    public void checkRequestEntityObjectValid(Object requestEntityObject) {
        // A null body is rejected for every method before the type checks.
        if (requestEntityObject == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("SERVICES_IMPL_POSTPARAMETER_NULL"));
        }

        Method method = getMethod();
        if (Method.PUT.equals(method)) {
            if (isDeleteRequest()) {
                // These type checks guard the unchecked casts later made in update and
                // createChild.
                if (!(requestEntityObject instanceof String[])) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("SERVICES_IMPL_POSTPARAMETER_INVALID"));
                }
            } else {
                if (!(requestEntityObject instanceof CasRuleUpdateParameter)) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("SERVICES_IMPL_POSTPARAMETER_INVALID"));
                }
            }
        } else if (Method.POST.equals(method)) {
            if (!(requestEntityObject instanceof CasRule)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("SERVICES_IMPL_POSTPARAMETER_INVALID"));
            } else {
                CasRule rule = (CasRule) requestEntityObject;
                // A blank value such as "  " is rejected because rules are later addressed by this
                // attribute value.
                if (StringUtils.isBlank(rule.attributeValue)) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("CASRULESRESOURCE_CHECKREQUESTENTITYOBJECTVALID_ATTRIBUTEVALUE_NULL"));
                }

                // The rule is changed in place so later code always receives a non-null roles
                // list.
                if (rule.roles == null) {
                    rule.roles = new ArrayList<>();
                }
            }
        }
    }

    @Override
    public boolean creatingResourceReturn() {
        return true;
    }

    /**
     * The cast relies on checkRequestEntityObjectValid having confirmed a CasRule; success is set
     * only if addCasAttributeRule returns without throwing.
     */
    public PostResult createChild(Object childContent) {
        PostResult returnValue = new PostResult();
        MethodResult methodResult = new MethodResult();

        Manager.getInstance().addCasAttributeRule((CasRule) childContent);
        methodResult.setSucceed(true);

        returnValue.childContent = methodResult;

        return returnValue;
    }

    public boolean isUpdate() {
        return this.isResourceExist();
    }

    public void update(Object requestEntityObject) {
        // The delete decision is read again from the URL, matching the branch used when the body
        // was decoded.
        if (isDeleteRequest()) {
            String[] attributeValueList = (String[]) requestEntityObject;
            Manager.getInstance().deleteCasAttributeRules(Arrays.asList(attributeValueList));
        } else {
            CasRuleUpdateParameter casRuleUpdateParameter = (CasRuleUpdateParameter) requestEntityObject;
            Manager.getInstance().updataCasRules(casRuleUpdateParameter);
        }
    }

    @Override
    public boolean isResourceExist() {
        return this.casRealm != null;
    }
}
