/*
 * Answers a client request for the logs of one task within a job, returning an XML fragment. It
 * parses the client message to get the job and task ids, then searches the job's tasks to confirm
 * the task exists and to read its status. It then loads that task's log rows and writes each one
 * as a resource with a formatted date and a message. A parse or lookup failure returns a failure
 * block from MessBlockToClient instead.
 */
package com.torrerio.geoprocessor.modeleroperate;

import com.torrerio.geoprocessor.jobscheduling.manager.ISchedulerAction;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.GetLogDetailMessParser;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.MessParserFactory;
import com.torrerio.geoprocessor.jobscheduling.util.CustomDateFormatUtil;
import com.torrerio.geoprocessor.jobscheduling.util.MessBlockToClient;
import com.torrerio.geoprocessor.persistence.LogEntity;
import com.torrerio.geoprocessor.persistence.LogManipulate;
import com.torrerio.geoprocessor.persistence.TaskEntity;
import com.torrerio.geoprocessor.persistence.TaskManipulate;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GetLogDetail implements ISchedulerAction {
    /**
     * Overwritten on every doAction call, so it holds only the logs of the most recent request.
     */
    private List<LogEntity> logs = null;

    public GetLogDetail() {
    }

    @Override
    public String doAction(String clientMess, Map clientMessMap) {
        MessParserFactory parserFactory = MessParserFactory.getInstace();
        GetLogDetailMessParser parser = (GetLogDetailMessParser)parserFactory
                .create(13, clientMess);
        // doParser must run before the id and message getters are read.
        parser.doParser();
        String jobId = parser.getJobId(); //解析得到的jobId 
        String taskId = parser.getTaskId();

        MessBlockToClient mbtc = MessBlockToClient.getInstance();
        if (parser.getMsg() != "success") {
            return mbtc.operateFailWithMess(parser.getMsg());
        }

        StringBuffer resultBuff = new StringBuffer();
        TaskManipulate tm = new TaskManipulate();
        List<TaskEntity> tasks = tm.queryByJobId(jobId);
        TaskEntity task = null;
        // The task is found by a linear scan of the job's tasks, and the first task whose id
        // equals taskId wins.
        Iterator<TaskEntity> iter = tasks.iterator();
        while (iter.hasNext()) {
            TaskEntity candidate = iter.next();
            if (candidate.getId().equals(taskId)) {
                task = candidate;
                break;
            }
        }

        // A task id that does not belong to the given job yields the failure text for "not found".
        if (task == null) {
            return mbtc.operateFailWithMess("未搜索到");
        }

        LogManipulate lm = new LogManipulate();


        CustomDateFormatUtil customDateFormat = new CustomDateFormatUtil();
        // 按照task_id从task_log表中查询日志
        logs = lm.queryByTaskId(taskId);
        // The fragment is status, then task-id, then one resources list whose children are log
        // resources in query order.
        resultBuff.append("<status>" + task.getStatus() + "</status>");
        resultBuff.append("<task-id>" + taskId + "</task-id>");
        resultBuff.append("<resources type=\"logs\">");
        LogEntity logEntity = null;
        for (int i = 0; i < logs.size(); i++) {
            logEntity = logs.get(i);
            // Null entries are skipped, so the output may hold fewer resources than logs.size().
            if (null == logEntity) {
                continue;
            }
            resultBuff.append("<resource type=\"log\">");
            resultBuff.append("<property type=\"date\">");
            // 将日期转化为正确的格式
            resultBuff.append(customDateFormat.dateFormat(0, logEntity.getLogTime()));
            resultBuff.append("</property>");
            resultBuff.append("<property type=\"message\">");
            //<![CDATA[]]>可以解决特殊字符的组装问题
            //在CDATA[]中的内容都被作为文本进行处理
            resultBuff.append("<![CDATA[");
            resultBuff.append(logEntity.getMessage());
            resultBuff.append("]]>");
            resultBuff.append("</property>");
            resultBuff.append("</resource>");
        }
        resultBuff.append("</resources>");
        // The assembled fragment is wrapped as a success block.
        return mbtc.operateSuccessWithBlock(resultBuff.toString());
    }
}
