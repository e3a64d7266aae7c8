/*
 * Returns the project list file, ProjectList.xml, kept under the project folder of
 * geoprocessor_root_path. After the client message parses successfully, the file is read on a
 * separate thread, the caller waits for it with join, and its trimmed text is wrapped in CDATA
 * inside <project-list>. A blank or absent root path yields a failure reply.
 */
package com.torrerio.geoprocessor.modeleroperate;

import com.torrerio.geoprocessor.jobscheduling.manager.ISchedulerAction;
import com.torrerio.geoprocessor.jobscheduling.resource.ConfigResourceLoader;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.GetProjectListMessParser;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.MessParserFactory;
import com.torrerio.geoprocessor.jobscheduling.util.MessBlockToClient;
import com.torrerio.geoprocessor.jobscheduling.util.ReadFileUsingFileManaThread;

import java.util.Map;

/**
 * <p>Title:GetProjectList </p>
 * <p>Description:GetProjectList解析类 </p>
 */

public class GetProjectList implements ISchedulerAction
{

	public GetProjectList()
	{

	}

	@Override
	public String doAction(String clientMess, Map clientMessMap)
	{
		MessParserFactory parserFactory = MessParserFactory.getInstace();
		//工厂创建
		GetProjectListMessParser parser = (GetProjectListMessParser)parserFactory
				.create(15, clientMess);
		parser.doParser();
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
			//添加获取ProjectList信息
			String projListPath = rootPath + "/project/ProjectList.xml";
			//用独立的读文件线程,读文件
			ReadFileUsingFileManaThread reader = new ReadFileUsingFileManaThread(projListPath);
			reader.start();
			// join makes the read finish before getFileContent is called; if the wait is
			// interrupted, the stack trace is printed and the content is read regardless.
			try {
				reader.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String projListStr = reader.getFileContent();
			//用CDATA封装传回ProjectList的信息
			resultBuff.append("<project-list>");
			resultBuff.append("<![CDATA[");
			resultBuff.append(projListStr.trim());
			resultBuff.append("]]>");
			resultBuff.append("</project-list>");
			return mbtc.operateSuccessWithBlock(resultBuff.toString());
		} else {
			return mbtc.operateFailWithMess("need rootpath");
		}
	}

}
