/*
 * Holds the settings a distributed analyst worker is started with, as public fields.
 * buildAnalystStartParam fills a fresh instance from the distributed analysis settings and the
 * Spark server settings, supplying defaults for the data catalog address and the cluster manager
 * type. The copy constructor, clone() and copyFrom() all go through copyFields.
 * AnalysisProcessLauncher reads xmx, workerPort and configDirOfYarn when it starts the worker
 * process.
 */
package com.torrerio.server.host.webapp.handlers.distributeanalyst;

import com.torrerio.server.config.DistributeAnalysisSetting;
import com.torrerio.server.config.OutputStoreInfo;
import com.torrerio.machinelearning.commontypes.OutputType;
import com.torrerio.server.config.ReferServicesType;
import com.torrerio.server.config.SparkServerSetting;
import com.torrerio.services.cluster.ClusterManagerType;

import org.apache.commons.lang3.StringUtils;

public class AnalystStartParam {
    /**
     * Each constant's value equals the name of one field below; for example, ARG_NAME_XMX is "xmx"
     * for xmx.
     */
    public static final String ARG_NAME_SPARK_MASTER_ADDRESS = "sparkMasterAddress";
    // worker 监听端口
    public static final String ARG_NAME_WOEKER_PORT = "workerPort";
    // 结果数据存储服务
    public static final String ARG_NAME_REFER_SERVICES_ADDRESS = "referServicesAddress";

    public static final String ARG_NAME_WORKER_IP = "workerIP";
    public static final String ARG_NAME_REFER_TOKEN = "referToken";
    public static final String ARG_NAME_XMX = "xmx";
    public static final String ARG_NAME_SPARKWEBUIPORT = "sparkWebUiport";
    public static final String ARG_NAME_LOCALSERVICEADDRESS = "localServiceAddress";
    public static final String ARG_NAME_DEFAULTOUTPUTTYPE = "defaultOutputType";
    public static final String ARG_NAME_RDDSTORAGECOUNT = "rddStorageCount";
    public static final String ARG_NAME_BUILDPYRAMID = "buildPyramid";

    public ReferServicesType referServicesType = ReferServicesType.ISERVER;
    public String referServicesAddress;
    // localServiceAddress 表示内部服务访问地址的其实地址
    public String localServiceAddress;
    // 数据目录 服务地址，数据目录分布式情况下使用一个分布式的地址
    public String datacatalogServiceAddress;

    public String referToken;
    public String workerIP;
    /**
     * Passed to the worker process by the launcher as an environment variable.
     */
    public int workerPort;

    public String sparkMasterAddress;

    /**
     * Heap size given to the worker JVM as -Xmx followed by this text.
     */
    public String xmx;
    public int sparkWebUiport;
    public OutputType defaultOutputType;
    public OutputStoreInfo outputStoreInfo;
    /**
     * RDD 持久化的磁盘个数
     */
    public int rddStorageCount;
    // 是否创建影像金字塔
    public boolean buildPyramid;
    /**
     * Appended to the worker class path by AnalysisProcessLauncher.
     */
    public String configDirOfYarn;
    public String stagingDriOfYarn;
    public ClusterManagerType clusterManagerType;
    public String userPrincipal;
    public String userKeytabPath;
    public boolean authentication;

    public String krb5ConfPath;

    public boolean publishServie;

    public AnalystStartParam() {}

    /**
     * Unlike copyFrom, this rejects null with IllegalArgumentException. The new object's fields
     * start at their defaults, so fields that copyFields copies only on a condition stay null when
     * the source value is blank or null.
     */
    public AnalystStartParam(AnalystStartParam analystStartParam) {
        if (analystStartParam == null) {
            throw new IllegalArgumentException("analystStartParam null");
        }
        copyFields(analystStartParam, this);
    }

    @Override
    public AnalystStartParam clone() {
        return new AnalystStartParam(this);
    }

    /**
     * Overwrites this instance from the argument; a null argument fails with NullPointerException
     * inside copyFields.
     */
    public void copyFrom(AnalystStartParam analystStartParam) {
        copyFields(analystStartParam, this);
    }

    /**
     * Sixteen fields are assigned unconditionally. The remaining six are copied only when the
     * source has a value, so copyFrom otherwise keeps the target's own value. configDirOfYarn,
     * stagingDriOfYarn and userPrincipal must be non-blank, while clusterManagerType,
     * userKeytabPath and krb5ConfPath need only be non-null, so an empty keytab or krb5 path does
     * overwrite.
     */
    private void copyFields(AnalystStartParam from, AnalystStartParam to) {
        to.referServicesAddress = from.referServicesAddress;
        to.referServicesType = from.referServicesType;
        to.referToken = from.referToken;
        to.workerIP = from.workerIP;
        to.workerPort = from.workerPort;
        to.sparkMasterAddress = from.sparkMasterAddress;
        to.xmx = from.xmx;
        to.sparkWebUiport = from.sparkWebUiport;
        to.localServiceAddress = from.localServiceAddress;
        to.datacatalogServiceAddress = from.datacatalogServiceAddress;
        to.defaultOutputType = from.defaultOutputType;
        to.rddStorageCount = from.rddStorageCount;
        to.buildPyramid = from.buildPyramid;
        to.outputStoreInfo = from.outputStoreInfo;
        to.authentication = from.authentication;
        to.publishServie = from.publishServie;
        if (StringUtils.isNotBlank(from.configDirOfYarn)) {
            to.configDirOfYarn = from.configDirOfYarn;
        }
        if (StringUtils.isNotBlank(from.stagingDriOfYarn)) {
            to.stagingDriOfYarn = from.stagingDriOfYarn;
        }
        if (from.clusterManagerType != null) {
            to.clusterManagerType = from.clusterManagerType;
        }
        if (StringUtils.isNotBlank(from.userPrincipal)) {
            to.userPrincipal = from.userPrincipal;
        }
        if (from.userKeytabPath != null) {
            to.userKeytabPath = from.userKeytabPath;
        }
        if (from.krb5ConfPath != null) {
            to.krb5ConfPath = from.krb5ConfPath;
        }
    }

    /**
     * sparkWebUiport comes from the argument, not from either settings object.
     */
    public static AnalystStartParam buildAnalystStartParam(DistributeAnalysisSetting analysisSetting, SparkServerSetting sparkSetting, int sparkWebUiport) {
        AnalystStartParam analystStartParam = new AnalystStartParam();
        // spark 集群操作
        analystStartParam.sparkMasterAddress = sparkSetting.masterAddress;
        analystStartParam.referServicesAddress = analysisSetting.referServicesAddress;
        analystStartParam.referServicesType = analysisSetting.referServicesType;
        analystStartParam.referToken = analysisSetting.referToken;
        analystStartParam.xmx = analysisSetting.xmx;
        analystStartParam.workerPort = analysisSetting.workerPort;
        if (analysisSetting.outputStoreInfo != null) {
            analystStartParam.outputStoreInfo = analysisSetting.outputStoreInfo;
        }
        analystStartParam.localServiceAddress = analysisSetting.localServiceAddress;
        // 数据目录 服务地址，数据目录分布式情况下使用一个分布式的地址
        if (StringUtils.isNotBlank(analysisSetting.datacatalogServiceAddress)) {
            analystStartParam.datacatalogServiceAddress = analysisSetting.datacatalogServiceAddress;
        } else {
            // 如果没有给出，就使用本地服务地址
            analystStartParam.datacatalogServiceAddress = analysisSetting.localServiceAddress;
        }

        analystStartParam.defaultOutputType = analysisSetting.defaultOutputType;
        analystStartParam.rddStorageCount = analysisSetting.rddStorageCount;
        analystStartParam.buildPyramid = analysisSetting.buildPyramid;
        analystStartParam.sparkWebUiport = sparkWebUiport;
        analystStartParam.publishServie = analysisSetting.publishService;
        if (StringUtils.isNotBlank(sparkSetting.configDirOfYarn)) {
            analystStartParam.configDirOfYarn = sparkSetting.configDirOfYarn;
        }
        if(StringUtils.isNotBlank(sparkSetting.stagingDirOfYarn)) {
            analystStartParam.stagingDriOfYarn = sparkSetting.stagingDirOfYarn;
        }
        // Falls back to Standalone when the Spark settings leave the cluster manager unset.
        if (sparkSetting.clusterManagerType != null) {
            analystStartParam.clusterManagerType = sparkSetting.clusterManagerType;
        }else {
            analystStartParam.clusterManagerType = ClusterManagerType.Standalone;
        }
        // The Kerberos fields stay null unless the Spark settings give non-blank values;
        // authentication is copied as it stands.
        if (StringUtils.isNotBlank(sparkSetting.userPrincipal)) {
            analystStartParam.userPrincipal = sparkSetting.userPrincipal;
        }
        if (StringUtils.isNotBlank(sparkSetting.userKeytabPath)) {
            analystStartParam.userKeytabPath = sparkSetting.userKeytabPath;
        }

        if (StringUtils.isNotBlank(sparkSetting.krb5ConfPath)) {
            analystStartParam.krb5ConfPath = sparkSetting.krb5ConfPath;
        }
        analystStartParam.authentication = sparkSetting.authentication;

        return analystStartParam;
    }
}
