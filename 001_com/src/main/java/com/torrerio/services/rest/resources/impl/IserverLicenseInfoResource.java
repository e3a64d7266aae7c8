/*
 * Answers GET and HEAD requests on a license resource with a LicenseInfo object that lists the
 * license entries and a summary marking each service as available, unavailable or unavailable for
 * the version. getResourceContent picks one of two paths: express servers start from the express
 * license and summarise by product type, while other servers go through buildBaseVariableMap,
 * which derives the summary from the current server version and start mode. Both paths then copy
 * web-license useWith values onto matching entries and overwrite expiry dates from an education or
 * a logged-in cloud license. getCustomVariableMap adds version and cloud-license flags for the
 * response. It reads the iserverVersion field, which only buildBaseVariableMap sets, so it depends
 * on that method having run first on the same instance.
 */
package com.torrerio.services.rest.resources.impl;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.ProductType;
import com.torrerio.services.components.commontypes.CloudLicenseEntryInfo;
import com.torrerio.services.components.commontypes.CloudLicenseSetting;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.licenses.CloudLicenseException;
import com.torrerio.services.licenses.CloudLicenseManager;
import com.torrerio.services.licenses.EduLicenseManager;
import com.torrerio.services.licenses.WebLicenseManager;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.util.LicenseInfo;
import com.torrerio.services.util.LicenseSummaryInfo;
import com.torrerio.services.util.LicenseTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ModuleLicenseEntryInfo;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.ServerLicenseChecker;
import com.torrerio.services.util.StartMode;
import com.torrerio.services.util.Tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.slf4j.cal10n.LocLogger;

/**
 * Resource with per-request state. Because iserverVersion is written during content building and
 * read later, one instance should serve one request.
 */
public class IserverLicenseInfoResource extends ManagerResourceBase {
   private final ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
   private final LocLogger logger = LogUtil.getLocLogger(IserverLicenseInfoResource.class, this.resourceManager);
   /**
    * Set only in buildBaseVariableMap, so it stays null on the express path. getCustomVariableMap
    * treats null as "no regular version known" and falls back to the express marker.
    */
   private ProductType iserverVersion;
   private static final String standardVersion = "ISERVER_STANDARD";
   private static final String standard16CoresVersion = "ISERVER_STANDARD_16CORES";
   private static final String standard32CoresVersion = "ISERVER_STANDARD_32CORES";
   private static final String professionalVersion = "ISERVER_PROFESSIONAL";
   private static final String professional16CoresVersion = "ISERVER_PROFESSIONAL_16CORES";
   private static final String professional32CoresVersion = "ISERVER_PROFESSIONAL_32CORES";
   private static final String enterpriseVersion = "ISERVER_ENTERPRISE";
   private static final String enterprise16CoresVersion = "ISERVER_ENTERPRISE_16CORES";
   private static final String enterprise32CoresVersion = "ISERVER_ENTERPRISE_32CORES";
   private static final String availableStatus = "available";
   private static final String unavailableStatus = "unavailable";
   private static final String unavailableVersionStatus = "unavailableversion";

   /**
    * Only GET and HEAD are advertised. The request-entity hooks at the end of the class exist to
    * satisfy the base class, not to accept writes.
    */
   public IserverLicenseInfoResource(Context context, Request request, Response response) {
      super(context, request, response);
      this.setSupportedOperations(util.supportedOperations("GET", "HEAD"));
   }

   /**
    * Builds the response body in a fixed order. First the base LicenseInfo and summary come from
    * the express or the regular path. Then web-license useWith values are merged in, and last the
    * education and cloud expiry overrides run. The cloud step runs after the education step, so
    * when both apply, the cloud dates on each entry win.
    */
   @Override
   public final Object getResourceContent() {
      LicenseInfo licenseInfo;
      // Express servers skip buildBaseVariableMap entirely, so iserverVersion is never assigned
      // for them.
      if (ServerLicenseChecker.isExpress()) {
         licenseInfo = LicenseTool.getExpressLicenseInfo();
         this.fillCloudLicenseInfo(licenseInfo);
         ProductType curExpressVersion = LicenseTool.getCurExpressVersion();
         LicenseSummaryInfo summary = new LicenseSummaryInfo();
         // With a current express version, the map, data and aggregation services are open, and
         // cluster and spatial-analysis services are marked as not offered by this version.
         // Without a version, only the three basic services are set, and the cluster and GP fields
         // keep their defaults.
         if (curExpressVersion != null) {
            summary.mapService = "available";
            summary.dataService = "available";
            summary.aggregationService = "available";
            summary.clusterService = "unavailableversion";
            summary.gpSpatialService = "unavailableversion";
         } else {
            summary.aggregationService = "unavailable";
            summary.mapService = "unavailable";
            summary.dataService = "unavailable";
         }

         // The per-feature extension statuses are filled only when entries exist. On a null list
         // the summary is not attached at all, and licenseInfo.summaryInfo keeps whatever
         // LicenseTool returned.
         if (licenseInfo != null && licenseInfo.entryInfos != null) {
            licenseInfo.summaryInfo = this.fillSummaryByProductType(licenseInfo.entryInfos, summary, curExpressVersion);
         }
      } else {
         // The regular path also attaches cloud settings and fixes web-license names inside
         // buildBaseVariableMap, so those steps are not repeated here.
         licenseInfo = this.buildBaseVariableMap();
      }

      // Runs only in web-license mode and only when there is at least one entry to enrich. This
      // guards both the manager lookup and the iteration against null or empty input.
      if (LicenseMode.WebLicense.equals(LicenseTool.getLicenseMode()) && WebLicenseManager.getInstance() != null && licenseInfo != null && licenseInfo.entryInfos != null && !licenseInfo.entryInfos.isEmpty()) {
         List<ModuleLicenseEntryInfo> infos = WebLicenseManager.getInstance().getAllLicenseInfos();
         Iterator entryIterator = licenseInfo.entryInfos.iterator();

         while (entryIterator.hasNext()) {
            ModuleLicenseEntryInfo entryInfo = (ModuleLicenseEntryInfo) entryIterator.next();
            Iterator licenseIterator = infos.iterator();

            while (licenseIterator.hasNext()) {
               ModuleLicenseEntryInfo license = (ModuleLicenseEntryInfo) licenseIterator.next();
               // An entry matches a web license by equal licenseID, or by equal non-blank
               // licenseName. The inner loop does not break, so when several web licenses match,
               // the last one in the manager's list decides useWith.
               if (license.licenseID == entryInfo.licenseID || StringUtils.isNotBlank(license.licenseName) && license.licenseName.equals(entryInfo.licenseName)) {
                  entryInfo.useWith = license.useWith;
               }
            }
         }
      }

      // Both expiry overrides check for a null licenseInfo themselves, so they are safe to call
      // even when the express license lookup returned nothing.
      this.applyEduLicenseExpiry(licenseInfo);
      this.applyCloudLicenseExpiry(licenseInfo);
      return licenseInfo;
   }

   /**
    * Builds the LicenseInfo for non-express servers. It reads the current version into the
    * iserverVersion field and sets the core service statuses from the version and start mode. The
    * per-feature extension statuses then come from fillSummaryByIserverVersion. With no version,
    * every status comes from LicenseChecker instead.
    */
   private LicenseInfo buildBaseVariableMap() {
      // The false argument is passed straight through to LicenseTool. The returned object is then
      // mutated here, not copied.
      LicenseInfo result = LicenseTool.getLicenseInfo(false);
      this.iserverVersion = LicenseTool.getCurIserverVersion();
      LicenseSummaryInfo summary = new LicenseSummaryInfo();
      if (this.iserverVersion != null) {
         // In sole-extend-module start mode the map and aggregation services are reported
         // unavailable, whatever the version.
         if (StartMode.SOLE_EXTEND_MODULE.equals(Tool.startMode)) {
            summary.mapService = "unavailable";
            summary.aggregationService = "unavailable";
         } else {
            summary.mapService = "available";
            summary.aggregationService = "available";
         }

         // Data service needs all three conditions: the server is not in sole-extend mode, and the
         // version name is one of the three enterprise variants. For example,
         // ISERVER_PROFESSIONAL_16CORES in normal mode yields unavailableversion.
         String[] enterpriseVersions = new String[]{"ISERVER_ENTERPRISE", "ISERVER_ENTERPRISE_16CORES", "ISERVER_ENTERPRISE_32CORES"};
         if (StartMode.SOLE_EXTEND_MODULE.equals(Tool.startMode)) {
            summary.dataService = "unavailable";
         } else if (!ArrayUtils.contains(enterpriseVersions, this.iserverVersion.name())) {
            summary.dataService = "unavailableversion";
         } else {
            summary.dataService = "available";
         }

         // Cluster service is available unless the version is a standard variant or is named
         // "1008". For example, ISERVER_ENTERPRISE gives available, and ISERVER_STANDARD_32CORES
         // gives unavailableversion.
         String[] standardVersions = new String[]{"ISERVER_STANDARD", "ISERVER_STANDARD_16CORES", "ISERVER_STANDARD_32CORES"};
         if (!ArrayUtils.contains(standardVersions, this.iserverVersion.name()) && !this.iserverVersion.name().equals("1008")) {
            summary.clusterService = "available";
         } else {
            summary.clusterService = "unavailableversion";
         }

         if (!ArrayUtils.contains(standardVersions, this.iserverVersion.name()) && !this.iserverVersion.name().equals("1008")) {
            summary.gpSpatialService = "available";
         } else {
            summary.gpSpatialService = "unavailableversion";
         }

         // Reassigns summary to the returned value. fillSummaryByIserverVersion returns the same
         // object it was given, already mutated.
         summary = this.fillSummaryByIserverVersion(result.entryInfos, summary);
      } else {
         summary.chartExtendService = "unavailable";
         summary.clusterService = "unavailable";
         summary.aggregationService = "unavailable";
         summary.mapService = "unavailable";
         summary.dataService = "unavailable";
         summary.gpSpatialService = "unavailable";
         summary.plotExtendService = "unavailable";
         summary.serviceNodeAdditionExtendService = "unavailable";
         summary.situationEvolutionExtendService = "unavailable";
         if (LicenseChecker.isAllowed(LicenseType.NETWORK)) {
            summary.networkExtendService = "available";
         } else {
            summary.networkExtendService = "unavailable";
         }

         if (LicenseChecker.isAllowed(LicenseType.SPACE)) {
            summary.spaceExtendService = "available";
         } else {
            summary.spaceExtendService = "unavailable";
         }

         if (LicenseChecker.isAllowed(LicenseType.SPATIAL)) {
            summary.spatialExtendService = "available";
         } else {
            summary.spatialExtendService = "unavailable";
         }

         if (LicenseChecker.isAllowed(LicenseType.SPATIAL_PROCESSING)) {
            summary.spatialProcessingExtendService = "available";
         } else {
            summary.spatialProcessingExtendService = "unavailable";
         }

         if (LicenseChecker.isAllowed(LicenseType.GEO_BLOCKCHAIN_SERVICE)) {
            summary.geoBlockChainExtendService = "available";
         } else {
            summary.geoBlockChainExtendService = "unavailable";
         }

         if (LicenseChecker.isAllowed(LicenseType.IMAGE_SERVICE)) {
            summary.imageExtendService = "available";
         } else {
            summary.imageExtendService = "unavailable";
         }

         if (LicenseChecker.isAllowed(LicenseType.SPATIAL_STREAMING)) {
            summary.spatialStreamingExtendService = "available";
         } else {
            summary.spatialStreamingExtendService = "unavailable";
         }

         if (LicenseChecker.isAllowed(LicenseType.MACHINE_LEARNING_SERVICE)) {
            summary.machineLearningExtendService = "available";
         } else {
            summary.machineLearningExtendService = "unavailable";
         }

         if (LicenseChecker.isAllowed(LicenseType.TRAFFIC_TRANSFER)) {
            summary.traficTransferExtendService = "available";
         } else {
            summary.traficTransferExtendService = "unavailable";
         }
      }

      // The summary is attached before the cloud and web-license steps. Those steps touch other
      // fields and the entries, not the summary.
      result.summaryInfo = summary;
      this.fillCloudLicenseInfo(result);
      this.applyWebLicenseNames(result);
      return result;
   }

   /**
    * When an education license is active, every entry's expiry is replaced with the user's
    * education validity date. A validity string that does not parse as yyyy-MM-dd is logged, and
    * the entries keep their earlier dates. isEduLicense is still set to true in that case.
    */
   private void applyEduLicenseExpiry(LicenseInfo licenseInfo) {
      EduLicenseManager eduLicenseManager = EduLicenseManager.getInstance();
      if (eduLicenseManager != null && eduLicenseManager.isAvailable() && licenseInfo != null) {
         licenseInfo.isEduLicense = true;
         String validity = eduLicenseManager.getCurrentUserLicenseInfos().validity;

         try {
            // Parsing and then formatting with the same pattern normalises the stored text. For
            // example, "2030-1-5" parses and is written back as "2030-01-05".
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = dateFormat.parse(validity);
            Iterator entryIterator = licenseInfo.entryInfos.iterator();

            while (entryIterator.hasNext()) {
               ModuleLicenseEntryInfo entryInfo = (ModuleLicenseEntryInfo) entryIterator.next();
               entryInfo.expireDateTime = dateFormat.format(date);
               entryInfo.expireDate = date;
            }
         } catch (ParseException e) {
            this.logger.debug(e.getMessage(), e);
            this.logger.warn(e.getMessage());
         }
      }

   }

   /**
    * For a logged-in cloud license, each entry's expiry becomes today plus the remaining days of
    * the active cloud license. If the active license id is not found in the user's list, the
    * remaining days default to 1. A CloudLicenseException leaves the entries untouched, but
    * isCloudLicenseLogin is already true.
    */
   void applyCloudLicenseExpiry(LicenseInfo licenseInfo) {
      CloudLicenseManager cloudLicenseManager = CloudLicenseManager.getInstance();
      if (cloudLicenseManager != null && cloudLicenseManager.isHasLogin() && licenseInfo != null) {
         licenseInfo.isCloudLicenseLogin = true;

         try {
            List<CloudLicenseEntryInfo> userLicenseInfo = cloudLicenseManager.getCurrentUserLicenseInfos();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // The default of 1 is used when no cloud entry's id equals the active license id,
            // including when the user's list is empty.
            int remianDays = 1;
            Iterator cloudIterator = userLicenseInfo.iterator();

            while (cloudIterator.hasNext()) {
               CloudLicenseEntryInfo cloudLicenseEntryInfo = (CloudLicenseEntryInfo) cloudIterator.next();
               // Reads cloudLicenseSetting.activeLicenseId. That field is filled by
               // fillCloudLicenseInfo, which both content paths call earlier.
               if (StringUtils.equals(cloudLicenseEntryInfo.id, licenseInfo.cloudLicenseSetting.activeLicenseId)) {
                  remianDays = cloudLicenseEntryInfo.remianDays;
                  break;
               }
            }

            // Field 5 is Calendar.DATE, so this adds whole days. For example, with remianDays 30
            // the date moves 30 days past now, crossing month ends as needed.
            calendar.add(5, remianDays);
            Date daysAfter = calendar.getTime();
            Iterator entryIterator = licenseInfo.entryInfos.iterator();

            while (entryIterator.hasNext()) {
               ModuleLicenseEntryInfo entryInfo = (ModuleLicenseEntryInfo) entryIterator.next();
               // 99999 remaining days marks an unlimited license
               if (remianDays != 99999 && !entryInfo.isTrial) {
                  entryInfo.expireDateTime = dateFormat.format(daysAfter);
               } else {
                  entryInfo.expireDateTime = "无限";
               }

               // expireDate is always set to the computed date, even when expireDateTime shows a
               // fixed text for the unlimited or trial cases. Code that reads expireDate still
               // sees a concrete date.
               entryInfo.expireDate = daysAfter;
            }
         } catch (CloudLicenseException e) {
            this.logger.debug(e.getMessage(), e);
            this.logger.warn(e.getMessage());
         }

      }
   }

   /**
    * Only in web-license mode does the web license manager rewrite entry names in place.
    */
   private void applyWebLicenseNames(LicenseInfo result) {
      if (LicenseMode.WebLicense.equals(LicenseTool.getLicenseMode())) {
         WebLicenseManager instance = WebLicenseManager.getInstance();
         instance.rectifyLicenseName(result.entryInfos);
      }

   }

   /**
    * Copies the cloud license setting into the result and blanks the password on the copy. The
    * manager's own setting object is left as it was. isCloudLicenseLogin set here may later be set
    * again by applyCloudLicenseExpiry.
    */
   private void fillCloudLicenseInfo(LicenseInfo result) {
      CloudLicenseManager instance = CloudLicenseManager.getInstance();
      if (instance != null) {
         CloudLicenseSetting cloudSetting = instance.getCloudLicenseSetting();
         result.cloudLicenseSetting = new CloudLicenseSetting(cloudSetting);
         result.cloudLicenseSetting.password = null;
         result.isSuperMapStaff = instance.hasActivedStaffLicense();
         result.isCloudLicenseLogin = instance.isHasLogin();
      }

   }

   /**
    * Chooses the extension-status filler from iserverVersion, so it must only be called after that
    * field is set to a non-null value. A version that is "1008" uses the express rules. Names
    * outside the standard, professional and enterprise families leave the extension fields as they
    * were.
    */
   private LicenseSummaryInfo fillSummaryByIserverVersion(List<ModuleLicenseEntryInfo> listModule, LicenseSummaryInfo summary) {
      if (this.iserverVersion.name().equals("1008")) {
         this.fillExpressSummary(listModule, summary);
      } else if (!this.iserverVersion.name().equals("ISERVER_STANDARD") && !this.iserverVersion.name().equals("ISERVER_STANDARD_16CORES") && !this.iserverVersion.name().equals("ISERVER_STANDARD_32CORES")) {
         if (this.iserverVersion.name().equals("ISERVER_PROFESSIONAL") || this.iserverVersion.name().equals("ISERVER_PROFESSIONAL_16CORES") || this.iserverVersion.name().equals("ISERVER_PROFESSIONAL_32CORES")) {
            this.fillProfessionalSummary(listModule, summary);
         } else if (this.iserverVersion.name().equals("ISERVER_ENTERPRISE") || this.iserverVersion.name().equals("ISERVER_ENTERPRISE_16CORES") || this.iserverVersion.name().equals("ISERVER_ENTERPRISE_32CORES")) {
            this.fillEnterpriseSummary(listModule, summary);
         }
      } else {
         this.fillStandardSummary(listModule, summary);
      }

      return summary;
   }

   /**
    * Express-path counterpart of fillSummaryByIserverVersion. It keys off the version argument
    * rather than the field. A null version returns the summary unchanged, and an unrecognised name
    * falls through every branch and also returns it unchanged.
    */
   private LicenseSummaryInfo fillSummaryByProductType(List<ModuleLicenseEntryInfo> listModule, LicenseSummaryInfo summary, ProductType iSocketServerVersion) {
      if (iSocketServerVersion == null) {
         return summary;
      } else {
         if (iSocketServerVersion.name().equals("ISERVER_EXPRESS") || iSocketServerVersion.name().equals("IEXPRESS")) {
            this.fillExpressSummary(listModule, summary);
         } else if (iSocketServerVersion.name().equals("ISERVER_STANDARD") || iSocketServerVersion.name().equals("ISERVER_STANDARD_16CORES") || iSocketServerVersion.name().equals("ISERVER_STANDARD_32CORES")) {
            this.fillStandardSummary(listModule, summary);
         } else if (iSocketServerVersion.name().equals("ISERVER_PROFESSIONAL") || iSocketServerVersion.name().equals("ISERVER_PROFESSIONAL_16CORES") || iSocketServerVersion.name().equals("ISERVER_PROFESSIONAL_32CORES")) {
            this.fillProfessionalSummary(listModule, summary);
         } else if (iSocketServerVersion.name().equals("ISERVER_ENTERPRISE") || iSocketServerVersion.name().equals("ISERVER_ENTERPRISE_16CORES") || iSocketServerVersion.name().equals("ISERVER_ENTERPRISE_32CORES")) {
            this.fillEnterpriseSummary(listModule, summary);
         }

         return summary;
      }
   }

   /**
    * Sets each extension field from the single base feature id of its license type, with no 16- or
    * 32-core variants. It is shared by the express and standard fillers.
    */
   private void fillCommonServices(List<ModuleLicenseEntryInfo> listModule, LicenseSummaryInfo summary) {
      summary.spatialExtendService = this.resolveFeatureStatus(listModule, LicenseType.SPATIAL.featureId(), "unavailableversion", "unavailable");
      summary.networkExtendService = this.resolveFeatureStatus(listModule, LicenseType.NETWORK.featureId(), "unavailableversion", "unavailable");
      summary.traficTransferExtendService = this.resolveFeatureStatus(listModule, LicenseType.TRAFFIC_TRANSFER.featureId(), "unavailableversion", "unavailable");
      summary.chartExtendService = this.resolveFeatureStatus(listModule, LicenseType.CHART.featureId(), "unavailableversion", "unavailable");
      summary.serviceNodeAdditionExtendService = this.resolveFeatureStatus(listModule, LicenseType.SERVICE_NODE_ADDITION.featureId(), "unavailableversion", "unavailable");
      summary.situationEvolutionExtendService = this.resolveFeatureStatus(listModule, LicenseType.SITUATIONEVOLUTION.featureId(), "unavailableversion", "unavailable");
      summary.plotExtendService = this.resolveFeatureStatus(listModule, LicenseType.PLOT.featureId(), "unavailableversion", "unavailable");
      summary.spatialProcessingExtendService = this.resolveFeatureStatus(listModule, LicenseType.SPATIAL_PROCESSING.featureId(), "unavailableversion", "unavailable");
      summary.spatialStreamingExtendService = this.resolveFeatureStatus(listModule, LicenseType.SPATIAL_STREAMING.featureId(), "unavailableversion", "unavailable");
      summary.machineLearningExtendService = this.resolveFeatureStatus(listModule, LicenseType.MACHINE_LEARNING_SERVICE.featureId(), "unavailableversion", "unavailable");
      summary.geoBlockChainExtendService = this.resolveFeatureStatus(listModule, LicenseType.GEO_BLOCKCHAIN_SERVICE.featureId(), "unavailableversion", "unavailable");
      summary.imageExtendService = this.resolveFeatureStatus(listModule, LicenseType.IMAGE_SERVICE.featureId(), "unavailableversion", "unavailable");
   }

   /**
    * Picks one of the two supplied status strings depending on whether the feature id appears in
    * the entry list, or whether the server is a trial.
    */
   private String resolveFeatureStatus(List<ModuleLicenseEntryInfo> listModule, long licenseId, String availableStatus, String unavailableStatus) {
      return this.hasLicensedFeature(listModule, licenseId) ? availableStatus : unavailableStatus;
   }

   /**
    * Returns the available status if any one of the given feature ids is licensed, checking in
    * array order and stopping at the first hit. For example, ids {SPACE, SPACE_16CORES,
    * SPACE_32CORES} with only SPACE_32CORES present yields the available status after three
    * checks.
    */
   private String resolveFeaturesStatus(List<ModuleLicenseEntryInfo> listModule, long[] licenseId, String availableStatus, String unavailableStatus) {
      // A null or empty id array yields null rather than either status. The caller then stores
      // null into the summary field.
      if (ArrayUtils.isEmpty(licenseId)) {
         return null;
      } else {
         boolean hasLicensedFeature = false;
         long[] ids = licenseId;
         int count = licenseId.length;

         for (int index = 0; index < count; ++index) {
            long id = ids[index];
            if (this.resolveFeatureStatus(listModule, id, availableStatus, unavailableStatus).equals(availableStatus)) {
               hasLicensedFeature = true;
               break;
            }
         }

         return hasLicensedFeature ? availableStatus : unavailableStatus;
      }
   }

   /**
    * Express rules: space status from the single SPACE id, then the shared common statuses.
    */
   private void fillExpressSummary(List<ModuleLicenseEntryInfo> listModule, LicenseSummaryInfo summary) {
      summary.spaceExtendService = this.resolveFeatureStatus(listModule, LicenseType.SPACE.featureId(), "unavailableversion", "unavailable");
      this.fillCommonServices(listModule, summary);
   }

   /**
    * Standard rules: space counts as available if any of the base, 16-core or 32-core SPACE
    * licenses is present. The remaining fields come from the shared common statuses.
    */
   private void fillStandardSummary(List<ModuleLicenseEntryInfo> listModule, LicenseSummaryInfo summary) {
      summary.spaceExtendService = this.resolveFeaturesStatus(listModule, new long[]{LicenseType.SPACE.featureId(), LicenseType.SPACE_16CORES.featureId(), LicenseType.SPACE_32CORES.featureId()}, "available", "unavailable");
      this.fillCommonServices(listModule, summary);
   }

   /**
    * Professional rules: each extension is available if any of its base, 16-core or 32-core
    * feature ids is licensed. The service-node-addition extension has a single id.
    */
   private void fillProfessionalSummary(List<ModuleLicenseEntryInfo> listModule, LicenseSummaryInfo summary) {
      summary.spatialExtendService = this.resolveFeaturesStatus(listModule, new long[]{LicenseType.SPATIAL.featureId(), LicenseType.SPACE_16CORES.featureId(), LicenseType.SPACE_32CORES.featureId()}, "available", "unavailable");
      summary.networkExtendService = this.resolveFeaturesStatus(listModule, new long[]{LicenseType.NETWORK.featureId(), LicenseType.NETWORK_16CORES.featureId(), LicenseType.NETWORK_32CORES.featureId()}, "available", "unavailable");
      summary.traficTransferExtendService = this.resolveFeaturesStatus(listModule, new long[]{LicenseType.TRAFFIC_TRANSFER.featureId(), LicenseType.TRAFFIC_TRANSFER_16CORES.featureId(), LicenseType.TRAFFIC_TRANSFER_32CORES.featureId()}, "available", "unavailable");
      summary.spaceExtendService = this.resolveFeaturesStatus(listModule, new long[]{LicenseType.SPACE.featureId(), LicenseType.SPACE_16CORES.featureId(), LicenseType.SPACE_32CORES.featureId()}, "available", "unavailable");
      summary.chartExtendService = this.resolveFeaturesStatus(listModule, new long[]{LicenseType.CHART.featureId(), LicenseType.CHART_16CORES.featureId(), LicenseType.CHART_32CORES.featureId()}, "available", "unavailable");
      summary.serviceNodeAdditionExtendService = this.resolveFeatureStatus(listModule, LicenseType.SERVICE_NODE_ADDITION.featureId(), "available", "unavailable");
      summary.situationEvolutionExtendService = this.resolveFeaturesStatus(listModule, new long[]{LicenseType.SITUATIONEVOLUTION.featureId(), LicenseType.SITUATIONEVOLUTION_16CORES.featureId(), LicenseType.SITUATIONEVOLUTION_32CORES.featureId()}, "available", "unavailable");
      summary.plotExtendService = this.resolveFeaturesStatus(listModule, new long[]{LicenseType.PLOT.featureId(), LicenseType.PLOT_16CORES.featureId(), LicenseType.PLOT_32CORES.featureId()}, "available", "unavailable");
      summary.spatialProcessingExtendService = this.resolveFeaturesStatus(listModule, new long[]{LicenseType.SPATIAL_PROCESSING.featureId(), LicenseType.SPATIAL_PROCESSING_16CORES.featureId(), LicenseType.SPATIAL_PROCESSING_32CORES.featureId()}, "available", "unavailable");
      summary.spatialStreamingExtendService = this.resolveFeaturesStatus(listModule, new long[]{LicenseType.SPATIAL_STREAMING.featureId(), LicenseType.SPATIAL_STREAMING_16CORES.featureId(), LicenseType.SPATIAL_STREAMING_32CORES.featureId()}, "available", "unavailable");
      summary.machineLearningExtendService = this.resolveFeaturesStatus(listModule, new long[]{LicenseType.MACHINE_LEARNING_SERVICE.featureId(), LicenseType.MACHINE_LEARNING_SERVICE_16CORES.featureId(), LicenseType.MACHINE_LEARNING_SERVICE_32CORES.featureId()}, "available", "unavailable");
      summary.geoBlockChainExtendService = this.resolveFeaturesStatus(listModule, new long[]{LicenseType.GEO_BLOCKCHAIN_SERVICE.featureId(), LicenseType.GEO_BLOCKCHAIN_SERVICE_16CORES.featureId(), LicenseType.GEO_BLOCKCHAIN_SERVICE_32CORES.featureId()}, "available", "unavailable");
      summary.imageExtendService = this.resolveFeaturesStatus(listModule, new long[]{LicenseType.IMAGE_SERVICE.featureId(), LicenseType.IMAGE_SERVICE_16CORES.featureId(), LicenseType.IMAGE_SERVICE_32CORES.featureId()}, "available", "unavailable");
   }

   /**
    * Enterprise rules: each extension is resolved from its base, 16-core and 32-core feature ids
    * together. The service-node-addition extension is checked by its single id.
    */
   private void fillEnterpriseSummary(List<ModuleLicenseEntryInfo> listModule, LicenseSummaryInfo summary) {
      summary.spatialExtendService = this.resolveFeaturesStatus(listModule, new long[]{LicenseType.SPATIAL.featureId(), LicenseType.SPATIAL_16CORES.featureId(), LicenseType.SPATIAL_32CORES.featureId()}, "available", "unavailable");
      summary.networkExtendService = this.resolveFeaturesStatus(listModule, new long[]{LicenseType.NETWORK.featureId(), LicenseType.NETWORK_16CORES.featureId(), LicenseType.NETWORK_32CORES.featureId()}, "available", "unavailable");
      summary.traficTransferExtendService = this.resolveFeaturesStatus(listModule, new long[]{LicenseType.TRAFFIC_TRANSFER.featureId(), LicenseType.TRAFFIC_TRANSFER_16CORES.featureId(), LicenseType.TRAFFIC_TRANSFER_32CORES.featureId()}, "available", "unavailable");
      summary.spaceExtendService = this.resolveFeaturesStatus(listModule, new long[]{LicenseType.SPACE.featureId(), LicenseType.SPACE_16CORES.featureId(), LicenseType.SPACE_32CORES.featureId()}, "available", "unavailable");
      summary.chartExtendService = this.resolveFeaturesStatus(listModule, new long[]{LicenseType.CHART.featureId(), LicenseType.CHART_16CORES.featureId(), LicenseType.CHART_32CORES.featureId()}, "available", "unavailable");
      summary.serviceNodeAdditionExtendService = this.resolveFeatureStatus(listModule, LicenseType.SERVICE_NODE_ADDITION.featureId(), "available", "unavailable");
      summary.situationEvolutionExtendService = this.resolveFeaturesStatus(listModule, new long[]{LicenseType.SITUATIONEVOLUTION.featureId(), LicenseType.SITUATIONEVOLUTION_16CORES.featureId(), LicenseType.SITUATIONEVOLUTION_32CORES.featureId()}, "available", "unavailable");
      summary.plotExtendService = this.resolveFeaturesStatus(listModule, new long[]{LicenseType.PLOT.featureId(), LicenseType.PLOT_16CORES.featureId(), LicenseType.PLOT_32CORES.featureId()}, "available", "unavailable");
      summary.spatialProcessingExtendService = this.resolveFeaturesStatus(listModule, new long[]{LicenseType.SPATIAL_PROCESSING.featureId(), LicenseType.SPATIAL_PROCESSING_16CORES.featureId(), LicenseType.SPATIAL_PROCESSING_32CORES.featureId()}, "available", "unavailable");
      summary.spatialStreamingExtendService = this.resolveFeaturesStatus(listModule, new long[]{LicenseType.SPATIAL_STREAMING.featureId(), LicenseType.SPATIAL_STREAMING_16CORES.featureId(), LicenseType.SPATIAL_STREAMING_32CORES.featureId()}, "available", "unavailable");
      summary.machineLearningExtendService = this.resolveFeaturesStatus(listModule, new long[]{LicenseType.MACHINE_LEARNING_SERVICE.featureId(), LicenseType.MACHINE_LEARNING_SERVICE_16CORES.featureId(), LicenseType.MACHINE_LEARNING_SERVICE_32CORES.featureId()}, "available", "unavailable");
      summary.geoBlockChainExtendService = this.resolveFeaturesStatus(listModule, new long[]{LicenseType.GEO_BLOCKCHAIN_SERVICE.featureId(), LicenseType.GEO_BLOCKCHAIN_SERVICE_16CORES.featureId(), LicenseType.GEO_BLOCKCHAIN_SERVICE_32CORES.featureId()}, "available", "unavailable");
      summary.imageExtendService = this.resolveFeaturesStatus(listModule, new long[]{LicenseType.IMAGE_SERVICE.featureId(), LicenseType.IMAGE_SERVICE_16CORES.featureId(), LicenseType.IMAGE_SERVICE_32CORES.featureId()}, "available", "unavailable");
   }

   /**
    * A trial version reports every feature as licensed without reading the list. Otherwise it
    * scans the entries linearly and returns true on the first entry whose licenseID equals the id,
    * and false when the list is exhausted or empty.
    */
   private boolean hasLicensedFeature(List<ModuleLicenseEntryInfo> listModule, long licenseId) {
      if (LicenseChecker.isTrialVersion()) {
         return true;
      } else {
         Iterator entryIterator = listModule.iterator();

         ModuleLicenseEntryInfo m;
         do {
            if (!entryIterator.hasNext()) {
               return false;
            }

            m = (ModuleLicenseEntryInfo)entryIterator.next();
         } while(m.licenseID != licenseId);

         return true;
      }
   }

   /**
    * Adds template variables on top of the base map. The currentIServerVersion value comes from
    * the field set during content building, or "1008" on express servers. The user count is added
    * only for iPortal. The three cloud flags each default to false.
    */
   @Override
   public Map getCustomVariableMap() {
      Map<String, Object> result = this.getCustomVariableMapWithContent();
      if (this.iserverVersion != null) {
         result.put("currentIServerVersion", this.iserverVersion.name());
      } else if (ServerLicenseChecker.isExpress()) {
         result.put("currentIServerVersion", "1008");
      }

      if (ProductTypeUtil.getProductType().equals(ProductTypeUtil.ProductType.iPortal)) {
         result.put("iPortalLicUserCount", LicenseChecker.getIPortalLicUserCount());
      }

      boolean isCloudLicenseValid = false;
      boolean isCloudLicenseLogin = false;
      boolean isCloudLicenseActive = false;
      CloudLicenseManager instance = CloudLicenseManager.getInstance();
      // A present cloud manager marks cloud licensing as valid. Active is checked only after a
      // confirmed login, and a failed lookup counts as not active rather than failing the
      // response.
      if (instance != null) {
         isCloudLicenseValid = true;
         isCloudLicenseLogin = instance.isHasLogin();
         if (isCloudLicenseLogin) {
            try {
               isCloudLicenseActive = instance.getCurrentActiveLicenseInfo() != null;
            } catch (CloudLicenseException e) {
               isCloudLicenseActive = false;
            }
         }
      }

      result.put("isCloudLicenseValid", isCloudLicenseValid);
      result.put("isCloudLicenseLogin", isCloudLicenseLogin);
      result.put("isCloudLicenseActive", isCloudLicenseActive);
      return result;
   }

   /**
    * Request bodies, if read, are parsed as fastjson JSONObject. The class itself only supports
    * GET and HEAD.
    */
   @Override
   public final Object getRequestEntityObject() {
      return super.getRequestEntityObject(JSONObject.class);
   }

   /**
    * Accepts any request entity without checks.
    */
   public final void checkRequestEntityObjectValid(Object requestEntityObject) {
   }
}
