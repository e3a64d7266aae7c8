/*
 * Keeps a SQLite table of catalogue metadata in step with XML files on disk and with a map of
 * service URLs, and offers insert, update, delete and query calls on it. One connection is opened
 * lazily and shared by every call, and a ReentrantLock guards opening it, inserts and deletes.
 * Files in the upload subfolders for SMMD, ISO19139 and CSW records are parsed with JAXB and
 * stored as metatype "xml". Each service URL becomes a generated SMMD row of metatype "iserver"
 * whose id is the decimal hashCode of the URL. checkRefreshes drives both syncs, and a copy of
 * each SMMD or ISO text is kept under the sourcefile folders for getMetadataText.
 */
package com.torrerio.services.csw;

import com.torrerio.server.api.ServiceMetadataManager;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.metadata.iso19139.EXGeographicBoundingBox;
import com.torrerio.services.metadata.iso19139.MDDataIdentification;
import com.torrerio.services.metadata.iso19139.MDMetadata;
import com.torrerio.services.metadata.smmd2007.DataIdent;
import com.torrerio.services.metadata.smmd2007.GeoBndBox;
import com.torrerio.services.metadata.smmd2007.Metadata;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.SQLStrFilterUtils;
import com.torrerio.services.util.SQLiteUtil;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.utils.JAXBTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import net.opengis.cat.csw.v_2_0_2.RecordType;
import net.opengis.cat.csw.v_2_0_2.dc.elements.SimpleLiteral;
import net.opengis.ows.v_1_0_0.BoundingBoxType;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * CSW 的元数据数据库操作类。
 * <p>
 * 该类封装了元数据的增删改查操作。元数据表名为 cswmetadata。
 * 元数据库所在目录为应用程序的安装目录的 resources/metadata 目录。
 * </p>
 */
public class MetadataSQL {
    /**
     * Stored in the format column of every SMMD and ISO row built by buildSmmdRow and buildIsoRow;
     * CSW record rows take their format from the record instead.
     */
    private static final String MIME_XML = "application/xml";
    private static final LocLogger logger = LogUtil.getLocLogger(MetadataSQL.class);

    private static final String XML_SUFFIX = ".xml";
    private static final String XML_META_TYPE = "xml";

    private static final String WHERE_KEYWORD = " where ";
    /**
     * The 14 placeholders follow the column order that buildSmmdRow, buildIsoRow and insertRecord
     * fill. Together with the unique index on id made in ensureTable, "INSERT or REPLACE" makes a
     * second insert of an id replace the earlier row rather than fail.
     */
    private static final String INSERT_SQL = "INSERT or REPLACE INTO cswmetadata (id,title,type,date,keywords,left,bottom,right,top,abstract,linkPage,metatype,anytext,format) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

    /**
     * These keys are matched case-insensitively against field names in applySmmdFields and
     * applyIsoFields, and also used as Dublin Core local names in insertRecord's map.
     */
    private static final String TILE_KEY = "title";
    private static final String TYPE_KEY = "type";
    private static final String ABSTRACT_KEY = "abstract";
    private static final String IDENTIFIER_KEY = "identifier";
    
    /**
     * Held while the connection is opened, in executeInsert, in both deleteMetadata methods and in
     * closeConnection. It is reentrant, so deleteMetadata can call getConnection while holding it,
     * and getConnection can reach itself again through ensureTable.
     */
    private final ReentrantLock lock = new ReentrantLock();

    private String tableName = "cswmetadata";
    /**
     * Filled in on the first getConnection call; the database file cswmetadata.db sits in this
     * folder.
     */
    private String dbDir = null; // 目录
    /**
     * The single shared connection; executeInsert and updateMetadata call commit on it after each
     * write.
     */
    private Connection connection = null;
    private String iserverHome = Tool.getIserverHome();
    /**
     * Files placed in the three upload subfolders below are what syncXmlFiles and syncMetadata
     * scan for new and removed metadata.
     */
    private String uploadDir = this.iserverHome + "/resources/metadata/upload";
    private String smmdDir = this.uploadDir + "/smmd2007/";
    private String isoDir = this.uploadDir + "/iso19139/";
    private String recordDir = this.uploadDir + "/record/";
    /**
     * The sourcefile folders hold the copies that getMetadataText(id, type) reads and that update
     * and delete remove.
     */
    private String sourceDir = this.iserverHome + "/resources/metadata/sourcefile";
    private String smmdSourceDir = this.sourceDir + "/smmd2007";
    private String isoSourceDir = this.sourceDir + "/iso19139";
    private JAXBTools jaxbTools = new JAXBTools();
    /**
     * A one-shot handoff slot: checkRefreshes reads it, clears it and syncs the map it held.
     */
    private Map<String, Rectangle2D> serviceInfo;
    /**
     * Set by the first checkRefreshes call and never cleared in this class, so the upload-folder
     * sync in checkRefreshes runs once per instance.
     */
    private AtomicBoolean refreshing = new AtomicBoolean(false);
    private ServiceMetadataManager metadataManager;

    /**
     * Read and written only inside the synchronized getInstance and dispose.
     */
    private static volatile MetadataSQL instance = null;

    /**
     * 构造函数
     */
    private MetadataSQL() {
        // Loads the SQLite driver before any connection is opened by getConnection.
        SQLiteUtil.loadSQLite();
    }

    /**
     * 取 MetadataSQL 的实例
     *
     * @return MetadataSQL 的实例
     */
    public static synchronized MetadataSQL getInstance() {
        // Both methods synchronize on the class, so concurrent callers share one instance and a
        // dispose cannot interleave with creation.
        if (instance != null) {
            return instance;
        }
        instance = new MetadataSQL();
        return instance;
    }

    /**
     * 释放资源
     */
    public static synchronized void dispose() {
        if (instance == null) {
            return;
        }
        // After this a later getInstance builds a new object with a fresh lock, connection and
        // refreshing flag, so the first-call upload sync runs again.
        instance.closeConnection();
        instance = null;
    }

    /**
     * 设置要刷新的服务信息，必须在 checkRefreshes 前设置。
     *
     * @param serviceInfo 服务信息
     */
    public void setServiceInfoForRefresh(Map<String, Rectangle2D> serviceInfo) {
        // Replaces any map not yet consumed; the map is later changed by syncMetadata, which adds
        // a "csw" key to it.
        this.serviceInfo = serviceInfo;
    }

    /**
     * 取要刷新的服务信息。
     *
     * @return 要刷新的服务信息
     */
    Map<String, Rectangle2D> getServiceInfoForRefresh() {
        return this.serviceInfo;
    }

    /**
     * 取元数据管理实例
     *
     * @return 元数据管理实例
     */
    ServiceMetadataManager getMetadataManager() {
        return this.metadataManager;
    }

    /**
     * 设置元数据管理实例
     *
     * @param serviceMetadataManager -
     */
    public void setServiceMetadataManager(ServiceMetadataManager serviceMetadataManager) {
        this.metadataManager = serviceMetadataManager;
    }

    /**
     * CSW 服务进行检查刷新，如果没有进行刷新时，则刷新
     *
     * @param address CSW IServer 地址
     */
    public void checkRefreshes(String address) {
        // compareAndSet lets exactly one caller per instance run syncXmlFiles; every later call
        // skips it, even after the first has finished.
        if (this.refreshing.compareAndSet(false, true)) {
            // 同步资源目录下的文件与数据库。
            syncXmlFiles();
        }

        // When a manager is set and reports it has not refreshed, its map replaces whatever
        // setServiceInfoForRefresh stored.
        if (this.metadataManager != null && !this.metadataManager.hasRefreshed()) {
            this.serviceInfo = this.metadataManager.getServiceInfo();
        }

        // Read and clear so each handed-over map is synced once; a later call with no new map
        // returns without touching the service rows.
        Map<String, Rectangle2D> map = this.serviceInfo;
        this.serviceInfo = null;
        if (map == null) {
            return;
        } else {
            // syncMetadata puts a "csw" key into this same map before comparing.
            syncMetadata(address, map);
        }
    }

    /**
     * 取元数据表名
     *
     * @return 元数据表名
     */
    public String getTableName() {
        return this.tableName;
    }

    /**
     * 同步所有元数据信息。
     * 为每一个服务地址添加一个元数据，在对比时会找到新增的服务和减少的服务。
     * 通过对比数据库中的服务与传递进来的服务信息，如果数据库中有不存在的服务，说明是减少的服务；
     * 如果服务信息中有，但是数据库中没有时，需要添加到服务中。
     * 如果 <code>serviceInfo</code> 传递的为 null 或者长度为 0 时，且数据库不为空时，说明数据库中的服务都需要进行删除；
     * 如果 <code>serviceInfo</code> 传递的不为 null，且长度大于 0 时，则通过对比新增与删除的服务。
     * 之后再同步上传目录中的元数据文件。
     *
     * @param address     CSW IServer 地址
     * @param serviceInfo IServer 服务信息
     * @return 是否同步成功
     */
    private boolean syncMetadata(String address, Map<String, Rectangle2D> serviceInfo) {
        // Two phases: service URLs against "iserver" rows, then upload-folder files against "xml"
        // rows. A failure in either stops the method early and leaves the rest for the next call.
        List<String> idsFromService = new ArrayList<String>();
        // With a null or empty map, idsFromService stays empty, so every "iserver" row in the
        // table ends up in toDelete below.
        if (serviceInfo != null && serviceInfo.size() > 0) {
            // 添加 CSW 元数据
            serviceInfo.put("csw", null);
            Set<String> set = serviceInfo.keySet();
            for (String url : set) {
                // Ids are the decimal String.hashCode of the URL, so "csw" gives 99*961 + 115*31 +
                // 119 = 98823. Negative hashes give ids such as "-42", and two URLs with the same
                // hash share one id.
                idsFromService.add(String.valueOf(url.hashCode()));
            }
        }
        boolean succeed = true;
        List<String> idsFromDatabase = queryIdsByType("iserver");
        // excludeIds(a, b) keeps the items of a that are not in b, ignoring case, so toAdd holds
        // new services and toDelete holds services no longer listed.
        List<String> toAdd = excludeIds(idsFromService, idsFromDatabase);
        List<String> toDelete = excludeIds(idsFromDatabase, idsFromService);
        if (toAdd != null && !toAdd.isEmpty()) {
            // For each new id the map is scanned for the URL with the matching hash; the first
            // failed insert returns false, and the remaining ids and all deletions wait for a
            // later sync.
            for (String id : toAdd) {
                if (serviceInfo != null && serviceInfo.size() > 0) {
                    Set<Map.Entry<String, Rectangle2D>> entrys = serviceInfo.entrySet();
                    for (Map.Entry<String, Rectangle2D> entry : entrys) {
                        String url = entry.getKey();
                        if (String.valueOf(url.hashCode()).equalsIgnoreCase(id)) {
                            Rectangle2D bounds = entry.getValue();
                            succeed = insertIserverMetadata(address, url, bounds);
                            if (!succeed) {
                                return false;
                            }
                            break;
                        }
                    }
                }
            }
        }
        if (toDelete != null && !toDelete.isEmpty()) {
            // Removes both the rows and every XML copy of those ids in the five metadata folders.
            succeed = deleteMetadata(toDelete);
            if (!succeed) {
                return false;
            }
        }
        // The same comparison as syncXmlFiles, repeated here so upload files are picked up on
        // every service sync and not only on the first checkRefreshes call.
        List<String> allIds = listMetadataIds();
        idsFromDatabase = queryIdsByType("xml");
        toAdd = excludeIds(allIds, idsFromDatabase);
        toDelete = excludeIds(idsFromDatabase, allIds);
        if (toAdd != null && !toAdd.isEmpty()) {
            // Every id is imported whatever the earlier results; succeed keeps only the last
            // import's result, and that value is what the check below tests.
            for (String id : toAdd) {
                succeed = importMetadataById(id);
            }
            if (!succeed) {
                return false;
            }
        }
        if (toDelete != null && !toDelete.isEmpty()) {
            succeed = deleteMetadata(toDelete);
            if (!succeed) {
                return false;
            }
        }
        return succeed;
    }

    /**
     * 同步上传目录中的 XML 元数据文件与数据库
     */
    private boolean syncXmlFiles() {
        // File-name ids from the three upload folders are compared with rows of metatype "xml".
        // New files are imported, and rows whose file is gone are deleted, stopping at the first
        // failure.
        List<String> ids = listMetadataIds();
        List<String> idsFromDatabase = queryIdsByType(XML_META_TYPE);
        List<String> toAdd = excludeIds(ids, idsFromDatabase);
        List<String> toDelete = excludeIds(idsFromDatabase, ids);
        if (!toAdd.isEmpty()) {
            for (String id : toAdd) {
                boolean success = importMetadataById(id);
                if (!success) {
                    return false;
                }
            }
        }
        if (!toDelete.isEmpty()) {
            boolean success = deleteMetadata(toDelete);
            if (!success) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tries the SMMD folder, then ISO19139, then CSW records; the first file that parses decides
     * the path. Parse errors are logged and yield null, so a bad SMMD file falls through to the
     * next folder. An id found in no folder returns true.
     */
    private boolean importMetadataById(String id) {
        boolean succeed = true;
        Metadata smmdData = getSmmdData(this.smmdDir, id);
        if (smmdData != null) {
            // The text is read by the exact file name id + ".xml". A null text makes
            // insertMetadata return true without inserting anything.
            String metaText = readXmlFile(this.smmdDir, id);
            succeed = insertMetadata(smmdData, metaText, XML_META_TYPE);
            return succeed;
        }
        MDMetadata isoData = getISOData(this.isoDir, id);
        if (isoData != null) {
            String metaText = readXmlFile(this.isoDir, id);
            succeed = insertMetadata(isoData, metaText, XML_META_TYPE);
            return succeed;
        }
        JAXBElement<?> jaxbElement = this.getCswRecord(this.recordDir, id);
        if (jaxbElement != null) {
            // A record file whose root is not a csw Record counts as a failure, which stops
            // syncXmlFiles.
            if (!(jaxbElement.getValue() instanceof RecordType)) {
                succeed = false;
            } else {
                succeed = insertRecord((RecordType) jaxbElement.getValue());

            }
        }
        return succeed;
    }

    /**
     * 插入 IServer 服务元数据
     */
    private boolean insertIserverMetadata(String address, String url, Rectangle2D bounds) {
        // Builds a generated SMMD object, marshals it and stores it with metatype "iserver".
        // insertMetadata does not write that type into the upload folder, so the upload sync never
        // sees these rows as files.
        boolean succeed;
        Metadata metadata = createIserverMetadata(address, url, bounds);
        String metadataText = getMetadataText(metadata);
        succeed = insertMetadata(metadata, metadataText, "iserver");
        return succeed;
    }

    /**
     * 将元数据插入到数据库中，并写入元数据文件
     *
     * @param smmdData 元数据 SMMD
     * @param metaText 元数据 SMMD 的 XML 文本
     * @param type   元数据类型
     * @return 是否插入成功
     */
    public boolean insertMetadata(Metadata smmdData, String metaText, String type) {
        boolean succeed = true;
        // A null object or null text counts as success with nothing stored.
        if (smmdData == null || metaText == null) {
            return true;
        }

        metaText = metaText.trim();
        String metadataText = metaText;
        // 找出最前面真正的元数据文本
        int indexOf = metadataText.indexOf("<smmd:Metadata");
        if (indexOf == -1) {
            indexOf = metadataText.indexOf("<Metadata");
        }
        if (indexOf != -1) {
            metadataText = metadataText.substring(indexOf);
        } else {
            metadataText = null;
        }
        // Text without either root tag returns true with no row and no file written.
        if (metadataText == null) {
            return succeed;
        }
        metadataText = metadataText.trim();
        // The stripped XML goes into the anytext column, which updateMetadata later unmarshals to
        // rebuild the record.
        String[] insertValues = buildSmmdRow(smmdData, metadataText, type);
        Connection connection = this.getConnection();
        // A failed insert only sets the result; the files below are still written.
        boolean insert = executeInsert(connection, INSERT_SQL, insertValues);
        if (!insert) {
            succeed = false;
        }

        // The UTF-8 declaration is added only when the text has neither "<?xml" nor "?>", so a
        // text that already carries a declaration is kept as is.
        if (!metaText.contains("<?xml") && !metaText.contains("?>")) {
            metaText = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + metaText;
        }

        // writeXmlFile does not overwrite, so an existing source file for this id keeps its
        // earlier content.
        writeXmlFile(this.smmdSourceDir, smmdData.getMdFileID(), metaText.trim());
        // 添加到上传目录
        if (XML_META_TYPE.equalsIgnoreCase(type)) {
            writeXmlFile(this.smmdDir, smmdData.getMdFileID(), metaText.trim());
        }
        return succeed;
    }

    /**
     * 将元数据插入到数据库中，并写入元数据文件
     *
     * @param isoData ISO19139 元数据对象
     * @param metaText ISO19139 元数据 XML 文本
     * @param type  元数据类型
     * @return 是否插入成功
     */
    public boolean insertMetadata(MDMetadata isoData, String metaText, String type) {
        boolean succeed = true;
        // Only a null object returns early; metaText must be non-null because indexOf is called on
        // it.
        if (isoData == null) {
            return true;
        }
        String metadataText = null;

        // 找出最前面真正的元数据文本
        int indexOf = metaText.indexOf("<gmd:MD_Metadata");
        if (indexOf == -1) {
            indexOf = metaText.indexOf("<MD_Metadata");
        }
        // Without a root tag metadataText stays null, and the row is still inserted with a null
        // anytext.
        if (indexOf != -1) {
            metadataText = metaText.substring(indexOf);
        }
        String[] insertValues = buildIsoRow(isoData, metadataText, type);
        Connection connection = this.getConnection();
        boolean insert = executeInsert(connection, INSERT_SQL, insertValues);
        if (!insert) {
            succeed = false;
        }

        // Unlike the SMMD path, the full original text is written with no trimming and no added
        // declaration.
        writeXmlFile(this.isoSourceDir, isoData.getFileIdentifier().getCharacterString(), metaText);
        if (XML_META_TYPE.equalsIgnoreCase(type)) {
            writeXmlFile(this.isoDir, isoData.getFileIdentifier().getCharacterString(), metaText);
        }
        return succeed;
    }

    private boolean insertRecord(RecordType recordType) {
        // Flattens the record's Dublin Core elements into a map keyed by local name. Only the
        // first content item of each element is kept, a repeated name overwrites the earlier
        // value, and the values are later cast to String.
        Map<String, Object> recordMap = new HashMap<String, Object>();

        List<? extends JAXBElement<? extends SimpleLiteral>> dcElements = recordType.getDCElement();
        for (JAXBElement<? extends SimpleLiteral> element : dcElements) {
            recordMap.put(element.getName().getLocalPart(), element.getValue().getContent().get(0));
        }

        // Each bounding box overwrites the last, so only the final one is kept. A lower corner
        // [100, 20] and upper corner [120, 40] give left "100.0", bottom "20.0", right "120.0" and
        // top "40.0".
        List<? extends JAXBElement<? extends BoundingBoxType>> boundingBox = recordType.getBoundingBox();
        if (boundingBox != null) {
            for (JAXBElement<? extends BoundingBoxType> element : boundingBox) {
                recordMap.put("left", String.valueOf((Object) element.getValue().getLowerCorner().get(0)));
                recordMap.put("bottom", String.valueOf((Object) element.getValue().getLowerCorner().get(1)));
                recordMap.put("right", String.valueOf((Object) element.getValue().getUpperCorner().get(0)));
                recordMap.put("top", String.valueOf((Object) element.getValue().getUpperCorner().get(1)));
            }
        }

        // identifier, date and the four coordinates may be null; the other fields fall back to "".
        String identifier = (String) recordMap.get(IDENTIFIER_KEY);
        String title = recordMap.get("title") == null ? "" : (String) recordMap.get("title");
        String type = recordMap.get(TYPE_KEY) == null ? "" : (String) recordMap.get(TYPE_KEY);
        String lastDate = (String) recordMap.get("date");
        String keywords = recordMap.get("subject") == null ? "" : (String) recordMap.get("subject");
        String abstractInfo = recordMap.get(ABSTRACT_KEY) == null ? "" : (String) recordMap.get(ABSTRACT_KEY);
        String left = (String) recordMap.get("left");
        String bottom = (String) recordMap.get("bottom");
        String right = (String) recordMap.get("right");
        String top = (String) recordMap.get("top");
        String format = recordMap.get("format") == null ? "" : (String) recordMap.get("format");
        String relation = recordMap.get("relation") == null ? "" : (String) recordMap.get("relation");
        // join with no separator concatenates and treats nulls as empty, so identifier "a1" and
        // title "Roads", with all else empty, give "a1Roads".
        String anytext = StringUtils.join(new String[]{identifier, title, type, lastDate, keywords, left, bottom, right, top, abstractInfo, relation, format});

        // 字段顺序：id,title,type,date,keywords,left,bottom,right,top,abstract,linkPage,metatype,anytext,format
        String[] insertValues = new String[]{
                identifier,
                title,
                type,
                lastDate,
                keywords,
                left,
                bottom,
                right,
                top,
                abstractInfo,
                relation,
                null,
                anytext,
                format
        };
        Connection connection = this.getConnection();
        return this.executeInsert(connection, INSERT_SQL, insertValues);
    }

    /**
     * 获取上传目录中的所有元数据文件ID
     *
     * @return 元数据ID列表。
     */
    private List<String> listMetadataIds() {
        // Folders are read in ISO, SMMD, record order; a name found in more than one folder is
        // listed once.
        ArrayList<String> idList = new ArrayList<String>();

        collectXmlIds(this.isoDir, idList);
        collectXmlIds(this.smmdDir, idList);
        collectXmlIds(this.recordDir, idList);
        return idList;
    }

    private void collectXmlIds(String dirPath, List<String> idList) {
        File folder = new File(dirPath);
        if (!folder.exists()) {
            return;
        }
        File[] files = folder.listFiles();
        if (ArrayUtils.isEmpty(files)) {
            return;
        }

        for (File file : files) {
            String fileName = file.getName();
            // The id is everything before the first ".xml" in the name, so "roads.xml" gives
            // "roads"; names without ".xml" are skipped.
            int idx = fileName.indexOf(XML_SUFFIX);
            if (idx != -1) {
                String id = fileName.substring(0, idx);
                if (!idList.contains(id)) {
                    idList.add(id);
                }
            }
        }
    }

    /**
     * 获取某类型的元数据ID
     *
     * @param type 元数据类型
     * @return 该类型的元数据ID
     */
    private List<String> queryIdsByType(String type) {
        List<String> list = new ArrayList<String>();
        // Returns an empty list when the table is absent or the query fails, so callers then treat
        // every file or service as new.
        if (!SQLiteUtil.isTableExisted(getConnection(), this.tableName)) {
            return list;
        }
        // type is spliced into the SQL text; within this class it is only ever one of the
        // constants "xml" or "iserver".
        String q = "select id from " + this.tableName + " where " + " metatype='" + type + "'";

        ResultSet rs = this.query(q);
        if (rs != null) {
            try {
                while (rs.next()) {
                    String id = rs.getString("id");
                    list.add(id);
                }
            } catch (SQLException e) {
                LogUtil.logException(logger, e);
                logger.error(e.getMessage());
            } finally {
                SQLiteUtil.closeQuietly(rs);
            }
        }
        return list;
    }

    /**
     * Case-insensitive difference by nested loops: ids1 ["A","b"] minus ids2 ["a"] gives ["b"]. A
     * null or empty ids1 gives an empty list, and a null or empty ids2 gives a copy of ids1.
     */
    private List<String> excludeIds(List<String> ids1, List<String> ids2) {
        List<String> list = new ArrayList<String>();
        if (ids1 == null || ids1.isEmpty()) {
            return list;
        }

        for (String id1 : ids1) {
            boolean exclude = false;
            if (ids2 != null && !ids2.isEmpty()) {
                for (String id2 : ids2) {
                    if (id1.equalsIgnoreCase(id2)) {
                        exclude = true;
                        break;
                    }
                }
                if (!exclude) {
                    list.add(id1);
                }
            } else {
                list.add(id1);
            }
        }
        return list;
    }

    /**
     * 删除多个元数据，从数据库中删除记录后，还删除各目录下对应的元数据文件
     *
     * @param ids 元数据ID列表
     * @return 是否删除成功
     */
    public boolean deleteMetadata(List<String> ids) {
        // Builds a quoted IN list with single quotes doubled, so ["12","o'k"] becomes '12','o''k'.
        // The trailing comma is cut with length - 1, and callers in this class pass only non-empty
        // lists.
        this.lock.lock();
        try {
            StringBuilder in = new StringBuilder("");
            for (String id : ids) {
                in.append("'").append(StringUtils.replace(id, "'", "''")).append("'");
                in.append(",");
            }
            String idsCondition = in.toString();
            String idsNewCondition = idsCondition.substring(0, idsCondition.length() - 1);
            String q = "delete from " + this.tableName + WHERE_KEYWORD + " id in(" + idsNewCondition + ")";
            // The update count is not checked; the files below are removed either way.
            SQLiteUtil.executeUpdate(getConnection(), q);

            boolean succeed = true;
            for (String id : ids) {
                // The non-short-circuit & tries all five folders even after one delete fails. The
                // result is true only if every delete succeeded, and an absent file counts as
                // success.
                boolean delete = deleteXmlFile(this.isoSourceDir, id) & deleteXmlFile(this.smmdSourceDir, id) & deleteXmlFile(this.isoDir, id) & deleteXmlFile(this.smmdDir, id) & deleteXmlFile(this.recordDir, id);
                succeed = succeed & delete;
            }
            return succeed;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * 从文件夹中删除文件
     *
     * @param folder 文件夹路径
     * @param id     元数据ID
     * @return 是否删除成功
     */
    private boolean deleteXmlFile(String folder, String id) {
        // A missing folder or file returns true; only a failed File.delete returns false.
        File parent = new File(folder);
        if (parent.exists()) {
            File xmlFile = new File(parent, id + ".xml");
            if (xmlFile.exists()) {
                return xmlFile.delete();
            }
        }
        return true;
    }

    /**
     * 生成数据库插入语句的字段值，字段顺序为：id,title,type,date,keywords,left,bottom,right,top,abstract,linkPage,metatype,anytext,format
     *
     * @param smmd   元数据对象
     * @param metaText 元数据文本
     * @param type   元数据类型
     * @return SMMD 的数据库插入字段值
     */
    private String[] buildSmmdRow(Metadata smmd, String metaText, String type) {
        // Follows the nested getters without null checks, except for the bounding box; a null
        // GeoBndBox leaves the four coordinates as "".
        String id = smmd.getMdFileID();
        DataIdent dataIdent = smmd.getDataIdInfo().getDataIdent();
        String title = smmd.getDataIdInfo().getDataIdent().getIdCitation().getResTitle();
        String lastDate = smmd.getMdDateSt();
        String keywords = dataIdent.getKeyword();
        String thetype = dataIdent.getResType();
        GeoBndBox geoBndBox = dataIdent.getDataExt().getGeoEle().getGeoBndBox();
        String left = "";
        String bottom = "";
        String right = "";
        String top = "";
        if (geoBndBox != null) {
            left = String.valueOf(geoBndBox.getWestBL());
            bottom = String.valueOf(geoBndBox.getSouthBL());
            right = String.valueOf(geoBndBox.getEastBL());
            top = String.valueOf(geoBndBox.getNorthBL());
        }
        String abstractInfo = dataIdent.getIdAbs();
        String linkPage = smmd.getDistInfo().getOnLineSrc().getLinkage();
        // Same order as INSERT_SQL: type fills the metatype column, metaText fills anytext, and
        // MIME_XML fills format.
        return new String[]{
                id,
                title,
                thetype,
                lastDate,
                keywords,
                left,
                bottom,
                right,
                top,
                abstractInfo,
                linkPage,
                type,
                metaText,
                MIME_XML
        };
    }

    /**
     * 生成数据库插入语句的字段值，字段顺序为：id,title,type,date,keywords,left,bottom,right,top,abstract,linkPage,metatype,anytext,format
     *
     * @param iso      元数据对象
     * @param metaText 元数据文本
     * @param type     元数据类型
     * @return ISO19139 的数据库插入字段值
     */
    private String[] buildIsoRow(MDMetadata iso, String metaText, String type) {
        // Keywords come only from the first descriptive-keywords entry, the link only from the
        // first online resource, and the type from the hierarchy level's scope code value.
        String id = iso.getFileIdentifier().getCharacterString();
        MDDataIdentification dataIdent = iso.getIdentificationInfo().getMDDataIdentification();
        String title = dataIdent.getCitation().getCICitation().getTitle().getCharacterString();
        String lastDate = iso.getDateStamp().getDateTime();
        String keywords = dataIdent.getDescriptiveKeywords().get(0).getMDKeywords().getKeyword()
                .getCharacterString();
        String thetype = iso.getHierarchyLevel().getMDScopeCode().getCodeListValue();
        EXGeographicBoundingBox exGeographicBoundingBox =
                dataIdent.getExtent().getEXExtent().getGeographicElement().getEXGeographicBoundingBox();
        String left = "";
        String bottom = "";
        String right = "";
        String top = "";
        // The coordinates are set here in a different order, but the array below still places them
        // as left, bottom, right, top.
        if (exGeographicBoundingBox != null) {
            left = String.valueOf(exGeographicBoundingBox.getWestBoundLongitude().getDecimal());
            right = String.valueOf(exGeographicBoundingBox.getEastBoundLongitude().getDecimal());
            top = String.valueOf(exGeographicBoundingBox.getNorthBoundLatitude().getDecimal());
            bottom = String.valueOf(exGeographicBoundingBox.getSouthBoundLatitude().getDecimal());
        }
        String abstractInfo = dataIdent.getAbstract().getCharacterString();
        String linkPage = iso.getDistributionInfo().getMDDistribution().getTransferOptions().getMDDigitalTransferOptions().getOnLine().get(0).getCIOnlineResource().getLinkage().getURL();
        return new String[]{
                id,
                title,
                thetype,
                lastDate,
                keywords,
                left,
                bottom,
                right,
               top,
                abstractInfo,
                linkPage,
                type,
                metaText,
                MIME_XML
        };
    }

    /**
     * 数据库查询操作
     *
     * @param statement 查询语句
     * @return 数据库查询结果
     */
    public ResultSet query(String statement) {
        // A null or empty statement gives null. Otherwise the statement runs as given on the
        // shared connection, and the caller must close the ResultSet.
        if (statement == null || statement.isEmpty()) {
            return null;
        }
        return SQLiteUtil.executeQuery(getConnection(), statement);
    }

    /**
     * 取数据库连接，数据库文件存放在 iserver.home/resources/metadata 目录下，名为 cswmetadata.db
     *
     * @return 数据库连接
     */
    private Connection getConnection() {
        // The folder is fixed on first use and is not changed afterwards.
        if (this.dbDir == null) {
            this.dbDir = this.iserverHome + "/resources/metadata";
        }
        // Checked under the lock: requests that come at once must share one connection and wait
        // for its table, or each opens its own and the one left behind keeps the file locked.
        this.lock.lock();
        try {
            if (this.connection == null) {
                File file = new File(this.dbDir);
                if (!file.exists()) {
                    try {
                        // A failed mkdir is only logged; opening the connection is still
                        // attempted.
                        FileUtils.forceMkdir(file);
                    } catch (IOException e) {
                        LogUtil.logException(logger, e);
                        logger.error(e.getMessage());
                    }
                }
                File dbFile = new File(this.dbDir, "cswmetadata.db");
                this.connection = SQLiteUtil.getConnection(dbFile.getAbsolutePath());
                // ensureTable calls getConnection again, and the reentrant lock plus the field
                // already being set make that nested call return this same connection.
                ensureTable();
            }
            return this.connection;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * 根据 ISO19139 的元数据文件ID 从文件夹中取元数据。
     *
     * @param isoDir ISO19139 元数据所在的文件夹
     * @param id   ISO19139 元数据ID，即文件名
     * @return ISO19139 元数据
     */
    public MDMetadata getISOData(String isoDir, String id) {
        // Returns null when no file matches or JAXB parsing fails; the stream is always closed.
        MDMetadata isoData = null;
        InputStream is = openXmlStream(isoDir, id);
        if (is != null) {
            try {
                isoData = (MDMetadata) jaxbTools.unMarshal(is, "gmd");
            } catch (JAXBException e) {
                LogUtil.logException(logger, e);
                logger.error(e.getMessage());
            } finally {
                IOUtils.closeQuietly(is);
            }
        }
        return isoData;
    }

    /**
     * 根据 SMMD 的元数据文件ID 从文件夹中取元数据。
     *
     * @param smmdDir SMMD 元数据所在的文件夹
     * @param id      SMMD 元数据ID，即文件名
     * @return SMMD 元数据
     */
    public Metadata getSmmdData(String smmdDir, String id) {
        // Same lookup as getISOData, but with the "smmd" context and Metadata as the expected root
        // type.
        Metadata smmdData = null;
        InputStream is = openXmlStream(smmdDir, id);
        if (is != null) {
            try {
                smmdData = (Metadata) jaxbTools.unMarshal(is, "smmd");
            } catch (JAXBException e) {
                LogUtil.logException(logger, e);
                logger.error(e.getMessage());
            } finally {
                IOUtils.closeQuietly(is);
            }
        }
        return smmdData;
    }

    /**
     * 根据 CSW 的元数据文件ID 从文件夹中取 CSW 记录。
     *
     * @return CSW 记录
     */
    private JAXBElement<?> getCswRecord(String recordDir, String id) {
        // Unmarshals the record, then reads the same file again as a DOM to find a dct:abstract
        // child of the root.
        JAXBElement<?> record = null;
        InputStream is = openXmlStream(recordDir, id);
        if (is != null) {
            try {
                record = (JAXBElement<?>) jaxbTools.unMarshal(is, "csw");
            } catch (JAXBException e) {
                LogUtil.logException(logger, e);
                logger.error(e.getMessage());
            } finally {
                IOUtils.closeQuietly(is);
            }
        }
        // The abstract text is appended as a Dublin Core terms element named "abstract", so
        // insertRecord's map gets the value under ABSTRACT_KEY.
        if (record != null && record.getValue() instanceof RecordType) {
            RecordType recordType = (RecordType) record.getValue();
            InputStream docStream = openXmlStream(recordDir, id);
            Document document;
            try {
                document = XMLTool.parse(docStream);
            } finally {
                IOUtils.closeQuietly(docStream);
            }
            Node abstractNode = XMLTool.getChildNode(document.getDocumentElement(), "dct:abstract");
            if (abstractNode != null) {
                String abstractText = abstractNode.getTextContent();
                SimpleLiteral abstractElement = new SimpleLiteral();
                abstractElement.setContent(Arrays.asList(abstractText));
                recordType.getDCElement().add(new JAXBElement<SimpleLiteral>(new QName("http://purl.org/dc/terms/", "abstract"), SimpleLiteral.class, abstractElement));
            }
        }
        return record;
    }

    /**
     * 由 SMMD 元数据对象构建 SMMD 元数据的 XML 文本
     *
     * @param smmdData SMMD 元数据对象
     * @return SMMD 元数据的 XML 文本
     */
    public String getMetadataText(Metadata smmdData) {
        return marshalMetadata(smmdData);
    }

    /**
     * 由 ISO9139 元数据对象构建 ISO19139 元数据的 XML 文本
     *
     * @param iso19139Data ISO19139 元数据对象
     * @return ISO19139 元数据的 XML 文本
     */
    public String getMetadataText(MDMetadata iso19139Data) {
        return marshalMetadata(iso19139Data);
    }

    /**
     * Returns "" for null input or a marshal error. Any type other than the two metadata classes
     * throws IllegalStateException, which is not caught here.
     */
    private String marshalMetadata(Object object) {
        String metadataText = "";
        if (object == null) {
            return metadataText;
        }
        try {
            if (object instanceof MDMetadata) {
                metadataText = this.jaxbTools.marshal((MDMetadata) object);
            } else if (object instanceof Metadata) {
                metadataText = this.jaxbTools.marshal((Metadata) object);
            } else {
                throw new IllegalStateException("only support marshal Metadata and MDMetadata ");
            }
        } catch (JAXBException e) {
            LogUtil.logException(logger, e);
            logger.error(e.getMessage());
        } catch (IOException e) {
            LogUtil.logException(logger, e);
            logger.error(e.getMessage());
        }
        return metadataText;
    }

    /**
     * 根据元数据目录 和 元数据ID 找到对应的元数据文件，并读取该元数据文件内容，返回为元数据拼成的XML字符串
     *
     * @param metadataDir 元数据目录，该目录包含不同类型的元数据文件
     * @param id          元数据ID，即元数据文件名
     * @return 元数据字符串
     */
    private String readXmlFile(String metadataDir, String id) {
        // Looks up the exact name id + ".xml" and reads it as UTF-8; it returns null when the file
        // is missing or unreadable.
        String xml = null;
        File file = new File(metadataDir, id + XML_SUFFIX);
        if (file.exists()) {
            try {
                xml = FileUtils.readFileToString(file, "utf8");
            } catch (IOException e) {
                LogUtil.logException(logger, e);
                logger.error(e.getMessage());
            }
        }
        return xml;
    }

    /**
     * 找到对应的元数据流
     *
     * @param metadataDir 元数据所在的目录
     * @param id          元数据ID
     * @return 元数据流
     */
    private InputStream openXmlStream(String metadataDir, String id) {
        // Scans the folder for the first file whose name before ".xml" equals id ignoring case, so
        // "Roads.xml" matches id "roads". The caller must close the returned stream.
        File parentFile = new File(metadataDir);
        InputStream is = null;
        if (parentFile.exists()) {
            File[] files = parentFile.listFiles();
            if (files != null && files.length > 0) {

                for (File file : files) {
                    String theId = "";
                    String fileName = file.getName();
                    int idx = fileName.indexOf(XML_SUFFIX);
                    if (idx != -1) {
                        theId = fileName.substring(0, idx);
                    }

                    if (theId.equalsIgnoreCase(id)) {
                        try {
                            // path中的“\”转移 /
                            String path = file.getAbsolutePath().replaceAll("\\\\", "/");
                            is = new FileInputStream(path);
                        } catch (FileNotFoundException e) {
                            LogUtil.logException(logger, e);
                            logger.error(e.getMessage());
                        }
                        break;
                    }
                }
            }
        }
        return is;
    }

    /**
     * 创建 IServer SMMD元数据的对象，该 SMMD 元数据是系统自动生成的。
     *
     * @param address CSW IServer 地址
     * @param url     服务的 URL
     * @param bounds 服务空间范围
     * @return IServer 服务的 SMMD 元数据对象
     */
    private Metadata createIserverMetadata(String address, String url, Rectangle2D bounds) {
        // Starts from the template given by MetadataTool.loadSmmdModel and fills it from the URL.
        Metadata smmdData = MetadataTool.loadSmmdModel();

        // The link is address + url, so "root/" with "map/x" gives "root/map/x". For "csw" the
        // last character of address is dropped and ".csw" added, so "abc/" gives "abc.csw";
        // address must be non-empty.
        String itemInterface = address + url;
        if ("csw".equals(url)) {
            itemInterface = address.substring(0, address.length() - 1) + ".csw";
        }
        DataIdent dataIdent = smmdData.getDataIdInfo().getDataIdent();
        GeoBndBox geoBndBox = smmdData.getDataIdInfo().getDataIdent().getDataExt().getGeoEle().getGeoBndBox();
        // A null box, as for the "csw" entry, is stored as all zeros.
        if (bounds != null) {
            geoBndBox.setEastBL(bounds.getRight());
            geoBndBox.setWestBL(bounds.getLeft());
            geoBndBox.setNorthBL(bounds.getTop());
            geoBndBox.setSouthBL(bounds.getBottom());
        } else {
            geoBndBox.setEastBL(0.0);
            geoBndBox.setWestBL(0.0);
            geoBndBox.setNorthBL(0.0);
            geoBndBox.setSouthBL(0.0);
        }

        //id {URL}.hashCode()
        String id = String.valueOf(url.hashCode());
        smmdData.setMdFileID(id);

        dataIdent.getIdCitation().setResTitle(url);
        // Stamped with today's date as yyyy-MM-dd each time the row is created.
        smmdData.setMdDateSt(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        dataIdent.setKeyword(url);
        dataIdent.setIdAbs(url);
        dataIdent.setIdPurp(url);
        // The resource type is the last path segment: "a/b/rest" gives "rest", and "csw" gives
        // "csw". split drops trailing empty parts, so "a/b/" gives "b".
        String[] split = url.split("/");
        dataIdent.setResType(split[split.length - 1]);
        smmdData.getDistInfo().getOnLineSrc().setLinkage(itemInterface);

        return smmdData;
    }

    /**
     * 根据 ID 和 元数据类型 获取元数据的 XML 字符串: 如果为 SMMD，则直接从 SMMD 目录下获取，如果没有，则从 ISO19139 目录下转为为 SMMD 即可；如果为ISO19139，则与 SMMD 相反。
     *
     * @param id   元数据ID
     * @param type 元数据类型：SMMD或ISO19139
     * @return 元数据字符串
     */
    public String getMetadataText(String id, String type) {
        // Reads the cached source copy first. On a miss it converts from the other standard's
        // source copy and writes the result back, so the next call finds it. A type other than the
        // two names returns null.
        String metadataText = null;
        if ("smmd2007".equalsIgnoreCase(type)) {
            metadataText = readXmlText(this.smmdSourceDir, id);
            if (metadataText == null) {
                // 如果源文件目录中没有数据，则到 ISO19139 目录中找，再转为 SMMD
                MDMetadata iso = getISOData(this.isoSourceDir, id);
                if (iso != null) {
                    metadataText = getMetadataText(ConvertISOtoSMMD.convert(iso));
                    writeXmlFile(this.smmdSourceDir, id, metadataText);
                }
            }
        } else if ("iso19139".equalsIgnoreCase(type)) {
            metadataText = readXmlText(this.isoSourceDir, id);
            if (metadataText == null) {
                Metadata smmd = getSmmdData(this.smmdSourceDir, id);
                if (smmd != null) {
                    metadataText = getMetadataText(ConvertSMMDtoISO.convert(smmd));
                    writeXmlFile(this.isoSourceDir, id, metadataText);
                }
            }
        }
        return metadataText;
    }

    /**
     * 更新操作，更新字段值并重新生成 anytext，之后删除对应的元数据源文件
     *
     * @param whereClause  条件
     * @param fields 要更新的字段
     * @param values 要更新的字段值
     * @return 更新的记录条数
     */
    public int updateMetadata(String whereClause, String[] fields, String[] values) {
        // A null or empty clause returns 0 and changes nothing.
        if (StringUtils.isEmpty(whereClause)) {
            return 0;
        }

        // The clause is passed through filterSQL and then spliced into both the select and the
        // update.
        String condition = SQLStrFilterUtils.filterSQL(whereClause);
        StringBuilder update = new StringBuilder("update ");
        String anytext = "";
        String metadataId = "";
        ResultSet rs = null;
        try {
            // Only the first matching row's id and anytext are read, but the update below applies
            // to every matching row, so all of them receive this one regenerated text.
            rs = query("select id,anytext from " + this.tableName + WHERE_KEYWORD + condition);
            if (rs != null && rs.next()) {
                anytext = rs.getString("anytext");
                metadataId = rs.getString("id");
            }
        } catch (SQLException e) {
            LogUtil.logException(logger, e);
            logger.error(e.getMessage());
        } finally {
            SQLiteUtil.closeQuietly(rs);
        }

        // When the column is null, parsing is skipped and null is written back. When no row
        // matched, anytext is "", both parses fail and "" is used.
        if (anytext != null) {
            ByteArrayInputStream is = null;
            try {
                is = new ByteArrayInputStream(anytext.getBytes("utf8"));
                Metadata smmdData = null;
                try {
                    smmdData = (Metadata) jaxbTools.unMarshal(is, "smmd");
                } catch (JAXBException e) {
                    LogUtil.logException(logger, e);
                }
                if (smmdData != null) {
                    applySmmdFields(smmdData, fields, values);
                    anytext = getMetadataText(smmdData);
                } else {
                    // reset returns the byte stream to its start, because the failed SMMD attempt
                    // may have read part of it; the ISO parse then reads the same bytes. If this
                    // parse also fails, the JAXBException is caught below and anytext keeps the
                    // stored text.
                    is.reset();
                    MDMetadata isoData = (MDMetadata) jaxbTools.unMarshal(is, "gmd");
                    // The same field changes are applied to the parsed model, so the regenerated
                    // anytext agrees with the new column values.
                    applyIsoFields(isoData, fields, values);
                    anytext = getMetadataText(isoData);
                }
            } catch (JAXBException e) {
                LogUtil.logException(logger, e);
                logger.error(e.getMessage());
            } catch (UnsupportedEncodingException e) {
                LogUtil.logException(logger, e);
                logger.error(e.getMessage());
            }
        }

        update.append(this.tableName);
        update.append(" set ");
        // Each field name is double-quoted with embedded quotes doubled, and its value is bound.
        // Fields ["title","abstract"] give: update cswmetadata set
        // "title"=?,"abstract"=?,anytext=? where condition. values needs at least as many entries
        // as fields.
        for (int i = 0; i < fields.length; i++) {
            update.append('"').append(StringUtils.replace(fields[i].trim(), "\"", "\"\"")).append("\"=?,");
        }
        update.append("anytext=?");
        update.append(WHERE_KEYWORD);
        update.append(condition);

        int rollCount = 0;
        PreparedStatement statement = null;
        try {
            statement = getConnection().prepareStatement(update.toString());
            for (int i = 0; i < fields.length; i++) {
                statement.setString(i + 1, values[i]);
            }
            statement.setString(fields.length + 1, anytext);
            rollCount = statement.executeUpdate();
            // The change is committed explicitly, as in executeInsert.
            getConnection().commit();
        } catch (SQLException e) {
            LogUtil.logException(logger, e);
            logger.error(e.getMessage());
        } finally {
            SQLiteUtil.closeQuietly(statement);
        }
        // The source copies of the first matched id are removed even when no row was updated; the
        // upload-folder copies stay.
        deleteFile(this.smmdSourceDir + "/" + metadataId + XML_SUFFIX);
        deleteFile(this.isoSourceDir + "/" + metadataId + XML_SUFFIX);
        return rollCount;
    }

    /**
     * Field names are matched ignoring case, "modified" maps to the date stamp, and unknown names
     * are skipped.
     */
    private void applySmmdFields(Metadata smmdModel, String[] fields, String[] values) {
        if (smmdModel == null) {
            return;
        }
        DataIdent dataIdent = smmdModel.getDataIdInfo().getDataIdent();
        for (int i = 0; i < fields.length; i++) {
            String field = fields[i];
            String value = values[i];
            if (IDENTIFIER_KEY.equalsIgnoreCase(field)) {
                // smmd {identifier}
                smmdModel.setMdFileID(value);
            } else if ("modified".equalsIgnoreCase(field)) {
                // smmd: date {modified}
                smmdModel.setMdDateSt(value);
            } else if (TILE_KEY.equalsIgnoreCase(field)) {
                // smmd: title {title}
                smmdModel.getDataIdInfo().getDataIdent().getIdCitation().setResTitle(value);
            } else if (TYPE_KEY.equalsIgnoreCase(field)) {
                // smmd: type {type}
                dataIdent.setResType(value);
            } else if ("keywords".equalsIgnoreCase(field)) {
                // smmd: keywords {keyword}
                dataIdent.setKeyword(value);
            } else if (ABSTRACT_KEY.equalsIgnoreCase(field)) {
                // smmd: abstract {abstract}
                dataIdent.setIdAbs(value);
            }
        }
    }

    /**
     * Same mapping as applySmmdFields; keywords change only the first descriptive-keywords entry.
     */
    private void applyIsoFields(MDMetadata isoModel, String[] fields, String[] values) {
        if (isoModel == null) {
            return;
        }
        MDDataIdentification dataIdent = isoModel.getIdentificationInfo().getMDDataIdentification();
        for (int i = 0; i < fields.length; i++) {
            String field = fields[i];
            String value = values[i];
            if (IDENTIFIER_KEY.equalsIgnoreCase(field)) {
                // iso.fileidentifier {identifier}
                isoModel.getFileIdentifier().setCharacterString(value);
            } else if ("modified".equalsIgnoreCase(field)) {
                // iso.datetime {modified}
                isoModel.getDateStamp().setDateTime(value);
            } else if (TILE_KEY.equalsIgnoreCase(field)) {
                // iso.title {title}
                dataIdent.getCitation().getCICitation().getTitle().setCharacterString(value);
            } else if (TYPE_KEY.equalsIgnoreCase(field)) {
                // iso.codelistValue {type}
                isoModel.getHierarchyLevel().getMDScopeCode().setCodeListValue(value);
            } else if ("keywords".equalsIgnoreCase(field)) {
                // iso.keyword {keyword}
                dataIdent.getDescriptiveKeywords().get(0).getMDKeywords().getKeyword().setCharacterString(value);
            } else if (ABSTRACT_KEY.equalsIgnoreCase(field)) {
                // iso.abstract {abstract}
                dataIdent.getAbstract().setCharacterString(value);
            }
        }
    }

    /**
     * 根据 where 条件删除元数据，可以删除一条或者多条
     *
     * @param whereClause where 子句
     * @return 删除的元数据个数，如果为 1 则成功，否则失败
     */
    public int deleteMetadata(String whereClause) {
        // A blank clause returns 0 without taking the lock.
        if (StringUtils.isBlank(whereClause)) {
            return 0;
        }
        this.lock.lock();
        try {
            String id = "";
            String condition = SQLStrFilterUtils.filterSQL(whereClause);
            String q = "select id from " + this.tableName + WHERE_KEYWORD + condition;
            // Only the first matching id is read; it decides which files are removed.
            ResultSet rs = query(q);
            try {
                if (rs != null && rs.next()) {
                    id = rs.getString("id");
                }
                if (id != null && !id.isEmpty()) {
                    String delete = "delete from " + this.tableName + WHERE_KEYWORD + condition;
                    int rollCount = SQLiteUtil.executeUpdate(getConnection(), delete);
                    // Files are removed only when exactly one row was deleted. If the condition
                    // matched several rows, they leave the table but their files stay, and the
                    // count is still returned.
                    if (rollCount == 1) {
                        deleteFile(this.smmdSourceDir + "/" + id + XML_SUFFIX);
                        deleteFile(this.isoSourceDir + "/" + id + XML_SUFFIX);
                        deleteFile(this.smmdDir + "/" + id + XML_SUFFIX);
                        deleteFile(this.isoDir + "/" + id + XML_SUFFIX);
                        deleteFile(this.recordDir + "/" + id + XML_SUFFIX);
                    }
                    return rollCount;
                }
            } catch (SQLException e) {
                LogUtil.logException(logger, e);
                logger.error(e.getMessage());
            } finally {
                SQLiteUtil.closeQuietly(rs);
            }
        } finally {
            this.lock.unlock();
        }
        // Reached when no row matched, the id was null or empty, or the query threw.
        return 0;
    }

    /**
     * 根据路径删除文件
     *
     * @param path 文件所在路径
     * @return 是否删除成功
     */
    private boolean deleteFile(String path) {
        // Unlike deleteXmlFile, a file that does not exist gives false here.
        File file = new File(path);
        if (file.exists()) {
            return FileUtils.deleteQuietly(file);
        }
        return false;
    }

    /**
     * 将给定的元数据文本进行XML文件写入操作
     *
     * @param folder   元数据文件夹
     * @param metaId 元数据ID
     * @param xmlText  XML文本
     */
    private void writeXmlFile(String folder, String metaId, String xmlText) {
        // Creates the folder when needed but never overwrites an existing file, so the first text
        // written for an id stays until the file is deleted. Errors are only logged.
        File file = new File(folder);
        try {
            if (!file.exists()) {
                FileUtils.forceMkdir(file);
            }

            File xmlFile = new File(file, metaId + XML_SUFFIX);
            if (!xmlFile.exists()) {
                FileUtils.writeStringToFile(xmlFile, xmlText, "utf8");
            }
        } catch (IOException e) {
            LogUtil.logException(logger, e);
            logger.error(e.getMessage());
        }
    }

    /**
     * 将文件转换为XML文本
     *
     * @param folder   元数据文件夹
     * @param metaId 元数据ID
     * @return 元数据XML文本
     */
    private String readXmlText(String folder, String metaId) {
        // Returns null when the folder or file is missing or reading fails; the name must match
        // exactly.
        String xmlText = null;
        File file = new File(folder);
        if (file.exists()) {
            File xmlFile = new File(file, metaId + XML_SUFFIX);
            if (xmlFile.exists()) {
                try {
                    xmlText = FileUtils.readFileToString(xmlFile, "utf8");
                } catch (IOException e) {
                    LogUtil.logException(logger, e);
                    logger.error(e.getMessage());
                }
            }
        }
        return xmlText;
    }

    /**
     * 创建SQLite表
     *
     * @return 是否创建成功
     */
    private boolean ensureTable() {
        // The NOCASE collation makes id comparisons ignore case, matching excludeIds, and the
        // unique index makes INSERT or REPLACE replace rows with an equal id. The method always
        // returns true.
        if (!SQLiteUtil.isTableExisted(getConnection(), this.tableName)) {
            String createTableSQL =
                    "CREATE TABLE IF NOT EXISTS " + this.tableName + " "
                            + "(id varchar(255) COLLATE NOCASE, title varchar(255) COLLATE NOCASE, type varchar(255) COLLATE NOCASE, date Date, keywords varchar(255) COLLATE NOCASE, left numeric(25,15),bottom numeric(25,15),right numeric(25,15),top numeric(25,15),abstract varchar(255) COLLATE NOCASE,linkPage varchar(255) COLLATE NOCASE,metatype varchar(255) COLLATE NOCASE,anytext text COLLATE NOCASE,format text COLLATE NOCASE);";
            String createIndexSQL =
                    "CREATE UNIQUE INDEX IF NOT EXISTS " + this.tableName + "_index on " + this.tableName + " (id)";
            SQLiteUtil.executeUpdate(getConnection(), createTableSQL);
            SQLiteUtil.executeUpdate(getConnection(), createIndexSQL);
        }
        return true;
    }

    /**
     * 关闭数据库连接
     */
    private void closeConnection() {
        // The field is cleared only after the lock is released; getConnection then opens a new
        // connection on its next call.
        if (this.connection == null) {
            return;
        }
        try {
            this.lock.lock();
            SQLiteUtil.closeQuietly(this.connection);
        } finally {
            this.lock.unlock();
        }

        this.connection = null;
    }

    /**
     * 执行元数据的插入操作
     *
     * @param connection 数据库连接
     * @param format   SQL语句模板
     * @param values   插入值
     * @return 是否插入成功
     */
    private boolean executeInsert(Connection connection, String format, String[] values) {
        // Runs under the lock and commits after each row. Null or empty values return true without
        // touching the database. Every value is bound as a string, and SQLite's column affinity
        // stores numeric text in the numeric coordinate columns as numbers. A SQLException is
        // logged and gives false.
        this.lock.lock();
        try {
            PreparedStatement preparedStatement = null;
            if (values == null || values.length == 0) {
                return true;
            }
            try {
                preparedStatement = connection.prepareStatement(format);
                for (int i = 0; i < values.length; i++) {
                    preparedStatement.setString(i + 1, values[i]);
                }
                preparedStatement.executeUpdate();
                connection.commit();
                return true;
            } catch (SQLException e) {
                LogUtil.logException(logger, e);
                return false;
            } finally {
                SQLiteUtil.closeQuietly(preparedStatement);
            }
        } finally {
            this.lock.unlock();
        }
    }
}
