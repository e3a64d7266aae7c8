/*
 * Drives native processing of scp-described model cache files. Most operations are static methods
 * that check their path arguments in Java, reduce enums, points and datasets to primitives or
 * handles, and return the boolean or int result from CacheBuilderOSGBToolNative. A smaller
 * instance part owns one native handle: the constructor creates it, dispose frees it, and
 * Initialise, setCompressType and the two-argument osgb2s3m pass it on. Progress goes through one
 * static listener list shared by every instance and every static call. steppedCallBack turns each
 * report and its cancel flag handle into a SteppedEvent, fires it to the listeners, and writes
 * their cancel choice back to the handle.
 */
package com.torrerio.data.processing;

import com.torrerio.data.DatasetVector;
import com.torrerio.data.Environment;
import com.torrerio.data.Point3D;
import com.torrerio.data.SteppedEvent;
import com.torrerio.data.SteppedListener;
import com.torrerio.tilestorage.TileStorageConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

public class CacheBuilderOSGBTool extends com.torrerio.data.InternalHandleDisposable {

    static {
        // Runs once when the class is first initialised, so it happens before any constructor or
        // static method here reaches the native bridge.
        Environment.LoadWrapJ();
    }

    /**
     * <p>构造 CacheBuilderOSGBTool 类的新实例。</p>
     */
    public CacheBuilderOSGBTool(){
        super();
        // The handle comes from jni_New and is stored with the flag true. dispose refuses to free
        // objects whose getIsDisposable is false; otherwise it frees this handle through
        // jni_Delete.
        setHandle(CacheBuilderOSGBToolNative.jni_New(), true);
    }

    /**
     * <p>释放该对象及其占用的所有非托管内存。</p>
     */
    @Override
    public void dispose() {
        // This check comes before the handle check, so an undisposable object throws
        // UnsupportedOperationException even if its handle is already zero.
        if (!getIsDisposable()) {
            String exceptionMessage = InternalResource.loadString("dispose()", "Handle_UndisposableObject",
                    "processing_resources");
            throw new UnsupportedOperationException(exceptionMessage);
        }

        // Guarding on a nonzero handle and clearing it afterwards means a second dispose call does
        // nothing, instead of deleting the same native object twice.
        if (getHandle() != 0) {
            CacheBuilderOSGBToolNative.jni_Delete(getHandle());
            clearHandle();
        }
    }

    /**
     * osgb：后处理 - 单体化出图<p></p>
     * @param scpFileName 参考上面SCP等需要字段信息时使用
     * @param outputFolder 指定输出目录<p></p>
     * @param pDatasetVector 指定数据集<p></p>
     * @param strFieldName 指定字段<p></p>
     * @return 如果导出成功则为 true，否则为 false。
     */
    public static boolean discret(String scpFileName, String outputFolder, DatasetVector pDatasetVector, String strFieldName){
        // Only the scp path is validated here. outputFolder, the dataset and the field name go to
        // native code as given, with the dataset reduced to its native handle.
        if(scpFileName == null || scpFileName.isEmpty()){
            String exceptionMessage = InternalResource.loadString("scpFileName", "Global_ArgumentNull", "processing_resources");
            throw new IllegalArgumentException(exceptionMessage);
        }
        return CacheBuilderOSGBToolNative.jni_Discret(scpFileName, outputFolder, com.torrerio.data.InternalHandle.getHandle(pDatasetVector), strFieldName);
    }

    /**
     * 读取节点范围<p></p>
     * @param nodeFilePath 源文件路径
     * @return 返回节点四边形范围，顺序为MinX、MinY、MaxX、MaxY
     */
    static double[] readNodeRect(String nodeFilePath, boolean bOSGBCacheFile){
        // The native call fills this caller-allocated array in place, so it must have room for all
        // four bounds. A false return discards the array, and the caller gets null rather than a
        // partly filled result.
        double[] rect = new double[4];
        if (CacheBuilderOSGBToolNative.jni_ReadNodeRect(nodeFilePath, rect, bOSGBCacheFile)){
            return rect;
        }else{
            return null;
        }
    }

    /**
     * 保存配置文件到mongodb数据库<p></p>
     * @param scpPath 源文件路径
     * @param indexDataPath 扩展索引数据配置文件列表，每一行一个索引文件，也即每一行一个JSON 文件全路径
     * @param tileStorageConnection mongodb数据库连接串信息
     * @return 如果保存配置文件到mongodb数据库成功则为 true，否则为 false。
     */
    static boolean saveConfigToMongo(String scpPath, String indexDataPath, TileStorageConnection tileStorageConnection){
        // Stays null when no connection is given, and native code then receives null. Otherwise
        // the five fields are packed in the fixed order server, database, name, user, password,
        // which the native call reads by position.
        String[] connectionInfo = null;
        if(tileStorageConnection!=null){
            connectionInfo = new String[5];
            connectionInfo[0] = tileStorageConnection.getServer();
            connectionInfo[1] = tileStorageConnection.getDatabase();
            connectionInfo[2] = tileStorageConnection.getName();
            connectionInfo[3] = tileStorageConnection.getUser();
            connectionInfo[4] = tileStorageConnection.getPassword();
        }
        return CacheBuilderOSGBToolNative.jni_SaveConfigToMongo(scpPath, indexDataPath, connectionInfo);
    }

    /**
     * 将osgb转换成s3m<p></p>
     * @param scpFileName 源文件路径<p></p>
     * @param outputFolder 指定输出目录<p></p>
     * @param nCompressType 纹理压缩方式<p></p>
     * @return 如果导出成功则为 true，否则为 false。
     */
    public static boolean osgb2s3m(String scpFileName, String outputFolder, TextureCompressType nCompressType){
        if(scpFileName == null || scpFileName.isEmpty()){
            String exceptionMessage = InternalResource.loadString("scpFileName", "Global_ArgumentNull", "processing_resources");
            throw new IllegalArgumentException(exceptionMessage);
        }
        // nCompressType is not null-checked, so a null value throws NullPointerException at
        // value() before native code runs. Only the enum's integer code crosses the bridge.
        return CacheBuilderOSGBToolNative.jni_osgb2s3m(scpFileName, outputFolder, nCompressType.value());
    }

    /**
     * 压缩纹理<p></p>
     * @param scpFileName 源文件路径<p></p>
     * @param outputPath 指定输出目录<p></p>
     * @param cMode 指定压缩方式<p></p>
     * @return 如果压缩成功则为 true，否则为 false。
     */
    public static boolean compressTextures(String scpFileName, String outputPath,TextureCompressType cMode){
        if(scpFileName == null || scpFileName.isEmpty()){
            String exceptionMessage = InternalResource.loadString("scpFileName", "Global_ArgumentNull", "processing_resources");
            throw new IllegalArgumentException(exceptionMessage);
        }
        // As in osgb2s3m, cMode must be non-null, since only its value() code is passed on.
        return CacheBuilderOSGBToolNative.jni_CompressTextures(scpFileName, outputPath, cMode.value());
    }

    /**
     * 离线合并模型文件<p></p>
     * @param inScpFileName 输入scp配置文件路径
     * @param outScpFileName 合并后输出的scp配置文件路径
     * @param combineLevel 合并层级
     * @param cMode 纹理压缩方式
     * @param processThreadsCount 合并和压缩处理线程数
     * @return 如果合并成功则为 true，否则为 false。
     */
    public static boolean combineFile(String inScpFileName, String outScpFileName,int combineLevel,
                                      TextureCompressType cMode, int processThreadsCount){
        if(inScpFileName == null || inScpFileName.isEmpty()){
            String exceptionMessage = InternalResource.loadString("scpFileName", "Global_ArgumentNull", "processing_resources");
            throw new IllegalArgumentException(exceptionMessage);
        }
        // Apart from the emptiness check on the input path, every argument is forwarded untouched.
        // combineLevel and processThreadsCount get no range checks here.
        return CacheBuilderOSGBToolNative.jni_CombineFile(inScpFileName, outScpFileName,combineLevel,cMode.value(),processThreadsCount);
    }

    /**
     * i3s转换为s3m<p></p>
     * @param scpFileName i3s模型文件路径、以及名称
     * @param outputFolder 指定输出目录
     * @return 如果转换成功则为 true，否则为 false。
     */
    public static boolean i3sTos3m(String scpFileName, String outputFolder){
        if(scpFileName == null || scpFileName.isEmpty()){
            String exceptionMessage = InternalResource.loadString("scpFileName", "Global_ArgumentNull", "processing_resources");
            throw new IllegalArgumentException(exceptionMessage);
        }
        // The null/empty check above must come first, because new File(null) throws
        // NullPointerException. File.exists is also true for a directory, so this only rejects
        // paths with nothing at them.
        File file = new File(scpFileName);
        if(!file.exists()){
            String exceptionMessage = InternalResource.loadString("scpFileName", "FileNotExists", "processing_resources");
            throw new IllegalArgumentException(exceptionMessage);
        }
        return CacheBuilderOSGBToolNative.jni_i3sTos3m(scpFileName, outputFolder);
    }

    /**
     *  osgb转换为3dtiles<p></p>
     * @param scpFileName 源文件路径
     * @param outputFolder 指定输出目录
     * @return 如果osgb转换为3dtiles成功则为 true，否则为 false。
     */
    public static boolean osgbTo3dTiles(String scpFileName, String outputFolder){
        if(scpFileName == null || scpFileName.isEmpty()){
            String exceptionMessage = InternalResource.loadString("scpFileName", "Global_ArgumentNull", "processing_resources");
            throw new IllegalArgumentException(exceptionMessage);
        }
        // Uses the same two-step check as i3sTos3m: the empty path first, then existence, each
        // with its own message key.
        File file = new File(scpFileName);
        if(!file.exists()){
            String exceptionMessage = InternalResource.loadString("scpFileName", "FileNotExists", "processing_resources");
            throw new IllegalArgumentException(exceptionMessage);
        }
        return CacheBuilderOSGBToolNative.jni_osgbTo3dTiles(scpFileName, outputFolder);
    }

    /**
     * 初始化<p></p>
     * @param scpFileName scp配置文件路径<p></p>
     * @return 如果初始化成功则为 true，否则为 false。
     */
    public boolean Initialise(String scpFileName){
        // A zero handle means dispose already ran. This fails fast with IllegalStateException
        // instead of passing a zero handle to native code.
        if (getHandle() == 0){
            String exceptionMessage = InternalResource.loadString("Open()", "Handle_ObjectHasBeenDisposed", "processing_resources");
            throw new IllegalStateException(exceptionMessage);
        }
        return CacheBuilderOSGBToolNative.jni_Initialise(getHandle(), scpFileName);
    }

    /**
     *  设置纹理压缩方式<p></p>
     * @param nCompressType 设置纹理压缩方式
     * @return 如果设置纹理压缩方式成功则为 true，否则为 false。
     */
    public boolean setCompressType(int nCompressType){
        // Takes the raw integer code rather than a TextureCompressType. It passes the handle
        // without the zero check that Initialise performs.
        return CacheBuilderOSGBToolNative.jni_setCompressType(getHandle(), nCompressType);
    }

    /**
     * 精细模型转S3MB 模型。<p></p>
     * @param inputPath 输入 scp 文件名。<p></p>
     * @param outputPath 输出文件路径。<p></p>
     * @return 如果转换成功则为 true，否则为 false。
     */
    public boolean osgb2s3m(String inputPath, String outputPath){
        // Instance overload. Unlike the static osgb2s3m, it passes this object's native handle and
        // no compression type, and it does no Java-side checks on either path.
        return CacheBuilderOSGBToolNative.jni_osgb2s3m(getHandle(), inputPath, outputPath);
    }

    /**
     * 修改模型中心点<p></p>
     * @param scpFileName 源文件路径
     * @param outputFolder 指定输出目录
     * @param pointNewCenter 移动后的中心点的xyz坐标,中心点的xyz坐标最后被写到metadata.xml文件中的SRSOrigin标签里。
     * @return 如果修改成功则为 true，否则为 false。
     */
    public static boolean modifyCenter(String scpFileName, String outputFolder, Point3D pointNewCenter){
        if(scpFileName == null || scpFileName.isEmpty()){
            String exceptionMessage = InternalResource.loadString("scpFileName", "Global_ArgumentNull", "processing_resources");
            throw new IllegalArgumentException(exceptionMessage);
        }
        if(pointNewCenter == null){
            String exceptionMessage = InternalResource.loadString("pointNewCenter", "Global_ArgumentNull", "processing_resources");
            throw new IllegalArgumentException(exceptionMessage);
        }
        // The point is split into separate x, y and z doubles because the native signature takes
        // primitives, not a Point3D.
        return CacheBuilderOSGBToolNative.jni_ModifyCenter(scpFileName, outputFolder, pointNewCenter.getX(), pointNewCenter.getY(), pointNewCenter.getZ());
    }

    /**
     *  生成瘦身后的代理OSGB文件。<p></p>
     * @param inScpFileName 输入的scp配置文件路径<p></p>
     * @param outScpFileName 输出瘦身后的scp配置文件路径<p></p>
     * @param reductionPrecision 层级<p></p>
     * @return 如果生成成功则为 true，否则为 false。
     */
    public static boolean generateProxyOSGBFiles(String inScpFileName, String outScpFileName, int reductionPrecision){
        if(inScpFileName == null || inScpFileName.isEmpty()){
            String exceptionMessage = InternalResource.loadString("inScpFileName", "Global_ArgumentNull", "processing_resources");
            throw new IllegalArgumentException(exceptionMessage);
        }
        return CacheBuilderOSGBToolNative.jni_GenerateProxyOSGBFiles(inScpFileName, outScpFileName, reductionPrecision);
    }

    /**
     * 创建OSGB历史文件<p></p>
     * @param scpFileNames 源文件路径列表
     * @param dataTimes 每个文件的对应时间
     * @param scpCurrentFileName 当前最新配置文件路径
     * @param outputFolder 指定输出目录
     * @return 如果创建OSGB历史文件成功则为 true，否则为 false。
     */
    public static boolean osgbCreateHistoryFiles(ArrayList<String> scpFileNames, ArrayList<Calendar> dataTimes, String scpCurrentFileName,String outputFolder){
        // Null lists raise IllegalStateException, not the IllegalArgumentException the other
        // static methods use, so callers must catch accordingly.
        if (scpFileNames == null){
            String exceptionMessage =  InternalResource.loadString("scpFileNames", "Global_ArgumentNull", "processing_resources");
            throw new IllegalStateException(exceptionMessage);
        }

        if (dataTimes == null){
            String exceptionMessage = InternalResource.loadString("dataTimes", "Global_ArgumentNull", "processing_resources");
            throw new IllegalStateException(exceptionMessage);
        }
        // Copies the list into an array because the native method takes String[]. Element i here
        // is paired with element i of the formatted times.
        String[] scpFileNames2 = new String[scpFileNames.size()];
        for ( int i =0 ; i < scpFileNames.size(); i++){
            scpFileNames2[i] = scpFileNames.get(i);
        }

        String[] dataTimes2 = new String[dataTimes.size()];
        // The argument index 1$ lets all four conversions read the same Calendar: %tY gives a
        // four-digit year, %tm and %td two-digit month and day, and %tT 24-hour time as
        // hours:minutes:seconds.
        for ( int i = 0 ; i < dataTimes.size(); i++){
            // 格式：2012-05-10 12:04:08
            dataTimes2[i] = String.format("%1$tY-%1$tm-%1$td %1$tT",dataTimes.get(i));
        }

        // Both arrays are handed over as built, and their lengths come straight from the two
        // lists.
        return CacheBuilderOSGBToolNative.jni_OSGBCreateHistoryFiles(scpFileNames2, dataTimes2, scpCurrentFileName, outputFolder);
    }

    /**
     * obj转osgb<p></p>
     * @param xmlFileName 源文件路径
     * @param outputFolder 指定输出目录
     * @return 如果obj转osgb成功则为 true，否则为 false。
     */
    public static boolean objToosgb(String xmlFileName, String outputFolder){
        // This overload does no Java-side checks and applies no offset or rotation; the
        // five-argument overload adds those.
        return CacheBuilderOSGBToolNative.jni_OBJToOSGB(xmlFileName, outputFolder);
    }

    /**
     * obj转osgb<p></p>
     * @param xmlFileName 源文件路径
     * @param outputFolder 指定输出目录
     * @param pointSrc 变换前xyz点, 支持 OBJ 格式里面里面定义的 offset 参数设置的偏移
     * @param pointDest 变换后xyz点,即需要移动到什么位置
     * @param option 旋转选项的设置
     * @return 如果obj转osgb成功则为 true，否则为 false。
     */
    public static boolean objToosgb(String xmlFileName, String outputFolder, Point3D pointSrc, Point3D pointDest,ObjRotateOption option){
        // Both points are checked so their coordinates can be flattened into six doubles. option
        // is not checked, so a null option throws NullPointerException at value().
        if(pointSrc == null){
            String exceptionMessage = InternalResource.loadString("pointSrc", "Global_ArgumentNull", "processing_resources");
            throw new IllegalArgumentException(exceptionMessage);
        }
        if(pointDest == null){
            String exceptionMessage = InternalResource.loadString("pointDest", "Global_ArgumentNull", "processing_resources");
            throw new IllegalArgumentException(exceptionMessage);
        }
        return CacheBuilderOSGBToolNative.jni_OBJToOSGB2(xmlFileName, outputFolder, pointSrc.getX(), pointSrc.getY(), pointSrc.getZ(), pointDest.getX(), pointDest.getY(), pointDest.getZ(), option.value());
    }

    /**
     * osgb转dae<p></p>
     * @param scpFileName 源文件路径
     * @param outputFolder 指定输出目录
     * @return 如果osgb转dae成功则为 true，否则为 false。
     */
    public static boolean osgbTodae(String scpFileName, String outputFolder){
        return CacheBuilderOSGBToolNative.jni_OSGBToDAE(scpFileName, outputFolder);
    }

    /**
     * objQuarter转s3mb<p></p>
     * @param jsonFileName 源文件路径
     * @param outputFolder 指定输出目录
     * @return 如果转换成功则为 true，否则为 false。
     */
    public static boolean objQuarterTos3mb(String jsonFileName, String outputFolder){
        return CacheBuilderOSGBToolNative.jni_OBJQuarterToS3MB(jsonFileName, outputFolder);
    }

    /**
     * osgb转compact<p></p>
     * @param scpFileName 源文件路径
     * @param outputFolder 指定输出目录
     * @return 如果osgb转compact成功则为 true，否则为 false。
     */
    public static boolean osgbToCompactFile(String scpFileName, String outputFolder){
        return CacheBuilderOSGBToolNative.jni_OSGBToCompactFile(scpFileName, outputFolder);
    }

    /**
     * 分割配置文件<p></p>
     * @param scpFileName 源文件路径
     * @param maxNodes 分割数量
     * @return 底层分割操作返回的结果值。
     */
    public static int splitScpFile(String scpFileName, int maxNodes){
        // Returns the native integer unchanged. Neither the path nor maxNodes is validated in
        // Java.
        return CacheBuilderOSGBToolNative.jni_SplitScpFile(scpFileName, maxNodes);
    }

    /**
     * One static list serves every instance and every static conversion, so a listener added here
     * receives progress from all of them. The list is a raw Vector of SteppedListener objects,
     * created lazily on the first add.
     */
    private static transient Vector m_steppedListeners;
    /**
     * 添加关于进度信息的监听
     *
     * @param listener 进度信息监听者
     */
    public static synchronized void addSteppedListener(SteppedListener listener) {
        // Synchronized on the class, like removeSteppedListener, so the lazy creation and the
        // contains-then-add pair cannot interleave with a removal.
        if (m_steppedListeners == null) {
            m_steppedListeners = new Vector();
        }
        // Membership uses contains, so adding the same listener twice keeps one entry, and that
        // listener is notified once per event.
        if (!m_steppedListeners.contains(listener)) {
            m_steppedListeners.add(listener);
        }
    }

    /**
     * 移除关于进度的监听
     *
     * @param listener 进度信息监听者
     */
    public static synchronized void removeSteppedListener(SteppedListener listener) {
        // Does nothing when the list was never created or the listener is absent. Vector matches
        // the entry to remove by equals.
        if (m_steppedListeners != null && m_steppedListeners.contains(listener)) {
            m_steppedListeners.remove(listener);
        }
    }

    /**
     * cancelHandle refers to a boolean that is read through InternalToolkitProcessing before
     * firing. The event's cancel value is written back afterwards, so a listener that changes the
     * event's cancel flag changes the value stored behind the handle.
     */
    static void steppedCallBack(int percent, long remainTime, String title, String message, long cancelHandle) {
        String type = "OP3DModelTools";
        boolean cancel = InternalToolkitProcessing.getHandleBooleanValue(cancelHandle);
        // A new plain Object becomes the sender on every report, because this static callback is
        // not tied to any tool instance.
        Object sender = new Object();
        SteppedEvent steppedEvent = new SteppedEvent(sender, percent, remainTime, title, message, type, cancel);
        fireStepped(steppedEvent);
        InternalToolkitProcessing.setHandleBooleanValue(cancelHandle, steppedEvent.getCancel());
    }

    /**
     * Listeners run in insertion order on the calling thread and share one event, so a cancel set
     * by one listener is seen by the next. An exception from any listener propagates, skips the
     * rest, and stops steppedCallBack before it writes the cancel flag back.
     */
    protected static void fireStepped(SteppedEvent steppedEvent) {
        if (m_steppedListeners != null) {
            // The loop walks a copy, so removing a listener during dispatch does not change it.
            Vector listeners = (Vector) m_steppedListeners.clone();
            int count = listeners.size();
            for (int iLoop = 0; iLoop < count; iLoop++) {
                SteppedListener tempLet = (SteppedListener) listeners.elementAt(iLoop);
                tempLet.stepped(steppedEvent);
            }
        }
    }
}
