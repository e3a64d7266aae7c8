/*
 * Entry point of a worker JVM. When the first argument is start, it turns the command line into a
 * WorkerStartParam and builds a Spring XML context, with the ports, context path, base URI and
 * worker id as placeholder values. It then starts the context's startup bean and parks the main
 * thread. The context's workerTerminator bean is given this launcher and the worker id, so
 * shutdown goes through it and calls stop. Option names come from the OptionKeyStr annotations on
 * WorkerStartParam's public fields, read the same way when options are declared and when values
 * are copied back.
 */
package com.torrerio.server.worker;

import com.torrerio.server.api.Lifecycle;
import com.torrerio.server.commontypes.OptionKeyStr;
import com.torrerio.server.commontypes.WorkerStartParam;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.lang.reflect.Field;
import java.util.Properties;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.PropertyConfigurator;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.PreferencesPlaceholderConfigurer;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * 
 * <p>
 * Title: WorkerLauncher.java
 * 
 * <p>
 * Description: worker的启动配置类，入口类
 */
public class WorkerLauncher {
    private static LocLogger logger = LogUtil
            .getLocLogger(WorkerLauncher.class, new ResourceManager(Resource.class));
    // 全局静态常量
    public final static String METHOD_MAIN_STARTED = "METHOD_MAIN_STARTED";// 启动成功配置
    public final static String METHOD_MAIN_STARTING = "METHOD_MAIN_STARTING";// 启动初始配置
    // 配置文件中使用的占位符名称
    public static final String JETTY_PORT = "jetty_port";// 端口
    public static final String JETTY_CONTEXT_PATH = "jetty_context_path";// 发布路径
    public static final String BASE_URI = "base_uri";// 资源根路径
    public static final String REMOTE_PORT = "remote_port";// 远程服务端口
    private final static String CHARSET = "UTF-8";// 字符集

    private static Thread mainThread;

    // 开始上下文内容
    private FileSystemXmlApplicationContext context;
    private BeanFactoryPostProcessor testProcessor;

    // finishCommand 标记命令是否执行完成，倘若为<code>false</code>，则以非零状态退出程序。
    public static void main(String[] args) throws Exception {
        // 配置日志
        configureLogging();
        // Stays false unless the command path completes, so any exception or error ends the
        // process with status 1 from the finally block; once it is true, System.exit(0) has
        // already ended the JVM.
        boolean finishCommand = false;
        try {
            logger.info(METHOD_MAIN_STARTING);// 配置启动过程
            // Only start as the very first argument launches a worker, which is how
            // WorkerProcessStarter orders its command; any other command line, even an empty one,
            // exits with status 0.
            if (ArrayUtils.indexOf(args, "start") == 0) {// 如果有start,启动实例
                WorkerStartParam param = parseCommondArgs(args);// 配置参数
                WorkerLauncher launcher = new WorkerLauncher().start(param);// 初始化启动
                logger.info(METHOD_MAIN_STARTED);// 启动完配置
                mainThread = Thread.currentThread();
                // A thread joining itself never finishes waiting, so main stays here while the
                // context's beans run; an interrupt surfaces as InterruptedException, which is
                // logged and ends with status 1.
                mainThread.join();// 阻塞
                launcher.stop();// 停止
            }
            finishCommand = true;
            System.exit(0);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        } finally {
            if (!finishCommand) {
                System.exit(1);// System.exit(status)的status>0时，表示非正常退出，否则，表示正常退出。
            }
        }
    }

    private static void configureLogging() {
        Properties prop = new Properties();
        try {
            prop.put("log4j.rootCategory", "DEBUG, CONSOLE");
            prop.put("log4j.appender.CONSOLE", "org.apache.log4j.ConsoleAppender");
            prop.put("log4j.appender.CONSOLE.Threshold", "DEBUG");
            prop.put("log4j.appender.CONSOLE.layout", "org.apache.log4j.PatternLayout");
            prop.put("log4j.appender.CONSOLE.layout.ConversionPattern", "%d - %p %l - %m  %n");
            PropertyConfigurator.configure(prop);
        } finally {
            // Clearing the local properties does not undo the configuration, which log4j has
            // already applied.
            prop.clear();
        }
    }

    /**
     * 解析启动命令行参数
     * 
     * @param args
     *            命令行参数
     * @return 命令行参数对象
     */
    public static WorkerStartParam parseCommondArgs(String[] args) {
        // Each annotated field becomes an option taking one value. Non-option arguments such as
        // start are left over rather than rejected, while an unknown dash option raises
        // ParseException, rethrown as IllegalArgumentException.
        CommandLineParser parser = new BasicParser();// 默认解析类
        Options opt = initOptions();// 初始化启动参数
        try {
            CommandLine commandLine = parser.parse(opt, args);// 解析命令行
            return parseCommandLine(commandLine);// 返回解析后启动参数
        } catch (ParseException e) {
            throw new IllegalArgumentException("parse args failed!", e);// 异常
        }
    }

    /**
     * Copies each option given on the command line into the field whose OptionKeyStr names it;
     * absent options leave the field's initial value, and a field that cannot take a String fails
     * in field.set and is rethrown as IllegalArgumentException.
     */
    protected static WorkerStartParam parseCommandLine(CommandLine commandLine) {// 将命令行参数解析到启动对象
        WorkerStartParam param = new WorkerStartParam();// 启动对象
        Field[] fields = WorkerStartParam.class.getFields();// 所有对象字段
        for (Field field : fields) {
            OptionKeyStr os = field.getAnnotation(OptionKeyStr.class);
            if (os != null && !StringUtils.isEmpty(os.str())) {
                if (commandLine.hasOption(os.str())) {// 包含指定参数
                    try {
                        field.set(param, commandLine.getOptionValue(os.str()));// 设置到字段
                    } catch (Exception e) {
                        throw new IllegalArgumentException("field set failed !", e);// 异常
                    }
                }
            }
        }
        return param;
    }

    protected static Options initOptions() {// 初始化命令行参数
        Options opt = new Options();// 所有命令行配置
        Field[] fields = WorkerStartParam.class.getFields();// 启动参数字段
        for (Field field : fields) {// 遍历字段
            OptionKeyStr os = field.getAnnotation(OptionKeyStr.class);// 获取OptionKeyStr属性
            if (os != null && !StringUtils.isEmpty(os.str())) {// 字段满足配置要求
                opt.addOption(os.str(), true, os.str());// 加入所有配置
            }
        }
        return opt;// 返回所有命令行模式下的配置变量
    }

    public void stop() throws Exception {
        context.destroy();// 关闭
    }

    /**
     * Both ports arrive as strings and go through Integer.valueOf, so a missing or non-numeric
     * value throws NumberFormatException before any context is built.
     */
    public WorkerLauncher start(WorkerStartParam param) throws Exception {// 启动worker对象
        return start(param.applicationXMLLocation, param.workerId, param.contextPath, param.baseUri,
                Integer.valueOf(param.port), Integer.valueOf(param.remotePort));
    }

    public WorkerLauncher start(String applicationXmlLocation, String workerId, String contextPath, String baseUri,
                                int port, int remotePort) throws Exception { // 启动worker方法
        // 启动
        context = new FileSystemXmlApplicationContext();// 启动xml文件
        PreferencesPlaceholderConfigurer bf = new PreferencesPlaceholderConfigurer();// 加载配置文件类
        Properties properties = new Properties();// 属性配置
        // 在此将以命令行的方式传入的变量放入属性对象中，供配置文件使用。
        properties.put("jetty_port", String.valueOf(port));
        properties.put("jetty_context_path", contextPath);
        properties.put(BASE_URI, baseUri);
        properties.put(REMOTE_PORT, String.valueOf(remotePort));
        Tool.setServerSign(workerId);// 设置server名称
        properties.put("worker_id", workerId);
        bf.setProperties(properties);// 配置文件
        // Called by hand because the configurer is handed over as an object rather than declared
        // as a bean, so the context does not run its initialisation callback.
        bf.afterPropertiesSet();// 属性设置完成后执行
        context.setConfigLocation(applicationXmlLocation);// 配置文件位置
        // Post-processors must be registered before refresh, which applies them to the bean
        // definitions loaded from the XML.
        context.addBeanFactoryPostProcessor(bf);// 前后处理
        if (testProcessor != null) {
            context.addBeanFactoryPostProcessor(testProcessor);// 测试环境
        }
        context.refresh();// 更新context后运行指定的Bean（id以startup命名的）
        // The startup bean is started only after refresh has created the singletons; the
        // workerTerminator bean then receives this launcher so its terminate can call stop.
        context.getBean("startup", Lifecycle.class).start();
        // 注册terminator
        WorkerTerminatorImpl terminator = context.getBean("workerTerminator",
                WorkerTerminatorImpl.class);
        terminator.setWorkerLaucher(this);
        terminator.setWorkerId(workerId);
        return this;
    }

    public void setTestProcessor(BeanFactoryPostProcessor testProcessor) {
        this.testProcessor = testProcessor;
    }
}
