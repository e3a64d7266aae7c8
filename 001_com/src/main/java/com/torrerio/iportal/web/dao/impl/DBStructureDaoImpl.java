/*
 * Inspects and changes the portal's database schema. createTable runs a MyBatis statement looked
 * up by table name, and addColumn runs add-column statements with a type string from
 * ColumnTypeMatcher, adding an index statement for unique columns. getTableStructure reads column
 * names, nullability and a coarse type from JDBC metadata over a pooled connection. The
 * name-to-statement map is static and filled by the constructor, and the type matcher is fixed at
 * construction from the pool's database type.
 */
package com.torrerio.iportal.web.dao.impl;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.torrerio.iportal.web.commontypes.DBColumnInfo;
import com.torrerio.iportal.web.dao.DBStructureDao;
import com.torrerio.iportal.web.database.ColumnTypeMatcher;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.util.SQLiteUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("dbStructureDao")
public class DBStructureDaoImpl implements DBStructureDao {
    @Autowired
    public SqlSession session;
    @Autowired
    public ComboPooledDataSource dataSource;
    /**
     * Field initializers run in textual order, so connectionPoolInfo is read before
     * columnTypeMatcher on the next line uses its dbType. Both are set while the object is
     * constructed, before the autowired fields are filled.
     */
    private DataSourceConnectionPoolInfo connectionPoolInfo=IportalDatabaseContextBuilder.getInstance().getDataSourceConnectionPoolInfo();
    private ColumnTypeMatcher columnTypeMatcher=new ColumnTypeMatcher(connectionPoolInfo.dbType);
    /**
     * Maps a table name to the id of the MyBatis statement that creates it; lookups are exact and
     * case-sensitive, so "serviceMapList" and "servicemaplist" are different keys.
     */
    private static final Map<String,String> tableCreateStatements=new HashMap<String,String>();

    /**
     * The map is static, so every construction puts the same pairs again and the map still ends
     * with one entry per table name.
     */
    public DBStructureDaoImpl() {
        tableCreateStatements.put("user_infos","DBStructure.createUserInfos");
        tableCreateStatements.put("maps","DBStructure.createMaps");
        tableCreateStatements.put("layers","DBStructure.createLayers");
        tableCreateStatements.put("servicerooturls","DBStructure.createServiceRootUrls");
        tableCreateStatements.put("services","DBStructure.createServices");
        tableCreateStatements.put("serviceMapList","DBStructure.createServiceMapList");
        tableCreateStatements.put("tag_map_services","DBStructure.createTagMapServices");
        tableCreateStatements.put("permission","DBStructure.createPermission");
        tableCreateStatements.put("homeconfigs","DBStructure.createHomeConfigs");
        tableCreateStatements.put("properties","DBStructure.createProperties");
        tableCreateStatements.put("apps","DBStructure.createApps");
        tableCreateStatements.put("dataItems","DBStructure.createDataItems");
        tableCreateStatements.put("dataItemServices","DBStructure.createDataItemServices");
        tableCreateStatements.put("groupinfos","DBStructure.createGroupInfos");
        tableCreateStatements.put("groupmembers","DBStructure.createGroupMembers");
        tableCreateStatements.put("groupapplyinfo","DBStructure.createGroupApplyInfo");
        tableCreateStatements.put("groupinviteinfo","DBStructure.createGroupInviteInfo");
        tableCreateStatements.put("mapvisitdetail","DBStructure.createMapVisitDetail");
        tableCreateStatements.put("message","DBStructure.createMessage");
        tableCreateStatements.put("scenes","DBStructure.createScenes");
        tableCreateStatements.put("servicescenelist","DBStructure.createServiceSceneList");
        tableCreateStatements.put("directoryinfos","DBStructure.createDirectoryInfos");
        tableCreateStatements.put("directoryresources","DBStructure.createDirectoryResources");
    }
    @Override
    public boolean addColumn(String tableName, DBColumnInfo columnInfo) {
        Map<String, Object> parameterObject = new HashMap<String, Object>();
        parameterObject.put("tableName", tableName);
        parameterObject.put("columnType", columnTypeMatcher.getDBColumnTypeStr(columnInfo.columnType));
        parameterObject.put("columnInfo", columnInfo);
        if (columnInfo.isUnique){
        	session.update("DBStructure.addUniqueColumn", parameterObject);
        	session.update("DBStructure.addUniqueIndex", parameterObject);
        }else{
        	session.update("DBStructure.addColumn", parameterObject);
        }
        return true;
    }
    @Override
    public Map<String, DBColumnInfo> getTableStructure(String tableName) {
        // Column names are compared without case: a database that folds unquoted names (PostgreSQL
        // to lower case) reports "createtime" for the defined "createTime".
        Map<String, DBColumnInfo> columns = new TreeMap<String, DBColumnInfo>(String.CASE_INSENSITIVE_ORDER);
        Connection con=null;
        ResultSet res=null;
        try {
            con=dataSource.getConnection();
            DatabaseMetaData metaData=con.getMetaData();
            // The catalog is the connection's database (MariaDB lists the tables of every
            // database for a null one); a null schema pattern matches every schema, so equal
            // table names in other schemas are merged into one map.
            // The table is looked up under the name the database stored for the unquoted one.
            String storedName = tableName;
            // Example: "serviceMapList" is looked up as "servicemaplist" where the database stores
            // lower case and as "SERVICEMAPLIST" where it stores upper case; any other store keeps
            // the name unchanged.
            if (metaData.storesLowerCaseIdentifiers()) {
                storedName = tableName.toLowerCase(Locale.ENGLISH);
            } else if (metaData.storesUpperCaseIdentifiers()) {
                storedName = tableName.toUpperCase(Locale.ENGLISH);
            }
            res=metaData.getColumns(con.getCatalog(),null,storedName,null);
            while (res.next()){
                String columnName=res.getString("COLUMN_NAME");
                // JDBC reports 0 for a column that allows no nulls; both the nullable code and the
                // unknown code count as nullable here.
                boolean isNullable=(res.getInt("NULLABLE")==0?false:true);
                int dataType=res.getInt("DATA_TYPE");
                // Only FLOAT/DOUBLE and INTEGER get their own type; every other JDBC type, for
                // example BIGINT or DATE, falls back to STRING.
                DBColumnInfo.ColumnType columnType= DBColumnInfo.ColumnType.STRING;
                if (dataType==Types.FLOAT||dataType==Types.DOUBLE){
                    columnType= DBColumnInfo.ColumnType.DOUBLE;
                }
                else if (dataType==Types.INTEGER){
                    columnType= DBColumnInfo.ColumnType.INT;
                }
                else if (dataType==Types.VARCHAR){
                    columnType= DBColumnInfo.ColumnType.STRING;
                }
                DBColumnInfo columnInfo=new DBColumnInfo(columnName,0,columnType,isNullable);
                columns.put(columnName,columnInfo);
            }
        } catch (SQLException e) {
            return columns;
        }
        finally {
            SQLiteUtil.close(res,null,con);
        }
        return columns;
    }
    @Override
    public boolean createTable(String tableName) {
        session.update(tableCreateStatements.get(tableName));
        return true;
    }
}
