/*
 * Helpers for the management REST layer. One builds the basic operation-log record from the
 * thread's Shiro subject and the Restlet request. The other resolves alias names for a map
 * component by going from class name to its Component annotation to that annotation's nameMapping
 * class, instantiating it and asking it for the names, returning null as soon as any link is
 * missing.
 */
package com.torrerio.services.rest.management.util;

import com.torrerio.services.components.Component;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.NameMapping;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.List;

import org.apache.shiro.util.ThreadContext;
import org.restlet.Request;
import org.slf4j.cal10n.LocLogger;

/**
 * 管理Rest集群所用到的工具类
 *
 */
public final class ManagementUtil {
	private static final ResourceManager manageResourceManager = new ResourceManager(
			"com.torrerio.services.rest.management.manageResources");
	/**
	 * Looks up its messages by key in manageResources, as the warnings in getMapNames do.
	 */
	private static final LocLogger logger = LogUtil.getLocLogger(ManagementUtil.class,
			manageResourceManager);

	/**
	 * 获取操作日志中用于记录基本信息的对象 {@link OperationLogBasicInfo}
	 * <p>
	 * 其中{@link OperationLogBasicInfo}的主要内容如下：
	 * <ul>
	 * <li>{@link OperationLogBasicInfo#userName}：用户名称</li>
	 * <li>{@link OperationLogBasicInfo#clientAddress}：客户端地址</li>
	 * <li>
	 * {@link OperationLogBasicInfo#requestURL}，发起本次请求的完整的URL路径</li>
	 * </ul>
	 *
	 * @param request
	 *            当前请求
	 * @return 操作日志中用于记录基本信息的对象{@link OperationLogBasicInfo}
	 */
	public static OperationLogBasicInfo getOpLogBasicInfo(Request request) {
		OperationLogBasicInfo log = new OperationLogBasicInfo();

		// 设置用户信息
		if ((ThreadContext.getSubject() != null)
				&& (ThreadContext.getSubject().getPrincipal() != null)) {
			// userName stays unset when no subject is bound to the thread or the subject has no
			// principal.
			log.userName = ThreadContext.getSubject().getPrincipal().toString();
		}
		// 设置客户端IP地址
		log.clientAddress = request.getClientInfo().getAddress();
		// 设置请求地址
		log.requestURL = request.getResourceRef().toString();

		return log;
	}

	/**
	 * 获取Map的别名
	 *
	 * @param className
	 *            地图类的全量限定名
	 * @param mapComponent
	 *            地图组件
	 * @return 包含Map别名的List，如果没获取到，将返回null
	 */
	public static List<String> getMapNames(String className, Object mapComponent) {
		// Only Map instances have names resolved; any other object, including null, yields null.
		if (!(mapComponent instanceof Map)) {
			return null;
		}

		// A null class from Tool.safeClassForName ends the lookup with null.
		Class<?> componentClass = Tool.safeClassForName(className);
		if (componentClass == null) {
			return null;
		}

		Component componentAnnotation = componentClass.getAnnotation(Component.class);
		if (componentAnnotation == null) {
			return null;
		}

		Class<?> nameMappingClass = componentAnnotation.nameMapping();
		if (nameMappingClass == null) {
			return null;
		}

		NameMapping nameMapping = null;
		try {
			// A new NameMapping is created on each call through its no-argument constructor; an
			// object of another type leaves nameMapping null.
			Object obj = nameMappingClass.newInstance();
			if (obj instanceof NameMapping) {
				nameMapping = (NameMapping) obj;
			}
		} catch (InstantiationException exception) {
			// Instantiation failures are only logged as warnings, after which the method returns
			// null instead of throwing.
			logger.warn(manageResourceManager.getMessage("ManagementUtil.instantiation.exception"),
					exception);
		} catch (IllegalAccessException exception) {
			logger.warn(manageResourceManager.getMessage("ManagementUtil.illegalAccess.exception"),
					exception);
		}

		if (nameMapping == null) {
			return null;
		}

		return nameMapping.getNames(mapComponent);
	}

}
