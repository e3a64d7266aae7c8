/*
 * Serves the field list of one dataset as a REST collection. GET fetches the fields from the data
 * component on each call and returns either the full FieldInfo list or their names with child
 * URIs. POST validates a FieldInfo body, appends it to a freshly fetched list, writes the list
 * back and returns the new child's URL and ID. PUT and DELETE are refused with 405, and no field
 * list is held between calls.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.NotSupportedEditException;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.FieldsContent;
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
import org.restlet.data.Status;

/**
 * 资源FieldsResource
 */
public class FieldsResource extends ResourceBase {

	/**
	 * <p>
	 * 成员变量
	 * </p>
	 */
	private static final ResourceManager resourceManager = new ResourceManager("resource.DataRestResourceResource");

	private String datasourceName;

	private String datasetName;

	private Data data;

	/**
	 * Helper built with this resource; supplies the data source and dataset names and decides
	 * whether GET returns full content.
	 */
	private DataUtil dataUtil = new DataUtil(this);

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param request
	 * @param response
	 * @throws DataException
	 */
	public FieldsResource(Context context, Request request, Response response) throws DataException {
		super(context, request, response);
		// GET, POST and HEAD are registered; the PUT and DELETE handlers below answer 405
		// regardless.
		List supportedOperations = new ArrayList();
		supportedOperations.add("GET");
		supportedOperations.add("POST");
		supportedOperations.add("HEAD");
		this.addSupportedOperations(supportedOperations);
		// The data component is looked up by the data source name and the dataset name is then
		// read through that component, so this order is required.
		this.datasourceName = this.dataUtil.getDatasourceName(request);
		this.data = this.dataUtil.getDataComponent(this.datasourceName);
		this.datasetName = dataUtil.getDatasetName(this.data, request);
	}

	/**
	 * @see ResourceBase#getRequestEntityObject()
	 */
	@Override
	public final Object getRequestEntityObject() throws HttpException {

		Object object = null;
		// The decoder is chosen from the media type of the request entity; any decoding failure
		// becomes 400 with a fixed message.
		Decoder adaptedDecoder = this.getAdaptedDecoder(this.getRequestEntityVariant().getMediaType());
		String entityStr = this.getRequest().getEntityAsText();
		try {
			object = adaptedDecoder.toObject(entityStr, FieldInfo.class);
		} catch (Exception e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, FieldsResource.resourceManager
					.getMessage(DataRestResource.FIELDSRESOURCE_GETENTITY_ENTITYTOOBJ_FAIL), e);
		}
		return object;
	}

	/**
	 * @see ResourceBase#checkRequestEntityObjectValid(Object)
	 */
	@Override
	public final void checkRequestEntityObjectValid(Object object) {

		HttpException ex;
		// Null is rejected with 400; a non-null object is then cast to FieldInfo directly.
		if (object == null) {
			ex = new HttpException(FieldsResource.resourceManager
					.getMessage(DataRestResource.FIELDSRESOURCE_CHECKENTITY_NULL));
			ex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
			throw ex;
		}

		FieldInfo fieldInfo = (FieldInfo) object;

		// A missing name or type is rejected with 400, while a missing caption defaults to the
		// name, changing the entity in place before createChild stores it.
		if (fieldInfo.name == null) {
			ex = new HttpException(FieldsResource.resourceManager
					.getMessage(DataRestResource.FIELDSRESOURCE_CHECKENTITY_FIELDNAME_NULL));
			ex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
			throw ex;
		}
		if (fieldInfo.caption == null) {
			fieldInfo.caption = fieldInfo.name;
		}
		if (fieldInfo.type == null) {
			ex = new HttpException(FieldsResource.resourceManager
					.getMessage(DataRestResource.FIELDSRESOURCE_CHECKENTITY_FIELDTYPE_NULL));
			ex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
			throw ex;
		}
	}

	/**
	 * 使用给定对象创建子资源，即为该数据集新增字段
	 */
	@Override
	public final PostResult createChild(Object object) {
		List<FieldInfo> fieldInfos = null;
		FieldInfo fieldInfoRequestEntity = null;
		this.checkRequestEntityObjectValid(object);
		PostResult result = new PostResult();
		try {
			// The list is fetched fresh from the data component, so the duplicate check sees the
			// currently stored fields.
			fieldInfos = this.data.getFieldInfos(this.datasourceName, this.datasetName);
			fieldInfoRequestEntity = (FieldInfo) object;
			String fieldName = fieldInfoRequestEntity.name;
			// 验证字段名的合法性：不能以系统字段前缀开头，长度不超过30
			if (fieldName.length() > 1 && fieldName.substring(0, 2).equalsIgnoreCase("sm")) {
				HttpException ex = new HttpException(FieldsResource.resourceManager
						.getMessage(DataRestResource.FIELDRESOURCE_CREATE_FIELDNAME_INVALID));
				ex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
				throw ex;
			}
			// Limit is 30 characters; a 31-character name is rejected.
			if (fieldName.length() > 30) {
				HttpException ex = new HttpException(FieldsResource.resourceManager
						.getMessage(DataRestResource.FIELDRESOURCE_CREATE_FIELDNAME_TOOLONG));
				ex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
				throw ex;
			}

			// The duplicate check is exact and case-sensitive: NAME is refused when NAME exists,
			// but name is not; the message carries the refused name.
			for (FieldInfo field : fieldInfos) {
				if (fieldName.equals(field.name)) {
					HttpException ex = new HttpException(FieldsResource.resourceManager.getMessage(
							DataRestResource.FIELDRESOURCE_CREATE_FIELDNAME_EXIST, fieldName));
					ex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
					throw ex;
				}
			}
			fieldInfos.add(fieldInfoRequestEntity);
			// The whole list, with the new field appended last, is written back in one call.
			this.data.updateFieldInfos(this.datasourceName, this.datasetName, fieldInfos);
			// Example: a remaining URL ending in /fields and the name NAME give childUrl
			// /fields/NAME and childID NAME.
			result.childUrl = this.getRemainingURL() + "/" + fieldInfoRequestEntity.name;
			result.childID = fieldInfoRequestEntity.name;
		} catch (IllegalArgumentException e) {
			FieldsResource.removeFieldInfo(fieldInfos, fieldInfoRequestEntity);
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
		} catch (NotSupportedEditException e) {
			FieldsResource.removeFieldInfo(fieldInfos, fieldInfoRequestEntity);
			throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, e.getMessage(), e);
		} catch (DataException e) {
			FieldsResource.removeFieldInfo(fieldInfos, fieldInfoRequestEntity);
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, FieldsResource.resourceManager
					.getMessage(DataRestResource.FIELDSRESOURCE_CREATECHILD_CREATEFIELD_FAIL), e);
		}catch (InvalidLicenseException e) {
            FieldsResource.removeFieldInfo(fieldInfos, fieldInfoRequestEntity);
            throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE, FieldsResource.resourceManager.getMessage(
                    DataRestResource.FIELDSRESOURCE_CREATECHILD_CREATEFIELD_FAIL).concat(";").concat(e.getMessage()), e);
        }
		return result;
	}

	/**
	 * Null-tolerant removal for the failure branches, where both the list and the entity are still
	 * null if getFieldInfos itself threw.
	 */
	private static void removeFieldInfo(List<FieldInfo> fis, FieldInfo fi) {
		if (fis == null) {
			return;
		}
		if (fi == null) {
			return;
		}
		fis.remove(fi);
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
	 * @see ResourceBase#isUpdate()
	 */
	@Override
	public final boolean isUpdate() {
		// Always false: the collection is never updated as a whole.
		return false;
	}

	/**
	 * 添加子资源，这里不执行
	 */
	@Override
	public final void addResourceContent(Object childResourceObject) {
		// Adding content to the collection is refused with 400; new fields go through createChild.
		HttpException ex = new HttpException(FieldsResource.resourceManager
				.getMessage(DataRestResource.FIELDSRESOURCE_ADDRESOURCECONTENT_ADDCONTENT_NOTSUPPORTED));
		ex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
		throw ex;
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

		if (method == null) {
			throw new IllegalArgumentException();
		}

		// POST is the only method described as taking a FieldInfo body; a null method is rejected
		// and every other method gets null.
		if (method.equals(Method.POST)) {
			RequestEntityParamInfo entityParamInfo = new RequestEntityParamInfo();
			entityParamInfo.indiscerptible = false;
			entityParamInfo.fieldMapping = this.getFieldMappingForClass(FieldInfo.class);
			return entityParamInfo;
		} else {
			return null;
		}
	}

	/**
	 * 禁止Put 方法 ，使用POST 创建子资源
	 */
	@Override
	public void create(Object resourceInfo) throws HttpException {
		// PUT on the collection always answers 405; fields are added with POST.
		throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, FieldsResource.resourceManager
				.getMessage(DataRestResource.FIELDSRESOURCE_CREATE_PUTMETHODS_NOTSUPPORTED));
	}

	/**
	 * 禁止Delete 方法
	 */
	@Override
	public void doDelete() throws HttpException {
		// DELETE also answers 405, with the same message key as create and update.
		throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, FieldsResource.resourceManager
				.getMessage(DataRestResource.FIELDSRESOURCE_CREATE_PUTMETHODS_NOTSUPPORTED));
	}

	/**
	 * @see ResourceBase#getResourceContent()
	 */
	@Override
	public Object getResourceContent() {
		FieldsContent fieldsContent = null;
		List<FieldInfo> fieldInfos = null;
		try {
			fieldsContent = new FieldsContent();
			fieldInfos = this.data.getFieldInfos(this.datasourceName, this.datasetName);
			// When dataUtil asks for full content, the raw FieldInfo list is returned instead of a
			// FieldsContent.
			if (this.dataUtil.returnAllContent(this)) {
				return fieldInfos;
			}
			List<String> fieldNames = new ArrayList<String>();
			List<String> childUriList = new ArrayList<String>();
			String baseUrl = this.getRemainingURL();
			// Names and URIs follow the stored field order: fields SmID and NAME give fieldNames
			// [SmID, NAME] and childUriList [base/SmID, base/NAME].
			for (int i = 0; i < fieldInfos.size(); i++) {
				childUriList.add(baseUrl + "/" + fieldInfos.get(i).name);
				fieldNames.add(fieldInfos.get(i).name);
			}
			fieldsContent.childUriList = childUriList;
			fieldsContent.fieldNames = fieldNames;
		} catch (IllegalArgumentException e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
		} catch (DataException e) {
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, FieldsResource.resourceManager
					.getMessage(DataRestResource.FIELDSRESOURCE_GETREALTIMESTATUS_GETFIELDINFO_FAIL), e);
		} catch (NotSupportedException e) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, e.getMessage(), e);
		}
		return fieldsContent;
	}

	/**
	 * @see ResourceBase#isResourceExist()
	 */
	@Override
	public boolean isResourceExist() {
		try {
			// Existence depends only on the dataset; a DataException is reported as not existing.
			return this.data.containsDataset(this.datasourceName, this.datasetName);
		} catch (DataException e) {
			return false;
		}

	}

	/**
	 * 禁止Put 方法 ，使用POST 创建子资源
	 */
	@Override
	public void update(Object object) throws HttpException {
		throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, FieldsResource.resourceManager
				.getMessage(DataRestResource.FIELDSRESOURCE_CREATE_PUTMETHODS_NOTSUPPORTED));
	}

	/**
	 * <p>
	 * 获取子资源详细信息
	 * </p>
	 */
	@Override
	public List<ChildResourceInfo> getChildResourceInfos() {

		List<ChildResourceInfo> childResourceInfos = new ArrayList<ChildResourceInfo>();
		try {
			List<FieldInfo> fieldInfos = this.data.getFieldInfos(this.datasourceName, this.datasetName);
			// One child entry per stored field, each with the fixed name field and configuration
			// ID field and marked static; any exception while building the list becomes 400.
			for (int i = 0; i < fieldInfos.size(); i++) {
				ChildResourceInfo info = new ChildResourceInfo();
				info.name = "field";
				// The child path appends the name directly to the current URL, like the URIs in
				// getResourceContent.
				info.path = this.getRemainingURL() + "/" + fieldInfos.get(i).name;
				info.resourceConfigID = "field";
				info.resourceType = ResourceType.StaticResource;
				info.supportedMediaTypes = this.getSupportedMediaTypes(this.getResourceConfig());
				childResourceInfos.add(info);
			}
		} catch (Exception e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
		}
		return childResourceInfos;
	}
}
