package com.torrerio.services.util.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.helpers.OptionConverter;

/**
 * The logs kept as a log4j settings file describes them: each kind of log ({@link LogType}) is
 * an appender whose threshold, file and file size stand under the keys a {@link LogConfigParam}
 * names. Reads the settings and the records of a log file, and writes changed settings back.
 */
public class LogManager {
    private final String logConfigPath;
    private LogFilterCollection logFilters;

    private LogManager(String logConfigPath) {
        this.logConfigPath = logConfigPath;
    }

    public static LogManager createInstance(String logConfigPath) {
        return new LogManager(logConfigPath);
    }

    /**
     * The filters the records of {@link #getRecords} pass through.
     */
    public void setLogFilters(LogFilterCollection logFilters) {
        this.logFilters = logFilters;
    }

    /**
     * The settings of one kind of log as the settings file holds them; the log file as log4j
     * opens it (variables replaced).
     */
    public LogConfig getLogConfig(LogConfigParam params) {
        // The settings file is read again on every call, so edits made by others show at once.
        Properties properties = loadProperties();
        LogConfig config = new LogConfig();
        // Throws IllegalArgumentException when logType is not a LogType name.
        config.logType = LogType.valueOf(params.logType);
        config.consoleLevel = valueOf(properties, params.consoleThreadshold);
        config.fileLevel = valueOf(properties, params.logThreadshold);
        config.maxFileSize = valueOf(properties, params.logMaxFileSize);
        config.logFile = valueOf(properties, params.logFilePath);
        return config;
    }

    /**
     * The records of the log file, the newest first, from the start-th on, at most count of
     * them. A record is a line that names its level, with the lines that follow it up to the
     * next such line (a stack trace); records that do not pass the filters are left out.
     */
    public List<String> getRecords(LogConfigParam params, int start, int count) {
        List<String> records = new ArrayList<String>();
        String logFile = getLogConfig(params).logFile;
        // A missing setting or file gives an empty list, not an error.
        if (logFile == null || !new File(logFile).isFile()) {
            return records;
        }
        List<String> lines;
        try {
            // The whole file is held in memory, read in the platform's default charset.
            lines = Files.readAllLines(new File(logFile).toPath(), Charset.defaultCharset());
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        // Lines before the first line naming a level belong to no record and are dropped.
        StringBuilder record = null;
        boolean accepted = false;
        for (String line : lines) {
            Level level = levelOf(line);
            if (level != null) {
                if (record != null && accepted) {
                    records.add(record.toString());
                }
                record = new StringBuilder(line);
                // The record's first line decides the filter; its continuation lines follow that
                // decision.
                accepted = logFilters == null || logFilters.accept(level);
            } else if (record != null) {
                record.append('\n').append(line);
            }
        }
        if (record != null && accepted) {
            records.add(record.toString());
        }
        // Reversed after collecting, so start counts from the newest record.
        Collections.reverse(records);
        // A start past the end gives an empty list. E.g. 10 records, start 8 and count 5 give
        // records 8 and 9.
        int from = Math.min(start, records.size());
        // Copied so the caller holds no view of the working list.
        return new ArrayList<String>(records.subList(from, Math.min(records.size(), from + count)));
    }

    /**
     * Writes the settings of logConfig that differ from the file's into the settings file, under
     * the keys of its kind of log; settings left null stay as they are.
     */
    public void updateConfig(LogConfig logConfig) {
        // The keys come from paramsOf, not from the LogConfigParam the caller read with.
        LogConfigParam params = paramsOf(logConfig.logType);
        // Current values have their variables replaced, so a ${...} setting that resolves to the
        // same value is not rewritten.
        LogConfig current = getLogConfig(params);
        Map<String, String> changes = new LinkedHashMap<String, String>();
        putChange(changes, params.consoleThreadshold, logConfig.consoleLevel, current.consoleLevel);
        putChange(changes, params.logThreadshold, logConfig.fileLevel, current.fileLevel);
        putChange(changes, params.logMaxFileSize, logConfig.maxFileSize, current.maxFileSize);
        putChange(changes, params.logFilePath, logConfig.logFile, current.logFile);
        if (!changes.isEmpty()) {
            writeProperties(changes);
        }
    }

    private static void putChange(Map<String, String> changes, String key, String value, String currentValue) {
        // A null key drops the change. Only SYSTEM has a console key, so other types' consoleLevel
        // is never written.
        if (key != null && value != null && !value.equals(currentValue)) {
            changes.put(key, value);
        }
    }

    /**
     * The keys of each kind of log, as the log resources name them.
     */
    private static LogConfigParam paramsOf(LogType logType) {
        LogConfigParam params = new LogConfigParam();
        params.logType = logType.name();
        // OPERATION uses the OPFilter appender; SYSTEM and DISTRIBUTED share FFilter.
        String appender = LogType.OPERATION.equals(logType) ? "OPFilter" : "FFilter";
        if (LogType.SYSTEM.equals(logType)) {
            params.consoleThreadshold = "log4j.appender.CONSOLE.Threshold";
        }
        params.logThreadshold = "log4j.appender." + appender + ".Threshold";
        params.logFilePath = "log4j.appender." + appender + ".File";
        params.logMaxFileSize = "log4j.appender." + appender + ".MaxFileSize";
        return params;
    }

    /**
     * The level a line of a log record names among its first words, or null for a line that
     * continues a record.
     */
    private static Level levelOf(String line) {
        // The limit of 5 keeps the message text in one piece. Only the first four words can name
        // the level, e.g. "12:00:01 main WARN Foo - text" gives WARN.
        String[] words = line.trim().split("\\s+", 5);
        for (int i = 0; i < Math.min(4, words.length); i++) {
            try {
                // The first word that names a level wins.
                return Level.get(words[i]);
            } catch (IllegalArgumentException e) {
                // not a level name
            }
        }
        return null;
    }

    private static String valueOf(Properties properties, String key) {
        if (key == null || properties.getProperty(key) == null) {
            return null;
        }
        // Trimmed, then ${name} references are replaced as log4j does when it reads the file.
        return OptionConverter.substVars(properties.getProperty(key).trim(), properties);
    }

    private Properties loadProperties() {
        Properties properties = new Properties();
        File file = new File(logConfigPath);
        // Without a settings file every setting reads as null.
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        return properties;
    }

    /**
     * Replaces the lines of the changed keys in the settings file (keys it lacks are added at its
     * end), leaving its other lines as they are.
     */
    private synchronized void writeProperties(Map<String, String> changes) {
        File file = new File(logConfigPath);
        try {
            // ISO-8859-1 is the charset Properties.load(InputStream) reads, so lines written back
            // keep their bytes.
            List<String> lines = file.isFile() ? Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1)
                    : new ArrayList<String>();
            // Keys not yet found in the file; what remains is appended.
            Map<String, String> left = new LinkedHashMap<String, String>(changes);
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i).trim();
                for (Map.Entry<String, String> change : changes.entrySet()) {
                    String key = change.getKey();
                    // The key must be followed by '=' or ':', so "log4j.appender.FFilter.File"
                    // does not match a line "log4j.appender.FFilter.FileX=1". Every matching line
                    // is replaced, duplicates included.
                    if (line.startsWith(key) && line.substring(key.length()).trim().matches("^[=:].*")) {
                        // Backslashes are doubled because Properties.load reads '\' as an escape,
                        // e.g. C:\logs is written C:\\logs.
                        lines.set(i, key + "=" + change.getValue().replace("\\", "\\\\"));
                        left.remove(key);
                    }
                }
            }
            for (Map.Entry<String, String> change : left.entrySet()) {
                lines.add(change.getKey() + "=" + change.getValue().replace("\\", "\\\\"));
            }
            Files.write(file.toPath(), lines, StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
