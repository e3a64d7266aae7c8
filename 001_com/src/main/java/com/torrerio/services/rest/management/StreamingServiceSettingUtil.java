/*
 * Resolves where a streaming service's JSON configuration lives, writes supplied content to disk
 * when there is any, and reads it back as UTF-8 text. writeConfig picks the target file from which
 * of content and path are non-blank, calls writeContentToFile when content must be saved, and
 * returns the file's canonical path. readConfig later takes such a path and returns its text, or
 * null if the file does not exist.
 */
package com.torrerio.services.rest.management;

import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @Description 与流服务配置相关的功能收纳到该工具类中
 */
public class StreamingServiceSettingUtil {

    /*
     * 存放流服务配置文件的目录名
     */
    private static final String SETTING_DIRECTORY_NAME = "iserver-streaming-setting";

    /*
     * 流服务配置文件后缀名
     */
    private static final String STREAMING_FILE_SUFFIX = "streaming";

    /**
     * @Description 调用流服务配置接口时，通过若干文件参数配置流服务，该方法留待以下三种情况：
     *              <1. configJsonContent/configJsonPath都有值，以configJsonContent为准，存到configJsonPath指定路径下，返回configJsonPath
     *              <2. configJsonContent为空，configJsonPath存在，直接返回configJsonPath
     *              <3. configJsonContent承载Json文件，configJsonPath为空，存到默认设置路径下，返回设置路径
     *
     * @return 流服务配置文件路径
     */
    public static String writeConfig( String configJsonContent, String configJsonPath, String serviceName ) throws IOException {
        File file = null;
        // When both are given, the content is written to the caller's path, replacing whatever
        // that file held.
        if ( StringUtils.isNotBlank( configJsonPath ) && StringUtils.isNotBlank( configJsonContent ) ) {
            file = new File( configJsonPath );
            writeContentToFile( file, configJsonContent );
        } else if ( StringUtils.isNotBlank( configJsonPath ) ) {
            file = new File( configJsonPath );
        } else if ( StringUtils.isNotBlank( configJsonContent ) ) {
            // When only content is given, it goes to <config
            // path>/iserver-streaming-setting/<serviceName>.streaming, so service "bus" becomes
            // bus.streaming; mkdir creates just that last directory if it is absent.
            String settingDirectoryPath = Tool.getConfigPath();
            File settingDirectory = new File( settingDirectoryPath, SETTING_DIRECTORY_NAME );
            if ( !settingDirectory.exists() ) {
                settingDirectory.mkdir();
            }
            file = new File( settingDirectory, serviceName + "." + STREAMING_FILE_SUFFIX );
            writeContentToFile( file, configJsonContent );
        }

        // The canonical form resolves relative segments, giving callers an absolute path they can
        // store and pass to readConfig.
        configJsonPath = file.getCanonicalPath();
        return configJsonPath;
    }

    /**
     * @Description 从配置文件中读取流服务信息
     *
     * @param configJsonPath 流服务配置文件路径
     */
    public static String readConfig( String configJsonPath ) throws IOException {
        File file = new File( configJsonPath );
        if ( !file.exists() ) {
            return null;
        }
        return FileUtils.readFileToString( file, Charset.forName( "UTF-8" ) );
    }

    /* 写入文件内容 */
    private static void writeContentToFile( File file, String content ) throws IOException {
        if ( !file.exists() ) {
            file.createNewFile();
        }
        FileUtils.writeStringToFile( file, content, Charset.forName( "UTF-8" ) );
    }

}
