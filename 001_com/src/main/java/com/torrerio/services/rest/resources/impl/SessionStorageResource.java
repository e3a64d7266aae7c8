/*
 * Reads and replaces the session setting stored inside the server's security setting. GET returns
 * the current SessionSetting. PUT binds the body to SessionSetting and checks it. It then applies
 * the setting to the security Manager first, and only afterwards writes it into the configuration
 * through the ConfigWriter. If the Manager raises a ConnectionException, the failure is logged
 * with the request info and returned as HTTP 400, and the write is never reached.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.server.config.SessionSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.storages.ConnectionException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.net.HttpURLConnection;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class SessionStorageResource extends ManagerResourceBase {

   private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
   /**
    * Singleton security manager. It receives the new session setting at runtime before that
    * setting is persisted.
    */
   protected Manager securityManager = Manager.getInstance();
   private OperationResourceManager operationResourceManager = ManagementResourceUtil.getOperationResourceManager();
   private LocLogger logger = LogUtil.getOperationLocLogger(SessionStorageResource.class, operationResourceManager);
   private OperationLogBasicInfo logBasicInfo;

   public SessionStorageResource(Context context, Request request, Response response) {
      super(context, request, response);
      setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT"));
      // Request details captured once per resource and appended to each operation log line.
      logBasicInfo = ManagementUtil.getOpLogBasicInfo(request);
   }

   @Override
   public Object getResourceContent() {
      SecuritySetting securitySetting = util.getServerConfiguration().getSecuritySetting();
      return securitySetting.sessionSetting;
   }

   @Override
   public final Object getRequestEntityObject() {
      return super.getRequestEntityObject(SessionSetting.class);
   }

   /**
    * Only null bodies and bodies of the wrong type are rejected. The fields inside the
    * SessionSetting are not inspected here.
    */
   public final void checkRequestEntityObjectValid(Object object) {
      if (null == object) {
         throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                            resourceManager.getMessage("SessionStorageResource.checkRequestEntityObjectValid.argument.null"));
      }

      if (!(object instanceof SessionSetting)) {
         throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                            resourceManager.getMessage("SessionStorageResource.checkRequestEntityObjectValid.param.illegal"));
      }
   }

   @Override
   public final void update(Object sessionSetting) {
      SessionSetting saveSessionSetting = (SessionSetting) sessionSetting;
      // The SecuritySetting is read before the manager reset and then modified in place. Its other
      // fields are therefore written back unchanged alongside the new session setting.
      SecuritySetting securitySetting = util.getServerConfiguration().getSecuritySetting();
      try {
         // Applied before persisting, so a ConnectionException aborts before the configuration
         // writer is touched.
         securityManager.resetSessionSetting(saveSessionSetting);
      } catch (ConnectionException e) {
         logger.info(operationResourceManager.getMessage("SessionStorageResource.save.fail") + logBasicInfo);
         throw new HttpException(HttpURLConnection.HTTP_BAD_REQUEST, e.getMessage(), e);
      }

      ConfigWriter writer = util.getServerConfiguration().getWriter();
      securitySetting.sessionSetting = saveSessionSetting;
      writer.updateSecuritySetting(securitySetting);
      // The success record is written only after updateSecuritySetting has been called.
      logger.info(operationResourceManager.getMessage("SessionStorageResource.save.success") + logBasicInfo);
   }
}
