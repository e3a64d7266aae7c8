package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.geoprocessor.jobscheduling.control.JobSchedulerFactory;

import com.torrerio.geoprocessor.jobscheduling.resource.ConfigResourceLoader;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;

/**
 * The geoprocessor interface of the shipped services config behind the licence gate (the tree
 * without EnvironmentCheckHandler). The scheduler's start, which the licence check stops, is
 * replaced by loading a geoconfig.properties whose task and log tables are a SQLite file built
 * with the shipped table script; requests go to GeoprocessorServlet under
 * /services/geoprocessor/geoprocessor/{type}.
 */
public class GeoprocessorInterfaceTest {

    private static File root;

    @BeforeClass
    public static void start() throws Exception {
        File webapp = Files.createTempDirectory("webapp").toFile();
        FileUtils.copyDirectory(new File("src/main/webapp"), webapp);
        File handlers = new File(webapp, "WEB-INF/handlers.xml");
        String tree = new String(Files.readAllBytes(handlers.toPath()), StandardCharsets.UTF_8);
        Files.write(handlers.toPath(), tree.replace("<value>environmentCheckHandler</value>", "").getBytes(StandardCharsets.UTF_8));
        File services = new File(webapp, "WEB-INF/iserver-services.xml");
        String published = new String(Files.readAllBytes(services.toPath()), StandardCharsets.UTF_8);
        Files.write(services.toPath(), published.replace("001_com/src/main/webapp/WEB-INF/data/luqiao_mysql.gpkg",
                new File(webapp, "WEB-INF/data/luqiao_mysql.gpkg").getAbsolutePath()).getBytes(StandardCharsets.UTF_8));

        root = new File(webapp, "resources/GeoProcessor");
        File database = new File(root, "gp.db");
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + database.getAbsolutePath());
                Statement statement = connection.createStatement()) {
            String script = FileUtils.readFileToString(new File(root, "config/geoprocessor-tables.sql"), StandardCharsets.UTF_8);
            for (String table : script.replaceAll("(?m)^--.*$", "").split(";")) {
                if (table.trim().length() > 0) {
                    statement.execute(table);
                }
            }
        }
        File config = new File(root, "config/geoconfig.properties");
        FileUtils.writeStringToFile(config, "gp.enabled=true\ngp.user=modeler\ngp.password=secret\n"
                + "database.url=jdbc:sqlite:" + database.getAbsolutePath().replace("\\", "/") + "\ndatabase.user=\ndatabase.password=\n"
                + "geoprocessor_root_path=" + root.getAbsolutePath().replace("\\", "/") + "\n"
                + "org.quartz.threadPool.threadCount=1\n", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(root, "modeler/buffer.xml"), "<model name=\"buffer\"/>", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(root, "parameters/roads_buffer.xml"), "<parameters/>", StandardCharsets.UTF_8);
        ConfigResourceLoader.getInstance().setRootPath(root.getAbsolutePath());
        ConfigResourceLoader.getInstance().startLoad(config.getAbsolutePath());
        WebAppStartTest.start(webapp);
    }

    @AfterClass
    public static void stop() throws Exception {
        WebAppStartTest.stop();
    }

    /** The client's message as the parameter "content", the XML as it is written. */
    static String send(String type, String message) throws Exception {
        String content = URLEncoder.encode(message, "UTF-8");
        return WebAppStartTest.started("/services/geoprocessor/geoprocessor/" + type + "?content=" + content)[1];
    }

    /** Without a request type the interface answers its page, which names the types. */
    @Test
    public void theInterfaceWithoutARequestTypeAnswersItsPage() throws Exception {
        String[] page = WebAppStartTest.started("/services/geoprocessor/geoprocessor");
        assertEquals("200", page[0]);
        assertTrue(page[1], page[1].contains("<li>jobscheduling-jobstartintime</li>"));
    }

    @Test
    public void loginAcceptsOnlyTheConfiguredUser() throws Exception {
        assertTrue(send("geoprocessor-login", "<mess><mess-body><user-name>modeler</user-name><password>secret</password></mess-body></mess>")
                .contains("<result type=\"success\""));
        String refused = send("geoprocessor-login", "<mess><mess-body><user-name>modeler</user-name><password>guess</password></mess-body></mess>");
        assertTrue(refused, refused.contains("<result type=\"fail\""));
    }

    @Test
    public void jobStartedNowIsLoggedAsFailedWithoutTheProcessingEngine() throws Exception {
        String started = send("jobscheduling-jobstartintime", "<mess><mess-body><scheduler-name>gp</scheduler-name><job-id>7</job-id>"
                + "<job-action>buffer</job-action><job-group>city</job-group><job-name>roads</job-name></mess-body></mess>");
        assertTrue(started, started.contains("<result type=\"taskid\" >"));
        String taskId = started.substring(started.indexOf("<result type=\"taskid\" >") + 23, started.indexOf("</result>", started.indexOf("taskid")));
        String logs = "";
        for (int i = 0; i < 50 && !logs.contains("执行失败"); i++) {
            Thread.sleep(200);
            logs = send("getloglist", "<mess><mess-body><job-id>7</job-id><current-page>1</current-page></mess-body></mess>");
        }
        assertTrue(logs, logs.contains("<task-id>" + taskId + "</task-id>") && logs.contains("执行失败"));
        String detail = send("getlogdetail", "<mess><mess-body><job-id>7</job-id><task-id>" + taskId + "</task-id></mess-body></mess>");
        assertTrue(detail, detail.contains("<status>3</status>") && detail.contains("processing engine"));
    }

    /**
     * A trigger change that fails (an expression that builds no trigger, a time already past that
     * never fires) keeps the job with its trigger; a valid change replaces the trigger.
     */
    @Test
    public void aFailedTriggerChangeKeepsTheJob() throws Exception {
        String added = send("jobscheduling-addnewjob", "<mess><mess-body><info><user-name>modeler</user-name>"
                + "<scheduler-name>modify</scheduler-name></info><job-detail><name>roads</name><group>city</group>"
                + "<job-class>buffer</job-class><description>nightly</description><create-time>2026-12-13</create-time>"
                + "<job-parameters>none</job-parameters></job-detail><trigger><name>nightly</name><group>city</group>"
                + "<start-time></start-time><cron-expression>0 0 3 * * ?</cron-expression><trigger-mode>input</trigger-mode>"
                + "<trigger-rule></trigger-rule></trigger></mess-body></mess>");
        assertTrue(added, added.contains("<property type=\"jobid\">"));
        Scheduler modify = JobSchedulerFactory.getInstance().getSchedulerByName("modify");
        JobKey roads = JobKey.jobKey("roads", "city");
        for (String expression : new String[] { "0 0 3 * *", "0 0 9 1 1 ? 2020", "0 30 4 * * ?" }) {
            String changed = send("geoprocessor-modifytri", "<mess><mess-body><scheduler-name>modify</scheduler-name>"
                    + "<job-name>roads</job-name><job-group>city</job-group><trigger><name>nightly</name><group>city</group>"
                    + "<start-time></start-time><cron-expression>" + expression + "</cron-expression><trigger-mode>input</trigger-mode>"
                    + "<trigger-rule></trigger-rule></trigger></mess-body></mess>");
            assertEquals(changed, expression.endsWith("?"), changed.contains("<property type=\"nextfiretime\">"));
            assertEquals(expression.endsWith("?") ? expression : "0 0 3 * * ?",
                    ((CronTrigger) modify.getTriggersOfJob(roads).get(0)).getCronExpression());
        }
    }

    /**
     * The state of a job started now (jobscheduling-statequery): the log of its task; the
     * scheduler that ran it is then shut down through its own interface (geoprocessorshutdown).
     */
    @Test
    public void jobStateIsQueriedAndItsSchedulerShutDown() throws Exception {
        String job = "<scheduler-name>harbour</scheduler-name><job-group>port</job-group><job-name>roads</job-name>";
        String started = send("jobscheduling-jobstartintime", "<mess><mess-body>" + job
                + "<job-id>8</job-id><job-action>buffer</job-action></mess-body></mess>");
        String taskId = started.substring(started.indexOf("<result type=\"taskid\" >") + 23, started.indexOf("</result>", started.indexOf("taskid")));
        String state = "";
        for (int i = 0; i < 50 && !state.contains("processing engine"); i++) {
            Thread.sleep(200);
            state = send("jobscheduling-statequery", "<mess><mess-body>" + job + "<task-id>" + taskId + "</task-id></mess-body></mess>");
        }
        assertTrue(state, state.contains("<resources type=\"logs\">") && state.contains("processing engine"));

        Scheduler harbour = JobSchedulerFactory.getInstance().getSchedulerByName("harbour");
        assertTrue(harbour.isStarted());
        assertEquals("200", WebAppStartTest.started("/services/geoprocessor/geoprocessorshutdown?schedName=harbour")[0]);
        assertTrue(harbour.isShutdown());
        assertFalse(JobSchedulerFactory.getInstance().schedulerIsExits("harbour"));
    }
}
