/*
 * Returns the process list and model list files stored under the configured geoprocessor_root_path
 * in one success block. After the client message is parsed, both files are read on separate
 * threads that run at the same time and are joined before their text is used. Each file's trimmed
 * content is placed in a CDATA section inside <process-list> and <model-list>. A blank or absent
 * root path produces a failure reply instead.
 */
package com.torrerio.geoprocessor.modeleroperate;

import com.torrerio.geoprocessor.jobscheduling.manager.ISchedulerAction;
import com.torrerio.geoprocessor.jobscheduling.resource.ConfigResourceLoader;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.GetListMessParser;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.MessParserFactory;
import com.torrerio.geoprocessor.jobscheduling.util.MessBlockToClient;
import com.torrerio.geoprocessor.jobscheduling.util.ReadFileUsingFileManaThread;

import java.util.Map;

/**
 * <p>Title:GetListForModeler </p>
 * <p>Description:用于获取Process和Model列表 </p>
 */

public class GetListForModeler implements ISchedulerAction
{

	public GetListForModeler()
	{

	}

	@Override
	public String doAction(String clientMess, Map clientMessMap)
	{

		MessParserFactory parserFactory = MessParserFactory.getInstace();
		GetListMessParser parser = (GetListMessParser)parserFactory
				.create(10, clientMess);
		parser.doParser();
		MessBlockToClient mbtc = MessBlockToClient.getInstance();
		//case1 解析失败
		if (parser.getMsg() != "success")
		{
			return mbtc.operateFailWithMess(parser.getMsg());
		}

		StringBuffer resultBuff = new StringBuffer();
		String rootPath = "";
		rootPath = ConfigResourceLoader.getInstance().getProp()
				.getProperty("geoprocessor_root_path");
		if (rootPath != null && rootPath.trim().length() > 0) {
		String prcPath = rootPath + "/processlist/SuperMap.GeoProcessor.ProcessList.xml";
		String modPath = rootPath + "/modellist/ModelList.xml";
		//用独立的读文件线程,读文件
		ReadFileUsingFileManaThread prcFileThread = new ReadFileUsingFileManaThread(prcPath);
		ReadFileUsingFileManaThread modFileThread = new ReadFileUsingFileManaThread(modPath);
		//开启读文件
		prcFileThread.start();
		modFileThread.start();
		//等待读文件
		try {
			prcFileThread.join();
			modFileThread.join();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		String prcFStr = prcFileThread.getFileContent();
		String modFStr = modFileThread.getFileContent();
		//读出的信息，填入返回信息
		resultBuff.append("<process-list>");
		//用CDATA封装
		resultBuff.append("<![CDATA[");
		// CDATA keeps the file's own XML markup from being read as part of the reply's structure.
		resultBuff.append(prcFStr.trim());
		resultBuff.append("]]>");
		resultBuff.append("</process-list>");
		
		resultBuff.append("<model-list>");
		//用CDATA封装
		resultBuff.append("<![CDATA[");
		resultBuff.append(modFStr.trim());
		resultBuff.append("]]>");
		resultBuff.append("</model-list>");
			return mbtc.operateSuccessWithBlock(resultBuff.toString());
		} else {
			return mbtc.operateFailWithMess("need rootpath");
		}
	}

}
