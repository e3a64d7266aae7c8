/*
 * Tracks file upload tasks. GET lists the unfinished tasks stored in the TempObjRepository
 * singleton under the "fileupload_task" category. POST checks free disk space, registers a new
 * task with progress 0 and returns its key and URL. Paths under /{id} go to a single-task
 * sub-resource. createTask runs registerTask through buildResponse, which sends the result with
 * status 201 or turns thrown runtime exceptions into error responses using the static mappers.
 */
package com.torrerio.services.rest.jaxrsresources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.FileUploadTaskInfo;
import com.torrerio.services.rest.HttpError;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.HttpExceptionMapper;
import com.torrerio.services.rest.IllegalArgumentExceptionMapper;
import com.torrerio.services.rest.IllegalStateExceptionMapper;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.rest.commontypes.FileUploadInfo;
import com.torrerio.services.rest.management.FileManagerUtil;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 对应用户视角下的文件级别上传控制资源类
 */
@Produces({MediaType.WILDCARD})
@Consumes({MediaType.WILDCARD})
public class FileUploadTasksResource extends JaxrsResourceBase {

	public static final String PATH = "/uploadtasks";

	public static final String FILE_UPLOAD_TASK_STR = "fileupload_task";

	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.rest.management.manageResources");
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
	private static LocLogger logger = loggerFactory.getLocLogger(FileUploadTasksResource.class);

	@GET
	public Object getTasks() {
		// The list holds fresh copies carrying only progress, key and path, so callers never
		// receive the stored objects.
		List<FileUploadTaskInfo> taskList = new ArrayList<>();
		Set<Map.Entry<String, Object>> entrySet = TempObjRepository.getInstance().getAllStatusObject(FILE_UPLOAD_TASK_STR).entrySet();
		for (Map.Entry<String, Object> entry : entrySet) {
			Object status = entry.getValue();
			if (status instanceof FileUploadTaskInfo) {
				FileUploadTaskInfo task = new FileUploadTaskInfo();
				FileUploadTaskInfo commonTask = (FileUploadTaskInfo)status;
				task.progress = commonTask.progress;
				// A progress above 99.999999 counts as finished and is left out. For example, 100
				// is skipped and 99.5 is listed.
				if (task.progress > 99.999999) {  // 已完成的
					continue;
				}
				// The repository key, not any taskID stored on the object, becomes the id reported
				// to clients.
				task.taskID = entry.getKey();
				task.path = commonTask.path;
				if (StringUtils.isEmpty(task.path)) {
					task.path = "unknown";
				}
				taskList.add(task);
			}
		}
		return taskList;
	}

	@POST
	@NoFTL
	public Response createTask(@Context final HttpServletRequest request, final FileUploadInfo paramInfo) {
		return buildResponse(new ResponseCallable<MethodResult>() {
			@Override
			public MethodResult call() {
				return registerTask(request, paramInfo);
			}
		}, Response.Status.CREATED.getStatusCode());
	}

	private MethodResult registerTask(@Context final HttpServletRequest request, final FileUploadInfo paramInfo) {
		// A missing request body is replaced by an empty FileUploadInfo, so the field reads below
		// do not throw.
		FileUploadInfo fileUploadInfo = paramInfo != null ? paramInfo : new FileUploadInfo();
		//进行文件夹的容量检测
		if (fileUploadInfo.fileSize > 0) {

			//临时目录所在的磁盘
			long tmpFreeSpace = new File(System.getProperty("java.io.tmpdir")).getFreeSpace();

			//目标文件的磁盘
			long targetFileFreeSpace = 0;
			// With a blank path, targetFileFreeSpace stays 0, and the check below then skips the
			// target disk.
			if(StringUtils.isNotBlank(fileUploadInfo.path)){
				FileManagerUtil fileManagerUtil = FileManagerUtil.getInstance();
				File file = fileManagerUtil.getValidFile(fileUploadInfo.path);
				targetFileFreeSpace = file.getFreeSpace();
			}

			//可用空间小于文件大小时不再进行上传操作
			if (tmpFreeSpace > 0 && tmpFreeSpace < fileUploadInfo.fileSize) {
				throw new HttpException(507,resourceManager.getMessage("FileManagerUtil.uploadFile.disk.isFull"));
			}

			if (targetFileFreeSpace > 0 && targetFileFreeSpace < fileUploadInfo.fileSize) {
				throw new HttpException(507,resourceManager.getMessage("FileManagerUtil.uploadFile.disk.isFull"));
			}
		}

		// The configured hold time is passed to the repository as the task's timeout in seconds.
		double timeoutInSeconds = ContextAttUtil.getRestContext(request.getServletContext()).getRestConfig().getDefaultHoldTime();

		FileUploadTaskInfo task = FileUploadTaskResource.newFileUploadTaskInfo();
		task.path = fileUploadInfo.path;
		task.progress = 0;
		task.md5 = fileUploadInfo.md5;
		// The key exists only after save, so taskID is set afterwards and update writes the task
		// back under that key.
		String key = TempObjRepository.getInstance().save(FILE_UPLOAD_TASK_STR, task, timeoutInSeconds);
		task.taskID = key;
		TempObjRepository.getInstance().update(FILE_UPLOAD_TASK_STR, key, task);

		MethodResult result = new MethodResult();
		result.setSucceed(true);
		result.setNewResourceID(key);
		StringBuffer sb = request.getRequestURL();
		// Cuts the request URL just after its last "/uploadtasks" and appends "/" plus the key.
		// For example, ".../rest/uploadtasks" becomes ".../rest/uploadtasks/<key>".
		String requestUrl = sb.delete(sb.lastIndexOf(FileUploadTasksResource.PATH) + PATH.length(), sb.length()).append('/').append(key).toString();
		result.setNewResourceLocation(requestUrl);
		return result;
	}

	/**
	 * 获取 {@link FileUploadTaskResource}
	 */
	@Path("/{id}")
	public FileUploadTaskResource task(@Context final ServletContext servletContext, @Context final HttpServletRequest request) {
		// The sub-resource instance comes from the servlet context and is marked current before
		// the remaining path is dispatched to it.
		FileUploadTaskResource fileUploadTask = ContextAttUtil.getFileUploadTask(servletContext);
		setCurrent(fileUploadTask);
		return fileUploadTask;
	}

	private static HttpExceptionMapper httpExceptionMapper = new HttpExceptionMapper();
	private static IllegalArgumentExceptionMapper illegalArgumentExceptionMapper = new IllegalArgumentExceptionMapper();
	private static IllegalStateExceptionMapper illegalStateExceptionMapper = new IllegalStateExceptionMapper();

	// Redeclaring call() without throws Exception lets buildResponse catch only runtime
	// exceptions.
	interface ResponseCallable<T> extends Callable<T> {
		@Override
		T call();
	}

	/**
	 * 正常情况返回调用结果，异常情况下返回错误响应
	 */
	static Response buildResponse(ResponseCallable<? extends Object> callable, final int status) {
		// Wraps the status code in a ResponseBuilder so both overloads share one exception
		// handling path.
		return buildResponse(callable, Response.status(status));
	}

	//进行消息机制统一封装，进行统一的异常捕获处理
	static Response buildResponse(ResponseCallable<? extends Object> callable, final Response.ResponseBuilder builder) {
		// The specific exception types must be caught before RuntimeException. Anything else is
		// logged at debug level and returned as a 500 whose MethodResult carries the exception
		// message.
		try {
			return builder.entity(callable.call()).build();
		} catch (HttpException ex) {
			return httpExceptionMapper.toResponse(ex);
		} catch (IllegalArgumentException ex) {
			return illegalArgumentExceptionMapper.toResponse(ex);
		} catch (IllegalStateException ex) {
			return illegalStateExceptionMapper.toResponse(ex);
		} catch (RuntimeException e) {
			logger.debug(e.getMessage(), e);
			MethodResult result = new MethodResult();
			result.setError(new HttpError(500, e.getMessage()));
			return Response.status(500).entity(result).build();
		}
	}
}
