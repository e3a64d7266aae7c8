/*
 * Saves a model or a project sent by the client and updates the matching list file. doAction
 * parses the message and resolves geoprocessor_root_path, then hands off to saveProject when the
 * file type is project and to saveModel otherwise. Each save first updates the list through a
 * worker thread that is joined, then writes the content file, and returns "success" or an error
 * text. A successful model save answers with the current ModelList.xml, while a project save
 * answers with a bare success.
 */
package com.torrerio.geoprocessor.modeleroperate;

import com.torrerio.geoprocessor.jobscheduling.manager.ISchedulerAction;
import com.torrerio.geoprocessor.jobscheduling.resource.ConfigResourceLoader;
import com.torrerio.geoprocessor.jobscheduling.resource.FileManager;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.MessParserFactory;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.ModelSubmitMessParser;
import com.torrerio.geoprocessor.jobscheduling.util.MessBlockToClient;
import com.torrerio.geoprocessor.jobscheduling.util.ModelListWriteThreadModify;
import com.torrerio.geoprocessor.jobscheduling.util.ProjectListWriteThread;

import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;

/**
 * <p>
 * Title:ModelAndProjectSubmit
 * </p>
 * <p>
 * Description:ModelAndProjectSubmit解析类
 * </p>
 */

public class ModelAndProjectSubmit implements ISchedulerAction {
	//构造
	public ModelAndProjectSubmit() {

	}

	@Override
	public String doAction(String clientMess, Map clientMessMap) {
		//客户端消息解析
		MessParserFactory parserFactory = MessParserFactory.getInstace();
		ModelSubmitMessParser parser = (ModelSubmitMessParser) parserFactory
				.create(9, clientMess);
		parser.doParser();

		//fileType:File 的文件类型，值为project或model
		String fileType = parser.getFileType();
		//fileName:File 的文件名，用来区别用户新建的process
		String fileName = parser.getFileName();
		//content:File 中操作的具体内容
		String content = parser.getContent();
		//contentForList:File 中操作的具体内容的摘要
		String contentForList = parser.getContentForList();
		//fileId:只对project有效，用来新建工程时生成唯一标识的工程ID
		String fileId = parser.getFileId();
		//groupName:创建模型的分组名，只在创建model时有效
		String groupName = parser.getGroupName();
		//groupCaption:创建模型的分组别名，只在创建model时有效
		String groupCaption = parser.getGroupCaption();
		//operateType:File 的保存方式，值为override时强制覆盖
		String operateType = parser.getOperateType();

		//封装数据
		MessBlockToClient mbtc = MessBlockToClient.getInstance();
		//消息解析失败，返回错误信息
		if (parser.getMsg() != "success") {
			// The parsed fields are read above before this check, but none is used unless the
			// parse reports the "success" literal.
			return mbtc.operateFailWithMess(parser.getMsg());
		}

		// 读取配置文件
		Properties prop = ConfigResourceLoader.getInstance().getProp();
		// 配置缺失时返回错误信息
		if (prop == null) {
			return mbtc.operateFailWithMess("资源缺失");
		}

		//geoprocessor_root_path:定义的文件的跟路径
		String rootPath = prop.getProperty("geoprocessor_root_path");
		if (rootPath != null && rootPath.trim().length() > 0) {
			// 拼接路径
			String modPath = rootPath + "/modellist/ModelList.xml";
			//注：不需要单独拼接projectList的路径，在保存project的过程中，同时修改pList，故projectList的路径变成了私有变量
			//新建文件管理器类
			FileManager fileManager = new FileManager();
			String operateResult = "";
			//若要保存的文件类型为project
			if (fileType.equals("project")) {
				operateResult = saveProject(rootPath, fileId, fileName,
						content, operateType);
			} else {
				operateResult = saveModel(rootPath, fileName, content,
						contentForList, groupName, groupCaption, operateType);
			}

			if (operateResult.trim().equals("success")) {
				if (fileType.equals("project")) {
					return mbtc.operateSuccess();
				}else{
					// After a model save the list file is read again and sent back; if reading
					// throws, the exception is ignored and an empty child block is returned.
					String res1 = "";
					try {
						res1 = fileManager.readFile(modPath);
					} catch (Exception e) {
					}
					return mbtc.operateSuccessWithChildBlock(res1.trim());
				}
			} else {
				return mbtc.operateFailWithMess(operateResult);
			}
		} else {
			return mbtc.operateFailWithMess("need path");
		}
	}

	/**
	 * 保存模型信息
	 * 
	 * @param rootPath
	 * @param modName
	 * @param modContent
	 * @param modContentForList
	 * @param groupName
	 * @param groupCaption
	 * @param operateType
	 * @return 操作结果，成功时为success
	 */
	private String saveModel(String rootPath, String modName,
			String modContent, String modContentForList, String groupName,
			String groupCaption, String operateType) {
		//脚本路径
		String prcFilePath = rootPath + "/modeler/" + modName + ".xml";
		//列表路径
		String listFilePath = rootPath + "/modellist/ModelList.xml";
		FileManager fileManager = new FileManager();
		String result = "success";
		String writeResult = "";
		// An empty group name is refused before the list is touched or any file is written.
		if (groupName.length() < 1) {
			return "缺少模型需要保存的分组名";
		}
		// The model name must not lead outside the modeler folder; for example, ../x resolves to
		// root/x.xml and is refused.
		if (!isWithinDirectory(rootPath + "/modeler/", prcFilePath)) {
			return "模型名称无效";
		}
		//开启列表修改的线程
		ModelListWriteThreadModify ListthreadOperate = new ModelListWriteThreadModify(listFilePath, modContentForList,modName,groupName, groupCaption);
		ListthreadOperate.start();
		try {
			ListthreadOperate.join();
		} catch (InterruptedException e) {
			e.getMessage();
		}
		writeResult = ListthreadOperate.getThreadResult();
		//如果写列表出现了错误,而文件强制覆盖，这时获取的writeresult
		if (!writeResult.equals("success")) {
			if (operateType.equals("override")) {
				try {
					//强制覆盖脚本
					fileManager.writeFile(modContent, prcFilePath);
					result = "success";
				} catch (IOException e) {
					result = e.getMessage();
				}
			} else {
				result = ListthreadOperate.getThreadResult();
			}
		} else {
			// 列表写操作正常，写脚本
			try {
				// With the list updated, an IOException while writing the script replaces success
				// with the exception message.
				fileManager.writeFile(modContent, prcFilePath);
			} catch (IOException e) {
				result = e.getMessage();
			}
		}
		return result;
	}

	/**
	 * 保存工程(project)信息
	 * 
	 * @param rootPath
	 * @param projID
	 * @param projName
	 * @param projContent
	 * @param operateType
	 * @return 操作结果，成功时为success
	 */
	private String saveProject(String rootPath, String projID, String projName,
			String projContent, String operateType) {
		//工程脚本路径
		String projFilePath = rootPath + "/project/content/" + projName + ".xml";
		//ProjectList路径
		String projListPath = rootPath + "/project/ProjectList.xml";
		FileManager fileManager = new FileManager();
		String result = "success";
		// This check runs before the list thread starts, so an invalid project name leaves
		// ProjectList.xml untouched.
		if (!isWithinDirectory(rootPath + "/project/content/", projFilePath)) {
			return "工程名称无效";
		}

		ProjectListWriteThread threadOperate = new ProjectListWriteThread(
				projListPath, projID, projName);
		threadOperate.start();
		try {
			threadOperate.join();
		} catch (InterruptedException e) {
			e.getMessage();
		}
		String writeResult = threadOperate.getResult();

		// The outcome rules match saveModel: a failed list update is overridden only when
		// operateType is override, and otherwise its result string becomes the method's result.
		if (!writeResult.equals("success")) {
			if (operateType.equals("override")) {
				try {
					fileManager.writeFile(projContent, projFilePath);
					result = "success";
				} catch (IOException e) {
					result =e.getMessage();
				}
			} else {
				result = threadOperate.getResult();
			}
		} else {
			try {
				fileManager.writeFile(projContent, projFilePath);
			} catch (IOException e) {
				result = e.getMessage();
			}
		}
		return result;
	}

	/**
	 * 判断文件路径是否位于指定目录之内
	 */
	private static boolean isWithinDirectory(String baseDir, String filePath) {
		try {
			Path base = Paths.get(baseDir).toAbsolutePath().normalize();
			Path target = Paths.get(filePath).toAbsolutePath().normalize();
			return target.startsWith(base) && !target.equals(base);
		} catch (InvalidPathException e) {
			return false;
		}
	}
}
