/*
 * Returns one page of execution records for a job, read from the task table through
 * TaskManipulate. The parser supplies the job id and a page number. Records are sorted with
 * TaskComparator and split into pages of ten, and the requested page is rendered by toLogXml
 * together with the total count and the page number. When there are no records, or the page number
 * exceeds the page count, only the total is returned.
 */
package com.torrerio.geoprocessor.modeleroperate;

import com.torrerio.geoprocessor.jobscheduling.manager.ISchedulerAction;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.GetLogListMessParser;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.MessParserFactory;
import com.torrerio.geoprocessor.jobscheduling.util.MessBlockToClient;
import com.torrerio.geoprocessor.jobscheduling.util.TaskComparator;
import com.torrerio.geoprocessor.persistence.TaskEntity;
import com.torrerio.geoprocessor.persistence.TaskManipulate;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * <p>Title:GetLogList </p>
 * <p>Description:GetLogList解析类 </p>
 */

public class GetLogList implements ISchedulerAction
{

	public GetLogList()
	{

	}

	@Override
	public String doAction(String clientMess, Map clientMessMap)
	{
		MessParserFactory parserFactory = MessParserFactory.getInstace();
		GetLogListMessParser parser = (GetLogListMessParser)parserFactory
				.create(11, clientMess);
		parser.doParser();
		String jobId = parser.getJobId(); //解析到的jobId(modelId)
		String pageNumber = parser.getCurrentPage();
		MessBlockToClient mbtc = MessBlockToClient.getInstance();
		//解析失败，返回错误信息
		if (parser.getMsg() != "success")
		{
			return mbtc.operateFailWithMess(parser.getMsg());
		}

		StringBuffer resultBuff = new StringBuffer();
		//jobId不合法，返回错误信息
		if (jobId.trim().length() <= 0)
		{
			return mbtc.operateFailWithMess("need information of job...");
		}

		StringBuffer responseMessBuffer = new StringBuffer();
		responseMessBuffer.append("<log-list>");
		// 按照modelId从task表中查询记录，获取查询结果列表
		TaskManipulate mtd = new TaskManipulate();
		List queryResults = mtd.queryByJobId(jobId);
		// 使用TaskComparator对TaskEntity列表进行排序
	    Collections.sort(queryResults,new TaskComparator());
		int pageCount = pageCount(queryResults.size());
		// 根据页码计算出应该显示的开始记录索引
		int beginRecordIndex = (Integer.parseInt(pageNumber) - 1) * 10;
		// 根据页码计算出应该显示的结束记录索引
		int endRecordIndex = Integer.parseInt(pageNumber) * 10 - 1;
		// 如果页码无效，只返回记录总数
		if (pageCount == 0 || Integer.parseInt(pageNumber) > pageCount)
		{
			resultBuff.append("<total-number>" + queryResults.size()
					+ "</total-number>");
		} else
		{ // 如果页码有效，开始封装xml文档
			// On the last page the end index is clipped: with 23 records, page 3 runs from index
			// 20 to 22 instead of 29.
			if (pageCount == Integer.parseInt(pageNumber))
				// 如果已经是最后一页，可能最后一页中不够10条记录，因此需要重新计算结束记录索引
				endRecordIndex = queryResults.size() - 1;
			for (int i = beginRecordIndex; i <= endRecordIndex; i++)
			{
				TaskEntity mte = (TaskEntity)queryResults.get(i);
				// 封装一条记录到xml中
				responseMessBuffer.append(toLogXml(mte));
			}
			responseMessBuffer.append("</log-list>");
			resultBuff.append("<total-number>" + queryResults.size()
					+ "</total-number>");
			resultBuff.append("<current-page>" + pageNumber
					+ "</current-page>");
			resultBuff.append(responseMessBuffer);
			return mbtc.operateSuccessWithBlock(resultBuff.toString());
		}
		return mbtc.operateSuccessWithBlock(resultBuff.toString());
	}

	private String toLogXml(TaskEntity mte)
	{
		String xmlStr = "<log>";
		xmlStr += "<job-id>";
		xmlStr += mte.getJobId();
		xmlStr += "</job-id>";
		xmlStr += "<task-id>";
		xmlStr += mte.getId();
		xmlStr += "</task-id>";
		xmlStr += "<execute-time>";
		xmlStr += mte.getCreateTime().toLocaleString();
		xmlStr += "</execute-time>";
		xmlStr += "<result>";
		// Statuses 0 to 3 map to text labels; any other status leaves <result> empty.
		switch(mte.getStatus()) {
		case 0:
			xmlStr +="初始化";
			break;
		case 1:
			xmlStr +="正在执行";
			break;
		case 2:
			xmlStr +="执行成功";
			break;
		case 3:
			xmlStr +="执行失败";
			break;
		}
		xmlStr += "</result>";
		xmlStr += "</log>";
		return xmlStr;
	}

	/**
	 * Rounds up: 20 records give 2 pages, 21 give 3, and zero or fewer give 0.
	 */
	private int pageCount(int recorderCount)
	{
		int pageCount = 0;
		if (recorderCount <= 0)
			return 0;
		else if (recorderCount % 10 == 0)
			pageCount = recorderCount / 10;
		else
			pageCount = recorderCount / 10 + 1;
		return pageCount;
	}

}
