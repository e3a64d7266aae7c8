/*
 * The base class for static resources keeps each resource's content in the RestContext's
 * ResourceStatusManager. Entries are keyed by a resource sign, which for reads, updates and
 * deletes is built with getResourceSign(getRemainingURL()). On a read, a stored entry is returned
 * as is. When the key is absent, the subclass hooks getRealtimeResourceStatus and
 * isResourceExistForRealtime are used, and only the fetched content is cached. A delete leaves the
 * key in place and stores a NotExistSign marker, so later existence checks report the resource as
 * gone without asking the subclass again.
 */
package com.torrerio.services.rest.resources;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.ResourceStatus;
import com.torrerio.services.rest.ResourceStatusManager;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.util.ObjectUpdateUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Locale;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 静态资源的基类。
 * <p>
 * 静态资源即不会经常变化的称为“资源”的信息，如设备名称，一般都是静态资源。此资源的增删改都是依赖于资源对象的，同样的。
 * StaticResource中的所有对象都是存储静态资源容器中的。
 * </p>
 * <p>
 * 会经常变化、代表某种状态的信息，称为资源状态。比如设备目前的状态信息，连接配置是静态资源，获取最新心跳包则是资源状态。
 * </p>
 */
public abstract class StaticResource extends ResourceBase {

	/**
	 * The logger is shared by all instances and formats localized messages for the JVM's default
	 * locale, as fixed when the class is loaded.
	 */
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
	private static LocLogger logger = locLoggerFactory.getLocLogger(StaticResource.class);

	/**
	 * Each warning and error text in this class is looked up through this manager by message key.
	 */
	private ResourceManager resourceManager = new ResourceManager("resource/rest");

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文，由restlet自动传入
	 * @param request
	 *            请求，由restlet自动传入
	 * @param response
	 *            相应实例，由restlet自动传入
	 */
	public StaticResource(Context context, Request request, Response response) {
		super(context, request, response);
	}

	@Override
	public Object getResourceContent() {
		// 静态资源，存储在静态资源管理器ResourceStatusManager中
		// 如果容器中存在该资源，则取出容器中资源，否则，调用getRealtimeResourceStatus获取资源，并存入容器
		Object resourceContent = null;

		// Without a RestContext or a status manager, the method logs a warning and returns null
		// instead of throwing.
		RestContext restContext = getRestContext();
		if (restContext == null) {
			logger.warn(resourceManager.getMessage("appContext.notInited"));
			return resourceContent;
		}

		ResourceStatusManager resourceStatusManager = restContext.getResourceStatusManager();
		if (resourceStatusManager == null) {
			logger.warn(resourceManager.getMessage("StaticResource.resourceStatusManager.noyInited"));
			return resourceContent;
		}

		// When the key is present, the stored object is returned as it is, so after doDelete this
		// yields the NotExistSign marker and not fresh content.
		String resourceSign = getResourceSign(getRemainingURL());
		// 检查该资源是否存在
		if (resourceStatusManager.containKey(resourceSign)) {
			ResourceStatus resourceStatus = resourceStatusManager.getResourceStatus(resourceSign);
			if (resourceStatus != null) {
				resourceContent = resourceStatus.getStatusObject();
			}
		} else {
			// On a cache miss the freshly fetched content is stored for later requests. If storing
			// fails, this is only logged, and the fetched value is still returned.
			resourceContent = getRealtimeResourceStatus();
			if (!resourceStatusManager.putResourceStatus(resourceSign, resourceContent)) {
				logger.warn(resourceManager.getMessage("StaticResource.getResourceContent.saveResourceStatus.failed"));
			}
		}

		return resourceContent;
	}

	/**
	 * 实时获取静态资源的状态。
	 * 
	 * 当静态资源容器中不存在该资源时调用，返回的结果会存入容器。
	 * 
	 * @return 返回静态资源的当前对象状态。
	 */
	protected abstract Object getRealtimeResourceStatus();

	@Override
	public abstract void checkRequestEntityObjectValid(Object requestEntityObject) throws HttpException;

	@Override
	public void create(Object requestEntityObject) throws HttpException {

		ResourceStatusManager resourceStatusManager = getResourceStatusManager();
		// 依据资源统一标识符构建静态资源标识
		String resourceSign = getRequest().getResourceRef().toString();
		resourceStatusManager.putResourceStatus(resourceSign, requestEntityObject);
	}

	@Override
	public void update(Object requestEntityObject) throws HttpException {

		ResourceStatusManager resourceStatusManager = getResourceStatusManager();
		// 依据资源统一标识符构建StaticStatusMap的标识
		String resourceSign = getResourceSign(getRemainingURL());
		// For an existing entry, the stored value is replaced by whatever
		// ObjectUpdateUtil.updateObject builds from the request entity and the current stored
		// object. Otherwise the entity is stored as is.
		if (resourceStatusManager.containKey(resourceSign)) {
			resourceStatusManager.putResourceStatus(resourceSign, ObjectUpdateUtil.updateObject(
					requestEntityObject, resourceStatusManager.getResourceStatus(resourceSign)
							.getStatusObject()));
		} else {
			resourceStatusManager.putResourceStatus(resourceSign, requestEntityObject);
		}
	}

	/**
	 * 获取resourceStatusManager
	 * 
	 * @return 如果不存在返回null
	 */
	protected ResourceStatusManager getResourceStatusManager() {
		// This helper only logs a warning when the context or manager is missing. Callers such as
		// create, update and doDelete use the result without a null check.
		ResourceStatusManager resourceStatusManager = null;

		RestContext restContext = getRestContext();
		if (restContext == null) {
			logger.warn(resourceManager.getMessage("appContext.notInited"));
			return resourceStatusManager;
		}

		resourceStatusManager = restContext.getResourceStatusManager();
		if (resourceStatusManager == null) {
			logger.warn(resourceManager.getMessage("StaticResource.resourceStatusManager.noyInited"));
		}

		return resourceStatusManager;
	}

	@Override
	public abstract Object getRequestEntityObject() throws HttpException;

	@Override
	public abstract void addResourceContent(Object childContent);

	@Override
	public abstract PostResult createChild(Object requestEntityObject) throws HttpException;

	@Override
	public void doDelete() throws HttpException {
		ResourceStatusManager resourceStatusManager = getResourceStatusManager();

		// 从容器中将该静态资源删除,但这里是将容器中的资源的值置为NotExistSign标记,而非删除其资源标识
		String remainingURL = this.getRemainingURL();
		// The key is kept and only its value is replaced, so containKey stays true.
		// isResourceExist then answers false and getResourceContent stops calling
		// getRealtimeResourceStatus.
		NotExistSign notExistSign = new NotExistSign();
		if (!resourceStatusManager.putResourceStatus(getResourceSign(remainingURL), notExistSign)) {
			// A failed store surfaces as a 503 carrying the resource config ID, rather than as a
			// silent no-op.
			HttpException httpException = new HttpException(resourceManager.getMessage(
					"StaticResource.delete.resource.failed", getResourceConfigID()));
			httpException.setErrorStatus(Status.SERVER_ERROR_SERVICE_UNAVAILABLE);
			throw httpException;
		}
	}

	/**
	 * 取得指定名称的子资源的静态状态，由子类实现。
	 * 
	 * @param childName
	 *            子资源名称
	 * @return 子资源状态
	 */
	@Override
	public abstract Object getChildResourceStatus(String childName);

	@Override
	public boolean isResourceExist() {
		ResourceStatusManager resourceStatusManager = getResourceStatusManager();
		if (resourceStatusManager == null) {
			return false;
		}

		// 如果存在该资源，则判断该资源的值是否为notExistSign,若是，则说明该资源被删除，即资源不存在，否则存在
		String resourceSign = getResourceSign(getRemainingURL());
		if (resourceStatusManager.containKey(resourceSign)) {
			ResourceStatus resourceStatus = resourceStatusManager.getResourceStatus(resourceSign);
			// A key that is present but maps to a null status is treated as an inconsistent state
			// and raises IllegalArgumentException.
			if (resourceStatus == null) {
				throw new IllegalArgumentException(resourceManager.getMessage(
						"StaticResource.isResourceExist.keyInResourceStatus.null", resourceSign));
			}
			if ((resourceStatus.getStatusObject()) instanceof NotExistSign) {
				return false;
			} else {
				return true;
			}
		} else {

			// The realtime answer is not cached here. Only getResourceContent writes entries on a
			// miss.
			return isResourceExistForRealtime();
		}
	}

	/**
	 * 判断静态资源是否存在
	 * 
	 * @return 静态资源是否存在
	 */
	protected abstract boolean isResourceExistForRealtime();

	/**
	 * StaticResource中，资源的更新操作和资源是否存在是相同的，所以此处直接委托isResourceExist实现
	 */
	@Override
	public boolean isUpdate() {
		return isResourceExist();
	}

	/**
	 * 标记已删除的资源
	 */
	static class NotExistSign {

	}
}
