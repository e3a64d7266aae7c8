package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.geoprocessor.jobscheduling.resource.ConfigResourceLoader;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.impl.SchedulerRepository;

/**
 * Geoprocessing job scheduling on Quartz's JDBC job store (JobStoreTX) in this machine's
 * PostgreSQL (database, user and password "gistest", as .ci/run makes them), in a schema of its
 * own holding the Quartz tables (Quartz's own script) and the task tables (the shipped script). As
 * in GeoprocessorInterfaceTest, the tree runs without EnvironmentCheckHandler and the scheduler's
 * start, which the licence check stops, is replaced by loading the configuration as it loads it.
 */
public class GeoprocessorJdbcJobStoreTest {
    /**
     * The schema name is new on every run, so runs against the same database never share Quartz or
     * task tables; twelve hex digits of a UUID without dashes keep it a plain identifier that
     * CREATE and DROP can take unquoted.
     */
    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/gistest";
    private static final String SCHEDULER = "gpjdbc";
    private static String schema = "gp_quartz_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);

    @BeforeClass
    public static void start() throws Exception {
        File webapp = Files.createTempDirectory("webapp").toFile();
        FileUtils.copyDirectory(new File("src/main/webapp"), webapp);
        File handlers = new File(webapp, "WEB-INF/handlers.xml");
        String tree = new String(Files.readAllBytes(handlers.toPath()), StandardCharsets.UTF_8);
        // Without environmentCheckHandler the tree runs as it does once the licence gate has
        // passed.
        Files.write(handlers.toPath(), tree.replace("<value>environmentCheckHandler</value>", "").getBytes(StandardCharsets.UTF_8));

        File root = new File(webapp, "resources/GeoProcessor");
        String quartzTables;
        // Quartz's own PostgreSQL script is read from its jar, so the tables match the Quartz
        // classes the job store runs with.
        try (InputStream in = Scheduler.class.getResourceAsStream("/org/quartz/impl/jdbcjobstore/tables_postgres.sql")) {
            quartzTables = IOUtils.toString(in, StandardCharsets.UTF_8);
        }
        String taskTables = FileUtils.readFileToString(new File(root, "config/geoprocessor-tables.sql"), StandardCharsets.UTF_8);
        try (Connection connection = DriverManager.getConnection(URL, "gistest", "gistest");
                Statement statement = connection.createStatement()) {
            statement.execute("CREATE SCHEMA " + schema);
            // Both scripts use unqualified table names; the search path makes them land in the
            // test schema.
            statement.execute("SET search_path TO " + schema);
            for (String script : new String[] { quartzTables, taskTables }) {
                // Comment lines are removed before splitting on ';' so a semicolon in a comment
                // cannot cut a statement; blank pieces and a bare commit are skipped.
                for (String sql : script.replaceAll("(?m)^--.*$", "").split(";")) {
                    if (sql.trim().length() > 0 && !sql.trim().equalsIgnoreCase("commit")) {
                        statement.execute(sql);
                    }
                }
            }
        }
        File config = new File(root, "config/geoconfig.properties");
        String shipped = FileUtils.readFileToString(config, StandardCharsets.UTF_8);
        // currentSchema points the job store's connections at the test schema, where the
        // unqualified table names resolve.
        String url = URL + "?currentSchema=" + schema;
        // The shipped config is disabled and set up for Oracle; these edits enable it and switch
        // driver, delegate and URL to PostgreSQL. The user and password lines are only filled when
        // they are empty.
        FileUtils.writeStringToFile(config, shipped.replace("gp.enabled=false", "gp.enabled=true")
                .replaceAll("(?m)^database\\.url=.*$", "database.url=" + url)
                .replaceAll("(?m)^database\\.(user|password)=$", "database.$1=gistest")
                .replace("oracle.OracleDelegate", "PostgreSQLDelegate")
                .replace("oracle.jdbc.driver.OracleDriver", "org.postgresql.Driver"), StandardCharsets.UTF_8);
        // A model named buffer, the job-class of the job the test adds.
        FileUtils.writeStringToFile(new File(root, "modeler/buffer.xml"), "<model name=\"buffer\"/>", StandardCharsets.UTF_8);
        ConfigResourceLoader.getInstance().setRootPath(root.getAbsolutePath());
        ConfigResourceLoader.getInstance().startLoad(config.getAbsolutePath());
        // Loaded here as the scheduler's start would load it, since that start is stopped by the
        // licence check.
        ConfigResourceLoader.getInstance().initSchedulerConfig();
        // Put after loading, so the loaded properties end up holding the root path of the copy.
        ConfigResourceLoader.getInstance().getProp().put("geoprocessor_root_path", root.getAbsolutePath());
        // Started only once the tables and the edited configuration are in place.
        WebAppStartTest.start(webapp);
    }

    @AfterClass
    public static void stop() throws Exception {
        WebAppStartTest.stop();
        // The scheduler is looked up by name and shut down before its schema is dropped, so it
        // stops using the tables.
        Scheduler scheduler = SchedulerRepository.getInstance().lookup(SCHEDULER);
        if (scheduler != null) {
            scheduler.shutdown();
        }
        try (Connection connection = DriverManager.getConnection(URL, "gistest", "gistest");
                Statement statement = connection.createStatement()) {
            // CASCADE drops every table in the schema with it.
            statement.execute("DROP SCHEMA " + schema + " CASCADE");
        }
    }

    /** The jobs and cron expressions the job store holds for the scheduler. */
    private static String storedJobs() throws Exception {
        StringBuilder jobs = new StringBuilder();
        // Only jobs with a cron trigger appear, as "group/name cron;" per row, e.g. "city/roads 0
        // 0 3 * * ?;"; no jobs give "".
        try (Connection connection = DriverManager.getConnection(URL + "?currentSchema=" + schema, "gistest", "gistest");
                PreparedStatement statement = connection.prepareStatement("SELECT j.job_group, j.job_name, c.cron_expression"
                        + " FROM qrtz_job_details j JOIN qrtz_triggers t ON t.sched_name = j.sched_name AND t.job_name = j.job_name"
                        + " AND t.job_group = j.job_group JOIN qrtz_cron_triggers c ON c.sched_name = t.sched_name"
                        + " AND c.trigger_name = t.trigger_name AND c.trigger_group = t.trigger_group WHERE j.sched_name = ?")) {
            statement.setString(1, SCHEDULER);
            try (ResultSet rows = statement.executeQuery()) {
                while (rows.next()) {
                    jobs.append(rows.getString(1)).append('/').append(rows.getString(2)).append(' ').append(rows.getString(3)).append(';');
                }
            }
        }
        return jobs.toString();
    }

    @Test
    public void scheduledJobIsKeptInTheDatabaseUntilRemoved() throws Exception {
        // One element a line, as a client writes the message.
        String added = GeoprocessorInterfaceTest.send("jobscheduling-addnewjob", "<mess><mess-body>\n<info>\n<user-name>modeler</user-name>\n"
                + "<scheduler-name>" + SCHEDULER + "</scheduler-name>\n</info>\n<job-detail>\n<name>roads</name>\n<group>city</group>\n"
                + "<job-class>buffer</job-class>\n<description>nightly</description>\n<create-time>2026-12-13</create-time>\n"
                + "<job-parameters>none</job-parameters>\n</job-detail>\n<trigger>\n<name>nightly</name>\n<group>city</group>\n"
                + "<start-time></start-time>\n<cron-expression>0 0 3 * * ?</cron-expression>\n<trigger-mode>input</trigger-mode>\n"
                + "<trigger-rule></trigger-rule>\n</trigger>\n</mess-body></mess>");
        assertTrue(added, added.contains("<property type=\"jobid\">"));
        // The job and its cron expression are in the job store's tables, not only in memory.
        assertEquals("city/roads 0 0 3 * * ?;", storedJobs());

        String listed = GeoprocessorInterfaceTest.send("jobscheduling-jobsinscheduler", "<mess><mess-body><user-name>modeler</user-name>"
                + "<scheduler-name>" + SCHEDULER + "</scheduler-name><job-group>city</job-group><page-count>10</page-count>"
                + "<thepage>1</thepage><filter><use-filter>false</use-filter></filter></mess-body></mess>");
        assertTrue(listed, listed.contains("<name>roads</name>") && listed.contains("<job-class>buffer</job-class>"));

        String removed = GeoprocessorInterfaceTest.send("jobscheduling-removejobingroup", "<mess><mess-body><scheduler-name>"
                + SCHEDULER + "</scheduler-name><job><job-group>city</job-group><job-name>roads</job-name></job></mess-body></mess>");
        assertFalse(removed, removed.contains("type=\"fail\""));
        // Removing the job deletes its rows from the job store.
        assertEquals("", storedJobs());
    }
}
