/*
 * Singleton that owns the named message queues, their commit schedules and the default queue
 * configuration. Each message is routed by commit time to a queue keyed by that time plus the
 * default RabbitMQ host and port. A missing queue is created on demand, scheduled through MQTask
 * and persisted through MessageQueueUtil. The default queue uses a durable consumer, or a weekly
 * schedule when weekdays and a commit time are both configured. Queue creation and reconfiguration
 * hold the shared lock, and dispose tears everything down and clears the singleton.
 */
package com.torrerio.services.messagebus;

import com.torrerio.server.config.MessageQueueConfig;
import com.torrerio.services.components.commontypes.CommitTime;
import com.torrerio.services.components.commontypes.MQMessage;
import com.torrerio.services.messagebus.MessageQueue.MQType;
import com.torrerio.services.messagebus.resource.MessageBusResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.quartz.SchedulerException;
import org.slf4j.cal10n.LocLogger;

public class MessageBus {

    private final static ResourceManager resourceManager = new ResourceManager("resource.MessageBus");
    private final static LocLogger logger = LogUtil.getLocLogger(MessageBus.class, resourceManager);
    public static final String DEFAULT = "default";
    /**
     * Read and written inside getInstance's class monitor; dispose clears it under the same
     * monitor.
     */
    private static volatile MessageBus instance;
    public final ReentrantLock lock = new ReentrantLock();
    /**
     * Keyed by names from buildQueueName, which are also the Quartz job names, so a job name looks
     * up its queue directly.
     */
    private ConcurrentHashMap<String, MessageQueue> queues = new ConcurrentHashMap<String, MessageQueue>();
    private MessageQueueUtil messageQueueUtil;
    private MQTask mqTask = new MQTask();
    /**
     * Replaced by updateDefaultConfig. buildQueueName reads its RabbitMQ host and port, so every
     * queue name depends on the config current at that moment.
     */
    private MessageQueueConfig defaultConfig = new MessageQueueConfig();


    private MessageBus() {
        messageQueueUtil = MessageQueueUtil.getInstance();
        List<MessageQueue> mqList = messageQueueUtil.getMessageQueue();
        for (MessageQueue messageQueue : mqList) {
            // Only stored OFFPEAK queues with a commit time get a job and a place in the map;
            // other stored queues are skipped. A queue whose job cannot be scheduled, for example
            // one whose date has passed, is still added after the error is logged.
            if (!messageQueue.getQueueType().equals(MQType.OFFPEAK) || messageQueue.getCommitTime() == null) {
                continue;
            }
            try {
                mqTask.addJob(messageQueue.getName(), messageQueue.getCommitTime());
            } catch (SchedulerException e) {
                logger.error(resourceManager.getMessage(MessageBusResource.MESSAGEBUS_ADDMQJOB_FAILED, messageQueue.getName(), e.getMessage()), e);
            } catch (IllegalArgumentException e) {
                LogUtil.logException(logger, e);
            }
            queues.put(messageQueue.getName(), messageQueue);
        }
    }

    public static synchronized MessageBus getInstance() {
        if (instance == null) {
            instance = new MessageBus();
        }
        return instance;
    }

    public static void setInstance(MessageBus messageBus) {
        instance = messageBus;
    }

    public boolean isMessgaeExist(String messageID){
        // A lookup failure, logged inside getMessage, counts as absent.
        if (getMessage(messageID) != null) {
            return true;
        }
        return false;
    }

    public boolean isMessageBusAvailable(){
        return  getDefaultConfig().enabled;
    }

    public List<MQMessage> getMessages() {
        // On a JSON or SQL failure a warning is logged and this empty list is returned.
        List<MQMessage> messages = new ArrayList<>();
        try {
            messages = messageQueueUtil.getMessages();
        } catch (JSONException e) {
            logger.warn(resourceManager.getMessage(MessageBusResource.MESSAGEBUS_GETMESSAGE_FAILED), e);
        } catch (SQLException e) {
            logger.warn(resourceManager.getMessage(MessageBusResource.MESSAGEBUS_GETMESSAGE_FAILED), e);
        }
        return messages;
    }

    public MQMessage getMessage(String id) {
        // Stays null both for an unknown ID and for a failed lookup.
        MQMessage messages = null;
        try {
            messages = messageQueueUtil.getMessage(id);
        } catch (JSONException e) {
            logger.warn(resourceManager.getMessage(MessageBusResource.MESSAGEBUS_GETMESSAGE_FAILED), e);
        } catch (SQLException e) {
            logger.warn(resourceManager.getMessage(MessageBusResource.MESSAGEBUS_GETMESSAGE_FAILED), e);
        }
        return messages;
    }

    public boolean deleteMessage(String jobName) {
        return messageQueueUtil.deleteMessage(jobName);
    }

    public void sendMessages(String jobName) {
        // Names not in the map, such as stored queues skipped at startup, are ignored without
        // logging.
        MessageQueue messageQueue = queues.get(jobName);
        if (messageQueue == null) {
            return;
        }
        try {
            messageQueue.sendMessages();
        } catch (IOException e) {
            logger.warn(resourceManager.getMessage(MessageBusResource.MESSAGEBUS_SENDMESSAGE_FAILED), e);
        }
    }

    public void dispose() {
        // Failures closing queues or the scheduler are only logged, so the later steps still run.
        for (MessageQueue queue : queues.values()) {
            try {
                queue.dispose();
            } catch (IOException e) {
                logger.warn(e.getMessage(), e);
            }
        }

        try {
            mqTask.destory();
        } catch (SchedulerException e) {
            logger.warn(e.getMessage(), e);
        }
        messageQueueUtil.dispose();
        // A web application started again in this JVM gets a new bus, not this disposed one.
        synchronized (MessageBus.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void putMessage(MQMessage mqMessage) throws IOException, SchedulerException, SQLException {

        /// 传入commitTime为空，用默认时间队列
        String messageQueueName;
        // A blank commit time routes to the default queue. Otherwise the commit time text itself
        // names the queue: "yyyy-MM-dd HH:mm" becomes "yyyy-MM-dd HH:mm_<host>_<port>".
        if (StringUtils.isBlank(mqMessage.getCommitTime())) {
            messageQueueName = DEFAULT;
        } else {
            messageQueueName = mqMessage.getCommitTime();
        }
        messageQueueName = buildQueueName(messageQueueName);
        // Checked here without the lock; createQueue checks again under the lock for non-default
        // names.
        if (!queues.containsKey(messageQueueName)) {
            createQueue(messageQueueName);
        }
        MessageQueue messageQueue = queues.get(messageQueueName);
        // If no queue is found, the message is dropped without being stored.
        if (messageQueue == null) {
            return;
        }

        // The message is enqueued first and then persisted under the queue name; if enqueueing
        // throws, nothing is stored.
        messageQueue.putMessage(mqMessage);
        messageQueueUtil.storageMessage(messageQueueName, mqMessage);

    }

    public String getNearestDefauleCommitTime() {
        // Returns "" when weekdays or time are missing; otherwise the next default commit as
        // "yyyy-MM-dd HH:mm:ss".
        if (StringUtils.isBlank(defaultConfig.commitTime) || StringUtils.isBlank(defaultConfig.dayOfWeek) ) {
            return "";
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentTime = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);

        int day = cal.get(Calendar.DAY_OF_WEEK);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int date = cal.get(Calendar.DATE);

        Calendar resultCal = Calendar.getInstance();
        // commitTime is "HH:mm" and dayOfWeek a comma list of numbers; other text throws
        // NumberFormatException or ArrayIndexOutOfBoundsException.
        int hour = Integer.parseInt(defaultConfig.commitTime.split(":")[0]);
        int minute = Integer.parseInt(defaultConfig.commitTime.split(":")[1]);

        String[] days = defaultConfig.dayOfWeek.split(",");
        List<Integer> daysWeek = new ArrayList<Integer>();

        for (String day1 : days) {
            daysWeek.add(Integer.valueOf(day1));
        }
        // Only seconds are zeroed; milliseconds keep their current value, which the output format
        // drops.
        resultCal.set(year, month, date, hour, minute, 0);
        // Days use Calendar numbering, 1 = Sunday to 7 = Saturday, and the list is read as
        // ascending, with the first entry earliest and the last latest. With "2,5" at 02:00, day 1
        // adds 1 day to reach Monday.
        if (day < daysWeek.get(0)) {
            resultCal.add(Calendar.DATE, daysWeek.get(0) - day);
        } else if (day > daysWeek.get(daysWeek.size() - 1)){
            resultCal.add(Calendar.DATE, 7 - day + daysWeek.get(0));
        }else {
            // Today counts only if the commit hour is still ahead; otherwise the next later listed
            // day is used. If none is later, the first listed day of next week is used.
            boolean found = false;
            // For "2,5" on day 3, entry 2 is skipped and entry 5 adds 2 days. On day 5 after 02:00
            // no entry qualifies, so the fallback adds 7 - 5 + 2 = 4 days.
            for (int date1: daysWeek) {
                if (date1 == day && resultCal.after(cal)) {
                    found = true;
                    break;
                }
                if (date1 > day) {
                    resultCal.add(Calendar.DATE, date1 - day);
                    found = true;
                    break;
                }
            }
            if (!found) {
                resultCal.add(Calendar.DATE, 7 - day + daysWeek.get(0));
            }
        }
        return simpleDateFormat.format(resultCal.getTime());
    }

    public void updateDefaultConfig(MessageQueueConfig defaultMessageQueueConfig) {
        // An equal config changes nothing. A disabled config is stored but leaves the existing
        // default queue as it is.
        if (defaultMessageQueueConfig.equals(defaultConfig)) {
            return;
        }
        defaultConfig = defaultMessageQueueConfig;
        if (!defaultConfig.enabled) {
            return;
        }
        // The key is built from the new config's host and port. After a host or port change no
        // matching default queue is found, so none is reconfigured here.
        if (queues.containsKey(buildQueueName(DEFAULT))) {
            try {
                reconfigureDefaultQueue();
            } catch (SchedulerException e) {
                logger.error(resourceManager.getMessage(MessageBusResource.MESSAGEBUS_ADDMQJOB_FAILED, buildQueueName(DEFAULT), e.getMessage()), e);
            } catch (SQLException e) {
                logger.error(resourceManager.getMessage(MessageBusResource.MESSAGEBUS_ADDMQJOB_FAILED, buildQueueName(DEFAULT), e.getMessage()), e);
            } catch (IOException e) {
                logger.error(resourceManager.getMessage(MessageBusResource.MESSAGEBUS_ADDMQJOB_FAILED, buildQueueName(DEFAULT), e.getMessage()), e);
            }
        }
    }

    public MessageQueueConfig getDefaultConfig() {
        return defaultConfig;
    }
    private void reconfigureDefaultQueue() throws SchedulerException, SQLException, IOException {
        try {
            lock.lock();
            MessageQueue messageQueue = queues.get(buildQueueName(DEFAULT));
            // The old consumer is cancelled before the settings change. Then either the weekly job
            // is removed and a durable consumer started, or the queue turns OFFPEAK with a new
            // job, where addJob replaces any existing trigger.
            messageQueue.cancelDurableConsumer();
            messageQueue.setRabbitMQConfig(defaultConfig.rabbitMQConfig);
            if (StringUtils.isBlank(defaultConfig.dayOfWeek) || StringUtils.isBlank(defaultConfig.commitTime)) {
                mqTask.deleteJob(buildQueueName(DEFAULT));
                messageQueue.initDurableConsumer();

            } else {
                CommitTime commitTime = new CommitTime();
                messageQueue.setQueueType(MQType.OFFPEAK);
                commitTime.dayOfWeek = defaultConfig.dayOfWeek;
                commitTime.commitTime = defaultConfig.commitTime;
                messageQueue.setCommitTime(commitTime);
                mqTask.addJob(buildQueueName(DEFAULT), commitTime);
            }
            // Put back and stored so the persisted queue carries the new type, config and commit
            // time.
            queues.put(buildQueueName(DEFAULT), messageQueue);
            messageQueueUtil.storageMessageQueue(messageQueue);
        }
        finally {
            lock.unlock();
        }
    }

    private String buildQueueName(String name){
        // For example, "default" with port 5672 gives "default_<host>_5672".
        return name + "_" + getDefaultConfig().rabbitMQConfig.host + "_" + getDefaultConfig().rabbitMQConfig.port;
    }
    private void createQueue(String messageQueueName) throws SchedulerException, SQLException, IOException {
        try {
            lock.lock();
            if (getDefaultConfig() == null) {
                throw new IllegalArgumentException(resourceManager.getMessage(MessageBusResource.MESSAGEBUS_GETDEFAULTMQCONFIG_FAILED));
            }
            // The default queue name passes even when present, so that queue is rebuilt from the
            // current config.
            if (!queues.containsKey(messageQueueName) || StringUtils.equalsIgnoreCase(messageQueueName, buildQueueName(DEFAULT))) {
                MessageQueue messageQueue = new MessageQueue();
                messageQueue.setName(messageQueueName);
                messageQueue.setRabbitMQConfig(defaultConfig.rabbitMQConfig);
                CommitTime commitTime = null;
                if (messageQueueName.equalsIgnoreCase(buildQueueName(DEFAULT))) {
                    messageQueue.setQueueType(MQType.OFFPEAK);
                    // Without both weekdays and a commit time, the default queue gets a durable
                    // consumer instead of a scheduled job.
                    if (StringUtils.isBlank(defaultConfig.dayOfWeek) || StringUtils.isBlank(defaultConfig.commitTime)) {
                        messageQueue.initDurableConsumer();
                    } else {
                        commitTime = new CommitTime();
                        commitTime.dayOfWeek = defaultConfig.dayOfWeek;
                        commitTime.commitTime = defaultConfig.commitTime;
                    }
                } else if (buildQueueName("offline").equalsIgnoreCase(messageQueueName)) {
                    // The offline queue gets no commit time and therefore no job.
                    messageQueue.setQueueType(MQType.OFFLINE);
                } else {
                    messageQueue.setQueueType(MQType.OFFPEAK);
                    // Any other name came from a message commit time, the "yyyy-MM-dd HH:mm" text
                    // before the first '_', which the space splits into date and time. A past or
                    // unparseable date makes addJob throw IllegalArgumentException, so the queue
                    // is neither mapped nor stored.
                    String timeString = messageQueueName.split("_")[0];
                    commitTime = new CommitTime();
                    commitTime.commitDate = timeString.split(" ")[0];
                    commitTime.commitTime = timeString.split(" ")[1];
                }
                if (commitTime != null) {
                    messageQueue.setCommitTime(commitTime);
                    mqTask.addJob(messageQueueName, commitTime);
                }
                queues.put(messageQueueName, messageQueue);
                messageQueueUtil.storageMessageQueue(messageQueue);
            }

        } finally {
            lock.unlock();
        }

    }


    /**
     * The edit kinds a queued message can request.
     */
    public enum MQSupportOperate {
        ADDFEATURE,
        BATCHADDFEATURES,
        DELETEFEATURE,
        UPDATEFEATURE
    }
}
