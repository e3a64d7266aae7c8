/*
 * Serves a workspace's vector datasets: it adds, deletes and updates features, and answers SQL,
 * keyword, distance, topology and nearest-feature queries using the service-side Entity, RecordSet
 * and ResultSet types. The constructor checks a license, then initialize() resolves the Workspace
 * from three configuration objects and stores them, so start() and restart() can repeat the setup.
 * stop() drops the workspace and marks the service STOPPED, after which every command throws. Edit
 * commands always take editLock; read commands take it only when multithreading is off. Every
 * query entry point runs through the private query(), which walks the requested layers, calls one
 * single-dataset helper per layer and pages results through getRecordSet(), while the two
 * convertGeometry overloads translate geometries in both directions.
 */
package com.torrerio.services;

import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.Datasources;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoLineM;
import com.torrerio.data.GeoMultiPoint;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoText;
import com.torrerio.data.Geometrist;
import com.torrerio.data.Geometry;
import com.torrerio.data.GeometryType;
import com.torrerio.data.JoinItems;
import com.torrerio.data.JoinType;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.PointM;
import com.torrerio.data.PointMs;
import com.torrerio.data.ProductType;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.TextPart;
import com.torrerio.data.TextStyle;
import com.torrerio.data.Workspace;
import com.torrerio.services.commontypes.DataSourceInfo;
import com.torrerio.services.commontypes.DatasetInfo;
import com.torrerio.services.commontypes.EditResult;
import com.torrerio.services.commontypes.Entity;
import com.torrerio.services.commontypes.FeatureType;
import com.torrerio.services.commontypes.JoinItem;
import com.torrerio.services.commontypes.QueryLayerParam;
import com.torrerio.services.commontypes.QueryParam;
import com.torrerio.services.commontypes.Record;
import com.torrerio.services.commontypes.RecordSet;
import com.torrerio.services.commontypes.Rect2D;
import com.torrerio.services.commontypes.ResultSet;
import com.torrerio.services.commontypes.ReturnResultSetInfo;
import com.torrerio.services.commontypes.ServerConfigInfo;
import com.torrerio.services.commontypes.ServiceStatus;
import com.torrerio.services.commontypes.ServiceType;
import com.torrerio.services.commontypes.SpatialQueryMode;
import com.torrerio.services.commontypes.StatisticMode;
import com.torrerio.services.utility.Tool;
import com.torrerio.services.utility.logging.LogType;
import com.torrerio.services.utility.logging.Logger;
import com.torrerio.services.util.ResourceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 查询服务
 *
 * @see Service
 * @see IDataService
 */
public class DataService extends Service implements IDataService {


    /**
     * Workspace resolved by initialize() from WorkspaceContainer. stop() and restart() set it back
     * to null. The command methods check for the STOPPED status before they reach it, because the
     * data methods dereference it directly.
     */
    protected Workspace superWorkspace = null;

    /**
     * Stands in for the dot of table-qualified field names when joins are active.
     * queryFromSingleDataset aliases "Roads.Name" as "Roads___Name", and getRecordSet looks values
     * up under that alias. In the all-fields case getRecordSet turns the separator back into a
     * dot, so callers see dotted names again.
     */
    private String spliter = "___";// 字段名称的分隔符
    private String datePattern = "yyyy-mm-dd";

    /**
     * Holds the Object[] of DataServiceInfo, ServerInfo and WorkspaceInfo once initialize() has
     * run on it. start() and restart() hand this same array back to initialize(). While it is
     * null, both methods only log a warning and leave the service STOPPED.
     */
    private Object initializeInfo = null;// 数据源服务启动参数
    /**
     * Log target passed to every Logger call made under this service's name. The constructor sets
     * it before anything else, so even a failed license check or a failed initialisation is logged
     * here.
     */
    private String logName = null;
    /**
     * Set by initialize() from the data service configuration and returned unchanged by
     * getServiceID().
     */
    private String serviceName;
    /**
     * Serialises the three edit commands on every call, and the query, info and statistic commands
     * when multithreading is off. In single-thread mode the constructor swaps this fresh instance
     * for Tool.lock. This service then contends with anything else that locks that object.
     */
    private ReentrantLock editLock = new ReentrantLock();
    /**
     * Message bundle for every log text and for most exception messages. Texts are looked up by
     * key, some with one or more parameters substituted, so the keys used here must exist in the
     * bundle.
     */
    private ResourceManager resource = new ResourceManager("com.torrerio.services.service");
    /**
     * Copied from ServerInfo.multithreading. When false, the read-only commands lock editLock
     * around their internal method and editLock is the shared Tool.lock. When true, reads run
     * without locking while edits still lock.
     */
    private boolean multithread = false;

    /**
     * Integer codes passed to the private query() as queryType to pick the single-dataset helper.
     * SQL and FIND use queryFromSingleDataset, BYGEOMETRY uses queryByGeometryFromSingleDataset,
     * BYDISTANCE uses queryByDistanceFromSingleDataset. findNearest passes the literal 0, which
     * equals BYDISTANCE.
     */
    private class QueryType {
        static final int BYDISTANCE = 0; // 按距离查询
        static final int BYGEOMETRY = 1; // 按空间拓扑关系查询
        static final int FIND = 2;// 在所有结果中查找某个字符串
        static final int SQL = 3;// sql查询
    }

    /**
     * 构造函数
     *
     * @param dataServiceInfo
     * @param serverInfo
     * @param workspaceInfo
     */
    DataService(ServerConfigInfo.DataServiceInfo dataServiceInfo, ServerConfigInfo.ServerInfo serverInfo,
                ServerConfigInfo.WorkspaceInfo workspaceInfo) throws Exception {
        // logName must be assigned first because every later step logs under it, including the
        // warning logged when the license check fails.
        logName = dataServiceInfo.name;
        multithread = serverInfo.multithreading;
        // Single-thread mode replaces the per-instance lock with Tool.lock. This must happen
        // before any command can run, because commands lock whichever object the field holds at
        // call time.
        if (!multithread) {
            editLock = Tool.lock;
        }

        // initialize() runs only when the license check passes. Otherwise serviceStatus keeps the
        // value it already had, and the initializeInfo field stays null. The local array declared
        // on the next line shadows the field, so a later start() or restart() can only log and end
        // STOPPED.
        if (checkLicsences()) {
            // The order of the three objects is fixed. initialize() casts index 0 to
            // DataServiceInfo, index 1 to ServerInfo and index 2 to WorkspaceInfo, so any other
            // order throws ClassCastException.
            Object[] initializeInfo = {dataServiceInfo, serverInfo, workspaceInfo};

            if (initialize(initializeInfo)) {
                // initialize() already stores this array on success. The assignment here stores
                // the same reference again, and only on success.
                this.initializeInfo = initializeInfo;
                Logger.debug(resource.getMessage("DataService.initialize.success"), LogType.FILE, logName);
            } else {
                Logger.warning(resource.getMessage("DataService.initialize.fail"), LogType.FILE, logName);
            }
        } else {
            Logger.warning(resource.getMessage("DataService.initialize.admissonjudgement.fail"), LogType.FILE, logName);
        }
    }

    /**
     * 服务权限检查
     *
     * @return boolean
     */
    private boolean checkLicsences() {
        boolean isLicsence = false;
        // Returns true as soon as one product type both connects and verifies, each step
        // signalling success with code 0. Any non-zero code moves on to the next type. With the
        // single type listed, one failed step means the service is not initialised.
        InternalLicense internalLicense = new InternalLicense();
        Logger.debug(resource.getMessage("ClusterService.checkLicsences.beginCheck"), LogType.FILE, "ClusterService");
        int code = -1;
        ProductType[] products = {ProductType.ISERVER_ENTERPRISE};
        for (int i = 0; i < products.length; i++) {
            code = internalLicense.connect(products[i]);
            if (code == 0) {
                code = internalLicense.verify();
                if (code == 0) {
                    isLicsence = true;
                    break;
                }
            }
        }
        return isLicsence;
    }

    /**
     * 服务初始化
     * DataService对象初始化，初始化的关键内容是获取SuperMap-Data组件产品入口
     * —— Workspace对象，参数和初始化参数请参考类DataServiceInfo、ServerInfo、WorkspaceInfo。
     *
     * @param initializeInfo 初始化参数集合
     * @return true 初始化成功 false 初始化失败
     */
    @Override
    protected boolean initialize(Object initializeInfo) throws Exception {
        // Expects the three-element configuration array built by the constructor. On success it
        // stores the workspace and the array and marks the service STARTED; every failure path
        // logs and marks it STOPPED. start() and restart() rely on this status being set before
        // they return.
        boolean isInited = false;

        if (initializeInfo != null) {
            // Anything other than an Object[] is rejected with a warning. STARTING is set only
            // after this shape check passes.
            if (initializeInfo instanceof Object[]) {
                this.serviceStatus = ServiceStatus.STARTING;
                Object[] objects = (Object[]) initializeInfo;// 将Object强制类型转换为数组

                // The casts assume the constructor's layout. A wrong type at any index throws out
                // of this method with the status still STARTING; start() and restart() catch the
                // exception and then set STOPPED.
                ServerConfigInfo.DataServiceInfo dataServiceInfo = (ServerConfigInfo.DataServiceInfo) objects[0];
                ServerConfigInfo.ServerInfo serverInfo = (ServerConfigInfo.ServerInfo) objects[1];
                ServerConfigInfo.WorkspaceInfo workspaceInfo = (ServerConfigInfo.WorkspaceInfo) objects[2];

                serviceName = dataServiceInfo.name;

                //初始化服务所需要的工作空间资源
                Workspace tempWorkspace = WorkspaceContainer.getWorkspaceInstance(workspaceInfo);

                // WorkspaceContainer supplies the workspace for this configuration. A null result
                // leaves superWorkspace and the stored array untouched and ends in STOPPED.
                if (tempWorkspace != null) {
                    this.superWorkspace = tempWorkspace;

                    this.initializeInfo = initializeInfo;// 将initializeInfo放入Service

                    isInited = true;
                } else {
                    Logger.warning(resource.getMessage("DataService.initialize.workspace.null"), LogType.FILE, logName); // Service初始化失败
                }
            } else {
                Logger.warning(resource.getMessage("DataService.initialize.param.notObjectsForm.fail"), LogType.FILE, logName); // Service初始化失败
            }
        } else {
            Logger.warning(resource.getMessage("DataService.initialize.param.null"), LogType.FILE, logName); // Service初始化失败
        }

        if (isInited == true) {
            this.serviceStatus = ServiceStatus.STARTED;
        } else {
            this.serviceStatus = ServiceStatus.STOPPED;
        }

        return isInited;
    }

    /**
     * 在调用服务命令之前添加前置处理,前置处理方法未实现
     *
     * @param args 前前置处理所需的数据
     */
    protected void handleBeforeCommand(Object args, Boolean continueCommand) {
    }

    /**
     * 在调用服务命令之后添加后置处理，后置处理方法未实现
     *
     * @param args 后置处理所需的数据
     */
    protected void handleAfterCommand(Object args) {
    }


    /**
     * 添加实体(Entity)
     *
     * @param entities       实体集合
     * @param datasetName    数据集名称
     * @param dataSourceName 数据源名称
     */
    public EditResult addEntities(Entity[] entities, String datasetName, String dataSourceName) throws Exception {
        EditResult editResult = null;// 返回的编辑结果
        // The lock is taken on every call, whatever the multithread setting, so additions never
        // overlap with other edits. It is released in the finally block even when the stopped
        // check below throws.
        editLock.lock();

        try {
            // A stopped service throws instead of returning an EditResult. The thrown text is the
            // fixed escaped string on the next line, while the logged text comes from the bundle.
            if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
                String message = "DataService\u5df2\u7ecf\u505c\u6b62";
                Logger.warning(resource.getMessage("DataService.addEntities.Exception", message), LogType.FILE, logName);
                throw new Exception(message);
            }

            Logger.debug(resource.getMessage("enter.addEntities"), LogType.FILE, logName);

            // isContinue is a local Boolean. The hook receives only a copy of the reference to
            // this immutable object, so the branch below is decided by the false assigned here and
            // the edit body runs.
            Boolean isContinue = new Boolean(false);
            handleBeforeCommand(null, isContinue);
            if (!isContinue) {
                boolean returnValue = false;// 返回值

                boolean updateValue = false;
                // Stays null for null or empty input, so those results carry no ID array.
                int[] entityIDArray = null;

                // A null array fails, an empty array succeeds with nothing written, and a missing
                // datasource or dataset name fails before the workspace is touched.
                if (entities == null) {
                    returnValue = false;
                    Logger.warning(resource.getMessage("DataService.addEntities.param.invalid"), LogType.FILE, logName);
                } else if (entities.length == 0) {
                    returnValue = true;
                } else if (dataSourceName == null || datasetName == null) {
                    returnValue = false;
                    Logger.warning(resource.getMessage("DataService.addEntities.param.invalid.param.value", new String[]{datasetName, dataSourceName}), LogType.FILE, logName);
                } else {
                    try {
                        entityIDArray = new int[entities.length];// 相应entities数组的ID数组，不管成功与否，失败时，
                        // 该ID为0，如ID==0，则说明该元素不成功。

                        Datasources datasources = superWorkspace.getDatasources();

                        if (datasources != null) {
                            // contains() is tested before get(), so an unknown name takes the
                            // notExist warning path instead of a null datasource being
                            // dereferenced.
                            if (datasources.contains(dataSourceName)) {
                                Datasource datasource = datasources.get(dataSourceName);

                                Datasets datasets = datasource.getDatasets();
                                if (datasets != null) {
                                    if (datasets.contains(datasetName)) {
                                        Dataset dataset = datasets.get(datasetName);

                                        // isVector also admits NETWORK, LINEM, CAD and TABULAR
                                        // datasets. Those pass here but fail the four-type test
                                        // below, so their recordset is opened and closed with
                                        // nothing written, and the result reports failure.
                                        if (isVector(dataset)) {// 是矢量数据集
                                            DatasetVector pDatasetVector = (DatasetVector) dataset;
                                            // One dynamic recordset serves every entity in the
                                            // loop and is closed once after it, so all additions
                                            // go through the same cursor.
                                            Recordset pRecordset = pDatasetVector.getRecordset(true, CursorType.DYNAMIC);

                                            if (pRecordset != null) {

                                                DatasetType datasetType = dataset.getType();
                                                if (DatasetType.LINE.equals(datasetType)
                                                        || DatasetType.POINT.equals(datasetType)
                                                        || DatasetType.REGION.equals(datasetType)
                                                        || DatasetType.TEXT.equals(datasetType)) {
                                                    // 循环对每个Entity进行处理
                                                    for (int i = 0; i < entities.length; i++) {

                                                        Entity entity = entities[i];

                                                        if (entity != null) {

                                                            boolean itemReturn = false; // 单个item是否返回true

                                                            // Entities with no shape or an empty point list are
                                                            // skipped without a warning and keep ID 0 in
                                                            // entityIDArray.
                                                            int vertexCount = entity.shape != null
                                                                    && entity.shape.point2Ds != null ? entity.shape.point2Ds.length
                                                                    : 0;

                                                            if (vertexCount > 0) {
                                                                // The shape is converted once before the type
                                                                // dispatch. Only the point, line and region branches
                                                                // write it; the text branch builds its own GeoText
                                                                // from the first point.
                                                                Geometry objGeometry = convertGeometry(entity.shape);

                                                                // Each dataset type accepts only its matching
                                                                // feature: POINT for point, LINE for line, POLYGON
                                                                // for region, TEXT for text. A mismatch logs a
                                                                // warning, and the entity keeps ID 0 while the loop
                                                                // continues with the next one.
                                                                if (DatasetType.POINT.equals(datasetType)) {// 根据数据集类型将保存入库

                                                                    if (entity.shape.feature.equals(FeatureType.POINT)) {
                                                                        // The new record's ID is read and its attributes are
                                                                        // written right after addNew. update() is called
                                                                        // later, once the item counts as added.
                                                                        if (pRecordset.addNew(objGeometry)) {
                                                                            int ID = pRecordset.getID();

                                                                            // An ID of zero or below counts as failure even when
                                                                            // addNew succeeded, so the slot keeps 0 and the
                                                                            // warning carries the ID received.
                                                                            if (ID > 0) {
                                                                                // The boolean returned by updateFieldInfo is not
                                                                                // checked. The item counts as added once the ID is
                                                                                // valid, even if an attribute was rejected.
                                                                                updateFieldInfo(entity, pRecordset);

                                                                                entityIDArray[i] = ID;
                                                                                itemReturn = true;
                                                                            } else {
                                                                                Logger.warning(resource.getMessage("DataService.addEntities.returnID.invalid", ID + ""), LogType.FILE, logName);
                                                                            }

                                                                        } else {
                                                                            Logger.warning(resource.getMessage("DataService.addEntities.addNewReturn.null"), LogType.FILE, logName);
                                                                        }
                                                                    } else {
                                                                        Logger.warning(resource.getMessage("DataService.addEntities.param.notPoint"), LogType.FILE, logName);
                                                                    }
                                                                } else if (DatasetType.LINE.equals(datasetType)) {
                                                                    if (entity.shape.feature.equals(FeatureType.LINE)) {
                                                                        if (pRecordset.addNew(objGeometry)) {
                                                                            int ID = pRecordset.getID();

                                                                            if (ID > 0) {
                                                                                updateFieldInfo(entity, pRecordset);

                                                                                entityIDArray[i] = ID;
                                                                                itemReturn = true;
                                                                            } else {
                                                                                Logger.warning(resource.getMessage("DataService.addEntities.returnID.invalid", ID + ""), LogType.FILE, logName);
                                                                            }
                                                                        } else {
                                                                            Logger.warning(resource.getMessage("DataService.addEntities.addNewReturn.null"), LogType.FILE, logName);
                                                                        }
                                                                    } else {
                                                                        Logger.warning(resource.getMessage("DataService.addEntities.param.notLine"), LogType.FILE, logName);
                                                                    }
                                                                } else if (DatasetType.REGION.equals(datasetType)) {
                                                                    if (entity.shape.feature.equals(FeatureType.POLYGON)) {
                                                                        if (pRecordset.addNew(objGeometry)) {
                                                                            int ID = pRecordset.getID();

                                                                            if (ID > 0) {
                                                                                updateFieldInfo(entity, pRecordset);

                                                                                entityIDArray[i] = ID;
                                                                                itemReturn = true;
                                                                            } else {
                                                                                Logger.warning(resource.getMessage("DataService.addEntities.returnID.invalid", ID + ""), LogType.FILE, logName);
                                                                            }
                                                                        } else {
                                                                            Logger.warning(resource.getMessage("DataService.addEntities.addNewReturn.null"), LogType.FILE, logName);
                                                                        }
                                                                    } else {
                                                                        Logger.warning(resource.getMessage("DataService.addEntities.param.noPoly"), LogType.FILE, logName);
                                                                    }
                                                                } else if (DatasetType.TEXT.equals(datasetType)) {
                                                                    if (FeatureType.TEXT.equals(entity.shape.feature)) {
                                                                        // A text entity needs at least one field value. The
                                                                        // first value becomes the label text and is anchored
                                                                        // at the shape's first point. Without field values
                                                                        // nothing is added, no warning is logged, and the
                                                                        // slot keeps 0.
                                                                        if (entity.fieldValues != null) {

                                                                            if (entity.fieldValues.length > 0) {

                                                                                GeoText objGeoText = new GeoText();

                                                                                TextPart objTextPart = new TextPart();
                                                                                String strText = entity.fieldValues[0];

                                                                                objTextPart.setText(strText);

                                                                                objTextPart.setX(entity.shape.point2Ds[0].x);
                                                                                objTextPart.setY(entity.shape.point2Ds[0].y);

                                                                                objGeoText.addPart(objTextPart);

                                                                                QueryParameter queryParameter = new QueryParameter();
                                                                                // A static query without a filter is run only to
                                                                                // borrow the style of an existing text object for
                                                                                // the new label. If the query returns no geometry or
                                                                                // no style, a fresh TextStyle is used instead.
                                                                                queryParameter.setCursorType(CursorType.STATIC);

                                                                                // 取数据集中已有文本对象的风格作为新文本的风格
                                                                                Recordset pTempRecordset = pDatasetVector.query(queryParameter);
                                                                                int ID = 0;
                                                                                if (pTempRecordset == null) {
                                                                                    Logger.warning(resource.getMessage("DataService.addGeoText.fail"), LogType.FILE, logName);
                                                                                } else {

                                                                                    // getGeometry reads the temporary recordset's
                                                                                    // current record. The cast to GeoText holds because
                                                                                    // the dataset was checked to be a text dataset.
                                                                                    GeoText geoText = (GeoText) pTempRecordset.getGeometry();
                                                                                    if (geoText != null && geoText.getTextStyle() != null) {
                                                                                        objGeoText.setTextStyle(geoText.getTextStyle());
                                                                                    } else {
                                                                                        objGeoText.setTextStyle(new TextStyle());
                                                                                    }

                                                                                    // The style-donor recordset is released before the
                                                                                    // insert; nothing after this point reads it.
                                                                                    pTempRecordset.close();
                                                                                    pTempRecordset.dispose();

                                                                                    if (pRecordset.addNew(objGeoText)) {
                                                                                        ID = pRecordset.getID();
                                                                                    } else {
                                                                                        Logger.warning(resource.getMessage("DataService.addEntities.addNewReturn.null"), LogType.FILE, logName);
                                                                                    }
                                                                                }

                                                                                // ID stays 0 when the style query returned null or
                                                                                // addNew failed. Both cases end in the invalid-ID
                                                                                // warning, and the slot keeps 0.
                                                                                if (ID > 0) {
                                                                                    updateFieldInfo(entity, pRecordset);

                                                                                    entityIDArray[i] = ID;
                                                                                    itemReturn = true;
                                                                                } else {
                                                                                    Logger.warning(resource.getMessage("DataService.addEntities.returnID.invalid", ID + ""), LogType.FILE, logName);
                                                                                }

                                                                                objGeoText.dispose();
                                                                            }
                                                                        }

                                                                    } else {
                                                                        Logger.warning(resource.getMessage("DataService.addEntities.param.notText"), LogType.FILE, logName);
                                                                    }
                                                                }

                                                                // Each successful item is committed by its own
                                                                // update() call, so items written earlier remain
                                                                // even if a later one fails. returnValue turns true
                                                                // on the first successful update and is not reset by
                                                                // later failures.
                                                                if (itemReturn == true) {
                                                                    updateValue = pRecordset.update();
                                                                    if (updateValue) {
                                                                        returnValue = true;
                                                                    } else {
                                                                        Logger.warning(resource.getMessage("DataService.addEntities.updata.return", updateValue + ""), LogType.FILE, logName);
                                                                    }
                                                                }

                                                                objGeometry.dispose();
                                                            }
                                                        } else {
                                                            // Null array entries are logged with their index and
                                                            // keep ID 0. The remaining entries are still
                                                            // processed.
                                                            Logger.warning(resource.getMessage("DataService.addEntities.fail", i + ""), LogType.FILE, logName);
                                                        }
                                                    }
                                                }

                                                pRecordset.close();
                                                pRecordset.dispose();
                                            } else {
                                                Logger.warning(resource.getMessage("DataService.addEntities.query.null"), LogType.FILE, logName);
                                            }
                                        }
                                    } else {
                                        Logger.warning(resource.getMessage("DataService.addEntities.dataset.notExist", datasetName), LogType.FILE, logName);
                                    }
                                } else {
                                    Logger.warning(resource.getMessage("DataService.addEntities.datasourceName.null", dataSourceName), LogType.FILE, logName);
                                }
                            } else {
                                Logger.warning(resource.getMessage("DataService.addEntities.dataSource.notExist", dataSourceName), LogType.FILE, logName);
                            }
                        } else {
                            Logger.warning(resource.getMessage("DataService.addEntities.dataSource.null"), LogType.FILE, logName);
                        }

                        if (!returnValue) {
                            Logger.warning(resource.getMessage("DataService.addRecord.fail"), LogType.FILE, logName);
                        }

                    } catch (Exception e) {
                        // Exceptions from the workspace or the recordset are logged, not rethrown.
                        // The result is still built from the IDs filled in so far, with
                        // returnValue possibly already true.
                        Logger.warning(Tool.getExceptionMsg(resource.getMessage("DataService.addEntities.fail"), e), LogType.FILE, logName);
                    }
                }

                // savefalg is true only when returnValue is true and an ID array exists. An empty
                // input array therefore reports false: returnValue is true there, but
                // entityIDArray stays null.
                boolean savefalg = false;
                Rect2D rect = null;
                if (returnValue == true) {
                    if (entityIDArray != null && entityIDArray.length > 0) {

                        savefalg = true;

                    }
                    // The returned bounds come from Entity.getUnionBounds over the input entities,
                    // not from the stored records. They are computed whenever returnValue is true
                    // and stay null otherwise.
                    rect = Entity.getUnionBounds(entities);

                }

                // 编辑结果
                editResult = new com.torrerio.services.commontypes.EditResult(savefalg, entityIDArray, rect);
            } else {
                // Reached only when isContinue is true. Returns an EditResult built by the
                // no-argument constructor, without touching the dataset.
                editResult = new com.torrerio.services.commontypes.EditResult();
            }

            // The after-hook runs on every path that does not throw, while the lock is still held.
            handleAfterCommand(null);

            Logger.debug(resource.getMessage("exit.addEntities"), LogType.FILE, logName);
        } finally {
            editLock.unlock();
        }
        return editResult;
    }

    /**
     * 删除实体
     *
     * @param entityIDs      实体ID数组
     * @param datasetName    数据集名称
     * @param dataSourceName 数据源名称
     */
    public EditResult deleteEntities(int[] entityIDs, String datasetName, String dataSourceName) throws Exception {
        EditResult editResult = null;
        // As in addEntities, deletion always locks, so it cannot interleave with additions or
        // updates, whatever the multithread setting.
        editLock.lock();

        try {
            if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
                String exceptionMessage = resource.getMessage("DataService.service.stopped");
                Logger.warning(resource.getMessage("DataService.deleteEntities.exception", exceptionMessage), LogType.FILE, logName);
                throw new Exception(exceptionMessage);
            }

            Logger.debug(resource.getMessage("enter.deleteEntities"), LogType.FILE, logName);

            Boolean isContinue = new Boolean(false);
            handleBeforeCommand(null, isContinue);
            boolean returnValue = false;
            Rect2D rect = null;
            if (!isContinue) {
                // A null ID array fails with a warning, an empty array succeeds without touching
                // data, and a missing datasource or dataset name fails before any lookup.
                if (entityIDs == null) {
                    returnValue = false;
                    Logger.warning(resource.getMessage("DataService.deleteEntities.param.null"), LogType.FILE, logName);
                } else if (entityIDs.length == 0) {
                    returnValue = true;
                } else if (dataSourceName == null || datasetName == null) {
                    returnValue = false;
                    Logger.warning(resource.getMessage("DataService.deleteEntities.param.invalid", new String[]{datasetName, dataSourceName}), LogType.FILE, logName);
                } else {
                    try {
                        Datasources datasources = superWorkspace.getDatasources();
                        if (datasources != null) {
                            // Lookups here go through get() followed by a null test, unlike the
                            // contains() checks in addEntities, so an unknown name is reported
                            // through the null branch.
                            Datasource datasource = datasources.get(dataSourceName);
                            if (datasource != null) {
                                Datasets datasets = datasource.getDatasets();
                                if (datasets != null) {
                                    Dataset dataset = datasets.get(datasetName);
                                    if (dataset != null) {
                                        if (isVector(dataset)) {// 是矢量数据集
                                            DatasetVector pDatasetVector = (DatasetVector) dataset;

                                            // The filter is an ID list. For entityIDs {3, 7, 9}
                                            // the loop appends "3," and "7,", and the final append
                                            // adds "9)", giving "SmID in (3,7,9)". The earlier
                                            // length check guarantees the one element that
                                            // trailing append reads.
                                            StringBuffer pSqlWhere = new StringBuffer("SmID in (");

                                            int i;
                                            for (i = 0; i < entityIDs.length - 1; i++) {
                                                pSqlWhere.append(entityIDs[i]);
                                                pSqlWhere.append(",");
                                            }

                                            pSqlWhere.append(entityIDs[i]);
                                            pSqlWhere.append(")");

                                            QueryParameter pQueryParameter = new QueryParameter();
                                            pQueryParameter.setAttributeFilter(pSqlWhere.toString());

                                            // Apart from the attribute filter the query keeps the
                                            // parameter's settings. deleteAll then removes every
                                            // matched record in one call.
                                            Recordset pRecordset = pDatasetVector.query(pQueryParameter);
                                            if (pRecordset != null && pRecordset.getRecordCount() > 0) {
                                                Rectangle2D extendRect2D = new Rectangle2D();
                                                // The bounds are read before deleteAll because the
                                                // matched records no longer exist afterwards to be
                                                // measured. They are converted to a Rect2D only when
                                                // the deletion succeeds.
                                                extendRect2D = pRecordset.getBounds();
                                                returnValue = pRecordset.deleteAll();

                                                if (returnValue) {
                                                    if (extendRect2D != null) {
                                                        double d1 = extendRect2D.getLeft();
                                                        double d2 = extendRect2D.getBottom();
                                                        double d3 = extendRect2D.getRight();
                                                        double d4 = extendRect2D.getTop();
                                                        // Rect2D takes left, bottom, right and top in that
                                                        // order. Every Rectangle2D conversion in this class
                                                        // uses the same order.
                                                        rect = new Rect2D(d1, d2, d3, d4);
                                                    }

                                                } else {
                                                    Logger.warning(resource.getMessage("DataService.deleteAll.fail"), LogType.FILE, logName);
                                                }

                                                if (pRecordset != null) {
                                                    pRecordset.close();
                                                    pRecordset.dispose();
                                                }

                                            } else {
                                                // A query that matches nothing, including IDs that
                                                // do not exist, leaves returnValue false and logs
                                                // the dataset name and the filter used.
                                                Logger.warning(resource.getMessage("DataService.dataset.query.return.null", new String[]{datasetName, pSqlWhere.toString()}), LogType.FILE, logName);
                                            }
                                            pQueryParameter.dispose();
                                        }
                                    } else {
                                        Logger.warning(resource.getMessage("DataService.dataset.deleteEntities.fail.dataset.null", datasetName), LogType.FILE, logName);
                                    }
                                } else {
                                    Logger.warning(resource.getMessage("DataService.dataset.deleteEntities.dataSourceName.null", dataSourceName), LogType.FILE, logName);
                                }
                            } else {
                                Logger.warning(resource.getMessage("DataService.dataset.deleteEntities.dataSourceName.notExist", dataSourceName), LogType.FILE, logName);
                            }
                        } else {
                            Logger.warning(resource.getMessage("DataService.dataset.deleteEntities.datasource.null"), LogType.FILE, logName);
                        }

                    } catch (Exception e) {
                        Logger.warning(Tool.getExceptionMsg(resource.getMessage("DataService.dataset.deleteEntities.fail"), e), LogType.FILE, logName);
                    }
                }

                // The result echoes the requested IDs whether or not each was found, together with
                // the bounds of what was actually deleted; the bounds are null when nothing was
                // deleted.
                editResult = new EditResult(returnValue, entityIDs, rect);
            } else {
                editResult = new com.torrerio.services.commontypes.EditResult();
            }

            handleAfterCommand(null);

            Logger.debug(resource.getMessage("exit.deleteEntities"), LogType.FILE, logName);
        } finally {
            editLock.unlock();
        }
        return editResult;
    }

    /**
     * 更新实体
     * 更新实体Entity集合A到数据集中，集合A中的每一个元素EntityA就是更新的实体，EntityA的ID就是
     * 该实体的ID即对象的唯一标识，EntityA的属性信息就是更新后实体新的属性信息，EntityA的shape
     * 信息就是更新后实体新的shape信息。在实际更新过程中，属性信息和shape信息经常是共同更新的，
     * 但实际中也存在只更新属性信息和只更新shape信息的情况，此方法对于类似需求都应满足。
     *
     * @param entities       实体集合
     * @param datasetName    数据集名称
     * @param dataSourceName 数据源名称
     */
    public EditResult updateEntities(Entity[] entities, String datasetName, String dataSourceName) throws Exception {
        EditResult editResult = null;
        // Updates also lock on every call, so they are serialised with additions and deletions.
        editLock.lock();

        try {
            if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
                String exceptionMessage = "DataService\u5df2\u7ecf\u505c\u6b62";
                Logger.warning(resource.getMessage("DataService.updataEntities.updateEntities.exceptionMsg", exceptionMessage), LogType.FILE, logName);
                throw new Exception(exceptionMessage);
            }

            Logger.debug(resource.getMessage("enter.updateEntities"), LogType.FILE, logName);

            Boolean isContinue = new Boolean(false);
            handleBeforeCommand(null, isContinue);
            if (!isContinue) {

                boolean returnValue = false;
                // arrSF collects the bounds each record had before editing. arrSR collects, as
                // strings, the IDs of records whose update() succeeded; they are parsed back to
                // int at the end.
                ArrayList arrSF = new ArrayList();
                ArrayList arrSR = new ArrayList();

                // Declared outside the try so the finally block can close and dispose a recordset
                // left open when an exception interrupts the loop.
                Recordset pRecordset = null;

                // A null array fails without a warning, and an empty array counts as success. A
                // missing datasource or dataset name logs and fails.
                if (entities == null) {
                    returnValue = false;
                } else if (entities.length == 0) {
                    returnValue = true;
                } else if (dataSourceName == null || datasetName == null) {
                    returnValue = false;
                    Logger.warning(resource.getMessage("DataService.updataEntities.param", new String[]{datasetName, dataSourceName}), LogType.FILE, logName);
                } else {
                    try {
                        Datasources datasources = superWorkspace.getDatasources();
                        if (datasources != null) {
                            Datasource datasource = datasources.get(dataSourceName);
                            if (datasource != null) {
                                Datasets datasets = datasource.getDatasets();
                                if (datasets != null) {
                                    Dataset dataset = datasets.get(datasetName);
                                    if (dataset != null) {
                                        if (isVector(dataset)) {
                                            DatasetVector pDatasetVector = (DatasetVector) dataset;
                                            DatasetType datasetType = dataset.getType();

                                            if (DatasetType.LINE.equals(datasetType)
                                                    || DatasetType.POINT.equals(datasetType)
                                                    || DatasetType.REGION.equals(datasetType)
                                                    || DatasetType.TEXT.equals(datasetType)) {
                                                Entity objectButEntity = null;
                                                for (int i = 0; i < entities.length; i++) {

                                                    objectButEntity = entities[i];
                                                    if (objectButEntity != null) {
                                                        // Each entity is located by its id through a dynamic
                                                        // recordset of its own, which is closed and disposed
                                                        // before the next entity is handled.
                                                        pRecordset = pDatasetVector.query(new int[]{objectButEntity.id}, CursorType.DYNAMIC);

                                                        // When moveFirst returns false the id matched no
                                                        // record. That entity is skipped with a warning and
                                                        // adds nothing to arrSR or arrSF.
                                                        if (pRecordset != null && pRecordset.moveFirst()) {
                                                            Geometry objButEntity = pRecordset.getGeometry();
                                                            if (objButEntity != null) {
                                                                // The stored geometry's bounds are taken before
                                                                // anything is changed and kept in arrSF, so the old
                                                                // position of the feature is known after the edit.
                                                                com.torrerio.data.Rectangle2D Rect = objButEntity.getBounds();

                                                                if (Rect != null) {

                                                                    double d1 = Rect.getLeft();
                                                                    double d2 = Rect.getBottom();
                                                                    double d3 = Rect.getRight();
                                                                    double d4 = Rect.getTop();

                                                                    arrSF.add(new Rect2D(d1, d2, d3, d4));
                                                                }
                                                                objButEntity.dispose();
                                                            }

                                                            boolean haveShape = false;

                                                            // Shape and attributes are updated independently. A
                                                            // shape with at least one point replaces the
                                                            // geometry; with no shape the record only enters
                                                            // edit mode, so attributes can change on their own.
                                                            haveShape = objectButEntity.shape != null
                                                                    && objectButEntity.shape.point2Ds != null
                                                                    && objectButEntity.shape.point2Ds.length > 0;

                                                            if (haveShape) { // 包含空间信息
                                                                int count = objectButEntity.shape.point2Ds.length;

                                                                if (DatasetType.POINT.equals(datasetType)
                                                                        || DatasetType.LINE.equals(datasetType)
                                                                        || DatasetType.REGION.equals(datasetType)) {

                                                                    // For point, line and region datasets the shape is
                                                                    // converted and written into the record. The
                                                                    // converted object is disposed right after
                                                                    // setGeometry, once the record has been given it.
                                                                    Geometry pGeometry = convertGeometry(objectButEntity.shape);
                                                                    pRecordset.edit();
                                                                    returnValue = pRecordset.setGeometry(pGeometry);
                                                                    pGeometry.dispose();
                                                                } else if (DatasetType.TEXT.equals(datasetType)) {
                                                                    // For text datasets the first field value becomes
                                                                    // the label text at the shape's first point. Without
                                                                    // field values, neither edit() nor setGeometry runs
                                                                    // for this entity.
                                                                    if (objectButEntity.fieldValues != null && objectButEntity.fieldValues.length > 0) {
                                                                        GeoText pGeoText = new GeoText();
                                                                        TextPart pTextPart = new TextPart();
                                                                        String strText = objectButEntity.fieldValues[0];

                                                                        pTextPart.setText(strText);
                                                                        pTextPart.setX(objectButEntity.shape.point2Ds[0].x);
                                                                        pTextPart.setY(objectButEntity.shape.point2Ds[0].y);

                                                                        pGeoText.addPart(pTextPart);
                                                                        pRecordset.edit();
                                                                        returnValue = pRecordset.setGeometry(pGeoText);
                                                                        pGeoText.dispose();
                                                                    }
                                                                }
                                                            } else { // 不包含空间信息
                                                                pRecordset.edit();
                                                                returnValue = true;
                                                            }

                                                            if (returnValue) {
                                                                // Attributes are written only when the geometry step
                                                                // succeeded. A failed attribute is logged but does
                                                                // not stop the update() call that follows.
                                                                if (!updateFieldInfo(objectButEntity, pRecordset)) {
                                                                    Logger.warning(resource.getMessage("DataService.updateEntities.attribute.fail"), LogType.FILE, logName);
                                                                }

                                                            }

                                                            // update() decides the outcome for this entity and
                                                            // overwrites returnValue, so the flag in the final
                                                            // result reflects the last entity processed.
                                                            returnValue = pRecordset.update();
                                                            // The ID read after update() is the one recorded in
                                                            // arrSR for the result.
                                                            int afterEntityID = pRecordset.getID();

                                                            pRecordset.close();
                                                            pRecordset.dispose();
                                                            pRecordset = null;

                                                            if (returnValue) {
                                                                returnValue = true;
                                                                arrSR.add("" + afterEntityID);
                                                            } else {
                                                                returnValue = false;
                                                            }
                                                        } else if (pRecordset != null) {
                                                            pRecordset.close();
                                                            pRecordset.dispose();
                                                            pRecordset = null;
                                                            Logger.warning(resource.getMessage("DataService.updateEntities.moveFist.return.null"), LogType.FILE, logName);
                                                        } else {
                                                            Logger.warning(resource.getMessage("DataService.updateEntities.objRecordset.return.null"), LogType.FILE, logName);
                                                        }
                                                    } else {
                                                        Logger.warning(resource.getMessage("DataService.updateEntities.entities.null", i + ""), LogType.FILE, logName);
                                                    }
                                                }

                                                objectButEntity = null;
                                            }
                                        }
                                    } else {
                                        Logger.warning(resource.getMessage("DataService.updateEntities.entity.name.notExist", datasetName), LogType.FILE, logName);
                                    }
                                } else {
                                    Logger.warning(resource.getMessage("DataService.updateEntities.dataSourceName.null", dataSourceName), LogType.FILE, logName);
                                }

                            } else {
                                Logger.warning(resource.getMessage("DataService.updateEntities.dataSourceName.notExist", dataSourceName), LogType.FILE, logName);
                            }
                        } else {
                            Logger.warning(resource.getMessage("DataService.updateEntities.dataSources.null"), LogType.FILE, logName);
                        }

                        Rect2D rectBefore = null;
                        Rect2D rectAfter = null;
                        Rect2D rectAll = null;

                        // rectBefore is the union over the incoming entities' shapes, taken from
                        // Entity.getUnionBounds. rectAfter is the union of the stored bounds
                        // gathered in arrSF, and rectAll combines the two. The EditResult is built
                        // with rectBefore.
                        rectBefore = Entity.getUnionBounds(entities);
                        rectAfter = Rect2D.union((Rect2D[]) arrSF.toArray(new Rect2D[0]));
                        rectAll = Rect2D.union(new Rect2D[]{rectBefore, rectAfter});

                        // IDs come back as strings from arrSR and are parsed to int. Only entities
                        // whose update() succeeded appear, in processing order.
                        int c = arrSR.size();
                        int[] aryEntityID = new int[c];
                        for (int u = 0; u < c; u++) {
                            aryEntityID[u] = Integer.parseInt(arrSR.get(u).toString());
                        }

                        editResult = new EditResult(returnValue, aryEntityID, rectBefore);

                    } catch (Exception e) {
                        // An exception leaves editResult null. The fallback after the try then
                        // reports returnValue with no IDs and no bounds.
                        Logger.warning(Tool.getExceptionMsg(resource.getMessage("DataService.updataEntities.update.fail"), e), LogType.FILE, logName);
                    } finally {
                        if (pRecordset != null) {
                            pRecordset.close();
                            pRecordset.dispose();
                            pRecordset = null;
                        }
                    }
                }
                // Covers null input, empty input, missing names and caught exceptions. Each of
                // these yields an empty ID array and a null rectangle.
                if (editResult == null) {
                    editResult = new EditResult(returnValue, new int[0], null);
                }
            } else {
                editResult = new EditResult();
            }

            handleAfterCommand(null);
            Logger.debug(resource.getMessage("exit.updateEntity"), LogType.FILE, logName);
        } finally {
            editLock.unlock();
        }
        return editResult;
    }

    /**
     * 查找离当前点最近几个空间实体。
     *
     * @param geometry            查询的空间几何对象
     * @param tolerance           查找的最大距离
     * @param spatialQueryObjType 期望返回的最邻近实体个数
     * @param mapName             数据源名称
     * @param queryParam          查询参数类
     * @return 返回查询到的最邻近的记录集 ResultSet 对象
     */
    public ResultSet findNearest(com.torrerio.services.commontypes.Geometry geometry, double tolerance, int spatialQueryObjType,
                                 String mapName, QueryParam queryParam) throws Exception {
        ResultSet resultSet = null;
        // Read commands lock only in single-thread mode. With multithreading on they run
        // concurrently with each other and with edits, because only the edit commands lock in that
        // mode.
        if (!multithread) {
            editLock.lock();
            try {
                resultSet = findNearestInternal(geometry, tolerance, spatialQueryObjType, mapName, queryParam);
            } finally {
                editLock.unlock();
            }
        } else {
            resultSet = findNearestInternal(geometry, tolerance, spatialQueryObjType, mapName, queryParam);
        }
        return resultSet;
    }

    /**
     * Finds up to spatialQueryObjType records lying closer than tolerance to geometry. It runs a
     * distance query over the requested layers, measures each hit with Geometrist.distance and
     * keeps the closest in a sorted list. The survivors are then regrouped into one RecordSet per
     * source layer.
     */
    private ResultSet findNearestInternal(com.torrerio.services.commontypes.Geometry geometry, double tolerance, int spatialQueryObjType,
                                          String mapName, QueryParam queryParam) throws Exception {
        ResultSet resultSet = null;
        if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
            String exceptionMessage = resource.getMessage("DataService.service.stopped");
            Logger.warning(resource.getMessage("DataService.findNearest.exception", exceptionMessage), LogType.FILE, logName);
            throw new Exception(exceptionMessage);
        }
        Logger.debug(resource.getMessage("enter.findNearest"), LogType.FILE, logName);
        Boolean isContinue = new Boolean(false);
        handleBeforeCommand(null, isContinue);
        if (!isContinue) {
            // A null queryParam only logs. The method then returns an empty ResultSet from the
            // fallback at the end.
            if (queryParam == null) {
                Logger.warning(resource.getMessage("DataService.findNearest.param.queryParam.null"), LogType.FILE, logName);
            } else {
                // standardize() is applied to the caller's object. The paging overrides below are
                // made on queryParam1, a separate QueryParam built from it, and not on queryParam
                // itself.
                queryParam.standardize();
                QueryParam queryParam1 = new QueryParam(queryParam);
                Geometry geoGeometry = null;

                if (geometry == null) {
                    Logger.warning(resource.getMessage("DataService.findNearest.param.geometry.invalid"), LogType.FILE, logName);
                } else if (geometry.point2Ds == null || geometry.point2Ds.length <= 0) {
                    Logger.warning(resource.getMessage("DataService.findNearest.param.geometry.invalid"), LogType.FILE, logName);
                } else {
                    geoGeometry = convertGeometry(geometry);

                    // A geometry that cannot be converted ends the command quietly; the fallback
                    // returns an empty ResultSet.
                    if (geoGeometry == null) {
                    } else if (tolerance <= 0 || spatialQueryObjType <= 0) {
                        Logger.warning(resource.getMessage("DataService.findNearest.maxDistance.invalid"), LogType.FILE, logName);
                    } else {
                        // The candidate query asks for up to 100000 records starting at the first
                        // one, so that every hit within the radius can be ranked rather than only
                        // one page of hits.
                        queryParam1.expectCount = 100000;
                        queryParam1.startRecord = 0;

                        // 0 equals QueryType.BYDISTANCE, so the candidates are the features within
                        // tolerance of the geometry, gathered from all requested layers.
                        ResultSet tempResultSet = query(geometry, tolerance, null, 0, mapName, queryParam1);
                        ArrayList arr = new ArrayList();
                        ArrayList arrRecordNum = new ArrayList();
                        ArrayList arrRecordSetNum = new ArrayList();

                        // expectCount is the smaller of the candidate total and the requested
                        // count. For 250 candidates and a request of 5 it is 5; for 3 candidates
                        // and a request of 5 it is 3.
                        if (tempResultSet != null && tempResultSet.recordSets != null && tempResultSet.totalCount > 0) {
                            int expectCount;
                            if (tempResultSet.totalCount > spatialQueryObjType) {
                                expectCount = spatialQueryObjType;
                            } else {
                                expectCount = tempResultSet.totalCount;
                            }

                            // arr holds distances in ascending order. arrRecordNum and
                            // arrRecordSetNum hold, at the same positions, the record index and
                            // the layer index each distance came from. All three lists are always
                            // changed together so their positions stay aligned.
                            for (int i_recordset = 0; i_recordset < tempResultSet.recordSets.length; i_recordset++) {
                                RecordSet tempRecordSet = tempResultSet.recordSets[i_recordset];

                                if (tempRecordSet != null && tempRecordSet.records != null) {
                                    for (int j_record = 0; j_record < tempRecordSet.records.length; j_record++) {
                                        Record tempRecord = tempRecordSet.records[j_record];
                                        if (tempRecord != null && tempRecord.shape != null) {
                                            // Each candidate's shape is converted back to a
                                            // data-library geometry only to measure its distance,
                                            // and is disposed afterwards.
                                            Geometry tempGeo = convertGeometry(tempRecord.shape);

                                            if (tempGeo != null) {
                                                double dis = Geometrist.distance(geoGeometry, tempGeo);
                                                // Only candidates strictly closer than tolerance are
                                                // ranked, so a hit at exactly the tolerance distance
                                                // is dropped.
                                                if (tolerance > dis) {
                                                    if (arr.size() > 0) {
                                                        // 按距离由近到远找到插入点，超出期望个数时去掉最远的一个
                                                        boolean inserted = false;
                                                        // Example with expectCount 2, distances arriving as
                                                        // 5, 3, 4. The list starts as [5]; 3 is inserted at
                                                        // index 0, giving [3,5]. 4 goes in before 5, giving
                                                        // [3,4,5], which exceeds 2, so the last entry is
                                                        // dropped, leaving [3,4]. A distance equal to an
                                                        // existing one is inserted before it.
                                                        for (int k = 0; k < arr.size(); k++) {
                                                            if (arr.get(k) != null
                                                                    && dis <= Double.parseDouble(arr.get(k).toString())) {
                                                                arr.add(k, new Double(dis));
                                                                arrRecordNum.add(k, new Integer(j_record));
                                                                arrRecordSetNum.add(k, new Integer(i_recordset));

                                                                int arrayCount = arr.size();
                                                                if (arrayCount > expectCount) {
                                                                    arr.remove(arrayCount - 1);
                                                                    arrRecordNum.remove(arrayCount - 1);
                                                                    arrRecordSetNum.remove(arrayCount - 1);
                                                                }
                                                                inserted = true;
                                                                break;
                                                            }
                                                        }

                                                        // 比已有结果都远时，未达到期望个数则追加到末尾
                                                        if (!inserted && arr.size() < expectCount) {
                                                            arr.add(new Double(dis));
                                                            arrRecordNum.add(new Integer(j_record));
                                                            arrRecordSetNum.add(new Integer(i_recordset));
                                                        }
                                                    } else {
                                                        arr.add(new Double(dis));
                                                        arrRecordNum.add(new Integer(j_record));
                                                        arrRecordSetNum.add(new Integer(i_recordset));
                                                    }
                                                }
                                                tempGeo.dispose();
                                            }
                                        }
                                    }
                                }
                            }

                            if (arr.size() > 0) {

                                // hashRS maps a layer index to a new RecordSet that copies that
                                // layer's field metadata and collects the chosen records. Records
                                // are added in ascending distance, but the layers come back in
                                // HashMap iteration order.
                                HashMap hashRS = new HashMap();
                                try {

                                    int arrcount = arr.size();
                                    for (int t = 0; t < arrcount; t++) {
                                        Object oRSum = arrRecordSetNum.get(t);
                                        Object oRNum = arrRecordNum.get(t);
                                        if (oRSum != null) {
                                            int iRsum = Integer.parseInt(oRSum.toString());
                                            int iRNum = Integer.parseInt(oRNum.toString());

                                            Object oRS = hashRS.get(new Integer(iRsum));

                                            RecordSet rsTemp = null;

                                            // The first hit for a layer creates its RecordSet with
                                            // a one-element records array copied from the
                                            // candidate layer.
                                            if (oRS == null) {
                                                rsTemp = new RecordSet();
                                                RecordSet tempRS = tempResultSet.recordSets[iRsum];

                                                if (tempRS != null && tempRS.records != null) {
                                                    rsTemp.layerName = tempRS.layerName;
                                                    rsTemp.returnFields = tempRS.returnFields;
                                                    rsTemp.returnFieldCaptions = tempRS.returnFieldCaptions;
                                                    rsTemp.returnFieldTypes = tempRS.returnFieldTypes;

                                                    rsTemp.records = new Record[1];
                                                    rsTemp.records[0] = tempRS.records[iRNum];
                                                }
                                                hashRS.put(new Integer(iRsum), rsTemp);
                                            } else if (oRS instanceof RecordSet) {
                                                // Later hits grow the array by one: the existing
                                                // records are copied and the new one appended, so
                                                // each layer's records stay in nearest-first order.
                                                rsTemp = (RecordSet) oRS;
                                                Record[] records = rsTemp.records;
                                                if (records != null) {
                                                    Record[] recordsTemp = new Record[records.length + 1];
                                                    System.arraycopy(records, 0, recordsTemp, 0, records.length);

                                                    if (tempResultSet.recordSets[iRsum] != null
                                                            && tempResultSet.recordSets[iRsum].records != null) {
                                                        recordsTemp[records.length] = tempResultSet.recordSets[iRsum].records[iRNum];
                                                        rsTemp.records = recordsTemp;
                                                    }

                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // A failure while regrouping is logged. Whatever hashRS holds
                                    // at that point is still returned.
                                    Logger.warning(Tool.getExceptionMsg(resource.getMessage("DataService.findNearst.reconceive.fail"), e), LogType.FILE, logName);
                                }

                                Collection values = hashRS.values();
                                if (values != null && values.size() != 0) {
                                    Object[] recordsObjs = values.toArray();
                                    if (recordsObjs != null && recordsObjs.length > 0) {
                                        RecordSet[] tempRecordsSets = new RecordSet[recordsObjs.length];

                                        System.arraycopy(recordsObjs, 0, tempRecordsSets, 0, recordsObjs.length);
                                        // The candidate ResultSet is reused: its record sets are
                                        // replaced by the regrouped ones and totalCount is set to
                                        // expectCount.
                                        tempResultSet.recordSets = tempRecordsSets;
                                        tempResultSet.totalCount = expectCount;

                                        resultSet = tempResultSet;
                                    }
                                }
                            } else {
                                Logger.warning(resource.getMessage("DataService.findNearest.queryResult.null"), LogType.FILE, logName);
                            }

                        }
                    }

                    if (geoGeometry != null) {
                        geoGeometry.dispose();
                    }
                }
            }

            // Every path that does not throw returns a ResultSet, which is empty when nothing
            // qualified.
            if (resultSet == null) {
                resultSet = new ResultSet();
            }

            handleAfterCommand(null);
            Logger.debug(resource.getMessage("exit.findNearest"), LogType.FILE, logName);
        }
        return resultSet;
    }

    /**
     * 通过自定义的SQL语句查询数据集。
     *
     * @param mapName    数据源名称
     * @param queryParam 查询参数类
     * @return 数据服务的结果返回 ResultSet 对象
     */
    public ResultSet query(String mapName, QueryParam queryParam) throws Exception {
        ResultSet queryResult = null;

        // Same locking rule as findNearest: the lock is taken only when multithreading is off.
        if (!multithread) {
            editLock.lock();
            try {
                queryResult = queryInternal(mapName, queryParam);
            } finally {
                editLock.unlock();
            }
        } else {
            queryResult = queryInternal(mapName, queryParam);
        }
        return queryResult;
    }

    /**
     * A null queryParam skips the query and returns an empty ResultSet without a warning.
     * Exceptions from the shared query() are logged and also end in an empty result.
     */
    private ResultSet queryInternal(String mapName, QueryParam queryParam) throws Exception {
        ResultSet resultSet = null;
        if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
            String exceptionMessage = resource.getMessage("DataService.service.stopped");
            Logger.warning(resource.getMessage("DataService.query.exceptionMsg", exceptionMessage), LogType.FILE, logName);
            throw new Exception(exceptionMessage);
        }

        Logger.debug(resource.getMessage("enter.querySQL"), LogType.FILE, logName);

        Boolean isContinue = new Boolean(false);
        handleBeforeCommand(null, isContinue);
        if (!isContinue && queryParam != null) {
            queryParam.standardize();
            try {
                // SQL mode ignores the geometry, distance and spatial-mode arguments, so null and
                // -1 are passed for them.
                resultSet = query(null, -1, null, QueryType.SQL, mapName, queryParam);

            } catch (Exception e) {
                Logger.warning(Tool.getExceptionMsg(resource.getMessage("DataService.query.sql.exception"), e), LogType.FILE, logName);
            }
        }

        if (resultSet == null) {
            resultSet = new ResultSet();
        }

        handleAfterCommand(null);
        Logger.debug(resource.getMessage("exit.querySQL"), LogType.FILE, logName);
        return resultSet;
    }

    /**
     * 查询在指定Geometry缓冲区之内的地物
     *
     * @param geometry      点、线和面的空间几何图形对象
     * @param queryDistance 查询的距离（缓冲区大小）
     * @param mapName       数据源名称
     * @param queryParam    查询参数类
     * @return 返回值类型为 ResultSet 对象,返回在一定的缓冲区范围内要素的查询结果.
     */
    public ResultSet queryByDistance(com.torrerio.services.commontypes.Geometry geometry, double queryDistance, String mapName, QueryParam queryParam) throws Exception {
        ResultSet resultSet = null;

        // Locking follows the same multithread rule as the other read commands.
        if (!multithread) {
            editLock.lock();
            try {
                resultSet = queryByDistanceInternal(geometry, queryDistance, mapName, queryParam);
            } finally {
                editLock.unlock();
            }
        } else {
            resultSet = queryByDistanceInternal(geometry, queryDistance, mapName, queryParam);
        }
        return resultSet;
    }

    /**
     * Checks the stopped status, standardises queryParam and delegates to query() in BYDISTANCE
     * mode. A null queryParam or an exception gives an empty ResultSet.
     */
    private ResultSet queryByDistanceInternal(com.torrerio.services.commontypes.Geometry geometry, double queryDistance, String mapName, QueryParam queryParam) throws Exception {

        ResultSet resultSet = null;
        if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
            String exceptionMessage = resource.getMessage("DataService.service.stopped");
            Logger.warning(resource.getMessage("DataService.query.queryDistance.exceptionMsg", exceptionMessage), LogType.FILE, logName);
            throw new Exception(exceptionMessage);
        }
        Logger.debug(resource.getMessage("enter.queryByDistance"), LogType.FILE, logName);

        Boolean isContinue = new Boolean(false);
        handleBeforeCommand(null, isContinue);
        if (!isContinue && queryParam != null) {
            queryParam.standardize();
            try {

                // BYDISTANCE uses geometry and queryDistance. query() logs and skips every layer
                // when the geometry is null or has no points.
                resultSet = query(geometry, queryDistance, null, QueryType.BYDISTANCE, mapName, queryParam);

            } catch (Exception e) {

                Logger.warning(Tool.getExceptionMsg(resource.getMessage("DataService.query.queryDistance.exception"), e), LogType.FILE, logName);
            }
        }

        if (resultSet == null) {
            resultSet = new ResultSet();
        }

        handleAfterCommand(null);
        Logger.debug(resource.getMessage("exit.queryByDistance"), LogType.FILE, logName);
        return resultSet;
    }

    /**
     * 查询和指定Geometry具有空间拓扑关系的地物的记录集。
     *
     * @param geometry         点、线和面的空间几何图形对象
     * @param spatialQueryMode 空间查询模式
     * @param mapName          数据源名称
     * @param queryParam       查询参数类
     * @return 返回值类型为 ResultSet 对象,返回满足地物空间几何查询结果
     */
    public ResultSet queryByGeometry(com.torrerio.services.commontypes.Geometry geometry, SpatialQueryMode spatialQueryMode, String mapName, QueryParam queryParam) throws Exception {
        ResultSet resultSet = null;
        if (!multithread) {
            editLock.lock();
            try {
                resultSet = queryByGeometryInternal(geometry, spatialQueryMode, mapName, queryParam);
            } finally {
                editLock.unlock();
            }
        } else {
            resultSet = queryByGeometryInternal(geometry, spatialQueryMode, mapName, queryParam);
        }

        return resultSet;
    }

    /**
     * Checks the stopped status, standardises queryParam and delegates to query() in BYGEOMETRY
     * mode. A null queryParam or an exception gives an empty ResultSet.
     */
    private ResultSet queryByGeometryInternal(com.torrerio.services.commontypes.Geometry geometry, SpatialQueryMode spatialQueryMode, String mapName, QueryParam queryParam) throws Exception {
        ResultSet resultSet = null;
        if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
            String exceptionMessage = resource.getMessage("DataService.service.stopped");
            Logger.warning(resource.getMessage("DataService.queryByGeometry.exceptionMsg", exceptionMessage), LogType.FILE, logName);
            throw new Exception(exceptionMessage);
        }

        Logger.debug(resource.getMessage("enter.queryByGeometry"), LogType.FILE, logName);

        Boolean isContinue = new Boolean(false);
        handleBeforeCommand(null, isContinue);
        if (!isContinue && queryParam != null) {
            queryParam.standardize();
            try {

                // Topology queries take no distance, so 0 is passed. A null spatialQueryMode is
                // later turned into INTERSECT by the single-dataset helper.
                resultSet = query(geometry, 0, spatialQueryMode, QueryType.BYGEOMETRY, mapName, queryParam);

            } catch (Exception e) {
                Logger.warning(Tool.getExceptionMsg(resource.getMessage("DataService.queryByGeometry.exception"), e), LogType.FILE, logName);
            }
        }

        if (resultSet == null) {
            resultSet = new ResultSet();
        }

        handleAfterCommand(null);
        Logger.debug(resource.getMessage("exit.queryByGeometry"), LogType.FILE, logName);
        return resultSet;
    }

    /**
     * 获取所有数据源信息的数组
     *
     * @return array DataSourceInfo[]
     */
    public DataSourceInfo[] getDataSourceInfos() throws Exception {
        DataSourceInfo[] dataSourceInfoArray = null;
        // Datasource listing locks only in single-thread mode, like the queries.
        if (!multithread) {
            editLock.lock();
            try {
                dataSourceInfoArray = getDataSourceInfosInternal();
            } finally {
                editLock.unlock();
            }
        } else {
            dataSourceInfoArray = getDataSourceInfosInternal();
        }
        return dataSourceInfoArray;
    }

    /**
     * Returns null when the workspace has no datasource collection or an exception occurs.
     * Otherwise it returns an array sized to the datasource count, with a null entry wherever a
     * datasource could not be read.
     */
    private DataSourceInfo[] getDataSourceInfosInternal() throws Exception {
        DataSourceInfo[] dataSourceInfos = null;
        if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
            String exceptionMessage = resource.getMessage("DataService.service.stopped");
            Logger.warning(resource.getMessage("DataService.dataSourceInfo.exceptionMsg", exceptionMessage), LogType.FILE, logName);
            throw new Exception(exceptionMessage);
        }

        Logger.debug(resource.getMessage("enter.getDataSourceInfos"), LogType.FILE, logName);

        // No pre-command hook is called here. isContinue is always false, so the body always runs.
        Boolean isContinue = new Boolean(false);

        if (!isContinue) {
            try {

                Datasources datasources = superWorkspace.getDatasources();
                if (datasources != null) {

                    int sourceNameCount = datasources.getCount();
                    dataSourceInfos = new DataSourceInfo[sourceNameCount];
                    for (int i = 0; i < sourceNameCount; i++) {
                        Datasource datasource = datasources.get(i);
                        if (datasource != null) {
                            dataSourceInfos[i] = new DataSourceInfo();
                            // The datasource alias is reported as its name; nothing else about the
                            // datasource is filled in.
                            dataSourceInfos[i].dataSourceName = datasource.getAlias();
                        } else {
                            Logger.warning(resource.getMessage("DataService.dataSourceInfo.dataSource.null", i + ""), LogType.FILE, logName);
                        }
                    }
                } else {
                    Logger.warning(resource.getMessage("DataService.dataSourceInfo.getSourceName.fail"), LogType.FILE, logName);
                }

            } catch (Exception e) {
                Logger.warning(Tool.getExceptionMsg(resource.getMessage("DataService.dataSourceInfo.getAlldataSourceInfo.fail"), e), LogType.FILE, logName);
            }
        }
        Logger.debug(resource.getMessage("exit.getDataSourceInfos"), LogType.FILE, logName);

        return dataSourceInfos;
    }

    /**
     * 获取指定数据源下的所有数据集信息的数组
     *
     * @param dataSourceName 数据源名称
     * @return array DatasetInfo[]
     */
    public DatasetInfo[] getDatasetInfos(String dataSourceName) throws Exception {
        DatasetInfo[] datasetInfos = null;
        if (!multithread) {
            editLock.lock();
            try {
                datasetInfos = getDatasetInfosInternal(dataSourceName);
            } finally {
                editLock.unlock();
            }
        } else {
            datasetInfos = getDatasetInfosInternal(dataSourceName);
        }
        return datasetInfos;
    }

    /**
     * Returns null for a null name, an unknown datasource, a missing dataset collection or an
     * exception. Otherwise it returns one entry per dataset index, null wherever a dataset could
     * not be read.
     */
    private DatasetInfo[] getDatasetInfosInternal(String dataSourceName) throws Exception {
        DatasetInfo[] datasetInfos = null;
        if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
            String exceptionMessage = resource.getMessage("DataService.service.stopped");
            Logger.warning(resource.getMessage("DataService.datasetInfos.exceptionMsg", exceptionMessage), LogType.FILE, logName);
            throw new Exception(exceptionMessage);
        }

        Logger.debug(resource.getMessage("enter.getDatasetInfos"), LogType.FILE, logName);

        Boolean isContinue = new Boolean(false);

        if (!isContinue) {

            if (dataSourceName == null) {
                Logger.warning(resource.getMessage("DataService.datasetInfos.param.dataSourceName.param.null"), LogType.FILE, logName);
            } else {
                try {

                    Datasources datasources = superWorkspace.getDatasources();
                    if (datasources != null) {
                        Datasource datasource = datasources.get(dataSourceName);
                        if (datasource != null) {
                            Datasets datasets = datasource.getDatasets();
                            if (datasets != null) {
                                int datasetCount = datasets.getCount();
                                datasetInfos = new DatasetInfo[datasetCount];
                                for (int i = 0; i < datasetCount; i++) {
                                    Dataset dataset = datasets.get(i);
                                    if (dataset != null) {
                                        datasetInfos[i] = new DatasetInfo();
                                        datasetInfos[i].datasetName = dataset.getName();

                                        // A null bounds value leaves the entry's bounds null;
                                        // otherwise the corners are copied as left, bottom, right,
                                        // top.
                                        Rectangle2D tempRect = dataset.getBounds();

                                        if (tempRect != null) {
                                            double d1 = tempRect.getLeft();
                                            double d2 = tempRect.getBottom();
                                            double d3 = tempRect.getRight();
                                            double d4 = tempRect.getTop();
                                            datasetInfos[i].bounds = new com.torrerio.services.commontypes.Rect2D(d1, d2, d3, d4);
                                        }

                                        if (dataset.getType() != null) {

                                            // The data-library type is mapped to the service enum
                                            // by constant name. A name without a service
                                            // counterpart becomes UNDEFINED, and a null type
                                            // leaves datasetType unset and logs a warning.
                                            com.torrerio.services.commontypes.Enum enumDatasetType = com.torrerio.services.commontypes.DatasetType.parse(com.torrerio.services.commontypes.DatasetType.class, dataset.getType().name());
                                            if (enumDatasetType != null) {
                                                datasetInfos[i].datasetType = (com.torrerio.services.commontypes.DatasetType) enumDatasetType;
                                            } else {
                                                datasetInfos[i].datasetType = com.torrerio.services.commontypes.DatasetType.UNDEFINED;
                                            }
                                        } else {
                                            Logger.warning(resource.getMessage("DataService.datasetInfos.dataset.getName.notExist", dataset.getName()), LogType.FILE, logName);
                                        }

                                        datasetInfos[i].datasourceName = dataSourceName;

                                    } else {
                                        Logger.warning(resource.getMessage("DataService.datasetInfos.dataset.null", i + ""), LogType.FILE, logName);
                                    }
                                }

                            } else {
                                Logger.warning(resource.getMessage("DataService.datasetInfos.datasource.datasets.null", dataSourceName), LogType.FILE, logName);
                            }
                        } else {
                            Logger.warning(resource.getMessage("DataService.datasetInfos.notExist", dataSourceName), LogType.FILE, logName);
                        }
                    } else {
                        Logger.warning(resource.getMessage("DataService.datasetInfos.null"), LogType.FILE, logName);
                    }

                } catch (Exception e) {
                    Logger.warning(Tool.getExceptionMsg(resource.getMessage("DataService.datasetInfos.getDatasetInfos.null", dataSourceName), e), LogType.FILE, logName);
                }
            }
        }

        Logger.debug(resource.getMessage("exit.getDatasetInfos"), LogType.FILE, logName);
        return datasetInfos;
    }


    /**
     * {@inheritDoc} Service重启方法，Service会被重新初始化，日志内会记录该过程
     *
     * @return true 重启成功 false 重启失败
     */
    public boolean restart() {
        boolean isRestart = false;
        // Only a STARTED service passes through STOPPING and drops its workspace reference. From
        // any other state restart goes straight to re-initialising.
        if (this.serviceStatus.equals(ServiceStatus.STARTED)) {
            this.serviceStatus = ServiceStatus.STOPPING;

            if (superWorkspace != null) {
                this.superWorkspace = null;
            }

        }
        this.serviceStatus = ServiceStatus.STARTING;

        // Re-initialisation needs the stored configuration array. Without it restart logs and ends
        // in STOPPED.
        if (initializeInfo != null) {
            if (initializeInfo instanceof Object[]) {
                try {
                    // initialize() sets the status itself. The assignments after this block repeat
                    // that outcome and also cover the exception path.
                    isRestart = initialize(initializeInfo);
                    if (!isRestart) {
                        Logger.warning(resource.getMessage("DataService.restart.return.false"), LogType.FILE, logName);
                    }
                } catch (Exception e) {
                    Logger.warning(Tool.getExceptionMsg(resource.getMessage("DataService.restart.exception"), e), LogType.FILE, logName);
                }
            } else {
                Logger.warning(resource.getMessage("DataServic.restart.initializeInfo.notObjectArrays"), LogType.FILE, logName);
            }
        } else {
            Logger.warning(resource.getMessage("DataService.restart.initializeInfo.null"), LogType.FILE, logName);
        }

        if (isRestart == true) {
            serviceStatus = ServiceStatus.STARTED;
            Logger.debug(resource.getMessage("DataService.restart.success"), LogType.FILE, logName);// 重启成功记录日志
        } else {
            serviceStatus = ServiceStatus.STOPPED;
        }

        return isRestart;
    }

    /**
     * {@inheritDoc} Service开始方法，如果Service已处于启动状态则直接返回true，否则
     * Service会被重新初始化，日志内会记录该过程
     *
     * @return true 开始成功 false 开始失败
     */
    public boolean start() {
        boolean isStart = false;

        // A service that is already started returns true at once and is not re-initialised.
        if (ServiceStatus.STARTED.equals(this.serviceStatus)) {
            return true;
        }
        // Re-initialisation reuses the stored configuration array, so a service whose construction
        // failed the license check cannot be started this way.
        this.serviceStatus = ServiceStatus.STARTING;

        if (initializeInfo != null) {
            if (initializeInfo instanceof Object[]) {
                try {
                    isStart = initialize(initializeInfo);
                    if (!isStart) {
                        Logger.warning(resource.getMessage("DataService.start.initialize.false"), LogType.FILE, logName);
                    }
                } catch (Exception e) {
                    Logger.warning(Tool.getExceptionMsg(resource.getMessage("DataService.start.exception"), e), LogType.FILE, logName);
                }
            } else {
                Logger.warning(resource.getMessage("DataService.start.initializeInfo.notObjectArrays"), LogType.FILE, logName);
            }
        } else {
            Logger.warning(resource.getMessage("DataService.start.initializeInfo.null"), LogType.FILE, logName);
        }

        if (isStart == true) {
            serviceStatus = ServiceStatus.STARTED;
            Logger.debug(resource.getMessage("DataService.start.success"), LogType.FILE, logName);
        } else {
            this.serviceStatus = ServiceStatus.STOPPED;
        }

        return isStart;
    }

    /**
     * {@inheritDoc} Service停止方法，停止服务，并释放当前的工作空间引用
     *
     * @return true 停止成功 false 停止失败
     */
    public boolean stop() {
        // Always returns true. Dropping the workspace reference and setting STOPPED makes later
        // commands throw at their stopped check until start() or restart() runs initialize()
        // again.
        boolean isStop = true;

        if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
            return true;
        } else {
            this.serviceStatus = ServiceStatus.STOPPING;

        }

        if (superWorkspace != null) {
            this.superWorkspace = null;
        }

        Logger.debug(resource.getMessage("DataService.service.stopped"), LogType.FILE, logName);// 记录日志
        this.serviceStatus = ServiceStatus.STOPPED;

        return isStop;
    }


    /**
     * 获取当前Service的类型（service类型可类比于插件类型）
     *
     * @return ServiceType enum
     * @see ServiceType
     */
    public ServiceType getType() {
        return ServiceType.DATASERVICE;
    }

    /**
     * No custom commands are supported; every call throws UnsupportedOperationException.
     */
    public String customInvoke(String itemName) throws Exception {
        throw new UnsupportedOperationException();
    }

    /**
     * 查询的总方法
     *
     * @param geometry         点、线和面的空间几何图形对象
     * @param queryDistance    查询的距离
     * @param spatialQueryMode 空间查询模式
     * @param queryType        查询的类别，取值见 QueryType：SQL查询、在所有字段中查找、按空间拓扑关系查询、按距离查询
     * @param mapName          数据源名称
     * @param queryParam       查询参数类
     * @return 返回值类型为 ResultSet 对象
     */
    private ResultSet query(com.torrerio.services.commontypes.Geometry geometry, double queryDistance, SpatialQueryMode spatialQueryMode,
                            int queryType, String mapName, QueryParam queryParam) {
        // A fresh ResultSet is returned on every path, so callers receive an empty result rather
        // than null when the datasource, its datasets or the layer list are missing.
        ResultSet resultSet = new ResultSet();

        // superWorkspace is read before any argument is checked, so the service must be
        // initialised whenever this runs.
        Datasources datasources = superWorkspace.getDatasources();

        if (queryParam == null) {
            Logger.warning(resource.getMessage("DataService.query.queryParam.null"), LogType.FILE, logName);
        } else if (queryParam.queryLayerParams != null) {
            if (datasources != null) {
                // mapName names the datasource used for every layer. Each layer's name then
                // selects a dataset within it.
                Datasource datasource = datasources.get(mapName);
                if (datasource != null) {
                    Datasets datasets = datasource.getDatasets();

                    if (datasets != null) {
                        int totalCount = 0; // 总记录数
                        // Paging is counted down on tempQueryParam, a QueryParam built from
                        // queryParam. Its startRecord and expectCount shrink as layers are
                        // consumed.
                        QueryParam tempQueryParam = new QueryParam(queryParam);
                        int queryLayerCount = tempQueryParam.queryLayerParams.length;
                        ArrayList arrRecordSets = new ArrayList();
                        // isContinue turns false once the requested page is full. Later layers are
                        // still queried so that their counts add to totalCount.
                        boolean isContinue = true;
                        int currentCount = 0;

                        for (int i = 0; i < queryLayerCount; i++) {
                            // Each layer runs in its own try, so an exception in one layer is
                            // logged and the loop moves on to the next layer.
                            try {
                                Dataset dataset = null;


                                // A null layer param or an unknown dataset name leaves dataset
                                // null, which is logged with the layer index and mapName.
                                if (tempQueryParam.queryLayerParams[i] != null) {
                                    dataset = datasets.get(tempQueryParam.queryLayerParams[i].name);
                                }

                                // 判断来的数据是否非法，非法则输出日志
                                if (dataset == null) {
                                    Logger.warning(resource.getMessage("DataService.query.dataSource.dataset.null", new String[]{i + "", mapName}), LogType.FILE, logName);
                                } else {
                                    String datasetName = dataset.getName();

                                    if (!isVector(dataset)) {

                                        Logger.warning(resource.getMessage("DataService.query.dataset.notVector", datasetName), LogType.FILE, logName);
                                    } else {
                                        String condition = null;
                                        String orderBy = null;
                                        String groupBy = null;
                                        int[] ids = null;

                                        // Filter, sort, group and ID limits come from the layer's
                                        // sqlParam. Missing values become empty strings or an
                                        // empty ID array, so the helpers never receive null for
                                        // them.
                                        if (tempQueryParam.queryLayerParams[i].sqlParam != null) {
                                            condition = tempQueryParam.queryLayerParams[i].sqlParam.whereClause;
                                            orderBy = tempQueryParam.queryLayerParams[i].sqlParam.sortClause;
                                            groupBy = tempQueryParam.queryLayerParams[i].sqlParam.groupClause;
                                            ids = tempQueryParam.queryLayerParams[i].sqlParam.ids;
                                        }

                                        if (condition == null) {
                                            condition = "";
                                        } else {
                                            condition = condition.trim();
                                        }

                                        if (orderBy == null) {
                                            orderBy = "";
                                        }

                                        if (groupBy == null) {
                                            groupBy = "";
                                        }

                                        if (ids == null) {
                                            ids = new int[0];
                                        }

                                        Recordset dataRecordset = null;

                                        // SQL mode uses the condition as a where clause. FIND
                                        // makes queryFromSingleDataset look for the condition as a
                                        // value in every text and numeric field.
                                        if (queryType == QueryType.SQL) {// SQL查询
                                            dataRecordset = queryFromSingleDataset(dataset, condition, orderBy, groupBy, ids, tempQueryParam, false);

                                        } else if (queryType == QueryType.FIND) {
                                            dataRecordset = queryFromSingleDataset(dataset, condition, orderBy, groupBy, ids, tempQueryParam, true);

                                        } else if (queryType == QueryType.BYGEOMETRY) {
                                            // For a topology query a null geometry leaves
                                            // dataRecordset null, which is logged below for this
                                            // layer.
                                            if (geometry != null) {
                                                // 按空间拓扑关系来查询
                                                Geometry geo = convertGeometry(geometry);

                                                dataRecordset = queryByGeometryFromSingleDataset(geo, dataset,
                                                        spatialQueryMode, condition, orderBy, groupBy, ids,
                                                        tempQueryParam);
                                                if (geo != null) {

                                                    geo.dispose();
                                                }
                                            }
                                        } else if (queryType == QueryType.BYDISTANCE) {

                                            if (geometry == null || geometry.point2Ds == null || geometry.point2Ds.length <= 0) {
                                                Logger.warning(resource.getMessage("DataService.query.queryByDistance.param.invalid"), LogType.FILE, logName);
                                            } else {
                                                dataRecordset = queryByDistanceFromSingleDataset(geometry, dataset,
                                                        queryDistance, condition, ids, tempQueryParam);

                                            }
                                        }

                                        if (dataRecordset != null) {

                                            int recordCount = dataRecordset.getRecordCount();

                                            // A negative count is treated as an error for this
                                            // layer, so nothing is added to totalCount or to the
                                            // page.
                                            if (recordCount >= 0) {
                                                if (recordCount == 0) {
                                                    Logger.warning(resource.getMessage("DataService.query.curRecordCount.equalsZero"), LogType.FILE, logName);
                                                }

                                                totalCount += recordCount;

                                                if (isContinue) {

                                                    // Trace with startRecord 5 and expectCount 4 over
                                                    // layers of 3 and 10 records. The first layer is
                                                    // smaller than the offset, so startRecord drops to 2
                                                    // and that layer gives nothing. The second has 8
                                                    // records past offset 2, enough for 4, so records 2
                                                    // to 5 are returned and collection stops. totalCount
                                                    // still reaches 13.
                                                    if (tempQueryParam.startRecord <= recordCount) {
                                                        // 是否结束，该标记判断是否仍然要遍历所有的 RecordSet 以便得到总数
                                                        boolean isFinished = false;

                                                        // An expectCount of 0 means no limit, so isFinished
                                                        // stays false and all remaining records of this
                                                        // layer are taken.
                                                        if (tempQueryParam.expectCount != 0) {
                                                            if (tempQueryParam.expectCount <= recordCount - tempQueryParam.startRecord) {
                                                                isFinished = true;
                                                            }
                                                        }

                                                        int currentCountSmall; // 该层取出的记录集数目

                                                        if (isFinished) {
                                                            currentCountSmall = tempQueryParam.expectCount;
                                                        } else {
                                                            currentCountSmall = 0;
                                                        }

                                                        // getRecordSet reads startRecord and expectCount
                                                        // from tempQueryParam, so the values left by earlier
                                                        // layers decide the slice this layer gives.
                                                        RecordSet tempRecordSet = getRecordSet(dataRecordset, datasetName, tempQueryParam);
                                                        arrRecordSets.add(tempRecordSet);

                                                        if (isFinished) {
                                                            isContinue = false;
                                                        } else {
                                                            // Trace with startRecord 1 and expectCount 5 over
                                                            // layers of 3 and 10 records. The first layer gives
                                                            // its 2 records from offset 1, so expectCount drops
                                                            // to 3 and startRecord resets to 0. The second layer
                                                            // then gives its first 3 records and finishes.
                                                            if (recordCount > 0) {
                                                                if (tempQueryParam.expectCount != 0) {
                                                                    tempQueryParam.expectCount -= recordCount - tempQueryParam.startRecord;
                                                                }
                                                            }
                                                            tempQueryParam.startRecord = 0;
                                                        }
                                                    } else {
                                                        // The offset lies past this layer, so it is reduced
                                                        // by the layer's size and the layer adds nothing to
                                                        // the page.
                                                        tempQueryParam.startRecord -= recordCount;
                                                    }
                                                }

                                            } else {
                                                Logger.warning(resource.getMessage("DataService.query.getRecordCount.return.negative", datasetName), LogType.FILE, logName);
                                            }

                                            // Each layer's recordset is closed and disposed after
                                            // getRecordSet has copied its records out.
                                            dataRecordset.close();
                                            dataRecordset.dispose();
                                        } else {
                                            Logger.warning(resource.getMessage("DataService.smRecordset.null"), LogType.FILE, logName); // 新建的smRecordset对象为null
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Logger.warning(Tool.getExceptionMsg(resource.getMessage("DataService.query.exception"), e), LogType.FILE, logName);
                            }
                        }

                        // totalCount sums the counts of all layers that gave a non-negative count,
                        // while currentCount sums the records actually returned.
                        resultSet.totalCount = totalCount;

                        int recordSetsCount = arrRecordSets.size();

                        resultSet.recordSets = new RecordSet[recordSetsCount];
                        for (int j = 0; j < recordSetsCount; j++) {
                            resultSet.recordSets[j] = (RecordSet) arrRecordSets.get(j);
                            if (resultSet.recordSets[j] != null && resultSet.recordSets[j].records != null) {
                                resultSet.currentCount += resultSet.recordSets[j].records.length;
                            }
                        }

                    } else {
                        Logger.warning(resource.getMessage("DataService.query.dataSourceName.null", mapName), LogType.FILE, logName); // 数据源下的数据集集合为null
                    }
                } else {
                    Logger.warning(resource.getMessage("DataService.query.dataSource.notExist", mapName), LogType.FILE, logName); // 数据源不存在
                }
            } else {
                Logger.warning(resource.getMessage("DataService.query.dataSource.null"), LogType.FILE, logName); // 查询的数据源目前为null
            }
        } else {
            Logger.warning(resource.getMessage("DataService.query.queryLayerParam.length.zero"), LogType.FILE, logName);
        }

        return resultSet;
    }

    /**
     * 当指定的需要查询的数据集为矢量数据时，查询符合SQL条件的地物要素
     *
     * @param dataset    矢量数据
     * @param condition  查询的条件
     * @param orderBy    查询结果的排列顺序
     * @param groupBy    查询结果中分组标识
     * @param ids        限定查询范围的对象ID数组
     * @param queryParam 查询的参数，如查询哪些字段的值
     * @param isExist    true 在所有文本和数值字段中查找 condition 指定的关键字，false 将 condition 作为查询条件
     * @return 数据集合的查询结果
     */
    private Recordset queryFromSingleDataset(Dataset dataset, String condition,
                                             String orderBy, String groupBy, int[] ids, QueryParam queryParam,
                                             boolean isExist) {
        // Returns the data-library recordset for one dataset. A keyword search with no searchable
        // field, a non-vector dataset or a null dataset gives null, which query() logs for the
        // layer.
        Recordset dataRecordset = null;

        if (dataset != null) {
            String datasetName = dataset.getName();
            Logger.debug(resource.getMessage("DataService.queryFromSingleDataset.datasetName", datasetName), LogType.FILE, logName);

            if (dataset instanceof DatasetVector) {
                String[] allSets = null;

                // allSets is the first non-empty returnFields list among layer params whose name
                // equals this dataset's name. Without one, field selection below falls back to the
                // join-wide field list or sets no result fields.
                if (datasetName != null && queryParam.queryLayerParams != null) {
                    for (int k = 0; k < queryParam.queryLayerParams.length; k++) {
                        if (queryParam.queryLayerParams[k] != null
                                && datasetName.equals(queryParam.queryLayerParams[k].name)
                                && queryParam.queryLayerParams[k].sqlParam != null
                                && queryParam.queryLayerParams[k].sqlParam.returnFields != null
                                && queryParam.queryLayerParams[k].sqlParam.returnFields.length > 0) {
                            allSets = queryParam.queryLayerParams[k].sqlParam.returnFields;
                            break;
                        }
                    }
                }

                FeatureType nType = queryParam.networkType;

                DatasetVector dataTemp = (DatasetVector) dataset; // 获得矢量数据

                String finalCondition = ""; // 最终查询的sql语句
                // Keyword example: fields Name (TEXT), Pop (INT32) and Flag (BOOLEAN) with
                // condition 42 give "Name = '42' or Pop = 42". Flag is skipped because only text,
                // 32- and 64-bit integer, single and double fields take part. The condition is
                // inserted as given, quoted for text fields and bare for numbers.
                if (isExist) {                                 // 在所有字段内查找指定关键字
                    // 得到当前数据集下的所有字段信息．
                    FieldInfos fieldInfos = dataTemp.getFieldInfos();
                    int fieldInfoCount = fieldInfos.getCount();

                    if (fieldInfoCount <= 0) {
                        Logger.warning(resource.getMessage("DataService.queryFromSingleDataset.fieldInfoCount", fieldInfoCount + ""), LogType.FILE, logName);
                    }
                    // 循环得到每个字段。
                    for (int i = 0; i < fieldInfoCount; i++) {
                        FieldInfo tempFieldInfo = fieldInfos.get(i);
                        FieldType fieldType = tempFieldInfo.getType();
                        if (FieldType.TEXT.equals(fieldType)) {
                            if (finalCondition.length() == 0) {
                                String strName = tempFieldInfo.getName();
                                finalCondition = strName + " = '" + condition + "'";
                            } else {
                                finalCondition += " or " + tempFieldInfo.getName() + " = '" + condition + "'";
                            }

                        } else if (FieldType.INT32.equals(fieldType) || FieldType.INT64.equals(fieldType)
                                || FieldType.SINGLE.equals(fieldType) || FieldType.DOUBLE.equals(fieldType)) {
                            if (finalCondition.length() == 0) {
                                finalCondition = tempFieldInfo.getName() + " = " + condition;
                            } else {
                                finalCondition += " or " + tempFieldInfo.getName() + " = " + condition;
                            }
                        }
                    }

                    // When no field can be searched no query runs, and null goes back to query(),
                    // which logs the layer.
                    if (finalCondition.length() == 0) {
                        return dataRecordset;
                    }
                } else {
                    finalCondition = condition;
                }

                // 根据条件进行查询
                QueryParameter queryParameter = new QueryParameter();
                queryParameter.setCursorType(CursorType.STATIC);
                // IDs narrow the filter further. Condition "Pop > 10" with ids {4, 8} becomes
                // "(Pop > 10) and smid in (4,8)", and an empty condition becomes just "smid in
                // (4,8)".
                if (ids != null && ids.length > 0) {
                    String id = "";
                    for (int i = 0; i < ids.length; i++) {
                        if (i == ids.length - 1) {
                            id = id + ids[i];
                        } else {
                            id = id + ids[i] + ",";
                        }

                    }

                    if (finalCondition != null && finalCondition.length() > 0) {
                        finalCondition = "(" + finalCondition + ") and smid in (" + id + ")";
                    } else {
                        finalCondition = "smid in (" + id + ")";
                    }

                }

                queryParameter.setAttributeFilter(finalCondition);

                // 查询结果的排序字段
                if (orderBy != null && orderBy.length() > 0) {
                    // Sort and group clauses are each passed as a one-element array holding the
                    // whole clause string, and are skipped when empty.
                    queryParameter.setOrderBy(new String[]{orderBy});
                }

                if (groupBy != null && groupBy.length() > 0) {
                    queryParameter.setGroupBy(new String[]{groupBy});
                }

                // The layer param found by dataset name supplies the joins.
                // setJoinItemsToQueryParameter does nothing when the param is null or has no
                // joins.
                QueryLayerParam currentLayerParam = getQueryLayerParam(datasetName, queryParam.queryLayerParams);

                setJoinItemsToQueryParameter(currentLayerParam, queryParameter);

                JoinItem[] joinItems = null;
                if (currentLayerParam != null) {
                    joinItems = currentLayerParam.joinItems;
                }

                if (allSets != null) {

                    // With joins, each requested field is aliased with its dots replaced by
                    // spliter, for example "Roads.Name as Roads___Name". getRecordSet reads the
                    // values back under that alias. A requested SMGEOMETRY field is only warned
                    // about and stays in the list.
                    if (joinItems != null && joinItems.length > 0) {
                        String[] allSets_new = new String[allSets.length];
                        for (int j = 0; j < allSets.length; j++) {
                            if (allSets[j].indexOf("SMGEOMETRY") > -1) {
                                Logger.warning(resource.getMessage("DataService.queryFromSingleDataset.returnFields.noRecord"), LogType.FILE, logName);
                            }
                            allSets_new[j] = allSets[j] + " as " + allSets[j].replace(".", spliter);
                        }
                        queryParameter.setResultFields(allSets_new);

                    } else {
                        // Without joins the requested field names are passed unchanged.
                        queryParameter.setResultFields(allSets);
                    }
                }

                // 如果没有设置查询字段  将把表中的所有字段全部检索出来　添加名称信息
                else {
                    // With joins and no requested fields, every field of the main table is listed
                    // as "table.field as table___field", followed by every field of each joined
                    // dataset found in the same datasource, SMGEOMETRY excluded. Without joins, no
                    // result fields are set here.
                    if (joinItems != null) {
                        Datasource currentDatasource = dataset.getDatasource();
                        if (currentDatasource != null) {
                            Datasets datasets = currentDatasource.getDatasets();

                            if (datasets != null) {
                                ArrayList listResultFields = new ArrayList();
                                String dt = dataTemp.getTableName();

                                for (int k = 0; k < dataTemp.getFieldCount(); k++) {
                                    String strFieldName = dataTemp.getFieldInfos().get(k).getName();
                                    if (!strFieldName.equalsIgnoreCase("SMGEOMETRY")) {
                                        listResultFields.add(dt + "." + strFieldName + " as " + dt + spliter
                                                + strFieldName);
                                    }
                                }

                                for (int k = 0; k < joinItems.length; k++) {
                                    if (joinItems[k] != null
                                            && joinItems[k].foreignTableName != null) {

                                        // Join targets that are not in this dataset's datasource
                                        // are skipped without a warning.
                                        if (datasets.contains(joinItems[k].foreignTableName)) {
                                            DatasetVector currentDatasetVector = (DatasetVector) datasets
                                                    .get(joinItems[k].foreignTableName);

                                            if (currentDatasetVector != null) {
                                                String dtJoin = currentDatasetVector.getTableName();

                                                for (int u = 0; u < currentDatasetVector.getFieldInfos().getCount(); u++) {
                                                    String strFieldName = currentDatasetVector.getFieldInfos().get(u)
                                                            .getName();
                                                    if (!strFieldName.equalsIgnoreCase("SMGEOMETRY")) {
                                                        listResultFields.add(dtJoin + "." + strFieldName + " as "
                                                                + dtJoin + spliter + strFieldName);
                                                    }
                                                }

                                            }

                                        }
                                    }
                                }

                                int resultFieldsCount = listResultFields.size();
                                String[] resultFields = new String[resultFieldsCount];
                                for (int h = 0; h < resultFieldsCount; h++) {
                                    resultFields[h] = (String) listResultFields.get(h);

                                }
                                queryParameter.setResultFields(resultFields);
                            } else {
                                Logger.warning(resource.getMessage("DataService.queryFromSingleDataset.datasets.null", dataset.getName()), LogType.FILE, logName);
                            }
                        } else {
                            Logger.warning(resource.getMessage("DataService.queryFromSingleDataset.setResultFields.failed", dataset.getName()), LogType.FILE, logName);
                        }
                    }
                }

                // networkType is mapped onto the data-library DatasetType by its value. If it maps
                // to POINT and the dataset is a network, the query runs against the network's
                // child dataset instead; a missing child leaves the result null.
                com.torrerio.data.Enum enumDatasetType = DatasetType.parse(com.torrerio.data.DatasetType.class, nType.value());
                if (enumDatasetType != null
                        && DatasetType.NETWORK.equals(dataTemp.getType())
                        && DatasetType.POINT.equals((DatasetType) enumDatasetType)) {
                    DatasetVector tempSubDataset = dataTemp.getChildDataset();

                    if (tempSubDataset != null) {
                        dataRecordset = tempSubDataset.query(queryParameter);
                    } else {
                        Logger.debug(resource.getMessage("DataService.queryFromSingleDataset.getSubDataset.null", dataTemp.getName()), LogType.FILE, logName);
                    }
                } else {
                    dataRecordset = dataTemp.query(queryParameter);
                }

                // The QueryParameter is disposed once the query has run. The returned recordset
                // belongs to the caller, which closes and disposes it.
                queryParameter.dispose();
            } else {
                Logger.warning(resource.getMessage("DataService.queryFromSingleDataset.dataset.notVector"), LogType.FILE, logName);
            }
        } else {
            if (dataset == null) {
                Logger.debug(resource.getMessage("DataService.queryFromSingleDataset.queryFromSingleDataset"), LogType.FILE, logName);
                Logger.warning(resource.getMessage("DataService.queryFromSingleDataset.dataset.equalNull"), LogType.FILE, logName);
            }

        }

        return dataRecordset;
    }

    /**
     * Converts the service join items into a data-library JoinItems set and installs it on the
     * query parameter. Null entries are skipped, and a join type whose name matches no constant
     * leaves that JoinItem's type unset here.
     */
    private void setJoinItemsToQueryParameter(QueryLayerParam qlParam, QueryParameter queryParameter) {
        if (qlParam != null
                && qlParam.joinItems != null && qlParam.joinItems.length > 0 &&
                queryParameter != null) {
            int joinCount = qlParam.joinItems.length;
            JoinItems joinItems = new JoinItems();

            for (int u = 0; u < joinCount; u++) {

                if (qlParam.joinItems[u] != null) {
                    com.torrerio.data.JoinItem joinItem = new com.torrerio.data.JoinItem();
                    joinItem.setForeignTable(qlParam.joinItems[u].foreignTableName);
                    joinItem.setJoinFilter(qlParam.joinItems[u].joinFilter);

                    if (qlParam.joinItems[u].joinType != null) {
                        com.torrerio.data.Enum enumJointType = JoinType.parse(JoinType.class, qlParam.joinItems[u].joinType.getName());
                        if (enumJointType != null) {
                            joinItem.setJoinType((JoinType) enumJointType);
                        }
                    }
                    joinItems.add(joinItem);
                }
            }

            // Join items already on the parameter are cleared before the new set is installed.
            JoinItems convetertToQueryParamterJoinItems = queryParameter.getJoinItems();
            if (convetertToQueryParamterJoinItems != null && convetertToQueryParamterJoinItems.getCount() > 0) {
                convetertToQueryParamterJoinItems.clear();
            }

            queryParameter.setJoinItems(joinItems);

        }
    }

    /**
     * 按空间对象的拓扑关系来查询矢量对象
     *
     * @param geometry         查询所用的空间几何对象
     * @param dataset          指定的数据集
     * @param spatialQueryMode 空间查询模式
     * @param condition        查询的条件之一
     * @param orderBy          查询的条件之二
     * @param groupBy          查询的条件之三
     * @param ids              限定查询范围的对象ID数组
     * @param queryParam       查询的参数，如查询哪些字段的值
     * @return 查询得到的记录集
     */
    private Recordset queryByGeometryFromSingleDataset(Geometry geometry, Dataset dataset, SpatialQueryMode spatialQueryMode,
                                                       String condition, String orderBy, String groupBy, int[] ids, QueryParam queryParam) {
        // Returns the recordset matching a spatial relation with the given geometry. A null
        // geometry, a tabular dataset or a non-vector dataset gives null, which query() logs for
        // the layer.
        Recordset dataRecordset = null;

        if (dataset != null) {
            Logger.debug(resource.getMessage("DataService.queryByGeometryFromSingleDataset.getName", dataset.getName()), LogType.FILE, logName);
            if (dataset instanceof DatasetVector) {
                FeatureType nType = queryParam.networkType;
                com.torrerio.data.SpatialQueryMode mode = spatialQueryMode == null ? null : (com.torrerio.data.SpatialQueryMode)
                        com.torrerio.data.SpatialQueryMode.parse(com.torrerio.data.SpatialQueryMode.class, spatialQueryMode.value());

                if (geometry == null) {
                    Logger.warning(resource.getMessage("DataService.queryByGeometryFromSingleDataset.smGeometry.null"), LogType.FILE, logName);
                } else {
                    // TABULAR datasets pass isVector but hold no geometry. They are rejected here
                    // with a warning and give null.
                    if (DatasetType.TABULAR.equals(dataset.getType())) {
                        Logger.warning(resource.getMessage("DataService.queryByGeometryFromSingleDataset.getName.fail", dataset.getName()), LogType.FILE, logName);
                    } else {
                        DatasetVector datasetVector = (DatasetVector) dataset;
                        // IDs are folded into the condition in the same way as in
                        // queryFromSingleDataset, as "(condition) and smid in (...)" or just the
                        // ID list.
                        if (ids != null && ids.length > 0) {
                            // 通过id来增加查询条件
                            String id = "";
                            for (int i = 0; i < ids.length; i++) {
                                if (i == ids.length - 1) {
                                    id = id + ids[i];
                                } else {
                                    id = id + ids[i] + ",";
                                }

                            }

                            if (condition != null && condition.length() > 0) {
                                condition = "(" + condition + ") and smid in (" + id + ")";
                            } else {
                                condition = "smid in (" + id + ")";
                            }

                        }
                        QueryParameter parameter = new QueryParameter();
                        parameter.setCursorType(CursorType.STATIC);

                        // A line geometry against a point dataset is handled by the distance-query
                        // overload with the fixed value 5 and the condition. The spatial mode,
                        // order and group clauses are not used on this path.
                        if (GeometryType.GEOLINE.equals(geometry.getType())
                                && DatasetType.POINT.equals(datasetVector.getType())) {
                            dataRecordset = datasetVector.query(geometry, 5, condition, CursorType.STATIC);

                        } else if (DatasetType.NETWORK.equals(datasetVector.getType())
                                && FeatureType.POINT.equals(nType)) {
                            // A network dataset queried for POINT features runs against its child
                            // dataset, using the same spatial-mode, filter, order and group
                            // settings as the general case below.
                            DatasetVector tempSubDataset = datasetVector.getChildDataset();

                            // A null mode, or one without a matching data-library value, falls
                            // back to INTERSECT.
                            if (spatialQueryMode != null) {
                                com.torrerio.data.Enum enumS = com.torrerio.data.SpatialQueryMode.parse(com.torrerio.data.SpatialQueryMode.class, spatialQueryMode.value());
                                if (enumS != null) {
                                    parameter.setSpatialQueryMode((com.torrerio.data.SpatialQueryMode) enumS);
                                } else {
                                    parameter.setSpatialQueryMode(com.torrerio.data.SpatialQueryMode.INTERSECT);
                                }
                            } else {
                                parameter.setSpatialQueryMode(com.torrerio.data.SpatialQueryMode.INTERSECT);
                            }
                            parameter.setSpatialQueryObject(geometry);
                            parameter.setAttributeFilter(condition);
                            // orderBy and groupBy are always set here, as one-element arrays that
                            // may hold an empty string; queryFromSingleDataset skips empty ones
                            // instead.
                            parameter.setOrderBy(new String[]{orderBy});
                            parameter.setGroupBy(new String[]{groupBy});
                            dataRecordset = tempSubDataset.query(parameter);
                        } else {
                            if (spatialQueryMode != null) {
                                com.torrerio.data.Enum enumS = com.torrerio.data.SpatialQueryMode.parse(com.torrerio.data.SpatialQueryMode.class, spatialQueryMode.value());
                                if (enumS != null) {
                                    parameter.setSpatialQueryMode((com.torrerio.data.SpatialQueryMode) enumS);
                                } else {
                                    parameter.setSpatialQueryMode(com.torrerio.data.SpatialQueryMode.INTERSECT);
                                }
                            } else {
                                parameter.setSpatialQueryMode(com.torrerio.data.SpatialQueryMode.INTERSECT);
                            }

                            parameter.setSpatialQueryObject(geometry);
                            parameter.setAttributeFilter(condition);
                            parameter.setOrderBy(new String[]{orderBy});
                            parameter.setGroupBy(new String[]{groupBy});
                            dataRecordset = datasetVector.query(parameter);
                        }
                    }
                }
            } else {
                Logger.warning(resource.getMessage("DataService.queryByGeometryFromSingleDataset.dataset.notVector"), LogType.FILE, logName);
            }
        } else {
            if (dataset == null) {
                Logger.debug(resource.getMessage("DataService.queryByGeometryFromSingleDataset"), LogType.FILE, logName);
                Logger.warning(resource.getMessage("DataService.queryFromSingleDataset.dataset.equalNull"), LogType.FILE, logName);
            }
        }

        return dataRecordset;
    }

    /**
     * 将查询出来的数据记录集，经整理之后返回的结果集合
     *
     * @param dataRecordset 数据集记录集合
     * @param datasetName   指定的数据集
     * @param queryParam    查询的参数，如查询哪些字段的值
     * @return 返回查询到的 RecordSet 对象
     */
    protected RecordSet getRecordSet(Recordset dataRecordset, String datasetName, QueryParam queryParam) {
        // Copies a slice of a data-library recordset into a service RecordSet. Field names,
        // captions and types are filled first; then records from startRecord, up to expectCount of
        // them, with values as strings and geometry attached when requested.
        RecordSet recordSet = new RecordSet();

        if (dataRecordset != null) {
            int recordCount = dataRecordset.getRecordCount();

            // 结果集合包含的记录个数
            int currentRecordCount;

            // The recordset itself is not changed by the clamping below; only the local start and
            // count are adjusted. An expected count of 0 means no limit.
            int startRecord = queryParam.startRecord; // 开始的记录号

            // 如果设置的返回开始记录小于 0　即把其自动设置为 0
            if (startRecord < 0) {
                startRecord = 0;
            }

            int expectRecordCount = queryParam.expectCount; // 设置的期望返回的记录

            // 如果设置的返回期望的记录的个数　小于　0　　即把其设置为 0
            if (expectRecordCount < 0) {
                expectRecordCount = 0;
            }

            // 得到查询指定的字段以及相应的数据集的名称
            String[] allSets = null;

            // Unlike queryFromSingleDataset, an empty returnFields array is accepted here. It
            // gives fieldsLength 0 and leads to the all-fields branch below.
            if (datasetName != null && queryParam.queryLayerParams != null) {
                for (int k = 0; k < queryParam.queryLayerParams.length; k++) {
                    if (queryParam.queryLayerParams[k] != null
                            && datasetName.equals(queryParam.queryLayerParams[k].name)
                            && queryParam.queryLayerParams[k].sqlParam != null
                            && queryParam.queryLayerParams[k].sqlParam.returnFields != null) {
                        allSets = queryParam.queryLayerParams[k].sqlParam.returnFields;
                        break;
                    }
                }
            }

            String layerName = datasetName;
            recordSet.layerName = layerName;

            FieldInfos fieldInfos = dataRecordset.getFieldInfos();

            int allFieldCount = fieldInfos.getCount(); // 得到字段的个数

            String[] strNewAllSets = null; // 关联查询时替换分隔符后的字段名
            // 根据查询参数来得到相应数据的数据集查询参数
            QueryLayerParam currentQueryLayerParam = getQueryLayerParam(layerName, queryParam.queryLayerParams);

            // Joins are found by layer name. Their presence switches field lookups from the
            // requested names to the spliter aliases.
            JoinItem[] objJoinItems = queryParam != null && queryParam.queryLayerParams != null
                    && currentQueryLayerParam != null ? currentQueryLayerParam.joinItems : null;

            int fieldsLength = allSets != null ? allSets.length : 0;

            // A null returnResultSetInfo is set to RETURNATTRIBUTE on the caller's queryParam
            // itself, so it stays set for later layers and later calls.
            if (queryParam.returnResultSetInfo == null) {
                queryParam.returnResultSetInfo = ReturnResultSetInfo.RETURNATTRIBUTE;
            }

            // 如果查询结果需要字段名、字段标题等信息，设置了查询字段则按设置的字段返回，否则返回所有可用字段
            if (ReturnResultSetInfo.RETURNATTRIBUTEANDGEOMETRY.equals(queryParam.returnResultSetInfo)
                    || ReturnResultSetInfo.RETURNATTRIBUTE.equals(queryParam.returnResultSetInfo)) {

                // With requested fields, returnFields keeps the names the caller asked for, while
                // captions and types come from the recordset field found under the matching name
                // or alias. A field that cannot be found keeps a null caption and type.
                if (fieldsLength > 0) {
                    if (objJoinItems != null && objJoinItems.length > 0) {
                        strNewAllSets = new String[allSets.length];

                        for (int k = 0; k < allSets.length; k++) {
                            if (allSets[k] != null) {
                                strNewAllSets[k] = allSets[k].replace(".", spliter);

                            }
                        }

                        recordSet.returnFields = allSets;

                        recordSet.returnFieldCaptions = new String[fieldsLength];
                        recordSet.returnFieldTypes = new com.torrerio.services.commontypes.FieldType[fieldsLength];

                        for (int k = 0; k < fieldsLength; k++) {

                            // With joins the lookup uses the alias: "Roads.Name" is looked up as
                            // "Roads___Name", matching the alias set in queryFromSingleDataset.
                            FieldInfo tempInfo = fieldInfos.get(strNewAllSets[k]);
                            if (tempInfo != null) {
                                FieldType type = tempInfo.getType();

                                if (type != null) {

                                    com.torrerio.services.commontypes.Enum enumFieldType = com.torrerio.services.commontypes.FieldType.parse(com.torrerio.services.commontypes.FieldType.class, type.name());
                                    if (enumFieldType != null) {
                                        recordSet.returnFieldTypes[k] = (com.torrerio.services.commontypes.FieldType) enumFieldType;
                                    }
                                }

                                recordSet.returnFieldCaptions[k] = tempInfo.getCaption();
                            }
                        }

                    } else {
                        recordSet.returnFields = allSets;

                        recordSet.returnFieldCaptions = new String[fieldsLength];
                        recordSet.returnFieldTypes = new com.torrerio.services.commontypes.FieldType[fieldsLength];

                        for (int k = 0; k < fieldsLength; k++) {

                            // Without joins a field must exist in the recordset under its
                            // requested name; otherwise its caption and type stay null.
                            if (allSets[k] != null && allSets.length > 0 && fieldInfos.indexOf(allSets[k]) != -1) {
                                FieldInfo tempInfo = fieldInfos.get(allSets[k]);

                                if (tempInfo != null) {
                                    FieldType type = tempInfo.getType();

                                    if (type != null) {

                                        com.torrerio.services.commontypes.Enum enumFieldType = com.torrerio.services.commontypes.FieldType.parse(com.torrerio.services.commontypes.FieldType.class, type.name());

                                        if (enumFieldType != null) {
                                            recordSet.returnFieldTypes[k] = (com.torrerio.services.commontypes.FieldType) enumFieldType;
                                        }
                                    }

                                    recordSet.returnFieldCaptions[k] = tempInfo.getCaption();
                                }
                            }

                        }
                    }

                } else {

                    // In all-fields mode fields are filtered with checkFieldInfo and compacted, so
                    // fields SmID, SmGeometry and Name come back as SmID and Name. spliter is
                    // turned back into a dot, so a joined alias such as Roads___Name is returned
                    // as Roads.Name.
                    String[] strFields = new String[allFieldCount]; // 字段名数组
                    String[] strFieldCaptions = new String[allFieldCount]; // 字段说明数组
                    int fieldCount = 0; // 用来记录过滤掉的字段，以返回，被需要的字段数目。
                    com.torrerio.services.commontypes.FieldType[] objNewFieldCaotions = new com.torrerio.services.commontypes.FieldType[allFieldCount];

                    for (int k = 0; k < allFieldCount; k++) {
                        FieldInfo tempFieldInfo = fieldInfos.get(k);

                        if (checkFieldInfo(tempFieldInfo)) {
                            strFields[fieldCount] = tempFieldInfo.getName().replace(spliter, ".");
                            strFieldCaptions[fieldCount] = tempFieldInfo.getCaption();

                            // 将查询出来的字段类型添加到FieldTypes
                            FieldType tempDataType = tempFieldInfo.getType();

                            if (tempDataType != null) {
                                com.torrerio.services.commontypes.Enum enumFieldType = com.torrerio.services.commontypes.FieldType.parse(com.torrerio.services.commontypes.FieldType.class, tempDataType.name());
                                if (enumFieldType != null) {
                                    objNewFieldCaotions[fieldCount] = (com.torrerio.services.commontypes.FieldType) enumFieldType;
                                }
                            }

                            fieldCount++;
                        }

                    }

                    // The working arrays are sized to all fields. Only the first fieldCount
                    // entries are copied into the correctly sized result arrays.
                    recordSet.returnFields = new String[fieldCount]; // 字段名数组

                    recordSet.returnFieldCaptions = new String[fieldCount];
                    recordSet.returnFieldTypes = new com.torrerio.services.commontypes.FieldType[fieldCount];

                    for (int k = 0; k < fieldCount; k++) {
                        recordSet.returnFields[k] = strFields[k];
                        recordSet.returnFieldCaptions[k] = strFieldCaptions[k];
                        recordSet.returnFieldTypes[k] = objNewFieldCaotions[k];
                    }

                }
            } // if end

            // An empty recordset yields an empty records array, never null.
            if (recordCount > 0) {
                // 将数据集的指针移动到应该开始的记录号
                dataRecordset.moveTo(startRecord);

                // Example: 20 records, start 15, expected 10. Only 5 remain after the start, so 5
                // are returned; with expected 3, 3 are returned, and with expected 0 all 5 are
                // returned. The start must not exceed the record count; query() only calls this
                // for layers where it does not.
                if (expectRecordCount != 0 && expectRecordCount <= recordCount - startRecord) {
                    currentRecordCount = expectRecordCount;
                } else {
                    currentRecordCount = recordCount - startRecord;
                }

                recordSet.records = new Record[currentRecordCount];

                // fieldName holds the current raw value and is reset to null after each field. A
                // field that is not found therefore yields an empty string instead of the previous
                // field's value.
                Object fieldName = null;

                FieldInfos fiTemp = dataRecordset.getFieldInfos();

                for (int i = 0; i < currentRecordCount; i++) {
                    Record tempRecord = new Record();

                    if (ReturnResultSetInfo.RETURNATTRIBUTEANDGEOMETRY.equals(queryParam.returnResultSetInfo)
                            || ReturnResultSetInfo.RETURNATTRIBUTE.equals(queryParam.returnResultSetInfo)) {
                        // 设置 每个单字段属性值
                        if (fieldsLength > 0) {
                            // Values are read in the order of the requested fields: under the
                            // spliter alias when joins exist, otherwise under the requested name.
                            tempRecord.fieldValues = new String[fieldsLength];
                            for (int k = 0; k < fieldsLength; k++) {
                                if (objJoinItems != null && objJoinItems.length > 0) {

                                    if (fiTemp != null && strNewAllSets[k] != null
                                            && fiTemp.indexOf(strNewAllSets[k]) != -1) {
                                        fieldName = dataRecordset.getFieldValue(strNewAllSets[k]);
                                    }

                                } else {

                                    if (fiTemp != null && allSets[k] != null
                                            && fiTemp.indexOf(allSets[k]) != -1) {
                                        fieldName = dataRecordset.getFieldValue(allSets[k]);

                                    }
                                }

                                // 将获得的值转化为字符串
                                if (fieldName != null) {
                                    String strValue = fieldName.toString();
                                    // Newlines and tabs are removed from every value before it is
                                    // stored.
                                    strValue = strValue.replaceAll("\n", "");
                                    strValue = strValue.replaceAll("\t", "");
                                    // Date-time values come back as text in the form Date.toString
                                    // produces, with English day and month names and a zone. They
                                    // are parsed with that pattern in the US locale and rewritten
                                    // as yyyy-MM-dd HH:mm:ss.
                                    boolean isDateTimeField = fiTemp.get(objJoinItems != null && objJoinItems.length > 0 ? strNewAllSets[k] : allSets[k]).getType().equals(FieldType.DATETIME);
                                    if (isDateTimeField) {
                                        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyy", java.util.Locale.US);
                                        Date date = null;
                                        try {
                                            date = format.parse(strValue);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        String dateStr = format2.format(date);
                                        tempRecord.fieldValues[k] = dateStr;
                                    } else {
                                        tempRecord.fieldValues[k] = strValue;
                                    }
                                } else {
                                    tempRecord.fieldValues[k] = ""; // 获取的字段的值为空，设置为空串
                                }

                                fieldName = null;

                            }
                        } else {
                            // In all-fields mode values are read by field index and kept only for
                            // fields that pass checkFieldInfo. They therefore line up position by
                            // position with the returnFields built above.
                            String[] strValues = new String[allFieldCount];
                            int fieldValueCount = 0;
                            for (int k = 0; k < allFieldCount; k++) {
                                FieldInfo tempFieldInfo = fieldInfos.get(k);

                                if (checkFieldInfo(tempFieldInfo)) {

                                    fieldName = dataRecordset.getFieldValue(k);

                                    // 将获得的值转化为字符串
                                    if (fieldName != null) {
                                        String strValue = fieldName.toString();
                                        strValue = strValue.replaceAll("\n", "");
                                        strValue = strValue.replaceAll("\t", "");
                                        boolean isDateTimeField = fiTemp.get(k).getType().equals(FieldType.DATETIME);
                                        if (isDateTimeField) {
                                            SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyy", java.util.Locale.US);
                                            Date date = null;
                                            try {
                                                date = format.parse(strValue);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }

                                            strValues[fieldValueCount] = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
                                        } else {
                                            strValues[fieldValueCount] = strValue;
                                        }
                                    } else {
                                        strValues[fieldValueCount] = ""; // 获取的字段的值为空，设置为空串
                                    }

                                    fieldName = null;
                                    fieldValueCount++;

                                }

                            }

                            tempRecord.fieldValues = new String[fieldValueCount];
                            for (int k = 0; k < fieldValueCount; k++) {
                                tempRecord.fieldValues[k] = strValues[k];
                            }
                        }

                    }

                    // The geometry is read for every record. The shape is attached only for
                    // RETURNATTRIBUTEANDGEOMETRY or RETURNGEOMETRY, while the inner point becomes
                    // the record's center in every mode.
                    Geometry geometry = dataRecordset.getGeometry();

                    if (geometry != null) {

                        if (queryParam.returnResultSetInfo.equals(ReturnResultSetInfo.RETURNATTRIBUTEANDGEOMETRY)
                                || queryParam.returnResultSetInfo.equals(ReturnResultSetInfo.RETURNGEOMETRY)) {
                            tempRecord.shape = convertGeometry(geometry);
                        }

                        Point2D tempPt = geometry.getInnerPoint();
                        if (tempPt != null) {
                            tempRecord.center = new com.torrerio.services.commontypes.Point2D(tempPt.getX(), tempPt.getY());
                        }
                        geometry.dispose();
                    }
                    recordSet.records[i] = tempRecord;

                    // moveNext advances the cursor. The loop relies on currentRecordCount never
                    // reaching past the last record, which the count calculation above ensures.
                    dataRecordset.moveNext();

                } // end for

                // fiTemp is disposed once the record loop ends. The separate fieldInfos handle is
                // disposed after the branch, on both the empty and the non-empty path.
                fiTemp.dispose();

            } else {
                recordSet.records = new Record[0];
            }
            fieldInfos.dispose();

        } else {
            Logger.warning(resource.getMessage("DataService.getRecordSet.smRecordset.null"), LogType.FILE, logName); // 传进来的需要处理的数据集记录集 smRecordet为null
        }

        return recordSet;
    }

    /**
     * 查询指定几何对象一定距离之内的地物
     *
     * @param geometry      点、线和面的空间几何图形对象
     * @param dataset       指定的数据集
     * @param queryDistance 查询的距离
     * @param condition     查询的条件
     * @param ids           限定查询范围的对象ID数组
     * @param queryParam    查询的参数
     */
    private Recordset queryByDistanceFromSingleDataset(com.torrerio.services.commontypes.Geometry geometry, Dataset dataset, double queryDistance,
                                                       String condition, int[] ids, QueryParam queryParam) {
        // Returns the recordset of features within queryDistance of the geometry, optionally
        // narrowed by the condition and IDs. A non-vector or null dataset gives null.
        Recordset dataRecordset = null;

        if (dataset != null) {
            Logger.debug(resource.getMessage("DataService.queryByDistanceFromSingleDataset.dataset.getName", dataset.getName()), LogType.FILE, logName);

            if (dataset instanceof DatasetVector) {
                FeatureType nType = queryParam.networkType;

                // The service geometry is converted once for this dataset. If conversion fails,
                // the layer is skipped with a warning.
                Geometry geo = convertGeometry(geometry);
                if (geo == null) {
                    Logger.warning(resource.getMessage("DataService.queryByDistanceFromSingleDataset.geometry.construct.invalid"), LogType.FILE, logName);
                } else {
                    // IDs are folded into the condition in the same way as in the other
                    // single-dataset helpers, giving "(condition) and smid in (...)" or just the
                    // ID list.
                    if (ids != null && ids.length > 0) {
                        // 通过id来增加查询条件
                        String id = "";
                        for (int i = 0; i < ids.length; i++) {
                            if (i == ids.length - 1) {
                                id = id + ids[i];
                            } else {
                                id = id + ids[i] + ",";
                            }

                        }

                        if (condition != null && condition.length() > 0) {
                            condition = "(" + condition + ") and smid in (" + id + ")";
                        } else {
                            condition = "smid in (" + id + ")";
                        }

                    }
                    DatasetVector DataVector = (DatasetVector) dataset; // 当前的数据集
                    // Point, line, region and text datasets are queried directly. A network
                    // queries its child dataset when networkType is POINT, and itself otherwise.
                    // Any other type leaves the result null, which query() logs for the layer.
                    DatasetType datasetType = DataVector.getType();

                    // 根据数据集不同类型，调用不同的接口，进行空间查询
                    if (DatasetType.POINT.equals(datasetType)
                            || DatasetType.LINE.equals(datasetType)
                            || DatasetType.REGION.equals(datasetType)
                            || DatasetType.TEXT.equals(datasetType)) {
                        dataRecordset = DataVector.query(geo, queryDistance, condition, CursorType.STATIC);
                    } else if (DatasetType.NETWORK.equals(datasetType)) {

                        if (FeatureType.POINT.equals(nType)) {
                            DatasetVector tempSubDataset = DataVector.getChildDataset();
                            dataRecordset = tempSubDataset.query(geo, queryDistance, condition, CursorType.STATIC);
                        } else {
                            dataRecordset = DataVector.query(geo, queryDistance, condition, CursorType.STATIC);
                        }

                    }
                }

                geo.dispose();
            } else {
                Logger.warning(resource.getMessage("DataService.queryByDistanceFromSingleDataset.dataset.notVector"), LogType.FILE, logName);
            }
        } else {
            if (dataset == null) {
                Logger.debug(resource.getMessage("DataService.queryByDistanceFromSingleDataset"), LogType.FILE, logName);
                Logger.warning(resource.getMessage("DataService.queryByDistanceFromSingleDatase.dataset.null"), LogType.FILE, logName);
            }
        }

        return dataRecordset;
    }

    /**
     * Returns the first layer param whose name equals datasetName exactly, with case counting, or
     * null for a null or empty name or when nothing matches.
     */
    private QueryLayerParam getQueryLayerParam(String datasetName, QueryLayerParam[] queryLayerParams) {
        QueryLayerParam returnValue = null;

        if (datasetName != null && datasetName.length() > 0 && queryLayerParams != null) {
            int count = queryLayerParams.length;
            for (int i = 0; i < count; i++) {
                // Every element's name is read, so the array must not contain null entries.
                if (datasetName.equals(queryLayerParams[i].name)) {
                    returnValue = queryLayerParams[i];
                    break;
                }

            }
        }

        return returnValue;
    }

    /**
     * Copies an entity's attribute values onto the recordset's current record, which the caller
     * has already put into add or edit mode. Returns false as soon as one field fails; fields
     * written before that failure stay written.
     */
    private boolean updateFieldInfo(Entity entity, Recordset recordset) {
        if (entity == null || recordset == null) {
            return false;
        } else {

            // No names or no values means nothing to change and counts as success. Name and value
            // arrays of different lengths fail before any field is touched.
            if (entity.fieldNames == null || entity.fieldNames.length == 0 || entity.fieldValues == null
                    || entity.fieldValues.length == 0) {
                return true;
            }

            if (entity.fieldNames.length != entity.fieldValues.length) {
                return false;
            }

            FieldInfos objFieldInfos = recordset.getFieldInfos();

            if (objFieldInfos != null) {
                for (int i = 0; i < entity.fieldValues.length; i++) {
                    String strFieldName = entity.fieldNames[i];

                    if (strFieldName != null && strFieldName.length() != 0) {

                        // Fields whose names start with sm, in any case, are never written from
                        // the client. SmUserID is the one exception.
                        String strDesFieldName = strFieldName.toLowerCase();
                        if (!strDesFieldName.startsWith("sm") || strDesFieldName.equals("smuserid")) {
                            String strNewFieldValue = entity.fieldValues[i];
                            // strFieldValue will hold the stored value as text. The field is
                            // written only when it differs from strNewFieldValue: both null means
                            // no change, a null new value over a stored one is a change, and equal
                            // strings are skipped.
                            String strFieldValue = null;

                            // The stored value is read only when the field exists. An unknown name
                            // is logged and then treated as if its stored value were null.
                            if (objFieldInfos.indexOf(strFieldName) != -1) {

                                Object value = recordset.getFieldValue(strFieldName);
                                if (value != null) {
                                    strFieldValue = value.toString();
                                }

                            } else {
                                Logger.warning(resource.getMessage("DataService.updateFieldInfo.field.dosnotExist", strFieldName), LogType.FILE, logName);
                            }

                            // The field's info drives the date handling and the constraint checks
                            // below. For an unknown field it is null, and those checks are
                            // skipped.
                            FieldInfo tempFieldInfo = objFieldInfos.get(strFieldName);

                            // 此情况 strFieldValue 为当前从数据库得到的数值

                            boolean isDateTimeField = tempFieldInfo != null && tempFieldInfo.getType().equals(FieldType.DATETIME);

                            // A stored date-time is normalised to yyyy-MM-dd HH:mm:ss before the
                            // comparison, with CST stripped from its text first. A client value in
                            // that format naming the same time then counts as unchanged.
                            if (isDateTimeField) {
                                if (strFieldValue != null) {
                                    long longTime = Date.parse(strFieldValue.replaceAll("CST", ""));

                                    Date dateTemp = new Date(longTime);

                                    SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    String formattedDate = format2.format(dateTemp);

                                    strFieldValue = formattedDate;
                                }
                            }

                            // 将得到的当前记录的所有字段的信息与客户端，需要更新的信息进行对比。

                            if ((strNewFieldValue != null || strFieldValue != null)
                                    && (strNewFieldValue == null || !strNewFieldValue.equals(strFieldValue))) {

                                // 字段值有改动时，检查字段约束后更新记录集中的字段值
                                if (tempFieldInfo != null && tempFieldInfo.isRequired()
                                        && strNewFieldValue == null) {
                                    // A required field may not be cleared. A null new value for it
                                    // fails the whole call.
                                    Logger.warning(resource.getMessage("DataService.updateFieldInfo.fieldCannotBeNull", tempFieldInfo.getName()), LogType.FILE, logName);
                                    return false;
                                }

                                // A field that does not allow zero length rejects an empty string,
                                // which again fails the whole call.
                                if (tempFieldInfo != null && !tempFieldInfo.isZeroLengthAllowed()
                                        && strNewFieldValue != null && strNewFieldValue.length() == 0) {
                                    Logger.warning(resource.getMessage("DataService.updateFieldInfo.FieldCannotBeEmpty", tempFieldInfo.getName()), LogType.FILE, logName);
                                    return false;
                                }
                                try {
                                    boolean fieldValueSet = false;
                                    // Date-time fields take a Date parsed from yyyy-MM-dd
                                    // HH:mm:ss. A value in any other form throws ParseException,
                                    // which the catch turns into a false return. Other fields
                                    // receive the string as given.
                                    if (tempFieldInfo.getType().equals(FieldType.DATETIME)) {
                                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        fieldValueSet = recordset.setFieldValue(strFieldName, format.parse(strNewFieldValue));
                                    } else
                                        fieldValueSet = recordset.setFieldValue(strFieldName, strNewFieldValue);

                                    // setFieldValue reporting false also fails the call, with the
                                    // field name and the attempted value logged.
                                    if (!fieldValueSet) {
                                        Logger.warning(resource.getMessage("DataService.updateFieldInfo.UpdateFieldFailed",
                                                new String[]{strFieldName, strNewFieldValue}), LogType.FILE, logName);
                                        return false;
                                    }
                                } catch (Exception e) {
                                    Logger.warning(Tool.getExceptionMsg(resource.getMessage("DataService.updateFieldInfo.exceptionMsg",
                                            new String[]{strFieldName, strNewFieldValue}), e), LogType.FILE, logName);
                                    return false;
                                }
                            }
                        } // if !sm
                    } // if name!=null

                } // end for

                return true;
            } else {
                Logger.warning(resource.getMessage("DataService.updateFieldInfo.getFieldInfos.null"), LogType.FILE, logName);
                return false;
            }
        }
    }

    private boolean checkFieldInfo(FieldInfo fieldInfo) {
        // 这里需要对字段信息取舍，排除布尔、字节、二进制、NVARCHAR 类型字段以及除常用字段外的系统字段

        boolean isUsefulFieldInfo = false;

        if (fieldInfo != null) {
            FieldType fieldType = fieldInfo.getType();

            if (!FieldType.BOOLEAN.equals(fieldType) && !FieldType.BYTE.equals(fieldType)
                    && !FieldType.LONGBINARY.equals(fieldType) && !FieldType.NVARCHAR.equals(fieldType)) {

                // Names are compared upper-cased, so SmID, smid and SMID are treated alike.
                // SMGEOMETRY, for instance, is dropped, while SMID, SMX, SMY, SMUSERID, SMLENGTH,
                // SMAREA and SMPERIMETER are kept.
                String deseFieldType = fieldInfo.getName().toUpperCase();

                if (!deseFieldType.startsWith("SM") || deseFieldType.equals("SMID") || deseFieldType.equals("SMX")
                        || deseFieldType.equals("SMY") || deseFieldType.equals("SMUSERID")
                        || deseFieldType.equals("SMLENGTH") || deseFieldType.equals("SMAREA")
                        || deseFieldType.equals("SMPERIMETER")) {
                    isUsefulFieldInfo = true;
                }

            }
        }

        return isUsefulFieldInfo;
    }

    /**
     * 将 com.torrerio.data.Geometry 转化为 supermap.services.commontypes.Geometry 类型
     *
     * @param geometry 待转化的 com.torrerio.data.Geometry 对象
     */
    protected com.torrerio.services.commontypes.Geometry convertGeometry(Geometry geometry) {

        // Returns null for a null geometry and for any type not handled below. Every handled type
        // sets feature and id and fills point2Ds.
        com.torrerio.services.commontypes.Geometry smGeometry = null;

        if (geometry != null) {
            GeometryType type = geometry.getType();

            if (GeometryType.GEOPOINT.equals(type)) {
                GeoPoint geoPoint = (GeoPoint) geometry;
                com.torrerio.services.commontypes.Point2D point2D = new com.torrerio.services.commontypes.Point2D(geoPoint.getX(), geoPoint.getY());

                smGeometry = new com.torrerio.services.commontypes.Geometry();
                smGeometry.point2Ds = new com.torrerio.services.commontypes.Point2D[1];
                smGeometry.point2Ds[0] = point2D;

                smGeometry.feature = FeatureType.POINT;

                smGeometry.id = geometry.getID();
            } else if (GeometryType.GEOLINE.equals(type)) {
                GeoLine line = (GeoLine) geometry;

                smGeometry = new com.torrerio.services.commontypes.Geometry();
                smGeometry.feature = FeatureType.LINE;
                smGeometry.id = geometry.getID();

                // Parts are flattened: parts[i] holds the number of points in part i, and point2Ds
                // holds all points in order. A line with parts of 3 and 2 points gives parts {3,
                // 2} and five points.
                int partCount = line.getPartCount();
                if (partCount > 0) {
                    smGeometry.parts = new int[partCount];
                    ArrayList arrPoint2DS = new ArrayList();

                    for (int i = 0; i < partCount; i++) {
                        Point2Ds part = line.getPart(i);
                        if (part != null) {
                            int count = part.getCount();
                            smGeometry.parts[i] = count;

                            com.torrerio.services.commontypes.Point2D[] point2Ds_child = new com.torrerio.services.commontypes.Point2D[count];

                            for (int j = 0; j < count; j++) {
                                Point2D point2D = part.getItem(j);
                                if (point2D != null) {
                                    com.torrerio.services.commontypes.Point2D smPoint2D = new com.torrerio.services.commontypes.Point2D(point2D.getX(), point2D.getY());
                                    arrPoint2DS.add(smPoint2D);
                                }

                            }
                        }
                    }

                    int arr_Lenght = arrPoint2DS.size();
                    if (arr_Lenght > 0) {

                        smGeometry.point2Ds = new com.torrerio.services.commontypes.Point2D[arr_Lenght];
                        // When the list is turned into an array, each point is copied into a new
                        // Point2D object.
                        for (int k = 0; k < arr_Lenght; k++) {
                            if (arrPoint2DS.get(k) != null) {
                                com.torrerio.services.commontypes.Point2D point2D = (com.torrerio.services.commontypes.Point2D) arrPoint2DS.get(k);
                                com.torrerio.services.commontypes.Point2D point2D_zi = new com.torrerio.services.commontypes.Point2D(point2D.x, point2D.y);
                                smGeometry.point2Ds[k] = point2D_zi;
                            }

                        }
                    }
                }

            } else if (GeometryType.GEOLINEM.equals(type)) {
                GeoLineM line = (GeoLineM) geometry;

                smGeometry = new com.torrerio.services.commontypes.Geometry();
                // Measured lines keep only X and Y; the measure values are not carried over.
                smGeometry.feature = FeatureType.LINEM;
                smGeometry.id = geometry.getID();

                int partCount = line.getPartCount();
                if (partCount > 0) {
                    smGeometry.parts = new int[partCount];

                    ArrayList arrPoint2DS = new ArrayList();

                    for (int i = 0; i < partCount; i++) {
                        PointMs part = line.getPart(i);
                        if (part != null) {
                            int count = part.getCount();

                            smGeometry.parts[i] = count;

                            for (int j = 0; j < count; j++) {
                                PointM point2D = part.getItem(j);
                                if (point2D != null) {
                                    com.torrerio.services.commontypes.Point2D smPoint2D = new com.torrerio.services.commontypes.Point2D(point2D.getX(), point2D.getY());
                                    arrPoint2DS.add(smPoint2D);
                                }

                            }
                        }
                    }

                    int arr_Lenght = arrPoint2DS.size();
                    if (arr_Lenght > 0) {

                        smGeometry.point2Ds = new com.torrerio.services.commontypes.Point2D[arr_Lenght];
                        for (int k = 0; k < arr_Lenght; k++) {
                            if (arrPoint2DS.get(k) != null) {
                                com.torrerio.services.commontypes.Point2D point2D = (com.torrerio.services.commontypes.Point2D) arrPoint2DS.get(k);
                                com.torrerio.services.commontypes.Point2D point2D_zi = new com.torrerio.services.commontypes.Point2D(point2D.x, point2D.y);
                                smGeometry.point2Ds[k] = point2D_zi;
                            }

                        }

                    }
                }
            } else if (GeometryType.GEOREGION.equals(type)) {
                GeoRegion region = (GeoRegion) geometry;

                smGeometry = new com.torrerio.services.commontypes.Geometry();
                smGeometry.feature = FeatureType.POLYGON;
                smGeometry.id = geometry.getID();

                int partCount = region.getPartCount();

                if (partCount > 0) {
                    smGeometry.parts = new int[partCount];
                    ArrayList arrPoint2DS = new ArrayList();

                    for (int i = 0; i < partCount; i++) {
                        Point2Ds part = region.getPart(i);
                        if (part != null) {
                            int count = part.getCount();

                            // 去掉面对象子对象中与首点重合的末点
                            smGeometry.parts[i] = count - 1;
                            for (int j = 0; j < count - 1; j++) {
                                Point2D point2D = part.getItem(j);

                                if (point2D != null) {
                                    com.torrerio.services.commontypes.Point2D smPoint2D = new com.torrerio.services.commontypes.Point2D(point2D.getX(), point2D.getY());
                                    arrPoint2DS.add(smPoint2D);
                                }

                            }
                        }
                    }

                    int arr_Lenght = arrPoint2DS.size();
                    if (arr_Lenght > 0) {

                        smGeometry.point2Ds = new com.torrerio.services.commontypes.Point2D[arr_Lenght];
                        for (int k = 0; k < arr_Lenght; k++) {
                            if (arrPoint2DS.get(k) != null) {
                                com.torrerio.services.commontypes.Point2D point2D = (com.torrerio.services.commontypes.Point2D) arrPoint2DS.get(k);
                                com.torrerio.services.commontypes.Point2D point2D_zi = new com.torrerio.services.commontypes.Point2D(point2D.x, point2D.y);
                                smGeometry.point2Ds[k] = point2D_zi;
                            }

                        }
                    }
                }
            } else if (GeometryType.GEOTEXT.equals(type)) {
                GeoText text = (GeoText) geometry;

                smGeometry = new com.torrerio.services.commontypes.Geometry();
                smGeometry.feature = FeatureType.TEXT;
                smGeometry.id = geometry.getID();

                int partCount = text.getPartCount();

                // A text geometry gives one point per part, the part's X and Y, with no text;
                // parts stays null.
                smGeometry.point2Ds = new com.torrerio.services.commontypes.Point2D[partCount];

                for (int i = 0; i < partCount; i++) {
                    TextPart part = text.getPart(i);
                    if (part != null) {
                        smGeometry.point2Ds[i] = new com.torrerio.services.commontypes.Point2D(part.getX(), part.getY());
                    }
                }
            } else if (GeometryType.GEOMULTIPOINT.equals(type)) {
                GeoMultiPoint multiPoint = (GeoMultiPoint) geometry;

                smGeometry = new com.torrerio.services.commontypes.Geometry();
                smGeometry.feature = FeatureType.MULTIPOINT;
                smGeometry.id = geometry.getID();

                int count = multiPoint.getCount();

                // Multipoints list their points directly, also without parts.
                smGeometry.point2Ds = new com.torrerio.services.commontypes.Point2D[count];

                for (int i = 0; i < count; i++) {
                    smGeometry.point2Ds[i] = new com.torrerio.services.commontypes.Point2D(multiPoint.get(i).getX(), multiPoint.get(i).getY());
                }
            }

        }

        return smGeometry;
    }

    /**
     * 将 supermap.services.commontypes.Geometry 转化为 com.torrerio.data.Geometry 类型
     *
     * @param smGeometry 待转化的 supermap.services.commontypes.Geometry 对象
     */
    protected Geometry convertGeometry(com.torrerio.services.commontypes.Geometry smGeometry) {
        // Returns null for null input, for an empty point list, or when any exception occurs
        // during construction. The exception is caught and dropped here, so callers must test for
        // null.
        Geometry tempGeo = null;

        try {
            if (smGeometry == null || smGeometry.point2Ds == null || smGeometry.point2Ds.length <= 0) {

            } else {
                Point2Ds point2Ds = new Point2Ds();
                // For every feature except LINEM and POLYGON, all non-null points are first
                // gathered into point2Ds; the single-part and inferred cases use this list.
                // POLYGON fills it later, and only when parts is null.
                if (!FeatureType.LINEM.equals(smGeometry.feature) && !FeatureType.POLYGON.equals(smGeometry.feature)) {
                    point2Ds = new Point2Ds();
                    for (int q = 0; q < smGeometry.point2Ds.length; q++) {
                        com.torrerio.services.commontypes.Point2D point2D1 = smGeometry.point2Ds[q];
                        if (point2D1 != null) {
                            point2Ds.add(new Point2D(point2D1.x, point2D1.y));
                        }

                    }
                }

                if (FeatureType.POINT.equals(smGeometry.feature)) {

                    // A point uses only the first entry of point2Ds and ignores the rest.
                    GeoPoint geoPoint = new GeoPoint(smGeometry.point2Ds[0].x, smGeometry.point2Ds[0].y);
                    geoPoint.setID(smGeometry.id);

                    tempGeo = geoPoint;
                } else if (FeatureType.LINE.equals(smGeometry.feature)) {
                    GeoLine line = new GeoLine();

                    // Without parts the whole list becomes one part. With parts, point2Ds is
                    // sliced in order using a running index, so parts {3, 2} over five points give
                    // points 0-2 and 3-4. Counts that add up to more than the array length throw,
                    // and the method returns null.
                    if (smGeometry.parts == null) {
                        line.addPart(point2Ds);
                    }

                    else {
                        int i = 0;

                        for (int j = 0; j < smGeometry.parts.length; j++) {
                            int lenghtTemp = smGeometry.parts[j];

                            Point2Ds point2ds_Child = new Point2Ds();
                            for (int k = 0; k < lenghtTemp; k++, i++) {

                                if (smGeometry.point2Ds[i] != null) {
                                    point2ds_Child.add(new Point2D(smGeometry.point2Ds[i].x,
                                            smGeometry.point2Ds[i].y));
                                }
                            }

                            line.addPart(point2ds_Child);
                        }
                    }

                    line.setID(smGeometry.id);
                    tempGeo = line;
                } else if (FeatureType.LINEM.equals(smGeometry.feature)) {
                    GeoLineM lineM = new GeoLineM();

                    // Measured lines are rebuilt from X and Y only. The same running-index slicing
                    // applies when parts are given.
                    if (smGeometry.parts == null) {
                        PointMs pointMs_Child = new PointMs();
                        for (int i = 0; i < smGeometry.point2Ds.length; i++) {
                            if (smGeometry.point2Ds[i] != null) {
                                PointM pointM = new PointM();
                                pointM.setX(smGeometry.point2Ds[i].x);
                                pointM.setY(smGeometry.point2Ds[i].y);
                                pointMs_Child.add(pointM);
                            }
                        }

                        lineM.addPart(pointMs_Child);

                    }

                    else {
                        int i = 0;
                        for (int j = 0; j < smGeometry.parts.length; j++) {
                            int lenghtTemp = smGeometry.parts[j];

                            PointMs pointMs_Child = new PointMs();
                            for (int k = 0; k < lenghtTemp; k++, i++) {
                                if (smGeometry.point2Ds[i] != null) {
                                    PointM pointM = new PointM();
                                    pointM.setX(smGeometry.point2Ds[i].x);
                                    pointM.setY(smGeometry.point2Ds[i].y);
                                    pointMs_Child.add(pointM);

                                }

                            }
                            lineM.addPart(pointMs_Child);

                        }
                    }

                    lineM.setID(smGeometry.id);
                    tempGeo = lineM;

                } else if (FeatureType.POLYGON.equals(smGeometry.feature)) {
                    // Regions are added from the points as given, without appending a closing
                    // point.
                    GeoRegion region = new GeoRegion();
                    int i = 0;
                    int j = 0;

                    if (smGeometry.parts == null) {
                        for (int k = 0; k < smGeometry.point2Ds.length; k++) {
                            point2Ds.add(new Point2D(smGeometry.point2Ds[k].x,
                                    smGeometry.point2Ds[k].y));
                        }
                        region.addPart(point2Ds);
                    } else {

                        for (j = 0; j < smGeometry.parts.length; j++) {
                            int numTemp = smGeometry.parts[j];

                            int num = i;
                            Point2Ds point2Ds_Child = new Point2Ds();
                            for (int k = 0; k < numTemp; k++, i++) {

                                if (smGeometry.point2Ds[i] != null) {
                                    Point2D point2D = new Point2D();
                                    point2D.setX(smGeometry.point2Ds[i].x);
                                    point2D.setY(smGeometry.point2Ds[i].y);
                                    point2Ds_Child.add(point2D);
                                }


                            }
                            region.addPart(point2Ds_Child);
                        }
                    }

                    region.setID(smGeometry.id);
                    tempGeo = region;
                } else if (FeatureType.TEXT.equals(smGeometry.feature)) {
                    // Each non-null point becomes a text part with only an anchor point set; no
                    // text string is added.
                    GeoText text = new GeoText();
                    text.setID(smGeometry.id);
                    if (smGeometry.point2Ds != null) {
                        int partCount = smGeometry.point2Ds.length;
                        for (int i = 0; i < partCount; i++) {
                            if (smGeometry.point2Ds[i] != null) {
                                TextPart part = new TextPart();
                                part.setAnchorPoint(new Point2D(smGeometry.point2Ds[i].x, smGeometry.point2Ds[i].y));
                                text.addPart(part);
                            }

                        }
                    }
                    tempGeo = text;

                } else if (FeatureType.MULTIPOINT.equals(smGeometry.feature)) {
                    // Multipoints take every entry of point2Ds in order.
                    GeoMultiPoint geoMultipoint = new GeoMultiPoint();
                    geoMultipoint.setID(smGeometry.id);

                    com.torrerio.services.commontypes.Point2D[] pointTemp = smGeometry.point2Ds;
                    for (int i = 0; i < pointTemp.length; i++) {
                        geoMultipoint.add(new Point2D(pointTemp[i].x, pointTemp[i].y));
                    }

                    tempGeo = geoMultipoint;
                } else {
                    // 未设置要素类型时按点数推断：一个点为点，两个点为线，其余为面
                    Logger.warning(resource.getMessage("DataService.convertGeometry.feature.notSet"), LogType.FILE, logName);
                    // With no feature type, one point gives a point, two points a line, and three
                    // or more a region built from the gathered list.
                    if (smGeometry.point2Ds.length == 1) {
                        GeoPoint geoPoint = new GeoPoint(smGeometry.point2Ds[0].x, smGeometry.point2Ds[0].y);
                        tempGeo = geoPoint;
                    } else if (smGeometry.point2Ds.length == 2) {
                        GeoLine line = new GeoLine();
                        line.addPart(point2Ds);
                        tempGeo = line;
                    } else {
                        GeoRegion region = new GeoRegion();
                        region.addPart(point2Ds);
                        tempGeo = region;
                    }
                    tempGeo.setID(smGeometry.id);

                }
            }
        } catch (Exception e) {

        }

        return tempGeo;
    }

    /**
     * 得到指定数据集指定字段的统计值。
     *
     * @param datasourceName 需要进行统计的数据源名称
     * @param datasetName    需要进行统计的数据集名称
     * @param statisticField 进行统计的字段序号
     * @param statisticMode  统计模式
     * @see StatisticMode
     */
    public double statistic(String datasourceName, String datasetName, int statisticField, StatisticMode statisticMode) {
        double statisticNum = 0;
        // Statistics lock only in single-thread mode, like the queries.
        if (!multithread) {
            editLock.lock();
            try {
                statisticNum = statisticInternal(datasourceName, datasetName, statisticField, statisticMode);
            } finally {
                editLock.unlock();
            }
        } else {
            statisticNum = statisticInternal(datasourceName, datasetName, statisticField, statisticMode);
        }
        return statisticNum;
    }

    /**
     * statisticField is passed on as an index into the dataset's fields. Returns 0 when the
     * datasource or dataset cannot be found. The dataset is cast to DatasetVector, and the mode is
     * mapped to the data-library enum by its value.
     */
    private double statisticInternal(String datasourceName, String datasetName, int statisticField, StatisticMode statisticMode) {
        double statisticNum = 0;
        Datasource datasource = superWorkspace.getDatasources().get(datasourceName);
        if (datasource != null) {
            Datasets datasets = datasource.getDatasets();
            if (datasets.contains(datasetName)) {
                Dataset dataset = datasets.get(datasetName);
                if (dataset != null) {
                    DatasetVector datasetVector = (DatasetVector) dataset;
                    statisticNum = datasetVector.statistic(statisticField, (com.torrerio.data.StatisticMode) com.torrerio.data.StatisticMode.parse(com.torrerio.data.StatisticMode.class, statisticMode.value()));
                }
            }
        }
        return statisticNum;
    }


    public double statistic(String datasourceName, String datasetName, String statisticField, StatisticMode statisticMode) {
        // Overload that names the statistic field instead of giving its index, with the same
        // locking rule.
        double avg = 0;
        if (!multithread) {
            editLock.lock();
            try {
                avg = statisticInternal(datasourceName, datasetName, statisticField, statisticMode);
            } finally {
                editLock.unlock();
            }
        } else {
            avg = statisticInternal(datasourceName, datasetName, statisticField, statisticMode);
        }
        return avg;
    }

    /**
     * 对字段值作统计
     *
     * @param dataSourceName
     * @param datasetName
     * @param statisticFieldName
     * @param statisticMode
     * @return double
     */
    private double statisticInternal(String dataSourceName, String datasetName, String statisticFieldName, StatisticMode statisticMode) {
        // Same lookup as the index overload, with the field given by name. Returns 0 when the
        // datasource or dataset is not found; the mode is mapped to the data-library enum by its
        // value.
        double returnResult = 0;
        Datasource dataSource = superWorkspace.getDatasources().get(dataSourceName);
        if (dataSource != null) {
            Datasets datasets = dataSource.getDatasets();
            if (datasets.contains(datasetName)) {
                Dataset dataset = datasets.get(datasetName);
                if (dataset != null) {
                    DatasetVector datasetVector = (DatasetVector) dataset;
                    returnResult = datasetVector.statistic(statisticFieldName, (com.torrerio.data.StatisticMode) com.torrerio.data.StatisticMode.parse(com.torrerio.data.StatisticMode.class, statisticMode.value()));
                }
            }
        }
        return returnResult;
    }


    /**
     * 获得当前服务名
     *
     * @return string
     */
    public String getServiceID() {
        return serviceName;
    }

    /**
     * 判断当前数据集，是否是矢量数据集
     */
    private boolean isVector(Dataset dataset) {
        // Counts tabular, CAD, measured-line and network datasets as vector, along with point,
        // line, region and text. Callers that need a particular geometry kind still test the type
        // themselves, as addEntities and updateEntities do.
        boolean returnValue = false;
        if (DatasetType.POINT.equals(dataset.getType()) || DatasetType.LINE.equals(dataset.getType())
                || DatasetType.REGION.equals(dataset.getType()) || DatasetType.TEXT.equals(dataset.getType())
                || DatasetType.NETWORK.equals(dataset.getType()) || DatasetType.LINEM.equals(dataset.getType())
                || DatasetType.CAD.equals(dataset.getType()) || DatasetType.TABULAR.equals(dataset.getType())) {

            returnValue = true;
        }
        return returnValue;
    }
}
