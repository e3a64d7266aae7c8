package com.torrerio.services.rest.management;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemHeaders;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.ParameterParser;
import org.apache.commons.fileupload.util.Streams;
import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 用于文件上传的内容写入所需要的缓冲文件输出流
 *
 */
public abstract class DirectlyWriteToFileItem implements FileItem {
    /**
     * 串行版本
     */
    private static final long serialVersionUID = 1728931145128506103L;

    /**
     * 默认的字符编码
     */
    public static final String DEFAULT_CHARSET = Charsets.UTF_8.name();

    /**
     * 上传文件临时文件的唯一标识
     */
    private static final String UID = UUID.randomUUID().toString().replace('-', '_');

    /**
     * 计数器
     */
    private static final AtomicInteger COUNTER = new AtomicInteger(0);

    /**
     * @attribute fieldName    此项的字段名称
     */
    private String fieldName;

    /**
     * @attribute contentType    此项的内容类型
     */
    private String contentType;
    /**
     * @attribute isFormField    是常规表单字段，则为 true；是上传文件，则为 false
     */
    private boolean isFormField;

    /**
     * @attribute fileName    上传到客户端机器的原始文件名
     */
    private String fileName;

    /**
     * @attribute size 此项的大小，以字节为单位；如果大小未知，则为 -1。
     */
    private long size = -1;

    /**
     * @attribute repository    文件项保存其数据的临时位置
     */
    private File repository;

    /**
     * 此对象的缓存数据文件输出流
     */
    private transient FileOutputStream fileOutputStream;

    /**
     * 在磁盘中存储该内容的临时文件
     */
    private transient File tempFile;

    /**
     * @attribute headers  此文件项的头信息
     */
    private FileItemHeaders headers;

    /**
     * 目标文件对象
     */
    private File outputFile;

    /**
     * 表示文件上传时是否抛出异常的标志
     */
    private volatile boolean uploadingException = false;

    private static ResourceManager resource = new ResourceManager("com.torrerio.services.rest.management.manageResources");

    private static LocLogger locLogger = LogUtil.getLocLogger(DirectlyWriteToFileItem.class, resource);
    /**
     * <pre>
    * 构造函数
     * </pre>
     * 
     * @param fieldName 此项的字段名称
     * @param contentType 此项的内容类型
     * @param isFormField 是一个常规表格字段，则为 true，是一个上载文件，则为 false
     * @param fileName 上载到客户端计算机中的原始文件名
     * @param repository 用于临时存储上载文件的数据存储。
     */
    public DirectlyWriteToFileItem(String fieldName, String contentType, boolean isFormField, String fileName,
            File repository) {
        super();
        this.fieldName = fieldName;
        this.contentType = contentType;
        this.isFormField = isFormField;
        this.fileName = fileName;
        this.repository = repository;
    }
    /**
     * <pre>
     * 获取目标文件的输入流。
     * </pre>
     * 
     * @return 以流的形式返回此文件项的内容
     * @throws IOException 异常IO
     * 
     */
    public InputStream getInputStream() throws IOException {
        // Reads the outputFile field directly. It must follow getStoreLocation, getOutputStream or
        // setStoreLocation, or outputFile is still null.
        return new FileInputStream(outputFile);
    }

    /**
     * <pre>
     * 获取此文件项的内容类型。
     * </pre>
     * @return 返回文件项的内容类型；如果未定义，则为 null
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * <pre>
     * 返回此文件项的字符集。
     * </pre>
     * 
     * @return 文件项的字符集名称；如果未定义，则为 null
     */
    public String getCharSet() {
        ParameterParser parser = new ParameterParser();
        // Lower-cased names let "Charset=" or "CHARSET=" match the "charset" lookup. For example,
        // "text/plain; charset=GBK" gives "GBK", and a type without charset gives null.
        parser.setLowerCaseNames(true);
        // 获取用分号分隔的参数。
        Map<String, String> params = parser.parse(getContentType(), ';');
        return params.get("charset");
    }

    /**
     * <pre>
     * 返回表单字段名称（如果是未处理过的表单字段，则是字段的最简文件名称）
     * </pre> 
     * @return 文件项的名称；不能为 null
     */
    public String getName() {
        // 获取客户端使用的 name
        return Streams.checkFileName(fileName);
    }

    /**
     * <pre>
     * @return 返回一个 boolean 值，指示此文件项是在磁盘上还是在内存中。
     * </pre>
     */
    public boolean isInMemory() {
        // Always false: content goes straight to a file and is never buffered in memory.
        return false;
    }

    /**
     * <pre>
     * 检索数据文件的大小
     * </pre> 
     * @return 文件项的大小（以字节为单位）。
     */
    public long getSize() {
        // size stays -1 until write records it. Before that, the length is read from the file on
        // each call, so it reflects bytes written so far.
        if (size >= 0) {
            return size;
        } else {
            long len = outputFile.length();

            return len;
        }
    }

    /**
     * <pre>
     * 返回文件项的内容，表格为字节数组。
     * </pre> 
     * @return 文件项的内容，表格为字节数组
     */
    public byte[] get() {
        byte[] buffer = null;
        // getSize only presizes the buffer; the copy below decides the real length.
        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) getSize());
        try (FileInputStream in = new FileInputStream(outputFile); BufferedInputStream input = new BufferedInputStream(in)) {
            IOUtils.copy(input, bos);
            buffer = bos.toByteArray();
        } catch (IOException e) {
            // A read failure is logged at debug level and the method returns null instead of
            // throwing.
            locLogger.debug(e.getMessage(), e);
        }
        return buffer;
    }

    /**
     * <pre>
     * 返回文件项的内容，可采用 String 类型。
     * </pre> 
     * @param charset 要使用的字符集。
     * @return 文件项的内容，可采用 String 类型。
     * @throws UnsupportedEncodingException 当编码方式不支持的时候抛出的异常。
     */
    public String getString(final String charset) throws UnsupportedEncodingException {
        return new String(get(), charset);
    }

    /**
     * <pre>
     * 返回文件项的内容，可采用 String 类型。
     * </pre> 
     * @return 文件项的内容，可采用 String 类型。
     */
    public String getString() {
        final byte[] rawdata = get();
        String charset = getCharSet();
        if (charset == null) {
            // Without a charset parameter in the content type, UTF-8 is used.
            charset = DEFAULT_CHARSET;
        }
        try {
            return new String(rawdata, charset);
        } catch (UnsupportedEncodingException e) {
            // 编码不支持时使用平台默认编码
            locLogger.debug(e.getMessage(), e);
            // Falls back to the platform default charset when the named one is not supported.
            return new String(rawdata);
        }
    }

    /**
     * <pre>
     * 将上载的文件内容写入到磁盘的文件位置。
     * </pre>
     * 
     * @param file 要将上载的内容写入到其中的文件。
     * @throws FileUploadException 如果写操作中出现了预期的错误。
     * @throws IOException 输入/输出操作异常。
     */
    public void write(File file) throws IOException, FileUploadException {
        File outputFile = getStoreLocation();

        if (outputFile != null) {
            // Size is captured before the rename, because afterwards the old path no longer exists
            // and its length would read as 0. From then on getSize returns this recorded value.
            size = outputFile.length();
            // A cheap rename is tried first. The byte copy runs only when renaming fails, for
            // example across file systems. Copy errors are rethrown as FileUploadException.
            if (!outputFile.renameTo(file)) {
                try {
                    try (FileInputStream fis = new FileInputStream(outputFile);
                            BufferedInputStream bis = new BufferedInputStream(fis);
                            FileOutputStream fos = new FileOutputStream(file);
                            BufferedOutputStream bos = new BufferedOutputStream(fos)) {
                        IOUtils.copy(fis, fos);
                    }
                } catch (Exception e) {
                    throw new FileUploadException("Cannot write uploaded file to disk!", e);
                }
            }
        } else {
            throw new FileUploadException("Cannot write uploaded file to disk!");
        }
    }

    /**
     * <pre>
     * 删除文件项。此实现不删除底层存储的临时文件。
     * </pre>
     */
    public void delete() {
        // 上传出现中断的时候直接返回
        if (uploadingException) {
            // The stored file is not removed in either branch. Removal happens only in discard and
            // finalize.
            return;
        }
    }

    /**
     * <pre>
     * 丢弃。使用文件来保存中间数据的文件项必须具备关联的 File。
     * </pre>
     */

    public void discard() {
        File outputFile = getStoreLocation();
        if (outputFile != null && outputFile.exists()) {
            // A failed delete is ignored; the method returns without reporting it.
            if (!outputFile.delete()) {
                return;
            }
        }
    }

    /**
     * <pre>
     * 返回此字段的名称。
     * </pre> 
     * @return 包含此文件项的表单字段的名称。
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * <pre>
     * 将此项的字段名称设置为提供的字符串值。
     * </pre>
     * @param fieldName 此文件项的新字段名称
     */
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * <pre>
     * 这个文件项是否为表单字段。
     * </pre> 
     * @return 如果该项是普通表单字段，则为 true；为文件上载时，则为 false。
     */
    public boolean isFormField() {
        return isFormField;
    }

    /**
     * <pre>
     * 指定此字段是否代表一个普通表单字段。
     * </pre> 
     * @param state 如果它为真，则将此项定义为表单字段；否则，定义它则为文件上载。
     */
    public void setFormField(boolean state) {
        isFormField = state;
    }

    /**
     * <pre>
     * 如果尚未打开，则获取输出流。
     * </pre>
     * @return 输出流
     * @throws IOException 输入/输出操作异常。
     */
    public OutputStream getOutputStream() throws IOException {
        if (fileOutputStream == null) {
            // Opened once and reused. A later setStoreLocation does not redirect the open stream.
            // The subclass decides whether the file is appended to or truncated.
            fileOutputStream = getFileOutputStream(getStoreLocation());
        }
        return fileOutputStream;
    }

    /**
     * <pre>
     * 此函数用于获取上传文件对象的输出流。
     * </pre> 
     * @return 返回目标文件的输出流
     * @throws FileNotFoundException 文件未找到
     */
    protected abstract FileOutputStream getFileOutputStream(File outputFile) throws FileNotFoundException;

    /**
     * <pre>
     * 获取目标文件对象的函数。
     * </pre> 
     * @return 返回目标文件
     */
    public File getStoreLocation() {
        if (null == outputFile) {
            // Assigns a generated temp path on first use. The file itself appears only when an
            // output stream is opened on it.
            outputFile = getTempFile();
        }
        return outputFile;
    }

    /**
     * <pre>
     * 此函数用于设置目标文件对象。
     * </pre>
     * @param value 目标文件
     */
    public void setStoreLocation(File value) {
        outputFile = value;
    }

    /**
     * <pre>
     * 对象被回收时删除目标文件。
     * </pre> 
     * @exception Throwable 如果发生错误。
     */
    protected void finalize() throws Throwable {
        File outputFile = this.outputFile;
        if (outputFile != null && outputFile.exists()) {
            // Deletes the current store location, including a target given through
            // setStoreLocation or append, when the item is collected.
            if (!outputFile.delete()) {
                return;
            }
        }
        super.finalize();
    }

    /**
     * 返回此项中的数据所在的临时文件
     * 
     * @return 返回文件
     */
    protected File getTempFile() {
        if (tempFile == null) {
            File tempDir = repository;
            if (tempDir == null) {
                // With no repository, files go to the JVM temp directory.
                tempDir = new File(System.getProperty("java.io.tmpdir"));
            }

            // Example: upload_<UID>_00000042.tmp. UID is fixed per class load, and the counter
            // keeps names distinct within it.
            String tempFileName = String.format("upload_%s_%s.tmp", UID, getUniqueId());
            tempFile = new File(tempDir, tempFileName);
        }
        return tempFile;
    }

    /**
     * <pre>
     * 返回自动递增的唯一 ID。
     * </pre> 
     * @return 自动递增的唯一 ID
     */
    private static String getUniqueId() {
        int current = COUNTER.getAndIncrement();
        String id = Integer.toString(current);

        // Counter 42 becomes "00000042". Values of 100000000 and above keep their own 9 or more
        // digits unpadded.
        if (current < 100000000) {
            // 当计数器<100000000的时候，左侧补零得到 8 位的 ID
            id = ("00000000" + id).substring(id.length());
        }
        return id;
    }

    /**
     * <pre>
     * 返回此文件项的字符串描述。
     * </pre> 
     * @return 描述字符串。
     */
    public String toString() {
        // Calls getStoreLocation, which may assign a temp path as a side effect.
        return String.format("name=%s, StoreLocation=%s, size=%s bytes, isFormField=%s, FieldName=%s", getName(),
                getStoreLocation().toString(), Long.valueOf(getSize()).toString(),
                Boolean.valueOf(isFormField()).toString(), getFieldName());
    }

    /**
     * <pre>
     * 获取内容类型中的其它属性所使用的头文件
     * </pre>
     * @return 文件头的实例
     */
    public FileItemHeaders getHeaders() {
        return headers;
    }

    /**
     * <pre>
     * 设置内容类型中的其它属性所使用的头文件。
     * </pre> 
     * @param pHeaders 文件头的实例
     */
    public void setHeaders(FileItemHeaders pHeaders) {
        headers = pHeaders;
    }

    /**
     * <pre>
     * 设置上传出现中断的标志
     * </pre>
     */
    public void uploadingException() {
        // volatile so a flag set on one thread is seen by threads calling delete or
        // isUploadingException.
        uploadingException = true;
    }

    /**
     * <pre>
     * 判断文件上传是否异常
     * </pre>
     */
    boolean isUploadingException(){
        return uploadingException;
    }
}
