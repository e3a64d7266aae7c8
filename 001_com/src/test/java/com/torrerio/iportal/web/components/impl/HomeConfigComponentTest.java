package com.torrerio.iportal.web.components.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.iportal.web.commontypes.IportalHomeConfig;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.components.HomeConfigComponent;
import com.torrerio.iportal.web.dao.IportalUserDao;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The home page customisation on the portal database (SQLite, connected as IportalWebHandler
 * does): a previewed configuration is written to the preview files under WEB-INF/config, and
 * saving the preview makes it the active configuration and the published files.
 */
public class HomeConfigComponentTest {

    /**
     * The temporary folder holds both the SQLite file and the portal home, so each test starts
     * with no database and no config files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private IportalDatabaseContextBuilder builder;

    private String home;

    @Before
    public void connect() {
        // The pool holds exactly one connection to the SQLite file: initial, minimum and maximum
        // size are all 1.
        DataSourceConnectionPoolInfo poolInfo = PortalDatabase.sqlite(folder.getRoot());
        poolInfo.initialPoolSize = "1";
        poolInfo.minPoolSize = "1";
        poolInfo.maxPoolSize = "1";
        poolInfo.maxIdleTime = "0";
        poolInfo.maxWait = "3000";
        builder = PortalDatabase.connect(poolInfo);
        // The old home is kept before it is replaced, so that destroy can put it back for the
        // tests that follow.
        home = Tool.getIserverHome();
        // With the home on the temporary folder, the preview and published files land under
        // folder/WEB-INF/config.
        Tool.setIserverHome(folder.getRoot().getAbsolutePath());
    }

    @After
    public void destroy() {
        Tool.setIserverHome(home);
        PortalDatabase.disconnect(builder);
    }

    @Test
    public void previewIsSavedAsTheActivePublishedConfiguration() throws Exception {
        IportalUser admin = new IportalUser();
        admin.name = "admin";
        admin.nickname = "admin";
        ((IportalUserDao) builder.getIportalDatabaseContext().getBeanFactory().getBean("iportalUserDao")).insertUser(admin);
        HomeConfigComponent homeConfigs = (HomeConfigComponent) builder.getIportalDatabaseContext().getBeanFactory()
                .getBean("homeConfigComponent");
        File config = new File(folder.getRoot(), "WEB-INF/config");

        IportalHomeConfig banner = new IportalHomeConfig();
        banner.setUserName("admin");
        banner.setJsContent("var banner = 'roads';");
        banner.setCssContent(".banner { color: red; }");
        assertTrue(homeConfigs.preview(banner));
        assertEquals("var banner = 'roads';", FileUtils.readFileToString(new File(config, "homeConfig_preview.js"), StandardCharsets.UTF_8));
        // Previewing alone leaves the configuration inactive.
        assertFalse(homeConfigs.getConfigById(banner.getId()).isActive());

        banner.setCssContent(".banner { color: blue; }");
        // A second preview of the same configuration replaces its CSS, so the saved CSS is the
        // blue one.
        assertTrue(homeConfigs.preview(banner));
        assertTrue(homeConfigs.savePreviewConfig(banner.getId()));
        assertTrue(homeConfigs.getConfigById(banner.getId()).isActive());
        assertEquals(".banner { color: blue; }", FileUtils.readFileToString(new File(config, "homeConfig.css"), StandardCharsets.UTF_8));
        // Saving the preview removes the preview file.
        assertFalse(new File(config, "homeConfig_preview.js").exists());
    }
}
