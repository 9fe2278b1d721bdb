/*
 * Configures log4j once, through LogConfigurator, to write to a file in the app's cache directory,
 * and hands out loggers. sIsInit records whether configuration has happened, and getLogger only
 * returns loggers once it has.
 */
package me.onehome.app.util.helper;

import android.content.Context;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import me.onehome.app.util.StorageUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LogHelper {
	/**
	 * Volatile, so a configuration finished on one thread is seen by getLogger on other threads.
	 */
	private static volatile boolean sIsInit = false;
	
	private static Context context = null;
	public static Logger getLogger(Class<?> clazz) {
		if (sIsInit) {
			return Logger.getLogger(clazz);
		} else {
			// context stays null within this class, so calling getLogger before init ends in this
			// exception.
			if (context == null) {
				throw new RuntimeException("log4j is not init!!!");
			} else {
				init(context);
				return Logger.getLogger(clazz);
			}
		}
	}
	public static void init(Context ctx) {
		if (!sIsInit) {
			try {
				init(getLogFile(ctx));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("-----------log4j has init.");
		}
	}
	public static void init(String logFile) {
		if (!sIsInit) {
			final LogConfigurator logConfigurator = new LogConfigurator();
			System.out.println("-----------log4j file path="+logFile);
			logConfigurator.setFileName(logFile);
			logConfigurator.setRootLevel(Level.INFO);
			logConfigurator.setLevel("org.apache", Level.ERROR);
			logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
			// Caps the log file at 5 MB (5,242,880 bytes); immediate flush writes out each event
			// at once.
			logConfigurator.setMaxFileSize(1024 * 1024 * 5);
			logConfigurator.setImmediateFlush(true);
			logConfigurator.configure();
			sIsInit = true;
		} else {
			System.out.println("-----------log4j has init.");
		}
	}
	public static String getLogFile(Context context) {
		File cacheDir = StorageUtils.getCacheDirectory(context);
		File file = new File(cacheDir, context.getPackageName() + "_logs.txt");
		// Creates the cache directory if it is absent, so the file appender can open the file.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		return file.getAbsolutePath();
	}
}
