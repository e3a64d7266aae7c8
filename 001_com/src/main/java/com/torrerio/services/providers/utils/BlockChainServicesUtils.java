/*
 * Writes each certificate entry of a map to its own YAML file under a cache directory, skipping
 * any id whose file already exists. cacheCerts walks the keys in insertion order and hands each
 * missing entry's value to mapToYamlFile, which creates the directory on demand and dumps the map
 * in block style.
 */
package com.torrerio.services.providers.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class BlockChainServicesUtils {
    //证书文件默认存储目录
    private static String certCacheDir = "blockchaincache/certs/";

    /**
     * 判断证书文件存储情况，若不存在则进行存储
     */
    public static Boolean cacheCerts(LinkedHashMap<String,Object> certKVMapping) {
        int i = 0;
        Set<String> certIds = certKVMapping.keySet();
        for (String certId : certIds){
            // The path is relative to the process working directory, and an existing file counts
            // as cached whatever its content.
            File file = new File(certCacheDir+certId+".yaml");
            if (!file.exists()) {
                // Each value must be a Map; any other type makes this cast throw
                // ClassCastException, which is not caught here.
                Map<Object,Object> certClientMap = (Map<Object,Object>) certKVMapping.get(certId);
                try {
                    mapToYamlFile(certClientMap,certId);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            i=i+1;
        }
        return true;
    }

    /**
     * 利用SnakeYaml将Map对象转换为Yaml文件
     */
    public static Boolean mapToYamlFile(Map<Object,Object> map,String certId) throws IOException {
        try {
            // 1.设置yaml文件的输出方式
            DumperOptions dumperOptions = new DumperOptions();
            // BLOCK style writes nested maps as indented key lines instead of inline braces.
            dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);

            // 2. 输出yaml文件对象
            Yaml yaml = new Yaml(dumperOptions);
            // mkdirs also creates missing parent directories, so the nested cache path works from
            // an empty working directory.
            if (!new File(certCacheDir).exists()){
                new File(certCacheDir).mkdirs();
            }
            File configFile = new File(certCacheDir+certId+".yaml");
            // try-with-resources closes the writer even if dump fails; a file already at this path
            // is overwritten.
            try (FileWriter fileWriter = new FileWriter(configFile)) {
                yaml.dump(map,fileWriter);
            }
            return true;
        } catch (IOException e) {
            // Write failures come back as false rather than as an exception.
            return false;
        }
    }
}
