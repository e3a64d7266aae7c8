/*
 * Serves one field of a dataset as a REST resource, addressed by name or by position in the URL.
 * The constructor loads the dataset's whole field list once, resolves the requested name against
 * it and keeps a reference to the matching entry. GET returns that entry with URIs of six
 * statistic children; create appends a new field; update changes only caption and default value;
 * doDelete drops the entry. Each write edits the loaded list in place and hands the whole list
 * back to the data component, so fieldInfos and fieldInfo must be set in the constructor before
 * any handler runs, and system fields get only GET and HEAD.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.NotSupportedEditException;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.FieldContent;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.commontypes.ResourceType;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.resource.DataRestResource;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.rest.util.DataUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;

/**
 * 资源FieldResource
 */
public class FieldResource extends ResourceBase {
	
	/**
	 * <p>
	 *  成员变量
	 * </p>
	 */
	
	private List<FieldInfo> fieldInfos;

    /**
     * Entry of fieldInfos whose name matches the URL ignoring case, kept by reference so update
     * and doDelete act on that very list element; null when no field matched.
     */
    private FieldInfo fieldInfo;
    
    /**
     * Data component for the named data source, obtained through dataUtil; every read and write of
     * the field list goes through it.
     */
    private Data data;

    private String datasourceName;
    
    private String datasetName;
    
    /**
     * Name from the URL after decoding, extension stripping and index lookup; when it matched a
     * field ignoring case it keeps the request's spelling, so it may differ in case from the
     * stored name.
     */
    private String fieldName;
    
    /**
     * Helper built with this resource, used to read the data source and dataset names from the
     * request.
     */
    private DataUtil dataUtil = new DataUtil(this);
    
    /**
     * Message bundle shared by all instances; every error text here is looked up in it by a key
     * from DataRestResource.
     */
    private static ResourceManager resourceManager = new ResourceManager("resource.DataRestResourceResource");

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param request
	 * @param response
	 * @throws DataException
	 */
    public FieldResource(Context context, Request request, Response response) throws DataException {
        super(context, request, response);
        // These steps depend on each other: the data component needs the data source name, the
        // dataset name is read through that component, and the field list must be loaded before
        // resolveFieldName and isSystemFieldSelected search it.
        this.datasourceName = this.dataUtil.getDatasourceName(request);
        this.data = this.dataUtil.getDataComponent(this.datasourceName);
        this.datasetName = this.dataUtil.getDatasetName(this.data, request);
        this.loadFieldInfos();
        this.fieldName = this.resolveFieldName();
        // A system field is read-only here, getting GET and HEAD but not PUT or DELETE; a name
        // that matches no field counts as not system, so PUT stays open for creating it.
        boolean isSystemFieldSelected = this.isSystemFieldSelected();
        List supportedOperations = new ArrayList();
        supportedOperations.add("GET");
        if (!isSystemFieldSelected) {
            supportedOperations.add("PUT");
            supportedOperations.add("DELETE");
        }
        supportedOperations.add("HEAD");
        this.addSupportedOperations(supportedOperations);
        // Runs last because it matches against fieldName, which is only set above.
        this.findCurrentField();
    }

	/**
	 * @see ResourceBase#isResourceExist()
	 */
    @Override
    public final boolean isResourceExist() {
        // True only when the dataset exists and the constructor found the field; a DataException
        // from the lookup is reported as not existing rather than as an error.
        try {
            return this.data.containsDataset(this.datasourceName, this.datasetName) && this.fieldInfo != null;
        } catch (DataException e) {
            return false;
        }
    }

	/**
	 * @see ResourceBase#getResourceContent()
	 */
    @Override
    public final Object getResourceContent() {
        // Example: for a base URL ending in /fields/NAME the children are /fields/NAME/MAX, /MIN,
        // /AVERAGE, /STDDEVIATION, /SUM and /VARIANCE, in that order, which differs from the order
        // used in getChildResourceInfos.
        FieldContent fieldContent = new FieldContent();
        fieldContent.fieldInfo = this.fieldInfo;
        List childUriList = new ArrayList();
        String baseUrl = this.getRemainingURL();
        childUriList.add(baseUrl + "/MAX");
        childUriList.add(baseUrl + "/MIN");
        childUriList.add(baseUrl + "/AVERAGE");
        childUriList.add(baseUrl + "/STDDEVIATION");
        childUriList.add(baseUrl + "/SUM");
        childUriList.add(baseUrl + "/VARIANCE");
        fieldContent.childUriList = childUriList;
        return fieldContent;
    }

	/**
	 * @see ResourceBase#getRealtimeResourceStatus()
	 */
    @Override
    protected final Object getRealtimeResourceStatus() {
        // No live status is kept for a field, so null is returned.
        return null;
    }

	/**
	 * @see ResourceBase#isUpdate()
	 */
    @Override
    public final boolean isUpdate() {
        // Mirrors isResourceExist: true for an existing field, false when the dataset or the field
        // is absent.
        return this.isResourceExist();
    }

	/**
	 * @see ResourceBase#getRequestEntityObject()
	 */
    @Override
    public final Object getRequestEntityObject() {

        Object object = null;
        // The decoder is chosen from the media type of the request entity.
        Decoder adaptedDecoder = this.getAdaptedDecoder(this.getRequestEntityVariant().getMediaType());
        try {
            String entityStr = this.getRequest().getEntityAsText();
            object = adaptedDecoder.toObject(entityStr, FieldInfo.class);
        } catch (Exception e) {
            // Any failure while reading or decoding the body, whatever its type, becomes 400 with
            // a fixed message and the cause attached.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, FieldResource.resourceManager
                    .getMessage(DataRestResource.FIELDRESOURCE_GETENTITY_ENTITYTOOBJ_FAIL), e);
        }

        return object;
    }

	/**
	 * @see ResourceBase#checkRequestEntityObjectValid(Object)
	 */
    @Override
    public final void checkRequestEntityObjectValid(Object object) {
        HttpException ex;
        // Null and non-FieldInfo objects are both rejected with 400, so create and update can cast
        // safely after calling this.
        if (object == null) {
            ex = new HttpException(FieldResource.resourceManager
                    .getMessage(DataRestResource.FIELDRESOURCE_CHECKENTITY_ENTITY_NULL));
            ex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw ex;
        }
        if (!(object instanceof FieldInfo)) {
            ex = new HttpException(FieldResource.resourceManager
                    .getMessage(DataRestResource.FIELDRESOURCE_CHECKENTITY_ENTITY_NOT_FIELDINFO));
            ex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw ex;
        }
    }

	/**
	 * @see ResourceBase#create(Object)
	 */
    @Override
    public final void create(Object requestEntityObject) {

        this.checkRequestEntityObjectValid(requestEntityObject);
        FieldInfo fieldInfoEntity = (FieldInfo) requestEntityObject;
        // The name in the body must equal the name from the URL exactly, case included; because
        // resolveFieldName keeps the request's spelling, a body name differing only in case is
        // rejected.
        if (!fieldName.equals(fieldInfoEntity.name)) {
            HttpException ex = new HttpException(FieldResource.resourceManager
                    .getMessage(DataRestResource.DATASETNAME_INURLANDENTITY_NOTEQUAL));
            ex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw ex;
        }
        // 验证字段名长度不超过30
        String fieldName = fieldInfoEntity.name;
        // At most 30 characters: a 30-character name passes and a 31-character name is rejected.
        if (fieldName.length() > 30) {
            HttpException ex = new HttpException(FieldResource.resourceManager
                    .getMessage(DataRestResource.FIELDRESOURCE_CREATE_FIELDNAME_TOOLONG));
            ex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw ex;
        }

        // Exact, case-sensitive duplicate check against the list loaded in the constructor.
        for (int i = 0; i < this.fieldInfos.size(); i++) {

            if (fieldName.equals(this.fieldInfos.get(i).name)) {
                HttpException ex = new HttpException(FieldResource.resourceManager
                        .getMessage(DataRestResource.FIELDRESOURCE_CREATE_FIELDNAME_EXIST));
                ex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
                throw ex;
            }
        }

        // The new entry is appended, so it comes after all existing fields, and the whole list is
        // written back.
        this.fieldInfos.add(fieldInfoEntity);

        try {
            this.data.updateFieldInfos(this.datasourceName, this.datasetName, this.fieldInfos);
        } catch (IllegalArgumentException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        } catch (NotSupportedEditException e) {
            throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, e.getMessage(), e);
        } catch (DataException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, FieldResource.resourceManager
                    .getMessage(DataRestResource.FIELDRESOURCE_CREATE_ADDFIELD_FAIL), e);
        } catch (InvalidLicenseException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, FieldResource.resourceManager
                    .getMessage(DataRestResource.FIELDRESOURCE_CREATE_ADDFIELD_FAIL).concat(";")
                    .concat(e.getMessage()), e);
        }
    }

	/**
	 * @see ResourceBase#update(Object)
	 */
    @Override
    public final void update(Object requestEntityObject) {

        this.checkRequestEntityObjectValid(requestEntityObject);
        FieldInfo fieldInfoEntity = (FieldInfo) requestEntityObject;
        // 初始字段信息不可变信息
        HttpException ex;
        // These five checks reject any change to isRequired, isSystemField, isZeroLengthAllowed,
        // maxLength or type with 400, naming the property; this.fieldInfo is dereferenced, so the
        // field must have been found in the constructor.
        if (fieldInfoEntity.isRequired != this.fieldInfo.isRequired) {
            ex = new HttpException(FieldResource.resourceManager.getMessage(
                    DataRestResource.FIELDRESOURCE_UPDATE_VALID_CHANGE, "isRequired"));
            ex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw ex;
        }
        if (fieldInfoEntity.isSystemField != this.fieldInfo.isSystemField) {
            ex = new HttpException(FieldResource.resourceManager.getMessage(
                    DataRestResource.FIELDRESOURCE_UPDATE_VALID_CHANGE, "isSystemField"));
            ex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw ex;
        }
        if (fieldInfoEntity.isZeroLengthAllowed != this.fieldInfo.isZeroLengthAllowed) {
            ex = new HttpException(FieldResource.resourceManager.getMessage(
                    DataRestResource.FIELDRESOURCE_UPDATE_VALID_CHANGE, "isZeroLengthAllowed"));
            ex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw ex;
        }

        if (fieldInfoEntity.maxLength != this.fieldInfo.maxLength) {
            ex = new HttpException(FieldResource.resourceManager.getMessage(
                    DataRestResource.FIELDRESOURCE_UPDATE_VALID_CHANGE, "maxLength"));
            ex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw ex;
        }
        if (fieldInfoEntity.type != this.fieldInfo.type) {
            ex = new HttpException(FieldResource.resourceManager.getMessage(
                    DataRestResource.FIELDRESOURCE_UPDATE_VALID_CHANGE, "type"));
            ex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw ex;
        }

        // Only caption and defaultValue are copied from the body; every other property in the body
        // is ignored.
        for (int i = 0; i < this.fieldInfos.size(); i++) {
            // Only the field addressed by the URL is changed; the name in the body does not
            // select the entry.
            if (this.fieldInfos.get(i) == this.fieldInfo) {
                this.fieldInfos.get(i).caption = fieldInfoEntity.caption;
                this.fieldInfos.get(i).defaultValue = fieldInfoEntity.defaultValue;
            }
        }
        try {
            this.data.updateFieldInfos(this.datasourceName, this.datasetName, this.fieldInfos);
        } catch (IllegalArgumentException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        } catch (NotSupportedEditException e) {
            throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, e.getMessage(), e);
        } catch (DataException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, FieldResource.resourceManager
                    .getMessage(DataRestResource.FIELDRESOURCE_UPDATE_UPDATEFIELD_FAIL), e);
        } catch (InvalidLicenseException e) {
            throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE,
                    FieldResource.resourceManager.getMessage(
                            DataRestResource.FIELDRESOURCE_UPDATE_UPDATEFIELD_FAIL).concat(";")
                            .concat(e.getMessage()), e);
        }
    }

	/**
	 * @see ResourceBase#doDelete()
	 */
    @Override
    public final void doDelete() {
        // Removes the current entry from the loaded list and writes the remaining fields back;
        // errors map as in update.
        this.fieldInfos.remove(this.fieldInfo);
        try {
            this.data.updateFieldInfos(this.datasourceName, this.datasetName, this.fieldInfos);
        } catch (IllegalArgumentException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        } catch (NotSupportedEditException e) {
            throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, e.getMessage(), e);
        } catch (DataException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, FieldResource.resourceManager
                    .getMessage(DataRestResource.FIELDRESOURCE_DELETE_DELETEFIELD_FAIL), e);
        } catch (InvalidLicenseException e) {
            throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE,
                    FieldResource.resourceManager.getMessage(
                            DataRestResource.FIELDRESOURCE_DELETE_DELETEFIELD_FAIL).concat(";")
                            .concat(e.getMessage()), e);
        }
    }

	/**
	 * @see Resource#addResourceContent(Object)
	 */
    @Override
    public void addResourceContent(Object childResourceObject) {

    }

	/**
	 * @see Resource#createChild(Object)
	 */
    @Override
    public final PostResult createChild(Object childObject) {
        // A field takes no children by POST, so null is returned.
        return null;
    }

	/**
	 * @see Resource#getChildResourceStatus(String)
	 */
    @Override
    public final Object getChildResourceStatus(String childResourceID) {
        return null;
    }

	/**
	 * @see Resource#isAddContent()
	 */
    @Override
    public final boolean isAddContent() {
        return false;
    }

	/**
	 * @see Resource#getChildResourceInfos()
	 */
    @Override
    public List<ChildResourceInfo> getChildResourceInfos() {

        // Same six statistic children as getResourceContent, built by createChildResourceInfo; any
        // exception while building them becomes 400.
        List<ChildResourceInfo> childResourceInfos = new ArrayList<ChildResourceInfo>();
        try {
            childResourceInfos.add(this.createChildResourceInfo("AVERAGE"));
            childResourceInfos.add(this.createChildResourceInfo("MAX"));
            childResourceInfos.add(this.createChildResourceInfo("MIN"));
            childResourceInfos.add(this.createChildResourceInfo("STDDEVIATION"));
            childResourceInfos.add(this.createChildResourceInfo("SUM"));
            childResourceInfos.add(this.createChildResourceInfo("VARIANCE"));
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
        return childResourceInfos;
    }

	/**
	 * 根据给定名称创建统计子资源信息
	 * 
	 * @param resourceName
	 */
    private ChildResourceInfo createChildResourceInfo(String resourceName) {

        ChildResourceInfo childResourceInfo = new ChildResourceInfo();
        childResourceInfo.name = resourceName;
        // Example: a remaining URL ending in /fields/NAME and resourceName SUM give the path
        // /fields/NAME/SUM.
        childResourceInfo.path = this.getRemainingURL() + "/" + resourceName;
        // Every statistic child shares the configuration ID statistic and is marked an arithmetic
        // resource.
        String childResConfigID = "statistic";
        childResourceInfo.resourceConfigID = childResConfigID;
        childResourceInfo.resourceType = ResourceType.ArithmeticResource;
        // Media types come from this resource's own configuration, not from the child's.
        childResourceInfo.supportedMediaTypes = this.getSupportedMediaTypes(this.getResourceConfig());
        return childResourceInfo;
    }

	/**
	 * 从请求中解析字段名，去掉扩展名，支持按序号指定字段
	 */
    private String resolveFieldName() {

        // The fieldName attribute is URL-decoded first so percent-encoded characters can match
        // stored names.
        String fieldName = (String) this.getRequest().getAttributes().get("fieldName");
        fieldName = Reference.decode(fieldName);
        // Everything from the last dot on is dropped as an extension: NAME.json becomes NAME and
        // a.b.json becomes a.b.
        if (fieldName.indexOf('.') != -1) {
            fieldName = fieldName.substring(0, fieldName.lastIndexOf('.'));
        }
        // A name match wins over the numeric reading, so a field literally named 2 is found by
        // name before position 2 is tried.
        for (FieldInfo fieldInfo : this.fieldInfos) {
            // 服务端统一处理大小写
            if (fieldInfo.name.equalsIgnoreCase(fieldName)) {
                return fieldName;
            }
        }
        // 判断传入字符为数字情况
        if (fieldName.matches("\\d*")) {
            // Digits are read as a zero-based index into the field list: with five fields, 2
            // selects the third field's stored name, while 7 is left as the text 7 and then
            // matches no field.
            int order = Integer.parseInt(fieldName);
            if (order >= 0 && order < this.fieldInfos.size()) {
                fieldName = this.fieldInfos.get(order).name;
            }
        }
        // The result keeps the request's spelling when it matched by name, or is the stored name
        // when chosen by position.
        return fieldName;
    }

	/**
	 * 判断是否选择系统字段，如选择系统字段，则只响应get内容，不响应其他add、put、delete
	 * 
	 * @return 是否选择的是系统字段
	 */
    private boolean isSystemFieldSelected() {
        // Stays -1 when no field matches, which is treated as not a system field.
        int fieldIndex = -1;
        for (int i = 0; i < this.fieldInfos.size(); i++) {
            // The name is resolved again on each pass through the loop, and the match here
            // ignores case, as in findCurrentField.
            if (this.resolveFieldName().equalsIgnoreCase(this.fieldInfos.get(i).name)) {
                fieldIndex = i;
                break;
            }
        }
        if (fieldIndex == -1) {
            return false;
        }

		return this.fieldInfos.get(fieldIndex).isSystemField;
	}

	/**
	 * 获取该数据集的所有字段信息
	 */
    private void loadFieldInfos() {
        try {
            // The field list is loaded once per resource instance; IllegalArgumentException
            // becomes 400 and any other exception 500.
            this.fieldInfos = this.data.getFieldInfos(this.datasourceName, this.datasetName);
        } catch (IllegalArgumentException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        } catch (Exception e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }
    }

	/**
	 * 找到当前字段
	 */
    private void findCurrentField() {
        // The loop does not stop at a match, so if two stored names differ only in case the later
        // one is chosen; with no match fieldInfo stays null.
        for (int i = 0; i < this.fieldInfos.size(); i++) {
            // 服务端统一处理大小写
            if (this.fieldInfos.get(i).name.equalsIgnoreCase(this.fieldName)) {
                this.fieldInfo = this.fieldInfos.get(i);
            }
        }
    }

    /**
     * 提供客户端所需的请求实体的字段信息。
     * 
     * @param method 请求方法。
     * @return 请求实体的内容描述对象，如果不需要请求实体，则为 null。
     * @see com.torrerio.services.rest.commontypes.RequestEntityParamInfo
     */
    @Override
    public RequestEntityParamInfo getRequestEntityParamInfo(Method method) {

        // PUT is the only method described as taking a FieldInfo body; a null method is rejected
        // and every other method gets null.
        if (method == null) {
            throw new IllegalArgumentException();
        }
        if (method.equals(Method.PUT)) {
            RequestEntityParamInfo entityParamInfo = new RequestEntityParamInfo();
            entityParamInfo.indiscerptible = false;
            entityParamInfo.fieldMapping = this.getFieldMappingForClass(FieldInfo.class);
            return entityParamInfo;
        } else {
            return null;
        }
    }

    /**
     * 获取更新的资源内容。
     */
    public Object getUpdatingContent() {
        // Returns the current field entry, or null when none was found.
        if (this.fieldInfo != null) {
            return this.fieldInfo;
        }
        return null;
    }

}
