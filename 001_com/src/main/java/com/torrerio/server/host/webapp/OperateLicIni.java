/*
 * Writes the license ini file used for online licensing and can undo the write. Each constructor
 * first ensures the target file exists, or else copies it to a timestamped backup. addIserverLic
 * normalizes and validates a SetLicenseInfo, then writes one section per product name. The file is
 * built in a temp file, spaces around "=" are removed, and the result is rewritten into the target
 * in the platform's encoding. rollbackLicIniFile replaces the target with the backup taken at
 * construction time.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.ProductType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.ini4j.InvalidFileFormatException;
import org.ini4j.Profile;
import org.ini4j.Wini;
import org.slf4j.cal10n.LocLogger;

/**
 * 操作英文版数字联机授权所用的ini文件
 *
 */
public class OperateLicIni {
    private String              iniPath          = "";
    /**
     * Stays empty when the ini file did not exist at construction, so rollback then finds no
     * backup.
     */
    private String              backupPath       = "";
    /**
     * Appended to every section name for license modes 2, 3 and 4.
     */
    private static final String modeSuffix       = "6R";
    private static ResourceManager resourceManager = new ResourceManager( "com.torrerio.server.host.webapp.WebAppHost" );
    private LocLogger logger = LogUtil.getLocLogger(OperateLicIni.class, resourceManager);
    /**
     * The backup is taken here, so a later rollback restores the file as it was when this object
     * was created.
     */
    public OperateLicIni(String iniPath) throws IOException {
        this.iniPath = iniPath;
        prepareIniFile();
    }

    public OperateLicIni() throws IOException {
        initDefaultPath();
        prepareIniFile();
    }

    /**
     * 设置英文版数字联机
     *
     * @param info
     *         参数信息
     * @return 是否成功
     */
    public boolean addIserverLic(SetLicenseInfo info) {
        // Outside Windows, the path's UTF-8 bytes are decoded as GBK; writeLicIni reverses this by
        // encoding to GBK and decoding as UTF-8 before storing LicPath.
        if (!SystemUtils.IS_OS_WINDOWS && StringUtils.isNotBlank(info.licFilePath)) {
            try {
                info.licFilePath = new String(info.licFilePath.getBytes("utf-8"), "gbk");
            } catch (UnsupportedEncodingException e) {
                logger.warn(e.getMessage(), e.getCause());
            }
        }
        // Validation can change info: fillFromExistingIni may fill user, company and licMode from
        // the given file.
        if (validateLicInfo(info)) {
            return writeLicIni(info);
        } else {
            return false;
        }

    }

    /**
     * 回滚到操作之前的ini文件
     */
    public void rollbackLicIniFile() {
        // The current file is deleted first; if backupPath is empty or the backup is gone, nothing
        // is copied back and the ini file is left absent.
        File iniFile = new File(iniPath);
        if (iniFile.exists()) {
            FileUtils.deleteQuietly(iniFile);
        }
        File backupFile = new File(backupPath);
        if (backupFile.exists()) {
            try {
                FileUtils.copyFile(backupFile, iniFile);
            } catch (IOException e) {
                logger.warn(e.getMessage(), e.getCause());
            }
        }
    }

    //初始化ini文件的默认路径
    private void initDefaultPath() throws IOException {
        // Windows uses the COMMONPROGRAMFILES directory and other systems use /opt; the same
        // License subfolder and file name are then appended to either.
        String licDir;
        if (SystemUtils.IS_OS_WINDOWS) {
            licDir = System.getenv("COMMONPROGRAMFILES");
        } else {
            licDir = "/opt";
        }
        licDir += "/SuperMap/License";
        iniPath = licDir + "/SuperMapLic.ini";
    }

    private void prepareIniFile() throws IOException {
        File iniFile = new File(iniPath);
        // A missing file is created empty along with its directories; failures are only logged, so
        // construction still succeeds.
        if (!iniFile.exists()) {
            File dir = new File(iniFile.getParent());
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    logger.warn("Unable to make dir:" + dir.getAbsolutePath());
                }
            }
            if (!iniFile.createNewFile()) {
                logger.warn("Unable to create file:" + iniFile.getAbsolutePath());
            }
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // The backup name is the ini path plus "_", a 14-digit yyyyMMddHHmmss timestamp and
            // ".bak", so each construction makes a separate backup.
            backupPath = iniPath + "_" + simpleDateFormat.format(new Date()) + ".bak";
            FileUtils.copyFile(iniFile, new File(backupPath));
        }
    }

    private boolean validateLicInfo(SetLicenseInfo info) {
        // Mode 1 needs a dotted IPv4 server address; modes 2 to 4 need an existing license file
        // and non-blank user, company and licIdentifyCode; any other mode fails.
        switch (info.licMode) {
        case 1: {
            if (!isValidIpAddress(info.server)) {
                return false;
            }
        }
        break;
        case 2:
        case 3:
        case 4: {
            if (!isExistingFile(info.licFilePath)) {
                return false;
            }
            //如果使用的是ini文件方式，将ini文件中的信息补全
            fillFromExistingIni(info);
            if (StringUtils.isBlank(info.user) || StringUtils.isBlank(info.company) || StringUtils.isBlank(info.licIdentifyCode)) {
                return false;
            }
        }
        break;
        default:
            return false;
        }
        return true;
    }

    private boolean isValidIpAddress(String ipAddress) {
        if (StringUtils.isBlank(ipAddress)) {
            return false;
        }
        String ip = "(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)){3}";
        return ipAddress.matches(ip);
    }

    private boolean isExistingFile(String path) {
        if (StringUtils.isBlank(path)) {
            return false;
        }
        File licFile = new File(path);
        return licFile.exists();
    }

    /**
     * Every product section gets the same keys: mode 1 writes LicMode and Server, and modes 2 to 4
     * write LicMode, User, Company, LicIdentifyCode and LicPath.
     */
    private boolean writeLicIni(SetLicenseInfo info) {
        try {
            File tempFile = File.createTempFile("LicIniTemp", "ini");
            // The section list comes from getProductNames, so the section names for modes 2 to 4
            // carry the mode suffix.
            List<String> productNames = getProductNames(info.licMode);
            List<Profile.Section> sections = new ArrayList<Profile.Section>();
            Wini wini = new Wini(tempFile);
            for (int i = 0; i < productNames.size(); i++) {
                Profile.Section section = wini.add(productNames.get(i));
                sections.add(section);
            }
            for (int i = 0; i < sections.size(); i++) {
                switch (info.licMode) {
                case 1: {
                    sections.get(i).put("LicMode", String.valueOf(info.licMode));
                    sections.get(i).put("Server", info.server);
                }
                break;
                case 2:
                case 3:
                case 4: {
                    sections.get(i).put("LicMode", Integer.valueOf(info.licMode));
                    sections.get(i).put("User", info.user);
                    sections.get(i).put("Company", info.company);
                    sections.get(i).put("LicIdentifyCode", info.licIdentifyCode);
                    String license ;
                    if(!SystemUtils.IS_OS_WINDOWS){
                        license = new String(info.licFilePath.getBytes("gbk"),"utf-8");
                        sections.get(i).put("LicPath", license);
                    }else{
                        sections.get(i).put("LicPath", info.licFilePath);
                    }
                }
                break;
                default:
                    break;
                }
            }
            // The ini library writes the temp file first; the space stripping below works on that
            // stored text.
            wini.store();
            removeSpacesAroundEquals(tempFile);
            File iniFile = new File(iniPath);
            OutputStreamWriter writer = null;
            FileOutputStream out = new FileOutputStream(iniFile);
            try  {
                /** 同一份数据内容，文件编码在linux和windows下是不一样的；windows下为GB2312，linux下为utf-8
                 * 且windws下直接打开utf-8编码、Linux下直接打开GB编码，均是乱码
                 * linux下若打包一份utf-8编码的文件，在windows下乱码；此处统一处理为两套方法
                 */
                if (SystemUtils.IS_OS_WINDOWS) {
                    writer = new OutputStreamWriter(out, "GB2312");
                } else {
                    writer = new OutputStreamWriter(out, "UTF-8");
                }
                // The temp file is read as UTF-8 and re-encoded as GB2312 on Windows or UTF-8
                // elsewhere while overwriting the target.
                writer.write(FileUtils.readFileToString(tempFile, "UTF-8"));
                writer.flush();
            } finally {
                IOUtils.closeQuietly(writer);
                IOUtils.closeQuietly(out);
            }
            if (!tempFile.delete()) {
                logger.warn("Failed to delete " + tempFile.getAbsolutePath());
            }
        } catch (InvalidFileFormatException e) {
            logger.warn(e.getMessage(), e.getCause());
        } catch (IOException e) {
            logger.warn(e.getMessage(), e.getCause());
        }
        return true;
    }

    @SuppressWarnings ( "unchecked" )
    private void fillFromExistingIni(SetLicenseInfo info) {
        try {
            // Scans lines for "User", "Company" and "LicMode" anywhere in the line and takes the
            // text after the first "="; for example "User=abc" gives "abc", but "User = abc" gives
            // " abc" with its leading space.
            List<String> streams = FileUtils.readLines(new File(info.licFilePath));
            String licMode = "";
            String user = "";
            String company = "";
            int i = 0;
            while (i < streams.size()) {
                String stream = streams.get(i);
                if (stream.contains("User")) {
                    String[] splitStrings = stream.split("=");
                    if (1 < splitStrings.length) {
                        user = splitStrings[1];
                    }
                }
                if (stream.contains("Company")) {
                    String[] splitStrings = stream.split("=");
                    if (1 < splitStrings.length) {
                        company = splitStrings[1];
                    }
                }
                if (stream.contains("LicMode")) {
                    String[] splitStrings = stream.split("=");
                    if (1 < splitStrings.length) {
                        licMode = splitStrings[1];
                    }
                }
                // Stops once all three values are found; until then a later matching line
                // overwrites an earlier one.
                if (!"".equals(licMode) && !"".equals(company) && !"".equals(user)) {
                    break;
                }
                i++;
            }
            // Only mode 2 takes its mode from the file: "LicMode=3" turns it into 3, while a
            // missing or non-numeric value keeps 2.
            if (info.licMode == 2) {
                try {
                    info.licMode = Integer.parseInt(licMode);
                } catch (NumberFormatException e) {
                    info.licMode = 2;
                }
            }
            // Values supplied by the caller win; file values fill only blanks. licIdentifyCode is
            // never read from the file.
            if (StringUtils.isBlank(info.user)) {
                info.user = user;
            }
            if (StringUtils.isBlank(info.company)) {
                info.company = company;
            }
        } catch (IOException e) {
            logger.warn(e.getMessage(), e.getCause());
        }
    }

    /**
     * Returns the same nine product names for mode 1, the nine names with the mode suffix for
     * modes 2 to 4, and an empty list for any other mode.
     */
    private List<String> getProductNames(int licMode) {
        List<String> names = new ArrayList<String>();
        String suffix = "";
        if (licMode == 1) {
            names.add(ProductType.ISERVER_ENTERPRISE.toString());
            names.add(ProductType.IEXPRESS.toString());
            names.add(ProductType.ISERVER_CHART.toString());
            names.add(ProductType.ISERVER_NETWORK.toString());
            names.add(ProductType.ISERVER_PROFESSIONAL.toString());
            names.add(ProductType.ISERVER_SPACE.toString());
            names.add(ProductType.ISERVER_SPATIAL.toString());
            names.add(ProductType.ISERVER_STANDARD.toString());
            names.add(ProductType.ISERVER_TRAFFIC_TRANSFER.toString());
        } else if (licMode == 2 || licMode == 3 || licMode == 4) {
            suffix = modeSuffix;
            names.add(ProductType.ISERVER_ENTERPRISE.toString() + suffix);
            names.add(ProductType.IEXPRESS.toString() + suffix);
            names.add(ProductType.ISERVER_CHART.toString() + suffix);
            names.add(ProductType.ISERVER_NETWORK.toString() + suffix);
            names.add(ProductType.ISERVER_PROFESSIONAL.toString() + suffix);
            names.add(ProductType.ISERVER_SPACE.toString() + suffix);
            names.add(ProductType.ISERVER_SPATIAL.toString() + suffix);
            names.add(ProductType.ISERVER_STANDARD.toString() + suffix);
            names.add(ProductType.ISERVER_TRAFFIC_TRANSFER.toString() + suffix);
        }
        return names;
    }

    /*
     * 将ini文件中等号附近的多余空格去掉
     */
    private void removeSpacesAroundEquals(File iniFile) {
        // Copies the file byte by byte, dropping each space that directly touches "=" in the
        // original bytes, then overwrites the file with what is left.
        try {
            FileInputStream iniInputStream = new FileInputStream(iniFile);
            int size = iniInputStream.available();
            byte[] bytes = new byte[size];
            byte[] temp = new byte[size * 2];
            int len = iniInputStream.read(bytes);
            int index = 0;
            boolean spaceFlag;
            for (int i = 0; i < len; i++) {
                // The first and last bytes are never dropped, which also keeps i - 1 and i + 1
                // inside the array.
                spaceFlag = (char) bytes[i] == ' ' && (i != 0 && i != len - 1);
                // Neighbours are read from the original bytes, so "a  = b" becomes "a =b": only
                // the spaces next to "=" go.
                if (spaceFlag && ( bytes[i - 1] == '=' || bytes[i + 1] == '=')) {
                    continue;
                }
                temp[index] = bytes[i];
                index++;
            }
            // 只写出实际保留的字节
            byte[] cprContent = ArrayUtils.subarray(temp, 0, index);
            FileOutputStream fileOutputStream = new FileOutputStream(iniFile);
            fileOutputStream.write(cprContent);
            IOUtils.closeQuietly(iniInputStream);
            IOUtils.closeQuietly(fileOutputStream);
        } catch (IOException e) {
            logger.warn(e.getMessage(), e.getClass());
        }
    }
}
