/*
 * Builds and runs the java command for a worker child process from a WorkerStartParam. In order,
 * the command holds the java executable and the JVM options, then jdwp flags when this JVM itself
 * runs under a debugger. After those come the class path, WorkerLauncher as main class, the start
 * command, the application XML location, and one -key value pair per set option. The child's
 * stderr is merged into stdout, so one stream carries all its output to whoever reads the returned
 * Process. javaPath and classPath must be set before start.
 */
package com.torrerio.server.worker;

import com.torrerio.server.commontypes.JavaVMParam;
import com.torrerio.server.commontypes.OptionKeyStr;
import com.torrerio.server.commontypes.WorkerStartParam;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * <p>
 * Title: WorkerProcessStarter.java
 * 
 * <p>
 * Description: Worker启动器
 */
public class WorkerProcessStarter {
    private static LocLogger logger = LogUtil.getLocLogger(WorkerProcessStarter.class,
            new ResourceManager(Resource.class));
    private String javaPath;// java运行路径
    private String classPath;// 启动类路径
    /**
     * Each worker started in debug mode takes the next port, 51573, then 51574 and so on; the
     * atomic counter keeps ports distinct when starts run concurrently.
     */
    private AtomicInteger debugPortCounter = new AtomicInteger(51573);// 调试使用jdwp端口

    /**
     * 启动Worker进程
     * 
     * @param param
     *            Worker启动参数
     * @return java进程实例
     * @throws IOException
     *             worker启动异常
     */
    public Process start(WorkerStartParam param) throws IOException {
        List<String> commands = initCommands(param);
        return startProcess(commands);
    }

    private Process startProcess(List<String> commands) throws IOException {// 启动进程
        ProcessBuilder pb = new ProcessBuilder(commands);
        // With stderr merged, a reader of the process's input stream, such as WorkerProcessImpl,
        // sees error output too, and the child cannot stall on a full, unread stderr pipe.
        pb.redirectErrorStream(true);// 合并错误信息
        return pb.start();
    }

    /**
     * @param ideStartIdx
     *            开始的jpda调试端口,默认值51573
     */
    public void setDebugPortStartIndex(int ideStartIdx) {// 设置调试端口的初始值
        this.debugPortCounter = new AtomicInteger(ideStartIdx);
    }

    protected List<String> initCommands(WorkerStartParam param) {
        List<String> params = new ArrayList<String>();
        params.add(javaPath);// java运行路径
        // 参数
        addJVMParam(params, param.jvmParam);// 参数加入命令集合
        // 调试,永远使用socket调试
        if (isDebugMode()) {
            // Uses suspend=y only when the system property suspendworker is true, which makes the
            // child wait for a debugger before running main.
            int ijPort = debugPortCounter.getAndIncrement();// 调试端口
            params.add("-Xdebug");// 使用调试模式
            // jdwp参数
            params.add("-Xrunjdwp:transport=dt_socket,server=y,suspend="
                    + (Boolean.getBoolean("suspendworker") ? 'y' : 'n')
                    + ",address=" + ijPort);
            logger.warn("worker start with debug mode, debug port is " + ijPort);
            System.err.println("worker start with debug mode, debug port is "
                    + ijPort);
        }
        params.add("-cp");
        // 启动类
        params.add(classPath);// 类路径
        params.add(WorkerLauncher.class.getName());// 进程实体main方法类
        // 命令类型
        params.add("start");// 命令行参数
        // 服务参数
        params.add(param.applicationXMLLocation);
        initCommandLines(params, param);
        return params;// 命令集合
    }

    /**
     * @param javaPath
     *            the javaPath to set
     */
    public void setJavaPath(String javaPath) {// Jre路径配置
        this.javaPath = javaPath;
    }

    public void setClassPath(String classPath) {// 启动类路径
        this.classPath = classPath;
    }

    /**
     * Appends -key value for each OptionKeyStr field of WorkerStartParam holding a non-empty
     * String, matching the one-value options WorkerLauncher declares from the same fields; a field
     * that cannot be read as a String is logged and skipped.
     */
    protected static void initCommandLines(List<String> cmds, WorkerStartParam param) { // 初始化命令
        Field[] fields = WorkerStartParam.class.getFields();// 取得启动参数对象
        for (Field field : fields) {// 遍历字段
            OptionKeyStr option = field.getAnnotation(OptionKeyStr.class);// 取得命令
            if (option == null) {
                continue;// 如果不都是option则不要后面的
            }
            String key = option.str();// 命令
            String value = null;
            try {
                value = (String) field.get(param);// 该字段即其包含的定义值
            } catch (Exception e) {
                logger.warn("JVMParameter " + field.getName() + "cannot be getton!", e);
                continue;// 遍历下一个
            }
            if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(value)) {
                cmds.add("-" + key);// 此处参数没有带-或+
                cmds.add(value);// 命令参数
            }
        }
    }

    /**
     * Emits key and value joined as one argument, so a key -Xmx with value 512m gives -Xmx512m; a
     * null param adds nothing, and empty keys or values are skipped.
     */
    protected static void addJVMParam(List<String> cmds, JavaVMParam param) {
        if (param == null) {
            return;// 如果没有匹配就返回
        }
        Field[] fields = JavaVMParam.class.getFields();// 取得JVM通用启动参数对象
        for (Field field : fields) {
            OptionKeyStr option = field.getAnnotation(OptionKeyStr.class);// 字段获取OptionKeyStr
            if (option == null) {
                continue;// 如果不都是option则不要后面的
            }
            String key = option.str();// 命令
            String value = null;
            try {
                value = (String) field.get(param);// 该字段即其包含的定义值
            } catch (Exception e) {
                logger.warn("JVMParameter " + field.getName() + "cannot be getton!", e);
                continue;// 遍历下一个
            }
            if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(value)) {
                StringBuilder sb = new StringBuilder();
                sb.append(key);
                sb.append(value);
                cmds.add(sb.toString());
            }
        }
    }

    public static boolean isDebugMode() { // 判断是不是调试模式
        RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
        List<String> arguments = runtimeMxBean.getInputArguments();// 启动参数
        for (String arg : arguments) {// 遍历所有启动参数
            if (isDebugParam(arg)) {// 判断是否为调试模式
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the argument mentions both jdwp and transport, ignoring case:
     * -agentlib:jdwp=transport=dt_socket matches, while -Xdebug alone does not.
     */
    public static boolean isDebugParam(String param) {
        if (StringUtils.containsIgnoreCase(param, "jdwp") && StringUtils.containsIgnoreCase(param, "transport")) {
            return true;
        }
        return false;
    }
}
