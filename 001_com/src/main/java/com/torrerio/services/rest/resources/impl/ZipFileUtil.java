/*
 * Extracts every entry of a zip archive into a destination directory. Entry names are read as GBK
 * and backslashes become slashes. Punctuation is optionally removed from names, and entries with a
 * ".." path segment are skipped. Missing directories are created, and on non-Windows systems each
 * new directory gets a hidden temporary file. A file is written only when overWrite is set or the
 * target is absent. A failure while copying one entry is printed, and extraction goes on with the
 * next entry.
 */
package com.torrerio.services.rest.resources.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.lang3.SystemUtils;

public class ZipFileUtil {
    
    public static void unzipFile(File file, String destDir, boolean overWrite)
            throws IOException {
        // Keeps entry names as they are.
        unzipFile(file, destDir, overWrite, false);
    }
    
    public static void unzipFile(File file, String destDir, boolean overWrite,
            boolean removeSpecicalSymbol) throws IOException {
        // GBK decodes entry names stored in that encoding. The archive is closed when extraction
        // ends or fails.
        try (ZipFile zipFile = new ZipFile(file, "GBK")) {
            Enumeration<ZipArchiveEntry> entrys = zipFile.getEntries();
            byte[] b = new byte[2048];
            
            while (entrys.hasMoreElements()) {
                ZipArchiveEntry entry = entrys.nextElement();
                // Separators are normalized first, so that both the ".." check and the target path
                // see "/" only.
                String entryName = entry.getName().replace("\\", "/");
                // 是否去除特殊符号
                if (removeSpecicalSymbol) {
                    entryName = ZipFileUtil.removeSpecicalSymbol(entryName);
                }
                // 跳过含有上级目录引用的条目，防止写到目标目录之外
                if (Arrays.asList(entryName.split("/")).contains("..")) {
                    continue;
                }
                // destDir is joined with no separator added, so it must end with one: "/data/out"
                // plus "a.txt" gives "/data/outa.txt".
                File targetFile = new File(destDir + entryName);
                if (entry.isDirectory()) {
                    if (!targetFile.exists()) {
                        if (targetFile.mkdirs()) {
                            // 非Windows系统下，在新建的目录中写入隐藏文件
                            if(!SystemUtils.IS_OS_WINDOWS){
                                // The file name starts with ".unzipTmpFile" and, since the suffix
                                // is null, ends in ".tmp".
                                File.createTempFile(".unzipTmpFile", null, targetFile);
                            }
                        }
                    }
                    continue;
                } else {
                    if (!targetFile.getParentFile().exists()) {
                        if (targetFile.getParentFile().mkdirs()) {
                            // 非Windows系统下，在新建的目录中写入隐藏文件
                            if(!SystemUtils.IS_OS_WINDOWS){
                                File.createTempFile(".unzipTmpFile", null, targetFile.getParentFile());
                            }
                        }
                    }
                }
                
                File tempFile = new File(destDir + entryName);
                // With overWrite false, an existing file is left untouched and its entry is not
                // read.
                if (overWrite || !tempFile.exists()) {
                    try (OutputStream os = new FileOutputStream(tempFile);
                            InputStream is = zipFile.getInputStream(entry);) {
                        
                        int len = 0;
                        // One 2048-byte buffer is reused for every entry.
                        while ((len = is.read(b)) != -1) {
                            os.write(b, 0, len);
                        }
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    public static String removeSpecicalSymbol (String str){
        // Removes newlines, spaces and the ASCII and full-width punctuation listed, but keeps '.',
        // '-', '_' and '/', so "my file!.txt" becomes "myfile.txt".
        String regEx="[\n`~!@#$%^&*()+=|{}':;',\\[\\]<>?~！@#￥%……&*（）——+|{}【】‘；：”“’。， 、？]";
        Pattern p = Pattern.compile(regEx);  
        Matcher m = p.matcher(str);  
        return m.replaceAll("").trim(); 
    }
}
