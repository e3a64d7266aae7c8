/*
 * Returns the stored XML of a single project, named by the project URL in the client message. The
 * file is looked up as <projectURL>.xml under the project/content folder of
 * geoprocessor_root_path. isWithinDirectory checks that it stays inside that folder, then the file
 * is read on a separate thread that is joined, and its trimmed text is sent back in a CDATA
 * section. A parse failure, a missing root path or a path that leaves the folder each produce a
 * failure reply.
 */
package com.torrerio.geoprocessor.modeleroperate;

import com.torrerio.geoprocessor.jobscheduling.manager.ISchedulerAction;
import com.torrerio.geoprocessor.jobscheduling.resource.ConfigResourceLoader;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.GetProjectContentMessParser;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.MessParserFactory;
import com.torrerio.geoprocessor.jobscheduling.util.MessBlockToClient;
import com.torrerio.geoprocessor.jobscheduling.util.ReadFileUsingFileManaThread;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

/**
 * <p>Title:GetProjectContent </p>
 * <p>Description:GetProjectContent解析类 </p>
 */

public class GetProjectContent implements ISchedulerAction
{

	public GetProjectContent()
	{

	}

	@Override
	public String doAction(String clientMess, Map clientMessMap)
	{
		MessParserFactory parserFactory = MessParserFactory.getInstace();
		GetProjectContentMessParser parser = (GetProjectContentMessParser)parserFactory
				.create(16, clientMess);
		parser.doParser();
		String projectURL = parser.getProjectURL();
		MessBlockToClient mbtc = MessBlockToClient.getInstance();
		//case1 解析失败，返回错误信息
		if (parser.getMsg() != "success")
		{
			return mbtc.operateFailWithMess(parser.getMsg());
		}
		
		StringBuffer resultBuff = new StringBuffer();
		String rootPath = "";
		//获取配置属性
		rootPath = ConfigResourceLoader.getInstance().getProp()
				.getProperty("geoprocessor_root_path");
		//配置属性存在
		if (rootPath != null && rootPath.trim().length() > 0) {
			//添加获取ProjectContent信息
			String projFilePath = rootPath + "/project/content/" + projectURL + ".xml";
			// A name such as ../x resolves after normalization to root/project/x.xml, which lies
			// outside the content folder, so the request is refused before any read.
			if (!isWithinDirectory(rootPath + "/project/content/", projFilePath)) {
				return mbtc.operateFailWithMess("invalid project");
			}
			//用独立的读文件线程,读文件
			ReadFileUsingFileManaThread reader = new ReadFileUsingFileManaThread(projFilePath);
			reader.start();
			try {
				reader.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String projFileStr = reader.getFileContent();
			//用CDATA封装传回ProjectContent的信息
			resultBuff.append("<project-content>");
			resultBuff.append("<![CDATA[");
			resultBuff.append(projFileStr.trim());
			resultBuff.append("]]>");
			resultBuff.append("</project-content>");
			return mbtc.operateSuccessWithBlock(resultBuff.toString());
		} else {
			return mbtc.operateFailWithMess("need rootpath");
		}
	}

	/**
	 * 判断文件路径是否位于指定目录之内
	 */
	private static boolean isWithinDirectory(String baseDir, String filePath)
	{
		try {
			Path base = Paths.get(baseDir).toAbsolutePath().normalize();
			Path target = Paths.get(filePath).toAbsolutePath().normalize();
			return target.startsWith(base) && !target.equals(base);
		} catch (InvalidPathException e) {
			return false;
		}
	}

}
