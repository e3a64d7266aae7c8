/*
 * Sets up blockchain certificate management when the filter starts and disposes of it on shutdown;
 * request handling and config updates do nothing. init reads the server config from the servlet
 * context and returns early when isClusterControllable() is true. Otherwise it builds a default
 * DAO, wires it into a new BlockchainManager, loads storage, applies the password history count,
 * reloads, and registers the manager as the shared instance before setting up OAuth and JWK. Any
 * exception is logged and swallowed, so init still completes.
 */
package com.torrerio.services.cert.handler;

import com.torrerio.server.config.Config;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.server.host.webapp.handlers.AbstractHandler;
import com.torrerio.services.cert.BlockchainManager;
import com.torrerio.services.cert.dao.BCDefaultSecurityInfoDAO;
import com.torrerio.services.cert.dao.BCSecurityInfoDAO;
import com.torrerio.services.security.ExtendedOAuthManager;
import com.torrerio.services.security.JwkUtil;
import com.torrerio.services.security.UserAuthenticateFailedCounter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.Map;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.cal10n.LocLogger;

/**
 * 区块链证书管理
 */
public class BCSecurityHandler extends AbstractHandler {
    private static ResourceManager resourceManager = new ResourceManager("resource.securityManageResources");
    private static LocLogger logger = LogUtil.getLocLogger(BCSecurityHandler.class, resourceManager);
    private BlockchainManager blockchainManager;

    private JwkUtil jwkUtil = JwkUtil.getInstance();

    private BCSecurityInfoDAO infoDao;
    private Config serverConfig;

	public void init(FilterConfig config) {
		Object obj = config.getServletContext().getAttribute("com.torrerio.serverconfig");
        // A missing or non-Config attribute gives null, and then no manager is created below.
        Config serverConfig = obj instanceof Config ? (Config)obj : null;
        this.serverConfig=serverConfig;
        initClusterControllableEvn(serverConfig);
        if (isClusterControllable()) {
            return;
        }
        try {
        	infoDao = new BCDefaultSecurityInfoDAO();
            // Password settings are read from getServer()'s config, not from the context attribute
            // read above.
            SecuritySetting secSetting = getServer().getConfig().getSecuritySetting();
            UserAuthenticateFailedCounter.setSetting(secSetting.passwordProtectedSetting.getUserPasswordErrorCounterSetting());
            SecuritySetting securitySetting = null;
            if (serverConfig != null) {
                securitySetting = serverConfig.getSecuritySetting();
            }
            if (securitySetting != null) {
                BlockchainManager manager = new BlockchainManager(securitySetting);
                manager.setBCSecurityInfoDAO(infoDao);
                // Storage is loaded before the count is applied because setFormPasswordSavedCount
                // acts only when the DAO's storage is an AdvancedStorage; a DAO with no storage
                // set ignores it.
                manager.reloadStorage();
                infoDao.setFormPasswordSavedCount(secSetting.passwordProtectedSetting.getPasswordDiffCount());
                manager.reload(false);
                // The manager is published only after all loading steps succeed; an exception
                // earlier skips this registration.
                BlockchainManager.setInstance(manager);
            }
	       
            ExtendedOAuthManager.setInstance(new ExtendedOAuthManager());
            jwkUtil.init(getServer().getConfig().getSecuritySetting().jsonWebTokenSetting);
            
        } catch (Exception e) {
        	 // Failures are logged rather than rethrown, so the handler keeps starting even
        	 // without a working manager.
        	 logger.warn("bcSecurity init fail");
             logger.warn(e.getMessage());
             logger.debug("bcSecurity init fail", e);
        }
        // Read after the try block, so it reflects whatever instance is registered even when setup
        // failed or was skipped.
        this.blockchainManager = BlockchainManager.getInstance();

	}

	 /**
	  * Does nothing with the request or response.
	  */
	 public void handle(HttpServletRequest request, HttpServletResponse response)  throws ServletException, IOException {
		}

    @Override
    public void destroy() {
    	// Disposes whatever instance is currently registered, if one was ever set.
    	BlockchainManager manager = BlockchainManager.getInstance();
    	if (manager != null) {
    		manager.dispose();
    	}
    }

	/**
	 * Config updates are ignored.
	 */
	@Override
	public void update(Map map) {

	}

}
