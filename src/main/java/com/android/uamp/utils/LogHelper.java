/*
 * Gives the app two separate logging paths. The level methods and their short aliases build one
 * message string and write it straight to the Android log under a tag from makeLogTag.
 * configureLogging instead resets the SLF4J/logback context and attaches a daily rolling file
 * appender, when a log file is available, plus a logcat appender to the root logger. Only loggers
 * from getLogger go through that logback setup.
 */
package com.android.uamp.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import java.io.File;
import java.io.IOException;

public class LogHelper
{
	// Length of the "uamp_" tag prefix
	private static final int LOG_PREFIX_LENGTH = 5;

	public static String makeLogTag(String tag){
		// Android limits log tags to 23 characters, prefix included
		if (tag.length() > 23 - LOG_PREFIX_LENGTH){
			// A name longer than 18 characters is cut to its first 17, so a 20-character name
			// gives "uamp_" plus 17 characters, 22 in total; a name of 18 or fewer is kept whole.
			return "uamp_" + tag.substring(0, 23 - LOG_PREFIX_LENGTH - 1);
		}
		return "uamp_" + tag;
	}

	/**
	 * Don't use this when obfuscating class names!
	 */
	public static String makeLogTag(Class cls){
		// An anonymous class has an empty simple name, which gives the bare "uamp_" tag.
		return makeLogTag(cls.getSimpleName());
	}

	public static void info(String tag, Object... messages){
        log(tag, Log.INFO, null, messages);
	}

	public static void warning(String tag, Object... messages){
        log(tag, Log.WARN, null, messages);
	}

	public static void error(String tag, Object... messages){
        log(tag, Log.ERROR, null, messages);
	}

	public static void debug(String tag, Object... messages){
        log(tag, Log.DEBUG, null, messages);
	}

	public static void error(String tag, Throwable t, Object... messages){
        log(tag, Log.ERROR, t, messages);
	}

	/**
	 * Short aliases that forward the same arguments to debug and error.
	 */
	public static void d(String tag, Object... messages){
        debug(tag, messages);
	}

	public static void e(String tag, Object... messages){
        error(tag, messages);
	}

	public static void e(String tag, Throwable t, Object... messages){
        error(tag, t, messages);
	}

	/**
	 * Writes straight to android.util.Log, so the ERROR root level set in configureLogging does
	 * not filter these messages; level is one of the Log priority constants.
	 */
	public static void log(String tag, int level, Throwable t, Object... messages){
		String msg = null;
		// A lone message with no throwable goes through String.valueOf, so a single null prints as
		// "null".
		if (t == null && messages != null && messages.length == 1){
			msg = String.valueOf(messages[0]);
		} else{
			// Otherwise the messages are joined with no separator and any stack trace follows on a
			// new line; no messages and no throwable give an empty string.
			StringBuilder sb = new StringBuilder();
			if (messages != null){
				for (Object m : messages){
					sb.append(m);
				}
			}
			if (t != null){
				sb.append("\n").append(Log.getStackTraceString(t));
			}
			msg = sb.toString();
		}
		Log.println(level, tag, msg);
	}

	/**
	 * Uses the app-specific external files directory when storage is mounted, otherwise a private
	 * internal app directory, and creates the file if it is absent; returns null if the directory
	 * is unavailable or creation fails.
	 */
	private static File getLogFile(Context context, String dirName, String fileName){
		File logDir = null;
		if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())){
			logDir = context.getExternalFilesDir(dirName);
		}
		else{
			logDir = context.getDir(dirName, 0);
		}

		if (logDir == null || !logDir.exists() || !logDir.isDirectory()){
			return null;
		}

		File logFile = new File(logDir, fileName);
		if (!logFile.exists()){
			try{
				logFile.createNewFile();
			} catch (IOException e){
				e.printStackTrace();
				logFile = null;
			}
		}

		// Also rejects a path that exists but is a directory.
		return logFile != null && logFile.isFile() ? logFile : null;
	}

	public static Logger getLogger(Class<?> clazz){
		return LoggerFactory.getLogger(clazz);
	}

	public static void configureLogging(Context context){
		LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
		// Resetting drops earlier appenders and levels, so a repeated call does not duplicate
		// output.
		lc.reset();

		ch.qos.logback.classic.Logger l = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);

		// log file appender
		File logFile = getLogFile(context, "log", "white_noise.log");
		// Without a usable file, only the logcat appender is attached.
		if (logFile != null){
			RollingFileAppender<ILoggingEvent> appApp = new RollingFileAppender<>();
			appApp.setAppend(true);
			appApp.setContext(lc);
			appApp.setFile(logFile.getAbsolutePath());
			TimeBasedRollingPolicy<ILoggingEvent> rp = new TimeBasedRollingPolicy<>();
			// %d with no format rolls the file daily, and maxHistory 7 keeps seven rolled files
			// beside the active one.
			rp.setFileNamePattern(logFile.getParent()
								+ "/white_noise%d.log");
			rp.setMaxHistory(7);
			rp.setParent(appApp);
			rp.setContext(lc);
			// The policy and the encoder are started before the appender, so both are ready when
			// it starts.
			rp.start();
			appApp.setRollingPolicy(rp);
			PatternLayoutEncoder appEncoder = new PatternLayoutEncoder();
			appEncoder.setContext(lc);
			appEncoder.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
			appEncoder.start();
			appApp.setEncoder(appEncoder);
			appApp.start();
			l.addAppender(appApp);
		}

		// 控制台输出
		PatternLayoutEncoder cEncoder = new PatternLayoutEncoder();
		cEncoder.setContext(lc);
		cEncoder.setPattern("[%thread] %msg%n");
		cEncoder.start();

		LogcatAppender c = new LogcatAppender();
		c.setContext(lc);
		c.setEncoder(cEncoder);
		c.start();
		l.addAppender(c);

		// With the root at ERROR, only error events reach either appender.
		l.setLevel(Level.ERROR);
	}
}
