/*
 * Stores monitor nodes, their resource records, instance access records and exception entries in a
 * SQLite database through named MyBatis statements. It also keeps an in-memory map of registered
 * nodes keyed by id. Construction loads the SQLite driver, builds the connection pool and one
 * shared SqlSession, creates any missing tables and then fills the node map from the database.
 * Node lookups read the map, while node adds and updates write to the database first and change
 * the map only when a row was affected. dispose hands cleanup to the context builder.
 */
package com.torrerio.server.impl.monitor;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.torrerio.server.api.MonitorRecordManager;
import com.torrerio.server.commontypes.InstanceAccessRecord;
import com.torrerio.server.commontypes.MonitorExceptionContent;
import com.torrerio.server.commontypes.MonitorExceptionInfo;
import com.torrerio.server.commontypes.MonitorExceptionQueryParameter;
import com.torrerio.server.commontypes.MonitorRecord;
import com.torrerio.server.commontypes.MonitorRecordQueryParameter;
import com.torrerio.server.commontypes.NodeBaseInfo;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.util.SQLiteUtil;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.transaction.annotation.Transactional;

public class DefaultMonitorRecordManager implements MonitorRecordManager, Disposable {

    /**
     * Node cache keyed by id. It is filled in the constructor and changed only by a successful
     * addMonitorNode or updateMonitorNode; updateMonitorNodeStatus leaves it as is.
     */
    private ConcurrentMap<String, NodeBaseInfo> nodeInfos = new ConcurrentHashMap<>();
    private MonitorDatabaseContextBuilder contextBuilder = null;
    /**
     * One session shared by every method, taken from the context builder in the constructor.
     */
    private SqlSession sqlSession = null;

    private static final String sqlitePrefix = "jdbc:sqlite:";


    public DefaultMonitorRecordManager() {
        // The relative path goes through createPoolInfo, which resolves it against the application
        // path and creates its parent directory.
        this(sqlitePrefix + new File("WEB-INF/iportaldata/monitor.db").getPath());
    }

    public DefaultMonitorRecordManager(String jdbcString) {
        this(createPoolInfo(jdbcString));
    }

    public DefaultMonitorRecordManager(DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo) {
        // The driver, context, session and tables must be ready before getMonitorNodeInfos reads
        // the node table below.
        SQLiteUtil.loadSQLite();
        contextBuilder =
                MonitorDatabaseContextBuilder.getInstance(dataSourceConnectionPoolInfo);
        sqlSession = contextBuilder.getSqlSession();
        createMissingTables();
        // 把所有iportal 已将注册的node 加载到内存
        List<NodeBaseInfo> nodeBaseInfos = getMonitorNodeInfos();
        for (NodeBaseInfo nodeBaseInfo : nodeBaseInfos) {
            nodeInfos.put(nodeBaseInfo.id, nodeBaseInfo);
        }
    }

    private static DataSourceConnectionPoolInfo createPoolInfo(String jdbcString) {
        // Null and empty strings are both rejected, and only URLs that start with jdbc:sqlite: are
        // accepted.
        if (StringUtils.isEmpty(jdbcString)) {
            throw new IllegalArgumentException("jdbcString.isEmpty");
        }
        if (!jdbcString.startsWith(sqlitePrefix)) {
            throw new IllegalArgumentException("DefaultMonitorRecordManager.Unsupport.database  " + jdbcString);
        }
        // For example, jdbc:sqlite:data/monitor.db yields data/monitor.db, which
        // Tool.getApplicationPath turns into a full path; the URL is then rebuilt around that full
        // path.
        String path = jdbcString.substring(sqlitePrefix.length());
        String fullPath = Tool.getApplicationPath(path);
        File file = new File(fullPath);
        // A missing parent directory is created; if mkdirs fails, construction aborts with
        // IllegalArgumentException.
        if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
            throw new IllegalArgumentException("DefaultMonitorRecordManager.createParentFile.failed" + file.getParent());
        }
        String jdbcStr = sqlitePrefix + fullPath;
        DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo = new DataSourceConnectionPoolInfo();
        dataSourceConnectionPoolInfo.dbType = DataSourceConnectionPoolInfo.DataBaseType.SQLITE;
        dataSourceConnectionPoolInfo.driverClass = "org.sqlite.JDBC";
        // The pool holds at most one connection; pool sizes and timeouts are given as strings.
        dataSourceConnectionPoolInfo.maxPoolSize = "1";
        dataSourceConnectionPoolInfo.initialPoolSize = "1";
        dataSourceConnectionPoolInfo.username = "monitoruser";
        dataSourceConnectionPoolInfo.password = "<password>";
        dataSourceConnectionPoolInfo.jdbcUrl = jdbcStr;
        dataSourceConnectionPoolInfo.minPoolSize = "0";
        dataSourceConnectionPoolInfo.maxIdleTime = "3000";
        dataSourceConnectionPoolInfo.maxWait = "30000";
        return dataSourceConnectionPoolInfo;
    }

    private void createMissingTables() {
        ComboPooledDataSource dataSource = contextBuilder.getDataSource();
        MonitorDBStructureDAOImpl dbStructureDAO = new MonitorDBStructureDAOImpl(sqlSession, dataSource);
        Set<String> tables = dbStructureDAO.getTableNames();
        // Only tables that the DAO names and the database lacks are created; existing tables are
        // left untouched. A null name set creates nothing.
        if (tables != null) {
            for (String tableName : tables) {
                if (!dbStructureDAO.isTableExist(tableName)) {
                    dbStructureDAO.createTable(tableName);
                }
            }
        }
    }

    /**
     * 注册节点
     *
     * @param nodeBaseInfo
     * @return
     */
    @Override
    public boolean addMonitorNode(NodeBaseInfo nodeBaseInfo) {
        // The cache is updated only when the insert reports at least one row, so it follows
        // successful writes.
        boolean isSuccess = 0 < sqlSession.insert("MonitorRecord.insertMonitorNodeBaseInfo", nodeBaseInfo);
        if (isSuccess) {
            nodeInfos.put(nodeBaseInfo.id, nodeBaseInfo);
        }
        return isSuccess;
    }

    @Override
    public boolean updateMonitorNode(NodeBaseInfo nodeBaseInfo) {
        if (nodeBaseInfo == null) {
            throw new IllegalArgumentException("nodeBaseInfo.null");
        }
        if (StringUtils.isEmpty(nodeBaseInfo.id)) {
            throw new IllegalArgumentException("nodeBaseInfo.id.isEmpty");
        }
        // 先验证 nodeIds 是否都存在,再注册，有待优化
        NodeBaseInfo cache = nodeInfos.get(nodeBaseInfo.id);
        // An id not in the cache counts as a new registration and is inserted.
        if (cache == null) {
            return addMonitorNode(nodeBaseInfo);
        }
        // If the cached node equals the new one by NodeBaseInfo.equals, true is returned with no
        // database write.
        if (cache.equals(nodeBaseInfo)) {
            return true;
        }
        // A row count of zero returns false and keeps the old cache entry.
        boolean isSuccess = 0 < sqlSession.update("MonitorRecord.updateMonitorNodeBaseInfo", nodeBaseInfo);
        if (isSuccess) {
            nodeInfos.put(nodeBaseInfo.id, nodeBaseInfo);
        }
        return isSuccess;
    }

    /**
     * 注册的所有节点
     *
     * @return
     */
    @Override
    public List<NodeBaseInfo> getMonitorNodeInfos() {
        // Reads from the database, not the cache; the constructor uses it to fill the cache.
        return sqlSession.selectList("MonitorRecord.selectAllMonitorNodeInfos");
    }

    @Override
    public NodeBaseInfo getNodeInfoById(String nodeId) {
        if (StringUtils.isEmpty(nodeId)) {
            throw new IllegalArgumentException("id.null");
        }
        // Served only from the in-memory map; an unknown id gives null.
        return nodeInfos.get(nodeId);
    }

    /**
     * 添加监控点记录
     */
    @Override
    public boolean addMonitorRecord(String nodeId, MonitorRecord monitorRecord) {
        Map<String, Object> params = new HashMap<>();
        params.put("nodeId", nodeId);
        params.put("monitorRecord", monitorRecord);
        // The node id and record travel in one map under the keys nodeId and monitorRecord, which
        // are the names the mapped statement must use.
        return 0 < sqlSession.insert("MonitorRecord.insertMonitorRecord", params);
    }

    /**
     * 查询监控记录
     */
    @Override
    public List<MonitorRecord> selectMonitorRecords(MonitorRecordQueryParameter queryParameter) {

        if (queryParameter == null) {
            throw new IllegalArgumentException("queryParameter.null");
        }
        if (StringUtils.isEmpty(queryParameter.nodeId)) {
            throw new IllegalArgumentException("queryParameter.nodeId.isEmpty");
        }
        // An endTime of 0 means open-ended and becomes Long.MAX_VALUE, which changes the caller's
        // object. Otherwise an endTime below startTime is rejected: start 100 and end 50 throws,
        // while start 100 and end 100 passes.
        if (queryParameter.endTime == 0) {
            queryParameter.endTime = Long.MAX_VALUE;
        } else if (queryParameter.endTime < queryParameter.startTime) {
            throw new IllegalArgumentException("queryParameter.endTime.isInvalid");
        }
        // A contentType of cpu or memory, in any letter case, picks a narrower statement; any
        // other value, including null, uses the general query.
        if ("cpu".equalsIgnoreCase(queryParameter.contentType)) {
            //cpu相关信息
            return sqlSession.selectList("MonitorRecord.selectCpuMonitorRecords", queryParameter);
        } else if ("memory".equalsIgnoreCase(queryParameter.contentType)) {
            //memory相关信息
            return sqlSession.selectList("MonitorRecord.selectMemoryMonitorRecords", queryParameter);
        } else {
            return sqlSession.selectList("MonitorRecord.selectMonitorRecords", queryParameter);
        }
    }


    /**
     * 清理相关资源
     */
    @Override
    public void dispose() {
        // Cleanup is left to the context builder that supplied the data source and session.
        contextBuilder.destroy();
    }

    @Override
    public boolean addInstanceAccessRecord(String nodeId, InstanceAccessRecord record) {
        Map<String, Object> params = new HashMap<>();
        params.put("nodeId", nodeId);
        params.put("accessRecord", record);
        return 0 < sqlSession.insert("MonitorRecord.insertInstanceAccessRecord", params);
    }

    @Override
    public Map<String, Integer> getNodesInstancesAccessCount(List<String> nodeId, long startTime, long endTime) {
        Map<String, Object> params = new HashMap<>();
        params.put("ids", nodeId);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        // Each row is a map with nodeId and count entries. Requested ids that get no row are
        // absent from the result rather than mapped to 0.
        List<Map> list = sqlSession.selectList("MonitorRecord.selectNodesInstancesAccessCount", params);
        Map<String, Integer> result = new HashMap<>();
        if (list != null) {
            for (Map map : list) {
                result.put((String) map.get("nodeId"), (Integer) map.get("count"));
            }
        }
        return result;
    }

    @Override
    public Page<MonitorExceptionContent> getNodeExceptionInfos(MonitorExceptionQueryParameter param) {
        if (param == null) {
            throw new IllegalArgumentException("param.null");
        }
        // Unlike selectMonitorRecords, an endTime of 0 is not widened here, so 0 with a positive
        // startTime throws.
        if (param.endTime < param.startTime) {
            throw new IllegalArgumentException("queryParameter.endTime.isInvalid");
        }

        List<MonitorExceptionContent> list = sqlSession.selectList("MonitorException.selectMonitorExceptions", param);
        Page<MonitorExceptionContent> page = new Page<>();
        page.content = list;
        // The count query runs only when the page has content; for a null or empty list, total
        // keeps the default from Page.
        if (list != null && list.size() != 0) {
            page.total = (Integer) sqlSession.selectOne("MonitorException.selectMonitorExceptionsCount", param);
        }
        page.setSearchParameter(param);
        page.calculateTotalPage();
        return page;
    }

    @Override
    public boolean addMonitorExceptionInfo(MonitorExceptionInfo exceptionInfo) {
        return 0 < sqlSession.insert("MonitorException.insertMonitorExceptionInfo", exceptionInfo);
    }

    @Override
    public MonitorExceptionContent getExceptionInfoById(Integer exceptionId) {
        // A null id returns null without running a query.
        if (exceptionId == null) {
            return null;
        }

        return (MonitorExceptionContent) sqlSession.selectOne("MonitorException.selectExceptionInfoById", exceptionId);
    }

    @Override
    public boolean updateExceptionStatus(MonitorExceptionInfo exceptionInfo) {
        // With no id there is no row to target, so false is returned without a database call.
        if (exceptionInfo == null || exceptionInfo.id == null) {
            return false;
        }

        return 0 < sqlSession.update("MonitorException.updateExceptionStatus", exceptionInfo);
    }

    @Override
    @Transactional
    public boolean deleteExceptions(List<Integer> exceptionIds, List<String> nodeIds) {
        // The delete runs only if at least one list is non-empty; if both are null or empty, it
        // returns false and deletes nothing. The other list may still be null inside the params
        // map.
        if ((exceptionIds != null && exceptionIds.size() != 0) || (nodeIds != null && nodeIds.size() != 0)) {
            Map<String, Object> params = new HashMap<>();
            params.put("ids", exceptionIds);
            params.put("nodeIds", nodeIds);

            return 0 < sqlSession.delete("MonitorException.deleteExceptions", params);
        }
        return false;
    }

    @Override
    @Transactional
    public boolean updateMonitorNodeStatus(String nodeId, Boolean disused) {
        // A status change here does not update the nodeInfos cache.
        if (nodeId == null || disused == null) {
            return false;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("nodeId", nodeId);
        param.put("disused", disused);

        return 0 < sqlSession.update("MonitorRecord.updateMonitorNodeStatus", param);
    }

    @Override
    public Map<String, Integer> getUnreadExceptionCount(List<String> nodeIds) {
        // The whole id list is the statement parameter. Each returned row maps a nodeId to its
        // unread count, and nodes with no row are absent from the result.
        List<Map> list = sqlSession.selectList("MonitorException.selectUnreadExceptionCount", nodeIds);
        Map<String, Integer> result = new HashMap<>();
        if (list != null) {
            for (Map map : list) {
                result.put((String) map.get("nodeId"), (Integer) map.get("count"));
            }
        }
        return result;
    }
}
