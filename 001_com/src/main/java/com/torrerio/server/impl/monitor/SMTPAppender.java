/*
 * Sends log4j events of WARN level and above as HTML alarm mails, either one mail per event or as
 * a periodic digest. Once the setters have configured it, start() runs the parent's
 * activateOptions and picks a mode from interval. Zero creates a small thread pool that mails each
 * event on its own. A positive value creates a Timer whose task mails the gathered events as one
 * table. In digest mode append() adds events to buffer; rotateBuffer() moves them into the
 * parent's cb field, and sendBufferedEvents() formats cb, sends it through the parent's msg and
 * clears it. dispose() stops the timer, mails whatever is still buffered and shuts the pool down.
 */
package com.torrerio.server.impl.monitor;

import com.torrerio.server.impl.resource.ServerMonitorResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.CyclicBuffer;
import org.apache.log4j.spi.LoggingEvent;
import org.slf4j.cal10n.LocLogger;

/**
 * SMTPAppender继承自Log4j的org.apache.log4j.net.SMTPAppender，主要是为服务管理器生成告警配置信息提供基础。<br/>
 * 可以向SMTPAppender中动态设置相关参数，如SMTP邮件服务器地址，FROM地址,To地址等，这样在修改配置文件后直接调用 {@link #restart()} ，告警配置信息即可生效
 */
public class SMTPAppender extends org.apache.log4j.net.SMTPAppender {

    // 资源文件管理器
    private static ResourceManager resourceManager = new ResourceManager("resource.ServerMonitor");

    /**
     * The logger's category is this class, which isIgnoredEvent relies on to keep the appender's
     * own warnings out of the mails.
     */
    private static LocLogger logger = LogUtil.getLocLogger(SMTPAppender.class, resourceManager);

    // 错误时发送一封邮件标志
    private boolean sendImmediatelyWhenError = false;

    /**
     * When true, createSession sets the SMTP socket factory to SSL on the configured port.
     */
    private boolean useSSL = false;

    /**
     * Only the layout set in the constructor uses this pattern; formatEvent and buildBufferTable
     * build the HTML mail bodies directly and never apply it.
     */
    private static final String DEFAULT_PATTERN = "%d{yyyy-M-d HH:mm:ss} - %p - %m  %n";

    // 告警邮件统计周期，默认三小时（3*60*60*1000=10800000）
    private long interval = (long) 3 * 60 * 60 * 1000;

    /**
     * Non-null only while digest mode runs; start() and dispose() cancel it first, so a restart
     * never leaves two timers sending.
     */
    private Timer timer;

    // 默认关闭附件发送功能
    private boolean attachmentEnabled = false;

    // 统计周期为0时立即发送邮件的线程池(使用线程池，目的是为了把插入日志排队发送)
    private ThreadPoolExecutor executor = null;

    // 连接超时设为20秒，IO操作超时设为10秒(-Djavax.net.debug=all 断点查看连接情况)
    static final long CONNECTION_TIMEOUT = 20000;
    static final long TIMEOUT = 10000;

    /**
     * 记录日志的缓冲区
     */
    CyclicBuffer buffer = null;

    /**
     * Guards the hand-off between buffer and the parent's cb: rotateBuffer swaps under it, and
     * sendBufferedEvents holds it while it reads, sends and clears cb, so a batch cannot be
     * replaced halfway through sending.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Sets the HTML layout, a capacity of 1024 events for both the parent's buffer size and this
     * class's own buffer, and the localized subject. It also sets sendOnClose, so dispose() mails
     * the last events.
     */
    public SMTPAppender() {
        super();

        setLayout(new AppenderPatternLayout(DEFAULT_PATTERN));
        setBufferSize(1024);
        buffer = new CyclicBuffer(1024);
        setSubject(resourceManager.getMessage(ServerMonitorResource.SMTPAPPENDER_MAIL_SUBJECT));

        setSendOnClose(true);
    }

    /**
     * 启动告警邮件的附加器
     */
    public void start() {
        // Cancelling any earlier timer lets start() be called again, as restart() does, without a
        // second periodic sender.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        try {
            // activateOptions is the parent's setup of the message and its addresses; a
            // RuntimeException here is only logged, so the pool or timer below is still created.
            activateOptions();
        } catch (RuntimeException ex) {
            logger.warn(ex.getMessage(), ex);
        }

        if (interval == 0) {
            if (executor == null) {
                // Three threads at most and 100 waiting tasks; with DiscardPolicy any further
                // event is dropped silently instead of blocking the logging thread. The pool is
                // reused across restarts and is shut down only by dispose().
                executor = new ThreadPoolExecutor(1, 3, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(100),
                        new NamedThreadFactory("SMTPAppender_SendMail"), new ThreadPoolExecutor.DiscardPolicy());
            }
        } else if (interval > 0) {
            // The timer thread is not a daemon, and the first digest goes out one full interval
            // after start, which is 10800000 ms (three hours) by default.
            timer = new Timer("SendMail_Timer_" + SMTPAppender.class.getCanonicalName(), false);
            SendMailTimerTask task = new SendMailTimerTask();
            timer.schedule(task, interval, interval);
        }
    }

    /**
     * Takes hours, not milliseconds: 3 becomes 3 * 3600000 = 10800000 ms, and 0 makes start() send
     * one mail per event. A negative value is only logged and the old interval stays. A change
     * takes effect on the next start().
     */
    public void setInterval(int interval) {
        if (interval >= 0) {
            // Casting the constant to long makes the product a long, so large hour counts do not
            // overflow int.
            this.interval = interval * (long) (60 * 60 * 1000);
        } else {
            logger.warn(resourceManager.getMessage(
                    ServerMonitorResource.SMTPAPPENDER_SETINTERVAL_PARAMETER_INVALID, interval));
        }
    }

    long getInterval() {
        return this.interval;
    }

    /**
     * 覆盖实现超时时间（connectiontimeout & timeout）和使用SSL协议时的配置
     */
    @Override
    protected Session createSession() {
        Session session;
        session = super.createSession();
        // The parent's session is kept; only the two timeouts, and for SSL the socket factory, are
        // added to its properties.
        session.getProperties().setProperty("mail.smtp.connectiontimeout", String.valueOf(CONNECTION_TIMEOUT));
        session.getProperties().setProperty("mail.smtp.timeout", String.valueOf(TIMEOUT));
        if (isUseSSL()) {
            session.getProperties().setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            // SSL wraps the socket from the moment it connects, on the same port the parent uses
            // for SMTP.
            session.getProperties().setProperty("mail.smtp.socketFactory.port", String.valueOf(super.getSMTPPort()));
        }
        return session;
    }

    @Override
    public synchronized void append(final LoggingEvent event) {

        // Drops the event when the parent appender is not ready to build a mail.
        if (!super.checkEntryConditions()) {
            return;
        }
        // 忽略要过滤掉的事件
        // ------------------------------------------------------------------------------------
        // 本对象内的Log不做处理，否则可能出现死循环，因为发送邮件的过程也是使用log4j接口输出日志，如果这里不作处理，就会继续调用append，继续发送邮件 而发送邮件过程输出的日志会再次调用到append
        // 如：发送邮件失败时会输出日志，导致死循环
        // 本方法输出的日志，categoryName&ClassName和本类的类名称相等时忽略
        // ------------------------------------------------------------------------------------
        if (isIgnoredEvent(event)) {
            return;
        }

        // In per-event mode the mail goes out on a pool thread and the logging call returns at
        // once. start() creates executor, so it must run before events arrive in this mode.
        if (interval == 0) {
            executor.submit(new Runnable() {

                @Override
                public void run() {
                    sendEvent(event);
                }
            });
        } else {
            addToBuffer(event);
            // Only ERROR, not FATAL, triggers an immediate mail, and it is sent on the logging
            // thread while this monitor is held. The event also stays in buffer, so it appears
            // again in the next digest.
            if (Level.ERROR.equals(event.getLevel()) && sendImmediatelyWhenError) {
                sendEvent(event);
            }
        }
    }

    /**
     * Null events are skipped, as are events whose location class or category is this class.
     */
    boolean isIgnoredEvent(final LoggingEvent event) {
        if (event == null) {
            return true;
        }
        if (this.getClass().getCanonicalName().equals(event.getLocationInformation().getClassName())) {
            return true;
        }
        if (this.getClass().getCanonicalName().equals(event.categoryName)) {
            return true;
        }

        // INFO.isGreaterOrEqual is true for INFO, DEBUG and TRACE, so only WARN, ERROR and FATAL
        // events reach a mail.
        if (Level.INFO.isGreaterOrEqual(event.getLevel())) {
            return true;
        }
        return false;
    }

    private void addToBuffer(LoggingEvent event) {
        // buffer is null after dispose(), so a late event recreates it with the parent's buffer
        // size.
        if (buffer == null) {
            buffer = new CyclicBuffer(getBufferSize());
        }
        // A full CyclicBuffer overwrites its oldest event, so one digest holds at most the latest
        // 1024 events.
        buffer.add(event);
    }

    /**
     * Synchronized like append, so no event is added while buffer is being swapped. A null or
     * empty buffer leaves cb as it was, and the send that follows then finds nothing to mail.
     */
    private synchronized void rotateBuffer() {
        try {
            lock.lock();
            if (buffer == null || buffer.length() < 1) {
                return;
            }
            cb = buffer;
            buffer = new CyclicBuffer(getBufferSize());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Not synchronized on the appender, so a slow SMTP server holds up only the timer thread and
     * the lock, not append. The mail is sent even when building a part failed and was only logged.
     * cb is cleared after the send whatever its result, so a failed digest is not sent again.
     */
    private void sendBufferedEvents() {
        try {
            lock.lock();
            if (cb == null || cb.length() < 1) {
                return;
            }

            String body = formatBody();
            MimeMultipart mp = new MimeMultipart();
            try {
                MimeBodyPart body1 = createBodyPart(body);
                mp.addBodyPart(body1);
                if (attachmentEnabled) {
                    MimeBodyPart messagePart = createAttachmentPart();
                    if (messagePart != null) {
                        mp.addBodyPart(messagePart);
                    }
                }
            } catch (MessagingException e) {
                logger.warn(resourceManager.getMessage(
                        ServerMonitorResource.SMTPAPPENDER_BUILD_MIMEMULTIPART_OCCURS_MESSAGINGEXCEPTION,
                        e.getMessage()));
            } catch (RuntimeException e) {
                logger.warn(resourceManager.getMessage(
                        ServerMonitorResource.SMTPAPPENDER_BUILD_MIMEMULTIPART_OCCURS_RUNTIMEEXCEPTION,
                        e.getMessage()));
            }

            // send message
            sendMessage(mp);
            // clear buffer
            clearBuffer();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Chooses the encoding by scanning content. Pure 7-bit ASCII text is set as is. Anything else,
     * such as a Chinese message, is written as UTF-8 through a quoted-printable encoder with
     * matching headers. If that encoding throws, every char at 0x80 or above becomes '?' so the
     * rest of the text still arrives. Errors while building the part are logged, and the result
     * can then be null.
     */
    MimeBodyPart createBodyPart(String content) {
        MimeBodyPart body = null;
        try {
            boolean ok = true;
            for (int i = 0; i < content.length() && ok; i++) {
                // The loop stops at the first char above 0x7f.
                ok = content.charAt(i) <= 0x7f;
            }
            if (ok) {
                body = new MimeBodyPart();
                body.setContent(content, layout.getContentType());
            } else {
                Writer writer = null;
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    OutputStream encodedStream = MimeUtility.encode(baos, "quoted-printable");
                    writer = new OutputStreamWriter(encodedStream, "UTF-8");
                    writer.write(content);
                    // Flushing pushes the UTF-8 bytes through the quoted-printable encoder into
                    // baos before toByteArray reads them.
                    writer.flush();
                    InternetHeaders headers = new InternetHeaders();
                    headers.setHeader("Content-Type", layout.getContentType() + "; charset=UTF-8");
                    headers.setHeader("Content-Transfer-Encoding", "quoted-printable");
                    body = new MimeBodyPart(headers, baos.toByteArray());
                    return body;
                } catch (Exception uee) {
                    // It is possible that an UnsupportedEncodingException will be
                    // encountered. At least provided some information in the body
                    // when this happens.
                    {
                        StringBuffer sbuf = new StringBuffer(content);
                        for (int i = 0; i < sbuf.length(); i++) {
                            if (sbuf.charAt(i) >= 0x80) {
                                sbuf.setCharAt(i, '?');
                            }
                        }
                        body = new MimeBodyPart();
                        body.setContent(sbuf.toString(), layout.getContentType());
                        return body;
                    }
                } finally {
                    // The writer is closed on both paths; a failure to close is only logged and
                    // does not change the returned part.
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                            logger.warn(resourceManager.getMessage(
                                    ServerMonitorResource.SMTPAPPENDER_BUILD_MIMEMULTIPART_OCCURS_MESSAGINGEXCEPTION,
                                    e.getMessage()));
                        }
                    }
                }
            }
        } catch (MessagingException e) {
            logger.warn(resourceManager.getMessage(
                    ServerMonitorResource.SMTPAPPENDER_BUILD_MIMEMULTIPART_OCCURS_MESSAGINGEXCEPTION,
                    e.getMessage()));
        } catch (RuntimeException e) {
            logger.warn(resourceManager.getMessage(
                    ServerMonitorResource.SMTPAPPENDER_BUILD_MIMEMULTIPART_OCCURS_RUNTIMEEXCEPTION,
                    e.getMessage()));
        }
        return body;
    }

    private MimeBodyPart createAttachmentPart() {
        return null;
    }

    private void clearBuffer() {
        // Dropping the sent batch means the next rotation starts a new digest.
        cb = null;
    }

    /**
     * 发送邮件
     */
    private void sendMessage(MimeMultipart multipart) {
        // Reuses the parent's msg built by activateOptions and sets only the content and the date
        // for each mail; a failed send is only logged.
        try {
            msg.setContent(multipart);
            msg.setSentDate(new java.util.Date());
            Transport.send(msg);
        } catch (MessagingException e) {
            logger.warn(resourceManager.getMessage(
                    ServerMonitorResource.SMTPAPPENDER_SEND_MAIL_OCCURS_MESSAGINGEXCEPTION, e.getMessage()));
        } catch (RuntimeException e) {
            logger.warn(resourceManager.getMessage(
                    ServerMonitorResource.SMTPAPPENDER_SEND_MAIL_MIMEMULTIPART_OCCURS_RUNTIMEEXCEPTION,
                    e.getMessage()));
        }
    }

    private void sendEvent(LoggingEvent event) {
        // Builds a mail for one event with formatEvent and sends it even if its body part could
        // not be added.
        MimeMultipart multipart = new MimeMultipart();
        try {
            MimeBodyPart body = createBodyPart(formatEvent(event));
            multipart.addBodyPart(body);
        } catch (MessagingException e) {
            logger.warn(resourceManager.getMessage(
                    ServerMonitorResource.SMTPAPPENDER_BUILD_MIMEMULTIPART_OCCURS_MESSAGINGEXCEPTION,
                    e.getMessage()));
        } catch (RuntimeException e) {
            logger.warn(resourceManager.getMessage(
                    ServerMonitorResource.SMTPAPPENDER_BUILD_MIMEMULTIPART_OCCURS_RUNTIMEEXCEPTION,
                    e.getMessage()));
        }

        // send message
        sendMessage(multipart);
    }

    /**
     * Renders one event as the header, a four-row HTML table of level, message, date and stack
     * trace, then the footer. The date uses the short default-locale format from
     * DateFormat.getInstance().
     */
    String formatEvent(LoggingEvent event) {
        StringBuffer string = new StringBuffer();
        appendHeader(string);
        string.append("<table style='border:solid;width:60%;'>"
                + "<tr><td style='background-color:rgb(227,233,239);width:60px;'>");
        string.append(resourceManager.getMessage(ServerMonitorResource.SMTPAPPENDER_MAIL_CONTENT_ITEM_LEVEL));
        string.append("</td><td>");
        string.append(event.getLevel().toString());
        string.append("</td></tr>");

        string.append("<tr><td style='background-color:rgb(227,233,239);'>");
        string.append(resourceManager.getMessage(ServerMonitorResource.SMTPAPPENDER_MAIL_CONTENT_ITEM_MESSAGE));
        string.append("</td><td>");
        string.append(String.valueOf(event.getMessage()));
        string.append("</td></tr>");

        string.append("<tr><td style='background-color:rgb(227,233,239);'>");
        string.append(resourceManager.getMessage(ServerMonitorResource.SMTPAPPENDER_MAIL_CONTENT_ITEM_DATE));
        string.append("</td><td>");
        string.append(DateFormat.getInstance().format(new Date(event.timeStamp)));
        string.append("</td></tr>");

        string.append("<tr><td style='background-color:rgb(227,233,239);'>");
        string.append(resourceManager.getMessage(ServerMonitorResource.SMTPAPPENDER_MAIL_CONTENT_ITEM_STACKTRACE));
        string.append("</td><td>");
        // getThrowableStrRep is null when the event has no throwable, which leaves the stack-trace
        // cell empty.
        String[] s = event.getThrowableStrRep();
        if (s != null) {
            for (int j = 0; j < s.length; j++) {
                string.append(s[j]);
                string.append(Layout.LINE_SEP);
            }
        }
        string.append("</td></tr>");
        string.append("</table>");

        appendFooter(string);
        return string.toString();
    }

    private void appendHeader(StringBuffer string) {
        // Header and footer come from AppenderPatternLayout's resource messages; a null or empty
        // one adds nothing.
        String header = layout.getHeader();
        if (StringUtils.isNotEmpty(header)) {
            string.append(header);
        }
    }

    private void appendFooter(StringBuffer string) {
        String footer = layout.getFooter();
        if (StringUtils.isNotEmpty(footer)) {
            string.append(footer);
        }
    }

    /**
     * Formats the body of a message in the layout format.
     *
     * @return the formatted buffer
     */
    protected String formatBody() {
        // Overrides the parent's body format: instead of running each event through the layout, cb
        // becomes one HTML table.
        StringBuffer sbuf = new StringBuffer();
        // Write the header, the buffered events and the footer
        appendHeader(sbuf);
        sbuf.append(buildBufferTable());
        appendFooter(sbuf);
        return sbuf.toString();
    }

    private String buildBufferTable() {
        // Returns an empty string when cb is null or empty. Otherwise it gives a heading row, then
        // one row per event from oldest to newest with level, message and date, but no stack
        // trace.
        StringBuffer string = new StringBuffer();
        if (cb != null && cb.length() > 0) {
            string.append("<table style='border:solid;width:80%;'>"
                    + "<tr style='background-color:rgb(227,233,239)'><td style='width:20%;max-width:30px;'>");
            string.append(resourceManager.getMessage(ServerMonitorResource.SMTPAPPENDER_MAIL_CONTENT_ITEM_LEVEL));
            string.append("</td><td style='width:60%;'>");
            string.append(resourceManager.getMessage(ServerMonitorResource.SMTPAPPENDER_MAIL_CONTENT_ITEM_MESSAGE));
            string.append("</td><td style='width:20%;max-width:50px;'>");
            string.append(resourceManager.getMessage(ServerMonitorResource.SMTPAPPENDER_MAIL_CONTENT_ITEM_DATE));
            string.append("</td></tr>");
            for (int i = 0; i < cb.length(); i++) {
                string.append("<tr><td>");
                string.append(cb.get(i).getLevel().toString());
                string.append("</td><td>");
                string.append(String.valueOf(cb.get(i).getMessage()));
                string.append("</td><td>");
                string.append(DateFormat.getInstance().format(new Date(cb.get(i).timeStamp)));
                string.append("</td></tr>");
            }
            string.append("</table>");
        }
        return string.toString();
    }

    public void setSendImmediatelyWhenError(boolean sendImmediatelyWhenError) {
        this.sendImmediatelyWhenError = sendImmediatelyWhenError;
    }

    boolean getSendImmediatelyWhenError() {
        return this.sendImmediatelyWhenError;
    }

    public boolean isUseSSL() {
        return useSSL;
    }

    public void setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }

    void restart() {
        // Re-running start() applies changed settings such as interval; buffered events and an
        // existing pool are kept.
        start();
    }

    /**
     * Marks the appender closed and stops the timer. With sendOnClose it then moves the remaining
     * events to cb, sets buffer to null and mails the batch at once. The pool is shut down last,
     * which still lets already queued per-event mails run.
     */
    public void dispose() {
        // 这个应该和append互斥吧，否则可能会说close已经了，结果还有一些事件没发送出去
        synchronized (this) {
            this.closed = true;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (getSendOnClose()) {
            rotateBuffer();
            buffer = null;
            sendBufferedEvents();
        }
        // The field is cleared before shutdown, so a later start() builds a new pool.
        ThreadPoolExecutor thread = this.executor;
        if (thread != null) {
            this.executor = null;
            thread.shutdown();
        }
    }

    public void close() {
        // log4j's close() runs the same final flush as dispose().
        dispose();
    }

    /**
     * Each run mails everything gathered since the previous run, or nothing if no event arrived.
     */
    private class SendMailTimerTask extends TimerTask {
        @Override
        public void run() {
            // 首先把事件转移，避免当SMTPS因长时间无反应时，新事件累加时间长而出现内存溢出
            rotateBuffer();
            sendBufferedEvents();

        }
    }

    /**
     * Supplies the HTML content type and the localized header and footer used in every mail; its
     * pattern is not applied to the mail bodies.
     */
    private static class AppenderPatternLayout extends PatternLayout {

        private AppenderPatternLayout(String pattern) {
            super(pattern);
        }

        public boolean ignoresThrowable() {
            return false;
        }

        public String getContentType() {
            return "text/html";
        }

        public String getHeader() {
            return resourceManager.getMessage(ServerMonitorResource.SMTPAPPENDER_MAIL_CONTENT_HEADER);
        }

        public String getFooter() {
            return resourceManager.getMessage(ServerMonitorResource.SMTPAPPENDER_MAIL_CONTENT_FOOTER);
        }
    }
}
