/*
 * Carries the email alert settings: the log level that triggers mail, the interval, whether errors
 * send mail at once, the recipient, and the SMTP host, port, user name and password. copy makes a
 * new object and assigns all eight fields. equals and hashCode cover the same eight fields, so a
 * copy equals its source until one of them is changed.
 */
package com.torrerio.server.config;

import com.torrerio.services.util.log.Level;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 邮件报警有关参数设置的实体。
 * 
 */
public class EmailNotifierSetting implements Serializable {

	private static final long serialVersionUID = -5419649557994793246L;

	/**
	 * 邮件通知的日志级别
	 * <p>
	 * <ul>
	 * <li>ALL，日志级别，指示记录所有的日志记录信息，主要用于记录和调试。
	 * <li>INFO，日志级别，指示系统运行过程中一些正常运行的状态，一般用来显示软件运行过程中输出相关的软件信息，方便了解软件的运行状态。
	 * <li>WARNING 日志级别，指示可以导致引擎处于不稳定条件下的警告信息或者是系统运行状态的改变信息. 作用：设置日志级别， 指示记录
	 * WARNING
	 * 日志信息和比WARNING更重要的错误消息信息。使用WARNING及以上报警级别的时候通常意味着系统产生了可以被修复的问题。
	 * <li>ERROR，日志级别，指示发生了一些可以被继续处理的错误或异常,一般打印堆栈日志，可以被修复。 作用：同上。
	 * <li>FATAL，日志级别；指示一些不可恢复的错误；引擎和相关的服务不可以再继续运行, 此种情况下，系统已经瘫痪， 一般也需要打印系统日志。
	 * <li>OFF，日志级别，关闭所有日志消息
	 */
	public String level = Level.OFF.getName();
	/**
	 * 邮件通知的时间间隔
	 */
	public int interval;
	/**
	 * 是否发生错误日志时立即进行邮件提醒，默认为true，发生错误时立即邮件通知。
	 */
	public boolean errorImmediatelyNotify = true;
	/**
	 * 指定邮件接收人的邮箱
	 */
	public String emailAddress;
	
	/**
	 * 发送邮件的主机地址
	 */
	public String smtpHost;
	
	/**
	 * 发送邮件的 SMTP 端口号,默认为 25
	 */
	public int smtpPort = 25;
			
	/**
	 * 发送邮件的账户用户名。
	 */
	public String smtpUserName;
	/**
	 * 发送邮件的账户密码。
	 */
	public String smtpPassword;
	
	/**
	 * 拷贝当前对象
	 * 
	 * @return 拷贝过的对象
	 */
	public EmailNotifierSetting copy() {
		// The new object starts from the field defaults (level OFF, port 25, immediate error mail
		// on). Every one of these is then overwritten from this object, so the copy never keeps a
		// default that the source had changed.
		EmailNotifierSetting bak = new EmailNotifierSetting();
		bak.errorImmediatelyNotify = this.errorImmediatelyNotify;
		bak.emailAddress = this.emailAddress;
		bak.interval = this.interval;
		bak.level = this.level;
		bak.smtpHost = this.smtpHost;
		bak.smtpPort = this.smtpPort;
		bak.smtpUserName = this.smtpUserName;
		bak.smtpPassword = this.smtpPassword;
		return bak;
	}

	@Override
	public boolean equals(Object obj) {
		// null and objects of other types give false. All eight fields, the password included,
		// must match for two settings to be equal.
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof EmailNotifierSetting)) {
			return false;
		}
		EmailNotifierSetting other = (EmailNotifierSetting) obj;
		return new EqualsBuilder().append(this.errorImmediatelyNotify,
				other.errorImmediatelyNotify).append(this.emailAddress,
						other.emailAddress).append(this.interval, other.interval).append(
								this.level, other.level).append(this.smtpHost, other.smtpHost).append(
										this.smtpPort, other.smtpPort).append(this.smtpUserName, other.smtpUserName).append(
												this.smtpPassword, other.smtpPassword).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(1306121217, 1306121219).append(this.errorImmediatelyNotify)
				.append(this.emailAddress)
				.append(this.interval)
				.append(this.level).append(this.smtpHost)
				.append(this.smtpPort).append(this.smtpUserName)
				.append(this.smtpPassword).toHashCode();
	}

}
