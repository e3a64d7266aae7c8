/*
 * Holds the SQL text and two small JDBC helpers for the SQLite certificate storage. The statements
 * insert, read, page, count, update and delete rows in bccerts, in their sub_bccerts combinations
 * and in username_bccerts links, and the isAdmin flag separates admin certificates from non-admin
 * ones. Two templates carry a %s slot that String.format must fill before the statement is
 * prepared, and placeholders builds the comma list for an IN clause. getGeneratedId reads the id
 * of a row just inserted.
 */
package com.torrerio.services.cert.storages;

import com.torrerio.services.security.storages.SQLiteStorageInitializer;
import com.torrerio.services.util.SQLiteUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

public final class BCUpdateableSQLiteRealmUtil {
    /**
     * %s takes a table name: for example, String.format(countRowsSql, "bccerts") gives select
     * count(id) from bccerts. The name is spliced into the text, not bound.
     */
    static final String countRowsSql = "select count(id) from %s;";

    // 业务信息相关
    static final String selectBccertNamesByUsernameSql =
            "select g.name from bccerts as g join user_bccerts as a on g.id = a.bccertid join users as u on u.id = a.userid " +
                    "where u.username = ?;";
    /**
     * Has one placeholder per listed column, bound in this column order: parentcertname first,
     * isadmin second to last and fileContent last.
     */
    static final String insertBccertSql =
            "insert into bccerts(parentcertname,name,registername,registerpassword,caname,capassword,orgs,channels" +
                    ",orderers,peers,chaincodes,dataservicenames,mapservicenames,createtime,importtime,expiretime,description,stat,filepath,isadmin,fileContent) " +
                    "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);"; // 用于新增 bc 证书
    static final String insertSubBccertSql =
            "insert into sub_bccerts(bccertid,peer,channel,chaincode)" +
                    "values(?,?,?,?);"; // 用于新增 bc 证书
    /**
     * The non-paged and paged selects return the same 21 columns in the insert order, without id,
     * so a reader can map the columns by the same indexes.
     */
    static final String selectNonAdminBccertsSql
            = "select parentcertname,name,registername,registerpassword,caname,capassword,orgs,channels" +
            ",orderers,peers,chaincodes,dataservicenames,mapservicenames,createtime,importtime,expiretime,description,stat,filepath,isadmin,fileContent " +
            "from bccerts where isAdmin = 0 ;";
    static final String selectAdminBccertsSql
            = "select parentcertname,name,registername,registerpassword,caname,capassword,orgs,channels" +
            ",orderers,peers,chaincodes,dataservicenames,mapservicenames,createtime,importtime,expiretime,description,stat,filepath,isadmin,fileContent " +
            "from bccerts where isAdmin = 1 ;";

    /**
     * In SQLite, limit a,b takes an offset and then a row count, so binding 20 and 10 returns the
     * 21st to 30th certificates ordered by name.
     */
    static final String selectNonAdminBccertsPageSql
            = "select parentcertname,name,registername,registerpassword,caname,capassword,orgs,channels" +
            ",orderers,peers,chaincodes,dataservicenames,mapservicenames,createtime,importtime,expiretime,description,stat,filepath,isadmin,fileContent " +
            "from bccerts where isAdmin = 0 order by name limit ?,?;";
    static final String selectAdminBccertsPageSql
            = "select parentcertname,name,registername,registerpassword,caname,capassword,orgs,channels" +
            ",orderers,peers,chaincodes,dataservicenames,mapservicenames,createtime,importtime,expiretime,description,stat,filepath,isadmin,fileContent " +
            "from bccerts where isAdmin = 1 order by name limit ?,?;";
    //select recorders count
    static final String countAdminBccertsSql
            = "select count(*) from bccerts  where isAdmin = 1 ;";
    /**
     * The count queries give the total for the paged selects that use the same isAdmin filter.
     */
    static final String countNonAdminBccertsSql
            = "select count(*) from bccerts  where isAdmin = 0 ;";
    /**
     * Fill %s with placeholders(n) first: for two names this yields delete from bccerts where name
     * in (?,?);, and each name is then bound in turn.
     */
    static final String deleteBccertsByNamesSql = "delete from bccerts where name in (%s);";    // delete all the rows with any of the value in 'names' of table 'bccerts'
    /**
     * Removes every peer, channel and chaincode row of one certificate id.
     */
    static final String deleteSubBccertsSql = "delete from sub_bccerts where bccertid = ?;";
    /**
     * Returns the same columns as the other selects but with id first, so every later column index
     * is one higher here.
     */
    static final String selectBccertByNameSql = "select id,parentcertname,name,registername,registerpassword,caname,capassword,orgs,channels" +
            ",orderers,peers,chaincodes,dataservicenames,mapservicenames,createtime,importtime,expiretime,description,stat,filepath,isadmin,fileContent " +
            "from bccerts where name = ?;";
    /**
     * Changes only expiretime, description, stat and fileContent; the certificate is addressed by
     * id, bound fifth.
     */
    static final String updateBccertSql = "update bccerts set expiretime = ? , description = ? , stat = ? , fileContent = ? where id = ?;";
    static final String updateBccertDescriptionSql = "update bccerts set description = ? where id = ?;";
    /**
     * BCUserCertCallable uses this with deleteUsernameBccertsSql: it clears all links of a
     * certificate and then inserts the new set. The unique (username, bccertid) pair rejects a
     * repeated name.
     */
    static final String insertUsernameBccertSql = "insert into username_bccerts(username,bccertid) values(?,?);";
    public static final String SQL_SELECT_USERNAMES_BY_BCCERT_NAME = "select username from username_bccerts as a join bccerts as g on g.id = a.bccertid where g.name = ?;";
    static final String deleteUsernameBccertsSql = "delete from username_bccerts where bccertid = ?;";
    /**
     * Finds direct children only, by matching parentcertname to the given name.
     */
    static final String selectChildBccertNamesSql = "select name from bccerts  where parentcertname = ?;";
    /**
     * A subquery resolves the certificate id by name; an unknown name yields null there, and no
     * rows match.
     */
    static final String selectSubBccertsSql = "select peer,channel,chaincode from sub_bccerts  where bccertid = (select id from bccerts where name = ?);";

    /**
     * Built from the constants of SQLiteStorageInitializer, not from those of
     * BCSQLiteStorageInitializer.
     */
    static final String selectPasswordLastModifiedSql =
            "select " + SQLiteStorageInitializer.COLNAME_PASSWORDLASTMODIFIED +
                    " from " + SQLiteStorageInitializer.TABLENAME_USER_PASSWORDLASTMODIFIED +
                    " where username = ?;";

    /**
     * The principal literal is split around '^' and joined into one string at compile time;
     * permission & 1 keeps rows whose permission value has its lowest bit set.
     */
    static final String selectEveryonePermissionsSql =
            "select resource from permissions where resourcetype = 7 and principal = 'ROLE" +
                    "^" + "EVERYONE' and permission & 1;";


    /**
     * The statement must have been prepared with RETURN_GENERATED_KEYS and executed. A null or
     * empty key set throws SQLException, and the result set is closed in either case.
     */
    static int getGeneratedId(PreparedStatement statement) throws SQLException {
        ResultSet result = statement.getGeneratedKeys();
        try {
            if (result == null || !result.next()) {
                throw new SQLException("No key generated.");
            }
            return result.getInt(1);
        } finally {
            SQLiteUtil.closeQuietly(result);
        }
    }

    /**
     * Returns count question marks separated by commas: for example, 3 gives ?,?,?.
     * StringUtils.repeat returns an empty string for a non-positive count, so 0 still yields a
     * single ?.
     */
    static String placeholders(int count) {
        return "?" + StringUtils.repeat(",?", count - 1);
    }

    private BCUpdateableSQLiteRealmUtil() {
        //not for public use
    }
}
